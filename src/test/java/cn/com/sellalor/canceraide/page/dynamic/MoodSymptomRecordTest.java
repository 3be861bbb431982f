/*
 * Robolectric tests for the app's feed of moods and symptom updates. They drive the real screens
 * end to end against a server: an account is created, the app logs in, and then the feed's "+"
 * dialog or a card's ⋯ menu starts DynamicContainerActivity or ContainerActivity. Cards are
 * checked by creating and binding a holder through the feed's adapter, not from laid-out rows.
 * What was sent is checked by querying the account's API through StandInClient. The
 * close-while-busy tests destroy a page before its reply arrives. They then check that the toast
 * still appears.
 */
package cn.com.sellalor.canceraide.page.dynamic;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Collections;

import cn.com.sellalor.canceraide.AppTest;
import cn.com.sellalor.canceraide.R;
import cn.com.sellalor.canceraide.StandInClient;
import cn.com.sellalor.canceraide.base.MyApplication;
import cn.com.sellalor.canceraide.eventbus.PicPathEvent;
import cn.com.sellalor.canceraide.page.activity.ContainerActivity;
import cn.com.sellalor.canceraide.page.activity.DynamicContainerActivity;
import cn.com.sellalor.canceraide.page.activity.DynamicListContainerActivity;
import cn.com.sellalor.canceraide.page.dynamic.viewholder.BaseViewHolder;
import cn.com.sellalor.canceraide.page.dynamic.viewholder.DefaultPicViewHolder;
import cn.com.sellalor.canceraide.page.dynamic.viewholder.SymptomNoPicViewHolder;
import de.greenrobot.event.EventBus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MoodSymptomRecordTest extends AppTest {
    /**
     * A reply body with ResultCode 0, passed to useReply where the following send must succeed.
     */
    private static final String SUCCESS = "{\"ResultCode\":0,\"ResultMessage\":\"成功\"}";



    /** The feed (全部动态), loaded. */
    private static FragmentActivity feed() {
        FragmentActivity feed = Robolectric.buildActivity(DynamicListContainerActivity.class).setup().get();
        // The list loads after setup returns, so callers get the feed only once the adapter holds
        // at least one card.
        waitFor(() -> adapter(feed).getItemCount() > 0);
        return feed;
    }

    private static RecyclerView.Adapter adapter(FragmentActivity feed) {
        return ((RecyclerView) feed.findViewById(R.id.recyclerView)).getAdapter();
    }

    /** The card at the position, created and bound as the list does. */
    private static RecyclerView.ViewHolder card(FragmentActivity feed, int position) {
        RecyclerView list = (RecyclerView) feed.findViewById(R.id.recyclerView);
        RecyclerView.Adapter a = list.getAdapter();
        // The holder is never attached to the list, so each call binds a fresh one from the
        // adapter's current data; polling loops rely on this to see updates.
        RecyclerView.ViewHolder holder = a.onCreateViewHolder(list, a.getItemViewType(position));
        a.onBindViewHolder(holder, position);
        return holder;
    }

    /** Feed "+" and a row of the bottom dialog: the activity it starts. */
    private static FragmentActivity startFromPlus(FragmentActivity feed, int row) throws Exception {
        click(feed.findViewById(R.id.iv_titleBar_right));
        // The bottom dialog is a DialogFragment found by its tag, so the test waits until the
        // fragment manager has added it.
        waitFor(() -> feed.getSupportFragmentManager().findFragmentByTag("DynamicListFragment") != null);
        click(((DialogFragment) feed.getSupportFragmentManager().findFragmentByTag("DynamicListFragment"))
                .getDialog().findViewById(row));
        // getNextStartedActivity removes the intent from the shadow's queue, so each start can be
        // read only once.
        Intent next = shadowOf(feed).getNextStartedActivity();
        assertEquals(DynamicContainerActivity.class.getName(), next.getComponent().getClassName());
        // Building the activity from the captured intent keeps its extras, which choose the page
        // it shows.
        return Robolectric.buildActivity(DynamicContainerActivity.class, next).setup().get();
    }

    private static String picture(String name) throws Exception {
        // The bytes only need to exist as a file in the app's cache directory; the method returns
        // its absolute path for a PicPathEvent.
        File f = new File(org.robolectric.RuntimeEnvironment.getApplication().getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', 1, 2, 3});
        }
        return f.getAbsolutePath();
    }

    /** Feed "+" → mood update → a mood, text and picture, send → the feed shows the card. */
    @Test
    public void addMood() throws Throwable {
        StandInClient me = newAccount();
        login(me.accountName, PASSWORD);
        FragmentActivity feed = feed();
        FragmentActivity mood = startFromPlus(feed, R.id.rl_mood_update);
        // Picking a mood opens the editor, and et_body exists only after that, hence the wait.
        click(mood.findViewById(R.id.iv_emoticon_good));
        waitFor(() -> mood.findViewById(R.id.et_body) != null);
        ((EditText) mood.findViewById(R.id.et_body)).setText("今天不错");
        // Cancelling with text typed asks for confirmation; the negative button must keep the page
        // open, which the next assertion checks.
        click(mood.findViewById(R.id.tv_cancel));
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(mood.getString(R.string.exit_edit_tips), ((TextView) ask.findViewById(android.R.id.message)).getText().toString());
        ask.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        assertTrue(!mood.isFinishing());

        // A list holding the one cached file's path is posted on the default EventBus before
        // sending, so the mood goes out with a picture.
        EventBus.getDefault().post(new PicPathEvent(new ArrayList<>(Collections.singletonList(picture("m.png")))));
        click(mood.findViewById(R.id.btn_submit));
        waitFor(mood::isFinishing);
        assertEquals(mood.getString(R.string.publish_success), ShadowToast.getTextOfLatestToast());

        // The new card may reach the feed after the page finishes, so the test re-binds position 0
        // until it is a picture card with the typed text.
        waitFor(() -> {
            RecyclerView.ViewHolder h = card(feed, 0);
            return h instanceof DefaultPicViewHolder && "今天不错".equals(((DefaultPicViewHolder) h).tv_dynamic.getText().toString());
        });
        DefaultPicViewHolder c = (DefaultPicViewHolder) card(feed, 0);
        assertEquals(View.VISIBLE, c.ivs[0].getVisibility());
        // The name line ends with the label of the mood chosen at iv_emoticon_good.
        assertTrue(c.tv_name.getText().toString().endsWith("感觉好"));
    }

    private static ActivityController<DynamicContainerActivity> page(int key) {
        // The KEY extra picks which page the container shows, and setup runs create, start and
        // resume.
        return Robolectric.buildActivity(DynamicContainerActivity.class, new Intent().putExtra(DynamicContainerActivity.KEY, key)).setup();
    }

    /** Closes the page, then lets the replies still under way arrive. */
    private static void close(ActivityController<DynamicContainerActivity> page) throws InterruptedException {
        // Lifecycle steps run in Android's order, so the page is fully destroyed before any reply
        // is handled.
        page.pause().stop().destroy();
        // Real time passes so that replies on network threads can come back, and idling the main
        // looper then runs the callbacks they posted.
        Thread.sleep(2000);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The mood page recreated (e.g. turned) shows its page once, not a second one over it. */
    @Test
    public void recreatedMoodPageShowsOnePage() {
        ActivityController<DynamicContainerActivity> page = page(DynamicContainerActivity.MOOD);
        // recreate destroys and rebuilds the activity, and fl_root must then hold a single child.
        page.recreate();
        assertEquals(1, ((ViewGroup) page.get().findViewById(R.id.fl_root)).getChildCount());
    }

    /** The mood page closed while the mood uploads: the late reply is still told, and harms nothing. */
    @Test
    public void moodPageClosedWhileUploading() throws Throwable {
        // Each pair is a reply body and the toast text expected after the page is gone: the
        // success body gives "发布成功" and a non-JSON body gives "发布失败".
        String[][] replies = {{SUCCESS, "发布成功"}, {"Bad Gateway", "发布失败"}};
        for (String[] reply : replies) {
            ActivityController<DynamicContainerActivity> page = page(DynamicContainerActivity.MOOD);
            FragmentActivity mood = page.get();
            click(mood.findViewById(R.id.iv_emoticon_good));
            waitFor(() -> mood.findViewById(R.id.btn_submit) != null);
            useReply(reply[0]);
            click(mood.findViewById(R.id.btn_submit));
            // The page closes right after submit, so the reply is handled after destroy.
            close(page);
            assertEquals(reply[1], ShadowToast.getTextOfLatestToast());
        }
    }

    /** The symptom record page closed while it loads, or while it saves: the late replies harm nothing. */
    @Test
    public void symptomPageClosedWhileWaiting() throws Throwable {
        StandInClient me = newAccount();
        // The account gets one symptom, so a loaded symptom page shows exactly one row.
        me.postForm("/api/Patient/MySymptom", "SymptomID=1");
        login(me.accountName, PASSWORD);
        useSeverityLevels();
        useReply(SERVER_ERROR);
        // The first page is closed while its load gets SERVER_ERROR, and nothing is asserted
        // beyond the test going on.
        close(page(DynamicContainerActivity.SYMPTOM));

        useServer();
        ActivityController<DynamicContainerActivity> page = page(DynamicContainerActivity.SYMPTOM);
        // The second page uses the normal server, so loading should produce the one row before
        // saving.
        waitFor(() -> ((ViewGroup) page.get().findViewById(R.id.ll_symptom_root)).getChildCount() == 1);
        useReply(SUCCESS);
        click(page.get().findViewById(R.id.iv_titleBar_right));
        close(page);
        // After destroy, page.get() still returns the same activity, so its string resources can
        // be read for the expected toast.
        assertEquals(page.get().getString(R.string.save_success), ShadowToast.getTextOfLatestToast());
    }

    /** The ⋯ menu of the card at the position, then its row: the activity that row starts. */
    private static FragmentActivity fromMenu(FragmentActivity feed, int position, int row) throws Exception {
        ((BaseViewHolder) card(feed, position)).iv_shape.performClick();
        // The card's menu is a DialogFragment tagged "DynamicAdapter", shown after the click,
        // hence the wait.
        waitFor(() -> feed.getSupportFragmentManager().findFragmentByTag("DynamicAdapter") != null);
        click(((DialogFragment) feed.getSupportFragmentManager().findFragmentByTag("DynamicAdapter")).getDialog().findViewById(row));
        Intent next = shadowOf(feed).getNextStartedActivity();
        // Edit rows start ContainerActivity, unlike the "+" dialog, which starts
        // DynamicContainerActivity.
        return Robolectric.buildActivity(ContainerActivity.class, next).setup().get();
    }

    /** Card menu 编辑 on a mood → new text and a picture → 更新成功, the feed shows them. */
    @Test
    public void editMood() throws Throwable {
        StandInClient me = newAccount();
        // A mood with the text "old" is seeded, so card 0 is that mood and the edit page must open
        // prefilled with it.
        me.postForm("/api/Patient/Instantme/Image", "FeelingCode=-1&FeelingWhy=old");
        login(me.accountName, PASSWORD);
        FragmentActivity feed = feed();
        FragmentActivity edit = fromMenu(feed, 0, R.id.rl_edit);
        EditText body = (EditText) edit.findViewById(R.id.et_body);
        assertEquals("old", body.getText().toString());
        body.setText("new text");
        EventBus.getDefault().post(new PicPathEvent(new ArrayList<>(Collections.singletonList(picture("e.png")))));
        // The title bar's right button sends the edit; the toast "更新成功" then confirms an update
        // rather than a new post.
        click(edit.findViewById(R.id.iv_titleBar_right));
        waitFor(edit::isFinishing);
        assertEquals("更新成功", ShadowToast.getTextOfLatestToast());
        waitFor(() -> {
            RecyclerView.ViewHolder h = card(feed, 0);
            return h instanceof DefaultPicViewHolder && "new text".equals(((DefaultPicViewHolder) h).tv_dynamic.getText().toString());
        });
        assertEquals(View.VISIBLE, ((DefaultPicViewHolder) card(feed, 0)).ivs[0].getVisibility());
    }


    private static void choose(ViewGroup rows, int row, int level) {
        // Rows are children of ll_symptom_root in order, and each row holds one radio button per
        // level id.
        rows.getChildAt(row).findViewById(level).performClick();
    }

    /** Symptom update → a row per symptom, choose, change the date, send → stored, and the feed's rows. */
    @Test
    public void recordSymptoms() throws Throwable {
        StandInClient me = newAccount();
        // Three symptoms give three rows, and the log on day(3) gives symptoms 1 and 2 an earlier
        // level to compare with.
        for (int id = 1; id <= 3; id++) me.postForm("/api/Patient/MySymptom", "SymptomID=" + id);
        me.postJson("/api/Patient/MySymptom/Log", "{\"LogTime\":\"" + day(3) + "\",\"MySymptomLogs\":["
                + "{\"SymptomID\":1,\"SelectedServerityID\":103},{\"SymptomID\":2,\"SelectedServerityID\":102}]}");
        login(me.accountName, PASSWORD);
        useSeverityLevels();
        FragmentActivity feed = feed();
        FragmentActivity record = startFromPlus(feed, R.id.rl_symptom_update);
        ViewGroup rows = (ViewGroup) record.findViewById(R.id.ll_symptom_root);
        waitFor(() -> rows.getChildCount() == 3);
        // Row 0 must start with the ordinary level checked before any choice is made.
        assertTrue(((RadioButton) rows.getChildAt(0).findViewById(R.id.rb_level_ordinary)).isChecked());
        choose(rows, 0, R.id.rb_level_serious);
        choose(rows, 1, R.id.rb_level_nothing);
        choose(rows, 2, R.id.rb_level_slight);

        click(record.findViewById(R.id.rl_date));
        waitFor(() -> record.findViewById(R.id.datePicker) != null && record.findViewById(R.id.datePicker).isShown());
        LocalDate yesterday = LocalDate.parse(day(1));
        ((DatePicker) record.findViewById(R.id.datePicker)).updateDate(yesterday.getYear(), yesterday.getMonthValue() - 1, yesterday.getDayOfMonth());
        // The first press confirms the date, and tv_date then shows year, month and day joined by
        // hyphens without zero padding; only the second press saves.
        click(record.findViewById(R.id.iv_titleBar_right));
        waitFor(() -> ((TextView) record.findViewById(R.id.tv_date)).getText().toString().equals(
                yesterday.getYear() + "-" + yesterday.getMonthValue() + "-" + yesterday.getDayOfMonth()));
        click(record.findViewById(R.id.iv_titleBar_right));
        waitFor(record::isFinishing);
        assertEquals(record.getString(R.string.save_success), ShadowToast.getTextOfLatestToast());

        JSONArray log = new JSONObject(me.get("/api/Patient/MySymptom/Log?SymptomID=1&from=" + day(5) + "&to=" + day(0))).getJSONArray("Data");
        // Symptom 1 now has two entries in the window from day(5) to day(0): the seeded one on
        // day(3) and the new one, at index 1, dated day(1) at midnight with the level 104 expected
        // for rb_level_serious.
        assertEquals(2, log.length());
        assertEquals(day(1) + "T00:00:00", log.getJSONObject(1).getString("LogTime"));
        assertEquals(104, log.getJSONObject(1).getInt("SelectedServerityID"));
        // The feed card for the update compares each symptom with its earlier level, and the test
        // waits until its worse row is shown.
        waitFor(() -> card(feed, 0) instanceof SymptomNoPicViewHolder
                && ((SymptomNoPicViewHolder) card(feed, 0)).rl_worse.getVisibility() == View.VISIBLE);
        SymptomNoPicViewHolder c = (SymptomNoPicViewHolder) card(feed, 0);
        assertEquals("恶心", c.tv_worse.getText().toString());
        assertEquals("疲劳", c.tv_new.getText().toString());
        assertEquals("呕吐", c.tv_alleviate.getText().toString());
    }

    /** A symptom record with no symptoms yet: the prompt opens AddSymptomFragment; after adding one its row appears. */
    @Test
    public void recordSymptomsAddsTheFirstSymptom() throws Throwable {
        StandInClient me = newAccount();
        login(me.accountName, PASSWORD);
        useSeverityLevels();
        FragmentActivity record = startFromPlus(feed(), R.id.rl_symptom_update);
        // With no symptoms the page shows the tv_heart prompt instead of rows, and the prompt
        // starts the search for a symptom to add.
        waitFor(() -> record.findViewById(R.id.tv_heart).isShown());
        record.findViewById(R.id.tv_heart).performClick();
        waitFor(() -> record.findViewById(R.id.et_symptom) != null);
        ((EditText) record.findViewById(R.id.et_symptom)).setText("失眠");
        click(record.findViewById(R.id.tv_search_content));
        RecyclerView found = (RecyclerView) record.findViewById(R.id.recyclerView);
        waitFor(() -> found.getAdapter().getItemCount() == 1);
        // The search list has one item, so view type 0 at position 0 is created and bound to reach
        // its name.
        RecyclerView.ViewHolder h = found.getAdapter().onCreateViewHolder(found, 0);
        found.getAdapter().onBindViewHolder(h, 0);
        h.itemView.findViewById(R.id.tv_name).performClick();
        waitFor(() -> record.findViewById(R.id.ll_symptom_root) != null
                && ((ViewGroup) record.findViewById(R.id.ll_symptom_root)).getChildCount() == 1);
        ViewGroup rows = (ViewGroup) record.findViewById(R.id.ll_symptom_root);
        assertEquals("失眠", ((TextView) rows.getChildAt(0).findViewById(R.id.tv_symptomName)).getText().toString());
        // Once a row exists the prompt must be hidden.
        assertTrue(!record.findViewById(R.id.tv_heart).isShown());
    }

    /** Card menu 编辑 on a symptom update → new choice → the log of the same day is replaced. */
    @Test
    public void editSymptomLog() throws Throwable {
        StandInClient me = newAccount();
        me.postForm("/api/Patient/MySymptom", "SymptomID=4");
        me.postJson("/api/Patient/MySymptom/Log", "{\"LogTime\":\"" + day(2) + "\",\"MySymptomLogs\":[{\"SymptomID\":4,\"SelectedServerityID\":102}]}");
        login(me.accountName, PASSWORD);
        useSeverityLevels();
        FragmentActivity feed = feed();
        FragmentActivity edit = fromMenu(feed, 0, R.id.rl_edit);
        ViewGroup rows = (ViewGroup) edit.findViewById(R.id.ll_symptom_root);
        // The seeded symptom 4 gives one row on the edit page.
        waitFor(() -> rows.getChildCount() == 1);
        choose(rows, 0, R.id.rb_level_serious);
        click(edit.findViewById(R.id.iv_titleBar_right));
        waitFor(edit::isFinishing);
        assertEquals(edit.getString(R.string.save_success), ShadowToast.getTextOfLatestToast());
        JSONArray log = new JSONObject(me.get("/api/Patient/MySymptom/Log?SymptomID=4&from=" + day(5) + "&to=" + day(0))).getJSONArray("Data");
        // Saving the edited update on its own day must replace the day(2) entry, so there is still
        // a single entry, now with 104 instead of the seeded 102.
        assertEquals(1, log.length());
        assertEquals(day(2) + "T00:00:00", log.getJSONObject(0).getString("LogTime"));
        assertEquals(104, log.getJSONObject(0).getInt("SelectedServerityID"));
        assertEquals(3, new JSONObject(me.get("/api/Patient/MyUpdates?currentPage=0&pageSize=20&accountID=" + me.accountId)).getJSONArray("Data").length());
    }
}
