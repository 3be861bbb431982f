/*
 * Exercises the personal info page that ContainerActivity shows for ptk 14. It covers the display
 * of a seeded account, editing each field on its own sub-page and saving, recreation, a time-zone
 * case for the birthday picker, and a province whose city list is empty. text is shared with
 * ReminderTest, and clickRow lays out a RecyclerView so that one of its rows can be clicked. Saved
 * values are checked both through the server and on a reopened page.
 */
package cn.com.sellalor.canceraide.page.personalcenter;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import javax.imageio.ImageIO;

import cn.com.sellalor.canceraide.AppTest;
import cn.com.sellalor.canceraide.R;
import cn.com.sellalor.canceraide.StandInClient;
import cn.com.sellalor.canceraide.constant.Constants;
import cn.com.sellalor.canceraide.eventbus.input.NameEvent;
import cn.com.sellalor.canceraide.page.activity.ContainerActivity;
import cn.com.sellalor.canceraide.widget.album.PickOrTakeImageActivity;
import de.greenrobot.event.EventBus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Tests that change the default time zone or the seed city list put them back in finally blocks,
 * since other tests share that static state.
 */
public class PersonalInfoTest extends AppTest {

    /**
     * Waits until the height field has text, taken as the sign that the account info has arrived
     * and filled the page.
     */
    static Activity open() {
        Activity a = Robolectric.buildActivity(ContainerActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ContainerActivity.class).putExtra("ptk", 14)).setup().get();
        waitFor(() -> text(a, R.id.tv_height).length() > 0);
        return a;
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** The seed account's info as the stand-in holds it. */
    @Test
    public void viewShowsAccountInfo() throws Throwable {
        login("zhangsan", PASSWORD);
        Activity a = open();
        assertEquals("张三", text(a, R.id.tv_name));
        assertEquals("男性", text(a, R.id.tv_sex));
        assertEquals("1958-03-15", text(a, R.id.tv_birthday));
        assertEquals("北京市北京市", text(a, R.id.tv_address));
        // Height and weight show one decimal and two spaces before the unit.
        assertEquals("172.0  cm", text(a, R.id.tv_height));
        assertEquals("65.0  kg", text(a, R.id.tv_weight));
    }

    /**
     * Measures the list at 600 by 4000 pixels and lays it out, so holders exist for the rows that
     * fit. Without a layout pass, findViewHolderForAdapterPosition would find no holder.
     */
    static void clickRow(Activity a, int recyclerId, int position) {
        RecyclerView rv = (RecyclerView) a.findViewById(recyclerId);
        rv.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 600, 4000);
        rv.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    /** Every field edited through its own page, the photo picked and uploaded; reopened, the saved values. */
    @Test
    public void editSavesAndReopens() throws Throwable {
        StandInClient me = newAccount();
        login(me.accountName, PASSWORD);
        Activity a = open();
        assertEquals(me.accountName, text(a, R.id.tv_name));

        // A name with a space and an exclamation mark is refused; one made of letters, a digit and
        // an underscore is kept.
        click(a, R.id.rl_name);
        ((EditText) a.findViewById(R.id.et_input1)).setText("a b!");
        click(a, R.id.iv_titleBar_right);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("昵称不符合规范"));
        ((EditText) a.findViewById(R.id.et_input1)).setText("小明_1");
        click(a, R.id.iv_titleBar_right);

        click(a, R.id.rl_sex);
        click(a, R.id.rl_sex_woman);
        click(a, R.id.iv_titleBar_right);

        click(a, R.id.rl_birthday);
        ((DatePicker) a.findViewById(R.id.datePicker)).updateDate(1980, 4, 6);
        click(a, R.id.iv_titleBar_right);

        click(a, R.id.rl_height);
        ((EditText) a.findViewById(R.id.et_input1)).setText("abc");
        click(a, R.id.iv_titleBar_right);
        assertEquals("请输入正确的数值", ShadowToast.getTextOfLatestToast());
        ((EditText) a.findViewById(R.id.et_input1)).setText("168.5");
        click(a, R.id.iv_titleBar_right);

        click(a, R.id.rl_weight);
        ((EditText) a.findViewById(R.id.et_input1)).setText("60");
        click(a, R.id.iv_titleBar_right);

        click(a, R.id.rl_address);
        // The address page starts with one city listed. Picking province row 4 must reload the
        // city list to four entries before city row 1 can be clicked.
        waitFor(() -> ((RecyclerView) a.findViewById(R.id.city_recyclerView)).getAdapter().getItemCount() == 1);
        clickRow(a, R.id.province_recyclerView, 4);
        waitFor(() -> ((RecyclerView) a.findViewById(R.id.city_recyclerView)).getAdapter().getItemCount() == 4);
        clickRow(a, R.id.city_recyclerView, 1);
        click(a, R.id.iv_titleBar_right);
        assertEquals("广东省深圳市", text(a, R.id.tv_address));

        // An 8 by 8 PNG in the public pictures folder gives the image picker one image to list at
        // row 0.
        File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        pictures.mkdirs();
        ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "png", new File(pictures, "face.png"));
        click(a, R.id.rl_selectPhoto);
        // The picker is built from the intent that the photo row started, and its right title
        // button confirms the choice.
        Activity picker = Robolectric.buildActivity(PickOrTakeImageActivity.class, shadowOf(a).getNextStartedActivity()).setup().get();
        clickRow(picker, R.id.rv_pick_image, 0);
        click(picker, R.id.tv_titleBar_right);

        // The success toast may come after the click returns, hence a wait rather than a direct
        // assert.
        click(a, R.id.iv_titleBar_right);
        waitFor(() -> a.getString(R.string.save_success).equals(ShadowToast.getTextOfLatestToast()));

        JSONObject info = new JSONObject(me.get("/api/Patient/Info")).getJSONObject("Data");
        String photo = info.getString("PhotoPath");
        // The server must keep the uploaded photo's path, ending in .png; the path is also the
        // assertion message.
        assertTrue(photo, photo.endsWith(".png"));
        Activity b = open();
        assertEquals("小明_1", text(b, R.id.tv_name));
        assertEquals("女性", text(b, R.id.tv_sex));
        assertEquals("1980-05-06", text(b, R.id.tv_birthday));
        assertEquals("广东省深圳市", text(b, R.id.tv_address));
        assertEquals("168.5  cm", text(b, R.id.tv_height));
        assertEquals("60.0  kg", text(b, R.id.tv_weight));
        ImageView photoView = (ImageView) b.findViewById(R.id.iv_photo);
        // The photo is shown through the rounded displayer, and the image loader's memory-cache
        // key starts with the full photo URL followed by an underscore.
        waitFor(() -> photoView.getDrawable() instanceof RoundedBitmapDisplayer.RoundedDrawable);
        assertTrue(ImageLoader.getInstance().getMemoryCache().keys().toString().contains(Constants.SERVER_URL + photo + "_"));

        // An empty NameEvent on the default EventBus empties the name on the page, so saving must
        // be refused with the empty-name toast.
        EventBus.getDefault().post(new NameEvent(""));
        click(b, R.id.iv_titleBar_right);
        assertEquals("请输入用户名", ShadowToast.getTextOfLatestToast());
    }

    /** Recreated (rotation, process restore): the page is in the container once. */
    @Test
    public void recreatedShowsPageOnce() throws Throwable {
        login("zhangsan", PASSWORD);
        Activity a = Robolectric.buildActivity(ContainerActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ContainerActivity.class).putExtra("ptk", 14)).setup().recreate().get();
        assertEquals(1, ((ViewGroup) a.findViewById(R.id.fl_root)).getChildCount());
    }

    /** In a zone east of GMT+8 the birthday picker shows the stored day. */
    @Test
    public void birthdayPickerShowsStoredDayEastOfGmt8() throws Throwable {
        login("zhangsan", PASSWORD);
        Activity a = open();
        TimeZone zone = TimeZone.getDefault();
        // The stored birthday is 1958-03-15, and under GMT+9 the picker must still show day 15.
        TimeZone.setDefault(TimeZone.getTimeZone("GMT+9:00"));
        try {
            click(a, R.id.rl_birthday);
            assertEquals(15, ((DatePicker) a.findViewById(R.id.datePicker)).getDayOfMonth());
        } finally {
            // Restored so that later tests keep the original default zone.
            TimeZone.setDefault(zone);
        }
    }

    /** A province whose city list comes back empty can be chosen, without the old city. */
    @Test
    public void provinceWithoutCitiesCanBeChosen() throws Throwable {
        login("zhangsan", PASSWORD);
        Activity a = open();
        // Reaches the city map of standin.Seed by reflection and empties the list for one
        // province. The copy is kept so the finally block can refill the shared static list.
        List<?> cities = (List<?>) ((Map<?, ?>) ReflectionHelpers.getStaticField(Class.forName("standin.Seed"), "CITIES")).get("湖南省");
        List<Object> kept = List.copyOf(cities);
        cities.clear();
        try {
            click(a, R.id.rl_address);
            RecyclerView cityList = (RecyclerView) a.findViewById(R.id.city_recyclerView);
            waitFor(() -> cityList.getAdapter().getItemCount() == 1);
            // Row 11 is the province whose list was emptied. The city list must drop to zero with
            // no alert dialog, and saving keeps just the province as the address.
            clickRow(a, R.id.province_recyclerView, 11);
            waitFor(() -> cityList.getAdapter().getItemCount() == 0);
            assertNull(ShadowAlertDialog.getLatestAlertDialog());
            click(a, R.id.iv_titleBar_right);
            assertEquals("湖南省", text(a, R.id.tv_address));
        } finally {
            ((List<Object>) cities).addAll(kept);
        }
    }
}
