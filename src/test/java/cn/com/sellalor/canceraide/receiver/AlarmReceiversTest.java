/*
 * Drives the mood and symptom reminder receivers and the boot receiver through Robolectric's
 * shadow alarm and notification managers. For each reminder type, the test writes per-day
 * preference flags, schedules the alarm through AlarmUtil and fires it. It then idles the main
 * looper so the receiver runs, and checks the notification posted under the type's number. It also
 * checks that an alarm is scheduled again at the same hour and minute. The boot test saves hour,
 * minute and repeat preferences for both reminders and broadcasts BOOT_COMPLETED.
 */
package cn.com.sellalor.canceraide.receiver;

import android.app.AlarmManager;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNotificationManager;

import java.util.Calendar;

import cn.com.sellalor.canceraide.AppTest;
import cn.com.sellalor.canceraide.R;
import cn.com.sellalor.canceraide.util.AlarmUtil;

import static cn.com.sellalor.canceraide.page.personalcenter.ReminderTest.alarms;
import static cn.com.sellalor.canceraide.page.personalcenter.ReminderTest.assertAlarm;
import static cn.com.sellalor.canceraide.page.personalcenter.ReminderTest.minuteAgo;
import static cn.com.sellalor.canceraide.page.personalcenter.ReminderTest.prefs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class AlarmReceiversTest extends AppTest {
    /**
     * Ordered so that Calendar.DAY_OF_WEEK minus one indexes it: Sunday is 1 and gives "sun", and
     * Wednesday is 4 and gives "wed". Each day preference key is the type prefix plus one of these
     * names.
     */
    private static final String[] DAYS = {"sun", "mon", "tue", "wed", "thu", "fri", "sat"};

    /** Each receiver notifies only when today is a chosen day, and re-arms at the same time. */
    @Test
    public void alarmNotifiesOnChosenDaysAndReArms() {
        Application app = RuntimeEnvironment.getApplication();
        ShadowNotificationManager notes = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
        Calendar t = minuteAgo();
        int h = t.get(Calendar.HOUR_OF_DAY), m = t.get(Calendar.MINUTE);
        String today = DAYS[t.get(Calendar.DAY_OF_WEEK) - 1];
        Class<?>[] receivers = {AlarmMoodReceiver.class, AlarmSymptomNotifyReceiver.class};
        int[] texts = {R.string.mood_notify, R.string.symptom_notify};
        // Type 1 is the mood reminder and 2 the symptom one. The type also selects the receiver
        // and text at index type - 1, and it is the notification's number.
        for (int type = 1; type <= 2; type++) {
            String p = type == 1 ? "mn_" : "sn_";
            for (boolean chosen : new boolean[]{false, true}) {
                for (String day : DAYS) {
                    // With chosen false, every day but today is switched on; with chosen true,
                    // only today is. A receiver that looked at any flag other than today's would
                    // fail one of the two rounds.
                    prefs().edit().putBoolean(p + day, day.equals(today) == chosen).commit();
                }
                AlarmUtil.setAlarm(h, m, type);
                ShadowAlarmManager.ScheduledAlarm alarm = assertAlarm(receivers[type - 1], h, m);
                shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).fireAlarm(alarm);
                // The fired broadcast reaches the receiver only once the main looper runs its
                // queued work.
                shadowOf(Looper.getMainLooper()).idle();
                if (chosen) {
                    assertEquals(app.getString(texts[type - 1]),
                            shadowOf(notes.getNotification(type)).getContentText().toString());
                } else {
                    assertNull(notes.getNotification(type));
                }
                // The alarm must be found again at h:m after it fired, whether or not a
                // notification was shown; that is what re-arming means here.
                assertAlarm(receivers[type - 1], h, m);
                // Cancelled so that the next round starts with no alarm of this type.
                AlarmUtil.cancelAlarm(type);
            }
        }
    }

    /** After boot, the reminder saved switched on is armed at its saved time; the one switched off is not. */
    @Test
    public void bootReArmsSwitchedOnReminders() {
        prefs().edit().putInt("mn_hour", 7).putInt("mn_min", 5).putBoolean("mn_repeat", true)
                .putInt("sn_hour", 9).putInt("sn_min", 30).putBoolean("sn_repeat", false).commit();
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();
        assertAlarm(AlarmMoodReceiver.class, 7, 5);
        // Exactly one alarm: the symptom reminder, saved with repeat false, got none.
        assertEquals(1, alarms().size());
    }
}
