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
import cn.com.sellalor.canceraide.base.MyApplication;
import cn.com.sellalor.canceraide.entity.MyCommentMentionedAccounts;
import cn.com.sellalor.canceraide.entity.NewDynamicBean;
import cn.com.sellalor.canceraide.entity.NewMoodDynamicBean;
import cn.com.sellalor.canceraide.entity.PhotoAttachmentBean;
import cn.com.sellalor.canceraide.eventbus.PicPathEvent;
import cn.com.sellalor.canceraide.eventbus.RefreshDynamicEvent;
import cn.com.sellalor.canceraide.requestParams.PostCommentParams;
import cn.com.sellalor.canceraide.util.LogUtil;
import cn.com.sellalor.canceraide.util.ThumbnailImageLoader;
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
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.fragment_add_mood)
public class EditMoodFragment extends BaseFragment {
    /**
     * Used as the log tag and as the tag under which the loading dialog is shown in
     * fragmentManager.
     */
    private final String TAG = "EditMoodFragment";
    @ViewInject(R.id.tv_mood)
    TextView tv_mood;
    @ViewInject(R.id.iv_mood)
    ImageView iv_mood;
    @ViewInject(R.id.et_body)
    EditText et_body;
    @ViewInject(R.id.recyclerView_pic)
    RecyclerView recyclerView_pic;
    /**
     * Set from the entry in initMoodBar and only read there to pick the icon and label.
     */
    private int mood_code = 0;

    @ViewInject(R.id.iv_titleBar_left)
    ImageView iv_titleBar_left;
    @ViewInject(R.id.iv_titleBar_right)
    ImageView iv_titleBar_right;
    @ViewInject(R.id.tv_titleBar_title)
    TextView tv_titleBar_title;

    /**
     * Replaced in onlyFirstInitView by the entry's mention list, then narrowed by
     * filterAtUserBeanList before it is sent.
     */
    private List<MyCommentMentionedAccounts> atUserBeanList = new ArrayList<MyCommentMentionedAccounts>();
    /**
     * Filled only from the upload response; it stays empty when no new local image was uploaded.
     */
    private List<PhotoAttachmentBean> commentAttachments =new ArrayList<PhotoAttachmentBean>();

    private LoadingDialogFragment loadingDialogFragment;

    private EditPicAdapter thumbnailAdapter;
    private int screenWidth = 0;
    /**
     * Replaced in onCreate by a sixth of the screen width, e.g. 1080 / 6 = 180, unless the width
     * reads as 0.
     */
    private int imageWidth = 200;

    /**
     * Parallel to PicShowPaths: index i in both lists refers to the same image, so every add or
     * remove must touch both at the same index.
     */
    private ArrayList<String> picPaths = new ArrayList<String>();
    private ArrayList<String> PicShowPaths = new ArrayList<String>();

    private ThumbnailImageLoader imageLoader;
    private String comment = "";
    private LayoutInflater inflater;

    private NewDynamicBean newDynamicBean;
    private NewMoodDynamicBean moodDynamicBean;
    /**
     * The entry's attachments as loaded; addComment reports each one as kept or deleted by
     * checking whether its path is still in picPaths.
     */
    private List<PhotoAttachmentBean> originalAttachments;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered here and unregistered in onDestroy, so onEvent receives picker results for as
        // long as the fragment exists.
        EventBus.getDefault().register(this);
        imageLoader=new ThumbnailImageLoader(context);
        loadingDialogFragment = new LoadingDialogFragment();
        screenWidth = Utils.getScreenWidth(context);
        // A width of 0 keeps the default of 200 instead of giving a zero-size thumbnail.
        if(screenWidth!=0){
            imageWidth=screenWidth/6;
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
        // Requires the application to already hold a dynamic bean with its mood bean set; a null
        // at either step fails with a NullPointerException here.
        newDynamicBean = MyApplication.getInstance().getDynamicBean();

        moodDynamicBean=newDynamicBean.getMoodDynamicBean();

        initTitleView();
        initMoodBar();

        et_body.setText(moodDynamicBean.getDescription());

        originalAttachments=moodDynamicBean.getAttachments();
        if(originalAttachments!=null){
            // Server paths are kept raw for the request and prefixed for display, e.g. "/a.jpg" is
            // shown as SERVER_URL + "/a.jpg".
            for(PhotoAttachmentBean photoAttachmentBean:originalAttachments){
                picPaths.add(photoAttachmentBean.getPath());
                PicShowPaths.add(Constants.SERVER_URL+photoAttachmentBean.getPath());
            }
            // With no pictures, the list keeps whatever visibility the layout gives it.
            if(PicShowPaths.size()>0){
                recyclerView_pic.setVisibility(View.VISIBLE);
            }
        }

        atUserBeanList=moodDynamicBean.getCommentMentionedAccounts();

        LinearLayoutManager tempLinearLayoutManager = new LinearLayoutManager(context);
        tempLinearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView_pic.setLayoutManager(tempLinearLayoutManager);
        recyclerView_pic.setHasFixedSize(true);
        // The adapter gets these same list objects, so its deletions change what addCommentPic and
        // addComment later read.
        thumbnailAdapter=new EditPicAdapter(context,recyclerView_pic,picPaths,PicShowPaths);
        recyclerView_pic.setAdapter(thumbnailAdapter);

    }


    private void initTitleView() {
        tv_titleBar_title.setText(getString(R.string.write));
        tv_titleBar_title.setVisibility(View.VISIBLE);
        iv_titleBar_left.setVisibility(View.VISIBLE);
        iv_titleBar_right.setImageResource(R.mipmap.ic_send);
        iv_titleBar_right.setContentDescription("发送");
        iv_titleBar_right.setVisibility(View.VISIBLE);
    }

    private void initMoodBar() {
        try {
            mood_code = moodDynamicBean.getMood();
            // A code that matches no case leaves the layout's default icon and text, but both
            // views are still made visible below.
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

    @Event(value = R.id.iv_add_pic, type = View.OnClickListener.class)
    private void clickCameraIv(View view) {
        // Counts every shown image, server ones included; e.g. a limit of 9 with 3 shown lets the
        // picker return at most 6.
        int diff=MyApplication.getInstance().getMaxUploadFileCount()-PicShowPaths.size();
        if(diff<=0){
            ToastUtil.show(context,"您不能选择更多的图片了");
        }else{
            Intent intent = new Intent(context, PickOrTakeImageActivity.class);
            intent.putExtra(PickOrTakeImageActivity.KEY_PIC_MAX,diff);
            startActivity(intent);
        }

    }

    @Event(value = R.id.iv_titleBar_left, type = View.OnClickListener.class)
    private void clickcancelTv(View view) {
        checkExitFragment();
    }

    @Event(value = R.id.iv_titleBar_right, type = View.OnClickListener.class)
    private void clickSubmitBtn(View view) {
        newPostMood();
    }


    /**
     * Asks for confirmation when there is non-blank text or any picture, including pictures loaded
     * from the server; otherwise it closes at once.
     */
    private void checkExitFragment() {
        if (!TextUtils.isEmpty(et_body.getText().toString().trim())) {
            showExitDialog();
        } else if (PicShowPaths.size() > 0) {
            showExitDialog();
        } else {
            getActivity().finish();
        }
    }


    private void showExitDialog() {
        new AlertDialog.Builder(getActivity())
                .setTitle(R.string.goBack)
                .setMessage(R.string.exit_edit_tips)
                .setPositiveButton(R.string.confirm,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                getActivity().finish();

                            }
                        }).setNegativeButton(R.string.cancel, null).create()
                .show();
    }

    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onEvent(PicPathEvent picPathEvent) {
        for (String path : picPathEvent.getPathList()) {
            picPaths.add(path);
            PicShowPaths.add("file://"+path);
        }
        // The event's own list is emptied once its paths have been copied into both lists.
        picPathEvent.getPathList().clear();
        thumbnailAdapter.notifyDataSetChanged();

        if(PicShowPaths.size()>0){
            recyclerView_pic.setVisibility(View.VISIBLE);
        }else{
            recyclerView_pic.setVisibility(View.GONE);
        }

    }


    @Override
    protected boolean onBackPressed() {
        checkExitFragment();
        // Always consumes the back press; whether to leave is decided by checkExitFragment.
        return true;
    }

    private void newPostMood() {
        // The text is copied before filtering, because filterAtUserBeanList searches this field.
        comment = et_body.getText().toString();
        filterAtUserBeanList();
        // Stays visible until a success or failure handler dismisses it.
        loadingDialogFragment.show(fragmentManager, TAG, R.string.please_wait);
        // picPaths is also non-empty when only server images remain; addCommentPic then finds
        // nothing to upload and goes straight to addComment.
        if (picPaths.size() > 0) {
            addCommentPic();
        } else {
            addComment();
        }
    }

    private void filterAtUserBeanList() {
        try {
            List<MyCommentMentionedAccounts> deleteAtUserBeanList = new ArrayList<MyCommentMentionedAccounts>();
            for (MyCommentMentionedAccounts atUserBean : atUserBeanList) {
                if (!comment.contains(" @" + atUserBean.getUserName() + " ")) {
                    deleteAtUserBeanList.add(atUserBean);
                }
            }
            atUserBeanList.removeAll(deleteAtUserBeanList);
        } catch (Exception e) {

        }
    }

    /**
     * 添加评论图片
     */
    private void addCommentPic() {
        RequestParams params = new RequestParams(Constants.SERVER_URL + "/api/WhatsNew/UploadImage");
        params.setMultipart(true);
        boolean needUpdate = false;
        for (int i = 0; i < picPaths.size(); i++) {
            if(PicShowPaths.get(i).indexOf("file://")>=0){
                try {
                    File file = new File(picPaths.get(i));
                    params.addBodyParameter("file" + i, file, null);
                    needUpdate = true;
                } catch (Exception e) {
                }
            }
        }

        // With no local files there is no upload request, and the post is built from the original
        // attachments alone.
        if (needUpdate) {
            x.http().post(params, new Callback.CommonCallback<String>() {

                @Override
                public void onCancelled(CancelledException cex) {

                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    LogUtil.d(TAG, "add comment pic fail:  " + ex.toString());
                    addCommentPicFail(null);
                }

                @Override
                public void onFinished() {

                }

                @Override
                public void onSuccess(String result) {
                    try {
                        JSONObject resultJson = new JSONObject(result);
                        // A ResultCode of 0 means success; any other code shows the server's
                        // ResultMessage through addCommentPicFail.
                        if (resultJson.getInt("ResultCode") == 0) {
                            addCommentPicSuccess(resultJson);
                        } else {
                            addCommentPicFail(resultJson.getString("ResultMessage"));
                        }
                    } catch (Exception e) {
                        LogUtil.d(TAG, "add comment pic fail:  " + e.toString());
                        addCommentPicFail(null);
                    }
                }
            });
        } else {
            addComment();
        }
    }

    /**
     * 添加评论图片成功
     */
    private void addCommentPicSuccess(JSONObject resultJson) throws Exception {
        Gson gson = new Gson();
        String dataStr = resultJson.getJSONArray("Data").toString();
        Type listType = new TypeToken<List<PhotoAttachmentBean>>() {
        }.getType();

        // Clearing first keeps a second submit on this screen from sending the attachments of an
        // earlier upload twice.
        commentAttachments.clear();
        commentAttachments.addAll((List<PhotoAttachmentBean>) gson.fromJson(dataStr, listType));
        addComment();
    }

    /**
     * 添加评论图片失败
     */
    private void addCommentPicFail(String ResultMessage) {
        // A null or empty message shows a generic toast. Dismissing the dialog lets the user
        // submit again, and both picture lists are left as they were.
        if (TextUtils.isEmpty(ResultMessage)) {
            ToastUtil.show(context, "更新失败，请重试");
        } else {
            LogUtil.d(TAG, "add comment fail:  " + ResultMessage);
            ToastUtil.show(context, ResultMessage);
        }
        loadingDialogFragment.dismiss();
    }



    /**
     * 添加评论
     */
    private void addComment() {
        try {
            JSONObject jsonObject = new JSONObject();
            // The request identifies the entry by its id and record id and marks the record type
            // as a mood entry.
            jsonObject.put("MyUpdateID", newDynamicBean.getId());
            jsonObject.put("BizRecordID", newDynamicBean.getRecordId());
            jsonObject.put("BizRecordType", Constants.MOOD_DYNAMIC);
            jsonObject.put("CommentContent", comment);

            JSONArray atJArray = new JSONArray();
            for (MyCommentMentionedAccounts searchUserBean : atUserBeanList) {
                JSONObject searchUserJObject = new JSONObject();
                searchUserJObject.put("AccountID", searchUserBean.getAccountID());
                searchUserJObject.put("UserName", searchUserBean.getUserName());
                atJArray.put(searchUserJObject);
            }
            jsonObject.put("MyCommentMentionedAccounts", atJArray);

            // Combines the newly uploaded attachments, with the deleted flag the server returned,
            // and every original attachment with a flag computed below.
            JSONArray photoArray = new JSONArray();
            for (PhotoAttachmentBean photoBean : commentAttachments) {
                JSONObject photoObject = new JSONObject();
                photoObject.put("MyCommentID", photoBean.getMyCommentID());
                photoObject.put("AttachmentName", photoBean.getName());
                photoObject.put("SavedPath", photoBean.getPath());
                photoObject.put("ID", photoBean.getId());
                photoObject.put("IsDeleted", photoBean.isDeleted());

                photoArray.put(photoObject);
            }

            if(originalAttachments!=null){
                for(PhotoAttachmentBean photoAttachmentBean:originalAttachments){
                    JSONObject photoObject = new JSONObject();
                    photoObject.put("MyCommentID", photoAttachmentBean.getMyCommentID());
                    photoObject.put("AttachmentName", photoAttachmentBean.getName());
                    photoObject.put("SavedPath", photoAttachmentBean.getPath());
                    photoObject.put("ID", photoAttachmentBean.getId());
                    // An original stays if its raw path is still in picPaths. E.g. originals A and
                    // B, with B removed in the adapter, give A IsDeleted=false and B
                    // IsDeleted=true.
                    if(picPaths.contains(photoAttachmentBean.getPath())){
                        photoObject.put("IsDeleted", false);
                    }else{
                        photoObject.put("IsDeleted", true);
                    }

                    photoArray.put(photoObject);
                }
            }

            jsonObject.put("MyCommentAttachments", photoArray);

            PostCommentParams params = new PostCommentParams();
            // The body is the JSON text built above, sent with a JSON content type to the address
            // that PostCommentParams configures.
            params.addHeader("Content-Type", "application/json");
            params.setBodyContent(jsonObject.toString());
            x.http().post(params, new Callback.CommonCallback<String>() {
                @Override
                public void onSuccess(String result) {
                    try {
                        JSONObject resultJson = new JSONObject(result);
                        // Same result convention as the upload: ResultCode 0 is success, anything
                        // else carries a ResultMessage.
                        if (resultJson.getInt("ResultCode") == 0) {
                            addCommentSuccess();
                        } else {
                            addCommentFail(resultJson.getString("ResultMessage"));
                        }
                    } catch (Exception e) {
                        LogUtil.d(TAG, "add comment fail:  " + e.toString());
                        addCommentFail(null);
                    }
                }

                @Override
                public void onFinished() {
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    LogUtil.d(TAG, "add comment fail:  " + ex.toString());
                    addCommentFail(null);
                }

                @Override
                public void onCancelled(CancelledException cex) {
                }
            });
        } catch (Exception e) {

        }
    }

    /**
     * 添加评论成功
     */
    private void addCommentSuccess() throws Exception {
        // Posts RefreshDynamicEvent so that subscribers can reload the entry, then closes the
        // hosting activity.
        ToastUtil.show(context, "更新成功");
        loadingDialogFragment.dismiss();
        EventBus.getDefault().post(new RefreshDynamicEvent());
        getActivity().finish();
    }

    /**
     * 添加评论失败
     */
    private void addCommentFail(String ResultMessage) {
        // Unlike success, failure keeps the screen open with the user's edits intact so they can
        // retry.
        if (TextUtils.isEmpty(ResultMessage)) {
            ToastUtil.show(context, "提交失败，请重试");
        } else {
            LogUtil.d(TAG, "add comment fail:  " + ResultMessage);
            ToastUtil.show(context, ResultMessage);
        }

        loadingDialogFragment.dismiss();
    }
}
