/*
 * Response wrapper for a keyword symptom search. Gson turns the Data array into a SymptomBean
 * list, and the list stays null when Data is absent.
 */
package cn.com.sellalor.canceraide.entity;

import cn.com.sellalor.canceraide.base.BaseResponseBean;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Description:
 * 根据关键字检索系统中的症状内容
 */
public class SearchSymptomBean extends BaseResponseBean {
    @SerializedName("Data")
    private List<SymptomBean> symptomBeanList;

    public List<SymptomBean> getSymptomBeanList() {
        return symptomBeanList;
    }
}
