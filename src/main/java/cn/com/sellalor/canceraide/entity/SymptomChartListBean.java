/*
 * Response wrapper whose Data array becomes SymptomChartBean points, each a log time and a
 * severity ID. The list is null when Data is absent.
 */
package cn.com.sellalor.canceraide.entity;

import cn.com.sellalor.canceraide.base.BaseResponseBean;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * <b>功  能：</b>症状的图表<br>
 */
public class SymptomChartListBean extends BaseResponseBean {
    @SerializedName("Data")
    private List<SymptomChartBean> symptomChartBeanList;

    public List<SymptomChartBean> getSymptomChartBeanList() {
        return symptomChartBeanList;
    }
}
