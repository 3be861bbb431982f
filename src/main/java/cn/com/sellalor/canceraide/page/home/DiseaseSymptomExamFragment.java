/*
 * Builds a list of the patient's conditions, symptoms and exam items under three section headers,
 * loaded by three separate HTTP GETs that are started together on each refresh. Each request's
 * callback refills its own list and sets its own status field to success or fail, then calls
 * checkInit. Once none of the three statuses is still the default, checkInit rebuilds the shared
 * beanList in a fixed order and notifies the adapter. A refresh runs on first view setup, on
 * pull-to-refresh, and when a RefreshSymptomEvent arrives over EventBus, which is registered in
 * onCreate and unregistered in onDestroy.
 */
package cn.com.sellalor.canceraide.page.home;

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
import cn.com.sellalor.canceraide.bean.DiseaseListBean;
import cn.com.sellalor.canceraide.bean.ExamItemListBean;
import cn.com.sellalor.canceraide.entity.SymptomBean;
import cn.com.sellalor.canceraide.entity.SymptomListBean;
import cn.com.sellalor.canceraide.eventbus.RefreshSymptomEvent;
import cn.com.sellalor.canceraide.requestParams.SymptomParams;
import cn.com.sellalor.canceraide.widget.fragment_dialog.LoadingDialogFragment;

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

/**
 * 病症管理页面。
 */
@ContentView(R.layout.fragment_disease_symptom_exam1)
public class DiseaseSymptomExamFragment extends BaseFragment {
    private final String TAG = DiseaseSymptomExamFragment.class.getSimpleName();
    // ui
    @ViewInject(R.id.recyclerView)
    RecyclerView recyclerView;
    @ViewInject(R.id.iv_titleBar_left)
    ImageView iv_titleBar_left;
    @ViewInject(R.id.tv_titleBar_title)
    TextView tv_titleBar_title;
    @ViewInject(R.id.swipeRefreshLayout)
    SwipeRefreshLayout swipeRefreshLayout;
    private DiseaseSymptomExamAdapter adapter;
    private LinearLayoutManager layoutManager;
    private LoadingDialogFragment loadingDialogFragment;

    // data
    private List<Object> beanList = new ArrayList<>();
    /**
     * Per-section results kept between refreshes; a failed request leaves its list as it was, so
     * the merge reuses whatever that section last held (empty on the first load).
     */
    private List<DiseaseListBean.DiseaseBean> diseaseBeanList = new ArrayList<>();
    private List<SymptomBean> symptomBeanList = new ArrayList<>();
    private List<ExamItemListBean.ExamItemBean> examBeanList = new ArrayList<>();
    /**
     * Completion flags for the current round: refresh resets all three to DEFAULT_CODE, and each
     * callback sets SUCCESS_CODE or FAIL_CODE, so any non-default value means that request has
     * finished.
     */
    private int diseaseInitResult=Constants.DEFAULT_CODE;
    private int symptomInitResult=Constants.DEFAULT_CODE;
    private int examInitResult=Constants.DEFAULT_CODE;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loadingDialogFragment = new LoadingDialogFragment();
        // 向Eventbus注册订阅者
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        // 删除订阅者
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public void onlyFirstInitView() {
        initTitleBar();
        // 设置刷新控件的风格
        swipeRefreshLayout.setColorSchemeResources(android.R.color.holo_blue_light,
                android.R.color.holo_red_light, android.R.color.holo_orange_light,
                android.R.color.holo_green_light);

        recyclerView.setHasFixedSize(true);
        // 使用线性布局
        layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);

        // Draws a divider along the bottom edge of every visible child; doing it in onDrawOver
        // paints it after, and so on top of, the item views.
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            Paint paint = new Paint();

            @Override
            public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
                super.onDraw(c, parent, state);

            }

            @Override
            public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
                super.onDrawOver(c, parent, state);
                // The colour is read on every draw pass.
                paint.setColor(getResources().getColor(R.color.line));
                final int size = parent.getChildCount();
                for (int i = 0; i < size; i++) {
                    final View child = parent.getChildAt(i);
                    c.drawLine(child.getLeft(), child.getBottom(),child.getRight(),child.getBottom(),
                            paint);
                }
            }
        });

        // beanList is handed over here and is later only mutated, so notifyDataSetChanged in
        // checkInit is enough to show new rows.
        adapter = new DiseaseSymptomExamAdapter(context, fragmentManager, beanList);
        recyclerView.setAdapter(adapter);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refresh();
            }
        });
        // Initial load; later loads come from the pull gesture or from onEvent.
        refresh();
    }

    private void initTitleBar() {
        iv_titleBar_left.setVisibility(View.VISIBLE);
        tv_titleBar_title.setText("病症管理");
        tv_titleBar_title.setVisibility(View.VISIBLE);
    }

    private void refresh() {
        // Posted to the layout's queue so the spinner is turned on and the requests are started
        // from the UI thread after pending work on that view.
        swipeRefreshLayout.post(new Runnable() {
            @Override
            public void run() {
                swipeRefreshLayout.setRefreshing(true);
                // Resetting all three flags first makes checkInit wait for this round's three
                // replies; otherwise the first reply would see the old non-default flags and merge
                // at once.
                diseaseInitResult = Constants.DEFAULT_CODE;
                symptomInitResult = Constants.DEFAULT_CODE;
                examInitResult = Constants.DEFAULT_CODE;
                getDiseaseListData();
                getSymptomListData();
                getExamListData();
            }
        });
    }

    /**
     * 获取症状管理列表数据。
     */
    public void getSymptomListData() {
        SymptomParams symptomParams = new SymptomParams();
        x.http().get(symptomParams, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    Gson gson = new Gson();
                    SymptomListBean symptomListBean = gson.fromJson(result, SymptomListBean.class);
                    // A code of 0 is success; any other code, or an exception while parsing or
                    // copying, counts as a failure for this section.
                    if (symptomListBean.getCode() == 0) {
                        symptomBeanList.clear();
                        symptomBeanList.addAll(symptomListBean.getSymptomBeans());
                        getSymptomListSuccess();
                    } else {
                        getSymptomListFail();
                    }
                } catch (Exception exception) {
                    getSymptomListFail();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Network errors also mark the request as finished, so the merge can still happen
                // with this section's previous data.
                getSymptomListFail();
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
            }

            @Override
            public void onFinished() {
            }
        });
    }

    private void getSymptomListFail() {
        symptomInitResult = Constants.FAIL_CODE;
        checkInit();
    }

    private void getSymptomListSuccess() {
        symptomInitResult = Constants.SUCCESS_CODE;
        checkInit();
    }

    /**
     * 获取检验列表数据。
     */
    public void getExamListData() {
        // Exam items come from the server's MyExamItem endpoint; this reply's status is read with
        // getResultCode, not getCode as in the symptom request.
        RequestParams params = new RequestParams(Constants.SERVER_URL + "/api/Patient/MyExamItem");
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    Gson gson = new Gson();
                    ExamItemListBean examItemListBean = gson.fromJson(result, ExamItemListBean.class);
                    if (examItemListBean.getResultCode() == 0) {
                        examBeanList.clear();
                        examBeanList.addAll(examItemListBean.examItemBeanList);
                        getExamListSuccess();
                    } else {
                        getExamListFail();
                    }
                } catch (Exception exception) {
                    getExamListFail();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                getExamListFail();
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
            }

            @Override
            public void onFinished() {
            }
        });
    }

    private void getExamListSuccess() {
        examInitResult = Constants.SUCCESS_CODE;
        checkInit();
    }

    private void getExamListFail() {
        examInitResult = Constants.FAIL_CODE;
        checkInit();
    }

    /**
     * 获取病症列表。
     */
    private void getDiseaseListData() {
        // Conditions come from the server's MyCondition endpoint.
        RequestParams params = new RequestParams(Constants.SERVER_URL + "/app/Patient/MyCondition");
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    Gson gson = new Gson();
                    DiseaseListBean diseaseListBean = gson.fromJson(result, DiseaseListBean.class);
                    if (diseaseListBean.getResultCode() == 0) {
                        diseaseBeanList.clear();
                        diseaseBeanList.addAll(diseaseListBean.diseaseBeanList);
                        // Besides filling the section list, the disease beans are also passed
                        // straight to the adapter; the null check skips that step when the adapter
                        // does not exist yet.
                        if(adapter!=null){
                            adapter.setDiseaseBeanList(diseaseListBean.diseaseBeanList);
                        }
                        getDiseaseListSuccess();
                    } else {
                        getDiseaseListFail();
                    }
                } catch (Exception exception) {
                    getDiseaseListFail();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                getDiseaseListFail();
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
            }

            @Override
            public void onFinished() {
            }
        });
    }

    private void getDiseaseListSuccess() {
        diseaseInitResult = Constants.SUCCESS_CODE;
        checkInit();
    }

    private void getDiseaseListFail() {
        diseaseInitResult = Constants.FAIL_CODE;
        checkInit();
    }

    // 三个列表都请求完成后再合并刷新
    private void checkInit() {
        // Merges only when all three requests have reported, in whatever order they arrive; for
        // example disease success, symptom fail and exam success still merges, using the symptom
        // list kept from earlier.
        if (examInitResult != Constants.DEFAULT_CODE && symptomInitResult != Constants.DEFAULT_CODE && diseaseInitResult != Constants.DEFAULT_CODE) {
            beanList.clear();
            // Each header marker comes before its section, giving disease, symptom, exam.
            beanList.add(DiseaseSymptomExamAdapter.DISEASE_TITLE);
            beanList.addAll(diseaseBeanList);
            beanList.add(DiseaseSymptomExamAdapter.SYMPTOM_TITLE);
            beanList.addAll(symptomBeanList);
            beanList.add(DiseaseSymptomExamAdapter.EXAM_TITLE);
            beanList.addAll(examBeanList);
            adapter.notifyDataSetChanged();
            // The spinner is turned off only here, after the merge.
            swipeRefreshLayout.setRefreshing(false);
        }
    }

    /**
     * MainThread mode runs the handler on the UI thread whatever thread posts the event; the null
     * check ignores events that arrive before the views are injected.
     */
    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onEvent(RefreshSymptomEvent event) {
        if (swipeRefreshLayout != null) {
            refresh();
        }
    }

    /**
     * The title bar's back icon closes the whole host activity, not just this fragment.
     */
    @Event(type = View.OnClickListener.class,value ={R.id.iv_titleBar_left})
    private void exitFragment(View view){
        getActivity().finish();
    }

}
