/*
 * Lists the patient's treatments with their latest dosage and reloads them from the server.
 * onlyFirstInitView wires a RecyclerView, a divider decoration and pull-to-refresh, then calls
 * refresh. refresh shows the spinner and issues a GET whose JSON replaces drugBeanList in place.
 * DrugAdapter shares that list and calls back into jump to open EditDrugFragment for a row. The
 * RefreshDrugManageEvent posted by AddDrugFragment after a save triggers the same refresh.
 */
package cn.com.sellalor.canceraide.page.grug_manage;

import cn.com.sellalor.canceraide.constant.Constants;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.sellalor.canceraide.R;
import cn.com.sellalor.canceraide.base.BaseFragment;
import cn.com.sellalor.canceraide.bean.DrugManageListBean;
import cn.com.sellalor.canceraide.eventbus.RefreshDrugManageEvent;
import cn.com.sellalor.canceraide.util.LogUtil;

import com.google.gson.Gson;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

import java.util.ArrayList;
import java.util.List;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.fragment_drug_manage)
public class DrugManageFragment extends BaseFragment {

    @ViewInject(R.id.iv_titleBar_left)
    ImageView iv_titleBar_left;
    @ViewInject(R.id.tv_titleBar_title)
    TextView tv_titleBar_title;
    @ViewInject(R.id.swipeRefreshLayout)
    SwipeRefreshLayout swipeRefreshLayout;
    @ViewInject(R.id.recyclerView)
    RecyclerView recyclerView;


    private final String TAG = "DrugManageFragment";
    private DrugAdapter adapter;
    private LinearLayoutManager layoutManager;


    /**
     * A single list instance is handed to DrugAdapter; it is cleared and refilled, never
     * reassigned, so the adapter always reads current data.
     */
    List<DrugManageListBean.DrugBean> drugBeanList = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered for the whole life of the fragment, so a RefreshDrugManageEvent posted while
        // another fragment is on top still reaches onEvent.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public void onlyFirstInitView() {
        initTitleBar();

        swipeRefreshLayout.setColorSchemeResources(
                android.R.color.holo_blue_light,
                android.R.color.holo_red_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_green_light);

        recyclerView.setHasFixedSize(true);
        // Draws a separator along the bottom edge of every visible row in R.color.line, on top of
        // the row content because it runs in onDrawOver.
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            Paint paint = new Paint();

            @Override
            public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
                super.onDraw(c, parent, state);

            }

            @Override
            public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
                super.onDrawOver(c, parent, state);
                // The colour is read again on each draw; the Paint is created once per decoration.
                paint.setColor(getResources().getColor(R.color.line));
                final int size = parent.getChildCount();
                // Only attached children are drawn, so the lines follow scrolling; five visible
                // rows get five lines, the last one under the bottom row.
                for (int i = 0; i < size; i++) {
                    View child = parent.getChildAt(i);
                    c.drawLine(child.getLeft(), child.getBottom(), child.getRight(), child.getBottom(), paint);
                }

            }
        });

        layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        // The adapter receives this fragment so that its edit action can call jump.
        adapter = new DrugAdapter(fragmentManager, context, this, drugBeanList);
        recyclerView.setAdapter(adapter);


        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refresh();
            }
        });
        // The initial load runs once per first view setup; later loads come from pull-to-refresh
        // or from RefreshDrugManageEvent.
        refresh();
    }

    /**
     * Passes the row's values to EditDrugFragment under the keys MyTreatmentID, Dosage, LastUnit,
     * beginDate and endDate.
     */
    public void jump(int position) {
        EditDrugFragment editDrugFragment = new EditDrugFragment();
        Bundle editDrugBundle = new Bundle();
        try {
            DrugManageListBean.DrugBean drugBean = drugBeanList.get(position);
            editDrugBundle.putInt("MyTreatmentID", drugBean.myTreatmentId);
            editDrugBundle.putFloat("Dosage", drugBean.lastDosage);
            editDrugBundle.putString("LastUnit", drugBean.lastUnit);
            editDrugBundle.putString("beginDate", drugBean.beginDate);
            editDrugBundle.putString("endDate", drugBean.endDate);
        } catch (Exception e) {
        }
        // If reading the row fails, e.g. the position is out of range after a refresh shrank the
        // list, the exception is ignored and the editor opens with an empty or partly filled
        // bundle.
        editDrugFragment.setArguments(editDrugBundle);
        jumpToFragment(R.id.fl_root, editDrugFragment);
    }

    private void refresh() {
        // View.post runs the runnable on the UI thread once the layout is attached, and the
        // request starts in the same step that shows the spinner.
        swipeRefreshLayout.post(new Runnable() {
            @Override
            public void run() {
                swipeRefreshLayout.setRefreshing(true);
                getNetData();
            }
        });
    }
    private void initTitleBar() {
        tv_titleBar_title.setVisibility(View.VISIBLE);
        tv_titleBar_title.setText("用药管理");
        iv_titleBar_left.setVisibility(View.VISIBLE);
    }

    @Event(type = View.OnClickListener.class, value = R.id.iv_titleBar_left)
    private void goBack(View view) {
        // Back closes the whole activity, not just this fragment.
        getActivity().finish();
    }

    @Event(type = View.OnClickListener.class, value = R.id.tv_titleBar_right)
    private void addDrug(View view) {
        // Adding a drug starts from SearchDrugFragment.
        jumpToFragment(R.id.fl_root, new SearchDrugFragment());
    }


    private void getNetData() {
        RequestParams requestParams = new RequestParams(Constants.SERVER_URL + "/api/Patient/MyTreatment");
        x.http().get(requestParams, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    Gson gson = new Gson();
                    DrugManageListBean drugManageListBean = gson.fromJson(result, DrugManageListBean.class);
                    // The list is cleared and refilled before ResultCode is checked, so a reply
                    // with a nonzero code still replaces the rows with whatever it carried. An
                    // empty body parses to null and throws just after the clear, leaving the list
                    // empty. A malformed body throws in fromJson and keeps the old rows.
                    drugBeanList.clear();
                    drugBeanList.addAll(drugManageListBean.drugBeanList);
                    if (drugManageListBean.getResultCode() == 0) {
                        getNetDataSuccess();
                    } else {
                        getNetDataFail(drugManageListBean.getResultMessage(), null);
                    }

                } catch (Exception e) {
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

    /**
     * Rebinds all rows and hides the spinner.
     */
    private void getNetDataSuccess() {
        adapter.notifyDataSetChanged();
        swipeRefreshLayout.setRefreshing(false);
    }

    /**
     * msg is the server's message when the reply parsed; otherwise errorStr carries the exception
     * text. Both paths only log, then rebind, because the list may already have been cleared, and
     * then stop the spinner.
     */
    private void getNetDataFail(String msg, String errorStr) {
        if (msg == null) {
            LogUtil.d(TAG, "get data fail:" + errorStr);
        } else {
            LogUtil.d(TAG, "get data fail:" + msg);
        }
        adapter.notifyDataSetChanged();
        swipeRefreshLayout.setRefreshing(false);
    }


    /**
     * Posted by AddDrugFragment.saveSuccess; reloads through the same path as pull-to-refresh.
     */
    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onEvent(RefreshDrugManageEvent refreshDrugManageEvent) {
        refresh();
    }
}
