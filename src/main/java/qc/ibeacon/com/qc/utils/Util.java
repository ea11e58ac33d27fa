/*
 * Static navigation helpers that build an explicit Intent and attach the optional Bundle. They
 * then start a screen, optionally finishing the caller, or return a result and finish. Finishing,
 * starting for a result and returning a result cast the context to Activity, so those paths need
 * an Activity context.
 */
package qc.ibeacon.com.qc.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public class Util {

    private static Intent intent(Context context, Class<?> cls, Bundle bundle) {
        Intent intent = new Intent(context, cls);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        return intent;
    }

    public static void goActivity(Context context, Class<?> cls, Bundle bundle, boolean finish) {
        context.startActivity(intent(context, cls, bundle));
        // Finishing after startActivity means the new screen is already launched when this one
        // closes.
        if (finish) {
            ((Activity) context).finish();
        }
    }

    public static void goActivityForResult(Context context, Class<?> cls, Bundle bundle, int requestCode, boolean finish) {
        ((Activity) context).startActivityForResult(intent(context, cls, bundle), requestCode);
        if (finish) {
            ((Activity) context).finish();
        }
    }

    /**
     * The result is set before finish, so the caller's onActivityResult receives resultCode and
     * the extras.
     */
    public static void goResult(Context context, Bundle bundle, int resultCode) {
        Intent intent = new Intent();
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        ((Activity) context).setResult(resultCode, intent);
        ((Activity) context).finish();
    }
}
