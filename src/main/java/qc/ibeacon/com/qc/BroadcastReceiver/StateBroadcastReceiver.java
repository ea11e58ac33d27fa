/*
 * Receives a broadcast carrying a "state" string and writes it into the owning MainActivity's time
 * view. When the string is exactly "准备", it also calls that activity's setConnectStgate.
 */
package qc.ibeacon.com.qc.BroadcastReceiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import qc.ibeacon.com.qc.activity.MainActivity;

public class StateBroadcastReceiver extends BroadcastReceiver {
    MainActivity mainActivity;

    /**
     * Holds the activity passed in so onReceive can update its views directly.
     */
    public StateBroadcastReceiver(MainActivity mainActivity) {
        this.mainActivity=mainActivity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.e("onReceive", "onReceive");
        Log.e("intent", intent.getExtras().getString("state"));
        String state = intent.getExtras().getString("state");
        mainActivity.time.setText(state);
        if ("准备".equals(state)) {
            mainActivity.setConnectStgate();
        }
    }
}
