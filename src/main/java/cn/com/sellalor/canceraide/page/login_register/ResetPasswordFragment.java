/*
 * Drives a password reset in two network steps: a GET asks the server to send a verification code
 * to the entered phone number, then a POST submits that code with the new password. Each click
 * handler validates its input, shows the shared loading dialog and sends its request. The response
 * goes to a matching success or fail method, which dismisses the dialog and shows a toast. A
 * successful code request disables the send button and starts the 120-second countdown built in
 * onlyFirstInitView, so that method must have run before a code can be sent. onDestroy cancels the
 * timer.
 */
package cn.com.sellalor.canceraide.page.login_register;

import cn.com.sellalor.canceraide.constant.Constants;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.sellalor.canceraide.R;
import cn.com.sellalor.canceraide.base.BaseFragment;
import cn.com.sellalor.canceraide.bean.BaseResponseBean;
import cn.com.sellalor.canceraide.util.ToastUtil;
import cn.com.sellalor.canceraide.util.Utils;
import cn.com.sellalor.canceraide.widget.fragment_dialog.LoadingDialogFragment;

import com.google.gson.Gson;

import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 重设密码
 */
@ContentView(R.layout.fragment_reset_password)
public class ResetPasswordFragment extends BaseFragment {

    /**
     * Used as the fragment tag whenever the loading dialog is shown.
     */
    private final String TAG = "ResetPasswordFragment";

    @ViewInject(R.id.iv_titleBar_left)
    ImageView iv_titleBar_left;
    @ViewInject(R.id.tv_titleBar_title)
    TextView tv_titleBar_title;

    @ViewInject(R.id.btn_send_verifyCode)
    Button btn_send_verifyCode;
    @ViewInject(R.id.et_phone)
    EditText et_phone;
    @ViewInject(R.id.et_verifyCode)
    EditText et_verifyCode;
    @ViewInject(R.id.et_password)
    EditText et_password;
    @ViewInject(R.id.et_password_again)
    EditText et_password_again;

    /**
     * One dialog instance, created in onCreate, is shown and dismissed by both request flows.
     */
    private LoadingDialogFragment loadingDialogFragment;
    private CountDownTimer countDownTimer;

    /**
     * These fields are filled from the inputs at click time, and the request methods read the
     * fields rather than the EditTexts.
     */
    private String phoneNumber;
    private String verifyCode;
    private String password;

    public ResetPasswordFragment() {
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.loadingDialogFragment = new LoadingDialogFragment();
    }

    @Override
    public void onDestroy() {
        // The timer is null if the fragment is destroyed before onlyFirstInitView has created it.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        super.onDestroy();
    }

    @Override
    public void onlyFirstInitView() {

        initTitleBar();

        // Ticks every 1000 ms for 120000 ms, and onTick shows the whole seconds left; for example,
        // 119500 ms / 1000 gives 119.
        countDownTimer = new CountDownTimer(120000, 1000) {        //计时两分钟
            public void onTick(long millisUntilFinished) {
                btn_send_verifyCode.setText((int) (millisUntilFinished / 1000) + "");
            }

            // Restores the enabled, green state that sendVerificationCodeSuccess turned off.
            public void onFinish() {
                btn_send_verifyCode.setEnabled(true);
                btn_send_verifyCode.setText("点击获取");
                btn_send_verifyCode.setBackgroundResource(R.drawable.bg_green);
            }
        };
    }

    private void initTitleBar() {
        tv_titleBar_title.setText("忘记密码");
        tv_titleBar_title.setVisibility(View.VISIBLE);
        iv_titleBar_left.setVisibility(View.VISIBLE);
    }


    @Event(value = R.id.iv_titleBar_left, type = View.OnClickListener.class)
    private void goback(View v) {
        fragmentManager.popBackStack();
    }


    @Event(value = R.id.btn_clickResetPassword, type = View.OnClickListener.class)
    private void clickResetPassword(View v) {
        // Values are trimmed, so input made only of spaces counts as empty in checkInput.
        verifyCode = et_verifyCode.getText().toString().trim();
        password = et_password.getText().toString().trim();
        if (checkInput()) {
            resetPassword();
        }
    }

    //检验输入是否正确
    private boolean checkInput() {

        // Checks stop at the first failure, so only one toast is shown. The confirmation field is
        // trimmed before comparing, so "abc " matches "abc".
        if (TextUtils.isEmpty(verifyCode)) {
            ToastUtil.show(context, "请输入验证码");
            return false;
        }
        if (TextUtils.isEmpty(password)) {
            ToastUtil.show(context, "请输入密码");
            return false;
        }
        if (!password.equals(et_password_again.getText().toString().trim())) {
            ToastUtil.show(context, "两次输入的密码不一致");
            return false;
        }

        return true;
    }


    private void resetPassword() {
        // Shown before the request is built. The HTTP error, parse error and JSON error paths all
        // go through resetPasswordFail, which dismisses it.
        loadingDialogFragment.show(fragmentManager, TAG, "请稍后...");

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("NewPassword", password);
            // The same value fills both fields because checkInput has already required the two
            // password inputs to match.
            jsonObject.put("ConfirmPassword", password);
            jsonObject.put("VerifyCode", verifyCode);

            // The body is sent as a raw JSON string with an explicit content-type header.
            RequestParams requestParams = new RequestParams(Constants.SERVER_URL + "/api/Account/ChangePassword");
            requestParams.addHeader("Content-Type", "application/json");
            requestParams.setBodyContent(jsonObject.toString());

            x.http().post(requestParams, new Callback.CommonCallback<String>() {
                @Override
                public void onSuccess(String response) {
                    try {
                        Gson gson = new Gson();
                        BaseResponseBean resultBean = gson.fromJson(response, BaseResponseBean.class);
                        // Result code 0 means success. Any other code passes the server's message
                        // on to be shown.
                        if (resultBean.getResultCode() == 0) {
                            resetPasswordSuccess();
                        } else {
                            resetPasswordFail(resultBean.getResultMessage());
                        }
                    } catch (Exception e) {
                        // A body that fails to parse, or a null bean from an empty response, ends
                        // here with the generic failure toast.
                        resetPasswordFail(null);
                    }
                }

                @Override
                public void onError(Throwable throwable, boolean b) {
                    resetPasswordFail(null);
                }

                @Override
                public void onCancelled(Callback.CancelledException e) {
                }

                @Override
                public void onFinished() {
                }
            });
        } catch (Exception e) {
            resetPasswordFail(null);
        }
    }


    /**
     * Dismisses the dialog, tells the user to log in again and leaves the page.
     */
    private void resetPasswordSuccess() {
        loadingDialogFragment.dismiss();
        ToastUtil.show(context, "重设密码成功，请重新登陆");
        fragmentManager.popBackStack();
    }

    private void resetPasswordFail(String message) {
        loadingDialogFragment.dismiss();

        // A null or empty message falls back to the generic "try again later" text.
        if (TextUtils.isEmpty(message)) {
            ToastUtil.show(context, "重设密码失败，请稍后重试");
        } else {
            ToastUtil.show(context, message);
        }
    }


    @Event(value = R.id.btn_send_verifyCode, type = View.OnClickListener.class)
    private void clickSendVerifyCode(View v) {
        phoneNumber = et_phone.getText().toString().trim();

        // Utils.isPhoneNumberValid decides validity, and the toast asks for an 11-digit number.
        if (TextUtils.isEmpty(phoneNumber) || !Utils.isPhoneNumberValid(phoneNumber)) {
            ToastUtil.show(context, "请输入11位手机号码");
        } else {
            sendVerificationCode();
        }

    }

    private void sendVerificationCode() {
        loadingDialogFragment.show(fragmentManager, TAG, "获取验证码...");

        // The phone number is appended as the last path segment of the GET URL.
        RequestParams requestParams = new RequestParams(Constants.SERVER_URL + "/api/Account/SendVerifyCode/" + phoneNumber);
        x.http().get(requestParams, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Gson gson = new Gson();
                try {
                    BaseResponseBean resultBean = gson.fromJson(result, BaseResponseBean.class);
                    if (resultBean.getResultCode() == 0) {
                        sendVerificationCodeSuccess();
                    } else {
                        sendVerificationCodeFail(resultBean.getResultMessage());
                    }
                } catch (Exception e) {
                    sendVerificationCodeFail(null);
                }
            }

            @Override
            public void onError(Throwable throwable, boolean b) {
                sendVerificationCodeFail(null);
            }

            @Override
            public void onCancelled(Callback.CancelledException e) {
            }

            @Override
            public void onFinished() {
            }
        });
    }

    private void sendVerificationCodeSuccess() {
        ToastUtil.show(context, "已向该手机发送了验证码，\r\n请注意查收");

        loadingDialogFragment.dismiss();

        // The button stays disabled and grey until the timer's onFinish turns it back on, so no
        // new code can be requested for two minutes.
        btn_send_verifyCode.setEnabled(false);
        btn_send_verifyCode.setBackgroundResource(R.drawable.bg_grey);
        countDownTimer.start();
    }

    /**
     * Unlike the reset failure path, this shows the toast before dismissing the dialog. An empty
     * or null message uses the generic text.
     */
    private void sendVerificationCodeFail(String message) {

        if (TextUtils.isEmpty(message)) {
            ToastUtil.show(context, "获取验证码失败");
        } else {
            ToastUtil.show(context, message);
        }

        loadingDialogFragment.dismiss();
    }


}
