/*
 * Shows one record and its comments as a single flat RecyclerView list. Position 0 holds the
 * NewDynamicBean being discussed, position 1 is a row with the comment count and the record's like
 * toggle, and every later position holds a CommentBean. getItemViewType picks a layout per
 * position, onCreateViewHolder inflates it, and onBindViewHolder sends each row to the binder for
 * the header variant, the count row or a comment row. Like checkboxes change the bean and label at
 * once, send a request, and undo the change if the request errors. The overflow icon on the count
 * row and on each comment loads the shared ShapeDialogFragment with actions and listeners, and
 * hide or delete results either shrink the list or finish the host activity.
 */
package cn.com.sellalor.canceraide.page.comment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.sellalor.canceraide.R;
import cn.com.sellalor.canceraide.base.MyApplication;
import cn.com.sellalor.canceraide.constant.Constants;
import cn.com.sellalor.canceraide.entity.CommentBean;
import cn.com.sellalor.canceraide.entity.NewDynamicBean;
import cn.com.sellalor.canceraide.entity.NewDynamicConditionBean;
import cn.com.sellalor.canceraide.entity.NewDynamicTreatmentBean;
import cn.com.sellalor.canceraide.entity.NewMoodDynamicBean;
import cn.com.sellalor.canceraide.entity.NewRegisterDynamicBean;
import cn.com.sellalor.canceraide.entity.NewSymptomDynamicBean;
import cn.com.sellalor.canceraide.entity.PhotoAttachmentBean;
import cn.com.sellalor.canceraide.entity.SymptomChangeBean;
import cn.com.sellalor.canceraide.eventbus.EditCommentEvent;
import cn.com.sellalor.canceraide.eventbus.RefreshDynamicEvent;
import cn.com.sellalor.canceraide.page.AddAnnotationFragment;
import cn.com.sellalor.canceraide.page.activity.BigImageAcitivity;
import cn.com.sellalor.canceraide.page.dynamic.AddSymptomRecordFragment;
import cn.com.sellalor.canceraide.page.dynamic.EditMoodFragment;
import cn.com.sellalor.canceraide.page.dynamic.recyclerview.DynamicAdapter;
import cn.com.sellalor.canceraide.requestParams.HideParams;
import cn.com.sellalor.canceraide.requestParams.PostLikeParams;
import cn.com.sellalor.canceraide.util.LogUtil;
import cn.com.sellalor.canceraide.util.PhotoImageLoader;
import cn.com.sellalor.canceraide.util.ThumbnailImageLoader;
import cn.com.sellalor.canceraide.util.ToastUtil;
import cn.com.sellalor.canceraide.util.Utils;
import cn.com.sellalor.canceraide.widget.fragment_dialog.LoadingDialogFragment;
import cn.com.sellalor.canceraide.widget.fragment_dialog.ShapeDialogFragment;

import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import de.greenrobot.event.EventBus;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.HttpMethod;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * The raw Adapter type lets one list mix four holder classes, so each binder casts the holder it
 * expects and relies on the position layout described in getItemViewType.
 */
public class CommentAdapter extends RecyclerView.Adapter {
    private final String TAG = "CommentAdapter";
    /**
     * Both custom view types must differ from every DynamicAdapter.VIEW_ITEM_* value that position
     * 0 can return. onCreateViewHolder tests commentCountViewType first, so a clash would give the
     * header a count-row holder.
     */
    private final int commentCountViewType = -10101;
    private final int commentViewType = -10100;

    private Context context;
    /**
     * The caller's list, kept by reference, so removals made here after a hide or delete also
     * change the caller's copy. Index 0 must be a NewDynamicBean and indexes 2 and up must be
     * CommentBeans. The object at index 1 is never read; only its slot counts.
     */
    private List<Object> beans;
    private ThumbnailImageLoader imageLoader;
    private PhotoImageLoader photoImageLoader;
    private int thumbnailSize;
    private int thumbnailLeftMargin;

    private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
    private ShapeDialogFragment shapeDialogFragment;
    private FragmentManager fragmentManager;

    private LoadingDialogFragment loadingDialogFragment;

    private CommentFragment commentFragment;

    public CommentAdapter(Context c, List<Object> objectList, ShapeDialogFragment shapeDialogFragment,
                          LoadingDialogFragment loadingDialogFragment, FragmentManager fragmentManager, CommentFragment commentFragment) {
        this.context = c;
        this.beans = objectList;
        this.shapeDialogFragment = shapeDialogFragment;
        this.fragmentManager = fragmentManager;
        this.loadingDialogFragment = loadingDialogFragment;
        this.commentFragment = commentFragment;
        imageLoader = new ThumbnailImageLoader(c);
        photoImageLoader = new PhotoImageLoader(c);
        // Worked numbers: a screen 1080 px wide gives 270 px thumbnails and a 67 px gap (270 / 4.0
        // = 67.5, truncated). Three thumbnails then take 270*3 + 67*2 = 944 px.
        thumbnailSize = (int) (Utils.getScreenWidth(c) / 4.0);
        thumbnailLeftMargin = (int) (thumbnailSize / 4.0);
    }

    /**
     * Picks the view type from the position alone. Index 0 takes its type from the bean, index 1
     * is the count row, and every later index is a comment.
     */
    @Override
    public int getItemViewType(int position) {
        int type;
        switch (position) {
            case 0:
                type = DynamicAdapter.VIEW_ITEM_DEFAULT_PIC;
                try {
                    type = ((NewDynamicBean) beans.get(0)).getViewHolderType();
                } catch (Exception e) {
                }
                break;
            case 1:
                type = commentCountViewType;
                break;
            default:
                type = commentViewType;
                break;
        }
        return type;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        if (viewType == commentCountViewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_comment_count, parent, false);
            holder = new CommentCountViewHolder(view);
        } else if (viewType == DynamicAdapter.VIEW_ITEM_DEFAULT_PIC || viewType == DynamicAdapter.VIEW_ITEM_DEFAULT_NO_PIC) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_comment_default, parent, false);
            holder = new CommentHeaderViewHolder(context, view);
        } else if (viewType == DynamicAdapter.VIEW_ITEM_SYMPTOM_NO_PIC || viewType == DynamicAdapter.VIEW_ITEM_SYMPTOM_PIC) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_comment_symptom, parent, false);
            holder = new CommentHeaderSymptomHolder(context, view);
        } else {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_comment, parent, false);
            holder = new CommentViewHolder(view);
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Any exception while binding, such as a failed cast or a null sub-bean, is only logged.
        // The row keeps whatever was bound before the failure instead of crashing the list.
        try {
            if (position == 0) {
                NewDynamicBean dynamicBean = ((NewDynamicBean) beans.get(0));
                // For the default header, the shared name, time and avatar fields are filled here.
                // bindDefault then fills the parts that depend on the record type, and it may
                // overwrite tv_time or tv_name.
                if (holder instanceof CommentHeaderViewHolder) {
                    CommentHeaderViewHolder viewHolder = (CommentHeaderViewHolder) holder;
                    viewHolder.tv_name.setText(dynamicBean.getUserName());
                    viewHolder.tv_time.setText(dynamicBean.getLastModifiedTime());
                    photoImageLoader.displayImage(Constants.SERVER_URL + dynamicBean.getPhotoPath(), viewHolder.iv_photo);
                    bindDefault(dynamicBean, viewHolder);
                } else if (holder instanceof CommentHeaderSymptomHolder) {
                    bindSymptom(dynamicBean, holder);
                }
            } else if (position == 1) {
                // The count row ignores the object at index 1 and reads beans.get(0) and the list
                // size instead.
                bindCommentCount((CommentCountViewHolder) holder);
            } else {
                // The cast assumes every index from 2 onward is a CommentBean. Anything else
                // throws and is caught below.
                CommentBean bean = (CommentBean) beans.get(position);
                bindComment(bean, (CommentViewHolder) holder);
            }
        } catch (Exception e) {
            LogUtil.d(TAG, "bind fail:" + e.toString());
        }
    }

    @Override
    public int getItemCount() {
        return beans.size();
    }

    /**
     * Fills the count row and wires its overflow menu. It throws if index 0 is not a
     * NewDynamicBean, which onBindViewHolder catches.
     */
    private void bindCommentCount(CommentCountViewHolder holder) throws Exception {
        // The first two entries are not comments, so the count is size minus 2. For example, a
        // list of 5 shows "3", and a list of 2 shows an empty label instead of "0".
        if (beans.size() > 2) {
            holder.tv_comment_count.setText(String.valueOf(beans.size() - 2));
        } else {
            holder.tv_comment_count.setText("");
        }

        final NewDynamicBean newDynamicBean = ((NewDynamicBean) beans.get(0));
        bindLike(holder, newDynamicBean);

        // Worked out at bind time and captured by the click listener, so the dialog sees the
        // bean's content as of the last bind, not as of the click.
        final boolean isAddAnnotation = isAddAnnotation(newDynamicBean);
        holder.iv_shape.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the owner of the record gets edit, delete or annotation actions; everyone
                // else gets only hide. getRecordType() must be non-null here, since this runs in a
                // click handler outside onBindViewHolder's try.
                if (newDynamicBean.getUserAccountId() == MyApplication.getInstance().getUserId()) {
                    if (newDynamicBean.getRecordType().equals(Constants.MOOD_DYNAMIC)) {
                        // setViews chooses the action items, and setAddOrEditAnnotation passes the
                        // result of isAddAnnotation to the dialog.
                        shapeDialogFragment.setViews(new int[]{ShapeDialogFragment.EDIT, ShapeDialogFragment.DELETE});
                        shapeDialogFragment.setAddOrEditAnnotation(isAddAnnotation);
                        shapeDialogFragment.setOnClickEditListener(new ShapeDialogFragment.OnClickEditListener() {
                            @Override
                            public void OnClick() {
                                // EditMoodFragment is opened with no arguments.
                                commentFragment.jump(R.id.fl_root, new EditMoodFragment());
                            }
                        });
                    } else if (newDynamicBean.getRecordType().equals(Constants.SYMPTOM_DYNAMIC)) {
                        shapeDialogFragment.setViews(new int[]{ShapeDialogFragment.ADD_ANNOTATION, ShapeDialogFragment.EDIT, ShapeDialogFragment.DELETE});
                        shapeDialogFragment.setAddOrEditAnnotation(isAddAnnotation);
                        shapeDialogFragment.setOnClickEditListener(new ShapeDialogFragment.OnClickEditListener() {
                            @Override
                            public void OnClick() {
                                AddSymptomRecordFragment editSymptomRecordFragment = new AddSymptomRecordFragment();
                                Bundle editSymptomBundle = new Bundle();
                                // The only argument passed is this boolean under
                                // Constants.OTHER_STR_KEY. It is what sets this launch apart from
                                // a plain AddSymptomRecordFragment.
                                editSymptomBundle.putBoolean(Constants.OTHER_STR_KEY, true);
                                editSymptomRecordFragment.setArguments(editSymptomBundle);
                                commentFragment.jump(R.id.fl_root, editSymptomRecordFragment);
                            }
                        });

                    } else {
                        // Record types other than mood and symptom offer only the annotation item.
                        // The add-annotation and delete listeners below are still registered for
                        // them.
                        shapeDialogFragment.setViews(new int[]{ShapeDialogFragment.ADD_ANNOTATION});
                        shapeDialogFragment.setAddOrEditAnnotation(isAddAnnotation);
                    }
                    // Registered for every owner branch. The dialog is a single shared instance,
                    // so any listener not set on a given click keeps whatever an earlier click
                    // set.
                    shapeDialogFragment.setOnClickAddAnnotationListener(new ShapeDialogFragment.OnClickAddAnnotationListener() {
                        @Override
                        public void OnClick() {
                            commentFragment.jump(R.id.fl_root, new AddAnnotationFragment());
                        }
                    });
                    shapeDialogFragment.setOnClickDeleteListener(new ShapeDialogFragment.OnClickDeleteListener() {
                        @Override
                        public void OnClick() {
                            // The loading dialog stays up until the request reaches onSuccess or
                            // onError; both dismiss it.
                            loadingDialogFragment.show(fragmentManager, TAG, R.string.please_wait);
                            final int apiMyCommentID = newDynamicBean.getId();
                            // When the record itself is deleted, the update segment is fixed at 0.
                            // For example, id 12 and record id 345 give the path
                            // /api/Patient/Comment/12/0/345/ followed by the record type string.
                            final int apiMyUpdateID = 0;
                            final long apiBizRecordID = newDynamicBean.getRecordId();
                            final String apiBizRecordType = newDynamicBean.getRecordType();
                            RequestParams requestParams = new RequestParams(Constants.SERVER_URL + "/api/Patient/Comment/" + apiMyCommentID + "/" + apiMyUpdateID
                                    + "/" + apiBizRecordID
                                    + "/" + apiBizRecordType);
                            x.http().request(HttpMethod.DELETE, requestParams, new Callback.CommonCallback<String>() {
                                @Override
                                public void onSuccess(String result) {
                                    LogUtil.d(TAG, "hide dynamic id=" + newDynamicBean.getId() + " success");
                                    loadingDialogFragment.dismiss();
                                    try {
                                        JSONObject jsonObject = new JSONObject(result);
                                        // A ResultCode of 0 means success. Any other code, or a
                                        // body that is not JSON with an integer ResultCode, shows
                                        // the failure toast and leaves the screen open.
                                        if (jsonObject.getInt("ResultCode") == 0) {
                                            ToastUtil.show(context, "删除成功");
                                            // Once the record itself is gone, a
                                            // RefreshDynamicEvent with no argument is posted and
                                            // the host activity is finished, because the screen
                                            // has nothing left to show.
                                            EventBus.getDefault().post(new RefreshDynamicEvent());
                                            commentFragment.getActivity().finish();
                                        } else {
                                            ToastUtil.show(context, "删除失败");
                                        }
                                    } catch (Exception e) {
                                        ToastUtil.show(context, "删除失败");
                                    }
                                }

                                @Override
                                public void onError(Throwable ex, boolean isOnCallback) {
                                    LogUtil.d(TAG, "hide dynamic id=" + newDynamicBean.getId() + " fail");
                                    ToastUtil.show(context, "删除失败");
                                    loadingDialogFragment.dismiss();
                                }

                                @Override
                                public void onCancelled(CancelledException cex) {

                                }

                                @Override
                                public void onFinished() {
                                }
                            });

                        }
                    });
                } else {
                    // Users who do not own the record only get hide. It is sent as a PUT built
                    // from HideParams.
                    shapeDialogFragment.setViews(new int[]{ShapeDialogFragment.HIDE});
                    shapeDialogFragment.setOnClickHideListener(new ShapeDialogFragment.OnClickHideListener() {
                        @Override
                        public void OnClick() {
                            loadingDialogFragment.show(fragmentManager, TAG, R.string.please_wait);
                            HideParams params = new HideParams();
                            // Hiding sends the record's getId() as BizRecordID, while deleting
                            // puts getRecordId() in the path. The two are different getters.
                            params.addParameter("BizRecordID", newDynamicBean.getId());
                            params.addParameter("BizRecordType", newDynamicBean.getRecordType());

                            x.http().request(HttpMethod.PUT, params, new Callback.CommonCallback<String>() {
                                @Override
                                public void onSuccess(String result) {
                                    LogUtil.d(TAG, "hide dynamic id=" + newDynamicBean.getId() + " success");
                                    loadingDialogFragment.dismiss();
                                    try {
                                        JSONObject jsonObject = new JSONObject(result);
                                        if (jsonObject.getInt("ResultCode") == 0) {
                                            ToastUtil.show(context, "隐藏成功");
                                            EventBus.getDefault().post(new RefreshDynamicEvent());
                                            commentFragment.getActivity().finish();
                                        } else {
                                            ToastUtil.show(context, "隐藏失败");
                                        }
                                    } catch (Exception e) {
                                        ToastUtil.show(context, "隐藏失败");
                                    }
                                }

                                @Override
                                public void onError(Throwable ex, boolean isOnCallback) {
                                    loadingDialogFragment.dismiss();
                                    LogUtil.d(TAG, "hide dynamic id=" + newDynamicBean.getId() + " fail");
                                    ToastUtil.show(context, "隐藏失败");
                                }

                                @Override
                                public void onCancelled(CancelledException cex) {

                                }

                                @Override
                                public void onFinished() {
                                }
                            });
                        }
                    });
                }
                // Shown only after the view set and listeners are configured, so the dialog opens
                // with this click's actions.
                shapeDialogFragment.show(fragmentManager, TAG);
            }
        });

    }

    /**
     * Fills one comment row: author, time, text with highlighted mentions, avatar, like state,
     * attached thumbnails and the overflow menu.
     */
    private void bindComment(final CommentBean bean, final CommentViewHolder holder) {
        holder.tv_name.setText(bean.getUserName());
        holder.tv_time.setText(bean.getLastModifiedTime());
        // Utils.changeAtStringColor gets the comment's mentioned-accounts list, so mentions in the
        // text can be styled apart from the rest.
        holder.tv_dynamic.setText(Utils.changeAtStringColor(bean.getCommentContent(), bean.getCommentMentionedAccounts()));

        photoImageLoader.displayImage(Constants.SERVER_URL + bean.getPhotoPath(), holder.iv_photo);
        bindLike(holder, bean);
        // Holders are recycled, so thumbnails from the comment last bound to this row must be
        // removed before new ones are added. Without this, images would pile up across binds.
        holder.ll_img_dynamic.removeAllViews();

        List<PhotoAttachmentBean> attachmentBeen = bean.getCommentAttachments();
        // A null attachment list leaves the strip empty, the same as an empty list.
        if (attachmentBeen != null) {
            for (int i = 0; i < attachmentBeen.size(); i++) {
                PhotoAttachmentBean photoAttachmentBean = attachmentBeen.get(i);
                ImageView imageView = new ImageView(context);

                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(thumbnailSize, thumbnailSize);
                // Only thumbnails after the first get a left margin, so the gap sits between
                // images and the first one is flush with the strip.
                if (i > 0) {
                    params.leftMargin = thumbnailLeftMargin;
                }
                imageView.setLayoutParams(params);

                imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                // The placeholder shows until the loader delivers the bitmap. animateFirstListener
                // then fades it in the first time that URI is seen and makes it open full size on
                // click.
                imageView.setImageResource(R.mipmap.default_pic);
                imageLoader.displayImage(Constants.SERVER_URL + photoAttachmentBean.getPath(), imageView, animateFirstListener);
                holder.ll_img_dynamic.addView(imageView);
            }
        }

        // Wired on every bind, so a recycled row always points its menu at the comment it now
        // shows.
        setShapeClick(holder, bean);

    }

    /**
     * 默认头部处理
     * @param dynamicBean
     * @param holder
     */
    private void bindDefault(NewDynamicBean dynamicBean, CommentHeaderViewHolder holder) {
        // Switching on a String throws NullPointerException if the record type is null, and
        // onBindViewHolder catches it. An unknown type leaves only the fields set by the caller.
        switch (dynamicBean.getRecordType()) {
            case Constants.REGISTER_DYNAMIC:
                bindRegisterViewHolder(holder, dynamicBean);
                break;
            case Constants.CONDITION_DYNAMIC:
                bindConditionViewHolder(holder, dynamicBean);
                break;
            case Constants.TREATMENT_DYNAMIC:
                bingTreatmentViewHolder(holder, dynamicBean);
                break;
            case Constants.MOOD_DYNAMIC:
                bingMoodViewHolder(holder, dynamicBean);
                break;
            default:
                break;
        }
    }

    private void bindRegisterViewHolder(CommentHeaderViewHolder viewHolder, NewDynamicBean dynamicBean) {
        // Made invisible rather than gone, so the mood icon's space stays reserved. It also clears
        // any icon shown by a mood record earlier bound to this holder.
        viewHolder.iv_mood.setVisibility(View.INVISIBLE);

        NewRegisterDynamicBean bean = dynamicBean.getRegisterDynamicBean();
        // The text is the user name, three spaces, then the register_dynamic string resource, read
        // through the application instance.
        viewHolder.tv_dynamic.setText(dynamicBean.getUserName() + "   " + MyApplication.getInstance().getString(R.string.register_dynamic));
        viewHolder.tv_time.setText(dynamicBean.getLastModifiedTime());

        // Only the register branch allows a null sub-bean. In that case the description is hidden
        // and setThumbnail gets null, which clears the strip.
        if (bean != null && !TextUtils.isEmpty(bean.getDescription())) {
            viewHolder.showDescription(bean.getDescription());
        } else {
            viewHolder.hideDescription();
        }

        setThumbnail(viewHolder, bean != null ? bean.getAttachments() : null);
    }

    /**
     * Condition header. getConditionBean() must be non-null; otherwise the exception ends binding
     * and is caught in onBindViewHolder.
     */
    private void bindConditionViewHolder(CommentHeaderViewHolder viewHolder, NewDynamicBean dynamicBean) {
        viewHolder.iv_mood.setVisibility(View.INVISIBLE);
        NewDynamicConditionBean bean = dynamicBean.getConditionBean();
        // The user name, a literal separator and the condition name make up the main line.
        viewHolder.tv_dynamic.setText(dynamicBean.getUserName() + "   更新了:  " + bean.getConditionName());
        viewHolder.tv_time.setText(dynamicBean.getLastModifiedTime());

        // Empty or null descriptions hide the description area, so a recycled holder does not keep
        // another record's text.
        if (TextUtils.isEmpty(bean.getDescription())) {
            viewHolder.hideDescription();
        } else {
            viewHolder.showDescription(bean.getDescription());
        }

        setThumbnail(viewHolder, bean.getAttachments());
    }

    /**
     * Treatment header, built the same way as the condition header but from the treatment bean and
     * its treatment name.
     */
    private void bingTreatmentViewHolder(CommentHeaderViewHolder viewHolder, NewDynamicBean dynamicBean) {
        viewHolder.iv_mood.setVisibility(View.INVISIBLE);
        NewDynamicTreatmentBean bean = dynamicBean.getTreatmentBean();

        viewHolder.tv_dynamic.setText(dynamicBean.getUserName() + "   开始使用:  " + bean.getTreatmentName());
        viewHolder.tv_time.setText(dynamicBean.getLastModifiedTime());

        if (TextUtils.isEmpty(bean.getDescription())) {
            viewHolder.hideDescription();
        } else {
            viewHolder.showDescription(bean.getDescription());
        }

        setThumbnail(viewHolder, bean.getAttachments());
    }

    /**
     * Mood header. The mood bean must be non-null. Its description becomes the main line, and the
     * user name moves to tv_name together with the mood text.
     */
    private void bingMoodViewHolder(CommentHeaderViewHolder viewHolder, NewDynamicBean dynamicBean) {
        NewMoodDynamicBean bean = dynamicBean.getMoodDynamicBean();
        viewHolder.tv_time.setText(dynamicBean.getLastModifiedTime());
        if (TextUtils.isEmpty(bean.getDescription())) {
            viewHolder.tv_dynamic.setVisibility(View.GONE);
        } else {
            viewHolder.tv_dynamic.setText(Utils.changeAtStringColor(bean.getDescription(), bean.getCommentMentionedAccounts()));
            viewHolder.tv_dynamic.setVisibility(View.VISIBLE);
        }
        // setMood replaces the plain user name that onBindViewHolder put in tv_name with the
        // styled name-plus-mood text.
        setMood(viewHolder.tv_name, viewHolder.iv_mood, dynamicBean.getUserName(), bean.getMood());
        setThumbnail(viewHolder, bean.getAttachments());
    }

    /**
     * Rebuilds the header's thumbnail strip with the same sizing, placeholder and loader as
     * bindComment. It clears the strip first, and null attachments leave it empty.
     */
    private void setThumbnail(CommentHeaderViewHolder viewHolder, List<PhotoAttachmentBean> attachments) {
        viewHolder.ll_img_dynamic.removeAllViews();
        if (attachments != null) {
            for (int i = 0; i < attachments.size(); i++) {
                PhotoAttachmentBean photoAttachmentBean = attachments.get(i);
                ImageView imageView = new ImageView(context);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(thumbnailSize, thumbnailSize);
                if (i > 0) {
                    params.leftMargin = thumbnailLeftMargin;
                }
                imageView.setLayoutParams(params);

                imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                imageView.setImageResource(R.mipmap.default_pic);
                imageLoader.displayImage(Constants.SERVER_URL + photoAttachmentBean.getPath(), imageView, animateFirstListener);
                viewHolder.ll_img_dynamic.addView(imageView);
            }
        }
    }

    /**
     * Maps a mood code to its icon. A code that matches no case leaves the image unchanged.
     */
    private void setMoodIv(ImageView iv, int moodCode) {
        switch (moodCode) {
            case Constants.CODE_VERY_BAD:
                iv.setImageResource(R.mipmap.ic_very_bad);
                break;
            case Constants.CODE_BAD:
                iv.setImageResource(R.mipmap.ic_bad);
                break;
            case Constants.CODE_NEUTRAL:
                iv.setImageResource(R.mipmap.ic_neutral);
                break;
            case Constants.CODE_GOOD:
                iv.setImageResource(R.mipmap.ic_good);
                break;
            case Constants.CODE_VERY_GOOD:
                iv.setImageResource(R.mipmap.ic_very_good);
                break;
        }
    }

    /**
     * Sets the mood icon and writes the name followed by a mood phrase, with only the phrase
     * colored FONT_BLACK. Example: a 4-character name with CODE_GOOD gives a 9-character text,
     * because the suffix is 2 spaces plus 3 characters, and the span covers indexes 4 to 9.
     */
    private void setMood(TextView nameTv, ImageView iv, String name, int moodCode) {
        String feelStr;
        // Made visible first so every known mood shows its icon. Only the default branch hides it
        // again.
        iv.setVisibility(View.VISIBLE);
        switch (moodCode) {
            case Constants.CODE_VERY_BAD:
                iv.setVisibility(View.VISIBLE);
                iv.setImageResource(R.mipmap.ic_very_bad);
                feelStr = "  感觉很不好";
                break;
            case Constants.CODE_BAD:
                iv.setVisibility(View.VISIBLE);
                iv.setImageResource(R.mipmap.ic_bad);
                feelStr = "  感觉不好";
                break;
            case Constants.CODE_NEUTRAL:
                iv.setVisibility(View.VISIBLE);
                iv.setImageResource(R.mipmap.ic_neutral);
                feelStr = "  感觉一般";
                break;
            case Constants.CODE_GOOD:
                iv.setVisibility(View.VISIBLE);
                iv.setImageResource(R.mipmap.ic_good);
                feelStr = "  感觉好";
                break;
            case Constants.CODE_VERY_GOOD:
                iv.setVisibility(View.VISIBLE);
                iv.setImageResource(R.mipmap.ic_very_good);
                feelStr = "  感觉很好";
                break;
            default:
                // An unknown code hides the icon but keeps its space, and the suffix is a single
                // space, so the span covers just that space.
                iv.setVisibility(View.INVISIBLE);
                feelStr = " ";
                break;
        }
        String text = name + feelStr;
        SpannableStringBuilder style = new SpannableStringBuilder(text);
        // SPAN_INCLUSIVE_INCLUSIVE makes text inserted at either edge of the suffix take its color
        // as well.
        style.setSpan(new ForegroundColorSpan(Constants.FONT_BLACK), name.length(), text.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        nameTv.setText(style);
    }

    /**
     * Fills the symptom header: name, time, avatar, up to three change sections with dividers, the
     * description and thumbnails. symptomDynamicBean and its change list must be non-null.
     */
    private void bindSymptom(NewDynamicBean dynamicBean, RecyclerView.ViewHolder holder) {
        CommentHeaderSymptomHolder commentHeaderSymptomHolder = (CommentHeaderSymptomHolder) holder;
        commentHeaderSymptomHolder.tv_name.setText(dynamicBean.getUserName());
        commentHeaderSymptomHolder.tv_time.setText(dynamicBean.getLastModifiedTime());
        photoImageLoader.displayImage(Constants.SERVER_URL + dynamicBean.getPhotoPath(), commentHeaderSymptomHolder.iv_photo);
        final NewSymptomDynamicBean symptomDynamicBean = dynamicBean.getSymptomDynamicBean();
        // Every section and divider is hidden first, because a recycled holder may still show them
        // from an earlier record. Only the ones present in this record are shown again.
        commentHeaderSymptomHolder.rl_worse.setVisibility(View.GONE);
        commentHeaderSymptomHolder.rl_new.setVisibility(View.GONE);
        commentHeaderSymptomHolder.rl_alleviate.setVisibility(View.GONE);
        commentHeaderSymptomHolder.worse_line.setVisibility(View.GONE);
        commentHeaderSymptomHolder.new_line.setVisibility(View.GONE);

        List<SymptomChangeBean> beanList = symptomDynamicBean.getChangeBeanList();

        int i;

        boolean haveWorse = false;
        boolean haveFirst = false;
        boolean haveBetter = false;

        for (i = 0; i < beanList.size(); i++) {
            SymptomChangeBean bean = beanList.get(i);
            // Keys other than worse, first and better are ignored. If two entries share a key, the
            // later one's tag and body replace the earlier one's. A null key throws in the String
            // switch.
            switch (bean.getKey()) {
                case "worse":
                    haveWorse = true;
                    commentHeaderSymptomHolder.rl_worse.setVisibility(View.VISIBLE);
                    commentHeaderSymptomHolder.tv_worse_tag.setText(bean.getTag());
                    commentHeaderSymptomHolder.tv_worse.setText(bean.getChangeBody());
                    break;
                case "first":
                    haveFirst = true;
                    commentHeaderSymptomHolder.rl_new.setVisibility(View.VISIBLE);
                    commentHeaderSymptomHolder.tv_new_tag.setText(bean.getTag());
                    commentHeaderSymptomHolder.tv_new.setText(bean.getChangeBody());
                    break;
                case "better":
                    haveBetter = true;
                    commentHeaderSymptomHolder.rl_alleviate.setVisibility(View.VISIBLE);
                    commentHeaderSymptomHolder.tv_alleviate_tag.setText(bean.getTag());
                    commentHeaderSymptomHolder.tv_alleviate.setText(bean.getChangeBody());
                    break;
            }
        }

        // The worse divider appears only when worse and first sections are both shown. For
        // example, a list holding only worse and better shows no worse_line.
        if (haveWorse && haveFirst) {
            commentHeaderSymptomHolder.worse_line.setVisibility(View.VISIBLE);
        }

        if (haveWorse && haveBetter) {
            commentHeaderSymptomHolder.new_line.setVisibility(View.VISIBLE);
        }

        if (haveFirst && haveBetter) {
            commentHeaderSymptomHolder.new_line.setVisibility(View.VISIBLE);
        }

        // The description is shown or hidden on every bind so a recycled holder does not keep
        // earlier text.
        if (TextUtils.isEmpty(symptomDynamicBean.getDescription())) {
            commentHeaderSymptomHolder.hideDescription();
        } else {
            commentHeaderSymptomHolder.showDescription(symptomDynamicBean.getDescription());
        }

        // The same thumbnail build as setThumbnail, done inline. getAttachments() is called again
        // on each pass through the loop.
        commentHeaderSymptomHolder.ll_img_dynamic.removeAllViews();

        if (symptomDynamicBean.getAttachments() != null) {
            for (i = 0; i < symptomDynamicBean.getAttachments().size(); i++) {
                PhotoAttachmentBean photoAttachmentBean = symptomDynamicBean.getAttachments().get(i);
                ImageView imageView = new ImageView(context);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(thumbnailSize, thumbnailSize);
                if (i > 0) {
                    params.leftMargin = thumbnailLeftMargin;
                }
                imageView.setLayoutParams(params);

                imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                imageView.setImageResource(R.mipmap.default_pic);
                imageLoader.displayImage(Constants.SERVER_URL + photoAttachmentBean.getPath(), imageView, animateFirstListener);
                commentHeaderSymptomHolder.ll_img_dynamic.addView(imageView);
            }
        }
    }

    /**
     * Binds the like toggle for one comment. The record id and type are stored as tags on the
     * checkbox, and the click handler reads them back, so it works on the comment this row was
     * last bound to.
     */
    private void bindLike(CommentViewHolder viewHolder, final CommentBean bean) {
        final CheckBox chb_like = viewHolder.chb_like;
        chb_like.setVisibility(View.VISIBLE);
        viewHolder.tv_like_count.setText("");
        viewHolder.tv_like_count.setVisibility(View.VISIBLE);
        chb_like.setTag(R.id.recordID, bean.getId());
        chb_like.setTag(R.id.recordType, bean.getRecordType());

        // The checked state and count label come from the bean on each bind, which resets any
        // toggle left by a recycled row.
        if (bean.isLike()) {
            chb_like.setChecked(true);
        } else {
            chb_like.setChecked(false);
        }
        if (bean.getLikeCount() > 0) {
            viewHolder.tv_like_count.setText(String.valueOf(bean.getLikeCount()));
        } else {
            viewHolder.tv_like_count.setText("");
        }

        // The user's own comment cannot be liked. The checkbox is disabled, and an empty listener
        // replaces any real one left from an earlier bind of this recycled row.
        if (bean.getAccountID() == MyApplication.getInstance().getUserId()) {
            chb_like.setEnabled(false);
            chb_like.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });
        } else {
            // Enabled again here, because the same holder may earlier have shown the user's own
            // comment.
            chb_like.setEnabled(true);
            chb_like.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The id tag must print as a decimal int, or Integer.valueOf throws inside the
                    // click handler.
                    int recordId = Integer.valueOf(chb_like.getTag(R.id.recordID).toString());
                    final String recordType = chb_like.getTag(R.id.recordType).toString();
                    // A CheckBox toggles itself before it calls its click listener, so isChecked
                    // is already the new state the user chose.
                    boolean isChecked = chb_like.isChecked();
                    if (isChecked) {
                        // Updated before the request is sent: a count of 3 shows 4 at once. If the
                        // request errors, the bean goes back to 3 and unliked, and
                        // notifyDataSetChanged rebinds every row from the beans.
                        bean.setLikeCount(bean.getLikeCount() + 1);
                        viewHolder.tv_like_count.setText(String.valueOf(bean.getLikeCount()));
                        bean.setLike(true);
                        PostLikeParams postLikeParams = new PostLikeParams();
                        postLikeParams.BizRecordID = recordId;
                        postLikeParams.BizRecordType = recordType;
                        x.http().post(postLikeParams, new Callback.CommonCallback<String>() {
                            @Override
                            public void onSuccess(String result) {
                                LogUtil.d("dev", result);
                            }

                            @Override
                            public void onError(Throwable ex, boolean isOnCallback) {
                                LogUtil.d("dev", ex.toString());
                                // the server did not take it: show the record as it was
                                bean.setLikeCount(bean.getLikeCount() - 1);
                                bean.setLike(false);
                                notifyDataSetChanged();
                            }

                            @Override
                            public void onCancelled(CancelledException cex) {

                            }

                            @Override
                            public void onFinished() {

                            }
                        });
                    } else {
                        // Unliking lowers the count at once. A count that falls to 0 shows an
                        // empty label rather than "0".
                        bean.setLikeCount(bean.getLikeCount() - 1);
                        bean.setLike(false);
                        if (bean.getLikeCount() > 0) {
                            viewHolder.tv_like_count.setText(String.valueOf(bean.getLikeCount()));
                        } else {
                            viewHolder.tv_like_count.setText("");
                        }
                        // An unlike is a DELETE on /api/Patient/OperateHelpful/ followed by the
                        // record id and type taken from the checkbox tags.
                        RequestParams requestParams = new RequestParams(Constants.SERVER_URL + "/api/Patient/OperateHelpful/" + recordId + "/" + recordType);
                        x.http().request(HttpMethod.DELETE, requestParams, new Callback.CommonCallback<String>() {
                            @Override
                            public void onSuccess(String result) {
                                LogUtil.d("dev", "去掉点赞=" + result);
                            }

                            @Override
                            public void onError(Throwable ex, boolean isOnCallback) {
                                LogUtil.d("dev", ex.toString());
                                // the server did not take it: show the record as it was
                                bean.setLikeCount(bean.getLikeCount() + 1);
                                bean.setLike(true);
                                notifyDataSetChanged();
                            }

                            @Override
                            public void onCancelled(CancelledException cex) {

                            }

                            @Override
                            public void onFinished() {

                            }
                        });
                    }
                }
            });
        }
    }

    /**
     * Wires a comment's overflow icon. The comment's author can edit or delete it. The owner of
     * the record can delete or hide other people's comments. Anyone else can only hide.
     */
    private void setShapeClick(CommentViewHolder viewHolder, final CommentBean bean) {
        viewHolder.iv_shape.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (bean.getAccountID() == MyApplication.getInstance().getUserId()) {
                    shapeDialogFragment.setViews(new int[]{ShapeDialogFragment.EDIT, ShapeDialogFragment.DELETE});
                    shapeDialogFragment.setOnClickEditListener(new ShapeDialogFragment.OnClickEditListener() {
                        @Override
                        public void OnClick() {
                            // Editing is only announced: an EditCommentEvent carrying the comment
                            // is posted on the default EventBus for a subscriber to handle.
                            EventBus.getDefault().post(new EditCommentEvent(bean));
                        }
                    });
                } else {
                    // Relies on index 0 still being the NewDynamicBean when the click happens.
                    if (((NewDynamicBean) beans.get(0)).getUserAccountId() == MyApplication.getInstance().getUserId()) {
                        shapeDialogFragment.setViews(new int[]{ShapeDialogFragment.DELETE, ShapeDialogFragment.HIDE});
                    } else {
                        shapeDialogFragment.setViews(new int[]{ShapeDialogFragment.HIDE});
                    }
                }
                // The hide and delete listeners are set for every user. Only the items passed to
                // setViews above make them reachable.
                shapeDialogFragment.setOnClickHideListener(new ShapeDialogFragment.OnClickHideListener() {
                    @Override
                    public void OnClick() {
                        // Unlike the header actions, comment hide and delete show no loading
                        // dialog while the request runs.
                        HideParams params = new HideParams();
                        params.addParameter("BizRecordID", bean.getId());
                        params.addParameter("BizRecordType", bean.getRecordType());

                        x.http().request(HttpMethod.PUT, params, new Callback.CommonCallback<String>() {
                            @Override
                            public void onSuccess(String result) {
                                LogUtil.d(TAG, "hide dynamic id=" + bean.getId() + " success");
                                try {
                                    JSONObject jsonObject = new JSONObject(result);
                                    if (jsonObject.getInt("ResultCode") == 0) {
                                        ToastUtil.show(context, "隐藏成功");
                                        // The comment is removed from both the adapter's list and
                                        // the application-wide dynamic bean's comment list, so
                                        // they stay in step. Then RefreshDynamicEvent(true) is
                                        // posted and the whole list is rebound, which also
                                        // refreshes the count row.
                                        beans.remove(bean);
                                        MyApplication.getInstance().getDynamicBean().getComments().remove(bean);
                                        EventBus.getDefault().post(new RefreshDynamicEvent(true));
                                        notifyDataSetChanged();
                                    } else {
                                        ToastUtil.show(context, "隐藏失败");
                                    }
                                } catch (Exception e) {
                                    ToastUtil.show(context, "隐藏失败");
                                }
                            }

                            @Override
                            public void onError(Throwable ex, boolean isOnCallback) {
                                LogUtil.d(TAG, "hide dynamic id=" + bean.getId() + " fail");
                                ToastUtil.show(context, "隐藏失败");
                            }

                            @Override
                            public void onCancelled(CancelledException cex) {

                            }

                            @Override
                            public void onFinished() {
                            }
                        });
                    }
                });

                shapeDialogFragment.setOnClickDeleteListener(new ShapeDialogFragment.OnClickDeleteListener() {
                    @Override
                    public void OnClick() {
                        // The first path segment comes from getMyUpdateID(), the second from
                        // getId() and the third from getRecordID(). For example, values 7, 40 and
                        // 345 give /api/Patient/Comment/7/40/345/ followed by the record type.
                        final int apiMyCommentID = bean.getMyUpdateID();
                        final int apiMyUpdateID = bean.getId();
                        final long apiBizRecordID = bean.getRecordID();
                        final String apiBizRecordType = bean.getRecordType();

                        RequestParams requestParams = new RequestParams(Constants.SERVER_URL + "/api/Patient/Comment/" + apiMyCommentID + "/" + apiMyUpdateID
                                + "/" + apiBizRecordID
                                + "/" + apiBizRecordType);
                        x.http().request(HttpMethod.DELETE, requestParams, new Callback.CommonCallback<String>() {
                            @Override
                            public void onSuccess(String result) {
                                LogUtil.d(TAG, "hide dynamic id=" + bean.getId() + " success");

                                try {
                                    JSONObject jsonObject = new JSONObject(result);
                                    if (jsonObject.getInt("ResultCode") == 0) {
                                        ToastUtil.show(context, "删除成功");
                                        // List.remove(Object) removes the first entry equal to the
                                        // bean. If nothing equals it, both lists stay as they
                                        // were.
                                        beans.remove(bean);
                                        MyApplication.getInstance().getDynamicBean().getComments().remove(bean);
                                        EventBus.getDefault().post(new RefreshDynamicEvent(true));
                                        notifyDataSetChanged();
                                    } else {
                                        ToastUtil.show(context, "删除失败");
                                    }
                                } catch (Exception e) {
                                    ToastUtil.show(context, "删除失败");
                                }
                            }

                            @Override
                            public void onError(Throwable ex, boolean isOnCallback) {
                                LogUtil.d(TAG, "hide dynamic id=" + bean.getId() + " fail");
                                ToastUtil.show(context, "删除失败");
                            }

                            @Override
                            public void onCancelled(CancelledException cex) {
                            }

                            @Override
                            public void onFinished() {
                            }
                        });

                    }
                });
                shapeDialogFragment.show(fragmentManager, TAG);
            }
        });
    }

    /**
     * Returns false when the record's detail bean already has a description or at least one
     * attachment, and true otherwise. Only the first non-null of the symptom, condition, register
     * and treatment beans is checked, in that order. If all four are null, as the mood branch of
     * bindDefault does not rely on any of them, the result is true.
     */
    private boolean isAddAnnotation(NewDynamicBean bean) {
        boolean isAdd = true;
        if (bean.getSymptomDynamicBean() != null) {
            if (!TextUtils.isEmpty(bean.getSymptomDynamicBean().getDescription()) || (bean.getSymptomDynamicBean().getAttachments() != null && bean.getSymptomDynamicBean().getAttachments().size() > 0)) {
                isAdd = false;
            }
        } else if (bean.getConditionBean() != null) {
            if (!TextUtils.isEmpty(bean.getConditionBean().getDescription()) || (bean.getConditionBean().getAttachments() != null && bean.getConditionBean().getAttachments().size() > 0)) {
                isAdd = false;
            }
        } else if (bean.getRegisterDynamicBean() != null) {
            if (!TextUtils.isEmpty(bean.getRegisterDynamicBean().getDescription()) || (bean.getRegisterDynamicBean().getAttachments() != null && bean.getRegisterDynamicBean().getAttachments().size() > 0)) {
                isAdd = false;
            }
        } else if (bean.getTreatmentBean() != null) {
            if (!TextUtils.isEmpty(bean.getTreatmentBean().getDescription()) || (bean.getTreatmentBean().getAttachments() != null && bean.getTreatmentBean().getAttachments().size() > 0)) {
                isAdd = false;
            }
        }
        return isAdd;
    }

    /**
     * The like toggle for the record itself on the count row. It works like the comment version
     * but uses the NewDynamicBean and checks ownership with getUserAccountId.
     */
    private void bindLike(CommentCountViewHolder viewHolder, final NewDynamicBean dynamicBean) {
        final CheckBox chb_like = viewHolder.chb_like;
        chb_like.setVisibility(View.VISIBLE);
        viewHolder.tv_like_count.setText("");
        viewHolder.tv_like_count.setVisibility(View.VISIBLE);
        chb_like.setTag(R.id.recordID, dynamicBean.getId());
        chb_like.setTag(R.id.recordType, dynamicBean.getRecordType());

        if (dynamicBean.isLike()) {
            chb_like.setChecked(true);
        } else {
            chb_like.setChecked(false);
        }
        if (dynamicBean.getLikeCount() > 0) {
            viewHolder.tv_like_count.setText(String.valueOf(dynamicBean.getLikeCount()));
        } else {
            viewHolder.tv_like_count.setText("");
        }

        // The owner cannot like their own record. The checkbox is disabled, and an empty listener
        // replaces any earlier one.
        if (dynamicBean.getUserAccountId() == MyApplication.getInstance().getUserId()) {
            chb_like.setEnabled(false);
            chb_like.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });
        } else {
            // This branch does not call setEnabled(true), so the checkbox keeps whatever enabled
            // state the holder already had.
            chb_like.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int recordId = Integer.valueOf(chb_like.getTag(R.id.recordID).toString());
                    final String recordType = chb_like.getTag(R.id.recordType).toString();
                    boolean isChecked = chb_like.isChecked();
                    if (isChecked) {
                        // Updated before the request completes, as in the comment version. If the
                        // request errors, the count drops back, the record is unliked and every
                        // row is rebound.
                        dynamicBean.setLikeCount(dynamicBean.getLikeCount() + 1);
                        viewHolder.tv_like_count.setText(String.valueOf(dynamicBean.getLikeCount()));
                        dynamicBean.setLike(true);
                        PostLikeParams postLikeParams = new PostLikeParams();
                        postLikeParams.BizRecordID = recordId;
                        postLikeParams.BizRecordType = recordType;
                        x.http().post(postLikeParams, new Callback.CommonCallback<String>() {
                            @Override
                            public void onSuccess(String result) {
                                LogUtil.d("dev", result);
                            }

                            @Override
                            public void onError(Throwable ex, boolean isOnCallback) {
                                LogUtil.d("dev", ex.toString());
                                // the server did not take it: show the record as it was
                                dynamicBean.setLikeCount(dynamicBean.getLikeCount() - 1);
                                dynamicBean.setLike(false);
                                notifyDataSetChanged();
                            }

                            @Override
                            public void onCancelled(CancelledException cex) {

                            }

                            @Override
                            public void onFinished() {

                            }
                        });
                    } else {
                        // A count falling to 0 leaves the label empty. The DELETE that follows
                        // uses the ids from the checkbox tags.
                        dynamicBean.setLikeCount(dynamicBean.getLikeCount() - 1);
                        dynamicBean.setLike(false);
                        if (dynamicBean.getLikeCount() > 0) {
                            viewHolder.tv_like_count.setText(String.valueOf(dynamicBean.getLikeCount()));
                        } else {
                            viewHolder.tv_like_count.setText("");
                        }
                        RequestParams requestParams = new RequestParams(Constants.SERVER_URL + "/api/Patient/OperateHelpful/" + recordId + "/" + recordType);
                        x.http().request(HttpMethod.DELETE, requestParams, new Callback.CommonCallback<String>() {
                            @Override
                            public void onSuccess(String result) {
                                LogUtil.d("dev", "去掉点赞=" + result);
                            }

                            @Override
                            public void onError(Throwable ex, boolean isOnCallback) {
                                LogUtil.d("dev", ex.toString());
                                // the server did not take it: show the record as it was
                                dynamicBean.setLikeCount(dynamicBean.getLikeCount() + 1);
                                dynamicBean.setLike(true);
                                notifyDataSetChanged();
                            }

                            @Override
                            public void onCancelled(CancelledException cex) {

                            }

                            @Override
                            public void onFinished() {

                            }
                        });
                    }
                }
            });
        }
    }

    /**
     * One instance is shared by every thumbnail. It remembers each URI that has been shown, for
     * the adapter's lifetime, so only the first load of an image fades in over 500 ms. Later loads
     * of the same URI appear at once.
     */
    private class AnimateFirstDisplayListener extends SimpleImageLoadingListener {
        final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            // A null bitmap does nothing, so the placeholder stays and the thumbnail cannot be
            // clicked.
            if (loadedImage != null) {
                ImageView imageView = (ImageView) view;
                // A synchronized list keeps contains and add safe if loader callbacks arrive on
                // different threads. Its lookup is linear in the number of distinct URIs seen so
                // far.
                boolean firstDisplay = !displayedImages.contains(imageUri);
                if (firstDisplay) {
                    FadeInBitmapDisplayer.animate(imageView, 500);
                    displayedImages.add(imageUri);
                }
                // The URI is stored as the view's tag, and the click handler starts
                // BigImageAcitivity with that URI under the "img_url" extra to show the image full
                // size.
                imageView.setTag(R.id.IMG_URL, imageUri);
                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(context, BigImageAcitivity.class);
                        intent.putExtra("img_url", imageUri);
                        context.startActivity(intent);
                    }
                });
            }
        }
    }
}
