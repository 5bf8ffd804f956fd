// Stand-in for the Umeng analytics SDK (com.umeng.analytics), which can't be had here.
package com.umeng.analytics;

import android.content.Context;

/**
 * Page statistics: does nothing here.
 */
public class MobclickAgent {

    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }
}
