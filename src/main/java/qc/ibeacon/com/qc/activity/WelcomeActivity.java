/*
 * Shows a splash screen with a disabled progress bar that fills over 2.5 seconds. It then opens
 * the lock screen if a pattern is stored, or the login screen if not. init posts two delayed
 * messages, and ObjectMessage handles each by its what code. Refresh ticks advance the bar and
 * post themselves again, and Over_ACTIVITY makes the navigation choice.
 */
package qc.ibeacon.com.qc.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.SeekBar;

import qc.ibeacon.com.qc.R;
import qc.ibeacon.com.qc.base.BaseActivity;
import qc.ibeacon.com.qc.config.AppManager;
import qc.ibeacon.com.qc.utils.Util;

/**
 * 欢迎页
 *
 */
public class WelcomeActivity extends BaseActivity {
    // handler消息类型
    private final int Over_ACTIVITY = 520;
    private final int refresh = 521;
    // 页面过渡时间
    private final int OverTime = 2500;
    // 进度条刷新时间
    private final int refreshProcessBar = 100;
    // 已经过去时间
    private int countTime = 0;
    // 控件声明
    private SeekBar seekBar;

    private void setProcess() {
        // 每隔100毫秒刷新一次进度
        countTime = countTime + refreshProcessBar;
        // Progress is a percentage of OverTime: after the first tick countTime is 100, giving
        // 100*100/2500 = 4; at 2500 it reaches 100.
        seekBar.setProgress(countTime * 100 / OverTime);
        // Ticks stop once countTime passes OverTime; the tick at 2500 still schedules one more,
        // which runs at 2600 and then stops.
        if (countTime <= OverTime) {
            handler.sendEmptyMessageDelayed(refresh, refreshProcessBar);
        }
    }

    @Override
    protected void init(Bundle savedInstceState) {
        setContentView(R.layout.activity_welcome);
        seekBar = (SeekBar) findViewById(R.id.seekbar);
        seekBar.setEnabled(false);
        handler.sendEmptyMessageDelayed(Over_ACTIVITY, OverTime);
        handler.sendEmptyMessageDelayed(refresh, 0);
    }

    @Override
    protected void ObjectMessage(Message msg) {
        switch (msg.what) {
            case Over_ACTIVITY:
                // A pattern saved under LOCK_KEY in the LOCK preferences sends the user to
                // LockActivity first; a missing key reads as null and leads to login.
                SharedPreferences sp = getSharedPreferences(SafeSettingActivity.LOCK, Context.MODE_PRIVATE);
                String lock_pattern = sp.getString(SafeSettingActivity.LOCK_KEY, null);
                if (lock_pattern != null) {
                    Intent intent = new Intent(this, LockActivity.class);
                    startActivity(intent);

                } else {
                    Util.goActivity(mContext, LoginActivity.class, null, true);
                }
                break;
            case refresh:
                setProcess();
                break;
            default:
                break;
        }
    }

    @Override
    public void onClick(View v) {

    }
    // 点击回退键退出
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            AppManager.getAppManager().AppExit(this);
        }
        return super.onKeyDown(keyCode, event);
    }
}
