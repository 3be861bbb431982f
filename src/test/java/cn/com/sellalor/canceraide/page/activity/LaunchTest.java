/*
 * Covers the start of the app through WelcomeActivity. With the server reachable, it loads the
 * app's upload limits and severity levels into MyApplication and then starts the register/login
 * screen. With the network cut, it shows an alert instead. The last test builds NetClient directly
 * and checks that feed and mood requests reach the server without a session. restoreProxy runs
 * after each test, so a test that breaks the connection does not leave it broken for the next one.
 */
package cn.com.sellalor.canceraide.page.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.widget.TextView;

import com.squareup.okhttp.ConnectionPool;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.RequestBody;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import cn.com.sellalor.canceraide.AppTest;
import cn.com.sellalor.canceraide.R;
import cn.com.sellalor.canceraide.base.MyApplication;
import cn.com.sellalor.canceraide.net.NetClient;
import cn.com.sellalor.canceraide.net.ServiceGenerator;
import cn.com.sellalor.canceraide.page.login_register.RegisterLoginFragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LaunchTest extends AppTest {

    @After
    public void restoreProxy() {
        // Tests here move https.proxyPort to make requests fail; useServer after each test points
        // the client back at the server so later tests connect.
        useServer();
    }

    /** No saved login: config and severity levels come from the server, then the register / login screen. */
    @Test
    public void launchShowsLoginScreen() {
        final ActivityController<WelcomeActivity> welcome = Robolectric.buildActivity(WelcomeActivity.class).setup();
        // peek leaves the intent in place, so it can be read again below once the config checks
        // pass.
        waitFor(() -> shadowOf(welcome.get()).peekNextStartedActivity() != null);
        MyApplication app = MyApplication.getInstance();
        // The config reached the application before the next page started: 9 uploads, 5242880
        // bytes (5 × 1024 × 1024) per file, and severity ids 101 for none and 104 for serious.
        assertEquals(9, app.getMaxUploadFileCount());
        assertEquals(5242880L, app.getMaxFileSize());
        assertEquals(101, app.getsYMPTOM_LEVEL_NOTHING());
        assertEquals(104, app.getsYMPTOM_LEVEL_SERIOUS());

        Intent next = shadowOf(welcome.get()).peekNextStartedActivity();
        assertEquals(RegisterLoginContainerActivity.class.getName(), next.getComponent().getClassName());
        RegisterLoginContainerActivity login = Robolectric.buildActivity(RegisterLoginContainerActivity.class, next).setup().get();
        // The login fragment is added after setup returns, so the test waits for fl_root to hold
        // it before checking its type and button.
        waitFor(() -> login.getSupportFragmentManager().findFragmentById(R.id.fl_root) != null);
        Fragment shown = login.getSupportFragmentManager().findFragmentById(R.id.fl_root);
        assertTrue(shown instanceof RegisterLoginFragment);
        assertTrue(login.findViewById(R.id.btn_register_login_accountLogin).isShown());
        System.out.println("Reached: " + login.getClass().getSimpleName() + " showing " + shown.getClass().getSimpleName());
    }

    @Test
    public void launchWithoutServerShowsNetworkError() {
        // With the proxy port at 1 nothing answers, so WelcomeActivity's config request fails and
        // it shows its no-network alert.
        System.setProperty("https.proxyPort", "1");
        // OkHttp reuses pooled connections; evicting them makes the next request open a new
        // connection under the changed port instead of reusing one left over from earlier tests.
        ConnectionPool.getDefault().evictAll();
        final ActivityController<WelcomeActivity> welcome = Robolectric.buildActivity(WelcomeActivity.class).setup();
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        // The dialog's text sits in android.R.id.message, the standard AlertDialog message view.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("无法联网，请检查您的网络连接!", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
    }

    /** NetClient's feed and mood requests, made as WelcomeActivity makes its client, reach the server (no cookie: not logged in). */
    @Test
    public void netClientFeedAndMoodRequestsRun() {
        NetClient client = ServiceGenerator.createService(NetClient.class);
        // toBlocking().first() waits for the Observable's first item; without a session cookie the
        // server answers each call with its not-logged-in message rather than failing the request.
        assertEquals("请先登录", client.getDynamicList(0, 20, 1, 1).toBlocking().first().getResultMessage());
        // The three-argument overload of getDynamicList is checked as well.
        assertEquals("请先登录", client.getDynamicList(0, 20, 1).toBlocking().first().getResultMessage());
        RequestBody why = RequestBody.create(MediaType.parse("text/plain"), "好");
        // A one-byte body is enough, because only the request's path through the client is
        // checked, not the image.
        RequestBody photo = RequestBody.create(MediaType.parse("image/png"), new byte[]{1});
        assertEquals("请先登录", client.addMoodRecord(1, why, photo).toBlocking().first().getResultMessage());
    }
}
