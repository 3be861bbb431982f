/*
 * Holds a reply whose Data array Gson turns into DiseaseBean entries, alongside the inherited
 * result code and message.
 */
package cn.com.sellalor.canceraide.bean;

import com.google.gson.annotations.SerializedName;

import java.util.List;

//关注的病例列表
public class DiseaseListBean extends BaseResponseBean {
    @SerializedName("Data")
    public List<DiseaseBean> diseaseBeanList;

    /**
     * One condition entry carrying two separate ids, ConditionID and MyConditionID; IsPrimary is a
     * flag, and both dates stay raw strings from the JSON.
     */
    public class DiseaseBean {
        @SerializedName("ConditionID")
        public int conditionID;

        @SerializedName("ConditionName")
        public String conditionName;

        @SerializedName("IsPrimary")
        public boolean isPrimary;

        @SerializedName("MyConditionID")
        public int myConditionID;

        @SerializedName("FirstDiagnoseTime")
        public String firstDiagnoseTime;

        @SerializedName("SymptomsTime")
        public String symptomsTime;
    }
}
