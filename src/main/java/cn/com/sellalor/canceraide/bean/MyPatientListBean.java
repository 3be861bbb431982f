/*
 * Holds a patient-list reply: Gson fills a package-private list of MyPatientBean from Data, read
 * through getPatientBeanList.
 */
package cn.com.sellalor.canceraide.bean;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class MyPatientListBean extends BaseResponseBean {
    @SerializedName("Data")
    List<MyPatientBean> patientBeanList;

    public List<MyPatientBean> getPatientBeanList() {
        return patientBeanList;
    }

    /**
     * One patient; the JSON key MyPatientID, not PatientID, fills patientId, and PrimaryCondition
     * fills condition.
     */
    public class MyPatientBean {
        @SerializedName("MyPatientID")
        public int patientId;

        @SerializedName("AccountID")
        public int accountId;

        @SerializedName("UserName")
        public String userName;

        @SerializedName("Age")
        public int age;

        @SerializedName("Sex")
        public String sex;

        @SerializedName("PrimaryCondition")
        public String condition;

        @SerializedName("PhotoPath")
        public String photoPath;
    }
}
