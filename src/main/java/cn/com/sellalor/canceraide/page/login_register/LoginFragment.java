/*
 * Signs a user in by account name or by phone number, as chosen by the LoginType argument, and on
 * success stores the returned user data and opens the home screen. onCreate reads the type.
 * onlyFirstInitView pre-fills the field from the stored user preferences and sets the hint, input
 * type and icon for that type. The login button runs checkInput, shows a loading dialog and posts
 * the request with this fragment as the callback. onSuccess writes the user fields to preferences
 * and to the application object, registers a push alias built from the user id, and then starts
 * HomeActivity and finishes the host activity. Server errors, rejected codes and parse failures
 * all go through loginFail.
 */
package cn.com.sellalor.canceraide.page.login_register;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import cn.com.sellalor.canceraide.R;
import cn.com.sellalor.canceraide.base.BaseFragment;
import cn.com.sellalor.canceraide.base.MyApplication;
import cn.com.sellalor.canceraide.constant.Constants;
import cn.com.sellalor.canceraide.entity.UserBean;
import cn.com.sellalor.canceraide.page.activity.HomeActivity;
import cn.com.sellalor.canceraide.requestParams.LoginParams;
import cn.com.sellalor.canceraide.util.LogUtil;
import cn.com.sellalor.canceraide.util.SharedPreferencesUtil;
import cn.com.sellalor.canceraide.util.ToastUtil;
import cn.com.sellalor.canceraide.util.Utils;
import cn.com.sellalor.canceraide.widget.fragment_dialog.LoadingDialogFragment;
import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.google.gson.Gson;

import java.util.Set;

import org.xutils.common.Callback;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.fragment_login)
public class LoginFragment extends BaseFragment implements Callback.CommonCallback<String> {
    private final String TAG = "loginFragment";
    @ViewInject(R.id.et_account)
    EditText et_account;
    @ViewInject(R.id.et_password)
    EditText et_password;
    @ViewInject(R.id.iv_login_type)
    ImageView iv_login_type;
    @ViewInject(R.id.iv_titleBar_left)
    ImageView iv_titleBar_left;

    /**
     * 账号
     */
    private String accountStr;
    /**
     * 密码
     */
    private String passwordStr;
    /**
     * 登录类型(1,账号登录;2,手机号登录)
     */
    private int loginType = 1;
    /**
     * One instance, created in onCreate, is shown before each request and dismissed by loginFail
     * or loginSuccess.
     */
    private LoadingDialogFragment loadingDialogFragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loadingDialogFragment = new LoadingDialogFragment();

        // Without arguments, getArguments() returns null, so the exception is swallowed and
        // loginType stays at 1.
        try {
            loginType = getArguments().getInt("LoginType", 1);
        } catch (Exception e) {

        }

    }

    @Override
    public void onlyFirstInitView() {
        initTitleBar();
        if (!TextUtils.isEmpty(accountStr)) {
            et_account.setText(accountStr);
        }
        SharedPreferences sharedPreferences = context.getSharedPreferences(Constants.KEY_USER, Context.MODE_PRIVATE);
        // Each type reads its own stored key, so a phone login pre-fills the last phone number and
        // an account login the last account name. A missing key gives "" and leaves the field
        // empty.
        if (loginType == 2) {
            accountStr = sharedPreferences.getString(Constants.KEY_USER_PHONE, "");
            if (!TextUtils.isEmpty(accountStr)) {
                et_account.setText(accountStr);
            }
            et_account.setHint("请输入手机号码");
            et_account.setInputType(InputType.TYPE_CLASS_NUMBER);
            iv_login_type.setImageResource(R.mipmap.ic_phone);
        } else {
            accountStr = sharedPreferences.getString(Constants.KEY_USER_ACCOUNT, "");
            if (!TextUtils.isEmpty(accountStr)) {
                et_account.setText(accountStr);
            }
            et_account.setHint("请输入账号");
            et_account.setInputType(InputType.TYPE_CLASS_TEXT);
            iv_login_type.setImageResource(R.mipmap.ic_account);
        }
    }


    /**
     * 权限回调接受
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        ToastUtil.show(context,"onRequestPermissionsResult");
        // Only request code 0 with a granted first result ends in the success toast. A denial for
        // code 0, or any other request code, reaches the default branch, which closes this
        // fragment.
        switch (requestCode) {
            case 0:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    ToastUtil.show(context,"授予权限成功");
                    break;
                }
                // denied: on to the failure below
            default:
                LogUtil.d("trace","未授予读取READ_EXTERNAL_STORAGE");
                ToastUtil.show(context, "权限获取失败，请授予权限后再试");
                fragmentManager.popBackStack();
                break;
        }
    }




    private void initTitleBar() {
        iv_titleBar_left.setVisibility(View.VISIBLE);
    }

    /**
     * 登录
     */
    @Event(type = View.OnClickListener.class, value = R.id.btn_login)
    private void clickLoginBtn(View view) {
        if (checkInput()) {
            // The dialog is shown only after validation passes, so rejected input never opens it.
            loadingDialogFragment.show(fragmentManager, TAG, R.string.logon);
            doLogin();
        }
    }

    /**
     * 取消
     */
    @Event(type = View.OnClickListener.class, value = R.id.iv_titleBar_left)
    private void clickCancelBtn(View view) {
        fragmentManager.popBackStack();
    }

    /**
     * 忘记密码
     */
    @Event(type = View.OnClickListener.class, value = R.id.tv_forgotPd)
    private void clickForgotPdTv(View view) {
        jumpToFragment(R.id.fl_root, new ResetPasswordFragment());
    }

    /**
     * 判断用户输入
     *
     * @return true, 输入合格
     */
    private boolean checkInput() {
        // isPass never becomes false. Each failed check shows its toast and returns false
        // directly, so reaching the end means every check passed.
        boolean isPass = true;

        accountStr = et_account.getText().toString().trim();
        passwordStr = et_password.getText().toString().trim();

        // A loginType other than 1 or 2 skips the account check, and only the password is
        // validated.
        if (loginType == 1) {
            if (TextUtils.isEmpty(accountStr)) {
                ToastUtil.show(context, "请输入4~20位的账号，\r\n只支持数字、大小写字母、下划线_");
                return false;
            }
        } else if (loginType == 2) {
            // 判断手机号
            if (TextUtils.isEmpty(accountStr) || !Utils.isPhoneNumberValid(accountStr)) {
                ToastUtil.show(context, "请输入正确的11位手机号码");
                return false;
            }
        }


        // Length is measured on the trimmed text, which is also the value sent. Example: "  abc12
        // " trims to "abc12" (5 characters) and is rejected, while "abc123" (6 characters) passes.
        if (TextUtils.isEmpty(passwordStr) || passwordStr.length() < 6 || passwordStr.length() > 20) {
            ToastUtil.show(context, "请输入6~20位的密码");
            return false;
        }

        return isPass;
    }

    /**
     * 登录
     */
    private void doLogin() {
        LoginParams loginParams = new LoginParams();
        // Only the field matching loginType is filled, and loginType itself is sent alongside it.
        if (loginType == 1) {
            loginParams.AccountName = accountStr;
        } else if (loginType == 2) {
            loginParams.PhoneNumber = accountStr;
        }
        loginParams.LoginType = loginType;
        loginParams.Password = passwordStr;
        loginParams.IsRemember = true;
        loginParams.setUseCookie(true);
        x.http().post(loginParams, LoginFragment.this);
    }

    private void loginFail(String failMessage) {
        loadingDialogFragment.dismiss();
        ToastUtil.show(context, failMessage, Toast.LENGTH_LONG);
    }

    private void loginSuccess() {
        loadingDialogFragment.dismiss();
        ToastUtil.show(context, MyApplication.getInstance().getString(R.string.login_success));
        startActivity(new Intent(context, HomeActivity.class));
        // Finishing the host activity removes it from the back stack, so Back from HomeActivity
        // does not return here.
        getActivity().finish();
    }

    @Override
    public void onSuccess(String result) {
        try {
            Gson gson = new Gson();
            UserBean userBean = gson.fromJson(result, UserBean.class);
            // A code of 0 means success; any other code shows the server's message. A body of null
            // parses to null, and a null getData() also throws inside this try; both reach the
            // generic login_fail message.
            if (userBean.getCode() == 0) {
                SharedPreferencesUtil sharedPreferencesUtil = new SharedPreferencesUtil(
                        Constants.KEY_USER);
                sharedPreferencesUtil.putString(Constants.KEY_USER_ACCOUNT,
                        userBean.getData().getAccountName());
                sharedPreferencesUtil.putString(
                        Constants.KEY_USER_LOGIN_PASSWORD, passwordStr);
                // An account login stores "" as the phone, so a later phone-type screen starts
                // with an empty field.
                if (loginType == 2) {
                    sharedPreferencesUtil.putString(
                            Constants.KEY_USER_PHONE, accountStr);
                } else {
                    sharedPreferencesUtil.putString(
                            Constants.KEY_USER_PHONE, "");
                }
                sharedPreferencesUtil.putInt(
                        Constants.KEY_USER_ID, userBean.getData()
                                .getId());
                // The id must be set on the application object before jpush(), which builds the
                // alias from getUserId(). For example, an id of 42 gives the alias KM42.
                MyApplication.getInstance().setUserId(
                        userBean.getData().getId());
                MyApplication.getInstance().setUserName(
                        userBean.getData().getAccountName());
                sharedPreferencesUtil.putInt(
                        Constants.KEY_USER_ACCOUNT_TYPE, userBean.getData()
                                .getAccountType());
                sharedPreferencesUtil.putInt(
                        Constants.KEY_USER_SYMPTOM_ID, userBean.getData()
                                .getSymptomId());
                sharedPreferencesUtil.commit();
                jpush();
                loginSuccess();
            } else {
                loginFail(userBean.getMessage());
            }
        } catch (Exception e) {
            loginFail(MyApplication.getInstance().getString(
                    R.string.login_fail));
        }
    }

    @Override
    public void onError(Throwable ex, boolean isOnCallback) {
        // Request errors show the same generic login_fail text as a parse failure.
        LogUtil.d(TAG, "login fail:" + ex.toString());
        loginFail(MyApplication.getInstance().getString(R.string.login_fail));
    }

    @Override
    public void onCancelled(Callback.CancelledException cex) {

    }

    @Override
    public void onFinished() {

    }

    /**
     * jPush推送服务注册
     */
    private void jpush() {
        // A stopped push service is resumed before the alias is set. The callback only logs the
        // result code and message, and loginSuccess runs right after jpush() returns, without
        // waiting for that result.
        if (JPushInterface.isPushStopped(context)) {
            JPushInterface.resumePush(context);
        }
        String alias = "KM" + MyApplication.getInstance().getUserId();
        JPushInterface.setAlias(context, alias, new TagAliasCallback() {
            @Override
            public void gotResult(int i, String s,
                                  Set<String> set) {
                LogUtil.d("trace", "极光推送setAlias：" + i
                        + "    s=" + s);
            }
        });
    }
}
