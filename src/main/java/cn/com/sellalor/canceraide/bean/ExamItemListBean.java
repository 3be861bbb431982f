/*
 * Holds a reply whose Data array Gson turns into ExamItemBean entries, besides the inherited
 * result code and message.
 */
package cn.com.sellalor.canceraide.bean;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ExamItemListBean extends BaseResponseBean {
    @SerializedName("Data")
    public List<ExamItemBean> examItemBeanList;

    /**
     * One exam item; LastResult and LastExamTime are kept as strings, with the unit held apart in
     * UnifiedUnit.
     */
    public class ExamItemBean {
        @SerializedName("ExamItemID")
        public int examItemID;

        @SerializedName("MyExamItemID")
        public int myExamItemID;

        @SerializedName("ExamItemName")
        public String examItemName;

        @SerializedName("UnifiedUnit")
        public String unifiedUnit;

        @SerializedName("LastResult")
        public String lastResult;

        @SerializedName("LastExamTime")
        public String lastExamTime;
    }
}
