/*
 * Wraps a reply whose Data array is read into NewDynamicBean objects from the entity package,
 * exposed through one getter.
 */
package cn.com.sellalor.canceraide.bean;

import cn.com.sellalor.canceraide.entity.NewDynamicBean;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class DynamicBean extends BaseResponseBean {
    @SerializedName("Data")
    List<NewDynamicBean> newDynamicBeanList;

    public List<NewDynamicBean> getNewDynamicBeanList() {
        return newDynamicBeanList;
    }
}
