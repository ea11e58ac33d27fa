// Stand-in for the Baidu location SDK's client: start() takes Android's last known GPS/network fix and delivers it on the main thread.
package com.baidu.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {
    private Context context;
    private LocationClientOption option = new LocationClientOption();
    private List<BDLocationListener> listeners = new ArrayList<>();
    private Handler handler = new Handler(Looper.getMainLooper());

    public LocationClient(Context context) {
        this.context = context;
    }

    public void registerLocationListener(BDLocationListener listener) {
        listeners.add(listener);
    }

    public void setLocOption(LocationClientOption option) {
        this.option = option;
    }

    public void start() {
        final BDLocation location = locate();
        handler.post(new Runnable() {
            @Override
            public void run() {
                for (BDLocationListener l : new ArrayList<>(listeners)) {
                    l.onReceiveLocation(location);
                }
            }
        });
    }

    public void stop() {
        handler.removeCallbacksAndMessages(null);
    }

    private BDLocation locate() {
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        Location best = null;
        int type = BDLocation.TypeCriteriaException;
        String[] providers = option.openGps
                ? new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}
                : new String[]{LocationManager.NETWORK_PROVIDER};
        for (String p : providers) {
            Location l;
            try {
                l = lm.getLastKnownLocation(p);
            } catch (SecurityException | IllegalArgumentException e) {
                l = null;
            }
            if (l != null && (best == null || l.getTime() > best.getTime())) {
                best = l;
                type = LocationManager.GPS_PROVIDER.equals(p) ? BDLocation.TypeGpsLocation : BDLocation.TypeNetWorkLocation;
            }
        }
        if (best == null) {
            return new BDLocation(type, 0, 0, "");
        }
        return new BDLocation(type, best.getLatitude(), best.getLongitude(),
                option.needAddress ? address(best) : "");
    }

    private String address(Location l) {
        if (!Geocoder.isPresent()) {
            return "";
        }
        try {
            List<Address> list = new Geocoder(context).getFromLocation(l.getLatitude(), l.getLongitude(), 1);
            if (list == null || list.isEmpty()) {
                return "";
            }
            Address a = list.get(0);
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i <= a.getMaxAddressLineIndex(); i++) {
                sb.append(a.getAddressLine(i));
            }
            return sb.toString();
        } catch (Exception e) {
            return "";
        }
    }
}
