/*
 * Response wrapper for an account. Data holds the account's ID, name, type and a symptom ID.
 */
package cn.com.sellalor.canceraide.entity;

import cn.com.sellalor.canceraide.base.BaseResponseBean;

import com.google.gson.annotations.SerializedName;

public class UserBean extends BaseResponseBean {

    @SerializedName("Data")
    Data data;

    public Data getData() {
        return data;
    }

    /**
     * Inner class for the account fields, each exposed by a getter only, so values come solely
     * from the JSON.
     */
    public class Data {
        @SerializedName("ID")
        int id;
        @SerializedName("AccountName")
        String accountName;
        @SerializedName("AccountType")
        int accountType;
        @SerializedName("MySymptomID")
        int symptomId = 1;

        public int getId() {
            return id;
        }

        public String getAccountName() {
            return accountName;
        }

        public int getAccountType() {
            return accountType;
        }

        public int getSymptomId() {
            return symptomId;
        }
    }
}
