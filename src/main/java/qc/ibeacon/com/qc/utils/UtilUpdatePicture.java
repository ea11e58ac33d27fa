/*
 * Only stores the given activity; the class has no other behavior.
 */
package qc.ibeacon.com.qc.utils;

import android.app.Activity;

public class UtilUpdatePicture {

    private Activity activity;

    public UtilUpdatePicture(Activity activity) {
        this.activity = activity;
    }
}
