package app.log;

import android.util.Log;

/** Log of the sps client code, under one tag. */
public class SpsLog {
    private static final String TAG = "SpsSdk";

    public static void debug(String msg) {
        Log.d(TAG, msg);
    }

    public static void info(String msg) {
        Log.i(TAG, msg);
    }

    public static void warn(String msg) {
        Log.w(TAG, msg);
    }
}
