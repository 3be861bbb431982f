/*
 * Lets the user search disease names and add one to the patient's conditions. Typing shows a row
 * that offers to search the trimmed text. Tapping that row, or the keyboard search action, sends
 * the keyword to the conditions autocomplete endpoint, and Gson parses the returned JSON array
 * into the beanList that NameAdapter displays. Tapping a result posts its id to MyCondition; on
 * success the fragment toasts, posts a RefreshSymptomEvent and finishes the activity. The submit
 * row, progress bar and result list are switched by visibility so that at most one of them shows
 * at a time.
 */
package cn.com.sellalor.canceraide.page.disease;

import cn.com.sellalor.canceraide.constant.Constants;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.com.sellalor.canceraide.R;
import cn.com.sellalor.canceraide.base.BaseFragment;
import cn.com.sellalor.canceraide.entity.IDTextBean;
import cn.com.sellalor.canceraide.eventbus.RefreshSymptomEvent;
import cn.com.sellalor.canceraide.util.LogUtil;
import cn.com.sellalor.canceraide.util.ToastUtil;
import cn.com.sellalor.canceraide.widget.fragment_dialog.LoadingDialogFragment;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.fragment_search)
public class SearchDiseaseFragment extends BaseFragment {
    private final String TAG = "SearchDiseaseFragment";
    @ViewInject(R.id.iv_titleBar_left)
    ImageView iv_titleBar_left;
    @ViewInject(R.id.tv_titleBar_title)
    TextView tv_titleBar_title;
    @ViewInject(R.id.et_search)
    EditText et_search;
    @ViewInject(R.id.ll_search_submit)
    LinearLayout ll_search_submit;
    @ViewInject(R.id.tv_search_content)
    TextView tv_search_content;
    @ViewInject(R.id.recyclerView)
    RecyclerView recyclerView;
    @ViewInject(R.id.progressBar)
    ProgressBar progressBar;
    private LoadingDialogFragment loadingDialogFragment;

    private NameAdapter adapter;

    /**
     * The same list object is shared with NameAdapter. Searches clear and refill it instead of
     * replacing it, so the adapter always reads the current results.
     */
    private List<IDTextBean> beanList = new ArrayList<>();
    /**
     * Set trimmed by the text watcher and untrimmed by the keyboard action. searchKeyStr sends
     * whichever value was stored last.
     */
    private String keyword;

    public SearchDiseaseFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loadingDialogFragment = new LoadingDialogFragment();
    }

    @Override
    public void onlyFirstInitView() {
        initTitle();

        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        adapter = new NameAdapter(beanList);
        recyclerView.setAdapter(adapter);

        //显示键盘
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                // Runs from a posted runnable, so focus is requested after the current main-loop
                // message, once view setup has returned.
                et_search.setFocusable(true);
                et_search.setFocusableInTouchMode(true);
                et_search.requestFocus();
                et_search.requestFocusFromTouch();
            }
        });

        textChangeListener();
    }

    private void initTitle() {
        tv_titleBar_title.setText("添加疾病");

        iv_titleBar_left.setVisibility(View.VISIBLE);
        tv_titleBar_title.setVisibility(View.VISIBLE);
    }

    @Event(type = View.OnClickListener.class
            , value = {R.id.iv_titleBar_left})
    private void exitFragment(View view) {
        getActivity().finish();
    }

    @Event(type = View.OnClickListener.class, value = R.id.tv_search_content)
    private void clickToSearch(View view) {
        searchKeyStr();
    }

    private void textChangeListener() {
        et_search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Example: typing "  lung " stores "lung", shows it in the submit row and hides
                // the progress bar and results. Clearing the field hides all three.
                keyword = s.toString().trim();
                if (!TextUtils.isEmpty(keyword)) {
                    tv_search_content.setText(keyword);
                    ll_search_submit.setVisibility(View.VISIBLE);
                    progressBar.setVisibility(View.GONE);
                    recyclerView.setVisibility(View.GONE);
                } else {
                    ll_search_submit.setVisibility(View.GONE);
                    progressBar.setVisibility(View.GONE);
                    recyclerView.setVisibility(View.GONE);
                }
            }
        });
        //键盘 "搜索" 点击事件
        et_search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // This value is not trimmed, so input of only spaces passes isEmpty and is sent as
                // the keyword.
                keyword = v.getText().toString();
                boolean isHandle;
                // Returning false for other actions, or for empty text, leaves the event to the
                // editor's default handling.
                if (!TextUtils.isEmpty(keyword) && actionId == EditorInfo.IME_ACTION_SEARCH) {
                    keyword = v.getText().toString();
                    searchKeyStr();
                    isHandle = true;
                } else {
                    isHandle = false;
                }
                return isHandle;
            }
        });
    }

    /**
     * 搜索关键字
     */
    private void searchKeyStr() {
        // The list uses INVISIBLE so it keeps its layout space while the progress bar shows.
        ll_search_submit.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
        recyclerView.setVisibility(View.INVISIBLE);

        String url = Constants.SERVER_URL + "/api/Autocomplete/Conditions";
        RequestParams params = new RequestParams(url);
        params.addQueryStringParameter("keyword", keyword);
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String s) {
                progressBar.setVisibility(View.GONE);
                recyclerView.setVisibility(View.VISIBLE);
                try {
                    Gson gson = new Gson();
                    // The list is cleared before parsing. A parse failure, or a null result that
                    // makes addAll throw, leaves it empty, and the notify in the catch shows no
                    // rows.
                    beanList.clear();
                    beanList.addAll((List<IDTextBean>) gson.fromJson(s, new TypeToken<List<IDTextBean>>() {
                    }.getType()));
                    adapter.notifyDataSetChanged();
                } catch (Exception e) {
                    LogUtil.d(TAG, "search fail :" + e.toString());
                    adapter.notifyDataSetChanged();
                    searchFail(null);
                }
            }

            @Override
            public void onError(Throwable throwable, boolean b) {
                // On a network error the list keeps its previous results, and searchFail makes it
                // visible again.
                LogUtil.d(TAG, "search fail :" + throwable.toString());
                searchFail(null);
            }

            @Override
            public void onCancelled(Callback.CancelledException e) {
            }

            @Override
            public void onFinished() {
            }
        });
    }

    /**
     * 请求数据失败
     */
    public void searchFail(String message) {
        progressBar.setVisibility(View.GONE);
        recyclerView.setVisibility(View.VISIBLE);
        // Both callers here pass null, which selects the search_fail resource string.
        ToastUtil.show(context, TextUtils.isEmpty(message) ? context.getString(R.string.search_fail) : message);
    }

    /**
     * NameHolder and NameAdapter are inner, non-static classes, so each keeps a reference to this
     * fragment. NameAdapter relies on that to call doSave.
     */
    public class NameHolder extends RecyclerView.ViewHolder {
        public FrameLayout fl_root;
        public TextView tv_name;

        public NameHolder(View itemView) {
            super(itemView);

            fl_root = (FrameLayout) itemView.findViewById(R.id.fl_root);
            tv_name = (TextView) itemView.findViewById(R.id.tv_name);
        }
    }

    public class NameAdapter extends RecyclerView.Adapter<NameHolder> {

        /**
         * The constructor replaces this initial list, so the adapter reads the fragment's beanList
         * directly.
         */
        private List<IDTextBean> beanList = new ArrayList<>();

        public NameAdapter(List<IDTextBean> beanList) {
            this.beanList = beanList;
        }

        @Override
        public NameHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            return new NameHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_search, parent, false));
        }

        @Override
        public void onBindViewHolder(NameHolder holder, final int position) {
            // Only the text of each IDTextBean is shown; its id is used on click.
            holder.tv_name.setText(beanList.get(position).text);

            holder.tv_name.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The index is captured at bind time. Every change to beanList here is
                    // followed by notifyDataSetChanged, so rows are rebound and the index matches
                    // the shown item.
                    doSave(beanList.get(position).id);
                }
            });
        }

        @Override
        public int getItemCount() {
            return beanList.size();
        }
    }

    /**
     *  保存数据
     */
    private void doSave(int diseaseId) {
        // Same request and result handling as AddDiseaseFragment's save, except that the id comes
        // from the tapped row and success shows fixed toast text.
        loadingDialogFragment.show(fragmentManager, TAG, R.string.saving);//显示等待

        String url = Constants.SERVER_URL + "/app/Patient/MyCondition";
        final RequestParams params = new RequestParams(url);

        JSONObject jsonObject = new JSONObject();

        try {
            // MyConditionID 0 and IsPrimary false are fixed; only ConditionID changes with the
            // tapped row.
            jsonObject.put("MyConditionID", 0);
            jsonObject.put("ConditionID", diseaseId);
            jsonObject.put("IsPrimary", false);

            //设置请求头文件
            params.addHeader("Content-Type", "application/json");
            params.setBodyContent(jsonObject.toString());

            x.http().post(params, new Callback.CommonCallback<String>() {
                @Override
                public void onSuccess(String s) {

                    try {
                        JSONObject jsonResult = new JSONObject(s);
                        // A missing or non-numeric ResultCode throws into the catch below, which
                        // shows the generic failure.
                        int resultCode = jsonResult.getInt("ResultCode");
                        if (resultCode == 0) {
                            saveSuccess();
                        } else {
                            // A missing ResultMessage also throws into the catch; an empty one
                            // falls back to save_fail inside saveFail.
                            saveFail(jsonResult.getString("ResultMessage"));
                        }
                    } catch (Exception e) {
                        saveFail(null);
                    }
                }

                @Override
                public void onError(Throwable throwable, boolean b) {
                    saveFail(null);
                }

                @Override
                public void onCancelled(Callback.CancelledException e) {
                }

                @Override
                public void onFinished() {
                }
            });
        } catch (Exception e) {
            // Reached if building the JSON body fails, before any request is sent.
            saveFail(null);
        }

    }


    /**
     * 保存成功
     */
    private void saveSuccess() {
        ToastUtil.show(context, "添加成功");
        loadingDialogFragment.dismiss();

        // Posted before the activity finishes, so subscribers on the default bus are told to
        // refresh.
        EventBus.getDefault().post(new RefreshSymptomEvent());

        exitFragment(null);
    }

    /**
     * 保存失败
     */
    private void saveFail(String message) {
        // Both null and empty messages fall back to the save_fail resource, and the loading dialog
        // is dismissed either way.
        if(TextUtils.isEmpty(message)){
            ToastUtil.show(context, R.string.save_fail);
        }else {
            ToastUtil.show(context, message);
        }
        loadingDialogFragment.dismiss();
    }
}
