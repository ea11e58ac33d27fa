/*
 * Drives the project-picture screens end to end under Robolectric against the stub server's store.
 * The screens are the gallery grid with its type filter and pull-to-refresh, the single-picture
 * edit screen (type, rotation, save, delete, back) and the upload screen. The upload screen is fed
 * from a seeded media store and a simulated camera. Helpers wait for asynchronous loads with
 * waitFor, answer the latest dialog, and hand a finished screen's result to its caller with
 * returnTo. Every picture written by device or shoot holds the bytes of the store's first photo,
 * and tests change server.store between steps to mimic edits made elsewhere.
 */
package qc.ibeacon.com.qc.pictures;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Method;

import qc.ibeacon.com.qc.AppTest;
import qc.ibeacon.com.qc.R;
import qc.ibeacon.com.qc.activity.MainActivity;
import qc.ibeacon.com.qc.activity.PreviewPictureActivity;
import qc.ibeacon.com.qc.activity.UploadIMG;
import qc.stub.server.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Project pictures: the gallery, editing a picture, uploading new ones. */
public class PicturesTest extends AppTest {

    /** The device: its media store, holding the given pictures. */
    private void device(String... names) throws Exception {
        // Each name becomes a file in the app's cache directory holding the first store photo's
        // bytes, and all the files are then given to mediaStore so album screens can list them;
        // with no names, mediaStore is called with an empty array, which the empty-album test
        // relies on.
        File[] files = new File[names.length];
        for (int i = 0; i < names.length; i++) {
            files[i] = new File(RuntimeEnvironment.getApplication().getCacheDir(), names[i]);
            write(files[i]);
        }
        mediaStore(files);
    }

    /**
     * Polls until the grid has an adapter and the comma-joined cell labels equal the expected
     * string exactly, so a caller can wait for a reload to finish; "未分类,门头照" means two cells in
     * that order.
     */
    private GridView gallery(Activity gallery, String labels) {
        final GridView grid = (GridView) gallery.findViewById(R.id.gridview);
        waitFor(() -> grid.getAdapter() != null && labels.equals(labels(grid)));
        return grid;
    }

    /**
     * Builds each cell through the adapter instead of reading laid-out children, so cells not yet
     * on screen still count; every cell's tv_pre text is appended, with a comma before all but the
     * first.
     */
    private static String labels(GridView grid) {
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            View cell = grid.getAdapter().getView(i, null, grid);
            s.append(i == 0 ? "" : ",").append(((TextView) cell.findViewById(R.id.tv_pre)).getText());
        }
        return s.toString();
    }

    /** Taps a grid cell and opens the picture's edit screen once its picture has loaded. */
    private static Activity edit(Activity gallery, int cell) throws Exception {
        ((GridView) gallery.findViewById(R.id.gridview)).performItemClick(null, cell, cell);
        // follow opens the screen the click started; the edit screen first shows a small
        // placeholder, so the wait below needs a drawable wider than it.
        Activity edit = follow(gallery);
        final ImageView img = (ImageView) edit.findViewById(R.id.img_touch);
        waitFor(() -> img.getDrawable() != null && img.getDrawable().getIntrinsicWidth() > 48); // not the 48px "load"
        return edit;
    }

    /**
     * Latest dialog shown by any screen, cast because the pickers and confirmations used here are
     * support AlertDialogs.
     */
    private static AlertDialog dialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static String message(Dialog d) {
        return ((TextView) d.findViewById(android.R.id.message)).getText().toString();
    }

    /**
     * Clicks the given button of the latest dialog, such as Dialog.BUTTON_POSITIVE, then idles so
     * its handler and any request it starts run before the test goes on.
     */
    private static void button(int which) {
        dialog().getButton(which).performClick();
        idle();
    }

    /**
     * Matches list items by their string form, so the label must equal a type name exactly; an
     * unknown label fails the test instead of doing nothing.
     */
    private static void pick(String item) {
        ListView items = dialog().getListView();
        for (int i = 0; i < items.getCount(); i++) {
            if (item.equals(String.valueOf(items.getItemAtPosition(i)))) {
                items.performItemClick(null, i, i);
                idle();
                return;
            }
        }
        throw new AssertionError("no item " + item);
    }

    /**
     * Requires the callee to have finished, then delivers its result code and result intent to the
     * caller as the framework would; the intent passed only names the callee's class.
     */
    private static void returnTo(Activity caller, Activity callee) {
        assertTrue(callee.isFinishing());
        shadowOf(caller).receiveResult(new Intent(caller, callee.getClass()),
                shadowOf(callee).getResultCode(), shadowOf(callee).getResultIntent());
        idle();
    }

    /**
     * Sends a full down and up pair, since back handling may react on either event, and idles so a
     * dialog or finish can take effect.
     */
    private static void pressBack(Activity activity) {
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        idle();
    }

    /** Drags the grid down by touch. Legacy graphics draw nothing, so the end of the spinner's
     *  animation, which the draw pass reports, is reported here. */
    private static void pullDown(View swipe) throws Exception {
        // Four touch points 20 ms apart: DOWN at y=10, MOVEs at 40 and 200, UP at 400, a 390 px
        // drag that must leave SwipeRefreshLayout refreshing, as asserted next.
        long t = SystemClock.uptimeMillis();
        int[] ys = {10, 40, 200, 400};
        for (int i = 0; i < ys.length; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == ys.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            swipe.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, action, 100, ys[i], 0));
        }
        assertTrue(((android.support.v4.widget.SwipeRefreshLayout) swipe).isRefreshing());
        // onAnimationEnd is not public on View, so it is reached by reflection; invoking it on
        // every child except the GridView ends the spinner's animation, which the refresh waits
        // for, and idle then runs the reload.
        Method end = View.class.getDeclaredMethod("onAnimationEnd");
        end.setAccessible(true);
        ViewGroup group = (ViewGroup) swipe;
        for (int i = 0; i < group.getChildCount(); i++) {
            if (!(group.getChildAt(i) instanceof GridView)) end.invoke(group.getChildAt(i)); // the spinner
        }
        idle();
    }

    /** Opens the "添加" cell's popup and taps one of its entries. */
    private static void addFrom(Activity upload, int entry) {
        // The add cell is always last, at getCount()-1; tapping it shows a popup whose content
        // view holds entry ids such as R.id.photofinder and R.id.photograph.
        GridView grid = (GridView) upload.findViewById(R.id.gridview);
        grid.performItemClick(null, grid.getCount() - 1, 0);
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(entry).performClick();
        idle();
    }

    /** The camera app: writes a picture where it was asked to and reports OK. */
    private void shoot(Activity upload) throws Exception {
        // Takes the intent the upload screen started and checks it is an image capture, writes the
        // picture to the path from EXTRA_OUTPUT, and returns RESULT_OK with no data, as a camera
        // does when given an output Uri.
        Intent capture = nextStarted(upload);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        Uri out = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        write(new File(out.getPath()));
        shadowOf(upload).receiveResult(capture, Activity.RESULT_OK, null);
        idle();
    }

    private void write(File file) throws Exception {
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Bytes of the store's first photo, so every written picture is the seeded 160x120
            // image.
            out.write(server.store.files.get(server.store.photos.get(0).filelocation));
        }
    }

    /**
     * Retaps the type button until an AlertDialog is showing, because a tap before the types
     * arrive shows none, then picks the label.
     */
    private static void chooseType(final Activity screen, String type) {
        waitFor(() -> { // the types arrive after the screen opens
            click(screen, R.id.img_type);
            return ShadowDialog.getLatestDialog() instanceof AlertDialog && dialog().isShowing();
        });
        pick(type);
    }

    @Test
    public void galleryListsTypesFiltersAndReloads() throws Exception {
        signedIn();
        Activity home = start(MainActivity.class);
        click(home, R.id.main_tp);
        Activity gallery = follow(home);
        // Reached from the home screen, the gallery shows the two seeded pictures with these
        // labels.
        GridView grid = gallery(gallery, "未分类,门头照");
        click(gallery, R.id.img_type);
        pick("门头照");
        gallery(gallery, "门头照");
        // The type button keeps showing the chosen filter.
        assertEquals("门头照", ((TextView) gallery.findViewById(R.id.img_type)).getText().toString());
        click(gallery, R.id.img_type);
        pick("全部");
        gallery(gallery, "未分类,门头照");
        server.store.photos.get(1).typeid = "3"; // typed meanwhile elsewhere
        // Only a fresh request can show the changed type, so "竞品照,门头照" proves the pull triggered a
        // reload.
        pullDown(gallery.findViewById(R.id.swipeRefreshLayout));
        gallery(gallery, "竞品照,门头照");
    }

    @Test
    public void galleryWithoutProjectPicturesOrTypes() {
        pref("ID", "9"); // a user who has chosen no project
        start(PreviewPictureActivity.class);
        assertEquals("请先选择项目门店", ShadowToast.getTextOfLatestToast());
        // Without a ProjectID9 preference the screen only toasts; with it set to a project without
        // pictures, no_img shows and the type button toasts that nothing can be filtered.
        pref("ProjectID9", "3");
        Activity gallery = start(PreviewPictureActivity.class);
        waitFor(() -> gallery.findViewById(R.id.no_img).getVisibility() == View.VISIBLE);
        click(gallery, R.id.img_type);
        assertEquals("无可筛选的类别", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void editChangesTypeRotatesAndSaves() throws Exception {
        signedIn();
        Activity gallery = start(PreviewPictureActivity.class);
        gallery(gallery, "未分类,门头照");
        // Cell 1 is the 门头照 picture, which is store photo 0, as the checks on photos.get(0) below
        // show.
        Activity edit = edit(gallery, 1);
        assertEquals("门头照", ((TextView) edit.findViewById(R.id.select_type)).getText().toString());
        click(edit, R.id.select_type);
        pick("陈列照");
        click(edit, R.id.edit_button);
        click(edit, R.id.toleft_rotate);
        // One left turn sets the view rotation to -90 degrees; saving must then upload the bitmap
        // turned, swapping width and height.
        assertEquals(-90f, edit.findViewById(R.id.img_touch).getRotation(), 0);
        click(edit, R.id.right);
        waitForToast("保存成功");
        Store.Photo photo = server.store.photos.get(0);
        // Picking 陈列照 stored typeid "2" on the server.
        assertEquals("2", photo.typeid);
        byte[] saved = server.store.files.get(photo.filelocation);
        Bitmap turned = BitmapFactory.decodeByteArray(saved, 0, saved.length);
        assertEquals(120, turned.getWidth()); // the seeded 160x120, turned
        assertEquals(160, turned.getHeight());
        // After the edit screen returns, the gallery reloads and shows the new type.
        returnTo(gallery, edit);
        gallery(gallery, "未分类,陈列照");
    }

    @Test
    public void editFailedSavesKeepThePictureThenSaveOneTurn() throws Exception {
        signedIn();
        Activity gallery = start(PreviewPictureActivity.class);
        gallery(gallery, "未分类,门头照");
        Activity edit = edit(gallery, 1);
        Store.Photo photo = server.store.photos.remove(0); // removed meanwhile elsewhere
        click(edit, R.id.select_type);
        pick("陈列照");
        click(edit, R.id.right);
        waitForToast("保存失败，请重试！"); // the server's error "0"
        // A failed save leaves the screen open and its bitmap not recycled, so the user can retry.
        assertFalse(edit.isFinishing());
        assertFalse(((BitmapDrawable) ((ImageView) edit.findViewById(R.id.img_touch)).getDrawable()).getBitmap().isRecycled());
        click(edit, R.id.edit_button);
        click(edit, R.id.toleft_rotate);
        // The reset clears the earlier toast with the same text, so waitForToast can only match
        // the new one.
        ShadowToast.reset();
        click(edit, R.id.right);
        waitForToast("保存失败，请重试！");
        server.store.photos.add(0, photo); // back again
        // With the photo restored the save succeeds and keeps both the type and exactly one turn:
        // width 120, where two turns or none would give 160.
        click(edit, R.id.right);
        waitForToast("保存成功");
        assertEquals("2", photo.typeid);
        byte[] saved = server.store.files.get(photo.filelocation);
        assertEquals(120, BitmapFactory.decodeByteArray(saved, 0, saved.length).getWidth()); // turned once
    }

    @Test
    public void editDeleteAsksThenRemoves() throws Exception {
        signedIn();
        Activity gallery = start(PreviewPictureActivity.class);
        gallery(gallery, "未分类,门头照");
        // Cell 0 is the untyped picture; deleting it leaves one photo on the server and one cell.
        Activity edit = edit(gallery, 0);
        click(edit, R.id.edit_button);
        click(edit, R.id.delete);
        assertEquals("确定删除?", message(dialog()));
        button(Dialog.BUTTON_POSITIVE);
        waitForToast("操作成功");
        assertEquals(1, server.store.photos.size());
        returnTo(gallery, edit);
        gallery(gallery, "门头照");

        edit = edit(gallery, 0);
        server.store.photos.clear(); // removed meanwhile elsewhere
        click(edit, R.id.edit_button);
        click(edit, R.id.delete);
        button(Dialog.BUTTON_POSITIVE);
        waitForToast("操作失败");
        // A failed delete toasts and keeps the edit screen open.
        assertFalse(edit.isFinishing());
    }

    @Test
    public void editBackAsksOnlyWithUnsavedChanges() throws Exception {
        signedIn();
        Activity gallery = start(PreviewPictureActivity.class);
        gallery(gallery, "未分类,门头照");
        Activity edit = edit(gallery, 1);
        // Without changes, back finishes at once with result code 519.
        pressBack(edit);
        assertTrue(edit.isFinishing());
        assertEquals(519, shadowOf(edit).getResultCode());

        edit = edit(gallery, 1);
        click(edit, R.id.select_type);
        pick("竞品照");
        // After a type change, back asks first and does not finish; the negative button discards,
        // so the server keeps typeid "1".
        pressBack(edit);
        assertEquals("是否保存更改?", message(dialog()));
        assertFalse(edit.isFinishing());
        button(Dialog.BUTTON_NEGATIVE); // 放弃
        assertTrue(edit.isFinishing());
        assertEquals("1", server.store.photos.get(0).typeid);
    }

    @Test
    public void uploadFromAlbumAndCameraWithType() throws Exception {
        signedIn();
        // Two device pictures, both later marked in the album.
        device("a.jpg", "b.jpg");
        Activity gallery = start(PreviewPictureActivity.class);
        gallery(gallery, "未分类,门头照");
        click(gallery, R.id.right);
        Activity upload = follow(gallery);
        assertEquals(UploadIMG.class, upload.getClass());
        addFrom(upload, R.id.photofinder);
        Activity album = follow(upload);
        GridView pictures = (GridView) album.findViewById(R.id.gridview);
        // Both album cells are marked, then ensure returns them to the upload screen.
        waitFor(() -> pictures.getChildCount() == 2);
        pictures.getChildAt(0).findViewById(R.id.mark_select).performClick();
        pictures.getChildAt(1).findViewById(R.id.mark_select).performClick();
        click(album, R.id.ensure);
        returnTo(upload, album);
        addFrom(upload, R.id.photograph);
        shoot(upload);
        assertEquals(4, ((GridView) upload.findViewById(R.id.gridview)).getCount()); // 3 + "添加"
        chooseType(upload, "竞品照");
        assertEquals("竞品照", ((TextView) upload.findViewById(R.id.img_type)).getText().toString());
        click(upload, R.id.right);
        waitForToast("上传成功");
        // The store starts with two photos, so 5 means all three were uploaded; back in the
        // gallery they come first with the chosen type.
        assertEquals(5, server.store.photos.size());
        returnTo(gallery, upload);
        gallery(gallery, "竞品照,竞品照,竞品照,未分类,门头照");
    }

    @Test
    public void uploadNeedsPicturesAndTakesNoType() throws Exception {
        signedIn();
        pref("ProjectID1", "3");
        // An empty media store, so the album has nothing to mark and ensure toasts.
        device();
        Activity upload = start(UploadIMG.class);
        click(upload, R.id.right);
        assertEquals("先添加图片", ShadowToast.getTextOfLatestToast());
        addFrom(upload, R.id.photofinder);
        Activity album = follow(upload);
        click(album, R.id.ensure);
        assertEquals("请选择图片", ShadowToast.getTextOfLatestToast());
        addFrom(upload, R.id.photograph);
        shoot(upload);
        click(upload, R.id.right);
        waitForToast("上传成功");
        click(upload, R.id.img_type); // the types were asked for long before
        assertEquals("无可选择的类别", ShadowToast.getTextOfLatestToast());
        // Index 2 is the one uploaded picture after the two seeded ones; it carries project "3"
        // from the ProjectID1 preference and no type.
        Store.Photo photo = server.store.photos.get(2);
        assertEquals("3", photo.projectid);
        assertNull(photo.typeid);
    }

    @Test
    public void uploadCountsPicturesAndTellsFailures() throws Exception {
        signedIn();
        Activity upload = start(UploadIMG.class);
        assertFalse(upload.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN))); // left to the system
        addFrom(upload, R.id.photograph);
        shoot(upload);
        addFrom(upload, R.id.photograph);
        shoot(upload);
        // performClick without idling, so the loop below controls when queued main-thread tasks
        // run.
        upload.findViewById(R.id.right).performClick();
        ProgressDialog bar = (ProgressDialog) ShadowDialog.getLatestDialog();
        ShadowLooper main = shadowOf(Looper.getMainLooper());
        int seen = 0;
        // For up to 15 s while the progress dialog shows, runs one main-thread task at a time,
        // sleeping 20 ms when none is queued; after each task the progress must stay below the
        // max, and the last value seen is kept.
        for (long end = System.currentTimeMillis() + 15000; bar.isShowing() && System.currentTimeMillis() < end; ) {
            if (main.isIdle()) Thread.sleep(20); else main.runOneTask(); // one reply at a time
            if (bar.isShowing()) {
                assertTrue(bar.getProgress() < bar.getMax());
                seen = bar.getProgress();
            }
        }
        assertEquals(1, seen); // 1 of 2 while the other was under way
        waitForToast("上传成功");

        upload = start(UploadIMG.class);
        addFrom(upload, R.id.photograph);
        shoot(upload);
        pref("ProjectID1", "9"); // the project removed meanwhile elsewhere
        click(upload, R.id.right);
        waitForToast("网络错误");
        assertFalse(upload.isFinishing());
        // With the server stopped the same error toast appears and the screen stays open; the
        // reset is needed because the previous toast has the same text.
        server.stop();
        ShadowToast.reset();
        click(upload, R.id.right);
        waitForToast("网络错误");
        assertFalse(upload.isFinishing());
    }
}
