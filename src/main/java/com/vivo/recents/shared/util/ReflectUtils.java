package com.vivo.recents.shared.util;

import android.util.Log;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

/** Reflection over hidden and vendor members; a member that is not there gives null (or the default) and a log line. */
public class ReflectUtils {
    private static final String TAG = "Recents.ReflectUtils";
    private static final Map<String, Method> sMethods = new HashMap<>();

    public static Class<?>[] argTypes(Class<?>... types) {
        return types;
    }

    public static Object[] args(Object... args) {
        return args;
    }

    /**
     * Calls the method named by key on target; with a null target it is a static method of the class
     * named className (or of the target's own class when className is null).
     */
    public static Object invokeMethod(Object target, String className, MethodKey key, Object[] args) {
        try {
            Class<?> cls = className != null ? Class.forName(className) : target.getClass();
            Method method = findMethod(cls, key);
            return method.invoke(target, args == null ? new Object[0] : args);
        } catch (Throwable e) {
            Log.w(TAG, "invokeMethod " + key + " failed: " + e);
            return null;
        }
    }

    private static Method findMethod(Class<?> cls, MethodKey key) throws NoSuchMethodException {
        String id = cls.getName() + "#" + key;
        synchronized (sMethods) {
            Method method = sMethods.get(id);
            if (method != null) {
                return method;
            }
            for (Class<?> c = cls; c != null && method == null; c = c.getSuperclass()) {
                try {
                    method = c.getDeclaredMethod(key.name, key.argTypes);
                } catch (NoSuchMethodException e) {
                    // look in the superclass
                }
            }
            if (method == null) {
                method = cls.getMethod(key.name, key.argTypes);
            }
            method.setAccessible(true);
            sMethods.put(id, method);
            return method;
        }
    }

    /** The value of the field called name, declared by target's class or a superclass; null when none. */
    public static Object reflectGetField(Object target, String name) {
        for (Class<?> c = target == null ? null : target.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Field field = c.getDeclaredField(name);
                field.setAccessible(true);
                return field.get(target);
            } catch (NoSuchFieldException e) {
                // look in the superclass
            } catch (Exception e) {
                break;
            }
        }
        return null;
    }

    /** An int static field of the class named className, or def when the class or field is missing. */
    public static int getStaticInter(String className, String fieldName, int def) {
        try {
            Field field = Class.forName(className).getDeclaredField(fieldName);
            field.setAccessible(true);
            return field.getInt(null);
        } catch (Throwable e) {
            return def;
        }
    }
}
