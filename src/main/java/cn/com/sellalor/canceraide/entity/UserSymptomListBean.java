/*
 * Response wrapper whose Data array Gson fills into a SymptomBean list. getSymptomBeanList returns
 * that list as is, or null when Data is absent.
 */
package cn.com.sellalor.canceraide.entity;

import cn.com.sellalor.canceraide.base.BaseResponseBean;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * <b>功  能：</b>记下症状时查询症状列表信息<br>
 */
public class UserSymptomListBean extends BaseResponseBean {
    @SerializedName("Data")
    List<SymptomBean> symptomBeanList;

    public List<SymptomBean> getSymptomBeanList() {
        return symptomBeanList;
    }
}
