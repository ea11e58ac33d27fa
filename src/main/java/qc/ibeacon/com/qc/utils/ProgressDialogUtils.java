/*
 * Keeps at most one progress dialog in a static field: showing a new one first dismisses the old
 * one, and stopProgressDlg clears the field.
 */
package qc.ibeacon.com.qc.utils;

import android.app.ProgressDialog;
import android.content.Context;

public class ProgressDialogUtils {

    /**
     * Holds a reference to the shown dialog, and through it its context, until stopProgressDlg
     * runs.
     */
    private static ProgressDialog progressDialog;

    public static void showProgressDlg(String message, Context context) {
        stopProgressDlg();
        progressDialog = new ProgressDialog(context);
        progressDialog.setMessage(message);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.show();
    }

    public static void stopProgressDlg() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }
}
