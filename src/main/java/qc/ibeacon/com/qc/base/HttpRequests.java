/*
 * Package-private helper used only from the base classes. Each request first checks connectivity
 * and then sends the call through xUtils. One callback shape turns results into handler messages.
 * POST adds the stored base URL itself, while GET expects a full URL.
 */
package qc.ibeacon.com.qc.base;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

import qc.ibeacon.com.qc.utils.SharedPreferencesUtil;

/**
 * The requests of BaseActivity and BaseService: each reply (or null on failure) is posted to the
 * handler as Message(what, text); with no network at all, 999 is posted.
 */
class HttpRequests {

    static boolean isConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing connectivity service or no active network both count as offline.
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    static void get(Context context, Handler handler, String url, int what) {
        if (!isConnected(context)) {
            // The caller's code is replaced by 999 with no obj, so ObjectMessage must handle that
            // code on its own.
            handler.sendEmptyMessage(999);
            return;
        }
        x.http().get(new RequestParams(url), reply(handler, what));
    }

    static void post(Context context, Handler handler, String path, String json, int what) {
        if (!isConnected(context)) {
            handler.sendEmptyMessage(999);
            return;
        }
        RequestParams params = new RequestParams(SharedPreferencesUtil.getString(context, "url", "") + path);
        // The json string is sent as the raw request body, as JSON content.
        params.setAsJsonContent(true);
        params.setBodyContent(json);
        x.http().post(params, reply(handler, what));
    }

    /**
     * onSuccess and onError both post under the caller's code, with the reply text or null as obj.
     * onCancelled and onFinished post nothing, so a cancelled request sends no message.
     */
    private static Callback.CommonCallback<String> reply(final Handler handler, final int what) {
        return new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                handler.obtainMessage(what, result).sendToTarget();
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                handler.obtainMessage(what, null).sendToTarget();
            }

            @Override
            public void onCancelled(CancelledException cex) {
            }

            @Override
            public void onFinished() {
            }
        };
    }
}
