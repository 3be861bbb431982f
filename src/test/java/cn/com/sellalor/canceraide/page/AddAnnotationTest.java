/*
 * Tests the description page on three routes. The first adds a description with a mention and a
 * picture to your own feed card, then edits it. The second checks that a failed @ search clears
 * the earlier results. The third opens the description page over the comment page. Each test makes
 * accounts with newAccount, logs the app in, and drives the screens through helpers from
 * CommentTest and DynamicListTest. It then checks both what the feed shows and what the server
 * stored, through ownUpdate.
 */
package cn.com.sellalor.canceraide.page;

import android.app.Activity;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

import cn.com.sellalor.canceraide.AppTest;
import cn.com.sellalor.canceraide.R;
import cn.com.sellalor.canceraide.StandInClient;
import cn.com.sellalor.canceraide.page.activity.ContainerActivity;
import cn.com.sellalor.canceraide.page.comment.CommentCountViewHolder;
import cn.com.sellalor.canceraide.page.dynamic.viewholder.BaseViewHolder;
import cn.com.sellalor.canceraide.page.dynamic.viewholder.DefaultPicViewHolder;

import static cn.com.sellalor.canceraide.page.comment.CommentTest.mention;
import static cn.com.sellalor.canceraide.page.comment.CommentTest.pickFirstPicture;
import static cn.com.sellalor.canceraide.page.comment.CommentTest.picture;
import static cn.com.sellalor.canceraide.page.comment.CommentTest.send;
import static cn.com.sellalor.canceraide.page.dynamic.DynamicListTest.card;
import static cn.com.sellalor.canceraide.page.dynamic.DynamicListTest.list;
import static cn.com.sellalor.canceraide.page.dynamic.DynamicListTest.menu;
import static cn.com.sellalor.canceraide.page.dynamic.DynamicListTest.openFeed;
import static cn.com.sellalor.canceraide.page.dynamic.DynamicListTest.ownUpdate;
import static cn.com.sellalor.canceraide.page.dynamic.DynamicListTest.shown;
import static cn.com.sellalor.canceraide.page.dynamic.DynamicListTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class AddAnnotationTest extends AppTest {

    /**
     * Reads a view's text in the most recently shown dialog. It is used right after menu() opens a
     * card's menu, so that the row label can be checked.
     */
    static String menuText(int id) {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(id)).getText().toString();
    }

    @Test
    public void addAndEditDescriptionFromFeedCard() throws Throwable {
        // The friend is created first, so that the account exists when the description mentions
        // it.
        StandInClient friend = newAccount();
        StandInClient me = newAccount();
        picture("d.png");
        login(me.accountName, PASSWORD);
        Activity feed = openFeed();
        RecyclerView rv = list(feed);

        // With no description yet, the menu row reads 添加描述.
        menu(((BaseViewHolder) shown(rv, 0)).iv_shape, R.id.rl_add_annotation); // my condition update
        assertEquals("添加描述", menuText(R.id.tv_add_annotation));
        // Robolectric only records the activity the menu starts. The test builds that
        // ContainerActivity itself from the recorded intent.
        ContainerActivity page = Robolectric.buildActivity(ContainerActivity.class, shadowOf(feed).getNextStartedActivity()).setup().get();
        mention(page, R.id.iv_addAt, friend.accountName);
        EditText body = (EditText) page.findViewById(R.id.et_body);
        // mention leaves " @name " in the body, so appending "stable" gives the " @name stable"
        // that the card is checked against below.
        body.append("stable");
        pickFirstPicture(page, R.id.iv_addPic);
        send(page, "更新成功");
        assertTrue(page.isFinishing());

        String described = " @" + friend.accountName + " stable";
        // The first card changes to a picture holder only after the feed reloads with the new
        // attachment.
        waitFor(() -> card(rv, 0) instanceof DefaultPicViewHolder);
        DefaultPicViewHolder card = (DefaultPicViewHolder) card(rv, 0);
        TextView description = (TextView) card.itemView.findViewById(R.id.tv_dynamic_description);
        assertEquals(described, text(description)); // with its @name coloured and the picture's thumbnail
        // Index 0 is the leading space, so characters 1 to 2 are the '@'. That checks that the
        // colour span starts at the mention.
        assertTrue(((Spanned) description.getText()).getSpans(1, 2, ForegroundColorSpan.class).length > 0);
        assertEquals(View.VISIBLE, card.ivs[0].getVisibility());
        JSONObject data = ownUpdate(me, 0).getJSONObject("BizRecordData");
        assertEquals(1, data.getJSONArray("MyCommentAttachments").length());
        // Checks the stored update: one attachment, and a first mention whose AccountID is the
        // friend's.
        assertEquals(friend.accountId, data.getJSONArray("MyCommentMentionedAccounts").getJSONObject(0).getInt("AccountID"));

        menu(((BaseViewHolder) shown(rv, 0)).iv_shape, R.id.rl_add_annotation);
        // Now that a description exists, the same row reads 编辑描述, and the page opens with the old
        // text already filled in.
        assertEquals("编辑描述", menuText(R.id.tv_add_annotation));
        page = Robolectric.buildActivity(ContainerActivity.class, shadowOf(feed).getNextStartedActivity()).setup().get();
        body = (EditText) page.findViewById(R.id.et_body);
        assertEquals(described, body.getText().toString());
        // Adds " now" to the filled-in text. The feed card then has to show described followed by
        // " now".
        body.append(" now");
        send(page, "更新成功");
        waitFor(() -> text(card(rv, 0).itemView.findViewById(R.id.tv_dynamic_description)).equals(described + " now"));
    }

    /** The @ search: a reply that is not a list says the search failed and leaves no stale names. */
    @Test
    public void failedMentionSearchLeavesNoStaleNames() throws Throwable {
        // The first search runs against the real server and shows a row. The second search gets
        // SERVER_ERROR, one second late, and must clear that row and show the toast 搜索失败.
        StandInClient friend = newAccount();
        login(newAccount().accountName, PASSWORD);
        FragmentActivity page = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // Hosts SearchFragment in a bare activity. commitNow makes its views available to
        // findViewById right away.
        page.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new SearchFragment()).commitNow();
        EditText search = (EditText) page.findViewById(R.id.et_search);
        RecyclerView found = (RecyclerView) page.findViewById(R.id.recyclerView);
        search.setText(friend.accountName);
        // Starts the search the way the keyboard's search key would.
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitFor(() -> shown(found, 0) != null);
        useReply(SERVER_ERROR);
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // The reply is delayed by a second, so the hidden progress bar is what shows that the
        // failed reply has been handled.
        waitFor(() -> !page.findViewById(R.id.progressBar).isShown());
        assertNull(shown(found, 0));
        assertEquals("搜索失败", ShadowToast.getTextOfLatestToast());
    }

    /** From the comment page the description page opens over it, in the same screen: the picks are its own. */
    @Test
    public void picksReachTheDescriptionOpenedFromTheCommentPage() throws Throwable {
        // Posting a treatment makes the first feed card a treatment update. Tapping that card
        // opens its comment page.
        StandInClient friend = newAccount();
        StandInClient me = newAccount();
        me.postForm("/api/Patient/MyTreatment", "TreatmentID=3");
        picture("e.png");
        login(me.accountName, PASSWORD);
        Activity feed = openFeed();
        ((BaseViewHolder) shown(list(feed), 0)).layout_cardView.performClick(); // my treatment update
        ContainerActivity page = Robolectric.buildActivity(ContainerActivity.class, shadowOf(feed).getNextStartedActivity()).setup().get();
        RecyclerView commentBody = (RecyclerView) page.findViewById(R.id.recyclerView_comment_list);
        // On the comment page, row 1 holds the menu. Its description item replaces fl_root in the
        // same activity instead of starting a new one.
        menu(((CommentCountViewHolder) shown(commentBody, 1)).iv_shape, R.id.rl_add_annotation);
        waitFor(() -> page.getSupportFragmentManager().findFragmentById(R.id.fl_root) instanceof AddAnnotationFragment);

        mention(page, R.id.iv_addAt, friend.accountName);
        pickFirstPicture(page, R.id.iv_addPic);
        // Both picks reached the description page: the body holds " @name " with spaces on both
        // sides, and the picture list has one item.
        assertEquals(" @" + friend.accountName + " ", ((EditText) page.findViewById(R.id.et_body)).getText().toString());
        assertEquals(1, ((RecyclerView) page.findViewById(R.id.recyclerView_pic)).getAdapter().getItemCount());
        Object commentPage = page.getSupportFragmentManager().findFragmentByTag("comment"); // beneath: got neither
        // Reads private fields by name through reflection, so renaming picPaths or comment breaks
        // these lines.
        assertEquals(0, ReflectionHelpers.<List<?>>getField(commentPage, "picPaths").size());
        assertEquals("", ReflectionHelpers.getField(commentPage, "comment"));
        send(page, "更新成功");
        // Checks that the server stored the picture on my latest update.
        assertEquals(1, ownUpdate(me, 0).getJSONObject("BizRecordData").getJSONArray("MyCommentAttachments").length());
    }
}
