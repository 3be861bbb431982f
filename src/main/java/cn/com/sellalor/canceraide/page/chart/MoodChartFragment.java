/*
 * Shows the user's mood records for a chosen period as a bubble chart, with one column per day and
 * one row per feeling level. onCreate reads the saved range and explanation flag, and
 * onlyFirstInitView computes the date range and starts the request. The HTTP callbacks then either
 * turn the reply into chart data (convertData, then generateChartData) or offer a retry dialog.
 * xDayList, allDataMap and dayPositionMap are shared by those steps and by the touch listener. The
 * settings screen reports changes through a ChartSettingEvent, which repeats the range computation
 * and the reload.
 */
package cn.com.sellalor.canceraide.page.chart;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.sellalor.canceraide.R;
import cn.com.sellalor.canceraide.base.BaseFragment;
import cn.com.sellalor.canceraide.constant.Constants;
import cn.com.sellalor.canceraide.entity.MoodChartBean;
import cn.com.sellalor.canceraide.entity.MoodChartListBean;
import cn.com.sellalor.canceraide.eventbus.ChartSettingEvent;
import cn.com.sellalor.canceraide.requestParams.MoodChartParams;
import cn.com.sellalor.canceraide.util.LogUtil;
import cn.com.sellalor.canceraide.util.ToastUtil;
import cn.com.sellalor.canceraide.widget.fragment_dialog.LoadingDialogFragment;

import com.google.gson.Gson;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.TimeZone;

import lecho.lib.hellocharts.listener.BubbleChartOnValueSelectListener;
import lecho.lib.hellocharts.model.Axis;
import lecho.lib.hellocharts.model.AxisValue;
import lecho.lib.hellocharts.model.BubbleChartData;
import lecho.lib.hellocharts.model.BubbleValue;
import lecho.lib.hellocharts.model.ValueShape;
import lecho.lib.hellocharts.view.BubbleChartView;

import org.xutils.common.Callback;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.fragment_mood_chart)
public class MoodChartFragment extends BaseFragment implements Callback.CommonCallback<String> {

    private final String TAG = "MoodChartFragment";

    @ViewInject(R.id.tv_titleBar_title)
    TextView tv_titleBar_title;
    @ViewInject(R.id.iv_titleBar_left)
    ImageView iv_titleBar_left;
    @ViewInject(R.id.iv_titleBar_right)
    ImageView iv_titleBar_right;
    @ViewInject(R.id.chart)
    BubbleChartView chart;
    @ViewInject(R.id.fl_explain)
    FrameLayout fl_explain;

    private BubbleChartData data;
    private boolean hasAxes = true;
    private boolean hasAxesNames = true;
    private ValueShape shape = ValueShape.SQUARE;
    private boolean hasLabels = false;
    private boolean hasLabelForSelected = false;
    private boolean needExplain = true;
    private final int VERY_GOOD_COLOR = Color.parseColor("#4CAF50");
    private final int GOOD_COLOR = Color.parseColor("#8BC34A");
    private final int NEUTRAL_COLOR = Color.parseColor("#FFC107");
    private final int BAD_COLOR = Color.parseColor("#FF9800");
    private final int VERY_BAD_COLOR = Color.parseColor("#F44336");
    private final int TRANSPARENT_COLOR = Color.parseColor("#00000000");
    private LoadingDialogFragment loadingDialogFragment;
    /**
     * Range constant that drives countFromToDay. It is loaded from preferences and replaced
     * whenever a settings event arrives.
     */
    private int fromDaySign = Constants.THREE_MONTH;
    private List<MoodChartBean> beanList;
    /**
     * Distinct days in first-seen order; a day's index is both its x position and the index of its
     * axis label.
     */
    ArrayList<String> xDayList = new ArrayList<>();
    /**
     * Feeling codes grouped by day string, filled by convertData.
     */
    HashMap<String, ArrayList<Integer>> allDataMap = new HashMap<>();
    /**
     * Maps a day string to its x position; generateChartData uses it to place each bubble.
     */
    HashMap<String, Integer> dayPositionMap = new HashMap<>();
    /**
     * Start and end of the requested range, both set by countFromToDay before each request.
     */
    private String fromDayStr;
    private String toDayStr;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loadingDialogFragment = new LoadingDialogFragment();
        // Registering lets onEvent receive ChartSettingEvent; onDestroy unregisters to balance it.
        EventBus.getDefault().register(this);
        SharedPreferences sp = context.getSharedPreferences("", Context.MODE_PRIVATE);
        // The defaults (explanation shown, three months) apply until ChartSettingFragment saves
        // values into this same file.
        needExplain = sp.getBoolean(Constants.MOOD_CHART_EXPLAIN_CONFIG, true);
        fromDaySign = sp.getInt("", Constants.THREE_MONTH);
    }

    @Override
    public void onlyFirstInitView() {
        chart.setOnValueTouchListener(new ValueTouchListener());
        initTitleBar();
        initChartExplain();
        // countFromToDay must run before getNetData, because the request reads fromDayStr and
        // toDayStr.
        countFromToDay();
        getNetData();
    }

    private void initTitleBar() {
        iv_titleBar_left.setVisibility(View.VISIBLE);
        iv_titleBar_right.setImageResource(R.mipmap.btn_white_setting);
        iv_titleBar_right.setContentDescription("设置");
        iv_titleBar_right.setVisibility(View.VISIBLE);
        tv_titleBar_title.setVisibility(View.VISIBLE);

    }

    private void initChartExplain() {
        if (needExplain) {
            fl_explain.setVisibility(View.VISIBLE);
        } else {
            fl_explain.setVisibility(View.GONE);
        }
    }

    private void getNetData() {
        // The dialog stays up until onSuccess or getNetDataFail dismisses it.
        loadingDialogFragment.show(fragmentManager, TAG, R.string.loading);
        MoodChartParams params = new MoodChartParams();
        params.from = fromDayStr;
        params.to = toDayStr;
        // The request is asynchronous, and its result comes back through this fragment's onSuccess
        // or onError.
        x.http().get(params, this);
    }

    @Event(value = R.id.iv_titleBar_left, type = View.OnClickListener.class)
    private void clickExit(View view) {
        exitFragment();
    }

    @Event(value = R.id.iv_titleBar_right, type = View.OnClickListener.class)
    private void clickJumpSetting(View view) {
        ChartSettingFragment chartSettingFragment = new ChartSettingFragment();
        Bundle bundle = new Bundle();
        // ChartSettingFragment.onlyFirstInitView reads these keys to preselect the current range
        // and switch state.
        bundle.putInt(Constants.OTHER_STR_KEY, fromDaySign);
        bundle.putBoolean(Constants.OTHER_STR_KEY1, needExplain);
        chartSettingFragment.setArguments(bundle);
        jumpToFragment(R.id.fl_root, chartSettingFragment);
    }

    @Override
    public void onSuccess(String result) {
        Gson gson = new Gson();
        try {
            MoodChartListBean bean = gson.fromJson(result, MoodChartListBean.class);
            // Only code 0 counts as success; any other code passes the server message to the retry
            // dialog.
            if (bean.getCode() == 0) {
                beanList = bean.getMoodChartBeanList();
                loadingDialogFragment.dismiss();
                // Order matters: convertData fills the day list and maps that generateChartData
                // reads.
                convertData();
                generateChartData();
            } else {
                getNetDataFail(bean.getMessage());
            }
        } catch (Exception e) {
            // Malformed JSON, a null body, or an exception thrown while building the chart all
            // land here and show the generic retry text.
            LogUtil.d(TAG, "getNetData fail :" + e.toString());
            getNetDataFail(null);
        }
    }

    private void getNetDataFail(String message) {
        if (getActivity() == null) { // the page was closed
            return;
        }
        loadingDialogFragment.dismiss();
        // An empty or null message is replaced by the generic network failure text, and a server
        // message gets a retry question appended.
        if (TextUtils.isEmpty(message)) {
            message = getString(R.string.net_fail_retry);
        } else {
            message += "。是否重试？";
        }
        // Confirm repeats the request with the current range, and cancel finishes the host
        // activity.
        new AlertDialog.Builder(getActivity()).setTitle(R.string.tips).setMessage(message).setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                getNetData();
            }
        }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                exitFragment();
            }
        }).create().show();
    }

    private void exitFragment() {
        getActivity().finish();
    }

    @Override
    public void onError(Throwable ex, boolean isOnCallback) {
        // Network and HTTP errors share the same failure path as bad replies.
        LogUtil.d(TAG, "getNetData fail :" + ex.toString());
        getNetDataFail(null);
    }

    @Override
    public void onCancelled(Callback.CancelledException cex) {

    }

    @Override
    public void onFinished() {

    }

    private void countFromToDay() {
        Date date = new Date();
        // toDayStr is today's date in GMT+8, zero-padded by the format.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        dateFormat.setTimeZone(TimeZone.getTimeZone("GMT+8:00"));
        toDayStr = dateFormat.format(date);
        Calendar c = Calendar.getInstance();
        c.setTimeZone(TimeZone.getTimeZone("GMT+8:00"));
        // Each range sets the title and moves the calendar back; ALL_YEAR goes back ten years. A
        // sign that matches no case leaves the calendar at the current time, so the range starts
        // today.
        switch (fromDaySign) {
            case Constants.ALL_YEAR:
                tv_titleBar_title.setText("全部的心情");
                c.add(Calendar.YEAR, -10);
                break;
            case Constants.ONE_MONTH:
                tv_titleBar_title.setText("最近一个月的心情");
                c.add(Calendar.MONTH, -1);
                break;
            case Constants.THREE_MONTH:
                tv_titleBar_title.setText("最近三个月的心情");
                c.add(Calendar.MONTH, -3);
                break;
            case Constants.SIX_MONTH:
                tv_titleBar_title.setText("最近六个月的心情");
                c.add(Calendar.MONTH, -6);
                break;
            case Constants.ONE_YEAR:
                tv_titleBar_title.setText("最近一年的心情");
                c.add(Calendar.YEAR, -1);
                break;
            case Constants.TWO_YEAR:
                tv_titleBar_title.setText("最近两年的心情");
                c.add(Calendar.YEAR, -2);
                break;
        }
        // Built by hand, so month and day are not zero-padded: month 3 and day 5 come out as 3-5
        // here, where toDayStr would give 03-05.
        fromDayStr = c.get(Calendar.YEAR) + "-" + (c.get(Calendar.MONTH) + 1) + "-" + (c.get(Calendar.DATE));
    }

    private void convertData() {
        // drop the days of a previous load so positions match the new data
        xDayList.clear();
        allDataMap.clear();
        dayPositionMap.clear();
        int dayPosition = 0;
        // Example: records at 10:00 and 18:00 on day A and one on day B give xDayList [A, B],
        // positions A=0 and B=1, and allDataMap holding two codes for A and one for B.
        for (MoodChartBean bean : beanList) {
            String tempTimeStr = convertTime(bean.CreatedTime);
            // Overwriting CreatedTime with the day string lets the second loop and
            // generateChartData look up the maps by that string.
            bean.CreatedTime = tempTimeStr;
            // Only the first record of a day adds the day, so x positions follow the order of the
            // reply rather than calendar order.
            if (!xDayList.contains(tempTimeStr)) {
                xDayList.add(tempTimeStr);
                allDataMap.put(tempTimeStr, new ArrayList<Integer>());
                dayPositionMap.put(tempTimeStr, dayPosition);
                dayPosition++;
            }
        }
        for (MoodChartBean bean : beanList) {
            allDataMap.get(bean.CreatedTime).add(bean.FeelingCode);
        }
    }

    private void generateChartData() {
        List<BubbleValue> values = new ArrayList<BubbleValue>();
        int defaultColor = TRANSPARENT_COLOR;
        // Transparent placeholders at x = -1 with y values from 100 to 600 keep the vertical
        // extent spanning all rows and the top tick, even when no record has a given level. The
        // first one has size 3 against 0.1 for every other bubble. The touch listener skips all of
        // them by their negative x.
        BubbleValue defaultValue1 = new BubbleValue(-1, 600, 3f);
        defaultValue1.setColor(defaultColor);
        defaultValue1.setShape(shape);
        values.add(defaultValue1);
        BubbleValue defaultValue2 = new BubbleValue(-1, 500, 0.1f);
        defaultValue2.setColor(defaultColor);
        defaultValue2.setShape(shape);
        values.add(defaultValue2);
        BubbleValue defaultValue3 = new BubbleValue(-1, 400, 0.1f);
        defaultValue3.setColor(defaultColor);
        defaultValue3.setShape(shape);
        values.add(defaultValue3);
        BubbleValue defaultValue4 = new BubbleValue(-1, 600, 0.1f);
        defaultValue4.setColor(defaultColor);
        defaultValue4.setShape(shape);
        values.add(defaultValue4);
        BubbleValue defaultValue5 = new BubbleValue(-1, 200, 0.1f);
        defaultValue5.setColor(defaultColor);
        defaultValue5.setShape(shape);
        values.add(defaultValue5);
        BubbleValue defaultValue6 = new BubbleValue(-1, 100, 0.1f);
        defaultValue6.setColor(defaultColor);
        defaultValue6.setShape(shape);
        values.add(defaultValue6);
        BubbleValue value;
        int x;
        int y;
        int color;
        for (int i = 0; i < beanList.size(); i++) {
            // Every record from the same day shares one x, so several moods on one day stack in a
            // single column.
            x = dayPositionMap.get(beanList.get(i).CreatedTime);
            // FeelingCode -2..2 maps to y 100..500
            y = (beanList.get(i).FeelingCode + 3) * 100;
            // The switch only chooses the colour, and every case builds the same size; an unknown
            // code keeps GOOD_COLOR.
            color = GOOD_COLOR;
            switch (beanList.get(i).FeelingCode) {
                case Constants.CODE_VERY_GOOD:
                    value = new BubbleValue(x, y, 0.1f);
                    color = VERY_GOOD_COLOR;
                    break;
                case Constants.CODE_GOOD:
                    value = new BubbleValue(x, y, 0.1f);
                    color = GOOD_COLOR;
                    break;
                case Constants.CODE_NEUTRAL:
                    value = new BubbleValue(x, y, 0.1f);
                    color = NEUTRAL_COLOR;
                    break;
                case Constants.CODE_BAD:
                    value = new BubbleValue(x, y, 0.1f);
                    color = BAD_COLOR;
                    break;
                case Constants.CODE_VERY_BAD:
                    value = new BubbleValue(x, y, 0.1f);
                    color = VERY_BAD_COLOR;
                    break;
                default:
                    value = new BubbleValue(x, y, 0.1f);
                    break;
            }
            value.setColor(color);
            value.setShape(shape);
            values.add(value);
        }


        data = new BubbleChartData(values);
        data.setHasLabels(hasLabels);
        data.setHasLabelsOnlyForSelected(hasLabelForSelected);
        if (hasAxes) {
            // X labels are the day strings at their positions, and Y labels sit at the same
            // 100-step heights the bubbles use.
            Axis axisX = new Axis().setHasLines(true).setMaxLabelChars(10).setValues(getXLabel());
            Axis axisY = new Axis().setHasLines(true).setMaxLabelChars(6).setValues(getYLabel());
            if (hasAxesNames) {
                axisX.setName("");
            }
            data.setAxisXBottom(axisX);
            data.setAxisYLeft(axisY);
        } else {
            data.setAxisXBottom(null);
            data.setAxisYLeft(null);
        }
        // Replacing the whole data object on each load drops the previous period's bubbles.
        chart.setBubbleChartData(data);
        chart.setVisibility(View.VISIBLE);
    }

    private List<AxisValue> getYLabel() {
        // Ticks at each 100 step line up with the rows from the FeelingCode mapping; most of them
        // carry empty labels.
        List<AxisValue> axisYValues = new ArrayList<AxisValue>();
        AxisValue axisValue1 = new AxisValue(100, new char[]{});
        axisYValues.add(axisValue1);
        AxisValue axisValue2 = new AxisValue(200, new char[]{});
        axisYValues.add(axisValue2);
        AxisValue axisValue3 = new AxisValue(300, new char[]{});
        axisYValues.add(axisValue3);
        char[] goodLabel = {'\u597D'};
        AxisValue axisValue4 = new AxisValue(400,goodLabel);
        axisYValues.add(axisValue4);
        AxisValue axisValue5 = new AxisValue(500, new char[]{});
        axisYValues.add(axisValue5);
        AxisValue axisValue6 = new AxisValue(600, "other".toCharArray());
        axisYValues.add(axisValue6);
        return axisYValues;
    }

    private List<AxisValue> getXLabel() {
        List<AxisValue> axisXValues = new ArrayList<AxisValue>();
        String day;
        AxisValue axisValue;
        // Label i is the i-th day in xDayList, which matches the positions stored in
        // dayPositionMap.
        for (int i = 0; i < xDayList.size(); i++) {
            day = xDayList.get(i);
            axisValue = new AxisValue(i, day.toCharArray());
            axisXValues.add(axisValue);
        }
        return axisXValues;
    }

    private String convertTime(String w3cTimeStr) {
        // Reduces a yyyy-MM-dd'T'HH:mm:ss timestamp to its yyyy-MM-dd day. If parsing fails, the
        // input comes back unchanged, so an unparseable string becomes its own day column.
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
            Date date = sdf.parse(w3cTimeStr);
            SimpleDateFormat format2 = new SimpleDateFormat("yyyy-MM-dd");
            w3cTimeStr = format2.format(date);
        } catch (Exception e) {
        }
        return w3cTimeStr;
    }


    /**
     * Shows a toast naming the touched bubble's day, looked up by its x index in xDayList. Only y
     * values 100 to 500, the real mood rows, produce a toast.
     */
    private class ValueTouchListener implements BubbleChartOnValueSelectListener {

        @Override
        public void onValueSelected(int bubbleIndex, BubbleValue value) {
            if (value.getX() < 0) { // the transparent placeholders hold no day
                return;
            }
            if (value.getY() == 500) {
                ToastUtil.show(context, xDayList.get((int) value.getX()) + "");
            } else if (value.getY() == 400) {
                ToastUtil.show(context, xDayList.get((int) value.getX()) + "");
            } else if (value.getY() == 300) {
                ToastUtil.show(context, xDayList.get((int) value.getX()) + "");
            } else if (value.getY() == 200) {
                ToastUtil.show(context, xDayList.get((int) value.getX()) + "");
            } else if (value.getY() == 100) {
                ToastUtil.show(context, xDayList.get((int) value.getX()) + "");
            }
        }

        @Override
        public void onValueDeselected() {
        }
    }

    @Override
    public void onDestroy() {
        // Unregistering before super.onDestroy stops events from reaching a destroyed fragment.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * Delivered on the main thread after ChartSettingFragment saves. It updates the explanation
     * panel, recomputes the dates and reloads the chart for the new range.
     */
    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onEvent(ChartSettingEvent event) {
        // 处理获取到的事件
        fromDaySign = event.fromDaySign;
        needExplain = event.needExplain;
        initChartExplain();
        countFromToDay();
        getNetData();
    }
}
