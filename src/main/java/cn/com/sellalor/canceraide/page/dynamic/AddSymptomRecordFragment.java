/*
 * Shows a screen that loads the user's symptom list and lets them set severities and a date, then
 * posts the result as a symptom log. onCreate reads whether this is an edit and defaults the date
 * to today when it is not. initData starts two loads in parallel: the symptom list, handled by
 * this fragment's own onSuccess and onError, and, in edit mode only, the record's stored date.
 * Each response sets a result flag and calls checkInitData, which builds the rows only once both
 * flags are SUCCESS_CODE. Saving, date picking and list refreshes come back through click handlers
 * and EventBus events.
 */
package cn.com.sellalor.canceraide.page.dynamic;

import cn.com.sellalor.canceraide.constant.Constants;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.sellalor.canceraide.R;
import cn.com.sellalor.canceraide.base.BaseFragment;
import cn.com.sellalor.canceraide.base.BaseResponseBean;
import cn.com.sellalor.canceraide.base.MyApplication;
import cn.com.sellalor.canceraide.entity.QuerySymptomRecordTimeBean;
import cn.com.sellalor.canceraide.entity.SymptomBean;
import cn.com.sellalor.canceraide.entity.SymptomListBean;
import cn.com.sellalor.canceraide.eventbus.RefreshDynamicEvent;
import cn.com.sellalor.canceraide.eventbus.RefreshSymptomEvent;
import cn.com.sellalor.canceraide.eventbus.input.BrithdayEvent;
import cn.com.sellalor.canceraide.page.InputTextFragment;
import cn.com.sellalor.canceraide.page.symptom.AddSymptomFragment;
import cn.com.sellalor.canceraide.requestParams.SubmitSymptomRecordParams;
import cn.com.sellalor.canceraide.requestParams.SymptomParams;
import cn.com.sellalor.canceraide.util.LogUtil;
import cn.com.sellalor.canceraide.util.ToastUtil;
import cn.com.sellalor.canceraide.widget.SymptomSelectLayout;
import cn.com.sellalor.canceraide.widget.fragment_dialog.LoadingDialogFragment;

import com.google.gson.Gson;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.fragment_add_symptom_record)
public class AddSymptomRecordFragment extends BaseFragment implements Callback.CommonCallback<String> {

    @ViewInject(R.id.iv_titleBar_left)
    ImageView iv_titleBar_left;
    @ViewInject(R.id.tv_titleBar_title)
    TextView tv_titleBar_title;
    @ViewInject(R.id.iv_titleBar_right)
    ImageView iv_titleBar_right;

    @ViewInject(R.id.ll_symptom_root)
    LinearLayout ll_symptom_root;
    @ViewInject(R.id.iv_heart)
    ImageView iv_heart;
    @ViewInject(R.id.tv_heart)
    TextView tv_heart;

    @ViewInject(R.id.rl_date)
    RelativeLayout rl_date;
    @ViewInject(R.id.tv_date)
    TextView tv_date;

    /**
     * Symptoms from the last successful list load; stays null until the first load succeeds.
     * createSymptom and submitSymptom both iterate it.
     */
    private List<SymptomBean> beanList;

    private LoadingDialogFragment loadingDialogFragment;

    private final String TAG = "AddSymptomRecordFragment";

    /**
     * Date of the log, sent as LogTime when saving. Set to today in onCreate, to the server's
     * value in edit mode, or to the value from a BrithdayEvent.
     */
    private String recordTime;


    //判断本次是否为编辑页面，默认为false
    private boolean isEdit = false;
    //要修改的日志id
    private long symptomRecordID;

    //标记位，init(111)，success(0),fail(-1)
    private int getSymptomDataResult = Constants.DEFAULT_CODE;
    private int getEditTimeDataResult = Constants.DEFAULT_CODE;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered for the whole fragment lifetime so it can receive RefreshSymptomEvent and
        // BrithdayEvent from the screens it opens; paired with the unregister in onDestroy.
        EventBus.getDefault().register(this);
        loadingDialogFragment = new LoadingDialogFragment();
        // getArguments() may be null when no Bundle was passed; the caught exception then leaves
        // isEdit false, so the screen acts as a new record.
        try {
            isEdit = getArguments().getBoolean(Constants.OTHER_STR_KEY, false);
        } catch (Exception ignored) {
        }
        // Only a new record gets a default date; in edit mode recordTime stays unset until
        // getEditTimeData returns.
        if (!isEdit) {
            DateFormat df = new SimpleDateFormat("yyyy-MM-dd");//设置日期格式
            recordTime = df.format(new Date());
        }
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public void onlyFirstInitView() {
        initTitleBar();
        // The symptom rows are rebuilt from server data by createSymptom, so the container opts
        // out of the parent's view-state save and restore.
        ll_symptom_root.setSaveFromParentEnabled(false);
        // In edit mode the record's date cannot be changed, so the date row is hidden.
        if (isEdit)
            rl_date.setVisibility(View.GONE);
        initData();
        // Tapping the empty-list prompt, icon or text, opens AddSymptomFragment with the flag set
        // to true. A later RefreshSymptomEvent reloads the list here.
        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AddSymptomFragment addSymptomFragment = new AddSymptomFragment();
                Bundle addSymptomBundle = new Bundle();
                addSymptomBundle.putBoolean(Constants.OTHER_STR_KEY, true);
                addSymptomFragment.setArguments(addSymptomBundle);
                jumpToFragment(R.id.fl_root, addSymptomFragment);
            }
        };
        iv_heart.setOnClickListener(onClickListener);
        tv_heart.setOnClickListener(onClickListener);
    }

    private void initTitleBar() {
        iv_titleBar_right.setImageResource(R.mipmap.ic_send);
        iv_titleBar_right.setContentDescription("发送");

        tv_titleBar_title.setText(getString(R.string.symptom_update));

        iv_titleBar_left.setVisibility(View.VISIBLE);
        iv_titleBar_right.setVisibility(View.VISIBLE);
        tv_titleBar_title.setVisibility(View.VISIBLE);
    }

    /**
     * Also serves as the retry path from the failure dialog and from RefreshSymptomEvent. Both
     * flags are reset first so that a stale result from an earlier attempt cannot satisfy
     * checkInitData.
     */
    private void initData() {
        getSymptomDataResult = Constants.DEFAULT_CODE;
        getEditTimeDataResult = Constants.DEFAULT_CODE;
        getSymptomData();
        if (isEdit) {
            symptomRecordID = MyApplication.getInstance().getDynamicBean().getRecordId();
            getEditTimeData();
        } else
            getEditTimeDataResult = Constants.SUCCESS_CODE;
        tv_date.setText(recordTime);
    }

    //获取病症数据
    private void getSymptomData() {
        loadingDialogFragment.show(fragmentManager, getString(R.string.loading));
        SymptomParams params = new SymptomParams();
        // Passing this routes the response to the fragment's own onSuccess and onError, which
        // parse the symptom list.
        x.http().get(params, this);
    }

    //当两条接口都初始化完毕才生成view
    private void checkInitData() {
        if (getActivity() == null) // 请求期间页面已关闭
            return;
        if (getSymptomDataResult == Constants.SUCCESS_CODE && getEditTimeDataResult == Constants.SUCCESS_CODE) {
            loadingDialogFragment.dismiss();
            createSymptom();
        } else if (getSymptomDataResult == Constants.FAIL_CODE || getEditTimeDataResult == Constants.FAIL_CODE) {
            loadingDialogFragment.dismiss();
            new AlertDialog.Builder(getActivity())
                    .setTitle(R.string.tips)
                    .setMessage(R.string.net_fail_retry)
                    .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            initData();
                        }
                    })
                    .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            exitFragment();
                        }
                    })
                    .create()
                    .show();
        }
    }

    //获取编辑的日志的日期
    private void getEditTimeData() {

        // The record id comes from the application-wide dynamic bean read in initData. A
        // resultCode of 0 means success, and recordTime then takes the server's time.
        RequestParams params = new RequestParams(Constants.SERVER_URL + "/api/Patient/MySymptom/Log/LogTime/"
                + symptomRecordID);
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String s) {
                LogUtil.d("debug", "debug");
                try {
                    Gson gson = new Gson();
                    QuerySymptomRecordTimeBean bean = gson.fromJson(s, QuerySymptomRecordTimeBean.class);
                    if (bean.getResultCode() == 0) {
                        recordTime = bean.getTime();
                        getEditTimeDataResult = Constants.SUCCESS_CODE;
                    } else {
                        getEditTimeDataResult = Constants.FAIL_CODE;
                        LogUtil.d(TAG, "初始化病症日志时间失败：" + bean.getResultMessage());
                    }
                } catch (Exception e) {
                    getEditTimeDataResult = Constants.FAIL_CODE;
                    LogUtil.d(TAG, "初始化病症日志时间失败：" + e.toString());
                }
                checkInitData();
            }

            @Override
            public void onError(Throwable throwable, boolean b) {
                LogUtil.d(TAG, "初始化病症日志时间失败：" + throwable.toString());
                getEditTimeDataResult = Constants.FAIL_CODE;
                checkInitData();
            }

            @Override
            public void onCancelled(CancelledException e) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    private void createSymptom() {
        // Old rows are removed first, so a reload after RefreshSymptomEvent does not stack
        // duplicates.
        ll_symptom_root.removeAllViews();
        for (int i = 0; i < beanList.size(); i++) {
            SymptomSelectLayout symptomSelectItem = new SymptomSelectLayout(context, beanList.get(i));
            ll_symptom_root.addView(symptomSelectItem);
        }

        // The add-symptom prompt is shown only when the user has no symptoms; with one or more
        // rows it is hidden.
        if (beanList.size() > 0) {
            iv_heart.setVisibility(View.GONE);
            tv_heart.setVisibility(View.GONE);
        } else {
            iv_heart.setVisibility(View.VISIBLE);
            tv_heart.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onSuccess(String result) {
        try {
            Gson gson = new Gson();
            SymptomListBean bean = gson.fromJson(result, SymptomListBean.class);
            // A code of 0 marks success; any other code, or a parse exception, sets FAIL_CODE.
            // Every path ends in checkInitData so the join is always re-evaluated.
            if (bean.getCode() == 0) {
                beanList = bean.getSymptomBeans();
                getSymptomDataResult = Constants.SUCCESS_CODE;
                checkInitData();
            } else {
                LogUtil.d(TAG, "初始化病症日志信息失败：" + bean.getMessage());
                getSymptomDataResult = Constants.FAIL_CODE;
                checkInitData();
            }
        } catch (Exception e) {
            LogUtil.d(TAG, "初始化病症日志信息失败：" + e.toString());
            getSymptomDataResult = Constants.FAIL_CODE;
            checkInitData();
        }
    }

    @Override
    public void onError(Throwable ex, boolean isOnCallback) {
        LogUtil.d(TAG, "初始化病症日志信息失败：" + ex.toString());
        getSymptomDataResult = Constants.FAIL_CODE;
        checkInitData();
    }

    @Override
    public void onCancelled(CancelledException cex) {

    }

    @Override
    public void onFinished() {

    }

    /**
     * An empty or null message falls back to the generic save_fail string; otherwise the server's
     * message is shown.
     */
    private void saveFail(String message) {
        loadingDialogFragment.dismiss();
        if (TextUtils.isEmpty(message))
            ToastUtil.show(context, R.string.save_fail);
        else
            ToastUtil.show(context, message);
    }

    private void saveSuccess() {
        loadingDialogFragment.dismiss();
        ToastUtil.show(context, R.string.save_success);
        // Tells other screens to reload their dynamic lists before the host activity closes.
        EventBus.getDefault().post(new RefreshDynamicEvent());
        exitFragment();
    }

    @Event(value = {R.id.iv_titleBar_right}, type = View.OnClickListener.class)
    private void submitSymptom(View view) {
        loadingDialogFragment.show(fragmentManager, getString(R.string.saving));
        JSONObject paramsJsonObject = new JSONObject();
        JSONArray paramsJsonArray = new JSONArray();
        try {
            // If beanList is still null because loading never succeeded, the NullPointerException
            // is caught below and reported as a save failure.
            for (int i = 0; i < beanList.size(); i++) {
                SymptomBean symptomBean = beanList.get(i);
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("ServerityLevelNumber", symptomBean.getServerityLevelNumber());
                jsonObject.put("SymptomID", symptomBean.getSymptomID());
                jsonObject.put("MySymptomID", symptomBean.getUserSymptomID());
                jsonObject.put("SelectedServerityID", symptomBean.getSelectedServerityID());
                paramsJsonArray.put(jsonObject);
            }
            paramsJsonObject.put("MySymptomLogs", paramsJsonArray);
            if (isEdit) {
                paramsJsonObject.put("LogTime", recordTime);
            } else
                paramsJsonObject.put("LogTime", recordTime);
        } catch (Exception e) {
            saveFail(null);
            return;
        }

        SubmitSymptomRecordParams params = new SubmitSymptomRecordParams();
        params.addHeader("Content-Type", "application/json");
        // The JSON is sent as the raw request body, with a matching Content-Type header.
        params.setBodyContent(paramsJsonObject.toString());

        Callback.CommonCallback<String> saveCallback = new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    Gson gson = new Gson();
                    BaseResponseBean bean = gson.fromJson(result, BaseResponseBean.class);
                    // A code of 0 closes the screen through saveSuccess; any other code shows the
                    // server's message and keeps the user here.
                    if (bean.getCode() == 0) {
                        saveSuccess();
                    } else {
                        saveFail(bean.getMessage());
                        LogUtil.d(TAG, "提交病症日志失败：" + bean.getMessage());
                    }
                } catch (Exception e) {
                    saveFail(null);
                    LogUtil.d(TAG, "提交病症日志失败：" + e.toString());
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                saveFail(null);
                LogUtil.d(TAG, "提交病症日志失败：" + ex.toString());
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        };
        x.http().post(params, saveCallback);
    }

    @Event(value = {R.id.iv_titleBar_left}, type = View.OnClickListener.class)
    private void clickExit(View view) {
        exitFragment();
    }

    @Event(value = {R.id.rl_date}, type = View.OnClickListener.class)
    private void clickChooseDay(View view) {
        // The date is edited with the shared text-input screen in birthday mode, seeded with the
        // current recordTime. The chosen value comes back as a BrithdayEvent.
        InputTextFragment fragment = new InputTextFragment();
        Bundle bundle = new Bundle();
        bundle.putInt(Constants.OTHER_STR_KEY, InputTextFragment.INPUT_BIRTHDAY);
        bundle.putString(Constants.OTHER_STR_KEY1, recordTime);
        fragment.setArguments(bundle);
        jumpToFragment(R.id.fl_root, fragment);
    }

    /**
     * Closes the whole host activity, not just this fragment. The null check makes it a no-op once
     * the fragment is detached.
     */
    private void exitFragment() {
        if (getActivity() != null) // 保存期间页面可能已关闭
            getActivity().finish();
    }

    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onEvent(RefreshSymptomEvent event) {
        // Posting defers initData until after the current event dispatch, which runs on the main
        // thread.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                initData();
            }
        });
    }

    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onEvent(BrithdayEvent event) {
        // recordTime is updated at once, so a save made right after already uses the new date;
        // only the label update is deferred.
        recordTime = event.brithday;
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                tv_date.setText(recordTime);
            }
        });
    }

}
