/*
 * Android screen that edits one weekly reminder, either the mood or the symptom reminder according
 * to a fragment argument. It loads the seven day flags, the on/off switch and the hour and minute
 * from SharedPreferences into fields, and lets the user change the time with the TimePicker and
 * the days with ChooseDayFragment, whose choice returns as a ChoseDayEvent over EventBus. On
 * confirm it writes the fields back under that page type's keys, cancels the page type's alarm,
 * sets a new one if the switch is on, and finishes the activity. onlyFirstInitView must run before
 * anything reads sp, and the fields are the only working copy until confirm.
 */
package cn.com.sellalor.canceraide.page.personalcenter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.TimePicker;

import cn.com.sellalor.canceraide.R;
import cn.com.sellalor.canceraide.base.BaseFragment;
import cn.com.sellalor.canceraide.base.MyApplication;
import cn.com.sellalor.canceraide.constant.Constants;
import cn.com.sellalor.canceraide.eventbus.ChoseDayEvent;
import cn.com.sellalor.canceraide.requestParams.UploadMoodSettingParams;
import cn.com.sellalor.canceraide.util.AlarmUtil;
import cn.com.sellalor.canceraide.util.LogUtil;
import cn.com.sellalor.canceraide.util.ToastUtil;

import com.kyleduo.switchbutton.SwitchButton;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.fragment_notify_setting)
public class SettingNotifyFragment extends BaseFragment implements TimePicker.OnTimeChangedListener, Callback.CommonCallback<String> {
    /**
     * Tag prefixed to both log lines written by the HTTP callbacks.
     */
    private final String TAG = "SettingNotifyFragment";
    private View rootView;
    @ViewInject(R.id.tv_titleBar_title)
    TextView tv_titleBar_title;
    @ViewInject(R.id.iv_titleBar_right)
    ImageView iv_titleBar_right;
    @ViewInject(R.id.iv_titleBar_left)
    ImageView iv_titleBar_left;
    @ViewInject(R.id.timePicker)
    TimePicker timePicker;
    @ViewInject(R.id.tv_notify_time)
    TextView tv_notify_time;
    @ViewInject(R.id.tv_repeat)
    TextView tv_repeat;
    @ViewInject(R.id.sb_md)
    SwitchButton sb_md;
    /**
     * One preferences file, Constants.KEY_NOTIFY, holds both reminders; mood and symptom values
     * are kept apart only by their key names.
     */
    private SharedPreferences sp;

    /**
     * Defaults to the mood page and is replaced from the arguments in onlyFirstInitView; it picks
     * which keys are read and written and which alarm is reset.
     */
    private int page_type = Constants.PAGE.FRAGMENT_MOOD_NOTIFY_SETTING;
    /**
     * These seven flags start false but are loaded with a default of true, so a never-saved
     * reminder shows every day.
     */
    private boolean isMondayNotify = false;
    private boolean isTuesdayNotify = false;
    private boolean isWednesdayNotify = false;
    private boolean isThursdayNotify = false;
    private boolean isFridayNotify = false;
    private boolean isSaturdayNotify = false;
    private boolean isSundayNotify = false;
    /**
     * Hour (0–23, picker in 24-hour mode) and minute held in memory until saved.
     */
    private int hourOfDay;
    private int minute;
    /**
     * Stays false while the loaders set the picker, so the callbacks those setters raise do not
     * write back into hourOfDay and minute.
     */
    private boolean initPickTime = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Registration runs from onCreate to onDestroy, so a ChoseDayEvent posted by the day
        // chooser reaches this fragment for as long as it exists.
        super.onCreate(savedInstanceState);
        //注册EventBus
        EventBus.getDefault().register(this);
    }

    @Override
    public void onlyFirstInitView() {
        sp = context.getSharedPreferences(Constants.KEY_NOTIFY, Context.MODE_PRIVATE);
        // getArguments() returns null when no bundle was passed; the resulting
        // NullPointerException is caught and the mood page is used.
        try {
            // With a bundle but no such key, getInt returns 0, and only branches whose constant
            // equals 0 would run.
            page_type = getArguments().getInt(Constants.PAGE.FRAGMENT_TYPE_KEY);
        } catch (Exception e) {
            page_type = Constants.PAGE.FRAGMENT_MOOD_NOTIFY_SETTING;
        }
        initTitleBar();
        // The listener is attached before the loaders call setCurrentHour/setCurrentMinute, which
        // is why initPickTime guards it.
        timePicker.setOnTimeChangedListener(this);
        timePicker.setIs24HourView(true);
        if (page_type == Constants.PAGE.FRAGMENT_MOOD_NOTIFY_SETTING) {
            getMoodNotifySharedPreferencesData();
        } else if (page_type == Constants.PAGE.FRAGMENT_SYMPTOM_NOTIFY_SETTING) {
            getSymptomNotifySharedPreferencesData();

        }
        // From here on every picker change updates the fields and the time label.
        initPickTime = true;
    }

    private void initTitleBar() {
        if (page_type == Constants.PAGE.FRAGMENT_MOOD_NOTIFY_SETTING) {
            tv_titleBar_title.setText(getString(R.string.mood_notify));
        } else if (page_type == Constants.PAGE.FRAGMENT_SYMPTOM_NOTIFY_SETTING) {
            tv_titleBar_title.setText(getString(R.string.symptom_notify));
        }
        tv_titleBar_title.setVisibility(View.VISIBLE);
        iv_titleBar_right.setImageResource(R.mipmap.btn_white_ok);
        iv_titleBar_right.setContentDescription("确定");
        iv_titleBar_right.setVisibility(View.VISIBLE);
        iv_titleBar_left.setVisibility(View.VISIBLE);
    }

    /**
     * Mood defaults: all days on, switch off, time 10:00.
     */
    private void getMoodNotifySharedPreferencesData() {
        isMondayNotify = sp.getBoolean(Constants.KEY_MOOD_NOTIFY_MONDAY, true);
        isTuesdayNotify = sp.getBoolean(Constants.KEY_MOOD_NOTIFY_TUESDAY, true);
        isWednesdayNotify = sp.getBoolean(Constants.KEY_MOOD_NOTIFY_WEDNESDAY, true);
        isThursdayNotify = sp.getBoolean(Constants.KEY_MOOD_NOTIFY_THURSDAY, true);
        isFridayNotify = sp.getBoolean(Constants.KEY_MOOD_NOTIFY_FRIDAY, true);
        isSaturdayNotify = sp.getBoolean(Constants.KEY_MOOD_NOTIFY_SATURDAY, true);
        isSundayNotify = sp.getBoolean(Constants.KEY_MOOD_NOTIFY_SUNDAY, true);
        setDayRepeatStr();
        // The switch is restored from the REPEAT key; the save methods write the same checked
        // value to both SWITCH and REPEAT.
        sb_md.setChecked(sp.getBoolean(Constants.KEY_MOOD_NOTIFY_REPEAT, false));
        hourOfDay = sp.getInt(Constants.KEY_MOOD_NOTIFY_HOUR, 10);
        // 00 is just the int 0, so the default label reads "10:00".
        minute = sp.getInt(Constants.KEY_MOOD_NOTIFY_MINUTE, 00);
        tv_notify_time.setText(getHourMinuteStr());
        // Fires onTimeChanged, but initPickTime is still false here.
        timePicker.setCurrentHour(hourOfDay);
        timePicker.setCurrentMinute(minute);

    }

    /**
     * Same load as the mood version, using the symptom key set and the same defaults.
     */
    private void getSymptomNotifySharedPreferencesData() {
        isMondayNotify = sp.getBoolean(Constants.KEY_SYMPTOM_NOTIFY_MONDAY, true);
        isTuesdayNotify = sp.getBoolean(Constants.KEY_SYMPTOM_NOTIFY_TUESDAY, true);
        isWednesdayNotify = sp.getBoolean(Constants.KEY_SYMPTOM_NOTIFY_WEDNESDAY, true);
        isThursdayNotify = sp.getBoolean(Constants.KEY_SYMPTOM_NOTIFY_THURSDAY, true);
        isFridayNotify = sp.getBoolean(Constants.KEY_SYMPTOM_NOTIFY_FRIDAY, true);
        isSaturdayNotify = sp.getBoolean(Constants.KEY_SYMPTOM_NOTIFY_SATURDAY, true);
        isSundayNotify = sp.getBoolean(Constants.KEY_SYMPTOM_NOTIFY_SUNDAY, true);
        setDayRepeatStr();
        sb_md.setChecked(sp.getBoolean(Constants.KEY_SYMPTOM_NOTIFY_REPEAT, false));
        hourOfDay = sp.getInt(Constants.KEY_SYMPTOM_NOTIFY_HOUR, 10);
        minute = sp.getInt(Constants.KEY_SYMPTOM_NOTIFY_MINUTE, 00);
        tv_notify_time.setText(getHourMinuteStr());
        timePicker.setCurrentHour(hourOfDay);
        timePicker.setCurrentMinute(minute);
    }

    @Override
    public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
        if (initPickTime) {
            setNotifyTime(hourOfDay, minute);
        }
    }

    private void setNotifyTime(int hourOfDay, int minute) {
        this.hourOfDay = hourOfDay;
        this.minute = minute;
        tv_notify_time.setText(getHourMinuteStr());
    }

    /**
     * Pads each part to two digits, e.g. hour 9, minute 5 gives "09:05"; 14 and 30 give "14:30".
     */
    private String getHourMinuteStr() {
        String hourOfDayStr = hourOfDay < 10 ? ("0" + String.valueOf(hourOfDay)) : String.valueOf(hourOfDay);
        String minuteStr = minute < 10 ? ("0" + String.valueOf(minute)) : String.valueOf(minute);
        return hourOfDayStr + ":" + minuteStr;
    }

    @Event(value = R.id.ll_repeat,
            type = View.OnClickListener.class)
    private void choseNotifyDay(View view) {
        // The mood key names serve as bundle keys on both page types; they label the seven flags
        // for the chooser and write nothing to preferences.
        ChooseDayFragment chooseDayFragment = new ChooseDayFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean(Constants.KEY_MOOD_NOTIFY_MONDAY, isMondayNotify);
        bundle.putBoolean(Constants.KEY_MOOD_NOTIFY_TUESDAY, isTuesdayNotify);
        bundle.putBoolean(Constants.KEY_MOOD_NOTIFY_WEDNESDAY, isWednesdayNotify);
        bundle.putBoolean(Constants.KEY_MOOD_NOTIFY_THURSDAY, isThursdayNotify);
        bundle.putBoolean(Constants.KEY_MOOD_NOTIFY_FRIDAY, isFridayNotify);
        bundle.putBoolean(Constants.KEY_MOOD_NOTIFY_SATURDAY, isSaturdayNotify);
        bundle.putBoolean(Constants.KEY_MOOD_NOTIFY_SUNDAY, isSundayNotify);
        chooseDayFragment.setArguments(bundle);
        // The chooser replies with a ChoseDayEvent handled in onEvent rather than returning a
        // result.
        jumpToFragment(R.id.fl_root, chooseDayFragment);
    }

    @Event(value = R.id.iv_titleBar_left,
            type = View.OnClickListener.class)
    private void cancelFragment(View view) {
        showExitDialog();
    }

    @Event(value = R.id.iv_titleBar_right,
            type = View.OnClickListener.class)
    private void submitSetting(View view) {
        saveNotifyConfig();
    }

    /**
     * Confirming finishes the activity without saving anything; the negative button only dismisses
     * the dialog.
     */
    private void showExitDialog() {
        new AlertDialog.Builder(getActivity())
                .setTitle(R.string.goBack)
                .setMessage(R.string.exit_setting_tips)
                .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        getActivity().finish();
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .create()
                .show();
    }

    //抽取事件分发接收
    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onEvent(ChoseDayEvent event) {
        // Replaces all seven flags at once; they stay in memory and reach preferences only when
        // the user confirms.
        isMondayNotify = event.isMondayNotify();
        isTuesdayNotify = event.isTuesdayNotify();
        isWednesdayNotify = event.isWednesdayNotify();
        isThursdayNotify = event.isThursdayNotify();
        isFridayNotify = event.isFridayNotify();
        isSaturdayNotify = event.isSaturdayNotify();
        isSundayNotify = event.isSundayNotify();
        setDayRepeatStr();
    }

    private void setDayRepeatStr() {
        // Exactly the case where all seven are set shows the "every day" text; any other mix lists
        // the days.
        if (isMondayNotify && isTuesdayNotify && isWednesdayNotify && isThursdayNotify && isFridayNotify && isSaturdayNotify && isSundayNotify) {
            tv_repeat.setText(getString(R.string.every_day));
        } else {
            tv_repeat.setText(dayStr());
        }
    }

    /**
     * Joins the chosen day names in Monday-to-Sunday order with commas, e.g. Monday and Friday
     * give "Monday,Friday"; the trailing comma is removed, and with no day chosen the length check
     * skips the removal and the result is empty.
     */
    private String dayStr() {
        StringBuffer daysSb = new StringBuffer();
        if (isMondayNotify) {
            daysSb.append(getString(R.string.Monday)).append(",");
        }
        if (isTuesdayNotify) {
            daysSb.append(getString(R.string.Tuesday)).append(",");
        }
        if (isWednesdayNotify) {
            daysSb.append(getString(R.string.Wednesday)).append(",");
        }
        if (isThursdayNotify) {
            daysSb.append(getString(R.string.Thursday)).append(",");
        }
        if (isFridayNotify) {
            daysSb.append(getString(R.string.Friday)).append(",");
        }
        if (isSaturdayNotify) {
            daysSb.append(getString(R.string.Saturday)).append(",");
        }
        if (isSundayNotify) {
            daysSb.append(getString(R.string.Sunday)).append(",");
        }
        if (daysSb.length() > 0) {
            daysSb.deleteCharAt(daysSb.length() - 1);
        }
        return daysSb.toString();
    }

    /**
     * Preferences are written before the alarm is reset and the activity is finished; a page type
     * matching neither constant saves nothing yet still resets the alarm for that value.
     */
    private void saveNotifyConfig() {
        if (page_type == Constants.PAGE.FRAGMENT_MOOD_NOTIFY_SETTING) {
            saveMoodNotifyToSharedPreferences();
        } else if (page_type == Constants.PAGE.FRAGMENT_SYMPTOM_NOTIFY_SETTING) {
            saveSymptomNotifyToSharedPreferences();
        }
        resetAlarm();
        ToastUtil.show(context, R.string.save_success);
        getActivity().finish();
    }

    /**
     * Cancelling first removes the old alarm for this page type whether or not the switch is now
     * on; only the hour, minute and page type go to AlarmUtil, and the day flags are not passed.
     */
    private void resetAlarm() {
        AlarmUtil.cancelAlarm(page_type);
        if (sb_md.isChecked()) {
            AlarmUtil.setAlarm(hourOfDay, minute, page_type);
        }
    }

    /**
     * Writes the mood key set; commit() is synchronous and returns before saveNotifyConfig
     * finishes the activity.
     */
    private void saveMoodNotifyToSharedPreferences() {
        SharedPreferences.Editor editor = sp.edit();
        // The switch state is stored under both SWITCH and REPEAT.
        editor.putBoolean(Constants.KEY_MOOD_NOTIFY_SWITCH, sb_md.isChecked());
        editor.putBoolean(Constants.KEY_MOOD_NOTIFY_MONDAY, isMondayNotify);
        editor.putBoolean(Constants.KEY_MOOD_NOTIFY_TUESDAY, isTuesdayNotify);
        editor.putBoolean(Constants.KEY_MOOD_NOTIFY_WEDNESDAY, isWednesdayNotify);
        editor.putBoolean(Constants.KEY_MOOD_NOTIFY_THURSDAY, isThursdayNotify);
        editor.putBoolean(Constants.KEY_MOOD_NOTIFY_FRIDAY, isFridayNotify);
        editor.putBoolean(Constants.KEY_MOOD_NOTIFY_SATURDAY, isSaturdayNotify);
        editor.putBoolean(Constants.KEY_MOOD_NOTIFY_SUNDAY, isSundayNotify);
        editor.putInt(Constants.KEY_MOOD_NOTIFY_HOUR, hourOfDay);
        editor.putInt(Constants.KEY_MOOD_NOTIFY_MINUTE, minute);
        editor.putBoolean(Constants.KEY_MOOD_NOTIFY_REPEAT, sb_md.isChecked());
        editor.commit();
    }

    /**
     * Same writes as the mood version under the symptom keys.
     */
    private void saveSymptomNotifyToSharedPreferences() {
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean(Constants.KEY_SYMPTOM_NOTIFY_SWITCH, sb_md.isChecked());
        editor.putBoolean(Constants.KEY_SYMPTOM_NOTIFY_MONDAY, isMondayNotify);
        editor.putBoolean(Constants.KEY_SYMPTOM_NOTIFY_TUESDAY, isTuesdayNotify);
        editor.putBoolean(Constants.KEY_SYMPTOM_NOTIFY_WEDNESDAY, isWednesdayNotify);
        editor.putBoolean(Constants.KEY_SYMPTOM_NOTIFY_THURSDAY, isThursdayNotify);
        editor.putBoolean(Constants.KEY_SYMPTOM_NOTIFY_FRIDAY, isFridayNotify);
        editor.putBoolean(Constants.KEY_SYMPTOM_NOTIFY_SATURDAY, isSaturdayNotify);
        editor.putBoolean(Constants.KEY_SYMPTOM_NOTIFY_SUNDAY, isSundayNotify);
        editor.putInt(Constants.KEY_SYMPTOM_NOTIFY_HOUR, hourOfDay);
        editor.putInt(Constants.KEY_SYMPTOM_NOTIFY_MINUTE, minute);
        editor.putBoolean(Constants.KEY_SYMPTOM_NOTIFY_REPEAT, sb_md.isChecked());
        editor.commit();
    }

    /**
     * Builds a JSON body with the account id, RemindType fixed at 1, the seven day flags, the time
     * and IsDeleted taken from the switch, then posts it asynchronously with this fragment as the
     * callback; any exception while building or sending is swallowed.
     */
    private void saveMoodSettingToServer() {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("AccountID", MyApplication.getInstance().getUserId());
            jsonObject.put("RemindType", 1);
            jsonObject.put("IsSunday", isSundayNotify);
            jsonObject.put("IsMonday", isMondayNotify);
            jsonObject.put("IsTuesday", isTuesdayNotify);
            jsonObject.put("IsWednesday", isWednesdayNotify);
            jsonObject.put("IsThursday", isThursdayNotify);
            jsonObject.put("IsFriday", isFridayNotify);
            jsonObject.put("IsSaturday", isSaturdayNotify);
            jsonObject.put("RemindHour", hourOfDay);
            jsonObject.put("RemindMinute", minute);
            jsonObject.put("IsDeleted", sb_md.isChecked());
            UploadMoodSettingParams params = new UploadMoodSettingParams();
            params.addHeader("Content-Type", "application/json");
            params.setBodyContent(jsonObject.toString());
            x.http().post(params, this);
        } catch (Exception e) {}
    }

    @Override
    public void onSuccess(String result) {
        LogUtil.d(TAG, "save setting result:" + result);
    }

    @Override
    public void onError(Throwable ex, boolean isOnCallback) {
        // A failed request is logged and not retried.
        LogUtil.d(TAG, "save setting fail:" + ex.toString());
    }

    @Override
    public void onCancelled(Callback.CancelledException cex) {

    }

    @Override
    public void onFinished() {

    }

    /**
     * Back is routed through the same confirmation dialog as the title-bar back icon, and true is
     * returned after the dialog is shown.
     */
    @Override
    protected boolean onBackPressed() {
        showExitDialog();
        return true;
    }

    @Override
    public void onDestroy() {
        //注销EventBus
        EventBus.getDefault().unregister(this);
        // Unregistering before super.onDestroy keeps EventBus from delivering to a destroyed
        // fragment.
        super.onDestroy();
    }

}
