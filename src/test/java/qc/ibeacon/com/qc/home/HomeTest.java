/*
 * Robolectric tests that drive the home screen and the project, invitation-code, shop-choice and
 * customer-service screens against a local test server. Each test edits `server.store` before or
 * during a run to shape the server's replies. It then checks views, toasts, started intents and
 * the preferences the screens write, read back through `pref`. The private helpers at the end let
 * a test work one screen from another. `frame` advances the main looper, `pullDown` and `popup`
 * fire gestures Robolectric does not play, and `returnTo` hands a finished screen's result back to
 * its caller. A test usually calls `signedIn` before `start`, so the screen reads the signed-in
 * preferences when it is created.
 */
package qc.ibeacon.com.qc.home;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.widget.CircularProgressDrawable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.qiyukf.unicorn.api.ServiceChatActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;

import qc.ibeacon.com.qc.AppTest;
import qc.ibeacon.com.qc.R;
import qc.ibeacon.com.qc.activity.ChangeProjectActivity;
import qc.ibeacon.com.qc.activity.DutyActivity;
import qc.ibeacon.com.qc.activity.InvitationCodeActivity;
import qc.ibeacon.com.qc.activity.LeavePaperActivity;
import qc.ibeacon.com.qc.activity.MainActivity;
import qc.ibeacon.com.qc.activity.MainChoseShopActivity;
import qc.ibeacon.com.qc.activity.MarkActivity;
import qc.ibeacon.com.qc.activity.MessageActivity;
import qc.ibeacon.com.qc.activity.PreviewPictureActivity;
import qc.ibeacon.com.qc.activity.QRcanActivity;
import qc.ibeacon.com.qc.activity.SalesDataActivity;
import qc.ibeacon.com.qc.activity.SchedulingActivity;
import qc.ibeacon.com.qc.activity.SettingActivity;
import qc.ibeacon.com.qc.widget.MytAutoBreakLayout;
import qc.stub.server.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Home screen, projects, shops, push topic and customer service. */
public class HomeTest extends AppTest {

    /** Menu flags hide their entries, shown ones open their screens; only a second back within two seconds leaves. */
    @Test
    public void homeShowsMenuByFlagsOpensEntriesAndLeavesOnSecondBack() throws Exception {
        signedIn();
        // The flags are written before the activity starts, so the first menu reply already hides
        // these four entries; they match the `hidden` array checked below.
        for (String k : new String[]{"MUN_IBEACON", "MUN_QC_PIC", "MUN_SALE", "MUN_LEAVE"}) server.store.menu.put(k, "0");
        final MainActivity main = start(MainActivity.class);
        // Waiting on the shop name alone is not enough, because the menu reply may land later; the
        // sales entry going `GONE` shows that the flags were applied.
        waitFor(() -> "徐家汇店".equals(text(main, R.id.main_shop))
                && main.findViewById(R.id.main_sales_p).getVisibility() == View.GONE);
        assertEquals("华东区门店巡检", text(main, R.id.main_user));
        int[] hidden = {R.id.main_lj_p, R.id.main_tp_p, R.id.main_sales_p, R.id.main_leave_p};
        int[] shown = {R.id.main_kf_p, R.id.main_dafen_p, R.id.main_punch_p, R.id.main_scheduling_p};
        for (int id : hidden) assertEquals(View.GONE, main.findViewById(id).getVisibility());
        for (int id : shown) assertEquals(View.VISIBLE, main.findViewById(id).getVisibility());

        // Each pair is a clickable view id and the activity class its click must start; the next
        // started intent is compared by class name after every click.
        Object[][] entries = {{R.id.main_tp, PreviewPictureActivity.class}, {R.id.main_dafen, MarkActivity.class},
                {R.id.main_sales, SalesDataActivity.class}, {R.id.main_punch, DutyActivity.class},
                {R.id.main_scheduling, SchedulingActivity.class}, {R.id.main_leave, LeavePaperActivity.class},
                {R.id.titleImage_IV, SettingActivity.class}, {R.id.titleImage_ME, MessageActivity.class}};
        for (Object[] e : entries) {
            click(main, (Integer) e[0]);
            assertEquals(((Class<?>) e[1]).getName(), nextStarted(main).getComponent().getClassName());
        }
        click(main, R.id.main_train);
        assertEquals("暂未开放", ShadowToast.getTextOfLatestToast());

        // The first back only shows the toast; after the 2.6 s sleep the two-second window has
        // passed, so the next back counts as a first press again.
        back(main);
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        Thread.sleep(2600);
        // Clearing the toasts makes the check after the second back see a new toast, not the one
        // left from the first.
        ShadowToast.reset();
        back(main);
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        // This third press falls within two seconds of the previous one, so the activity finishes.
        back(main);
        assertTrue(main.isFinishing());
    }

    /** As on a device, a frame is drawn before the menu reply: the grid then grows to hold every entry. */
    @Test
    public void homeGridHoldsEveryEntryAndTitleButtonsShowTheirWords() throws Exception {
        signedIn();
        final MainActivity main;
        // Holding the store's lock while starting and drawing one 16 ms frame means the first
        // layout pass runs before the server can send any menu reply.
        synchronized (server.store) { // the stand-in answers only after the first frame
            main = start(MainActivity.class);
            frame();
        }
        waitFor(() -> {
            // Each poll draws a frame so that layout work posted after the reply runs; the loop
            // also waits for the Bluetooth adapter to report enabled.
            frame();
            return BluetoothAdapter.getDefaultAdapter().isEnabled() && "徐家汇店".equals(text(main, R.id.main_shop));
        });
        frame();
        ViewGroup grid = (ViewGroup) main.findViewById(R.id.main_p);
        // No flags are set in this test, so every entry must be visible, and each bottom edge must
        // lie within the grid's measured height.
        for (int i = 0; i < grid.getChildCount(); i++) {
            View entry = grid.getChildAt(i);
            assertEquals(View.VISIBLE, entry.getVisibility());
            assertTrue(entry.getBottom() <= grid.getHeight());
        }
        assertEquals("设置", word(main, R.id.titleImage_IV));
        assertEquals("消息", word(main, R.id.titleImage_ME));
    }

    /** The grid in a parent with top padding: rows start at its own top, hidden entries take no slot. */
    @Test
    public void gridPlacesFromItsOwnTopCountsOnlyShownEntriesAndCopesWhenEmpty() {
        Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout parent = new FrameLayout(a);
        // The parent has 40 px of top padding, so child 2 having a top of 0 shows that rows are
        // placed from the grid's own top, not the parent's.
        parent.setPadding(0, 40, 0, 0);
        MytAutoBreakLayout grid = new MytAutoBreakLayout(a);
        // With a width of 320 and children 100 wide, three fit per row; the seven shown children
        // make rows of 3, 3 and 1, so 150 px of height.
        parent.addView(grid, new FrameLayout.LayoutParams(320, FrameLayout.LayoutParams.WRAP_CONTENT));
        a.setContentView(parent);
        // The grid is laid out once while it has no children before any are added, covering the
        // empty case.
        frame();
        for (int i = 0; i < 9; i++) grid.addView(new View(a), new FrameLayout.LayoutParams(100, 50));
        grid.getChildAt(0).setVisibility(View.GONE);
        grid.getChildAt(1).setVisibility(View.GONE);
        frame();
        // `setHeight` runs after the children have had a layout pass, and the next frame applies
        // the height it sets.
        grid.setHeight();
        frame();
        // Children 0 and 1 are `GONE`, so child 2 must take the first slot at the top.
        assertEquals(0, grid.getChildAt(2).getTop());
        for (int i = 2; i < 9; i++) assertTrue(grid.getChildAt(i).getBottom() <= grid.getHeight());
    }

    /**
     * Moves the main looper clock forward 16 ms, about one display frame, and runs every task that
     * falls due.
     */
    private static void frame() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
    }

    /**
     * Returns the text of the first shown `TextView` among the button's siblings, or null if there
     * is none; it first requires the button to be shown and laid out with a non-zero width.
     */
    private static String word(Activity a, int buttonId) {
        View button = a.findViewById(buttonId);
        assertTrue(button.isShown() && button.getWidth() > 0);
        ViewGroup place = (ViewGroup) button.getParent();
        for (int i = 0; i < place.getChildCount(); i++) {
            View v = place.getChildAt(i);
            if (v instanceof TextView && v.isShown()) return ((TextView) v).getText().toString();
        }
        return null;
    }

    @Test
    public void changeProjectChecksStoresShowsAndSubscribesTopic() throws Exception {
        // The store starts with two projects for the signed-in user, and row 0 is the one already
        // chosen.
        signedIn();
        final MainActivity main = start(MainActivity.class);
        waitFor(() -> "徐家汇店".equals(text(main, R.id.main_shop)));
        click(main, R.id.project_LO);
        ChangeProjectActivity projects = (ChangeProjectActivity) follow(main);
        ListView list = (ListView) projects.findViewById(R.id.lv_project);
        waitForRows(list, 2);
        assertEquals("已选择", rowText(list, 0, R.id.pro_button));
        // `mProgress` is private to `SwipeRefreshLayout`, so reflection reads its drawable to
        // check the first scheme colour, expected to be 0.
        Field spinner = SwipeRefreshLayout.class.getDeclaredField("mProgress");
        spinner.setAccessible(true); // the colour the layout names, not its resource id
        assertEquals(0, ((CircularProgressDrawable) spinner.get(projects.findViewById(R.id.id_swipe_ly))).getColorSchemeColors()[0]);
        assertEquals("邀请码：QC2002", rowText(list, 1, R.id.pro_code));

        // Linking user 1 to project 3 adds a third row after the refresh; that project has no shop
        // for this user, so choosing it is refused and `ProjectID` stays 1.
        Store.Member m = new Store.Member();
        m.id = "9";
        m.userid = "1";
        m.projectid = "3";
        server.store.members.add(m);
        pullDown(projects);
        waitForRows(list, 3);
        list.performItemClick(null, 2, 0);
        waitForToast("当前项目没有当前用户负责的门店");
        assertFalse(projects.isFinishing());
        assertEquals("1", pref("ProjectID"));

        // Choosing project 2 finishes the screen and writes the project id, its first shop id 3
        // and the push topic into the preferences.
        list.performItemClick(null, 1, 0);
        waitFor(projects::isFinishing);
        assertEquals("2", pref("ProjectID1"));
        assertEquals("2", pref("ProjectID"));
        assertEquals("3", pref("ShopID1"));
        assertEquals("qc/project/2", pref("topic"));
        // The result must be handed back before the home screen reloads its user and shop titles
        // for the new project.
        returnTo(main, projects);
        waitFor(() -> "华南区促销执行".equals(text(main, R.id.main_user)));
        assertEquals("天河城店", text(main, R.id.main_shop));
        assertTrue(ShadowToast.showedToast("Subscribe succeed : qc/project/2"));

        // With the server stopped, choosing row 0 fails with the network-error toast and leaves
        // `ProjectID` at 2.
        server.stop();
        list.performItemClick(null, 0, 0);
        waitForToast("网络错误");
        assertEquals("2", pref("ProjectID"));
    }

    @Test
    public void joinByInvitationCodeOrScannedLink() throws Exception {
        // User 2 starts with one project, so one row appears before any join.
        pref("ID", "2");
        ChangeProjectActivity projects = start(ChangeProjectActivity.class);
        ListView list = (ListView) projects.findViewById(R.id.lv_project);
        waitForRows(list, 1);

        popup(projects, R.id.add_code);
        InvitationCodeActivity code = (InvitationCodeActivity) follow(projects);
        ((EditText) code.findViewById(R.id.inviteCode_ET)).setText("QC9999");
        // The first code is one the store does not know, which gives the invalid-code toast; the
        // second joins a new project that shows as row 1 after the refresh.
        click(code, R.id.inviteCodeCommit_BT);
        waitForToast("邀请码无效");
        ((EditText) code.findViewById(R.id.inviteCode_ET)).setText("QC3003");
        click(code, R.id.inviteCodeCommit_BT);
        waitForToast("加入成功");
        pullDown(projects);
        waitForRows(list, 2);
        assertEquals("西南区新品推广", rowText(list, 1, R.id.pro_name));

        ShadowToast.reset();
        // The current proxy properties are saved so that the `finally` block can put them back.
        // Routing HTTP through the test server's port lets the scanned link's host reach that
        // server.
        String proxyHost = System.getProperty("http.proxyHost"), proxyPort = System.getProperty("http.proxyPort");
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.port()));
        try {
            scan(projects, "http://service.example/app.php/Home/Project/project_join?projectcode=QC2002");
            waitForToast("加入成功");
        } finally {
            restore("http.proxyHost", proxyHost);
            restore("http.proxyPort", proxyPort);
        }
        pullDown(projects);
        waitForRows(list, 3);

        // Scanned text that is not a join link opens `QRcanActivity`, which shows the raw text
        // unchanged.
        scan(projects, "WIFI:S:shop;P:1234;;");
        QRcanActivity shown = (QRcanActivity) follow(projects);
        assertEquals("WIFI:S:shop;P:1234;;", text(shown, R.id.qrcan_tv));
    }

    @Test
    public void chooseShopFiltersConfirmsAndShowsIt() throws Exception {
        signedIn();
        final MainActivity main = start(MainActivity.class);
        waitFor(() -> "徐家汇店".equals(text(main, R.id.main_shop)));
        click(main, R.id.shop_LO);
        MainChoseShopActivity shops = (MainChoseShopActivity) follow(main);
        ListView list = (ListView) shops.findViewById(R.id.mainchoseshop_lv);
        waitForRows(list, 2);
        EditText filter = (EditText) shops.findViewById(R.id.filter_edit);
        // The filter matches the shop names and pinyin fragments: a two-character name keeps one
        // row, "xu" leaves the first shop in row 0, and "nanj" keeps one row.
        filter.setText("南京");
        assertEquals(1, list.getAdapter().getCount());
        filter.setText("xu");
        assertEquals("徐家汇店", rowText(list, 0, R.id.mainchoseshop_name));
        filter.setText("nanj");
        assertEquals(1, list.getAdapter().getCount());

        // After the "nanj" filter, row 0 is the other shop; confirming the dialog writes id 2 to
        // both shop preferences.
        list.performItemClick(null, 0, 0);
        idle();
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("南京西路店", ((TextView) confirm.findViewById(android.R.id.message)).getText().toString());
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitForToast("切换成功");
        assertEquals("2", pref("ShopID1"));
        assertEquals("2", pref("ShopID"));
        returnTo(main, shops);
        assertEquals("南京西路店", text(main, R.id.main_shop));
    }

    @Test
    public void customerServiceOpensChatWithTitle() throws Exception {
        signedIn();
        MainActivity main = start(MainActivity.class);
        click(main, R.id.main_kf);
        Activity chat = follow(main);
        assertTrue(chat instanceof ServiceChatActivity);
        // The chat screen's root layout has no ids, so the title is read from its first child.
        assertEquals("机器人客服", ((TextView) child(chat, 0)).getText().toString());

        // An intent carrying this extra key, even with an empty value, makes the home screen open
        // the chat screen at once.
        Intent fromNotice = new Intent().putExtra("com.netease.nim.EXTRA.NOTIFY_CONTENT.UNICORN", "");
        main = start(MainActivity.class, fromNotice);
        assertEquals(ServiceChatActivity.class.getName(), nextStarted(main).getComponent().getClassName());
    }

    @Test
    public void refusesWithoutProjectShopOrCode() throws Exception {
        // User 1 has no chosen project, so punching in is refused; once a project is set, it is
        // refused for lack of a shop instead.
        pref("ID", "1");
        MainActivity main = start(MainActivity.class);
        click(main, R.id.main_punch);
        assertEquals("先选择项目", ShadowToast.getTextOfLatestToast());
        pref("ProjectID1", "1");
        click(main, R.id.main_punch);
        assertEquals("先选择门店", ShadowToast.getTextOfLatestToast());

        // An empty `ProjectID1` counts as no project, so the shop screen refuses to load.
        pref("ProjectID1", "");
        start(MainChoseShopActivity.class);
        waitForToast("请先选择项目");

        InvitationCodeActivity code = start(InvitationCodeActivity.class);
        click(code, R.id.inviteCodeCommit_BT);
        assertEquals("不能为空", ShadowToast.getTextOfLatestToast());
        // User 5 has no projects, so the project list reports that none were added.
        pref("ID", "5");
        start(ChangeProjectActivity.class);
        waitForToast("未添加项目门店");

        pref("ProjectID5", "1");
        // Pointing the base URL at the package download makes the shop request get a reply that is
        // not JSON, which gives the connection-failed toast.
        pref("url", server.baseUrl() + "/apk/qc.apk?"); // a reply that is no JSON
        start(MainChoseShopActivity.class);
        waitForToast("连接失败");
        // The code screen started earlier is still open; with the server stopped, committing a
        // valid code ends in the join-failed toast.
        server.stop();
        ((EditText) code.findViewById(R.id.inviteCode_ET)).setText("QC2002");
        click(code, R.id.inviteCodeCommit_BT);
        waitForToast("加入失败！！!");
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static String rowText(ListView list, int row, int id) {
        // Builds a fresh row view from the adapter with no view to reuse, so any position can be
        // read, even one not on screen.
        return ((TextView) list.getAdapter().getView(row, null, list).findViewById(id)).getText().toString();
    }

    private static void back(Activity a) {
        // Only the key-down event is sent; the back handling under test reacts to it.
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        idle();
    }

    /** The pull gesture ends in a view animation that Robolectric does not draw; its end calls this listener. */
    private static void pullDown(Activity a) throws Exception {
        // `mListener` is private to `SwipeRefreshLayout`, so reflection reaches the refresh
        // listener the screen registered.
        Field f = SwipeRefreshLayout.class.getDeclaredField("mListener");
        f.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) f.get(a.findViewById(R.id.id_swipe_ly))).onRefresh();
        idle();
    }

    private static void popup(Activity projects, int item) {
        // The add button opens a popup window; the latest popup from the application shadow must
        // be showing before one of its items is clicked.
        click(projects, R.id.add_IB);
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(menu.isShowing());
        menu.getContentView().findViewById(item).performClick();
        idle();
    }

    /** Scans through the scanner stand-in: its text field and its button. */
    private static void scan(Activity projects, String text) throws Exception {
        popup(projects, R.id.add_scan);
        // The scanner screen has no ids: child 0 is its text field and child 1 is its confirm
        // button.
        Activity scanner = follow(projects);
        ((EditText) child(scanner, 0)).setText(text);
        child(scanner, 1).performClick();
        returnTo(projects, scanner);
    }

    /** A child of a stand-in screen's root layout (they have no ids). */
    private static View child(Activity a, int index) {
        return ((ViewGroup) ((ViewGroup) a.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(index);
    }

    /** Hands a finished screen's result to the screen that started it. */
    private static void returnTo(Activity caller, Activity done) {
        // The finished screen's own intent is passed back as the request intent, together with the
        // result code and data it set.
        assertTrue(done.isFinishing());
        shadowOf(caller).receiveResult(done.getIntent(), shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
        idle();
    }

    private static void restore(String key, String value) {
        // A null value means the property was unset before the test, so it is cleared rather than
        // set.
        if (value == null) System.clearProperty(key);
        else System.setProperty(key, value);
    }
}
