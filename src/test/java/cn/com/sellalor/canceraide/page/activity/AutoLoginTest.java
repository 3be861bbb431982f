/*
 * Tests start-up with a saved login. launch writes an id, account and password into the "ku"
 * preferences, starts WelcomeActivity, and returns the first activity it starts. The correct
 * password must lead to HomeActivity with the user id set, and a refused login must lead to
 * RegisterLoginContainerActivity.
 */
package cn.com.sellalor.canceraide.page.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.os.SystemClock;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.Duration;

import cn.com.sellalor.canceraide.AppTest;
import cn.com.sellalor.canceraide.StandInClient;
import cn.com.sellalor.canceraide.base.MyApplication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** Launch with saved credentials: WelcomeActivity logs in through the stand-in. */
public class AutoLoginTest extends AppTest {

    private static Intent launch(int id, String account, String password) {
        // commit writes the values synchronously, so they are in place before WelcomeActivity
        // reads them during setup.
        MyApplication.getInstance().getSharedPreferences("ku", 0).edit()
                .putInt("ku_i", id).putString("ku_a", account).putString("ku_lp", password).commit();
        // The start time is taken before setup, so that the two-second check below is measured
        // from launch.
        long start = SystemClock.uptimeMillis();
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        MyApplication app = MyApplication.getInstance();
        SharedPreferences jpush = app.getSharedPreferences("jpush", 0);
        // the login, config and severity answers have reached the main thread: the alias and the settings are set
        waitFor(() -> shadowOf(welcome).peekNextStartedActivity() != null
                || jpush.contains("alias") && app.getMaxFileSize() > 0 && app.getsYMPTOM_LEVEL_SERIOUS() > 0);
        // Nothing started yet means the login succeeded. The test then checks the alias "KM" plus
        // the id. It idles the main looper until 1.9 s after start and asserts that nothing has
        // opened, then idles 0.5 s more so the delayed start can run. For example, if waitFor took
        // 300 ms, the first idle is 1600 ms.
        if (shadowOf(welcome).peekNextStartedActivity() == null) {
            assertEquals("KM" + id, jpush.getString("alias", null));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(start + 1900 - SystemClock.uptimeMillis()));
            assertNull("opened before its 2 s wait", shadowOf(welcome).peekNextStartedActivity());
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        }
        // getNextStartedActivity removes the intent it returns, so each launch returns the intent
        // only once.
        return shadowOf(welcome).getNextStartedActivity();
    }

    @Test
    public void savedLoginOpensHome() throws Exception {
        StandInClient me = newAccount();
        assertEquals(HomeActivity.class.getName(), launch(me.accountId, me.accountName, PASSWORD).getComponent().getClassName());
        // The successful login has also set the app's user id to the saved account's id.
        assertEquals(me.accountId, MyApplication.getInstance().getUserId());
    }

    @Test
    public void refusedLoginOpensLoginScreen() throws Exception {
        StandInClient me = newAccount();
        // The wrong password is refused, and the app must fall back to the login screen instead of
        // HomeActivity.
        Intent next = launch(me.accountId, me.accountName, "wrong-password");
        assertEquals(RegisterLoginContainerActivity.class.getName(), next.getComponent().getClassName());
    }
}
