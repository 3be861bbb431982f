/*
 * Drives the patient sign-up screen: it checks the form locally, posts it as JSON to the account
 * API, and uses a separate GET to have a verification code sent to the entered phone. Clicks are
 * bound by xUtils @Event annotations. check() copies trimmed input into the String fields, which
 * register() and saveUserInfo() later read. The disease is not typed in but picked in
 * DiseaseSearchFragment and delivered back as an EventBus event, so registration stays blocked
 * until one arrives. After each successful code request, a two-minute countdown locks the code
 * button.
 */
package cn.com.sellalor.canceraide.page.login_register;

import cn.com.sellalor.canceraide.constant.Constants;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.sellalor.canceraide.R;
import cn.com.sellalor.canceraide.base.BaseFragment;
import cn.com.sellalor.canceraide.bean.BaseResponseBean;
import cn.com.sellalor.canceraide.eventbus.DiseaseItemClickEvent;
import cn.com.sellalor.canceraide.page.activity.RegisterClauseActivity;
import cn.com.sellalor.canceraide.requestParams.RegisterParams;
import cn.com.sellalor.canceraide.util.LogUtil;
import cn.com.sellalor.canceraide.util.SharedPreferencesUtil;
import cn.com.sellalor.canceraide.util.ToastUtil;
import cn.com.sellalor.canceraide.util.Utils;
import cn.com.sellalor.canceraide.widget.fragment_dialog.LoadingDialogFragment;

import com.google.gson.Gson;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 注册页
 */
@ContentView(R.layout.fragment_register)
public class RegisterFragment extends BaseFragment {

    private final String TAG = "RegisterFragment";

    @ViewInject(R.id.tv_titleBar_title)
    TextView tv_titleBar_title;

    @ViewInject(R.id.iv_titleBar_left)
    ImageView iv_titleBar_left;

    @ViewInject(R.id.et_accountName)
    EditText et_accountName;

    @ViewInject(R.id.et_password)
    EditText et_password;

    @ViewInject(R.id.et_password_again)
    EditText et_password_again;

    @ViewInject(R.id.tv_disease)
    TextView tv_disease;

    @ViewInject(R.id.et_phone)
    EditText et_phone;

    @ViewInject(R.id.et_verifyCode)
    EditText et_verifyCode;

    @ViewInject(R.id.tv_clause)
    TextView tv_clause;

    @ViewInject(R.id.chb_clause)
    CheckBox chb_clause;

    @ViewInject(R.id.btn_send_verifyCode)
    Button btn_send_verifyCode;

    /**
     * -1 means no disease has been picked yet; onEvent replaces it and check() rejects any
     * negative value.
     */
    private int diseaseId = -1;

    private List<String> diseaseNameList = new ArrayList<>();
    private Map<String, Integer> diseaseNameIdMap = new HashMap<>();

    // 以下是输入框检查后的属性值
    // 患者昵称
    private String accountName;
    // 密码
    private String password;
    // 疾病名称
    private String diseaseName;
    // 手机号
    private String phoneNumber;
    // 验证码
    private String verifyCode;
    // 账号类型，注册时设置
    private int accountType;

    /**
     * Created once in onCreate and reused for both the code request and registration; every
     * success and error handler below dismisses it.
     */
    private LoadingDialogFragment loadingDialogFragment;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered in onCreate so disease picks posted while DiseaseSearchFragment covers this
        // page still reach onEvent; the matching unregister is in onDestroy.
        EventBus.getDefault().register(this);
        loadingDialogFragment = new LoadingDialogFragment();
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        // The timer is only assigned in onlyFirstInitView, so it is null if that never ran;
        // cancelling stops onTick and onFinish from touching the button after the fragment is
        // gone.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        super.onDestroy();
    }

    @Override
    public void onlyFirstInitView() {
        initTitleBar();
        tv_clause.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        // Must run before registration, since register() hands registerCallback straight to the
        // HTTP post.
        initCallBack();

        // 验证码倒计时


        countDownTimer = new CountDownTimer(120000L, 1000L) {

            // Shows whole seconds left by integer division, e.g. 119400 ms becomes "119"; with
            // 120000 ms in total and a 1000 ms interval, the label counts down for two minutes.
            @Override
            public void onTick(long millisUntilFinished) {
                btn_send_verifyCode.setText(String.valueOf((int) (millisUntilFinished / 1000)));
            }

            @Override
            public void onFinish() {
                // Restores the enabled state, label and green background that
                // sendVerificationCodeSuccess replaced, so another code can be requested.
                btn_send_verifyCode.setEnabled(true);
                btn_send_verifyCode.setText("点击获取");
                btn_send_verifyCode.setBackgroundResource(R.drawable.bg_green);
            }
        };

    }

    /**
     * Assigned in onlyFirstInitView and started only from sendVerificationCodeSuccess.
     */
    private CountDownTimer countDownTimer;


    private void initTitleBar() {
        tv_titleBar_title.setText(getString(R.string.register));
        tv_titleBar_title.setVisibility(View.VISIBLE);
        iv_titleBar_left.setVisibility(View.VISIBLE);
    }

    /**
     * Expects phoneNumber to be already validated by clickToSend; the number is appended as a URL
     * path segment, and a result code of 0 in the JSON reply counts as success.
     */
    private void sendVerificationCode() {
        loadingDialogFragment.show(fragmentManager, TAG, "获取验证码...");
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
                    // A reply that cannot be parsed falls back to the generic failure toast.
                    sendVerificationCodeFail(null);
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Network or HTTP errors also show the generic message and close the loading
                // dialog.
                sendVerificationCodeFail(null);
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    private void sendVerificationCodeSuccess() {
        ToastUtil.show(context, "已向该手机发送了验证码，\r\n请注意查收");
        loadingDialogFragment.dismiss();
        // Disabled and greyed until the countdown's onFinish re-enables it, so a new code cannot
        // be requested within two minutes.
        btn_send_verifyCode.setEnabled(false);
        btn_send_verifyCode.setBackgroundResource(R.drawable.bg_grey);
        countDownTimer.start();
    }

    private void sendVerificationCodeFail(String message) {
        // A null or empty server message falls back to the fixed text.
        if (TextUtils.isEmpty(message)) {
            ToastUtil.show(context, "获取验证码失败");
        } else {
            ToastUtil.show(context, message);
        }
        loadingDialogFragment.dismiss();
    }

    /**
     * 注册
     */
    private void register() {
        // Relies on check() having just filled the String fields and on onEvent having set
        // diseaseId.
        loadingDialogFragment.show(fragmentManager, TAG, R.string.loading);
        try {
            // 注册组装json参数
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("AccountName", accountName);
            jsonObject.put("PhoneNumber", phoneNumber);
            jsonObject.put("Password", password);
            // The same value fills both fields because check() has already compared it with the
            // second password input.
            jsonObject.put("ConfirmPassword", password);
            jsonObject.put("VerificationCode", verifyCode);
            // Every sign-up from this screen is created as a patient account.
            accountType = Constants.PATIENT_TYPE;
            jsonObject.put("AccountType", accountType);
            jsonObject.put("ConditionID", diseaseId);

            // 发送注册请求
            RegisterParams params = new RegisterParams();
            params.addHeader("Content-Type", "application/json");
            params.setBodyContent(jsonObject.toString());
            // The reply is handled by registerCallback, built in initCallBack.
            x.http().post(params, registerCallback);

        } catch (Exception e) {
            // If building the JSON fails, no request is sent, so only the dialog needs closing.
            loadingDialogFragment.dismiss();
        }
    }

    // 取消
    @Event(type = View.OnClickListener.class, value = R.id.iv_titleBar_left)
    private void clickCancel(View view) {
        fragmentManager.popBackStack();
    }


    // 立即注册
    @Event(type = View.OnClickListener.class, value = R.id.btn_register)
    private void clickDoRegist(View view) {
        if (check()) {
            register();
        }
    }

    // 搜索疾病
    @Event(type = View.OnClickListener.class, value = R.id.ll_disease_name)
    private void clickToSearch(View view) {
        // The chosen disease does not come back as a return value; it arrives as a
        // DiseaseItemClickEvent in onEvent.
        jumpToFragment(R.id.fl_root, new DiseaseSearchFragment());
    }

    // 阅读条款
    @Event(type = View.OnClickListener.class, value = R.id.tv_clause)
    private void showClause(View view) {
        context.startActivity(new Intent(context, RegisterClauseActivity.class));
    }

    // 点击获取验证码
    @Event(type = View.OnClickListener.class, value = R.id.btn_send_verifyCode)
    private void clickToSend(View view) {

        // Stored in the field so sendVerificationCode can build its URL; check() reads the same
        // input again before registering.
        phoneNumber = et_phone.getText().toString().trim();
        if (TextUtils.isEmpty(phoneNumber) || !Utils.isPhoneNumberValid(phoneNumber)) {
            ToastUtil.show(context, "请先输入正确的手机号码");
            return;
        }

        sendVerificationCode();
    }

    // 以下是自动补全列表的adapter


    public class MyArrayAdapter extends BaseAdapter implements Filterable {
        /**
         * Read directly on each adapter call, so changes to this list show after the next notify.
         */
        private List<String> data;
        private LayoutInflater mInflater;

        public MyArrayAdapter(Context context, List<String> data) {
            this.data = data;
            mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            return data.size();
        }

        @Override
        public Object getItem(int position) {
            return data.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        public class ViewHolder {
            public TextView textView;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Only new rows are inflated, and each caches its TextView in a ViewHolder tag;
            // recycled rows reuse that tag.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.item_autocomplete_textview, null);
                holder = new ViewHolder();
                holder.textView = (TextView) convertView.findViewById(R.id.tv_item);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            holder.textView.setText(data.get(position));
            return convertView;

        }

        private MyFilter mFilter;

        @Override
        public Filter getFilter() {

            // Created lazily and then reused for every filter request on this adapter.
            if (mFilter == null) {
                mFilter = new MyFilter();
            }
            return mFilter;
        }

        public class MyFilter extends Filter {

            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                // The constraint is not consulted: every query returns the whole data list with
                // its full size.
                FilterResults results = new FilterResults();
                results.values = data;
                results.count = data.size();
                return results;

            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // A zero count invalidates the dropdown; any other count redraws it.
                if (results.count > 0) {
                    notifyDataSetChanged();
                } else {
                    notifyDataSetInvalidated();
                }
            }
        }


    }


    private Callback.CommonCallback<String> registerCallback;

    /**
     * Built once and reused for every registration attempt.
     */
    private void initCallBack() {
        // 注册回调
        registerCallback = new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Gson gson = new Gson();
                try {
                    BaseResponseBean bean = gson.fromJson(result, BaseResponseBean.class);
                    // Result code 0 means the account was created; any other code shows the
                    // server's message through registerFail.
                    if (bean.getResultCode() == 0) {
                        registerSuccess();
                    } else {
                        registerFail(bean.getResultMessage());
                    }
                } catch (Exception e) {
                    LogUtil.d(TAG, "register fail:" + e.toString());
                    registerFail(null);
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                LogUtil.d(TAG, "register fail:" + ex.toString());
                registerFail(null);
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        };
    }

    /**
     * Order matters: the dialog is closed and the toast shown before the user data is saved and
     * the page is popped.
     */
    private void registerSuccess() {
        loadingDialogFragment.dismiss();
        ToastUtil.show(context, R.string.register_success);

        // 保存到sp
        saveUserInfo();

        // 退出该页
        fragmentManager.popBackStack();
    }

    private void registerFail(String message) {
        loadingDialogFragment.dismiss();
        if (TextUtils.isEmpty(message)) {
            ToastUtil.show(context, R.string.register_fail);
        } else {
            ToastUtil.show(context, message);
        }
    }

    /**
     * 用户数据写入sp
     */
    private void saveUserInfo() {
        // Only the account name, phone and patient type are written, not the password; commit
        // persists them.
        SharedPreferencesUtil sharedPreferencesUtil = new SharedPreferencesUtil(Constants.KEY_USER);
        sharedPreferencesUtil.putString(Constants.KEY_USER_ACCOUNT, accountName);
        sharedPreferencesUtil.putString(Constants.KEY_USER_PHONE, phoneNumber);
        sharedPreferencesUtil.putInt(Constants.KEY_USER_ACCOUNT_TYPE, Constants.PATIENT_TYPE);
        sharedPreferencesUtil.commit();
    }

    /**
     * @return 是否通过
     */
    private boolean check() {
        // All inputs, including the password, are trimmed, so leading and trailing spaces never
        // reach the server.
        accountName = et_accountName.getText().toString().trim();
        password = et_password.getText().toString().trim();
        diseaseName = tv_disease.getText().toString().trim();
        phoneNumber = et_phone.getText().toString().trim();
        verifyCode = et_verifyCode.getText().toString().trim();

        if (TextUtils.isEmpty(accountName) || !Utils.checkAccount(accountName)) {
            ToastUtil.show(context, "账号名不符合规范，请输入4~20个字符，\r\n只支持数字、大小写字母、下划线_");
            return false;
        }

        if (TextUtils.isEmpty(phoneNumber) || !Utils.isPhoneNumberValid(phoneNumber)) {
            ToastUtil.show(context, R.string.phone_input_error);
            return false;
        }

        // Length is counted after trimming: " abc12 " becomes 5 characters and is rejected.
        if (TextUtils.isEmpty(password) || password.length() < 6 || password.length() > 20) {
            ToastUtil.show(context, "密码不符合规范，请输入6~20个字符");
            return false;
        }

        // The second input is trimmed as well, so the two entries are compared on the same terms.
        if (!password.equals(et_password_again.getText().toString().trim())) {
            ToastUtil.show(context, R.string.password_not_same);
            return false;
        }


        if (TextUtils.isEmpty(verifyCode)) {
            ToastUtil.show(context, R.string.verificationCode_input_error);
            return false;
        }

        if (!chb_clause.isChecked()) {
            ToastUtil.show(context, R.string.clause_not_checked);
            return false;
        }

        try {
            // The default of -1 fails this test until a disease is chosen; the text in tv_disease
            // is not what is checked.
            if (diseaseId < 0) {
                ToastUtil.show(context, R.string.disease_error);
                return false;
            }
        } catch (Exception e) {
            ToastUtil.show(context, R.string.disease_error);
            return false;
        }

        return true;
    }


    /**
     * Delivered on the main thread because the handler writes to tv_disease.
     */
    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onEvent(DiseaseItemClickEvent event) {
        diseaseName = event.diseaseName;
        diseaseId = event.id;
        tv_disease.setText(diseaseName);
    }

}
