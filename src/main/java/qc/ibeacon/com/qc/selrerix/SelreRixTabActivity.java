/*
 * Writes the given message to the info log under tag SelreRix; the context argument is never used.
 */
package qc.ibeacon.com.qc.selrerix;

import android.content.Context;
import android.util.Log;

public class SelreRixTabActivity {

    public static void setCostomMsg(Context context, String msg) {
        Log.i("SelreRix", msg);
    }
}
