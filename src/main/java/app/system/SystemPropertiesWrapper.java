package app.system;

import java.lang.reflect.Method;

import app.log.SpsLog;

/** android.os.SystemProperties (hidden API) through reflection. */
public class SystemPropertiesWrapper {
    private static final SystemPropertiesWrapper INSTANCE = new SystemPropertiesWrapper();
    private Method mGet;

    public static SystemPropertiesWrapper getInstance() {
        return INSTANCE;
    }

    public String get(String key, String def) {
        try {
            if (mGet == null) {
                mGet = Class.forName("android.os.SystemProperties").getMethod("get", String.class, String.class);
            }
            return (String) mGet.invoke(null, key, def);
        } catch (ReflectiveOperationException e) {
            SpsLog.warn("SystemProperties.get " + key + " failed: " + e);
            return def;
        }
    }
}
