package com.vivo.vcodecommon.logcat;

import android.util.Log;

/**
 * Stand-in for the usage tracker SDK's logger: writes to the Android log.
 */
public class LogUtil {
    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void w(String tag, String msg, Throwable tr) {
        Log.w(tag, msg, tr);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }
}
