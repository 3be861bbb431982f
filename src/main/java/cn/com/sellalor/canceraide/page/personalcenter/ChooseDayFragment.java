/*
 * Lets the user pick which weekdays a reminder repeats on, and reports the choice when the screen
 * stops. The seven flags are seeded from boolean arguments in the fragment's Bundle. A tick image
 * mirrors each flag. Each row click flips one flag and redraws its tick. When the fragment stops,
 * for instance after the title back button pops it, all seven flags are posted together as a
 * ChoseDayEvent on the default EventBus, so listeners get the selection without any explicit save
 * step.
 */
package cn.com.sellalor.canceraide.page.personalcenter;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.sellalor.canceraide.R;
import cn.com.sellalor.canceraide.base.BaseFragment;
import cn.com.sellalor.canceraide.constant.Constants;
import cn.com.sellalor.canceraide.eventbus.ChoseDayEvent;

import de.greenrobot.event.EventBus;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 设置提醒时选择每周哪几天提醒
 */
@ContentView(R.layout.fragment_choose_day_of_week)
public class ChooseDayFragment extends BaseFragment {

    private final String TAG = ChooseDayFragment.class.getSimpleName();//Log标记

    @ViewInject(R.id.iv_titleBar_left)
    ImageView iv_titleBar_left;
    @ViewInject(R.id.tv_titleBar_title)
    TextView tv_titleBar_title;

    @ViewInject(R.id.iv_choose_Sunday)
    ImageView iv_choose_Sunday;

    @ViewInject(R.id.iv_choose_Monday)
    ImageView iv_choose_Monday;

    @ViewInject(R.id.iv_choose_Tuesday)
    ImageView iv_choose_Tuesday;

    @ViewInject(R.id.iv_choose_Wednesday)
    ImageView iv_choose_Wednesday;

    @ViewInject(R.id.iv_choose_Thursday)
    ImageView iv_choose_Thursday;

    @ViewInject(R.id.iv_choose_Friday)
    ImageView iv_choose_Friday;

    @ViewInject(R.id.iv_choose_Saturday)
    ImageView iv_choose_Saturday;

    //记录是否要提醒
    private boolean isSundayNotify = false;
    /**
     * Each flag is the single source of truth for its day; the tick image only reflects it through
     * changeView.
     */
    private boolean isMondayNotify = false;
    private boolean isTuesdayNotify = false;
    private boolean isWednesdayNotify = false;
    private boolean isThursdayNotify = false;
    private boolean isFridayNotify = false;
    private boolean isSaturdayNotify = false;

    //首次创建Fragment时执行
    @Override
    public void onlyFirstInitView() {
        initTitleBar();
        initChoose();
    }

    //初始化标题栏
    private void initTitleBar() {
        iv_titleBar_left.setVisibility(View.VISIBLE);
        tv_titleBar_title.setText(getResources().getString(R.string.repeat));
        tv_titleBar_title.setVisibility(View.VISIBLE);
    }

    /**
     * Copies the incoming selection into the flags and draws the ticks. Bundle.getBoolean yields
     * false for an absent key, so a day missing from the arguments starts unticked. If there are
     * no arguments at all, getArguments returns null and the first getBoolean throws. The
     * exception is swallowed, every flag keeps its false default, and no tick is updated.
     */
    private void initChoose() {
        try {

            Bundle bundle = getArguments();

            isSundayNotify = bundle.getBoolean(Constants.KEY_MOOD_NOTIFY_SUNDAY);
            isMondayNotify = bundle.getBoolean(Constants.KEY_MOOD_NOTIFY_MONDAY);
            isTuesdayNotify = bundle.getBoolean(Constants.KEY_MOOD_NOTIFY_TUESDAY);
            isWednesdayNotify = bundle.getBoolean(Constants.KEY_MOOD_NOTIFY_WEDNESDAY);
            isThursdayNotify = bundle.getBoolean(Constants.KEY_MOOD_NOTIFY_THURSDAY);
            isFridayNotify = bundle.getBoolean(Constants.KEY_MOOD_NOTIFY_FRIDAY);
            isSaturdayNotify = bundle.getBoolean(Constants.KEY_MOOD_NOTIFY_SATURDAY);

            // Example: arguments with only Monday and Friday true leave those two ticks visible
            // and the other five invisible.
            changeView(isSundayNotify, iv_choose_Sunday);
            changeView(isMondayNotify, iv_choose_Monday);
            changeView(isTuesdayNotify, iv_choose_Tuesday);
            changeView(isWednesdayNotify, iv_choose_Wednesday);
            changeView(isThursdayNotify, iv_choose_Thursday);
            changeView(isFridayNotify, iv_choose_Friday);
            changeView(isSaturdayNotify, iv_choose_Saturday);

        } catch (Exception e) {
        }

    }


    /**
     * Each day row toggles its own flag and redraws only that day's tick, so tapping a row twice
     * restores its original state. The click target is the whole row, not the tick image.
     */
    @Event(value = R.id.rl_choose_Sunday, type = View.OnClickListener.class)
    private void choseSunday(View view) {
        isSundayNotify = !isSundayNotify;
        changeView(isSundayNotify, iv_choose_Sunday);
    }


    @Event(value = R.id.rl_choose_Monday, type = View.OnClickListener.class)
    private void choseMonday(View view) {
        isMondayNotify = !isMondayNotify;
        changeView(isMondayNotify, iv_choose_Monday);
    }


    @Event(value = R.id.rl_choose_Tuesday, type = View.OnClickListener.class)
    private void choseTuesday(View view) {
        isTuesdayNotify = !isTuesdayNotify;
        changeView(isTuesdayNotify, iv_choose_Tuesday);
    }


    @Event(value = R.id.rl_choose_Wednesday, type = View.OnClickListener.class)
    private void choseWednesday(View view) {
        isWednesdayNotify = !isWednesdayNotify;
        changeView(isWednesdayNotify, iv_choose_Wednesday);
    }


    @Event(value = R.id.rl_choose_Thursday, type = View.OnClickListener.class)
    private void choseThursday(View view) {
        isThursdayNotify = !isThursdayNotify;
        changeView(isThursdayNotify, iv_choose_Thursday);
    }

    @Event(value = R.id.rl_choose_Friday, type = View.OnClickListener.class)
    private void choseFriday(View view) {
        isFridayNotify = !isFridayNotify;
        changeView(isFridayNotify, iv_choose_Friday);
    }

    @Event(value = R.id.rl_choose_Saturday, type = View.OnClickListener.class)
    private void choseSaturday(View view) {
        isSaturdayNotify = !isSaturdayNotify;
        changeView(isSaturdayNotify, iv_choose_Saturday);
    }

    //点击返回时关闭fragment
    @Event(value = R.id.iv_titleBar_left, type = View.OnClickListener.class)
    private void cancleFragment(View view) {
        exitFragment();
    }


    //选择后改变对勾的隐藏和显示
    private void changeView(boolean isVisible, View view) {
        // Maps a flag to a tick state. True shows the view; false hides it but keeps its space, so
        // the row layout does not shift as days are toggled.
        if (isVisible) {
            showView(view);
        } else {
            hideView(view);
        }
    }

    //显示
    private void showView(View view) {
        view.setVisibility(View.VISIBLE);
    }

    //隐藏占位
    private void hideView(View view) {
        view.setVisibility(View.INVISIBLE);
    }

    //退出fragment
    private void exitFragment() {
        // Pops this fragment off the back stack. The resulting stop runs onStop below, so leaving
        // by the title back button still publishes the current selection.
        fragmentManager.popBackStack();
    }


    @Override
    public void onStop() {

        // Publishing in onStop delivers the selection whenever the fragment leaves the screen,
        // whether by popBackStack or otherwise, and it fires again on each later stop. The flags
        // are passed Sunday first through Saturday last.
        EventBus.getDefault().post(new ChoseDayEvent(isSundayNotify, isMondayNotify, isTuesdayNotify,
                isWednesdayNotify, isThursdayNotify, isFridayNotify, isSaturdayNotify));

        super.onStop();
    }

}
