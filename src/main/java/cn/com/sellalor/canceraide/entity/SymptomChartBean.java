package cn.com.sellalor.canceraide.entity;

/**
 * <b>功  能：</b>日历上的节点<br>
 */
public class SymptomChartBean {
    /**
     * 记录时间
     */
    public String LogTime;
    /**
     * 症状等级记录ID
     */
    public int SelectedServerityID;
}
