/*
 * Gson maps the login reply's "Data" object to UserInfo, whose getters expose the ID, account
 * name, account type, email and symptom ID.
 */
package cn.com.sellalor.canceraide.retrofit_bean;

import cn.com.sellalor.canceraide.bean.BaseResponseBean;

import com.google.gson.annotations.SerializedName;

public class LoginUserInfoBean extends BaseResponseBean {
    public static class UserInfo {
        @SerializedName("ID") int id;
        @SerializedName("AccountName") String account;
        @SerializedName("AccountType") int accountType;
        @SerializedName("Email") String email;
        //for default 1
        @SerializedName("MySymptomID") int symptomId = 1;

        public int getId() {
            return id;
        }

        public String getAccount() {
            return account;
        }

        public int getAccountType() {
            return accountType;
        }

        public String getEmail() {
            return email;
        }

        public int getSymptomId() {
            return symptomId;
        }
    }

    public UserInfo getUserInfo() {
        return data;
    }

    @SerializedName("Data") UserInfo data;
}
