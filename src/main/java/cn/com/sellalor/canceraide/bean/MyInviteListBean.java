/*
 * Holds an invitation-list reply: Gson fills a package-private list of MyInviteBean from Data,
 * read through getInviteBeanList.
 */
package cn.com.sellalor.canceraide.bean;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class MyInviteListBean extends BaseResponseBean {
    @SerializedName("Data")
    List<MyInviteBean> inviteBeanList;

    public List<MyInviteBean> getInviteBeanList() {
        return inviteBeanList;
    }

    /**
     * One invitation; Age is an int here, unlike the string Age in GroupListBean, and
     * PrimaryCondition lands in condition and InvitationTime in time.
     */
    public class MyInviteBean {

        @SerializedName("PatientID")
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

        @SerializedName("InvitationTime")
        public String time;
    }
}
