// Stand-in for the Baidu location SDK's request options (only those LockLocationUtil sets).
package com.baidu.location;

public class LocationClientOption {
    boolean openGps;
    boolean needAddress;

    public void setOpenGps(boolean openGps) {
        this.openGps = openGps;
    }

    public void setIsNeedAddress(boolean needAddress) {
        this.needAddress = needAddress;
    }
}
