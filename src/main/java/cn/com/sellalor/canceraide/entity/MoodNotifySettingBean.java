/*
 * Wraps a response whose Data object holds a user's mood reminder setting: a reminder time given
 * as hour and minute, a flag for each of the seven weekdays, and the setting and account IDs. Gson
 * fills the outer bean and the inner Data from the keys named in each SerializedName; the class
 * only exposes the values through getters and has no setters.
 */
package cn.com.sellalor.canceraide.entity;

import cn.com.sellalor.canceraide.base.BaseResponseBean;

import com.google.gson.annotations.SerializedName;

public class MoodNotifySettingBean extends BaseResponseBean {


    /**
     * Data : {"ID":4,"AccountID":5,"RemindType":2,"RemindHour":15,"IsMonday":true,"IsTuesday":false,"IsWednesday":true,"IsThursday":true,"IsFriday":true,"IsSaturday":true,"IsSunday":true,"RemindMinute":15,"IsDeleted":true}
     */

    @SerializedName("Data")
    Data data;

    /**
     * Returns null when Gson found no Data object in the response.
     */
    public Data getData() {
        return data;

    }

    public class Data {


        /**
         * ID : 4
         * AccountID : 5
         * RemindType : 2
         * RemindHour : 15
         * IsMonday : true
         * IsTuesday : false
         * IsWednesday : true
         * IsThursday : true
         * IsFriday : true
         * IsSaturday : true
         * IsSunday : true
         * RemindMinute : 15
         * IsDeleted : true
         */


        @SerializedName("ID")
        int notifySettingId;//设置ID
        @SerializedName("RemindType")
        int remindType;//设置类型
        @SerializedName("AccountID")
        int userId;//用户ID
        @SerializedName("IsSunday")
        boolean isSundayNotify;//周日是否要提醒
        @SerializedName("IsMonday")
        boolean isMondayNotify;//周一是否要提醒
        @SerializedName("IsTuesday")
        boolean isTuesdayNotify;//周二是否要提醒
        @SerializedName("IsWednesday")
        boolean isWednesdayNotify;//周三是否要提醒
        @SerializedName("IsThursday")
        boolean isThursdayNotify;//周四是否要提醒
        @SerializedName("IsFriday")
        boolean isFridayNotify;//周五是否要提醒
        @SerializedName("IsSaturday")
        boolean isSaturdayNotify;//周六是否要提醒
        /**
         * Together with minute this gives the reminder time; with RemindHour 15 and RemindMinute
         * 15 the reminder falls at 15:15.
         */
        @SerializedName("RemindHour")
        int hourOfDay;//心情提醒小时设置
        @SerializedName("RemindMinute")
        int minute;//心情提醒分钟设置
        /**
         * Filled from the IsDeleted key, and isNeedNotify returns that value as it came, e.g. true
         * when the response sends IsDeleted true.
         */
        @SerializedName("IsDeleted")
        boolean needNotify;

        public int getNotifySettingId() {
            return notifySettingId;
        }

        public int getUserId() {
            return userId;
        }

        /**
         * Returns RemindType unchanged as an int; nothing in this class limits its range.
         */
        public int getRemindType() {
            return remindType;
        }

        public boolean isSundayNotify() {
            return isSundayNotify;
        }

        public boolean isMondayNotify() {
            return isMondayNotify;
        }

        public boolean isTuesdayNotify() {
            return isTuesdayNotify;
        }

        public boolean isWednesdayNotify() {
            return isWednesdayNotify;
        }

        public boolean isThursdayNotify() {
            return isThursdayNotify;
        }

        public boolean isFridayNotify() {
            return isFridayNotify;
        }

        public boolean isSaturdayNotify() {
            return isSaturdayNotify;
        }

        public int getHourOfDay() {
            return hourOfDay;
        }

        public int getMinute() {
            return minute;
        }

        public boolean isNeedNotify() {
            return needNotify;
        }
    }


}
