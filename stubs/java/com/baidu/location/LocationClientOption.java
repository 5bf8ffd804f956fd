// Stand-in for the Baidu location SDK (com.baidu.location), which can't be had here.
package com.baidu.location;

/**
 * Options of a LocationClient. The stand-in always asks both the GPS and the network provider
 * for one fix, and hands coordinates on as Android's LocationManager gives them, whatever
 * coordinate type is set.
 */
public class LocationClientOption {

    public enum LocationMode {
        /** GPS and network */
        Hight_Accuracy
    }

    public void setLocationMode(LocationMode mode) {
    }

    public void setCoorType(String coorType) {
    }

    public void setIsNeedAddress(boolean needAddress) {
    }

    public void setNeedDeviceDirect(boolean needDirect) {
    }
}
