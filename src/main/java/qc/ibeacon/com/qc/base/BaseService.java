/*
 * Base for services that make the same HTTP requests as the activities. Replies are sent to a
 * main-looper handler and delivered to ObjectMessage by their what code. GET adds the stored base
 * URL here, while POST leaves that to HttpRequests.
 */
package qc.ibeacon.com.qc.base;

import android.app.Service;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;


import qc.ibeacon.com.qc.utils.SharedPreferencesUtil;

public abstract class BaseService extends Service {

    protected Context mContext = this;

    /**
     * Bound to the main looper, so ObjectMessage runs on the UI thread for every reply.
     */
    protected Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            ObjectMessage(msg);
        }
    };

    protected abstract void ObjectMessage(Message msg);

    /**
     * Builds the full URL from the "url" preference, then sends the request.
     */
    public void HttpGet(String pathAndQuery, int what) {
        HttpRequests.get(this, handler, SharedPreferencesUtil.getString(this, "url", "") + pathAndQuery, what);
    }

    public void HttpPost(String path, String json, int what) {
        HttpRequests.post(this, handler, path, json, what);
    }
}
