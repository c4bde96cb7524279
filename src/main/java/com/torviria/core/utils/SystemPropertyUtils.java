package com.torviria.core.utils;

/**
 * Reads a system property; the default comes back when the property is unset or cannot be read.
 */
public abstract class SystemPropertyUtils {
    public static String get(String key, String def) {
        try {
            return android.os.SystemProperties.get(key, def);
        } catch (Throwable e) {
            return def;
        }
    }
}
