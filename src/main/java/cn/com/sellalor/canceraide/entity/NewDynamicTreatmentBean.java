/*
 * Holds a treatment record parsed from a feed item's record data: the treatment's ID and name, a
 * text, its photo attachments and its mentioned users. As a Parcelable it travels inside
 * NewDynamicBean, and writeToParcel and the Parcel constructor share one field order.
 */
package cn.com.sellalor.canceraide.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * 治疗子类实体
 */

public class NewDynamicTreatmentBean implements Parcelable {

    /**
     * TreatmentID : 42
     * CommentContent : 测试
     * MyCommentAttachments : [{"ID":0,"FileName":"640","FileType":"640","FilePath":"http://cdn.example/640@2e_1l.png"},{"ID":0,"FileName":"199","FileType":"199","FilePath":"http://cdn.example/199"}]
     * MyCommentMentionedAccounts : []
     * TreatmentName : 阿胶枸杞水果拼盘按
     */
    @SerializedName("TreatmentID")
    int treatmentID=-1;
    /**
     * Mapped from the CommentContent key and returned by getDescription.
     */
    @SerializedName("CommentContent")
    private String description;
    @SerializedName("TreatmentName")
    String treatmentName;
    @SerializedName("MyCommentAttachments")
    private List<PhotoAttachmentBean> attachments = new ArrayList<>();
    @SerializedName("MyCommentMentionedAccounts")
    List<MyCommentMentionedAccounts> commentMentionedAccounts = new ArrayList<>();

    public List<MyCommentMentionedAccounts> getCommentMentionedAccounts() {
        return commentMentionedAccounts;
    }

    public int getTreatmentID() {
        return treatmentID;
    }

    public String getTreatmentName() {
        return treatmentName;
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
        // Order is treatmentID, description, treatmentName, attachments, mentions; the constructor
        // reads the same sequence, since a Parcel stores no field names.
        dest.writeInt(this.treatmentID);
        dest.writeString(this.description);
        dest.writeString(this.treatmentName);
        dest.writeTypedList(this.attachments);
        dest.writeTypedList(this.commentMentionedAccounts);
    }

    /**
     * Initializers create both lists before this body, so readTypedList has a list to fill.
     */
    public NewDynamicTreatmentBean(Parcel in) {
        this.treatmentID = in.readInt();
        this.description = in.readString();
        this.treatmentName = in.readString();
        in.readTypedList(this.attachments, PhotoAttachmentBean.CREATOR);
        in.readTypedList(this.commentMentionedAccounts, MyCommentMentionedAccounts.CREATOR);
    }

    /**
     * Rebuilds the bean when NewDynamicBean reads it back with readParcelable.
     */
    public static final Parcelable.Creator<NewDynamicTreatmentBean> CREATOR = new Parcelable.Creator<NewDynamicTreatmentBean>() {
        @Override
        public NewDynamicTreatmentBean createFromParcel(Parcel source) {
            return new NewDynamicTreatmentBean(source);
        }

        @Override
        public NewDynamicTreatmentBean[] newArray(int size) {
            return new NewDynamicTreatmentBean[size];
        }
    };
}
