/*
 * Lets the user write a mood post with optional body text and pictures, then uploads it as one
 * multipart request. The mood code comes from the fragment arguments; it only sets the mood bar
 * and the FeelingCode field. Picked image paths arrive as PicPathEvents through the EventBus
 * registration made in onCreate and removed in onDestroy. They build up in picPaths, which the
 * thumbnail adapter also shows. The fragment is its own xUtils callback: a reply with code 0 posts
 * RefreshDynamicEvent and closes the activity, while any other reply shows a toast and keeps the
 * draft.
 */
package cn.com.sellalor.canceraide.page.dynamic;

import cn.com.sellalor.canceraide.constant.Constants;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.sellalor.canceraide.R;
import cn.com.sellalor.canceraide.base.BaseFragment;
import cn.com.sellalor.canceraide.base.BaseResponseBean;
import cn.com.sellalor.canceraide.base.MyApplication;
import cn.com.sellalor.canceraide.eventbus.PicPathEvent;
import cn.com.sellalor.canceraide.eventbus.RefreshDynamicEvent;
import cn.com.sellalor.canceraide.page.comment.PicAdapter;
import cn.com.sellalor.canceraide.util.ThumbnailImageLoader;
import cn.com.sellalor.canceraide.util.ToastUtil;
import cn.com.sellalor.canceraide.util.Utils;
import cn.com.sellalor.canceraide.widget.album.PickOrTakeImageActivity;
import cn.com.sellalor.canceraide.widget.fragment_dialog.LoadingDialogFragment;

import com.google.gson.Gson;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

import java.io.File;
import java.util.ArrayList;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.fragment_add_mood)
public class AddMoodFragment extends BaseFragment implements Callback.CommonCallback<String> {
    private final String TAG = "AddMoodFragment";

    @ViewInject(R.id.iv_titleBar_left)
    ImageView iv_titleBar_left;

    @ViewInject(R.id.tv_titleBar_title)
    TextView tv_titleBar_title;

    @ViewInject(R.id.iv_titleBar_right)
    ImageView iv_titleBar_right;

    @ViewInject(R.id.recyclerView_pic)
    RecyclerView recyclerView_pic;

    @ViewInject(R.id.tv_mood)
    TextView tv_mood;

    @ViewInject(R.id.iv_mood)
    ImageView iv_mood;

    @ViewInject(R.id.et_body)
    EditText et_body;

    /**
     * Stays 0 if the arguments cannot be read, and is sent as FeelingCode as it stands.
     */
    private int mood_code = 0;

    private LayoutInflater inflater;
    private ThumbnailImageLoader imageLoader;
    private PicAdapter thumbnailAdapter;
    /**
     * Shared by reference with thumbnailAdapter, so appending here and then calling
     * notifyDataSetChanged is enough to show new thumbnails.
     */
    private ArrayList<String> picPaths = new ArrayList<>();
    private int screenWidth = 0;
    private int imageWidth = 200;

    private LoadingDialogFragment loadingDialogFragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
        imageLoader = new ThumbnailImageLoader(context);
        loadingDialogFragment = new LoadingDialogFragment();

        screenWidth = Utils.getScreenWidth(context);
        if (screenWidth != 0) {
            // One sixth of the screen width, so 1080 pixels gives 180; the value stays at 200 when
            // the width comes back as 0.
            imageWidth = (screenWidth) / 6;
        }
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public void onlyFirstInitView() {
        initTitleView();
        initMoodBar();
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context);
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView_pic.setLayoutManager(linearLayoutManager);
        recyclerView_pic.setHasFixedSize(true);
        thumbnailAdapter = new PicAdapter(context, recyclerView_pic, picPaths);
        recyclerView_pic.setAdapter(thumbnailAdapter);
    }

    private void initTitleView() {
        iv_titleBar_left.setVisibility(View.VISIBLE);
        tv_titleBar_title.setText(getString(R.string.write));
        tv_titleBar_title.setVisibility(View.VISIBLE);
        iv_titleBar_right.setImageResource(R.mipmap.ic_send);
        iv_titleBar_right.setContentDescription("发送");
        iv_titleBar_right.setVisibility(View.VISIBLE);
    }

    private void initMoodBar() {
        try {
            // Any failure, such as missing arguments, is caught and leaves the bar untouched; a
            // code that matches no case still makes the bar visible, but with no icon or text set.
            mood_code = getArguments().getInt(Constants.KEY_MOOD_CODE);
            switch (mood_code) {
                case Constants.CODE_VERY_BAD:
                    iv_mood.setImageResource(R.mipmap.ic_very_bad);
                    tv_mood.setText(getString(R.string.very_bad));
                    break;
                case Constants.CODE_BAD:
                    iv_mood.setImageResource(R.mipmap.ic_bad);
                    tv_mood.setText(getString(R.string.bad));
                    break;
                case Constants.CODE_NEUTRAL:
                    iv_mood.setImageResource(R.mipmap.ic_neutral);
                    tv_mood.setText(getString(R.string.neutral));
                    break;
                case Constants.CODE_GOOD:
                    iv_mood.setImageResource(R.mipmap.ic_good);
                    tv_mood.setText(getString(R.string.good));
                    break;
                case Constants.CODE_VERY_GOOD:
                    iv_mood.setImageResource(R.mipmap.ic_very_good);
                    tv_mood.setText(getString(R.string.very_good));
                    break;
            }
            tv_mood.setVisibility(View.VISIBLE);
            iv_mood.setVisibility(View.VISIBLE);
        } catch (Exception e) {
        }
    }

    @Event(value = R.id.iv_camera, type = View.OnClickListener.class)
    private void clickCameraIv(View v) {
        // Only the remaining slots may be picked: if the application allows 9 and 4 are already
        // chosen, the picker starts with a limit of 5.
        int diff = MyApplication.getInstance().getMaxUploadFileCount() - picPaths.size();
        if (diff <= 0)
            ToastUtil.show(context, "您不能选择更多的图片了");
        else {
            Intent intent = new Intent(context, PickOrTakeImageActivity.class);
            intent.putExtra(PickOrTakeImageActivity.KEY_PIC_MAX, diff);
            startActivity(intent);
        }
    }

    @Event(value = R.id.tv_cancel, type = View.OnClickListener.class)
    private void clickcancelTv(View v) {
        checkExitFragment();
    }

    @Event(value = R.id.btn_submit, type = View.OnClickListener.class)
    private void clickSubmitBtn(View v) {
        submitDynamic();
    }

    private void checkExitFragment() {
        // Asks before leaving when there is non-blank text or at least one picture; an empty draft
        // closes the activity at once.
        if (!TextUtils.isEmpty(et_body.getText().toString().trim())) {
            showExitDialog();
        } else {
            if (picPaths.size() > 0)
                showExitDialog();
            else
                getActivity().finish();
        }
    }

    private void showExitDialog() {
        new AlertDialog.Builder(getActivity()).setTitle(R.string.goBack)
                .setMessage(R.string.exit_edit_tips)
                .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        getActivity().finish();
                    }
                }).setNegativeButton(R.string.cancel, null).create().show();
    }

    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onEvent(PicPathEvent event) {
        // Appends rather than replaces, so pictures from several picker visits add up; the strip
        // hides again only when no path is held.
        picPaths.addAll(event.getPathList());
        event.getPathList().clear();
        thumbnailAdapter.notifyDataSetChanged();
        if (picPaths.size() > 0)
            recyclerView_pic.setVisibility(View.VISIBLE);
        else
            recyclerView_pic.setVisibility(View.GONE);
    }


    @Override
    protected boolean onBackPressed() {
        checkExitFragment();
        // Returning true reports the back press as handled, leaving the decision to
        // checkExitFragment.
        return true;
    }

    public void submitDynamic() {
        loadingDialogFragment.show(fragmentManager, TAG, R.string.loading);
        RequestParams params = new RequestParams(Constants.SERVER_URL + "/api/Patient/Instantme/Image");
        params.setMultipart(true);
        // Each field is a multipart part: FeelingCode as the decimal mood code, FeelingWhy as the
        // untrimmed body text, and each picture as file0, file1 and so on, in picPaths order.
        params.addBodyParameter("FeelingCode", String.valueOf(mood_code), "multipart/form-data");
        params.addBodyParameter("FeelingWhy", et_body.getText().toString(), "multipart/form-data");
        for (int i = 0; i < picPaths.size(); i++)
            try {
                File file = new File(picPaths.get(i));
                params.addBodyParameter("file" + i, file, null);
            } catch (Exception e) {
            }
        // Sends asynchronously; the reply comes back through onSuccess or onError below.
        x.http().post(params, this);
    }

    private void uploadSuccess() {
        loadingDialogFragment.dismiss();
        ToastUtil.show(context, R.string.publish_success);
        EventBus.getDefault().post(new RefreshDynamicEvent());
        if (getActivity() != null) // 上传期间页面可能已关闭
            getActivity().finish();
    }

    private void uploadFail(String failMessage) {
        loadingDialogFragment.dismiss();
        ToastUtil.show(context, failMessage);
    }

    @Override
    public void onSuccess(String result) {
        Gson gson = new Gson();
        try {
            BaseResponseBean newBeans = gson.fromJson(result, BaseResponseBean.class);
            // Code 0 in the response body means the post was published; any other code shows the
            // server's own message, and a body that cannot be parsed falls back to the generic
            // failure text.
            if (newBeans.getCode() == 0)
                uploadSuccess();
            else
                uploadFail(newBeans.getMessage());
        } catch (Exception e) {
            uploadFail(context.getString(R.string.publish_fail));
        }
    }

    @Override
    public void onError(Throwable ex, boolean isOnCallback) {
        // Network or HTTP failures get the generic failure text; the draft stays so the user can
        // send it again.
        uploadFail(context.getString(R.string.publish_fail));
    }

    @Override
    public void onCancelled(Callback.CancelledException cex) {

    }

    /**
     * The success and error paths already close the loading dialog, so nothing more is done here.
     */
    @Override
    public void onFinished() {

    }
}
