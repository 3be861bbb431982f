/*
 * Schedules and cancels a one-shot alarm at a given hour and minute, which broadcasts to one of
 * two receivers chosen by requestCode: 1 targets the mood receiver and any other value the symptom
 * receiver. setAlarm and cancelAlarm build matching Intents (same receiver class and action) and
 * wrap them in PendingIntents under the same requestCode. That match is what lets cancelAlarm find
 * and remove what setAlarm registered. Calling setAlarm again with the same requestCode updates
 * the same PendingIntent, so each code holds at most one alarm.
 */
package cn.com.sellalor.canceraide.util;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Build;

import cn.com.sellalor.canceraide.base.MyApplication;
import cn.com.sellalor.canceraide.constant.Constants;
import cn.com.sellalor.canceraide.receiver.AlarmMoodReceiver;
import cn.com.sellalor.canceraide.receiver.AlarmSymptomNotifyReceiver;

import java.util.Calendar;
import java.util.TimeZone;

/**
 * 闹钟类
 * 
 */
public class AlarmUtil {
	/**
	 * 
	 * function 清除闹钟
	 * 
	 */
	public static void cancelAlarm(int requestCode) {

		// The Intent must match the one built in setAlarm in component and action, but extras are
		// not part of PendingIntent matching, so they are left out here.
		Intent i;
		// 设置状态
		if (requestCode == 1) {
			i = new Intent(MyApplication.getInstance(), AlarmMoodReceiver.class);
			i.setAction("android.alarm.mood.action");
		} else {
			i = new Intent(MyApplication.getInstance(), AlarmSymptomNotifyReceiver.class);
			i.setAction("android.alarm.symptom.action");
		}
		// 闹钟
		PendingIntent sender = PendingIntent.getBroadcast(MyApplication.getInstance(), requestCode, i,
				PendingIntent.FLAG_UPDATE_CURRENT);

		AlarmManager am = (AlarmManager) (MyApplication.getInstance().getSystemService(Service.ALARM_SERVICE));

		am.cancel(sender);

		LogUtil.d("AlarmUtil", "cancelAlarm :alarm 清除成功");
	}

	/**
	 * 
	 * function 设置提醒闹钟
	 * 
	 */

	public static void setAlarm(int hourOfDay, int minute, int requestCode) {

		// Api19Up ApiLevel=19 时alarm的set方法被修改

		int currentapiVersion = Build.VERSION.SDK_INT;

		long systemTime = System.currentTimeMillis();

		Calendar cal = Calendar.getInstance();

		// The hour and minute are applied in GMT+8 whatever the device's time zone, so a device in
		// another zone fires at the GMT+8 wall-clock time.
		cal.setTimeZone(TimeZone.getTimeZone("GMT+8:00"));

		cal.setTimeInMillis(systemTime);

		cal.set(Calendar.HOUR_OF_DAY, hourOfDay);

		cal.set(Calendar.MINUTE, minute);

		cal.set(Calendar.SECOND, 0);

		cal.set(Calendar.MILLISECOND, 0);

		// 选择的定时时间
		long selectTime = cal.getTimeInMillis();

		// A target equal to or earlier than now moves to the next day. At 21:30 a request for
		// 08:00 gives today 08:00, which has passed, so the alarm is set for 08:00 tomorrow.
		// Without this, a past time would fire at once.
		if (systemTime >= selectTime) {
			cal.add(Calendar.DAY_OF_MONTH, 1);
			selectTime = cal.getTimeInMillis();
		}
		// 闹钟
		Intent intent;

		if (requestCode == 1) {
			intent = new Intent(MyApplication.getInstance(), AlarmMoodReceiver.class);
			intent.setAction("android.alarm.mood.action");
			intent.putExtra(Constants.KEY_ALARM_HOUR, hourOfDay);
			intent.putExtra(Constants.KEY_ALARM_MINUTE, minute);
		} else {
			intent = new Intent(MyApplication.getInstance(), AlarmSymptomNotifyReceiver.class);
			intent.setAction("android.alarm.symptom.action");
			intent.putExtra(Constants.KEY_ALARM_HOUR, hourOfDay);
			intent.putExtra(Constants.KEY_ALARM_MINUTE, minute);
		}
		// PendingIntent.FLAG_UPDATE_CURRENT：如果系统中有一个和你描述的PendingIntent对等的PendingIntent，
		// 那么系统将使用该PendingIntent对象，但是会使用新的Intent来更新之前PendingIntent中的
		// Intent对象数据，例如更新Intent中的Extras。
		PendingIntent sender = PendingIntent.getBroadcast(MyApplication.getInstance(), requestCode, intent,
				PendingIntent.FLAG_UPDATE_CURRENT);

		AlarmManager am = (AlarmManager) (MyApplication.getInstance().getSystemService(Service.ALARM_SERVICE));

		// Exactly one branch runs for any API level. From API 19 plain set may be deferred, so
		// setExact is used, and from API 23 setExactAndAllowWhileIdle also fires in Doze idle
		// mode. The alarm fires once, and nothing here re-arms it.
		if (currentapiVersion < 19) {
			am.set(AlarmManager.RTC_WAKEUP, selectTime, sender);

		} else if (19 <= currentapiVersion && currentapiVersion < 23) {
			am.setExact(AlarmManager.RTC_WAKEUP, selectTime, sender);

		} else if (currentapiVersion >= 23) {
			am.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, selectTime, sender);
		}
		LogUtil.d("AlarmUtil", "setAlarm :alarm 设置成功");

	}

}
