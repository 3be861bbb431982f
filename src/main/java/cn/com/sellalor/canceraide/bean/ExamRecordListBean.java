/*
 * Holds a reply whose Data array Gson turns into ExamRecordBean entries, besides the inherited
 * result code and message.
 */
package cn.com.sellalor.canceraide.bean;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ExamRecordListBean extends BaseResponseBean {
    @SerializedName("Data")
    public List<ExamRecordBean> examRecordBeanList;

    /**
     * One recorded exam result, tied to its item by ExamItemID; Result and ExamTime stay strings.
     */
    public class ExamRecordBean {
        @SerializedName("MyExamResultID")
        public int myExamResultId;

        @SerializedName("ExamItemName")
        public String examItemName;

        @SerializedName("ExamItemID")
        public int examItemId;

        @SerializedName("Result")
        public String result;

        @SerializedName("UnifiedUnit")
        public String unifiedUnit  = "";

        @SerializedName("ExamTime")
        public String examTime;
    }
}
