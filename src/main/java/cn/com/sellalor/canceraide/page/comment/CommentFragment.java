/*
 * Shows one patient update with its comments and lets the user add a new comment or edit an
 * existing one, with optional @mentions and pictures. The update comes from the application-wide
 * holder in MyApplication or, when the arguments carry a positive record id, from the MyUpdates
 * request. In both cases bodyList is rebuilt as the update, then the comment count, then the
 * comments, and handed to CommentAdapter. Sending runs submitClick, then addCommentPic when
 * pictures are attached, then addComment to post the JSON body, then addCommentSuccess to patch
 * the shared update and reset the form. EventBus events bring in mentions, picked pictures and the
 * comment to edit, and the picking flag limits the first two to requests this page started.
 */
package cn.com.sellalor.canceraide.page.comment;

import cn.com.sellalor.canceraide.constant.Constants;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.sellalor.canceraide.R;
import cn.com.sellalor.canceraide.base.BaseFragment;
import cn.com.sellalor.canceraide.base.MyApplication;
import cn.com.sellalor.canceraide.bean.DynamicBean;
import cn.com.sellalor.canceraide.entity.CommentBean;
import cn.com.sellalor.canceraide.entity.MyCommentMentionedAccounts;
import cn.com.sellalor.canceraide.entity.NewDynamicBean;
import cn.com.sellalor.canceraide.entity.PhotoAttachmentBean;
import cn.com.sellalor.canceraide.eventbus.EditCommentEvent;
import cn.com.sellalor.canceraide.eventbus.NameItemClickEvent;
import cn.com.sellalor.canceraide.eventbus.PicPathEvent;
import cn.com.sellalor.canceraide.eventbus.RefreshDynamicEvent;
import cn.com.sellalor.canceraide.page.SearchFragment;
import cn.com.sellalor.canceraide.page.dynamic.EditPicAdapter;
import cn.com.sellalor.canceraide.page.dynamic.ParseDynamicBean;
import cn.com.sellalor.canceraide.requestParams.PostCommentParams;
import cn.com.sellalor.canceraide.util.LogUtil;
import cn.com.sellalor.canceraide.util.ToastUtil;
import cn.com.sellalor.canceraide.util.Utils;
import cn.com.sellalor.canceraide.widget.album.PickOrTakeImageActivity;
import cn.com.sellalor.canceraide.widget.fragment_dialog.LoadingDialogFragment;
import cn.com.sellalor.canceraide.widget.fragment_dialog.ShapeDialogFragment;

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

/**
 * xUtils annotations bind the layout: ContentView sets it, ViewInject fills the view fields and
 * Event wires the click methods, so the private click handlers below have no direct callers in
 * this class.
 */
@ContentView(R.layout.fragment_comment)
public class CommentFragment extends BaseFragment {
    /**
     * Labels log lines and is also the tag passed when the loading dialog is shown.
     */
    private final String TAG = "CommentFragment";
    @ViewInject(R.id.iv_titleBar_left)
    ImageView iv_titleBar_left;
    @ViewInject(R.id.tv_titleBar_title)
    TextView tv_titleBar_title;
    @ViewInject(R.id.iv_titleBar_right)
    ImageView iv_titleBar_right;
    @ViewInject(R.id.recyclerView_pic)
    RecyclerView recyclerView_pic;
    @ViewInject(R.id.recyclerView_comment_list)
    RecyclerView recyclerView_comment_list;
    @ViewInject(R.id.et_comment)
    EditText et_comment;

    private LoadingDialogFragment loadingDialogFragment;
    private ShapeDialogFragment shapeDialogFragment;
    private CommentAdapter commentAdapter;
    private EditPicAdapter thumbnailAdapter;

    /**
     * Holds the user name of the most recent mention, set in the NameItemClickEvent handler.
     */
    String name;
    /**
     * Working copy of the input text; later starts write it back into et_comment, so it must be up
     * to date before the page is left, as jumpToselectPic does.
     */
    private String comment = "";
    private List<MyCommentMentionedAccounts> atUserBeanList = new ArrayList<>();
    private ArrayList<String> picPaths = new ArrayList<>();
    private ArrayList<String> picShowPaths = new ArrayList<>();
    /**
     * Attachments returned by the upload request; they are sent as new attachments and cleared
     * after a successful post.
     */
    private List<PhotoAttachmentBean> commentAttachments = new ArrayList<>();
    /**
     * Attachments of the comment being edited; each is sent again, with IsDeleted set by whether
     * its path is still in picPaths.
     */
    private List<PhotoAttachmentBean> originalAttachments;
    /**
     * Rows for CommentAdapter: index 0 is the update, index 1 is the comment count as an Integer,
     * and the comments follow in order.
     */
    private List<Object> bodyList = new ArrayList<>();

    /**
     * Comment chosen through EditCommentEvent; its ids replace the update's ids in the posted body
     * while isEditMode is true.
     */
    private CommentBean editCommentBean;
    /**
     * Separates the first onStart, which puts focus on the title, from later ones, which restore
     * comment into the input.
     */
    private boolean firstStart = true;
    /**
     * Update id read from the arguments; it stays -1 until read, and zero or less means the cached
     * update is shown.
     */
    private int recordId = -1;
    public boolean isEditMode = false;
    private boolean picking = false; // this page asked for the mention or picture (not a page opened over it)

    /**
     * Registers here and unregisters in onDestroy, so events reach the fragment for its whole
     * life, including while another page covers it; the two dialogs are made once and shared with
     * CommentAdapter.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
        loadingDialogFragment = new LoadingDialogFragment();
        shapeDialogFragment = new ShapeDialogFragment();
    }

    /**
     * Both adapters are built before the data is loaded, because the cached branch notifies
     * commentAdapter directly.
     */
    @Override
    public void onlyFirstInitView() {
        initTitleBar();
        initThumbnailRecyclerView();
        initBody();
        try {
            // A positive id fetches the update from the server; otherwise the update already
            // stored in MyApplication is shown, so an id of 0 takes the else branch.
            recordId = getArguments().getInt(Constants.OTHER_STR_KEY, 0);
            if (recordId > 0) {
                getNetData();
            } else {
                // The same three-part row layout is rebuilt in getNetData and in
                // addCommentSuccess, so all three places must stay in step with CommentAdapter.
                bodyList.add(MyApplication.getInstance().getDynamicBean());
                bodyList.add(MyApplication.getInstance().getDynamicBean().getComments().size());
                bodyList.addAll(MyApplication.getInstance().getDynamicBean().getComments());
                commentAdapter.notifyDataSetChanged();
            }
        } catch (Exception e) {
        }
    }

    public void jump(int id, BaseFragment fragment) {
        jumpToFragment(id, fragment);
    }  //这个方法是可以跨包调用的

    /**
     * Clears picking each time the page becomes visible, so mention and picture events only count
     * between the tap that opened a picker and the return here.
     */
    @Override
    public void onStart() {
        super.onStart();
        picking = false;
        if (!firstStart) {
            // On a return, writes back comment, which a mention may have prefixed with " @name ",
            // and puts the cursor at its end.
            et_comment.setText(comment);

            et_comment.setFocusable(true);
            et_comment.setFocusableInTouchMode(true);
            et_comment.requestFocus();
            et_comment.requestFocusFromTouch();
            et_comment.setSelection(comment.length());
        } else {
            // On the first start, focus goes to the title instead of the input.
            tv_titleBar_title.setFocusable(true);
            tv_titleBar_title.setFocusableInTouchMode(true);
            tv_titleBar_title.requestFocus();
            tv_titleBar_title.requestFocusFromTouch();
        }
        firstStart = false;
    }

    private void initTitleBar() {
        tv_titleBar_title.setText(getString(R.string.comment));
        tv_titleBar_title.setVisibility(View.VISIBLE);
        iv_titleBar_left.setVisibility(View.VISIBLE);
        // The right title icon is the send button; its clicks go to submitClick.
        iv_titleBar_right.setImageResource(R.mipmap.ic_send);
        iv_titleBar_right.setContentDescription("发送");
        iv_titleBar_right.setVisibility(View.VISIBLE);
    }

    private void initThumbnailRecyclerView() {
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context);
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);//设置为横向
        recyclerView_pic.setLayoutManager(linearLayoutManager);
        recyclerView_pic.setHasFixedSize(true);
        // The adapter gets the two path lists themselves, so later additions or clears here show
        // up after notifyDataSetChanged.
        thumbnailAdapter = new EditPicAdapter(context, recyclerView_pic, picPaths, picShowPaths);
        recyclerView_pic.setAdapter(thumbnailAdapter);
    }

    private void initBody() {
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);//设置为纵向
        recyclerView_comment_list.setLayoutManager(linearLayoutManager);
        // CommentAdapter receives the shared dialogs, the fragment manager and this fragment.
        commentAdapter = new CommentAdapter(context, bodyList, shapeDialogFragment, loadingDialogFragment, fragmentManager, this);
        recyclerView_comment_list.setAdapter(commentAdapter);
    }

    /**
     * Loads one update by id; on success it replaces MyApplication's update and rebuilds bodyList,
     * and on any failure it offers a retry.
     */
    private void getNetData() {
        RequestParams params = new RequestParams(Constants.SERVER_URL + "/api/Patient/MyUpdates");
        params.addQueryStringParameter("MyUpdateID", String.valueOf(recordId));
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    Gson gson = new Gson();
                    DynamicBean dynamicBean = gson.fromJson(result, DynamicBean.class);
                    if (dynamicBean.getResultCode() == 0) {
                        // Only the first update in the response list is used.
                        NewDynamicBean newDynamicBean = dynamicBean.getNewDynamicBeanList().get(0);
                        // Maps the record type to a parse routine; a type that matches none of the
                        // five constants leaves type at -1, so no routine runs, but the update is
                        // still shown.
                        int type = -1;
                        switch (newDynamicBean.getRecordType()) {
                            case Constants.REGISTER_DYNAMIC:
                                type = 1;
                                break;
                            case Constants.SYMPTOM_DYNAMIC:
                                type = 2;
                                break;
                            case Constants.CONDITION_DYNAMIC:
                                type = 3;
                                break;
                            case Constants.TREATMENT_DYNAMIC:
                                type = 4;
                                break;
                            case Constants.MOOD_DYNAMIC:
                                type = 0;
                                break;
                        }
                        switch (type) {
                            case 0:
                                ParseDynamicBean.parseMoodDynamic(newDynamicBean);
                                break;
                            case 1:
                                ParseDynamicBean.parseRegisterDynamic(newDynamicBean);
                                break;
                            case 2:
                                ParseDynamicBean.parseSymptomDynamic(newDynamicBean);
                                break;
                            case 3:
                                ParseDynamicBean.parseConditionDynamic(newDynamicBean);
                                break;
                            case 4:
                                ParseDynamicBean.parseTreatmentDynamic(newDynamicBean);
                                break;
                        }
                        // Stores the parsed update as the shared one, which addComment and
                        // addCommentSuccess read later.
                        MyApplication.getInstance().setDynamicBean(newDynamicBean);
                        bodyList.clear();
                        bodyList.add(newDynamicBean);
                        bodyList.add(newDynamicBean.getComments().size());
                        bodyList.addAll(newDynamicBean.getComments());
                        getNetDataSuccess();
                    } else {
                        getNetDataFail(dynamicBean.getResultMessage(), null);
                    }
                } catch (Exception e) {
                    // Parse errors, including an empty update list, are handled the same way as a
                    // failed request.
                    getNetDataFail(null, e.toString());
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                getNetDataFail(null, ex.toString());
            }

            @Override
            public void onCancelled(CancelledException cex) {
            }

            @Override
            public void onFinished() {
            }
        });
    }

    private void getNetDataSuccess() {
        commentAdapter.notifyDataSetChanged();
    }

    /**
     * Logs the server message when one is given, else the exception text, then asks the user to
     * retry or to leave.
     */
    private void getNetDataFail(String msg, String exceptionStr) {
        if (msg == null) {
            LogUtil.d(TAG, "get data fail:" + exceptionStr);
        } else {
            LogUtil.d(TAG, "get data fail:" + msg);
        }
        if (getActivity() == null) { // 已离开页面
            return;
        }
        new AlertDialog.Builder(getActivity())
                .setTitle(R.string.tips)
                .setMessage(R.string.net_fail_retry)
                .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Retry repeats the whole request, so each further failure opens a new
                        // dialog.
                        getNetData();
                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Cancel closes the hosting activity, not only this fragment.
                        getActivity().finish();
                    }
                }).create().show();
    }

    /**
     * Opens SearchFragment over the page; the chosen account comes back through
     * NameItemClickEvent.
     */
    @Event(value = R.id.tv_at, type = View.OnClickListener.class)
    private void jumpToAt(View view) {
        picking = true;
        jumpToFragment(R.id.fl_root, new SearchFragment());
    }

    @Event(value = R.id.tv_pic, type = View.OnClickListener.class)
    private void jumpToselectPic(View view) {
        // Saves the typed text first, because onStart writes comment back into the input on
        // return.
        comment = et_comment.getText().toString();
        // Remaining slots are the app-wide limit minus the pictures already attached; for example
        // a limit of 9 with 3 shown gives 6, and 9 shown gives 0 and a toast.
        int maxCount = MyApplication.getInstance().getMaxUploadFileCount() - picShowPaths.size();
        if (maxCount <= 0) {
            ToastUtil.show(context, "您不能选择更多的图片了");
        } else {
            Intent intent = new Intent(context, PickOrTakeImageActivity.class);
            intent.putExtra("pic_max", maxCount);
            picking = true;
            // Picked paths come back through PicPathEvent.
            startActivity(intent);
        }
    }

    @Event(value = R.id.tv_cancel, type = View.OnClickListener.class)
    private void clickcancelTv(View view) {
        getActivity().finish();
    }

    @Event(value = R.id.iv_titleBar_right, type = View.OnClickListener.class)
    private void submitClick(View view) {
        comment = et_comment.getText().toString();
        // Requires text or at least one picture, so empty text with one picture is still sent.
        if (TextUtils.isEmpty(comment) && (picPaths == null || picPaths.size() <= 0)) {
            ToastUtil.show(context, "请编写评论内容");
        } else {
            // Mentions are filtered against the final text before the body is built.
            filterAtUserBeanList();
            loadingDialogFragment.show(fragmentManager, TAG, R.string.please_wait);
            // With pictures, the upload runs first and addComment is called from its success path.
            if (picPaths.size() > 0) {
                addCommentPic();
            } else {
                addComment();
            }
        }
    }

    private void addCommentPic() {
        RequestParams params = new RequestParams(Constants.SERVER_URL + "/api/WhatsNew/UploadImage");
        params.setMultipart(true);
        boolean needUpdate = false;
        // only local pictures ("file://") need uploading
        for (int i = 0; i < picPaths.size(); i++) {
            // Index i is shared by both lists and kept in the part name, so with a server picture
            // at 0 and a local one at 1 the only part is "file1".
            if (picShowPaths.get(i).indexOf("file://") >= 0) {
                try {
                    File file = new File(picPaths.get(i));
                    params.addBodyParameter("file" + i, file, null);
                    needUpdate = true;
                } catch (Exception e) {
                }
            }
        }
        // When there is no local picture, as in an edit that kept only server pictures, the
        // comment is posted straight away.
        if (needUpdate) {
            x.http().post(params, new Callback.CommonCallback<String>() {
                @Override
                public void onSuccess(String result) {
                    try {
                        JSONObject resultJson = new JSONObject(result);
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
        } else {
            addComment();
        }
    }

    /**
     * Replaces commentAttachments with the Data array of the upload response, then posts the
     * comment; a parse exception here reaches the caller's catch and addCommentPicFail.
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
     * Shows the server message, or a generic retry toast when there is none, and closes the
     * loading dialog so the user can send again.
     */
    private void addCommentPicFail(String msg) {
        if (TextUtils.isEmpty(msg)) {
            ToastUtil.show(context, "添加失败，请重试");
        } else {
            LogUtil.d(TAG, "add comment fail:  " + msg);
            ToastUtil.show(context, msg);
        }
        loadingDialogFragment.dismiss();
    }

    /**
     * Builds the JSON body by hand and posts it with PostCommentParams.
     */
    private void addComment() {
        try {//防止null报错
            // Any exception while building the body ends in addCommentFail, which also closes the
            // loading dialog.
            NewDynamicBean bean = MyApplication.getInstance().getDynamicBean();
            JSONObject jsonObject = new JSONObject();
            // An edit sends the comment's own ID with its update and record ids; a new comment has
            // no ID and takes its ids from the shared update.
            if (isEditMode) {
                jsonObject.put("ID", editCommentBean.getId());
                jsonObject.put("MyUpdateID", editCommentBean.getMyUpdateID());
                jsonObject.put("BizRecordID", editCommentBean.getRecordID());
            } else {
                jsonObject.put("MyUpdateID", bean.getId());
                jsonObject.put("BizRecordID", bean.getRecordId());
            }
            jsonObject.put("BizRecordType", "KM.PatientsLikeMe.Persistence.MyComment");
            jsonObject.put("CommentContent", comment);

            JSONArray atJArray = new JSONArray();
            // Each mention becomes an object with AccountID and UserName.
            for (MyCommentMentionedAccounts searchUserBean : atUserBeanList) {
                JSONObject searchUserJObject = new JSONObject();
                searchUserJObject.put("AccountID", searchUserBean.getAccountID());
                searchUserJObject.put("UserName", searchUserBean.getUserName());
                atJArray.put(searchUserJObject);
            }
            jsonObject.put("MyCommentMentionedAccounts", atJArray);

            JSONArray photoArray = new JSONArray();
            // Newly uploaded pictures go first, with the flags the upload returned.
            for (PhotoAttachmentBean photoBean : commentAttachments) {
                JSONObject photoObject = new JSONObject();
                photoObject.put("MyCommentID", photoBean.getMyCommentID());
                photoObject.put("AttachmentName", photoBean.getName());
                photoObject.put("SavedPath", photoBean.getPath());
                photoObject.put("ID", photoBean.getId());
                photoObject.put("IsDeleted", photoBean.isDeleted());
                photoArray.put(photoObject);
            }
            // In edit mode every original picture is sent again, and one whose path is no longer
            // in picPaths is marked deleted; for example, originals A and B with only A left in
            // picPaths send A as kept and B with IsDeleted true.
            if (isEditMode && originalAttachments != null) {
                for (PhotoAttachmentBean photoBean : originalAttachments) {
                    JSONObject photoObject = new JSONObject();
                    photoObject.put("MyCommentID", photoBean.getMyCommentID());
                    photoObject.put("AttachmentName", photoBean.getName());
                    photoObject.put("SavedPath", photoBean.getPath());
                    photoObject.put("ID", photoBean.getId());
                    if (picPaths.contains(photoBean.getPath())) {
                        photoObject.put("IsDeleted", false);
                    } else {
                        photoObject.put("IsDeleted", true);
                    }
                    photoArray.put(photoObject);
                }
            }
            jsonObject.put("MyCommentAttachments", photoArray);

            PostCommentParams params = new PostCommentParams();
            params.addHeader("Content-Type", "application/json");
            params.setBodyContent(jsonObject.toString());
            x.http().post(params, new Callback.CommonCallback<String>() {
                @Override
                public void onSuccess(String result) {
                    try {
                        JSONObject resultJson = new JSONObject(result);
                        if (resultJson.getInt("ResultCode") == 0) {
                            addCommentSuccess(resultJson);
                        } else {
                            addCommentFail(resultJson.getString("ResultMessage"));
                        }
                    } catch (Exception e) {
                        LogUtil.d(TAG, "add comment fail:  " + e.toString());
                        addCommentFail(null);
                    }
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    LogUtil.d(TAG, "add comment fail:  " + ex.toString());
                    addCommentFail(null);
                }

                @Override
                public void onCancelled(CancelledException cex) {
                }

                @Override
                public void onFinished() {
                }
            });
        } catch (Exception e) {//防止dynamicBean为null报错
            addCommentFail(null);
        }
    }

    /**
     * Parses the saved comment from Data, converts its time for display and merges it into the
     * comment list of the shared update.
     */
    private void addCommentSuccess(JSONObject resultJson) throws Exception {
        Gson gson = new Gson();
        CommentBean commentBean = gson.fromJson(resultJson.getJSONObject("Data").toString(), CommentBean.class);
        commentBean.setLastModifiedTime(Utils.convertTime(commentBean.getLastModifiedTime()));
        if (isEditMode) {
            List<CommentBean> commentBeanList = MyApplication.getInstance().getDynamicBean().getComments();
            // In edit mode, content, time, attachments and mentions are copied onto the list entry
            // with the same id; the entry's other fields stay as they were.
            for (CommentBean tempBean : commentBeanList) {
                if (tempBean.getId() == commentBean.getId()) {
                    tempBean.setCommentContent(commentBean.getCommentContent());
                    tempBean.setLastModifiedTime(commentBean.getLastModifiedTime());
                    tempBean.setCommentAttachments(commentBean.getCommentAttachments());
                    tempBean.setCommentMentionedAccounts(commentBean.getCommentMentionedAccounts());
                }
            }
            ToastUtil.show(context, "编辑成功");
        } else {
            // A new comment is appended to the end of the shared list.
            MyApplication.getInstance().getDynamicBean().getComments().add(commentBean);
            ToastUtil.show(context, "添加成功");
        }
        // Lets other subscribers know that the update changed.
        EventBus.getDefault().post(new RefreshDynamicEvent());
        // Rebuilds the rows from the shared update, so the count row and the list reflect the
        // change.
        bodyList.clear();
        bodyList.add(MyApplication.getInstance().getDynamicBean());
        bodyList.add(MyApplication.getInstance().getDynamicBean().getComments().size());
        bodyList.addAll(MyApplication.getInstance().getDynamicBean().getComments());
        // Returns to add mode and clears the text, the focus target and the picture lists, so the
        // next send starts empty.
        isEditMode = false;
        et_comment.setText("");
        comment = "";
        tv_titleBar_title.setFocusable(true);
        tv_titleBar_title.setFocusableInTouchMode(true);
        tv_titleBar_title.requestFocus();
        tv_titleBar_title.requestFocusFromTouch();
        commentAttachments.clear();
        picPaths.clear();
        picShowPaths.clear();
        commentAdapter.notifyDataSetChanged();
        thumbnailAdapter.notifyDataSetChanged();
        recyclerView_pic.setVisibility(View.GONE);
        // Scrolls to the last row, which in add mode is the new comment.
        recyclerView_comment_list.scrollToPosition(bodyList.size() - 1);
        loadingDialogFragment.dismiss();
    }

    /**
     * Handles failures the same way as addCommentPicFail, for the post itself and for any error
     * while building its body.
     */
    private void addCommentFail(String msg) {
        if (TextUtils.isEmpty(msg)) {
            ToastUtil.show(context, "添加失败，请重试");
        } else {
            LogUtil.d(TAG, "add comment fail:  " + msg);
            ToastUtil.show(context, msg);
        }
        loadingDialogFragment.dismiss();
    }

    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onEvent(NameItemClickEvent event) {
        if (!picking) return;
        MyCommentMentionedAccounts bean = new MyCommentMentionedAccounts();
        bean.setAccountID(event.accountID);
        bean.setUserName(event.userName);
        // Duplicate detection depends on how MyCommentMentionedAccounts defines equality.
        if (!atUserBeanList.contains(bean)) {
            atUserBeanList.add(bean);
        }
        name = bean.getUserName();
        comment = " @" + name + " " + et_comment.getText().toString();
    }

    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onEvent(EditCommentEvent event) {
        editCommentBean = event.getCommentBean();
        intoEdit();
    }

    private void intoEdit() {
        isEditMode = true;
        comment = editCommentBean.getCommentContent();
        et_comment.setText(comment);

        et_comment.setFocusable(true);
        et_comment.setFocusableInTouchMode(true);
        et_comment.requestFocus();
        et_comment.requestFocusFromTouch();
        if (!TextUtils.isEmpty(comment)) {
            et_comment.setSelection(comment.length());
        }
        // The edited comment's mention list becomes the working list, so later additions and
        // filtering change that list object.
        atUserBeanList = editCommentBean.getCommentMentionedAccounts();
        originalAttachments = editCommentBean.getCommentAttachments();
        picPaths.clear();
        picShowPaths.clear();
        thumbnailAdapter.notifyDataSetChanged();
        if (originalAttachments != null) {
            for (PhotoAttachmentBean photoAttachmentBean : originalAttachments) {
                picPaths.add(photoAttachmentBean.getPath());
                picShowPaths.add(Constants.SERVER_URL + photoAttachmentBean.getPath());
            }
            if (picShowPaths.size() > 0) {
                recyclerView_pic.setVisibility(View.VISIBLE);
            }
        }
        // The keyboard request runs 200 ms later, after the focus calls above.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(et_comment, 0);
            }
        }, 200);
    }

    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onEvent(PicPathEvent event) {
        if (!picking) return;
        for (String path : event.getPathList()) {
            picPaths.add(path);
            picShowPaths.add("file://" + path);
        }
        event.getPathList().clear();
        thumbnailAdapter.notifyDataSetChanged();
        // The thumbnail strip is shown whenever at least one picture is attached.
        if (picShowPaths.size() > 0) {
            recyclerView_pic.setVisibility(View.VISIBLE);
        } else {
            recyclerView_pic.setVisibility(View.GONE);
        }
    }

    private void filterAtUserBeanList() {
        try {
            List<MyCommentMentionedAccounts> deleteAtUserBeanList = new ArrayList<>();
            for (MyCommentMentionedAccounts bean : atUserBeanList) {
                if (!comment.contains(" @" + bean.getUserName() + " ")) {
                    deleteAtUserBeanList.add(bean);
                }
            }
            atUserBeanList.removeAll(deleteAtUserBeanList);
        } catch (Exception e) {
        }
    }

    @Override
    public void onDestroy() {
        MyApplication.getInstance().setDynamicBean(null);
        firstStart = true;
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

}
