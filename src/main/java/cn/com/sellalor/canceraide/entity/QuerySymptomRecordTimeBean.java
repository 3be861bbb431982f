/*
 * Response wrapper whose Data member is a single string, the queried symptom record time, which
 * Gson reads into time.
 */
package cn.com.sellalor.canceraide.entity;

import cn.com.sellalor.canceraide.bean.BaseResponseBean;

import com.google.gson.annotations.SerializedName;

/**
 * Description: 查询症状记录时间
 */
public class QuerySymptomRecordTimeBean extends BaseResponseBean {

    @SerializedName("Data")
    String time;

    public String getTime() {
        return time;
    }
}
