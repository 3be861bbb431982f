/*
 * Holds a reply whose Data array Gson turns into UserInGroupBean entries, besides the inherited
 * result code and message.
 */
package cn.com.sellalor.canceraide.bean;

import com.google.gson.annotations.SerializedName;

import java.util.List;

//关注的病例详情，用户列表
public class GroupListBean extends BaseResponseBean {
    @SerializedName("Data")
    public List<UserInGroupBean> userInGroupBeanList;

    /**
     * One user in the list; Age is read as a string here, ConditionName lands in the diseaseName
     * field, and IsFollowed is a boolean flag.
     */
    public class UserInGroupBean {
        @SerializedName("PatientID")
        public int patientId;

        @SerializedName("AccountID")
        public int accountID;

        @SerializedName("UserName")
        public String userName;

        @SerializedName("Age")
        public String age;

        @SerializedName("Sex")
        public String sex;

        @SerializedName("ConditionName")
        public String diseaseName;

        @SerializedName("IsFollowed")
        public boolean isFollowed;

        @SerializedName("PhotoPath")
        public String photoPath;
    }
}
