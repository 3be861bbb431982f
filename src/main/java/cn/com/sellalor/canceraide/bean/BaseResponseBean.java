/*
 * Base for the list replies in this package, separate from the same-named class in the base
 * package though it maps the same two JSON keys.
 */
package cn.com.sellalor.canceraide.bean;

import com.google.gson.annotations.SerializedName;

public class BaseResponseBean {//基本的Bean，网络请求返回结果的Bean都继承自此
    @SerializedName("ResultCode")
    int resultCode = 1;

    @SerializedName("ResultMessage")
    String resultMessage;

    public int getResultCode() {
        return resultCode;
    }

    public String getResultMessage() {
        return resultMessage;
    }
}
