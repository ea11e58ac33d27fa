package qc.ibeacon.com.qc;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.xutils.x;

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
        x.app().getSharedPreferences("config", 0).edit().clear().commit();
        pref("isCheck", "1");
        pref("url", server.apiUrl());
        Constants.IMG_URL = server.baseUrl();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    protected static void pref(String key, String value) {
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
        long end = System.currentTimeMillis() + 15000;
        try {
            while (true) {
                idle();
                if (Boolean.TRUE.equals(condition.call())) return;
                assertTrue("timed out", System.currentTimeMillis() < end);
                Thread.sleep(20);
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    protected static void waitForToast(final String text) {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return text.equals(ShadowToast.getTextOfLatestToast());
            }
        });
    }

    protected static void waitForRows(final ListView list, final int rows) {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return list.getAdapter() != null && list.getAdapter().getCount() == rows;
            }
        });
    }

    protected static void click(Activity activity, int id) {
        View view = activity.findViewById(id);
        view.performClick();
        idle();
    }

    protected static Intent nextStarted(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    /** Opens the screen that the given one has just started, as the system would. */
    protected static Activity follow(Activity from) throws ClassNotFoundException {
        Intent intent = nextStarted(from);
        Class<? extends Activity> screen =
                Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return start(screen, intent);
    }
}
