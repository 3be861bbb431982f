/*
 * Gson reads the reply's "Data" object into Data, whose getters return the MaxUploadFileCount and
 * MaxFileSize values.
 */
package cn.com.sellalor.canceraide.retrofit_bean;

import cn.com.sellalor.canceraide.bean.BaseResponseBean;

import com.google.gson.annotations.SerializedName;

public class ConfigBean extends BaseResponseBean {
    public class Data {
        @SerializedName("MaxUploadFileCount") int maxUploadCount;
        @SerializedName("MaxFileSize") long maxFileSize;

        public int getMaxUploadCount() {
            return maxUploadCount;
        }

        public long getMaxFileSize() {
            return maxFileSize;
        }
    }

    public Data getData() {
        return data;
    }

    /**
     * Left null when the reply has no "Data" key, so check getData() before reading the limits.
     */
    @SerializedName("Data") Data data;
}
