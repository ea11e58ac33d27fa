/*
 * Lists nearby BLE beacons while this screen is open. Init creates the list adapter and starts a
 * low-energy scan. Each scan result is parsed into an iBeacon and added to the adapter on the UI
 * thread. onDestroy stops the scan with the same callback object that started it.
 */
package qc.ibeacon.com.qc.activity;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.ListView;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

import qc.ibeacon.com.qc.R;
import qc.ibeacon.com.qc.adapter.LeDeviceListAdapter;
import qc.ibeacon.com.qc.base.BaseActivity;
import qc.ibeacon.com.qc.iBeaconClass;

/**
 * Scans for beacons and lists them; the adapter binds one to the current shop and closes this
 * screen.
 */
@ContentView(R.layout.activity_shape)
public class ShapeActivity extends BaseActivity {
    @ViewInject(R.id.shape_lv)
    private ListView shape_lv;
    private LeDeviceListAdapter adapter;
    private BluetoothAdapter bluetoothAdapter;

    /**
     * Kept in a field because stopLeScan needs the same callback instance that startLeScan got.
     */
    private BluetoothAdapter.LeScanCallback scanCallback = new BluetoothAdapter.LeScanCallback() {
        @Override
        public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
            // Scan results come in off the UI thread, so the parsed beacon is final and handed to
            // a Runnable for the adapter update.
            final iBeaconClass.iBeacon beacon = iBeaconClass.fromScanData(device, rssi, scanRecord);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    adapter.addDevice(beacon);
                    adapter.notifyDataSetChanged();
                }
            });
        }
    };

    @Override
    protected void init(Bundle savedInstanceState) {
        setTitle("蓝牙设备");
        adapter = new LeDeviceListAdapter(this);
        shape_lv.setAdapter(adapter);
        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        // A null adapter means the device has no Bluetooth. startLeScan returns false when the
        // scan cannot start, for example with Bluetooth off. The null check comes first, so
        // startLeScan is never called on null.
        if (bluetoothAdapter == null || !bluetoothAdapter.startLeScan(scanCallback)) {
            SToast("请先打开蓝牙");
        }
    }

    @Override
    protected void ObjectMessage(Message msg) {
    }

    @Override
    public void onClick(View v) {
    }

    @Override
    protected void onDestroy() {
        // Stopping the scan here keeps the callback from feeding the adapter after the activity is
        // gone.
        if (bluetoothAdapter != null) {
            bluetoothAdapter.stopLeScan(scanCallback);
        }
        super.onDestroy();
    }
}
