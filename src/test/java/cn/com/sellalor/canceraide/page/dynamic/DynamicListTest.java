package cn.com.sellalor.canceraide.page.dynamic;

import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import cn.com.sellalor.canceraide.AppTest;
import cn.com.sellalor.canceraide.R;
import cn.com.sellalor.canceraide.StandInClient;
import cn.com.sellalor.canceraide.page.activity.ContainerActivity;
import cn.com.sellalor.canceraide.page.activity.DynamicListContainerActivity;
import cn.com.sellalor.canceraide.page.activity.HomeActivity;
import cn.com.sellalor.canceraide.page.comment.CommentCountViewHolder;
import cn.com.sellalor.canceraide.page.dynamic.viewholder.DefaultNoPicViewHolder;
import cn.com.sellalor.canceraide.page.dynamic.viewholder.SymptomNoPicViewHolder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class DynamicListTest extends AppTest {

    /** Opens the feed the way the user does: the home page's 动态 entry. */
    public static DynamicListContainerActivity openFeed() throws Exception {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(R.id.ll_dynamic).performClick();
        Intent next = shadowOf(home).getNextStartedActivity();
        DynamicListContainerActivity feed = Robolectric.buildActivity(DynamicListContainerActivity.class, next).setup().get();
        waitFor(() -> !refreshing(feed) && list(feed).getAdapter().getItemCount() > 0);
        return feed;
    }

    public static RecyclerView list(android.app.Activity a) {
        return (RecyclerView) a.findViewById(R.id.recyclerView);
    }

    public static boolean refreshing(android.app.Activity a) {
        return ((SwipeRefreshLayout) a.findViewById(R.id.swipeRefreshLayout)).isRefreshing();
    }

    /** A bound holder for the row at pos, as the list would show it. */
    public static RecyclerView.ViewHolder card(RecyclerView rv, int pos) {
        RecyclerView.Adapter a = rv.getAdapter();
        RecyclerView.ViewHolder h = a.createViewHolder(rv, a.getItemViewType(pos));
        a.bindViewHolder(h, pos);
        return h;
    }

    public static String text(View v) {
        return ((TextView) v).getText().toString();
    }

    @Test
    public void feedShowsCardsPerTypeSwitchesAndRefreshes() throws Throwable {
        StandInClient me = newAccount();
        me.postForm("/api/Patient/Instantme/Image", "FeelingCode=2&FeelingWhy=hello");
        me.postForm("/api/Patient/MyTreatment", "TreatmentID=3");
        me.postJson("/api/Patient/MySymptom/Log", "{\"LogTime\":\"2024-03-01\",\"MySymptomLogs\":["
                + "{\"SymptomID\":1,\"SelectedServerityID\":102},{\"SymptomID\":2,\"SelectedServerityID\":104}]}");
        me.postJson("/api/Patient/MySymptom/Log", "{\"LogTime\":\"2024-03-02\",\"MySymptomLogs\":[{\"SymptomID\":1,"
                + "\"SelectedServerityID\":104},{\"SymptomID\":2,\"SelectedServerityID\":102},{\"SymptomID\":3,\"SelectedServerityID\":103}]}");
        StandInClient other = newAccount(); // somebody else, seen only in 全部动态
        login(me.accountName, PASSWORD);

        DynamicListContainerActivity feed = openFeed();
        Button title = (Button) feed.findViewById(R.id.btn_titleBar_title);
        assertEquals("全部动态", title.getText().toString());
        RecyclerView rv = list(feed);
        assertTrue(rv.getAdapter().getItemCount() > 6);
        assertTrue(text(((DefaultNoPicViewHolder) card(rv, 0)).tv_dynamic).startsWith(other.accountName + " "));

        // my updates only, through the title's popup
        title.performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.tv_my_dynamic).performClick();
        assertEquals(me.accountName, title.getText().toString());
        waitFor(() -> !refreshing(feed) && rv.getAdapter().getItemCount() == 6);
        SymptomNoPicViewHolder symptom = (SymptomNoPicViewHolder) card(rv, 0);
        assertEquals("恶心", text(symptom.tv_worse));
        assertEquals("疲劳", text(symptom.tv_new));
        assertEquals("呕吐", text(symptom.tv_alleviate));
        assertEquals(View.VISIBLE, symptom.rl_worse.getVisibility());
        assertEquals(View.VISIBLE, symptom.rl_new.getVisibility());
        assertEquals(View.VISIBLE, symptom.rl_alleviate.getVisibility());
        SymptomNoPicViewHolder firstLog = (SymptomNoPicViewHolder) card(rv, 1);
        assertEquals(View.GONE, firstLog.rl_worse.getVisibility());
        assertEquals("恶心、呕吐", text(firstLog.tv_new));
        assertEquals(me.accountName + "   开始使用:  紫杉醇", text(((DefaultNoPicViewHolder) card(rv, 2)).tv_dynamic));
        DefaultNoPicViewHolder mood = (DefaultNoPicViewHolder) card(rv, 3);
        assertEquals(me.accountName + "  感觉很好", text(mood.tv_name));
        assertEquals("hello", text(mood.tv_dynamic));
        assertEquals(me.accountName + "   更新了:  肺癌", text(((DefaultNoPicViewHolder) card(rv, 4)).tv_dynamic));
        assertEquals(me.accountName + "   " + feed.getString(R.string.register_dynamic),
                text(((DefaultNoPicViewHolder) card(rv, 5)).tv_dynamic));

        // pull to refresh reloads
        me.postForm("/api/Patient/Instantme/Image", "FeelingCode=-2&FeelingWhy=later");
        SwipeRefreshLayout swipe = (SwipeRefreshLayout) feed.findViewById(R.id.swipeRefreshLayout);
        SwipeRefreshLayout.OnRefreshListener pull = ReflectionHelpers.getField(swipe, "mListener");
        pull.onRefresh();
        waitFor(() -> rv.getAdapter().getItemCount() == 7);
        assertEquals(me.accountName + "  感觉很不好", text(((DefaultNoPicViewHolder) card(rv, 0)).tv_name));
    }

    /** Scrolls the list to its end, as a fling would, and lets the answers in. */
    public static void scrollToEnd(RecyclerView rv) {
        layout(rv);
        rv.scrollBy(0, 1000000);
    }

    public static void layout(RecyclerView rv) {
        rv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 480, 800);
    }

    @Test
    public void scrollingToTheEndAppendsTheNextPageOnly() throws Throwable {
        StandInClient me = newAccount();
        for (int i = 0; i < 22; i++) {
            me.postForm("/api/Patient/Instantme/Image", "FeelingCode=0&FeelingWhy=m" + i);
        }
        login(me.accountName, PASSWORD);
        RuntimeEnvironment.getApplication().getSharedPreferences("kdo", 0).edit().putInt("kdlt", 1).commit();
        DynamicListContainerActivity feed = openFeed();
        RecyclerView rv = list(feed);
        assertEquals(20, rv.getAdapter().getItemCount());

        scrollToEnd(rv);
        assertEquals(21, rv.getAdapter().getItemCount()); // the spinner row while page 1 loads
        waitFor(() -> rv.getAdapter().getItemCount() == 24 && card(rv, 23) instanceof DefaultNoPicViewHolder);
        assertEquals("m0", text(((DefaultNoPicViewHolder) card(rv, 21)).tv_dynamic));
        assertEquals(me.accountName + "   " + feed.getString(R.string.register_dynamic),
                text(((DefaultNoPicViewHolder) card(rv, 23)).tv_dynamic));

        scrollToEnd(rv); // shows the appended rows and asks past the last page: the spinner goes, nothing is added
        assertEquals(25, rv.getAdapter().getItemCount());
        layout(rv);
        waitFor(() -> rv.getAdapter().getItemCount() == 24);
        layout(rv);
        View last = rv.getChildAt(rv.getChildCount() - 1);
        assertEquals(23, rv.getChildAdapterPosition(last));
        assertEquals(me.accountName + "   " + feed.getString(R.string.register_dynamic),
                text(((DefaultNoPicViewHolder) rv.getChildViewHolder(last)).tv_dynamic));
    }

    /** The row at pos as the list shows it, laid out. */
    public static RecyclerView.ViewHolder shown(RecyclerView rv, int pos) {
        layout(rv);
        return rv.findViewHolderForAdapterPosition(pos);
    }

    /** The client's own update at index i of its "mine" feed, as the stand-in gives it to the client. */
    public static JSONObject ownUpdate(StandInClient c, int i) throws Exception {
        return new JSONObject(c.get("/api/Patient/MyUpdates?currentPage=0&pageSize=20&accountID=" + c.accountId))
                .getJSONArray("Data").getJSONObject(i);
    }

    @Test
    public void likeAndUnlikeFromCardAndCommentPage() throws Throwable {
        StandInClient me = newAccount();
        StandInClient other = newAccount();
        login(me.accountName, PASSWORD);
        DynamicListContainerActivity feed = openFeed();
        RecyclerView rv = list(feed);
        DefaultNoPicViewHolder card = (DefaultNoPicViewHolder) shown(rv, 0); // other's condition update
        assertTrue(text(card.tv_dynamic).startsWith(other.accountName));

        card.chb_like.performClick();
        assertEquals("1", text(card.tv_like_count));
        waitFor(() -> ownUpdate(other, 0).getInt("MarkHelpfulCount") == 1);
        assertTrue(other.get("/api/Notification/MyUpdate").contains(me.accountName + " 赞了你的动态"));

        card.layout_cardView.performClick();
        Intent comment = shadowOf(feed).getNextStartedActivity();
        assertEquals(8, comment.getIntExtra("ptk", 0));
        ContainerActivity page = Robolectric.buildActivity(ContainerActivity.class, comment).setup().get();
        RecyclerView body = (RecyclerView) page.findViewById(R.id.recyclerView_comment_list);
        CommentCountViewHolder count = (CommentCountViewHolder) shown(body, 1);
        assertTrue(count.chb_like.isChecked());
        count.chb_like.performClick();
        assertEquals("", text(count.tv_like_count));
        waitFor(() -> ownUpdate(other, 0).getInt("MarkHelpfulCount") == 0);
        count.chb_like.performClick();
        waitFor(() -> ownUpdate(other, 0).getInt("MarkHelpfulCount") == 1);
        assertEquals("1", text(count.tv_like_count));
    }

    /** An entry of the open "⋯" menu; it must be offered. */
    public static View menuItem(int id) {
        View item = ShadowDialog.getLatestDialog().findViewById(id);
        assertEquals(View.VISIBLE, item.getVisibility());
        return item;
    }

    @Test
    public void hideOthersAndDeleteOwnFromCardMenu() throws Throwable {
        StandInClient me = newAccount();
        me.postForm("/api/Patient/Instantme/Image", "FeelingCode=1&FeelingWhy=mine");
        StandInClient other = newAccount();
        login(me.accountName, PASSWORD);
        int hiddenId = ownUpdate(other, 0).getInt("ID");
        int deletedId = ownUpdate(me, 0).getInt("ID");
        DynamicListContainerActivity feed = openFeed();
        RecyclerView rv = list(feed);
        int rows = rv.getAdapter().getItemCount();

        ((DefaultNoPicViewHolder) shown(rv, 0)).iv_shape.performClick(); // other's condition update
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        menuItem(R.id.rl_hide).performClick();
        waitFor(() -> "隐藏成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(rows - 1, rv.getAdapter().getItemCount());
        assertEquals(other.accountName + "   " + feed.getString(R.string.register_dynamic),
                text(((DefaultNoPicViewHolder) shown(rv, 0)).tv_dynamic));
        assertFalse(me.get("/api/Patient/MyUpdates?currentPage=0&pageSize=20&mode=1&accountID=" + me.accountId).contains("\"ID\":" + hiddenId + ","));

        Thread.sleep(350);
        ((DefaultNoPicViewHolder) shown(rv, 1)).iv_shape.performClick(); // my mood
        waitFor(() -> ShadowDialog.getLatestDialog().isShowing());
        menuItem(R.id.rl_delete).performClick();
        waitFor(() -> "删除成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(rows - 2, rv.getAdapter().getItemCount());
        assertTrue(me.get("/api/Patient/MyUpdates?MyUpdateID=" + deletedId).contains("\"ResultCode\":1"));
    }
}
