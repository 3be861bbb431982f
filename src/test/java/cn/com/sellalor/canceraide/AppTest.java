package cn.com.sellalor.canceraide;

import android.app.Activity;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpServer;

import de.greenrobot.event.EventBus;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.util.ReflectionHelpers;
import org.xutils.x;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.concurrent.Callable;
import java.util.concurrent.Executors;

import cn.com.sellalor.canceraide.base.MyApplication;
import cn.com.sellalor.canceraide.entity.UserBean;
import cn.com.sellalor.canceraide.requestParams.LoginParams;
import standin.StandInServer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the app's tests: the stand-in server runs in-process and the JVM's HTTPS proxy points at it,
 * so every request the app makes to Constants.SERVER_URL reaches it; the JVM trusts its certificate.
 * TLS is the JVM's own: Conscrypt as the first provider breaks the JVM's TLS server inside the stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public abstract class AppTest {
    protected static final String PASSWORD = "123456";
    protected static StandInServer server;
    /**
     * Counts the accounts newAccount() has made in this JVM, across all test classes, so names
     * never repeat.
     */
    private static int accounts;
    private static HttpServer replies;
    /**
     * This is volatile because the test thread writes it and the reply server's threads read it.
     */
    private static volatile String reply;

    @BeforeClass
    public static void startServer() throws IOException {
        // The server starts once per JVM and every test class shares it. Port 0 picks a free port.
        if (server == null) {
            server = StandInServer.start(0);
        }
        useServer();
    }

    /** Points the proxy at the stand-in (again, after a test pointed it elsewhere). */
    protected static void useServer() {
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", String.valueOf(server.port()));
        System.setProperty("javax.net.ssl.trustStore", server.trustStore());
        System.setProperty("javax.net.ssl.trustStorePassword", StandInServer.STORE_PASSWORD);
        // Relaying to 0 ends any relay that useReply() set up.
        server.relayTo(0);
    }

    /** A server's error envelope, which is not the list that a list request expects. */
    protected static final String SERVER_ERROR = "{\"ResultCode\":500,\"ResultMessage\":\"服务器内部错误\"}";

    /**
     * Has the proxy relay to a server that answers every request with that body (HTTP 200), a second late, so that a
     * test can close the page before the reply comes; useServer() undoes it.
     */
    protected static void useReply(String body) throws IOException {
        reply = body;
        if (replies == null) {
            // The server is bound to loopback on a free port and created only once. Later calls
            // only change the body it sends.
            replies = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
            replies.setExecutor(Executors.newCachedThreadPool(r -> {
                Thread t = new Thread(r, "reply");
                // These are daemon threads, so a reply still sleeping does not keep the JVM alive
                // after the tests end.
                t.setDaemon(true);
                return t;
            }));
            replies.createContext("/", ex -> {
                byte[] b = reply.getBytes(StandardCharsets.UTF_8);
                try {
                    // The one-second delay gives a test time to close the page before the reply
                    // lands.
                    Thread.sleep(1000);
                } catch (InterruptedException ignored) {
                }
                ex.sendResponseHeaders(200, b.length);
                ex.getResponseBody().write(b);
                ex.close();
            });
            replies.start();
        }
        server.relayTo(replies.getAddress().getPort());
    }

    /** The row count the adapter's notices add up to, which its RecyclerView takes for the adapter's. */
    protected static int[] noticedCount(RecyclerView.Adapter adapter) {
        // A one-element array lets the observer update the count while the caller reads it later.
        // onChanged resets it to the real count, and inserts and removes adjust it.
        int[] count = {adapter.getItemCount()};
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override public void onChanged() { count[0] = adapter.getItemCount(); }
            @Override public void onItemRangeInserted(int start, int n) { count[0] += n; }
            @Override public void onItemRangeRemoved(int start, int n) { count[0] -= n; }
        });
        return count;
    }

    /** Runs the main looper until the condition holds; fails after ten seconds. */
    protected static void waitFor(Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 10000;
        try {
            while (true) {
                // The main looper is idled before each check so that posted callbacks run. The
                // condition is checked at least once, even after the deadline has passed.
                shadowOf(Looper.getMainLooper()).idle();
                if (condition.call()) {
                    return;
                }
                assertTrue("timed out waiting", System.currentTimeMillis() < end);
                Thread.sleep(20);
            }
        } catch (RuntimeException | AssertionError e) {
            throw e;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /** Logs the app in through the stand-in, as LoginFragment does, without its screen. */
    protected static UserBean.Data login(String accountName, String password) throws Throwable {
        LoginParams params = new LoginParams();
        params.AccountName = accountName;
        params.Password = password;
        params.LoginType = 1;
        params.IsRemember = true;
        String json = x.http().postSync(params, String.class);
        UserBean userBean = new Gson().fromJson(json, UserBean.class);
        // This sets the app's current user as a real login would, so later requests go out as this
        // account.
        MyApplication.getInstance().setUserId(userBean.getData().getId());
        MyApplication.getInstance().setUserName(userBean.getData().getAccountName());
        return userBean.getData();
    }

    /** A new account on the stand-in, registered with the condition 1 and logged in through its own client. */
    protected static StandInClient newAccount() throws Exception {
        accounts++;
        String name = "user" + accounts;
        // The phone number comes from the same counter, e.g. the third account is user3 with phone
        // 13900000003. The literal is a long because it exceeds the int range.
        return new StandInClient(server).register(name, String.valueOf(13900000000L + accounts), PASSWORD, 1).login(name, PASSWORD);
    }

    /** Each test starts on the stand-in, wherever the previous one left the proxy. */
    @Before
    public void proxyToServer() {
        useServer();
    }

    /**
     * EventBus's default bus is static and outlives each test's activities: a fresh one per test, so that
     * the pages of earlier tests (never destroyed) do not take this test's events.
     */
    @Before
    public void freshEventBus() throws ClassNotFoundException {
        // With the field null, the next EventBus.getDefault() builds a new bus.
        ReflectionHelpers.setStaticField(EventBus.class, "defaultInstance", null);
        // xUtils drops an @Event click within 300 ms of the previous one, across tests too
        ReflectionHelpers.setStaticField(Class.forName("org.xutils.view.EventListenerManager$DynamicHandler"), "lastClickTime", 0L);
    }

    /** A click that xUtils takes: it drops an @Event click within 300 ms of the previous one. */
    protected static void click(View v) throws InterruptedException {
        // A 350 ms pause clears xUtils' 300 ms window since the previous click.
        Thread.sleep(350);
        v.performClick();
    }

    /** Clicks the view of that id in the activity, as above, and runs the main looper. */
    protected static void click(Activity a, int id) throws InterruptedException {
        click(a.findViewById(id));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The stand-in's severity ids, as WelcomeActivity stores them from api/Symptom/SeverityLevel. */
    protected static void useSeverityLevels() {
        MyApplication app = MyApplication.getInstance();
        app.setsYMPTOM_LEVEL_NOTHING(101);
        app.setsYMPTOM_LEVEL_SLIGHT(102);
        app.setsYMPTOM_LEVEL_ORDINARY(103);
        app.setsYMPTOM_LEVEL_SERIOUS(104);
    }

    /** The date that many days ago in GMT+8, the stand-in's zone, as yyyy-MM-dd. */
    protected static String day(int daysAgo) {
        // For example, day(1) is yesterday in GMT+8. Near midnight this can differ from the
        // machine's local date.
        return LocalDate.now(ZoneId.of("GMT+8")).minusDays(daysAgo).toString();
    }
}
