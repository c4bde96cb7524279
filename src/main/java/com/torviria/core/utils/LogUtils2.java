package com.torviria.core.utils;

import android.util.Log;

/**
 * The one logger of the torviria libraries. isDebug follows the system log switch
 * (persist.sys.log.ctrl = "yes"); callers test it before building debug text.
 */
public abstract class LogUtils2 {
    public static final String TAG = "torviria";
    public static final boolean isDebug = "yes".equals(SystemPropertyUtils.get("persist.sys.log.ctrl", "no"));

    public static void debug(String msg) {
        Log.d(TAG, msg);
    }

    public static void debug(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void info(String msg) {
        Log.i(TAG, msg);
    }

    public static void info(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void warn(String tag, String msg) {
        Log.w(tag, msg);
    }

    public static void error(String msg) {
        Log.e(TAG, msg);
    }

    public static void error(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static void error(String tag, String msg, Throwable tr) {
        Log.e(tag, msg, tr);
    }
}
