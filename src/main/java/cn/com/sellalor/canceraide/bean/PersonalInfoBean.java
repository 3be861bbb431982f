/*
 * Gson response model for personal info: the JSON "Data" object is mapped into InfoBean, next to
 * whatever fields BaseResponseBean declares. Gson matches JSON keys by the SerializedName values,
 * not the Java field names.
 */
package cn.com.sellalor.canceraide.bean;

import com.google.gson.annotations.SerializedName;

//个人信息
public class PersonalInfoBean extends BaseResponseBean {
    /**
     * Public, so callers read it directly; it stays null when the JSON has no "Data" key.
     */
    @SerializedName("Data")
    public InfoBean infoBean;

    public static class InfoBean {
        /**
         * Has a getter but no setter, so only deserialisation fills it.
         */
        @SerializedName("PatientID")
        private int patientId;

        @SerializedName("UserName")
        private String userName;

        @SerializedName("PhotoPath")
        private String photoPath;

        //0男, 1女
        @SerializedName("Sex")
        private int sex;

        /**
         * Kept as the raw JSON string; no date parsing happens here.
         */
        @SerializedName("Birthday")
        private String birthday;

        @SerializedName("Province")
        private String province;

        @SerializedName("City")
        private String city;

        /**
         * Height and weight are floats; a key missing from the JSON leaves 0.
         */
        @SerializedName("Height")
        private float height;

        @SerializedName("Weight")
        private float weight;

        public int getPatientId() {
            return patientId;
        }

        public String getUserName() {
            return userName;
        }

        public void setUserName(String userName) {
            this.userName = userName;
        }

        public String getPhotoPath() {
            return photoPath;
        }

        public void setPhotoPath(String photoPath) {
            this.photoPath = photoPath;
        }

        public int getSex() {
            return sex;
        }

        public void setSex(int sex) {
            this.sex = sex;
        }

        public String getBirthday() {
            return birthday;
        }

        public void setBirthday(String birthday) {
            this.birthday = birthday;
        }

        public String getProvince() {
            return province;
        }

        public void setProvince(String province) {
            this.province = province;
        }

        public String getCity() {
            return city;
        }

        public void setCity(String city) {
            this.city = city;
        }

        public float getHeight() {
            return height;
        }

        public void setHeight(float height) {
            this.height = height;
        }

        public float getWeight() {
            return weight;
        }

        public void setWeight(float weight) {
            this.weight = weight;
        }
    }
}
