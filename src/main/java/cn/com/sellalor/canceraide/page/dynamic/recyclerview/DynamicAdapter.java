/*
 * Binds a paged feed of patient records into a RecyclerView. Each entry gets one of four card
 * layouts, or a progress row when the entry is null, and the card's like box, comment and card
 * taps, thumbnails and action menu are wired during binding. A scroll listener asks the
 * OnLoadMoreListener for more entries near the end and raises a loading flag that only setLoaded
 * clears. Binding flows from onBindViewHolder into a holder-level method, which switches on the
 * record type to a per-type method that fills the action line, description and like state and then
 * calls setShapeClick. Screens opened by a tap receive their record through MyApplication's
 * setDynamicBean just before startActivity, and the like, delete and hide callbacks change the
 * shared list or its entries and then call notifyDataSetChanged.
 */
package cn.com.sellalor.canceraide.page.dynamic.recyclerview;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.LinearLayoutManager;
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
import android.widget.TextView;

import cn.com.sellalor.canceraide.R;
import cn.com.sellalor.canceraide.base.MyApplication;
import cn.com.sellalor.canceraide.constant.Constants;
import cn.com.sellalor.canceraide.entity.NewDynamicBean;
import cn.com.sellalor.canceraide.entity.NewDynamicConditionBean;
import cn.com.sellalor.canceraide.entity.NewDynamicTreatmentBean;
import cn.com.sellalor.canceraide.entity.NewMoodDynamicBean;
import cn.com.sellalor.canceraide.entity.NewRegisterDynamicBean;
import cn.com.sellalor.canceraide.entity.NewSymptomDynamicBean;
import cn.com.sellalor.canceraide.entity.PhotoAttachmentBean;
import cn.com.sellalor.canceraide.entity.SymptomChangeBean;
import cn.com.sellalor.canceraide.page.activity.BigImageAcitivity;
import cn.com.sellalor.canceraide.page.activity.ContainerActivity;
import cn.com.sellalor.canceraide.page.dynamic.viewholder.BaseViewHolder;
import cn.com.sellalor.canceraide.page.dynamic.viewholder.DefaultNoPicViewHolder;
import cn.com.sellalor.canceraide.page.dynamic.viewholder.DefaultPicViewHolder;
import cn.com.sellalor.canceraide.page.dynamic.viewholder.ProgressViewHolder;
import cn.com.sellalor.canceraide.page.dynamic.viewholder.SymptomNoPicViewHolder;
import cn.com.sellalor.canceraide.page.dynamic.viewholder.SymptomPicViewHolder;
import cn.com.sellalor.canceraide.requestParams.HideParams;
import cn.com.sellalor.canceraide.requestParams.PostLikeParams;
import cn.com.sellalor.canceraide.util.LogUtil;
import cn.com.sellalor.canceraide.util.PhotoImageLoader;
import cn.com.sellalor.canceraide.util.ThumbnailImageLoader;
import cn.com.sellalor.canceraide.util.ToastUtil;
import cn.com.sellalor.canceraide.util.Utils;
import cn.com.sellalor.canceraide.widget.fragment_dialog.LoadingDialogFragment;
import cn.com.sellalor.canceraide.widget.fragment_dialog.ShapeDialogFragment;
import cn.com.sellalor.canceraide.widget.recyclerview.OnLoadMoreListener;

import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.HttpMethod;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * Extends the raw RecyclerView.Adapter, so every bind method takes a plain RecyclerView.ViewHolder
 * and casts it to the holder class chosen in onCreateViewHolder.
 */
public class DynamicAdapter extends RecyclerView.Adapter {
    /**
     * Used as the log tag for delete and hide results and as the fragment tag under which the
     * loading and action dialogs are shown.
     */
    private final String TAG = "DynamicAdapter";
    private final Context context;
    /**
     * The caller's own list reference, not a copy, so changes made through the caller's reference
     * and removals made here after a delete or hide are seen by both sides. A null element stands
     * for the progress row.
     */
    private List<NewDynamicBean> dynamicBeanList;
    /**
     * How far before the last item the load-more check fires. With 1 and 20 items, 20 <= 19 + 1
     * holds once position 19 is visible, while position 18 gives 20 <= 19 and does not fire.
     */
    private int visibleThreshold = 1;
    /**
     * Both are refreshed on every downward scroll event and read only in the check that follows.
     */
    private int lastVisibleItem, totalItemCount;
    /**
     * Raised as soon as the threshold is reached, even when no listener is registered, and cleared
     * only by setLoaded. Until then, no further onLoadMore calls are made.
     */
    private boolean loading;
    private OnLoadMoreListener onLoadMoreListener;
    /**
     * View types returned by each entry's getViewHolderType. onCreateViewHolder maps each one to
     * its layout and holder, and any other value gets the progress layout.
     */
    public static final int VIEW_ITEM_DEFAULT_PIC = 1;
    public static final int VIEW_ITEM_DEFAULT_NO_PIC = 2;
    public static final int VIEW_ITEM_SYMPTOM_PIC = 3;
    public static final int VIEW_ITEM_SYMPTOM_NO_PIC = 4;
    /**
     * Type reported for null list entries, which onCreateViewHolder turns into the progress row.
     */
    private final int VIEW_PROG = 0;
    /**
     * One dialog shared by every card. setShapeClick reconfigures its buttons and listeners on
     * each menu tap, so it always acts on the card tapped last.
     */
    private ShapeDialogFragment shapeDialogFragment;
    private LoadingDialogFragment loadingDialogFragment;
    private FragmentManager fragmentManager;
    /**
     * Loads attachment thumbnails, always together with animateFirstListener. photoImageLoader
     * below loads the poster's photo in each card header.
     */
    private ThumbnailImageLoader imageLoader;
    private PhotoImageLoader photoImageLoader;
    /**
     * A single listener instance shared by every thumbnail, so its record of already-displayed
     * URLs spans the whole adapter rather than one card.
     */
    private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();

    @Override
    public int getItemViewType(int position) {
        // A null slot maps to VIEW_PROG, and any other entry chooses its own layout. For example,
        // entries [record, record, null] give types [its type, its type, 0].
        return dynamicBeanList.get(position) == null ? VIEW_PROG : dynamicBeanList.get(position).getViewHolderType();
    }

    /**
     * Load-more detection is attached only when the RecyclerView already has a LinearLayoutManager
     * at construction time; with another manager, or one set later, onLoadMoreListener is never
     * called from here. Both image loaders are created once for the adapter's lifetime.
     */
    public DynamicAdapter(Context context, List<NewDynamicBean> dynamicBeanList, RecyclerView recyclerView,
                          ShapeDialogFragment shapeDialogFragment, LoadingDialogFragment loadingDialogFragment, FragmentManager fragmentManager) {
        this.context = context;
        this.dynamicBeanList = dynamicBeanList;
        this.shapeDialogFragment = shapeDialogFragment;
        this.fragmentManager = fragmentManager;
        this.loadingDialogFragment = loadingDialogFragment;
        imageLoader = new ThumbnailImageLoader(context);
        photoImageLoader = new PhotoImageLoader(context);
        if (recyclerView.getLayoutManager() instanceof LinearLayoutManager) {
            final LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                    // Only downward scrolls with a positive dy are checked, so scrolling up or a
                    // layout pass reporting dy of 0 never requests another page.
                    if (dy > 0) {
                        totalItemCount = linearLayoutManager.getItemCount();
                        lastVisibleItem = linearLayoutManager.findLastVisibleItemPosition();
                        // request the next page once the end of the list comes into view
                        if (!loading && totalItemCount <= (lastVisibleItem + visibleThreshold)) {
                            if (onLoadMoreListener != null) {
                                onLoadMoreListener.onLoadMore();
                            }
                            // Set after the callback returns, so a setLoaded call made inside
                            // onLoadMore itself is overwritten here. The owner has to clear the
                            // flag later, once the page has arrived.
                            loading = true;
                        }
                    }
                }
            });
        }
    }

    /**
     * Inflates against parent without attaching, so the RecyclerView adds the view itself. Content
     * holders receive the adapter's context as well as their view, while the progress holder
     * receives only the view.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder;
        if (viewType == VIEW_ITEM_DEFAULT_PIC) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_dynamic_default_pic, parent, false);
            viewHolder = new DefaultPicViewHolder(context, v);
        } else if (viewType == VIEW_ITEM_DEFAULT_NO_PIC) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_dynamic_default_nopic, parent, false);
            viewHolder = new DefaultNoPicViewHolder(context, v);
        } else if (viewType == VIEW_ITEM_SYMPTOM_PIC) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_dynamic_symptom_pic, parent, false);
            viewHolder = new SymptomPicViewHolder(context, v);
        } else if (viewType == VIEW_ITEM_SYMPTOM_NO_PIC) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_dynamic_symptom_nopic, parent, false);
            viewHolder = new SymptomNoPicViewHolder(context, v);
        } else {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_progressbar, parent, false);
            viewHolder = new ProgressViewHolder(v);
        }
        return viewHolder;
    }

    /**
     * Dispatches by holder class rather than by view type, so the mapping in onCreateViewHolder
     * decides which bind method runs. Any exception during binding is logged and swallowed,
     * leaving that row with whatever its recycled views held before.
     */
    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        try {
            if (holder instanceof DefaultPicViewHolder) {
                bindDefaultHolderPic(holder, dynamicBeanList.get(position));
            } else if (holder instanceof DefaultNoPicViewHolder) {
                bindDefaultHolderNoPic(holder, dynamicBeanList.get(position));
            } else if (holder instanceof SymptomPicViewHolder) {
                bindSymptomHolderPic(holder, dynamicBeanList.get(position));
            } else if (holder instanceof SymptomNoPicViewHolder) {
                bindSymptomHolderNoPic(holder, dynamicBeanList.get(position));
            } else {
                ((ProgressViewHolder) holder).progressBar.setIndeterminate(true);
            }
        } catch (Exception e) {
            LogUtil.d("zql", e.toString());
        }
    }

    /**
     * Null progress entries are counted too, so the spinner occupies a real adapter position.
     */
    @Override
    public int getItemCount() {
        return dynamicBeanList.size();
    }

    /**
     * The only place loading is cleared. Until it runs, the scroll listener makes no further
     * onLoadMore calls, however far the user scrolls.
     */
    public void setLoaded() {
        loading = false;
    }

    /**
     * The scroll check reads this field on each qualifying scroll event, so a listener set after
     * construction is still used for later checks.
     */
    public void setOnLoadMoreListener(OnLoadMoreListener onLoadMoreListener) {
        this.onLoadMoreListener = onLoadMoreListener;
    }

    /**
     * Fills the common header first: name, poster photo, comment count and the comment-icon tap.
     * It then delegates by record type to a per-type method that also binds thumbnails, and wires
     * the card tap last.
     */
    public void bindDefaultHolderPic(final RecyclerView.ViewHolder holder, final NewDynamicBean bean) {
        final DefaultPicViewHolder viewHolder = (DefaultPicViewHolder) holder;
        viewHolder.tv_name.setText(bean.getUserName());
        // Photo paths are relative and are joined to Constants.SERVER_URL, the same way thumbnail
        // paths and request URLs are built elsewhere in this adapter.
        photoImageLoader.displayImage(Constants.SERVER_URL + bean.getPhotoPath(), viewHolder.iv_photo);
        commentClick(viewHolder, bean);
        // An empty or missing comment list shows a blank count rather than 0. For example, 3
        // comments show "3" and none shows nothing.
        if (bean.getComments() != null && bean.getComments().size() > 0) {
            viewHolder.tv_comment_count.setText(String.valueOf(bean.getComments().size()));
        } else {
            viewHolder.tv_comment_count.setText("");
        }
        // Reset to visible because the mood branch may have set this view to GONE on a recycled
        // holder. The mood branch hides it again when its description is empty.
        viewHolder.tv_dynamic.setVisibility(View.VISIBLE);
        // Matches the record-type string against four constants. Each case fills the action line,
        // time, description, like box, menu and thumbnails for its kind of record. There is no
        // default case, so any other type leaves those views as they were last bound.
        switch (bean.getRecordType()) {
            case Constants.REGISTER_DYNAMIC:
                bindRegisterViewHolderPic(viewHolder, bean);
                break;
            case Constants.CONDITION_DYNAMIC:
                bindConditionViewHolderPic(viewHolder, bean);
                break;
            case Constants.TREATMENT_DYNAMIC:
                bingTreatmentViewHolderPic(viewHolder, bean);
                break;
            case Constants.MOOD_DYNAMIC:
                bingMoodViewHolderPic(viewHolder, bean);
                break;
        }
        // Opens the comment page inside ContainerActivity. The record is handed over through
        // MyApplication rather than the Intent, so setDynamicBean must run before startActivity.
        // The listener captures bean, so it is re-set on every bind to point at the current entry.
        viewHolder.layout_cardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, ContainerActivity.class);
                intent.putExtra(Constants.PAGE.FRAGMENT_TYPE_KEY, Constants.PAGE.FRAGMENT_COMMENT_PAGE);
                intent.putExtra(Constants.OTHER_STR_KEY, 0);
                MyApplication.getInstance().setDynamicBean(bean);
                context.startActivity(intent);
            }
        });

    }

    /**
     * Follows the same header and dispatch steps as bindDefaultHolderPic, but the per-type methods
     * called here never call setThumbnail.
     */
    public void bindDefaultHolderNoPic(final RecyclerView.ViewHolder holder, final NewDynamicBean bean) {
        final DefaultNoPicViewHolder viewHolder = (DefaultNoPicViewHolder) holder;
        viewHolder.tv_name.setText(bean.getUserName());
        if (bean.getComments() != null && bean.getComments().size() > 0) {
            viewHolder.tv_comment_count.setText(String.valueOf(bean.getComments().size()));
        } else {
            viewHolder.tv_comment_count.setText("");
        }
        photoImageLoader.displayImage(Constants.SERVER_URL + bean.getPhotoPath(), viewHolder.iv_photo);
        commentClick(viewHolder, bean);
        viewHolder.tv_dynamic.setVisibility(View.VISIBLE);
        switch (bean.getRecordType()) {
            case Constants.REGISTER_DYNAMIC:
                bindRegisterViewHolderNoPic(viewHolder, bean);
                break;
            case Constants.CONDITION_DYNAMIC:
                bindConditionViewHolderNoPic(viewHolder, bean);
                break;
            case Constants.TREATMENT_DYNAMIC:
                bingTreatmentViewHolderNoPic(viewHolder, bean);
                break;
            case Constants.MOOD_DYNAMIC:
                bingMoodViewHolderNoPic(viewHolder, bean);
                break;
        }
        // Re-set on every bind so a recycled card never opens the record it showed before.
        viewHolder.layout_cardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, ContainerActivity.class);
                intent.putExtra(Constants.PAGE.FRAGMENT_TYPE_KEY, Constants.PAGE.FRAGMENT_COMMENT_PAGE);
                intent.putExtra(Constants.OTHER_STR_KEY, 0);
                MyApplication.getInstance().setDynamicBean(bean);
                context.startActivity(intent);
            }
        });
    }


    /**
     * Register records show a fixed string resource after the name and no mood icon. Their
     * description is passed through Utils.changeAtStringColor with the mentioned accounts before
     * display.
     */
    private void bindRegisterViewHolderPic(DefaultPicViewHolder viewHolder, NewDynamicBean dynamicBean) {
        // INVISIBLE hides the icon but keeps its space. The reset is needed because setMood shows
        // the icon on mood records and holders are recycled.
        viewHolder.iv_mood.setVisibility(View.INVISIBLE);
        NewRegisterDynamicBean bean = dynamicBean.getRegisterDynamicBean();
        viewHolder.tv_dynamic.setText(dynamicBean.getUserName() + "   " + MyApplication.getInstance().getString(R.string.register_dynamic));
        viewHolder.tv_time.setText(dynamicBean.getLastModifiedTime());
        if (TextUtils.isEmpty(bean.getDescription())) {
            viewHolder.hideDescription();
        } else {
            viewHolder.showDescription(Utils.changeAtStringColor(bean.getDescription(), bean.getCommentMentionedAccounts()));
        }
        // The flag is true only when there is no description and no attachments, and setShapeClick
        // forwards it to setAddOrEditAnnotation. For example, an empty description with 2
        // attachments gives false.
        if (TextUtils.isEmpty(bean.getDescription()) && (bean.getAttachments() == null || bean.getAttachments().size() <= 0)) {
            setShapeClick(viewHolder, dynamicBean, true);
        } else {
            setShapeClick(viewHolder, dynamicBean, false);
        }
        bindLike(viewHolder, dynamicBean);
        // Thumbnails are bound last; setThumbnail resets every slot before loading, so no image
        // from a previous record survives.
        setThumbnail(viewHolder, bean.getAttachments());
    }

    /**
     * Same result as the Pic variant, without thumbnails. The menu flag is computed before the
     * description is shown, which does not change either outcome.
     */
    private void bindRegisterViewHolderNoPic(DefaultNoPicViewHolder viewHolder, NewDynamicBean dynamicBean) {
        viewHolder.iv_mood.setVisibility(View.INVISIBLE);
        NewRegisterDynamicBean bean = dynamicBean.getRegisterDynamicBean();
        viewHolder.tv_dynamic.setText(dynamicBean.getUserName() + "   " + MyApplication.getInstance().getString(R.string.register_dynamic));
        viewHolder.tv_time.setText(dynamicBean.getLastModifiedTime());
        if (TextUtils.isEmpty(bean.getDescription()) && (bean.getAttachments() == null || bean.getAttachments().size() <= 0)) {
            setShapeClick(viewHolder, dynamicBean, true);
        } else {
            setShapeClick(viewHolder, dynamicBean, false);
        }
        if (bean != null && !TextUtils.isEmpty(bean.getDescription())) {
            viewHolder.showDescription(Utils.changeAtStringColor(bean.getDescription(), bean.getCommentMentionedAccounts()));
        } else {
            viewHolder.hideDescription();
        }
        bindLike(viewHolder, dynamicBean);
    }

    /**
     * The action line is the user name, a fixed label and the condition name. The menu flag and
     * description rules match the register card.
     */
    private void bindConditionViewHolderPic(DefaultPicViewHolder viewHolder, NewDynamicBean dynamicBean) {
        viewHolder.iv_mood.setVisibility(View.INVISIBLE);
        NewDynamicConditionBean bean = dynamicBean.getConditionBean();
        viewHolder.tv_dynamic.setText(dynamicBean.getUserName() + "   更新了:  " + bean.getConditionName());
        viewHolder.tv_time.setText(dynamicBean.getLastModifiedTime());
        if (TextUtils.isEmpty(bean.getDescription()) && (bean.getAttachments() == null || bean.getAttachments().size() <= 0)) {
            setShapeClick(viewHolder, dynamicBean, true);
        } else {
            setShapeClick(viewHolder, dynamicBean, false);
        }
        if (TextUtils.isEmpty(bean.getDescription())) {
            viewHolder.hideDescription();
        } else {
            viewHolder.showDescription(Utils.changeAtStringColor(bean.getDescription(), bean.getCommentMentionedAccounts()));
        }
        bindLike(viewHolder, dynamicBean);
        setThumbnail(viewHolder, bean.getAttachments());
    }

    /**
     * No-thumbnail version of the condition binding, with the same action line, menu flag and
     * description rules.
     */
    private void bindConditionViewHolderNoPic(DefaultNoPicViewHolder viewHolder, NewDynamicBean dynamicBean) {
        viewHolder.iv_mood.setVisibility(View.INVISIBLE);
        NewDynamicConditionBean bean = dynamicBean.getConditionBean();
        viewHolder.tv_dynamic.setText(dynamicBean.getUserName() + "   更新了:  " + bean.getConditionName());
        viewHolder.tv_time.setText(dynamicBean.getLastModifiedTime());
        if (TextUtils.isEmpty(bean.getDescription()) && (bean.getAttachments() == null || bean.getAttachments().size() <= 0)) {
            setShapeClick(viewHolder, dynamicBean, true);
        } else {
            setShapeClick(viewHolder, dynamicBean, false);
        }
        if (TextUtils.isEmpty(bean.getDescription())) {
            viewHolder.hideDescription();
        } else {
            viewHolder.showDescription(Utils.changeAtStringColor(bean.getDescription(), bean.getCommentMentionedAccounts()));
        }
        bindLike(viewHolder, dynamicBean);
    }

    /**
     * The action line is the user name, a fixed label and the treatment name. Otherwise it binds
     * the same way as the condition card, including thumbnails.
     */
    private void bingTreatmentViewHolderPic(DefaultPicViewHolder viewHolder, NewDynamicBean dynamicBean) {
        viewHolder.iv_mood.setVisibility(View.INVISIBLE);
        NewDynamicTreatmentBean bean = dynamicBean.getTreatmentBean();
        viewHolder.tv_dynamic.setText(dynamicBean.getUserName() + "   开始使用:  " + bean.getTreatmentName());
        viewHolder.tv_time.setText(dynamicBean.getLastModifiedTime());
        if (TextUtils.isEmpty(bean.getDescription()) && (bean.getAttachments() == null || bean.getAttachments().size() <= 0)) {
            setShapeClick(viewHolder, dynamicBean, true);
        } else {
            setShapeClick(viewHolder, dynamicBean, false);
        }
        if (TextUtils.isEmpty(bean.getDescription())) {
            viewHolder.hideDescription();
        } else {
            viewHolder.showDescription(Utils.changeAtStringColor(bean.getDescription(), bean.getCommentMentionedAccounts()));
        }
        bindLike(viewHolder, dynamicBean);
        setThumbnail(viewHolder, bean.getAttachments());
    }

    /**
     * No-thumbnail version of the treatment binding, with identical action-line, menu-flag and
     * description handling.
     */
    private void bingTreatmentViewHolderNoPic(DefaultNoPicViewHolder viewHolder, NewDynamicBean dynamicBean) {
        viewHolder.iv_mood.setVisibility(View.INVISIBLE);
        NewDynamicTreatmentBean bean = dynamicBean.getTreatmentBean();
        viewHolder.tv_dynamic.setText(dynamicBean.getUserName() + "   开始使用:  " + bean.getTreatmentName());
        viewHolder.tv_time.setText(dynamicBean.getLastModifiedTime());
        if (TextUtils.isEmpty(bean.getDescription()) && (bean.getAttachments() == null || bean.getAttachments().size() <= 0)) {
            setShapeClick(viewHolder, dynamicBean, true);
        } else {
            setShapeClick(viewHolder, dynamicBean, false);
        }
        if (TextUtils.isEmpty(bean.getDescription())) {
            viewHolder.hideDescription();
        } else {
            viewHolder.showDescription(Utils.changeAtStringColor(bean.getDescription(), bean.getCommentMentionedAccounts()));
        }
        bindLike(viewHolder, dynamicBean);
    }

    /**
     * Mood records put their description into tv_dynamic and always hide the separate description
     * area. An empty description hides tv_dynamic entirely, which is why the holder-level methods
     * first reset it to visible.
     */
    private void bingMoodViewHolderPic(DefaultPicViewHolder viewHolder, NewDynamicBean dynamicBean) {
        NewMoodDynamicBean bean = dynamicBean.getMoodDynamicBean();
        viewHolder.tv_time.setText(dynamicBean.getLastModifiedTime());
        viewHolder.hideDescription();
        if (TextUtils.isEmpty(bean.getDescription())) {
            viewHolder.tv_dynamic.setVisibility(View.GONE);
        } else {
            viewHolder.tv_dynamic.setText(Utils.changeAtStringColor(bean.getDescription(), bean.getCommentMentionedAccounts()));
            viewHolder.tv_dynamic.setVisibility(View.VISIBLE);
        }
        // setMood rewrites tv_name, replacing the plain name set by the holder-level method with
        // the name followed by a coloured feeling text and showing the mood icon.
        setMood(viewHolder.tv_name, viewHolder.iv_mood, dynamicBean.getUserName(), bean.getMood());
        if (TextUtils.isEmpty(bean.getDescription()) && (bean.getAttachments() == null || bean.getAttachments().size() <= 0)) {
            setShapeClick(viewHolder, dynamicBean, true);
        } else {
            setShapeClick(viewHolder, dynamicBean, false);
        }
        bindLike(viewHolder, dynamicBean);
        setThumbnail(viewHolder, bean.getAttachments());
    }

    /**
     * No-thumbnail version of the mood binding: tv_dynamic carries the description, and tv_name
     * gets the mood text.
     */
    private void bingMoodViewHolderNoPic(DefaultNoPicViewHolder viewHolder, NewDynamicBean dynamicBean) {
        NewMoodDynamicBean bean = dynamicBean.getMoodDynamicBean();
        viewHolder.tv_time.setText(dynamicBean.getLastModifiedTime());
        viewHolder.hideDescription();
        if (TextUtils.isEmpty(bean.getDescription())) {
            viewHolder.tv_dynamic.setVisibility(View.GONE);
        } else {
            viewHolder.tv_dynamic.setText(Utils.changeAtStringColor(bean.getDescription(), bean.getCommentMentionedAccounts()));
            viewHolder.tv_dynamic.setVisibility(View.VISIBLE);
        }
        setMood(viewHolder.tv_name, viewHolder.iv_mood, dynamicBean.getUserName(), bean.getMood());
        if (TextUtils.isEmpty(bean.getDescription()) && (bean.getAttachments() == null || bean.getAttachments().size() <= 0)) {
            setShapeClick(viewHolder, dynamicBean, true);
        } else {
            setShapeClick(viewHolder, dynamicBean, false);
        }
        bindLike(viewHolder, dynamicBean);
    }

    /**
     * Symptom cards list up to three change rows built from the record's change list. The header,
     * comment count, like box, description, card and comment taps and thumbnails are all bound
     * here directly, with no per-type method in between.
     */
    public void bindSymptomHolderPic(RecyclerView.ViewHolder holder, final NewDynamicBean dynamicBean) {
        SymptomPicViewHolder viewHolder = (SymptomPicViewHolder) holder;
        viewHolder.tv_name.setText(dynamicBean.getUserName());
        viewHolder.tv_time.setText(dynamicBean.getLastModifiedTime());
        photoImageLoader.displayImage(Constants.SERVER_URL + dynamicBean.getPhotoPath(), viewHolder.iv_photo);
        if (dynamicBean.getComments() != null && dynamicBean.getComments().size() > 0) {
            viewHolder.tv_comment_count.setText(String.valueOf(dynamicBean.getComments().size()));
        } else {
            viewHolder.tv_comment_count.setText("");
        }
        // All three rows and both separators start hidden, so a recycled holder does not keep rows
        // from the previous record. The loop below reveals only the rows whose keys are present.
        viewHolder.rl_worse.setVisibility(View.GONE);
        viewHolder.rl_new.setVisibility(View.GONE);
        viewHolder.rl_alleviate.setVisibility(View.GONE);
        viewHolder.worse_line.setVisibility(View.GONE);
        viewHolder.new_line.setVisibility(View.GONE);
        NewSymptomDynamicBean symptomDynamicBean = dynamicBean.getSymptomDynamicBean();
        List<SymptomChangeBean> beanList = symptomDynamicBean.getChangeBeanList();
        if (TextUtils.isEmpty(symptomDynamicBean.getDescription()) && (symptomDynamicBean.getAttachments() == null || symptomDynamicBean.getAttachments().size() <= 0)) {
            setShapeClick(viewHolder, dynamicBean, true);
        } else {
            setShapeClick(viewHolder, dynamicBean, false);
        }
        // The flags record which keys occurred, for the separator rules applied after the loop.
        boolean haveWorse = false, haveFirst = false, haveBetter = false;
        for (int i = 0; i < beanList.size(); i++) {
            SymptomChangeBean bean = beanList.get(i);
            // Keys other than these three are ignored. If a key repeats, the later entry's tag and
            // body overwrite the earlier one in the same row, so each row shows at most one
            // change.
            switch (bean.getKey()) {
                case "worse":
                    haveWorse = true;
                    viewHolder.rl_worse.setVisibility(View.VISIBLE);
                    viewHolder.tv_worse_tag.setText(bean.getTag());
                    viewHolder.tv_worse.setText(bean.getChangeBody());
                    break;
                case "first":
                    haveFirst = true;
                    viewHolder.rl_new.setVisibility(View.VISIBLE);
                    viewHolder.tv_new_tag.setText(bean.getTag());
                    viewHolder.tv_new.setText(bean.getChangeBody());
                    break;
                case "better":
                    haveBetter = true;
                    viewHolder.rl_alleviate.setVisibility(View.VISIBLE);
                    viewHolder.tv_alleviate_tag.setText(bean.getTag());
                    viewHolder.tv_alleviate.setText(bean.getChangeBody());
                    break;
            }
        }
        // worse_line appears only when worse and first both occur. new_line appears when better
        // occurs together with either of the others. For example, keys worse and better show
        // new_line and leave worse_line hidden, while all three keys show both.
        if (haveWorse && haveFirst) {
            viewHolder.worse_line.setVisibility(View.VISIBLE);
        }
        if (haveWorse && haveBetter) {
            viewHolder.new_line.setVisibility(View.VISIBLE);
        }
        if (haveFirst && haveBetter) {
            viewHolder.new_line.setVisibility(View.VISIBLE);
        }
        bindLike(viewHolder, dynamicBean);
        // Same description rule as the default cards: an empty text hides the area, and otherwise
        // mentioned accounts are coloured by Utils.changeAtStringColor.
        if (TextUtils.isEmpty(symptomDynamicBean.getDescription())) {
            viewHolder.hideDescription();
        } else {
            viewHolder.showDescription(Utils.changeAtStringColor(symptomDynamicBean.getDescription(), symptomDynamicBean.getCommentMentionedAccounts()));
        }
        viewHolder.layout_cardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, ContainerActivity.class);
                intent.putExtra(Constants.PAGE.FRAGMENT_TYPE_KEY, Constants.PAGE.FRAGMENT_COMMENT_PAGE);
                intent.putExtra(Constants.OTHER_STR_KEY, 0);
                MyApplication.getInstance().setDynamicBean(dynamicBean);
                context.startActivity(intent);
            }
        });
        commentClick(viewHolder, dynamicBean);
        // Uses the setThumbnail overload that takes SymptomPicViewHolder.
        setThumbnail(viewHolder, symptomDynamicBean.getAttachments());
    }

    /**
     * Same steps as bindSymptomHolderPic, except that no thumbnails are bound.
     */
    public void bindSymptomHolderNoPic(RecyclerView.ViewHolder holder, final NewDynamicBean dynamicBean) {
        SymptomNoPicViewHolder viewHolder = (SymptomNoPicViewHolder) holder;
        viewHolder.tv_name.setText(dynamicBean.getUserName());
        viewHolder.tv_time.setText(dynamicBean.getLastModifiedTime());
        photoImageLoader.displayImage(Constants.SERVER_URL + dynamicBean.getPhotoPath(), viewHolder.iv_photo);
        if (dynamicBean.getComments() != null && dynamicBean.getComments().size() > 0) {
            viewHolder.tv_comment_count.setText(String.valueOf(dynamicBean.getComments().size()));
        } else {
            viewHolder.tv_comment_count.setText("");
        }
        viewHolder.rl_worse.setVisibility(View.GONE);
        viewHolder.rl_new.setVisibility(View.GONE);
        viewHolder.rl_alleviate.setVisibility(View.GONE);
        viewHolder.worse_line.setVisibility(View.GONE);
        viewHolder.new_line.setVisibility(View.GONE);
        NewSymptomDynamicBean symptomDynamicBean = dynamicBean.getSymptomDynamicBean();
        List<SymptomChangeBean> beanList = symptomDynamicBean.getChangeBeanList();
        boolean haveWorse = false, haveFirst = false, haveBetter = false;
        if (TextUtils.isEmpty(symptomDynamicBean.getDescription()) && (symptomDynamicBean.getAttachments() == null || symptomDynamicBean.getAttachments().size() <= 0)) {
            setShapeClick(viewHolder, dynamicBean, true);
        } else {
            setShapeClick(viewHolder, dynamicBean, false);
        }
        // Same key handling as the Pic variant: unknown keys are skipped and a repeated key
        // overwrites its row.
        for (int i = 0; i < beanList.size(); i++) {
            SymptomChangeBean bean = beanList.get(i);
            switch (bean.getKey()) {
                case "worse":
                    haveWorse = true;
                    viewHolder.rl_worse.setVisibility(View.VISIBLE);
                    viewHolder.tv_worse_tag.setText(bean.getTag());
                    viewHolder.tv_worse.setText(bean.getChangeBody());
                    break;
                case "first":
                    haveFirst = true;
                    viewHolder.rl_new.setVisibility(View.VISIBLE);
                    viewHolder.tv_new_tag.setText(bean.getTag());
                    viewHolder.tv_new.setText(bean.getChangeBody());
                    break;
                case "better":
                    haveBetter = true;
                    viewHolder.rl_alleviate.setVisibility(View.VISIBLE);
                    viewHolder.tv_alleviate_tag.setText(bean.getTag());
                    viewHolder.tv_alleviate.setText(bean.getChangeBody());
                    break;
            }
        }
        // Same separator rules as the Pic variant.
        if (haveWorse && haveFirst) {
            viewHolder.worse_line.setVisibility(View.VISIBLE);
        }
        if (haveWorse && haveBetter) {
            viewHolder.new_line.setVisibility(View.VISIBLE);
        }
        if (haveFirst && haveBetter) {
            viewHolder.new_line.setVisibility(View.VISIBLE);
        }
        bindLike(viewHolder, dynamicBean);
        if (TextUtils.isEmpty(symptomDynamicBean.getDescription())) {
            viewHolder.hideDescription();
        } else {
            viewHolder.showDescription(Utils.changeAtStringColor(symptomDynamicBean.getDescription(), symptomDynamicBean.getCommentMentionedAccounts()));
        }
        viewHolder.layout_cardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, ContainerActivity.class);
                intent.putExtra(Constants.PAGE.FRAGMENT_TYPE_KEY, Constants.PAGE.FRAGMENT_COMMENT_PAGE);
                intent.putExtra(Constants.OTHER_STR_KEY, 0);
                MyApplication.getInstance().setDynamicBean(dynamicBean);
                context.startActivity(intent);
            }
        });
        commentClick(viewHolder, dynamicBean);
    }

    /**
     * Restores the like box and count from the entry on every bind, then wires a click handler.
     * The handler updates the entry at once and sends the change; a failed request reverts the
     * entry and redraws the whole list.
     */
    private void bindLike(BaseViewHolder viewHolder, final NewDynamicBean dynamicBean) {
        final CheckBox chb_like = viewHolder.chb_like;
        chb_like.setVisibility(View.VISIBLE);
        viewHolder.tv_like_count.setText("");
        viewHolder.tv_like_count.setVisibility(View.VISIBLE);
        // The record id and type are stored as view tags and read back on click, so the request
        // uses the values from the most recent bind of this holder.
        chb_like.setTag(R.id.recordID, dynamicBean.getId());
        chb_like.setTag(R.id.recordType, dynamicBean.getRecordType());
        // Changing the state with setChecked does not run an OnClickListener, so restoring the
        // stored state here sends no request.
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
        // Own records cannot be liked. The box is disabled and given an empty listener, which
        // replaces any handler a recycled holder still carries from another user's record.
        if (dynamicBean.getUserAccountId() == MyApplication.getInstance().getUserId()) {
            chb_like.setEnabled(false);
            chb_like.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });
        } else {
            chb_like.setEnabled(true);
            chb_like.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Integer.valueOf parses the tag's text, so the stored id must print as a
                    // decimal int; any other text throws inside the click handler.
                    int recordId = Integer.valueOf(chb_like.getTag(R.id.recordID).toString());
                    String recordType = chb_like.getTag(R.id.recordType).toString();
                    // A CheckBox toggles itself before its OnClickListener runs, so isChecked
                    // holds the new state: true means the user has just liked the record.
                    final boolean isChecked = chb_like.isChecked();
                    if (isChecked) {
                        // The count changes on screen before the server answers. For example, 3
                        // likes show as 4, and if the callback reports an error it subtracts one,
                        // giving 3 again.
                        dynamicBean.setLikeCount(dynamicBean.getLikeCount() + 1);
                        viewHolder.tv_like_count.setText(String.valueOf(dynamicBean.getLikeCount()));
                        dynamicBean.setLike(true);
                        PostLikeParams postLikeParams = new PostLikeParams();
                        postLikeParams.BizRecordID = recordId;
                        postLikeParams.BizRecordType = recordType;
                        // PostLikeParams carries the record id and type, and the success callback
                        // only logs the reply.
                        x.http().post(postLikeParams, new Callback.CommonCallback<String>() {
                            @Override
                            public void onSuccess(String result) {
                                LogUtil.d("zql", result);
                            }

                            @Override
                            public void onError(Throwable ex, boolean isOnCallback) {
                                LogUtil.d("zql", ex.toString());
                                // the server did not take it: show the record as it was
                                dynamicBean.setLikeCount(dynamicBean.getLikeCount() - 1);
                                dynamicBean.setLike(false);
                                // The whole list is redrawn because this callback does not know
                                // the entry's position; rebinding reads the reverted count and
                                // state from the entry.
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
                        // Unliking 1 like gives 0, which bindLike-style logic shows as a blank
                        // count rather than "0".
                        dynamicBean.setLikeCount(dynamicBean.getLikeCount() - 1);
                        dynamicBean.setLike(false);
                        if (dynamicBean.getLikeCount() > 0) {
                            viewHolder.tv_like_count.setText(String.valueOf(dynamicBean.getLikeCount()));
                        } else {
                            viewHolder.tv_like_count.setText("");
                        }
                        // The path is built from SERVER_URL, the record id and the record type, in
                        // the shape /api/Patient/OperateHelpful/{id}/{type}.
                        RequestParams requestParams = new RequestParams(Constants.SERVER_URL + "/api/Patient/OperateHelpful/" + recordId + "/" + recordType);
                        x.http().request(HttpMethod.DELETE, requestParams, new Callback.CommonCallback<String>() {
                            @Override
                            public void onSuccess(String result) {
                                LogUtil.d("zql", "去掉点赞=" + result);
                            }

                            @Override
                            public void onError(Throwable ex, boolean isOnCallback) {
                                LogUtil.d("zql", ex.toString());
                                // the server did not take it: show the record as it was
                                dynamicBean.setLikeCount(dynamicBean.getLikeCount() + 1);
                                dynamicBean.setLike(true);
                                // Mirrors the like branch: it adds the like back and redraws every
                                // row from the entries.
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
     * Maps the mood code to an icon and a feeling suffix, then writes the name plus suffix to
     * nameTv with only the suffix coloured FONT_BLACK. Unknown codes hide the icon and append a
     * single space.
     */
    private void setMood(TextView nameTv, final ImageView iv, String name, int moodCode) {
        String feelStr;
        // Made visible before the switch; the default branch sets it back to INVISIBLE for codes
        // outside the five known ones.
        iv.setVisibility(View.VISIBLE);
        switch (moodCode) {
            case Constants.CODE_VERY_GOOD:
                iv.setVisibility(View.VISIBLE);
                iv.setImageResource(R.mipmap.ic_very_good);
                feelStr = "  感觉很好";
                break;
            case Constants.CODE_GOOD:
                iv.setVisibility(View.VISIBLE);
                iv.setImageResource(R.mipmap.ic_good);
                feelStr = "  感觉好";
                break;
            case Constants.CODE_NEUTRAL:
                iv.setVisibility(View.VISIBLE);
                iv.setImageResource(R.mipmap.ic_neutral);
                feelStr = "  感觉一般";
                break;
            case Constants.CODE_BAD:
                iv.setVisibility(View.VISIBLE);
                iv.setImageResource(R.mipmap.ic_bad);
                feelStr = "  感觉不好";
                break;
            case Constants.CODE_VERY_BAD:
                iv.setVisibility(View.VISIBLE);
                iv.setImageResource(R.mipmap.ic_very_bad);
                feelStr = "  感觉很不好";
                break;
            default:
                iv.setVisibility(View.INVISIBLE);
                feelStr = " ";
                break;
        }
        String str = name + feelStr;
        SpannableStringBuilder style = new SpannableStringBuilder(str);
        // The span starts at name.length(). For a 4-character name and a 6-character suffix, it
        // covers indices 4 to 10 and leaves the name in the TextView's own colour.
        style.setSpan(new ForegroundColorSpan(Constants.FONT_BLACK), name.length(), str.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        nameTv.setText(style);
    }

    /**
     * The comment icon opens the same comment page as a card tap, with the same MyApplication
     * hand-off. It is re-set on every bind so it follows the current entry.
     */
    private void commentClick(BaseViewHolder viewHolder, final NewDynamicBean dynamicBean) {
        viewHolder.iv_comment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, ContainerActivity.class);
                intent.putExtra(Constants.PAGE.FRAGMENT_TYPE_KEY, Constants.PAGE.FRAGMENT_COMMENT_PAGE);
                intent.putExtra(Constants.OTHER_STR_KEY, 0);
                MyApplication.getInstance().setDynamicBean(dynamicBean);
                context.startActivity(intent);
            }
        });
    }

    /**
     * Resets every slot to hidden with the default picture, then shows and loads one slot per
     * attachment in order, capped by the number of slots. For example, 5 attachments and 3 slots
     * load the first 3, and a null or empty list leaves every slot hidden.
     */
    private void setThumbnail(DefaultPicViewHolder dynamicHolder, List<PhotoAttachmentBean> beans) {
        for (ImageView imageView : dynamicHolder.ivs) {
            imageView.setVisibility(View.GONE);
            // The default picture keeps a recycled slot from showing an old image while the new
            // one loads.
            imageView.setImageResource(R.mipmap.default_pic);
        }
        int size;
        if (beans != null) {
            size = beans.size();
        } else {
            size = 0;
        }
        for (int i = 0; i < dynamicHolder.ivs.length && i < size; i++) {
            dynamicHolder.ivs[i].setVisibility(View.VISIBLE);
            // Passing animateFirstListener gives each loaded image its first-time fade and its tap
            // to open the full-size view.
            imageLoader.displayImage(Constants.SERVER_URL + beans.get(i).getPath(), dynamicHolder.ivs[i], animateFirstListener);
        }
    }

    /**
     * Same steps as the overload above, applied to the symptom holder's image slots.
     */
    private void setThumbnail(SymptomPicViewHolder dynamicHolder, List<PhotoAttachmentBean> beans) {
        for (ImageView imageView : dynamicHolder.ivs) {
            imageView.setVisibility(View.GONE);
            imageView.setImageResource(R.mipmap.default_pic);
        }
        int size;
        if (beans != null) {
            size = beans.size();
        } else {
            size = 0;
        }
        for (int i = 0; i < dynamicHolder.ivs.length && i < size; i++) {
            dynamicHolder.ivs[i].setVisibility(View.VISIBLE);
            imageLoader.displayImage(Constants.SERVER_URL + beans.get(i).getPath(), dynamicHolder.ivs[i], animateFirstListener);
        }
    }

    /**
     * Fades in an image the first time its URL finishes loading anywhere in this adapter, and
     * makes the loaded image open full size when tapped.
     */
    private class AnimateFirstDisplayListener extends SimpleImageLoadingListener {
        /**
         * A synchronized list shared by all thumbnails. It only grows, by one entry per distinct
         * URL, and contains searches it linearly.
         */
        final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

        @Override
        public void onLoadingComplete(final String imageUri, final View view, Bitmap loadedImage) {
            // When the bitmap is null, nothing is set here, so no tap handler is added for that
            // load.
            if (loadedImage != null) {
                final ImageView imageView = (ImageView) view;
                // A URL already seen, for example when a card scrolls back into view, is shown
                // without the fade.
                boolean firstDisplay = !displayedImages.contains(imageUri);
                if (firstDisplay) {
                    FadeInBitmapDisplayer.animate(imageView, 500);
                    displayedImages.add(imageUri);
                }
                // The URL is also kept on the view under R.id.IMG_URL, next to the tap handler
                // that opens it.
                imageView.setTag(R.id.IMG_URL, imageUri);
                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The full-size screen receives the image URI in the "img_url" extra.
                        Intent intent = new Intent(context, BigImageAcitivity.class);
                        intent.putExtra("img_url", imageUri);
                        context.startActivity(intent);
                    }
                });
            }
        }
    }

    /**
     * Wires the card's menu icon so that each tap rebuilds the shared dialog for this record. The
     * record's owner gets choices that depend on its type, and anyone else gets comment and hide.
     * isAddAnnotation is forwarded through setAddOrEditAnnotation only in the owner branches.
     */
    private void setShapeClick(BaseViewHolder viewHolder, final NewDynamicBean bean, final boolean isAddAnnotation) {
        viewHolder.iv_shape.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ownership compares the record's account id with the signed-in user's id from
                // MyApplication, the same test bindLike uses.
                if (bean.getUserAccountId() == MyApplication.getInstance().getUserId()) {
                    // Mood records offer edit, add comment and delete. Their edit handler opens
                    // the mood edit page after handing over the record.
                    if (bean.getRecordType().equals(Constants.MOOD_DYNAMIC)) {
                        shapeDialogFragment.setViews(new int[]{ShapeDialogFragment.EDIT, ShapeDialogFragment.ADD_COMMENT, ShapeDialogFragment.DELETE});
                        shapeDialogFragment.setAddOrEditAnnotation(isAddAnnotation);
                        shapeDialogFragment.setOnClickEditListener(new ShapeDialogFragment.OnClickEditListener() {
                            @Override
                            public void OnClick() {
                                Intent intent = new Intent(context, ContainerActivity.class);
                                intent.putExtra(Constants.PAGE.FRAGMENT_TYPE_KEY, Constants.PAGE.FRAGMENT_EDIT_MOOD_PAGE);
                                MyApplication.getInstance().setDynamicBean(bean);
                                context.startActivity(intent);
                            }
                        });
                    } else if (bean.getRecordType().equals(Constants.SYMPTOM_DYNAMIC)) {
                        // Symptom records offer annotation, edit, add comment and delete, and
                        // their edit handler opens the symptom edit page.
                        shapeDialogFragment.setViews(new int[]{ShapeDialogFragment.ADD_ANNOTATION, ShapeDialogFragment.EDIT, ShapeDialogFragment.ADD_COMMENT, ShapeDialogFragment.DELETE});
                        shapeDialogFragment.setAddOrEditAnnotation(isAddAnnotation);
                        shapeDialogFragment.setOnClickEditListener(new ShapeDialogFragment.OnClickEditListener() {
                            @Override
                            public void OnClick() {
                                Intent intent = new Intent(context, ContainerActivity.class);
                                intent.putExtra(Constants.PAGE.FRAGMENT_TYPE_KEY, Constants.PAGE.FRAGMENT_EDIT_SYMPTOM_PAGE);
                                MyApplication.getInstance().setDynamicBean(bean);
                                context.startActivity(intent);
                            }
                        });
                    } else {
                        // Other owned record types offer only annotation and add comment.
                        shapeDialogFragment.setViews(new int[]{ShapeDialogFragment.ADD_ANNOTATION, ShapeDialogFragment.ADD_COMMENT});
                        shapeDialogFragment.setAddOrEditAnnotation(isAddAnnotation);
                    }
                    // The annotation and delete handlers are set for every owned record, whichever
                    // buttons the array above lists.
                    shapeDialogFragment.setOnClickAddAnnotationListener(new ShapeDialogFragment.OnClickAddAnnotationListener() {
                        @Override
                        public void OnClick() {
                            Intent intent = new Intent(context, ContainerActivity.class);
                            intent.putExtra(Constants.PAGE.FRAGMENT_TYPE_KEY, Constants.PAGE.FRAGMENT_ADD_ANNOTATION_PAGE);
                            MyApplication.getInstance().setDynamicBean(bean);
                            context.startActivity(intent);
                        }
                    });
                    shapeDialogFragment.setOnClickDeleteListener(new ShapeDialogFragment.OnClickDeleteListener() {
                        @Override
                        public void OnClick() {
                            // The loading dialog is shown under TAG and dismissed in both
                            // onSuccess and onError.
                            loadingDialogFragment.show(fragmentManager, TAG, R.string.please_wait);
                            int apiMyCommentID = bean.getId();
                            int apiMyUpdateID = 0;
                            long apiBizRecordID = bean.getRecordId();
                            String apiBizRecordType = bean.getRecordType();
                            // The path has the shape
                            // /api/Patient/Comment/{getId}/0/{getRecordId}/{recordType}, and its
                            // update-id segment is always 0.
                            RequestParams requestParams = new RequestParams(Constants.SERVER_URL + "/api/Patient/Comment/" + apiMyCommentID
                                    + "/" + apiMyUpdateID + "/" + apiBizRecordID + "/" + apiBizRecordType);
                            x.http().request(HttpMethod.DELETE, requestParams, new Callback.CommonCallback<String>() {
                                @Override
                                public void onSuccess(String result) {
                                    LogUtil.d(TAG, "hide dynamic id=" + bean.getId() + " success");
                                    loadingDialogFragment.dismiss();
                                    JSONObject object;
                                    try {
                                        object = new JSONObject(result);
                                        // Only a JSON reply with ResultCode 0 counts as success.
                                        // The bean is then removed from the shared list by equals
                                        // and every row is redrawn. Any other code, or a reply
                                        // without an int ResultCode, shows the failure toast.
                                        if (object.getInt("ResultCode") == 0) {
                                            ToastUtil.show(context, "删除成功");
                                            dynamicBeanList.remove(bean);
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
                                    // A transport failure shows the failure toast and leaves the
                                    // list unchanged.
                                    LogUtil.d(TAG, "hide dynamic id=" + bean.getId() + " fail");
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
                    // Records of other users offer add comment and hide only.
                    shapeDialogFragment.setViews(new int[]{ShapeDialogFragment.ADD_COMMENT, ShapeDialogFragment.HIDE});
                    shapeDialogFragment.setOnClickHideListener(new ShapeDialogFragment.OnClickHideListener() {
                        @Override
                        public void OnClick() {
                            loadingDialogFragment.show(fragmentManager, TAG, R.string.please_wait);
                            // The hide request sends bean.getId as BizRecordID together with the
                            // record type, and the delete path above sends getRecordId instead.
                            HideParams params = new HideParams();
                            params.addParameter("BizRecordID", bean.getId());
                            params.addParameter("BizRecordType", bean.getRecordType());
                            x.http().request(HttpMethod.PUT, params, new Callback.CommonCallback<String>() {
                                @Override
                                public void onSuccess(String result) {
                                    LogUtil.d(TAG, "hide dynamic id=" + bean.getId() + " success");
                                    loadingDialogFragment.dismiss();
                                    JSONObject object;
                                    try {
                                        object = new JSONObject(result);
                                        // Same success rule as delete: ResultCode 0 removes the
                                        // entry and redraws, and anything else shows the failure
                                        // toast.
                                        if (object.getInt("ResultCode") == 0) {
                                            ToastUtil.show(context, "隐藏成功");
                                            dynamicBeanList.remove(bean);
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
                                    // On error the entry stays in the list and the loading dialog
                                    // is dismissed.
                                    loadingDialogFragment.dismiss();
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
                }
                // The add-comment handler is set in both the owner and the non-owner branch, and
                // it opens the comment page for this record.
                shapeDialogFragment.setOnClickAddCommentListener(new ShapeDialogFragment.OnClickAddCommentListener() {
                    @Override
                    public void OnClick() {
                        Intent intent = new Intent(context, ContainerActivity.class);
                        intent.putExtra(Constants.PAGE.FRAGMENT_TYPE_KEY, Constants.PAGE.FRAGMENT_COMMENT_PAGE);
                        intent.putExtra(Constants.OTHER_STR_KEY, 0);
                        MyApplication.getInstance().setDynamicBean(bean);
                        context.startActivity(intent);
                    }
                });
                // Shown only after every listener has been replaced, so each button the dialog
                // offers refers to this record.
                shapeDialogFragment.show(fragmentManager, TAG);
            }
        });
    }
}
