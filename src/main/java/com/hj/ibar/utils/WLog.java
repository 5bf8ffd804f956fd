package com.hj.ibar.utils;

import android.util.Log;

import com.hj.ibar.BuildConfig;

/**
 * 日志工具：与 android.util.Log 同样的用法，只在 BuildConfig.DEBUG 时输出。
 * msg 为 null 时写出 "null"（Log 本身不接受 null）。
 */
public class WLog {

    public static void d(String tag, String msg) {
        if (BuildConfig.DEBUG) {
            Log.d(tag, String.valueOf(msg));
        }
    }

    public static void i(String tag, String msg) {
        if (BuildConfig.DEBUG) {
            Log.i(tag, String.valueOf(msg));
        }
    }

    public static void e(String tag, String msg) {
        if (BuildConfig.DEBUG) {
            Log.e(tag, String.valueOf(msg));
        }
    }
}
