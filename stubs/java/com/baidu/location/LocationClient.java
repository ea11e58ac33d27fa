// Stand-in for the Baidu location SDK's client: start() takes Android's last known GPS/network fix, or
// else asks LocationManager for one, and delivers it on the main thread.
package com.baidu.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {
    private Context context;
    private LocationClientOption option = new LocationClientOption();
    private List<BDLocationListener> listeners = new ArrayList<>();
    private Handler handler = new Handler(Looper.getMainLooper());
    private LocationListener update;

    public LocationClient(Context context) {
        this.context = context;
    }

    public void registerLocationListener(BDLocationListener listener) {
        listeners.add(listener);
    }

    public void setLocOption(LocationClientOption option) {
        this.option = option;
    }

    /**
     * Each call here posts at most one fix, whatever the option asks; Baidu's own client keeps
     * delivering fixes at the option's scan interval when that interval is one second or more.
     */
    public void start() {
        final LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        BDLocation last = locate(lm);
        if (last.getLocType() == BDLocation.TypeCriteriaException) {
            for (final String p : providers()) {
                try {
                    if (!lm.isProviderEnabled(p)) {
                        continue;
                    }
                    update = new LocationListener() {
                        @Override
                        public void onLocationChanged(Location l) {
                            deliver(fix(l, p));
                        }

                        @Override
                        public void onStatusChanged(String provider, int status, Bundle extras) {
                        }

                        @Override
                        public void onProviderEnabled(String provider) {
                        }

                        @Override
                        public void onProviderDisabled(String provider) {
                        }
                    };
                    lm.requestSingleUpdate(p, update, Looper.getMainLooper());
                    return;
                } catch (SecurityException | IllegalArgumentException e) {
                    update = null;
                }
            }
        }
        deliver(last);
    }

    private void deliver(final BDLocation location) {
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
        if (update != null) {
            ((LocationManager) context.getSystemService(Context.LOCATION_SERVICE)).removeUpdates(update);
            update = null;
        }
    }

    private String[] providers() {
        return option.openGps
                ? new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}
                : new String[]{LocationManager.NETWORK_PROVIDER};
    }

    private BDLocation fix(Location l, String provider) {
        int type = LocationManager.GPS_PROVIDER.equals(provider) ? BDLocation.TypeGpsLocation : BDLocation.TypeNetWorkLocation;
        return new BDLocation(type, l.getLatitude(), l.getLongitude(), option.needAddress ? address(l) : "");
    }

    private BDLocation locate(LocationManager lm) {
        Location best = null;
        String from = null;
        for (String p : providers()) {
            Location l;
            try {
                l = lm.getLastKnownLocation(p);
            } catch (SecurityException | IllegalArgumentException e) {
                l = null;
            }
            if (l != null && (best == null || l.getTime() > best.getTime())) {
                best = l;
                from = p;
            }
        }
        return best == null ? new BDLocation(BDLocation.TypeCriteriaException, 0, 0, "") : fix(best, from);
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
