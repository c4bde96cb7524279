package util;

import android.util.Log;

/**
 * The hover effect's log, with its debug switch (HoverEffect.enableDebug); Logger and HoverLog
 * follow the same switch.
 */
public class DebugLog {
    public static final String TAG = "hovereffect";
    private static boolean sEnabled;

    public static void setEnabled(boolean enabled) {
        sEnabled = enabled;
    }

    public static boolean isEnabled() {
        return sEnabled;
    }

    /** Written only while debugging is on. */
    public static void d(String msg) {
        if (sEnabled) {
            Log.d(TAG, msg);
        }
    }

    public static void i(String msg) {
        Log.i(TAG, msg);
    }
}
