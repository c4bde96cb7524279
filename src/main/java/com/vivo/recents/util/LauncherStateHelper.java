package com.vivo.recents.util;

import com.vivo.recents.shared.LauncherCallbackWrapper;

/**
 * Asks the launcher which state it shows.
 */
public class LauncherStateHelper {
    /** The launcher's all-apps state (launcher state ordinal). */
    public static final int STATE_ALL_APPS = 5;

    public static boolean isAllAppState() {
        return LauncherCallbackWrapper.LAUNCHER_CALLBACK.checkLauncherState(STATE_ALL_APPS);
    }
}
