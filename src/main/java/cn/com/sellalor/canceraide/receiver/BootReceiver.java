package cn.com.sellalor.canceraide.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import cn.com.sellalor.canceraide.base.MyApplication;
import cn.com.sellalor.canceraide.util.AlarmUtil;
import cn.com.sellalor.canceraide.util.LogUtil;

/**
 * 开机广播接收器
 */
public class BootReceiver extends BroadcastReceiver {
    private static final String TAG = "BootReceiver";

    private int moodHourOfDay = -1;
    private int moodMinute = -1;
    private int symptomHourOfDay = -1;
    private int symptomMinute = -1;

    @Override
    public void onReceive(Context context, Intent intent) {
        SharedPreferences sp = MyApplication.getInstance().
                getSharedPreferences("mn", Context.MODE_PRIVATE);
        try {
            moodHourOfDay = sp.getInt("mn_hour", -1);
            moodMinute = sp.getInt("mn_min", -1);
            boolean moodIsRepeat = sp.getBoolean("mn_repeat", false);
            if (moodIsRepeat && moodHourOfDay >= 0 && moodMinute >= 0) {
                AlarmUtil.cancelAlarm(1);
                AlarmUtil.setAlarm(moodHourOfDay, moodMinute, 1);
            }
            symptomHourOfDay = sp.getInt("sn_hour", -1);
            symptomMinute = sp.getInt("sn_min", -1);
            boolean symptomIsRepeat = sp.getBoolean("sn_repeat", false);
            if (symptomIsRepeat && symptomHourOfDay >= 0 && symptomMinute >= 0) {
                AlarmUtil.cancelAlarm(2);
                AlarmUtil.setAlarm(symptomHourOfDay, symptomMinute, 2);
            }
        } catch (Exception e) {
            LogUtil.d(TAG, "onReceive error:" + e.toString());
        }
    }
}
