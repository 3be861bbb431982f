/*
 * Confirms adding one disease to the patient's condition list, taking the disease id and name from
 * the fragment arguments. Tapping the right title-bar button shows a loading dialog and posts a
 * JSON body to the MyCondition endpoint. A ResultCode of 0 shows a toast, posts a
 * RefreshSymptomEvent on the default EventBus and finishes the activity. Any other code, a parse
 * error or a network error shows a toast and dismisses the dialog. The left button finishes the
 * activity without saving.
 */
package cn.com.sellalor.canceraide.page.disease;

import cn.com.sellalor.canceraide.constant.Constants;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.sellalor.canceraide.R;
import cn.com.sellalor.canceraide.base.BaseFragment;
import cn.com.sellalor.canceraide.eventbus.RefreshSymptomEvent;
import cn.com.sellalor.canceraide.util.ToastUtil;
import cn.com.sellalor.canceraide.widget.fragment_dialog.LoadingDialogFragment;

import de.greenrobot.event.EventBus;

import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.fragment_add_disease)
public class AddDiseaseFragment extends BaseFragment {
    private final String TAG = "AddDiseaseFragment";
    @ViewInject(R.id.iv_titleBar_left)
    ImageView iv_titleBar_left;
    @ViewInject(R.id.iv_titleBar_right)
    ImageView iv_titleBar_right;
    @ViewInject(R.id.tv_titleBar_title)
    TextView tv_titleBar_title;
    private LoadingDialogFragment loadingDialogFragment;
    private String diseaseName;
    private int diseaseId;

    public AddDiseaseFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without arguments, getArguments returns null and the exception is swallowed. diseaseName
        // then stays null and diseaseId 0, so the title falls back and a save sends ConditionID 0.
        // A missing key alone yields "" or 0 through the defaults.
        try {
            Bundle bundle = getArguments();
            diseaseName = bundle.getString("NAME", "");
            diseaseId  = bundle.getInt("ID", 0);
        } catch (Exception e) {
        }

        // One dialog per fragment instance, reused for every save.
        loadingDialogFragment = new LoadingDialogFragment();

    }


    @Override
    public void onlyFirstInitView() {
        initTitleBar();
    }

    private void initTitleBar() {
        iv_titleBar_left.setVisibility(View.VISIBLE);

        iv_titleBar_right.setImageResource(R.mipmap.btn_white_ok);
        iv_titleBar_right.setContentDescription("确定");
        iv_titleBar_right.setVisibility(View.VISIBLE);

        // isEmpty treats null and "" alike, so both the missing-argument case and an empty NAME
        // show the fixed add-disease title.
        if (TextUtils.isEmpty(diseaseName))
            tv_titleBar_title.setText("添加疾病");
        else
            tv_titleBar_title.setText(diseaseName);
        tv_titleBar_title.setVisibility(View.VISIBLE);
    }


    @Event(type = View.OnClickListener.class
            , value = {R.id.iv_titleBar_left})
    private void exitFragment(View view){
        getActivity().finish();
    }

    @Event(type = View.OnClickListener.class, value = R.id.iv_titleBar_right)
    private void save(View view){
        doSave();
    }

    /**
     *  保存数据
     */
    private void doSave() {
        loadingDialogFragment.show(fragmentManager, TAG, R.string.saving);//显示等待

        String url = Constants.SERVER_URL + "/app/Patient/MyCondition";
        final RequestParams params = new RequestParams(url);


        JSONObject jsonObject = new JSONObject();

        try {
            // MyConditionID 0 and IsPrimary false are the same on every save; only ConditionID
            // varies.
            jsonObject.put("MyConditionID", 0);
            jsonObject.put("ConditionID", diseaseId);
            jsonObject.put("IsPrimary", false);

            //设置请求头文件
            params.addHeader("Content-Type", "application/json");
            params.setBodyContent(jsonObject.toString());

            x.http().post(params, new Callback.CommonCallback<String>() {
                @Override
                public void onSuccess(String s) {

                    try {
                        JSONObject jsonResult = new JSONObject(s);
                        // getInt throws if ResultCode is missing or not numeric. The catch below
                        // then shows the generic failure.
                        int resultCode = jsonResult.getInt("ResultCode");
                        if (resultCode == 0) {
                            saveSuccess();
                        } else {
                            // The server's message is shown as is. If the message is empty,
                            // saveFail uses the save_fail string instead; if the key is missing,
                            // getString throws into the catch.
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

                @Override
                public void onCancelled(Callback.CancelledException e) {
                }

                @Override
                public void onFinished() {
                }
            });
        } catch (Exception e) {
            // Reached if building the JSON body fails, before any request is sent.
            saveFail(null);
        }

    }


    /**
     * 保存成功
     */
    private void saveSuccess() {
        ToastUtil.show(context, R.string.save_success);
        loadingDialogFragment.dismiss();

        // Posted before the activity finishes, so subscribers registered on the default bus are
        // told to refresh.
        EventBus.getDefault().post(new RefreshSymptomEvent());

        exitFragment(null);
    }

    /**
     * 保存失败
     */
    private void saveFail(String message) {
        // Both null and empty messages fall back to the save_fail resource. Either branch then
        // dismisses the dialog.
        if(TextUtils.isEmpty(message)){
            ToastUtil.show(context, R.string.save_fail);
        }else {
            ToastUtil.show(context, message);
        }
        loadingDialogFragment.dismiss();
    }

}
