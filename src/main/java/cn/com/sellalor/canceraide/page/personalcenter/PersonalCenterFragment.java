/*
 * Serves as the personal-center menu. Each settings row opens ContainerActivity with a
 * FRAGMENT_TYPE_KEY extra naming the page it should host, and the logout button ends the session.
 * Logout runs only after a confirmation dialog. It then clears the stored user and notify
 * preferences, stops JPush, cancels alarms 1 and 2, and replaces the whole task with the
 * register/login activity. The preferences are committed before the new activity starts, so they
 * are already empty when the login screen opens.
 */
package cn.com.sellalor.canceraide.page.personalcenter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.sellalor.canceraide.R;
import cn.com.sellalor.canceraide.base.BaseFragment;
import cn.com.sellalor.canceraide.constant.Constants;
import cn.com.sellalor.canceraide.page.activity.ContainerActivity;
import cn.com.sellalor.canceraide.page.activity.RegisterLoginContainerActivity;
import cn.com.sellalor.canceraide.util.AlarmUtil;
import cn.jpush.android.api.JPushInterface;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 个人中心的fragment
 */
@ContentView(R.layout.fragment_setting)
public class PersonalCenterFragment extends BaseFragment {

    private final String TAG = PersonalCenterFragment.class.getSimpleName();//Log标记

    @ViewInject(R.id.tv_titleBar_title)
    TextView tv_titleBar_title;

    @ViewInject(R.id.rl_mood)
    RelativeLayout rl_mood;

    //首次创建Fragment时执行
    @Override
    public void onlyFirstInitView() {
        tv_titleBar_title.setText(getString(R.string.personal_center));
        tv_titleBar_title.setVisibility(View.VISIBLE);

    }

    //跳转到心情设置页面
    @Event(value = R.id.rl_mood, type = View.OnClickListener.class)
    private void jumpToMoodSetting(View view) {
        // All five row handlers share this pattern and differ only in the page constant, so adding
        // a menu entry means a new row id, a new handler and a new page constant.
        Intent intent = new Intent(context, ContainerActivity.class);
        intent.putExtra(Constants.PAGE.FRAGMENT_TYPE_KEY, Constants.PAGE.FRAGMENT_MOOD_NOTIFY_SETTING);
        startActivity(intent);
    }

    //跳转到症状设置页面
    @Event(value = R.id.rl_symptom, type = View.OnClickListener.class)
    private void jumpToSymptomSetting(View view) {
        Intent intent = new Intent(context, ContainerActivity.class);
        intent.putExtra(Constants.PAGE.FRAGMENT_TYPE_KEY, Constants.PAGE.FRAGMENT_SYMPTOM_NOTIFY_SETTING);
        startActivity(intent);
    }

    //跳转到个人资料页面
    @Event(value = R.id.rl_personal_info, type = View.OnClickListener.class)
    private void jumpToPersonalInfo(View view) {
        Intent intent = new Intent(context, ContainerActivity.class);
        intent.putExtra(Constants.PAGE.FRAGMENT_TYPE_KEY, Constants.PAGE.FRAGMENT_PERSONAL_INFO_PAGE);
        startActivity(intent);
    }

    //跳转到心情症状查看页面
    @Event(value = R.id.rl_emotion_management, type = View.OnClickListener.class)
    private void JumpMoodChartFragment(View view) {
        Intent intent = new Intent(context, ContainerActivity.class);
        intent.putExtra(Constants.PAGE.FRAGMENT_TYPE_KEY, Constants.PAGE.FRAGMENT_MOOD_CHART);
        startActivity(intent);
    }

    //跳转到用药设置页面
    @Event(value = R.id.rl_dose_management, type = View.OnClickListener.class)
    private void JumpDrugManageFragment(View view) {
        Intent intent = new Intent(context, ContainerActivity.class);
        intent.putExtra(Constants.PAGE.FRAGMENT_TYPE_KEY, Constants.PAGE.FRAGMENT_DRUG_MANAGE_PAGE);
        startActivity(intent);
    }


    //点击登出时弹窗询问是否登出
    @Event(value = R.id.btn_logout, type = View.OnClickListener.class)
    private void logout(View view) {
        new AlertDialog.Builder(getActivity())
                .setTitle(R.string.logout)
                .setMessage(R.string.logout_message)
                .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        //清空用户保存信息
                        clearUser();
                        // Stops JPush delivery on this device after local data is cleared and
                        // before leaving the screen.
                        JPushInterface.stopPush(context);

                        //跳转到登录注册页面
                        Intent intent = new Intent(getActivity(), RegisterLoginContainerActivity.class);
                        // CLEAR_TASK only takes effect together with NEW_TASK. Together they
                        // discard every activity in the task, so back from the login screen cannot
                        // return to a logged-in screen; finish() also ends the current activity
                        // explicitly.
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        getActivity().startActivity(intent);
                        getActivity().finish();
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .create()
                .show();

    }

    //清空用户保存的信息
    private void clearUser() {
        //清空ku和mn两个SharedPreferences
        SharedPreferences sharedPreferences = context.getSharedPreferences(Constants.KEY_USER, Activity.MODE_PRIVATE);
        android.content.SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.clear();
        // commit writes synchronously, unlike apply, so the clearing is complete before navigation
        // begins.
        editor.commit();

        SharedPreferences sharedPreferencesMN = context.getSharedPreferences(Constants.KEY_NOTIFY, Activity.MODE_PRIVATE);
        android.content.SharedPreferences.Editor editorMN = sharedPreferencesMN.edit();
        editorMN.clear();

        editorMN.commit();

        //退出登录时也要取消闹钟
        try {
            // Cancelling is wrapped so a failure here cannot stop logout, and the preferences are
            // already cleared by this point.
            AlarmUtil.cancelAlarm(1);
            AlarmUtil.cancelAlarm(2);
        } catch (Exception e) {
        }


    }

}
