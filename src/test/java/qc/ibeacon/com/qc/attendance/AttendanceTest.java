/*
 * Drives the attendance screens and the beacon service against the test server. It fakes the
 * device's GPS fix, the Bluetooth LE scan results and the server's replies, then checks the
 * screens, the server's Store and the local xUtils database. Punch tests follow the time line
 * through on-duty, rest and off-duty taps and compare status codes in the Store with the rows on
 * screen. Beacon tests feed the scan callback registered with the default adapter, both on the
 * binding screen and for SendDataService, and read IbeanconInfo rows from the app's database. Some
 * tests hold the Store's monitor or swap the files it serves to make a server reply late or fail.
 */
package qc.ibeacon.com.qc.attendance;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.DialogInterface;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.xutils.x;

import java.nio.ByteBuffer;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import qc.ibeacon.com.qc.AppTest;
import qc.ibeacon.com.qc.R;
import qc.ibeacon.com.qc.activity.DutyActivity;
import qc.ibeacon.com.qc.activity.MainActivity;
import qc.ibeacon.com.qc.activity.SettingActivity;
import qc.ibeacon.com.qc.activity.ShapeActivity;
import qc.ibeacon.com.qc.bean.IbeanconInfo;
import qc.ibeacon.com.qc.config.MyApplication;
import qc.ibeacon.com.qc.service.SendDataService;
import qc.stub.server.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Attendance jobs: punch, statistics, beacon binding and the beacon service. */
public class AttendanceTest extends AppTest {

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** The texts of the time line's rows. */
    private static List<String> rows(ListView list) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Passing null as the recycled view makes the adapter inflate a fresh row, so every
            // row is read whether or not it is laid out on screen.
            texts.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.text)).getText().toString());
        }
        return texts;
    }

    private static String hhmm() {
        // Minute resolution only, so a caller compares against values taken before and after an
        // action in case the minute changes in between.
        return new SimpleDateFormat("HH:mm").format(new Date());
    }

    /** The device's last known GPS fix. */
    private static void at(double lat, double lng) {
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(lat);
        l.setLongitude(lng);
        // The fix is stamped with the current time so it counts as recent.
        l.setTime(System.currentTimeMillis());
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, l);
    }

    private static DutyActivity duty() throws Exception {
        MainActivity main = start(MainActivity.class);
        click(main, R.id.main_punch);
        return loaded((DutyActivity) follow(main));
    }

    /** Waits for punch_list's reply, which shows the address. */
    private static DutyActivity loaded(DutyActivity duty) {
        // "地址:" alone is three characters, so anything longer means the address from punch_list
        // has arrived; an empty address stays at exactly three, as punchListWithNullTexts shows.
        waitFor(() -> text(duty, R.id.timeaxis_title).length() > 3);
        return duty;
    }

    private static List<String> punches(Store store, String userid) {
        List<String> l = new ArrayList<>();
        // Keeps the Store's order, which is the order the server received the punches in.
        for (Store.Punch p : store.punches) if (p.userid.equals(userid)) l.add(p.status);
        return l;
    }

    @Test
    public void punchOnRestAndOffDuty() throws Exception {
        signedIn();
        at(31.1952, 121.4372);
        String before = hhmm();
        DutyActivity duty = duty();
        String now = text(duty, R.id.duty_time_TV);
        // Accepts either minute in case the clock moved on while the screen opened.
        assertTrue(now.equals(before) || now.equals(hhmm()));
        assertEquals("地址:上海市徐汇区示范路100号", text(duty, R.id.timeaxis_title));
        assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(new Date()), text(duty, R.id.data));
        assertEquals(new SimpleDateFormat("EEEE", java.util.Locale.CHINA).format(new Date()), text(duty, R.id.week));
        ListView line = duty.findViewById(R.id.listview);
        // Before any punch the time line holds two placeholder rows.
        assertEquals(Arrays.asList("(上班请打卡!)", "(下班请打卡)"), rows(line));

        click(duty, R.id.on_off_duty_LO);
        waitForToast("上班打卡成功");
        assertEquals("下班打卡", text(duty, R.id.duty_TV));
        click(duty, R.id.rest_LO);
        waitForToast("开始休息");
        assertEquals("结束休息", text(duty, R.id.rest_TV));
        click(duty, R.id.rest_LO);
        waitForToast("结束休息");
        click(duty, R.id.on_off_duty_LO);
        waitForToast("下班打卡成功");
        assertEquals("上班打卡", text(duty, R.id.duty_TV));
        // A rest tap after going off duty records nothing, so user 1 still has exactly four
        // punches.
        click(duty, R.id.rest_LO);
        idle();
        // The codes follow the tap order: on duty 1, rest start 3, rest end 4, off duty 2.
        assertEquals(Arrays.asList("1", "3", "4", "2"), punches(server.store, "1"));
        assertEquals(Arrays.asList("上班打卡 " + now, "开始休息 " + now, "结束休息 " + now, "下班打卡 " + now), rows(line));

        List<String> stored = new ArrayList<>();
        String[] kinds = {"上班打卡 ", "开始休息 ", "结束休息 ", "下班打卡 "};
        // User 1's four punches start at index 2, because the Store's first two belong to other
        // users (punches() for user 1 returned exactly four). substring(11, 16) takes HH:mm out of
        // a "yyyy-MM-dd HH:mm:ss" time.
        for (int i = 0; i < 4; i++) stored.add(kinds[i] + server.store.punches.get(2 + i).worktime.substring(11, 16));
        ListView again = start(DutyActivity.class).findViewById(R.id.listview);
        // A freshly opened screen rebuilds the line from the times the server stored.
        waitFor(() -> rows(again).equals(stored));
    }

    /** Off duty while resting: the rest ends, but the off-duty punch fails; the next tap retries it. */
    @Test
    public void offDutyFromRestRetriesAfterFailure() throws Exception {
        signedIn();
        at(31.1952, 121.4372);
        DutyActivity duty = duty();
        click(duty, R.id.on_off_duty_LO);
        waitForToast("上班打卡成功");
        click(duty, R.id.rest_LO);
        waitForToast("开始休息");
        synchronized (server.store) { // the end of rest waits for the server, and the off-duty post for its reply
            click(duty, R.id.on_off_duty_LO);
        }
        Store.Shop shop;
        synchronized (server.store) {
            // wait(20) releases the monitor so the server can go on; up to 500 × 20 ms, about 10
            // seconds, until user 1 has three punches (on duty, rest start, rest end). The shop is
            // then removed while the off-duty post is still held back.
            for (int i = 0; i < 500 && punches(server.store, "1").size() < 3; i++) server.store.wait(20);
            shop = server.store.shops.remove(0); // so the off-duty post fails
        }
        waitForToast("请先选择项目和门店");
        // The shop goes back at index 0 so the retry finds it where it was.
        server.store.shops.add(0, shop);
        click(duty, R.id.on_off_duty_LO);
        waitForToast("下班打卡成功");
        // The retry adds only the off-duty punch, not a second end of rest.
        assertEquals(Arrays.asList("1", "3", "4", "2"), punches(server.store, "1"));
        assertEquals("上班打卡", text(duty, R.id.duty_TV));
    }

    /** A punch list whose location fields are the text "null" still loads the day. */
    @Test
    public void punchListWithNullTexts() throws Exception {
        signedIn();
        // The Store serves this reply at that path, and pointing "url" at the "/null/" prefix
        // sends punch_list there.
        server.store.files.put("/null/Home/Punch/punch_list", ("{\"error\":\"1\",\"msg\":\"成功\",\"week\":\"星期一\",\"today\":\"2024-06-03\","
                + "\"time\":\"1717400000\",\"data\":[],\"address\":\"null\",\"lng\":\"null\",\"lat\":\"null\",\"range\":\"null\",\"position\":\"null\"}").getBytes("UTF-8"));
        pref("url", server.baseUrl() + "/null/");
        DutyActivity duty = start(DutyActivity.class);
        // Stops on either a toast or a filled-in week, so a failure shows as an assertion, not a
        // timeout.
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null || text(duty, R.id.week).length() > 0);
        assertEquals("星期一", text(duty, R.id.week));
        assertEquals("2024-06-03", text(duty, R.id.data));
        assertEquals("地址:", text(duty, R.id.timeaxis_title));
    }

    @Test
    public void punchNeedsProjectShopAndRange() throws Exception {
        signedIn();
        // With the shop cleared, the main screen refuses before opening the duty screen; with both
        // cleared, the missing project is reported instead.
        pref("ShopID1", "");
        MainActivity main = start(MainActivity.class);
        click(main, R.id.main_punch);
        assertEquals("先选择门店", ShadowToast.getTextOfLatestToast());
        pref("ProjectID1", "");
        click(main, R.id.main_punch);
        assertEquals("先选择项目", ShadowToast.getTextOfLatestToast());
        assertNull(nextStarted(main));

        pref("ProjectID1", "1");
        pref("ShopID1", "3");
        // Project 1 with shop 3 makes the server report that no project and shop are chosen, and
        // the rest button is left unclickable.
        DutyActivity duty = start(DutyActivity.class);
        waitForToast("请先选择项目和门店");
        assertFalse(duty.findViewById(R.id.rest_LO).isClickable());

        pref("ShopID1", "1");
        // A fix the server puts outside shop 1's punch range.
        at(31.2290, 121.4520);
        DutyActivity p1 = loaded(start(DutyActivity.class));
        click(p1, R.id.on_off_duty_LO);
        assertEquals("不在打卡范围内", ShadowToast.getTextOfLatestToast());

        pref("ProjectID1", "2");
        pref("ShopID1", "3");
        // Project 2 with shop 3 at the same fix is within range and succeeds.
        DutyActivity p2 = loaded(start(DutyActivity.class));
        click(p2, R.id.on_off_duty_LO);
        waitForToast("上班打卡成功");
        assertEquals(Arrays.asList("1"), punches(server.store, "1"));
        assertEquals("2", server.store.punches.get(server.store.punches.size() - 1).projectid);
    }

    @Test
    public void statisticsShowRankAndShare() throws Exception {
        signedIn();
        DutyActivity duty = duty();
        click(duty, R.id.right);
        Activity stats = follow(duty);
        waitFor(() -> "第2名".equals(text(stats, R.id.rank)));
        assertEquals("今日统计 " + new SimpleDateFormat("yyyy-MM-dd").format(new Date()), text(stats, R.id.today_count));
        // No hours are counted because this user has no punches today.
        assertEquals("0.0H", text(stats, R.id.work_count));
        assertEquals("超越0位同事", text(stats, R.id.beyond));
        assertEquals("李四", text(stats, R.id.champion_name));
        click(stats, R.id.right);
        AlertDialog share = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("标题", shadowOf(share).getTitle().toString());
        assertEquals("我是分享文本\nhttp://sharesdk.cn", shadowOf(share).getMessage().toString());
    }

    /**
     * BOUND is the UUID the Store already binds to a shop, so its row shows as linked; NEW is not
     * bound yet.
     */
    private static final String BOUND = "FDA50693-A4E2-4FB1-AFCF-C6EB07647825", NEW = "E2C56DB5-DFFB-48D2-B060-D0F5A71096E0";

    /** A beacon's advertisement as the Bluetooth scan delivers it. */
    private static void advertise(BluetoothAdapter.LeScanCallback scan, String address, String name, String uuid, int major, int minor) {
        BluetoothDevice device = ShadowBluetoothDevice.newInstance(address);
        shadowOf(device).setName(name);
        // 9 header bytes + 16 UUID bytes + 2 for major + 2 for minor + 1 final byte = 30, so the
        // buffer is exactly full. The row shows the final -59 as power and the -63 passed to
        // onLeScan as signal.
        ByteBuffer b = ByteBuffer.allocate(30);
        b.put(new byte[]{2, 1, 6, 0x1A, (byte) 0xFF, 0x4C, 0, 2, 0x15});
        UUID u = UUID.fromString(uuid);
        b.putLong(u.getMostSignificantBits()).putLong(u.getLeastSignificantBits());
        b.putShort((short) major).putShort((short) minor).put((byte) -59);
        scan.onLeScan(device, -63, b.array());
        idle();
    }

    private static BluetoothAdapter.LeScanCallback scanner() {
        // Requires exactly one registered LE scan callback, the one the current screen or service
        // started.
        return shadowOf(BluetoothAdapter.getDefaultAdapter()).getSingleLeScanCallback();
    }

    private static View row(ListView list, int i) {
        return list.getAdapter().getView(i, null, list);
    }

    private static String texts(View row) {
        StringBuilder sb = new StringBuilder();
        // Joins the five fields of a row, each followed by '|', so a row can be compared as one
        // string.
        for (int id : new int[]{R.id.ibeaconname, R.id.device_beacon_uuid, R.id.device_major_minor, R.id.device_txPower_rssi, R.id.device_link}) {
            sb.append(((TextView) row.findViewById(id)).getText()).append('|');
        }
        return sb.toString();
    }

    @Test
    public void bindBeaconToShop() throws Exception {
        signedIn();
        Activity settings = start(SettingActivity.class);
        click(settings, R.id.BlueTooth_TV);
        Activity shape = follow(settings);
        ListView list = shape.findViewById(R.id.shape_lv);
        // Each poll advertises again, so the beacon is seen however late the screen starts
        // scanning or loads the bound list.
        waitFor(() -> {
            advertise(scanner(), "00:11:22:33:44:01", "QC-01", BOUND, 10001, 10002);
            return texts(row(list, 0)).endsWith("已连接|");
        });
        advertise(scanner(), "00:11:22:33:44:02", "QC-02", NEW, 3, 4);
        assertEquals("名字:QC-01|UUID:" + BOUND + "|主ID:10001   次ID:10002|电量:-59   信号:-63|已连接|", texts(row(list, 0)));
        assertEquals("名字:QC-02|UUID:" + NEW + "|主ID:3   次ID:4|电量:-59   信号:-63|连接|", texts(row(list, 1)));

        // Linking the unbound beacon posts a binding. On success a dialog appears, confirming it
        // closes the screen, and the Store gains a second beacon for shop 1.
        row(list, 1).findViewById(R.id.device_link).performClick();
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog done = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("连接成功", shadowOf(done).getMessage().toString());
        done.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(shape.isFinishing());
        Store.Beacon b = server.store.beacons.get(1);
        assertEquals(Arrays.asList("1", NEW, "3", "4", "QC-02"), Arrays.asList(b.shopid, b.uuid, b.major, b.minor, b.ibeaconname));
        // The newly bound UUID is also saved in the "uuid" preference.
        assertEquals(NEW, pref("uuid"));
    }

    private static List<String> table() throws Exception {
        List<String> l = new ArrayList<>();
        // Reads every IbeanconInfo row from the database that MyApplication's DaoConfig describes;
        // a null result counts as an empty table.
        List<IbeanconInfo> rows = x.getDb(((MyApplication) RuntimeEnvironment.getApplication()).getDaoConfig()).findAll(IbeanconInfo.class);
        for (int i = 0; rows != null && i < rows.size(); i++) l.add(rows.get(i).getStatus());
        return l;
    }

    @Test
    public void beaconServiceRecordsAndUploads() throws Exception {
        signedIn();
        MainActivity main = start(MainActivity.class);
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        waitFor(() -> app.peekNextStartedService() != null);
        // Builds the service from the intent that the main screen started, then runs onCreate and
        // onStartCommand with flags 0 and start id 1.
        ServiceController<SendDataService> service = Robolectric.buildService(SendDataService.class, app.getNextStartedService()).create().startCommand(0, 1);
        // Ready when the main screen shows the service as on, the server holds one sign-in for the
        // bound beacon, and no local rows are pending.
        waitFor(() -> "已打开".equals(text(main, R.id.main_lj)) && server.store.signs.size() == 1 && table().isEmpty());
        Store.Sign s = server.store.signs.get(0);
        assertEquals(Arrays.asList("1", "1", "1", "张三", BOUND, "10001", "10002", "QC-01"),
                Arrays.asList(s.status, s.projectid, s.shopid, s.username, s.uuid, s.major, s.minor, s.ibeaconname));

        // Five minutes with no advertisement count as leaving range, shown by a toast and the main
        // screen's status text.
        ShadowLooper.idleMainLooper(5, TimeUnit.MINUTES);
        assertEquals("超出设备范围", ShadowToast.getTextOfLatestToast());
        assertEquals("设备超出了连接范围", text(main, R.id.main_time));
        advertise(scanner(), "00:11:22:33:44:01", "QC-01", BOUND, 10001, 10002);
        ShadowLooper.idleMainLooper(5, TimeUnit.MINUTES);
        assertEquals("进入设备范围", ShadowToast.getTextOfLatestToast());
        assertEquals("设备在连接范围", text(main, R.id.main_time));
        // One local row is recorded for leaving range and one for coming back.
        assertEquals(Arrays.asList("0", "1"), table());

        Activity settings = start(SettingActivity.class);
        click(settings, R.id.Exit_BT);
        // Logging out makes the service stop itself. Destroying it then records one more "0" row,
        // starts nothing new and removes the scan callback.
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
        service.destroy();
        assertEquals(Arrays.asList("0", "1", "0"), table());
        assertNull(app.peekNextStartedService());
        assertTrue(shadowOf(BluetoothAdapter.getDefaultAdapter()).getLeScanCallbacks().isEmpty());
        ShadowLooper.idleMainLooper(5, TimeUnit.MINUTES);
        // With the service gone, further time adds no rows.
        assertEquals(Arrays.asList("0", "1", "0"), table());
    }

    @Test
    public void bindingRefusals() throws Exception {
        signedIn();
        pref("ProjectID1", "2");
        Activity shape = start(ShapeActivity.class);
        ListView list = shape.findViewById(R.id.shape_lv);
        waitFor(() -> {
            advertise(scanner(), "00:11:22:33:44:01", "QC-01", BOUND, 10001, 10002);
            return texts(row(list, 0)).endsWith("已连接|");
        });
        row(list, 0).findViewById(R.id.device_link).performClick();
        // Linking a beacon that is already bound is refused on the spot, with no request.
        assertEquals("请勿重复连接", ShadowToast.getTextOfLatestToast());
        advertise(scanner(), "00:11:22:33:44:02", "QC-02", NEW, 3, 4);
        row(list, 1).findViewById(R.id.device_link).performClick();
        waitForToast("连接失败");
        assertFalse(shape.isFinishing());
        // The binding refused under project 2 added nothing to the Store.
        assertEquals(1, server.store.beacons.size());

        pref("ProjectID1", "1"); // the user chooses project 1 while the list is open
        row(list, 1).findViewById(R.id.device_link).performClick();
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        // After the change the same row binds, so the project is read when the link is clicked.
        assertEquals("1", server.store.beacons.get(1).shopid);
    }

    @Test
    public void serviceStopsWithoutBoundBeacons() throws Exception {
        // With only the user and the shop set, the service shows its toast and stops itself.
        pref("ID", "1"); // no project chosen yet
        pref("ShopID1", "1");
        ServiceController<SendDataService> early = Robolectric.buildService(SendDataService.class).create().startCommand(0, 1);
        idle();
        assertEquals("先选择项目门店", ShadowToast.getTextOfLatestToast());
        assertTrue(shadowOf(early.get()).isStoppedBySelf());

        signedIn();
        // Shop 2 has no beacons bound in the Store, so the service reports that and stops without
        // signing in.
        pref("ShopID1", "2");
        ServiceController<SendDataService> service = Robolectric.buildService(SendDataService.class).create().startCommand(0, 1);
        waitForToast("还没绑定任何设备");
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
        assertTrue(server.store.signs.isEmpty());
        assertFalse(ShadowToast.showedToast("网络错误，请重试")); // the early service asked for nothing

        // An error page instead of the bound list
        pref("ShopID1", "1");
        // Serving an HTML error page where the bound list is expected makes the service report a
        // network error and stop, leaving the local table as it was.
        server.store.files.put("/down/Home/Project/binding", "<html>502 Bad Gateway</html>".getBytes("UTF-8"));
        pref("url", server.baseUrl() + "/down/");
        List<String> before = table();
        ServiceController<SendDataService> down = Robolectric.buildService(SendDataService.class).create().startCommand(0, 1);
        waitForToast("网络错误，请重试");
        assertTrue(shadowOf(down.get()).isStoppedBySelf());
        assertEquals(before, table());
    }
}
