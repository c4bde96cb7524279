/*
 * Backs up and restores the recents screen settings through the cloud backup SDK as a single JSON
 * object. A backup starts with getSummaryForBackup, which gathers the layout modes, the privacy
 * and dynamic switches, the view mode and the two package lists into mBackUpData, then reports its
 * key count and UTF-8 size. getBackupDataBytes serializes that same cached object, so it only
 * works after a summary has been built. restoreData parses such JSON and writes each value back
 * into preferences, WhiteListHelper and Settings.Secure. Both config builders use the same module
 * id and module name, which links the two directions.
 */
package com.vivo.recents.cloud2;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;

import com.bbk.cloud.backupsdk.commondatabean.config.SubModuleBackupConfig;
import com.bbk.cloud.backupsdk.commondatabean.config.SubModuleRestoreConfig;
import com.bbk.cloud.backupsdk.commondatabean.data.DataCompatInfo;
import com.bbk.cloud.backupsdk.commondatabean.data.DataSummaryInfo;
import com.vivo.recents.R;
import com.vivo.recents.RecentsApplication;
import com.vivo.recents.blur.BlurAppChangedUtils;
import com.vivo.recents.recents.utils.RecentsPreferences;
import com.vivo.recents.settings.WhiteListHelper;
import com.vivo.recents.util.LogUtils;
import com.vivo.recents.util.VersionUtils;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class QuickstepCloudDataManager {
    private final String TAG = QuickstepCloudDataManager.class.getSimpleName();
    private final static String KEY_RECENTS_LAYOUT_MODE = "layout_mode";
    private static final String KEY_RECENTS_LAYOUT_MODE_INNER = "layout_mode_inner";
    private final static String KEY_PRIVACY_SETTING = "privacySettingOn";
    private final static String KEY_DYNAMIC_SETTING = "dynamicSettingOn";
    private final static String KEY_BLUR_APPS = "blurPackages";
    private final static String KEY_WHITELIST_APPS = "lockPackages";

    /**
     * Written as the resolve version of every backup in getSummaryForBackup; it equals
     * MIN_RESOLVE_VERSION, the lowest version declared as restorable.
     */
    private final static int LOCAL_RESOLVE_VERSION = 1000;
    //最小兼容的恢复版本
    private final static int MIN_RESOLVE_VERSION = 1000;
    private final static String PACKAGE_NAME = "com.vivo.recents";
    private final static String BIZ_TAG = "WP_RECENTTASK";
    private final static int QUICKSTEP_MODULE_ID = 122801;
    /**
     * Volatile so that the double-checked locking in getInstance cannot hand another thread a
     * partially constructed manager.
     */
    private static volatile QuickstepCloudDataManager sManager;
    /**
     * Snapshot assigned only by getSummaryForBackup and read by getBackupDataBytes; it stays null
     * until the first summary is built.
     */
    private JSONObject mBackUpData;
    private final Context mAppContext;

    private QuickstepCloudDataManager() {
        mAppContext = RecentsApplication.getRightContext();
    }

    /**
     * Reads the outer layout mode from the pref_recents file and returns 0 when nothing is stored.
     */
    private int getLayoutMode() {
        SharedPreferences sp = mAppContext.getSharedPreferences("pref_recents", Context.MODE_PRIVATE);
        return sp.getInt("recents_layout_mode", 0);
    }

    /**
     * Reads the inner-screen layout mode from the same file and returns 4 when nothing is stored.
     */
    private int getLayoutModeInner() {
        SharedPreferences sp = mAppContext.getSharedPreferences("pref_recents", Context.MODE_PRIVATE);
        return sp.getInt("recents_layout_mode_inner", 4);
    }

    /**
     * Builds a fresh JSON object on every call. The inner layout key is added only on foldables,
     * so the object has 7 keys there and 6 elsewhere. recents_view_mode is true when the settings
     * layout value is 0. A JSONException stops the filling, and the partly filled object is still
     * returned.
     */
    private JSONObject getBackUpData() {
        int layoutMode = getLayoutMode();
        LogUtils.d(TAG, "getBackUpData layoutMode = " + layoutMode);
        boolean isPrivacySettingOn = WhiteListHelper.getInstance(mAppContext, true).getIsPrivacySettingOn();
        boolean isLargeViewMode = RecentsPreferences.getInstance(mAppContext).getSettingsLayoutValue() == 0;
        boolean isDynamicSettingOn = WhiteListHelper.getInstance(mAppContext, true).getIsDynamicSettingOn();
        List<String> blurPkgList = WhiteListHelper.getInstance(mAppContext, true).getSelfPrivacyPkgnamesFromSharedPrefs();
        List<String> speedWhiteList = WhiteListHelper.getInstance(mAppContext, true).getSpeedUpWhiteList();

        JSONObject backupData = new JSONObject();
        try {
            backupData.put(KEY_RECENTS_LAYOUT_MODE, layoutMode);
            if (VersionUtils.isFold()) {
                int layoutModeInner = getLayoutModeInner();
                LogUtils.d(TAG, "getBackUpData layoutModeInner = " + layoutModeInner);
                backupData.put(KEY_RECENTS_LAYOUT_MODE_INNER, layoutModeInner);
            }
            backupData.put(KEY_PRIVACY_SETTING, isPrivacySettingOn);
            backupData.put(KEY_DYNAMIC_SETTING, isDynamicSettingOn);
            backupData.put("recents_view_mode", isLargeViewMode);
            backupData.put(KEY_BLUR_APPS, new JSONArray(blurPkgList));
            backupData.put(KEY_WHITELIST_APPS, new JSONArray(speedWhiteList));
        } catch (JSONException e) {
            LogUtils.d(TAG, "getBackUpData error:" + e);
        }
        return backupData;
    }

    /**
     * The check outside the lock skips locking once the instance exists; the second check inside
     * the lock keeps two threads that both saw null from each creating an instance.
     */
    public static QuickstepCloudDataManager getInstance() {
        if (sManager == null) {
            synchronized (QuickstepCloudDataManager.class) {
                if (sManager == null) {
                    sManager = new QuickstepCloudDataManager();
                }
            }
        }
        return sManager;
    }

    /**
     * Needs getSummaryForBackup to have run first, because mBackUpData is null until then; the
     * bytes reflect that last snapshot, not the current settings.
     */
    public byte[] getBackupDataBytes() {
        return mBackUpData.toString().getBytes(StandardCharsets.UTF_8);
    }

    /**
     * Only the backup config sets the biz tag and package name; both configs share the module id,
     * the module name string and support code 1.
     */
    public SubModuleBackupConfig getConfigForBackup() {
        return new SubModuleBackupConfig.Builder().setModuleId(QUICKSTEP_MODULE_ID).setBizTag(BIZ_TAG).setModuleName(mAppContext.getString(R.string.vivo_recent_tasks)).setSupportCode(1).setPkgName(PACKAGE_NAME).build();
    }

    public SubModuleRestoreConfig getConfigForRestore() {
        return new SubModuleRestoreConfig.Builder().setModuleId(QUICKSTEP_MODULE_ID).setModuleName(mAppContext.getString(R.string.vivo_recent_tasks)).setSupportCode(1).build();
    }

    public int getModuleId() {
        return QUICKSTEP_MODULE_ID;
    }

    public DataSummaryInfo getSummaryForBackup() {
        int dataCount;
        int dataSize;
        int moduleId = QUICKSTEP_MODULE_ID;

        // 总数量
        mBackUpData = getBackUpData();
        // Counts top-level keys, not list entries: for example, a foldable gives 7 no matter how
        // many packages the two arrays hold.
        dataCount = mBackUpData.length();

        // 总大小
        byte[] backupDataBytes = getBackupDataBytes();
        // Measured on the UTF-8 bytes of the same cached object, so it matches what
        // getBackupDataBytes later returns.
        dataSize = backupDataBytes.length;

        //返回浅层恢复数据摘要
        DataCompatInfo dataCompatInfo = new DataCompatInfo.Builder()
                .setResolveVersion(LOCAL_RESOLVE_VERSION)
                .setMinRsvVerWhenRestore(MIN_RESOLVE_VERSION)
                .build();
        DataSummaryInfo dataSummaryInfo = new DataSummaryInfo.Builder()
                .setModuleId(moduleId)
                .setHasAttachment(false)
                .setDataCount(dataCount)
                .setDataSize(dataSize)
                .setDataCompatInfo(dataCompatInfo)
                .build();
        return dataSummaryInfo;
    }

    /**
     * Text that cannot be parsed is logged and ignored. Values are applied in order, and a missing
     * or mistyped key raises JSONException, which stops the remaining steps but keeps the settings
     * already written. layout_mode must be present for anything at all to change.
     */
    public void restoreData(String content) {
        LogUtils.i(TAG, "restore content " + content);
        JSONObject jsonObjectData = null;
        try {
            jsonObjectData = new JSONObject(content);
        } catch (JSONException e) {
            LogUtils.e(TAG, "JSONObject " + e);
        }
        if (jsonObjectData == null) {
            return;
        }
        try {
            int layoutMode = jsonObjectData.getInt(KEY_RECENTS_LAYOUT_MODE);
            LogUtils.d(TAG, "layout_mode = " + layoutMode);
            RecentsPreferences.getInstance(mAppContext).saveLayoutMode(layoutMode);
            // Optional because only backups made on foldables include it; otherwise the stored
            // inner mode is left as it is.
            if (jsonObjectData.has(KEY_RECENTS_LAYOUT_MODE_INNER)) {
                int layoutModeInner = jsonObjectData.getInt(KEY_RECENTS_LAYOUT_MODE_INNER);
                LogUtils.d(TAG, "layout_mode_inner = " + layoutModeInner);
                mAppContext.getSharedPreferences("pref_recents", Context.MODE_PRIVATE).edit()
                        .putInt("recents_layout_mode_inner", layoutModeInner).apply();
            }
            boolean privacySettings = jsonObjectData.getBoolean(KEY_PRIVACY_SETTING);
            boolean isLargeViewMode = jsonObjectData.getBoolean("recents_view_mode");
            List<String> blurPkgList = new ArrayList<String>();

            boolean isDynamicSettingOn = jsonObjectData.getBoolean(KEY_DYNAMIC_SETTING);
            JSONArray pkgArray = jsonObjectData.getJSONArray(KEY_BLUR_APPS);
            LogUtils.d(TAG, pkgArray.toString());
            for (int i = 0; i < pkgArray.length(); i++) {
                blurPkgList.add(pkgArray.get(i).toString());
            }
            // The blur list and both switches are stored before the change notifications below are
            // sent.
            WhiteListHelper.getInstance(mAppContext, true).saveSelfPrivacyPkgnames(blurPkgList);
            WhiteListHelper.getInstance(mAppContext, true).updateRecentsSettings(privacySettings, isDynamicSettingOn);
            // Turns the backup boolean into the stored int: true, which came from layout value 0,
            // becomes 0, and false becomes 1.
            Settings.Secure.putInt(mAppContext.getContentResolver(), "recents_view_mode", isLargeViewMode ? 0 : 1);
            BlurAppChangedUtils.notifyBlurAppChanged(mAppContext, 103);
            BlurAppChangedUtils.notifyBlurAppChanged(mAppContext, 102);
            BlurAppChangedUtils.notifyBlurAppChanged(mAppContext, 101);

            // Handled last, so a missing lockPackages key fails only after every other setting has
            // been applied; this loop only adds entries and removes none.
            JSONArray pkgArray1 = jsonObjectData.getJSONArray(KEY_WHITELIST_APPS);
            for (int i = 0; i < pkgArray1.length(); i++) {
                String pkg = pkgArray1.get(i).toString();
                LogUtils.d(TAG, pkg);
                WhiteListHelper.getInstance(mAppContext, true).addAppToSpeedUpWhiteList(pkg, 0);
            }
        } catch (JSONException e) {
            LogUtils.e(TAG, "JSONObject " + e);
        }
    }
}
