/*
 * Placeholder page shown before login that sends the user to sign-up, one of two login modes, or
 * password reset, each time by replacing R.id.fl_root through jumpToFragment. Both login buttons
 * open the same LoginFragment and differ only in the "LoginType" argument: 1 from the
 * account-login button, 2 from the phone-login button.
 */
package cn.com.sellalor.canceraide.page.login_register;

import android.os.Bundle;
import android.view.View;

import cn.com.sellalor.canceraide.R;
import cn.com.sellalor.canceraide.base.BaseFragment;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;

/**
 * 没有登陆时的占位页面
 */

@ContentView(R.layout.fragment_register_login)
public class RegisterLoginFragment extends BaseFragment {

    /**
     * No setup is needed here; all behaviour lives in the click handlers.
     */
    @Override
    public void onlyFirstInitView() {

    }

    // 注册
    @Event(type = View.OnClickListener.class, value = R.id.btn_register_login_register)
    private void jumpRegister(View view) {
        jumpToFragment(R.id.fl_root, new RegisterFragment());
    }

    // 账号登陆
    @Event(type = View.OnClickListener.class, value = R.id.btn_register_login_accountLogin)
    private void jumpAccountLogin(View view) {
        LoginFragment loginFragment = new LoginFragment();

        Bundle bundle = new Bundle();
        // LoginFragment reads this key to choose its mode; the phone button below passes 2.
        bundle.putInt("LoginType", 1);
        loginFragment.setArguments(bundle);

        jumpToFragment(R.id.fl_root, loginFragment);
    }

    // 手机登陆
    @Event(type = View.OnClickListener.class, value = R.id.btn_register_login_phoneNumberLogin)
    private void jumpPhoneNumberLogin(View view) {
        LoginFragment loginFragment = new LoginFragment();

        Bundle bundle = new Bundle();
        bundle.putInt("LoginType", 2);
        loginFragment.setArguments(bundle);

        jumpToFragment(R.id.fl_root, loginFragment);
    }

    // 忘记密码
    @Event(type = View.OnClickListener.class, value = R.id.tv_forgetPassword)
    private void jumpResetPassword(View view) {
        jumpToFragment(R.id.fl_root, new ResetPasswordFragment());
    }
}
