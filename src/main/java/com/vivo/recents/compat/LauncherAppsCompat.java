/*
 * Holds one shared wrapper around the LauncherApps service, obtained from RecentsApplication's
 * application, and forwards requests to open an app's details screen to that service.
 */
package com.vivo.recents.compat;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.LauncherApps;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.UserHandle;

import com.vivo.recents.RecentsApplication;

/**
 * Wrapper of {@link android.content.pm.LauncherApps}.
 */
public class LauncherAppsCompat {

    private final Context mContext;

    private final LauncherApps mLauncherApps;

    private static LauncherAppsCompat sInstance;
    private static final Object sInstanceLock = new Object();

    private LauncherAppsCompat() {
        mContext = RecentsApplication.getRightApplication();
        mLauncherApps = (LauncherApps) mContext.getSystemService(Context.LAUNCHER_APPS_SERVICE);
    }

    /**
     * Every call takes the lock, so the first caller creates the instance and each later caller
     * gets that same object; the wrapper is never replaced.
     */
    public static LauncherAppsCompat getInstance() {
        synchronized (sInstanceLock) {
            if (sInstance != null) {
                return sInstance;
            }
            sInstance = new LauncherAppsCompat();
            return sInstance;
        }
    }


    /**
     * Starts an activity to show the application info settings for the provided {@code userHandle}.
     */
    public void showAppDetailsForProfile(ComponentName componentName, UserHandle userHandle, Rect sourceBounds, Bundle opts) {
        // Passes all four arguments straight to LauncherApps, which opens the settings details
        // screen for the component in that user profile.
        mLauncherApps.startAppDetailsActivity(componentName, userHandle, sourceBounds, opts);
    }
}
