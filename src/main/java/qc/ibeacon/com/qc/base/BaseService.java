package qc.ibeacon.com.qc.base;

import android.app.Service;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

import qc.ibeacon.com.qc.utils.SharedPreferencesUtil;

public abstract class BaseService extends Service {

    protected Context mContext = this;

    protected Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            ObjectMessage(msg);
        }
    };

    protected abstract void ObjectMessage(Message msg);

    private boolean isConnected() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    private Callback.CommonCallback<String> reply(final int what) {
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

    public void HttpGet(String pathAndQuery, int what) {
        if (!isConnected()) {
            handler.sendEmptyMessage(999);
            return;
        }
        x.http().get(new RequestParams(SharedPreferencesUtil.getString(this, "url", "") + pathAndQuery), reply(what));
    }

    public void HttpPost(String path, String json, int what) {
        if (!isConnected()) {
            handler.sendEmptyMessage(999);
            return;
        }
        RequestParams params = new RequestParams(SharedPreferencesUtil.getString(this, "url", "") + path);
        params.setAsJsonContent(true);
        params.setBodyContent(json);
        x.http().post(params, reply(what));
    }
}
