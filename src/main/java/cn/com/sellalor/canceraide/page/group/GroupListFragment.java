/*
 * Hosts the group-member list screen: a title-bar popup picks one of four categories, a
 * swipe-to-refresh layout reloads page 0, and scrolling to the end fetches the next page through
 * the adapter's load-more callback. Every fetch goes through getNetData, which builds a path from
 * the category, the filter values and currentPage. The answer is then handed to getNetDataSuccess
 * or getNetDataFail. Those two use the onRefresh and onLoadMore flags to decide whether the result
 * replaces the list or is appended after the loading placeholder. beanList is shared with the
 * adapter, so every change to it here is followed by a notify call.
 */
package cn.com.sellalor.canceraide.page.group;

import cn.com.sellalor.canceraide.constant.Constants;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.com.sellalor.canceraide.R;
import cn.com.sellalor.canceraide.base.BaseFragment;
import cn.com.sellalor.canceraide.bean.GroupListBean;
import cn.com.sellalor.canceraide.util.LogUtil;
import cn.com.sellalor.canceraide.util.Utils;
import cn.com.sellalor.canceraide.widget.recyclerview.OnLoadMoreListener;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.fragment_group_list)
public class GroupListFragment extends BaseFragment {
    private final String TAG = "GroupListFragment";
    /**
     * Category codes sent as the first path segment of the search request; the popup entries set
     * groupType to one of them.
     */
    private final int ALL_TYPE = 0;
    private final int NEW_TYPE = 1;
    private final int FOLLOW_TYPE = 2;
    private final int LIKE_ME_TYPE = 3;
    @ViewInject(R.id.iv_titleBar_left)
    ImageView iv_titleBar_left;
    @ViewInject(R.id.iv_titleBar_right)
    ImageView iv_titleBar_right;
    @ViewInject(R.id.btn_titleBar_title)
    Button btn_titleBar_title;
    @ViewInject(R.id.recyclerView)
    RecyclerView recyclerView;
    @ViewInject(R.id.swipeRefreshLayout)
    SwipeRefreshLayout swipeRefreshLayout;

    private Drawable iv_pop_up, iv_pop_down;

    private PopupWindow popupWindow;
    private View.OnClickListener popupWindowClickListener;
    private GroupListAdapter adapter;
    private int groupType =ALL_TYPE;
    /**
     * Zero-based page index; a refresh resets it to 0 and each load-more raises it by one before
     * the request.
     */
    private int currentPage=0;
    /**
     * The same list object is handed to the adapter, so it must only be cleared or refilled, not
     * replaced.
     */
    private List<GroupListBean.UserInGroupBean> beanList=new ArrayList<GroupListBean.UserInGroupBean>();
    /**
     * onRefresh marks a page-0 reload in progress and onLoadMore a next-page fetch; the response
     * handlers branch on them.
     */
    private boolean onRefresh = false;
    private boolean onLoadMore=false;
    /**
     * Filter values sent as fixed path segments in getNetData; nothing in this class changes them
     * from these defaults.
     */
    private String requestUserName=null;
    private String requestConditionIds=null;
    private int requestMinAge=0;
    private int requestMaxAge=0;
    private int requestSex=-1;
    private int requestTreatmentId=0;
    private int requestSymptomId=0;



    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onlyFirstInitView() {
        // The click listener is created before the popup because initPopupWindow attaches it to
        // the popup's entries; in the other order they would get a null listener. The adapter is
        // made in initRecyclerView before initListener registers the load-more callback on it.
        initTitleBar();
        initPopupWindowClickListener();
        initPopupWindow();
        initRecyclerView();
        initListener();
        refresh();
    }

    private void initTitleBar() {
        iv_titleBar_right.setImageResource(R.mipmap.ic_filter);
        iv_titleBar_right.setContentDescription("筛选");
        iv_titleBar_right.setVisibility(View.VISIBLE);
        iv_titleBar_left.setVisibility(View.VISIBLE);
        btn_titleBar_title.setText("全部患者");
        btn_titleBar_title.setVisibility(View.VISIBLE);
    }


    private void initPopupWindow() {
        iv_pop_up = getResources().getDrawable(R.mipmap.shape_pop_up);
        iv_pop_up.setBounds(0, 0, iv_pop_up.getMinimumWidth(), iv_pop_up.getMinimumHeight());

        iv_pop_down = getResources().getDrawable(R.mipmap.shape_pop);
        iv_pop_down.setBounds(0, 0, iv_pop_down.getMinimumWidth(), iv_pop_down.getMinimumHeight());

        LinearLayout layout = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.pop_group_option, null);
        popupWindow = new PopupWindow(context);
        // A background plus outside-touchable and focusable lets a touch outside the popup or Back
        // close it, which fires the dismiss listener below.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        // Half the screen wide; clickShowOption offsets it by a quarter width so it sits centred.
        popupWindow.setWidth(Utils.getScreenWidth(context)/2);
        popupWindow.setHeight(Utils.dip2px(context, 215));
        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(true);
        popupWindow.setContentView(layout);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                LogUtil.d("grp", "onDismiss");
                // Restores the downward arrow that clickShowOption swapped for an upward one while
                // the popup was open.
                btn_titleBar_title.setCompoundDrawables(null, null, iv_pop_down, null);
            }
        });

        TextView tv_all, tv_new, tv_follow, tv_same_like_me;
        tv_all = (TextView) layout.findViewById(R.id.tv_all);
        tv_new = (TextView) layout.findViewById(R.id.tv_new);
        tv_follow = (TextView) layout.findViewById(R.id.tv_follow);
        tv_same_like_me = (TextView) layout.findViewById(R.id.tv_same_like_me);
        tv_all.setOnClickListener(popupWindowClickListener);
        tv_new.setOnClickListener(popupWindowClickListener);
        tv_follow.setOnClickListener(popupWindowClickListener);
        tv_same_like_me.setOnClickListener(popupWindowClickListener);

    }

    private void initPopupWindowClickListener() {
        popupWindowClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                switch (v.getId()) {
                    case R.id.tv_all:
                        groupType = ALL_TYPE;
                        btn_titleBar_title.setText("全部患者");
                        break;
                    case R.id.tv_new:
                        groupType = NEW_TYPE;
                        btn_titleBar_title.setText("最新患者");
                        break;
                    case R.id.tv_follow:
                        groupType = FOLLOW_TYPE;
                        btn_titleBar_title.setText("我关注的人");
                        break;
                    case R.id.tv_same_like_me:
                        groupType = LIKE_ME_TYPE;
                        btn_titleBar_title.setText("与我相似的患者");
                        break;
                }
                // Rows of the previous category are cleared and announced before the reload, so
                // they vanish at once rather than after the reply.
                beanList.clear();
                adapter.notifyDataSetChanged();
                refresh();
            }
        };
    }

    private void initRecyclerView() {
        swipeRefreshLayout.setColorSchemeResources(android.R.color.holo_blue_light, android.R.color.holo_red_light,
                android.R.color.holo_orange_light, android.R.color.holo_green_light);
        recyclerView.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        adapter = new GroupListAdapter(context,fragmentManager, recyclerView,beanList);
        recyclerView.setAdapter(adapter);
    }


    private void initListener() {
        recyclerView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning true consumes every touch while a refresh runs, so the list cannot be
                // scrolled and cannot trigger load-more meanwhile.
                return onRefresh;
            }
        });

        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                onRefresh = true;
                currentPage=0;
                getNetData();
            }
        });

        adapter.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // A load-more arriving during a refresh is ignored, since the refresh will replace
                // the list and reset the page.
                if(!onRefresh) {
                    LogUtil.d("grp", "onLoadMore");
                    onLoadMore = true;
                    // The null entry becomes the adapter's progress row; getNetDataSuccess or
                    // getNetDataFail removes it as the last element.
                    beanList.add(null);
                    adapter.notifyItemInserted(beanList.size() - 1);
                    ++currentPage;
                    getNetData();
                }
            }
        });

    }

    private void refresh(){
        if (swipeRefreshLayout != null) {
            // Posting runs the block from the UI thread's queue after the current layout pass, so
            // the spinner is switched on for a laid-out view.
            swipeRefreshLayout.post(new Runnable() {
                @Override
                public void run() {
                    swipeRefreshLayout.setRefreshing(true);
                    onRefresh = true;
                    currentPage=0;
                    getNetData();
                }
            });
        }
    }



    private void getNetData() {
        StringBuffer uriSb = new StringBuffer();
        // Segments follow in a fixed order: category, name, min age, max age, sex, condition ids,
        // treatment, symptom, page. Example: page 2 of the NEW_TYPE category gives a path starting
        // "/app/Patient/Search/1/" and ending "/2".
        uriSb.append("/app/Patient/Search/");
        uriSb.append(groupType);
        uriSb.append("/");
        uriSb.append(requestUserName);
        uriSb.append("/");
        uriSb.append(requestMinAge);
        uriSb.append("/");
        uriSb.append(requestMaxAge);
        uriSb.append("/");
        uriSb.append(requestSex);
        uriSb.append("/");
        uriSb.append(requestConditionIds);
        uriSb.append("/");
        uriSb.append(requestTreatmentId);
        uriSb.append("/");
        uriSb.append(requestSymptomId);
        uriSb.append("/");
        uriSb.append(currentPage);

        RequestParams requestParams = new RequestParams(Constants.SERVER_URL + uriSb.toString());
        x.http().get(requestParams,new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String s) {
                Gson gson = new Gson();
                try {
                    GroupListBean bean=gson.fromJson(s,GroupListBean.class);
                    // An empty page past the first means the end was reached, so the page index
                    // goes back and the next load-more asks for the same page again. Example: page
                    // 3 comes back empty, currentPage returns to 2, and the next scroll requests 3
                    // again.
                    if (bean.getResultCode() == 0 && bean.userInGroupBeanList.size() <= 0 && currentPage > 0) {--currentPage;}//列表为空,且不是第一页
                    if (bean.getResultCode() == 0) {getNetDataSuccess(bean.userInGroupBeanList);}
                    else {getNetDataFail(bean.getResultMessage());}
                } catch (Exception e) {
                    // Parsing errors, including a reply with no list, are treated like a failed
                    // request.
                    getNetDataFail(e.toString());
                }
            }

            @Override
            public void onError(Throwable throwable, boolean b) {
                getNetDataFail(throwable.toString());
            }

            @Override
            public void onCancelled(CancelledException e) {
            }

            @Override
            public void onFinished() {
            }
        });
    }

    private void getNetDataSuccess(List<GroupListBean.UserInGroupBean> data) {
        // A refresh result replaces the whole list and stops the spinner.
        if (onRefresh) {//刷新加载的数据
            beanList.clear();
            beanList.addAll(data);
            adapter.notifyDataSetChanged();
            onRefresh = false;
            swipeRefreshLayout.setRefreshing(false);
        } else if(onLoadMore){//加载更多的数据
            if (!onRefresh) {
                onLoadMore=false;
                // The placeholder is the last element, so after removing it the list size equals
                // its old index. Example: 20 members plus the placeholder is 21 entries; removal
                // leaves 20 and notifies position 20; 10 new members bring it to 30, and positions
                // 20 to 29 are reported inserted.
                beanList.remove(beanList.size() - 1);
                adapter.notifyItemRemoved(beanList.size());
                beanList.addAll(data);
                adapter.notifyItemRangeInserted(beanList.size() - data.size(), data.size());
                // Re-arms the adapter's scroll trigger, which stays off after it fires.
                adapter.setLoaded();
            }
        }
        else{
            // Reached when neither flag is set, in which case the data is simply appended.
            beanList.addAll(data);
            adapter.notifyDataSetChanged();
        }
    }

    private void getNetDataFail(String message) {
        LogUtil.d(TAG, "get dynamic fail:   " + message);
        // A failed refresh keeps the current rows and only stops the spinner.
        if (onRefresh) {
            onRefresh = false;
            swipeRefreshLayout.setRefreshing(false);
        } else if(onLoadMore){
            onLoadMore=false;
            // Undoes the increment made in onLoadMore so a retry requests the same page, then
            // drops the placeholder and re-arms loading.
            --currentPage;
            beanList.remove(beanList.size() - 1);
            adapter.notifyItemRemoved(beanList.size());
            adapter.setLoaded();
        }
    }



    @Event(type = View.OnClickListener.class, value = R.id.iv_titleBar_left)
    private void clickExit(View view) {
        getActivity().finish();
    }

    @Event(type = View.OnClickListener.class, value = R.id.iv_titleBar_right)
    private void clickFilterBtn(View view) {
    }

    @Event(type = View.OnClickListener.class, value = R.id.btn_titleBar_title)
    private void clickShowOption(View view) {
        // Upward arrow while open; the popup's dismiss listener puts the downward one back.
        btn_titleBar_title.setCompoundDrawables(null, null, iv_pop_up, null);
        int x, y;
        // Example: on a 1080-pixel-wide screen the popup is 540 wide and x is 270, so it spans 270
        // to 810; y places it below the title at 1.3 times the title's bottom edge.
        y = (int) (btn_titleBar_title.getBottom() * 1.3);
        x = Utils.getScreenWidth(context) / 4;

        popupWindow.showAtLocation((View) rootView.findViewById(R.id.btn_titleBar_title),
                Gravity.LEFT | Gravity.TOP, x, y);

    }


}
