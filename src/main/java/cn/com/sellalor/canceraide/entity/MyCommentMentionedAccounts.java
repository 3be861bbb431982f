/*
 * Describes one user mentioned in a comment, mapped by Gson and passed between Android components
 * as a Parcelable. The no-argument constructor keeps the defaults of 0 and an empty name, and the
 * setters then fill in the fields. equals compares user names only, so two entries with the same
 * name count as equal whatever their IDs.
 */
package cn.com.sellalor.canceraide.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * 艾特的人的实体
 */
public class MyCommentMentionedAccounts implements Parcelable {
    /**
     * "MyCommentID": 0,
     * "AccountID": 0,
     * "ID": 0,
     * "UserName": "string"
     */
    @SerializedName("MyCommentID")
    int myCommentID=0;
    @SerializedName("AccountID")
    int accountID=0;
    @SerializedName("ID")
    int id=0;
    @SerializedName("UserName")
    String userName="";

    public void setMyCommentID(int myCommentID) {
        this.myCommentID = myCommentID;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setAccountID(int accountID) {
        this.accountID = accountID;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public int getAccountID() {
        return accountID;
    }

    public String getUserName() {
        return userName;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Order is myCommentID, accountID, id, userName, and the Parcel constructor reads in that
        // same order.
        dest.writeInt(this.myCommentID);
        dest.writeInt(this.accountID);
        dest.writeInt(this.id);
        dest.writeString(this.userName);
    }

    public MyCommentMentionedAccounts() {
    }

    public MyCommentMentionedAccounts(Parcel in) {
        this.myCommentID = in.readInt();
        this.accountID = in.readInt();
        this.id = in.readInt();
        this.userName = in.readString();
    }

    public static final Parcelable.Creator<MyCommentMentionedAccounts> CREATOR = new Parcelable.Creator<MyCommentMentionedAccounts>() {
        @Override
        public MyCommentMentionedAccounts createFromParcel(Parcel source) {
            return new MyCommentMentionedAccounts(source);
        }

        @Override
        public MyCommentMentionedAccounts[] newArray(int size) {
            return new MyCommentMentionedAccounts[size];
        }
    };

    /* 按用户名判断是否为同一个人,避免重复添加 */
    @Override
    public boolean equals(Object obj) {
        // A null or non-matching obj, or a null user name on obj, throws inside the try and leaves
        // ret false; e.g. equals(null) fails on getUserName and returns false.
        boolean ret = false;
        try {
            MyCommentMentionedAccounts friend = (MyCommentMentionedAccounts) obj;
            if (friend.getUserName().equals(this.userName))
                ret = true;
        } catch (Exception e) {
        }
        return ret;
    }
}
