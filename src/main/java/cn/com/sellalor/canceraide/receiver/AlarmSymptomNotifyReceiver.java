/*
 * Handles the symptom-reminder alarm broadcast in the same way as the mood receiver, but with the
 * symptom preferences and slot 2. If the weekday in GMT+8 is switched on, it posts a notification
 * that opens WelcomeActivity. It then re-arms alarm 2 from the intent's hour and minute, or from
 * the stored symptom time when either extra is missing or negative.
 */
package cn.com.sellalor.canceraide.receiver;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.app.NotificationCompat;

import cn.com.sellalor.canceraide.R;
import cn.com.sellalor.canceraide.base.MyApplication;
import cn.com.sellalor.canceraide.constant.Constants;
import cn.com.sellalor.canceraide.page.activity.WelcomeActivity;
import cn.com.sellalor.canceraide.util.AlarmUtil;
import cn.com.sellalor.canceraide.util.LogUtil;

import java.util.Calendar;
import java.util.TimeZone;

/**
 * 闹钟服务 - 症状提醒接收广播类
 */
public class AlarmSymptomNotifyReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        LogUtil.d("trace", "AlarmSymptomNotifyReceiver 收到广播");
        // -1 is returned when the alarm intent carries no hour or minute extra.
        int hour = intent.getIntExtra(Constants.KEY_ALARM_HOUR, -1);
        int minute = intent.getIntExtra(Constants.KEY_ALARM_MINUTE, -1);

        // 当前周
        Calendar c = Calendar.getInstance();
        // DAY_OF_WEEK is read in the GMT+8 zone and gives 1 for Sunday through 7 for Saturday,
        // compared below as strings.
        c.setTimeZone(TimeZone.getTimeZone("GMT+8:00"));
        String dayOfWeek = String.valueOf(c.get(Calendar.DAY_OF_WEEK));

        SharedPreferences sp = MyApplication.getInstance().
                getSharedPreferences(Constants.KEY_NOTIFY, Context.MODE_PRIVATE);

        //如果意图传递来的时间有问题,从SharePreferences中重新读取一次时间
        if (hour < 0 || minute < 0) {
            hour = sp.getInt(Constants.KEY_SYMPTOM_NOTIFY_HOUR, -1);
            minute = sp.getInt(Constants.KEY_SYMPTOM_NOTIFY_MINUTE, -1);
        }

        //判断当天是否设置了闹钟
        if (("1".equals(dayOfWeek) && sp.getBoolean(Constants.KEY_SYMPTOM_NOTIFY_SUNDAY, false)) ||
                ("2".equals(dayOfWeek) && sp.getBoolean(Constants.KEY_SYMPTOM_NOTIFY_MONDAY, false)) ||
                ("3".equals(dayOfWeek) && sp.getBoolean(Constants.KEY_SYMPTOM_NOTIFY_TUESDAY, false)) ||
                ("4".equals(dayOfWeek) && sp.getBoolean(Constants.KEY_SYMPTOM_NOTIFY_WEDNESDAY, false)) ||
                ("5".equals(dayOfWeek) && sp.getBoolean(Constants.KEY_SYMPTOM_NOTIFY_THURSDAY, false)) ||
                ("6".equals(dayOfWeek) && sp.getBoolean(Constants.KEY_SYMPTOM_NOTIFY_FRIDAY, false)) ||
                ("7".equals(dayOfWeek) && sp.getBoolean(Constants.KEY_SYMPTOM_NOTIFY_SATURDAY, false))) {

            sendNotification();
        }

        //取消当前闹钟,重新创建
        if (hour >= 0 && minute >= 0) {
            // Slot 2 is the symptom reminder, kept apart from slot 1 used by the mood receiver.
            AlarmUtil.cancelAlarm(2);
            AlarmUtil.setAlarm(hour, minute, 2);
        }
    }

    /**
     * 发送症状提醒通知
     */
    private void sendNotification() {
        Context context = MyApplication.getInstance();
        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(context)
                        .setSmallIcon(R.mipmap.ic_main)
                        .setContentTitle(context.getString(R.string.app_name))
                        .setContentText(context.getString(R.string.symptom_notify));

        mBuilder.setTicker(context.getString(R.string.symptom_notify));
        //震动,铃声,指示灯
        mBuilder.setDefaults(7);
        mBuilder.setAutoCancel(true);

        Intent resultIntent = new Intent(context, WelcomeActivity.class);
        // FLAG_UPDATE_CURRENT with request code 0 makes repeated calls update one PendingIntent
        // for WelcomeActivity.
        PendingIntent resultPendingIntent = PendingIntent.getActivity(MyApplication.getInstance(),
                0, resultIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        mBuilder.setContentIntent(resultPendingIntent);

        NotificationManager mNotificationManager = (NotificationManager)
                context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Notification ID 2 keeps this separate from the mood notification, and a newer symptom
        // notification replaces an older one.
        mNotificationManager.notify(2, mBuilder.build());
    }
}
