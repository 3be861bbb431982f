/*
 * Symptom record held as the element type by the search, list and user-list responses. It keeps
 * the symptom ID and name, the ID created once the symptom is recorded, and the chosen severity
 * both as an index and as an ID. Every field has a setter as well as a getter.
 */
package cn.com.sellalor.canceraide.entity;

import com.google.gson.annotations.SerializedName;

/**
 * Description:症状内容结构
 */
public class SymptomBean {
    /**
     * 记录症状之后生成的ID
     */
    @SerializedName("MySymptomID")
    int userSymptomID;
    /**
     * 症状ID
     */
    @SerializedName("SymptomID")
    int symptomID;
    /**
     * 症状名称
     */
    @SerializedName("SymptomName")
    String symptomName;
    /**
     * 选中症状等级名称索引
     */
    @SerializedName("ServerityLevelNumber")
    int serverityLevelNumber;
    /**
     * 选中症状等级ID
     */
    @SerializedName("SelectedServerityID")
    int selectedServerityID;

    /**
     * Setters store values unchecked, so any int, including 0 or negative, is kept. Int fields a
     * caller never sets stay at Java's default of 0.
     */
    public void setUserSymptomID(int userSymptomID) {
        this.userSymptomID = userSymptomID;
    }

    public void setSymptomID(int symptomID) {
        this.symptomID = symptomID;
    }

    public void setSymptomName(String symptomName) {
        this.symptomName = symptomName;
    }

    public void setServerityLevelNumber(int serverityLevelNumber) {
        this.serverityLevelNumber = serverityLevelNumber;
    }

    public void setSelectedServerityID(int selectedServerityID) {
        this.selectedServerityID = selectedServerityID;
    }

    public int getUserSymptomID() {
        return userSymptomID;
    }

    public int getSymptomID() {
        return symptomID;
    }

    public String getSymptomName() {
        return symptomName;
    }

    public int getServerityLevelNumber() {
        return serverityLevelNumber;
    }

    public int getSelectedServerityID() {
        return selectedServerityID;
    }
}
