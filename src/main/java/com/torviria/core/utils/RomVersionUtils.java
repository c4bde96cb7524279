/*
 * Resolves the ROM version an app should act on by combining a version limit from the app's
 * manifest meta-data with the device value from ReflectionUtils. The result is cached in
 * sMergedRomVersion. sHasMergedVersion records whether the meta-data took part. isRomVersionLow
 * and isLegacyRom compare a version against the same fixed threshold.
 */
package com.torviria.core.utils;

import android.content.Context;
import android.os.BaseBundle;
import android.text.TextUtils;

public abstract class RomVersionUtils {
    public static boolean sHasMergedVersion = false;
    public static float sMergedRomVersion = -1.0f;

    public static String getOsName() {
        return ReflectionUtils.getOsName();
    }

    public static float getRomVersion() {
        return ReflectionUtils.getRomVersion();
    }

    // Merges the app's "torviria.version.limit" meta-data with the system ROM version; -1 means no limit.
    public static float getMergedRomVersion(Context context) {
        float f = sMergedRomVersion;
        // -1 is the unset marker. Any computed value, including the device-version fallback, is
        // cached and returned on later calls.
        if (f != -1.0f) {
            return f;
        }
        try {
            // 128 is PackageManager.GET_META_DATA. Without it, metaData would be null.
            BaseBundle bundle = context.getPackageManager().getApplicationInfo(context.getPackageName(), 128).metaData;
            if (bundle != null) {
                Object obj = bundle.get("torviria.version.limit");
                if (obj != null) {
                    String obj2 = obj.toString();
                    if (!TextUtils.isEmpty(obj2)) {
                        if (Float.parseFloat(obj2) == -1.0f) {
                            sMergedRomVersion = Float.MAX_VALUE;
                        } else if (ReflectionUtils.isOverSeas() && !TextUtils.equals(getOsName(), "vos")) {
                            LogUtils2.debug("overseas is not vos");
                            sMergedRomVersion = 1.0f;
                        } else {
                            // Meta-data 12.0 on a device reporting 13.5 gives 13.5, while
                            // meta-data 14.0 gives 14.0.
                            sMergedRomVersion = Math.max(Float.parseFloat(obj2), getRomVersion());
                        }
                        sHasMergedVersion = true;
                        LogUtils2.debug("getMergedRomVersion sMergedRomVersion : " + sMergedRomVersion + " , vcore_5.1.1.8");
                        return sMergedRomVersion;
                    }
                }
            }
        } catch (Exception e) {
            LogUtils2.error("VRomVersionUtils", "getMergedRomVersion error = ", e);
        }
        // This path is reached when the meta-data is absent, empty or unparsable. It falls back to
        // the plain device version.
        sHasMergedVersion = false;
        float romVersion = getRomVersion();
        sMergedRomVersion = romVersion;
        return romVersion;
    }

    public static boolean isRomVersionLow(float f) {
        return f < 15.0f;
    }

    public static boolean isLegacyRom(float f) {
        return isRomVersionLow(f);
    }
}
