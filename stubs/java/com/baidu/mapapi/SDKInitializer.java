// Stand-in for the Baidu map SDK (com.baidu.mapapi), which can't be had here.
package com.baidu.mapapi;

import android.content.Context;

/**
 * Keeps the application context; BitmapDescriptorFactory loads marker images through it, so
 * initialize must be called first, as with the SDK.
 */
public class SDKInitializer {

    private static Context sContext;

    public static void initialize(Context context) {
        sContext = context.getApplicationContext();
    }

    /** the context given to initialize, or null before it */
    public static Context getContext() {
        return sContext;
    }
}
