/*
 * Shows a paged list of group members in a RecyclerView and lets the user follow or unfollow each
 * one. Rows come from a list the adapter shares with its owner, and a null entry stands for a
 * loading row at the end. A scroll listener installed in the constructor asks the
 * OnLoadMoreListener for the next page when the last row comes into view. After that it stays
 * silent until setLoaded is called. Tapping a row's follow button posts the inverted follow state
 * to the server; on success the bean's flag is flipped and the list rebinds.
 */
package cn.com.sellalor.canceraide.page.group;

import cn.com.sellalor.canceraide.constant.Constants;
import android.content.Context;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.com.sellalor.canceraide.R;
import cn.com.sellalor.canceraide.bean.BaseResponseBean;
import cn.com.sellalor.canceraide.bean.GroupListBean;
import cn.com.sellalor.canceraide.page.dynamic.viewholder.ProgressViewHolder;
import cn.com.sellalor.canceraide.util.LogUtil;
import cn.com.sellalor.canceraide.util.PhotoImageLoader;
import cn.com.sellalor.canceraide.util.ToastUtil;
import cn.com.sellalor.canceraide.widget.fragment_dialog.LoadingDialogFragment;
import cn.com.sellalor.canceraide.widget.recyclerview.OnLoadMoreListener;

import com.google.gson.Gson;

import java.util.List;

import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * Holds no copy of the data: beanList is the caller's list, so the caller must notify this adapter
 * after each change it makes.
 */
public class GroupListAdapter extends RecyclerView.Adapter {
    private final String TAG = "GroupListAdapter";
    private final int VIEW_PROG = 0;
    private final int VIEW = 1;
    private List<GroupListBean.UserInGroupBean> beanList;
    /**
     * How many rows from the end the last visible row may be and still trigger loading; with 1,
     * loading starts only when the final row is visible.
     */
    private int visibleThreshold = 1;
    private int lastVisibleItem, totalItemCount;
    /**
     * Set when a load-more request fires and cleared only by setLoaded, so one scroll gesture
     * cannot request several pages.
     */
    private boolean loading;
    private OnLoadMoreListener onLoadMoreListener;
    private Context context;
    private LoadingDialogFragment loadingDialogFragment;
    private FragmentManager fragmentManager;
    private PhotoImageLoader photoImageLoader;

    public GroupListAdapter(Context context, FragmentManager fragmentManager, RecyclerView recyclerView, List<GroupListBean.UserInGroupBean> beanList) {
        this.beanList = beanList;
        this.context = context;
        this.fragmentManager = fragmentManager;
        photoImageLoader=new PhotoImageLoader(context);
        loadingDialogFragment = new LoadingDialogFragment();

        // Load-more detection relies on LinearLayoutManager positions; with any other layout
        // manager no listener is added and onLoadMore is never called.
        if (recyclerView.getLayoutManager() instanceof LinearLayoutManager) {
            final LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                    // Only downward scrolls (positive dy) count, so scrolling back up near the end
                    // does not request a page.
                    if (dy > 0) {
                        totalItemCount = linearLayoutManager.getItemCount();
                        lastVisibleItem = linearLayoutManager.findLastVisibleItemPosition();
                        if (!loading) {
                            // Example: with 20 rows and row 19 the last visible, 20 <= 19 + 1
                            // holds and the next page is requested; with row 18 last visible, 20
                            // <= 19 fails and nothing happens.
                            if (totalItemCount <= (lastVisibleItem + visibleThreshold)) {
                                if (onLoadMoreListener != null) {
                                    onLoadMoreListener.onLoadMore();
                                }
                                // The flag is set even when no listener is registered, so from
                                // then on nothing more is requested until setLoaded.
                                loading = true;
                            }
                        }
                    }
                }
            });
        }

    }

    @Override
    public int getItemViewType(int position) {
        // A null placeholder is how the owner marks the trailing progress row; every other entry
        // is a member row.
        return beanList.get(position) == null ? VIEW_PROG : VIEW;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder;
        if (viewType == VIEW) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_group_list, parent, false);
            viewHolder = new GroupListViewHolder(v);
        } else {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_progressbar, parent, false);
            viewHolder = new ProgressViewHolder(v);
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        try {
            // Progress rows are bound in the else branch; their entry is null, so no field of it
            // is read there.
            if (holder instanceof GroupListViewHolder) {
                final GroupListBean.UserInGroupBean bean = beanList.get(position);
                GroupListViewHolder groupListViewHolder = (GroupListViewHolder) holder;
                groupListViewHolder.tv_name.setText(bean.userName);
                groupListViewHolder.tv_sex.setText(bean.sex);
                groupListViewHolder.tv_age.setText(bean.age+"岁");
                groupListViewHolder.tv_diseaseName.setText(bean.diseaseName);
                if(bean.isFollowed){groupListViewHolder.isFollow();}
                else{groupListViewHolder.isNotFollow();}

                photoImageLoader.displayImage( Constants.SERVER_URL+bean.photoPath,groupListViewHolder.iv_photo);
                // The listener captures this row's bean, so a recycled holder gets a new listener
                // on each bind and a click acts on the row currently shown.
                groupListViewHolder.btn_follow.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The dialog stays up until the follow request answers; it is dismissed in
                        // onSuccess and onError.
                        loadingDialogFragment.show(fragmentManager, TAG, "联网中...");
                        follow(bean);
                    }
                });
            } else {
                ((ProgressViewHolder) holder).progressBar.setIndeterminate(true);
            }
        } catch (Exception e) {
            LogUtil.d(TAG, "bind fail:" + e.toString());
            // the row goes once the list is laid out: no change may be announced while it binds
            final GroupListBean.UserInGroupBean failed = beanList.get(position);
            holder.itemView.post(new Runnable() {
                @Override
                public void run() {
                    beanList.remove(failed);
                    notifyDataSetChanged();
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return beanList.size();
    }

    /**
     * Called by the owner once a page, or its failure, has been applied, which re-enables the
     * scroll trigger.
     */
    public void setLoaded() {
        loading = false;
    }

    public void setOnLoadMoreListener(OnLoadMoreListener onLoadMoreListener) {
        this.onLoadMoreListener = onLoadMoreListener;
    }
    /**
     * Builds a JSON body naming the target account and the state wanted, which is the opposite of
     * the current isFollowed, and POSTs it.
     */
    private void follow(final GroupListBean.UserInGroupBean bean){
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("BeFollowedAccountID", bean.accountID);
            jsonObject.put("IsFollowing", !bean.isFollowed);
            String url=Constants.SERVER_URL + "/api/Account/Follow";
            RequestParams params = new RequestParams(url);
            params.addHeader("Content-Type", "application/json");
            params.setBodyContent(jsonObject.toString());
            x.http().post(params, new Callback.CommonCallback<String>() {
                @Override
                public void onSuccess(String s) {
                    try {
                        Gson gson = new Gson();
                        BaseResponseBean resultBean = gson.fromJson(s, BaseResponseBean.class);
                        // Only result code 0 counts as success; the local flag is flipped after
                        // the server agrees, and the whole list is redrawn so the button shows the
                        // new state.
                        if (resultBean.getResultCode() == 0) {
                            bean.isFollowed=!bean.isFollowed;
                            notifyDataSetChanged();
                        } else {
                            ToastUtil.show(context, "操作失败");
                        }
                    } catch (Exception e) {
                        ToastUtil.show(context, "操作失败");
                    }
                    // Runs after both the success and failure branches above, including when
                    // parsing throws.
                    loadingDialogFragment.dismiss();
                }

                @Override
                public void onError(Throwable throwable, boolean b) {
                    ToastUtil.show(context, "操作失败");
                    loadingDialogFragment.dismiss();
                }

                @Override
                public void onCancelled(CancelledException e) {

                }

                @Override
                public void onFinished() {

                }
            });
        } catch (Exception e) {
        }
    }
}
