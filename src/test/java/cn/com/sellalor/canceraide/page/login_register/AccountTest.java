/*
 * Drives the login, register and reset-password screens of RegisterLoginContainerActivity under
 * Robolectric by clicking and typing into real views. Results are checked in toasts, started
 * intents, shared preferences and through server and StandInClient. Each test first builds a fresh
 * activity through open, which presses one landing-page button. After that, click, type and logIn
 * act on whichever fragment fills fl_root, and shown reports which one that is. Accounts a test
 * needs are made beforehand, either by newAccount or by account, which derives the account name
 * from the phone number.
 */
package cn.com.sellalor.canceraide.page.login_register;

import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import cn.com.sellalor.canceraide.AppTest;
import cn.com.sellalor.canceraide.R;
import cn.com.sellalor.canceraide.StandInClient;
import cn.com.sellalor.canceraide.base.MyApplication;
import cn.com.sellalor.canceraide.page.activity.HomeActivity;
import cn.com.sellalor.canceraide.page.activity.RegisterClauseActivity;
import cn.com.sellalor.canceraide.page.activity.RegisterLoginContainerActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Login by account and by phone, register, reset password: from the landing page, as a user does. */
public class AccountTest extends AppTest {
    /**
     * Set by open, and read by every helper below, so open must run before any of them.
     */
    private RegisterLoginContainerActivity activity;

    /** The landing page, then the screen behind one of its buttons. */
    private void open(int button) {
        // setup runs the activity through create, start and resume, so the landing page's views
        // exist before the button is clicked.
        activity = Robolectric.buildActivity(RegisterLoginContainerActivity.class).setup().get();
        click(button);
    }

    /**
     * Each click waits 350 ms before pressing, so two clicks in a row never fall inside the window
     * named below.
     */
    private void click(int id) {
        try {
            Thread.sleep(350); // xUtils drops an @Event click that follows another within 300 ms
        } catch (InterruptedException e) {
            // Wrapping the interruption keeps click free of a checked exception, so callers need
            // no throws clause.
            throw new RuntimeException(e);
        }
        activity.findViewById(id).performClick();
        waitFor(() -> true);
    }

    private void type(int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /**
     * Waits until the latest toast reads exactly text. An earlier toast with other text keeps the
     * wait going, which is how successive refusals in one test are told apart.
     */
    private void expectToast(String text) {
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /**
     * The fragment now in fl_root, or null if there is none; tests compare its type to see which
     * screen is showing.
     */
    private Fragment shown() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.fl_root);
    }

    /**
     * Registers a fresh account for phone, named i3_ plus the phone from its sixth digit on, so
     * 13700000001 gives i3_000001. Tests that later log in by that name rely on this rule.
     */
    private static StandInClient account(String phone) throws Exception {
        return new StandInClient(server).register("i3_" + phone.substring(5), phone, PASSWORD, 1);
    }

    /**
     * The same fields are reused across attempts, so each call overwrites the previous input.
     */
    private void logIn(String account, String password) {
        type(R.id.et_account, account);
        type(R.id.et_password, password);
        click(R.id.btn_login);
    }

    /**
     * Waits until some activity start is queued, then takes it off the queue and returns its class
     * name. peek only looks, so only the second call empties the queue.
     */
    private String startedHome() {
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void loginByAccount() throws Exception {
        StandInClient me = newAccount();
        open(R.id.btn_register_login_accountLogin);
        assertTrue(shown() instanceof LoginFragment);
        logIn(me.accountName, PASSWORD);

        // Login counts as successful when HomeActivity is started and the success toast is the
        // latest.
        assertEquals(HomeActivity.class.getName(), startedHome());
        assertEquals(activity.getString(R.string.login_success), ShadowToast.getTextOfLatestToast());
        // The -1 and null defaults make a missing ku key fail its comparison instead of matching
        // by chance.
        SharedPreferences ku = activity.getSharedPreferences("ku", 0);
        assertEquals(me.accountId, ku.getInt("ku_i", -1));
        assertEquals(me.accountName, ku.getString("ku_a", null));
        assertEquals(PASSWORD, ku.getString("ku_lp", null));
        assertEquals(me.accountId, MyApplication.getInstance().getUserId());
        assertEquals(me.accountName, MyApplication.getInstance().getUserName());
        // The push alias is KM followed by the account id, so id 42 would be stored as KM42.
        assertEquals("KM" + me.accountId, activity.getSharedPreferences("jpush", 0).getString("alias", null));
    }

    @Test
    public void loginRefusals() throws Exception {
        StandInClient me = newAccount();
        open(R.id.btn_register_login_accountLogin);
        // Three refused attempts on one screen: a wrong password, an empty account name, and a
        // five-character password, each waiting for its own toast.
        logIn(me.accountName, "wrong-password");
        expectToast("账号或密码错误");
        logIn("", PASSWORD);
        expectToast("请输入4~20位的账号，\r\n只支持数字、大小写字母、下划线_");
        logIn(me.accountName, "12345");
        expectToast("请输入6~20位的密码");
        // After only refusals, no activity may have been started and no account id stored.
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertFalse(activity.getSharedPreferences("ku", 0).contains("ku_i"));
    }

    @Test
    public void loginByPhone() throws Exception {
        // Registers 13700000001 and logs the client in as i3_000001 to learn the account id the
        // app should store.
        StandInClient me = account("13700000001").login("i3_000001", PASSWORD);
        open(R.id.btn_register_login_phoneNumberLogin);
        // Ten digits, one short of eleven, must be refused with the phone-format toast.
        logIn("1370000000", PASSWORD);
        expectToast("请输入正确的11位手机号码");
        logIn("13700000001", PASSWORD);

        assertEquals(HomeActivity.class.getName(), startedHome());
        SharedPreferences ku = activity.getSharedPreferences("ku", 0);
        assertEquals(me.accountId, ku.getInt("ku_i", -1));
        // A phone login still stores the account name under ku_a, next to the phone under ku_p.
        assertEquals("i3_000001", ku.getString("ku_a", null));
        assertEquals("13700000001", ku.getString("ku_p", null));
    }

    @Test
    public void register() throws Exception {
        String phone = "13700000002", name = "i3_newcomer";
        open(R.id.btn_register_login_register);
        assertTrue(shown() instanceof RegisterFragment);
        type(R.id.et_phone, phone);
        click(R.id.btn_send_verifyCode);
        expectToast("已向该手机发送了验证码，\r\n请注意查收");
        // The code the server issued for this phone, read from server so the test can type it
        // later.
        String code = server.verifyCode(phone);

        // Choosing a disease: search, then click the name in the first result.
        click(R.id.ll_disease_name);
        type(R.id.et_search, "肺");
        click(R.id.ll_search_submit);
        RecyclerView results = activity.findViewById(R.id.recyclerView);
        waitFor(() -> results.getAdapter().getItemCount() > 0);
        // The row is created and bound by hand, so the click goes through the adapter's own
        // binding without a layout pass.
        RecyclerView.ViewHolder row = results.getAdapter().createViewHolder(results, 0);
        results.getAdapter().bindViewHolder(row, 0);
        row.itemView.findViewById(R.id.tv_name).performClick();
        // Picking a result returns to the register screen with the chosen name in tv_disease.
        waitFor(() -> shown() instanceof RegisterFragment);
        assertEquals("肺癌", ((TextView) activity.findViewById(R.id.tv_disease)).getText().toString());

        // The clause link starts RegisterClauseActivity; the test builds that activity from the
        // same intent and backs out of it through the title bar.
        click(R.id.tv_clause);
        Intent clause = shadowOf(activity).getNextStartedActivity();
        assertEquals(RegisterClauseActivity.class.getName(), clause.getComponent().getClassName());
        RegisterClauseActivity clauseActivity = Robolectric.buildActivity(RegisterClauseActivity.class, clause).setup().get();
        // Same pause as in click, because this click bypasses that helper.
        Thread.sleep(350);
        clauseActivity.findViewById(R.id.iv_titleBar_left).performClick();
        assertTrue(clauseActivity.isFinishing());

        ((CheckBox) activity.findViewById(R.id.chb_clause)).setChecked(true);
        // The attempts fail one field at a time: first a name with a space, then a code known to
        // be wrong, then success with everything valid.
        type(R.id.et_accountName, "i3 newcomer");
        type(R.id.et_password, PASSWORD);
        type(R.id.et_password_again, PASSWORD);
        // Picks a code that surely differs from the real one: if the real code is 000000 it types
        // 000001, otherwise 000000.
        type(R.id.et_verifyCode, code.equals("000000") ? "000001" : "000000");
        click(R.id.btn_register);
        expectToast("账号名不符合规范，请输入4~20个字符，\r\n只支持数字、大小写字母、下划线_");
        type(R.id.et_accountName, name);
        click(R.id.btn_register);
        expectToast("验证码错误或已过期");
        type(R.id.et_verifyCode, code);
        click(R.id.btn_register);
        expectToast(activity.getString(R.string.register_success));
        // After success the container goes back to RegisterLoginFragment.
        waitFor(() -> shown() instanceof RegisterLoginFragment);

        // The new account must log in with the typed password, and its condition must carry the
        // disease picked above.
        StandInClient newcomer = new StandInClient(server).login(name, PASSWORD);
        assertTrue(newcomer.get("/api/Patient/MyCondition").contains("肺癌"));
    }

    @Test
    public void resetPassword() throws Exception {
        String phone = "13700000003", name = "i3_000003";
        // Creates i3_000003 with PASSWORD, the account whose password is reset.
        account(phone);
        open(R.id.tv_forgetPassword);
        assertTrue(shown() instanceof ResetPasswordFragment);
        type(R.id.et_phone, phone);
        click(R.id.btn_send_verifyCode);
        expectToast("已向该手机发送了验证码，\r\n请注意查收");
        type(R.id.et_verifyCode, server.verifyCode(phone));
        // The two password fields differ in the last digit, so the mismatch toast comes first.
        type(R.id.et_password, "654321");
        type(R.id.et_password_again, "654320");
        click(R.id.btn_clickResetPassword);
        expectToast("两次输入的密码不一致");
        type(R.id.et_password_again, "654321");
        click(R.id.btn_clickResetPassword);
        expectToast("重设密码成功，请重新登陆");
        waitFor(() -> shown() instanceof RegisterLoginFragment);

        // Afterwards the new password must log in and the old one must be refused.
        new StandInClient(server).login(name, "654321");
        try {
            new StandInClient(server).login(name, PASSWORD);
            // Reached only if the old password was accepted. AssertionError is not an
            // IllegalStateException, so the catch below lets it through.
            throw new AssertionError("the old password still logs in");
        } catch (IllegalStateException refused) {
            // The refusal is expected as an IllegalStateException whose message holds the
            // wrong-credentials text.
            assertTrue(refused.getMessage().contains("账号或密码错误"));
        }
    }
}
