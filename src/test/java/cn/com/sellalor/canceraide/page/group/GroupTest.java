package cn.com.sellalor.canceraide.page.group;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.squareup.okhttp.ConnectionPool;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import cn.com.sellalor.canceraide.AppTest;
import cn.com.sellalor.canceraide.R;
import cn.com.sellalor.canceraide.StandInClient;
import cn.com.sellalor.canceraide.page.activity.GroupActivity;
import cn.com.sellalor.canceraide.page.activity.GroupContainerActivity;
import cn.com.sellalor.canceraide.page.activity.HomeActivity;
import cn.com.sellalor.canceraide.page.group.filter_fragment.AgeFilterFragment;
import cn.com.sellalor.canceraide.page.group.filter_fragment.DiseaseSymptomDrugFilterFragment;
import cn.com.sellalor.canceraide.page.group.filter_fragment.GroupFilterFragment;
import cn.com.sellalor.canceraide.page.group.filter_fragment.SexFilterFragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The patient group: browsing its list types, the filter drawer, following and unfollowing. */
public class GroupTest extends AppTest {
    /**
     * The seeded accounts, in the order they head the first page.
     */
    private static final List<String> SEEDS = Arrays.asList("张三", "李四", "王五", "赵六");

    /**
     * Two tests point https.proxyPort at port 1. This runs even when they fail, so later tests
     * reach the server again.
     */
    @After
    public void restoreProxy() {
        useServer();
    }

    /** Logs the app in as a fresh account and opens the group list from the home page's tile. */
    private static GroupActivity openGroup(StandInClient me) throws Throwable {
        login(me.accountName, PASSWORD);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        clickAndSettle(home.findViewById(R.id.ll_group));
        Intent next = shadowOf(home).getNextStartedActivity();
        GroupActivity group = Robolectric.buildActivity(GroupActivity.class, next).setup().get();
        awaitList(group);
        return group;
    }

    /** Lets a refresh the activity posted start, then waits for its answer. */
    private static void awaitList(Activity group) {
        SwipeRefreshLayout swipe = group.findViewById(R.id.swipeRefreshLayout);
        // Idle first so the posted refresh has started. Otherwise isRefreshing is still false and
        // the wait would end at once.
        shadowOf(Looper.getMainLooper()).idle();
        waitFor(() -> !swipe.isRefreshing());
    }

    private static RecyclerView list(Activity group) {
        return group.findViewById(R.id.recyclerView);
    }

    /** Scrolls to the end, as the load-more row asks, and waits for the next page or its failure. */
    private static void loadNextPage(RecyclerView list) {
        // Far past any content, so the list reaches its last row and asks for more.
        list.scrollBy(0, 100000);
        waitFor(() -> list.getAdapter().getItemViewType(list.getAdapter().getItemCount() - 1) != 0);
    }

    /** The rows' names, each bound through the adapter; null for the load-more row. */
    private static List<String> names(GroupActivity group) {
        RecyclerView list = list(group);
        RecyclerView.Adapter adapter = list.getAdapter();
        List<String> names = new ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(i));
            adapter.bindViewHolder(holder, i);
            // Rows that are not GroupListViewHolder, such as the load-more row, count as null.
            names.add(holder instanceof GroupListViewHolder ? ((GroupListViewHolder) holder).tv_name.getText().toString() : null);
        }
        return names;
    }

    /** The rows the RecyclerView lays out show the adapter's rows at their positions, down to the last one. */
    private static void assertLaidOutRows(GroupActivity group, List<String> rows) {
        RecyclerView list = list(group);
        // Runs pending layout so the children match the adapter's latest notifications.
        shadowOf(Looper.getMainLooper()).idle();
        for (int i = 0; i < list.getChildCount(); i++) {
            View child = list.getChildAt(i);
            assertEquals(rows.get(list.getChildAdapterPosition(child)), ((TextView) child.findViewById(R.id.tv_name)).getText().toString());
        }
        // The last laid-out child must be the adapter's last row. If the list had not been told of
        // inserted or removed rows, it would lay out another position here.
        assertEquals(rows.size() - 1, list.getChildAdapterPosition(list.getChildAt(list.getChildCount() - 1)));
    }

    /** An xUtils @Event click: such clicks are dropped within 300 ms of the previous one. */
    private static void clickAndSettle(View view) throws InterruptedException {
        // Real time beyond the 300 ms window, so this click is not dropped after the previous one.
        Thread.sleep(350);
        // Looked up before the click. It is null on pages without a drawer, and then only the
        // looper runs.
        View drawer = view.getRootView().findViewById(R.id.drawer_layout);
        view.performClick();
        // 20 steps of 50 ms give the drawer one second of looper time.
        for (int i = 0; i < 20; i++) { // lets the drawer slide: nothing draws here, so run its frames by hand
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (drawer != null) {
                drawer.computeScroll();
            }
        }
    }

    /** Picks a list type from the title's drop-down. */
    private static void chooseType(GroupActivity group, int optionId) throws InterruptedException {
        clickAndSettle(group.findViewById(R.id.btn_titleBar_title));
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(optionId).performClick();
        list(group).scrollBy(0, -100); // the list may still be moving when the pick lands
        awaitList(group);
    }

    /** The page on top of the filter drawer. */
    private static Fragment drawerPage(GroupActivity group) {
        // Commits pending fragment transactions so the lookup sees the page just opened.
        shadowOf(Looper.getMainLooper()).idle();
        return group.getSupportFragmentManager().findFragmentById(R.id.fl_root);
    }

    private static void clickIn(GroupActivity group, int id) throws InterruptedException {
        clickAndSettle(drawerPage(group).getView().findViewById(id));
    }

    private static String drawerText(GroupActivity group, int id) {
        return ((TextView) drawerPage(group).getView().findViewById(id)).getText().toString();
    }

    /** Opens a disease / symptom / drug page from the filter drawer, searches the catalogue and picks the named entry. */
    private static void pickFromCatalogue(GroupActivity group, int rowId, String keyword, String name) throws InterruptedException {
        clickIn(group, rowId);
        assertTrue(drawerPage(group) instanceof DiseaseSymptomDrugFilterFragment);
        ((EditText) drawerPage(group).getView().findViewById(R.id.et_search)).setText(keyword);
        clickIn(group, R.id.ll_search_submit);
        RecyclerView found = drawerPage(group).getView().findViewById(R.id.recyclerView);
        // More than one entry, so the search has answered with its list rather than just a
        // placeholder.
        waitFor(() -> found.getAdapter().getItemCount() > 1);
        for (int i = 0; i < found.getAdapter().getItemCount(); i++) {
            // Every position is bound as view type 0. If no entry matches the name, nothing is
            // clicked and the check below fails.
            RecyclerView.ViewHolder holder = found.getAdapter().createViewHolder(found, 0);
            found.getAdapter().bindViewHolder(holder, i);
            TextView text = holder.itemView.findViewById(R.id.tv_name);
            if (text.getText().toString().equals(name)) {
                text.performClick();
                break;
            }
        }
        assertTrue(drawerPage(group) instanceof GroupFilterFragment);
    }

    /** The list types show their accounts, and scrolling to the end pages on until a page is empty. */
    @Test
    public void browseListTypesAndPages() throws Throwable {
        StandInClient me = newAccount();
        StandInClient last = null;
        // Twenty more accounts, so the list runs past its first page of 20.
        for (int i = 0; i < 20; i++) {
            last = newAccount();
        }
        me.postJson("/api/Account/Follow", "{\"BeFollowedAccountID\":2,\"IsFollowing\":true}"); // 李四
        GroupActivity group = openGroup(me);
        List<String> firstPage = names(group);
        assertEquals(20, firstPage.size());
        assertEquals(SEEDS, firstPage.subList(0, 4));

        RecyclerView list = list(group);
        int[] noticed = noticedCount(list.getAdapter());
        int shown;
        // Pages until a load adds no rows.
        do {
            shown = list.getAdapter().getItemCount();
            loadNextPage(list);
        } while (list.getAdapter().getItemCount() > shown);
        // The adapter must have announced every row it now holds.
        assertEquals(list.getAdapter().getItemCount(), noticed[0]);
        List<String> all = names(group);
        assertTrue(all.size() > 20);
        assertEquals(last.accountName, all.get(all.size() - 1));
        // The viewer never appears in its own list, and no account appears twice across pages.
        assertFalse(all.contains(me.accountName));
        assertEquals(all.size(), all.stream().distinct().count());
        assertLaidOutRows(group, all);

        chooseType(group, R.id.tv_new);
        assertEquals("最新患者", ((TextView) group.findViewById(R.id.btn_titleBar_title)).getText().toString());
        // The newest type lists the last created account first.
        assertEquals(last.accountName, names(group).get(0));

        chooseType(group, R.id.tv_follow);
        assertEquals(Arrays.asList("李四"), names(group));

        chooseType(group, R.id.tv_same_like_me); // me: 肺癌, as 张三 and 赵六
        List<String> similar = names(group);
        assertTrue(similar.containsAll(Arrays.asList("张三", "赵六")));
        assertFalse(similar.contains("李四") || similar.contains("王五"));
    }

    /** Age and sex from their pages; OK closes the drawer and narrows the list; clear restores it. */
    @Test
    public void filterByAgeAndSexThenClear() throws Throwable {
        GroupActivity group = openGroup(newAccount());
        List<String> full = names(group);
        DrawerLayout drawer = group.findViewById(R.id.drawer_layout);
        clickAndSettle(group.findViewById(R.id.iv_titleBar_right));
        assertTrue(drawer.isDrawerOpen(GravityCompat.END));

        clickIn(group, R.id.rl_age);
        assertTrue(drawerPage(group) instanceof AgeFilterFragment);
        clickIn(group, R.id.ll_60_70);
        // On the age and sex pages tv_titleBar_right confirms and returns. On the filter page
        // (524) it applies the filter and closes the drawer.
        clickIn(group, R.id.tv_titleBar_right);
        assertEquals("60 ~ 70", drawerText(group, R.id.tv_age));
        clickIn(group, R.id.rl_sex);
        assertTrue(drawerPage(group) instanceof SexFilterFragment);
        clickIn(group, R.id.rl_female);
        clickIn(group, R.id.tv_titleBar_right);
        assertEquals("女性", drawerText(group, R.id.tv_sex));

        clickIn(group, R.id.tv_titleBar_right);
        awaitList(group);
        assertFalse(drawer.isDrawerOpen(GravityCompat.END));
        List<String> found = names(group); // 张三 68 男, 李四 47 女, 王五 35 男, 赵六 61 女
        assertTrue(found.contains("赵六"));
        assertFalse(found.contains("张三") || found.contains("李四") || found.contains("王五"));

        // OK closed the drawer, so it is opened again before clearing.
        clickAndSettle(group.findViewById(R.id.iv_titleBar_right));
        clickIn(group, R.id.tv_clear);
        assertEquals("不限", drawerText(group, R.id.tv_age));
        clickIn(group, R.id.tv_titleBar_right);
        awaitList(group);
        // After clear, the list equals the unfiltered one row for row.
        assertEquals(full, names(group));
    }

    /** The catalogue pages: disease, symptom (its own answer format) and drug each narrow the list. */
    @Test
    public void filterByDiseaseSymptomAndDrug() throws Throwable {
        // all has both the symptom and the drug, noSymptom only the drug, noDrug only the symptom.
        // By the comments at 544 and 547, 李四 has both but lacks 肺癌. Only all matches all three
        // filters.
        StandInClient all = newAccount(), noSymptom = newAccount(), noDrug = newAccount(); // each has 肺癌
        for (StandInClient c : Arrays.asList(all, noDrug)) {
            c.postForm("/api/Patient/MySymptom", "SymptomID=7"); // 脱发, as 李四
        }
        for (StandInClient c : Arrays.asList(all, noSymptom)) {
            c.postForm("/api/Patient/MyTreatment", "TreatmentID=3"); // 紫杉醇, as 李四
        }
        // The viewer is another fresh account and is left out of its own list.
        GroupActivity group = openGroup(newAccount());
        clickAndSettle(group.findViewById(R.id.iv_titleBar_right));
        pickFromCatalogue(group, R.id.rl_disease, "肺", "肺癌");
        pickFromCatalogue(group, R.id.rl_symptom, "脱", "脱发");
        pickFromCatalogue(group, R.id.rl_drug, "紫杉", "紫杉醇");
        assertEquals("肺癌 脱发 紫杉醇", drawerText(group, R.id.tv_disease) + " " + drawerText(group, R.id.tv_symptom)
                + " " + drawerText(group, R.id.tv_drug));
        clickIn(group, R.id.tv_titleBar_right);
        awaitList(group);
        assertEquals(Arrays.asList(all.accountName), names(group));
    }

    /** The row's button follows and unfollows; the followed list shows exactly the followed accounts. */
    @Test
    public void followAndUnfollow() throws Throwable {
        StandInClient me = newAccount();
        GroupActivity group = openGroup(me);
        RecyclerView list = list(group);
        GroupListViewHolder zhangsan = (GroupListViewHolder) list.findViewHolderForAdapterPosition(0);
        assertEquals("张三", zhangsan.tv_name.getText().toString());
        assertEquals("关注", zhangsan.btn_follow.getText().toString());
        zhangsan.btn_follow.performClick();
        // The holder is looked up again because a rebind can replace the one clicked.
        waitFor(() -> ((GroupListViewHolder) list.findViewHolderForAdapterPosition(0)).btn_follow.getText().toString().equals("已关注"));

        chooseType(group, R.id.tv_follow);
        assertEquals(Arrays.asList("张三"), names(group));
        GroupListViewHolder followed = (GroupListViewHolder) list.findViewHolderForAdapterPosition(0);
        followed.btn_follow.performClick();
        waitFor(() -> ((GroupListViewHolder) list.findViewHolderForAdapterPosition(0)).btn_follow.getText().toString().equals("关注"));

        // Reloads the followed list: after unfollowing it must be empty.
        chooseType(group, R.id.tv_follow);
        assertEquals(0, names(group).size());
    }

    /** Server unreachable: a failed next page drops its progress row and keeps the rows; a failed follow says so. */
    @Test
    public void serverDownKeepsListAndFollowState() throws Throwable {
        StandInClient me = newAccount();
        for (int i = 0; i < 20; i++) {
            newAccount();
        }
        GroupActivity group = openGroup(me);
        List<String> firstPage = names(group);
        // Port 1 makes every new connection fail.
        System.setProperty("https.proxyPort", "1");
        // Pooled connections would still reach the server, so they are dropped first.
        ConnectionPool.getDefault().evictAll();

        RecyclerView list = list(group);
        int[] noticed = noticedCount(list.getAdapter());
        list.scrollBy(0, 100000);
        // The progress row appears as soon as the scroll asks for more, before the failure comes
        // back.
        assertTrue(names(group).contains(null));
        waitFor(() -> !names(group).contains(null));
        assertEquals(firstPage, names(group));
        // After the progress row is removed, the announced count must match the rows left.
        assertEquals(firstPage.size(), noticed[0]);
        assertLaidOutRows(group, firstPage);

        GroupListViewHolder row = (GroupListViewHolder) list.getChildViewHolder(list.getChildAt(0));
        row.btn_follow.performClick();
        waitFor(() -> "操作失败".equals(ShadowToast.getTextOfLatestToast()));
        // A failed follow leaves the button text unchanged.
        assertEquals("关注", row.btn_follow.getText().toString());
    }

    /** The container's list page: a next page and a failed one notify the rows they change; a recreated screen keeps one page of each. */
    @Test
    public void containerPagesAndRecreation() throws Throwable {
        StandInClient me = newAccount();
        for (int i = 0; i < 20; i++) {
            newAccount();
        }
        login(me.accountName, PASSWORD);
        ActivityController<GroupContainerActivity> container = Robolectric.buildActivity(GroupContainerActivity.class).setup();
        awaitList(container.get());
        RecyclerView list = list(container.get());
        int[] noticed = noticedCount(list.getAdapter());
        loadNextPage(list);
        assertTrue(list.getAdapter().getItemCount() > 20);
        assertEquals(list.getAdapter().getItemCount(), noticed[0]);
        System.setProperty("https.proxyPort", "1");
        ConnectionPool.getDefault().evictAll();
        loadNextPage(list);
        // A failed page also leaves the announced count equal to the rows shown.
        assertEquals(list.getAdapter().getItemCount(), noticed[0]);

        // Restored before recreating so the new pages can load.
        useServer();
        container.recreate();
        // Recreation must restore the one list fragment and must not add another. The same holds
        // for GroupActivity below.
        assertEquals(1, container.get().getSupportFragmentManager().getFragments().size());
        ActivityController<GroupActivity> group = Robolectric.buildActivity(GroupActivity.class).setup().recreate();
        assertEquals(1, group.get().getSupportFragmentManager().getFragments().size());
    }
}
