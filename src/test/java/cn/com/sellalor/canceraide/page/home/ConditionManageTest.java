/*
 * Drives the condition list of SymptomListContainerActivity under Robolectric, together with the
 * search, add, record and delete screens it starts. Data is seeded through StandInClient and the
 * app is driven by taps and long-presses. Results are checked on visible rows, on toasts and on
 * what the client reads back. Screens are opened only through open, which keeps each controller in
 * opened so that closeScreens can close them after every test; follow opens the screen an activity
 * has just started. The me field is set by account, which openList calls only when no account
 * exists, so a test that seeds data first keeps its own account.
 */
package cn.com.sellalor.canceraide.page.home;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import cn.com.sellalor.canceraide.AppTest;
import cn.com.sellalor.canceraide.R;
import cn.com.sellalor.canceraide.StandInClient;
import cn.com.sellalor.canceraide.page.activity.HomeActivity;
import cn.com.sellalor.canceraide.page.activity.SymptomListContainerActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Condition management: the list of diseases, symptoms and exam items, and the screens it opens. */
public class ConditionManageTest extends AppTest {
    /**
     * Controllers kept in opening order and closed in reverse order after each test.
     */
    private final List<ActivityController<?>> opened = new ArrayList<>();
    private StandInClient me;

    @After
    public void closeScreens() {
        // Newest screens are closed first, and a RuntimeException from one close is swallowed so
        // that the rest are still closed.
        for (int i = opened.size() - 1; i >= 0; i--) {
            try {
                opened.get(i).close();
            } catch (RuntimeException ignored) {
            }
        }
    }

    /** Home "病症管理" opens the three sections; a pull reloads them. */
    @Test
    public void listShowsDiseasesSymptomsExamsAndReloads() throws Throwable {
        account();
        // A second, non-primary disease; the fresh account's primary disease is listed with a
        // star.
        me.postJson("/app/Patient/MyCondition", "{\"MyConditionID\":0,\"ConditionID\":2,\"IsPrimary\":false}");
        me.postForm("/api/Patient/MySymptom", "SymptomID=1");
        me.postForm("/api/Patient/MyExamItem", "ExamItemID=1");
        Activity home = open(HomeActivity.class, new Intent());
        tap(home.findViewById(R.id.ll_symptom));
        // The tap only starts an intent; follow turns it into a running activity.
        Activity list = follow(home);
        assertTrue(list instanceof SymptomListContainerActivity);
        waitRows(list, "当前疾病 *表示主疾病", "肺癌*", "肝癌", "病症", "恶心", "检验检查", "白细胞计数");

        // Added after the list loaded, so it appears only if the refresh really reloads.
        me.postForm("/api/Patient/MySymptom", "SymptomID=2");
        SwipeRefreshLayout swipe = list.findViewById(R.id.swipeRefreshLayout);
        // SwipeRefreshLayout keeps its listener in the private field mListener; calling that
        // listener's onRefresh directly replaces a pull gesture.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
        waitRows(list, "当前疾病 *表示主疾病", "肺癌*", "肝癌", "病症", "恶心", "呕吐", "检验检查", "白细胞计数");
    }

    /** The disease title opens the search; a tapped result is added and listed. */
    @Test
    public void addDiseaseFromSearch() throws Throwable {
        Activity list = openList();
        tap(row(list, "当前疾病 *表示主疾病"));
        Activity search = follow(list);
        ((EditText) search.findViewById(R.id.et_search)).setText("胃");
        // Tapping tv_search_content runs the search for the typed text.
        tap(search.findViewById(R.id.tv_search_content));
        waitFor(() -> rows(search).contains("胃癌"));
        tap(row(search, "胃癌").findViewById(R.id.tv_name));
        waitToast("添加成功");
        // After a successful add, the search screen finishes and the list reloads with the new
        // disease listed after the primary.
        assertTrue(search.isFinishing());
        waitRows(list, "当前疾病 *表示主疾病", "肺癌*", "胃癌", "病症", "检验检查");
    }

    /** A disease the account already has is refused with the server's message, and the search stays open. */
    @Test
    public void addDiseaseAlreadyThereIsRefused() throws Throwable {
        Activity list = openList();
        tap(row(list, "当前疾病 *表示主疾病"));
        Activity search = follow(list);
        ((EditText) search.findViewById(R.id.et_search)).setText("肺");
        tap(search.findViewById(R.id.tv_search_content));
        waitFor(() -> rows(search).contains("肺癌"));
        tap(row(search, "肺癌").findViewById(R.id.tv_name));
        // The account's primary disease already is 肺癌, so the server refuses it and the search
        // screen stays open.
        waitToast("已添加该疾病");
        assertFalse(search.isFinishing());
        // Splitting on MyConditionID and subtracting one counts how often it occurs; a count of
        // one means no second record was created.
        assertEquals(1, me.get("/app/Patient/MyCondition").split("MyConditionID").length - 1);
    }

    /** Long-press a disease: set it as the only primary, delete the primary, delete through the set dialog. */
    @Test
    public void setMainDiseaseAndDelete() throws Throwable {
        account();
        me.postJson("/app/Patient/MyCondition", "{\"MyConditionID\":0,\"ConditionID\":2,\"IsPrimary\":false}");
        Activity list = openList("当前疾病 *表示主疾病", "肺癌*", "肝癌", "病症", "检验检查");

        longPress(row(list, "肝癌"));
        // The tv_set option makes 肝癌 the primary, so the star and the first place move to it.
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.tv_set));
        waitToast("设置成功");
        waitRows(list, "当前疾病 *表示主疾病", "肝癌*", "肺癌", "病症", "检验检查");

        longPress(row(list, "肝癌*"));
        // The dialog for the primary disease offers no set option.
        assertNull(ShadowDialog.getLatestDialog().findViewById(R.id.tv_set));
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.tv_delete));
        waitToast("删除成功");
        waitRows(list, "当前疾病 *表示主疾病", "肺癌", "病症", "检验检查");

        longPress(row(list, "肺癌"));
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.tv_delete));
        waitToast("删除成功");
        // With no disease left, the header text changes to offer adding a primary.
        waitRows(list, "当前疾病 添加主疾病", "病症", "检验检查");
        assertTrue(me.get("/app/Patient/MyCondition").contains("\"Data\":[]"));
    }

    /** The symptom title opens the symptom search; a tapped one becomes the account's. */
    @Test
    public void addSymptomFromSearch() throws Throwable {
        Activity list = openList();
        tap(row(list, "病症"));
        Activity add = follow(list);
        ((EditText) add.findViewById(R.id.et_symptom)).setText("失眠");
        tap(add.findViewById(R.id.tv_search_content));
        waitFor(() -> rows(add).contains("失眠"));
        tap(row(add, "失眠").findViewById(R.id.tv_name));
        waitFor(add::isFinishing);
        waitRows(list, "当前疾病 *表示主疾病", "肺癌*", "病症", "失眠", "检验检查");
        assertTrue(me.get("/api/Patient/MySymptom").contains("\"SymptomName\":\"失眠\""));
    }

    /** A long-press deletes a symptom or an exam item, and opens neither its chart nor its records. */
    @Test
    public void deleteSymptomAndExamItem() throws Throwable {
        account();
        me.postForm("/api/Patient/MySymptom", "SymptomID=3");
        me.postForm("/api/Patient/MyExamItem", "ExamItemID=2");
        Activity list = openList("当前疾病 *表示主疾病", "肺癌*", "病症", "疲劳", "检验检查", "血红蛋白");

        longPress(row(list, "疲劳"));
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.tv_delete));
        waitToast("删除成功");
        waitRows(list, "当前疾病 *表示主疾病", "肺癌*", "病症", "检验检查", "血红蛋白");

        longPress(row(list, "血红蛋白"));
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.tv_delete));
        waitToast("删除成功");
        waitRows(list, "当前疾病 *表示主疾病", "肺癌*", "病症", "检验检查");

        // Neither long-press started an intent, so neither the chart screen nor the records screen
        // opened.
        assertNull(shadowOf(list).getNextStartedActivity());
        assertTrue(me.get("/api/Patient/MySymptom").contains("\"Data\":[]"));
        assertTrue(me.get("/api/Patient/MyExamItem").contains("\"Data\":[]"));
    }

    /** The older condition page (SymptomExamListFragment): a long-press asks to delete, and opens nothing. */
    @Test
    public void olderPageLongPressOpensNothing() throws Throwable {
        account();
        me.postForm("/api/Patient/MySymptom", "SymptomID=3");
        me.postForm("/api/Patient/MyExamItem", "ExamItemID=2");
        FragmentActivity page = open(FragmentActivity.class, new Intent());
        // commitNow attaches the fragment synchronously in a plain FragmentActivity, outside the
        // app's container activities.
        page.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new SymptomExamListFragment()).commitNow();
        ViewGroup symptoms = page.findViewById(R.id.ll_symptomList), exams = page.findViewById(R.id.ll_checkList);
        waitFor(() -> symptoms.getChildCount() == 1 && exams.getChildCount() == 2); // the exam item and a bottom spacer
        longPress(symptoms.getChildAt(0).findViewById(R.id.rl_symptom));
        longPress(exams.getChildAt(0).findViewById(R.id.rl_symptom));
        assertNull(shadowOf(page).getNextStartedActivity());
    }

    /** The disease and exam searches: a reply that is not a list says the search failed and leaves no stale rows. */
    @Test
    public void failedSearchLeavesNoStaleRows() throws Throwable {
        Activity list = openList();
        // Each entry holds the title row to tap, the keyword, and a result expected from the
        // normal reply.
        for (String[] s : new String[][]{{"当前疾病 *表示主疾病", "胃", "胃癌"}, {"检验检查", "白细胞", "白细胞计数"}}) {
            tap(row(list, s[0]));
            Activity search = follow(list);
            EditText keyword = search.findViewById(R.id.et_search);
            keyword.setText(s[1]);
            keyword.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
            waitFor(() -> rows(search).contains(s[2]));
            // The repeated search gets SERVER_ERROR and must clear the earlier results; useServer
            // restores normal replies for the next pass.
            useReply(SERVER_ERROR);
            keyword.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
            waitFor(() -> !search.findViewById(R.id.progressBar).isShown());
            // rows also returns empty when the RecyclerView is hidden, so either a hidden list or
            // an emptied one passes.
            assertEquals(Arrays.asList(), rows(search));
            assertEquals("搜索失败", ShadowToast.getTextOfLatestToast());
            useServer();
        }
    }

    /** The exam title opens the item search, then the value and date form; the item is listed with it. */
    @Test
    public void addExamItemWithFirstResult() throws Throwable {
        Activity list = openList();
        tap(row(list, "检验检查"));
        Activity search = follow(list);
        ((EditText) search.findViewById(R.id.et_search)).setText("白细胞");
        // This screen searches through ll_search_submit; the picked item opens the value and date
        // form within the same activity.
        tap(search.findViewById(R.id.ll_search_submit));
        waitFor(() -> rows(search).contains("白细胞计数"));
        tap(row(search, "白细胞计数").findViewById(R.id.tv_name));
        ((EditText) search.findViewById(R.id.et_input)).setText("5.6");
        // The month here counts from one: 2024, 1, 15 is saved as 2024-01-15T00:00:00.
        pickDate(search, 2024, 1, 15);
        tap(search.findViewById(R.id.iv_titleBar_right));
        waitToast(search.getString(R.string.save_success));
        assertTrue(search.isFinishing());
        waitRows(list, "当前疾病 *表示主疾病", "肺癌*", "病症", "检验检查", "白细胞计数");
        String items = me.get("/api/Patient/MyExamItem");
        assertTrue(items, items.contains("\"LastResult\":\"5.6\",\"LastExamTime\":\"2024-01-15T00:00:00\""));
    }

    /** An exam row opens its records, newest first; "+" adds one on a picked date; a long-press deletes one. */
    @Test
    public void examRecordsListAddDelete() throws Throwable {
        account();
        // Two results for exam item 4, which the list shows as CEA, seeded in the opposite of the
        // expected display order.
        me.postJson("/app/Patient/MyExamResult", "{\"ExamItemID\":4,\"Result\":\"3.1\",\"ExamTime\":\"2024-02-01\"}");
        me.postJson("/app/Patient/MyExamResult", "{\"ExamItemID\":4,\"Result\":\"4.5\",\"ExamTime\":\"2024-04-01\"}");
        Activity list = openList("当前疾病 *表示主疾病", "肺癌*", "病症", "检验检查", "CEA");
        tap(row(list, "CEA"));
        Activity records = follow(list);
        waitFor(() -> rows(records).size() == 2);
        assertEquals(Arrays.asList("2024-04-01 4.5ng/mL", "2024-02-01 3.1ng/mL"), rows(records));

        // The right title button adds a record, and its form shows the item's unit.
        tap(records.findViewById(R.id.iv_titleBar_right));
        assertEquals("ng/mL", ((TextView) records.findViewById(R.id.tv_unit)).getText().toString());
        ((EditText) records.findViewById(R.id.et_input)).setText("3.8");
        pickDate(records, 2024, 3, 5);
        tap(records.findViewById(R.id.iv_titleBar_right));
        waitToast(records.getString(R.string.save_success));
        waitFor(() -> rows(records).size() == 3);
        // The new 2024-03-05 record is placed by date between the two seeded ones.
        assertEquals(Arrays.asList("2024-04-01 4.5ng/mL", "2024-03-05 3.8ng/mL", "2024-02-01 3.1ng/mL"), rows(records));

        longPress(row(records, "2024-04-01 4.5ng/mL"));
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.tv_delete));
        waitToast("删除成功");
        assertEquals(Arrays.asList("2024-03-05 3.8ng/mL", "2024-02-01 3.1ng/mL"), rows(records));
        // The records of item 4, as read back through the client, no longer contain the deleted
        // value.
        assertFalse(me.get("/api/Patient/MyExamResult/4").contains("4.5"));
    }

    // ---------------------------------------------------------------- helpers

    /** A fresh account (primary disease 肺癌), logged in in the app. */
    private void account() throws Throwable {
        // Stored in me so that later seeding and checks use the same account.
        me = newAccount();
        login(me.accountName, PASSWORD);
    }

    /** The condition list, loaded with the given rows (a fresh account's when none). */
    private Activity openList(String... rows) throws Throwable {
        // Creates an account only when none exists, which keeps an account that a test set up and
        // seeded earlier.
        if (me == null) account();
        Activity list = open(SymptomListContainerActivity.class, new Intent());
        // The default rows are a fresh account's: the header, its starred primary, and the two
        // section titles.
        waitRows(list, rows.length > 0 ? rows : new String[]{"当前疾病 *表示主疾病", "肺癌*", "病症", "检验检查"});
        return list;
    }

    private <T extends Activity> T open(Class<T> type, Intent intent) {
        // setup runs create, start, post-create, resume and visible; the controller is kept so
        // that closeScreens can close it.
        ActivityController<T> c = Robolectric.buildActivity(type, intent).setup();
        opened.add(c);
        return c.get();
    }

    /** Opens the activity that {@code from} started. */
    @SuppressWarnings("unchecked")
    private Activity follow(Activity from) throws Exception {
        // Takes the next unconsumed intent the activity started; with none, next is null and the
        // following line throws a NullPointerException.
        Intent next = shadowOf(from).getNextStartedActivity();
        // The class is loaded by name from the intent's component, and the same intent is passed
        // on so its extras reach the new screen.
        return open((Class<Activity>) Class.forName(next.getComponent().getClassName()), next);
    }

    /** The visible rows of the screen's list, each as the texts of its visible TextViews. */
    private static List<String> rows(Activity activity) {
        View decor = activity.getWindow().getDecorView();
        // A 4000-pixel-tall window lets rows beyond a phone screen's height be laid out and read.
        decor.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, 480, 4000);
        ViewGroup rv = activity.findViewById(R.id.recyclerView);
        List<String> out = new ArrayList<>();
        // A hidden RecyclerView yields no rows, so a list hidden after a failed search reads as
        // empty.
        for (int i = 0; rv.isShown() && i < rv.getChildCount(); i++) {
            // For example, a row holding two visible TextViews that read A and B gives A B once
            // trimmed.
            out.add(texts(rv.getChildAt(i)).trim());
        }
        return out;
    }

    private static String texts(View v) {
        // Invisible and gone views, together with their children, add nothing, so hidden labels
        // never appear in a row string.
        if (v.getVisibility() != View.VISIBLE) return "";
        // Each TextView's text is followed by a space, and rows trims the last one.
        if (v instanceof TextView) return ((TextView) v).getText() + " ";
        StringBuilder s = new StringBuilder();
        // A view that is neither a TextView nor a ViewGroup adds nothing.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            s.append(texts(((ViewGroup) v).getChildAt(i)));
        }
        return s.toString();
    }

    private static View row(Activity activity, String text) {
        List<String> rows = rows(activity);
        assertTrue(text + " not in " + rows, rows.contains(text));
        // The index in rows matches the child index, because while the list is shown rows adds
        // exactly one entry per child.
        return ((ViewGroup) activity.findViewById(R.id.recyclerView)).getChildAt(rows.indexOf(text));
    }

    private static void waitRows(Activity activity, String... expected) {
        List<String> want = Arrays.asList(expected);
        try {
            waitFor(() -> rows(activity).equals(want));
        } catch (AssertionError e) {
            // If the wait fails with an AssertionError, assertEquals is run instead so the failure
            // shows the wanted rows next to the actual ones.
            assertEquals(want, rows(activity));
        }
    }

    private static void waitToast(String text) {
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
        // Clearing after a match stops a later wait for the same text from passing on this old
        // toast.
        ShadowToast.reset();
    }

    /** A click, spaced from the previous one as a user's are (xUtils drops @Event clicks within 300 ms). */
    private static void tap(View v) throws InterruptedException {
        Thread.sleep(350);
        // performClick must return true, meaning a click listener ran; idling the main looper then
        // runs the work the click posted.
        assertTrue(v.performClick());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A finger held on the view past the long-press timeout, then lifted. */
    private static void longPress(View v) {
        long t = SystemClock.uptimeMillis();
        // A DOWN event at (2, 2), inside the view, starts the platform's long-press timer.
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 2, 2, 0));
        // Advances one second of main-looper time, past the long-press timeout, so the long-press
        // callback fires before the finger lifts.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // Uses the same down time as the DOWN event so that both form one gesture.
        v.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 2, 2, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Picks a date through the form's date editor (InputTextFragment) and comes back to the form. */
    private static void pickDate(Activity activity, int year, int month, int day) throws InterruptedException {
        // Opens the date editor from the form's begin-time button.
        tap(activity.findViewById(R.id.iv_edit_beginTime));
        ((DatePicker) activity.findViewById(R.id.datePicker)).updateDate(year, month - 1, day);
        // Confirming returns to the form, whose tv_begin_time must show the date unpadded; for
        // example, 2024, 3, 5 calls updateDate(2024, 2, 5) and shows 2024-3-5.
        tap(activity.findViewById(R.id.iv_titleBar_right));
        assertEquals(year + "-" + month + "-" + day,
                ((TextView) activity.findViewById(R.id.tv_begin_time)).getText().toString());
    }
}
