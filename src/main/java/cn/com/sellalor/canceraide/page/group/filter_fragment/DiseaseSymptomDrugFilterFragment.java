/*
 * Lets the user pick one disease, symptom or drug by keyword search and hands the pick back
 * through the default EventBus. The "type" argument, one of the three constants below, selects the
 * title, the endpoint and the response parser. Typing only shows a prompt row holding the keyword;
 * a network search starts when that row is clicked or the keyboard's search action fires. Results
 * go into beanList, which the adapter shares by reference, always after an id 0 "不限" row. Tapping
 * a row posts a DiseaseSymptomDrugFilterEvent and pops this fragment off the back stack.
 */
package cn.com.sellalor.canceraide.page.group.filter_fragment;

import cn.com.sellalor.canceraide.constant.Constants;
import android.content.Context;
import android.os.Handler;
import android.os.IBinder;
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
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.com.sellalor.canceraide.R;
import cn.com.sellalor.canceraide.base.BaseFragment;
import cn.com.sellalor.canceraide.entity.IDTextBean;
import cn.com.sellalor.canceraide.entity.SearchSymptomBean;
import cn.com.sellalor.canceraide.entity.SymptomBean;
import cn.com.sellalor.canceraide.eventbus.DiseaseSymptomDrugFilterEvent;
import cn.com.sellalor.canceraide.util.LogUtil;
import cn.com.sellalor.canceraide.util.ToastUtil;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.fragment_filter_disease_symptom_drug)
public class DiseaseSymptomDrugFilterFragment extends BaseFragment
{
    private final String TAG = "DiseaseSymptomDrugFilterFragment";

    /**
     * Values of the "type" argument; GroupFilterFragment passes one in and switches on it again
     * when the chosen item comes back in the event.
     */
    public static final int DISEASE_TYPE = 1;
    public static final int SYMPTOM_TYPE = 2;
    public static final int DRUG_TYPE = 3;

    @ViewInject(R.id.iv_titleBar_left)
    ImageView iv_titleBar_left;
    @ViewInject(R.id.tv_titleBar_title)
    TextView tv_titleBar_title;
    @ViewInject(R.id.tv_titleBar_right)
    TextView tv_titleBar_right;

    @ViewInject(R.id.progressBar)
    ProgressBar progressBar;
    @ViewInject(R.id.recyclerView)
    RecyclerView recyclerView;
    @ViewInject(R.id.et_search)
    EditText et_search;
    @ViewInject(R.id.ll_search_submit)
    LinearLayout ll_search_submit;
    @ViewInject(R.id.tv_search_content)
    TextView tv_search_content;

    /**
     * Set from the arguments in onlyFirstInitView, falling back to DISEASE_TYPE.
     */
    private int type = DISEASE_TYPE;
    private NameAdapter adapter;
    /**
     * Rows on screen. The same list object is handed to NameAdapter, so every clear or add here
     * needs notifyDataSetChanged before the RecyclerView redraws.
     */
    private List<IDTextBean> beanList = new ArrayList<>();
    /**
     * Latest query: set trimmed by afterTextChanged, or as typed by the editor action. It is sent
     * with each request and used to drop stale responses.
     */
    private String keyword;

    @Override
    public void onDestroyView()
    {
        // Hiding starts before super tears the view down, while et_search still has its window
        // token.
        hideSoftInput();
        super.onDestroyView();
    }

    private void hideSoftInput()
    {
        // the field leaves its window right after onDestroyView: take the token now
        final IBinder searchToken = et_search.getWindowToken();
        // The hide runs 100 ms later on the main looper. Any exception from the service lookup or
        // the hide call is swallowed so teardown is not interrupted.
        new Handler().postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                try
                {
                    InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(searchToken, 0); //强制隐藏键盘
                }
                catch (Exception e)
                {

                }
            }
        }, 100);
    }

    @Override
    public void onlyFirstInitView()
    {
        try
        {
            // With no arguments set, getArguments() returns null and the call throws; the catch
            // then keeps the disease type.
            type = getArguments().getInt("type", DISEASE_TYPE);
        }
        catch (Exception e)
        {
            type = DISEASE_TYPE;
        }
        initTitleBar();

        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        // The adapter wraps beanList itself, not a copy, so later changes to the field reach the
        // list on screen.
        adapter = new NameAdapter(beanList);
        recyclerView.setAdapter(adapter);
        // Focus is requested in a posted message, so it runs after this setup method has returned.
        new Handler().post(new Runnable()
        {
            @Override
            public void run()
            {
                et_search.setFocusable(true);
                et_search.setFocusableInTouchMode(true);
                et_search.requestFocus();
                et_search.requestFocusFromTouch();
            }
        });

        textChangeListener();
        // Starts with only the id 0 row visible, the same state shown when the search box is
        // cleared.
        setDefault();
    }

    /**
     * Resets to a single id 0 row, the value GroupFilterFragment.clear() also uses for no filter,
     * and hides the prompt row and spinner.
     */
    private void setDefault()
    {
        IDTextBean defaultIDTextBean = new IDTextBean();
        defaultIDTextBean.id = 0;
        defaultIDTextBean.text = "不限";
        beanList.clear();
        beanList.add(defaultIDTextBean);

        ll_search_submit.setVisibility(View.GONE);
        progressBar.setVisibility(View.GONE);
        recyclerView.setVisibility(View.VISIBLE);

        adapter.notifyDataSetChanged();
    }

    private void initTitleBar()
    {
        // Any other type value leaves the title text unchanged.
        if (type == DISEASE_TYPE)
        {
            tv_titleBar_title.setText("疾病");
        }
        else if (type == SYMPTOM_TYPE)
        {
            tv_titleBar_title.setText("病症");
        }
        else if (type == DRUG_TYPE)
        {
            tv_titleBar_title.setText("用药");
        }
        iv_titleBar_left.setImageResource(R.mipmap.ic_return);
        iv_titleBar_left.setVisibility(View.VISIBLE);
        tv_titleBar_title.setVisibility(View.VISIBLE);
        tv_titleBar_right.setVisibility(View.INVISIBLE);
    }

    private void textChangeListener()
    {
        et_search.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
            }

            @Override
            public void afterTextChanged(Editable s)
            {
                // Trimmed, so a box holding only spaces counts as empty and restores the default
                // list.
                keyword = s.toString().trim();
                if (TextUtils.isEmpty(keyword))
                {
                    setDefault();
                }
                else
                {
                    // Non-empty text does not search yet. It hides the list and shows the prompt
                    // row with the keyword, which the user must click.
                    tv_search_content.setText(keyword);
                    ll_search_submit.setVisibility(View.VISIBLE);
                    progressBar.setVisibility(View.GONE);
                    recyclerView.setVisibility(View.GONE);
                }
            }
        });
        et_search.setOnEditorActionListener(new TextView.OnEditorActionListener()
        {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
            {
                // Returning false for other actions or for empty text leaves the key to the
                // system; only IME_ACTION_SEARCH with text starts a search. This keyword is not
                // trimmed, unlike the one from afterTextChanged.
                keyword = v.getText().toString();
                if (TextUtils.isEmpty(keyword) || actionId != EditorInfo.IME_ACTION_SEARCH)
                {
                    return false;
                }
                else
                {
                    keyword = v.getText().toString();
                    searchKeyStr();
                    return true;
                }
            }
        });
    }

    @Event(type = View.OnClickListener.class, value = R.id.ll_search_submit)
    private void clickToSearch(View view)
    {
        searchKeyStr();
    }

    /**
     * Puts the screen into the loading state, builds SERVER_URL plus a type-specific path with the
     * keyword as a query parameter, and issues an async GET through xUtils. The callback routes
     * the body to the parser for the type.
     */
    private void searchKeyStr()
    {
        ll_search_submit.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
        recyclerView.setVisibility(View.INVISIBLE);

        // Any other type leaves the path empty, so the request goes to SERVER_URL itself.
        String uri = "";
        if (type == DISEASE_TYPE)
        {
            uri = "/api/Autocomplete/Conditions";
        }
        else if (type == SYMPTOM_TYPE)
        {
            uri = "/api/Symptom";
        }
        else if (type == DRUG_TYPE)
        {
            uri = "/api/Autocomplete/Treatments";
        }
        RequestParams params = new RequestParams(Constants.SERVER_URL + uri);
        params.addQueryStringParameter("keyword", keyword);
        // Snapshot of the keyword this request was sent for, compared with the live field when the
        // response arrives.
        final String searched = keyword;
        x.http().get(params, new Callback.CommonCallback<String>()
        {
            @Override
            public void onSuccess(String s)
            {
                // Drops a response whose query is no longer current. Example: search "lung", then
                // type "lungs" before it returns; afterTextChanged has set keyword to "lungs", so
                // the "lung" result is ignored.
                if (!searched.equals(keyword))
                {
                    return;
                }
                // the symptom endpoint answers in its own wrapped format
                if (type == SYMPTOM_TYPE)
                {
                    searchSymptomSuccess(s);
                }
                else
                {
                    searchSuccess(s);
                }
            }

            @Override
            public void onError(Throwable throwable, boolean b)
            {
                // Errors for an outdated query are ignored the same way, so no failure toast
                // appears for a search the user has moved past.
                if (!searched.equals(keyword))
                {
                    return;
                }
                LogUtil.d(TAG, "search fail :" + throwable.toString());
                searchFail(null);
            }

            // Nothing is done on cancel or finish; the UI state is set in the success and error
            // paths.
            @Override
            public void onCancelled(CancelledException e)
            {

            }

            @Override
            public void onFinished()
            {
            }
        });
    }

    /**
     * Parses the body as a bare JSON array of IDTextBean and shows it after a fresh id 0 row. A
     * parse error ends in searchFail, as does an empty body: Gson returns null for it, so addAll
     * throws.
     */
    public void searchSuccess(String result)
    {
        progressBar.setVisibility(View.GONE);
        recyclerView.setVisibility(View.VISIBLE);

        try
        {
            Gson gson = new Gson();
            IDTextBean defaultIDTextBean = new IDTextBean();
            defaultIDTextBean.id = 0;
            defaultIDTextBean.text = "不限";
            beanList.clear();
            beanList.add(defaultIDTextBean);
            beanList.addAll(gson.<List<IDTextBean>>fromJson(result, new TypeToken<List<IDTextBean>>()
            {
            }.getType()));
            adapter.notifyDataSetChanged();
        }
        catch (Exception e)
        {
            LogUtil.d(TAG, "search fail :" + e.toString());
            searchFail(null);
        }
    }

    /**
     * Parses the symptom response as a SearchSymptomBean. Code 0 means success, and each
     * SymptomBean is copied into an IDTextBean from its symptom id and name. Any other code shows
     * the server's message through searchFail.
     */
    public void searchSymptomSuccess(String result)
    {
        progressBar.setVisibility(View.GONE);
        recyclerView.setVisibility(View.VISIBLE);

        try
        {
            Gson gson = new Gson();
            SearchSymptomBean bean = gson.fromJson(result, SearchSymptomBean.class);
            if (bean.getCode() == 0)
            {
                List<SymptomBean> tempList = bean.getSymptomBeanList();
                IDTextBean defaultIDTextBean = new IDTextBean();
                defaultIDTextBean.id = 0;
                defaultIDTextBean.text = "不限";
                beanList.clear();
                beanList.add(defaultIDTextBean);
                for (SymptomBean symptomBean : tempList)
                {
                    IDTextBean symptomIDTextBean = new IDTextBean();
                    symptomIDTextBean.id = symptomBean.getSymptomID();
                    symptomIDTextBean.text = symptomBean.getSymptomName();
                    beanList.add(symptomIDTextBean);
                }
                adapter.notifyDataSetChanged();
            }
            else
            {
                searchFail(bean.getMessage());
            }
        }
        catch (Exception e)
        {
            LogUtil.d(TAG, "search fail :" + e.toString());
            searchFail(null);
        }
    }

    /**
     * Ends the loading state and shows a toast. It uses the given message, or the search_fail
     * string when the message is null or empty, as on network or parse errors.
     */
    public void searchFail(String message)
    {
        progressBar.setVisibility(View.GONE);
        recyclerView.setVisibility(View.VISIBLE);
        ToastUtil.show(context, TextUtils.isEmpty(message) ? context.getString(R.string.search_fail) : message);
    }

    /**
     * Holds the row's tv_name, which binding fills and makes clickable.
     */
    public class NameHolder extends RecyclerView.ViewHolder
    {
        public FrameLayout fl_root;
        public TextView tv_name;

        public NameHolder(View itemView)
        {
            super(itemView);
            fl_root = (FrameLayout) itemView.findViewById(R.id.fl_root);
            tv_name = (TextView) itemView.findViewById(R.id.tv_name);
        }
    }

    /**
     * Renders each IDTextBean as one row and turns a tap into the fragment's result.
     */
    public class NameAdapter extends RecyclerView.Adapter<NameHolder>
    {
        private List<IDTextBean> beanList = new ArrayList<>();

        public NameAdapter(List<IDTextBean> beanList)
        {
            // Replaces the default empty list with the caller's list, keeping the same object the
            // fragment updates.
            this.beanList = beanList;
        }

        @Override
        public NameHolder onCreateViewHolder(ViewGroup parent, int viewType)
        {
            return new NameHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_search_small, parent, false));
        }

        @Override
        public void onBindViewHolder(final NameHolder holder, final int position)
        {
            holder.tv_name.setText(beanList.get(position).text);
            holder.tv_name.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // The event carries this fragment's type, so the listener knows which filter
                    // the id and text belong to. The fragment then pops itself, returning to the
                    // one below it on the back stack.
                    EventBus.getDefault().post(new DiseaseSymptomDrugFilterEvent(type, beanList.get(position).id, beanList.get(position).text));
                    fragmentManager.popBackStack();
                }
            });
        }

        @Override
        public int getItemCount()
        {
            return beanList.size();
        }
    }

    @Event(type = View.OnClickListener.class, value = {R.id.iv_titleBar_left})
    private void clickGoBack(View view)
    {
        // The back arrow leaves without posting an event, so the parent's current choice for this
        // type stays as it was.
        fragmentManager.popBackStack();
    }

}
