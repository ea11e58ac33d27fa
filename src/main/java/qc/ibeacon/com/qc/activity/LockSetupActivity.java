/*
 * Records a new gesture by asking for it twice. Grid taps build a string in pattern. OK checks its
 * length and compares it with the first entry kept in first. Only a matching second entry is
 * written to the preferences that LockActivity reads.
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

/**
 * Sets the gesture lock: the pattern is tapped on the nine buttons, entered twice and stored in
 * the "lock" preferences under "lock_key".
 */
@ContentView(R.layout.activity_lock_setup)
public class LockSetupActivity extends BaseActivity {
    @ViewInject(R.id.lock_hint)
    private TextView lock_hint;
    @ViewInject(R.id.lock_grid)
    private ViewGroup lock_grid;
    private StringBuilder pattern = new StringBuilder();
    /**
     * Holds the accepted first entry; null while the screen is waiting for a first entry.
     */
    private String first;

    @Override
    protected void init(Bundle savedInstanceState) {
        setTitle("设置手势密码");
        lock_hint.setText("请输入手势密码");
    }

    @Override
    protected void ObjectMessage(Message msg) {
    }

    @Override
    public void onClick(View v) {
        if (v.getId() != R.id.lock_ok) {
            pattern.append(((Button) v).getText());
            v.setEnabled(false);
            return;
        }
        String input = pattern.toString();
        // Cleared before branching, so every outcome, including success, leaves an empty pattern
        // and enabled buttons.
        reset();
        // Counts characters of the joined labels. For example, tapping three buttons labelled 1, 2
        // and 3 gives "123", which is rejected without touching first.
        if (input.length() < 4) {
            lock_hint.setText("至少连接4个点，请重新输入");
        } else if (first == null) {
            first = input;
            lock_hint.setText("请再次输入手势密码");
        } else if (first.equals(input)) {
            // commit writes synchronously, so the key is stored before finish closes the screen.
            getSharedPreferences(SafeSettingActivity.LOCK, Context.MODE_PRIVATE).edit().putString(SafeSettingActivity.LOCK_KEY, input).commit();
            SToast("手势密码设置成功");
            finish();
        } else {
            // After a mismatch, the user starts over from the first entry instead of retrying only
            // the second.
            first = null;
            lock_hint.setText("两次输入不一致，请重新输入");
        }
    }

    private void reset() {
        pattern.setLength(0);
        for (int i = 0; i < lock_grid.getChildCount(); i++) {
            lock_grid.getChildAt(i).setEnabled(true);
        }
    }
}
