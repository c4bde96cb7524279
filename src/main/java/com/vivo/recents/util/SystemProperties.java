package com.vivo.recents.util;

/** The app's access to system properties, over the platform's android.os.SystemProperties. */
public class SystemProperties {
    public static String get(String key, String def) {
        return android.os.SystemProperties.get(key, def);
    }

    public static boolean getBoolean(String key, boolean def) {
        return android.os.SystemProperties.getBoolean(key, def);
    }

    public static void set(String key, String value) {
        android.os.SystemProperties.set(key, value);
    }
}
