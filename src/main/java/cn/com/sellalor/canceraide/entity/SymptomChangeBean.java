/*
 * One entry of a symptom comment's status-change list. It holds three strings, read from JSON
 * under ChangeStatusCSS, ChangeStatusName and SymptomNames, and parceled in that order.
 */
package cn.com.sellalor.canceraide.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class SymptomChangeBean implements Parcelable {
    @SerializedName("ChangeStatusCSS")
    String key;
    @SerializedName("ChangeStatusName")
    String tag;
    @SerializedName("SymptomNames")
    String changeBody;

    public String getKey() {
        return key;
    }

    public String getTag() {
        return tag;
    }

    public String getChangeBody() {
        return changeBody;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes key, tag, then changeBody, and the Parcel constructor reads them back in the same
     * order. Null strings pass through writeString and readString as null.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.key);
        dest.writeString(this.tag);
        dest.writeString(this.changeBody);
    }

    /**
     * NewSymptomDynamicBean uses this to rebuild its change list from a Parcel.
     */
    public static final Creator<SymptomChangeBean> CREATOR = new Creator<SymptomChangeBean>() {
        @Override
        public SymptomChangeBean createFromParcel(Parcel source) {
            return new SymptomChangeBean(source);
        }

        @Override
        public SymptomChangeBean[] newArray(int size) {
            return new SymptomChangeBean[size];
        }
    };

    public SymptomChangeBean(Parcel source) {
        this.key = source.readString();
        this.tag = source.readString();
        this.changeBody = source.readString();
    }
}
