/*
 * Application entry point that publishes itself through a static field and then initializes shared
 * services in onCreate. Its static getters return this application once onCreate has run, and
 * before that they return the launcher callback's application or plugin context.
 */
package com.vivo.recents;

import android.app.ActivityThread;
import android.app.Application;
import android.content.Context;
import android.text.TextUtils;

import com.bbk.cloud.backupsdk.open.BBKCloudBackupSDK;
import com.vivo.recents.cloud2.BackupRestoreHandlerImpl;
import com.vivo.recents.recents.utils.KillAppManager;
import com.vivo.recents.shared.LauncherCallbackWrapper;
import com.vivo.recents.shared.VivoDisplayHelper;
import com.vivo.recents.system.SystemServiceUtil;

public class RecentsApplication extends Application {
    public static Application sApplication;
    private static boolean sIsPluginProgress;

    public static Application getRightApplication() {
        return sApplication != null ? sApplication : LauncherCallbackWrapper.LAUNCHER_CALLBACK.getLauncherApplication();
    }

    public static Context getRightContext() {
        return sApplication != null ? sApplication : LauncherCallbackWrapper.LAUNCHER_CALLBACK.getPluginContext();
    }

    public static boolean isPluginProgress() {
        return sIsPluginProgress;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set first so the services created below, including QuickstepManager's context, resolve
        // to this application through getRightContext.
        sApplication = this;
        SystemServiceUtil.init(this);
        KillAppManager.INSTANCE.get(this).init(this);
        VivoDisplayHelper.get(this).create();
        BackupRestoreHandlerImpl backupRestoreHandler = new BackupRestoreHandlerImpl(this);
        BBKCloudBackupSDK.getInstance().registerDataHandler(backupRestoreHandler);
        // True when the current process name equals the package name; calls made earlier in
        // onCreate still see false.
        sIsPluginProgress = TextUtils.equals(getPackageName(), ActivityThread.currentProcessName());
        QuickstepManager.getInstance().init();
    }
}
