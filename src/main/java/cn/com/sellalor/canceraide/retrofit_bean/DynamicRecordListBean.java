/*
 * Gson fills the list from the reply's "Data" array, and dynamicBeanList() returns that list as
 * is, which is null when the key is absent.
 */
package cn.com.sellalor.canceraide.retrofit_bean;

import cn.com.sellalor.canceraide.bean.BaseResponseBean;
import cn.com.sellalor.canceraide.entity.NewDynamicBean;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class DynamicRecordListBean extends BaseResponseBean {
    @SerializedName("Data") private List<NewDynamicBean> dynamicBeanList;
    public List<NewDynamicBean> dynamicBeanList() {
        return dynamicBeanList;
    }
}
