/*
 * Lets the user search symptoms by keyword and add one by tapping a result. Typing shows a search
 * prompt holding the trimmed text. Tapping the prompt or pressing the keyboard's search action
 * sends a GET with the keyword, and this fragment, as the request callback, refills the list
 * shared with AddSymptomAdapter. A tapped result comes back as a SymptomItemClickEvent over
 * EventBus, which posts the symptom ID under a loading dialog and, on success, posts
 * RefreshSymptomEvent and leaves the page. EventBus registration spans onCreate to onDestroy, so
 * click events reach this fragment only while it exists.
 */
package cn.com.sellalor.canceraide.page.symptom;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.com.sellalor.canceraide.R;
import cn.com.sellalor.canceraide.constant.Constants;
import cn.com.sellalor.canceraide.base.BaseFragment;
import cn.com.sellalor.canceraide.base.BaseResponseBean;
import cn.com.sellalor.canceraide.entity.SearchSymptomBean;
import cn.com.sellalor.canceraide.entity.SymptomBean;
import cn.com.sellalor.canceraide.eventbus.RefreshSymptomEvent;
import cn.com.sellalor.canceraide.eventbus.SymptomItemClickEvent;
import cn.com.sellalor.canceraide.requestParams.AddSymptomParams;
import cn.com.sellalor.canceraide.requestParams.SearchSymptomParams;
import cn.com.sellalor.canceraide.util.LogUtil;
import cn.com.sellalor.canceraide.util.ToastUtil;
import cn.com.sellalor.canceraide.widget.fragment_dialog.LoadingDialogFragment;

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

@ContentView(R.layout.fragment_add_symptom)
public class AddSymptomFragment extends BaseFragment implements Callback.CommonCallback<String> {
    private final String TAG = "AddSymptomFragment";
    @ViewInject(R.id.iv_titleBar_left)
    ImageView iv_titleBar_left;
    @ViewInject(R.id.tv_titleBar_title)
    TextView tv_titleBar_title;
    @ViewInject(R.id.et_symptom)
    EditText et_symptom;
    @ViewInject(R.id.ll_search_submit)
    LinearLayout ll_search_submit;
    @ViewInject(R.id.tv_search_content)
    TextView tv_search_content;
    @ViewInject(R.id.recyclerView)
    RecyclerView recyclerView;

    //加载对话框
    private LoadingDialogFragment loadingDialogFragment;
    //预加载圈
    @ViewInject(R.id.progressBar)
    ProgressBar progressBar;

    /**
     * Read from the OTHER_STR_KEY argument and false when that read throws.
     */
    private boolean isEdit = false;
    /**
     * -1 until a result is tapped; afterwards it holds the ID most recently sent to the add
     * request.
     */
    private int addSymptomId = -1;
    private AddSymptomAdapter adapter;
    /**
     * The same instance is handed to the adapter, and onSuccess clears and refills it in place, so
     * it must not be reassigned.
     */
    private List<SymptomBean> symptomBeanList = new ArrayList<>();
    /**
     * Trimmed when set by the text watcher, but holds the raw edit text when set by the keyboard's
     * search action.
     */
    private String keyword;
    /**
     * Read from the same OTHER_STR_KEY argument as isEdit; when true, a successful add pops the
     * back stack instead of finishing the activity.
     */
    private boolean isPopBack = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered here so onEvent receives taps from the adapter; the matching unregister is in
        // onDestroy.
        EventBus.getDefault().register(this);
        loadingDialogFragment = new LoadingDialogFragment();
        // getArguments() returns null when no bundle was set, and the catch turns the resulting
        // exception into false.
        try {
            isEdit = getArguments().getBoolean(Constants.OTHER_STR_KEY, false);
        } catch (Exception e) {
            isEdit = false;
        }
        try {
            isPopBack = getArguments().getBoolean(Constants.OTHER_STR_KEY, false);
        } catch (Exception e) {
        }
    }

    @Override
    public void onlyFirstInitView() {
        initTitle();

        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);

        // The adapter holds symptomBeanList itself, so the clear and addAll in onSuccess show up
        // after notifyDataSetChanged.
        adapter = new AddSymptomAdapter(symptomBeanList);
        recyclerView.setAdapter(adapter);

        textChangeListener();
    }

    /**
     * 标题栏
     */
    private void initTitle() {
        tv_titleBar_title.setText(getString(R.string.add_symptom));
        iv_titleBar_left.setVisibility(View.VISIBLE);
        tv_titleBar_title.setVisibility(View.VISIBLE);
    }

    @Event(value = R.id.iv_titleBar_left, type = View.OnClickListener.class)
    private void exitFragment(View view) {
        getActivity().finish();
    }

    @Event(value = R.id.tv_search_content, type = View.OnClickListener.class)
    private void clickToSearch(View view) {
        searchSymptom();
    }

    /**
     * 对编辑框的变化进行监听
     */
    private void textChangeListener() {
        et_symptom.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Trimming makes input of only spaces count as empty. For example, "  cough "
                // becomes "cough" on the prompt.
                keyword = s.toString().trim();
                if (!TextUtils.isEmpty(keyword)) {
                    tv_search_content.setText(keyword);
                    ll_search_submit.setVisibility(View.VISIBLE);
                    progressBar.setVisibility(View.GONE);
                    // While the user is typing, the results list is hidden so results for an older
                    // keyword are not shown next to the new prompt.
                    recyclerView.setVisibility(View.GONE);
                } else {
                    ll_search_submit.setVisibility(View.GONE);
                    progressBar.setVisibility(View.GONE);
                    recyclerView.setVisibility(View.GONE);
                }
            }
        });

        // 搜索发送键动作监听
        et_symptom.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId,
                                          KeyEvent event) {
                // 点击搜索
                keyword = v.getText().toString();
                // Only the search action with non-empty text is consumed. Other actions return
                // false so the editor keeps its default handling.
                if (!TextUtils.isEmpty(keyword) && actionId == EditorInfo.IME_ACTION_SEARCH) {
                    keyword = v.getText().toString();
                    searchSymptom();
                    return true;
                } else {
                    return false;
                }
            }
        });
    }

    /**
     * 根据症状搜索症状
     */
    private void searchSymptom() {
        ll_search_submit.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
        // INVISIBLE rather than GONE keeps the list's space in the layout while the spinner shows.
        recyclerView.setVisibility(View.INVISIBLE);

        SearchSymptomParams params = new SearchSymptomParams();
        params.keyword = keyword;
        // This fragment is the callback, so the response goes to onSuccess or onError below.
        x.http().get(params, this);
    }

    /**
     * 请求成功回调
     */
    @Override
    public void onSuccess(String result) {
        progressBar.setVisibility(View.GONE);
        // The list is made visible before parsing, so on a failed parse it still shows the
        // previous results.
        recyclerView.setVisibility(View.VISIBLE);
        try {
            Gson gson = new Gson();
            SearchSymptomBean bean = gson.fromJson(result, SearchSymptomBean.class);
            // Code 0 is success. Any other code shows the server's message through searchFail.
            if (bean.getCode() == 0) {
                // Clearing and refilling in place keeps the instance the adapter reads from.
                symptomBeanList.clear();
                symptomBeanList.addAll(bean.getSymptomBeanList());
                adapter.notifyDataSetChanged();
            } else {
                searchFail(bean.getMessage());
            }
        } catch (Exception e) {
            LogUtil.d(TAG, "");
            // A parse error, or a null bean or list, ends here with the generic failure text.
            searchFail(null);
        }
    }

    /**
     * 请求出错回调
     */
    @Override
    public void onError(Throwable ex, boolean isOnCallback) {
        LogUtil.d(TAG, "search fail :" + ex.toString());
        searchFail(null);
    }

    /**
     * 取消回调
     */
    @Override
    public void onCancelled(Callback.CancelledException cex) {
    }

    /**
     * 完成回调
     */
    @Override
    public void onFinished() {
    }

    /**
     * 提示搜索失败
     */
    public void searchFail(String message) {
        progressBar.setVisibility(View.GONE);
        recyclerView.setVisibility(View.VISIBLE);
        // A null or empty server message falls back to the search_fail string resource.
        if (TextUtils.isEmpty(message)) {
            ToastUtil.show(context, R.string.search_fail);
        } else {
            ToastUtil.show(context, message);
        }
    }

    /**
     * 点击症状 - 加入症状
     *
     * @param event SymptomItemClickEvent
     */
    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onEvent(SymptomItemClickEvent event) {
        addSymptomId = event.SymptomId;

        // The dialog is shown before the request and is dismissed by addSymptomSuccess or
        // addSymptomFail.
        loadingDialogFragment.show(fragmentManager, getString(R.string.saving));
        AddSymptomParams addSymptomParams = new AddSymptomParams();
        // 上传参数
        try {
            addSymptomParams.SymptomID = addSymptomId;
            x.http().post(addSymptomParams, new Callback.CommonCallback<String>() {
                @Override
                public void onSuccess(String result) {
                    try {
                        Gson gson = new Gson();
                        BaseResponseBean bean = gson.fromJson(result, BaseResponseBean.class);
                        // Code 0 means the symptom was added; otherwise the server's message is
                        // shown.
                        if (bean.getCode() == 0) {
                            addSymptomSuccess();
                        } else {
                            addSymptomFail(bean.getMessage());
                        }
                    } catch (Exception e) {
                        LogUtil.d(TAG, "add symptom fail:" + e.toString());
                        addSymptomFail(null);
                    }
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    LogUtil.d(TAG, "add symptom fail:" + ex.toString());
                    addSymptomFail(null);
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
     * 加入成功,发布RefreshSymptom事件,返回上一页或退出Activity
     */
    private void addSymptomSuccess() {
        loadingDialogFragment.dismiss();
        // The refresh event is posted before leaving the page so that subscribers can reload their
        // symptom lists.
        EventBus.getDefault().post(new RefreshSymptomEvent());
        if (isPopBack) {
            fragmentManager.popBackStack();
        } else {
            getActivity().finish();
        }
    }

    /**
     * 提示加入失败
     */
    private void addSymptomFail(String message) {
        // The dialog is dismissed first, so the toast is not shown behind a dialog that stays
        // open.
        loadingDialogFragment.dismiss();
        if (TextUtils.isEmpty(message)) {
            ToastUtil.show(context, getString(R.string.add_symptom_fail));
        } else {
            ToastUtil.show(context, message);
        }
    }

    /**
     * 释放EventBus
     */
    @Override
    public void onDestroy() {
        // Unregistering before super stops events from reaching a destroyed fragment.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}
