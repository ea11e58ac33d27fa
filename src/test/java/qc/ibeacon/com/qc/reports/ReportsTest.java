/*
 * Exercises the QC report screens under Robolectric against the stub server's store. The screens
 * are the report list with its filter, swipe-to-delete and empty hint, and the shop chooser with
 * its letter bar. They also include the report editor with date, time and remarks, and the item
 * editor with score checks and pictures from camera, album and project. open builds each started
 * screen itself from a parcel copy of its intent and keeps its controller in screens. back looks
 * that controller up, so it works only on screens made by open. Other helpers read texts by view
 * id, walk shown list rows and answer the latest dialog.
 */
package qc.ibeacon.com.qc.reports;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Parcel;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.LocalDate;
import java.util.HashMap;
import java.util.Map;

import qc.ibeacon.com.qc.AppTest;
import qc.ibeacon.com.qc.R;
import qc.ibeacon.com.qc.activity.ChoseShopActivity;
import qc.ibeacon.com.qc.activity.MainActivity;
import qc.ibeacon.com.qc.activity.MarkActivity;
import qc.ibeacon.com.qc.activity.MarkReportActivity;
import qc.ibeacon.com.qc.activity.SelectProjectIMGActivity;
import qc.stub.server.Store;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** QC reports: the list, adding a report, editing a report and editing one of its items. */
public class ReportsTest extends AppTest {

    /**
     * Controller of each screen built by open, keyed by its activity, so back can run the rest of
     * its lifecycle.
     */
    private final Map<Activity, ActivityController<? extends Activity>> screens = new HashMap<>();

    /** Opens the screen the given one starts, its extras copied as on a device. */
    private Activity open(Activity from) throws Exception {
        // Waits for a started intent, then writes it to a Parcel and reads it back, so the new
        // screen gets a copy of its extras as across a process boundary rather than the caller's
        // objects.
        waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
        Parcel parcel = Parcel.obtain();
        nextStarted(from).writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        Intent intent = Intent.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        // The class comes from the intent's component name; setup brings the screen to resumed and
        // visible, and idle lets its first loads run.
        ActivityController<? extends Activity> c = Robolectric.buildActivity(
                Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup();
        idle();
        screens.put(c.get(), c);
        return c.get();
    }

    /** A finished screen goes away as on a device; its caller gets its result. */
    private void back(Activity screen, Activity caller) {
        // Only a finishing screen is taken down: it is paused, stopped and destroyed through its
        // controller, then its result code and data reach the caller, with the screen's own intent
        // as the request.
        assertTrue(screen.isFinishing());
        screens.get(screen).pause().stop().destroy();
        shadowOf(caller).receiveResult(screen.getIntent(), shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        idle();
    }

    /**
     * Joins the texts of the given ids under parent with "|"; title, score and full-score ids give
     * e.g. "门头整洁|25|30".
     */
    private static String text(View parent, int... ids) {
        StringBuilder sb = new StringBuilder();
        for (int id : ids) sb.append(sb.length() > 0 ? "|" : "").append(((TextView) parent.findViewById(id)).getText());
        return sb.toString();
    }

    private static String text(Activity a, int... ids) {
        return text(a.getWindow().getDecorView(), ids);
    }

    /**
     * Idles first so pending layout and data updates are in place; i counts shown children, not
     * adapter positions, and the result is null past the last shown row.
     */
    private static View row(Activity a, int list, int i) {
        idle();
        return ((AbsListView) a.findViewById(list)).getChildAt(i);
    }

    /**
     * setSelection scrolls position i into view; the clicked view is the child at i minus the
     * first visible position, and i is passed as both position and id.
     */
    private static void tap(Activity a, int list, int i) {
        AbsListView l = (AbsListView) a.findViewById(list);
        l.setSelection(i);
        l.performItemClick(row(a, list, i - l.getFirstVisiblePosition()), i, i);
        idle();
    }

    /** The texts of view id in the shown rows of a list. */
    private static String column(Activity a, int list, int id) {
        StringBuilder sb = new StringBuilder();
        // Stops at the first missing child, so only shown rows count.
        for (int i = 0; row(a, list, i) != null; i++) sb.append(i > 0 ? "|" : "").append(text(row(a, list, i), id));
        return sb.toString();
    }

    /**
     * Counts adapter items, shown or not; 0 while no adapter is set, so waitFor can poll before
     * the list loads.
     */
    private static int rows(Activity a, int list) {
        idle();
        AbsListView l = (AbsListView) a.findViewById(list);
        return l.getAdapter() == null ? 0 : l.getAdapter().getCount();
    }

    /**
     * Identifies a background by the resource it was created from, so tests compare with R.mipmap
     * ids.
     */
    private static int badge(View v) {
        return shadowOf(v.getBackground()).getCreatedFromResId();
    }

    private static void waitForText(Activity a, int id, String value) {
        waitFor(() -> value.equals(text(a, id)));
    }

    /**
     * Extras for opening report "1" of project "1", the seeded report, directly.
     */
    private static Intent report() {
        return new Intent().putExtra("reportid", "1").putExtra("projectid", "1");
    }

    /**
     * One touch event at (x, y) with equal down and event times, then idle so scrolling or layout
     * it caused settles.
     */
    private static void touch(View v, int action, float x, float y) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0));
        idle();
    }

    /** Checks the shown dialog's message and presses one of its buttons. */
    private static void answer(String message, int button) {
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        // Fails if no dialog is showing or its message differs, so a missing confirmation cannot
        // pass.
        assertTrue(d.isShowing());
        assertEquals(message, ((TextView) d.findViewById(android.R.id.message)).getText().toString());
        d.getButton(button).performClick();
        idle();
    }

    @Test
    public void reportListShowsFiltersOpensAndDeletesReports() throws Exception {
        signedIn();
        // Adds a report for shop 2 through the store's add action, so the list has two: the new
        // one without date scoring 0, and the seeded one dated yesterday scoring 91.
        server.store.call("Home/Qcreport/report_add", Map.of("projectid", "1", "userid", "1", "shopid", "2"), Map.of());
        Activity main = start(MainActivity.class);
        click(main, R.id.main_dafen);
        Activity mark = open(main);
        waitFor(() -> rows(mark, R.id.mark_lv) == 2);
        assertEquals("南京西路店|徐家汇店", column(mark, R.id.mark_lv, R.id.item_shop));
        assertEquals("上海市静安区示范路200号|上海市徐汇区示范路100号", column(mark, R.id.mark_lv, R.id.re_address));
        assertEquals("|" + LocalDate.now().minusDays(1), column(mark, R.id.mark_lv, R.id.re_date));
        assertEquals("0|91", column(mark, R.id.mark_lv, R.id.point));
        // An unscored report gets the project_nopoints badge, a scored one project_scores.
        assertEquals(R.mipmap.project_nopoints, badge(row(mark, R.id.mark_lv, 0).findViewById(R.id.re_point)));
        assertEquals(R.mipmap.project_scores, badge(row(mark, R.id.mark_lv, 1).findViewById(R.id.re_point)));

        EditText filter = (EditText) mark.findViewById(R.id.filter_edit);
        // The filter matches the Chinese name, and "xu" below also keeps 徐家汇店.
        filter.setText("南京");
        assertEquals("南京西路店", column(mark, R.id.mark_lv, R.id.item_shop));
        filter.setText("xu");
        assertEquals("徐家汇店", column(mark, R.id.mark_lv, R.id.item_shop));
        // Position 0 of the filtered list is 徐家汇店, so the opened report must be that one, not the
        // first unfiltered row.
        tap(mark, R.id.mark_lv, 0);
        Activity report = open(mark);
        assertEquals("徐家汇店", text(report, R.id.re_shop));
        waitForText(report, R.id.point, "91");

        filter.setText("");
        assertEquals(2, rows(mark, R.id.mark_lv));
        View list = mark.findViewById(R.id.mark_lv);
        // A horizontal drag from x=300 to 100 at mid-height of row 0 slides the row, shown by a
        // positive scrollX, exposing its holder button for deleting.
        float y = row(mark, R.id.mark_lv, 0).getHeight() / 2f;
        touch(list, MotionEvent.ACTION_DOWN, 300, y);
        touch(list, MotionEvent.ACTION_MOVE, 200, y);
        touch(list, MotionEvent.ACTION_MOVE, 100, y);
        touch(list, MotionEvent.ACTION_UP, 100, y);
        assertTrue(row(mark, R.id.mark_lv, 0).getScrollX() > 0);
        row(mark, R.id.mark_lv, 0).findViewById(R.id.holder).performClick();
        answer("是否删除?", DialogInterface.BUTTON_POSITIVE);
        // The row leaves the list at once; the server deletion is awaited separately and leaves
        // report "1".
        assertEquals("徐家汇店", column(mark, R.id.mark_lv, R.id.item_shop));
        waitFor(() -> server.store.reports.size() == 1);
        assertEquals("1", server.store.reports.get(0).id);
    }

    @Test
    public void projectWithoutReportsShowsTheEmptyHint() {
        signedIn();
        pref("ProjectID1", "2");
        Activity mark = start(MarkActivity.class);
        // Project 2 has no reports, so the list is hidden and the mark_back hint shows.
        waitFor(() -> mark.findViewById(R.id.mark_lv).getVisibility() == View.GONE);
        assertTrue(mark.findViewById(R.id.mark_back).isShown());
        assertEquals("暂无打分记录", text(mark, R.id.mark_back));
    }

    @Test
    public void addingAReportPicksAShopByLetterOrFilterAndOpensTheNewReport() throws Exception {
        signedIn();
        // Twelve more project-1 shops, each listing user 1, with ids continuing after the existing
        // shops.
        for (String name : "杨浦店 安亭店 张江店 宝山店 崇明店 枫泾店 虹桥店 金山店 闵行店 浦东店 松江店 五角场店".split(" ")) {
            Store.Shop s = new Store.Shop();
            s.id = String.valueOf(server.store.shops.size() + 1);
            s.projectid = "1";
            s.shopname = name;
            s.users.add("1");
            server.store.shops.add(s);
        }
        Activity mark = start(MarkActivity.class);
        click(mark, R.id.right);
        Activity chose = open(mark);
        // init and onStart each load the shops
        waitFor(() -> ShadowLog.getLogsForTag("qc").stream().filter(l -> l.msg.contains("shop_list:finished")).count() == 2);
        // 14 rows are these twelve plus the two seeded shops, sorted so 安亭店, 宝山店 and 崇明店 come
        // first; substring(0, 11) keeps exactly those three names and their two separators.
        assertEquals(14, rows(chose, R.id.country_lvcountry));
        assertEquals("安亭店|宝山店|崇明店", column(chose, R.id.country_lvcountry, R.id.choseshop_name).substring(0, 11));

        View bar = chose.findViewById(R.id.sidrbar);
        // 13.5/27 of the bar's height is the middle of its 14th of 27 equal slots; the overlay
        // then shows "N" and the list scrolls so position 7, the first N shop with its catalog
        // letter, is on top.
        touch(bar, MotionEvent.ACTION_DOWN, 5, bar.getHeight() * 13.5f / 27);
        assertEquals("N", text(chose, R.id.dialog));
        AbsListView list = (AbsListView) chose.findViewById(R.id.country_lvcountry);
        assertEquals(7, list.getFirstVisiblePosition());
        assertEquals("N|南京西路店", text(list.getChildAt(0), R.id.choseshop_catalog, R.id.choseshop_name));

        ((EditText) chose.findViewById(R.id.filter_edit)).setText("nan");
        // "nan" narrows the shops to one.
        assertEquals("南京西路店", column(chose, R.id.country_lvcountry, R.id.choseshop_name));
        tap(chose, R.id.country_lvcountry, 0);
        // Choosing a shop opens a new report for it with five items and score 0, stored as a
        // report for shop 2 by user 1.
        Activity report = open(chose);
        assertEquals("南京西路店|上海市静安区示范路200号", text(report, R.id.re_shop, R.id.re_address));
        waitFor(() -> rows(report, R.id.re_report) == 5);
        assertEquals("0", text(report, R.id.point));
        Store.Report r = server.store.reports.get(1);
        assertEquals("2 1", r.shopid + " " + r.userid);
    }

    @Test
    public void editingAReportSavesDateTimeAndRemarksShownInTheList() throws Exception {
        signedIn();
        Activity mark = start(MarkActivity.class);
        waitFor(() -> rows(mark, R.id.mark_lv) == 1);
        tap(mark, R.id.mark_lv, 0);
        Activity report = open(mark);
        // The seeded report's date, time, remark, scored badge and item scores are checked before
        // editing.
        waitForText(report, R.id.point, "91");
        assertEquals("徐家汇店|上海市徐汇区示范路100号|" + LocalDate.now().minusDays(1) + "|10:30|首次巡检",
                text(report, R.id.re_shop, R.id.re_address, R.id.data, R.id.time, R.id.re_remarks));
        assertEquals(R.mipmap.project_scores, badge(report.findViewById(R.id.re_point)));
        assertEquals("门头整洁|卫生状况", column(report, R.id.re_report, R.id.textView));
        assertEquals("25|28", column(report, R.id.re_report, R.id.score));

        click(report, R.id.re_data);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months are zero-based, so 5 is June and the date reads 2024-06-18.
        picker.updateDate(2024, 5, 18);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        click(report, R.id.re_time);
        // The time field is free text, here "2 小时".
        Activity time = open(report);
        ((EditText) time.findViewById(R.id.time_et)).setText("2 小时");
        click(time, R.id.right);
        back(time, report);
        click(report, R.id.mark_LO);
        Activity remarks = open(report);
        assertEquals("首次巡检", text(remarks, R.id.marks_et));
        ((EditText) remarks.findViewById(R.id.marks_et)).setText("门头 已整改&复查#2");
        click(remarks, R.id.right);
        back(remarks, report);
        // Both sub-screens returned their values; the remark keeps its space, & and #, which the
        // store check below shows survive the save request unchanged.
        assertEquals("2024-06-18|2 小时|门头 已整改&复查#2", text(report, R.id.data, R.id.time, R.id.re_remarks));

        click(report, R.id.right);
        waitForToast("保存成功");
        // Returning to the list reloads it with the new date.
        back(report, mark);
        waitFor(() -> "2024-06-18".equals(text(row(mark, R.id.mark_lv, 0), R.id.re_date)));
        Store.Report r = server.store.reports.get(0);
        assertEquals("2024-06-18 2 小时 门头 已整改&复查#2", r.qc_date + " " + r.qc_time + " " + r.remark);
    }

    @Test
    public void backOnAChangedReportAsksAndGivingUpKeepsTheServerData() throws Exception {
        signedIn();
        Activity changed = start(MarkReportActivity.class, report());
        waitForText(changed, R.id.point, "91");
        // Confirming the date picker marks the report changed, so back asks before leaving.
        click(changed, R.id.re_data);
        ((DatePickerDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        changed.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertFalse(changed.isFinishing());
        answer("是否保存更改?", DialogInterface.BUTTON_NEGATIVE);
        assertTrue(changed.isFinishing());
        // Giving up leaves the server's date at yesterday.
        assertEquals(LocalDate.now().minusDays(1).toString(), server.store.reports.get(0).qc_date);
    }

    /** Taps picture row i, then a source in the picture screen's menu. */
    private Activity picture(Activity field, int i, int source) throws Exception {
        tap(field, R.id.listView, i);
        Activity pre = open(field);
        // right_TV opens a popup menu; source is one of its entry ids.
        click(pre, R.id.right_TV);
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(source).performClick();
        idle();
        return pre;
    }

    @Test
    public void editingAnItemSavesScoreRemarkAndPicturesFromCameraAlbumAndProject() throws Exception {
        signedIn();
        // The seeded photo's JPEG is used for the album file and the camera shot, so uploads can
        // be compared byte for byte.
        byte[] jpeg = server.store.file(server.store.photos.get(0).filelocation);
        File albumPhoto = new File(RuntimeEnvironment.getApplication().getCacheDir(), "album.jpg");
        Files.write(albumPhoto.toPath(), jpeg);
        mediaStore(albumPhoto);
        Activity report = start(MarkReportActivity.class, report());
        waitFor(() -> rows(report, R.id.re_report) == 5);
        tap(report, R.id.re_report, 0);
        Activity field = open(report);
        // Item 0 scores 25 of a full 30 and lists one picture plus the add row.
        assertEquals("门头整洁|25|30", text(field, R.id.title, R.id.score, R.id.tv_full_score));
        assertEquals("图片一|添加图片", column(field, R.id.listView, R.id.tv));
        ((EditText) field.findViewById(R.id.score)).setText("27");
        ((EditText) field.findViewById(R.id.remark)).setText("已清洁");

        // Row 1 is the add row; the camera's output directory may not exist yet, so it is created
        // before writing.
        Activity pre = picture(field, 1, R.id.photograph);
        Intent camera = nextStarted(pre);
        File shot = new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        shot.getParentFile().mkdirs();
        Files.write(shot.toPath(), jpeg);
        shadowOf(pre).receiveResult(camera, Activity.RESULT_OK, null);
        // back_LO returns the chosen picture to the item screen.
        click(pre, R.id.back_LO);
        back(pre, field);

        pre = picture(field, 2, R.id.photofinder);
        Activity album = open(pre);
        row(album, R.id.gridview, 0).findViewById(R.id.mark_select).performClick();
        click(album, R.id.ensure);
        back(album, pre);
        click(pre, R.id.back_LO);
        back(pre, field);

        // Row 0 is replaced by project picture 1, which keeps four rows; pic[0] then names the
        // store's first photo file rather than a new upload.
        pre = picture(field, 0, R.id.project_photo);
        Activity photos = open(pre);
        waitFor(() -> rows(photos, R.id.gridview) == 2);
        tap(photos, R.id.gridview, 1);
        back(photos, pre);
        click(pre, R.id.back_LO);
        back(pre, field);
        assertEquals("图片一|图片二|图片三|添加图片", column(field, R.id.listView, R.id.tv));

        click(field, R.id.right);
        waitForToast("保存成功");
        back(field, report);
        // The total rises from 91 to 93 as this item goes from 25 to 27.
        waitForText(report, R.id.point, "93");
        assertEquals("门头整洁|27", text(row(report, R.id.re_report, 0), R.id.textView, R.id.score));
        Store.ReportRow w = server.store.reportRows.get(0);
        assertEquals("27 已清洁 " + server.store.photos.get(0).filelocation + " null", w.score + " " + w.remark + " " + w.pic[0] + " " + w.pic[3]);
        // Camera and album pictures are uploaded as two distinct files under /Uploads/report/,
        // both holding the same JPEG bytes; pic[3] stays null.
        assertTrue(w.pic[1].startsWith("/Uploads/report/") && !w.pic[1].equals(w.pic[2]));
        assertArrayEquals(jpeg, server.store.file(w.pic[1]));
        assertArrayEquals(jpeg, server.store.file(w.pic[2]));
    }

    @Test
    public void itemScoreMustBeFilledAndWithinFullMarksOnlyForScoredItems() throws Exception {
        signedIn();
        Activity report = start(MarkReportActivity.class, report());
        waitFor(() -> rows(report, R.id.re_report) == 5);
        tap(report, R.id.re_report, 0);
        Activity field = open(report);
        EditText score = (EditText) field.findViewById(R.id.score);
        // An empty score is refused and 31 exceeds the full 30; neither attempt reaches the
        // server, which keeps 25.
        score.setText("");
        click(field, R.id.right);
        waitForToast("请填写分数");
        score.setText("31");
        click(field, R.id.right);
        waitForToast("分数须在标准分内");
        assertEquals("25", server.store.reportRows.get(0).score);

        // Item 4 shows full mark 10, yet 15 saves, since the limit applies only to scored items.
        tap(report, R.id.re_report, 4);
        Activity unscored = open(report);
        assertEquals("促销物料|10", text(unscored, R.id.title, R.id.tv_full_score));
        ((EditText) unscored.findViewById(R.id.score)).setText("15");
        click(unscored, R.id.right);
        waitForToast("保存成功");
        assertEquals("15", server.store.reportRows.get(4).score);
    }

    @Test
    public void reportListClearsAMissingDateDeletesWhileFilteredAndSaysWhenLoadingOrDeletingFails() throws Exception {
        signedIn();
        // With the API base pointed at a photo file path, the list load fails with the error
        // toast; the real API url is then restored.
        pref("url", server.baseUrl() + server.store.photos.get(0).filelocation + "?");
        start(MarkActivity.class);
        waitForToast("网络错误");
        ShadowToast.reset();
        pref("url", server.apiUrl());
        server.store.call("Home/Qcreport/report_add", Map.of("projectid", "1", "userid", "1", "shopid", "2"), Map.of());
        // A 0000-00-00 date is shown as empty, while the other report keeps yesterday's date.
        server.store.reports.get(1).qc_date = "0000-00-00";
        Activity mark = start(MarkActivity.class);
        waitFor(() -> rows(mark, R.id.mark_lv) == 2);
        EditText filter = (EditText) mark.findViewById(R.id.filter_edit);
        filter.setText("xu");
        assertEquals(LocalDate.now().minusDays(1).toString(), column(mark, R.id.mark_lv, R.id.re_date));
        filter.setText("南京");
        assertEquals("", column(mark, R.id.mark_lv, R.id.re_date));
        // Deleting while filtered removes the filtered report: clearing the filter leaves only
        // 徐家汇店.
        row(mark, R.id.mark_lv, 0).findViewById(R.id.holder).performClick();
        answer("是否删除?", DialogInterface.BUTTON_POSITIVE);
        filter.setText("");
        assertEquals("徐家汇店", column(mark, R.id.mark_lv, R.id.item_shop));
        waitFor(() -> server.store.reports.size() == 1);
        // With the server stopped, a second delete shows the error toast.
        server.stop();
        row(mark, R.id.mark_lv, 0).findViewById(R.id.holder).performClick();
        answer("是否删除?", DialogInterface.BUTTON_POSITIVE);
        waitForToast("网络错误");
    }

    @Test
    public void addingAReportWithoutAProjectAsksForOneAndTheLetterBarStaysStill() {
        signedIn();
        pref("ProjectID1", "");
        Activity chose = start(ChoseShopActivity.class);
        // An empty project preference only toasts, shows no dialog, and the letter bar then has no
        // rows to move.
        assertEquals("请先选择门店", ShadowToast.getTextOfLatestToast());
        assertNull(ShadowDialog.getLatestDialog());
        View bar = chose.findViewById(R.id.sidrbar);
        touch(bar, MotionEvent.ACTION_DOWN, 5, bar.getHeight() / 2f);
        assertEquals(0, rows(chose, R.id.country_lvcountry));
    }

    @Test
    public void projectPicturesOfAnEmptyTypeLeaveTheGridEmpty() {
        signedIn();
        Activity photos = start(SelectProjectIMGActivity.class);
        waitFor(() -> rows(photos, R.id.gridview) == 2);
        waitFor(() -> {
            click(photos, R.id.img_type);
            return ShadowDialog.getLatestDialog() != null;
        });
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 3, 3);
        // Item 3 of the type list is a type without pictures, so the screen toasts and the grid is
        // left with no children.
        waitForToast("该项目门店暂无图片");
        idle();
        assertEquals(0, ((AbsListView) photos.findViewById(R.id.gridview)).getChildCount());
    }

    /** Whether the screen keeps a volume key from the system. */
    private static boolean keepsVolume(Activity a) {
        // true means the screen consumed the key; false leaves it to the system.
        return a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
    }

    /** The lowest shown picture row, as it is now (a later layout may scroll the list back). */
    private static View lastRow(Activity a) {
        AbsListView l = (AbsListView) a.findViewById(R.id.listView);
        return l.getChildAt(l.getChildCount() - 1);
    }

    @Test
    public void itemScreensPassOtherKeysOnAndAddNoBlankPictures() throws Exception {
        signedIn();
        // Row 0's slot 1 is blank and slots 2 to 4 repeat slot 0, so the blank slot must add no
        // picture row.
        String[] pic = server.store.reportRows.get(0).pic;
        pic[1] = "";
        pic[2] = pic[3] = pic[4] = pic[0];
        mediaStore(new File(""));
        Activity report = start(MarkReportActivity.class, report());
        waitFor(() -> rows(report, R.id.re_report) == 5);
        assertFalse(keepsVolume(report));
        tap(report, R.id.re_report, 0);
        Activity field = open(report);
        assertFalse(keepsVolume(field));
        ((ListView) field.findViewById(R.id.listView)).scrollListBy(1000);
        assertEquals("添加图片", text(lastRow(field), R.id.tv));
        assertNull(((ImageView) lastRow(field).findViewById(R.id.img)).getDrawable());

        Activity pre = picture(field, 4, R.id.photofinder);
        assertFalse(keepsVolume(pre));
        Activity album = open(pre);
        View mark = row(album, R.id.gridview, 0).findViewById(R.id.mark_select);
        mark.performClick();
        mark.performClick();
        mark.performClick();
        click(album, R.id.ensure);
        back(album, pre);
        click(pre, R.id.back_LO);
        back(pre, field);
        // After the album returns, the list still ends with the add row, so no blank picture was
        // appended.
        assertEquals("添加图片", text(lastRow(field), R.id.tv));
    }

    @Test
    public void typedScoresAgainstLargeOrFractionalFullMarks() throws Exception {
        signedIn();
        Store.ReportRow big = server.store.reportRows.get(3), odd = server.store.reportRows.get(4);
        // Item 3 gets full marks 200 with score 150, item 4 a fractional full mark of 10.5.
        big.qc_score = "200";
        big.score = "150";
        odd.qc_score = "10.5";
        Activity report = start(MarkReportActivity.class, report());
        waitFor(() -> rows(report, R.id.re_report) == 5);
        tap(report, R.id.re_report, 3);
        EditText score = (EditText) open(report).findViewById(R.id.score);
        score.setText("200");
        // Typing 200, equal to the full mark, keeps the normal color_666666 text color.
        assertEquals(report.getResources().getColor(R.color.color_666666), score.getCurrentTextColor());

        tap(report, R.id.re_report, 4);
        Activity field = open(report);
        ((EditText) field.findViewById(R.id.score)).setText("12");
        // Item 4 saves 12 above its 10.5 full mark, as 15 against 10 did earlier.
        click(field, R.id.right);
        waitForToast("保存成功");
        assertEquals("12", server.store.reportRows.get(4).score);
    }
}
