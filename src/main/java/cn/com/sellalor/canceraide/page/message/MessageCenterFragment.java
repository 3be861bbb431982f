/*
 * Shows the user's notification list, fetched from the server into a list that
 * MessageCenterAdapter shares. A refresh starts in three ways: on the first view setup, from a
 * pull gesture with a 2-second delay, or from a RefreshNotificationCenterEvent posted on EventBus.
 * Each of these ends in getNetData, whose callbacks replace the list contents and stop the
 * spinner. The fragment registers with EventBus in onCreate and unregisters in onDestroy. Events
 * that arrive while swipeRefreshLayout is still null are ignored by the check in onEvent.
 */
package cn.com.sellalor.canceraide.page.message;

import cn.com.sellalor.canceraide.constant.Constants;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import cn.com.sellalor.canceraide.R;
import cn.com.sellalor.canceraide.base.BaseFragment;
import cn.com.sellalor.canceraide.bean.MessageCenterBean;
import cn.com.sellalor.canceraide.eventbus.RefreshNotificationCenterEvent;
import cn.com.sellalor.canceraide.util.LogUtil;

import com.google.gson.Gson;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

import java.util.ArrayList;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 消息中心
 */
@ContentView(R.layout.fragment_message_center)
public class MessageCenterFragment extends BaseFragment {

    private final String TAG = "MessageCenterFragment";

    @ViewInject(R.id.tv_titleBar_title)
    TextView tv_titleBar_title;

    @ViewInject(R.id.swipeRefreshLayout)
    SwipeRefreshLayout swipeRefreshLayout;
    @ViewInject(R.id.recyclerView)
    RecyclerView recyclerView;

    private LinearLayoutManager layoutManager;
    private MessageCenterAdapter adapter;

    /**
     * Created once and only cleared and refilled, so the adapter keeps pointing at the same list.
     */
    private ArrayList<MessageCenterBean.MessageBean> beanList = new ArrayList<>();

    public MessageCenterFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public void onlyFirstInitView() {
        tv_titleBar_title.setText(R.string.notification);
        tv_titleBar_title.setVisibility(View.VISIBLE);

        initView();
        refresh();
    }

    private void refresh() {
        // Posting defers showing the spinner and starting the request until the layout has handled
        // its pending work.
        swipeRefreshLayout.post(new Runnable() {
            @Override
            public void run() {
                swipeRefreshLayout.setRefreshing(true);    //网络获取数据
                getNetData();
            }
        });
    }

    private void initView() {
        swipeRefreshLayout.setColorSchemeResources(android.R.color.holo_blue_light, android.R.color.holo_red_light,
                android.R.color.holo_orange_light, android.R.color.holo_green_light);
        // Tells the RecyclerView that item changes do not alter its own size, so it can skip
        // re-measuring itself on updates.
        recyclerView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);

        // The adapter receives beanList itself, which getNetData later clears and refills.
        adapter = new MessageCenterAdapter(context, beanList);
        recyclerView.setAdapter(adapter);

        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The pull gesture has already shown the spinner. The fetch starts 2000 ms later,
                // and its callbacks hide the spinner.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        getNetData();
                    }
                }, 2000);
            }
        });
    }


    private void getNetData() {
        RequestParams params = new RequestParams(Constants.SERVER_URL + "/api/Notification/MyUpdate");

        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String response) {
                try {
                    Gson gson = new Gson();
                    MessageCenterBean messageCenterBean = gson.fromJson(response, MessageCenterBean.class);
                    if(messageCenterBean.getResultCode()==0){
                        // The list is cleared only after a successful parse with result code 0, so
                        // a failed refresh keeps the old rows.
                        beanList.clear();
                        beanList.addAll(messageCenterBean.getMessageBeanList());

                        getNetDataSuccess();
                    } else {
                        // Only the server message is passed, and the error-string slot is null.
                        getNetDataFail(messageCenterBean.getResultMessage(), null);
                    }
                } catch (Exception e) {
                    // Parse failures, including a null bean from an empty body, are logged as
                    // exception text.
                    getNetDataFail(null, e.toString());
                }
            }

            @Override
            public void onError(Throwable throwable, boolean b) {
                getNetDataFail(null, throwable.toString());
            }

            @Override
            public void onCancelled(Callback.CancelledException e) {
            }

            @Override
            public void onFinished() {
            }
        });
    }

    private void getNetDataSuccess(){
        adapter.notifyDataSetChanged();
        swipeRefreshLayout.setRefreshing(false);
    }

    /**
     * Logs the server message when there is one, and the error text otherwise, then stops the
     * spinner. The list and adapter are left unchanged.
     */
    private void getNetDataFail(String message, String errorStr){
        if (message == null) {
            LogUtil.d(TAG, "get data fail:"+errorStr);
        } else{
            LogUtil.d(TAG, "get data fail:"+message);
        }
        swipeRefreshLayout.setRefreshing(false);
    }


    // This method will be called when a RefreshNotificationCenterEvent is posted
    //刷新通知中心，eventbus post(new RefreshNotificationCenterEvent（）)
    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onEvent(RefreshNotificationCenterEvent event) {
        // The layout stays null until the view has been injected, and refresh would fail on it
        // before then.
        if (swipeRefreshLayout!=null){
            refresh();
        }
    }
}
