/*
 * Helpers for settings screens. Some read taskbar and navigation values from Settings.System and
 * Settings.Secure, and others set up an activity window so content draws behind transparent status
 * and navigation bars. setNavigationBar ends by calling setNavigationBarColor, which reflectively
 * sets the home indicator state from the night-mode check. setTaskBar pads the decor view by the
 * bottom system-bar inset. The reads fall back to false, the given default or 0 when a setting is
 * absent.
 */
package com.vivo.recents.settings.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.provider.Settings;
import android.view.View;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import com.torviria.core.utils.VThemeIconUtils;
import com.torviria.core.utils.ColorUtils2;
import com.vivo.recents.R;
import com.vivo.recents.util.LogUtils;
import com.vivo.recents.util.VersionUtils;

import java.lang.reflect.Method;

public class SettingsActivityUtils {
  /**
   * Launcher runtime log tag
   */
  private static final String TAG = "SettingsActivityUtils";

  /**
   * 任务栏的key
   */
  public static final String KEY_TASK_BAR_SHOW_FOR_OTHERS = "pref_task_bar_show_for_others";

  /**
   * 任务栏高度的KEY
   */
  private static final String KEY_TASK_BAR_HEIGHT = "pref_task_bar_height";

  /**
   * 读取任务栏是否对其他应用显示，值为1时表示显示
   */
  public static boolean getLauncherTaskBarShow(Context context) {
    try {
      // getInt without a default throws SettingNotFoundException when the key is unset, which maps
      // to false. Any stored value other than 1 is also false.
      return Settings.System.getInt(context.getContentResolver(), KEY_TASK_BAR_SHOW_FOR_OTHERS)
          == 1;
    } catch (Settings.SettingNotFoundException e) {
      LogUtils.e(TAG, "getLauncherTaskBarShow: " + e);
      return false;
    }
  }

  /**
   * 获取任务栏高度，读取失败时返回默认高度
   */
  public static int getLauncherTaskbarHeight(Context context, int defaultHeight) {
    try {
      // The overload with a default returns defaultHeight when the key is absent, and the catch
      // returns it for any other failure.
      return Settings.System.getInt(context.getContentResolver(), KEY_TASK_BAR_HEIGHT,
          defaultHeight);
    } catch (Exception e) {
      LogUtils.e(TAG, "getLauncherTaskbarHeight: " + e);
      return defaultHeight;
    }
  }

  /**
   * 获取导航类型：0 导航条
   */
  public static int getNavigationType(Context context) {
    // A missing key yields 0, so isNavigationBar reports true by default.
    return Settings.Secure.getInt(context.getContentResolver(),
        "navigation_gesture_on", 0);
  }

  /**
   * 判断导航类型是否是三键和导航条的
   */
  public static boolean isNavigationBar(Context context) {
    return getNavigationType(context) == 0;
  }

  /**
   * 设置底部导航栏沉浸式
   */
  public static void setNavigationBar(@NonNull Activity activity) {
    Window window = activity.getWindow();
    // Removes the navigationBars bit from the fit-insets types so the window is not inset for the
    // navigation bar. Together with setDecorFitsSystemWindows(false), this lets content extend
    // behind it.
    window.getAttributes().setFitInsetsTypes(
        window.getAttributes().getFitInsetsTypes() & ~WindowInsets.Type.navigationBars());
    window.setDecorFitsSystemWindows(false);
    window.getAttributes().flags |= 0x80000000;
    // A transparent colour with contrast enforcement turned off keeps the system from adding its
    // own scrim behind the navigation bar.
    window.setNavigationBarColor(Color.TRANSPARENT);
    window.setNavigationBarContrastEnforced(false);
    setNavigationBarColor(activity);
  }

  /**
   * 设置底部小白条和导航栏沉浸式
   */
  public static void setNavigationBarColor(@NonNull Activity activity) {
    try {
      // Window and its setHomeIndicatorState(int) are found through Class.forName and
      // Class.getMethod, both invoked reflectively. If the method does not exist, the exception is
      // logged and the window is left unchanged.
      Class windowClass = (Class) Class.class.getDeclaredMethod("forName", String.class)
          .invoke(null, "android.view.Window");
      Method setHomeIndicatorState = (Method) Class.class.getDeclaredMethod("getMethod",
          String.class, Class[].class).invoke(windowClass, "setHomeIndicatorState", new Class[]{
          Integer.TYPE});
      // Passes 1 in night mode and 0 otherwise.
      int state = VThemeIconUtils.isNightMode(activity) ? 1 : 0;
      setHomeIndicatorState.invoke(activity.getWindow(), state);
    } catch (Exception e) {
      LogUtils.e(TAG, "setNavigationBarColor occur error:", e);
    }
  }

  /**
   * 设置顶部状态栏沉浸式
   */
  public static void setStatusBar(@NonNull Activity activity) {
    Window window = activity.getWindow();
    // The system UI flags are applied only when VersionUtils.isExport() is false.
    // LIGHT_STATUS_BAR, which gives dark status icons, is added only outside night mode.
    if (!VersionUtils.isExport()) {
      int defaultSystemUI;
      if (!VThemeIconUtils.isNightMode(activity)) {
        defaultSystemUI = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
            | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
      } else {
        defaultSystemUI = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
      }
      window.getDecorView().setSystemUiVisibility(defaultSystemUI);
    }
    // setStatusBarColor takes effect only when the window draws system bar backgrounds and
    // FLAG_TRANSLUCENT_STATUS is cleared, so these two flag changes must come first.
    window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
    window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
    window.setStatusBarColor(Color.TRANSPARENT);
  }

  /**
   * 根据设置任务栏
   */
  public static void setTaskBar(@NonNull Activity activity, boolean isTheBottom) {
    // The decor background is painted only when the global theme is not enabled, leaving a themed
    // background untouched.
    if (!ColorUtils2.isGlobalThemeEnabled(activity)) {
      activity.getWindow().getDecorView().setBackgroundColor(
          activity.getColor(R.color.setting_backgroud_color));
    }
    activity.getWindow().setNavigationBarContrastEnforced(false);
    ViewCompat.setOnApplyWindowInsetsListener(activity.getWindow().getDecorView(),
        new OnApplyWindowInsetsListener() {
          @Override
          public WindowInsetsCompat onApplyWindowInsets(View view, WindowInsetsCompat insets) {
            // Replaces all padding with just the bottom system-bar inset; for example, a 48px bar
            // gives bottom padding 48 and 0 on the other sides. The insets are returned
            // unconsumed, so child views still receive them.
            view.setPadding(0, 0, 0, insets.getInsets(
                WindowInsetsCompat.Type.systemBars()).bottom);
            return insets;
          }
        });
  }
}
