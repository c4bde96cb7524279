/*
 * Reaches activity manager calls through reflection: init fetches the service object from
 * ActivityManagerNative.getDefault and looks up getPidByPkgName, getProcNameByPid and getUidByPid
 * on IActivityManager. Each query method invokes its cached Method and falls back to 0 or null
 * when the lookup failed or the call throws. The support checks rerun init when a needed piece is
 * missing, then report whether all of their pieces are present.
 */
package com.vivo.recents.settings.utils;

import com.vivo.recents.util.LogUtils;

import java.lang.reflect.Method;

public final class RunningAppProcessesHelper {
    private static final String TAG = "RunningAppProcessesHelper";
    private Method mGetPidByPkgName;
    private Method mGetProcNameByPid;
    private Method mGetUidByPid;
    /**
     * Object returned by getDefault(); it stays null if init failed at or before that step.
     */
    private Object mActivityManagerService;
    private static volatile RunningAppProcessesHelper sInstance = null;

    private RunningAppProcessesHelper() {
        init();
    }

    public static RunningAppProcessesHelper getInstance(){
        if (sInstance == null) {
            synchronized (RunningAppProcessesHelper.class) {
                if (sInstance == null) {
                    sInstance = new RunningAppProcessesHelper();
                }
            }
        }
        return sInstance;
    }

    /**
     * The steps run in order inside one try, so a failure leaves the failing and later fields
     * untouched (null on the first run) while earlier fields keep their new values; a later
     * successful init overwrites all of them.
     */
    private void init() {
        try {
            Class CActivityManagerNative = Class.forName("android.app.ActivityManagerNative");
            Class IActivityManager = Class.forName("android.app.IActivityManager");

            Method getDefault = CActivityManagerNative.getDeclaredMethod("getDefault");
            getDefault.setAccessible(true);
            mActivityManagerService = getDefault.invoke(null);
            mGetPidByPkgName = IActivityManager.getDeclaredMethod("getPidByPkgName", String.class);
            mGetProcNameByPid = IActivityManager.getDeclaredMethod("getProcNameByPid", int.class);
            mGetUidByPid = IActivityManager.getDeclaredMethod("getUidByPid", int.class);
            LogUtils.d(TAG, "init");
        } catch (Exception e) {
            LogUtils.e(TAG, "init err :", e);
        }
    }

    public int getPidByPkgName(String pkgName) {
        if (mGetPidByPkgName != null) {
            try {
                // With a null service object, invoking this instance method throws and the catch
                // returns 0; a null return value also fails the unboxing cast and ends the same
                // way.
                return (int) mGetPidByPkgName.invoke(mActivityManagerService, pkgName);
            } catch (Exception e) {
                LogUtils.e(TAG, "getPidByPkgName", e);
            }
        }
        return 0;
    }

    public String getProcNameByPid(int pid) {
        if (mGetProcNameByPid != null) {
            try {
                return (String) mGetProcNameByPid.invoke(mActivityManagerService, pid);
            } catch (Exception e) {
                LogUtils.e(TAG, "getProcNameByPid", e);
            }
        }
        return null;
    }

    public int getUidByPid(int pid) {
        if (mGetUidByPid != null) {
            try {
                return (int) mGetUidByPid.invoke(mActivityManagerService, pid);
            } catch (Exception e) {
                LogUtils.e(TAG, "getUidByPid", e);
            }
        }
        return 0;
    }

    /**
     * Retries init if the method or the service object is missing; returns true when the method
     * still could not be found.
     */
    public boolean isGetPidByPkgNameMethodNull() {
        if(mGetPidByPkgName == null || mActivityManagerService == null) {
            init();
            LogUtils.d(TAG, " isGetPidByPkgNameMethodNull : " + mGetPidByPkgName);
        }

        return mGetPidByPkgName == null;
    }

    /**
     * Needs the pid-by-package and process-name-by-pid lookups plus the service object; if any is
     * missing, init runs once more before the answer is given.
     */
    public boolean supportReflectBluetoothConnected() {
        if(mGetPidByPkgName == null || mGetProcNameByPid == null || mActivityManagerService == null) {
            init();
            LogUtils.d(TAG, "supportReflectBluetoothConnected");
        }
        return mGetPidByPkgName != null && mGetProcNameByPid != null
                && mActivityManagerService != null;
    }

    /**
     * Same check as above, but getUidByPid must also be present.
     */
    public boolean supportReflectRunningAppProcess() {
        if(mGetPidByPkgName == null || mGetUidByPid == null || mGetProcNameByPid == null || mActivityManagerService == null) {
            init();
            LogUtils.d(TAG, " supportReflectAgentCaptionRunning");
        }
        return mGetPidByPkgName != null && mGetUidByPid != null && mGetProcNameByPid != null
                && mActivityManagerService != null;
    }
}
