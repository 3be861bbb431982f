/*
 * Gson maps the reply's "Data" array to a list of SeverityLevelBean, each holding a severity ID, a
 * name and a level ID read from their JSON keys.
 */
package cn.com.sellalor.canceraide.retrofit_bean;

import cn.com.sellalor.canceraide.bean.BaseResponseBean;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class SeverityLevelListBean extends BaseResponseBean {
    @SerializedName("Data") List<SeverityLevelBean> severityLevelBeans;

    public class SeverityLevelBean {
        @SerializedName("SeverityID") int severityID;
        @SerializedName("SeverityName") String severityName;
        @SerializedName("SeverityLevelID") int severityLevelID;

        public int getSeverityID() {
            return severityID;
        }

        public String getSeverityName() {
            return severityName;
        }

        public int getSeverityLevelID() {
            return severityLevelID;
        }


    }

    /**
     * Returns the deserialized list itself, or null when the reply has no "Data" key; an empty
     * array gives an empty list.
     */
    public List<SeverityLevelBean> getSeverityLevelBeans() {
        return severityLevelBeans;
    }
}
