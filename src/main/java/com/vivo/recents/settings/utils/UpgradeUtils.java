/*
 * Copies recents privacy and layout settings from local SharedPreferences into the content
 * providers whose URIs BlurAppChangedUtils defines, guarded by the "recent_layout_update" flag.
 * upgradeFromLauncher checks the flag, queues updateBlurData, updateLayoutData and
 * updateLayoutInnerData on LauncherThreadPool, and sets the flag without waiting for that work. It
 * then calls killRecentsProcessIfNeed(1) on every call with a non-null context. Each insert
 * catches and logs its own failure, so one failing provider does not stop the others.
 */
package com.vivo.recents.settings.utils;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;

import com.vivo.recents.LauncherThreadPool;
import com.vivo.recents.blur.BlurAppChangedUtils;
import com.vivo.recents.util.LogUtils;

import java.util.ArrayList;
import java.util.List;

public class UpgradeUtils {
  private static final String TAG = "UpgradeUtils";

  /**
   * 设置文件名字
   */
  public static final String PREF_RECENTS_NAME = "pref_recents";

  /**
   * 最近任务外观样式的保存键值
   */
  public static final String KEY_RECENTS_LAYOUT_MODE = "recents_layout_mode";

  /**
   * 最近任务二级页外观样式的保存键值
   */
  public static final String KEY_RECENTS_LAYOUT_MODE_INNER =
      "recents_layout_mode_inner";

  private static void insertDynamicSetting(Context context, boolean originValueConstant) {
    ContentValues contentValues = new ContentValues();
    ContentResolver resolver = context.getContentResolver();
    contentValues.put("recent_dynamic_privacy_setting", originValueConstant);
    try {
      resolver.insert(BlurAppChangedUtils.DYNAMIC_PRIVACY_SETTING_URI, contentValues);
    }
    catch (Exception e) {
      LogUtils.e(TAG, "insertDynamicSetting error!", e);
    }
  }

  private static void insertPrivacySetting(Context context, boolean originValueConstant) {
    ContentValues contentValues = new ContentValues();
    ContentResolver resolver = context.getContentResolver();
    contentValues.put("recent_privacy_setting", originValueConstant);
    try {
      resolver.insert(BlurAppChangedUtils.PRIVACY_SETTING_URI, contentValues);
    }
    catch (Exception e) {
      LogUtils.e(TAG, "insertPrivacySetting error!", e);
    }
  }

  /**
   * A null or empty list stores null, a single entry is stored as is, and several are joined with
   * commas, so ["a","b"] becomes "a,b".
   */
  private static void insertSelfPrivacyList(Context context, List<String> list) {
    ContentValues contentValues = new ContentValues();
    ContentResolver resolver = context.getContentResolver();
    String str = null;
    if (list != null && list.size() == 1) {
      str = list.get(0);
    } else if (list != null && list.size() > 1) {
      //多个应用包名以逗号分隔
      str = String.join(",", list);
    }
    contentValues.put("recent_self_privacy_list_setting", str);
    try {
      resolver.insert(BlurAppChangedUtils.SELF_PRIVACY_LIST_URI, contentValues);
    }
    catch (Exception e) {
      LogUtils.e(TAG, "insertSelfPrivacyList error!", e);
    }
  }

  private static void updateBlurData(Context context) {
    // Both privacy switches default to true when they were never saved.
    SharedPreferences privacyPref = context.getSharedPreferences("privacy_settings", Context.MODE_PRIVATE);
    insertPrivacySetting(context,
        privacyPref.getBoolean("recent_privacy_setting", true));
    insertDynamicSetting(context,
        privacyPref.getBoolean("recent_dynamic_privacy_setting", true));

    SharedPreferences privacyAppPref = context.getSharedPreferences("upslide_self_privacy_apps", Context.MODE_PRIVATE);
    List<String> selfList = new ArrayList<>();
    // The apps are saved as a count plus keys "0" to "count-1", and null entries are skipped. For
    // example, a count of 3 with key "1" missing gives a list of two.
    int count = privacyAppPref.getInt("upslide_self_privacy_count", 0);
    for (int i = 0; i < count; i++) {
      String tempStr = privacyAppPref.getString(i + "", null);
      if (tempStr != null) {
        selfList.add(tempStr);
      }
    }
    insertSelfPrivacyList(context, selfList);
  }

  private static void updateLayoutData(Context context) {
    final SharedPreferences sp = context.getSharedPreferences(PREF_RECENTS_NAME,
        Context.MODE_PRIVATE);
    // The outer layout mode defaults to 0 when unset.
    final int layoutMode = sp.getInt(KEY_RECENTS_LAYOUT_MODE, 0);
    ContentValues contentValues = new ContentValues();
    ContentResolver resolver = context.getContentResolver();
    contentValues.put("recent_layout_setting", layoutMode);
    try {
      resolver.insert(BlurAppChangedUtils.LAYOUT_MODE_SETTING_URI, contentValues);
    }
    catch (Exception e) {
      LogUtils.e(TAG, "updateLayoutData : insertPrivacySetting error!", e);
    }
  }

  private static void updateLayoutInnerData(Context context) {
    final SharedPreferences sp = context.getSharedPreferences(PREF_RECENTS_NAME,
        Context.MODE_PRIVATE);
    // The inner layout mode defaults to 4 when unset.
    final int layoutMode = sp.getInt(KEY_RECENTS_LAYOUT_MODE_INNER, 4);
    ContentValues contentValues = new ContentValues();
    ContentResolver resolver = context.getContentResolver();
    contentValues.put("recent_layout_setting_inner", layoutMode);
    try {
      resolver.insert(BlurAppChangedUtils.LAYOUT_MODE_INNER_SETTING_URI, contentValues);
    }
    catch (Exception e) {
      LogUtils.e(TAG, "updateLayoutInnerData : insertPrivacySetting error!", e);
    }
  }

  public static void upgradeFromLauncher(Context context) {
    if (context == null) {
      return;
    }
    SharedPreferences spCommon =
        context.getSharedPreferences("layout_settings", Context.MODE_PRIVATE);
    boolean isUpdate = spCommon.getBoolean("recent_layout_update", false);
    LogUtils.d(TAG, "updateDataFromLauncher: isUpdate=" + isUpdate);
    if (!isUpdate) {
      // The copies run asynchronously on the thread pool, in blur, layout, inner-layout order.
      LauncherThreadPool.run(new Runnable() {
        @Override
        public void run() {
          updateBlurData(context);
          updateLayoutData(context);
          updateLayoutInnerData(context);
        }
      });
      // The flag is written as soon as the work is queued, not when it completes, so later calls
      // skip the copy.
      SharedPreferences.Editor editor = spCommon.edit();
      editor.putBoolean("recent_layout_update", true);
      editor.apply();
    }
    // Runs whether or not a copy was queued on this call.
    KillRecentsProcessUtils.getInstance(context).killRecentsProcessIfNeed(1);
  }
}
