package qc.ibeacon.com.qc.utils;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.view.View;

/**
 * Fluent wrapper around the support AlertDialog.Builder. builder() must be called first, because
 * every setter and show() use the builder it creates. The dialog cannot be cancelled by the back
 * key or an outside touch, so a button is the only way to close it. Button callbacks take View
 * listeners, which wrap adapts.
 */
public class AlertDialogUtils {

    private Context context;
    private AlertDialog.Builder builder;

    public AlertDialogUtils(Context context) {
        this.context = context;
    }

    public AlertDialogUtils builder() {
        // Each call starts a fresh builder and discards any title, message or buttons set before.
        builder = new AlertDialog.Builder(context).setCancelable(false);
        return this;
    }

    public AlertDialogUtils setTitle(String title) {
        builder.setTitle(title);
        return this;
    }

    public AlertDialogUtils setMsg(String msg) {
        builder.setMessage(msg);
        return this;
    }

    public AlertDialogUtils setPositiveButton(String text, View.OnClickListener listener) {
        builder.setPositiveButton(text, wrap(listener));
        return this;
    }

    public AlertDialogUtils setNegativeButton(String text, View.OnClickListener listener) {
        builder.setNegativeButton(text, wrap(listener));
        return this;
    }

    private DialogInterface.OnClickListener wrap(final View.OnClickListener listener) {
        return new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (listener != null) {
                    // Hands the listener the dialog's Button for the pressed slot; with a null
                    // listener the button only closes the dialog.
                    listener.onClick(((AlertDialog) dialog).getButton(which));
                }
            }
        };
    }

    public void show() {
        builder.show();
    }
}
