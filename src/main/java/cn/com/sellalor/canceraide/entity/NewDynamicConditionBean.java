/*
 * Holds a condition record parsed from a feed item's record data: the condition's ID and name, the
 * owner's account ID, a text, its photo attachments and its mentioned users. It is Parcelable so
 * NewDynamicBean can carry it; writeToParcel and the Parcel constructor share one field order,
 * which differs from the declaration order.
 */
package cn.com.sellalor.canceraide.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * 条件实体子类
 */

public class NewDynamicConditionBean implements Parcelable {

    /**
     * ID : 41
     * AccountID : 3
     * ConditionID : 3
     * ConditionName : 高血压
     * CommentContent : 测试
     * MyCommentMentionedAccounts : []
     * MyCommentAttachments : [{"ID":0,"FileName":"640","FileType":"640","FilePath":"http://cdn.example/640@2e_1l.png"},{"ID":0,"FileName":"640","FileType":"640","FilePath":"http://cdn.example/640@2e_1l.png"}]
     */
    @SerializedName("ConditionID")
    int conditionID = -1;
    @SerializedName("ID")
    int id;
    @SerializedName("AccountID")
    int accountID;
    @SerializedName("ConditionName")
    String conditionName;
    /**
     * Filled from the CommentContent key, so getDescription returns that text.
     */
    @SerializedName("CommentContent")
    private String description;
    @SerializedName("MyCommentAttachments")
    private List<PhotoAttachmentBean> attachments = new ArrayList<>();
    @SerializedName("MyCommentMentionedAccounts")
    List<MyCommentMentionedAccounts> commentMentionedAccounts = new ArrayList<>();

    public List<MyCommentMentionedAccounts> getCommentMentionedAccounts() {
        return commentMentionedAccounts;
    }

    public int getConditionID() {
        return conditionID;
    }

    public int getAccountID() {
        return accountID;
    }

    public String getConditionName() {
        return conditionName;
    }

    public int getId() {
        return id;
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

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Order is conditionID, accountID, id, then the two strings, then attachments before
        // mentions; the constructor reads back in exactly this order.
        dest.writeInt(this.conditionID);
        dest.writeInt(this.accountID);
        dest.writeInt(this.id);
        dest.writeString(this.conditionName);
        dest.writeString(this.description);
        dest.writeTypedList(this.attachments);
        dest.writeTypedList(this.commentMentionedAccounts);
    }

    /**
     * Field initializers run before this body, so both lists exist empty for readTypedList to add
     * into.
     */
    public NewDynamicConditionBean(Parcel in) {
        this.conditionID = in.readInt();
        this.accountID = in.readInt();
        this.id = in.readInt();
        this.conditionName = in.readString();
        this.description = in.readString();
        in.readTypedList(this.attachments, PhotoAttachmentBean.CREATOR);
        in.readTypedList(this.commentMentionedAccounts, MyCommentMentionedAccounts.CREATOR);
    }

    /**
     * Looked up when NewDynamicBean calls readParcelable, which then builds the bean through
     * createFromParcel.
     */
    public static final Parcelable.Creator<NewDynamicConditionBean> CREATOR = new Parcelable.Creator<NewDynamicConditionBean>() {
        @Override
        public NewDynamicConditionBean createFromParcel(Parcel source) {
            return new NewDynamicConditionBean(source);
        }

        @Override
        public NewDynamicConditionBean[] newArray(int size) {
            return new NewDynamicConditionBean[size];
        }
    };
}
