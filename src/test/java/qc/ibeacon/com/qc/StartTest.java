/*
 * Launches the app through the launch intent that the package manager gives for its own package,
 * builds that activity under Robolectric and reports which screen it starts next. launch() finds
 * the launcher class by reflection, and reached() runs the main looper in two steps. After one
 * second the seekbar has moved but nothing has been started, and after two more seconds exactly
 * one start is recorded. A gesture key stored in the "lock" preferences turns that target from the
 * login screen into the lock screen.
 */
package qc.ibeacon.com.qc;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.SeekBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import qc.ibeacon.com.qc.activity.LockActivity;
import qc.ibeacon.com.qc.activity.LoginActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Starts the app as the manifest declares it and reports the screen the splash opens. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    private Activity launch() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // asSubclass throws ClassCastException if the manifest's launcher class is not an
        // Activity, so the test fails there rather than later.
        Class<? extends Activity> launcher =
                Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(launcher, intent).setup().get();
    }

    private String reached(Activity splash) {
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        SeekBar bar = (SeekBar) splash.findViewById(R.id.seekbar);
        assertTrue(bar.getProgress() > 0);
        assertNull(shadowOf(splash).getNextStartedActivity());
        // The three seconds in all is when the started intent shows up; the first second alone
        // must not produce it (the assertNull just above).
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        Intent next = shadowOf(splash).getNextStartedActivity();
        System.out.println("Reached: " + next.getComponent().getClassName());
        return next.getComponent().getClassName();
    }

    @Test
    public void splashOpensLogin() throws Exception {
        assertEquals(LoginActivity.class.getName(), reached(launch()));
    }

    @Test
    public void storedGestureOpensLock() throws Exception {
        // commit() writes synchronously, so the key is in place before the splash activity is
        // built and reads it.
        RuntimeEnvironment.getApplication().getSharedPreferences("lock", Context.MODE_PRIVATE)
                .edit().putString("lock_key", "123").commit();
        assertEquals(LockActivity.class.getName(), reached(launch()));
    }
}
