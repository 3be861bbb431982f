/*
 * Shows and edits the signed-in patient's profile. On first view it fetches the record from the
 * Patient/Info endpoint into personalInfoBean and fills the text views. Each row click opens an
 * input fragment, and the EventBus handlers below write the returned values into both the bean and
 * the matching view. Saving first uploads a newly picked photo when photoPath is set and stores
 * the returned server path in the bean, then posts the whole bean as JSON to the same endpoint.
 * personalInfoBean is the state every handler reads and writes, so it must be loaded before any
 * row, event or save handler runs.
 */
package cn.com.sellalor.canceraide.page.personalcenter;

import cn.com.sellalor.canceraide.constant.Constants;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.sellalor.canceraide.R;
import cn.com.sellalor.canceraide.base.BaseFragment;
import cn.com.sellalor.canceraide.base.MyApplication;
import cn.com.sellalor.canceraide.bean.PersonalInfoBean;
import cn.com.sellalor.canceraide.entity.PhotoAttachmentBean;
import cn.com.sellalor.canceraide.eventbus.PersonalInfoPhotoSeletcEvent;
import cn.com.sellalor.canceraide.eventbus.PicPathEvent;
import cn.com.sellalor.canceraide.eventbus.input.AddressEvent;
import cn.com.sellalor.canceraide.eventbus.input.BrithdayEvent;
import cn.com.sellalor.canceraide.eventbus.input.HeightEvent;
import cn.com.sellalor.canceraide.eventbus.input.NameEvent;
import cn.com.sellalor.canceraide.eventbus.input.SexEvent;
import cn.com.sellalor.canceraide.eventbus.input.WeightEvent;
import cn.com.sellalor.canceraide.page.InputTextFragment;
import cn.com.sellalor.canceraide.util.LogUtil;
import cn.com.sellalor.canceraide.util.PhotoImageLoader;
import cn.com.sellalor.canceraide.util.ToastUtil;
import cn.com.sellalor.canceraide.util.Utils;
import cn.com.sellalor.canceraide.widget.album.PickOrTakeImageActivity;
import cn.com.sellalor.canceraide.widget.fragment_dialog.LoadingDialogFragment;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

import java.io.File;
import java.lang.reflect.Type;
import java.net.HttpCookie;
import java.util.List;

import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.http.cookie.DbCookieStore;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * <ul>
 * <li>desc:个人信息页面</li>
 * </ul>
 */
@ContentView(R.layout.fragment_personal_info)
public class PersonalInfoFragment extends BaseFragment {
    /**
     * Used both as the loading dialog's fragment tag and as the log tag for upload failures.
     */
    private final String TAG = "PersonalInfoFragment";

    @ViewInject(R.id.iv_titleBar_left)
    ImageView iv_titleBar_left;

    @ViewInject(R.id.tv_titleBar_title)
    TextView tv_titleBar_title;

    @ViewInject(R.id.iv_titleBar_right)
    ImageView iv_titleBar_right;
    @ViewInject(R.id.tv_accountName)
    TextView tv_accountName;
    @ViewInject(R.id.iv_photo)
    ImageView iv_photo;
    @ViewInject(R.id.tv_name)
    TextView tv_name;
    @ViewInject(R.id.tv_sex)
    TextView tv_sex;
    @ViewInject(R.id.tv_birthday)
    TextView tv_birthday;
    @ViewInject(R.id.tv_address)
    TextView tv_address;
    @ViewInject(R.id.tv_height)
    TextView tv_height;
    @ViewInject(R.id.tv_weight)
    TextView tv_weight;

    /**
     * One dialog instance is shown at the start of each network chain and dismissed by whichever
     * success or failure handler ends that chain.
     */
    private LoadingDialogFragment loadingDialogFragment;
    /**
     * Holds the fetched profile; its infoBean is edited in place by the event handlers and is what
     * addInfo serialises.
     */
    private PersonalInfoBean personalInfoBean;
    /**
     * Local file path of a newly picked photo; empty means no new photo, so post skips the upload
     * and resends the existing PhotoPath.
     */
    private String photoPath = "";
    /**
     * Application-wide upload limit saved here because selectPhoto overwrites it with 1 for the
     * picker; onDestroy puts the saved value back.
     */
    private int maxPicCount;
    private PhotoImageLoader photoImageLoader;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        maxPicCount = MyApplication.getInstance().getMaxUploadFileCount();
        // Registered for the fragment's whole lifetime, not just while visible, and paired with
        // the unregister in onDestroy.
        EventBus.getDefault().register(this);
        photoImageLoader = new PhotoImageLoader(context);
        loadingDialogFragment = new LoadingDialogFragment();
    }

    @Override
    public void onDestroy() {
        // Restores the limit saved in onCreate even if selectPhoto changed it to 1.
        MyApplication.getInstance().setMaxUploadFileCount(maxPicCount);
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * Fills the header and starts the profile fetch; the account name keeps its layout text when
     * the stored user name is empty.
     */
    @Override
    public void onlyFirstInitView() {
        initTitleBar();
        String userName = MyApplication.getInstance().getUserName();

        if (!TextUtils.isEmpty(userName)) {
            tv_accountName.setText(userName);
        }
        getNetData();
    }


    private void initTitleBar() {
        iv_titleBar_right.setImageResource(R.mipmap.btn_white_ok);
        iv_titleBar_right.setContentDescription("确定");
        iv_titleBar_right.setVisibility(View.VISIBLE);
        tv_titleBar_title.setText("个人信息");
        iv_titleBar_left.setVisibility(View.VISIBLE);
        tv_titleBar_title.setVisibility(View.VISIBLE);
    }

    /**
     * 获取服务器数据
     */
    private void getNetData() {
        // The dialog shown here is dismissed by getNetDataSuccess or getNetDataFail.
        loadingDialogFragment.show(fragmentManager, TAG, R.string.loading);
        RequestParams params = new RequestParams(Constants.SERVER_URL + "/api/Patient/Info");
        // The cookie lookup only feeds debug logs; it does not change the request built above.
        List<HttpCookie> cookies = DbCookieStore.INSTANCE.getCookies();
        if (null != cookies && cookies.size() > 0) {
            LogUtil.d("devlog", "用户信息，cookies.get(0).getMaxAge()=" + cookies.get(0).getMaxAge());
            LogUtil.d("devlog", "用户信息，cookies.get(0).getDomain()=" + cookies.get(0).getDomain());
            LogUtil.d("devlog", "用户信息，cookies.get(0).getName()=" + cookies.get(0).getName());
        } else {
            LogUtil.d("devlog", "用户信息，DbCookieStore.INSTANCE.getCookies()不存在");
        }
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Gson gson = new Gson();
                try {
                    // A parse failure, or a null bean from an empty body that then fails on
                    // getResultCode, lands in the catch and shows the generic retry message.
                    personalInfoBean = gson.fromJson(result, PersonalInfoBean.class);
                    // ResultCode 0 means success; any other code shows the server's ResultMessage
                    // in the retry dialog.
                    if (personalInfoBean.getResultCode() == 0) {
                        getNetDataSuccess();
                    } else {
                        getNetDataFail(personalInfoBean.getResultMessage());
                    }
                } catch (Exception e) {
                    getNetDataFail(null);
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                getNetDataFail(null);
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
     * Copies the fetched record into the views, normalising values for display only, except
     * birthday, which is rewritten in the bean.
     */
    private void getNetDataSuccess() {
        loadingDialogFragment.dismiss();
        tv_name.setText(personalInfoBean.infoBean.getUserName());
        // Sex code 0 shows "男性", 1 shows "女性", and any other code leaves the field blank;
        // onEvent(SexEvent) uses the same mapping.
        if (personalInfoBean.infoBean.getSex() == 0) {
            tv_sex.setText("男性");
        } else if (personalInfoBean.infoBean.getSex() == 1) {
            tv_sex.setText("女性");
        } else {
            tv_sex.setText("");
        }
        try {
            // The bean's birthday is replaced by Utils.convertTimeDay's result, so the birthday
            // input and a later save both use the converted form; if conversion throws, the bean
            // keeps the raw value and the view is blank.
            personalInfoBean.infoBean.setBirthday(Utils.convertTimeDay(personalInfoBean.infoBean.getBirthday()));
            tv_birthday.setText(personalInfoBean.infoBean.getBirthday());
        } catch (Exception e) {
            tv_birthday.setText("");
        }

        // Null parts become empty so the concatenation never prints "null": province "A" with a
        // null city shows "A", not "Anull".
        String province = personalInfoBean.infoBean.getProvince();
        String city = personalInfoBean.infoBean.getCity();
        if (null == province) {
            province = "";
        }
        if (null == city) {
            city = "";
        }
        tv_address.setText(province+city);
        // Height and weight are floats, so a height of 170 shows as "170.0  cm".
        tv_height.setText(personalInfoBean.infoBean.getHeight() + "  cm");
        tv_weight.setText(personalInfoBean.infoBean.getWeight() + "  kg");
        // The stored photo path is relative to the server, so it is appended to SERVER_URL to form
        // the image URL.
        photoImageLoader.displayImage(Constants.SERVER_URL + personalInfoBean.infoBean.getPhotoPath(), iv_photo);
    }

    /**
     * Confirm retries the whole fetch and cancel closes the hosting activity, so the page is never
     * left open without a loaded bean; an empty message falls back to net_fail_retry.
     */
    private void getNetDataFail(String message) {
        loadingDialogFragment.dismiss();
        new AlertDialog.Builder(getActivity()).setTitle(R.string.tips)
                .setMessage(TextUtils.isEmpty(message) ? getString(R.string.net_fail_retry) : message)
                .setPositiveButton(R.string.confirm,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(
                                    DialogInterface dialogInterface, int i) {
                                getNetData();
                            }
                        })
                .setNegativeButton(R.string.cancel,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(
                                    DialogInterface dialogInterface, int i) {
                                getActivity().finish();
                            }
                        }).create().show();
    }

    @Event(value = R.id.iv_titleBar_left, type = View.OnClickListener.class)
    private void back(View view) {
        getActivity().finish();
    }

    /**
     * Save flow: validate, show the saving dialog, then either upload the new photo first (which
     * chains into addInfo) or go straight to addInfo.
     */
    @Event(value = R.id.iv_titleBar_right, type = View.OnClickListener.class)
    private void post(View view) {
        if (checkInput()) {
            loadingDialogFragment.show(fragmentManager, TAG, R.string.saving);
            if (!TextUtils.isEmpty(photoPath)) {
                addCommentPic();
            } else {
                addInfo();
            }
        }
    }

    /**
     * Only the user name is required; every other field may be empty or zero.
     */
    private boolean checkInput() {
        boolean result = true;
        if (TextUtils.isEmpty(personalInfoBean.infoBean.getUserName())) {
            ToastUtil.show(context, "请输入用户名");
            result = false;
        }
        return result;
    }

    /**
     * 选择头像
     * @param view
     */
    @Event(value = R.id.rl_selectPhoto, type = View.OnClickListener.class)
    private void selectPhoto(View view) {
        // Limits the picker to one image; onDestroy restores the saved limit.
        MyApplication.getInstance().setMaxUploadFileCount(1);
        Intent intent = new Intent(context, PickOrTakeImageActivity.class);
        startActivity(intent);
    }

    /**
     * 设置姓名
     * @param view
     */
    @Event(value = R.id.rl_name, type = View.OnClickListener.class)
    private void inputName(View view) {
        InputTextFragment inputTextFragment = new InputTextFragment();
        Bundle bundle = new Bundle();
        // OTHER_STR_KEY carries the input mode and OTHER_STR_KEY1 the current value; the value's
        // type varies by mode (string for name, int for sex, float for height and weight).
        bundle.putInt(Constants.OTHER_STR_KEY,InputTextFragment.INPUT_NAME);
        bundle.putString(Constants.OTHER_STR_KEY1, personalInfoBean.infoBean.getUserName());
        inputTextFragment.setArguments(bundle);
        jumpToFragment(R.id.fl_root, inputTextFragment);
    }

    /**
     * 设置性别
     * @param view
     */
    @Event(value = R.id.rl_sex, type = View.OnClickListener.class)
    private void inputSex(View view) {
        InputTextFragment inputTextFragment = new InputTextFragment();
        Bundle bundle = new Bundle();
        bundle.putInt(Constants.OTHER_STR_KEY,InputTextFragment.INPUT_SEX);
        bundle.putInt(Constants.OTHER_STR_KEY1, personalInfoBean.infoBean.getSex());
        inputTextFragment.setArguments(bundle);
        jumpToFragment(R.id.fl_root, inputTextFragment);
    }

    /**
     * 设置出生日期
     * @param view
     */
    @Event(value = R.id.rl_birthday, type = View.OnClickListener.class)
    private void inputBirthday(View view) {
        InputTextFragment inputTextFragment = new InputTextFragment();
        Bundle bundle = new Bundle();
        bundle.putInt(Constants.OTHER_STR_KEY,InputTextFragment.INPUT_BIRTHDAY);
        bundle.putString(Constants.OTHER_STR_KEY1, personalInfoBean.infoBean.getBirthday());
        inputTextFragment.setArguments(bundle);
        jumpToFragment(R.id.fl_root, inputTextFragment);
    }

    /**
     * 设置住址
     * @param view
     */
    @Event(value = R.id.rl_address, type = View.OnClickListener.class)
    private void inputAddress(View view) {
        // Opened without arguments; the AddressEvent handler below applies the chosen province and
        // city.
        CityChooseFragment cityChooseFragment = new CityChooseFragment();

        jumpToFragment(R.id.fl_root, cityChooseFragment);
    }

    /**
     * 设置身高
     * @param view
     */
    @Event(value = R.id.rl_height, type = View.OnClickListener.class)
    private void inputHeight(View view) {
        InputTextFragment inputTextFragment = new InputTextFragment();
        Bundle bundle = new Bundle();
        bundle.putInt(Constants.OTHER_STR_KEY,InputTextFragment.INPUT_HEIGHT);
        bundle.putFloat(Constants.OTHER_STR_KEY1, personalInfoBean.infoBean.getHeight());
        inputTextFragment.setArguments(bundle);
        jumpToFragment(R.id.fl_root, inputTextFragment);
    }

    /**
     * 设置体重
     * @param view
     */
    @Event(value = R.id.rl_weight, type = View.OnClickListener.class)
    private void inputWeight(View view) {
        InputTextFragment inputTextFragment = new InputTextFragment();
        Bundle bundle = new Bundle();
        bundle.putInt(Constants.OTHER_STR_KEY,InputTextFragment.INPUT_WEIGHT);
        bundle.putFloat(Constants.OTHER_STR_KEY1, personalInfoBean.infoBean.getWeight());
        inputTextFragment.setArguments(bundle);
        jumpToFragment(R.id.fl_root, inputTextFragment);
    }

    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onEvent(PersonalInfoPhotoSeletcEvent event) {

    }

    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onEvent(PicPathEvent picPathEvent) {
        // Only the first path is kept, matching the limit of 1 set in selectPhoto; the list must
        // be non-empty or get(0) throws.
        photoPath = picPathEvent.getPathList().get(0);
        loadPhoto();
    }

    private void loadPhoto(){
        // The Handler is created on the main thread, since the event is delivered there, so the
        // post runs the display after the current event dispatch returns.
        Handler handle = new Handler();
        handle.post(new Runnable() {
            @Override
            public void run() {
                if (!TextUtils.isEmpty(photoPath)) {
                    photoImageLoader.displayImage("file://" + photoPath, iv_photo);
                }
            }
        });
    }

    /**
     * 住址
     * @param event
     */
    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onEvent(AddressEvent event) {
        // Updating the bean, not just the view, is what makes the new address reach addInfo; null
        // parts display as empty, as in getNetDataSuccess.
        personalInfoBean.infoBean.setProvince(event.province);
        personalInfoBean.infoBean.setCity(event.city);

        String province = personalInfoBean.infoBean.getProvince();
        String city = personalInfoBean.infoBean.getCity();
        if (null == province) {
            province = "";
        }
        if (null == city) {
            city = "";
        }
        tv_address.setText(province+city);
    }

    /**
     * 姓名
     * @param event
     */
    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onEvent(NameEvent event) {
        // The bean's name is what checkInput validates, so clearing it here blocks the next save.
        personalInfoBean.infoBean.setUserName(event.name);
        tv_name.setText(personalInfoBean.infoBean.getUserName());
    }

    /**
     * 出生日期
     * @param event
     */
    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onEvent(BrithdayEvent event) {
        // Stored exactly as received, with no convertTimeDay conversion, and sent in that form by
        // addInfo.
        personalInfoBean.infoBean.setBirthday(event.brithday);
        tv_birthday.setText(personalInfoBean.infoBean.getBirthday());
    }

    /**
     * 身高
     * @param event
     */
    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onEvent(HeightEvent event) {
        // Stored as received; the view uses the same "  cm" suffix as the initial load.
        personalInfoBean.infoBean.setHeight(event.height);
        tv_height.setText(personalInfoBean.infoBean.getHeight() + "  cm");
    }

    /**
     * 体重
     * @param event
     */
    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onEvent(WeightEvent event) {
        personalInfoBean.infoBean.setWeight(event.weight);
        tv_weight.setText(personalInfoBean.infoBean.getWeight() + "  kg");
    }

    /**
     * 性别
     * @param event
     */
    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onEvent(SexEvent event) {
        // Stores the code first, then maps it to a label with the same 0, 1, other rule as the
        // initial load.
        personalInfoBean.infoBean.setSex(event.sex);
        if (personalInfoBean.infoBean.getSex() == 0) {
            tv_sex.setText("男性");
        } else if (personalInfoBean.infoBean.getSex() == 1) {
            tv_sex.setText("女性");
        } else {
            tv_sex.setText("");
        }
    }

    /**
     * Uploads the picked file as a multipart body under the field name "file"; ResultCode 0 goes
     * to addCommentPicSuccess, while any other code or a parse error goes to addCommentPicFail.
     */
    private void addCommentPic() {
        RequestParams params = new RequestParams(Constants.SERVER_URL + "/api/WhatsNew/UploadImage");
        params.setMultipart(true);
        File file = new File(photoPath);
        // A null content type is passed, leaving the part's type to xUtils.
        params.addBodyParameter("file", file, null);
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject jsonResult = new JSONObject(result);
                    if (jsonResult.getInt("ResultCode") == 0) {
                        addCommentPicSuccess(jsonResult);
                    } else {
                        addCommentPicFail(jsonResult.getString("ResultMessage"));
                    }
                } catch (Exception e) {
                    LogUtil.d(TAG, "add comment pic fail:  " + e.toString());
                    addCommentPicFail(null);
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                LogUtil.d(TAG, "add comment pic fail:  " + ex.toString());
                addCommentPicFail(null);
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
     * Parses the Data array into PhotoAttachmentBean objects and stores the first one's Path in
     * the bean before saving; an empty array makes get(0) throw and ends in addCommentPicFail.
     * photoPath is not cleared, so a later save uploads the same file again.
     */
    private void addCommentPicSuccess(JSONObject jsonResult) throws Exception {
        Gson gson = new Gson();
        try {
            String dataJson = jsonResult.getJSONArray("Data").toString();
            Type listType = new TypeToken<List<PhotoAttachmentBean>>() {
            }.getType();
            List<PhotoAttachmentBean> photoAttachmentBeans = gson.fromJson(dataJson, listType);
            personalInfoBean.infoBean.setPhotoPath(photoAttachmentBeans.get(0).getPath());
            // The saving dialog stays open here; saveSuccess or saveFail dismisses it.
            addInfo();
        } catch (Exception e) {
            addCommentPicFail(null);
        }
    }

    /**
     * Ends the save chain without calling addInfo, so none of the profile edits are posted; a
     * missing server message falls back to a generic toast.
     */
    private void addCommentPicFail(String errMsg) {
        if (TextUtils.isEmpty(errMsg)) {
            ToastUtil.show(context, "添加失败，请重试");
        } else {
            LogUtil.d(TAG, "add comment fail:  " + errMsg);
            ToastUtil.show(context, errMsg);
        }
        loadingDialogFragment.dismiss();
    }

    /**
     * Serialises the edited bean as a JSON body and posts it to the same endpoint used for the
     * fetch.
     */
    private void addInfo() {
        RequestParams params = new RequestParams(Constants.SERVER_URL + "/api/Patient/Info");
        JSONObject jo = new JSONObject();
        try {
            // PatientID comes from the fetched record and identifies which patient is updated.
            jo.put("PatientID", personalInfoBean.infoBean.getPatientId());
            jo.put("UserName", personalInfoBean.infoBean.getUserName());
            jo.put("PhotoPath", personalInfoBean.infoBean.getPhotoPath());
            jo.put("Sex", personalInfoBean.infoBean.getSex());
            jo.put("Birthday", personalInfoBean.infoBean.getBirthday());
            // Province and City are always sent, as "" when null or empty; org.json's put with a
            // null value would drop the key instead.
            if (TextUtils.isEmpty(personalInfoBean.infoBean.getProvince())) {
                jo.put("Province", "");
            } else {
                jo.put("Province", personalInfoBean.infoBean.getProvince());
            }
            if (TextUtils.isEmpty(personalInfoBean.infoBean.getCity())) {
                jo.put("City", "");
            } else {
                jo.put("City", personalInfoBean.infoBean.getCity());
            }
            jo.put("Height", personalInfoBean.infoBean.getHeight());
            jo.put("Weight", personalInfoBean.infoBean.getWeight());

            // The body is raw JSON, so the Content-Type header is set explicitly rather than using
            // form parameters.
            params.addHeader("Content-Type","application/json");
            params.setBodyContent(jo.toString());
            x.http().post(params, new Callback.CommonCallback<String>() {
                @Override
                public void onSuccess(String result) {
                    try {
                        JSONObject jsonResult = new JSONObject(result);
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
            // Reached if a put throws JSONException, for example when height or weight is NaN,
            // which org.json rejects.
            saveFail(null);
        }
    }

    /**
     * Only reports success and closes the dialog; the page stays open with the edited values.
     */
    private void saveSuccess() {
        ToastUtil.show(context, R.string.save_success);
        loadingDialogFragment.dismiss();
    }

    /**
     * Shows the server's message when present, otherwise the save_fail string, and always
     * dismisses the saving dialog.
     */
    private void saveFail(String msg) {
        if (TextUtils.isEmpty(msg)) {
            ToastUtil.show(context, R.string.save_fail);
        } else {
            ToastUtil.show(context, msg);
        }
        loadingDialogFragment.dismiss();
    }

}
