/*
 * Extends BaseResponseBean with the response's Data array, which Gson turns into a list of
 * MoodChartBean entries.
 */
package cn.com.sellalor.canceraide.entity;

import cn.com.sellalor.canceraide.base.BaseResponseBean;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class MoodChartListBean extends BaseResponseBean {
    @SerializedName("Data")
    private List<MoodChartBean> moodChartBeanList;

    public List<MoodChartBean> getMoodChartBeanList() {
        return moodChartBeanList;
    }
}
