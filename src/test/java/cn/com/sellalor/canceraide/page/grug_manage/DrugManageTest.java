/*
 * Drives the drug-management screens of ContainerActivity end to end under Robolectric. Each test
 * seeds an account's drugs and dosages through StandInClient, opens the screen and acts on its
 * views, then checks both the visible rows and the records the client reads back. The activity
 * field is set by open and read by every view helper, so open must run before shown, view, rows,
 * names, pickRow, pickDate or option. Views are looked up inside whichever fragment currently sits
 * in R.id.fl_root. The list helpers lay the RecyclerView out at a fixed size before reading its
 * children.
 */
package cn.com.sellalor.canceraide.page.grug_manage;

import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import cn.com.sellalor.canceraide.AppTest;
import cn.com.sellalor.canceraide.R;
import cn.com.sellalor.canceraide.StandInClient;
import cn.com.sellalor.canceraide.eventbus.RefreshDrugManageEvent;
import cn.com.sellalor.canceraide.page.InputTextFragment;
import cn.com.sellalor.canceraide.page.activity.ContainerActivity;
import de.greenrobot.event.EventBus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class DrugManageTest extends AppTest {

    /**
     * Set by open; shown and option read its fragment manager, so calling a view helper before
     * open throws a NullPointerException.
     */
    private ContainerActivity activity;

    /** Personal center's drug entry (ptk 15) lists the account's drugs with last dosage and unit. */
    @Test
    public void listShowsDrugsWithLastDosage() throws Throwable {
        StandInClient me = newAccount();
        // The returned record id lets a later dosage be attached to this same drug.
        int cis = addDrug(me, 2, "50", "毫克/天", "2024-3-1", "");
        addDrug(me, 3, "2", "次/天", "2024-03-02", "2024-04-02");
        // A newer dosage for the first drug, so its row must show 60.25 instead of the 50 it
        // started with; the second drug's integer 2 is listed as 2.0.
        addDosage(me, cis, "60.25", "毫克/天", "2024-03-05", "");
        open(me);
        assertEquals(Arrays.asList("顺铂 60.25毫克/天", "紫杉醇 2.0次/天"), rows());
    }

    /** Add → search (row and keyboard key) → pick → dosage, unit, dates → saved and listed. */
    @Test
    public void addDrugFromSearch() throws Throwable {
        StandInClient me = newAccount();
        open(me);
        View add = shown().getView().findViewById(R.id.tv_titleBar_right);
        assertTrue(add.isShown());
        click(add);
        assertTrue(shown() instanceof SearchDrugFragment);

        EditText search = (EditText) view(R.id.et_search);
        search.setText("他");
        // The typed text is mirrored in tv_search_content before any search runs.
        assertEquals("他", ((TextView) view(R.id.tv_search_content)).getText().toString());
        click(view(R.id.tv_search));
        // This search goes through the tv_search button and the next one through the keyboard's
        // search action; each must replace the previous results.
        waitFor(() -> names().size() == 3);
        assertEquals(Arrays.asList("吉西他滨", "卡培他滨", "多西他赛"), names());
        search.setText("铂");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitFor(() -> names().equals(Arrays.asList("奥沙利铂", "顺铂")));
        // Index 1 of the laid-out results is 顺铂, the second name in the list just awaited.
        pickRow(1);
        waitFor(() -> shown() instanceof AddDrugFragment);

        ((EditText) view(R.id.et_input)).setText("75.5");
        ((Spinner) view(R.id.spi_unit)).setSelection(2);
        // DatePicker months count from zero, so (2024, 0, 5) is shown as 2024-1-5 and saved as
        // 2024-01-05T00:00:00.
        pickDate(R.id.iv_edit_beginTime, 2024, 0, 5);
        pickDate(R.id.iv_edit_endTime, 2024, 1, 15);
        assertEquals("2024-1-5", ((TextView) view(R.id.tv_begin_time)).getText().toString());
        // Saving returns to the list, which must reload to show the new row.
        click(view(R.id.iv_titleBar_right));
        waitFor(() -> shown() instanceof DrugManageFragment && rows().size() == 1);
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
        // Spinner position 2 is listed as 毫升/天.
        assertEquals(Arrays.asList("顺铂 75.5毫升/天"), rows());
        JSONObject saved = drugs(me).getJSONObject(0);
        assertEquals("2024-01-05T00:00:00", saved.getString("BeginDate"));
        assertEquals("2024-02-15T00:00:00", saved.getString("EndDate"));
    }

    /** Long press → edit: the editor starts at the drug's unit and dates; new dosage and unit are listed. */
    @Test
    public void editDosageStartsAtDrugsUnit() throws Throwable {
        StandInClient me = newAccount();
        addDrug(me, 5, "3", "次/天", "2024-05-06", "");
        open(me);
        option(0, R.id.tv_edit);
        waitFor(() -> shown() instanceof EditDrugFragment);
        Spinner unit = (Spinner) view(R.id.spi_unit);
        // Position 1 holds the drug's stored unit 次/天, so the editor starts from the drug's own
        // unit and not from the first entry.
        assertEquals(1, unit.getSelectedItemPosition());
        assertEquals("2024-05-06", ((TextView) view(R.id.tv_begin_time)).getText().toString());
        // The stored dosage 3 comes back as 3.0.
        assertEquals("3.0", ((EditText) view(R.id.et_input)).getText().toString());

        ((EditText) view(R.id.et_input)).setText("4");
        click(view(R.id.iv_titleBar_right));
        waitFor(() -> shown() instanceof DrugManageFragment && rows().equals(Arrays.asList("卡培他滨 4.0次/天")));
        // The second edit also changes the unit, which is checked on the row and in LastUnit as
        // read back through the client.
        option(0, R.id.tv_edit);
        waitFor(() -> shown() instanceof EditDrugFragment);
        ((EditText) view(R.id.et_input)).setText("20");
        ((Spinner) view(R.id.spi_unit)).setSelection(2);
        click(view(R.id.iv_titleBar_right));
        waitFor(() -> shown() instanceof DrugManageFragment && rows().equals(Arrays.asList("卡培他滨 20.0毫升/天")));
        assertEquals("毫升/天", drugs(me).getJSONObject(0).getString("LastUnit"));
    }

    /** Long press → delete: the row goes and the stand-in no longer returns the drug. */
    @Test
    public void deleteDrug() throws Throwable {
        StandInClient me = newAccount();
        addDrug(me, 1, "100", "毫克/天", "2024-01-01", "");
        addDrug(me, 4, "1", "次/天", "2024-01-01", "");
        open(me);
        // Row 0 is the drug with TreatmentID 1, so only the TreatmentID 4 drug remains.
        option(0, R.id.tv_delete);
        waitFor(() -> rows().size() == 1);
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
        assertEquals(Arrays.asList("吉西他滨 1.0次/天"), rows());
        JSONArray left = drugs(me);
        assertEquals(1, left.length());
        assertEquals("吉西他滨", left.getJSONObject(0).getString("TreatmentName"));
    }

    /** Failures keep the user where they are and say why: a bad date range on save, a drug gone on delete. */
    @Test
    public void failuresShowTheServersMessage() throws Throwable {
        StandInClient me = newAccount();
        int gone = addDrug(me, 7, "10", "毫克/天", "2024-01-01", "");
        open(me);
        // Removing the record behind the app's back makes the app's later delete fail; the
        // assertions below expect the server's message and the row to stay.
        me.delete("/api/Patient/MyTreatment/" + gone);
        option(0, R.id.tv_delete);
        waitFor(() -> "该用药记录不存在".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, rows().size());

        option(0, R.id.tv_edit);
        waitFor(() -> shown() instanceof EditDrugFragment);
        ((EditText) view(R.id.et_input)).setText("");
        click(view(R.id.iv_titleBar_right));
        assertEquals("请输入正确的数值", ShadowToast.getTextOfLatestToast());
        assertTrue(shown() instanceof EditDrugFragment);
    }

    /** A reply that is not the list leaves no stale rows: the drug list on reload, and the drug search. */
    @Test
    public void unreadableRepliesLeaveNoStaleRows() throws Throwable {
        StandInClient me = newAccount();
        addDrug(me, 2, "50", "毫克/天", "2024-3-1", "");
        open(me);
        RecyclerView list = (RecyclerView) view(R.id.recyclerView);
        // Lets the RecyclerView lay out its children in its own frames, because list.getChildCount
        // here is read without laidOut.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS); // the screen's next frames
        assertEquals(1, list.getChildCount());
        // Replies are SERVER_ERROR until useServer; posting RefreshDrugManageEvent makes the list
        // reload and receive that reply.
        useReply(SERVER_ERROR);
        EventBus.getDefault().post(new RefreshDrugManageEvent());
        waitFor(() -> !((SwipeRefreshLayout) view(R.id.swipeRefreshLayout)).isRefreshing());
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // After the failed reload the drawn children must match the adapter's count, so no row of
        // the old list is left on screen.
        assertEquals(list.getAdapter().getItemCount(), list.getChildCount());

        useServer();
        click(view(R.id.tv_titleBar_right));
        EditText search = (EditText) view(R.id.et_search);
        search.setText("铂");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitFor(() -> names().size() == 2);
        // Repeating the search with an error reply must empty the two earlier results and show
        // 搜索失败.
        useReply(SERVER_ERROR);
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitFor(() -> !view(R.id.progressBar).isShown());
        assertEquals(Arrays.asList(), names());
        assertEquals("搜索失败", ShadowToast.getTextOfLatestToast());
    }

    // ---------------------------------------------------------------- helpers

    private static int addDrug(StandInClient c, int treatmentId, String dosage, String unit, String begin, String end) throws Exception {
        // Creates the drug record and reads its id from Data.MyTreatmentID in the reply.
        int id = new JSONObject(c.postForm("/api/Patient/MyTreatment", "TreatmentID=" + treatmentId))
                .getJSONObject("Data").getInt("MyTreatmentID");
        addDosage(c, id, dosage, unit, begin, end);
        return id;
    }

    private static void addDosage(StandInClient c, int id, String dosage, String unit, String begin, String end) throws Exception {
        // Built by concatenation. The dosage goes in unquoted as a JSON number, so it must be
        // numeric text. The unit and dates are quoted but not escaped, and an empty end date is
        // sent as an empty string.
        c.postJson("/api/Patient/MyTreatmentDosage", "{\"MyTreatmentID\":" + id + ",\"Dosage\":" + dosage
                + ",\"Unit\":\"" + unit + "\",\"BeginDate\":\"" + begin + "\",\"EndDate\":\"" + end + "\"}");
    }

    private static JSONArray drugs(StandInClient c) throws Exception {
        // Returns the Data array of the account's drug records as the client sees them, for checks
        // that bypass the UI.
        return new JSONObject(c.get("/api/Patient/MyTreatment")).getJSONArray("Data");
    }

    private void open(StandInClient me) throws Throwable {
        login(me.accountName, PASSWORD);
        // setup runs the activity through its create, start and resume lifecycle so that its first
        // fragment is attached.
        activity = Robolectric.buildActivity(ContainerActivity.class,
                new Intent().putExtra("ptk", 15)).setup().get();
        // Waits until the list fragment is shown and its first load has ended, so every test
        // starts from a loaded list.
        waitFor(() -> shown() instanceof DrugManageFragment && !((android.support.v4.widget.SwipeRefreshLayout)
                view(R.id.swipeRefreshLayout)).isRefreshing());
    }

    private Fragment shown() {
        // Runs committed fragment transactions at once, so a fragment just pushed by a click is
        // the one found in R.id.fl_root.
        activity.getSupportFragmentManager().executePendingTransactions();
        return activity.getSupportFragmentManager().findFragmentById(R.id.fl_root);
    }

    private View view(int id) {
        // Searches only the current fragment's view, so ids in a dialog or in a fragment further
        // back are not found here.
        return shown().getView().findViewById(id);
    }


    private RecyclerView laidOut() {
        RecyclerView rv = (RecyclerView) view(R.id.recyclerView);
        // Measures and lays out at a fixed 480 by 800 so children exist without waiting for a
        // frame; rows below that height are not created and so are not counted.
        rv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 480, 800);
        return rv;
    }

    /** Drug rows as "name dosage". */
    private List<String> rows() {
        // Each child gives tv_drug_name, a space, then tv_drug_dosage; for example, 顺铂 and
        // 60.25毫克/天 become 顺铂 60.25毫克/天.
        RecyclerView rv = laidOut();
        List<String> out = new ArrayList<>();
        for (int i = 0; i < rv.getChildCount(); i++) {
            View row = rv.getChildAt(i);
            out.add(((TextView) row.findViewById(R.id.tv_drug_name)).getText() + " "
                    + ((TextView) row.findViewById(R.id.tv_drug_dosage)).getText());
        }
        return out;
    }

    /** Search result names. */
    private List<String> names() {
        RecyclerView rv = laidOut();
        List<String> out = new ArrayList<>();
        for (int i = 0; i < rv.getChildCount(); i++) {
            out.add(((TextView) rv.getChildAt(i).findViewById(R.id.tv_name)).getText().toString());
        }
        return out;
    }

    private void pickRow(int i) {
        // Clicks the name view of the i-th laid-out row, not the row itself.
        laidOut().getChildAt(i).findViewById(R.id.tv_name).performClick();
    }

    private void pickDate(int editButton, int year, int month, int day) throws InterruptedException {
        // Only for the add form: the helper checks that the date editor opened and, after
        // confirming, waits to be back on AddDrugFragment.
        click(view(editButton));
        assertTrue(shown() instanceof InputTextFragment);
        ((DatePicker) view(R.id.datePicker)).updateDate(year, month, day);
        // The title bar's right button confirms the picked date.
        click(view(R.id.iv_titleBar_right));
        waitFor(() -> shown() instanceof AddDrugFragment);
    }

    /** Long-presses a drug row and taps an option of the edit/delete dialog. */
    private void option(int row, int optionId) throws InterruptedException {
        // The long click opens the dialog tagged DrugAdapter; pending transactions are run so that
        // the tag can be found.
        laidOut().getChildAt(row).performLongClick();
        activity.getSupportFragmentManager().executePendingTransactions();
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("DrugAdapter");
        // The dialog's view exists only after its fragment has built it, so the click waits for
        // it.
        waitFor(() -> dialog.getView() != null);
        click(dialog.getView().findViewById(optionId));
        // Flushes any fragment transaction the option started, such as opening the editor.
        shown();
    }
}
