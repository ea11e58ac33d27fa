// Stand-in for the selrerix push SDK manager (MQTT push); no broker is contacted, a subscribe is reported back on the main thread.
package io.selrerix.android.manager;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.eclipse.paho.client.mqttv3.IMqttActionListener;

public class SelreRixManager {
    public static String MQTT_TOPIC = "mqtt_topic";
    public static String LAST_SUB = "last_sub";
    private static boolean started;

    public static void start(Context context) {
        started = true;
    }

    public static void subscribe(Context context, String topic, final IMqttActionListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (started) {
                    listener.onSuccess(null);
                } else {
                    listener.onFailure(null, new IllegalStateException("push service not started"));
                }
            }
        });
    }
}
