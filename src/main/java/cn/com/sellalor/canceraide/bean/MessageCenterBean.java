/*
 * Holds a message-list reply: Gson fills a package-private list of MessageBean from Data, read
 * through getMessageBeanList.
 */
package cn.com.sellalor.canceraide.bean;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class MessageCenterBean extends BaseResponseBean {
    @SerializedName("Data")
    List<MessageBean> messageBeanList;

    public List<MessageBean> getMessageBeanList() {
        return messageBeanList;
    }

    /**
     * One message; several JSON keys land in fields under other names, such as ID in id,
     * BizRecordID in recordId and NotificationTime in time, which stays a string.
     */
    public class MessageBean {
        @SerializedName("ID")
        public int id;

        @SerializedName("AccountID")
        public int accountID;

        @SerializedName("UserName")
        public String userName;

        @SerializedName("IsRead")
        public boolean isRead;

        @SerializedName("MsgContent")
        public String msgContent;

        @SerializedName("BizRecordID")
        public int recordId;

        @SerializedName("Alert")
        public String alert;

        @SerializedName("NotificationTime")
        public String time;

        @SerializedName("PhotoPath")
        public String photoPath;
    }
}
