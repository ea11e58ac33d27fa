/*
 * Base for Robolectric tests. Before each test it starts a StubServer, wipes the app's config
 * preferences, and points the url preference and Constants.IMG_URL at that server; after each test
 * it stops the server. Subclasses drive screens with start, click and follow, then call waitFor,
 * waitForToast or waitForRows to pump the main looper until replies from other threads show up.
 * mediaStore installs a content provider that answers image queries with given file paths.
 */
package qc.ibeacon.com.qc;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.ListView;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.xutils.x;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import qc.ibeacon.com.qc.constants.Constants;
import qc.ibeacon.com.qc.utils.SharedPreferencesUtil;
import qc.stub.server.StubServer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Common ground of the job tests: the stand-in server in-process and the app pointed at it. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected StubServer server;

    @Before
    public void startServer() {
        server = StubServer.start(0);
        // xUtils keeps the first test's Application, and with it the preferences of earlier tests.
        x.app().getSharedPreferences("config", Context.MODE_PRIVATE).edit().clear().commit();
        // Set after the clear, which would otherwise wipe them, so every test starts with isCheck
        // 1 and the current server's API url.
        pref("isCheck", "1");
        pref("url", server.apiUrl());
        // A static field, so each test overwrites the previous test's server address.
        Constants.IMG_URL = server.baseUrl();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    protected static void pref(String key, String value) {
        // SharedPreferencesUtil ignores its Context, which is why null is passed.
        SharedPreferencesUtil.putString(null, key, value);
    }

    protected static String pref(String key) {
        return SharedPreferencesUtil.getString(null, key, "");
    }

    /** Logs user 1 in with project 1 and shop 1 chosen, as the app stores them. */
    protected static void signedIn() {
        pref("ID", "1");
        pref("username", "张三");
        pref("ProjectID1", "1");
        pref("ShopID1", "1");
        pref("ProjectID", "1");
        pref("ShopID", "1");
    }

    protected static <T extends Activity> T start(Class<T> screen, Intent intent) {
        // setup() takes the activity through create, start and resume and makes it visible; idle
        // then runs what those steps posted to the main thread.
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        idle();
        return activity;
    }

    protected static <T extends Activity> T start(Class<T> screen) {
        return start(screen, new Intent());
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds (the app's HTTP replies come on other threads). */
    protected static void waitFor(Callable<Boolean> condition) {
        // Wall-clock limit of fifteen seconds, checked after each poll.
        long end = System.currentTimeMillis() + 15000;
        try {
            while (true) {
                idle();
                // The condition is checked right after idling, so a condition that already holds
                // returns without sleeping; a null result counts as false.
                if (Boolean.TRUE.equals(condition.call())) return;
                // The timeout fails with an AssertionError, which is an Error and not an
                // Exception, so it passes through the catch below unwrapped.
                assertTrue("timed out", System.currentTimeMillis() < end);
                Thread.sleep(20);
            }
        } catch (Exception e) {
            // Only exceptions from the condition or from the sleep are wrapped here.
            throw new AssertionError(e);
        }
    }

    protected static void waitForToast(final String text) {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // Only the most recent toast is compared, so a matching toast followed by another
                // one does not count.
                return text.equals(ShadowToast.getTextOfLatestToast());
            }
        });
    }

    protected static void waitForRows(final ListView list, final int rows) {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // Needs the exact count; an adapter that settles on a different count keeps
                // waiting until the timeout.
                return list.getAdapter() != null && list.getAdapter().getCount() == rows;
            }
        });
    }

    protected static void click(Activity activity, int id) {
        // performClick runs the click handler, and idle then runs what it posted.
        activity.findViewById(id).performClick();
        idle();
    }

    protected static Intent nextStarted(Activity activity) {
        // Each call takes the next queued launch, so two calls return two different intents.
        return shadowOf(activity).getNextStartedActivity();
    }

    /** Opens the screen that the given one has just started, as the system would. */
    protected static Activity follow(Activity from) throws ClassNotFoundException {
        Intent intent = nextStarted(from);
        // Needs an intent with an explicit component, whose class is then started with that same
        // intent, extras included.
        Class<? extends Activity> screen =
                Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return start(screen, intent);
    }

    /** The device's picture store (MediaStore) as the album reads it: image files under DATA. */
    public static class Media extends ContentProvider {
        /**
         * Static and shared across tests; mediaStore clears and refills it.
         */
        static final List<String> paths = new ArrayList<>();
        public boolean onCreate() { return true; }
        /**
         * Ignores the projection, selection and sort order and returns every path in list order
         * under DATA, the only column GetAllImgUtil reads.
         */
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
            for (String p : paths) cursor.addRow(new Object[]{p});
            return cursor;
        }
        public Bundle call(String method, String arg, Bundle extras) { // scanFile: the file's media Uri
            Bundle out = new Bundle();
            // Whatever the method name, answers with a plain file Uri of arg under EXTRA_STREAM.
            out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
            return out;
        }
        /**
         * The remaining operations do nothing: no type, no inserted row, and zero rows changed.
         */
        public String getType(Uri uri) { return null; }
        public Uri insert(Uri uri, ContentValues values) { return null; }
        public int delete(Uri uri, String selection, String[] selectionArgs) { return 0; }
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) { return 0; }
    }

    /** Gives the device a media store holding the given pictures. */
    protected static void mediaStore(File... pictures) {
        // Cleared first, so pictures from an earlier call or test do not carry over.
        Media.paths.clear();
        for (File picture : pictures) Media.paths.add(picture.getPath());
        // Registers the provider under the MediaStore authority, so queries on media Uris reach
        // Media.
        Robolectric.setupContentProvider(Media.class, MediaStore.AUTHORITY);
    }
}
