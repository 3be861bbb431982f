/*
 * Edits the dosage, unit and date range of one treatment entry and posts the result to the server.
 * Starting values come from the fragment arguments and are shown in the view. They are then
 * changed by the text field, the unit spinner, and date events sent back over EventBus from an
 * InputTextFragment pushed on top. Saving parses the dosage, shows a loading dialog and posts JSON
 * built from the beginDate and endDate fields. On success it announces a RefreshDrugManageEvent
 * and pops back.
 */
package cn.com.sellalor.canceraide.page.grug_manage;

import cn.com.sellalor.canceraide.constant.Constants;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputType;
import android.text.TextUtils;
import android.text.method.DigitsKeyListener;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import cn.com.sellalor.canceraide.R;
import cn.com.sellalor.canceraide.base.BaseFragment;
import cn.com.sellalor.canceraide.eventbus.RefreshDrugManageEvent;
import cn.com.sellalor.canceraide.eventbus.input.BeginDayEvent;
import cn.com.sellalor.canceraide.eventbus.input.EndDayEvent;
import cn.com.sellalor.canceraide.page.InputTextFragment;
import cn.com.sellalor.canceraide.util.ToastUtil;
import cn.com.sellalor.canceraide.util.Utils;
import cn.com.sellalor.canceraide.widget.fragment_dialog.LoadingDialogFragment;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

import java.util.Arrays;

import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.fragment_edit_drug)
public class EditDrugFragment extends BaseFragment {

    @ViewInject(R.id.iv_titleBar_left)
    ImageView iv_titleBar_left;
    @ViewInject(R.id.tv_titleBar_title)
    TextView tv_titleBar_title;
    @ViewInject(R.id.iv_titleBar_right)
    ImageView iv_titleBar_right;
    @ViewInject(R.id.iv_edit_beginTime)
    ImageView iv_edit_beginTime;
    @ViewInject(R.id.iv_edit_endTime)
    ImageView iv_edit_endTime;
    @ViewInject(R.id.iv_clear_endTime)
    ImageView iv_clear_endTime;
    @ViewInject(R.id.et_input)
    EditText et_input;
    @ViewInject(R.id.tv_begin_time)
    TextView tv_begin_time;
    @ViewInject(R.id.tv_end_time)
    TextView tv_end_time;
    @ViewInject(R.id.spi_unit)
    Spinner spi_unit;

    private LoadingDialogFragment loadingDialogFragment;

    private final String TAG = "EditDrugFragment";

    /**
     * Defaults used when an argument is absent; unitStr is also the spinner label looked up in
     * onlyFirstInitView.
     */
    private int myTreatmentID = 0;
    private float dosage = 0;
    private String beginDate = "";
    private String endDate = "";
    private int unit = 1;
    private String unitStr = "毫克/天";


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration lasts from onCreate to onDestroy rather than following the view, so date
        // events posted while the picker fragment covers this one still reach the subscribers
        // below.
        EventBus.getDefault().register(this);
        loadingDialogFragment = new LoadingDialogFragment();

        try {
            Bundle bundle = getArguments();
            myTreatmentID = bundle.getInt("MyTreatmentID", 0);
            dosage = bundle.getFloat("Dosage", 0);
            unitStr = bundle.getString("LastUnit", unitStr);
            beginDate = bundle.getString("beginDate", "");
            endDate = bundle.getString("endDate", "");
            // Dates are converted before the empty check, so the current-time fallback applies
            // whenever the converted begin date is empty. If there is no argument Bundle, the
            // first get throws and the catch keeps every default, which leaves beginDate empty.
            beginDate = Utils.convertTimeDay(beginDate);
            endDate = Utils.convertTimeDay(endDate);
            if (TextUtils.isEmpty(beginDate)) {
                beginDate = Utils.getCurrTime();
            }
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

        tv_begin_time.setText(beginDate);
        // An empty endDate means no end date and is displayed as the placeholder text, the same
        // text clearEndTime writes.
        if (TextUtils.isEmpty(endDate)) {
            tv_end_time.setText("无");
        } else {
            tv_end_time.setText(endDate);
        }
        // The numeric input type and the key listener that accepts only digits and a dot are
        // applied 200 ms later, after the dosage text below has been set.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                et_input.setInputType(InputType.TYPE_NUMBER_FLAG_DECIMAL);
                et_input.setKeyListener(DigitsKeyListener.getInstance("0123456789."));
            }
        }, 200);

        // A float prints with a decimal part, so the default dosage 0 shows as 0.0.
        et_input.setText(String.valueOf(dosage));
        // indexOf returns -1 when the saved unit label is not in the drug_unit array, and Math.max
        // then selects the first entry.
        unit = Arrays.asList(getResources().getStringArray(R.array.drug_unit)).indexOf(unitStr);
        spi_unit.setSelection(Math.max(unit, 0));
    }


    private void initTitleBar() {
        tv_titleBar_title.setText("药品用法");
        iv_titleBar_right.setImageResource(R.mipmap.ic_send);
        iv_titleBar_right.setContentDescription("发送");

        tv_titleBar_title.setVisibility(View.VISIBLE);
        iv_titleBar_left.setVisibility(View.VISIBLE);
        iv_titleBar_right.setVisibility(View.VISIBLE);
    }

    @Event(type = View.OnClickListener.class, value = R.id.iv_titleBar_left)
    private void cancle(View view) {
        fragmentManager.popBackStack();
    }

    @Event(type = View.OnClickListener.class, value = R.id.iv_titleBar_right)
    private void save(View view) {
        try {
            // Empty or non-numeric text throws NumberFormatException here, so the toast is shown
            // instead of saving and nothing is sent.
            dosage = Float.parseFloat(et_input.getText().toString().trim());
            doSave();
        } catch (Exception e) {
            ToastUtil.show(context,"请输入正确的数值");
        }
    }

    @Event(type = View.OnClickListener.class, value = R.id.iv_clear_endTime)
    private void clearEndTime(View view) {
        tv_end_time.setText("无");
        // After clearing, save sends an empty EndDate, the same value an entry without an end date
        // starts with.
        endDate = "";
    }

    @Event(type = View.OnClickListener.class, value = R.id.iv_edit_beginTime)
    private void selectBeginTime(View view) {
        InputTextFragment inputTextFragment = new InputTextFragment();
        Bundle bundle = new Bundle();
        bundle.putInt(Constants.OTHER_STR_KEY, InputTextFragment.INPUT_BEGINTIME);
        inputTextFragment.setArguments(bundle);
        jumpToFragment(R.id.fl_root, inputTextFragment);
    }

    @Event(type = View.OnClickListener.class, value = R.id.iv_edit_endTime)
    private void selectEndTime(View view) {
        InputTextFragment inputTextFragment = new InputTextFragment();
        Bundle bundle = new Bundle();
        bundle.putInt(Constants.OTHER_STR_KEY, InputTextFragment.INPUT_ENDTIME);
        inputTextFragment.setArguments(bundle);
        jumpToFragment(R.id.fl_root, inputTextFragment);
    }

    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onEvent(BeginDayEvent event) {
        beginDate = event.beginDay;
        tv_begin_time.setText(beginDate);
    }

    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onEvent(EndDayEvent event) {
        endDate = event.endDay;
        tv_end_time.setText(endDate);
    }

    private void doSave() {
        loadingDialogFragment.show(fragmentManager, TAG, R.string.saving);
        RequestParams params = new RequestParams(Constants.SERVER_URL + "/api/Patient/MyTreatmentDosage");
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("MyTreatmentID", myTreatmentID);
            jsonObject.put("Dosage", dosage);

            // The unit sent is chosen by spinner position, not read from the spinner's label;
            // positions other than 0 to 2 add no Unit key.
            switch (spi_unit.getSelectedItemPosition()) {
                case 0:
                    jsonObject.put("Unit", "毫克/天");
                    break;
                case 1:
                    jsonObject.put("Unit", "次/天");
                    break;
                case 2:
                    jsonObject.put("Unit", "毫升/天");
                    break;
            }
            jsonObject.put("BeginDate", beginDate);
            jsonObject.put("EndDate", endDate);
            params.addHeader("Content-Type", "application/json");
            params.setBodyContent(jsonObject.toString());
            // Only a ResultCode of 0 counts as success. Any other code shows the server's
            // ResultMessage, while unparsable responses and network errors fall back to the
            // generic failure text.
            x.http().post(params, new Callback.CommonCallback<String>() {
                @Override
                public void onSuccess(String s) {
                    try {
                        JSONObject jsonResult = new JSONObject(s);
                        if (jsonResult.getInt("ResultCode") == 0) {
                            saveSuccess();
                        } else {
                            saveFail(jsonResult.getString("ResultMessage"));
                        }
                    } catch (Exception e) {
                        saveFail(null);
                    }
                }

                @Override
                public void onError(Throwable throwable, boolean b) {
                    saveFail(null);
                }

                // Cancellation and onFinished do nothing, so only saveSuccess and saveFail dismiss
                // the loading dialog.
                @Override
                public void onCancelled(CancelledException e) { }

                @Override
                public void onFinished() { }
            });

        } catch (Exception e) {
            saveFail(null);
        }
    }

    private void saveSuccess() {
        ToastUtil.show(context, R.string.save_success);
        loadingDialogFragment.dismiss();
        // The refresh event is posted before popping, so subscribers showing the drug list can
        // reload while this screen closes.
        EventBus.getDefault().post(new RefreshDrugManageEvent());
        fragmentManager.popBackStack();
    }

    private void saveFail(String message) {
        if (TextUtils.isEmpty(message)) {
            ToastUtil.show(context, R.string.save_fail);
        } else {
            ToastUtil.show(context, message);
        }
        loadingDialogFragment.dismiss();
    }
}
