/*
 * Holds one feed update as read by Gson: who made it, the kind and ID of the record it refers to,
 * its likes and its comments. The record itself arrives as a raw JsonElement under BizRecordData;
 * setters let a caller attach the matching parsed bean (condition, mood, register, symptom or
 * treatment), and the getters hand those back. viewHolderType is extra local state kept alongside
 * the JSON fields. When the item goes through a Parcel the parsed beans and comments travel with
 * it but the raw JsonElement does not, so only the parsed form survives.
 */
package cn.com.sellalor.canceraide.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.JsonElement;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * 新的动态实体
 */

public class NewDynamicBean implements Parcelable {

    /**
     * ID : 42
     * AccountID : 3
     * UpdateOpTypeID : 38
     * CRUDType : 1
     * BizRecordType : symptom
     * BizRecordID : 48
     * LastModifiedTime : 2016-03-21T15:21:28.453
     * MarkHelpful : false
     * BizRecordData : {"ID":48,"AccountID":3,"SymptomDateTime":"2016-03-21T03:24:55.957","SymptomID":22,"SeverityLevelID":2,"PeakValue":5,"AttackTimeRanges":"","Description":"","ReliefMode":"","DisableLevel":1,"SignificantEvent":"","ResultRecord":"","Monitored":false,"IsDeleted":false}
     */
    @SerializedName("ID")
    private int id;
    @SerializedName("AccountID")
    private int userAccountId;
    @SerializedName("UpdateOpTypeID")
    private int updateOpTypeID;
    @SerializedName("CRUDType")
    private int crudType;
    /**
     * Kept as long, unlike the other IDs, and carried with writeLong and readLong to match.
     */
    @SerializedName("BizRecordID")
    private long recordId = -1;
    @SerializedName("BizRecordType")
    private String recordType;
    @SerializedName("LastModifiedTime")
    private String lastModifiedTime;
    @SerializedName("UserName")
    private String userName;
    @SerializedName("PhotoPath")
    private String photoPath;
    @SerializedName("MarkHelpful")
    private boolean isLike;
    @SerializedName("MarkHelpfulCount")
    private int likeCount = 0;
    /**
     * Comments on this update, each rebuilt through CommentBean.CREATOR when read from a Parcel.
     */
    @SerializedName("Comments")
    private List<CommentBean> comments = new ArrayList<>();
    /**
     * Raw, unparsed record payload whose shape depends on recordType, e.g. a symptom record
     * carries its own ID, SymptomID and severity fields.
     */
    @SerializedName("BizRecordData")
    private JsonElement recordJsonElement;

    /**
     * Has no SerializedName, so Gson only matches it by its own field name; it is the first value
     * written to and read from a Parcel.
     */
    private int viewHolderType = 0;

    public void setViewHolderType(int viewHolderType) {
        this.viewHolderType = viewHolderType;
    }

    public int getViewHolderType() {
        return viewHolderType;
    }

    // 最后更新时间
    public void setLastModifiedTime(String lastModifiedTime) {
        this.lastModifiedTime = lastModifiedTime;
    }

    // 各类型记录解析后的实体
    private NewDynamicConditionBean conditionBean = null;
    private NewMoodDynamicBean moodDynamicBean = null;
    private NewRegisterDynamicBean registerDynamicBean = null;
    private NewSymptomDynamicBean symptomDynamicBean = null;
    private NewDynamicTreatmentBean treatmentBean = null;

    /**
     * Replaces the raw record; this value is never parceled.
     */
    public void setRecordJsonElement(JsonElement recordJsonElement) {
        this.recordJsonElement = recordJsonElement;
    }

    public void setLikeCount(int likeCount) {
        this.likeCount = likeCount;
    }

    public int getLikeCount() {
        return likeCount;
    }

    public boolean isLike() {
        return isLike;
    }

    public void setConditionBean(NewDynamicConditionBean conditionBean) {
        this.conditionBean = conditionBean;
    }

    public void setMoodDynamicBean(NewMoodDynamicBean moodDynamicBean) {
        this.moodDynamicBean = moodDynamicBean;
    }

    public void setRegisterDynamicBean(NewRegisterDynamicBean registerDynamicBean) {
        this.registerDynamicBean = registerDynamicBean;
    }

    public void setSymptomDynamicBean(NewSymptomDynamicBean symptomDynamicBean) {
        this.symptomDynamicBean = symptomDynamicBean;
    }

    public void setTreatmentBean(NewDynamicTreatmentBean treatmentBean) {
        this.treatmentBean = treatmentBean;
    }

    public NewMoodDynamicBean getMoodDynamicBean() {
        return moodDynamicBean;
    }

    public NewRegisterDynamicBean getRegisterDynamicBean() {
        return registerDynamicBean;
    }

    public NewSymptomDynamicBean getSymptomDynamicBean() {
        return symptomDynamicBean;
    }

    public NewDynamicTreatmentBean getTreatmentBean() {
        return treatmentBean;
    }

    public NewDynamicConditionBean getConditionBean() {
        return conditionBean;
    }

    public List<CommentBean> getComments() {
        return comments;
    }

    public int getId() {
        return id;
    }

    public int getUserAccountId() {
        return userAccountId;
    }

    public int getUpdateOpTypeID() {
        return updateOpTypeID;
    }

    public int getCrudType() {
        return crudType;
    }

    public long getRecordId() {
        return recordId;
    }

    public String getRecordType() {
        return recordType;
    }

    public String getLastModifiedTime() {
        return lastModifiedTime;
    }

    public String getUserName() {
        return userName;
    }

    public String getPhotoPath() {
        return photoPath;
    }

    /**
     * Returns the same field as isLike; both report MarkHelpful.
     */
    public boolean isMarkHelpful() {
        return isLike;
    }

    public JsonElement getRecordJsonElement() {
        return recordJsonElement;
    }

    /**
     * Changes only the flag; likeCount stays as it was unless setLikeCount is also called.
     */
    public void setLike(boolean like) {
        isLike = like;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Write order, starting with viewHolderType, must match the read order in the Parcel
        // constructor field by field.
        dest.writeInt(this.viewHolderType);
        dest.writeInt(this.id);
        dest.writeInt(this.userAccountId);
        dest.writeInt(this.updateOpTypeID);
        dest.writeInt(this.crudType);
        dest.writeLong(this.recordId);
        dest.writeString(this.recordType);
        dest.writeString(this.lastModifiedTime);
        dest.writeString(this.userName);
        dest.writeString(this.photoPath);
        dest.writeByte(this.isLike ? (byte) 1 : (byte) 0);
        dest.writeInt(this.likeCount);
        dest.writeTypedList(this.comments);
        // Each parsed bean may be null; writeParcelable records the null and readParcelable
        // returns null for it, so an item holding only one record type round-trips.
        dest.writeParcelable(this.conditionBean, flags);
        dest.writeParcelable(this.moodDynamicBean, flags);
        dest.writeParcelable(this.registerDynamicBean, flags);
        dest.writeParcelable(this.symptomDynamicBean, flags);
        dest.writeParcelable(this.treatmentBean, flags);
    }

    /**
     * Field initializers run first, so comments is an empty list ready for readTypedList to fill.
     */
    public NewDynamicBean(Parcel in) {
        this.viewHolderType = in.readInt();
        this.id = in.readInt();
        this.userAccountId = in.readInt();
        this.updateOpTypeID = in.readInt();
        this.crudType = in.readInt();
        this.recordId = in.readLong();
        this.recordType = in.readString();
        this.lastModifiedTime = in.readString();
        this.userName = in.readString();
        this.photoPath = in.readString();
        this.isLike = in.readByte() == 1;
        this.likeCount = in.readInt();
        in.readTypedList(this.comments, CommentBean.CREATOR);
        // Each read uses its own bean's class loader so the class stored in the Parcel can be
        // resolved.
        this.conditionBean = in.readParcelable(NewDynamicConditionBean.class.getClassLoader());
        this.moodDynamicBean = in.readParcelable(NewMoodDynamicBean.class.getClassLoader());
        this.registerDynamicBean = in.readParcelable(NewRegisterDynamicBean.class.getClassLoader());
        this.symptomDynamicBean = in.readParcelable(NewSymptomDynamicBean.class.getClassLoader());
        this.treatmentBean = in.readParcelable(NewDynamicTreatmentBean.class.getClassLoader());
        // The JsonElement was never written, so after a Parcel round trip getRecordJsonElement
        // returns null and only the parsed beans remain.
        this.recordJsonElement = null;
    }

    /**
     * Rebuilds feed items from a Parcel through the constructor above.
     */
    public static final Creator<NewDynamicBean> CREATOR = new Creator<NewDynamicBean>() {
        @Override
        public NewDynamicBean createFromParcel(Parcel source) {
            return new NewDynamicBean(source);
        }

        @Override
        public NewDynamicBean[] newArray(int size) {
            return new NewDynamicBean[size];
        }
    };
}
