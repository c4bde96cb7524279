package util;

import android.util.Log;

/**
 * The log of the hover helpers in com.vivo.widget.hover.core; debug lines follow DebugLog's switch.
 */
public class Logger {

    public static boolean isDebugEnabled() {
        return DebugLog.isEnabled();
    }

    public static void debug(String msg) {
        if (isDebugEnabled()) {
            Log.d(DebugLog.TAG, msg);
        }
    }

    public static void info(String msg) {
        Log.i(DebugLog.TAG, msg);
    }
}
