/*
 * Stores one string in the private selrerix preferences file; commit finishes the write before the
 * call returns.
 */
package qc.ibeacon.com.qc.selrerix;

import android.content.Context;

public class SharePrefsHelper {

    private static final String FILE_NAME = "selrerix";

    public static void setString(Context context, String key, String value) {
        context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE).edit().putString(key, value).commit();
    }
}
