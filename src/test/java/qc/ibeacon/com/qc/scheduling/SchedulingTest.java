/*
 * Drives the scheduling screens under Robolectric and checks both what they show and what reaches
 * the server's store. scheduling() enters SchedulingActivity from the home screen. Its this-week
 * and next-week fragments share view ids, so lookups go through view(), and loads arrive
 * asynchronously, so checks first wait on the hours text or a toast. A next-week slot opens a
 * picker for a result: open() records the intent in asked, and answer() must then return the
 * finished picker's result with it; editFirstShiftType() keeps the settings screen in settings for
 * the same round trip. Other tests replace the store's replies to cover odd week layouts and
 * failing requests.
 */
package qc.ibeacon.com.qc.scheduling;

import android.app.Activity;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.concurrent.Callable;

import qc.ibeacon.com.qc.AppTest;
import qc.ibeacon.com.qc.DialogActivity.SchedulDialogActivity;
import qc.ibeacon.com.qc.DialogActivity.SchedulingDialogActivity;
import qc.ibeacon.com.qc.R;
import qc.ibeacon.com.qc.activity.MainActivity;
import qc.ibeacon.com.qc.activity.SchedulingActivity;
import qc.ibeacon.com.qc.activity.SchedulingSettingActivity;
import qc.stub.server.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Scheduling: this week, next week and the shift types, from the home screen's scheduling entry. */
public class SchedulingTest extends AppTest {

    /**
     * Date label ids of the seven day columns, Monday first: the label at index d is expected to
     * read monday(...).plusDays(d) as MM-dd.
     */
    private static final int[] DAYS = {R.id.next_one_data, R.id.next_two_data, R.id.next_three_data,
            R.id.next_four_data, R.id.next_five_data, R.id.next_six_data, R.id.next_seven_data};

    /** Home screen → scheduling entry → SchedulingActivity (this week shown). */
    private Activity scheduling() throws Exception {
        Activity main = start(MainActivity.class);
        click(main, R.id.main_scheduling);
        Activity scheduling = follow(main);
        assertTrue(scheduling instanceof SchedulingActivity);
        return scheduling;
    }

    /** The title-area popup's "下周排班". */
    private static void nextWeekTab(Activity scheduling) {
        // The next-week button lives in the popup's content view rather than the activity's
        // layout, so it is reached through the latest popup window Robolectric recorded for the
        // application; clicking popwindow first is what shows that popup.
        click(scheduling, R.id.popwindow);
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
                .getContentView().findViewById(R.id.nextweek_btn).performClick();
        idle();
    }

    /**
     * Both fragments, hosted in the containers R.id.thisweek and R.id.nextweek, reuse child ids
     * such as time and monday_status_desc1, so the id is searched only inside the fragment in the
     * given container; a.findViewById would return whichever match comes first. Fails with a
     * ClassCastException if a is not a SchedulingActivity.
     */
    private static View view(Activity a, int fragment, int id) {
        return ((SchedulingActivity) a).getSupportFragmentManager().findFragmentById(fragment).getView().findViewById(id);
    }

    private static TextView text(Activity a, int fragment, int id) {
        return (TextView) view(a, fragment, id);
    }

    /**
     * Week data is loaded asynchronously, so assertions first wait until the view's text equals
     * the given string exactly.
     */
    private static void waitForText(final TextView view, final String text) {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return text.equals(view.getText().toString());
            }
        });
    }

    /**
     * Intent of the screen last opened by open(); answer() reuses it to route the result back, so
     * each answer() must follow its own open() before another open() replaces it.
     */
    private Intent asked;

    /** Opens the screen `from` has just started for a result. */
    private Activity open(Activity from) throws Exception {
        // Consumes the next start-for-result that from recorded (a NullPointerException if there
        // is none) and starts the named class with that same intent, so its extras reach the
        // opened screen.
        asked = shadowOf(from).getNextStartedActivityForResult().intent;
        return start(Class.forName(asked.getComponent().getClassName()).asSubclass(Activity.class), asked);
    }

    /** Hands the result of the finished screen `opened` back to `from`. */
    private void answer(Activity from, Activity opened) {
        // The opened screen must already have set its result and finished; its result code and
        // intent are then delivered to from as the reply to asked.
        assertTrue(opened.isFinishing());
        shadowOf(from).receiveResult(asked, shadowOf(opened).getResultCode(), shadowOf(opened).getResultIntent());
        idle();
    }

    /**
     * Returns the first stored schedule whose workdate equals day in ISO form (yyyy-MM-dd, from
     * LocalDate.toString) and whose order matches, or null; callers reading .id on a missing entry
     * fail with a NullPointerException. The scan holds the store's monitor, so code that also
     * locks the store cannot change schedules mid-loop.
     */
    private static Store.Schedule entry(Store store, LocalDate day, String order) {
        synchronized (store) {
            for (Store.Schedule e : store.schedules) {
                if (e.workdate.equals(day.toString()) && e.order.equals(order)) return e;
            }
        }
        return null;
    }

    /**
     * getValue() runs from 1 for Monday to 7 for Sunday, so subtracting value - 1 lands on this
     * week's Monday: a Thursday (4) goes back 3 days, a Sunday (7) back 6. weeks then moves that
     * Monday forward, 1 giving next week's.
     */
    private static LocalDate monday(int weeks) {
        LocalDate today = LocalDate.now();
        return today.minusDays(today.getDayOfWeek().getValue() - 1).plusWeeks(weeks);
    }

    @Test
    public void thisWeekShowsDatesShiftsAndHours() throws Exception {
        signedIn();
        Activity a = scheduling();
        // Waiting for the total hours first makes sure the week has arrived before the other
        // labels are read; the shifts checked below add up to it: 6 h early plus 6 h late on
        // Monday plus 12 h all day on Wednesday is 24.
        waitForText(text(a, R.id.thisweek, R.id.time), "24");
        for (int d = 0; d < 7; d++) {
            assertEquals(monday(0).plusDays(d).format(DateTimeFormatter.ofPattern("MM-dd")),
                    text(a, R.id.thisweek, DAYS[d]).getText().toString());
        }
        assertEquals("早班", text(a, R.id.thisweek, R.id.monday_status_desc1).getText().toString());
        assertEquals("09:00 -- 15:00", text(a, R.id.thisweek, R.id.monday_time1).getText().toString());
        assertEquals("晚班", text(a, R.id.thisweek, R.id.monday_status_desc2).getText().toString());
        assertEquals("15:00 -- 21:00", text(a, R.id.thisweek, R.id.monday_time2).getText().toString());
        assertEquals("全天", text(a, R.id.thisweek, R.id.wes_status_desc1).getText().toString());
        assertEquals("09:00 -- 21:00", text(a, R.id.thisweek, R.id.wes_time1).getText().toString());
        // A day with one entry leaves its second row blank, and a day with none leaves even its
        // first row blank.
        assertEquals("", text(a, R.id.thisweek, R.id.wes_time2).getText().toString());
        assertEquals("", text(a, R.id.thisweek, R.id.tuesday_status_desc1).getText().toString());
    }

    /** Picks the shift type in row `row` of the dialog the slot `slot` opens. */
    private void pickShift(Activity a, int slot, int row) throws Exception {
        // Each slot button of the next-week fragment is expected to start SchedulingDialogActivity
        // for a result, which open() picks up and the assertion confirms.
        view(a, R.id.nextweek, slot).performClick();
        idle();
        Activity dialog = open(a);
        assertTrue(dialog instanceof SchedulingDialogActivity);
        ListView list = (ListView) dialog.findViewById(R.id.schedul_chose);
        // The picker's three shift types load asynchronously; in the assertions below row 1 gives
        // 晚班 and row 2 全天. performItemClick passes a null view, which works only while the
        // picker's item listener does not use it.
        waitForRows(list, 3);
        list.performItemClick(null, row, row);
        answer(a, dialog);
    }

    @Test
    public void nextWeekSlotsSaveThePickedShiftType() throws Exception {
        signedIn();
        Activity a = scheduling();
        nextWeekTab(a);
        assertEquals("下周排班", ((TextView) a.findViewById(R.id.title)).getText().toString());
        // Next week starts with one seeded Monday early shift of 6 hours, and each pick below
        // moves the total: adding 晚班 gives 6 + 6 = 12, turning slot one into 全天 gives 12 + 6 = 18,
        // turning slot two into 全天 gives 12 + 12 = 24.
        waitForText(text(a, R.id.nextweek, R.id.time), "6");
        assertEquals(monday(1).format(DateTimeFormatter.ofPattern("MM-dd")),
                text(a, R.id.nextweek, R.id.next_one_data).getText().toString());
        assertEquals("早班", text(a, R.id.nextweek, R.id.monday_status_desc1).getText().toString());
        // Id of the seeded Monday order-1 entry, kept to prove later that picking for that slot
        // edits this entry instead of adding one.
        String seeded = entry(server.store, monday(1), "1").id;

        // Monday's free second slot: a new entry.
        pickShift(a, R.id.down_one_bt, 1);
        waitForText(text(a, R.id.nextweek, R.id.time), "12");
        assertEquals("晚班", text(a, R.id.nextweek, R.id.monday_status_desc2).getText().toString());
        assertEquals("15:00", text(a, R.id.nextweek, R.id.monday_time2_from).getText().toString());
        assertEquals("晚班", entry(server.store, monday(1), "2").status_desc);

        // Monday's first slot: the seeded entry is updated under its id.
        pickShift(a, R.id.up_one_bt, 2);
        waitForText(text(a, R.id.nextweek, R.id.time), "18");
        assertEquals("全天", text(a, R.id.nextweek, R.id.monday_status_desc1).getText().toString());
        assertEquals("21:00", text(a, R.id.nextweek, R.id.monday_time1_to).getText().toString());
        assertEquals(seeded, entry(server.store, monday(1), "1").id);
        assertEquals("全天", entry(server.store, monday(1), "1").status_desc);

        // Both slots taken: the second slot's entry (index 1) is updated under its id.
        String second = entry(server.store, monday(1), "2").id;
        pickShift(a, R.id.down_one_bt, 2);
        waitForText(text(a, R.id.nextweek, R.id.time), "24");
        assertEquals("全天", text(a, R.id.nextweek, R.id.monday_status_desc2).getText().toString());
        assertEquals(second, entry(server.store, monday(1), "2").id);
        assertEquals(5, server.store.schedules.size()); // 4 seeded + 1 created
    }

    /** Sets the time picker the view opens to h:m and confirms it. */
    private static void pickTime(Activity dialog, int id, int h, int m) {
        click(dialog, id);
        // The click is expected to open a TimePickerDialog, the latest dialog Robolectric
        // recorded; updateTime sets hour and minute and the positive button confirms them to the
        // screen's listener. Times are shown zero-padded, so 8 and 30 read 08:30.
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateTime(h, m);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    /**
     * Settings screen opened by the last editFirstShiftType(); answer() sends the shift-type
     * dialog's result there rather than to the scheduling screen, so the settings list can be
     * checked afterwards.
     */
    private Activity settings;

    /** Next-week tab → "设置" → the shift types → a tap on the first (早班). */
    private Activity editFirstShiftType() throws Exception {
        Activity a = scheduling();
        nextWeekTab(a);
        TextView right = (TextView) a.findViewById(R.id.right);
        assertEquals("设置", right.getText().toString());
        right.performClick();
        idle();
        settings = follow(a);
        assertTrue(settings instanceof SchedulingSettingActivity);
        ListView list = (ListView) settings.findViewById(R.id.schedul_lv);
        waitForRows(list, 3);
        // Row 0 is 早班, as the caller's check of the dialog title confirms; the tap starts
        // SchedulDialogActivity for a result, which open() takes from settings.
        list.performItemClick(null, 0, 0);
        Activity dialog = open(settings);
        assertTrue(dialog instanceof SchedulDialogActivity);
        return dialog;
    }

    @Test
    public void shiftTypeTimesAreSavedAndListed() throws Exception {
        signedIn();
        Activity dialog = editFirstShiftType();
        assertEquals("早班", ((TextView) dialog.findViewById(R.id.txt_msg)).getText().toString());
        pickTime(dialog, R.id.time_from, 8, 30);
        pickTime(dialog, R.id.time_to, 16, 5);
        assertEquals("08:30", ((TextView) dialog.findViewById(R.id.time_from)).getText().toString());
        click(dialog, R.id.btn_yes);
        // The success toast comes before the dialog finishes, and answer() then requires it to be
        // finishing before passing its result to settings.
        waitForToast("修改成功");
        answer(settings, dialog);
        final ListView list = (ListView) settings.findViewById(R.id.schedul_lv);
        // The list reloads after the result, so each poll rebuilds row 0 through the adapter with
        // getView(0, null, list) until its time reads the new range joined by two dashes.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return "08:30--16:05".equals(((TextView) list.getAdapter().getView(0, null, list)
                        .findViewById(R.id.schedul_time)).getText().toString());
            }
        });
        assertEquals("16:05", server.store.shiftTypes.get(0).timeto);
    }

    @Test
    public void failuresShowTheServerMessage() throws Exception {
        // A project the server does not know: the week stays empty and its msg is toasted.
        signedIn();
        // ProjectID is changed before scheduling() so that the very first week load already uses
        // the unknown project.
        pref("ProjectID", "9");
        Activity a = scheduling();
        waitForToast("项目不存在");
        assertEquals("", text(a, R.id.thisweek, R.id.time).getText().toString());

        // A shift type gone before the save: its msg is toasted and the dialog stays open.
        pref("ProjectID", "1");
        // ProjectID goes back to 1 first so editFirstShiftType can reach the dialog; the removal
        // then happens after the dialog has opened.
        Activity dialog = editFirstShiftType();
        server.store.shiftTypes.remove(0);
        click(dialog, R.id.btn_yes);
        waitForToast("班次不存在");
        assertFalse(dialog.isFinishing());
    }

    /** A week as a real server may send it: Monday's and Tuesday's entries as given, no padding. */
    private static JsonObject week(String monday, String tuesday) {
        // Gson's JsonParser.parse reads leniently, so the unquoted keys and single-quoted strings
        // are accepted. data1 to data7 are Monday to Sunday; monday and tuesday are spliced in
        // raw, so each must be comma-joined object literals, or empty for a day without entries.
        // hours '0' becomes the total shown, as the wait for "0" below relies on.
        return new JsonParser().parse("{error:'1',msg:'',hours:'0',data1:[" + monday + "],data2:[" + tuesday
                + "],data3:[],data4:[],data5:[],data6:[],data7:[]}").getAsJsonObject();
    }

    /**
     * One entry of that layout: orderdisplay gives the slot, status_desc1 the type, with a fixed
     * 09:00 to 15:00 range; values are inserted unescaped, so none may contain a quote.
     */
    private static String slot(String id, String order, String desc) {
        return "{id:'" + id + "',orderdisplay:'" + order + "',status_desc1:'" + desc + "',timefrom1:'09:00',timeto1:'15:00'}";
    }

    @Test
    public void daysWithOneEntryOrSlotsInReverse() throws Exception {
        signedIn();
        String first = entry(server.store, monday(1), "1").id;
        // Replaces the this-week reply: Monday has one entry, Tuesday two, listed in slot order 1
        // then 2.
        server.store.replies.put("Home/Schedule/this_week_schedule",
                week(slot("1", "1", "早班"), slot("2", "1", "晚班") + "," + slot("3", "2", "全天")));
        Activity a = scheduling();
        // This week: a one-entry Monday leaves row two empty and the days after it are shown.
        waitForText(text(a, R.id.thisweek, R.id.tuesday_status_desc2), "全天");
        assertEquals("", text(a, R.id.thisweek, R.id.monday_time2).getText().toString());

        // Next week: slot 1 held at index 1 is updated under its id, not created again.
        nextWeekTab(a);
        // This wait still sees the store's own next week at 6 hours; the reply installed next only
        // serves later loads.
        waitForText(text(a, R.id.nextweek, R.id.time), "6");
        // Monday's slot 2 is created (id 5), and the server then lists it first.
        server.store.replies.put("Home/Schedule/next_week_schedule", week(slot("5", "2", "晚班") + "," + slot(first, "1", "早班"), ""));
        pickShift(a, R.id.down_one_bt, 1);
        // The total falling to 0 shows the screen has reloaded from the reversed reply, where
        // Monday's order-1 entry sits at index 1, before slot 1 is picked.
        waitForText(text(a, R.id.nextweek, R.id.time), "0");
        pickShift(a, R.id.up_one_bt, 2);
        // The save is checked in the store by polling, because the installed reply keeps answering
        // reloads and the screen shows nothing new.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return "全天".equals(entry(server.store, monday(1), "1").status_desc);
            }
        });
        assertEquals(first, entry(server.store, monday(1), "1").id);
    }

    @Test
    public void failuresWithoutAMessageAreTold() throws Exception {
        // Next week's fetch, then a slot's save, fail: each is told.
        signedIn();
        // Both next-week paths get null as their reply; the first 网络错误 comes from the fetch that
        // scheduling() already triggers, before the tab is chosen.
        server.store.replies.put("Home/Schedule/next_week_schedule", null);
        server.store.replies.put("Home/Schedule/next_week_schedule_put", null);
        Activity a = scheduling();
        waitForToast("网络错误");
        // Earlier toasts are cleared so the next wait cannot be satisfied by the previous 网络错误.
        ShadowToast.reset();
        nextWeekTab(a);
        pickShift(a, R.id.up_two_bt, 0);
        waitForToast("网络错误");

        // A shift-type save that fails is told, and the dialog stays open.
        server.store.replies.remove("Home/Schedule/next_week_schedule");
        // The failing next-week reply is lifted so the fresh scheduling screen that
        // editFirstShiftType opens loads normally, while a shift-type save now gets null.
        server.store.replies.put("Home/Schedule/schedule_type_put", null);
        Activity dialog = editFirstShiftType();
        ShadowToast.reset();
        click(dialog, R.id.btn_yes);
        waitForToast("网络错误");
        assertFalse(dialog.isFinishing());

        // A shift-type list without "error" is told, not only printed.
        ShadowToast.reset();
        // An empty object, lacking the error field, becomes the shift-type list reply; a is still
        // on the next-week tab, so its right text opens the settings screen again.
        server.store.replies.put("Home/Schedule/schedule_type", new JsonObject());
        click(a, R.id.right);
        follow(a);
        waitForToast("网络错误");
    }
}
