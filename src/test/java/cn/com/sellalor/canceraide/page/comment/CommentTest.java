/*
 * Exercises the comment page reached from a feed card. It adds a comment with an @-mention and a
 * picture, then edits, deletes and hides comments. Each result is checked both in the page's list
 * and on the server through StandInClient. The public static helpers picture, pickFirstPicture,
 * mention and send are user steps that click the real views and wait for the page to answer, so
 * other tests can reuse them. Row lookups and the card menu come from DynamicListTest.
 */
package cn.com.sellalor.canceraide.page.comment;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.Base64;
import android.widget.EditText;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;

import cn.com.sellalor.canceraide.AppTest;
import cn.com.sellalor.canceraide.R;
import cn.com.sellalor.canceraide.StandInClient;
import cn.com.sellalor.canceraide.page.SearchFragment;
import cn.com.sellalor.canceraide.page.activity.ContainerActivity;
import cn.com.sellalor.canceraide.page.dynamic.viewholder.BaseViewHolder;
import cn.com.sellalor.canceraide.widget.DeletePopupWindow;
import cn.com.sellalor.canceraide.widget.album.PickOrTakeImageActivity;

import static cn.com.sellalor.canceraide.page.dynamic.DynamicListTest.list;
import static cn.com.sellalor.canceraide.page.dynamic.DynamicListTest.menu;
import static cn.com.sellalor.canceraide.page.dynamic.DynamicListTest.openFeed;
import static cn.com.sellalor.canceraide.page.dynamic.DynamicListTest.ownUpdate;
import static cn.com.sellalor.canceraide.page.dynamic.DynamicListTest.shown;
import static cn.com.sellalor.canceraide.page.dynamic.DynamicListTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class CommentTest extends AppTest {
    /**
     * BizRecordType sent with the owner's seeded comment.
     */
    static final String T_COMMENT = "KM.PatientsLikeMe.Persistence.MyComment";

    /** A 1x1 PNG in the device's pictures, where the picker looks. */
    public static File picture(String name) throws Exception {
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        // mkdirs lets the write succeed when the pictures directory is absent in a fresh
        // environment; its result is ignored because the directory may already exist.
        dir.mkdirs();
        File f = new File(dir, name);
        // try-with-resources closes the stream even if the write throws.
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(Base64.decode("iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNk+M9QDwADhgGAWjR9awAAAABJRU5ErkJggg==", 0));
        }
        return f;
    }

    /** Taps the page's picture button, picks the first picture in the picker and confirms. */
    public static void pickFirstPicture(Activity from, int button) throws Exception {
        // Each click here follows a 350 ms pause, the same spacing HomeTest uses so xUtils does
        // not drop it.
        Thread.sleep(350);
        from.findViewById(button).performClick();
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(PickOrTakeImageActivity.class.getName(), intent.getComponent().getClassName());
        PickOrTakeImageActivity picker = Robolectric.buildActivity(PickOrTakeImageActivity.class, intent).setup().get();
        // Tapping row 0 selects the first picture; picture must have been called beforehand, or
        // the row is missing.
        shown((RecyclerView) picker.findViewById(R.id.rv_pick_image), 0).itemView.performClick();
        Thread.sleep(350);
        picker.findViewById(R.id.tv_titleBar_right).performClick();
        // A finishing picker shows the confirm was accepted.
        assertTrue(picker.isFinishing());
    }

    /** @-mentions an account through SearchFragment, as the user does from the page on top. */
    public static void mention(ContainerActivity page, int atButton, String name) throws Exception {
        Thread.sleep(350);
        page.findViewById(atButton).performClick();
        // The @ button swaps SearchFragment into the same page's fl_root, so the wait targets the
        // page's own fragment manager.
        waitFor(() -> page.getSupportFragmentManager().findFragmentById(R.id.fl_root) instanceof SearchFragment);
        ((EditText) page.findViewById(R.id.et_search)).setText(name);
        Thread.sleep(350);
        page.findViewById(R.id.ll_search_submit).performClick();
        RecyclerView found = (RecyclerView) page.findViewById(R.id.recyclerView);
        // The search must return exactly one account, so the name must be unique; tapping it
        // returns to the previous fragment with the mention inserted.
        waitFor(() -> found.getAdapter().getItemCount() == 1);
        ((SearchFragment.NameHolder) shown(found, 0)).tv_name.performClick();
        waitFor(() -> !(page.getSupportFragmentManager().findFragmentById(R.id.fl_root) instanceof SearchFragment));
        Thread.sleep(350);
    }

    public static void send(ContainerActivity page, String toast) throws Exception {
        Thread.sleep(350);
        page.findViewById(R.id.iv_titleBar_right).performClick();
        // The expected toast may be a success or a validation message, so send serves both cases.
        waitFor(() -> toast.equals(ShadowToast.getTextOfLatestToast()));
    }

    static JSONArray comments(StandInClient c, int updateId) throws Exception {
        // The update fetched by id holds its comments under Data[0].Comments, in posting order, as
        // seen by the asking account.
        return new JSONObject(c.get("/api/Patient/MyUpdates?MyUpdateID=" + updateId)).getJSONArray("Data")
                .getJSONObject(0).getJSONArray("Comments");
    }

    @Test
    public void commentPageAddsEditsDeletesAndHidesComments() throws Throwable {
        StandInClient me = newAccount();
        StandInClient friend = newAccount();
        StandInClient owner = newAccount();
        JSONObject update = ownUpdate(owner, 0); // owner's condition update
        int updateId = update.getInt("ID");
        // The owner's comment gives the page one comment row before mine is added.
        owner.postJson("/api/Patient/Comment", "{\"MyUpdateID\":" + updateId + ",\"BizRecordID\":" + update.getLong("BizRecordID")
                + ",\"BizRecordType\":\"" + T_COMMENT + "\",\"CommentContent\":\"owner says\",\"MyCommentMentionedAccounts\":[],\"MyCommentAttachments\":[]}");
        picture("a.png");
        login(me.accountName, PASSWORD);

        Activity feed = openFeed();
        ((BaseViewHolder) shown(list(feed), 0)).layout_cardView.performClick();
        ContainerActivity page = Robolectric.buildActivity(ContainerActivity.class, shadowOf(feed).getNextStartedActivity()).setup().get();
        RecyclerView body = (RecyclerView) page.findViewById(R.id.recyclerView_comment_list);
        // Three rows: the header at 0, the like and comment count row at 1, the owner's comment at
        // 2.
        assertEquals(3, body.getAdapter().getItemCount());
        assertEquals(owner.accountName + "   更新了:  肺癌", text(((CommentHeaderViewHolder) shown(body, 0)).tv_dynamic));
        assertEquals("owner says", text(((CommentViewHolder) shown(body, 2)).tv_dynamic));

        // An empty comment is refused with the prompt to write one.
        send(page, "请编写评论内容");

        mention(page, R.id.tv_at, friend.accountName);
        EditText et = (EditText) page.findViewById(R.id.et_comment);
        // The mention inserts the name with a space on each side, so typed text follows it
        // directly.
        assertEquals(" @" + friend.accountName + " ", et.getText().toString());
        et.append("look");
        pickFirstPicture(page, R.id.tv_pic);
        assertEquals(1, ((RecyclerView) page.findViewById(R.id.recyclerView_pic)).getAdapter().getItemCount());
        send(page, "添加成功");

        // Mine is appended after the owner's, at row 3.
        assertEquals(4, body.getAdapter().getItemCount());
        CommentViewHolder mine = (CommentViewHolder) shown(body, 3);
        String shownText = " @" + friend.accountName + " look";
        assertEquals(shownText, text(mine.tv_dynamic));
        Spanned spanned = (Spanned) mine.tv_dynamic.getText(); // the @name coloured, the rest not
        // Offset 1 is the '@', so a colour span there marks the mention; the last character, in
        // "look", carries none.
        assertTrue(spanned.getSpans(1, 2, ForegroundColorSpan.class).length > 0);
        assertEquals(0, spanned.getSpans(shownText.length() - 1, shownText.length(), ForegroundColorSpan.class).length);
        assertEquals(1, mine.ll_img_dynamic.getChildCount());
        // Index 1 is mine, after the owner's at index 0.
        JSONObject posted = comments(me, updateId).getJSONObject(1);
        assertEquals(friend.accountId, posted.getJSONArray("MyCommentMentionedAccounts").getJSONObject(0).getInt("AccountID"));
        assertEquals(1, posted.getJSONArray("MyCommentAttachments").length());
        // Mentioning sends the friend a notification.
        assertTrue(friend.get("/api/Notification/MyUpdate").contains(me.accountName + " 提到了你"));

        // edit my comment (the edit asked twice: its picture once)
        menu(mine.iv_shape, R.id.rl_edit);
        menu(mine.iv_shape, R.id.rl_edit);
        // The editor reloads the text and the picture from the comment, and asking for the edit
        // twice leaves a single picture.
        assertEquals(shownText, et.getText().toString());
        assertEquals(1, ((RecyclerView) page.findViewById(R.id.recyclerView_pic)).getAdapter().getItemCount());
        et.append(" again");
        send(page, "编辑成功");
        // The server stores the edited text.
        assertEquals(shownText + " again", comments(me, updateId).getJSONObject(1).getString("CommentContent"));

        // delete it
        menu(((CommentViewHolder) shown(body, 3)).iv_shape, R.id.rl_delete);
        waitFor(() -> "删除成功".equals(ShadowToast.getTextOfLatestToast()));
        // Back to three rows; the owner's view keeps only his own comment, so the delete reached
        // the server.
        assertEquals(3, body.getAdapter().getItemCount());
        assertEquals(1, comments(owner, updateId).length());

        // hide the owner's comment, for me only
        menu(((CommentViewHolder) shown(body, 2)).iv_shape, R.id.rl_hide);
        waitFor(() -> "隐藏成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(2, body.getAdapter().getItemCount());
        assertEquals(0, comments(me, updateId).length());
        assertEquals(1, comments(owner, updateId).length());
    }

    @Test
    public void leavingBeforeTheUpdateFailsToLoadIsQuiet() throws Throwable {
        login(newAccount().accountName, PASSWORD);
        // ptk 8 with "other" 999999 asks for an update id that no seeded account made, so the load
        // fails.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ContainerActivity.class).putExtra("ptk", 8).putExtra("other", 999999);
        synchronized (ReflectionHelpers.getField(server, "store")) { // the stand-in answers once the page is gone
            Robolectric.buildActivity(ContainerActivity.class, intent).setup().pause().stop().destroy();
        }
        // The deadline is fixed before waiting, so waitFor keeps polling for about one second
        // while the late answer arrives; the test passes if that answer throws nothing.
        long end = System.currentTimeMillis() + 1000;
        waitFor(() -> System.currentTimeMillis() > end); // the failed answer comes after the page is gone
    }

    @Test
    public void deletePopupTakesItsClickListener() {
        DeletePopupWindow popup = new DeletePopupWindow(Robolectric.buildActivity(Activity.class).setup().get());
        // An array element lets the lambda record the click, as lambdas cannot assign captured
        // locals.
        boolean[] clicked = {false};
        popup.setDeleteClickListener(v -> clicked[0] = true);
        // The click goes through the popup's content view, without showing the popup.
        popup.getContentView().findViewById(R.id.tv_delete).performClick();
        assertTrue(clicked[0]);
    }
}
