/*
 * Checks what logging out from the personal centre clears. The test stores login values in ku, a
 * value in mn and two alarms through AlarmUtil, then confirms the logout dialog in HomeActivity.
 * It then expects both preference files to be empty, no alarm scheduled, push stopped and
 * RegisterLoginContainerActivity started. A WelcomeActivity built afterwards must also route to
 * the login container.
 */
package cn.com.sellalor.canceraide.page.personalcenter;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import cn.com.sellalor.canceraide.AppTest;
import cn.com.sellalor.canceraide.R;
import cn.com.sellalor.canceraide.StandInClient;
import cn.com.sellalor.canceraide.base.MyApplication;
import cn.com.sellalor.canceraide.page.activity.HomeActivity;
import cn.com.sellalor.canceraide.page.activity.RegisterLoginContainerActivity;
import cn.com.sellalor.canceraide.page.activity.WelcomeActivity;
import cn.com.sellalor.canceraide.util.AlarmUtil;
import cn.jpush.android.api.JPushInterface;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Logout from the personal centre: local state cleared, push stopped, back to the login screen. */
public class LogoutTest extends AppTest {

    @Test
    public void logout() throws Throwable {
        StandInClient me = newAccount();
        login(me.accountName, PASSWORD);
        MyApplication app = MyApplication.getInstance();
        // The values are written by hand, so the emptiness checks below have known entries to see
        // cleared.
        app.getSharedPreferences("ku", 0).edit().putInt("ku_i", me.accountId).putString("ku_a", me.accountName)
                .putString("ku_lp", PASSWORD).commit();
        app.getSharedPreferences("mn", 0).edit().putInt("kah", 8).commit();
        AlarmUtil.setAlarm(8, 0, 1);
        AlarmUtil.setAlarm(20, 0, 2);
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        // Both alarms must exist first, so the later count of zero shows that both were cancelled.
        assertEquals(2, shadowOf(alarms).getScheduledAlarms().size());

        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(R.id.rb_personal_center).performClick();
        waitFor(() -> true);
        home.findViewById(R.id.btn_logout).performClick();
        // The logout button shows a confirmation dialog, and pressing its positive button performs
        // the logout.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // HomeActivity finishes once logout is done, so the checks below run after that.
        waitFor(() -> home.isFinishing());

        assertTrue(app.getSharedPreferences("ku", 0).getAll().isEmpty());
        assertTrue(app.getSharedPreferences("mn", 0).getAll().isEmpty());
        assertEquals(0, shadowOf(alarms).getScheduledAlarms().size());
        assertTrue(JPushInterface.isPushStopped(app));
        assertEquals(RegisterLoginContainerActivity.class.getName(),
                shadowOf(home).getNextStartedActivity().getComponent().getClassName());

        // A fresh start after logout must send the user to login, not home.
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        waitFor(() -> shadowOf(welcome).peekNextStartedActivity() != null);
        assertEquals(RegisterLoginContainerActivity.class.getName(),
                shadowOf(welcome).getNextStartedActivity().getComponent().getClassName());
    }
}
