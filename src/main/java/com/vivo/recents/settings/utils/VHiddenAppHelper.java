/*
 * Reads and sets an app's hidden state through PackageManager methods found by reflection on
 * ApplicationPackageManager. The static initializer first looks for the variants that take a user
 * id. Only for a variant that is missing does it look for the one without a user id, and a missing
 * class or method there clears mIsSupportVHiddenApp. The getters and setters prefer the user-id
 * method, fall back to the other, and otherwise return NORMAL_PACKAGES or false. State 2 means
 * hidden.
 */
package com.vivo.recents.settings.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;

import com.vivo.recents.util.LogUtils;

import java.lang.reflect.Method;

public class VHiddenAppHelper {
  private static final String TAG = "VHiddenAppHelper";

  private static final int NORMAL_PACKAGES = 1;
  private static final int VHIDDEN_PACKAGES = 2;
  public static final int STARTING_VHIDDEN_PACKAGES = 4;

  /**
   * Starts true and becomes false only when the fallback lookup cannot find the class or a method.
   */
  private static boolean mIsSupportVHiddenApp = true;
  private static Method mMethodGetVHiddenApp;
  private static Method mMethodSetVHiddenApp;
  private static Method mUserMethodGetVHiddenApp;
  private static Method mUserMethodSetVHiddenApp;

  static {
    try {
      @SuppressLint("PrivateApi") Class<?> pkgManager =
          Class.forName("android.app.ApplicationPackageManager");
      // The setter is looked up before the getter, so if the setter is missing the getter lookup
      // is skipped and both stay null.
      mUserMethodSetVHiddenApp = pkgManager.getDeclaredMethod("setVHiddenApplicaiton",
          String.class,
          int.class,
          int.class);
      mUserMethodGetVHiddenApp = pkgManager.getDeclaredMethod("getVHiddenApplicaiton", String.class,
          int.class);
    } catch (Exception e) {
      LogUtils.e(TAG, "UserMethod  static error, e = " + e);
    }

    try {
      @SuppressLint("PrivateApi") Class<?> pkgManager =
          Class.forName("android.app.ApplicationPackageManager");
      // Looks up the fallback only for whichever user-id method is missing, so a found setter can
      // be paired with the fallback getter.
      if (mUserMethodGetVHiddenApp == null) {
        mMethodGetVHiddenApp = pkgManager.getDeclaredMethod("getVHiddenApplicaiton", String.class);
      }
      if (mUserMethodSetVHiddenApp == null) {
        mMethodSetVHiddenApp = pkgManager.getDeclaredMethod("setVHiddenApplicaiton", String.class,
            int.class);
      }
    } catch (ClassNotFoundException classException) {
      LogUtils.e(TAG, "static error, e = ClassNotFoundException");
      mIsSupportVHiddenApp = false;
    } catch (NoSuchMethodException noSuchMethodException) {
      LogUtils.e(TAG, "static error, e = NoSuchMethodException");
      mIsSupportVHiddenApp = false;
    } catch (Exception e) {
      LogUtils.e(TAG, "static error, e = " + e);
    }
    LogUtils.d(TAG, "mIsSupportVHiddenApp = " + mIsSupportVHiddenApp);
  }

  /**
   * 获取应用隐藏值
   * <p>
   * 正常应用：1 隐藏应用：2
   **/
  public static int getHiddenAppState(Context context, String packageName, int userId) {
    // When unsupported, it reports a normal app without reflection.
    if (!mIsSupportVHiddenApp) {
      return NORMAL_PACKAGES;
    }
    int state = NORMAL_PACKAGES;
    try {
      PackageManager packageManager = context.getPackageManager();
      if (mUserMethodGetVHiddenApp != null) {
        // The invoke result is unboxed to int. Any failure is logged and leaves state at 1. The
        // fallback call drops userId.
        state = (int) mUserMethodGetVHiddenApp.invoke(packageManager, packageName, userId);
      } else if (mMethodGetVHiddenApp != null) {
        state = (int) mMethodGetVHiddenApp.invoke(packageManager, packageName);
      }
    } catch (Exception e) {
      LogUtils.e(TAG, "getHiddenAppState error, e = " + e);
    }
    return state;
  }

  public static boolean isHiddenApplication(Context context, String packageName, int userId) {
    // Only state 2 counts as hidden; 1, 4 or any other value gives false.
    return getHiddenAppState(context, packageName, userId) == VHIDDEN_PACKAGES;
  }

  /**
   * 设置应用隐藏
   **/
  public static boolean setHiddenAppHidden(Context context, String packageName, int userId) {
    return setHiddenAppState(context, packageName, VHIDDEN_PACKAGES, userId);
  }

  /**
   * 设置应用隐藏值
   */
  public static boolean setHiddenAppState(Context context, String packageName, int state,
      int userId) {
    // Returns false without reflection when unsupported. An invoke failure also leaves the result
    // false, and the fallback call drops userId.
    if (!mIsSupportVHiddenApp) {
      return false;
    }
    boolean result = false;
    try {
      PackageManager packageManager = context.getPackageManager();
      if (mUserMethodSetVHiddenApp != null) {
        result =
            (boolean) mUserMethodSetVHiddenApp.invoke(packageManager, packageName, state, userId);
      } else if (mMethodSetVHiddenApp != null) {
        result = (boolean) mMethodSetVHiddenApp.invoke(packageManager, packageName, state);
      }
    } catch (Exception e) {
      LogUtils.e(TAG, "setHiddenAppState error, e = " + e);
    }
    return result;
  }
}
