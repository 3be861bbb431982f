/*
 * Tests the image picker as the comment page uses it. It covers thumbnails loaded in full colour,
 * a photo taken through the camera intent, pictures picked up to the page's limit, and the page
 * refusing once full. The comment fragment keeps its chosen paths in a list, which the test
 * fetches once by reflection and then watches as the picker returns results. Each picker is opened
 * by clicking the page's picture button, which passes the remaining allowance as pic_max. The
 * allowance drops from 9 to 8 after the photo, and to none after eight picks.
 */
package cn.com.sellalor.canceraide.widget.album;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import cn.com.sellalor.canceraide.AppTest;
import cn.com.sellalor.canceraide.R;
import cn.com.sellalor.canceraide.StandInClient;
import cn.com.sellalor.canceraide.page.activity.ContainerActivity;
import cn.com.sellalor.canceraide.page.comment.CommentHeaderViewHolder;
import cn.com.sellalor.canceraide.util.ThumbnailImageLoader;

import static cn.com.sellalor.canceraide.page.comment.CommentTest.picture;
import static cn.com.sellalor.canceraide.page.dynamic.DynamicListTest.ownUpdate;
import static cn.com.sellalor.canceraide.page.dynamic.DynamicListTest.shown;
import static cn.com.sellalor.canceraide.page.dynamic.DynamicListTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PickOrTakeImageTest extends AppTest {

    /**
     * Clicks the page's picture button after a real 350 ms pause and checks that the started
     * intent's pic_max (0 when missing) equals max. It then builds and sets up the picker from
     * that same intent.
     */
    ActivityController<PickOrTakeImageActivity> openPicker(ContainerActivity page, int max) throws Exception {
        Thread.sleep(350);
        page.findViewById(R.id.tv_pic).performClick();
        Intent intent = shadowOf(page).getNextStartedActivity();
        assertEquals(max, intent.getIntExtra("pic_max", 0));
        return Robolectric.buildActivity(PickOrTakeImageActivity.class, intent).setup();
    }

    /** Thumbnails keep their colours (ThumbnailImageLoader, as the picker's grid uses it). */
    @Test
    public void thumbnailsKeepTheirColours() throws Exception {
        // A one-element array lets the anonymous listener hand the bitmap back, since the inner
        // class can only capture effectively final variables.
        Bitmap[] shown = new Bitmap[1];
        new ThumbnailImageLoader(RuntimeEnvironment.getApplication()).displayImage("file://" + picture("c.png"),
                new ImageView(RuntimeEnvironment.getApplication()), new SimpleImageLoadingListener() {
                    @Override
                    public void onLoadingComplete(String uri, View view, Bitmap bitmap) {
                        shown[0] = bitmap;
                    }
                });
        waitFor(() -> shown[0] != null);
        // ARGB_8888 stores each channel in 8 bits; a loader that decoded to RGB_565 would fail
        // here.
        assertEquals(Bitmap.Config.ARGB_8888, shown[0].getConfig());
    }

    @Test
    public void takesAPhotoThenPicksUpToTheLimit() throws Throwable {
        StandInClient owner = newAccount();
        StandInClient me = newAccount();
        // Nine pictures, one more than the eight the picker allows after the photo, so the ninth
        // click tests the limit.
        for (int i = 0; i < 9; i++) {
            picture("p" + i + ".png");
        }
        login(me.accountName, PASSWORD);
        // the comment page as a message opens it: by the update's ID
        Intent message = new Intent(RuntimeEnvironment.getApplication(), ContainerActivity.class).putExtra("ptk", 8)
                .putExtra("other", ownUpdate(owner, 0).getInt("ID"));
        ContainerActivity page = Robolectric.buildActivity(ContainerActivity.class, message).setup().get();
        RecyclerView body = (RecyclerView) page.findViewById(R.id.recyclerView_comment_list);
        // Waits for both items; the first is the header whose text is checked next.
        waitFor(() -> body.getAdapter().getItemCount() == 2);
        assertEquals(owner.accountName + "   更新了:  肺癌", text(((CommentHeaderViewHolder) shown(body, 0)).tv_dynamic));
        // The checks below read this same list object, so they hold only while the fragment adds
        // to it rather than swapping in a new list.
        List<String> picked = ReflectionHelpers.getField(page.getSupportFragmentManager().findFragmentByTag("comment"), "picPaths");

        // take a photo: the camera writes the file the picker made, and its path comes back, though the
        // system recreated the picker meanwhile (as when it reclaims it while the camera is in front)
        ActivityController<PickOrTakeImageActivity> taking = openPicker(page, 9);
        PickOrTakeImageActivity picker = taking.get();
        Thread.sleep(350);
        picker.findViewById(R.id.tv_take_photo).performClick();
        ShadowActivity.IntentForResult camera = shadowOf(picker).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        // The output Uri names the file the picker created for the camera. The test writes three
        // bytes into it, as the camera would write its image.
        File photo = new File(((Uri) camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        try (FileOutputStream out = new FileOutputStream(photo)) {
            out.write(new byte[]{1, 2, 3});
        }
        // Recreating gives a new picker instance restored from saved state, so the result below
        // reaches an activity that must have kept the photo's path across the restart.
        picker = taking.recreate().get();
        // Data is null, as with a camera that wrote to EXTRA_OUTPUT, so the path must come from
        // the picker itself.
        shadowOf(picker).callOnActivityResult(camera.requestCode, Activity.RESULT_OK, null);
        assertTrue(picker.isFinishing());
        assertEquals(1, picked.size());
        assertEquals(photo.getAbsolutePath(), picked.get(0));

        // pick: at most pic_max of the device's pictures
        picker = openPicker(page, 8).get();
        RecyclerView grid = (RecyclerView) picker.findViewById(R.id.rv_pick_image);
        assertEquals(10, grid.getAdapter().getItemCount());
        // Nine clicks against a limit of 8: the ninth is refused with the toast below, and the
        // count stays at 8/8.
        for (int i = 0; i < 9; i++) {
            shown(grid, i).itemView.performClick();
        }
        assertEquals("最多选择8张", ShadowToast.getTextOfLatestToast());
        TextView confirm = (TextView) picker.findViewById(R.id.tv_titleBar_right);
        assertEquals("确定 8/8", confirm.getText().toString());
        Thread.sleep(350);
        confirm.performClick();
        // The photo plus eight picks makes 9, and the last path must point to an existing file.
        assertEquals(9, picked.size());
        assertTrue(new File(picked.get(8)).isFile());
        assertEquals(9, ((RecyclerView) page.findViewById(R.id.recyclerView_pic)).getAdapter().getItemCount());

        // the page is full: the caller says so and opens no picker
        while (shadowOf(page).getNextStartedActivity() != null) ; // (the camera's, still queued)
        Thread.sleep(350);
        page.findViewById(R.id.tv_pic).performClick();
        // With 9 paths held, the click shows this toast instead of opening a picker.
        assertEquals("您不能选择更多的图片了", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(page).getNextStartedActivity());
    }
}
