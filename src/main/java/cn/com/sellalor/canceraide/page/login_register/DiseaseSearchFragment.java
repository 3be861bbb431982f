/*
 * Lets the user search diseases by keyword and hands the chosen result back through the event bus
 * before closing. Typing only updates a submit row that shows the trimmed keyword. A search starts
 * from a tap on that row or from the keyboard's search action; both call searchKeyStr, which sends
 * a GET with the shared keyword field and uses this fragment as the callback. onSuccess refills
 * beanList, the same list instance the adapter reads, while request and parse errors go through
 * searchFail. Tapping a row posts a DiseaseItemClickEvent with that row's id and text, then pops
 * this fragment off the back stack.
 */
package cn.com.sellalor.canceraide.page.login_register;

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
import cn.com.sellalor.canceraide.eventbus.DiseaseItemClickEvent;
import cn.com.sellalor.canceraide.requestParams.DiseaseParams;
import cn.com.sellalor.canceraide.util.LogUtil;
import cn.com.sellalor.canceraide.util.ToastUtil;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import org.xutils.common.Callback;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.fragment_search)
public class DiseaseSearchFragment extends BaseFragment implements Callback.CommonCallback<String> {
    private final String TAG = "SearchFragment";
    @ViewInject(R.id.et_search)
    EditText et_search;
    /**
     * Written by the text watcher (trimmed) and by the editor action listener (raw text);
     * searchKeyStr then reads it as the request keyword.
     */
    private String keyword;
    @ViewInject(R.id.tv_titleBar_title)
    TextView tv_titleBar_title;
    @ViewInject(R.id.iv_titleBar_left)
    ImageView iv_titleBar_left;
    @ViewInject(R.id.ll_search_submit)
    LinearLayout ll_search_submit;
    @ViewInject(R.id.tv_search_content)
    TextView tv_search_content;
    @ViewInject(R.id.recyclerView)
    RecyclerView recyclerView;
    @ViewInject(R.id.progressBar)
    ProgressBar progressBar;
    /**
     * The adapter is built on this exact instance, so results must be changed in place with clear
     * and addAll. Assigning a new list here would leave the adapter showing the old one.
     */
    private List<IDTextBean> beanList = new ArrayList<>();
    private DiseaseAdapter adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onlyFirstInitView() {
        initTitle();
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        adapter = new DiseaseAdapter(beanList);
        recyclerView.setAdapter(adapter);
        // Posting defers the focus calls until the current message finishes, so they run after the
        // view setup in this method.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                et_search.setFocusable(true);
                et_search.setFocusableInTouchMode(true);
                et_search.requestFocus();
                et_search.requestFocusFromTouch();
            }
        });
        textChangeListener();
    }

    private void initTitle() {
        tv_titleBar_title.setText(getString(R.string.search));
        iv_titleBar_left.setVisibility(View.VISIBLE);
        tv_titleBar_title.setVisibility(View.VISIBLE);
    }

    @Event(type = View.OnClickListener.class, value = R.id.iv_titleBar_left)
    private void exitFragment(View view) {
        fragmentManager.popBackStack();
    }

    @Event(type = View.OnClickListener.class, value = R.id.ll_search_submit)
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
                // Each edit resets the screen. A non-empty keyword shows the submit row with that
                // text and hides both the spinner and the results, so old results disappear as
                // soon as the query changes. An empty field hides the submit row as well.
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
        et_search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // This reads the raw, untrimmed text, so a keyword sent from here keeps any
                // leading or trailing spaces. Returning true consumes only a non-empty search
                // action; any other action falls back to default handling.
                keyword = v.getText().toString();
                if (!TextUtils.isEmpty(keyword) && actionId == EditorInfo.IME_ACTION_SEARCH) {
                    keyword = v.getText().toString();
                    searchKeyStr();
                    return true;
                }
                return false;
            }
        });
    }

    private void searchKeyStr() {
        // Swaps the submit row for the spinner. The list is made INVISIBLE rather than GONE, so it
        // keeps its space while the request runs.
        ll_search_submit.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
        recyclerView.setVisibility(View.INVISIBLE);
        DiseaseParams diseaseParams = new DiseaseParams();
        diseaseParams.keyword = keyword;
        // The fragment itself receives the response, so onSuccess or onError decides what is shown
        // next.
        x.http().get(diseaseParams, DiseaseSearchFragment.this);
    }

    @Override
    public void onSuccess(String result) {
        progressBar.setVisibility(View.GONE);
        recyclerView.setVisibility(View.VISIBLE);
        try {
            Gson gson = new Gson();
            // The list is cleared and the adapter notified before parsing, so if parsing throws,
            // an empty list is shown with the failure toast. Example: a body of
            // [{"id":3,"text":"abc"}] yields one row reading abc. A body of null makes Gson return
            // null, addAll then throws, and the catch reports failure.
            beanList.clear();
            adapter.notifyDataSetChanged();
            beanList.addAll((List<IDTextBean>) gson.fromJson(result, new TypeToken<List<IDTextBean>>() {
            }.getType()));
            adapter.notifyDataSetChanged();
        } catch (Exception e) {
            LogUtil.d(TAG, "search fail :" + e.toString());
            searchFail(null);
        }
    }

    @Override
    public void onError(Throwable ex, boolean isOnCallback) {
        LogUtil.d(TAG, "search fail :" + ex.toString());
        searchFail(null);
    }

    @Override
    public void onCancelled(Callback.CancelledException cex) {

    }

    @Override
    public void onFinished() {

    }

    /**
     * Hides the spinner and shows the list. A null or empty message falls back to the search_fail
     * string resource, and both callers here pass null.
     */
    public void searchFail(String message) {
        progressBar.setVisibility(View.GONE);
        recyclerView.setVisibility(View.VISIBLE);
        ToastUtil.show(context, TextUtils.isEmpty(message) ? context.getString(R.string.search_fail) : message);
    }

    public class DiseaseAdapter extends RecyclerView.Adapter<NameHolder> {
        /**
         * The constructor replaces this empty list with its argument, so the adapter reads the
         * fragment's beanList.
         */
        private List<IDTextBean> beanList = new ArrayList<>();

        public DiseaseAdapter(List<IDTextBean> beanList) {
            this.beanList = beanList;
        }

        @Override
        public NameHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new NameHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_search, parent, false));
        }

        @Override
        public void onBindViewHolder(NameHolder holder, final int position) {
            holder.tv_name.setText(beanList.get(position).text);
            holder.tv_name.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Posts the selection on the default EventBus so any subscriber to
                    // DiseaseItemClickEvent receives the id and text, then pops this fragment.
                    EventBus.getDefault().post(new DiseaseItemClickEvent(beanList.get(position).id, beanList.get(position).text));
                    fragmentManager.popBackStack();
                }
            });
        }

        @Override
        public int getItemCount() {
            return beanList.size();
        }
    }


    public class NameHolder extends RecyclerView.ViewHolder {
        public TextView tv_name;
        public FrameLayout fl_root;

        public NameHolder(View itemView) {
            super(itemView);
            fl_root = (FrameLayout) itemView.findViewById(R.id.fl_root);
            tv_name = (TextView) itemView.findViewById(R.id.tv_name);
        }
    }

}
