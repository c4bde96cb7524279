package com.vivo.recents.settings.utils;

import android.content.Context;

/** Clone ("double") apps: the second copy of an app runs as its own user. */
public class DoubleAppUtils {
    /** The user the system runs clone apps as. */
    public static final int CLONE_USER_ID = 999;
    private static DoubleAppUtils sInstance;

    public static synchronized DoubleAppUtils getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new DoubleAppUtils();
        }
        return sInstance;
    }

    public static boolean isCloneApp(int userId) {
        return userId == CLONE_USER_ID;
    }
}
