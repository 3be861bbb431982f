/*
 * Checks the message tab end to end. A second account comments on the first account's first listed
 * update, mentioning it, and marks that update helpful. Then the first account logs in and opens
 * the tab in HomeActivity. Rows are read by binding view holders by hand through row, and the
 * coloured name in each description is checked through described. Clicking the comment row must
 * start ContainerActivity on that update's comment list.
 */
package cn.com.sellalor.canceraide.page.message;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

import cn.com.sellalor.canceraide.AppTest;
import cn.com.sellalor.canceraide.R;
import cn.com.sellalor.canceraide.StandInClient;
import cn.com.sellalor.canceraide.base.MyApplication;
import cn.com.sellalor.canceraide.page.activity.ContainerActivity;
import cn.com.sellalor.canceraide.page.activity.HomeActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The message tab lists what other accounts did to the user's updates; a row opens that update's comments. */
public class MessageCenterTest extends AppTest {

    /**
     * Creates a holder of view type 0 and binds position into it without any layout; the cast
     * expects every row to be a MessageViewHolder.
     */
    private static MessageViewHolder row(RecyclerView list, int position) {
        MessageViewHolder holder = (MessageViewHolder) list.getAdapter().createViewHolder(list, 0);
        list.getAdapter().bindViewHolder(holder, position);
        return holder;
    }

    /** The text of the row's first line, with its coloured range marked by brackets. */
    private static String described(MessageViewHolder holder) {
        Spanned text = (Spanned) holder.tv_describe.getText();
        ForegroundColorSpan[] spans = text.getSpans(0, text.length(), ForegroundColorSpan.class);
        // The copy takes the brackets, while span offsets keep referring to the original text.
        StringBuilder marked = new StringBuilder(text);
        for (ForegroundColorSpan span : spans) {
            // The closing bracket goes in first, because inserting '[' first would shift the end
            // offset by one. A span over 0..3 of abc xyz gives [abc] xyz.
            marked.insert(text.getSpanEnd(span), ']').insert(text.getSpanStart(span), '[');
        }
        return marked.toString();
    }

    @Test
    public void messagesFromOthersOpenTheirUpdate() throws Throwable {
        StandInClient me = newAccount(), other = newAccount();
        // The first entry of the user's update list is the one the other account acts on.
        JSONObject update = new JSONObject(me.get("/api/Patient/MyUpdates?accountID=" + me.accountId))
                .getJSONArray("Data").getJSONObject(0);
        int updateId = update.getInt("ID");
        // A single comment that names me in its text and lists its id in
        // MyCommentMentionedAccounts, so it should yield both a mention row and a comment row.
        other.postJson("/api/Patient/Comment", "{\"MyUpdateID\":" + updateId + ",\"BizRecordType\":"
                + "\"KM.PatientsLikeMe.Persistence.MyComment\",\"CommentContent\":\"加油 @" + me.accountName
                + " \",\"MyCommentMentionedAccounts\":[{\"AccountID\":" + me.accountId + "}]}");
        // Marking the update helpful uses the update's own BizRecordType and ID, which gives the
        // third message.
        other.postForm("/api/Patient/OperateHelpful", "BizRecordType=" + update.getString("BizRecordType")
                + "&BizRecordID=" + updateId);

        login(me.accountName, PASSWORD);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(R.id.rb_message).performClick();
        RecyclerView list = home.findViewById(R.id.recyclerView);
        waitFor(() -> list.getAdapter().getItemCount() == 3);
        String name = other.accountName;
        // Rows are expected as like, mention, comment, the reverse of the order the actions were
        // sent.
        assertEquals("[" + name + "] 赞了你的动态", described(row(list, 0)));
        assertEquals("[" + name + "] 提到了你", described(row(list, 1)));
        MessageViewHolder comment = row(list, 2);
        assertEquals("[" + name + "] 评论了你的动态", described(comment));
        assertEquals("加油 @" + me.accountName + " ", comment.tv_message_content.getText().toString());

        // The name must be coloured where it occurs, not only at the start; with a prefix, the
        // bracket lands after it.
        comment.setNameAndAlert(name, "好友" + name + " 评论了你的动态");
        assertEquals("好友[" + name + "] 评论了你的动态", described(comment));

        comment.rl_notification.performClick();
        Intent started = shadowOf(MyApplication.getInstance()).getNextStartedActivity();
        assertEquals(ContainerActivity.class.getName(), started.getComponent().getClassName());
        // The intent must carry ptk 8 and the update id under other; a ContainerActivity built
        // from it then shows the comment list.
        assertEquals(8, started.getIntExtra("ptk", 0));
        assertEquals(updateId, started.getIntExtra("other", 0));
        ContainerActivity page = Robolectric.buildActivity(ContainerActivity.class, started).setup().get();
        RecyclerView comments = page.findViewById(R.id.recyclerView_comment_list);
        waitFor(() -> comments.getAdapter().getItemCount() == 3);
        // Opening the page leaves this update in the application's dynamic bean.
        assertEquals(updateId, MyApplication.getInstance().getDynamicBean().getId());
    }
}
