/*
 * Checks the mood and symptom reminder pages, ptk 1 and 2 in ContainerActivity. Time, weekdays and
 * the on-off switch are saved in the mn preferences under mn_ and sn_ keys. An alarm is set for
 * the matching receiver, or cancelled when the switch is off. save drives a page as a user would,
 * and assertAlarm checks the single scheduled alarm against a time read in GMT+8. Times come from
 * minuteAgo, so the next trigger falls almost a full day ahead, inside assertAlarm's one-day
 * window.
 */
package cn.com.sellalor.canceraide.page.personalcenter;

import android.app.Activity;
import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.TextView;
import android.widget.TimePicker;

import com.kyleduo.switchbutton.SwitchButton;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

import cn.com.sellalor.canceraide.AppTest;
import cn.com.sellalor.canceraide.R;
import cn.com.sellalor.canceraide.page.activity.ContainerActivity;
import cn.com.sellalor.canceraide.receiver.AlarmMoodReceiver;
import cn.com.sellalor.canceraide.receiver.AlarmSymptomNotifyReceiver;

import static cn.com.sellalor.canceraide.page.personalcenter.PersonalInfoTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ReminderTest extends AppTest {
    /**
     * Reminder times are compared in this fixed zone, whatever the machine's default zone is.
     */
    static final TimeZone GMT8 = TimeZone.getTimeZone("GMT+8:00");

    /** A minute ago in GMT+8, so that the reminder's next time is tomorrow. */
    public static Calendar minuteAgo() {
        // At 09:30 GMT+8 this returns 09:29, whose next occurrence is tomorrow, just under a day
        // away.
        Calendar c = Calendar.getInstance(GMT8);
        c.add(Calendar.MINUTE, -1);
        return c;
    }

    public static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("mn", Context.MODE_PRIVATE);
    }

    public static List<ShadowAlarmManager.ScheduledAlarm> alarms() {
        return shadowOf((AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms();
    }

    /** The only alarm set: for the receiver, at hour:minute GMT+8 within the next day. */
    public static ShadowAlarmManager.ScheduledAlarm assertAlarm(Class<?> receiver, int hour, int minute) {
        // Exactly one alarm may be scheduled.
        assertEquals(1, alarms().size());
        ShadowAlarmManager.ScheduledAlarm alarm = alarms().get(0);
        // The receiver is read from the intent saved inside the alarm's PendingIntent.
        assertEquals(receiver.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
        long now = System.currentTimeMillis();
        // The trigger must lie after now and no more than one day ahead.
        assertTrue(alarm.triggerAtTime > now && alarm.triggerAtTime <= now + AlarmManager.INTERVAL_DAY);
        Calendar at = Calendar.getInstance(GMT8);
        at.setTimeInMillis(alarm.triggerAtTime);
        // Compared as minutes of the day in GMT+8, so 09:29 gives 9 * 60 + 29 = 569.
        assertEquals(hour * 60 + minute, at.get(Calendar.HOUR_OF_DAY) * 60 + at.get(Calendar.MINUTE));
        return alarm;
    }

    /** Sets the reminder of page ptk through its screen (days given are switched off) and saves it. */
    static Activity save(int ptk, int hour, int minute, boolean on, int... dayRowsOff) throws Exception {
        Activity a = Robolectric.buildActivity(ContainerActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ContainerActivity.class).putExtra("ptk", ptk)).setup().get();
        // The repeat page is opened only when days are given; each click there switches a day off,
        // and the left title button goes back.
        if (dayRowsOff.length > 0) {
            click(a, R.id.ll_repeat);
            for (int row : dayRowsOff) {
                click(a, row);
            }
            click(a, R.id.iv_titleBar_left);
        }
        TimePicker picker = (TimePicker) a.findViewById(R.id.timePicker);
        picker.setCurrentHour(hour);
        picker.setCurrentMinute(minute);
        ((SwitchButton) a.findViewById(R.id.sb_md)).setChecked(on);
        click(a, R.id.iv_titleBar_right);
        // A successful save shows the success toast and finishes the page.
        assertEquals(a.getString(R.string.save_success), ShadowToast.getTextOfLatestToast());
        assertTrue(a.isFinishing());
        return a;
    }

    /** Time, days and switch saved in "mn", the alarm set at that time; switched off, cancelled. */
    @Test
    public void moodReminderSetsAndCancelsAlarm() throws Exception {
        Calendar t = minuteAgo();
        int h = t.get(Calendar.HOUR_OF_DAY), m = t.get(Calendar.MINUTE);
        // Switching Saturday and Sunday off leaves Monday to Friday in the label and in the mn_
        // day keys.
        Activity a = save(1, h, m, true, R.id.rl_choose_Saturday, R.id.rl_choose_Sunday);
        assertEquals("周一,周二,周三,周四,周五", text(a, R.id.tv_repeat));
        SharedPreferences sp = prefs();
        assertEquals(h, sp.getInt("mn_hour", -1));
        assertEquals(m, sp.getInt("mn_min", -1));
        assertTrue(sp.getBoolean("mn_repeat", false) && sp.getBoolean("mn_mon", false) && sp.getBoolean("mn_fri", false));
        // The true defaults make a missing key fail, so both keys must be stored as false.
        assertFalse(sp.getBoolean("mn_sat", true) || sp.getBoolean("mn_sun", true));
        assertAlarm(AlarmMoodReceiver.class, h, m);

        // Saving the same time with the switch off must set mn_repeat false and cancel the alarm.
        Activity b = save(1, h, m, false);
        // The reopened page builds its label from the saved days, which survive switching off.
        assertEquals("周一,周二,周三,周四,周五", text(b, R.id.tv_repeat));
        assertFalse(sp.getBoolean("mn_repeat", true));
        assertTrue(alarms().isEmpty());
    }

    /** The symptom reminder under its own keys and alarm. */
    @Test
    public void symptomReminderSetsAlarm() throws Exception {
        Calendar t = minuteAgo();
        int h = t.get(Calendar.HOUR_OF_DAY), m = t.get(Calendar.MINUTE);
        // ptk 2 is the symptom page; it writes sn_ keys and must write no mood key.
        save(2, h, m, true, R.id.rl_choose_Wednesday);
        SharedPreferences sp = prefs();
        assertEquals(h, sp.getInt("sn_hour", -1));
        assertEquals(m, sp.getInt("sn_min", -1));
        assertTrue(sp.getBoolean("sn_repeat", false) && sp.getBoolean("sn_thu", false));
        assertFalse(sp.getBoolean("sn_wed", true) || sp.contains("mn_repeat"));
        assertAlarm(AlarmSymptomNotifyReceiver.class, h, m);
    }

    /** Every day switched off: an empty repeat label, saved, and the page opens again. */
    @Test
    public void noDayLeftSavesAndReopens() throws Exception {
        // All seven days switched off, with the switch off.
        Activity a = save(1, 10, 0, false, R.id.rl_choose_Monday, R.id.rl_choose_Tuesday, R.id.rl_choose_Wednesday,
                R.id.rl_choose_Thursday, R.id.rl_choose_Friday, R.id.rl_choose_Saturday, R.id.rl_choose_Sunday);
        assertEquals("", text(a, R.id.tv_repeat));
        assertFalse(prefs().getBoolean("mn_sun", true));
        // Reopening must build the page from the empty day set and show an empty label again.
        Activity b = Robolectric.buildActivity(ContainerActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ContainerActivity.class).putExtra("ptk", 1)).setup().get();
        assertEquals("", text(b, R.id.tv_repeat));
    }
}
