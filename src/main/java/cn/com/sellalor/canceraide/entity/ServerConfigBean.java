/*
 * Response wrapper for server upload limits. Its Data object gives the largest single file size in
 * bytes and the most images allowed per upload.
 */
package cn.com.sellalor.canceraide.entity;

import cn.com.sellalor.canceraide.base.BaseResponseBean;

import com.google.gson.annotations.SerializedName;

public class ServerConfigBean extends BaseResponseBean {

    @SerializedName("Data")
    Data data;

    public Data getData() {
        return data;
    }

    /**
     * Fields are set by Gson and exposed only through getters.
     */
    public class Data {
        @SerializedName("MaxFileSize")
        long maxFileSize; // 单个上传文件的最大限制(Byte)
        @SerializedName("MaxUploadFileCount")
        int maxUploadFileCount; //图片上传的最大限制(个)

        public int getMaxUploadFileCount() {
            return maxUploadFileCount;
        }

        public long getMaxFileSize() {
            return maxFileSize;
        }
    }
}
