/*
 * Gson maps FeelingCode and CreatedTime by field name, as no key is renamed.
 */
package cn.com.sellalor.canceraide.entity;

public class MoodChartBean {
    public int FeelingCode;
    public String CreatedTime;
}
