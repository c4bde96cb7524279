package com.vivo.recents.util;

import android.os.Build;
import android.util.Log;

/** The app's logger: every message goes to logcat under the caller's tag; debug lines only when the log switch is on. */
public class LogUtils {
    public static final boolean sLogEnable = "yes".equals(SystemProperties.get("persist.sys.log.ctrl", "no"));
    public static final boolean sDebug = sLogEnable || Log.isLoggable("Recents", Log.DEBUG);
    public static final boolean IS_QUICKSTEP_LOG_CTRL_OPEN = sDebug;
    private static final boolean DEBUG_VERSION = !"user".equals(Build.TYPE);

    public static void d(String tag, String msg) {
        if (sDebug) Log.d(tag, msg);
    }

    public static void d(String tag, String msg, Throwable t) {
        if (sDebug) Log.d(tag, msg, t);
    }

    public static void dDebugVersion(String tag, String msg) {
        if (sDebug || DEBUG_VERSION) Log.d(tag, msg);
    }

    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void w(String tag, String msg) {
        Log.w(tag, msg);
    }

    public static void w(String tag, String msg, Throwable t) {
        Log.w(tag, msg, t);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static void e(String tag, String msg, Throwable t) {
        Log.e(tag, msg, t);
    }

    /** Logs msg with the stack of the calling thread, to show who got there. */
    public static void eWithStackInfo(String tag, String msg) {
        Log.e(tag, msg, new Throwable("stack info"));
    }
}
