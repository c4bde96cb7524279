/*
 * Forwards each call unchanged to android.util.Log, returning its result.
 */
package vivo.util;

import android.util.Log;

/**
 * Stand-in for the phone maker's logger: writes to the Android log.
 */
public class VLog {
    public static boolean isLoggable(String tag, int level) {
        return Log.isLoggable(tag, level);
    }

    public static int d(String tag, String msg) {
        return Log.d(tag, msg);
    }

    public static int i(String tag, String msg) {
        return Log.i(tag, msg);
    }

    public static int e(String tag, String msg) {
        return Log.e(tag, msg);
    }

    public static int e(String tag, String msg, Throwable tr) {
        return Log.e(tag, msg, tr);
    }
}
