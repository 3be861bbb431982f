/*
 * Response wrapper listing severity levels. Gson fills the Data array into entries that each hold
 * a severity ID, its display name and a level ID.
 */
package cn.com.sellalor.canceraide.entity;

import cn.com.sellalor.canceraide.base.BaseResponseBean;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Description: 症状等级查询
 */
public class SeverityLevelResponseBean extends BaseResponseBean {

    @SerializedName("Data")
    List<SeverityLevelBean> severityLevelBeans;

    public List<SeverityLevelBean> getSeverityLevelBeans() {
        return severityLevelBeans;
    }

    /**
     * Only getters are exposed, so entries are read-only once Gson has filled them.
     */
    public class SeverityLevelBean {
        @SerializedName("SeverityID")
        int severityID;
        @SerializedName("SeverityName")
        String severityName;
        /**
         * 应该为系统参数表的分层id
         */
        @SerializedName("SeverityLevelID")
        int severityLevelID;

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
}
