/*
 * Tests the bubble charts opened through ContainerActivity: moods from the personal center, a
 * symptom's severity from the symptom list, leaving while loading, and the range and explanation
 * settings. Each test seeds a fresh account through StandInClient, logs in, opens the page and
 * waits for the chart view to turn visible. It then reads the chart's BubbleValue list through
 * bubbles and fires its touch listener through tapAll. Bubble x is the index of a charted day, and
 * y is a height the page derives from the mood code or severity id.
 */
package cn.com.sellalor.canceraide.page.chart;

import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.kyleduo.switchbutton.SwitchButton;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.List;

import cn.com.sellalor.canceraide.AppTest;
import cn.com.sellalor.canceraide.R;
import cn.com.sellalor.canceraide.StandInClient;
import cn.com.sellalor.canceraide.base.MyApplication;
import cn.com.sellalor.canceraide.page.activity.ContainerActivity;
import cn.com.sellalor.canceraide.page.activity.HomeActivity;
import cn.com.sellalor.canceraide.page.activity.SymptomListContainerActivity;
import cn.com.sellalor.canceraide.page.home.DiseaseSymptomExamAdapter;
import cn.com.sellalor.canceraide.page.home.DiseaseSymptomExamBodyViewHolder;
import de.greenrobot.event.EventBus;
import lecho.lib.hellocharts.model.BubbleValue;
import lecho.lib.hellocharts.view.BubbleChartView;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class ChartTest extends AppTest {


    private static void log(StandInClient me, int symptomId, int daysAgo, int severityId) throws Exception {
        // Sends one symptom log for the day daysAgo days back, holding a single symptom and its
        // severity id, in the JSON form the log endpoint takes.
        me.postJson("/api/Patient/MySymptom/Log", "{\"LogTime\":\"" + day(daysAgo) + "\",\"MySymptomLogs\":[{\"SymptomID\":"
                + symptomId + ",\"SelectedServerityID\":" + severityId + "}]}");
    }

    /** The chart's bubbles as "x,y,colour", without the transparent placeholders at x -1. */
    private static List<String> bubbles(FragmentActivity chartPage) {
        BubbleChartView chart = (BubbleChartView) chartPage.findViewById(R.id.chart);
        List<String> out = new ArrayList<>();
        for (BubbleValue v : chart.getBubbleChartData().getValues()) {
            // Casting to int drops fractions, so a bubble at 0.0, 500.0 becomes "0,500,...";
            // colours print as ARGB hex, e.g. ff4caf50 with alpha ff.
            if (v.getX() >= 0) out.add((int) v.getX() + "," + (int) v.getY() + "," + Integer.toHexString(v.getColor()));
            else assertEquals(Color.TRANSPARENT, v.getColor());
        }
        return out;
    }

    /** Taps every bubble, the transparent placeholders too: a day's bubble shows its day. */
    private static void tapAll(FragmentActivity chartPage) {
        BubbleChartView chart = (BubbleChartView) chartPage.findViewById(R.id.chart);
        // The listener is invoked directly with line index 0, so no touch coordinates or layout
        // are needed; each call may replace the latest toast, so callers read the toast left by
        // the last value.
        for (BubbleValue v : chart.getBubbleChartData().getValues()) chart.getOnValueTouchListener().onValueSelected(0, v);
    }

    private static String title(FragmentActivity page) {
        return ((TextView) page.findViewById(R.id.tv_titleBar_title)).getText().toString();
    }

    private static FragmentActivity symptomChart(int symptomId, String name) {
        // ptk 6 with the symptom id in "other" and its name in "other1" opens the symptom chart,
        // whose title embeds that name: "疲劳" gives "最近一个月的疲劳" once one month is chosen.
        Intent i = new Intent(MyApplication.getInstance(), ContainerActivity.class).putExtra("ptk", 6)
                .putExtra("other", symptomId).putExtra("other1", name);
        FragmentActivity page = Robolectric.buildActivity(ContainerActivity.class, i).setup().get();
        // The chart stays hidden until its data arrives, so visibility marks the end of loading.
        waitFor(() -> page.findViewById(R.id.chart).getVisibility() == View.VISIBLE);
        return page;
    }

    /** Personal center → 心情曲线: one bubble per mood, at its height, in its colour. */
    @Test
    public void moodChart() throws Throwable {
        StandInClient me = newAccount();
        // Two moods on the same day, feeling codes 2 then -2.
        me.postForm("/api/Patient/Instantme/Image", "FeelingCode=2&FeelingWhy=");
        me.postForm("/api/Patient/Instantme/Image", "FeelingCode=-2&FeelingWhy=");
        login(me.accountName, PASSWORD);
        FragmentActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(R.id.rb_personal_center).performClick();
        click(home.findViewById(R.id.rl_emotion_management));
        Intent next = shadowOf(home).getNextStartedActivity();
        FragmentActivity chart = Robolectric.buildActivity(ContainerActivity.class, next).setup().get();
        waitFor(() -> chart.findViewById(R.id.chart).getVisibility() == View.VISIBLE);
        assertEquals("最近三个月的心情", title(chart));
        // Both moods share x 0 as one day; code 2 is drawn at height 500 and code -2 at 100, in
        // posting order.
        assertEquals(List.of("0,500,ff4caf50", "0,100,fff44336"), bubbles(chart));
        BubbleChartView view = (BubbleChartView) chart.findViewById(R.id.chart);
        assertEquals(day(0), new String(view.getBubbleChartData().getAxisXBottom().getValues().get(0).getLabelAsChars()));
        tapAll(chart);
        assertEquals(day(0), ShadowToast.getTextOfLatestToast());
    }

    /** Condition management → a symptom row: one bubble per logged day at the severity's height. */
    @Test
    public void symptomChart() throws Throwable {
        StandInClient me = newAccount();
        me.postForm("/api/Patient/MySymptom", "SymptomID=5");
        // Three logs for symptom 5, ten, five and two days back, with severity ids 102, 104 and
        // 101.
        log(me, 5, 10, 102);
        log(me, 5, 5, 104);
        log(me, 5, 2, 101);
        login(me.accountName, PASSWORD);
        useSeverityLevels();
        FragmentActivity list = Robolectric.buildActivity(SymptomListContainerActivity.class).setup().get();
        RecyclerView rv = (RecyclerView) list.findViewById(R.id.recyclerView);
        // Rows arrive asynchronously; the wait ensures a SYMPTOM_BODY row exists, so the scan
        // below ends.
        waitFor(() -> {
            for (int p = 0; p < rv.getAdapter().getItemCount(); p++)
                if (rv.getAdapter().getItemViewType(p) == DiseaseSymptomExamAdapter.SYMPTOM_BODY) return true;
            return false;
        });
        int p = 0;
        while (rv.getAdapter().getItemViewType(p) != DiseaseSymptomExamAdapter.SYMPTOM_BODY) p++;
        // The holder is created and bound by hand rather than taken from layout, so the row need
        // not be on screen; clicking its body starts the chart for that row's symptom.
        DiseaseSymptomExamBodyViewHolder row = (DiseaseSymptomExamBodyViewHolder)
                rv.getAdapter().onCreateViewHolder(rv, DiseaseSymptomExamAdapter.SYMPTOM_BODY);
        rv.getAdapter().onBindViewHolder(row, p);
        row.rl_body.performClick();
        Intent next = shadowOf(list).getNextStartedActivity();
        FragmentActivity chart = Robolectric.buildActivity(ContainerActivity.class, next).setup().get();
        waitFor(() -> chart.findViewById(R.id.chart).getVisibility() == View.VISIBLE);
        assertEquals("最近三个月的失眠", title(chart));
        // x follows day order, not day count: 0, 1, 2 for the logs ten, five and two days back,
        // with heights 300, 100, 400 for ids 102, 104, 101, so the serious id 104 sits lowest.
        assertEquals(List.of("0,300,ffffc107", "1,100,fff44336", "2,400,ff9e9e9e"), bubbles(chart));
        tapAll(chart);
        // The last toast names the latest logged day, two days back.
        assertEquals(day(2), ShadowToast.getTextOfLatestToast());
    }

    /** Leaving a chart while it loads: the late failure is dropped with the page, not shown on it. */
    @Test
    public void leavingWhileLoading() throws Throwable {
        login(newAccount().accountName, PASSWORD);
        // Every reply now fails, so both chart pages, ptk 5 and 6, get their failure only after
        // they are destroyed.
        useReply(SERVER_ERROR);
        for (int ptk : new int[]{5, 6}) {
            Robolectric.buildActivity(ContainerActivity.class, new Intent(MyApplication.getInstance(), ContainerActivity.class)
                    .putExtra("ptk", ptk)).setup().pause().stop().destroy();
        }
        // The sleep gives the failing replies time to come back, and idling the main looper runs
        // whatever they posted; the test passes as long as nothing throws from the destroyed
        // pages.
        Thread.sleep(2000);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Gear → one month, explanation off, OK → the chart reloads for it; the mood chart opens with it next. */
    @Test
    public void chartSettings() throws Throwable {
        StandInClient me = newAccount();
        // Logs forty and two days back: both fit the default three months, only the later one fits
        // one month.
        log(me, 3, 40, 103);
        log(me, 3, 2, 102);
        login(me.accountName, PASSWORD);
        useSeverityLevels();
        FragmentActivity chart = symptomChart(3, "疲劳");
        assertEquals(2, bubbles(chart).size());
        assertEquals(View.VISIBLE, chart.findViewById(R.id.fl_explain).getVisibility());
        // The gear opens the settings; the same title-bar button confirms them.
        click(chart.findViewById(R.id.iv_titleBar_right));
        waitFor(() -> chart.findViewById(R.id.sb_md) != null);
        click(chart.findViewById(R.id.ll_oneMonth));
        ((SwitchButton) chart.findViewById(R.id.sb_md)).setChecked(false);
        click(chart.findViewById(R.id.iv_titleBar_right));
        // Both presence and bubble count are checked, since the page swaps its content while the
        // settings show and reloads the chart after confirming.
        waitFor(() -> chart.findViewById(R.id.fl_explain) != null && bubbles(chart).size() == 1);
        // Only the log two days back remains, at index 0, with the height for id 102.
        assertEquals(List.of("0,300,ffffc107"), bubbles(chart));
        assertEquals("最近一个月的疲劳", title(chart));
        assertEquals(View.GONE, chart.findViewById(R.id.fl_explain).getVisibility());

        // ptk 5 is the mood chart; opened fresh, it shows the one-month range and the hidden
        // explanation, so the choice outlives the page that made it.
        FragmentActivity mood = Robolectric.buildActivity(ContainerActivity.class,
                new Intent(chart, ContainerActivity.class).putExtra("ptk", 5)).setup().get();
        waitFor(() -> mood.findViewById(R.id.chart).getVisibility() == View.VISIBLE);
        assertEquals("最近一个月的心情", title(mood));
        assertEquals(View.GONE, mood.findViewById(R.id.fl_explain).getVisibility());
    }
}
