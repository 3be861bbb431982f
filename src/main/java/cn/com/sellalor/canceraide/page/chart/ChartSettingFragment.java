/*
 * Lets the user pick the mood chart's time range and whether its explanation panel shows, then
 * hands that choice back to the chart. onlyFirstInitView seeds the selection from the arguments
 * the chart screen passes. Each range row click goes through setTimeSign, which keeps timeSign and
 * the six check marks in step. clickSave stores both settings, posts a ChartSettingEvent for the
 * listening chart and pops back, while clickCancel pops back without doing either.
 */
package cn.com.sellalor.canceraide.page.chart;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.sellalor.canceraide.R;
import cn.com.sellalor.canceraide.base.BaseFragment;
import cn.com.sellalor.canceraide.constant.Constants;
import cn.com.sellalor.canceraide.eventbus.ChartSettingEvent;

import com.kyleduo.switchbutton.SwitchButton;

import de.greenrobot.event.EventBus;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.fragment_chart_setting)
public class ChartSettingFragment extends BaseFragment {

    @ViewInject(R.id.sb_md)
    SwitchButton sb_md;

    @ViewInject(R.id.iv_titleBar_left)
    ImageView iv_titleBar_left;

    @ViewInject(R.id.iv_titleBar_right)
    ImageView iv_titleBar_right;

    @ViewInject(R.id.tv_titleBar_title)
    TextView tv_titleBar_title;

    @ViewInject(R.id.iv_oneMonth)
    ImageView iv_oneMonth;
    @ViewInject(R.id.iv_threeMonth)
    ImageView iv_threeMonth;
    @ViewInject(R.id.iv_sixMonth)
    ImageView iv_sixMonth;
    @ViewInject(R.id.iv_oneYear)
    ImageView iv_oneYear;
    @ViewInject(R.id.iv_twoYear)
    ImageView iv_twoYear;
    @ViewInject(R.id.iv_all)
    ImageView iv_all;

    /**
     * Selected range constant. It starts at THREE_MONTH, the same default MoodChartFragment uses,
     * and only setTimeSign changes it.
     */
    private int timeSign = Constants.THREE_MONTH;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onlyFirstInitView() {
        // With no arguments, getArguments returns null and the resulting exception drops into the
        // catch, which falls back to three months with the switch on.
        try {
            Bundle bundle = getArguments();
            // A missing key makes getInt return 0, and a value that matches no range case leaves
            // every check mark hidden.
            setTimeSign(bundle.getInt(Constants.OTHER_STR_KEY));
            if (bundle.getBoolean(Constants.OTHER_STR_KEY1)) {
                sb_md.setChecked(true);
            } else {
                sb_md.setChecked(false);
            }
        } catch (Exception e) {
            setTimeSign(Constants.THREE_MONTH);
            sb_md.setChecked(true);
        }
        initTitleBar();
    }

    private void initTitleBar() {
        iv_titleBar_left.setVisibility(View.VISIBLE);
        iv_titleBar_right.setImageResource(R.mipmap.btn_white_ok);
        iv_titleBar_right.setContentDescription("确定");
        iv_titleBar_right.setVisibility(View.VISIBLE);
        tv_titleBar_title.setText("");
        tv_titleBar_title.setVisibility(View.VISIBLE);
    }

    @Event(value = R.id.iv_titleBar_right, type = View.OnClickListener.class)
    private void clickSave(View view) {
        // Same preferences file and keys that MoodChartFragment.onCreate reads, so the next chart
        // created starts with these choices.
        SharedPreferences sp = context.getSharedPreferences("", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean(Constants.MOOD_CHART_EXPLAIN_CONFIG, sb_md.isChecked());
        editor.putInt("", timeSign);
        // commit writes synchronously, so the values are stored before the event is posted and
        // this fragment is popped.
        editor.commit();
        // The chart already on the back stack subscribes to this event and reloads at once; saving
        // alone would only affect a chart created later.
        EventBus.getDefault().post(new ChartSettingEvent(timeSign, sb_md.isChecked()));
        fragmentManager.popBackStack();
    }

    @Event(value = R.id.iv_titleBar_left, type = View.OnClickListener.class)
    private void clickCancel(View view) {
        // Leaves without saving or posting, so the chart keeps its current range and explanation
        // setting.
        fragmentManager.popBackStack();
    }

    @Event(value = R.id.ll_oneMonth, type = View.OnClickListener.class)
    private void clickOneMonth(View view) {
        // A visible check mark means this range is already selected, so the click does nothing;
        // the other five row handlers follow the same pattern.
        if (iv_oneMonth.getVisibility() == View.VISIBLE)
            return;
        setTimeSign(Constants.ONE_MONTH);
    }

    @Event(value = R.id.ll_threeMonth, type = View.OnClickListener.class)
    private void clickThreeMonth(View view) {
        if (iv_threeMonth.getVisibility() == View.VISIBLE)
            return;
        setTimeSign(Constants.THREE_MONTH);
    }

    @Event(value = R.id.ll_sixMonth, type = View.OnClickListener.class)
    private void clickSixMonth(View view) {
        if (iv_sixMonth.getVisibility() == View.VISIBLE)
            return;
        setTimeSign(Constants.SIX_MONTH);
    }

    @Event(value = R.id.ll_oneYear, type = View.OnClickListener.class)
    private void clickOneYear(View view) {
        if (iv_oneYear.getVisibility() == View.VISIBLE)
            return;
        setTimeSign(Constants.ONE_YEAR);
    }

    @Event(value = R.id.ll_twoYear, type = View.OnClickListener.class)
    private void clickTwoYear(View view) {
        if (iv_twoYear.getVisibility() == View.VISIBLE)
            return;
        setTimeSign(Constants.TWO_YEAR);
    }

    @Event(value = R.id.ll_all, type = View.OnClickListener.class)
    private void clickAll(View view) {
        if (iv_all.getVisibility() == View.VISIBLE)
            return;
        setTimeSign(Constants.ALL_YEAR);
    }

    private void setTimeSign(int timeSign) {
        this.timeSign = timeSign;
        // Hiding all six marks first keeps at most one visible, and the click guards read that
        // visibility as the current selection.
        iv_oneMonth.setVisibility(View.INVISIBLE);
        iv_threeMonth.setVisibility(View.INVISIBLE);
        iv_sixMonth.setVisibility(View.INVISIBLE);
        iv_oneYear.setVisibility(View.INVISIBLE);
        iv_twoYear.setVisibility(View.INVISIBLE);
        iv_all.setVisibility(View.INVISIBLE);
        switch (timeSign) {
            case Constants.ALL_YEAR:
                iv_all.setVisibility(View.VISIBLE);
                break;
            case Constants.ONE_MONTH:
                iv_oneMonth.setVisibility(View.VISIBLE);
                break;
            case Constants.THREE_MONTH:
                iv_threeMonth.setVisibility(View.VISIBLE);
                break;
            case Constants.SIX_MONTH:
                iv_sixMonth.setVisibility(View.VISIBLE);
                break;
            case Constants.ONE_YEAR:
                iv_oneYear.setVisibility(View.VISIBLE);
                break;
            case Constants.TWO_YEAR:
                iv_twoYear.setVisibility(View.VISIBLE);
                break;
        }
    }

}
