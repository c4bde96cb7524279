package com.torviria.core.utils;

import android.os.Build;

/**
 * What kind of device and system the libraries run on.
 */
public abstract class DeviceUtils {
    /**
     * A tablet build: the platform's ro.build.characteristics names "tablet".
     */
    public static boolean isPad() {
        return SystemPropertyUtils.get("ro.build.characteristics", "").contains("tablet");
    }

    /**
     * ROM 16 (OS 6.0) and later lay out the system indent themselves.
     */
    public static boolean isNewSystem() {
        return ReflectionUtils.getRomVersion() >= 16.0f;
    }

    /**
     * From API 35 app windows are edge to edge, so content must take the cutout insets itself.
     */
    public static boolean isCutoutAdapted() {
        return Build.VERSION.SDK_INT >= 35;
    }

    /**
     * Grid indents are reset to the defaults where the system does not lay them out itself.
     */
    public static boolean isIndentResetEnabled() {
        return !isNewSystem();
    }
}
