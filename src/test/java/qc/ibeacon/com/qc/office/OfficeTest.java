/*
 * Robolectric tests for the sales-data, gift, leave-request and message screens, mostly opened
 * through a home-screen entry with `fromHome`. The tests read list rows through `row` and `icon`
 * and edit `server.store` to shape the server's replies. Some change a record after the list has
 * loaded, and some stop the server, to reach the refusal and network-error paths. `swipe`,
 * `delete` and `dialog` act out the swipe-to-delete gesture and its confirm dialog on the leave
 * list. `giftScreen` opens the gift editor directly with fixed extras for the save and back tests.
 */
package qc.ibeacon.com.qc.office;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v7.app.AlertDialog;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import qc.ibeacon.com.qc.AppTest;
import qc.ibeacon.com.qc.R;
import qc.ibeacon.com.qc.activity.LeavePaperActivity;
import qc.ibeacon.com.qc.activity.MainActivity;
import qc.ibeacon.com.qc.activity.MaterialGiftActivity;
import qc.ibeacon.com.qc.activity.ReadMessageActivity;
import qc.ibeacon.com.qc.activity.SalesDataActivity;
import qc.stub.server.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Sales data and gifts, leave requests and messages, each started from the home screen. */
public class OfficeTest extends AppTest {

    /** Opens the screen behind a home-screen entry. */
    private Activity fromHome(int entry) throws Exception {
        // Signs in, opens the home screen, clicks the given entry and returns the screen that
        // click started.
        signedIn();
        Activity main = start(MainActivity.class);
        click(main, entry);
        return follow(main);
    }

    /** The text of view id in the shown row i. */
    private static String row(ListView list, int i, int id) {
        // Idling first lets pending list layout run; the adapter position is then turned into a
        // child index by subtracting the first visible position, so only rows on screen can be
        // read.
        idle();
        View row = list.getChildAt(i - list.getFirstVisiblePosition());
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static int icon(ListView list, int i, int id) {
        // The position is used directly as a child index, so this holds only while the list is not
        // scrolled. It returns 0 for no drawable, otherwise the resource id the drawable was
        // created from.
        ImageView v = (ImageView) list.getChildAt(i).findViewById(id);
        return v.getDrawable() == null ? 0 : shadowOf(v.getDrawable()).getCreatedFromResId();
    }

    /**
     * Waits until the view's text equals the expected string, which is used as a sign that the
     * screen's load has finished.
     */
    private static void waitForText(final Activity a, final int id, final String text) {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return text.equals(((TextView) a.findViewById(id)).getText().toString());
            }
        });
    }

    @Test
    public void salesDataListsGoodsAndGiftsAndSavesGiftCounts() throws Exception {
        Activity sales = fromHome(R.id.main_sales);
        ListView goods = (ListView) sales.findViewById(R.id.commodity_lv);
        waitForRows(goods, 2);
        assertEquals("保湿精华液 199.00", row(goods, 0, R.id.sales_name) + " " + row(goods, 0, R.id.sales_price));
        assertEquals("洁面乳 是", row(goods, 1, R.id.sales_name) + " " + row(goods, 1, R.id.sales_price));
        // The first goods row shows the selected icon and the second the default one.
        assertEquals(R.mipmap.sales_selected, icon(goods, 0, R.id.sales_chose));
        assertEquals(R.mipmap.sales_default, icon(goods, 1, R.id.sales_chose));

        click(sales, R.id.gift_bt);
        ListView gifts = (ListView) sales.findViewById(R.id.gift_lv);
        waitForRows(gifts, 2);
        assertTrue(gifts.isShown());
        assertEquals("试用装小样 50/12", row(gifts, 0, R.id.gift_name) + " " + row(gifts, 0, R.id.gift_in) + "/" + row(gifts, 0, R.id.gift_out));
        assertEquals(R.mipmap.sales_default, icon(gifts, 1, R.id.gift_chose));

        // Clicking gift row 1 starts the editor for a result; the test takes that request and
        // starts the editor itself with the same intent.
        gifts.performItemClick(gifts.getChildAt(1), 1, 1);
        ShadowActivity.IntentForResult request = shadowOf(sales).getNextStartedActivityForResult();
        Activity gift = start(MaterialGiftActivity.class, request.intent);
        waitForText(gift, R.id.unit_in, "个");
        assertEquals("环保购物袋", ((TextView) gift.findViewById(R.id.title)).getText().toString());
        assertEquals("100", ((EditText) gift.findViewById(R.id.in_et)).getText().toString());
        ((EditText) gift.findViewById(R.id.in_et)).setText("120");
        ((EditText) gift.findViewById(R.id.out_et)).setText("30");
        click(gift, R.id.right);
        waitForToast("保存成功");
        assertTrue(gift.isFinishing());
        // The editor reports a saved edit with result code 1008, which the sales screen expects
        // back.
        assertEquals(1008, shadowOf(gift).getResultCode());

        // Handing the result back makes gift row 1 show the new in and out counts and switch to
        // the selected icon.
        shadowOf(sales).receiveResult(request.intent, 1008, shadowOf(gift).getResultIntent());
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return "120".equals(row(gifts, 1, R.id.gift_in));
            }
        });
        assertEquals("30", row(gifts, 1, R.id.gift_out));
        assertEquals(R.mipmap.sales_selected, icon(gifts, 1, R.id.gift_chose));
    }

    @Test
    public void goodsWithoutPriceShowNoneInARecycledRow() throws Exception {
        // Twenty more goods for shop 1 make 22 rows; only the last has a null price, so it is
        // drawn in a row reused from a priced one.
        for (int i = 0; i < 20; i++) {
            Store.Goods g = new Store.Goods();
            g.id = "" + (10 + i); g.shopid = "1"; g.goodsname = "商品" + i; g.status = "1";
            g.totalprice = i < 19 ? "9.90" : null;
            server.store.goods.add(g);
        }
        Activity sales = fromHome(R.id.main_sales);
        ListView goods = (ListView) sales.findViewById(R.id.commodity_lv);
        waitForRows(goods, 22);
        for (int k = 0; k < 20; k++) {
            // Twenty scrolls of 200 px reach the end of the list, so the last visible position
            // must be 21.
            goods.scrollListBy(200);
            idle();
        }
        assertEquals(21, goods.getLastVisiblePosition());
        // The price text must be empty, not the 9.90 left in the reused row, which makes the
        // joined string end in a single space.
        assertEquals("商品19 ", row(goods, 21, R.id.sales_name) + " " + row(goods, 21, R.id.sales_price));
    }

    /** Drags row i to the left, as a finger would, so its delete area shows. */
    private static void swipe(ListView list, int i) {
        // The finger starts 10 px inside the right edge, halfway down the row. It moves 60 px and
        // then 300 px to the left, with events 10 ms apart; a positive `scrollX` shows that the
        // delete area opened.
        View row = list.getChildAt(i);
        float y = row.getTop() + row.getHeight() / 2f;
        float x = list.getWidth() - 10;
        long t = SystemClock.uptimeMillis();
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        float[] xs = {x, x - 60, x - 300, x - 300};
        for (int k = 0; k < actions.length; k++) {
            MotionEvent e = MotionEvent.obtain(t, t + k * 10, actions[k], xs[k], y, 0);
            list.dispatchTouchEvent(e);
            e.recycle();
        }
        idle();
        assertTrue(row.getScrollX() > 0);
    }

    private static AlertDialog dialog(String message) {
        // Checks that the latest dialog is showing and that its message text equals the expected
        // one before returning it.
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        assertEquals(message, ((TextView) d.findViewById(android.R.id.message)).getText().toString());
        return d;
    }

    @Test
    public void pendingLeaveIsDeletedAndDecidedOnesAreKept() throws Exception {
        Activity leave = fromHome(R.id.main_leave);
        ListView list = (ListView) leave.findViewById(R.id.leave_lv);
        waitForRows(list, 3);
        assertEquals("事假 2024-06-03 等待审批", row(list, 0, R.id.leavename) + " " + row(list, 0, R.id.leavetime) + " " + row(list, 0, R.id.state_tv));
        assertEquals("病假 审批通过", row(list, 1, R.id.leavename) + " " + row(list, 1, R.id.state_tv));
        assertEquals("调休 不通过", row(list, 2, R.id.leavename) + " " + row(list, 2, R.id.state_tv));

        // Row 0 is still pending, so deleting it is confirmed with a dialog, and afterwards the
        // list and the store each hold two records.
        swipe(list, 0);
        list.getChildAt(0).findViewById(R.id.holder).performClick();
        dialog("是否删除?").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("病假", row(list, 0, R.id.leavename));
        // The approved row shows the grey approval icon, while the rejected row has no drawable,
        // so its icon reads 0.
        assertEquals(R.mipmap.list_appr_gray, icon(list, 0, R.id.state_img));
        assertEquals(0, icon(list, 1, R.id.state_img));
        final Store store = server.store;
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return store.leaves.size() == 2;
            }
        });

        // Reopening the screen reloads the list from the store; row 0 is now the approved request,
        // which is refused without a dialog.
        leave = fromHome(R.id.main_leave);
        list = (ListView) leave.findViewById(R.id.leave_lv);
        waitForRows(list, 2);
        assertEquals("病假", row(list, 0, R.id.leavename));
        swipe(list, 0);
        list.getChildAt(0).findViewById(R.id.holder).performClick();
        waitForToast("已审批过的不能删除!");
        assertEquals(2, list.getAdapter().getCount());
        // After the refusal the row scrolls back to closed, and neither the list nor the store
        // loses a record.
        assertEquals(0, list.getChildAt(0).getScrollX());
        assertEquals(2, store.leaves.size());
    }

    /** Swipes row i open, taps its delete area and confirms. */
    private static void delete(ListView list, int i) {
        swipe(list, i);
        list.getChildAt(i).findViewById(R.id.holder).performClick();
        dialog("是否删除?").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    @Test
    public void leaveDeleteThatFailsSaysSo() throws Exception {
        Activity leave = fromHome(R.id.main_leave);
        ListView list = (ListView) leave.findViewById(R.id.leave_lv);
        waitForRows(list, 3);
        // The record changes on the server after the list has loaded, so the app still offers
        // deletion and only the server's reply refuses it.
        server.store.leaves.get(0).status = "1"; // approved meanwhile
        delete(list, 0);
        waitForToast("已审批过的不能删除!");

        server.store.leaves.get(0).status = "0";
        leave = fromHome(R.id.main_leave);
        list = (ListView) leave.findViewById(R.id.leave_lv);
        waitForRows(list, 3);
        // The server is stopped after the list loads, so only the delete request fails.
        server.stop();
        delete(list, 0);
        waitForToast("网络错误");
    }

    @Test
    public void openedMessageMovesFromUnreadToRead() throws Exception {
        Activity messages = fromHome(R.id.titleImage_ME);
        ListView unread = (ListView) messages.findViewById(R.id.noread_lv);
        waitForRows(unread, 2);
        assertEquals("巡检通知", row(unread, 0, R.id.message_title));
        assertEquals("排班调整", row(unread, 1, R.id.message_title));
        click(messages, R.id.read_bt);
        ListView read = (ListView) messages.findViewById(R.id.readmsg_lv);
        waitForRows(read, 2);
        assertTrue(read.isShown());
        assertEquals("系统公告", row(read, 0, R.id.message_title));

        click(messages, R.id.noread_bt);
        // Opening the first unread message starts `ReadMessageActivity`, which shows the time from
        // the store record and the news text prefixed by the title in brackets and two spaces.
        unread.performItemClick(unread.getChildAt(0), 0, 0);
        Activity open = follow(messages);
        assertTrue(open instanceof ReadMessageActivity);
        Store.Message m = server.store.messages.get(0);
        waitForText(open, R.id.title, "巡检通知");
        assertEquals(m.newstime, ((TextView) open.findViewById(R.id.read_time)).getText().toString());
        assertEquals("【巡检通知】  " + m.news, ((TextView) open.findViewById(R.id.read_news)).getText().toString());

        // Reopening the screen after the read shows one unread message and three read ones, with
        // the opened message first.
        messages = fromHome(R.id.titleImage_ME);
        waitForRows((ListView) messages.findViewById(R.id.noread_lv), 1);
        click(messages, R.id.read_bt);
        read = (ListView) messages.findViewById(R.id.readmsg_lv);
        waitForRows(read, 3);
        assertEquals("巡检通知", row(read, 0, R.id.message_title));
    }

    @Test
    public void messagesThatFailToLoadSayWhy() throws Exception {
        signedIn();
        Activity main = start(MainActivity.class);
        click(main, R.id.titleImage_ME);
        Activity messages = follow(main);
        ListView unread = (ListView) messages.findViewById(R.id.noread_lv);
        waitForRows(unread, 2);
        // Both lists have loaded before the server stops, so only the message request fails.
        waitForRows((ListView) messages.findViewById(R.id.readmsg_lv), 2);
        server.stop();
        unread.performItemClick(unread.getChildAt(0), 0, 0);
        follow(messages);
        waitForToast("网络错误");

        // Clearing the toasts makes the second wait need a new toast, from reopening the message
        // screen on the home screen still open.
        ShadowToast.reset();
        click(main, R.id.titleImage_ME);
        follow(main);
        waitForToast("网络错误");
    }

    private Activity giftScreen() {
        signedIn();
        // Gift id 2 is opened with 100 in and 0 out; the unit text appearing shows that the gift's
        // details have loaded.
        Intent intent = new Intent().putExtra("id", "2").putExtra("goods_in", "100").putExtra("goods_out", "0");
        Activity gift = start(MaterialGiftActivity.class, intent);
        waitForText(gift, R.id.unit_out, "个");
        return gift;
    }

    @Test
    public void giftBackClosesAtOnceUnlessEditedThenAsks() throws Exception {
        Activity gift = giftScreen();
        // With no edits, back closes the screen without a dialog.
        click(gift, R.id.backfinish);
        assertTrue(gift.isFinishing());

        gift = giftScreen();
        ((EditText) gift.findViewById(R.id.out_et)).setText("7");
        click(gift, R.id.backfinish);
        assertFalse(gift.isFinishing());
        // Declining the dialog closes the screen without saving, so after a short sleep the
        // store's second gift still has 0 out.
        dialog("是否保存更改?").getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertTrue(gift.isFinishing());
        Thread.sleep(300);
        assertEquals("0", server.store.gifts.get(1).goods_out);
    }

    @Test
    public void giftSaveThatFailsKeepsTheEditsAndSaysWhy() throws Exception {
        Activity gift = giftScreen();
        // Removing the gift from the store makes the save hit a missing item; the screen stays
        // open with its edits.
        server.store.gifts.remove(1);
        EditText in = (EditText) gift.findViewById(R.id.in_et);
        in.setText("120");
        click(gift, R.id.right);
        waitForToast("物料不存在");
        assertFalse(gift.isFinishing());

        server.stop();
        // With the server stopped, choosing save in the back dialog fails with the network-error
        // toast, and the typed value is kept.
        click(gift, R.id.backfinish);
        dialog("是否保存更改?").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitForToast("网络错误");
        assertFalse(gift.isFinishing());
        assertEquals("120", in.getText().toString());

        ShadowToast.reset();
        // Without a running server, even loading the gift by id alone ends in the network-error
        // toast.
        start(MaterialGiftActivity.class, new Intent().putExtra("id", "2"));
        waitForToast("网络错误");
    }

    @Test
    public void failedListsSayWhy() throws Exception {
        signedIn();
        // An empty shop preference makes the sales screen refuse before it asks the server for
        // anything.
        pref("ShopID1", "");
        start(SalesDataActivity.class);
        waitForToast("请先选择门店");

        server.stop();
        start(LeavePaperActivity.class);
        waitForToast("网络错误");
    }
}
