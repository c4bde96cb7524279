/*
 * Resolves the current user id and the XSPACE_USER_ID constant of UserHandle through reflection
 * and compares them. The three values are cached in static fields. isPrivacyFileManager computes
 * its answer once and returns the stored flag on every later call.
 */
package com.torviria.core.utils;

import android.content.Context;
import android.os.UserHandle;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * @brief 隐私相关的工具类
 */
public abstract class XSpaceUtils {
    public static Method userIdMethod;
    public static int userId;
    public static int invalidUserId = -1;
    /**
     * Holds a value only after a valid lookup; xSpaceIdResolved marks that.
     */
    public static int xSpaceUserIdCache = -1;
    public static boolean xSpaceIdResolved = false;
    public static boolean privacyChecked = false;
    public static boolean privacyFileManager = false;

    /**
     * 获取当前userId
     *
     * @return userId
     */
    public static Integer getCurrentUserId() {
        // Returns null if the reflective call fails or does not yield an Integer. The Method is
        // looked up only once and reused.
        Integer uid = null;
        try {
            if (userIdMethod == null) {
                userIdMethod = UserHandle.class.getDeclaredMethod("myUserId");
            }
            userIdMethod.setAccessible(true);
            Object userIdObject = userIdMethod.invoke(null);
            if (userIdObject instanceof Integer) {
                uid = (Integer) userIdObject;
            }
        } catch (Exception e) {
            LogUtils2.error("VVXSpaceUtils", "getUserId error = ", e);
        }
        LogUtils2.debug("VVXSpaceUtils", "getCurrentUserId:" + uid);
        return uid;
    }

    /**
     * 获取隐私空间userId 系统接口
     *
     * @return xSpaceUserId
     */
    public static int getXSpaceUserId() {
        // A resolved id is served from the cache. A failed or missing field returns -1 and is
        // retried on the next call.
        int xSpaceUserId = invalidUserId;
        if (xSpaceIdResolved) {
            LogUtils2.debug("VVXSpaceUtils", "getXSpaceUserId:" + xSpaceUserIdCache);
            return xSpaceUserIdCache;
        }
        try {
            final Field field = ReflectionUtils.findField(UserHandle.class, "XSPACE_USER_ID");
            if (field != null) {
                field.setAccessible(true);
                xSpaceUserId = (int) field.get(null);
            }
        } catch (Exception e) {
            LogUtils2.error("VVXSpaceUtils", "getXSpaceUserId error:" + e.getMessage());
        }
        // Caching only valid ids keeps a failed reflection attempt from being remembered.
        if (xSpaceUserId != invalidUserId) {
            // 只有userId有效才表示已赋值
            xSpaceIdResolved = true;
            xSpaceUserIdCache = xSpaceUserId;
        }
        LogUtils2.debug("VVXSpaceUtils", "getXSpaceUserId:" + xSpaceUserIdCache);
        return xSpaceUserId;
    }

    /**
     * 是否隐私空间文管
     *
     * @param context 上下文
     * @return true是隐私空间
     */
    public static boolean isPrivacyFileManager(Context context) {
        // The answer is computed once and then stored, even when a lookup failed.
        if (!privacyChecked) {
            Integer userIdValue = getCurrentUserId();
            int currentUserId = userIdValue != null ? userIdValue : invalidUserId;
            // Falls back to the app uid divided by Android's per-user uid range. For example, uid
            // 1010123 gives user 10, and the result is never below 0.
            if (currentUserId == invalidUserId) {
                currentUserId = Math.max(context.getApplicationInfo().uid / 100000, 0);
            }
            LogUtils2.info("VVXSpaceUtils", "==isPrivacyFileManager==currentUserId:" + currentUserId);
            // currentUserId is never -1 here, so a failed XSpace lookup (-1) always yields false.
            privacyFileManager = (currentUserId == getXSpaceUserId());
            privacyChecked = true;
        }
        LogUtils2.debug("VVXSpaceUtils", "isPrivacyFileManager:" + privacyFileManager);
        return privacyFileManager;
    }

}
