/*
 * Reflection helpers for binder services and for a package check. getRemoteService fetches a named
 * service through the static ServiceManager.getService. getLocalInterface turns an IBinder into an
 * interface through the static asInterface of the class named by the argument plus "$Stub".
 * Reflection failures reach the caller as checked exceptions.
 */
package com.vivo.recents.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.IBinder;

import java.lang.reflect.InvocationTargetException;

public class PackageHelper {
    public static Object getLocalInterface(String packageName, IBinder obj) throws ClassNotFoundException, IllegalAccessException, NoSuchMethodException, InvocationTargetException {
        // asInterface is static, so the receiver is null; for example the argument "a.b.IFoo"
        // loads "a.b.IFoo$Stub".
        return Class.forName(packageName + "$Stub").getDeclaredMethod("asInterface", new Class[]{IBinder.class}).invoke(null, new Object[]{obj});
    }

    public static IBinder getRemoteService(String packageName) throws ClassNotFoundException, IllegalAccessException, NoSuchMethodException, InvocationTargetException {
        Class cls = Class.forName("android.os.ServiceManager");
        return (IBinder) cls.getMethod("getService", new Class[]{String.class}).invoke(cls, new Object[]{packageName});
    }

    public static boolean isSupportDynamicBlur(Context context) {
        boolean supported = false;
        try {
            // A missing package makes getApplicationInfo throw NameNotFoundException, which yields
            // false.
            if (context.getPackageManager().getApplicationInfo("com.vivo.systemblur.server", 0) != null) {
                supported = true;
            }
            return supported;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
