/*
 * Collects a dosage, a unit and a begin and end date for one treatment, then saves them in two
 * chained server calls. A tap on the send icon parses the dosage. doAddDrug then posts the
 * treatment ID and, on success, stores the returned MyTreatmentID in the shared field. doSave then
 * posts the dosage record as JSON using that ID. The loading dialog opened by doAddDrug stays up
 * across both requests and is closed only by addFail, saveSuccess or saveFail. Begin and end dates
 * are replaced by the BeginDayEvent and EndDayEvent handlers, which rely on the EventBus
 * registration kept from onCreate to onDestroy.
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

import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.fragment_edit_drug)
public class AddDrugFragment extends BaseFragment {

    @ViewInject(R.id.iv_titleBar_left)
    ImageView iv_titleBar_left;
    @ViewInject(R.id.tv_titleBar_title)
    TextView tv_titleBar_title;
    @ViewInject(R.id.iv_titleBar_right)
    ImageView iv_titleBar_right;
    @ViewInject(R.id.iv_edit_beginTime)
    ImageView iv_edit_beginTime;
    @ViewInject(R.id.tv_begin_time)
    TextView tv_begin_time;
    @ViewInject(R.id.iv_edit_endTime)
    ImageView iv_edit_endTime;
    @ViewInject(R.id.tv_end_time)
    TextView tv_end_time;
    @ViewInject(R.id.et_input)
    EditText et_input;
    @ViewInject(R.id.spi_unit)
    Spinner spi_unit;
    @ViewInject(R.id.iv_clear_endTime)
    ImageView iv_clear_endTime;

    private final String TAG = "AddDrugFragment";
    /**
     * One dialog instance is reused for both requests of a save, so each show in doAddDrug must be
     * matched by a dismiss in one of the result methods.
     */
    private LoadingDialogFragment loadingDialogFragment;

    /**
     * Treatment ID sent by doAddDrug. It is 0 unless the "ID" argument is set, and it is
     * overwritten with the server's MyTreatmentID once the first request succeeds; doSave then
     * sends that value.
     */
    private int myTreatmentID = 0;
    /**
     * Last value parsed from et_input. It stays 0 until save runs, so the field first shows "0.0".
     */
    private float dosage = 0;
    /**
     * Begin date sent to the server; it is set to the current time on first init and replaced by
     * BeginDayEvent.
     */
    private String beginDate = "";
    /**
     * An empty string means no end date: the view shows "无" and doSave sends an empty string.
     */
    private String endDate = "";
    private int unit = 1;
    private String unitStr = "毫克/天";


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registering in onCreate and unregistering in onDestroy ties delivery of the date events
        // to the fragment's life rather than to its view.
        EventBus.getDefault().register(this);
        loadingDialogFragment = new LoadingDialogFragment();
        try {
            // getArguments() returns null when no arguments were set; the resulting exception is
            // swallowed and the ID stays 0.
            myTreatmentID = getArguments().getInt("ID", 0);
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
        // Each first init resets the begin date to Utils.getCurrTime(), overriding any earlier
        // value.
        beginDate = Utils.getCurrTime();
        tv_begin_time.setText(beginDate);

        // endDate is still empty here unless an EndDayEvent arrived earlier, so this normally
        // shows "无".
        if (TextUtils.isEmpty(endDate)) {
            tv_end_time.setText("无");
        } else {
            tv_end_time.setText(endDate);
        }
        // The input restrictions are applied 200 ms later on the main looper; the setText below
        // runs before them.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // The key listener allows digits and '.', so more than one dot can be typed, e.g.
                // "1.2.3", which Float.parseFloat then rejects in save.
                et_input.setInputType(InputType.TYPE_NUMBER_FLAG_DECIMAL);
                //表示只能输入数字
                et_input.setKeyListener(DigitsKeyListener.getInstance("0123456789."));
            }
        }, 200);

        // Shows the current dosage; with the default 0 this is "0.0".
        et_input.setText(String.valueOf(dosage));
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
        // Returns to the previous fragment without sending anything.
        fragmentManager.popBackStack();
    }

    @Event(type = View.OnClickListener.class, value = R.id.iv_titleBar_right)
    private void save(View view) {
        try {
            // Empty text or a string such as "1.2.3" throws NumberFormatException, while "2.5"
            // gives 2.5 and starts the upload. Any exception thrown while doAddDrug sets up its
            // request also lands in this catch and shows the same message.
            dosage = Float.parseFloat(et_input.getText().toString().trim());
            doAddDrug();
        } catch (Exception e) {
            ToastUtil.show(context, "请输入正确的数值");
        }
    }

    @Event(type = View.OnClickListener.class, value = R.id.iv_clear_endTime)
    private void clearEndTime(View view) {
        // Clearing stores an empty string, so the next save sends EndDate as "".
        tv_end_time.setText("无");
        endDate = "";
    }

    @Event(type = View.OnClickListener.class, value = R.id.iv_edit_beginTime)
    private void selectBeginTime(View view) {
        InputTextFragment inputTextFragment = new InputTextFragment();
        Bundle inputTextFragmentBundle = new Bundle();
        // The OTHER_STR_KEY value tells InputTextFragment which date to ask for; selectEndTime
        // passes INPUT_ENDTIME the same way.
        inputTextFragmentBundle.putInt(Constants.OTHER_STR_KEY, InputTextFragment.INPUT_BEGINTIME);
        inputTextFragment.setArguments(inputTextFragmentBundle);
        jumpToFragment(R.id.fl_root, inputTextFragment);
    }

    @Event(type = View.OnClickListener.class, value = R.id.iv_edit_endTime)
    private void selectEndTime(View view) {
        InputTextFragment inputTextFragment = new InputTextFragment();
        Bundle inputTextFragmentBundle = new Bundle();
        inputTextFragmentBundle.putInt(Constants.OTHER_STR_KEY, InputTextFragment.INPUT_ENDTIME);
        inputTextFragment.setArguments(inputTextFragmentBundle);
        jumpToFragment(R.id.fl_root, inputTextFragment);
    }

    /**
     * Runs on the main thread, so the TextView can be updated directly; the new value is what
     * doSave later sends.
     */
    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onEvent(BeginDayEvent beginDayEvent) {
        beginDate = beginDayEvent.beginDay;
        tv_begin_time.setText(beginDate);
    }

    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onEvent(EndDayEvent endDayEvent) {
        // Replaces any earlier end date, including one cleared by clearEndTime.
        endDate = endDayEvent.endDay;
        tv_end_time.setText(endDate);
    }


    private void doAddDrug() {
        // Shown here and left open through doSave; only addFail, saveSuccess or saveFail dismiss
        // it.
        loadingDialogFragment.show(fragmentManager, TAG, R.string.saving);
        RequestParams requestParams = new RequestParams(Constants.SERVER_URL + "/api/Patient/MyTreatment");
        // Only the treatment ID is posted here, as a form field; the dosage data goes in the
        // second request.
        requestParams.addBodyParameter("TreatmentID", String.valueOf(myTreatmentID));
        x.http().post(requestParams, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject jsonResult = new JSONObject(result);
                    int ResultCode = jsonResult.getInt("ResultCode");
                    // ResultCode 0 means success. Data.MyTreatmentID replaces the field, so doSave
                    // sends the ID the server returned.
                    if (ResultCode == 0) {
                        JSONObject jsonData = jsonResult.getJSONObject("Data");
                        myTreatmentID = jsonData.getInt("MyTreatmentID");
                        addSuccess();
                    } else {
                        // Any other code shows the server's ResultMessage. A missing key or
                        // malformed body throws and falls through to addFail(null), which shows
                        // the generic save_fail text.
                        addFail(jsonResult.getString("ResultMessage"));
                    }
                } catch (Exception e) {
                    addFail(null);
                }

            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                addFail(null);
            }

            @Override
            public void onCancelled(CancelledException cex) {
            }

            @Override
            public void onFinished() {
            }
        });
    }

    /**
     * Chains straight into the second request while the loading dialog stays open.
     */
    private void addSuccess() {
        doSave();
    }


    /**
     * A null or empty message falls back to R.string.save_fail; in either case the dialog is
     * closed.
     */
    private void addFail(String ResultMessage) {
        if (TextUtils.isEmpty(ResultMessage)) {
            ToastUtil.show(context, R.string.save_fail);
        } else {
            ToastUtil.show(context, ResultMessage);
        }
        loadingDialogFragment.dismiss();
    }

    private void doSave() {
        // The body looks like
        // {"MyTreatmentID":12,"Dosage":2.5,"Unit":"次/天","BeginDate":...,"EndDate":""} and is sent
        // as raw JSON with the header set below.
        RequestParams requestParams = new RequestParams(Constants.SERVER_URL + "/api/Patient/MyTreatmentDosage");
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("MyTreatmentID", myTreatmentID); //药物治疗编号
            jsonObject.put("Dosage", dosage); //用药量
            // Spinner positions 0, 1 and 2 map to the three unit strings. Any other position, such
            // as INVALID_POSITION when nothing is selected, leaves Unit out of the body.
            switch (spi_unit.getSelectedItemPosition()) {
                case 0:
                    jsonObject.put("Unit", "毫克/天"); //单位
                    break;
                case 1:
                    jsonObject.put("Unit", "次/天"); //单位
                    break;
                case 2:
                    jsonObject.put("Unit", "毫升/天"); //单位
                    break;
            }
            jsonObject.put("BeginDate", beginDate); //开始时间
            jsonObject.put("EndDate", endDate); //结束时间

            requestParams.addHeader("Content-Type", "application/json");
            requestParams.setBodyContent(jsonObject.toString());
            // Result handling mirrors doAddDrug but ends in saveSuccess or saveFail.
            x.http().post(requestParams, new Callback.CommonCallback<String>() {
                @Override
                public void onSuccess(String result) {
                    try {
                        JSONObject jsonResult = new JSONObject(result);
                        int ResultCode = jsonResult.getInt("ResultCode");
                        if (ResultCode == 0) {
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
            // A JSONException from put, or an error raised while starting the post, is reported
            // through saveFail, which also closes the dialog.
            saveFail(null);
        }
    }

    /**
     * Final step of a successful two-request save.
     */
    private void saveSuccess() {
        ToastUtil.show(context, R.string.save_success);
        loadingDialogFragment.dismiss();
        // DrugManageFragment subscribes to this event and reloads its list, so the new dosage is
        // shown after going back.
        EventBus.getDefault().post(new RefreshDrugManageEvent());
        // Removes this fragment from the back stack after the refresh has been requested.
        fragmentManager.popBackStack();
    }

    /**
     * Same handling as addFail, for the second request.
     */
    private void saveFail(String ResultMessage) {
        if (TextUtils.isEmpty(ResultMessage)) {
            ToastUtil.show(context, R.string.save_fail);
        } else {
            ToastUtil.show(context, ResultMessage);
        }
        loadingDialogFragment.dismiss();
    }
}
