/*
 * Edits the description, photos and mentioned accounts of a record taken from the application-wide
 * NewDynamicBean, then sends them to the server as a comment update. onlyFirstInitView copies
 * text, attachments and mentions from the first non-null of four sub-beans. EventBus events from
 * the photo picker and SearchFragment add photo paths and mentioned accounts while the fragment is
 * registered. On submit, new local photos are uploaded first as multipart form data. The uploaded
 * attachments and the original ones are then merged into one JSON body; on success a
 * RefreshDynamicEvent is posted and the activity finishes.
 */
package cn.com.sellalor.canceraide.page;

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
import cn.com.sellalor.canceraide.entity.PhotoAttachmentBean;
import cn.com.sellalor.canceraide.eventbus.NameItemClickEvent;
import cn.com.sellalor.canceraide.eventbus.PicPathEvent;
import cn.com.sellalor.canceraide.eventbus.RefreshDynamicEvent;
import cn.com.sellalor.canceraide.page.dynamic.EditPicAdapter;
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

@ContentView(R.layout.fragment_add_annotation)
public class AddAnnotationFragment extends BaseFragment {
    /**
     * Used both as the log tag and as the fragment tag when the loading dialog is shown.
     */
    private final String TAG = "AddAnnotationFragment";
    private LayoutInflater inflater;
    private int screenWidth = 0;
    /**
     * Default thumbnail width, replaced in onCreate when the screen width is known.
     */
    private int imageWidth = 200;
    private ThumbnailImageLoader imageLoader;
    /**
     * Index-aligned with picShowPaths. It holds a server-relative path for an original attachment
     * or an absolute file path for a newly picked photo. Both lists must grow together, or the
     * index-based upload loop would pair the wrong entries.
     */
    private ArrayList<String> picPaths = new ArrayList<>();
    private ArrayList<String> picShowPaths = new ArrayList<>();
    private EditPicAdapter thumbnailAdapter;
    private NewDynamicBean newDynamicBean;
    private LoadingDialogFragment loadingDialogFragment;
    /**
     * Working copy of the text. It is written back into et_body on every onStart, so it must be
     * refreshed from the edit box before leaving for another screen.
     */
    private String comment = "";
    /**
     * Never null once onlyFirstInitView has run. It is filtered against the text before sending.
     */
    private List<MyCommentMentionedAccounts> atUserBeanList;//at的好友
    /**
     * Filled only from the upload response and cleared before each fill, so a second submit does
     * not duplicate entries.
     */
    private List<PhotoAttachmentBean> commentAttachments = new ArrayList<>();
    /**
     * Attachments the record had when opened. May be null if the chosen sub-bean has none.
     */
    private List<PhotoAttachmentBean> originalAttachments;
    String name;

    @ViewInject(R.id.iv_titleBar_left)
    ImageView iv_titleBar_left;
    @ViewInject(R.id.et_body)
    EditText et_body;
    @ViewInject(R.id.recyclerView_pic)
    RecyclerView recyclerView_pic;
    @ViewInject(R.id.tv_titleBar_title)
    TextView tv_titleBar_title;
    @ViewInject(R.id.iv_titleBar_right)
    ImageView iv_titleBar_right;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered here and unregistered in onDestroy. Events posted while another screen is on
        // top therefore still reach this fragment.
        EventBus.getDefault().register(AddAnnotationFragment.this);
        imageLoader = new ThumbnailImageLoader(context);
        loadingDialogFragment = new LoadingDialogFragment();
        screenWidth = Utils.getScreenWidth(context);
        // For example, a 1080-pixel-wide screen gives 1080 / 6 = 180. A width of 0 keeps the
        // default of 200.
        if (screenWidth != 0) imageWidth = screenWidth / 6;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public void onlyFirstInitView() {
        initTitleView();
        // Precondition: the shared bean must be set before this screen opens. A null here throws
        // NullPointerException on the next line.
        newDynamicBean = MyApplication.getInstance().getDynamicBean();
        // Only the first non-null sub-bean in this order is read. If none is set, the text stays
        // "", the mentions start empty and no thumbnails are added.
        if (newDynamicBean.getSymptomDynamicBean() != null) {
            comment = newDynamicBean.getSymptomDynamicBean().getDescription();
            originalAttachments = newDynamicBean.getSymptomDynamicBean().getAttachments();
            atUserBeanList = newDynamicBean.getSymptomDynamicBean().getCommentMentionedAccounts();
        } else if (newDynamicBean.getConditionBean() != null) {
            comment = newDynamicBean.getConditionBean().getDescription();
            originalAttachments = newDynamicBean.getConditionBean().getAttachments();
            atUserBeanList = newDynamicBean.getConditionBean().getCommentMentionedAccounts();
        } else if (newDynamicBean.getRegisterDynamicBean() != null) {
            comment = newDynamicBean.getRegisterDynamicBean().getDescription();
            originalAttachments = newDynamicBean.getRegisterDynamicBean().getAttachments();
            atUserBeanList = newDynamicBean.getRegisterDynamicBean().getCommentMentionedAccounts();
        } else if (newDynamicBean.getTreatmentBean() != null) {
            comment = newDynamicBean.getTreatmentBean().getDescription();
            originalAttachments = newDynamicBean.getTreatmentBean().getAttachments();
            atUserBeanList = newDynamicBean.getTreatmentBean().getCommentMentionedAccounts();
        }
        if (atUserBeanList == null) atUserBeanList = new ArrayList<>();
        if (originalAttachments != null) {
            // Each original attachment adds one entry to both lists at the same index, keeping
            // them aligned.
            for (PhotoAttachmentBean photoAttachmentBean : originalAttachments) {
                picPaths.add(photoAttachmentBean.getPath());
                picShowPaths.add(Constants.SERVER_URL + photoAttachmentBean.getPath());
            }
            // The picture strip is made visible only when at least one thumbnail exists.
            if (picShowPaths.size() > 0) recyclerView_pic.setVisibility(View.VISIBLE);
        }
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context);
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView_pic.setLayoutManager(linearLayoutManager);
        recyclerView_pic.setHasFixedSize(true);
        // The adapter is built over the same two path lists that the event handler and the upload
        // loop read.
        thumbnailAdapter = new EditPicAdapter(context, recyclerView_pic, picPaths, picShowPaths);
        recyclerView_pic.setAdapter(thumbnailAdapter);
    }

    @Override
    public void onStart() {
        super.onStart();
        // This runs on every start, not only the first. Text saved by clickCameraIv or rewritten
        // by the mention event reappears after returning from another screen.
        et_body.setText(comment);
        et_body.setFocusable(true);
        et_body.setFocusableInTouchMode(true);
        et_body.requestFocus();
        et_body.requestFocusFromTouch();
        // Moves the cursor to the end of the restored text. It is skipped for empty text.
        if (!TextUtils.isEmpty(comment)) et_body.setSelection(comment.length());
    }

    //初始化titleBar
    private void initTitleView() {
        tv_titleBar_title.setText(getString(R.string.write));
        tv_titleBar_title.setVisibility(View.VISIBLE);
        iv_titleBar_right.setImageResource(R.mipmap.ic_send);
        iv_titleBar_right.setContentDescription("发送");
        iv_titleBar_right.setVisibility(View.VISIBLE);
        iv_titleBar_left.setVisibility(View.VISIBLE);
    }

    //点击拍摄
    @Event(value = R.id.iv_addPic, type = View.OnClickListener.class)
    private void clickCameraIv(View view) {
        // Saved before leaving so that onStart restores what was typed.
        comment = et_body.getText().toString();
        // Remaining slots equal the app-wide maximum minus the thumbnails already shown. For
        // example, a maximum of 9 with 3 shown allows 6. A result of zero or less only shows a
        // toast.
        int maxUploadCount = MyApplication.getInstance().getMaxUploadFileCount() - picShowPaths.size();
        if (maxUploadCount <= 0)
            ToastUtil.show(context, "您不能选择更多的图片了");
        else {
            Intent intent = new Intent(context, PickOrTakeImageActivity.class);
            intent.putExtra(PickOrTakeImageActivity.KEY_PIC_MAX, maxUploadCount);
            startActivity(intent);
        }
    }

    //点击取消btn
    @Event(value = R.id.tv_titleBar_left, type = View.OnClickListener.class)
    private void clickcancelTv(View view) {
        checkExitFragment();
    }

    //点击提交btn
    @Event(value = R.id.iv_titleBar_right, type = View.OnClickListener.class)
    private void submitClick(View view) {
        comment = et_body.getText().toString();
        // Mentions are pruned before any request, so both the upload path and the direct path send
        // the same list.
        filterAtUserBeanList();
        loadingDialogFragment.show(fragmentManager, TAG, R.string.please_wait);
        // Any photo, new or original, goes through addCommentPic. That method falls back to
        // addComment itself when no photo is new.
        if (picPaths.size() > 0)
            addCommentPic();
        else
            addComment();
    }

    //点击艾特btn
    @Event(value = R.id.iv_addAt, type = View.OnClickListener.class)
    private void jumpToAt(View view) {
        jumpToFragment(R.id.fl_root, new SearchFragment());
    }

    //检查是否可以退出Fragment
    private void checkExitFragment() {
        // Finishes at once only when the trimmed text is blank and no thumbnails remain. Otherwise
        // it asks for confirmation first.
        if (!TextUtils.isEmpty(et_body.getText().toString().trim()))
            showExitDialog();
        else if (picShowPaths.size() > 0)
            showExitDialog();
        else
            getActivity().finish();
    }

    //退出提示
    private void showExitDialog() {
        new AlertDialog.Builder(getActivity())
                .setTitle(R.string.goBack)
                .setMessage(R.string.exit_edit_tips)
                .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        getActivity().finish();
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .create()
                .show();
    }

    //返回键Listener
    @Override
    protected boolean onBackPressed() {
        // The back key goes through the same discard check as the cancel button.
        checkExitFragment();
        return true;
    }

    //接受item点击
    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onEvent(NameItemClickEvent event) {
        // Duplicate mentions are rejected through contains, which relies on
        // MyCommentMentionedAccounts.equals.
        MyCommentMentionedAccounts myCommentMentionedAccounts = new MyCommentMentionedAccounts();
        myCommentMentionedAccounts.setAccountID(event.accountID);
        myCommentMentionedAccounts.setUserName(event.userName);
        if (!atUserBeanList.contains(myCommentMentionedAccounts))
            atUserBeanList.add(myCommentMentionedAccounts);
        name = myCommentMentionedAccounts.getUserName();
        // Prepends " @name " to the current text. For example, name "Li" and text "hi" give " @Li
        // hi". The spacing matches the pattern that filterAtUserBeanList searches for. The new
        // text reaches the edit box when onStart runs.
        comment = " @" + name + " " + et_body.getText().toString();
    }

    //接收 添加预览照片
    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onEvent(PicPathEvent event) {
        for (String pathStr : event.getPathList()) {
            picPaths.add(pathStr);
            picShowPaths.add("file://" + pathStr);
        }
        thumbnailAdapter.notifyDataSetChanged();
        // Visibility follows the list size after the additions.
        if (picShowPaths.size() > 0)
            recyclerView_pic.setVisibility(View.VISIBLE);
        else
            recyclerView_pic.setVisibility(View.GONE);
    }

    //整理@的好友
    private void filterAtUserBeanList() {
        // Keeps only accounts whose " @name " still appears in the text. For example, if the user
        // deletes "@Li ", Li is dropped. Removals are collected first and applied with removeAll,
        // because removing inside the for-each loop would throw ConcurrentModificationException.
        // Any exception leaves the list as it is.
        try {
            List<MyCommentMentionedAccounts> deleteAtUserBeanList = new ArrayList<>();
            for (MyCommentMentionedAccounts myCommentMentionedAccounts : atUserBeanList) {
                if (!(comment.contains(" @" + myCommentMentionedAccounts.getUserName() + " "))) {
                    deleteAtUserBeanList.add(myCommentMentionedAccounts);
                }
            }
            atUserBeanList.removeAll(deleteAtUserBeanList);
        } catch (Exception e) {
        }
    }

    @Override
    public void onDestroy() {
        // Clears the shared bean that onlyFirstInitView and addComment read. The unregister call
        // pairs with the register call in onCreate.
        MyApplication.getInstance().setDynamicBean(null);
        EventBus.getDefault().unregister(AddAnnotationFragment.this);
        super.onDestroy();
    }

    //添加了图片的评论
    //添加附件
    private void addCommentPic() {
        // Multipart form upload of the new photos only.
        RequestParams params = new RequestParams(Constants.SERVER_URL + "/api/WhatsNew/UploadImage");
        params.setMultipart(true);//设置可以像一个 form 一样上传多个参数.
        boolean needUpdate = false;
        for (int i = 0; i < picPaths.size(); i++) {
            if (picShowPaths.get(i).indexOf("file://") >= 0) {
                try {
                    File file = new File(picPaths.get(i));
                    params.addBodyParameter("file" + i, file, null);
                    needUpdate = true;
                } catch (Exception e) {
                }
            }
        }
        // If no new photo was added, the upload is skipped and the comment is posted with the
        // original attachments only.
        if (needUpdate) {
            x.http().post(params, new Callback.CommonCallback<String>() {

                @Override
                public void onSuccess(String result) {
                    try {
                        JSONObject resultJson = new JSONObject(result);
                        // A ResultCode of 0 means success. Any other code passes the server's
                        // ResultMessage to the failure handler. Parse errors pass null, which
                        // shows the generic message.
                        if (resultJson.getInt("ResultCode") == 0) {
                            addCommentPicSuccess(resultJson);
                        } else {
                            addCommentPicFail(resultJson.getString("ResultMessage"));
                        }
                    } catch (Exception ex) {
                        LogUtil.d(TAG, "add comment pic fail:  " + ex.toString());
                        addCommentPicFail(null);
                    }
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    LogUtil.d(TAG, "add comment pic fail:  " + ex.toString());
                    addCommentPicFail(null);
                }

                @Override
                public void onCancelled(Callback.CancelledException cex) {

                }

                @Override
                public void onFinished() {

                }
            });
        } else {
            addComment();
        }
    }

    /**
     * The Data array is parsed with Gson into PhotoAttachmentBean objects and replaces
     * commentAttachments, then the comment itself is posted. Any parse exception propagates to the
     * caller's catch, which reports a failure.
     */
    private void addCommentPicSuccess(JSONObject resultJson) throws Exception {
        Gson gson = new Gson();
        String dataStr = resultJson.getJSONArray("Data").toString();
        Type type = new TypeToken<List<PhotoAttachmentBean>>() {
        }.getType();
        commentAttachments.clear();
        commentAttachments.addAll((List<PhotoAttachmentBean>) gson.fromJson(dataStr, type));
        addComment();
    }

    /**
     * A null or empty message shows a generic toast. Otherwise the server message is logged and
     * shown. Either way the loading dialog is dismissed so the user can submit again.
     */
    private void addCommentPicFail(String message) {
        if (TextUtils.isEmpty(message)) {
            ToastUtil.show(context, "添加失败，请重试");
        } else {
            LogUtil.d(TAG, "add comment fail:  " + message);
            ToastUtil.show(context, message);
        }
        loadingDialogFragment.dismiss();
    }

    //添加评论
    private void addComment() {
        try {
            // The shared bean is read again here, not the field, so it must still be set when this
            // runs after an upload.
            NewDynamicBean newDynamicBean = MyApplication.getInstance().getDynamicBean();
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("ID", 0);
            jsonObject.put("MyUpdateID", newDynamicBean.getId());
            jsonObject.put("BizRecordID", newDynamicBean.getRecordId());
            jsonObject.put("BizRecordType", newDynamicBean.getRecordType());
            // The text is sent with its " @name " markers included.
            jsonObject.put("CommentContent", comment);
            //json string for at user
            JSONArray atJArray = new JSONArray();
            JSONObject searchUserJObject;
            for (MyCommentMentionedAccounts searchUserBean : atUserBeanList) {
                searchUserJObject = new JSONObject();
                searchUserJObject.put("AccountID", searchUserBean.getAccountID());
                searchUserJObject.put("UserName", searchUserBean.getUserName());
                atJArray.put(searchUserJObject);
            }
            jsonObject.put("MyCommentMentionedAccounts", atJArray);
            //json string for attachment
            JSONArray photoArray = new JSONArray();
            JSONObject photoObject;
            // Newly uploaded attachments are sent with the IsDeleted flag returned by the upload.
            for (PhotoAttachmentBean photoBean : commentAttachments) {
                photoObject = new JSONObject();
                photoObject.put("MyCommentID", photoBean.getMyCommentID());
                photoObject.put("AttachmentName", photoBean.getName());
                photoObject.put("SavedPath", photoBean.getPath());
                photoObject.put("ID", photoBean.getId());
                photoObject.put("IsDeleted", photoBean.isDeleted());
                photoArray.put(photoObject);
            }
            // Every original attachment is sent. IsDeleted is true only when its path is no longer
            // in picPaths. For example, if an original thumbnail's path has left the list, that
            // attachment is sent as deleted.
            if (originalAttachments != null) {
                for (PhotoAttachmentBean photoBean : originalAttachments) {
                    photoObject = new JSONObject();
                    photoObject.put("MyCommentID", photoBean.getMyCommentID());
                    photoObject.put("AttachmentName", photoBean.getName());
                    photoObject.put("SavedPath", photoBean.getPath());
                    photoObject.put("ID", photoBean.getId());
                    if (picPaths.contains(photoBean.getPath()))
                        photoObject.put("IsDeleted", false);
                    else
                        photoObject.put("IsDeleted", true);
                    photoArray.put(photoObject);
                }
            }
            jsonObject.put("MyCommentAttachments", photoArray);
            PostCommentParams params = new PostCommentParams();
            // The whole comment travels as one JSON string body, not as form fields.
            params.addHeader("Content-Type", "application/json");
            params.setBodyContent(jsonObject.toString());
            // Uses the same result-code handling as the upload callback.
            x.http().post(params,
                    new Callback.CommonCallback<String>() {

                        @Override
                        public void onSuccess(String result) {
                            try {
                                JSONObject resultJson = new JSONObject(result);
                                if (resultJson.getInt("ResultCode") == 0) {
                                    addCommentSuccess(resultJson);
                                } else {
                                    addCommentFail(resultJson.getString("ResultMessage"));
                                }
                            } catch (Exception ex) {
                                LogUtil.d(TAG, "add comment fail:  " + ex.toString());
                                addCommentFail(null);
                            }
                        }

                        @Override
                        public void onError(Throwable ex, boolean isOnCallback) {
                            LogUtil.d(TAG, "add comment fail:  " + ex.toString());
                            addCommentFail(null);
                        }

                        @Override
                        public void onCancelled(Callback.CancelledException cex) {

                        }

                        @Override
                        public void onFinished() {

                        }
                    });
        } catch (Exception e) {
        }
    }

    /**
     * Dismisses the dialog and broadcasts RefreshDynamicEvent so subscribers can reload, then
     * closes the host activity.
     */
    private void addCommentSuccess(JSONObject resultJson) throws Exception {
        ToastUtil.show(context, "更新成功");
        loadingDialogFragment.dismiss();
        EventBus.getDefault().post(new RefreshDynamicEvent());
        getActivity().finish();
    }

    /**
     * Same message rules as addCommentPicFail, with a failure text for the update step.
     */
    private void addCommentFail(String message) {
        if (TextUtils.isEmpty(message)) {
            ToastUtil.show(context, "更新失败，请重试");
        } else {
            LogUtil.d(TAG, "add comment fail:  " + message);
            ToastUtil.show(context, message);
        }
        loadingDialogFragment.dismiss();
    }

}
