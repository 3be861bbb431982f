package cn.com.sellalor.canceraide.bean;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Holds a reply whose Data array Gson turns into DrugBean entries, on top of the inherited result
 * code and message.
 */
public class DrugManageListBean extends BaseResponseBean {
    @SerializedName("Data")
    public List<DrugBean> drugBeanList;

    /**
     * One treatment entry with two ids and a type id; BeginDate and EndDate stay raw strings, and
     * LastDosage is a float read together with the LastUnit string.
     */
    public class DrugBean {
        @SerializedName("TreatmentID")
        public int treatmentId;

        @SerializedName("MyTreatmentID")
        public int myTreatmentId;

        @SerializedName("TreatmentName")
        public String treatmentName;

        @SerializedName("TreatmentTypeID")
        public int treatmentTypeId;

        @SerializedName("BeginDate")
        public String beginDate;

        @SerializedName("EndDate")
        public String endDate;

        @SerializedName("LastUnit")
        public String lastUnit;

        @SerializedName("LastDosage")
        public float lastDosage;
    }
}
