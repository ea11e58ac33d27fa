/*
 * Reads and writes strings in the private config preferences file of the xUtils application
 * context; the Context arguments are ignored, so callers may pass null.
 */
package qc.ibeacon.com.qc.utils;

import android.content.Context;
import android.content.SharedPreferences;

import org.xutils.x;

public class SharedPreferencesUtil {

    private static final String FILE_NAME = "config";

    private static SharedPreferences prefs() {
        return x.app().getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    public static String getString(Context context, String key, String defValue) {
        return prefs().getString(key, defValue);
    }

    public static void putString(Context context, String key, String value) {
        // commit writes synchronously, so a getString right after sees the new value.
        prefs().edit().putString(key, value).commit();
    }
}
