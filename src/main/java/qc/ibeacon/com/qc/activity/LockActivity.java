/*
 * Checks a tapped pattern against the gesture stored by the setup screen and opens the login
 * screen when they match. The nine grid buttons and the OK button all route to onClick. The grid
 * buttons build the pattern string, and the OK button compares it with the stored key.
 */
package qc.ibeacon.com.qc.activity;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

import qc.ibeacon.com.qc.R;
import qc.ibeacon.com.qc.base.BaseActivity;
import qc.ibeacon.com.qc.utils.Util;

/**
 * Asks for the stored gesture before the login screen.
 */
@ContentView(R.layout.activity_lock)
public class LockActivity extends BaseActivity {
    @ViewInject(R.id.lock_hint)
    private TextView lock_hint;
    @ViewInject(R.id.lock_grid)
    private ViewGroup lock_grid;
    private StringBuilder pattern = new StringBuilder();

    @Override
    protected void init(Bundle savedInstanceState) {
        lock_hint.setText("请输入手势密码");
    }

    @Override
    protected void ObjectMessage(Message msg) {
    }

    @Override
    public void onClick(View v) {
        // A grid button appends its label and is disabled, so one entry uses each point at most
        // once.
        if (v.getId() != R.id.lock_ok) {
            pattern.append(((Button) v).getText());
            v.setEnabled(false);
            return;
        }
        // Null when no gesture has been stored, and a built string never equals null, so every
        // attempt then fails.
        String key = getSharedPreferences(SafeSettingActivity.LOCK, Context.MODE_PRIVATE).getString(SafeSettingActivity.LOCK_KEY, null);
        if (pattern.toString().equals(key)) {
            Util.goActivity(this, LoginActivity.class, null, true);
            return;
        }
        lock_hint.setText("手势密码错误");
        // On a mismatch, clear the entry and re-enable every child of the grid so the user can try
        // again.
        pattern.setLength(0);
        for (int i = 0; i < lock_grid.getChildCount(); i++) {
            lock_grid.getChildAt(i).setEnabled(true);
        }
    }
}
