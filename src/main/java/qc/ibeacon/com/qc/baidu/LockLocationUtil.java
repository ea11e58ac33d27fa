/*
 * Gets one location fix for DutyActivity and decides whether the punch may go ahead. The
 * constructor only configures the Baidu client and registers the listener; a fix arrives after
 * start is called on mLocationClient. The listener stops the client and closes the progress
 * dialog. It keeps the coordinates and address, checks the distance when required, and then calls
 * activity.punch.
 */
package qc.ibeacon.com.qc.baidu;

import android.location.Location;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;

import qc.ibeacon.com.qc.activity.DutyActivity;
import qc.ibeacon.com.qc.config.MyApplication;
import qc.ibeacon.com.qc.utils.ProgressDialogUtils;

/**
 * Takes a location fix for DutyActivity. When the project checks location (position "1"), the
 * punch goes through only inside the shop's range (metres).
 */
public class LockLocationUtil {
    /**
     * Public so the caller can start it; the listener stops it after each fix.
     */
    public LocationClient mLocationClient;
    private DutyActivity activity;
    private double latitude, longitude;
    /**
     * Stays empty until a successful fix stores the reported address.
     */
    private String address = "";

    public LockLocationUtil(MyApplication application, DutyActivity dutyActivity) {
        this.activity = dutyActivity;
        mLocationClient = new LocationClient(application);
        LocationClientOption option = new LocationClientOption();
        option.setOpenGps(true);
        option.setIsNeedAddress(true);
        mLocationClient.setLocOption(option);
        mLocationClient.registerLocationListener(new BDLocationListener() {
            @Override
            public void onReceiveLocation(BDLocation location) {
                // Stopped on the first callback, so each start yields one fix; the dialog is
                // closed on every outcome.
                mLocationClient.stop();
                ProgressDialogUtils.stopProgressDlg();
                // Only GPS and network fixes count; any other result type shows the failure toast
                // and does not punch.
                if (location.getLocType() != BDLocation.TypeGpsLocation
                        && location.getLocType() != BDLocation.TypeNetWorkLocation) {
                    Toast.makeText(activity, "定位失败，请检查定位设置", Toast.LENGTH_SHORT).show();
                    return;
                }
                latitude = location.getLatitude();
                longitude = location.getLongitude();
                address = location.getAddrStr();
                // The distance check runs only when the activity's position is "1"; any other
                // value punches directly.
                if ("1".equals(activity.position)) {
                    float[] distance = new float[1];
                    // Writes the distance in metres into distance[0]. Example: with range 200, a
                    // fix 350 m from the shop shows the out-of-range toast, while 150 m goes on to
                    // punch.
                    Location.distanceBetween(latitude, longitude, activity.Latitude, activity.Longitude, distance);
                    if (distance[0] > activity.range) {
                        Toast.makeText(activity, "不在打卡范围内", Toast.LENGTH_SHORT).show();
                        return;
                    }
                }
                activity.punch();
            }
        });
    }

    /**
     * Reads the last successful fix; these values stay unchanged after a failed one.
     */
    public String getAddress() {
        return address;
    }

    public double getLongitude() {
        return longitude;
    }

    public double getLatitude() {
        return latitude;
    }
}
