package com.torviria.core.utils;

import android.content.res.Resources;

/**
 * Whether the maker's framework is present, and whether the device folds.
 */
public abstract class VivoPhoneUtils {
    public static boolean isVivoPhone() {
        return ReflectionUtils.classForName("android.os.FtBuild") != null;
    }

    /**
     * A foldable declares its folded device states in the platform's config_foldedDeviceStates.
     */
    public static boolean isFoldDevice() {
        try {
            Resources res = Resources.getSystem();
            int id = res.getIdentifier("config_foldedDeviceStates", "array", "android");
            return ResourceUtils.isValidResId(id) && res.getIntArray(id).length > 0;
        } catch (Exception e) {
            return false;
        }
    }
}
