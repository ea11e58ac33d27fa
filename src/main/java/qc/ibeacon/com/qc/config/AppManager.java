/*
 * Keeps registered activities on one static stack so the app can close the newest one or all of
 * them. Each activity has to call addActivity on its own, and removeActivity when it ends, or the
 * stack keeps stale entries. Both finish paths take an activity off the stack before it finishes.
 */
package qc.ibeacon.com.qc.config;

import android.app.Activity;
import android.content.Context;

import java.util.Stack;

public class AppManager {

    private static AppManager instance;
    /**
     * Static, so one stack is shared by every caller for the life of the process.
     */
    private static Stack<Activity> activityStack = new Stack<Activity>();

    private AppManager() {
    }

    public static AppManager getAppManager() {
        if (instance == null) {
            instance = new AppManager();
        }
        return instance;
    }

    public void addActivity(Activity activity) {
        activityStack.add(activity);
    }

    public void removeActivity(Activity activity) {
        activityStack.remove(activity);
    }

    public void finishActivity() {
        if (!activityStack.isEmpty()) {
            // lastElement is the activity added most recently, so only the newest one is closed.
            finishActivity(activityStack.lastElement());
        }
    }

    public void finishActivity(Activity activity) {
        activityStack.remove(activity);
        activity.finish();
    }

    public void AppExit(Context context) {
        while (!activityStack.isEmpty()) {
            // pop removes the top entry first, so activities close newest first until the stack is
            // empty.
            activityStack.pop().finish();
        }
    }
}
