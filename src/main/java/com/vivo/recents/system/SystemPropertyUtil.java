/*
 * Reads an Android system property by looking up android.os.SystemProperties through reflection
 * and choosing the typed getter from the runtime type of the default value; a missing key, an
 * unsupported default type or any reflective failure returns the default unchanged.
 */
package com.vivo.recents.system;

import com.vivo.recents.util.Utilities;

import java.lang.reflect.Method;

public class SystemPropertyUtil {

    public static <E> E getProperties(String key, E defValue) {
        if (Utilities.isNullString(key)) {
            return defValue;
        }
        try {
            Class<?> cls = Class.forName("android.os.SystemProperties");
            Method method = null;
            if (defValue instanceof Boolean) {
                method = cls.getMethod("getBoolean", String.class, boolean.class);
            } else if (defValue instanceof Integer) {
                method = cls.getMethod("getInt", String.class, int.class);
            } else if (defValue instanceof String) {
                method = cls.getMethod("get", String.class, String.class);
            } else if (defValue == null) {
                method = cls.getMethod("get", String.class, String.class);
            }
            if (method != null) {
                defValue = (E) method.invoke(cls, key, defValue);
            }
        } catch (Exception e) {
        }
        return defValue;
    }
}
