/*
 * Models a symptom comment with its ID, the account, a log time, a list of status changes, text,
 * photos and mentioned accounts. Gson maps it from JSON, and it is parceled for transfer between
 * Android components. Unlike the other comment beans it has a setter for every field, so callers
 * can edit an instance after it is built. The Parcel constructor and writeToParcel share one field
 * order, and both must keep it.
 */
package cn.com.sellalor.canceraide.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class NewSymptomDynamicBean implements Parcelable {
    //评论的主键
    @SerializedName("ID")
    int id = -1;
    //登陆人
    @SerializedName("AccountID")
    int accountID = -1;
    //症状记录日期
    @SerializedName("LogTime")
    String logTime;
    //症状改变状态列表，json数组
    @SerializedName("ChangeStatusList")
    List<SymptomChangeBean> changeBeanList = new ArrayList<>();
    //症状评论的文字记录
    @SerializedName("CommentContent")
    private String description;
    //症状评论的图片记录
    @SerializedName("MyCommentAttachments")
    private List<PhotoAttachmentBean> attachments = new ArrayList<>();
    //被@人的信息，json数组
    @SerializedName("MyCommentMentionedAccounts")
    List<MyCommentMentionedAccounts>commentMentionedAccounts = new ArrayList<>();

    public static final Creator<NewSymptomDynamicBean> CREATOR = new Creator<NewSymptomDynamicBean>() {
        @Override
        public NewSymptomDynamicBean createFromParcel(Parcel source) {
            return new NewSymptomDynamicBean(source);
        }

        @Override
        public NewSymptomDynamicBean[] newArray(int size) {
            return new NewSymptomDynamicBean[size];
        }
    };

    /**
     * The description is read before the change list to match writeToParcel, even though the
     * fields are declared in another order. Reordering either side breaks every later read.
     */
    public NewSymptomDynamicBean(Parcel source) {
        this.id = source.readInt();
        this.accountID = source.readInt();
        this.logTime = source.readString();
        this.description = source.readString();
        source.readTypedList(this.changeBeanList, SymptomChangeBean.CREATOR);
        source.readTypedList(this.attachments, PhotoAttachmentBean.CREATOR);
        source.readTypedList(this.commentMentionedAccounts, MyCommentMentionedAccounts.CREATOR);
    }

    public List<MyCommentMentionedAccounts> getCommentMentionedAccounts() {
        return commentMentionedAccounts;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setAccountID(int accountID) {
        this.accountID = accountID;
    }

    public void setLogTime(String logTime) {
        this.logTime = logTime;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * The list setters store the caller's list reference itself, so later changes the caller makes
     * show up here. A null list is stored as given and is later passed to writeTypedList.
     */
    public void setChangeBeanList(List<SymptomChangeBean> changeBeanList) {
        this.changeBeanList = changeBeanList;
    }

    public void setAttachments(List<PhotoAttachmentBean> attachments) {
        this.attachments = attachments;
    }

    public void setCommentMentionedAccounts(List<MyCommentMentionedAccounts> commentMentionedAccounts) {
        this.commentMentionedAccounts = commentMentionedAccounts;
    }

    public int getId() {
        return id;
    }

    public int getAccountID() {
        return accountID;
    }

    public String getLogTime() {
        return logTime;
    }

    public List<SymptomChangeBean> getChangeBeanList() {
        return changeBeanList;
    }

    public List<PhotoAttachmentBean> getAttachments() {
        return attachments;
    }

    public String getDescription() {
        return description;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Two ints, two strings, then three typed lists. Each element is written by its own
     * writeToParcel.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.id);
        dest.writeInt(this.accountID);
        dest.writeString(this.logTime);
        dest.writeString(this.description);
        dest.writeTypedList(this.changeBeanList);
        dest.writeTypedList(this.attachments);
        dest.writeTypedList(this.commentMentionedAccounts);
    }
}
