/*
 * Drives HomeActivity under Robolectric as a freshly logged-in account. Each home entry must start
 * the expected activity, and that activity must then build without finishing. Each tab button must
 * leave exactly the matching fragment visible. clickAndGetStarted pairs a spaced click with
 * reading the intent that click started, and visible scans the support fragment manager for the
 * one shown fragment.
 */
package cn.com.sellalor.canceraide.page.activity;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;

import org.junit.Test;
import org.robolectric.Robolectric;

import cn.com.sellalor.canceraide.AppTest;
import cn.com.sellalor.canceraide.R;
import cn.com.sellalor.canceraide.StandInClient;
import cn.com.sellalor.canceraide.page.home.HomeFragment;
import cn.com.sellalor.canceraide.page.message.MessageCenterFragment;
import cn.com.sellalor.canceraide.page.personalcenter.PersonalCenterFragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** HomeActivity: the home tab's four entries and the tab bar. */
public class HomeTest extends AppTest {

    private static Intent clickAndGetStarted(HomeActivity home, int id) throws InterruptedException {
        Thread.sleep(350); // xUtils drops an @Event click that follows another within 300 ms
        home.findViewById(id).performClick();
        // getNextStartedActivity consumes the intent, so each call sees only what this click
        // started; it returns null when nothing started, which makes the caller's getComponent
        // throw.
        return shadowOf(home).getNextStartedActivity();
    }

    private static Fragment visible(HomeActivity home) {
        waitFor(() -> true);
        Fragment shown = null;
        for (Fragment f : home.getSupportFragmentManager().getFragments()) {
            if (f.isVisible()) {
                // Fails if a second fragment is visible, so the result is the only shown fragment,
                // or null when none is.
                assertEquals(null, shown);
                shown = f;
            }
        }
        return shown;
    }

    @Test
    public void homeEntriesAndTabs() throws Throwable {
        StandInClient me = newAccount();
        login(me.accountName, PASSWORD);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        assertTrue(visible(home) instanceof HomeFragment);

        // Each row pairs a clickable view id with the activity class its click must start.
        Object[][] entries = {{R.id.ll_dynamic, DynamicListContainerActivity.class},
                {R.id.ll_symptom, SymptomListContainerActivity.class}, {R.id.ll_group, GroupActivity.class},
                {R.id.ll_drug_manage, ContainerActivity.class}};
        Intent started = null;
        for (Object[] entry : entries) {
            started = clickAndGetStarted(home, (Integer) entry[0]);
            assertEquals(((Class<?>) entry[1]).getName(), started.getComponent().getClassName());
            // Building the started activity from the real intent checks that it sets up with the
            // extras the home page gave it; isFinishing false means it did not close at once.
            Activity opened = Robolectric.buildActivity((Class<? extends Activity>) entry[1], started).setup().get();
            assertFalse(opened.isFinishing());
        }
        // After the loop, started holds the last entry's intent, the drug-management one; a
        // missing "ptk" extra reads as the default 0 and fails.
        assertEquals(15, started.getIntExtra("ptk", 0));

        // The tabs are cycled message, personal center, home, ending on the fragment the activity
        // started with.
        home.findViewById(R.id.rb_message).performClick();
        assertTrue(visible(home) instanceof MessageCenterFragment);
        home.findViewById(R.id.rb_personal_center).performClick();
        assertTrue(visible(home) instanceof PersonalCenterFragment);
        home.findViewById(R.id.rb_home).performClick();
        assertTrue(visible(home) instanceof HomeFragment);
    }
}
