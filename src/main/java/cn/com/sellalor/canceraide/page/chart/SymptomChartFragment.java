/*
 * Shows one symptom's recorded severities over a chosen time span as a bubble chart, with one
 * column per distinct day and one row per severity level. onCreate loads the level IDs, the
 * arguments and the saved settings. onlyFirstInitView works out the date range and starts an
 * xUtils GET with this fragment as the callback. onSuccess parses the JSON, convertData groups the
 * records by day, and generateChartData turns each record into a colored bubble. A
 * ChartSettingEvent from the bus replaces the span and the explain flag and repeats the range
 * calculation and the fetch; on failure a dialog offers a retry or closes the activity.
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
import cn.com.sellalor.canceraide.base.MyApplication;
import cn.com.sellalor.canceraide.entity.SymptomChartBean;
import cn.com.sellalor.canceraide.entity.SymptomChartListBean;
import cn.com.sellalor.canceraide.eventbus.ChartSettingEvent;
import cn.com.sellalor.canceraide.requestParams.SymptomChartParams;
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

/**
 * 症状图
 */
@ContentView(R.layout.fragment_symptom_chart)
public class SymptomChartFragment extends BaseFragment implements Callback.CommonCallback<String> {

    private final String TAG = "SymptomChartFragment";
    @ViewInject(R.id.chart)
    BubbleChartView chart; // 气泡图
    /**
     * Chart model, rebuilt from scratch by each generateChartData call and then handed to the
     * view.
     */
    private BubbleChartData data;
    private boolean hasAxes = true; // 是否有坐标轴
    private boolean hasAxesNames = true; // 是否有坐标轴名称
    /**
     * Shape applied to every bubble, placeholders included.
     */
    private ValueShape shape = ValueShape.SQUARE;
    /**
     * Both label flags are only read in generateChartData, where they are copied onto the chart
     * data.
     */
    private boolean hasLabels = false; // 泡泡上方是否有值
    private boolean hasLabelForSelected = false;
    private String toDayStr; // 当天日期
    private String fromDayStr;
    /**
     * Records from the last successful response; convertData rewrites each LogTime in place before
     * generateChartData reads them.
     */
    private List<SymptomChartBean> beanList;
    @ViewInject(R.id.tv_titleBar_title)
    TextView tv_titleBar_title;
    @ViewInject(R.id.iv_titleBar_left)
    ImageView iv_titleBar_left;
    @ViewInject(R.id.iv_titleBar_right)
    ImageView iv_titleBar_right;
    @ViewInject(R.id.fl_explain)
    FrameLayout fl_explain;
    /**
     * Loaded from preferences, replaced by ChartSettingEvent, handed to the settings page, and
     * applied to the panel by initChartExplain.
     */
    private boolean needExplain = true;
    private final int NOTHING_COLOR = Color.parseColor("#9E9E9E"); // 无
    private final int SLIGHT_COLOR = Color.parseColor("#FFC107"); // 轻度
    private final int ORDINARY_COLOR = Color.parseColor("#FF9800"); // 中度
    private final int SERIOUS_COLOR = Color.parseColor("#F44336"); // 重度
    /**
     * Used for the placeholder bubbles so they take part in the chart without being seen.
     */
    private final int TRANSPARENT_COLOR = Color.parseColor("#00000000"); // 透明
    private LoadingDialogFragment loadingDialogFragment;
    /**
     * Selects the case in countFromToDay; it is also passed to the settings page and replaced on
     * ChartSettingEvent.
     */
    private int fromDaySign = Constants.THREE_MONTH; // 时间跨度：近一月、三月、半年、一年、连续2年
    // 横坐标日期
    ArrayList<String> xDayList = new ArrayList<String>();
    // <日期，当日症状程度列表>
    HashMap<String, ArrayList<Integer>> allDataMap = new HashMap<String, ArrayList<Integer>>();
    // <日期，位置>
    HashMap<String, Integer> dayPositionMap = new HashMap<String, Integer>();
    /**
     * Stays 0 when there are no arguments; it is sent as SymptomID in the request.
     */
    private int symptomID = 0; // 症状id
    private String symptomName = "";
    /**
     * These defaults are replaced in onCreate by the application's values; generateChartData
     * compares each record's SelectedServerityID against these four.
     */
    int SYMPTOM_LEVEL_NOTHING = 1; // 无
    int SYMPTOM_LEVEL_SLIGHT = 2;
    int SYMPTOM_LEVEL_ORDINARY = 3;
    int SYMPTOM_LEVEL_SERIOUS = 4;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must run before any data arrives, because the mapping of records to bubble rows depends
        // on these IDs.
        SYMPTOM_LEVEL_NOTHING = MyApplication.getInstance().getsYMPTOM_LEVEL_NOTHING();
        SYMPTOM_LEVEL_SLIGHT = MyApplication.getInstance().getsYMPTOM_LEVEL_SLIGHT();
        SYMPTOM_LEVEL_ORDINARY = MyApplication.getInstance().getsYMPTOM_LEVEL_ORDINARY();
        SYMPTOM_LEVEL_SERIOUS = MyApplication.getInstance().getsYMPTOM_LEVEL_SERIOUS();

        // 加载中 弹出框
        loadingDialogFragment = new LoadingDialogFragment();

        // 注册事件
        EventBus.getDefault().register(this);

        // 从bundle获取数据
        try {
            // With no arguments, the call on a null bundle throws, and the catch leaves symptomID
            // at 0 and symptomName empty.
            Bundle bundle = getArguments();
            symptomID = bundle.getInt(Constants.OTHER_STR_KEY, 0);
            symptomName = bundle.getString(Constants.OTHER_STR_KEY1);
        } catch (Exception e) {
            symptomName = "";
        }

        // 从SharedPreferences中取出数据
        SharedPreferences sp = context.getSharedPreferences("", Context.MODE_PRIVATE);
        // A missing setting defaults to showing the explanation and to a three-month span.
        needExplain = sp.getBoolean(Constants.MOOD_CHART_EXPLAIN_CONFIG, true);
        fromDaySign = sp.getInt("", Constants.THREE_MONTH);
    }

    /**
     * 初始化视图
     */
    @Override
    public void onlyFirstInitView() {
        // Taps on bubbles go to ValueTouchListener, which reads xDayList by the bubble's x; below,
        // countFromToDay must run before getNetData because it sets both dates the request sends.
        chart.setOnValueTouchListener(new ValueTouchListener());

        // 初始化标题
        initTitleBar();

        // 初始化图纸说明
        initChartExplain();

        // 计算 起止的日期
        countFromToDay();

        // 联网获取数据
        getNetData();
    }

    /**
     * 初始化标题
     */
    private void initTitleBar() {
        // The title text is set per span in countFromToDay.
        iv_titleBar_left.setVisibility(View.VISIBLE);
        iv_titleBar_right.setImageResource(R.mipmap.btn_white_setting);
        iv_titleBar_right.setContentDescription("设置");
        iv_titleBar_right.setVisibility(View.VISIBLE);
        tv_titleBar_title.setVisibility(View.VISIBLE);
    }

    /**
     * 初始化图纸说明
     */
    private void initChartExplain() {
        // Also re-run from onEvent, so it must set both the visible and the hidden state.
        if (needExplain) {
            fl_explain.setVisibility(View.VISIBLE);
        } else {
            fl_explain.setVisibility(View.GONE);
        }
    }

    /**
     * 获取网络数据
     */
    private void getNetData() {
        // Dismissed in onSuccess on code 0 or in getNetDataFail; fromDayStr and toDayStr must
        // already be set by countFromToDay.
        loadingDialogFragment.show(fragmentManager, TAG, R.string.loading);
        SymptomChartParams params = new SymptomChartParams();
        params.from = fromDayStr;
        params.to = toDayStr;
        params.SymptomID = symptomID;
        // Asynchronous: the result arrives in onSuccess or onError on this fragment.
        x.http().get(params, this);
    }

    @Event(value = R.id.iv_titleBar_left, type = View.OnClickListener.class)
    private void clickExit(View view) {
        exitFragment();
    }

    @Event(value = R.id.iv_titleBar_right, type = View.OnClickListener.class)
    private void clickJumpSetting(View view) {
        // Hands the current span and the explain flag to the settings page; onEvent applies a
        // ChartSettingEvent whenever one is posted.
        ChartSettingFragment chartSettingFragment = new ChartSettingFragment();
        Bundle bundle = new Bundle();
        bundle.putInt(Constants.OTHER_STR_KEY, fromDaySign);
        bundle.putBoolean(Constants.OTHER_STR_KEY1, needExplain);
        chartSettingFragment.setArguments(bundle);
        jumpToFragment(R.id.fl_root, chartSettingFragment);
    }
    @Override
    public void onSuccess(String result) {
        Gson gson = new Gson();
        try {
            // A parse failure, a null result, or a null record list reaching convertData all land
            // in the catch, which shows the generic retry message.
            SymptomChartListBean bean = gson.fromJson(result, SymptomChartListBean.class);
            if (bean.getCode() == 0) {
                beanList = bean.getSymptomChartBeanList();
                loadingDialogFragment.dismiss();
                // convertData must run first: it rewrites LogTime and fills dayPositionMap, which
                // generateChartData looks up for each bubble's x.
                convertData();
                generateChartData();
            } else {
                // A non-zero code shows the server's message with a retry question appended.
                getNetDataFail(bean.getMessage());
            }
        } catch (Exception e) {
            LogUtil.d(TAG, "getNetData fail :" + e.toString());
            getNetDataFail(null);
        }
    }

    /**
     * 获取数据失败
     */
    private void getNetDataFail(String message) {
        // A response can arrive after the fragment has left its activity; the dialog below needs
        // an activity to be built.
        if (getActivity() == null) { // 页面已关闭
            return;
        }
        loadingDialogFragment.dismiss();
        // A null or empty message falls back to the generic retry string.
        if (TextUtils.isEmpty(message)) {
            message = getString(R.string.net_fail_retry);
        } else {
            message += "。是否重试？";
        }
        new AlertDialog.Builder(getActivity())
                .setTitle(R.string.tips)
                .setMessage(message)
                .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // Retry sends the request again with the same range and symptom.
                        getNetData();
                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        exitFragment();
                    }
                }).create().show();
    }

    /**
     * 退出当前Fragment
     */
    private void exitFragment() {
        // Closes the whole hosting activity, both from the back button and when a retry is
        // declined.
        getActivity().finish();
    }

    @Override
    public void onError(Throwable ex, boolean isOnCallback) {
        // Always passes null, so network and HTTP errors show the generic text.
        LogUtil.d(TAG, "getNetData fail :" + ex.toString());
        getNetDataFail(null);
    }

    @Override
    public void onCancelled(Callback.CancelledException cex) {
    }

    @Override
    public void onFinished() {
    }

    private class ValueTouchListener implements BubbleChartOnValueSelectListener {

        @Override
        public void onValueSelected(int bubbleIndex, BubbleValue value) {
            // Placeholders sit at x = -1 and would index outside xDayList.
            if (value.getX() < 0) { // 透明的占位气泡, 没有对应的日期
                return;
            }
            // Matching is on the exact y values assigned in generateChartData: rows 400 down to
            // 100 show the date of the bubble's column, and a bubble in the 500 row shows nothing.
            if (value.getY() == 400.0F) { // 无症状
                ToastUtil.show(context, xDayList.get((int) value.getX()) + "");
            } else if (value.getY() == 300.0F) { // 轻度
                ToastUtil.show(context, xDayList.get((int) value.getX()) + "");
            } else if (value.getY() == 200.0F) { // 中度
                ToastUtil.show(context, xDayList.get((int) value.getX()) + "");
            } else if (value.getY() == 100.0F) { // 重度
                ToastUtil.show(context, xDayList.get((int) value.getX()) + "");
            }
        }

        @Override
        public void onValueDeselected() {
        }

    }

    /**
     * yyyy-MM-dd
     */
    private void countFromToDay() {
        // 获取当前时间
        Date date = new Date();
        // The end date is today in UTC+8, whatever the device's zone is.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        dateFormat.setTimeZone(TimeZone.getTimeZone("GMT+8:00"));
        toDayStr = dateFormat.format(date);

        // 获取北京时间的日历对象
        Calendar c = Calendar.getInstance();
        // The start date is worked out in the same zone, so both ends refer to the same calendar.
        c.setTimeZone(TimeZone.getTimeZone("GMT+8:00"));
        // 加减年月日的时间计算
        switch (fromDaySign) {
            // A fromDaySign that matches no case applies no offset, so the start stays at today
            // and the title is left unchanged.
            case Constants.ALL_YEAR: // 连续十年
                tv_titleBar_title.setText("全部的" + symptomName);
                c.add(Calendar.YEAR, -10);
                break;
            case Constants.ONE_MONTH: // 最近一个月
                tv_titleBar_title.setText("最近一个月的" + symptomName);
                // Calendar.add clamps the day when the target month is shorter; for example, the
                // 31st minus one month into a 30-day month gives the 30th.
                c.add(Calendar.MONTH, -1);
                break;
            case Constants.THREE_MONTH: // 最近三个月
                tv_titleBar_title.setText("最近三个月的" + symptomName);
                c.add(Calendar.MONTH, -3);
                break;
            case Constants.SIX_MONTH: // 最近六个月
                tv_titleBar_title.setText("最近六个月的" + symptomName);
                c.add(Calendar.MONTH, -6);
                break;
            case Constants.ONE_YEAR: // 最近一年
                tv_titleBar_title.setText("最近一年的" + symptomName);
                c.add(Calendar.YEAR, -1);
                break;
            case Constants.TWO_YEAR: // 最近两年
                tv_titleBar_title.setText("最近两年的" + symptomName);
                c.add(Calendar.YEAR, -2);
                break;
        }
        // 取出 y m d
        String y = c.get(Calendar.YEAR) + "";
        // Calendar months are zero-based, hence the +1; the fields are not zero-padded, so the
        // fifth day of the third month gives y-3-5, while toDayStr uses two digits.
        String m = (c.get(Calendar.MONTH) + 1) + "";
        String d = c.get(Calendar.DATE) + "";
        fromDayStr = y + "-" + m + "-" + d;
    }

    /**
     * Builds the x axis from the records in response order: the first time a day is seen, it gets
     * the next column index. For records on days A, A, B, xDayList becomes [A, B], dayPositionMap
     * maps A to 0 and B to 1, and allDataMap maps A to both severity IDs.
     */
    private void convertData() {
        // 重新加载时清除上一次的数据
        xDayList.clear();
        // Clearing keeps a reload from appending to the previous span's columns.
        allDataMap.clear();
        dayPositionMap.clear();

        int dayPosition = 0;
        for (SymptomChartBean bean : beanList) {
            String tempTimeStr = convertTime(bean.LogTime);
            // Later lookups in dayPositionMap and allDataMap use this rewritten day string, so the
            // second loop and generateChartData depend on it.
            bean.LogTime = tempTimeStr; // bean中的LogTime, 被修改了

            // 添加 横坐标日期，及对应的<某一天，所有症状的level的列表>
            if (!xDayList.contains(tempTimeStr)) {
                xDayList.add(tempTimeStr);
                allDataMap.put(tempTimeStr, new ArrayList<Integer>());
                dayPositionMap.put(tempTimeStr, dayPosition); // 记录<日期，位置position>
                dayPosition++;
            }
        }

        for (SymptomChartBean bean : beanList) {
            // Every LogTime was added in the first loop, so get never returns null here.
            allDataMap.get(bean.LogTime).add(bean.SelectedServerityID);
        }
    }

    /**
     * 生成图表数据
     */
    private void generateChartData() {

        int color = TRANSPARENT_COLOR;

        // Five transparent placeholders at x = -1 put every row from 100 to 500 into the values
        // even when no record has that level; the first has z 3f, the largest z here, since every
        // record bubble uses 0.1f.
        List<BubbleValue> values = new ArrayList<BubbleValue>();

        // 先插入5个空白的，分别代表：无，轻，中，重，其他（规定宽度，高度，直径，然后在横坐标内添加数据)
        BubbleValue defaultValue1 = new BubbleValue(-1, 500, 3f);
        color = TRANSPARENT_COLOR;
        defaultValue1.setColor(color);
        defaultValue1.setShape(shape);
        values.add(defaultValue1);

        BubbleValue defaultValue2 = new BubbleValue(-1, 400, 0.1f);
        color = TRANSPARENT_COLOR;
        defaultValue2.setColor(color);
        defaultValue2.setShape(shape);
        values.add(defaultValue2);

        BubbleValue defaultValue3 = new BubbleValue(-1, 300, 0.1f);
        color = TRANSPARENT_COLOR;
        defaultValue3.setColor(color);
        defaultValue3.setShape(shape);
        values.add(defaultValue3);

        BubbleValue defaultValue4 = new BubbleValue(-1, 200, 0.1f);
        color = TRANSPARENT_COLOR;
        defaultValue4.setColor(color);
        defaultValue4.setShape(shape);
        values.add(defaultValue4);

        BubbleValue defaultValue5 = new BubbleValue(-1, 100, 0.1f);
        color = TRANSPARENT_COLOR;
        defaultValue5.setColor(color);
        defaultValue5.setShape(shape);
        values.add(defaultValue5);

        // Example: a record whose SelectedServerityID equals SYMPTOM_LEVEL_SLIGHT, on the day at
        // column 2, becomes a bubble at (2, 300) in SLIGHT_COLOR.
        for (int i = 0; i < beanList.size(); ++i) {
            // Unboxing would throw if LogTime were missing from dayPositionMap, which convertData
            // prevents by adding every day.
            int x = dayPositionMap.get((beanList.get(i)).LogTime);
            color = NOTHING_COLOR;
            BubbleValue value;
            if ((beanList.get(i)).SelectedServerityID == SYMPTOM_LEVEL_NOTHING) { // 无
                value = new BubbleValue(x, 400, 0.1f);
                color = NOTHING_COLOR;
            } else if ((beanList.get(i)).SelectedServerityID == SYMPTOM_LEVEL_SLIGHT) { // 轻度
                value = new BubbleValue(x, 300, 0.1f);
                color = SLIGHT_COLOR;
            } else if ((beanList.get(i)).SelectedServerityID == SYMPTOM_LEVEL_ORDINARY) { // 中度
                value = new BubbleValue(x, 200, 0.1f);
                color = ORDINARY_COLOR;
            } else if ((beanList.get(i)).SelectedServerityID == SYMPTOM_LEVEL_SERIOUS) { // 重度
                value = new BubbleValue(x, 100, 0.1f);
                color = SERIOUS_COLOR;
            } else { // 其他
                // Unmatched IDs go to the top row at 500 and keep the NOTHING_COLOR set before the
                // checks.
                value = new BubbleValue(x, 500, 0.1f);
            }
            value.setColor(color);
            value.setShape(shape);
            values.add(value);
        }

        data = new BubbleChartData(values);

        data.setHasLabels(hasLabels);
        data.setHasLabelsOnlyForSelected(hasLabelForSelected);

        // Both axes use explicit values from getXLabel and getYLabel, so labels appear only at the
        // day columns and the severity rows.
        if (hasAxes) {
            // 横坐标
            Axis axisX = new Axis().setHasLines(true).setMaxLabelChars(10).setValues(getXLabel());
            // 纵坐标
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

        // Replaces any earlier chart data, so a reload after ChartSettingEvent draws the new span.
        chart.setBubbleChartData(data);
        chart.setVisibility(View.VISIBLE);
    }

    /**
     * 生成纵坐标
     */
    private List<AxisValue> getYLabel() {
        // The positions match the rows used in generateChartData: 100 for serious up to 400 for
        // none, and 500 for other IDs.
        List<AxisValue> axisYValues = new ArrayList<>();

        AxisValue axisValue1 = new AxisValue(100, "".toCharArray());
        axisYValues.add(axisValue1);

        AxisValue axisValue2 = new AxisValue(200, "".toCharArray());
        axisYValues.add(axisValue2);

        AxisValue axisValue3 = new AxisValue(300, "".toCharArray());
        axisYValues.add(axisValue3);

        char[] nothingLabel = {'无'};
        AxisValue axisValue4 = new AxisValue(400, nothingLabel);
        axisYValues.add(axisValue4);

        AxisValue axisValue5 = new AxisValue(500, "other".toCharArray());
        axisYValues.add(axisValue5);

        return axisYValues;
    }

    /**
     * 生成横坐标
     */
    private List<AxisValue> getXLabel() {
        // Label i is the i-th day in xDayList, which matches the x that dayPositionMap gave that
        // day's bubbles.
        List<AxisValue> axisXValues = new ArrayList<>();
        for (int i = 0; i < xDayList.size(); ++i) {
            String day = xDayList.get(i);
            AxisValue axisValue = new AxisValue(i, day.toCharArray());
            axisXValues.add(axisValue);
        }
        return axisXValues;
    }

    /**
     * 将W3C标准时间转换为yyyy-MM-dd这种时间
     */
    private String convertTime(String w3cTimeStr) {
        // Parses the server time in the default zone and formats only the date in that same zone,
        // so the day part is unchanged; DateFormat.parse ignores any text after the seconds.
        // Anything that cannot be parsed, null included, is returned as received.
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
            Date date = sdf.parse(w3cTimeStr);
            sdf = new SimpleDateFormat("yyyy-MM-dd");
            w3cTimeStr = sdf.format(date);
        } catch (Exception e) {
        }
        return w3cTimeStr;
    }

    @Override
    public void onDestroy() {
        // Pairs with the register call in onCreate, so the bus stops delivering events to this
        // destroyed fragment.
        EventBus.getDefault().unregister(this); // 撤销事件
        super.onDestroy();
    }

    /**
     * Runs on the main thread because it changes views and shows the loading dialog.
     */
    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onEvent(ChartSettingEvent event) {
        this.fromDaySign = event.fromDaySign;
        this.needExplain = event.needExplain;
        initChartExplain();
        // Must come before getNetData, which sends the new fromDayStr and toDayStr.
        countFromToDay();
        getNetData();
    }
}
