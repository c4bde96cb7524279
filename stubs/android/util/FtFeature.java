package android.util;

import android.os.SystemProperties;

/**
 * Stand-in for the phone maker's framework feature table. A feature is supported when the system
 * property "ft.feature.NAME" is true (not supported by default); an attribute of a feature is the
 * property "ft.feature.NAME.KEY", else the caller's default.
 */
public class FtFeature {
    private static final String PREFIX = "ft.feature.";

    public static boolean isFeatureSupport(String feature) {
        return SystemProperties.getBoolean(PREFIX + feature, false);
    }

    public static String getFeatureAttribute(String feature, String key, String defaultValue) {
        return SystemProperties.get(PREFIX + feature + "." + key, defaultValue);
    }
}
