/*
 * Launches a recents task through the UPNPSERVER package's prepare activity, then launches the
 * task itself. startUpnpServerApp stores the TaskView and package name in static fields and starts
 * the prepare activity for result with SCREEN_REQUEST_CODE. launchTask(boolean) then takes the
 * stored TaskView and, when the launch succeeds, broadcasts the package name guarded by
 * SCREEN_PERMISSION. Because the pending launch lives in static fields, only one is held at a time
 * and a new start replaces it; a failed result, the launch callback or release clears it.
 * initIsSupportRecentMirroring must run before isSupportShowMirrorOption, which otherwise sees
 * false.
 */
package com.vivo.recents.settings.utils;

import android.app.ActivityOptions;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.vivo.recents.AllActivityManger;
import com.vivo.recents.OverviewComponentObserver;
import com.vivo.recents.RecentsApplication;
import com.vivo.recents.compat.ReflectionsForCompat;
import com.vivo.recents.shared.LauncherCallbackWrapper;
import com.vivo.recents.shared.model.Task;
import com.vivo.recents.util.LogUtils;
import com.vivo.recents.util.UiThreadHelper;
import com.vivo.recents.views.TaskView;

public class ScreenMirroringUtils {
  /**
   * Launcher runtime log tag
   */
  private static final String TAG = "screenMirroringUtils";

  /**
   * 镜像应用的包名
   */
  private static final String UPNPSERVER_PACKAGE_NAME = "com.vivo.upnpserver";

  /**
   * 镜像应用自定义的打开任务的activity类名
   */
  private static final String UPNPSERVER_PREPARE_ACTIVITY_NAME =
      "com.vivo.upnpserver.activity.BackgroundPrepareActivity";

  /**
   * Holds the TaskView from the latest startUpnpServerApp until launchTask's callback, a false
   * launchResult or release sets it back to null.
   */
  private static TaskView mTaskView; // 待镜像启动的TaskView

  /**
   * 任务应用的包名
   */
  private static String mTaskPackageName;

  /**
   * 判断镜像应用是否支持镜像应用的后台启动，其值为true支持，为false不支持。
   */
  private static boolean sIsSupportRecentMirroring = false;

  /**
   * Request code that startActivitySafety passes to startActivityForResult when opening the
   * prepare activity.
   */
  public static final int SCREEN_REQUEST_CODE = 1011;

  /**
   * 最近任务应用启动广播
   */
  public static final String ACTION_RECENT_APP_LAUNCHED =
      "com.vivo.recent.app.launched";

  /**
   * 最近任务应用启动广播的权限
   */
  public static final String SCREEN_PERMISSION =
      "com.vivo.systemui.recent.app.launched.PERMISSION";

  /**
   * 是否支持显示镜像选项的方法
   */
  public static boolean isSupportShowMirrorOption(String packageName) {
    // All three conditions must hold. For example, with home and overview the same, support
    // initialised to true and another app's package, the result is true; for the UPNPSERVER
    // package itself it is false. A null packageName passes the last check, because equals(null)
    // returns false.
    return OverviewComponentObserver.get(RecentsApplication.getRightContext())
        .isHomeAndOverviewSame() // 桌面与最近任务组件一致时才显示镜像选项
        && sIsSupportRecentMirroring // 如果当前镜像应该不支持后台启动的，则不显示镜像选项
        && !UPNPSERVER_PACKAGE_NAME.equals(packageName);
    // 镜像应用本身不显示镜像选项
  }

  /**
   * 初始化当前的镜像应用是否支持后台启动最近任务
   */
  public static void initIsSupportRecentMirroring(Context context) {
    // Both the manifest metadata and the platform check must report support; because &&
    // short-circuits, the reflective check is skipped once the metadata says false.
    sIsSupportRecentMirroring = isMirroringAppRecentTaskSupport(context)
        && ReflectionsForCompat.isRecentTaskSupport(context);
  }


  /**
   * Reads the boolean metadata "isSupportRecentTask" from the UPNPSERVER package. An uninstalled
   * package, an absent metadata bundle or any other error lands in the catch and yields false.
   */
  private static boolean isMirroringAppRecentTaskSupport(Context context) {
    if (null == context) {
      return false;
    }
    boolean isRecentTaskSupport = false;
    try {
      ApplicationInfo applicationInfo =
          context.getPackageManager().getApplicationInfo(UPNPSERVER_PACKAGE_NAME,
              PackageManager.GET_META_DATA);
      // Mirroring APP的AndroidManifest定义的默认值
      isRecentTaskSupport = applicationInfo.metaData.getBoolean("isSupportRecentTask", false);

    } catch (Exception e) {
      isRecentTaskSupport = false;
      LogUtils.e(TAG, "Mirroring App isRecentTaskSupport error : " + e);
    }
    LogUtils.d(TAG, "Mirroring App isRecentTaskSupport : " + isRecentTaskSupport);
    return isRecentTaskSupport;
  }

  /**
   * 镜像界面返回结果后启动对应的任务
   */
  public static void launchTask(boolean launchResult) {
    // A failed result drops the pending task, so a later true result cannot launch this stale
    // TaskView.
    if (!launchResult) {
      mTaskView = null;
      mTaskPackageName = null;
      LogUtils.e(TAG, "mirror startActivityForResult fail");
      return;
    }
    if (mTaskView == null) {
      LogUtils.e(TAG, "launchTask error: mTaskView is null");
      return;
    }
    // The callback runs on the background executor's handler. It broadcasts only on success, and
    // it clears the pending state in both cases. The clearing happens inside the callback, so the
    // fields stay set until the launch reports back.
    mTaskView.launchTask(true, false, (result) -> {
      LogUtils.d(TAG, "screenmirroring launchTask - result: " + result);
      if (result) {
        sendBroadcast();
      }
      mTaskView = null;
      mTaskPackageName = null;
    }, UiThreadHelper.BACKGROUND_EXECUTOR.getHandler());
  }

  public static void release() {
    mTaskView = null;
    mTaskPackageName = null;
  }

  public static void sendBroadcast() {
    // The extra is read from mTaskPackageName when the method runs, so in launchTask's callback it
    // must run before the fields are cleared.
    final Intent lastIntent = new Intent(ACTION_RECENT_APP_LAUNCHED);
    lastIntent.putExtra("task_packagename", mTaskPackageName);

    // Only receivers holding SCREEN_PERMISSION get this broadcast.
    LauncherCallbackWrapper.LAUNCHER_CALLBACK.getPluginContext().sendBroadcast(lastIntent,
        SCREEN_PERMISSION);
  }

  /**
   * 启动镜像界面，启动异常时返回false
   */
  public static boolean startActivitySafety(Intent intent) {
    // Any exception, whether from looking up the launcher activity or from starting the intent,
    // becomes a false return and is logged at debug level.
    boolean isSuccess = false;
    try {
      AllActivityManger.getInstance().getLauncherActivity()
          .startActivityForResult(intent, SCREEN_REQUEST_CODE);
      isSuccess = true;
    } catch (Exception e) {
      LogUtils.d(TAG, "startActivitySafety failed,e.getMessage() = ", e);
      isSuccess = false;
    }
    return isSuccess;
  }

  /**
   * 启动镜像应用的相应activity，并传入任务参数
   */
  public static void startUpnpServerApp(Task task, String taskPackageName, TaskView taskView) {
    // On bad input it returns before touching the stored TaskView or package name, so an earlier
    // pending launch is kept.
    if (null == task || null == task.key || null == taskView) {
      LogUtils.e(TAG, "startUpnpServerApp error: task or key or taskView is null");
      return;
    }
    mTaskView = taskView;
    mTaskPackageName = taskPackageName;

    // The prepare activity receives basic ActivityOptions as a Bundle, together with the task id
    // and package name, under the "task_*" extras.
    final Bundle options = ActivityOptions.makeBasic().toBundle();

    ComponentName cn = new ComponentName(UPNPSERVER_PACKAGE_NAME,
        UPNPSERVER_PREPARE_ACTIVITY_NAME);
    Intent intent = new Intent();
    intent.setComponent(cn);
    intent.putExtra("task_id", task.key.id);
    intent.putExtra("task_options", options);
    intent.putExtra("task_packagename", taskPackageName);
    startActivitySafety(intent);
  }

}
