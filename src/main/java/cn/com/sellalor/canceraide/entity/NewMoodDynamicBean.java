/*
 * Holds one mood comment as Gson reads it from JSON, and carries it between Android components as
 * a Parcelable. The Parcel constructor and writeToParcel must move the fields in the same order:
 * three ints, three strings, then the photo list and the mentioned-account list, each list through
 * its element type's CREATOR. The only setter is for the last-modified time.
 */
package cn.com.sellalor.canceraide.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class NewMoodDynamicBean implements Parcelable {

    //评论主键
    @SerializedName("ID")
    int id = -1;
    //情绪代码
    @SerializedName("FeelingCode")
    int mood;
    // 评论人
    @SerializedName("CreatedBy")
    int createdBy;
    //被@登陆名
    @SerializedName("MentionedUsers")
    String mentionedUsers;
    //最后修改时间
    @SerializedName("LastModifiedTime")
    String lastModifiedTime;
    //症状评论的文字记录
    @SerializedName("CommentContent")
    private String description;
    //症状评论的图片记录
    @SerializedName("MyCommentAttachments")
    private List<PhotoAttachmentBean> attachments = new ArrayList<>();
    //被@人的信息，json数组
    @SerializedName("MyCommentMentionedAccounts")
    List<MyCommentMentionedAccounts>commentMentionedAccounts = new ArrayList<>();

    public static final Creator<NewMoodDynamicBean> CREATOR = new Creator<NewMoodDynamicBean>() {
        @Override
        public NewMoodDynamicBean createFromParcel(Parcel source) {
            return new NewMoodDynamicBean(source);
        }

        @Override
        public NewMoodDynamicBean[] newArray(int size) {
            return new NewMoodDynamicBean[size];
        }
    };

    /**
     * Reads in exactly the order writeToParcel writes, so changing one side without the other
     * shifts every later field. Field initializers run before this body, so both lists already
     * exist when readTypedList fills them.
     */
    public NewMoodDynamicBean(Parcel source) {
        this.id = source.readInt();
        this.mood = source.readInt();
        this.createdBy = source.readInt();
        this.mentionedUsers = source.readString();
        this.lastModifiedTime = source.readString();
        this.description = source.readString();
        source.readTypedList(this.attachments, PhotoAttachmentBean.CREATOR);
        source.readTypedList(this.commentMentionedAccounts, MyCommentMentionedAccounts.CREATOR);
    }

    public int getId() {
        return id;
    }

    public int getMood() {
        return mood;
    }

    public int getCreatedBy() {
        return createdBy;
    }

    public String getMentionedUsers() {
        return mentionedUsers;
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

    public String getLastModifiedTime() {
        return lastModifiedTime;
    }

    /**
     * The only mutator, so the time string can be replaced after the object is built.
     */
    public void setLastModifiedTime(String lastModifiedTime) {
        this.lastModifiedTime = lastModifiedTime;
    }

    /**
     * 0 means the parceled content holds no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.id);
        dest.writeInt(this.mood);
        dest.writeInt(this.createdBy);
        dest.writeString(this.mentionedUsers);
        dest.writeString(this.lastModifiedTime);
        dest.writeString(this.description);
        dest.writeTypedList(this.attachments);
        dest.writeTypedList(this.commentMentionedAccounts);
    }
}
