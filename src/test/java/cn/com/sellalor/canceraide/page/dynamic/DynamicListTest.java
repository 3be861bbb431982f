/*
 * Tests the feed list. It covers cards per update type, switching between all and own updates,
 * pull refresh and paging at the end of the list. It also covers likes, hiding and deleting
 * through the card menu, holder reuse across rows, recreation of the activity, and parcel round
 * trips of the feed beans. Accounts and their updates are seeded through StandInClient before
 * login, and the server lists the newest first, so a newly created account's updates lead the all
 * feed. Public helpers open the feed, find the list, bind or lay out rows and open a card's menu;
 * CommentTest uses them too.
 */
package cn.com.sellalor.canceraide.page.dynamic;

import android.app.Activity;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import cn.com.sellalor.canceraide.AppTest;
import cn.com.sellalor.canceraide.R;
import cn.com.sellalor.canceraide.StandInClient;
import cn.com.sellalor.canceraide.entity.NewDynamicConditionBean;
import cn.com.sellalor.canceraide.entity.NewDynamicTreatmentBean;
import cn.com.sellalor.canceraide.entity.NewMoodDynamicBean;
import cn.com.sellalor.canceraide.entity.NewRegisterDynamicBean;
import cn.com.sellalor.canceraide.entity.NewSymptomDynamicBean;
import cn.com.sellalor.canceraide.entity.PhotoAttachmentBean;
import cn.com.sellalor.canceraide.page.activity.ContainerActivity;
import cn.com.sellalor.canceraide.page.activity.DynamicListContainerActivity;
import cn.com.sellalor.canceraide.page.activity.HomeActivity;
import cn.com.sellalor.canceraide.page.comment.CommentCountViewHolder;
import cn.com.sellalor.canceraide.page.dynamic.viewholder.BaseViewHolder;
import cn.com.sellalor.canceraide.page.dynamic.viewholder.DefaultNoPicViewHolder;
import cn.com.sellalor.canceraide.page.dynamic.viewholder.ProgressViewHolder;
import cn.com.sellalor.canceraide.page.dynamic.viewholder.SymptomNoPicViewHolder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class DynamicListTest extends AppTest {

    /** Opens the feed the way the user does: the home page's 动态 entry. */
    public static Activity openFeed() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        try { Thread.sleep(350); } catch (InterruptedException e) { throw new RuntimeException(e); } // xUtils drops a click 300 ms after another
        home.findViewById(R.id.ll_dynamic).performClick();
        Activity feed = Robolectric.buildActivity(DynamicListContainerActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        // A fresh feed shows the refresh spinner while loading, so waiting for it to stop and for
        // at least one row keeps callers from reading an empty list.
        waitFor(() -> !refreshing(feed) && list(feed).getAdapter().getItemCount() > 0);
        return feed;
    }

    public static RecyclerView list(Activity a) {
        return (RecyclerView) a.findViewById(R.id.recyclerView);
    }

    static boolean refreshing(Activity a) {
        return ((SwipeRefreshLayout) a.findViewById(R.id.swipeRefreshLayout)).isRefreshing();
    }

    /** A holder bound to the row at pos, as the list would show it (on screen or not). */
    public static RecyclerView.ViewHolder card(RecyclerView rv, int pos) {
        RecyclerView.Adapter a = rv.getAdapter();
        // The adapter's public createViewHolder and bindViewHolder give a holder even for rows far
        // beyond the screen; the holder is not attached to the list.
        RecyclerView.ViewHolder h = a.createViewHolder(rv, a.getItemViewType(pos));
        a.bindViewHolder(h, pos);
        return h;
    }

    /** The row at pos as the list shows it, laid out. */
    public static RecyclerView.ViewHolder shown(RecyclerView rv, int pos) {
        layout(rv);
        // Returns null when pos lies outside the 800 px laid-out area, so callers use it only for
        // rows near the top.
        return rv.findViewHolderForAdapterPosition(pos);
    }

    static void layout(RecyclerView rv) {
        // Exact 480 × 800 specs give RecyclerView a real size, which it needs before it creates
        // child views.
        rv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 480, 800);
    }

    public static String text(View v) {
        return ((TextView) v).getText().toString();
    }

    static String dynamic(RecyclerView rv, int pos) {
        return text(card(rv, pos).itemView.findViewById(R.id.tv_dynamic));
    }

    /** The client's own update at index i of its "mine" feed, as the stand-in gives it to the client. */
    public static JSONObject ownUpdate(StandInClient c, int i) throws Exception {
        // First page of 20 of the account's own updates, newest first, so index 0 is the latest.
        return new JSONObject(c.get("/api/Patient/MyUpdates?currentPage=0&pageSize=20&accountID=" + c.accountId))
                .getJSONArray("Data").getJSONObject(i);
    }

    /** Opens the "⋯" menu and taps an entry it offers. */
    public static void menu(View shape, int item) throws Exception {
        shape.performClick();
        // The menu is a dialog shown after the click; the wait also needs isShowing because a
        // dialog from an earlier step may still be the latest.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        View entry = ShadowDialog.getLatestDialog().findViewById(item);
        // An entry the menu hides for this card fails here rather than being clicked.
        assertEquals(View.VISIBLE, entry.getVisibility());
        Thread.sleep(350);
        entry.performClick();
    }

    @Test
    public void feedShowsCardsPerTypeSwitchesAndRefreshes() throws Throwable {
        StandInClient me = newAccount();
        // Four updates for me besides condition and registration: a mood, a treatment, then two
        // symptom logs a day apart.
        me.postForm("/api/Patient/Instantme/Image", "FeelingCode=2&FeelingWhy=hello");
        me.postForm("/api/Patient/MyTreatment", "TreatmentID=3");
        String log = "/api/Patient/MySymptom/Log", sev = "{\"SymptomID\":%d,\"SelectedServerityID\":%d}";
        // Earlier log: symptom 1 at 102 and symptom 2 at 104.
        me.postJson(log, "{\"LogTime\":\"2024-3-1\",\"MySymptomLogs\":[" + String.format(sev + "," + sev, 1, 102, 2, 104) + "]}");
        // Later log: symptom 1 at 104, symptom 2 at 102, and symptom 3 new at 103.
        me.postJson(log, "{\"LogTime\":\"2024-3-2\",\"MySymptomLogs\":[" + String.format(sev + "," + sev + "," + sev, 1, 104, 2, 102, 3, 103) + "]}");
        StandInClient other = newAccount();
        login(me.accountName, PASSWORD);

        Activity feed = openFeed(); // 全部动态: the newest account first
        TextView title = (TextView) feed.findViewById(R.id.btn_titleBar_title);
        assertEquals("全部动态", text(title));
        RecyclerView rv = list(feed);
        // other was created last, so its condition update heads the all feed.
        assertEquals(other.accountName + "   更新了:  肺癌", dynamic(rv, 0));

        Thread.sleep(350);
        title.performClick(); // the title's popup: my updates only
        int[] told = noticedCount(rv.getAdapter());
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.tv_my_dynamic).performClick();
        assertEquals(me.accountName, text(title));
        assertEquals(0, told[0]); // emptied at once
        // Six own updates, newest first: later log, earlier log, treatment, mood, condition,
        // registration.
        waitFor(() -> !refreshing(feed) && rv.getAdapter().getItemCount() == 6);
        SymptomNoPicViewHolder symptom = (SymptomNoPicViewHolder) card(rv, 0);
        // Row 0 compares the later log with the earlier one: symptom 1 rose 102→104 (worse, 恶心),
        // symptom 3 is new (疲劳), and symptom 2 fell 104→102 (alleviated, 呕吐).
        assertEquals("加重 恶心 新出现 疲劳 缓解 呕吐", text(symptom.tv_worse_tag) + " " + text(symptom.tv_worse) + " "
                + text(symptom.tv_new_tag) + " " + text(symptom.tv_new) + " " + text(symptom.tv_alleviate_tag) + " " + text(symptom.tv_alleviate));
        assertEquals(View.VISIBLE, symptom.rl_alleviate.getVisibility());
        SymptomNoPicViewHolder firstLog = (SymptomNoPicViewHolder) card(rv, 1);
        // The first log has nothing to compare with, so both its symptoms are new and the worse
        // row is hidden.
        assertEquals(View.GONE, firstLog.rl_worse.getVisibility());
        assertEquals("恶心、呕吐", text(firstLog.tv_new));
        assertEquals(me.accountName + "   开始使用:  紫杉醇", dynamic(rv, 2));
        assertEquals(me.accountName + "  感觉很好 hello", text(((BaseViewHolder) card(rv, 3)).tv_name) + " " + dynamic(rv, 3));
        assertEquals(me.accountName + "   更新了:  肺癌", dynamic(rv, 4));
        assertEquals(me.accountName + "   " + feed.getString(R.string.register_dynamic), dynamic(rv, 5));

        me.postForm("/api/Patient/Instantme/Image", "FeelingCode=-2&FeelingWhy=later");
        SwipeRefreshLayout swipe = (SwipeRefreshLayout) feed.findViewById(R.id.swipeRefreshLayout);
        // The listener is fetched by reflection and called as a pull gesture would, without
        // simulating a swipe.
        ReflectionHelpers.<SwipeRefreshLayout.OnRefreshListener>getField(swipe, "mListener").onRefresh(); // pulled
        waitFor(() -> rv.getAdapter().getItemCount() == 7);
        // The new mood shows as row 0 with its text only.
        assertEquals("later", dynamic(rv, 0));
    }

    @Test
    public void scrollingToTheEndAppendsTheNextPageOnly() throws Throwable {
        StandInClient me = newAccount();
        // 22 moods plus the condition and registration make 24 own updates: a full first page of
        // 20 and 4 more.
        for (int i = 0; i < 22; i++) {
            me.postForm("/api/Patient/Instantme/Image", "FeelingCode=0&FeelingWhy=m" + i);
        }
        login(me.accountName, PASSWORD);
        RuntimeEnvironment.getApplication().getSharedPreferences("kdo", 0).edit().putInt("kdlt", 1).commit(); // start on "mine"
        Activity feed = openFeed();
        RecyclerView rv = list(feed);
        assertEquals(20, rv.getAdapter().getItemCount());
        String registered = me.accountName + "   " + feed.getString(R.string.register_dynamic);
        int[] told = noticedCount(rv.getAdapter());

        layout(rv);
        rv.scrollBy(0, 1000000);
        // Reaching the end appends a ProgressViewHolder row at once, before the next page answers.
        assertEquals(21, rv.getAdapter().getItemCount()); // the spinner row while page 1 loads
        waitFor(() -> rv.getAdapter().getItemCount() == 24 && !(card(rv, 23) instanceof ProgressViewHolder));
        assertEquals(24, told[0]);
        // Page one holds m1, m0, the condition and the registration, so m0 is row 21 and the
        // registration row 23.
        assertEquals("m0", dynamic(rv, 21));
        assertEquals(registered, dynamic(rv, 23));

        layout(rv);
        System.setProperty("https.proxyPort", "1"); // page 2 fails: its spinner row goes
        rv.scrollBy(0, 1000000); // shows the appended rows
        // The spinner row appears (25) and is removed again (24) with nothing appended, and the
        // announced count stays 24.
        assertEquals(25, rv.getAdapter().getItemCount());
        waitFor(() -> rv.getAdapter().getItemCount() == 24);
        // Restores the server for the next request.
        useServer();
        assertEquals(24, told[0]);

        layout(rv);
        // Scrolling up first lets the next scroll down reach the end again and trigger another
        // load.
        rv.scrollBy(0, -100);
        rv.scrollBy(0, 1000000); // asks past the last page
        // The page past the last returns no rows, so only the spinner comes and goes.
        assertEquals(25, rv.getAdapter().getItemCount());
        layout(rv);
        waitFor(() -> rv.getAdapter().getItemCount() == 24);
        assertEquals(24, told[0]);
        // After layout, the last bound row is the registration card and is also the list's last
        // child, so no stale row remains below it.
        View last = shown(rv, 23).itemView;
        assertEquals(rv.getChildAt(rv.getChildCount() - 1), last);
        assertEquals(registered, text(last.findViewById(R.id.tv_dynamic)));
    }

    @Test
    public void likeAndUnlikeFromCardAndCommentPage() throws Throwable {
        StandInClient me = newAccount();
        StandInClient other = newAccount();
        login(me.accountName, PASSWORD);
        Activity feed = openFeed();
        RecyclerView rv = list(feed);
        // other is the newest account, so row 0 is its condition update.
        BaseViewHolder card = (BaseViewHolder) shown(rv, 0); // other's condition update
        card.chb_like.performClick();
        // The card's count changes at once; the server's count is waited for separately.
        assertEquals("1", text(card.tv_like_count));
        // ownUpdate re-reads the server each time the wait polls.
        waitFor(() -> ownUpdate(other, 0).getInt("MarkHelpfulCount") == 1);
        assertTrue(other.get("/api/Notification/MyUpdate").contains(me.accountName + " 赞了你的动态"));

        card.layout_cardView.performClick();
        ContainerActivity page = Robolectric.buildActivity(ContainerActivity.class, shadowOf(feed).getNextStartedActivity()).setup().get();
        // Row 1 of the comment page is the count row, which shows the like state set from the
        // feed.
        CommentCountViewHolder count = (CommentCountViewHolder) shown((RecyclerView) page.findViewById(R.id.recyclerView_comment_list), 1);
        assertTrue(count.chb_like.isChecked());
        count.chb_like.performClick();
        // Zero likes shows an empty count rather than "0".
        assertEquals("", text(count.tv_like_count));
        waitFor(() -> ownUpdate(other, 0).getInt("MarkHelpfulCount") == 0);

        // a card shown for my own update (no like box) and then reused for other's can be liked again
        RecyclerView.ViewHolder reused = card(rv, 2);
        assertFalse(((BaseViewHolder) reused).chb_like.isEnabled());
        // Rebinding the same holder to row 0 must re-enable the box rather than keep the state
        // from the own row.
        rv.getAdapter().bindViewHolder(reused, 0);
        assertTrue(((BaseViewHolder) reused).chb_like.isEnabled());
    }

    @Test
    public void hideOthersAndDeleteOwnFromCardMenu() throws Throwable {
        StandInClient me = newAccount();
        me.postForm("/api/Patient/Instantme/Image", "FeelingCode=1&FeelingWhy=mine");
        StandInClient other = newAccount();
        login(me.accountName, PASSWORD);
        // IDs are taken before acting, so the server checks below can name them.
        int hiddenId = ownUpdate(other, 0).getInt("ID");
        int deletedId = ownUpdate(me, 0).getInt("ID");
        Activity feed = openFeed();
        RecyclerView rv = list(feed);
        // Rows: other's condition, other's registration, my mood, my condition, my registration.
        int rows = rv.getAdapter().getItemCount();

        menu(((BaseViewHolder) shown(rv, 0)).iv_shape, R.id.rl_hide); // other's condition update
        waitFor(() -> "隐藏成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(rows - 1, rv.getAdapter().getItemCount());
        // After hiding, other's registration moves up to row 0.
        assertEquals(other.accountName + "   " + feed.getString(R.string.register_dynamic), dynamic(rv, 0));
        // The trailing comma in the "ID":n pattern keeps, say, id 1 from matching inside id 12.
        assertFalse(me.get("/api/Patient/MyUpdates?currentPage=0&pageSize=20&mode=1&accountID=" + me.accountId).contains("\"ID\":" + hiddenId + ","));

        // Row 1 is now my mood.
        menu(((BaseViewHolder) shown(rv, 1)).iv_shape, R.id.rl_delete); // my mood
        waitFor(() -> "删除成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(rows - 2, rv.getAdapter().getItemCount());
        // The test expects the lookup by the deleted id to answer with ResultCode 1.
        assertTrue(me.get("/api/Patient/MyUpdates?MyUpdateID=" + deletedId).contains("\"ResultCode\":1"));
    }

    @Test
    public void cardReusedBetweenMoodAndNotedConditionShowsEachOwnText() throws Throwable {
        StandInClient me = newAccount();
        // Attaches a note to my condition update, which is index 0 because the mood does not exist
        // yet.
        me.postJson("/api/Patient/Comment", "{\"MyUpdateID\":" + ownUpdate(me, 0).getInt("ID") // the condition's note
                + ",\"BizRecordType\":\"KM.PatientsLikeMe.Persistence.MyCondition\",\"CommentContent\":\"note\"}");
        me.postForm("/api/Patient/Instantme/Image", "FeelingCode=1&FeelingWhy=");
        login(me.accountName, PASSWORD);
        RuntimeEnvironment.getApplication().getSharedPreferences("kdo", 0).edit().putInt("kdlt", 1).commit(); // "mine"
        RecyclerView rv = list(openFeed());
        // In the own feed, the empty mood is row 0 and the noted condition row 1.
        DefaultNoPicViewHolder card = (DefaultNoPicViewHolder) card(rv, 0); // the mood, no text
        // Binding the mood's holder to the condition must show its note; binding back must hide
        // the description again, so no view state leaks between rows.
        rv.getAdapter().bindViewHolder(card, 1);
        assertEquals(View.VISIBLE, card.tv_dynamic.getVisibility());
        assertEquals(View.VISIBLE, card.itemView.findViewById(R.id.ll_description).getVisibility());
        rv.getAdapter().bindViewHolder(card, 0);
        assertEquals(View.GONE, card.itemView.findViewById(R.id.ll_description).getVisibility());
    }

    @Test
    public void recreatedFeedKeepsOneList() {
        ActivityController<DynamicListContainerActivity> c = Robolectric.buildActivity(DynamicListContainerActivity.class).setup();
        // recreate destroys and rebuilds the activity; a single fragment afterwards means the
        // restored fragment was not joined by a second one.
        c.recreate();
        assertEquals(1, c.get().getSupportFragmentManager().getFragments().size());
    }

    @SuppressWarnings("unchecked")
    static <T extends Parcelable> T reparcel(String json, Class<T> type) throws Exception {
        Parcel p = Parcel.obtain();
        // Gson fills the bean from the JSON fields, and writeToParcel then writes what the bean
        // keeps.
        new Gson().fromJson(json, type).writeToParcel(p, 0);
        // The position must be rewound to 0, or reading starts past the written data.
        p.setDataPosition(0);
        // CREATOR is the static field Parcelable requires; reflection fetches it for whichever
        // type is passed in.
        return ((Parcelable.Creator<T>) type.getField("CREATOR").get(null)).createFromParcel(p);
    }

    @Test
    public void recordsKeepMentionsAndPicturesKeepCommentIdThroughAParcel() throws Exception {
        String json = "{\"CommentContent\":\"@a hi\",\"MyCommentMentionedAccounts\":[{\"AccountID\":7,\"UserName\":\"a\"}]}";
        // The mention list, with account id 7, must survive the round trip for each of the five
        // bean types.
        assertEquals(7, reparcel(json, NewDynamicConditionBean.class).getCommentMentionedAccounts().get(0).getAccountID());
        assertEquals(7, reparcel(json, NewDynamicTreatmentBean.class).getCommentMentionedAccounts().get(0).getAccountID());
        assertEquals(7, reparcel(json, NewMoodDynamicBean.class).getCommentMentionedAccounts().get(0).getAccountID());
        assertEquals(7, reparcel(json, NewSymptomDynamicBean.class).getCommentMentionedAccounts().get(0).getAccountID());
        assertEquals(7, reparcel(json, NewRegisterDynamicBean.class).getCommentMentionedAccounts().get(0).getAccountID());
        // A photo attachment keeps its comment id, 9, through the parcel.
        assertEquals(9, reparcel("{\"ID\":3,\"MyCommentID\":9}", PhotoAttachmentBean.class).getMyCommentID());
    }
}
