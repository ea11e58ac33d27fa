/*
 * Shows the signed-in user's name and the device's total received network bytes, and routes taps
 * to other screens, an update check or logout. init reads the name from the "username" preference,
 * builds an endless one-second rotation and formats the received-byte count through TranslaUnit.
 * onClick picks an action by view id. Logout runs in a fixed order: a broadcast telling the
 * service to stop, then AppManager's AppExit, then LoginActivity is opened.
 */
package qc.ibeacon.com.qc.activity;

import android.content.Intent;
import android.net.TrafficStats;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

import qc.ibeacon.com.qc.R;
import qc.ibeacon.com.qc.base.BaseActivity;
import qc.ibeacon.com.qc.config.AppManager;
import qc.ibeacon.com.qc.httpTools.UpdateManager;
import qc.ibeacon.com.qc.utils.SharedPreferencesUtil;
import qc.ibeacon.com.qc.utils.TranslaUnit;
import qc.ibeacon.com.qc.utils.Util;

@ContentView(R.layout.activity_setting)
public class SettingActivity extends BaseActivity {


    @ViewInject(R.id.back)
    private TextView back;
    @ViewInject(R.id.name_TV)
    private TextView name_TV;
    @ViewInject(R.id.Exit_BT)
    private Button Exit_BT;
    @ViewInject(R.id.refresh_img)
    private ImageView refresh_img;
    @ViewInject(R.id.transla_total)
    private TextView transla_total;


    RotateAnimation animation;


    @Override
    protected void init(Bundle savedInstanceState) {


        // Of the ids handled in onClick, init registers a listener only on Exit_BT.
        this.Exit_BT.setOnClickListener(this);
        this.name_TV.setText(SharedPreferencesUtil.getString(mContext, "username", ""));

        // Both pivots are 0.5f relative to the view itself, so the view spins about its own
        // centre, from 0 to 360 degrees.
        animation = new RotateAnimation(0, 360,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        animation.setDuration(1000);//设置动画持续时间
        // With an infinite repeat count, the spin keeps going until the animation is cancelled or
        // the view drops it.
        animation.setRepeatCount(Animation.INFINITE);//设置重复次数

        // TrafficStats.getTotalRxBytes counts bytes received by the whole device since boot. It is
        // read once here, so the text does not change while the screen stays open.
        this.transla_total.setText(new TranslaUnit(TrafficStats.getTotalRxBytes()).getResult());

    }


    @Override
    protected void ObjectMessage(Message msg) {
        switch (msg.what) {

        }

    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.safesetting_TV:
                Util.goActivity(mContext, SafeSettingActivity.class, null, false);
                break;
            case R.id.BlueTooth_TV:
                Util.goActivity(this, ShapeActivity.class, null, false);
                break;
            case R.id.update_tv:
                // Each tap builds a new UpdateManager and keeps it in mUpdateManager before
                // starting the version check.
                mUpdateManager = new UpdateManager(this);
                mUpdateManager.MyUploadVersion();
                break;
            case R.id.Exit_BT:

                // The broadcast goes out before AppExit, so the receiver for "com.action.service"
                // gets the "off" state before the app's activities are closed.
                broadcastOFF();

                AppManager.getAppManager().AppExit(mContext);


                Util.goActivity(mContext, LoginActivity.class, null, true);
                break;
        }
    }

    private qc.ibeacon.com.qc.httpTools.UpdateManager mUpdateManager;

    /**
     * Sends a broadcast with action "com.action.service" and the extra state="off". Any receiver
     * registered for that action gets it.
     */
    private void broadcastOFF() {
        Log.e("broadcastOFF", "broadcastOFF");
        Intent mIntent = new Intent();
        mIntent.putExtra("state", "off");
        mIntent.setAction("com.action.service");
        sendBroadcast(mIntent);
    }
}
