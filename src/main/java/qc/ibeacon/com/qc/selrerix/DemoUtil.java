/*
 * Two static helpers: a short toast, and a blank-string test where null, empty or whitespace-only
 * text all count as empty.
 */
package qc.ibeacon.com.qc.selrerix;

import android.content.Context;
import android.widget.Toast;

public class DemoUtil {

    public static void showToast(String msg, Context context) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

    public static boolean isEmpty(String s) {
        return s == null || s.trim().length() == 0;
    }
}
