/*
 * Screen for entering one exam record value, with its unit and time, and saving it in a single
 * JSON POST. Unlike AddExamFragment, the send button goes straight to doSave. doSave shows the
 * loading dialog and posts the item id, the trimmed value and the time. On ResultCode 0 it posts
 * RefreshExamRecordEvent and pops this fragment off the back stack. The time defaults to now and
 * changes through a BeginDayEvent returned from InputTextFragment, and every failure shows a toast
 * and dismisses the dialog.
 */
package cn.com.sellalor.canceraide.page.exam;

import cn.com.sellalor.canceraide.constant.Constants;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.sellalor.canceraide.R;
import cn.com.sellalor.canceraide.base.BaseFragment;
import cn.com.sellalor.canceraide.eventbus.RefreshExamRecordEvent;
import cn.com.sellalor.canceraide.eventbus.input.BeginDayEvent;
import cn.com.sellalor.canceraide.page.InputTextFragment;
import cn.com.sellalor.canceraide.util.ToastUtil;
import cn.com.sellalor.canceraide.util.Utils;
import cn.com.sellalor.canceraide.widget.fragment_dialog.LoadingDialogFragment;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.fragment_add_exam)
public class AddExamRecordFragment extends BaseFragment {

    private final String TAG = "AddExamRecordFragment";

    @ViewInject(R.id.iv_titleBar_left)
    ImageView iv_titleBar_left;
    @ViewInject(R.id.iv_titleBar_right)
    ImageView iv_titleBar_right;
    @ViewInject(R.id.tv_titleBar_title)
    TextView tv_titleBar_title;
    @ViewInject(R.id.iv_edit_beginTime)
    ImageView iv_edit_beginTime;

    @ViewInject(R.id.tv_begin_time)
    TextView tv_begin_time;
    @ViewInject(R.id.tv_unit)
    TextView tv_unit;
    @ViewInject(R.id.et_input)
    EditText et_input;

    /**
     * Null until the first save; it is set from the trimmed input just before doSave builds the
     * request.
     */
    private String dosage;

    private String beginDate = "";

    private int examItemID = 0;
    private String unit = "";

    private LoadingDialogFragment loadingDialogFragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Stays registered until onDestroy, so the time picked in InputTextFragment still reaches
        // onEvent while that fragment covers this one.
        EventBus.getDefault().register(this);
        loadingDialogFragment = new LoadingDialogFragment();
        // Missing arguments throw inside this block and are ignored, leaving examItemID at 0 and
        // unit empty. The two-argument getString also returns an empty string when UNIT is absent.
        try {
            Bundle bundle = getArguments();
            examItemID = bundle.getInt("ID", 0);
            unit = bundle.getString("UNIT", "");
        } catch (Exception e) {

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

        beginDate = Utils.getCurrTime();
        tv_begin_time.setText(beginDate);
        // Shows the unit passed in by the caller next to the input. It is display only and is not
        // part of the saved JSON.
        tv_unit.setText(unit);
    }

    private void initTitleBar() {
        tv_titleBar_title.setText("检验检测数值");
        iv_titleBar_right.setImageResource(R.mipmap.ic_send);
        iv_titleBar_right.setContentDescription("发送");

        tv_titleBar_title.setVisibility(View.VISIBLE);
        iv_titleBar_left.setVisibility(View.VISIBLE);
        iv_titleBar_right.setVisibility(View.VISIBLE);
    }

    @Event(value = R.id.iv_titleBar_left, type = View.OnClickListener.class)
    private void cancle(View view) {
        fragmentManager.popBackStack();
    }

    @Event(value = R.id.iv_titleBar_right, type = View.OnClickListener.class)
    private void save(View view) {
        dosage = et_input.getText().toString().trim();
        doSave();
    }

    /**
     * 编辑开始时间
     */
    @Event(value = R.id.iv_edit_beginTime, type = View.OnClickListener.class)
    private void selectBeginTime(View view) {
        InputTextFragment fragment = new InputTextFragment();
        Bundle bundle = new Bundle();
        bundle.putInt(Constants.OTHER_STR_KEY, InputTextFragment.INPUT_BEGINTIME);
        fragment.setArguments(bundle);
        jumpToFragment(R.id.fl_root, fragment);
    }

    /**
     * Updates on the main thread both the visible label and the field that doSave sends as
     * ExamTime.
     */
    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onEvent(BeginDayEvent event) {
        beginDate = event.beginDay;
        tv_begin_time.setText(beginDate);
    }



    private void doSave() {
        // The dialog is shown before the request is built, so the JSON failure path below also has
        // a dialog to dismiss.
        loadingDialogFragment.show(fragmentManager, TAG, R.string.saving);
        RequestParams params =
                new RequestParams(Constants.SERVER_URL + "/app/Patient/MyExamResult");
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("ExamItemID", examItemID);
            jsonObject.put("Result", dosage);
            jsonObject.put("ExamTime", beginDate);
            params.addHeader("Content-Type", "application/json");
            params.setBodyContent(jsonObject.toString());

            x.http().post(params, new Callback.CommonCallback<String>() {
                @Override
                public void onSuccess(String result) {
                    try {
                        JSONObject jsonResult = new JSONObject(result);
                        // A reply that is not JSON or lacks ResultCode throws and ends in
                        // saveFail(null), the generic save_fail toast. A non-zero code shows the
                        // server's ResultMessage instead.
                        int resultCode = jsonResult.getInt("ResultCode");
                        if (resultCode == 0) {
                            saveSuccess();
                        } else {
                            saveFail(jsonResult.getString("ResultMessage"));
                        }
                    } catch (Exception e) {
                        saveFail(null);
                    }
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    saveFail(null);
                }

                @Override
                public void onCancelled(CancelledException cex) {

                }

                @Override
                public void onFinished() {

                }
            });
        } catch (Exception e) {
            saveFail(null);
        }
    }

    private void saveSuccess() {
        ToastUtil.show(context, R.string.save_success);
        loadingDialogFragment.dismiss();
        //刷新检验记录列表
        EventBus.getDefault().post(new RefreshExamRecordEvent());
        // Pops back instead of finishing the activity, returning to the screen below within the
        // same activity. RefreshExamRecordEvent is posted first, so its subscribers can reload the
        // list.
        fragmentManager.popBackStack();
    }

    private void saveFail(String msg) {
        // Null from the catch paths and an empty ResultMessage both fall back to the save_fail
        // resource.
        if (TextUtils.isEmpty(msg)) {
            ToastUtil.show(context, R.string.save_fail);
        } else {
            ToastUtil.show(context, msg);
        }
        loadingDialogFragment.dismiss();
    }


}
