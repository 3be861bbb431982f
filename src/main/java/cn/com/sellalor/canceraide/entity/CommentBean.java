/*
 * Holds one comment on a feed update, filled by Gson from the JSON keys named in each
 * SerializedName, and passed between Android components as a Parcelable. writeToParcel and the
 * Parcel constructor form a pair: they handle the same fields in the same order, so a field added
 * to one must be added to the other at the same position. The two lists start empty from their
 * initializers and are filled in place by readTypedList, with elements rebuilt through the CREATOR
 * of MyCommentMentionedAccounts and PhotoAttachmentBean. Getters return the stored objects
 * themselves, so changing a returned list changes this comment.
 */
package cn.com.sellalor.canceraide.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

//甲友圈的评论实体
public class CommentBean implements Parcelable {


    /**
     * ID : 14
     * MyUpdateID : 30
     * ParentCommentID : 0
     * AccountID : 5
     * MarkHelpful : false
     * MarkHelpfulCount : 0
     * BizRecordType : comment_body
     * BizRecordID : 14
     * LastModifiedTime : 2016-06-29T14:45:48.223
     * MyCommentMentionedAccounts : []
     * MyCommentAttachments : []
     */
    @SerializedName("ID")
    int id;
    @SerializedName("MyUpdateID")
    int myUpdateID;
    @SerializedName("ParentCommentID")
    int parentCommentID;
    @SerializedName("AccountID")
    int accountID;
    @SerializedName("CommentContent")
    String commentContent;
    @SerializedName("MarkHelpful")
    boolean isLike=false;
    @SerializedName("MarkHelpfulCount")
    int likeCount=0;
    @SerializedName("BizRecordType")
    String recordType;
    @SerializedName("BizRecordID")
    int recordID;
    @SerializedName("PhotoPath")
    String photoPath;
    @SerializedName("LastModifiedTime")
    String lastModifiedTime;
    @SerializedName("UserName")
    String userName;

    /**
     * Users mentioned in the comment; this initial empty list is the one readTypedList fills when
     * the bean is rebuilt from a Parcel.
     */
    @SerializedName("MyCommentMentionedAccounts")
    List<MyCommentMentionedAccounts> commentMentionedAccounts=new ArrayList<>();
    @SerializedName("MyCommentAttachments")
    List<PhotoAttachmentBean> commentAttachments=new ArrayList<>();


    public int getId() {
        return id;
    }

    public int getParentCommentID() {
        return parentCommentID;
    }

    public int getMyUpdateID() {
        return myUpdateID;
    }

    public int getAccountID() {
        return accountID;
    }

    public String getCommentContent() {
        return commentContent;
    }

    public boolean isLike() {
        return isLike;
    }

    public String getUserName() {
        return userName;
    }

    public int getLikeCount() {
        return likeCount;
    }

    public String getPhotoPath() {
        return photoPath;
    }

    public int getRecordID() {
        return recordID;
    }

    public String getRecordType() {
        return recordType;
    }

    public String getLastModifiedTime() {
        return lastModifiedTime;
    }

    public List<MyCommentMentionedAccounts> getCommentMentionedAccounts() {
        return commentMentionedAccounts;
    }

    public List<PhotoAttachmentBean> getCommentAttachments() {
        return commentAttachments;
    }

    public void setLastModifiedTime(String lastModifiedTime) {
        this.lastModifiedTime = lastModifiedTime;
    }

    /**
     * Only the flag changes; likeCount keeps its value, so a caller that wants the count to
     * follow, e.g. from false with 3 to true with 4, sets it separately with setLikeCount.
     */
    public void setLike(boolean like) {
        isLike = like;
    }

    public void setLikeCount(int likeCount) {
        this.likeCount = likeCount;
    }

    public void setCommentAttachments(List<PhotoAttachmentBean> commentAttachments) {
        this.commentAttachments = commentAttachments;
    }

    public void setCommentMentionedAccounts(List<MyCommentMentionedAccounts> commentMentionedAccounts) {
        this.commentMentionedAccounts = commentMentionedAccounts;
    }

    public void setRecordType(String recordType) {
        this.recordType = recordType;
    }

    public void setRecordID(int recordID) {
        this.recordID = recordID;
    }

    public void setPhotoPath(String photoPath) {
        this.photoPath = photoPath;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setCommentContent(String commentContent) {
        this.commentContent = commentContent;
    }

    public void setAccountID(int accountID) {
        this.accountID = accountID;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes id, then parentCommentID, then myUpdateID, an order the Parcel constructor repeats
     * exactly; a mismatch would shift every later read.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.id);
        dest.writeInt(this.parentCommentID);
        dest.writeInt(this.myUpdateID);
        dest.writeInt(this.accountID);
        dest.writeString(this.commentContent);
        // The flag travels as byte 1 for true and 0 for false.
        dest.writeByte(this.isLike ? (byte) 1 : (byte) 0);
        dest.writeInt(this.likeCount);
        dest.writeString(this.userName);
        dest.writeString(this.photoPath);
        dest.writeInt(this.recordID);
        dest.writeString(this.recordType);
        dest.writeString(this.lastModifiedTime);
        // Mentions go before attachments, and the constructor reads them back in that same order.
        dest.writeTypedList(this.commentMentionedAccounts);
        dest.writeTypedList(this.commentAttachments);
    }

    /**
     * Called through CREATOR; field initializers have already run, so both lists exist before
     * readTypedList adds to them.
     */
    public CommentBean(Parcel in) {
        this.id = in.readInt();
        this.parentCommentID = in.readInt();
        this.myUpdateID = in.readInt();
        this.accountID = in.readInt();
        this.commentContent = in.readString();
        // Any byte other than 1 reads back as false.
        this.isLike = in.readByte() == 1;
        this.likeCount = in.readInt();
        this.userName = in.readString();
        this.photoPath = in.readString();
        this.recordID = in.readInt();
        this.recordType = in.readString();
        this.lastModifiedTime = in.readString();
        in.readTypedList(this.commentMentionedAccounts, MyCommentMentionedAccounts.CREATOR);
        in.readTypedList(this.commentAttachments, PhotoAttachmentBean.CREATOR);
    }

    /**
     * Lets Android rebuild comments from a Parcel, including whole lists of them read by
     * NewDynamicBean through readTypedList.
     */
    public static final Parcelable.Creator<CommentBean> CREATOR = new Parcelable.Creator<CommentBean>() {
        @Override
        public CommentBean createFromParcel(Parcel source) {
            return new CommentBean(source);
        }

        @Override
        public CommentBean[] newArray(int size) {
            return new CommentBean[size];
        }
    };
}
