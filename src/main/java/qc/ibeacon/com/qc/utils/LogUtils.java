/*
 * Debug log under tag qc; valueOf turns a null message into the text null.
 */
package qc.ibeacon.com.qc.utils;

import android.util.Log;

public class LogUtils {

    private static final String TAG = "qc";

    public static void d(String msg) {
        Log.d(TAG, String.valueOf(msg));
    }
}
