package util;

import android.util.Log;

/**
 * The log of the hover event helpers; debug lines follow DebugLog's switch.
 */
public class HoverLog {

    public static void debug(String msg) {
        if (DebugLog.isEnabled()) {
            Log.d(DebugLog.TAG, msg);
        }
    }

    public static void info(String msg) {
        Log.i(DebugLog.TAG, msg);
    }

    public static void warn(String msg) {
        Log.w(DebugLog.TAG, msg);
    }

    public static void e(String msg) {
        Log.e(DebugLog.TAG, msg);
    }
}
