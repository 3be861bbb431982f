/*
 * Carries a comment's text, attached photos and mentioned accounts, filled from JSON by Gson and
 * passed between Android components as a Parcelable. Unlike the mood and symptom beans it has no
 * ID or author fields, so its parcel layout is one string followed by two typed lists.
 */
package cn.com.sellalor.canceraide.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class NewRegisterDynamicBean implements Parcelable {

    //症状评论的文字记录
    @SerializedName("CommentContent")
    private String description;
    //症状评论的图片记录
    @SerializedName("MyCommentAttachments")
    private List<PhotoAttachmentBean> attachments = new ArrayList<>();
    //被@人的信息，json数组
    @SerializedName("MyCommentMentionedAccounts")
    List<MyCommentMentionedAccounts>commentMentionedAccounts = new ArrayList<>();

    public static final Creator<NewRegisterDynamicBean> CREATOR = new Creator<NewRegisterDynamicBean>() {
        @Override
        public NewRegisterDynamicBean createFromParcel(Parcel source) {
            return new NewRegisterDynamicBean(source);
        }

        @Override
        public NewRegisterDynamicBean[] newArray(int size) {
            return new NewRegisterDynamicBean[size];
        }
    };

    /**
     * Mirrors writeToParcel: the description, then the attachments, then the mentioned accounts.
     * The lists are filled into the ArrayLists the field initializers have already created.
     */
    public NewRegisterDynamicBean(Parcel source) {
        this.description = source.readString();
        source.readTypedList(this.attachments, PhotoAttachmentBean.CREATOR);
        source.readTypedList(this.commentMentionedAccounts, MyCommentMentionedAccounts.CREATOR);
    }

    public List<MyCommentMentionedAccounts> getCommentMentionedAccounts() {
        return commentMentionedAccounts;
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
        dest.writeString(this.description);
        dest.writeTypedList(this.attachments);
        dest.writeTypedList(this.commentMentionedAccounts);
    }
}
