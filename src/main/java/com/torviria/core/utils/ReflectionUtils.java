/*
 * Wraps Java reflection so callers can look up classes, fields, methods and constructors, read or
 * invoke them, and get null or a fallback value instead of an exception. It also reads device
 * values through a hidden build class and a device-info class. Each result is cached in the static
 * fields below, so later calls skip the reflective lookup. The ROM version path falls back to
 * parsing system properties when the hidden method fails. The night-mode setters resolve their
 * hidden Method once, reuse it, and swallow any failure.
 */
package com.torviria.core.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.text.TextUtils;
import android.view.View;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public abstract class ReflectionUtils {
    /**
     * -1 marks the version as not yet read. getRomVersion returns the cached value once it is
     * above -1, so a parsed fallback of 0 is cached as well.
     */
    public static float romVersion = -1.0f;
    /**
     * These Method caches are filled lazily on first use and reused afterwards.
     */
    public static Method viewNightModeMethod = null;
    public static Method canvasNightModeMethod = null;
    public static Method osNameMethod = null;
    public static Method romVersionMethod = null;
    /**
     * roundRadius holds the last value read. roundRadiusLoaded is set only after a successful
     * call, so a failed read is retried on the next call.
     */
    public static int roundRadius = 0;
    public static boolean roundRadiusLoaded = false;
    /**
     * overSeasChecked becomes true only after the hidden query succeeds. Until then overSeas keeps
     * its current value and the query runs again on each call.
     */
    public static boolean overSeasChecked = false;
    public static boolean overSeas = false;
    /**
     * Empty means the name has not been read yet. getOsName treats any empty value as a miss and
     * queries again.
     */
    public static String osName = "";

    /**
     * Any lookup failure returns null instead of throwing, so callers must null-check the result.
     */
    public static Class classForName(String str) {
        try {
            return Class.forName(str);
        } catch (Exception unused) {
            return null;
        }
    }

    /**
     * A null object gives null. Otherwise the search starts at the object's runtime class.
     */
    public static Field getField(Object obj, String str) {
        if (obj == null) {
            return null;
        }
        return findField(obj.getClass(), str);
    }

    // Walks up the class hierarchy until the field is found.
    public static Field findField(Class cls, String str) {
        // The search stops at Object without checking it. It returns null when no class in the
        // chain declares the name.
        while (cls != Object.class) {
            try {
                return cls.getDeclaredField(str);
            } catch (Exception unused) {
                cls = cls.getSuperclass();
            }
        }
        return null;
    }

    public static Object getFieldValue(Object obj, String str) {
        Field field = getField(obj, str);
        if (field == null) {
            return null;
        }
        // This makes private fields readable. Any exception from get returns null rather than
        // propagating.
        field.setAccessible(true);
        try {
            return field.get(obj);
        } catch (Exception unused) {
            return null;
        }
    }

    /**
     * The search starts from the object's runtime class with exact parameter types. obj must be
     * non-null, since getClass is called on it directly.
     */
    public static Method getMethod(Object obj, String str, Class[] clsArr) {
        return findMethod(obj.getClass(), str, clsArr);
    }

    // Walks up the class hierarchy until the method is found.
    public static Method findMethod(Class cls, String str, Class[] clsArr) {
        // getDeclaredMethod matches the parameter types exactly. Object itself is never searched.
        while (cls != Object.class) {
            try {
                return cls.getDeclaredMethod(str, clsArr);
            } catch (Exception unused) {
                cls = cls.getSuperclass();
            }
        }
        return null;
    }

    /**
     * A cached name is returned at once. Otherwise the hidden static getOsName is invoked and its
     * result cached. Any failure caches and returns the fallback name, so the lookup is not
     * retried after that.
     */
    public static String getOsName() {
        try {
            if (!TextUtils.isEmpty(osName)) {
                return osName;
            }
            if (osNameMethod == null) {
                osNameMethod = Class.forName("android.os.FtBuild").getDeclaredMethod("getOsName");
            }
            String str = (String) osNameMethod.invoke(null);
            osName = str;
            return str;
        } catch (Exception unused) {
            osName = "Funtouch";
            return "Funtouch";
        }
    }

    public static int getRoundRadius(Context context) {
        try {
            // A successful read sets the flag, so even a radius of 0 is not read again.
            if (!roundRadiusLoaded && roundRadius == 0) {
                Class<?> cls = Class.forName("android.util.FtDeviceInfo");
                // Foldable devices call the folded-state method instead. The method names are used
                // exactly as spelled in the device class.
                Method declaredMethod = cls.getDeclaredMethod(VivoPhoneUtils.isFoldDevice() ? "getFoldedUpRoundRaidus" : "getUpRoundRaidus", Context.class);
                declaredMethod.setAccessible(true);
                // The device-info class needs a no-argument constructor. The Integer result is
                // unboxed.
                roundRadius = ((Integer) declaredMethod.invoke(cls.newInstance(), context)).intValue();
                roundRadiusLoaded = true;
            }
        } catch (Exception e) {
            // On failure roundRadius is left unchanged (0 unless set earlier) and the flag stays
            // false, so the next call retries.
            LogUtils2.warn("ReflectionUtils", "getRRadius stackTrace:" + e);
        }
        return roundRadius;
    }

    public static float getRomVersion() {
        try {
            float f = romVersion;
            // Any value above -1 is returned without further work, including 0 from a failed
            // parse.
            if (f > -1.0f) {
                return f;
            }
            if (romVersionMethod == null) {
                romVersionMethod = Class.forName("android.os.FtBuild").getDeclaredMethod("getRomVersion");
            }
            // The hidden method must return a Float. A null or any other type throws and lands in
            // the fallback.
            float floatValue = ((Float) romVersionMethod.invoke(null)).floatValue();
            romVersion = floatValue;
            return floatValue;
        } catch (Exception unused) {
            LogUtils2.error("ReflectionUtils", "getRomVersion failed: ");
            // The parsed fallback is cached too, so a failed reflective read is not retried.
            float parseRomVersion = parseRomVersion();
            romVersion = parseRomVersion;
            return parseRomVersion;
        }
    }

    // Falls back to the system properties; the version follows the first "_".
    public static float parseRomVersion() {
        // The second property is tried only when the first is blank, where blank includes the
        // literal text "null". Both blank gives 0.
        String str = SystemPropertyUtils.get("ro.vivo.os.version", "");
        if (ValueUtils.isBlank(str)) {
            str = SystemPropertyUtils.get("ro.vivo.rom.version", "");
        }
        if (ValueUtils.isBlank(str)) {
            return 0.0f;
        }
        // "abc_13.5_x" splits into three parts and gives 13.5. Text with no underscore, such as
        // "14.0", is parsed whole. Unparsable text gives 0.
        String[] parts = str.split("_");
        if (CollectionUtils.getArrayLength(parts) >= 2) {
            return ValueUtils.parseFloatOr(parts[1], 0.0f);
        }
        return ValueUtils.parseFloatOr(str, 0.0f);
    }

    /**
     * Reads a static field by class name, searching superclasses. Any failure along the way,
     * including a field that is not found, returns null.
     */
    public static Object getStaticFieldValue(String str, String str2) {
        try {
            Field findField = findField(Class.forName(str), str2);
            findField.setAccessible(true);
            return findField.get(null);
        } catch (Exception unused) {
            return null;
        }
    }

    /**
     * Null comes back when the method is not found, when invocation throws, or when the method
     * returns void or null. A null result therefore cannot tell these cases apart.
     */
    public static Object invokeMethod(Object obj, String str, Class[] clsArr, Object[] objArr) {
        Method method = getMethod(obj, str, clsArr);
        if (method != null) {
            try {
                method.setAccessible(true);
                return method.invoke(obj, objArr);
            } catch (Exception unused) {
            }
        }
        return null;
    }

    /**
     * Works like invokeMethod but for static methods looked up by class name. The receiver passed
     * to invoke is null.
     */
    public static Object invokeStaticMethod(String str, String str2, Class[] clsArr, Object[] objArr) {
        try {
            Method findMethod = findMethod(Class.forName(str), str2, clsArr);
            if (findMethod == null) {
                return null;
            }
            findMethod.setAccessible(true);
            return findMethod.invoke(null, objArr);
        } catch (Exception unused) {
            return null;
        }
    }

    /**
     * The first success caches the result. A failure returns the current overSeas value (false
     * unless set earlier) without caching it.
     */
    public static boolean isOverSeas() {
        if (overSeasChecked) {
            return overSeas;
        }
        try {
            Method declaredMethod = Class.forName("android.os.FtBuild").getDeclaredMethod("isOverSeas");
            overSeas = ((Boolean) declaredMethod.invoke(null)).booleanValue();
            LogUtils2.info("ReflectionUtils", "isOverSeas sOverSeas : " + overSeas);
            overSeasChecked = true;
            return overSeas;
        } catch (Exception unused) {
            return overSeas;
        }
    }

    /**
     * Constructor parameter types must match exactly. Any failure to resolve or run the
     * constructor returns null.
     */
    public static Object newInstance2(String str, Class[] clsArr, Object[] objArr) {
        try {
            return Class.forName(str).getDeclaredConstructor(clsArr).newInstance(objArr);
        } catch (Exception unused) {
            return null;
        }
    }

    public static void setViewNightMode(View view, int i) {
        try {
            if (viewNightModeMethod == null) {
                // The method is resolved once and made accessible. Later calls reuse the cached
                // Method.
                Method declaredMethod = Class.forName("android.view.View").getDeclaredMethod("setNightMode", Integer.TYPE);
                viewNightModeMethod = declaredMethod;
                declaredMethod.setAccessible(true);
            }
            // Failures are ignored, so where the method does not exist this call does nothing.
            viewNightModeMethod.invoke(view, Integer.valueOf(i));
        } catch (Exception unused) {
        }
    }

    public static void setCanvasNightMode(Canvas canvas, int i) {
        try {
            if (canvasNightModeMethod == null) {
                // The method is looked up on the canvas base class, not on Canvas itself. invoke
                // then applies it to the given canvas.
                Method declaredMethod = Class.forName("android.graphics.BaseCanvas").getDeclaredMethod("setNightMode", Integer.TYPE);
                canvasNightModeMethod = declaredMethod;
                declaredMethod.setAccessible(true);
            }
            canvasNightModeMethod.invoke(canvas, Integer.valueOf(i));
        } catch (Exception unused) {
        }
    }
}
