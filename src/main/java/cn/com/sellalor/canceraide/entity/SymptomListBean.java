/*
 * Response wrapper carrying a SymptomBean list from Data. getSymptomBeans returns Gson's list
 * itself, or null when Data is missing.
 */
package cn.com.sellalor.canceraide.entity;

import cn.com.sellalor.canceraide.base.BaseResponseBean;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Description: 这是症状列表
 */
public class SymptomListBean extends BaseResponseBean {

    @SerializedName("Data")
    private List<SymptomBean> symptomBeans;

    public List<SymptomBean> getSymptomBeans() {
        return symptomBeans;
    }

}
