/*
 * Shows and toggles the gesture-lock setting kept in the private "lock" preferences file. init
 * reads LOCK_KEY once. A stored value means the lock is on, so the toggle starts checked and the
 * lock row is shown; no value hides the row. Switching the toggle on only reveals the row, while
 * switching it off hides the row and wipes the file. onClick sends the lock row to
 * LockSetupActivity and the change-password entry to ChangePasswordActivity.
 */
package qc.ibeacon.com.qc.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ToggleButton;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

import qc.ibeacon.com.qc.R;
import qc.ibeacon.com.qc.base.BaseActivity;
import qc.ibeacon.com.qc.utils.Util;

@ContentView(R.layout.activity_safesetting)
public class SafeSettingActivity extends BaseActivity {
    public static final String LOCK_KEY = "lock_key";
    public static final String LOCK = "lock";
    private static final String TAG = "SafeSettingActivity";
    @ViewInject(R.id.lock)
    private LinearLayout lock;
    @ViewInject(R.id.Gesture_TB)
    private ToggleButton Gesture_TB;

    @Override
    protected void init(Bundle savedInstanceState) {
        SharedPreferences sp = getSharedPreferences(LOCK, Context.MODE_PRIVATE);
        // Only presence matters: null is the default when the key was never written, so any stored
        // string counts as enabled, even an empty one.
        String lock_key = sp.getString(LOCK_KEY, null);
        if (lock_key != null) {
            lock.setVisibility(View.VISIBLE);
            Gesture_TB.setChecked(true);
        } else {
            lock.setVisibility(View.GONE);
            Gesture_TB.setChecked(false);
        }
         /* 开启手势密码*/
        Gesture_TB.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttontoggle, boolean ischeck) {
                if (ischeck) {
                    Gesture_TB.setChecked(ischeck);
                    lock.setVisibility(View.VISIBLE);

                } else {
                    Gesture_TB.setChecked(ischeck);
                    lock.setVisibility(View.GONE);
                    // clear() drops every entry in the "lock" file, not only LOCK_KEY. commit()
                    // writes before returning, so the next init sees the lock as off.
                    getSharedPreferences(LOCK, Context.MODE_PRIVATE).edit().clear().commit();
                }
            }
        });
    }

    @Override
    protected void ObjectMessage(Message msg) {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.changepassword_TV:
                Util.goActivity(this, ChangePasswordActivity.class, null, false);
                break;
            case R.id.lock:
                Intent intent = new Intent(this, LockSetupActivity.class);
                startActivity(intent);
                break;
        }
    }
}
