// Stand-in for the Baidu location SDK (com.baidu.location), which can't be had here.
package com.baidu.location;

/**
 * Receives the fix asked for through LocationClient, on the main thread.
 */
public interface BDLocationListener {
    void onReceiveLocation(BDLocation location);
}
