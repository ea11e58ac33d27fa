/*
 * Base for the app's screens. onCreate injects the annotated layout and views, registers the
 * activity with AppManager and then calls the subclass's init. All HTTP replies, the list-dialog
 * choice and the OK-dialog code are sent to one main-looper handler. That handler forwards each
 * message to ObjectMessage, so subclasses branch on msg.what. The class also provides toasts,
 * title and right-button helpers, and a horizontal progress dialog, which is tracked in one field
 * so that at most one is open.
 */
package qc.ibeacon.com.qc.base;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import org.xutils.x;

import qc.ibeacon.com.qc.R;
import qc.ibeacon.com.qc.config.AppManager;
import qc.ibeacon.com.qc.config.MyApplication;
import qc.ibeacon.com.qc.utils.SharedPreferencesUtil;

/**
 * Also the click listener for views it wires, such as the right button; subclasses override
 * onClick.
 */
public abstract class BaseActivity extends Activity implements View.OnClickListener {

    protected Context mContext = this;
    protected MyApplication myApplication;
    private ProgressDialog processBarDialog;

    /**
     * Runs on the main looper, so ObjectMessage can touch views even when a reply comes from a
     * network thread.
     */
    protected Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            ObjectMessage(msg);
        }
    };

    protected abstract void init(Bundle savedInstanceState);

    /**
     * Gets every message on the handler, including 999 for no network and 1062 for a list-dialog
     * choice.
     */
    protected abstract void ObjectMessage(Message msg);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        myApplication = (MyApplication) getApplication();
        // Sets the @ContentView layout and fills @ViewInject fields; init depends on this having
        // run first.
        x.view().inject(this);
        AppManager.getAppManager().addActivity(this);
        init(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        AppManager.getAppManager().removeActivity(this);
        super.onDestroy();
    }

    // activity_message (shared with the support MessageActivity) holds support <fragment>s, which a
    // plain Activity cannot inflate; in selrerix.MessageAvtivity they stay empty places.
    @Override
    public View onCreateView(View parent, String name, Context context, android.util.AttributeSet attrs) {
        // Only tags named exactly "fragment" are replaced with a plain View; every other tag
        // inflates normally.
        if ("fragment".equals(name)) {
            return new View(context, attrs);
        }
        return super.onCreateView(parent, name, context, attrs);
    }

    @Override
    public void onClick(View v) {
    }

    /**
     * Does nothing when the layout has no TextView with id title.
     */
    public void setTitle(String title) {
        View v = findViewById(R.id.title);
        if (v instanceof TextView) {
            ((TextView) v).setText(title);
        }
    }

    /**
     * Shows the right view, sets its text and routes its clicks to this activity's onClick.
     */
    public void setRight(String text) {
        View v = findViewById(R.id.right);
        if (v instanceof TextView) {
            v.setVisibility(View.VISIBLE);
            ((TextView) v).setText(text);
            v.setOnClickListener(this);
        }
    }

    /**
     * Takes a View so it fits a layout onClick attribute.
     */
    public void backfinish(View view) {
        finish();
    }

    public void SToast(String text) {
        Toast.makeText(mContext, text, Toast.LENGTH_SHORT).show();
    }

    /**
     * Same as SToast, but centred on screen.
     */
    public void CToast(String text) {
        Toast toast = Toast.makeText(mContext, text, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    /**
     * Prefixes the base URL stored under "url"; when none is stored the path is used as given.
     */
    public void HttpGet(String pathAndQuery, int what) {
        SaoYiSao(SharedPreferencesUtil.getString(this, "url", "") + pathAndQuery, what);
    }

    /**
     * Sends url exactly as passed, with no base URL added.
     */
    public void SaoYiSao(String url, int what) {
        HttpRequests.get(this, handler, url, what);
    }

    /**
     * Only the path is passed; HttpRequests adds the stored base URL.
     */
    public void HttpPost(String path, String json, int what) {
        HttpRequests.post(this, handler, path, json, what);
    }

    /**
     * Ignores url; it posts "1" or "0" at once, depending only on current connectivity.
     */
    public void validStatusCode(String url, int what) {
        handler.obtainMessage(what, HttpRequests.isConnected(this) ? "1" : "0").sendToTarget();
    }

    /**
     * Cannot be dismissed without OK; OK posts an empty message with the given code.
     */
    public void getMyDialog(String message, final int what) {
        new AlertDialog.Builder(mContext)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        handler.sendEmptyMessage(what);
                    }
                }).show();
    }

    public void getMyDialog(String title, String[] items) {
        new AlertDialog.Builder(mContext)
                .setTitle(title)
                .setItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The chosen item index is boxed into msg.obj under the fixed code 1062.
                        handler.obtainMessage(1062, which).sendToTarget();
                    }
                }).show();
    }

    public void showProcessBarDialog(String title, int max) {
        // Closes any open bar first, so the field never loses track of a showing dialog.
        dismissProcessBarDialog();
        processBarDialog = new ProgressDialog(mContext);
        processBarDialog.setTitle(title);
        processBarDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        processBarDialog.setMax(max);
        processBarDialog.setCancelable(false);
        processBarDialog.show();
    }

    /**
     * Ignored when no bar is showing.
     */
    public void setDialogProcess(int percent) {
        if (processBarDialog != null) {
            processBarDialog.setProgress(percent);
        }
    }

    public void dismissProcessBarDialog() {
        if (processBarDialog != null) {
            processBarDialog.dismiss();
            processBarDialog = null;
        }
    }
}
