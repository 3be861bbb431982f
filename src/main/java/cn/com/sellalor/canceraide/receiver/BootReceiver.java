/*
 * After a boot broadcast, it reads the stored mood and symptom reminder times from the KEY_NOTIFY
 * preferences. It re-arms alarm 1 or alarm 2 for each reminder whose repeat flag is on and whose
 * hour and minute are both non-negative. Both reminders share one try block, so an exception while
 * handling the mood reminder skips the symptom reminder and is only logged.
 */
package cn.com.sellalor.canceraide.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import cn.com.sellalor.canceraide.base.MyApplication;
import cn.com.sellalor.canceraide.constant.Constants;
import cn.com.sellalor.canceraide.util.AlarmUtil;
import cn.com.sellalor.canceraide.util.LogUtil;

/**
 * 开机广播接收器
 */
public class BootReceiver extends BroadcastReceiver {
    private static final String TAG = "BootReceiver";

    /**
     * -1 stands for no stored time. The fields keep the values from the most recent onReceive.
     */
    private int moodHourOfDay = -1;
    private int moodMinute = -1;
    private int symptomHourOfDay = -1;
    private int symptomMinute = -1;

    @Override
    public void onReceive(Context context, Intent intent) {
        SharedPreferences sp = MyApplication.getInstance().
                getSharedPreferences(Constants.KEY_NOTIFY, Context.MODE_PRIVATE);
        try {
            moodHourOfDay = sp.getInt(Constants.KEY_MOOD_NOTIFY_HOUR, -1);
            moodMinute = sp.getInt(Constants.KEY_MOOD_NOTIFY_MINUTE, -1);
            boolean moodIsRepeat = sp.getBoolean(Constants.KEY_MOOD_NOTIFY_REPEAT, false);
            // A missing time reads as -1 and fails this check. For example, repeat on with hour 8
            // and minute -1 re-arms nothing.
            if (moodIsRepeat && moodHourOfDay >= 0 && moodMinute >= 0) {
                AlarmUtil.cancelAlarm(1);
                AlarmUtil.setAlarm(moodHourOfDay, moodMinute, 1);
            }
            symptomHourOfDay = sp.getInt(Constants.KEY_SYMPTOM_NOTIFY_HOUR, -1);
            symptomMinute = sp.getInt(Constants.KEY_SYMPTOM_NOTIFY_MINUTE, -1);
            boolean symptomIsRepeat = sp.getBoolean(Constants.KEY_SYMPTOM_NOTIFY_REPEAT, false);
            // The same rule applies to slot 2, using the symptom keys.
            if (symptomIsRepeat && symptomHourOfDay >= 0 && symptomMinute >= 0) {
                AlarmUtil.cancelAlarm(2);
                AlarmUtil.setAlarm(symptomHourOfDay, symptomMinute, 2);
            }
        } catch (Exception e) {
            LogUtil.d(TAG, "onReceive error:" + e.toString());
        }
    }
}
