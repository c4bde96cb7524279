/*
 * Gives static access to Android system service managers built from one stored context. init must
 * run first: it saves a context in sContext and hands a block to LauncherThreadPool.run that looks
 * up every manager once and stores it in a static field. Each getter returns its stored field when
 * set and otherwise queries sContext directly, so calls made before that block has filled a field
 * still get a manager. Only the user manager getter writes its fallback result back into its
 * field; the others look the service up again on each call until the block has filled theirs.
 */
package com.vivo.recents.system;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.KeyguardManager;
import android.app.NotificationManager;
import android.app.WallpaperManager;
import android.app.admin.DevicePolicyManager;
import android.app.job.JobScheduler;
import android.app.usage.UsageStatsManager;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.pm.LauncherApps;
import android.content.pm.PackageManager;
import android.hardware.SensorManager;
import android.hardware.display.DisplayManager;
import android.hardware.input.InputManager;
import android.os.PowerManager;
import android.os.UserManager;
import android.os.storage.StorageManager;
import android.view.LayoutInflater;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityManager;
import android.view.inputmethod.InputMethodManager;

import com.vivo.recents.LauncherThreadPool;

public class SystemServiceUtil {

    /**
     * Set only by init; every getter's fallback path dereferences it, so calling a getter whose
     * field is still null before init has run throws NullPointerException.
     */
    private static Context sContext;
    /**
     * Cached managers, each written by the block in init (sUserManager also by its getter); while
     * a field is null its getter takes the fallback path.
     */
    private static AccessibilityManager sAccessibilityManager;
    private static ActivityManager sActivityManager;
    private static AlarmManager sAlarmManager;
    private static AppWidgetManager sAppWidgetManager;
    private static DevicePolicyManager sDevicePolicyManager;
    private static InputMethodManager sInputMethodManager;
    private static JobScheduler sJobScheduler;
    private static KeyguardManager sKeyguardManager;
    private static LauncherApps sLauncherApps;
    private static LayoutInflater sLayoutInflater;
    private static NotificationManager sNotificationManager;
    private static PackageManager sPackageManager;
    private static PowerManager sPowerManager;
    private static SensorManager sSensorManager;
    private static StorageManager sStorageManager;
    private static UsageStatsManager sUsageStatsManager;
    private static UserManager sUserManager;
    private static WallpaperManager sWallpaperManager;
    private static WindowManager sWindowManager;
    private static DisplayManager sDisplayManager;
    private static InputManager sInputManager;

    /**
     * Returns the cached manager if init's block has stored it; otherwise asks sContext for it
     * without caching, so repeated early calls each do a fresh lookup. The remaining getters
     * follow this same two-step pattern.
     */
    public static AccessibilityManager getAccessibilityManager() {
        if (sAccessibilityManager != null) {
            return sAccessibilityManager;
        }

        return (AccessibilityManager) sContext.getSystemService(Context.ACCESSIBILITY_SERVICE);
    }

    public static ActivityManager getActivityManager() {
        if (sActivityManager != null) {
            return sActivityManager;
        }

        return (ActivityManager) sContext.getSystemService(Context.ACTIVITY_SERVICE);
    }

    public static AlarmManager getAlarmManager() {
        if (sAlarmManager != null) {
            return sAlarmManager;
        }

        return (AlarmManager) sContext.getSystemService(Context.ALARM_SERVICE);
    }

    public static AppWidgetManager getAppWidgetManager() {
        if (sAppWidgetManager != null) {
            return sAppWidgetManager;
        }

        // App widgets come from the static AppWidgetManager.getInstance factory rather than
        // getSystemService, matching how init fills this field.
        return AppWidgetManager.getInstance(sContext);
    }

    public static DevicePolicyManager getDevicePolicyManager() {
        if (sDevicePolicyManager != null) {
            return sDevicePolicyManager;
        }

        return (DevicePolicyManager) sContext.getSystemService(Context.DEVICE_POLICY_SERVICE);
    }

    public static DisplayManager getDisplayManager() {
        if (sDisplayManager != null) {
            return sDisplayManager;
        }

        return (DisplayManager) sContext.getSystemService(Context.DISPLAY_SERVICE);
    }

    public static InputManager getInputManager() {
        if (sInputManager != null) {
            return sInputManager;
        }

        return (InputManager) sContext.getSystemService(Context.INPUT_SERVICE);
    }

    public static InputMethodManager getInputMethodManager() {
        if (sInputMethodManager != null) {
            return sInputMethodManager;
        }

        return (InputMethodManager) sContext.getSystemService(Context.INPUT_METHOD_SERVICE);
    }

    public static JobScheduler getJobScheduler() {
        if (sJobScheduler != null) {
            return sJobScheduler;
        }

        return (JobScheduler) sContext.getSystemService(Context.JOB_SCHEDULER_SERVICE);
    }

    public static KeyguardManager getKeyguardManager() {
        if (sKeyguardManager != null) {
            return sKeyguardManager;
        }

        return (KeyguardManager) sContext.getSystemService(Context.KEYGUARD_SERVICE);
    }

    public static LauncherApps getLauncherApps() {
        if (sLauncherApps != null) {
            return sLauncherApps;
        }

        return (LauncherApps) sContext.getSystemService(Context.LAUNCHER_APPS_SERVICE);
    }

    public static LayoutInflater getLayoutInflater() {
        if (sLayoutInflater != null) {
            return sLayoutInflater;
        }

        return (LayoutInflater) sContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public static NotificationManager getNotificationManager() {
        if (sNotificationManager != null) {
            return sNotificationManager;
        }

        return (NotificationManager) sContext.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    public static PackageManager getPackageManager() {
        if (sPackageManager != null) {
            return sPackageManager;
        }

        // The package manager is taken from the context itself, not through getSystemService.
        return sContext.getPackageManager();
    }

    public static PowerManager getPowerManager() {
        if (sPowerManager != null) {
            return sPowerManager;
        }

        return (PowerManager) sContext.getSystemService(Context.POWER_SERVICE);
    }

    public static SensorManager getSensorManager() {
        if (sSensorManager != null) {
            return sSensorManager;
        }

        return (SensorManager) sContext.getSystemService(Context.SENSOR_SERVICE);
    }

    public static StorageManager getStorageManager() {
        if (sStorageManager != null) {
            return sStorageManager;
        }

        return (StorageManager) sContext.getSystemService(Context.STORAGE_SERVICE);
    }

    public static UsageStatsManager getUsageStatsManager() {
        if (sUsageStatsManager != null) {
            return sUsageStatsManager;
        }

        return (UsageStatsManager) sContext.getSystemService(Context.USAGE_STATS_SERVICE);
    }

    public static UserManager getUserManager() {
        if (sUserManager != null) {
            return sUserManager;
        }

        // Unlike the other getters, the fallback result is stored, so after the first call this
        // field is set even if init's block has not yet run; that block may later overwrite it
        // with the manager from its own context.
        sUserManager = sContext.getSystemService(UserManager.class);
        return sUserManager;
    }

    public static WallpaperManager getWallpaperManager() {
        if (sWallpaperManager != null) {
            return sWallpaperManager;
        }

        // Uses the static WallpaperManager.getInstance factory, the same way init fills this
        // field.
        return WallpaperManager.getInstance(sContext);
    }

    public static WindowManager getWindowManager() {
        if (sWindowManager != null) {
            return sWindowManager;
        }

        return (WindowManager) sContext.getSystemService(Context.WINDOW_SERVICE);
    }

    /**
     * Must be called with a non-null context before any getter, because the getters' fallback
     * paths dereference sContext; calling it again replaces sContext and queues the lookups again.
     */
    public static void init(Context context) {
        // Keeps the application context when the given context has one, so the long-lived static
        // field holds that rather than the caller's context; falls back to the given context when
        // getApplicationContext returns null.
        sContext = context.getApplicationContext() == null ? context : context.getApplicationContext();
        // The lookups below go through the context parameter captured by this lambda, not
        // sContext, so the cached managers come from the caller's context even when sContext holds
        // its application context.
        LauncherThreadPool.run(() -> {
            sActivityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            sWallpaperManager = WallpaperManager.getInstance(context);
            sInputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            sPackageManager = context.getPackageManager();
            sLauncherApps = (LauncherApps) context.getSystemService(Context.LAUNCHER_APPS_SERVICE);
            sAppWidgetManager = AppWidgetManager.getInstance(context);
            sStorageManager = (StorageManager) context.getSystemService(Context.STORAGE_SERVICE);
            sLayoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            sKeyguardManager = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
            sSensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
            sAlarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            sNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            sAccessibilityManager = (AccessibilityManager) context.getSystemService(Context.ACCESSIBILITY_SERVICE);
            sUsageStatsManager = (UsageStatsManager) context.getSystemService(Context.USAGE_STATS_SERVICE);
            sWindowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            sDevicePolicyManager = (DevicePolicyManager) context.getSystemService(Context.DEVICE_POLICY_SERVICE);
            sPowerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            sJobScheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
            sInputManager = (InputManager) context.getSystemService(Context.INPUT_SERVICE);
            // Fetched by class, the same way getUserManager's fallback does; this assignment can
            // replace a value that getter has already cached.
            sUserManager = context.getSystemService(UserManager.class);
            sDisplayManager = (DisplayManager) context.getSystemService(Context.DISPLAY_SERVICE);
        });
    }
}
