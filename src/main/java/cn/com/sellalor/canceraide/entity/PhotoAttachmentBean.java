/*
 * Describes one photo attached to a comment: its own ID, the comment ID, the saved path, the file
 * name and a deleted flag. Gson maps it from JSON, and it is written to Parcels. The three comment
 * beans parcel lists of it through CREATOR. A string compare on the path lets callers match an
 * attachment to a path.
 */
package cn.com.sellalor.canceraide.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class PhotoAttachmentBean implements Parcelable {
    @SerializedName("ID")
    int id;
    @SerializedName("MyCommentID")
    int myCommentID;
    @SerializedName("SavedPath")
    String path;
    @SerializedName("AttachmentName")
    String picName;
    @SerializedName("isDeleted")
    boolean isDeleted;

    /**
     * Returns the same flag as isDeleted(), just as getName() and getPicName() both return
     * picName.
     */
    public boolean isDelete() {
        return isDeleted;
    }
    public int getId() {
        return id;
    }

    public String getName() {
        return picName;
    }

    public String getPath() {
        return path;
    }

    public boolean isDeleted() {
        return isDeleted;
    }

    public int getMyCommentID() {
        return myCommentID;
    }

    public String getPicName() {
        return picName;
    }

    @Override
    public int describeContents() {
        return 0;
    }
    public static final Creator<PhotoAttachmentBean> CREATOR = new Creator<PhotoAttachmentBean>() {
        @Override
        public PhotoAttachmentBean createFromParcel(Parcel source) {
            return new PhotoAttachmentBean(source);
        }

        @Override
        public PhotoAttachmentBean[] newArray(int size) {
            return new PhotoAttachmentBean[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.id);
        dest.writeInt(this.myCommentID);
        dest.writeString(this.path);
        dest.writeString(this.picName);
        // The boolean travels as a byte, 1 for true and 0 for false. The Parcel constructor maps
        // only 1 back to true.
        dest.writeByte((byte) (this.isDeleted ? 1 : 0));
    }

    public PhotoAttachmentBean(Parcel source) {
        this.id = source.readInt();
        this.myCommentID = source.readInt();
        this.path = source.readString();
        this.picName = source.readString();
        this.isDeleted = source.readByte() == 1;
    }

    /**
     * Takes a String, so it is chosen only for calls whose argument is typed String, and
     * Object.equals stays inherited. A null path throws inside the try, so the result stays false.
     */
    public boolean equals(String str) {
        boolean isSame = false;
       try {
           isSame = this.path.equals(str);
       }catch (Exception e) {

       }
        return isSame;
    }
}
