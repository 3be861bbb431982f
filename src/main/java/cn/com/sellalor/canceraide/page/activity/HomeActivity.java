/*
 * Hosts three tab fragments in one container and switches between them by show and hide rather
 * than replace, so each tab keeps its state. On first creation all three are added with tags and
 * two are hidden; after recreation the same instances are looked up by tag. The RadioGroup's
 * checked id drives both showTab and the tab text colours. A static flag or a boolean intent extra
 * switches to the message tab, and this is checked in onCreate, onNewIntent and onResume.
 */
package cn.com.sellalor.canceraide.page.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import cn.com.sellalor.canceraide.R;
import cn.com.sellalor.canceraide.base.BaseFragmentActivity;
import cn.com.sellalor.canceraide.constant.Constants;
import cn.com.sellalor.canceraide.page.home.HomeFragment;
import cn.com.sellalor.canceraide.page.message.MessageCenterFragment;
import cn.com.sellalor.canceraide.page.personalcenter.PersonalCenterFragment;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

/**
 * 主页面: 首页、消息、个人中心三个tab
 */
@ContentView(R.layout.activity_home)
public class HomeActivity extends BaseFragmentActivity {

    /**
     * These tags are how the restored fragments are found again after recreation.
     */
    private static final String TAG_HOME = "home";
    private static final String TAG_MESSAGE = "message";
    private static final String TAG_PERSONAL_CENTER = "personal_center";

    // 是否跳转到消息页面(点击推送通知)
    private static boolean jumpNotification = false;

    @ViewInject(R.id.rg_home_tab)
    RadioGroup rg_home_tab;
    @ViewInject(R.id.rb_home)
    RadioButton rb_home;
    @ViewInject(R.id.rb_message)
    RadioButton rb_message;
    @ViewInject(R.id.rb_personal_center)
    RadioButton rb_personal_center;

    private Fragment homeFragment;
    private Fragment messageFragment;
    private Fragment personalCenterFragment;

    /**
     * Static, so it can be set while no instance is in the foreground; the next
     * checkJumpNotification reads it and resets it.
     */
    public static void setJumpNotification(boolean b) {
        jumpNotification = b;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only on first creation: after recreation the fragment manager restores the fragments
        // itself, and adding them again would put a second copy in the container.
        if (savedInstanceState == null) {
            homeFragment = new HomeFragment();
            messageFragment = new MessageCenterFragment();
            personalCenterFragment = new PersonalCenterFragment();
            fragmentManager.beginTransaction()
                    .add(R.id.fl_home, homeFragment, TAG_HOME)
                    .add(R.id.fl_home, messageFragment, TAG_MESSAGE)
                    .add(R.id.fl_home, personalCenterFragment, TAG_PERSONAL_CENTER)
                    .hide(messageFragment)
                    .hide(personalCenterFragment)
                    .commit();
        } else {
            // Any tag not found leaves a null field, and showTab skips null fragments.
            homeFragment = fragmentManager.findFragmentByTag(TAG_HOME);
            messageFragment = fragmentManager.findFragmentByTag(TAG_MESSAGE);
            personalCenterFragment = fragmentManager.findFragmentByTag(TAG_PERSONAL_CENTER);
        }

        // After recreation the RadioGroup restores its own checked button, so the home tab is
        // checked only on first creation.
        if (savedInstanceState == null) {
            rg_home_tab.check(R.id.rb_home);
        }
        // The listener is not attached yet, so check() above does not reach showTab; the colours
        // are set here directly.
        updateTabColor(rg_home_tab.getCheckedRadioButtonId());
        // 恢复状态时RadioButton恢复选中也会回调这里
        rg_home_tab.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                showTab(checkedId);
            }
        });

        // Runs after the listener is attached, so setChecked on the message button goes through
        // showTab.
        checkJumpNotification();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes checkJumpNotification read the new intent's extra instead of the one
        // that first started the activity.
        setIntent(intent);
        checkJumpNotification();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onResume also follows onCreate and onNewIntent; by then the flag is reset and the extra
        // removed, so this second check does nothing.
        checkJumpNotification();
    }

    /**
     * 从通知进入时, 切换到消息页面
     */
    private void checkJumpNotification() {
        boolean fromNotification = false;
        Intent intent = getIntent();
        if (intent != null) {
            // Any exception while reading the extra is treated as not coming from a notification.
            try {
                fromNotification = intent.getBooleanExtra(Constants.OTHER_STR_KEY, false);
            } catch (Exception e) {
                fromNotification = false;
            }
        }
        if (fromNotification || jumpNotification) {
            // Resetting the flag and removing the extra keep later onResume calls from forcing the
            // message tab again.
            jumpNotification = false;
            if (intent != null) {
                intent.removeExtra(Constants.OTHER_STR_KEY);
            }
            // If the message tab is already checked, this changes nothing and the listener is not
            // called.
            rb_message.setChecked(true);
        }
    }

    /**
     * Any id other than message or personal center maps to home, including -1 when nothing is
     * checked.
     */
    private void showTab(int checkedId) {
        Fragment selected;
        if (checkedId == R.id.rb_message) {
            selected = messageFragment;
        } else if (checkedId == R.id.rb_personal_center) {
            selected = personalCenterFragment;
        } else {
            selected = homeFragment;
        }
        // One transaction shows the selected fragment and hides the other two.
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        Fragment[] fragments = {homeFragment, messageFragment, personalCenterFragment};
        for (Fragment fragment : fragments) {
            if (fragment == null) {
                continue;
            }
            if (fragment == selected) {
                transaction.show(fragment);
            } else {
                transaction.hide(fragment);
            }
        }
        // commitAllowingStateLoss avoids the IllegalStateException that commit throws once the
        // activity state has been saved.
        transaction.commitAllowingStateLoss();
        updateTabColor(checkedId);
    }

    /**
     * The home tab is coloured as checked for every id that is neither message nor personal
     * center, matching showTab's fallback; for example, -1 still colours home green.
     */
    private void updateTabColor(int checkedId) {
        int checkedColor = getResources().getColor(R.color.green);
        int normalColor = getResources().getColor(R.color.font_black);
        rb_home.setTextColor(checkedId == R.id.rb_message || checkedId == R.id.rb_personal_center
                ? normalColor : checkedColor);
        rb_message.setTextColor(checkedId == R.id.rb_message ? checkedColor : normalColor);
        rb_personal_center.setTextColor(checkedId == R.id.rb_personal_center ? checkedColor : normalColor);
    }
}
