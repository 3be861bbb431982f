/*
 * Runs a splash screen that, once the network is reachable, fetches server configuration and
 * severity level IDs if the application object does not already hold them, and silently logs in
 * with the account, password and user ID saved in shared preferences. Each request records success
 * or failure in its own result field and then calls doCheck, as does a two-second timer, so
 * whichever callback arrives last decides where to go. A failed fetch shows a dialog that closes
 * the screen, a failed or skipped login opens the login screen, and a successful login opens the
 * home screen once the timer has fired. The doCheckFinish flag lets doCheck act only once.
 */
package cn.com.sellalor.canceraide.page.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;

import cn.com.sellalor.canceraide.R;
import cn.com.sellalor.canceraide.base.BaseFragmentActivity;
import cn.com.sellalor.canceraide.base.MyApplication;
import cn.com.sellalor.canceraide.constant.Constants;
import cn.com.sellalor.canceraide.entity.UserBean;
import cn.com.sellalor.canceraide.net.NetClient;
import cn.com.sellalor.canceraide.net.ServiceGenerator;
import cn.com.sellalor.canceraide.requestParams.LoginParams;
import cn.com.sellalor.canceraide.retrofit_bean.ConfigBean;
import cn.com.sellalor.canceraide.retrofit_bean.LoginUserInfoBean;
import cn.com.sellalor.canceraide.retrofit_bean.SeverityLevelListBean;
import cn.com.sellalor.canceraide.util.LogUtil;
import cn.com.sellalor.canceraide.util.SharedPreferencesUtil;
import cn.com.sellalor.canceraide.util.Utils;
import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.google.gson.Gson;

import java.util.Set;

import org.xutils.common.Callback;
import org.xutils.view.annotation.ContentView;
import org.xutils.x;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;

@ContentView(value = R.layout.activity_welcome)
public class WelcomeActivity extends BaseFragmentActivity {

    private static final String TAG = "WelcomeActivity";

    //本地保存的用户信息
    private String accountStr;
    private String passwordStr;
    /**
     * -1 means no saved user; login is attempted only when the stored ID is 0 or more and both
     * account and password are non-empty.
     */
    private int userId = -1;

    private boolean jumpNotification;//是否从通知跳转

    //结果：成功：0，失败：-1，未知：111
    private int loginResult = Constants.DEFAULT_CODE;
    /**
     * Each result starts at DEFAULT_CODE and is set to SUCCESS_CODE or FAIL_CODE by its request,
     * or straight to SUCCESS_CODE in onCreate when the values are already held, so doCheck can
     * tell a pending request from a finished one.
     */
    private int getConfigResult = Constants.DEFAULT_CODE;
    private int getSeverityLevelResult = Constants.DEFAULT_CODE;
    /**
     * Set by the two-second timer; only the move to the home screen waits for it, so the error
     * dialog and the login screen can appear sooner.
     */
    private boolean twoSecond = false;
    /**
     * Once true, doCheck returns at once, so later callbacks cannot start a second screen or
     * dialog.
     */
    private boolean doCheckFinish = false;

    /**
     * Kept so onDestroy can unsubscribe requests that are still running.
     */
    private Subscriber<ConfigBean> configSubscriber;
    private Subscriber<SeverityLevelListBean> severityLevelSubscriber;
    private Subscriber<LoginUserInfoBean> loginSubscriber;
    private NetClient netClient = ServiceGenerator.createService(NetClient.class);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try {
            // The extra is read inside try so a bad intent is only logged; when set, HomeActivity
            // is told through a static setter and the flag is also passed on in jumpToHome.
            jumpNotification = getIntent().getBooleanExtra(Constants.OTHER_STR_KEY, false);
            if (jumpNotification) {
                HomeActivity.setJumpNotification(jumpNotification);
            }
        } catch (Exception e) {
            LogUtil.d("zql", e.toString());
        }

        SharedPreferences sp = getSharedPreferences(Constants.KEY_USER, Context.MODE_PRIVATE);
        this.userId = sp.getInt(Constants.KEY_USER_ID, -1);
        this.accountStr = sp.getString(Constants.KEY_USER_ACCOUNT, "");
        this.passwordStr = sp.getString(Constants.KEY_USER_LOGIN_PASSWORD, "");

        // Without a connection nothing is requested and the timer is not scheduled, so the dialog
        // is the only way out.
        if (!Utils.checkConnection(this)) {
            showErrorDialog();
        } else {
            // The timer sets twoSecond and re-checks, so even when every request has already
            // succeeded the home screen opens no sooner than two seconds after launch.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    twoSecond = true;
                    doCheck();
                }
            }, 2000);

            // Config is fetched only while the application still reports a max file size of 0 and
            // an upload count of 9; any other pair counts as already loaded and is marked a
            // success.
            if (MyApplication.getInstance() != null
                    && MyApplication.getInstance().getMaxFileSize() == 0
                    && MyApplication.getInstance().getMaxUploadFileCount() == 9) {
                getConfig();
            } else {
                getConfigResult = Constants.SUCCESS_CODE;
            }

            // Severity IDs are fetched only when all four still equal -10010; if any one differs
            // the step is treated as done.
            if (MyApplication.getInstance() != null
                    && MyApplication.getInstance().getsYMPTOM_LEVEL_NOTHING() == -10010
                    && MyApplication.getInstance().getsYMPTOM_LEVEL_SERIOUS() == -10010
                    && MyApplication.getInstance().getsYMPTOM_LEVEL_ORDINARY() == -10010
                    && MyApplication.getInstance().getsYMPTOM_LEVEL_SLIGHT() == -10010) {
                getSeverityLevelList();
            } else {
                getSeverityLevelResult = Constants.SUCCESS_CODE;
            }

            // With no saved credentials login is marked failed at once and doCheck runs; it routes
            // to the login screen only if both fetches have already succeeded, otherwise the later
            // fetch callbacks repeat the check.
            if (userId >= 0 && !TextUtils.isEmpty(accountStr) && !TextUtils.isEmpty(passwordStr)) {
                login();
            } else {
                loginResult = Constants.FAIL_CODE;
                doCheck();
            }
        }
    }

    private void getConfig() {
        this.configSubscriber = new Subscriber<ConfigBean>() {
            @Override
            public void onCompleted() {
                doCheck();
            }

            @Override
            public void onError(Throwable e) {
                getConfigResult = Constants.FAIL_CODE;
                doCheck();
            }

            @Override
            public void onNext(ConfigBean configBean) {
                // A result code of 0 copies the upload limits into the application; any other code
                // fails the step, and doCheck will then show the error dialog.
                if (configBean.getResultCode() == 0) {
                    MyApplication.getInstance().setMaxUploadFileCount(configBean.getData().getMaxUploadCount());
                    MyApplication.getInstance().setMaxFileSize(configBean.getData().getMaxFileSize());
                    getConfigResult = Constants.SUCCESS_CODE;
                } else {
                    getConfigResult = Constants.FAIL_CODE;
                }
            }
        };

        netClient.getConfig().observeOn(AndroidSchedulers.mainThread()).subscribe(configSubscriber);
    }

    private void getSeverityLevelList() {
        this.severityLevelSubscriber = new Subscriber<SeverityLevelListBean>() {
            @Override
            public void onCompleted() {
                doCheck();
            }

            @Override
            public void onError(Throwable e) {
                getSeverityLevelResult = Constants.FAIL_CODE;
                doCheck();
            }

            @Override
            public void onNext(SeverityLevelListBean serverityLevelListBean) {
                if (serverityLevelListBean.getResultCode() == 0) {
                    // Level IDs 1 to 4 map to the nothing, slight, ordinary and serious slots,
                    // each storing the server's severity ID; other level IDs are ignored. For
                    // example a bean with level 3 and severity ID 17 sets the ordinary slot to 17.
                    for (SeverityLevelListBean.SeverityLevelBean severityLevelBean : serverityLevelListBean.getSeverityLevelBeans()) {
                        switch (severityLevelBean.getSeverityLevelID()) {
                            case 1:
                                //完全正常
                                MyApplication.getInstance().setsYMPTOM_LEVEL_NOTHING(severityLevelBean.getSeverityID());
                                break;
                            case 2:
                                //轻度
                                MyApplication.getInstance().setsYMPTOM_LEVEL_SLIGHT(severityLevelBean.getSeverityID());
                                break;
                            case 3:
                                //中度
                                MyApplication.getInstance().setsYMPTOM_LEVEL_ORDINARY(severityLevelBean.getSeverityID());
                                break;
                            case 4:
                                //重度
                                MyApplication.getInstance().setsYMPTOM_LEVEL_SERIOUS(severityLevelBean.getSeverityID());
                                break;
                        }
                    }
                    // Success is set even if the list lacks some levels, leaving those slots
                    // unchanged.
                    getSeverityLevelResult = Constants.SUCCESS_CODE;
                } else {
                    getSeverityLevelResult = Constants.FAIL_CODE;
                }
            }
        };

        netClient.getSeverityLevelList().observeOn(AndroidSchedulers.mainThread()).subscribe(severityLevelSubscriber);
    }

    private void login() {
        LoginParams loginParams = new LoginParams();
        loginParams.AccountName = accountStr;
        loginParams.Password = passwordStr;
        loginParams.LoginType = 1;
        loginParams.IsRemember = true;

        loginParams.setUseCookie(true);

        // prepare turns the raw response string into the Boolean that onSuccess receives; only a
        // code of 0 saves the user and returns true, while a parse or data error is logged and
        // yields false.
        Callback.PrepareCallback<String, Boolean> loginPrepareCallback = new Callback.PrepareCallback<String, Boolean>() {
            @Override
            public Boolean prepare(String rawData) {
                Boolean loggedIn = false;
                try {
                    Gson gson = new Gson();
                    UserBean userBean = gson.fromJson(rawData, UserBean.class);
                    if (userBean.getCode() == 0) {
                        //开始保存用户信息
                        SharedPreferencesUtil sharedPreferencesUtil = new SharedPreferencesUtil(Constants.KEY_USER);
                        sharedPreferencesUtil.putString(Constants.KEY_USER_ACCOUNT, userBean.getData().getAccountName());
                        sharedPreferencesUtil.putString(Constants.KEY_USER_LOGIN_PASSWORD, passwordStr);
                        // The ID is stored both in preferences and in the application object,
                        // where the push alias in onSuccess reads it.
                        sharedPreferencesUtil.putInt(Constants.KEY_USER_ID, userBean.getData().getId());
                        MyApplication.getInstance().setUserId(userBean.getData().getId());
                        MyApplication.getInstance().setUserName(userBean.getData().getAccountName());
                        sharedPreferencesUtil.putInt(Constants.KEY_USER_ACCOUNT_TYPE, userBean.getData().getAccountType());
                        sharedPreferencesUtil.putInt(Constants.KEY_USER_SYMPTOM_ID, userBean.getData().getSymptomId());
                        sharedPreferencesUtil.commit();
                        loggedIn = true;
                    }
                } catch (Exception e) {
                    LogUtil.d(TAG, " login fail:" + e.toString());
                }
                return loggedIn;
            }

            @Override
            public void onSuccess(Boolean result) {
                //login success
                if (result) {
                    loginResult = Constants.SUCCESS_CODE;
                    // The push alias is KM followed by the user ID set in prepare, for example
                    // KM42 for ID 42; the setAlias result is only logged and does not delay
                    // doCheck.
                    String alias = "KM" + String.valueOf(MyApplication.getInstance().getUserId());
                    JPushInterface.setAlias(WelcomeActivity.this, alias, new TagAliasCallback() {
                        @Override
                        public void gotResult(int code, String s, Set<String> set) {
                            LogUtil.d("zql", "极光推送setAlias：" + code + "    s=" + s);
                        }
                    });
                    doCheck();
                } else {
                    loginResult = Constants.FAIL_CODE;
                    doCheck();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                LogUtil.d(TAG, " login fail:" + ex.toString());
                loginResult = Constants.FAIL_CODE;
                doCheck();
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        };

        x.http().post(loginParams, loginPrepareCallback);
    }

    private void doLogin() {
        this.loginSubscriber = new Subscriber<LoginUserInfoBean>() {
            @Override
            public void onCompleted() {
                doCheck();
            }

            @Override
            public void onError(Throwable e) {
                loginResult = Constants.FAIL_CODE;
                doCheck();
            }

            @Override
            public void onNext(LoginUserInfoBean loginUserInfoBean) {
                if (loginUserInfoBean.getResultCode() == 0) {
                    //登录成功
                    SharedPreferencesUtil sharedPreferencesUtil = new SharedPreferencesUtil(Constants.KEY_USER);
                    sharedPreferencesUtil.putString(Constants.KEY_USER_ACCOUNT, loginUserInfoBean.getUserInfo().getAccount());
                    sharedPreferencesUtil.putString(Constants.KEY_USER_LOGIN_PASSWORD, passwordStr);
                    sharedPreferencesUtil.putString(Constants.KEY_USER_EMAIL, loginUserInfoBean.getUserInfo().getEmail());
                    sharedPreferencesUtil.putInt(Constants.KEY_USER_ID, loginUserInfoBean.getUserInfo().getId());
                    MyApplication.getInstance().setUserId(loginUserInfoBean.getUserInfo().getId());
                    sharedPreferencesUtil.putInt(Constants.KEY_USER_ACCOUNT_TYPE, loginUserInfoBean.getUserInfo().getAccountType());
                    sharedPreferencesUtil.putInt(Constants.KEY_USER_SYMPTOM_ID, loginUserInfoBean.getUserInfo().getSymptomId());
                    sharedPreferencesUtil.commit();
                    loginResult = Constants.SUCCESS_CODE;
                } else {
                    //登录失败
                    loginResult = Constants.FAIL_CODE;
                }
            }
        };

        netClient.login(accountStr, passwordStr).observeOn(AndroidSchedulers.mainThread()).subscribe(loginSubscriber);
    }

    /**
     * Decides the next screen from the three results and the timer. A fetch failure wins over
     * everything and shows the error dialog; a login failure goes to the login screen only when
     * both fetches succeeded; the home screen needs all three successes plus twoSecond. Any other
     * mix, such as a result still at DEFAULT_CODE, returns without action and waits for the next
     * callback.
     */
    private void doCheck() {
        if (doCheckFinish) {
            return;
        }

        if (getConfigResult == Constants.FAIL_CODE || getSeverityLevelResult == Constants.FAIL_CODE) {
            doCheckFinish = true;
            showErrorDialog();
        } else if (loginResult == Constants.FAIL_CODE && getConfigResult == Constants.SUCCESS_CODE && getSeverityLevelResult == Constants.SUCCESS_CODE) {
            doCheckFinish = true;
            jumpToLogin();
        } else if (twoSecond && getConfigResult == Constants.SUCCESS_CODE && loginResult == Constants.SUCCESS_CODE && getSeverityLevelResult == Constants.SUCCESS_CODE) {
            doCheckFinish = true;
            jumpToHome();
        }
    }

    private void jumpToLogin() {
        // finish removes the splash so pressing back from the next screen does not return to it.
        startActivity(new Intent(mContext, RegisterLoginContainerActivity.class));
        finish();
    }

    private void jumpToHome() {
        Intent intent = new Intent(mContext, HomeActivity.class);
        // The notification flag is forwarded so HomeActivity also sees it in its intent.
        if (jumpNotification) {
            intent.putExtra(Constants.OTHER_STR_KEY, true);
        }
        startActivity(intent);
        finish();
    }

    private void showErrorDialog() {
        // Used both when offline and when a fetch fails; the confirm button closes the screen.
        new AlertDialog.Builder(this)
                .setTitle(R.string.tips)
                .setMessage("无法联网，请检查您的网络连接!")
                .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                })
                .create()
                .show();
    }

    @Override
    protected void onDestroy() {
        doCheckFinish = true; // 已离开本页, 延时任务和登录回调不再跳转
        // Stops pending requests from delivering results after the screen is gone; only
        // subscribers that were created and are still subscribed are unsubscribed.
        if (configSubscriber != null && !configSubscriber.isUnsubscribed()) {
            configSubscriber.unsubscribe();
        }
        if (severityLevelSubscriber != null && !severityLevelSubscriber.isUnsubscribed()) {
            severityLevelSubscriber.unsubscribe();
        }
        if (loginSubscriber != null && !loginSubscriber.isUnsubscribed()) {
            loginSubscriber.unsubscribe();
        }
        super.onDestroy();
    }
}
