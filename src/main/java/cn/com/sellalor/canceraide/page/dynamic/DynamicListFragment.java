/*
 * Shows a paged feed of dynamic records in a pull-to-refresh RecyclerView, loaded over HTTP
 * through xUtils with the fragment itself as the response callback. Refresh, pull-down and
 * load-more set the onRefresh or onLoadMore flag and currentPage, then call getNetData. onSuccess
 * decodes the JSON, and parseDynamicBean either replaces the shared list or appends to it
 * depending on which flag is set; fail undoes what the request had started. A popup under the
 * title switches between the whole feed and the user's own feed, and EventBus events trigger a
 * reload or a redraw.
 */
package cn.com.sellalor.canceraide.page.dynamic;

import android.content.Context;
import android.content.Intent;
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
import cn.com.sellalor.canceraide.base.MyApplication;
import cn.com.sellalor.canceraide.constant.Constants;
import cn.com.sellalor.canceraide.entity.NewDynamicBaseBean;
import cn.com.sellalor.canceraide.entity.NewDynamicBean;
import cn.com.sellalor.canceraide.eventbus.DynamicAdapterNotifyEvent;
import cn.com.sellalor.canceraide.eventbus.RefreshDynamicEvent;
import cn.com.sellalor.canceraide.page.activity.DynamicContainerActivity;
import cn.com.sellalor.canceraide.page.dynamic.recyclerview.DynamicAdapter;
import cn.com.sellalor.canceraide.requestParams.DynamicListParams;
import cn.com.sellalor.canceraide.util.LogUtil;
import cn.com.sellalor.canceraide.util.Utils;
import cn.com.sellalor.canceraide.widget.fragment_dialog.BottomDialogFragment;
import cn.com.sellalor.canceraide.widget.fragment_dialog.LoadingDialogFragment;
import cn.com.sellalor.canceraide.widget.fragment_dialog.ShapeDialogFragment;
import cn.com.sellalor.canceraide.widget.recyclerview.OnLoadMoreListener;

import com.google.gson.Gson;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

import java.util.ArrayList;
import java.util.List;

import org.xutils.common.Callback;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.fragment_dynamic_list)
public class DynamicListFragment extends BaseFragment implements Callback.CommonCallback<String> {
    private final String TAG = "DynamicListFragment";

    @ViewInject(R.id.iv_titleBar_left)
    ImageView iv_titleBar_left;
    @ViewInject(R.id.iv_titleBar_right)
    ImageView iv_titleBar_right;
    @ViewInject(R.id.btn_titleBar_title)
    Button btn_titleBar_title;
    @ViewInject(R.id.swipeRefreshLayout)
    SwipeRefreshLayout swipeRefreshLayout;
    @ViewInject(R.id.recyclerView)
    RecyclerView recyclerView;
    /**
     * These two flags record which kind of request is in flight. parseDynamicBean and fail read
     * them to choose between replacing the list, appending to it, or rolling back, and onRefresh
     * also blocks touches on the list.
     */
    private boolean onRefresh = false;
    private boolean onLoadMore = false;
    /**
     * Handle of the latest request, kept so getNetData can cancel a pending load-more page when a
     * refresh overtakes it.
     */
    private Callback.Cancelable dataRequest;
    /**
     * The same list object is handed to DynamicAdapter, so every change here must be followed by a
     * notify call. While a load-more page is pending, a null element sits at the end as a
     * placeholder row.
     */
    private List<NewDynamicBean> dynamicBeans = new ArrayList<>();
    private DynamicAdapter dynamicAdapter;
    private int userId = -1;
    /**
     * Zero-based page index: refresh resets it to 0, load-more increments it, and a failed or
     * empty page steps it back.
     */
    private int currentPage = 0;
    private final int PAGE_SIZE = 20;
    private boolean isFirstCreate = true;
    private BottomDialogFragment bottomDialogFragment;
    /**
     * Starts from the value stored in shared preferences, with -1 when nothing is stored; the
     * popup options change it later.
     */
    private int dynamic_type; //-1=全部动态、1=个人动态

    //Drawable
    Drawable iv_pop_up;
    Drawable iv_pop_down;

    //PopupWindow
    private PopupWindow popupWindow;
    private LinearLayout layout;

    //对话框
    private ShapeDialogFragment shapeDialogFragment;
    private LoadingDialogFragment loadingDialogFragment;

    /**
     * Falls back to -1 when the arguments are missing or reading them throws.
     */
    private int paintId = -1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed for both onEvent subscribers to receive events; it is paired with the unregister
        // in onDestroy.
        EventBus.getDefault().register(this);
        try {
            paintId = getArguments().getInt(Constants.OTHER_STR_KEY1, -1);
        } catch (Exception e) {
            paintId = -1;
        }
        // Both dialogs are passed to DynamicAdapter in initView, so they must exist before the
        // views are set up.
        shapeDialogFragment = new ShapeDialogFragment();
        loadingDialogFragment = new LoadingDialogFragment();
    }

    @Override
    public void onlyFirstInitView() {
        // userId and dynamic_type are read before refresh so that the first request already uses
        // them.
        userId = MyApplication.getInstance().getUserId();
        dynamic_type = context.getSharedPreferences(Constants.KEY_DYNAMIC_OPTION, Context.MODE_PRIVATE).getInt(Constants.KEY_DYNAMIC_LIST_TYPE, -1);
        // initView creates dynamicAdapter and bottomDialogFragment, which initListener attaches
        // listeners to, so this order has to stay; refresh comes last because it needs the
        // adapter.
        initView();
        initPopupWindow();
        initListener();
        refresh();
    }

    private void initPopupWindow() {
        iv_pop_up = getResources().getDrawable(R.mipmap.shape_pop_up);
        /// 这一步必须要做,否则不会显示.
        iv_pop_up.setBounds(0, 0, iv_pop_up.getMinimumWidth(), iv_pop_up.getMinimumHeight());
        // Downward arrow, restored on the title when the popup closes; it needs the same explicit
        // bounds.
        iv_pop_down = getResources().getDrawable(R.mipmap.shape_pop);
        iv_pop_down.setBounds(0, 0, iv_pop_down.getMinimumWidth(), iv_pop_down.getMinimumHeight());

        layout = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.pop_dynamic_option, null);
        popupWindow = new PopupWindow(context);
        // A non-null background together with outside-touchable and focusable lets a tap outside
        // the popup or the back key dismiss it.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        // Half the screen width and 110dp converted to pixels. clickShowOption relies on the half
        // width to centre the popup.
        popupWindow.setWidth(Utils.getScreenWidth(context) / 2);
        popupWindow.setHeight(Utils.dip2px(context, 110));
        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(true);
        popupWindow.setContentView(layout);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                LogUtil.d("dynlist", "onDismiss");
                // Runs on every dismissal, whether from an option tap or from an outside tap.
                btn_titleBar_title.setCompoundDrawables(null, null, iv_pop_down, null);
            }
        });

        TextView tv_my_dynamic = (TextView) layout.findViewById(R.id.tv_my_dynamic);
        TextView tv_same_like_me = (TextView) layout.findViewById(R.id.tv_same_like_me);

        tv_my_dynamic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The old feed is cleared and redrawn before the reload so it doesn't stay visible
                // under the new filter. The null check skips this when the views were never
                // injected.
                popupWindow.dismiss();
                dynamic_type = Constants.MY_DYNAMIC;
                btn_titleBar_title.setText(MyApplication.getInstance().getUserName());
                if (swipeRefreshLayout != null) {
                    dynamicBeans.clear();
                    dynamicAdapter.notifyDataSetChanged();
                    refresh();
                }
            }
        });

        tv_same_like_me.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                dynamic_type = -1;
                btn_titleBar_title.setText("全部动态");
                if (swipeRefreshLayout != null) {
                    dynamicBeans.clear();
                    dynamicAdapter.notifyDataSetChanged();
                    refresh();
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        isFirstCreate = true;

        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }


    @Override
    public void onStart() {
        super.onStart();
        // Redraws on every start after the first one, for example when returning from
        // DynamicContainerActivity; onDestroy resets the flag.
        if (!isFirstCreate){
            dynamicAdapter.notifyDataSetChanged();
        }
        isFirstCreate = false;
    }

    //初试化views
    private void initView() {
        iv_titleBar_right.setVisibility(View.VISIBLE);
        iv_titleBar_left.setVisibility(View.VISIBLE);
        btn_titleBar_title.setText("全部动态");
        btn_titleBar_title.setVisibility(View.VISIBLE);

        bottomDialogFragment = new BottomDialogFragment();
        //设置RecyclerView的定制项
        swipeRefreshLayout.setColorSchemeResources(android.R.color.holo_blue_light,
                android.R.color.holo_red_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_green_light);
        recyclerView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        // The adapter receives the fragment's list and the two dialogs created in onCreate.
        dynamicAdapter = new DynamicAdapter(context, dynamicBeans, recyclerView, shapeDialogFragment, loadingDialogFragment, fragmentManager);
        recyclerView.setAdapter(dynamicAdapter);
    }

    //刷新动作
    private void refresh() {
        // The spinner is switched on from the view's message queue instead of immediately, and the
        // page-0 request is sent from the same runnable.
        swipeRefreshLayout.post(new Runnable() {
            @Override
            public void run() {
                swipeRefreshLayout.setRefreshing(true);
                onRefresh = true;
                currentPage = 0;
                getNetData();
            }
        });
    }

    //设置监听
    private void initListener() {
        //滑动列表 禁止多个动作
        recyclerView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning true consumes every touch while a refresh is running, so the list
                // can't be scrolled into a load-more in the middle of a refresh.
                return onRefresh;
            }
        });
        //下拉刷新监听
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The pull gesture already shows the spinner, so unlike refresh() this doesn't
                // call setRefreshing.
                onRefresh = true;
                currentPage = 0;
                getNetData();
            }
        });
        // 加载更多监听
        dynamicAdapter.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // Ignored during a refresh. Otherwise a null placeholder is appended and announced
                // at its own position before the next page is requested.
                if (!onRefresh) {
                    LogUtil.d("dynlist", "onLoadMore");
                    onLoadMore = true;
                    dynamicBeans.add(null);
                    dynamicAdapter.notifyItemInserted(dynamicBeans.size() - 1);

                    currentPage++;
                    getNetData();
                }
            }
        });
        bottomDialogFragment.setOnClickMoodUpdate(new BottomDialogFragment.OnClickMoodUpdateListener() {
            @Override
            public void OnClick() {
                // Both bottom-dialog options open DynamicContainerActivity, differing only in the
                // KEY extra.
                Intent intent = new Intent(context, DynamicContainerActivity.class);
                intent.putExtra(DynamicContainerActivity.KEY, DynamicContainerActivity.MOOD);
                startActivity(intent);
                bottomDialogFragment.dismiss();
            }
        });
        bottomDialogFragment.setOnClickSymptomUpdate(new BottomDialogFragment.OnClickSymptomUpdateListener() {
            @Override
            public void OnClick() {
                Intent intent = new Intent(context, DynamicContainerActivity.class);
                intent.putExtra(DynamicContainerActivity.KEY, DynamicContainerActivity.SYMPTOM);
                startActivity(intent);
                bottomDialogFragment.dismiss();
            }
        });
    }

    // 点击事件
    @Event(value = R.id.iv_titleBar_left, type = View.OnClickListener.class)
    private void clickOption(View view) {
        getActivity().finish();
    }

    // 点击更新
    @Event(value = R.id.iv_titleBar_right, type = View.OnClickListener.class)
    private void clickUpdateDynamicBtn(View view) {
        bottomDialogFragment.show(fragmentManager, "DynamicListFragment");
    }

    @Event(value = R.id.btn_titleBar_title, type = View.OnClickListener.class)
    private void clickShowOption(View view) {
        btn_titleBar_title.setCompoundDrawables(null, null, iv_pop_up, null);
        // Example: a title bottom at 100px gives y = 130; a 1080px screen gives x = 270, so the
        // 540px-wide popup spans 270 to 810 and is centred.
        int y = (int) (btn_titleBar_title.getBottom() * 1.3);
        int x = Utils.getScreenWidth(context) / 4;
        popupWindow.showAtLocation((View) rootView.findViewById(R.id.btn_titleBar_title), Gravity.LEFT | Gravity.TOP, x, y);
    }

    // 拿数据
    private void getNetData() {
        if (onRefresh && onLoadMore) { // a refresh drops the pending page, whose reply would land on the fresh list
            dataRequest.cancel();
            onLoadMore = false;
            // Removes the first null element, which is the load-more placeholder. setLoaded then
            // lets the adapter ask for more again.
            dynamicBeans.remove(null);
            dynamicAdapter.notifyDataSetChanged();
            dynamicAdapter.setLoaded();
        }
        // Every request carries currentPage and a page size of 20. The whole-feed mode adds
        // accountID and mode=1, the personal mode adds accountID only, and any other dynamic_type
        // sends neither.
        DynamicListParams params = new DynamicListParams();
        params.addQueryStringParameter("currentPage", String.valueOf(currentPage));
        params.addQueryStringParameter("pageSize", String.valueOf(PAGE_SIZE));
        LogUtil.d("dynlist", "currentPage=" + currentPage);
        if (dynamic_type == -1) {
            params.addQueryStringParameter("accountID", String.valueOf(userId));
            params.addQueryStringParameter("mode", String.valueOf(1));
        } else if (dynamic_type == Constants.MY_DYNAMIC) {
            params.addQueryStringParameter("accountID", String.valueOf(userId));
        }
        // The fragment is the callback, so the reply arrives in onSuccess or onError.
        dataRequest = x.http().get(params, this);
    }

    // 网络获取数据失败
    private void fail(String e) {
        LogUtil.d(TAG, "get dynamic fail:   " + e);
        // A failed refresh only stops the spinner and keeps the current list. A failed load-more
        // steps the page back, removes the trailing placeholder and reports it at its old index
        // (the new size), then re-enables loading so another scroll retries.
        if (onRefresh) {
            onRefresh = false;
            swipeRefreshLayout.setRefreshing(false);
        } else if (onLoadMore) {
            onLoadMore = false;
            currentPage--;
            dynamicBeans.remove(dynamicBeans.size() - 1);
            dynamicAdapter.notifyItemRemoved(dynamicBeans.size());
            dynamicAdapter.setLoaded();
        }
    }

    @Override
    public void onSuccess(String result) {
        Gson gson = new Gson();
        try {
            NewDynamicBaseBean bean = gson.fromJson(result, NewDynamicBaseBean.class);
            List<NewDynamicBean> beanList = bean.getNewDynamicBeanList();
            // An empty page beyond the first steps currentPage back, so the next scroll asks for
            // the same page again. For example, page 3 comes back empty, currentPage returns to 2,
            // and the next load-more requests page 3 again. This step runs before the code check.
            if (beanList.size() <= 0 && currentPage > 0) {
                currentPage--;
            }
            // Code 0 means success. Any other code goes to fail with the server's message, and any
            // exception from decoding or parsing, including a missing list, also ends in fail.
            if (bean.getCode() == 0) {
                parseDynamicBean(beanList);
            } else {
                fail(bean.getMessage());
            }
        } catch (Exception e) {
            fail(e.toString());
        }
    }

    @Override
    public void onError(Throwable ex, boolean isOnCallback) {
        fail(ex.toString());
    }

    @Override
    public void onCancelled(CancelledException cex) {

    }

    @Override
    public void onFinished() {

    }

    // 解析数据
    private void parseDynamicBean(List<NewDynamicBean> beanList) throws Exception {
        // Each record is processed in place according to its recordType, and types not listed pass
        // through unchanged. An exception thrown here reaches the catch in onSuccess.
        for (NewDynamicBean bean : beanList) {
            switch (bean.getRecordType()) {
                case Constants.MOOD_DYNAMIC: // 情绪动态
                    ParseDynamicBean.parseMoodDynamic(bean);
                    break;
                case Constants.REGISTER_DYNAMIC: // 注册动态
                    ParseDynamicBean.parseRegisterDynamic(bean);
                    break;
                case Constants.SYMPTOM_DYNAMIC: // 症状动态
                    ParseDynamicBean.parseSymptomDynamic(bean);
                    break;
                case Constants.CONDITION_DYNAMIC: // 病情动态
                    ParseDynamicBean.parseConditionDynamic(bean);
                    break;
                case Constants.TREATMENT_DYNAMIC: // 用药动态
                    ParseDynamicBean.parseTreatmentDynamic(bean);
                    break;
            }
        }
        // A refresh swaps in the whole new page and stops the spinner.
        if (onRefresh) {
            dynamicBeans.clear();
            dynamicBeans.addAll(beanList);
            dynamicAdapter.notifyDataSetChanged();
            onRefresh = false;
            swipeRefreshLayout.setRefreshing(false);
        } else if (onLoadMore) {
            if (!onRefresh) {
                onLoadMore = false;
                // The placeholder is removed before appending. Example: 20 items plus the
                // placeholder make 21 entries; removal leaves 20 and notifies index 20; appending
                // 20 more gives 40, so the inserted range starts at 40 - 20 = 20 with a count of
                // 20.
                dynamicBeans.remove(dynamicBeans.size() - 1);
                dynamicAdapter.notifyItemRemoved(dynamicBeans.size());
                dynamicBeans.addAll(beanList);
                dynamicAdapter.notifyItemRangeInserted(dynamicBeans.size() - beanList.size(), beanList.size());
                dynamicAdapter.setLoaded();
            }
        } else {
            // With neither flag set, the page is appended and the whole list is redrawn.
            dynamicBeans.addAll(beanList);
            dynamicAdapter.notifyDataSetChanged();
        }
    }

    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onEvent(RefreshDynamicEvent event) {
        // Reloads from page 0, but only once the views have been injected.
        if (swipeRefreshLayout != null) {
            refresh();
        }
    }

    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onEvent(DynamicAdapterNotifyEvent event) {
        // Only redraws the rows already held; nothing is fetched.
        if (dynamicAdapter != null) {
            dynamicAdapter.notifyDataSetChanged();
        }
    }


    /**
     * Assigned in initView and used only as the RecyclerView's layout manager.
     */
    private LinearLayoutManager layoutManager;          //列表布局管理类
}
