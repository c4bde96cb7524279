/*
 * Collects facts about the device and build for the recents app, drawn from system properties,
 * feature attributes and build info. Most values are computed once in static initializers, and
 * those run in textual order. So the device-type flags are set in the static block before
 * LOW_PERF_DEVICE calls isPad(), and PLATFORM is read before the flags that compare against it.
 * The first OS version and the ROM version are fetched lazily and cached in static fields on first
 * use.
 */
package com.vivo.recents.util;

import android.os.Build;
import android.os.FtBuild;
import android.os.SystemProperties;
import android.util.FtDeviceInfo;
import android.util.FtFeature;

import java.lang.reflect.Method;

public class VersionUtils {
    private static final String TAG = "VersionUtils";

    /**
     * If the property is unset, the model string is empty and no non-empty product code matches
     * it.
     */
    private static final String PRODUCT = SystemProperties.get("ro.vivo.product.model", "");
    private static final String OVERSEAS = SystemProperties.get("ro.vivo.product.overseas", "no");

    private static final String UNKOWN = "unknown";

    private static final float DEFAULT_OS_VERSION = 1.0f;
    public static final boolean IS_FEATURE_RECENT_APP_HIDE = true;

    /**
     * A raw type string. The static block below turns it into at most one true flag.
     */
    private static final String DEVICE_TYPE = FtDeviceInfo.getDeviceType();
    private static final boolean DEVICE_PAD;
    private static final boolean DEVICE_FOLD;

    public static final boolean DEVICE_XFLIP;
    private static final boolean DEVICE_PHONE;

    public static final boolean ENABLE_SHELL_TRANSITIONS = SystemProperties.getBoolean(
            "persist.wm.debug.shell_transit", true);

    public static final boolean ENABLE_SPLIT_SCREEN_FOR_T = true;

    private static boolean FEATURE_BOTTOM_ACTIONS_COMBINED = true;
    public static boolean BOTTOM_ACTIONS_COMBINED = true;

    static {
        // These are exact, case-sensitive matches. An unrecognized type leaves all four flags
        // false, so isPhone, isFlip, isPad and isFold all return false.
        DEVICE_XFLIP = "flip".equals(DEVICE_TYPE);
        DEVICE_PHONE = "phone".equals(DEVICE_TYPE);
        DEVICE_PAD = "tablet".equals(DEVICE_TYPE);
        DEVICE_FOLD = "foldable".equals(DEVICE_TYPE);
    }

    /*
     * 切屏圆角值需要适配修改
     */
    public static final boolean FEATURE_ROUND_CORNER_NEED_CHANGE = true;

    public static final boolean IS_AT_LEAST_U_14 = Build.VERSION.SDK_INT
            >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE;
    public static final boolean IS_AT_LEAST_U_15 = Build.VERSION.SDK_INT
            >= Build.VERSION_CODES.VANILLA_ICE_CREAM;

    /**
     * True if any one of three sources says so: the recents feature attribute, a product code
     * found in the model string, or the promotion system property. getRecentAttrBoolean can be
     * called this early because FEATURE_RECENTS is a compile-time constant, which Java inlines.
     */
    public static final boolean FEATURE_FLING_DELTA_DISABLED =
            getRecentAttrBoolean("fling_delta_disabled", false)
            || isProduct("PD2309", "PD2324", "PD2405", "PD2303", "PD2337", "PD2425")
            || SystemProperties.getBoolean("persist.sys.promotion_supported", false);

    public static final boolean FEATURE_G2_ENABLE = getRecentAttrBoolean("g2", true);

    public static final boolean FEATURE_G2_SUPPORT =
            FtFeature.isFeatureSupport("vivo.software.g2support");

    /**
     * Must stay declared above the flags that compare against it. Otherwise those comparisons
     * would see null and quietly yield false.
     */
    private static String PLATFORM = SystemProperties.get("ro.vivo.product.platform", UNKOWN);

    public static final boolean FEATURE_BOOSTER_TASK_REMOVE =
            getRecentAttrBoolean("booster_task_remove", false)
                    || "MTK6835".equals(PLATFORM);

    public static final boolean FEATURE_OPT_DRAW =
            getRecentAttrBoolean("opt_draw", true);

    /**
     * Relies on the static block above having already set DEVICE_PAD.
     */
    public static boolean LOW_PERF_DEVICE = isPad() && "SM4450".equals(PLATFORM);

    public static boolean FEATURE_ONLY_PAGE_LAYOUT_MODE =
            getRecentAttrBoolean("only_page", false);

    public static boolean FEATURE_RECENTS_OPT =
            getRecentAttrBoolean("recents_opt", false);

    public static boolean FEATURE_FOLD_OPT_ENABLED =
            getRecentAttrBoolean("fold_opt_enabled", false);

    private static final float UNKOWN_OS_VERSION = -1f;

    private static final String FEATURE_RECENTS = "vivo.software.recents";
    /**
     * -1 means "not read yet". getFirstOsVersion replaces it only after a version string parses.
     */
    private static Float mFirstOsVersion = UNKOWN_OS_VERSION;

    private static Float sRomVersion = 0.0f;

    /**
     * Passes the default to the lookup as the string "true" or "false". Only the exact string
     * "true" comes back as true, so any other stored value counts as false.
     */
    private static boolean getRecentAttrBoolean(String key, boolean def) {
        return "true".equals(FtFeature.getFeatureAttribute(FEATURE_RECENTS,
                key, Boolean.toString(def)));
    }

    /**
     * Finds the build method by reflection and caches the parsed result. If the method throws or
     * the string is not numeric, the exception is logged and the field stays at -1, so the next
     * call tries again.
     */
    public static Float getFirstOsVersion() {
        if (mFirstOsVersion != UNKOWN_OS_VERSION) {
            LogUtils.d(TAG, "getFirstOsVersion mFirstOsVersion = " + mFirstOsVersion);
            return mFirstOsVersion;
        }
        try {
            Method method = FtBuild.class.getMethod("getFirstOsVersion");
            method.setAccessible(true);
            String firstOsVersion = (String) method.invoke(null);
            // A reported "unknown" leaves the field at -1. Example: isUpgradedUser then compares
            // -1 < 15 and returns true.
            if (!UNKOWN.equals(firstOsVersion)) {
                mFirstOsVersion = Float.valueOf(firstOsVersion);
            }
            if (mFirstOsVersion == null) {
                mFirstOsVersion = DEFAULT_OS_VERSION;
            }
        } catch (Exception e) {
            LogUtils.w("getFirstOsVersion", "Exception: " + e);
        }

        LogUtils.i(TAG, "getFirstOsVersion >>> mFirstOsVersion = " + mFirstOsVersion);
        return mFirstOsVersion;
    }

    public static float getRomVersion() {
        return FtBuild.getRomVersion();
    }

    public static boolean isCameraNotKillProduct() {
        // This is a substring match, not equality, so any model string containing either code
        // qualifies.
        return PRODUCT.contains("2162") || PRODUCT.contains("2163");
    }

    public static boolean isExport() {
        return "yes".equals(OVERSEAS);
    }

    public static boolean isRecentAppHideNewStyle() {
        // 0 means "not fetched yet". If the ROM itself reports 0, the lookup repeats on every
        // call.
        if (sRomVersion == 0.0f) {
            sRomVersion = getRomVersion();
            LogUtils.d(TAG, " isRecentAppHideNewStyle sRomVersion = " + sRomVersion);
        }

        // Example: a ROM version of 13.5 gives false, and 14.0 gives true.
        return sRomVersion >= 14.0f;
    }

    public static boolean isSupportVivoMultiTasks() {
        return FtFeature.isFeatureSupport("vivo.software.multitask");
    }

    public static boolean isImmersiveV2Support() {
        return FtFeature.isFeatureSupport("vivo.software.immersive.v2");
    }

    public static boolean isUpgradedUser() {
        return getFirstOsVersion() < 15.0f;
    }

    public static boolean isPhone() {
        return DEVICE_PHONE;
    }

    public static boolean isFlip() {
        return DEVICE_XFLIP;
    }

    public static boolean isPhoneOrFlip() {
        return DEVICE_PHONE || DEVICE_XFLIP;
    }

    public static boolean isPad() {
        return DEVICE_PAD;
    }

    public static boolean isFold() {
        return DEVICE_FOLD;
    }

    /**
     * Matches by substring, so "PD2309" also matches a longer model string that contains it. With
     * no arguments, the loop is skipped and the result is false.
     */
    public static boolean isProduct(String... s) {
        for (String p : s) {
            if (PRODUCT.contains(p)) {
                return true;
            }
        }
        return false;
    }
}
