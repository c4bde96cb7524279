/*
 * Resolves Android user identities through UserHandle, UserManager and PackageManager members
 * reached by reflection, and substitutes fixed defaults when a lookup fails. Results that cannot
 * change while the process runs are memoized in static fields. getSystemUserId and isSystemUser
 * take the headless-system-user path only when Utilities.AndroidVersion.isAtLeastU14() holds and
 * UserManager.isHeadlessSystemUserMode() is true; on that path they depend on getMainUser,
 * getIdentifier and isMainUser, and otherwise they compare against user 0.
 */
package com.vivo.recents.util.reflection;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.UserHandle;
import android.os.UserManager;

import com.vivo.recents.system.SystemServiceUtil;
import com.vivo.recents.util.LogUtils;
import com.vivo.recents.util.Utilities;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class UserHandlerReflection {
    private static final String TAG = "UserHandlerReflection";
    /**
     * Local copies of platform user ids; USER_NULL is the fallback when the UserHandle.USER_NULL
     * field cannot be read.
     */
    public static final int USER_CURRENT = -2;
    public static final int USER_NULL = -10000;
    public static final int USER_SYSTEM = 0;

    /**
     * Reflected methods and results cached after the first lookup; null means not yet computed.
     */
    private static Method sGetMainUserMethod = null;
    private static Method sIsMainUserMethod = null;
    private static Boolean sIsMainUser;
    private static Boolean sIsMainUserByReflect;
    private static UserHandle sMainUserHandle;
    private static Integer sMainUserId = null;

    /**
     * Starts from the getUserNull value, so a missing context or a failed lookup returns it. The
     * method is resolved on the runtime class of the user service. Only the three reflective
     * exceptions are caught, so a runtime exception such as a failed cast reaches the caller.
     */
    public static int getCloneAppUserId(Context context) {
        int userId = getUserNull();
        if (context != null) {
            try {
                UserManager manager = (UserManager) context.getSystemService("user");
                Class<?> managerClazz = manager.getClass();
                Method method = managerClazz.getMethod("getDoubleAppUserId");
                userId = ((Integer) method.invoke(manager)).intValue();
            } catch (IllegalAccessException e) {
                LogUtils.w(TAG, "IllegalAccessException", e);
            } catch (NoSuchMethodException e2) {
                LogUtils.w(TAG, "NoSuchMethodException", e2);
            } catch (InvocationTargetException e3) {
                LogUtils.w(TAG, "InvocationTargetException", e3);
            }
        }
        LogUtils.d(TAG, "getDoubleAppUserId return " + userId);
        return userId;
    }

    /**
     * Returns 0 on any failure, the same value as USER_SYSTEM, so a failure cannot be told apart
     * from the system user. A null user makes invoke throw NullPointerException, which is caught
     * and also yields 0.
     */
    public static int getIdentifier(UserHandle user) {
        int id = 0;
        try {
            Class<?> userHandleClazz = Class.forName("android.os.UserHandle");
            Method method = userHandleClazz.getMethod("getIdentifier");
            Integer result = (Integer) method.invoke(user);
            id = result.intValue();
        } catch (Exception e) {
            LogUtils.e(TAG, "getIdentifier", e);
        } catch (Throwable t) {
        }
        return id;
    }

    /**
     * Caches the handle once the call succeeds. After a failure sMainUserHandle stays null and the
     * next call retries, reusing the cached Method if it was found; a null return from the
     * platform is likewise retried.
     */
    public static UserHandle getMainUser() {
        UserHandle userHandle = null;
        if (sMainUserHandle != null) {
            return sMainUserHandle;
        }
        try {
            Class<?> userManagerClazz = Class.forName("android.os.UserManager");
            if (sGetMainUserMethod == null) {
                sGetMainUserMethod = userManagerClazz.getDeclaredMethod("getMainUser");
            }
            userHandle = (UserHandle) sGetMainUserMethod.invoke(SystemServiceUtil.getUserManager());
            sMainUserHandle = userHandle;
            LogUtils.d(TAG, "getMainUser  mainUserHandle " + userHandle);
        } catch (Exception e) {
            LogUtils.e(TAG, "getMainUser: " + e);
        }
        userHandle = sMainUserHandle;
        return userHandle;
    }

    /**
     * defaultPic is passed as the String argument of getPackageUidAsUser; 0 is returned when the
     * lookup or call fails.
     */
    public static int getPackageUidAsUser(PackageManager manager, String defaultPic, int nUserId) {
        int uid = 0;
        try {
            Class<?> packageManagerClazz = Class.forName("android.content.pm.PackageManager");
            Method method = packageManagerClazz.getMethod("getPackageUidAsUser", new Class[] { String.class, int.class });
            Integer result = (Integer) method.invoke(manager, defaultPic, Integer.valueOf(nUserId));
            uid = result.intValue();
        } catch (Exception e) {
            LogUtils.e(TAG, "getPackageUidAsUser", e);
        }
        return uid;
    }

    /**
     * Computed once and then fixed for the process. In headless mode the main user's id is used;
     * if getMainUser returns null, getIdentifier(null) yields 0, which matches the non-headless
     * default.
     */
    public static int getSystemUserId() {
        if (sMainUserId != null) {
            return sMainUserId.intValue();
        }
        if (Utilities.AndroidVersion.isAtLeastU14() && UserManager.isHeadlessSystemUserMode()) {
            sMainUserId = Integer.valueOf(getIdentifier(getMainUser()));
        } else {
            sMainUserId = Integer.valueOf(0);
        }
        return sMainUserId.intValue();
    }

    /**
     * Reads the static field CURRENT, for which Field.get ignores its argument; any failure,
     * including an Error, returns null.
     */
    public static UserHandle getUserCurrentUserHandle() {
        try {
            Class<?> userHandleClazz = Class.forName("android.os.UserHandle");
            Field field = userHandleClazz.getDeclaredField("CURRENT");
            field.setAccessible(true);
            return (UserHandle) field.get(userHandleClazz);
        } catch (Exception e) {
            LogUtils.e(TAG, "getUserCurrentUserHandle", e);
            return null;
        } catch (Throwable th) {
            return null;
        }
    }

    /**
     * Falls back to the local USER_NULL (-10000) if the field cannot be read.
     */
    public static int getUserNull() {
        try {
            Class<?> userHandleClazz = Class.forName("android.os.UserHandle");
            Field field = userHandleClazz.getDeclaredField("USER_NULL");
            field.setAccessible(true);
            return ((Integer) field.get(userHandleClazz)).intValue();
        } catch (Exception e) {
            LogUtils.e(TAG, "getUserNull", e);
            return USER_NULL;
        } catch (Throwable th) {
            return USER_NULL;
        }
    }

    public static boolean isMainUser() {
        if (sIsMainUserByReflect != null) {
            return sIsMainUserByReflect.booleanValue();
        }
        try {
            Class<?> userManagerClazz = Class.forName("android.os.UserManager");
            if (sIsMainUserMethod == null) {
                sIsMainUserMethod = userManagerClazz.getDeclaredMethod("isMainUser");
            }
            // A null result fails the unboxing, lands in the catch below and is treated as true.
            sIsMainUserByReflect = Boolean.valueOf(((Boolean) sIsMainUserMethod.invoke(SystemServiceUtil.getUserManager())).booleanValue());
            LogUtils.d(TAG, "isMainUser " + sIsMainUserByReflect);
        } catch (Exception e) {
            // A failure is cached as true, so it is never retried and the process acts as the main
            // user.
            sIsMainUserByReflect = Boolean.valueOf(true);
            LogUtils.e(TAG, "isMainUser: " + e);
        }
        return sIsMainUserByReflect.booleanValue();
    }

    public static boolean isSystemUser() {
        boolean isSystemUser = true;
        if (sIsMainUser != null) {
            return sIsMainUser.booleanValue();
        }
        if (Utilities.AndroidVersion.isAtLeastU14() && UserManager.isHeadlessSystemUserMode()) {
            sIsMainUser = Boolean.valueOf(isMainUser());
        } else {
            // Outside headless mode only user 0 counts as the system user; because myUserId
            // returns 0 on failure, a failed lookup yields true.
            if (myUserId() != 0) {
                isSystemUser = false;
            }
            sIsMainUser = Boolean.valueOf(isSystemUser);
        }
        return sIsMainUser.booleanValue();
    }

    /**
     * Calls the static UserHandle.myUserId, so the class object given as the receiver is ignored;
     * 0 is returned on failure.
     */
    public static int myUserId() {
        int id = 0;
        try {
            Class<?> userHandleClazz = Class.forName("android.os.UserHandle");
            Method method = userHandleClazz.getMethod("myUserId");
            Integer result = (Integer) method.invoke(userHandleClazz);
            id = result.intValue();
        } catch (Exception e) {
            LogUtils.e(TAG, "myUserId", e);
        } catch (Throwable t) {
        }
        return id;
    }

    /**
     * Builds a handle with the static UserHandle.of, passing the argument as given; null is
     * returned on any failure.
     */
    public static UserHandle of(int uid) {
        UserHandle userHandle = null;
        try {
            Class<?> userHandleClazz = Class.forName("android.os.UserHandle");
            Method method = userHandleClazz.getMethod("of", new Class[] { int.class });
            userHandle = (UserHandle) method.invoke(null, Integer.valueOf(uid));
        } catch (Exception e) {
            LogUtils.e(TAG, "of", e);
        } catch (Throwable th) {
        }
        return userHandle;
    }
}
