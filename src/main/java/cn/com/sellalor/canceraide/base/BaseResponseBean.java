/*
 * Gson fills ResultCode and ResultMessage from a JSON reply into fields that can only be read
 * through getters; code starts at 1, so an absent ResultCode reads as 1.
 */
package cn.com.sellalor.canceraide.base;

import com.google.gson.annotations.SerializedName;

public class BaseResponseBean {
    @SerializedName("ResultCode")
    int code = 1;
    @SerializedName("ResultMessage")
    String message;

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
