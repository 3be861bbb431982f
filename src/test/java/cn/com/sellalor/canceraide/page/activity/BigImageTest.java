/*
 * Checks that a picture thumbnail on a feed card opens BigImageAcitivity at the full image URL,
 * and that tapping the big image closes it. The picture is first uploaded with xUtils and attached
 * to the newest update by a Comment request. The feed is then opened and the thumbnail tapped.
 */
package cn.com.sellalor.canceraide.page.activity;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.xutils.http.RequestParams;
import org.xutils.x;

import cn.com.sellalor.canceraide.AppTest;
import cn.com.sellalor.canceraide.R;
import cn.com.sellalor.canceraide.StandInClient;
import cn.com.sellalor.canceraide.constant.Constants;
import cn.com.sellalor.canceraide.page.dynamic.viewholder.DefaultPicViewHolder;

import static cn.com.sellalor.canceraide.page.comment.CommentTest.picture;
import static cn.com.sellalor.canceraide.page.dynamic.DynamicListTest.list;
import static cn.com.sellalor.canceraide.page.dynamic.DynamicListTest.openFeed;
import static cn.com.sellalor.canceraide.page.dynamic.DynamicListTest.ownUpdate;
import static cn.com.sellalor.canceraide.page.dynamic.DynamicListTest.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class BigImageTest extends AppTest {

    @Test
    public void thumbnailOpensTheBigImageAndATapClosesIt() throws Throwable {
        StandInClient me = newAccount();
        login(me.accountName, PASSWORD);
        // a picture on my condition update, sent as the description page sends it
        RequestParams upload = new RequestParams(Constants.SERVER_URL + "/api/WhatsNew/UploadImage");
        // The upload is multipart with one field, file0. Data[0].SavedPath in the reply is a path
        // that gets appended to SERVER_URL, as the check on img_url shows.
        upload.setMultipart(true);
        upload.addBodyParameter("file0", picture("big.png"), null);
        String savedPath = new JSONObject(x.http().postSync(upload, String.class)).getJSONArray("Data").getJSONObject(0).getString("SavedPath");
        // Uses the account's newest update. Its ID and BizRecordType identify which update the
        // comment below is attached to.
        JSONObject update = ownUpdate(me, 0);
        RequestParams describe = new RequestParams(Constants.SERVER_URL + "/api/Patient/Comment");
        // Sends empty text, no mentions and a single attachment, so the card shows a thumbnail
        // without any description words.
        describe.setBodyContent("{\"MyUpdateID\":" + update.getInt("ID") + ",\"BizRecordType\":\"" + update.getString("BizRecordType")
                + "\",\"CommentContent\":\"\",\"MyCommentMentionedAccounts\":[],\"MyCommentAttachments\":[{\"SavedPath\":\"" + savedPath + "\"}]}");
        // The reply is not checked here; the feed card below shows whether the attachment was
        // stored.
        x.http().postSync(describe, String.class);

        android.app.Activity feed = openFeed();
        RecyclerView rv = list(feed);
        ImageView thumbnail = ((DefaultPicViewHolder) shown(rv, 0)).ivs[0];
        waitFor(thumbnail::hasOnClickListeners); // once it has loaded from the stand-in
        thumbnail.performClick();
        Intent big = shadowOf(feed).getNextStartedActivity();
        // The started intent carries the full URL, SERVER_URL followed by savedPath, under
        // "img_url".
        assertEquals(Constants.SERVER_URL + savedPath, big.getStringExtra("img_url"));

        // Builds the big-image page from the recorded intent, since Robolectric only records
        // started activities.
        BigImageAcitivity page = Robolectric.buildActivity(BigImageAcitivity.class, big).setup().get();
        ImageView image = (ImageView) page.findViewById(R.id.imageView);
        waitFor(() -> image.getDrawable() instanceof BitmapDrawable // the 1x1 upload, not the layout's default_pic
                && ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth() == 1);
        // A tap anywhere on the image closes the page.
        image.performClick();
        assertTrue(page.isFinishing());
    }
}
