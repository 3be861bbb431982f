/*
 * Checks where a tapped push notification leads, by sending the JPush notification-opened
 * broadcast and reading the activity its receiver starts. When a faked running task has
 * HomeActivity on top, the receiver starts HomeActivity directly, and the test hands that intent
 * to the live activity. Otherwise the receiver starts WelcomeActivity, which uses a saved login,
 * loads settings and then starts HomeActivity. Both paths end by checking that the message radio
 * button is checked and that the fragment tagged "message" is a visible MessageCenterFragment.
 */
package cn.com.sellalor.canceraide.receiver;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.RadioButton;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.Collections;

import cn.com.sellalor.canceraide.AppTest;
import cn.com.sellalor.canceraide.R;
import cn.com.sellalor.canceraide.StandInClient;
import cn.com.sellalor.canceraide.base.MyApplication;
import cn.com.sellalor.canceraide.page.activity.HomeActivity;
import cn.com.sellalor.canceraide.page.activity.WelcomeActivity;
import cn.com.sellalor.canceraide.page.message.MessageCenterFragment;
import cn.jpush.android.api.JPushInterface;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A tapped push notification (JPush's "notification opened" broadcast) leads to the message tab. */
public class PushReceiverTest extends AppTest {

    /** Broadcasts the notification tap as JPush does and returns the activity the receiver started. */
    private static Intent tapNotification() {
        MyApplication app = MyApplication.getInstance();
        // The category is the package name and the extra is a JSON string, the form in which the
        // receiver gets JPush's broadcasts.
        app.sendBroadcast(new Intent(JPushInterface.ACTION_NOTIFICATION_OPENED).addCategory(app.getPackageName())
                .putExtra(JPushInterface.EXTRA_EXTRA, "{\"myKey\":\"1\"}"));
        waitFor(() -> true);
        // Takes the first activity started through the application since the last such read, or
        // null if none was started.
        return shadowOf(app).getNextStartedActivity();
    }

    private static void assertOnMessageTab(HomeActivity home) {
        waitFor(() -> true);
        assertTrue(((RadioButton) home.findViewById(R.id.rb_message)).isChecked());
        assertTrue(home.getSupportFragmentManager().findFragmentByTag("message") instanceof MessageCenterFragment);
        assertTrue(home.getSupportFragmentManager().findFragmentByTag("message").isVisible());
    }

    @Test
    public void tapWhileRunningShowsMessageTab() throws Throwable {
        StandInClient me = newAccount();
        login(me.accountName, PASSWORD);
        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class).setup();
        // A task list whose top activity is HomeActivity is what makes the app count as running in
        // this test.
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = new ComponentName(home.get(), HomeActivity.class);
        ActivityManager am = (ActivityManager) home.get().getSystemService(Context.ACTIVITY_SERVICE);
        shadowOf(am).setTasks(Collections.singletonList(task));

        Intent started = tapNotification();
        assertEquals(HomeActivity.class.getName(), started.getComponent().getClassName());
        // Delivers the intent to the existing activity through onNewIntent, as a running
        // HomeActivity would get it, rather than building a second activity.
        home.newIntent(started);
        assertOnMessageTab(home.get());
    }

    @Test
    public void tapWhileNotRunningLaunchesToMessageTab() throws Exception {
        StandInClient me = newAccount();
        // Saving the account ID, name and password under "ku" lets WelcomeActivity log in by
        // itself; this test never calls login.
        MyApplication.getInstance().getSharedPreferences("ku", 0).edit().putInt("ku_i", me.accountId)
                .putString("ku_a", me.accountName).putString("ku_lp", PASSWORD).commit();

        Intent started = tapNotification();
        assertEquals(WelcomeActivity.class.getName(), started.getComponent().getClassName());
        // The boolean extra "other" is how the launch tells WelcomeActivity that it came from a
        // notification tap.
        assertTrue(started.getBooleanExtra("other", false));
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class, started).setup().get();
        MyApplication app = MyApplication.getInstance();
        // the login, config and severity answers have reached the main thread: the alias and the settings are set
        waitFor(() -> ("KM" + me.accountId).equals(app.getSharedPreferences("jpush", 0).getString("alias", null))
                && app.getMaxFileSize() > 0 && app.getsYMPTOM_LEVEL_SERIOUS() > 0);
        // Advances the main looper's clock by 2.5 s so that WelcomeActivity's delayed step can
        // start the next activity. A delay longer than that would leave next null.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));
        Intent next = shadowOf(welcome).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
        // HomeActivity is built from Welcome's intent, so whatever selects the message tab must
        // travel in that intent.
        assertOnMessageTab(Robolectric.buildActivity(HomeActivity.class, next).setup().get());
    }
}
