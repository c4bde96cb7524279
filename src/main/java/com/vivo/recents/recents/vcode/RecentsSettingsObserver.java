/*
 * Listens for changes to three settings: user experience, device provisioned and user internet. It
 * pushes each new value to the component that holds it. It is a singleton whose Handler uses the
 * main looper. onChange turns the URI into a string and does the settings read and update on
 * UiThreadHelper.BACKGROUND_EXECUTOR. Registration happens only through registerOnDataWorkThread,
 * and unregister removes all three registrations at once.
 */
package com.vivo.recents.recents.vcode;

import android.content.ContentResolver;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;

import com.vivo.recents.RecentsApplication;
import com.vivo.recents.util.LogUtils;
import com.vivo.recents.util.UiThreadHelper;

public final class RecentsSettingsObserver extends ContentObserver {
    private static final String TAG = "Recent.LauncherSettingsObserver";
    public static final String USER_EXPERIENCE = "user_experience_improve_plan";

    /**
     * Volatile so the double-checked creation in getInstance publishes a fully built observer.
     */
    private volatile static RecentsSettingsObserver sRecentsSettingsObserver;
    private ContentResolver mContentResolver;

    private RecentsSettingsObserver(Handler handler) {
        super(handler);
        mContentResolver = RecentsApplication.getRightContext().getContentResolver();
    }

    public static RecentsSettingsObserver getInstance() {
        if (sRecentsSettingsObserver == null) {
            synchronized (RecentsSettingsObserver.class) {
                if (sRecentsSettingsObserver == null) {
                    // The main-looper Handler delivers onChange on the main thread, and onChange
                    // then moves the settings reads to the background executor.
                    sRecentsSettingsObserver = new RecentsSettingsObserver(new Handler(Looper.getMainLooper()));
                }
            }
        }
        return sRecentsSettingsObserver;
    }

    @Override
    public void onChange(boolean selfChange, final Uri uri) {
        super.onChange(selfChange, uri);
        LogUtils.d(TAG, "onChange-uriChanged:" + uri);
        if (uri == null) {
            return;
        }
        final String uriStr = uri.toString();
        UiThreadHelper.BACKGROUND_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                boolean bool;
                // Matches on substrings of the URI, and the first match wins, so the provisioned
                // check is tried before the other two keys.
                if (uriStr.contains(Settings.Global.DEVICE_PROVISIONED)) {
                    int deviceProvisioned = Settings.Global.getInt(mContentResolver,
                            Settings.Global.DEVICE_PROVISIONED, 0);
                    LogUtils.d(TAG, "onChange, deviceProvisioned = " + deviceProvisioned);
                    bool = deviceProvisioned == 1;
                    RecentsReportManager.getInstance().setDeviceProvisioned(bool);
                } else if (uriStr.contains(RecentsReportManager.USER_INTERNET)) {
                    // Same rule as RecentsReportManager.isUserAllowInternetWork: an unset value
                    // counts as allowed, and only 0 blocks.
                    bool = Settings.Global.getInt(mContentResolver,
                            RecentsReportManager.USER_INTERNET, -1) != 0;
                    LogUtils.d(TAG, "onChange, userAllow = " + bool);
                    RecentsReportManager.getInstance().setUserAllowInternetWork(bool);
                } else if (uriStr.contains(USER_EXPERIENCE)) {
                    // Only the value 1 turns reporting on. This also creates the helper singleton
                    // if it does not exist yet.
                    bool = Settings.System.getInt(mContentResolver,
                            USER_EXPERIENCE, 0) == 1;
                    LogUtils.d(TAG, "onChange, userExperienceSwitch = " + bool);
                    RecentsReportHelper.getInstance(RecentsApplication.getRightContext())
                            .setUserExperienceSwitch(bool);
                } else {
                    LogUtils.d(TAG, "onChange-uriChanged:" + uri + " not handle");
                }
            }
        });
    }

    /**
     * Each registration has its own try, so a SecurityException on one setting does not stop the
     * others. It registers the static instance with descendant notifications on, so getInstance
     * must have been called first.
     */
    public void registerOnDataWorkThread() {
        LogUtils.d(TAG, "registerOnDataWorkThread");
        try {
            mContentResolver.registerContentObserver(
                    Settings.System.getUriFor(USER_EXPERIENCE), true, sRecentsSettingsObserver);
        } catch (SecurityException e) {
            LogUtils.e(TAG, "registerContentObserver USER_EXPERIENCE error, " + e);
        }
        try {
            mContentResolver.registerContentObserver(
                    Settings.Global.getUriFor(Settings.Global.DEVICE_PROVISIONED), true, sRecentsSettingsObserver);
        } catch (SecurityException e) {
            LogUtils.e(TAG, "registerContentObserver DEVICE_PROVISIONED error, " + e);
        }
        try {
            mContentResolver.registerContentObserver(
                    Settings.Global.getUriFor(RecentsReportManager.USER_INTERNET), true, sRecentsSettingsObserver);
        } catch (SecurityException e) {
            LogUtils.e(TAG, "registerContentObserver USER_INTERNET error, " + e);
        }
    }

    public void unregister() {
        try {
            // One call removes all three registrations because the same observer instance was used
            // for each.
            mContentResolver.unregisterContentObserver(sRecentsSettingsObserver);
        } catch (Exception e) {
            LogUtils.e(TAG, "", e);
        }
    }
}
