// Stand-in for the Testin crash-report SDK (com.testin.agent), which can't be had here.
package com.testin.agent;

import android.content.Context;

/**
 * Crash reports and user tagging: does nothing here.
 */
public class TestinAgent {

    public static void onResume(Context context) {
    }

    public static void onStop(Context context) {
    }

    public static void setUserInfo(String userInfo) {
    }
}
