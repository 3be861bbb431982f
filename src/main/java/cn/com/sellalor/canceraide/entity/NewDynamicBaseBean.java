/*
 * Extends BaseResponseBean with the response's Data array, which Gson turns into the list of
 * NewDynamicBean feed items.
 */
package cn.com.sellalor.canceraide.entity;

import cn.com.sellalor.canceraide.base.BaseResponseBean;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * 新的动态实体基类
 */

public class NewDynamicBaseBean extends BaseResponseBean {

    @SerializedName("Data")
    private List<NewDynamicBean> newDynamicBeanList;

    public List<NewDynamicBean> getNewDynamicBeanList() {
        return newDynamicBeanList;
    }
}
