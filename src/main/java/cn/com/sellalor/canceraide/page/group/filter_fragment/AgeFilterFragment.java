/*
 * Lets the user pick an age range for a filter, either by tapping one of eight preset rows or by
 * typing a minimum and maximum age. The result is posted on the default EventBus as a
 * FilterAgeEvent, and then the fragment pops itself off the back stack. minAge and maxAge hold the
 * current range: maxAge 0 means no upper bound, and 0/0 means no age limit. Preset handlers and
 * initChoose write the text fields themselves, so they raise isChageingAge around those writes to
 * keep the TextWatchers from handling them as typing. Typing a number that parses clears every
 * tick mark.
 */
package cn.com.sellalor.canceraide.page.group.filter_fragment;

import android.content.Context;
import android.os.Handler;
import android.os.IBinder;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.sellalor.canceraide.R;
import cn.com.sellalor.canceraide.base.BaseFragment;
import cn.com.sellalor.canceraide.eventbus.FilterAgeEvent;
import cn.com.sellalor.canceraide.util.ToastUtil;

import de.greenrobot.event.EventBus;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * The xUtils annotations inflate fragment_filter_age and fill each ViewInject field from it, so
 * every id used below must exist in that layout.
 */
@ContentView(R.layout.fragment_filter_age)
public class AgeFilterFragment extends BaseFragment {
    private final String TAG = "AgeFilterFragment";

    @ViewInject(R.id.iv_titleBar_left)
    ImageView iv_titleBar_left;
    @ViewInject(R.id.tv_titleBar_title)
    TextView tv_titleBar_title;
    @ViewInject(R.id.tv_titleBar_right)
    TextView tv_titleBar_right;

    @ViewInject(R.id.et_min_age)
    EditText et_min_age;
    @ViewInject(R.id.et_max_age)
    EditText et_max_age;

    @ViewInject(R.id.iv_choose_default)
    ImageView iv_choose_default;
    @ViewInject(R.id.iv_0_18)
    ImageView iv_0_18;
    @ViewInject(R.id.iv_18_30)
    ImageView iv_18_30;
    @ViewInject(R.id.iv_30_40)
    ImageView iv_30_40;
    @ViewInject(R.id.iv_40_50)
    ImageView iv_40_50;
    @ViewInject(R.id.iv_50_60)
    ImageView iv_50_60;
    @ViewInject(R.id.iv_60_70)
    ImageView iv_60_70;
    @ViewInject(R.id.iv_70_)
    ImageView iv_70_;

    /**
     * The lower bound being edited; 0 stands both for age zero and for no lower bound, and it is
     * also the fallback when arguments are missing.
     */
    private int minAge = 0;
    /**
     * The upper bound; 0 means open-ended, so the 70-and-over preset is stored as 70/0.
     */
    private int maxAge = 0;
    /**
     * True only while code itself calls setText on the age fields, so afterTextChanged ignores
     * those writes and does not re-parse them or call clearSelected.
     */
    private boolean isChageingAge = false;

    /**
     * Listeners are attached before initChoose, so the text that initChoose writes reaches the
     * watchers; that is why initChoose and every preset handler set the guard.
     */
    @Override
    public void onlyFirstInitView() {
        initTitleBar();
        intListener();
        initChoose();
    }

    private void initTitleBar() {
        iv_titleBar_left.setImageResource(R.mipmap.ic_return);
        tv_titleBar_title.setText("年龄");
        tv_titleBar_right.setText("确定");
        iv_titleBar_left.setVisibility(View.VISIBLE);
        tv_titleBar_title.setVisibility(View.VISIBLE);
        tv_titleBar_right.setVisibility(View.VISIBLE);
    }

    private void initChoose() {
        try {
            // getArguments() returns null when the fragment was created without a bundle, and the
            // catch then falls back to 0/0, which selects the no-limit row.
            minAge = getArguments().getInt("minAge", 0);
            maxAge = getArguments().getInt("maxAge", 0);
        } catch (Exception e) {
            maxAge = 0;
            minAge = 0;
        }
        // An incoming pair that exactly matches a preset is shown by calling that preset's handler
        // with a null view, which is safe because none of the handlers read v. For example, 30/40
        // ticks the 30–40 row.
        if (minAge == 0 && maxAge == 0) {//清除状态,不接受限制年龄
            chooseDefault(null);
        } else if (minAge == 0 && maxAge == 18) {//0~18
            choose_0_18(null);
        } else if (minAge == 18 && maxAge == 30) { //18~30
            choose_18_30(null);
        } else if (minAge == 30 && maxAge == 40) {//30~40
            choose_30_40(null);
        } else if (minAge == 40 && maxAge == 50) {//40~50
            choose_40_50(null);
        } else if (minAge == 50 && maxAge == 60) {//50~60
            choose_50_60(null);
        } else if (minAge == 60 && maxAge == 70) {//60~70
            choose_60_70(null);
        } else if (minAge == 70 && maxAge == 0) {//70以上
            choose_70_(null);
        } else {//显示传入的数据
            //不在做选择后的监听
            isChageingAge = true;
            // A pair that matches no preset, such as 25/35, is only written into the fields with
            // no row ticked. Negatives are clamped, so -5/20 shows and stores 0 and 20.
            if (minAge < 0) minAge = 0;
            et_min_age.setText(String.valueOf(minAge));
            if (maxAge < 0) maxAge = 0;
            et_max_age.setText(String.valueOf(maxAge));
            isChageingAge = false;
        }
    }

    //监听年龄输入框
    private void intListener() {
        et_min_age.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Typed text only updates the fields outside guarded writes. Empty text resets
                // minAge to 0. Text that does not parse, such as "1a", a value beyond int range,
                // or only spaces (trim runs after the isEmpty check), shows a toast and leaves
                // minAge at its previous value.
                if (!isChageingAge) {
                    if (!TextUtils.isEmpty(s.toString())) {
                        try {
                            minAge = Integer.parseInt(s.toString().trim());
                            clearSelected();
                        } catch (Exception e) {
                            ToastUtil.show(context, "请输入正确的整数值");
                        }
                    } else {
                        minAge = 0;
                    }
                }
            }
        });
        // Same rules as the minimum field: an emptied field sets maxAge to 0, which submit treats
        // as no upper bound.
        et_max_age.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (!isChageingAge) {
                    if (!TextUtils.isEmpty(s.toString())) {
                        try {
                            maxAge = Integer.parseInt(s.toString().trim());
                            clearSelected();
                        } catch (Exception e) {
                            ToastUtil.show(context, "请输入正确的整数值");
                        }
                    } else {
                        maxAge = 0;
                    }
                }
            }
        });
    }

    /**
     * Hides all eight ticks, including the no-limit one, so after typing nothing appears selected
     * even if the typed pair equals a preset.
     */
    private void clearSelected() {
        iv_choose_default.setVisibility(View.INVISIBLE);
        iv_0_18.setVisibility(View.INVISIBLE);
        iv_18_30.setVisibility(View.INVISIBLE);
        iv_30_40.setVisibility(View.INVISIBLE);
        iv_40_50.setVisibility(View.INVISIBLE);
        iv_50_60.setVisibility(View.INVISIBLE);
        iv_60_70.setVisibility(View.INVISIBLE);
        iv_70_.setVisibility(View.INVISIBLE);
    }

    /**
     * 左上角返回
     */
    @Event(type = View.OnClickListener.class,
            value = {R.id.iv_titleBar_left})
    private void clickGoBack(View v) {
        // Leaves without posting an event, so whatever filter the caller already had stays
        // unchanged.
        fragmentManager.popBackStack();
    }

    @Event(type = View.OnClickListener.class,
            value = {R.id.tv_titleBar_right})
    private void clickSubmitAge(View v) {
        // The order check is skipped when maxAge is 0 because that means open-ended. For example,
        // 40/30 is rejected with a toast, 40/0 is accepted as 40 and over, and equal bounds such
        // as 30/30 pass.
        if (maxAge != 0 && maxAge < minAge) {
            ToastUtil.show(context, "起始年龄大于结束年龄，请重新设置");
        } else {
            // Posting happens before popping, so subscribers receive the range while this fragment
            // is still on the stack.
            EventBus.getDefault().post(new FilterAgeEvent(minAge, maxAge));
            fragmentManager.popBackStack();
        }
    }

    @Override
    public void onDestroyView() {
        //隐藏键盘
        hideSoftInput();
        // The keyboard is hidden before the superclass tears down the view, because the window
        // tokens have to be read while the fields are still attached.
        super.onDestroyView();
    }

    //隐藏键盘
    private void hideSoftInput() {
        // the fields leave their window right after onDestroyView: take the tokens now
        final IBinder minAgeToken = et_min_age.getWindowToken();
        final IBinder maxAgeToken = et_max_age.getWindowToken();
        // The hide runs 100 ms later on a Handler tied to the calling thread's looper. Each
        // field's hide sits in its own try block, so a failure on the first still lets the second
        // run, and any exception is dropped.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(minAgeToken, 0);
                } catch (Exception e) {
                }
                try {
                    InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(maxAgeToken, 0);
                } catch (Exception e) {
                }
            }
        }, 100);
    }


    /**
     * Resets to 0/0, the no-limit state, shows "0" in both fields without triggering the watchers,
     * and ticks only the default row.
     */
    @Event(type = View.OnClickListener.class,
            value = {R.id.ll_choose_default})
    private void chooseDefault(View v) {

        minAge = 0;
        maxAge = 0;
        //不在做选择后的监听
        isChageingAge = true;
        et_min_age.setText(String.valueOf(minAge));
        et_max_age.setText(String.valueOf(maxAge));
        isChageingAge = false;

        iv_choose_default.setVisibility(View.VISIBLE);
        iv_0_18.setVisibility(View.INVISIBLE);
        iv_18_30.setVisibility(View.INVISIBLE);
        iv_30_40.setVisibility(View.INVISIBLE);
        iv_40_50.setVisibility(View.INVISIBLE);
        iv_50_60.setVisibility(View.INVISIBLE);
        iv_60_70.setVisibility(View.INVISIBLE);
        iv_70_.setVisibility(View.INVISIBLE);
    }

    /**
     * Each preset handler follows the same three steps: set the fixed pair, write both fields
     * under the guard, then tick only its own row. Here the pair is 0/18.
     */
    @Event(type = View.OnClickListener.class,
            value = {R.id.ll_0_18})
    private void choose_0_18(View v) {

        minAge = 0;
        maxAge = 18;
        //不在做选择后的监听
        isChageingAge = true;
        et_min_age.setText(String.valueOf(minAge));
        et_max_age.setText(String.valueOf(maxAge));
        isChageingAge = false;

        iv_choose_default.setVisibility(View.INVISIBLE);
        iv_0_18.setVisibility(View.VISIBLE);
        iv_18_30.setVisibility(View.INVISIBLE);
        iv_30_40.setVisibility(View.INVISIBLE);
        iv_40_50.setVisibility(View.INVISIBLE);
        iv_50_60.setVisibility(View.INVISIBLE);
        iv_60_70.setVisibility(View.INVISIBLE);
        iv_70_.setVisibility(View.INVISIBLE);
    }

    /**
     * Fixed range 18/30; the tick is set after the guarded text writes, so nothing later in this
     * call hides it.
     */
    @Event(type = View.OnClickListener.class,
            value = {R.id.ll_18_30})
    private void choose_18_30(View v) {

        minAge = 18;
        maxAge = 30;
        //不在做选择后的监听
        isChageingAge = true;
        et_min_age.setText(String.valueOf(minAge));
        et_max_age.setText(String.valueOf(maxAge));
        isChageingAge = false;

        iv_choose_default.setVisibility(View.INVISIBLE);
        iv_0_18.setVisibility(View.INVISIBLE);
        iv_18_30.setVisibility(View.VISIBLE);
        iv_30_40.setVisibility(View.INVISIBLE);
        iv_40_50.setVisibility(View.INVISIBLE);
        iv_50_60.setVisibility(View.INVISIBLE);
        iv_60_70.setVisibility(View.INVISIBLE);
        iv_70_.setVisibility(View.INVISIBLE);
    }

    /**
     * Fixed range 30/40, the same pair that initChoose matches when it restores a 30–40 selection.
     */
    @Event(type = View.OnClickListener.class,
            value = {R.id.ll_30_40})
    private void choose_30_40(View v) {

        minAge = 30;
        maxAge = 40;
        //不在做选择后的监听
        isChageingAge = true;
        et_min_age.setText(String.valueOf(minAge));
        et_max_age.setText(String.valueOf(maxAge));
        isChageingAge = false;

        iv_choose_default.setVisibility(View.INVISIBLE);
        iv_0_18.setVisibility(View.INVISIBLE);
        iv_18_30.setVisibility(View.INVISIBLE);
        iv_30_40.setVisibility(View.VISIBLE);
        iv_40_50.setVisibility(View.INVISIBLE);
        iv_50_60.setVisibility(View.INVISIBLE);
        iv_60_70.setVisibility(View.INVISIBLE);
        iv_70_.setVisibility(View.INVISIBLE);
    }

    /**
     * Fixed range 40/50.
     */
    @Event(type = View.OnClickListener.class,
            value = {R.id.ll_40_50})
    private void choose_40_50(View v) {

        minAge = 40;
        maxAge = 50;
        //不在做选择后的监听
        isChageingAge = true;
        et_min_age.setText(String.valueOf(minAge));
        et_max_age.setText(String.valueOf(maxAge));
        isChageingAge = false;

        iv_choose_default.setVisibility(View.INVISIBLE);
        iv_0_18.setVisibility(View.INVISIBLE);
        iv_18_30.setVisibility(View.INVISIBLE);
        iv_30_40.setVisibility(View.INVISIBLE);
        iv_40_50.setVisibility(View.VISIBLE);
        iv_50_60.setVisibility(View.INVISIBLE);
        iv_60_70.setVisibility(View.INVISIBLE);
        iv_70_.setVisibility(View.INVISIBLE);
    }

    /**
     * Fixed range 50/60.
     */
    @Event(type = View.OnClickListener.class,
            value = {R.id.ll_50_60})
    private void choose_50_60(View v) {

        minAge = 50;
        maxAge = 60;
        //不在做选择后的监听
        isChageingAge = true;
        et_min_age.setText(String.valueOf(minAge));
        et_max_age.setText(String.valueOf(maxAge));
        isChageingAge = false;

        iv_choose_default.setVisibility(View.INVISIBLE);
        iv_0_18.setVisibility(View.INVISIBLE);
        iv_18_30.setVisibility(View.INVISIBLE);
        iv_30_40.setVisibility(View.INVISIBLE);
        iv_40_50.setVisibility(View.INVISIBLE);
        iv_50_60.setVisibility(View.VISIBLE);
        iv_60_70.setVisibility(View.INVISIBLE);
        iv_70_.setVisibility(View.INVISIBLE);
    }

    /**
     * Fixed range 60/70, the last preset with a closed upper bound.
     */
    @Event(type = View.OnClickListener.class,
            value = {R.id.ll_60_70})
    private void choose_60_70(View v) {

        minAge = 60;
        maxAge = 70;
        //不在做选择后的监听
        isChageingAge = true;
        et_min_age.setText(String.valueOf(minAge));
        et_max_age.setText(String.valueOf(maxAge));
        isChageingAge = false;

        iv_choose_default.setVisibility(View.INVISIBLE);
        iv_0_18.setVisibility(View.INVISIBLE);
        iv_18_30.setVisibility(View.INVISIBLE);
        iv_30_40.setVisibility(View.INVISIBLE);
        iv_40_50.setVisibility(View.INVISIBLE);
        iv_50_60.setVisibility(View.INVISIBLE);
        iv_60_70.setVisibility(View.VISIBLE);
        iv_70_.setVisibility(View.INVISIBLE);
    }

    /**
     * Stores 70/0, so the max field shows "0" and clickSubmitAge skips the order check, sending 70
     * with no upper limit.
     */
    @Event(type = View.OnClickListener.class,
            value = {R.id.ll_70_})
    private void choose_70_(View v) {

        minAge = 70;
        maxAge = 0;
        //不在做选择后的监听
        isChageingAge = true;
        et_min_age.setText(String.valueOf(minAge));
        et_max_age.setText(String.valueOf(maxAge));
        isChageingAge = false;

        iv_choose_default.setVisibility(View.INVISIBLE);
        iv_0_18.setVisibility(View.INVISIBLE);
        iv_18_30.setVisibility(View.INVISIBLE);
        iv_30_40.setVisibility(View.INVISIBLE);
        iv_40_50.setVisibility(View.INVISIBLE);
        iv_50_60.setVisibility(View.INVISIBLE);
        iv_60_70.setVisibility(View.INVISIBLE);
        iv_70_.setVisibility(View.VISIBLE);
    }
}
