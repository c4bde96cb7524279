/*
 * Decides whether events may be sent, using two flags that are null until first read: whether the
 * USER_INTERNET setting allows network work, and whether the device is provisioned.
 * isUserAllowInternetWork reads any missing flag from Settings.Global through the setters.
 * RecentsSettingsObserver calls the same setters on later changes. When either flag becomes true
 * for the first time, checkIfInitNetWorkBehavior asks RecentsReportHelper to start Tracker if both
 * flags are then true.
 */
package com.vivo.recents.recents.vcode;

import android.provider.Settings;

import com.vivo.recents.RecentsApplication;
import com.vivo.recents.util.LogUtils;

public class RecentsReportManager {
    private static final String TAG = "RecentsReportManager";

    private volatile static RecentsReportManager sRecentsReportManager;
    /**
     * Null means the value has not been read yet. Both flags are volatile because the settings
     * observer's background thread writes them.
     */
    private volatile Boolean mDeviceProvisioned = null;
    private volatile Boolean mIsUserAllowInternetWork = null;

    public static final String USER_INTERNET = "launcher_sensitive_behavior_network";

    /**
     * Does nothing until both flags are known, so setting the first flag never starts Tracker by
     * itself.
     */
    private void checkIfInitNetWorkBehavior() {
        if (mIsUserAllowInternetWork == null) {
            LogUtils.d(TAG, "checkIfInitNetWorkBehavior: mIsUserAllowInternetWork is null ");
        } else if (mDeviceProvisioned == null) {
            LogUtils.d(TAG, "checkIfInitNetWorkBehavior: mDeviceProvisioned is null ");
        } else {
            if (mIsUserAllowInternetWork && mDeviceProvisioned) {
                RecentsReportHelper.getInstance(RecentsApplication.getRightContext()).initVCode();
            }
        }
    }

    public static RecentsReportManager getInstance() {
        if (sRecentsReportManager == null) {
            synchronized (RecentsReportManager.class) {
                if (sRecentsReportManager == null) {
                    sRecentsReportManager = new RecentsReportManager();
                }
            }
        }
        return sRecentsReportManager;
    }

    /**
     * A missing USER_INTERNET value (-1) counts as allowed; only 0 blocks. Provisioning needs
     * exactly 1. Either read on a null flag can start Tracker through the setters.
     */
    public boolean isUserAllowInternetWork() {
        if (mIsUserAllowInternetWork == null) {
            Boolean bool = Settings.Global.getInt(
                    RecentsApplication.getRightContext().getContentResolver(),
                    USER_INTERNET, -1) != 0;
            setUserAllowInternetWork(bool);
        }

        if (mDeviceProvisioned == null) {
            boolean deviceProvisioned = Settings.Global.getInt(
                    RecentsApplication.getRightContext().getContentResolver(),
                    Settings.Global.DEVICE_PROVISIONED, 0) == 1;
            setDeviceProvisioned(deviceProvisioned);
        }

        if (!mIsUserAllowInternetWork || !mDeviceProvisioned) {
            LogUtils.d(TAG, "mIsUserAllowInternetWork= " + mIsUserAllowInternetWork
                    + "; mDeviceProvisioned= " + mDeviceProvisioned);
        }

        if (!mIsUserAllowInternetWork || !mDeviceProvisioned) {
            return false;
        } else {
            return true;
        }
    }

    public void setDeviceProvisioned(boolean deviceProvisioned) {
        LogUtils.i(TAG, "setDeviceProvisioned= " + deviceProvisioned
                + "; mDeviceProvisioned= " + mDeviceProvisioned);
        // Setup runs on the first assignment or on a false-to-true change. For example, null to
        // false triggers it, false to true triggers it again, and true to true or true to false
        // does not.
        boolean init = (mDeviceProvisioned == null
                || (!mDeviceProvisioned && deviceProvisioned));
        mDeviceProvisioned = deviceProvisioned;
        if (init) {
            checkIfInitNetWorkBehavior();
        }
    }

    public void setUserAllowInternetWork(boolean allow) {
        LogUtils.i(TAG, "setUserAllowInternetWork= " + allow
                + "; mIsUserAllowInternetWork= " + mIsUserAllowInternetWork);
        boolean init = (mIsUserAllowInternetWork == null
                || (!mIsUserAllowInternetWork && allow));
        mIsUserAllowInternetWork = allow;
        if (init) {
            checkIfInitNetWorkBehavior();
        }
    }
}
