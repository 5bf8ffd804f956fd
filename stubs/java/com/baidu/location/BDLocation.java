// Stand-in for the Baidu location SDK (com.baidu.location), which can't be had here.
package com.baidu.location;

/**
 * One location result. The loc type uses the SDK's result codes kept in ax.java; a failed
 * fix keeps latitude and longitude at Double.MIN_VALUE (4.9E-324), as the SDK does.
 */
public class BDLocation {
    /** a fresh fix from the GPS provider */
    public static final int TypeGpsLocation = ax.M;
    /** no fix could be had (no provider enabled, no permission, or no answer in time) */
    public static final int TypeCriteriaException = ax.u;
    /** a last known (cached) fix */
    public static final int TypeCacheLocation = ax.H;
    /** a fresh fix from the network provider (the SDK's code for a network result) */
    public static final int TypeNetWorkLocation = 161;

    private double latitude = Double.MIN_VALUE;
    private double longitude = Double.MIN_VALUE;
    private int locType = TypeCriteriaException;

    BDLocation() {
    }

    BDLocation(android.location.Location location, int locType) {
        this.latitude = location.getLatitude();
        this.longitude = location.getLongitude();
        this.locType = locType;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public int getLocType() {
        return locType;
    }
}
