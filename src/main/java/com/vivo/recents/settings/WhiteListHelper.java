/*
 * Caches several package lists that a recent-tasks screen consults, and answers whether a task
 * should be blurred or is protected. The lists are the speed-up whitelist split by app type,
 * auto-start, hidden-icon, predefined, self and dynamic privacy, software-lock and Bluetooth pid
 * lists. They are loaded from content providers, shared preferences, unified config and XML
 * fallbacks. The constructor starts a HandlerThread whose H handler serializes database writes and
 * list refreshes, then a background task registers observers and receivers and queues a full
 * refresh. Observers and broadcasts later refresh single lists, and registered callbacks are
 * notified on the main thread. The writer flag picks the source: the writer reads its own
 * preferences, while the other process queries the shared providers and observes them.
 */
package com.vivo.recents.settings;

import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.SystemProperties;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.ArraySet;
import android.util.Pair;

import com.android.internal.os.BackgroundThread;
import com.vivo.recents.RecentsApplication;
import com.vivo.recents.blur.BlurAppChangedUtils;
import com.vivo.recents.recents.model.RecentsModel;
import com.vivo.recents.recents.utils.LimitMultiTaskManager;
import com.vivo.recents.settings.utils.BlackSwitchersUtils;
import com.vivo.recents.settings.utils.KillRecentsProcessUtils;
import com.vivo.recents.settings.utils.PrivacyAppsUtils;
import com.vivo.recents.settings.utils.RecentUtils;
import com.vivo.recents.settings.utils.UpgradeCompatibility;
import com.vivo.recents.settings.utils.XmlFileUtils;
import com.vivo.recents.util.LogUtils;
import com.vivo.recents.util.VersionUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Process-wide singleton that registers itself as the receiver for every broadcast it handles, so
 * one onReceive serves the config, boot, Bluetooth, privacy and package actions.
 */
public class WhiteListHelper extends BroadcastReceiver {
    private static final String AUTHORITY = "com.iqoo.secure.provider.secureprovider";
    private static final String AUTO_START_DB_PKG_NAME = "pkgname";
    /**
     * Auto-start source used only when the permission-manager package is absent; otherwise
     * AUTO_START_LIST_CONTENT_URI_INDEPENDENCE is used for both querying and observing.
     */
    private static final Uri AUTO_START_LIST_CONTENT_URI = Uri
            .parse("content://com.iqoo.secure.provider.secureprovider/forbidbgstartappslist");
    private static final Uri AUTO_START_LIST_CONTENT_URI_INDEPENDENCE = Uri
            .parse("content://com.vivo.permissionmanager.provider.permission/bg_start_up_apps");
    public static final String CONNECTION_STATUS = "status";
    /**
     * Values carried in arg1 of MSG_UPDATE_LIST; handleUpdateList uses them to pick which lists to
     * reload, and ARG_ALL reloads everything.
     */
    private static final int ARG_ALL = 5;
    private static final int ARG_AUTO_START_LIST = 2;
    private static final int ARG_HIDE_ICON_LIST = 3;
    private static final int ARG_PRIVACY_LIST = 4;
    private static final int ARG_SELF_PRIVACY_LIST = 6;
    private static final int ARG_SPEED_UP_WHITE_LIST = 1;
    private static final int MIRACAST_STATE_OFF = 0;
    private static final int MIRACAST_STATE_ON = 1;
    /**
     * Message codes handled by H on the white-list thread, so every database write and list
     * refresh they trigger runs on that one looper in send order.
     */
    private static final int MSG_DELETE_FROM_SPEED_UP_WHITE_LIST = 1001;
    private static final int MSG_DO_COMPATIBILITY = 1003;
    private static final int MSG_INSERT_TO_SPEED_UP_WHITE_LIST = 1002;
    private static final int MSG_REMOVE_FROM_PRIVACY_LIST = 1004;
    private static final int MSG_UPDATE_LIST = 1000;
    private static final String PACKAGENAME_WECHAT = "com.tencent.mm";
    public static final String PKG_LINE = "jp.naver.line.android";
    private static final String PRIVACY_SETTING_SP_NAME = "privacy_settings";
    private static final String PRIVACY_SP_NAME = "privacy_apps";
    static final String PRIVACY_LIST_PERMISSION = "com.vivo.recents.privacy.list.PERMISSION";
    public static final String REGITION_APP = "regition_app";
    public static final String SELF_PRIVACY_COUNT_KEY = "upslide_self_privacy_count";
    public static final String SELF_PRIVACY_PREFS_NAME = "upslide_self_privacy_apps";
    public static final String SOFTWARE_LOCK_AUTHORITY = "com.vivo.settings.secretprovider";
    /**
     * Values stored in the app_type column of the speed-up provider. The hybrid value 6 also
     * serves as the userId selector in the add, remove and protect checks.
     */
    private static final int SPEED_UP_APP_TYPE_DOUBLE_INSTANCE = 5;
    private static final int SPEED_UP_APP_TYPE_HYBRID = 6;
    private static final int SPEED_UP_APP_TYPE_NORMAL = 0;
    private static final String SPEED_UP_DB_APP_TYPE = "app_type";
    private static final String SPEED_UP_DB_PKG_NAME = "pkgname";
    private static final String SPEED_UP_DB_PROCESS_NAME = "proname";
    private static final int STATE_ALLOWED = 0;
    private static final int STATE_FORBIDDEN = 1;
    private static final String TAG = "WhiteListHelper";
    /**
     * userId selectors for the speed-up calls: 999 maps to app_type 5 and 0 maps to app_type 0.
     */
    private static final int USER_ID_DOUBLE_APP = 999;
    private static final int USER_ID_SINGLE_APP = 0;
    private static final String HIDE_ICON_DB_PKG_NAME = "pkgname";
    private static final Uri HIDE_ICON_LIST_CONTENT_URI = Uri
            .parse("content://com.android.settings.applications.hideappprovider/hideapps_list");
    /**
     * Selection strings passed to provider queries, so only rows whose state column matches are
     * returned.
     */
    private static final String HIDE_ICON_DB_SELECTION = "hided=1";
    private static final String INDEPENDENT_AUTO_START_DB_PKG_NAME = "pkgname";
    private static final String INDEPENDENT_AUTO_START_DB_SELECTION = "currentstate=0";
    private static final Uri SPEED_UP_WHITE_LIST_CONTENT_URI = Uri
            .parse("content://com.vivo.upslide.speedup.provider/speedupwhitelist");
    private static final String MIRACAST_STATE_CONTENT = "vscreen_bg_mirroring";
    /**
     * Entries have the form package/activity-class and are compared with the whole topActivity
     * string, so only an exact match triggers blur.
     */
    private static final List<String> MONEY_ACTIVITIES = Arrays.asList(
            "com.tencent.mm/com.tencent.mm.plugin.mall.ui.MallIndexUIv2",
            "com.tencent.mm/com.tencent.mm.plugin.mall.ui.MallWalletUI",
            "com.tencent.mm/com.tencent.mm.plugin.wallet.balance.ui.WalletBalanceManagerUI",
            "com.tencent.mm/com.tencent.mm.plugin.wallet.balance.ui.lqt.WalletLqtDetailUI");
	/**
	 * Unlike MONEY_ACTIVITIES, these entries are matched as prefixes of topActivity, so any
	 * activity whose name starts with one of them counts.
	 */
	public static final List<String> EXTRA_TOP_ACTIVITY_PKG_NAMES = Arrays.asList(
            "com.vivo.cipherchain");
    private static final String WEATHER_PACKAGE = "com.vivo.weather";
    /**
     * Whenever WEATHER_PACKAGE is added to or removed from the normal speed-up list, this
     * companion package is added or removed with it.
     */
    private static final String WEATHER_EXTRA_PACKAGE = "com.vivo.weather.provider";
    public static final Uri SOFTWARE_LOCK_LIST_URI = Uri
            .parse("content://com.vivo.settings.secretprovider/software_lock_app_list");
    private static final String HYBRID_PACKAGE = "com.vivo.hybrid";
    private static final String KEY_DYNAMIC_PRIVACY_APP_LIST = "dynamic_privacy_app_list";
    private static final String KEY_BLUR_ANYWAY_SET = "blur_anyway_set";
    /**
     * Volatile so the double-checked locking in getInstance sees a fully built instance without
     * taking sLock on every call.
     */
    private static volatile WhiteListHelper sInstance;
    private static final Object sLock = new Object();
    /**
     * Stays null unless assigned; isPkgHidedInVisitorMode returns false while it is null.
     */
    private List<String> mHideIconList;
    private List<String> mAutoStartList;
    /**
     * Replaced by updateProhibitedMenus; it may become null if both the config lookup and the XML
     * fallback fail.
     */
    private List<String> mSwitcherBlackList;
    private List<String> mPrivacyList;
    private List<String> mSelfPrivacyList;
    /**
     * Packages blurred by the dynamic-privacy rule; persisted as a string set by cachePrivacyList
     * and restored after boot by recoverPrivacyListFromSp.
     */
    private List<String> mDynamicPrivacyAppList;
    /**
     * Software-lock packages that are always blurred. When clone-task blur is supported, entries
     * use the "pkg|dual" form built in getSoftwareLockApps.
     */
    private List<String> mBlurAnywayList;
    private Context mContext;
    private List<String> mDoubleAppList;
    private List<String> mDoubleAppSpeedUpWhiteList;
    private List<String> mHyBridAppSpeedUpWhiteList;
    private Handler mHandler;
    private HandlerThread mHandlerThread;
    /**
     * Filled by getSoftwareLockApps with locked packages. It must be created before that method
     * clears it, and recoverPrivacyListFromSp creates it first.
     */
    private List<String> mSoftwareLockAppsList;
    /**
     * Working copy of mBlurAnywayList minus temporarily unlocked packages; isSoftwareLockApp
     * checks membership against it.
     */
    private List<String> mSoftwareLockAppsTempLockList;
    private List<String> mSoftwareLockAppsTempUnlockList;
    /**
     * Normal-type speed-up packages; add and remove update it at once, while the provider write
     * happens later on the handler thread.
     */
    private List<String> mSpeedUpWhiteList;
    private Handler mMainHandler;
    public static final String ACTION_CONNECTION_STATE_CHANGED = "android.bluetooth.gatt.profile.action.CONNECTION_STATE_CHANGED";
    public static final String ACTION_ACL_DISCONNECTED = "android.bluetooth.device.action.ACL_DISCONNECTED";
    public static final String ACTION_BLE_ACL_DISCONNECTED = "android.bluetooth.adapter.action.BLE_ACL_DISCONNECTED";
    private static final String KEY_PRIVACY_APP_RECOVERED = "privacy_app_recovered";
    private static final String KEY_DEFAULT_PROTECT_APPS_ADDED = "default_protect_apps_added";
    private static final String KEY_CLOSED_PRIVACY_PKGS = "pkgs_has_closed_privacy";
    /**
     * Both switches start on and keep that value until preferences or the settings providers
     * supply a non-empty value.
     */
    private boolean mIsPrivacySettingOn = true;
    private boolean mIsDynamicSettingOn = true;
    private boolean mIsRecentAppHideNewStyle = VersionUtils.isRecentAppHideNewStyle();
    /**
     * Callbacks keyed by a caller-chosen object, so registering again with the same key replaces
     * the earlier callback.
     */
    private HashMap<Object, Callback> mCallbackMap;
    private boolean mIsPermissionManagerAppExisted;
    /**
     * Pids are kept as strings, so isAppWithBlueConnect must be given the same decimal text that
     * onReceive stores.
     */
    private List<String> mBluePidList;
    /**
     * Last package and checked state passed to onCheckedChanged; null after a call with a null
     * package.
     */
    private Pair<String, Boolean> mLastCheckApp;
    /**
     * Packages whose predefined blur the user turned off; getPredefinedPrivacyPkgs removes them
     * from mPrivacyList.
     */
    private List<String> mClosedRecentBlurPkgList;
    private SharedPreferences mPrivacySp;
    private SharedPreferences mSelfPrivacySp;
    private boolean mHasOccurRecentWritePrivacySetting;
    private boolean mHasOccurRecentWriteClosedRecentBlurPkgList;
    /**
     * Set in getSoftwareLockApps and true only when both the settings package and the daemon
     * service declare dual support in their meta-data.
     */
    private boolean mIsSupportCloneTaskBlur;
    /**
     * True in the process that owns the privacy preferences; it decides whether values come from
     * local preferences or from the shared providers and observers.
     */
    private final boolean mIsRecentSettingsWriter;

    private ContentObserver mSpeedUpWhiteListObserver;
    private ContentObserver mAutoStartListObserver;
    private ContentObserver mHideIconListObserver;

    private ContentObserver mMiraCastObserver;
    private ContentObserver mSelfPrivacyListObserver;
    private ContentObserver mPrivacyListChangeObserver;
    private ContentObserver mPrivacySettingObserver;
    private ContentObserver mDynamicPrivacySettingObserver;
    private ContentObserver mSoftwareLockListObserver;

    /**
     * Collections and the main handler are set up before startWhiteListThread, so messages handled
     * on the new thread never see null fields. The handler must exist before the background task
     * runs, because processSpeedUpDbCompatibility and initData send to it. The permission-manager
     * check runs before registerContentObservers because it chooses the auto-start URI.
     * MSG_DO_COMPATIBILITY is queued before the ARG_ALL refresh, so the upgrade finishes first on
     * the same looper.
     */
    private WhiteListHelper(Context context, boolean isWriter) {
        this.mPrivacyList = new ArrayList<>();
        this.mClosedRecentBlurPkgList = new ArrayList<>();
        this.mSwitcherBlackList = new ArrayList<>();
        this.mDynamicPrivacyAppList = new ArrayList<>();
        this.mBlurAnywayList = new ArrayList<>();
        this.mCallbackMap = new HashMap<>();
        this.mMainHandler = new Handler(Looper.getMainLooper());
        this.mBluePidList = new ArrayList<>();
        this.mLastCheckApp = null;
        this.mHasOccurRecentWritePrivacySetting = false;
        this.mHasOccurRecentWriteClosedRecentBlurPkgList = false;
        // The singleton outlives whichever component first calls getInstance, so it keeps the
        // application context when one exists.
        this.mContext = context.getApplicationContext() != null ? context.getApplicationContext()
                : context;

        mIsRecentSettingsWriter = isWriter;

        startWhiteListThread();
        BackgroundThread.getHandler().post(() -> {
            LogUtils.d(TAG, "BackgroundThread begin");
            mIsPermissionManagerAppExisted = isPermissionManagerAppExisted();
            processSpeedUpDbCompatibility();
            // A failure while registering observers is caught, so the broadcast receivers and the
            // first data load still run.
            try {
                registerContentObservers();
            } catch (Exception e) {
                LogUtils.e(TAG, "Initialization occurs an internal error.", e);
            }
            registerBroadcastReceiver();

            initData();
        });

    }

    /**
     * Runs once per install: the default-preference flag records that PKG_LINE was added to both
     * the normal list (userId 0) and the double-instance list (userId 999). Each add is skipped
     * when its cached list is still null, so this relies on updateSpeedUpWhiteList running earlier
     * in the ARG_ALL sequence. The flag is set either way.
     */
    private void addDefaultProtectPackageList() {
        if (!RecentUtils.isSupportDefaultSpeedupList()) {
            return;
        }
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(mContext);
        Boolean isAdded = sp.getBoolean(KEY_DEFAULT_PROTECT_APPS_ADDED, false);
        LogUtils.i(TAG, "addDefaultProtectPackageList, isAdded = " + isAdded);
        if (!isAdded) {
            addAppToSpeedUpWhiteList(WhiteListHelper.PKG_LINE,
                    SPEED_UP_APP_TYPE_NORMAL);
            addAppToSpeedUpWhiteList(WhiteListHelper.PKG_LINE,
                    USER_ID_DOUBLE_APP);
            SharedPreferences.Editor et = sp.edit();
            et.putBoolean(KEY_DEFAULT_PROTECT_APPS_ADDED, true);
            et.apply();
        }
    }

    /**
     * Saves both lists as string sets, which drop order and duplicates; recoverPrivacyListFromSp
     * reads them back only once the boot-completed property is "1".
     */
    private synchronized void cachePrivacyList() {
        mPrivacySp = mContext.getSharedPreferences(PRIVACY_SP_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = mPrivacySp.edit();
        Set<String> dynamicSet = new HashSet<String>(mDynamicPrivacyAppList);
        editor.putStringSet(KEY_DYNAMIC_PRIVACY_APP_LIST, dynamicSet);
        Set<String> anyWaySet = new HashSet<String>(mBlurAnywayList);
        editor.putStringSet(KEY_BLUR_ANYWAY_SET, anyWaySet);
        editor.apply();
    }

    /**
     * Iterates over a copy because removeAppFromSpeedUpWhiteList removes from mSpeedUpWhiteList,
     * which would break an iterator over the live list. Only normal-type entries are removed.
     */
    private void clearSpeedUpList() {
        if (mSpeedUpWhiteList != null && (!mSpeedUpWhiteList.isEmpty())) {
            List<String> tempList = new ArrayList<>();
            tempList.addAll(mSpeedUpWhiteList);

            Iterator iterator = tempList.iterator();
            while (iterator.hasNext()) {
                String pkgName = (String) iterator.next();
                removeAppFromSpeedUpWhiteList(pkgName, SPEED_UP_APP_TYPE_NORMAL);
            }
        }
    }

    /**
     * Maps the caller's type to the app_type argument: 6 gives "6", 999 gives "5", anything else
     * gives "0". For example, the -1 passed for HYBRID_PACKAGE deletes its normal row. Returns the
     * deleted row count, or -1 when the provider call throws.
     */
    private int deleteFromSpeedUpWhiteListDatabase(String pkgName, int type) {

        int res = -1;
        ContentResolver contentResolver = mContext.getContentResolver();
        try {
            if (type == SPEED_UP_APP_TYPE_HYBRID) {
                res = contentResolver.delete(SPEED_UP_WHITE_LIST_CONTENT_URI,
                        "pkgname=? AND app_type=?", new String[]{pkgName, "6"});
            } else if (type == USER_ID_DOUBLE_APP) {
                res = contentResolver.delete(SPEED_UP_WHITE_LIST_CONTENT_URI,
                        "pkgname=? AND app_type=?", new String[]{pkgName, "5"});
            } else {
                res = contentResolver.delete(SPEED_UP_WHITE_LIST_CONTENT_URI,
                        "pkgname=? AND app_type=?", new String[]{pkgName, "0"});
            }
            LogUtils.i(TAG, "deleteFromSpeedUpWhiteListDatabase >>> pkgName = " + pkgName
                    + " userId = " + type + ", result = " + res);
        } catch (Exception e) {
            LogUtils.e(TAG, "deleteFromSpeedUpWhiteListDatabase error!", e);
        }
        return res;
    }

    /**
     * Collects the first column of every row that matches the currentstate filter; on an exception
     * the rows read so far are returned, and the cursor is closed in every case.
     */
    private List<String> getAutoStartPackageList() {
        List<String> autoStartPackageList = new ArrayList<>();
        Cursor cursor = null;
        ContentResolver contentResolver = mContext.getContentResolver();
        try {
            cursor = contentResolver.query(AUTO_START_LIST_CONTENT_URI_INDEPENDENCE,
                    new String[]{INDEPENDENT_AUTO_START_DB_PKG_NAME},
                    INDEPENDENT_AUTO_START_DB_SELECTION, null, null);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    String pkgName = cursor.getString(0);
                    autoStartPackageList.add(pkgName);
                }
            }
        } catch (Exception e) {
            LogUtils.e(TAG, "getAutoStartPackageList: ", e);
        } finally {
            if (cursor != null) {
                try {
                    cursor.close();
                } catch (Exception e) {
                    LogUtils.e(TAG, "cursor close error " + e);
                }
            }
        }
        LogUtils.d(TAG, "getAutoStartPackageList >>> autoStartPackageList = "
                + autoStartPackageList);
        return autoStartPackageList;

    }

    /**
     * Only the first call builds the instance, so its isWriter value fixes the role for the whole
     * process and later arguments are ignored.
     */
    public static WhiteListHelper getInstance(Context context, boolean isWriter) {
        if (sInstance == null) {
            synchronized (sLock) {
                if (sInstance == null) {
                    sInstance = new WhiteListHelper(context, isWriter);
                }
            }
        }
        return sInstance;
    }

    /**
     * Reads the format saveSelfPrivacyPkgnames writes: a count key plus string keys "0" to
     * count-1. Missing keys are skipped, so a count of 3 with key "1" absent yields two names.
     */
    public static List<String> getSelfPrivacyListFromSharedPrefs(Context context) {
        List<String> selfPrivacyList = new ArrayList<>();
        SharedPreferences selfPrivacySp = context.getSharedPreferences(
                SELF_PRIVACY_PREFS_NAME, Context.MODE_PRIVATE);
        int count = selfPrivacySp.getInt(SELF_PRIVACY_COUNT_KEY, 0);
        for(int i = 0; i < count; i++){
            String pkgName = selfPrivacySp.getString(i + "", null);
            if(pkgName != null){
                selfPrivacyList.add(pkgName);
            }
        }
        LogUtils.i(TAG, "getSelfPrivacyListFromSharedPrefs, mSelfPrivacyList = " + selfPrivacyList);
        return selfPrivacyList;
    }

    /**
     * Clears and reloads the locked-app list and, on each call, also recomputes
     * mIsSupportCloneTaskBlur, which later decides the key format used by isSoftwareLockApp and
     * onReceive.
     */
    private void getSoftwareLockApps() {
        mSoftwareLockAppsList.clear();
        ContentResolver lockdb = mContext.getContentResolver();
        Cursor cursor = null;
        try {
            cursor = lockdb.query(SOFTWARE_LOCK_LIST_URI, null,
                    "locked=?", new String[]{"1"}, null);
            if (cursor != null) {
                int dualColumnIndex = cursor
                        .getColumnIndex("dual");
                int pkgColumnIndex = cursor
                        .getColumnIndex("packagename");
                // 判断设置和多实例版本是否支持多实例
                mIsSupportCloneTaskBlur = isSettingsSupportDual(mContext) && isServiceSupportDual(mContext);
                while (cursor.moveToNext()) {
                    // With dual support, each entry is package plus "|" plus the dual column, for
                    // example "a.b|1", which matches the key built in isSoftwareLockApp.
                    if (mIsSupportCloneTaskBlur && dualColumnIndex > -1) {
                        mSoftwareLockAppsList.add(cursor.getString(pkgColumnIndex) + "|" + cursor.getString(dualColumnIndex));
                    } else {
                        mSoftwareLockAppsList.add(cursor.getString(pkgColumnIndex));
                    }
                }
            }
        } catch (Exception e) {
            LogUtils.e(TAG, "getSoftwareLockApps: ", e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }


    /**
     * Runs on the white-list thread. ARG_AUTO_START_LIST also restores the privacy lists because
     * the boot broadcast sends it, and restoring is skipped before boot completes. In ARG_ALL the
     * speed-up lists load first so addDefaultProtectPackageList finds them. Only the non-writer
     * process pulls both switches from the providers here, because the writer reads them from
     * preferences in updateRecentsSettings.
     */
    private void handleUpdateList(int arg) {
        switch (arg) {
            case ARG_SPEED_UP_WHITE_LIST:
                updateSpeedUpWhiteList(true);
                break;
            case ARG_AUTO_START_LIST:
                updateAutoStartList();
                recoverPrivacyListFromSp();
                break;
            case ARG_HIDE_ICON_LIST:
                updateHideIconList();
                break;
            case ARG_PRIVACY_LIST:
                updatePrivacyAppsList();
                updateProhibitedMenus();
                break;
            case ARG_ALL:
                updateSpeedUpWhiteList(true);
                updateAutoStartList();
                updateHideIconList();
                updatePrivacyAppsList();
                updateProhibitedMenus();
                recoverPrivacyListFromSp();
                updateClosedRecentBlurPkgList();
                updateRecentsSettings();
                addDefaultProtectPackageList();
                if (!mIsRecentSettingsWriter) {
                    onDynamicPrivacySettingChange();
                    onPrivacySettingChange();
                }
                break;
        }
    }

    /**
     * Queued as a message so the full load runs on the white-list thread after the compatibility
     * message sent earlier.
     */
    private void initData() {
        Message message = Message.obtain();
        message.what = MSG_UPDATE_LIST;
        message.arg1 = ARG_ALL;
        mHandler.sendMessage(message);
    }

    /**
     * For software-lock requests, packages go into mBlurAnywayList only when blurAnyway is set,
     * and the temporary lock list is then rebuilt. Other requests add to the dynamic list whatever
     * blurAnyway says. Duplicates are skipped in both paths. Code 106 or 105 tells listeners which
     * kind changed, and the lists are saved after that.
     */
    private void insertPrivacyPackage(List<String> packageList, boolean blurAnyway, boolean isFromSoftwareLock) {
        LogUtils.i(TAG, "blur >>> insertPackageToPrivacyList >>> blurAnyway = " + blurAnyway + " fromSoftwareLock = " + isFromSoftwareLock + ", pkgList=" + packageList);
        if (isFromSoftwareLock) {
            for (String pkgName : packageList) {
                if (blurAnyway && !mBlurAnywayList.contains(pkgName)) {
                    mBlurAnywayList.add(pkgName);
                }
            }
            updateSoftwareLockAppsForRecents();
        } else {
            for (String pkgName : packageList) {
                if (!mDynamicPrivacyAppList.contains(pkgName)) {
                    mDynamicPrivacyAppList.add(pkgName);
                }
            }
        }
        // 通知立即刷新最近任务的模糊
        BlurAppChangedUtils.notifyBlurAppChanged(mContext, isFromSoftwareLock ? 106 : 105);

        cachePrivacyList();
    }

    /**
     * Adds each package as normal type 0; a null or empty list does nothing.
     */
    private void insertSpeedUpList(List<String> packageList) {
        if (packageList != null && !packageList.isEmpty()) {
            for (String pkgName : packageList) {
                addAppToSpeedUpWhiteList(pkgName, 0);
            }
        }
    }

    /**
     * The type argument is stored in app_type, while userId is used only in the log. Success means
     * the provider returned a non-null Uri; an exception counts as failure.
     */
    private boolean insertToSpeedUpWhiteListDatabase(String pkgName, String processName, int type,
                                                     int userId) {
        boolean succeed;
        ContentValues contentValues = new ContentValues();
        ContentResolver contentResolver = mContext.getContentResolver();
        contentValues.put(SPEED_UP_DB_PKG_NAME, pkgName);
        contentValues.put(SPEED_UP_DB_PROCESS_NAME, processName);
        contentValues.put(SPEED_UP_DB_APP_TYPE, type);
        try {
            succeed = contentResolver.insert(SPEED_UP_WHITE_LIST_CONTENT_URI, contentValues)
                    != null;
        } catch (Exception e) {
            LogUtils.e(TAG, "insertToSpeedUpWhiteListDatabase error!", e);
            succeed = false;
        }
        LogUtils.i(TAG, "insertToSpeedUpWhiteListDatabase >>> pkgName = " + pkgName
                + " userId = " + userId + ", success = " + succeed);
        return succeed;
    }

    /**
     * When the dynamic switch is on, blur applies if the package is in the dynamic list, if
     * topActivity exactly equals a MONEY_ACTIVITIES entry, or if it starts with an
     * EXTRA_TOP_ACTIVITY_PKG_NAMES entry. When the switch is off, the result is false.
     */
    private boolean isDynamicPrivacyBlurApp(String pkgName, String topActivity) {
        if (mIsDynamicSettingOn) {
            if (mDynamicPrivacyAppList != null && mDynamicPrivacyAppList.contains(pkgName)) {
                // blur needed
                LogUtils.d(TAG, "blur >>> isRecentsBlurApp: is dynamic setting on - " + pkgName);
                return true;
            }

            if (!TextUtils.isEmpty(topActivity) && MONEY_ACTIVITIES.contains(topActivity)) {
                LogUtils.d(TAG, "blur >>> isRecentsBlurApp: is dynamic setting on - "
                        + "topActivity: " + topActivity);
                return true;
            }

            if (!TextUtils.isEmpty(topActivity) && EXTRA_TOP_ACTIVITY_PKG_NAMES.stream()
                .anyMatch((extraPkg) -> topActivity.startsWith(extraPkg))) {
                LogUtils.d(TAG, "blur >>> isRecentsBlurApp: is dynamic setting on - "
                        + "extra pkgName topActivity: " + topActivity);
                return true;
            }
        }

        return false;
    }

    private boolean isPermissionManagerAppExisted() {
        return RecentUtils.isPackageExist(mContext, "com.vivo.permissionmanager");
    }

    /**
     * The writer re-reads both switches on every call. In the new style the dynamic check comes
     * before the master switch, so dynamic blur still applies with the master switch off. In the
     * old style it is reached only after the master switch, predefined and self checks. Example:
     * new style, master off, package in the dynamic list gives true.
     */
    private boolean isRecentsBlurApp(String pkgName, String topActivity) {
        updateRecentsSettings();
        if (mIsRecentAppHideNewStyle && isDynamicPrivacyBlurApp(pkgName, topActivity)) {
            return true;
        }
        if (!mIsPrivacySettingOn) {
            return false;
        }

        // getPredefinedPrivacyPkgs also strips user-closed packages from mPrivacyList in place, so
        // a closed package fails this check.
        if (getPredefinedPrivacyPkgs().contains(pkgName)) {
            // blur needed
            LogUtils.d(TAG, "blur >>> isRecentsBlurApp: predefinePrivacy - " + pkgName);
            return true;
        }

        if (mSelfPrivacyList != null && mSelfPrivacyList.contains(pkgName)) {
            // blur needed
            LogUtils.d(TAG, "blur >>> isRecentsBlurApp: in selfPrivacyList - " + pkgName);
            return true;
        }

        if (!mIsRecentAppHideNewStyle) {
            return isDynamicPrivacyBlurApp(pkgName, topActivity);
        }
        return false;
    }

    /**
     * Returns false for a null context, an unknown package, missing meta-data or any exception, so
     * dual support is assumed only when the flag is present and true.
     */
    private static boolean isServiceSupportDual(Context context) {
        ApplicationInfo info;
        boolean result = false;
        if (context == null) {
            return false;
        }
        PackageManager pm = context.getPackageManager();
        try {
            info = pm.getApplicationInfo("com.vivo.daemonService",
                    PackageManager.GET_META_DATA);
            if (info != null && info.metaData != null) {
                result = info.metaData
                        .getBoolean("vivo.softwarelock.support.dual", false);
            }
        } catch (Exception e) {

        }
        return result;
    }
    /**
     * Same lookup as isServiceSupportDual but on the settings package; getSoftwareLockApps
     * requires both to be true.
     */
    private static boolean isSettingsSupportDual(Context context) {
        ApplicationInfo info;
        boolean result = false;
        if (context == null) {
            return false;
        }
        PackageManager pm = context.getPackageManager();
        try {
            info = pm.getApplicationInfo("com.android.settings",
                    PackageManager.GET_META_DATA);
            if (info != null && info.metaData != null) {
                result = info.metaData
                        .getBoolean("com.vivo.settings.softwarelock.support.dual", false);
            }
        } catch (Exception e) {

        }
        return result;
    }


    /**
     * 静默防探测条目发生改变的回调
     */
    private void onListChange() {
        // Merges provider rows without clearing first: column 0 is the package and column 1 an
        // int. A value of 104 moves the package from the self list to the closed list, any other
        // value adds it to the self list if absent, and empty names are ignored.
        LogUtils.i(TAG, "onListChange");
        Cursor cursor = null;
        ContentResolver contentResolver = mContext.getContentResolver();
        try {
            cursor = contentResolver.query(BlurAppChangedUtils.RECENTS_BLUR_APP_SETTING_URI,
                    null, null, null, null);
            if (cursor != null) {
                if (mSelfPrivacyList == null) {
                    mSelfPrivacyList = new ArrayList<>();
                }
                if (mClosedRecentBlurPkgList == null) {
                    mClosedRecentBlurPkgList = new ArrayList<>();
                }
                while (cursor.moveToNext()) {
                    String pkg = cursor.getString(0);
                    int privacy = cursor.getInt(1);
                    if (!TextUtils.isEmpty(pkg)) {
                        if (privacy == 104) {
                            mSelfPrivacyList.remove(pkg);
                            mClosedRecentBlurPkgList.add(pkg);
                        } else if (!mSelfPrivacyList.contains(pkg)) {
                            mSelfPrivacyList.add(pkg);
                        }
                    }
                }
                LogUtils.d(TAG, "onSelfPrivacyListChange: onListChange=" + mSelfPrivacyList);
            } else {
                LogUtils.w(TAG, "querySelfPrivacyData >>> no data exists!");
            }
        } catch (Exception e) {
            LogUtils.e(TAG, "querySelfPrivacyData >>> error!", e);
        } finally {
            if (cursor != null) {
                try {
                    cursor.close();
                } catch (Exception e) {
                    LogUtils.e(TAG, "close selfPrivacy cursor >>> error!" + e);
                }
            }
        }
    }

    /**
     * Forwards the mirroring state; shoulBlur separately drops lock-based blur while mirroring is
     * on.
     */
    private void onMiraCastStateChanged(boolean on) {
        RecentsModel.INSTANCE.get(mContext).onMiraCastStateChanged(on);
    }

    // 软件锁状态改变。（实时更新 、 finish activity 时更新）
    private void onSoftwareLockAppsStateChanged() {
        // Rebuilds the lock list from mBlurAnywayList before subtracting the unlocked entries, so
        // earlier unlocks do not linger. For example, blur-anyway [a, b] with unlock [a] leaves
        // [b]. Listeners are notified only when something stays locked.
        updateSoftwareLockAppsForRecents();
        if (mSoftwareLockAppsTempLockList != null && !mSoftwareLockAppsTempLockList.isEmpty()) {
            if (mSoftwareLockAppsTempUnlockList != null && !mSoftwareLockAppsTempUnlockList.isEmpty()) {
                for (String pkgName : mSoftwareLockAppsTempUnlockList) {
                    mSoftwareLockAppsTempLockList.remove(pkgName);
                }
            }
            BlurAppChangedUtils.notifyBlurAppChanged(mContext, 106);
            RecentsModel.INSTANCE.get(mContext).onSoftwareLockAppsStateChanged();
            RecentsModel.INSTANCE.get(mContext).invalidateTasks();
        }
    }

    /**
     * Sent as a message so the one-time upgrade runs on the white-list thread before the ARG_ALL
     * load queued later.
     */
    private void processSpeedUpDbCompatibility() {
        Message message = Message.obtain();
        message.what = MSG_DO_COMPATIBILITY;
        mHandler.sendMessage(message);
    }

    /**
     * Reads every projected column of every row as a string and keeps the first occurrence of each
     * value across rows and columns. projection must be non-null because its length drives the
     * loop. A null cursor or an exception yields whatever was collected, often an empty list.
     */
    private List<String> queryDatabase(Uri uri, String[] projection, String selection,
                                       String[] selectionArgs, String sortOrder) {
        LogUtils.d(TAG, "queryDatabase >>> uri = " + uri);
        List<String> data = new ArrayList<>();
        Cursor cursor = null;
        ContentResolver contentResolver = mContext.getContentResolver();
        try {
            cursor = contentResolver.query(uri, projection, selection, selectionArgs, sortOrder);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    for (int i = 0; i < projection.length; i++) {
                        String row = cursor.getString(i);
                        if (!data.contains(row)) {
                            LogUtils.d(TAG, "queryDatabase >>> insert [" + row + "] to list");
                            data.add(row);
                        }
                    }
                }
            } else {
                LogUtils.w(TAG, "queryDatabase >>> no data exists!");
            }
        } catch (Exception e) {
            LogUtils.e(TAG, "queryDatabase >>> error!");
        } finally {
            if (cursor != null) {
                try {
                    cursor.close();
                } catch (Exception e2) {
                    LogUtils.e(TAG, "close cursor >>> error!" + e2);
                }
            }
        }
        return data;
    }

    /**
     * Opens both preference files, reloads the self list and the locked apps, then restores the
     * dynamic and blur-anyway lists only after boot. With dual support, blur-anyway is rebuilt
     * from the "pkg|dual" locked entries so it matches isSoftwareLockApp, instead of coming from
     * the saved set. Before boot the privacy preferences are cleared, which also erases the
     * closed-package string kept in the same file.
     */
    private void recoverPrivacyListFromSp() {
        // The property must equal "1"; an empty or missing value counts as not booted.
        boolean isBootCompleted = "1".equals(SystemProperties.get("sys.boot_completed", ""));
        mPrivacySp = mContext.getSharedPreferences(PRIVACY_SP_NAME, Context.MODE_PRIVATE);
        mSelfPrivacySp = mContext.getSharedPreferences(SELF_PRIVACY_PREFS_NAME, Context.MODE_PRIVATE);
        mSelfPrivacyList = getSelfPrivacyPkgnamesFromSharedPrefs();
        mSoftwareLockAppsList = new ArrayList<String>();
        getSoftwareLockApps();
        if (isBootCompleted) {
            Set<String> dynamicSet = mPrivacySp.getStringSet(KEY_DYNAMIC_PRIVACY_APP_LIST,
                    new ArraySet<String>());
            mDynamicPrivacyAppList = new ArrayList<String>(dynamicSet);
            Set<String> anyWaySet = mPrivacySp.getStringSet(KEY_BLUR_ANYWAY_SET,
                    new ArraySet<String>());
            if(mIsSupportCloneTaskBlur){
                mBlurAnywayList = new ArrayList<String>(mSoftwareLockAppsList);
            } else {
                mBlurAnywayList = new ArrayList<String>(anyWaySet);
            }
            LogUtils.i(TAG, "blur >>> Recover privacy list from sp, mDynamicPrivacyAppList = " +
                    Arrays.toString(mDynamicPrivacyAppList.toArray()));
            LogUtils.i(TAG, "blur >>>  mBlurAnywayList = " +
                    Arrays.toString(mBlurAnywayList.toArray()));
        } else {
            mPrivacySp.edit().clear().apply();
        }
    }

    /**
     * Registers this receiver three times with different filters, and one unregisterReceiver call
     * in destroy removes all of them. The package filter needs the "package" data scheme, or
     * package broadcasts, which carry package: URIs, would not match it.
     */
    private void registerBroadcastReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.vivo.daemonService.unifiedconfig.update_finish_broadcast_ControlCentre");
        filter.addAction("android.intent.action.BOOT_COMPLETED");
        filter.addAction("android.bluetooth.gatt.profile.action.CONNECTION_STATE_CHANGED");
        filter.addAction("android.bluetooth.device.action.ACL_DISCONNECTED");
        filter.addAction("android.bluetooth.adapter.action.BLE_ACL_DISCONNECTED");
        mContext.registerReceiver(this, filter, Context.RECEIVER_EXPORTED);

        // The privacy and unlock lists are taken only from senders holding the permission.
        IntentFilter privacyFilter = new IntentFilter();
        privacyFilter.addAction("vivo.intent.action.HANDLE_PRIVACY_LIST");
        privacyFilter.addAction("vivo.intent.action.PRIVACY_APP_STATE_CHANGE");
        mContext.registerReceiver(this, privacyFilter, PRIVACY_LIST_PERMISSION, null, Context.RECEIVER_EXPORTED);

        // PackageChangeReceiver
        IntentFilter filter_pkg = new IntentFilter();
        filter_pkg.addAction("android.intent.action.PACKAGE_ADDED");
        filter_pkg.addAction("android.intent.action.PACKAGE_REMOVED");
        filter_pkg.addAction("android.intent.action.PACKAGE_REPLACED");
        filter_pkg.addAction("android.intent.action.PACKAGE_CHANGED");
        filter_pkg.addDataScheme("package");
        filter_pkg.setPriority(1000);
        mContext.registerReceiver(this, filter_pkg, Context.RECEIVER_EXPORTED);
    }

    /**
     * Every observer is bound to mHandler, so its onChange runs on the white-list thread in order
     * with queued messages. mIsPermissionManagerAppExisted must already be set because it picks
     * the auto-start URI. Only the non-writer process observes the four privacy URIs, since the
     * writer keeps those values itself.
     */
    private void registerContentObservers() {
        mSpeedUpWhiteListObserver = new ContentObserver(mHandler) {
            @Override
            public void onChange(boolean selfChange) {
                updateSpeedUpWhiteList(true);
            }
        };
        mAutoStartListObserver = new ContentObserver(mHandler) {
            @Override
            public void onChange(boolean selfChange) {
                updateAutoStartList();
            }
        };
        mSoftwareLockListObserver = new ContentObserver(mHandler) {
            @Override
            public void onChange(boolean selfChange) {
                getSoftwareLockApps();
            }
        };
        mMiraCastObserver = new ContentObserver(mHandler) {
            @Override
            public void onChange(boolean selfChange) {
                // A missing setting reads as 0, which is treated as mirroring off.
                int state = Settings.Secure.getInt(mContext.getContentResolver(), MIRACAST_STATE_CONTENT, 0);
                LogUtils.d(TAG, "onMiraCastStateChanged: state=" + state);
                onMiraCastStateChanged(state == MIRACAST_STATE_ON);
            }
        };
        mSelfPrivacyListObserver = new ContentObserver(mHandler) {
            @Override
            public void onChange(boolean selfChange) {
                LogUtils.i(TAG, "mSelfPrivacyListObserver: onChange");
                onSelfPrivacyListChange();
                RecentsModel.INSTANCE.get(mContext).invalidateTasks();
            }
        };
        mPrivacyListChangeObserver = new ContentObserver(mHandler) {
            @Override
            public void onChange(boolean selfChange) {
                LogUtils.i(TAG, "mPrivacyListChangeObserver: onChange");
                onListChange();
                RecentsModel.INSTANCE.get(mContext).invalidateTasks();
            }
        };
        mPrivacySettingObserver = new ContentObserver(mHandler) {
            @Override
            public void onChange(boolean selfChange) {
                onPrivacySettingChange();
                RecentsModel.INSTANCE.get(mContext).invalidateTasks();
            }
        };
        mDynamicPrivacySettingObserver = new ContentObserver(mHandler) {
            @Override
            public void onChange(boolean selfChange) {
                onDynamicPrivacySettingChange();
                RecentsModel.INSTANCE.get(mContext).invalidateTasks();
            }
        };
        Uri mAutoStartUri = mIsPermissionManagerAppExisted ?
                AUTO_START_LIST_CONTENT_URI_INDEPENDENCE : AUTO_START_LIST_CONTENT_URI;

        ContentResolver contentResolver = mContext.getContentResolver();
        contentResolver.registerContentObserver(SPEED_UP_WHITE_LIST_CONTENT_URI, true,
                mSpeedUpWhiteListObserver);
        contentResolver.registerContentObserver(mAutoStartUri, true, mAutoStartListObserver);
        contentResolver.registerContentObserver(SOFTWARE_LOCK_LIST_URI, true,
                mSoftwareLockListObserver);
        contentResolver.registerContentObserver(Settings.Secure.getUriFor(MIRACAST_STATE_CONTENT),
                true, mMiraCastObserver);
        if (!mIsRecentSettingsWriter) {
            contentResolver.registerContentObserver(BlurAppChangedUtils.SELF_PRIVACY_LIST_URI,
                    true, mSelfPrivacyListObserver);
            contentResolver.registerContentObserver(BlurAppChangedUtils.RECENTS_BLUR_APP_SETTING_URI,
                    true, mPrivacyListChangeObserver);
            contentResolver.registerContentObserver(BlurAppChangedUtils.PRIVACY_SETTING_URI,
                    true, mPrivacySettingObserver);
            contentResolver.registerContentObserver(BlurAppChangedUtils.DYNAMIC_PRIVACY_SETTING_URI,
                    true, mDynamicPrivacySettingObserver);
        }
    }

    /**
     * Runs on the white-list thread; every case returns, so no message falls into the next case.
     */
    public class H extends Handler {
        public H(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message message) {
            String pkg;
            switch (message.what) {
                case MSG_UPDATE_LIST:
                    handleUpdateList(message.arg1);
                    return;
                case MSG_INSERT_TO_SPEED_UP_WHITE_LIST:
                    pkg = (String) message.obj;
                    int userId = message.arg1;
					// Hybrid requests store app_type 6. Otherwise userId 999 stores type 5 and
					// anything else stores type 0, including the weather-provider message whose
					// arg1 stays at its default 0.
					if (userId == SPEED_UP_APP_TYPE_HYBRID) {
						insertToSpeedUpWhiteListDatabase(pkg, pkg,
								userId, userId);
					} else {
						insertToSpeedUpWhiteListDatabase(pkg, pkg,
								userId == USER_ID_DOUBLE_APP ? SPEED_UP_APP_TYPE_DOUBLE_INSTANCE
										: SPEED_UP_APP_TYPE_NORMAL,
								userId);
					}
                    return;
                case MSG_DELETE_FROM_SPEED_UP_WHITE_LIST:
                    deleteFromSpeedUpWhiteListDatabase((String) message.obj, message.arg1);
                    return;
                // The default-preference flag makes the database move and cleanup run once per
                // install; the speed-up lists are reloaded on every run of this message.
                case MSG_DO_COMPATIBILITY:
                    boolean result = PreferenceManager.getDefaultSharedPreferences(mContext)
                            .getBoolean("has_updated", false);
                    if (!result) {
                        UpgradeCompatibility upgradeCompatibility =
                                new UpgradeCompatibility(mContext);
                        upgradeCompatibility.moveDatabasesIfNeeded();
                        upgradeCompatibility.deleteOldData();

                        SharedPreferences.Editor editor = PreferenceManager
                                .getDefaultSharedPreferences(mContext).edit();
                        editor.putBoolean("has_updated", true);
                        editor.apply();
                    }
                    updateSpeedUpWhiteList(true);
                    return;
                // The Bundle carries the package and whether it is being replaced;
                // updateSelfPrivacyList ignores replacements.
                case MSG_REMOVE_FROM_PRIVACY_LIST:
                    Bundle data = message.getData();
                    if (data == null) {
                        return;
                    }
                    String pkgName = data.getString("pkg");
                    boolean replacing = data.getBoolean("replacing");
                    updateSelfPrivacyList(pkgName, replacing);
                    return;
                default:
                    return;
            }
        }
    }


    /**
     * For software-lock requests, the temporary lock list is rebuilt after each removal, so unlock
     * state is reset to the full blur-anyway list. Listeners get the same 105 or 106 codes as
     * insertPrivacyPackage, and the lists are saved afterwards.
     */
    private void removePrivacyPackage(List<String> packageList, boolean isFromSoftwareLock) {
        LogUtils.d(TAG, "blur >>> removePackageFromPrivacyList >>> fromSoftwareLock = " + isFromSoftwareLock + ", pkgList=" + packageList);
        for (String pkgName : packageList) {
            if(isFromSoftwareLock){
                mBlurAnywayList.remove(pkgName);
                updateSoftwareLockAppsForRecents();
            } else{
                mDynamicPrivacyAppList.remove(pkgName);
            }
        }
        // 通知刷新最近任务的模糊
        BlurAppChangedUtils
                .notifyBlurAppChanged(mContext, isFromSoftwareLock ? 106 : 105);

        cachePrivacyList();
    }

    /**
     * The thread is kept so destroy can stop its looper.
     */
    private void startWhiteListThread() {
        HandlerThread whiteListThread = new HandlerThread("white_list_thread");
        whiteListThread.start();
        mHandler = new H(whiteListThread.getLooper());
        mHandlerThread = whiteListThread;
    }

    /**
     * Chooses the source from the same permission-manager check that picked the observed URI, so
     * the observer and the query track the same provider.
     */
    private void updateAutoStartList() {
        mAutoStartList = (mIsPermissionManagerAppExisted) ? getAutoStartPackageList() :
                queryDatabase(AUTO_START_LIST_CONTENT_URI,
                        new String[]{AUTO_START_DB_PKG_NAME}, null,
                        null, null);
    }

    private void updateHideIconList() {
    }

    /**
     * A removal that is part of a replace is ignored, with no notification. Otherwise the package
     * is dropped and the list saved only if it was present, while code 101 is sent in both cases.
     * mSelfPrivacyList must be non-null here.
     */
    private void updateSelfPrivacyList(String pkgName, boolean replacing) {
        LogUtils.i(TAG, "blur >>> updateSelfPrivacyList, replacing = " + replacing);
        if (replacing) {
            return;
        }
        if (pkgName != null) {
            if(mSelfPrivacyList.contains(pkgName)){
                mSelfPrivacyList.remove(pkgName);
                saveSelfPrivacyPkgnames(mSelfPrivacyList);
            }
        }
        BlurAppChangedUtils.notifyBlurAppChanged(mContext, 101);
    }

    /**
     * Uses a copy-on-write list so readers calling isSoftwareLockApp can iterate while this thread
     * replaces or edits it.
     */
    private void updateSoftwareLockAppsForRecents() {
        LogUtils.d(TAG, "blur >>> updateSoftwareLockAppsForRecents");
        mSoftwareLockAppsTempLockList = new CopyOnWriteArrayList<>(mBlurAnywayList);
    }

    /**
     * Reloads the three lists with app_type filters 0, 6 and 5, replacing the list objects. It is
     * synchronized with add and remove so a reload cannot interleave with their edits. Callbacks
     * are posted to the main thread only when asked for and at least one is registered.
     */
    private synchronized void updateSpeedUpWhiteList(boolean invokeCallBack) {
        mSpeedUpWhiteList = queryDatabase(SPEED_UP_WHITE_LIST_CONTENT_URI,
                new String[]{SPEED_UP_DB_PKG_NAME},
                SPEED_UP_DB_APP_TYPE + "=" + 0, null, null);
        LogUtils.d(TAG, "mSpeedUpWhiteList = " + mSpeedUpWhiteList);
        mHyBridAppSpeedUpWhiteList = queryDatabase(SPEED_UP_WHITE_LIST_CONTENT_URI,
                new String[]{SPEED_UP_DB_PKG_NAME},
                SPEED_UP_DB_APP_TYPE + "=" + SPEED_UP_APP_TYPE_HYBRID, null,
                null);
        LogUtils.d(TAG, "mHyBridAppSpeedUpWhiteList = " + mHyBridAppSpeedUpWhiteList);
        mDoubleAppSpeedUpWhiteList = queryDatabase(SPEED_UP_WHITE_LIST_CONTENT_URI,
                new String[]{SPEED_UP_DB_PKG_NAME},
                SPEED_UP_DB_APP_TYPE + "=" + SPEED_UP_APP_TYPE_DOUBLE_INSTANCE, null,
                null);
        LogUtils.d(TAG, "mDoubleAppSpeedUpWhiteList = " + mDoubleAppSpeedUpWhiteList);
        if (invokeCallBack && mCallbackMap != null && mCallbackMap.size() >= 1) {
            mMainHandler.post(new Runnable() {
                @Override
                public void run() {
                    for (Callback callback : mCallbackMap.values()) {
                        callback.onWhiteListChanged();
                    }
                }
            });
        }
    }

    /**
     * Updates the in-memory list at once so isPkgProtected reflects the change, and queues the
     * provider insert on the white-list thread. An already present package, or a list not yet
     * loaded, means nothing is sent. For hybrid, a normal-type HYBRID_PACKAGE row is deleted
     * synchronously on the caller's thread first.
     */
    public synchronized void addAppToSpeedUpWhiteList(String pkg, int userId) {
        Message message;
        LogUtils.i(TAG, "addAppToSpeedUpWhiteList >>> pkgName = " + pkg + " userId = " + userId);
        if (userId == SPEED_UP_APP_TYPE_HYBRID) {
			if (mSpeedUpWhiteList != null && mSpeedUpWhiteList.contains(HYBRID_PACKAGE)) {
                deleteFromSpeedUpWhiteListDatabase(HYBRID_PACKAGE, -1);
            }
            if (mHyBridAppSpeedUpWhiteList != null && !mHyBridAppSpeedUpWhiteList.contains(pkg)) {
                mHyBridAppSpeedUpWhiteList.add(pkg);
                message = Message.obtain();
                message.what = MSG_INSERT_TO_SPEED_UP_WHITE_LIST;
                message.obj = pkg;
                message.arg1 = userId;
                mHandler.sendMessage(message);
            }
        } else if (userId == USER_ID_DOUBLE_APP) {
            if (mDoubleAppSpeedUpWhiteList != null && !mDoubleAppSpeedUpWhiteList.contains(pkg)) {
                mDoubleAppSpeedUpWhiteList.add(pkg);
                message = Message.obtain();
                message.what = MSG_INSERT_TO_SPEED_UP_WHITE_LIST;
                message.obj = pkg;
                message.arg1 = userId;
                mHandler.sendMessage(message);
            }
        } else if (mSpeedUpWhiteList != null && !mSpeedUpWhiteList.contains(pkg)) {
            mSpeedUpWhiteList.add(pkg);
            message = Message.obtain();
            message.what = MSG_INSERT_TO_SPEED_UP_WHITE_LIST;
            message.obj = pkg;
            message.arg1 = userId;
            mHandler.sendMessage(message);
            String weatherProvider = null;
            if (WEATHER_PACKAGE.equals(pkg)) {
                weatherProvider = WEATHER_EXTRA_PACKAGE;
                // The companion package is added to the cache together with the weather package,
                // and its insert message below has arg1 0, so it is stored as normal type.
                mSpeedUpWhiteList.add(WEATHER_EXTRA_PACKAGE);
            }
            if (weatherProvider != null) {
                message = Message.obtain();
                message.what = MSG_INSERT_TO_SPEED_UP_WHITE_LIST;
                message.obj = weatherProvider;
                mHandler.sendMessage(message);
            }
        }
    }

    /**
     * Appends the package to a ";"-separated string: an empty value becomes "a", then "a;b".
     * mPrivacySp must already be set, which recoverPrivacyListFromSp or cachePrivacyList does. The
     * in-memory closed list grows at once, so getPredefinedPrivacyPkgs drops the package on its
     * next call.
     */
    public void closePrivacyForPackageByUser(String pkg) {
        LogUtils.i(TAG, "blur >>> closePrivacyForPackageByUser pkg = " + pkg);
        String str = mPrivacySp.getString(KEY_CLOSED_PRIVACY_PKGS, "");
        SharedPreferences.Editor editor = mPrivacySp.edit();
        editor.putString(KEY_CLOSED_PRIVACY_PKGS, TextUtils.isEmpty(str) ? pkg : str + ";" + pkg);
        editor.apply();
        mClosedRecentBlurPkgList.add(pkg);
    }

    /**
     * The four privacy observers are unregistered only for a non-writer, matching how they were
     * registered. Any exception skips the remaining steps in the try block, but the thread is
     * still stopped. quitSafely lets messages already due run before the looper ends.
     */
    public void destroy() {
        try {
            ContentResolver contentResolver = mContext.getContentResolver();
            contentResolver.unregisterContentObserver(mSpeedUpWhiteListObserver);
            contentResolver.unregisterContentObserver(mAutoStartListObserver);
            contentResolver.unregisterContentObserver(mSoftwareLockListObserver);
            contentResolver.unregisterContentObserver(mMiraCastObserver);
            if (!mIsRecentSettingsWriter) {
                contentResolver.unregisterContentObserver(mSelfPrivacyListObserver);
                contentResolver.unregisterContentObserver(mPrivacyListChangeObserver);
                contentResolver.unregisterContentObserver(mPrivacySettingObserver);
                contentResolver.unregisterContentObserver(mDynamicPrivacySettingObserver);
            }
            LogUtils.e(TAG, "destroy");
            mContext.unregisterReceiver(this);
        } catch (Exception e) {
            LogUtils.e(TAG, "unregisterReceiver occurs an internal error.", e);
        }
        if (mHandlerThread != null) {
            mHandlerThread.quitSafely();
        }
    }

    /**
     * Reloads only when the cache is null or empty.
     */
    public void fetchHideIconListIfNeeded() {
        if (mHideIconList == null || mHideIconList.size() == 0) {
            updateHideIconList();
        }
    }

    /**
     * Re-reading the self list also resets mSelfPrivacyList, and the predefined part strips closed
     * packages from mPrivacyList. A package in both sources appears twice.
     */
    public List<String> getAllPrivacyPkgs() {
        List<String> list = new ArrayList<>();
        list.addAll(getSelfPrivacyPkgnamesFromSharedPrefs());
        list.addAll(getPredefinedPrivacyPkgs());
        return list;
    }

    /**
     * Returns the live list, so callers see later additions and their own edits change the cache.
     */
    public List<String> getClosedRecentBlurPkgList() {
        return mClosedRecentBlurPkgList;
    }

    public List<String> getDynamicPrivacyAppList() {
        return mDynamicPrivacyAppList;
    }

    public Handler getHandler() {
        return mHandler;
    }

    public boolean getIsDynamicSettingOn() {
        return mIsDynamicSettingOn;
    }

    public boolean getIsPrivacySettingOn() {
        return mIsPrivacySettingOn;
    }

    public Pair<String, Boolean> getLastCheckApp() {
        return mLastCheckApp;
    }

    /**
     * Removes closed packages from mPrivacyList itself and returns that same list, not a copy.
     * When the list is null a new empty list is returned.
     */
    public List<String> getPredefinedPrivacyPkgs() {
        List<String> list = new ArrayList<>();
        if (mPrivacyList != null) {
            mPrivacyList.removeAll(mClosedRecentBlurPkgList);
            list = mPrivacyList;
        }
        return list;
    }

    /**
     * Loads lazily on first use; later calls return the cached list without re-reading.
     */
    public List<String> getSelfPrivacyList(){
        if(mSelfPrivacyList == null){
            mSelfPrivacyList = getSelfPrivacyPkgnamesFromSharedPrefs();
        }
        return mSelfPrivacyList;
    }

    /**
     * Clears and refills the same list object, so earlier references see the new contents. The
     * writer reads the count and indexed keys, skipping duplicates. The other process reloads from
     * the provider through onSelfPrivacyListChange, which also runs its kill check.
     */
    public List<String> getSelfPrivacyPkgnamesFromSharedPrefs() {
        if (mSelfPrivacyList == null) {
            mSelfPrivacyList = new ArrayList<>();
        }
        mSelfPrivacyList.clear();
        if (mIsRecentSettingsWriter) {
            if (mSelfPrivacySp == null) {
                mSelfPrivacySp = mContext.getSharedPreferences(SELF_PRIVACY_PREFS_NAME, Context.MODE_PRIVATE);
            }
            LogUtils.i(TAG, "mSelfPrivacyList = " + mSelfPrivacyList.getClass().getName());
            int count = mSelfPrivacySp.getInt(SELF_PRIVACY_COUNT_KEY, 0);
            for (int i = 0; i < count; i++) {
                String pkgName = mSelfPrivacySp.getString(i + "", null);
                if (pkgName != null && !mSelfPrivacyList.contains(pkgName)) {
                    mSelfPrivacyList.add(pkgName);
                }
            }
        } else {
            onSelfPrivacyListChange();
        }
        LogUtils.d(TAG, "blur >>> getSelfPrivacyPkgnamesFromSharedPrefs: mSelfPrivacyList=" + mSelfPrivacyList);
        return mSelfPrivacyList;
    }

    /**
     * May return null until the lock list has been built; getSoftwareLockAppsTempLockList creates
     * an empty list instead.
     */
    public List<String> getSoftwareLockAppsList() {
        return mSoftwareLockAppsTempLockList;
    }

    public List<String> getSoftwareLockAppsTempLockList() {
        if (mSoftwareLockAppsTempLockList == null) {
            mSoftwareLockAppsTempLockList = new ArrayList<String>();
        }
        return mSoftwareLockAppsTempLockList;
    }

    /**
     * Creates an empty list when none is loaded, so callers never get null.
     */
    public List<String> getSpeedUpWhiteList() {
        if (mSpeedUpWhiteList == null) {
            mSpeedUpWhiteList = new ArrayList<String>();
        }
        return mSpeedUpWhiteList;
    }

    public List<String> getSwitcherBlackList() {
        return mSwitcherBlackList;
    }

    public List<String> getmDynamicPrivacyAppList() {
        return mDynamicPrivacyAppList;
    }


    /**
     * Membership of the pid string collected from Bluetooth connection broadcasts.
     */
    public boolean isAppWithBlueConnect(String pid) {
        LogUtils.d(TAG, "isAppWithBlueConnect,pid:" + pid + " -- mBluePidList:" + mBluePidList);
        return mBluePidList.contains(pid);
    }

    /**
     * Returns false until the auto-start list has been loaded.
     */
    public boolean isAutoStartApp(String str) {
        if (mAutoStartList == null) {
            return false;
        }
        return mAutoStartList.contains(str);
    }

    public boolean isHasOccurRecentWritePrivacySetting() {
        return mHasOccurRecentWritePrivacySetting;
    }

    public boolean isPkgHidedInVisitorMode(String pkgName) {
        if (mHideIconList == null) {
            return false;
        }
        return mHideIconList.contains(pkgName);
    }

    /**
     * Type 6 checks the hybrid list, 999 the double-instance list, any other value the normal
     * list. A list not yet loaded counts as not protected.
     */
    public boolean isPkgProtected(String pkg, int type) {
        boolean z = true;
        if (type == SPEED_UP_APP_TYPE_HYBRID) {
            if (mHyBridAppSpeedUpWhiteList == null || !mHyBridAppSpeedUpWhiteList.contains(pkg)) {
                z = false;
            }
            return z;
        } else if (type == USER_ID_DOUBLE_APP) {
            if (mDoubleAppSpeedUpWhiteList == null || !mDoubleAppSpeedUpWhiteList.contains(pkg)) {
                z = false;
            }
            return z;
        } else {
            if (mSpeedUpWhiteList == null || !mSpeedUpWhiteList.contains(pkg)) {
                z = false;
            }
            return z;
        }
    }

    public boolean ismHasOccurRecentWriteClosedRecentBlurPkgList() {
        return mHasOccurRecentWriteClosedRecentBlurPkgList;
    }

    /**
     * A null package clears the last check without notifying; any other package records it and
     * sends code 104.
     */
    public void onCheckedChanged(String pkg, boolean check) {
        if (pkg == null) {
            mLastCheckApp = null;
        } else {
            mLastCheckApp = new Pair<>(pkg, check);
            BlurAppChangedUtils.notifyBlurAppChanged(mContext, 104);
        }

    }

    /**
     * Reads column 0 of the first row. Boolean.parseBoolean gives true only for "true", ignoring
     * case, and false for any other text. An empty value, no row or an error keeps the current
     * switch.
     */
    public void onDynamicPrivacySettingChange() {
        LogUtils.i(TAG, "onDynamicPrivacySettingChange");
        ContentResolver contentResolver = mContext.getContentResolver();
        Cursor cursor = null;
        try {
            cursor = contentResolver.query(BlurAppChangedUtils.DYNAMIC_PRIVACY_SETTING_URI,
                    null, null, null, null);
            if (cursor != null && cursor.moveToNext()) {
                String value = cursor.getString(0);
                if (!TextUtils.isEmpty(value)) {
                    mIsDynamicSettingOn = Boolean.parseBoolean(value);
                    LogUtils.i(TAG, "onDynamicPrivacySettingChange: mIsDynamicSettingOn = " + mIsDynamicSettingOn);
                }
            } else {
                LogUtils.w(TAG, "queryDynamicSettingData >>> no data exists!");
            }
        } catch (Exception e) {
            LogUtils.e(TAG, "queryDynamicSettingData >>> error!");
        } finally {
            if (cursor != null) {
                try {
                    cursor.close();
                } catch (Exception e) {
                    LogUtils.e(TAG, "close dynamicSetting cursor >>> error!" + e);
                }
            }
        }
    }

    /**
     * 更改防探测总开关
     */
    public void onPrivacySettingChange() {
        // Same read rules as onDynamicPrivacySettingChange, applied to the master privacy switch
        // consulted by isRecentsBlurApp.
        LogUtils.i(TAG, "onPrivacySettingChange");
        ContentResolver contentResolver = mContext.getContentResolver();
        Cursor cursor = null;
        try {
            cursor = contentResolver.query(BlurAppChangedUtils.PRIVACY_SETTING_URI,
                    null, null, null, null);
            if (cursor != null && cursor.moveToNext()) {
                String value = cursor.getString(0);
                if (!TextUtils.isEmpty(value)) {
                    mIsPrivacySettingOn = Boolean.parseBoolean(value);
                    LogUtils.i(TAG, "onPrivacySettingChange: mIsPrivacySettingOn = " + mIsPrivacySettingOn);
                }
            } else {
                LogUtils.w(TAG, "queryPrivacySettingData >>> no data exists!");
            }
        } catch (Exception e) {
            LogUtils.e(TAG, "queryPrivacySettingData >>> error!");
        } finally {
            if (cursor != null) {
                try {
                    cursor.close();
                } catch (Exception e) {
                    LogUtils.e(TAG, "close privacySetting cursor >>> error!" + e);
                }
            }
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        LogUtils.i(TAG, "blur >>> onReceive >>> action = " + action);
        Message message;
        switch (action) {
            // New unified config triggers a reload of the predefined privacy list and the
            // prohibited menu list on the white-list thread.
            case "com.vivo.daemonService.unifiedconfig.update_finish_broadcast_ControlCentre":
                message = Message.obtain();
                message.what = MSG_UPDATE_LIST;
                message.arg1 = ARG_PRIVACY_LIST;
                mHandler.sendMessage(message);
                return;
            case "vivo.intent.action.HANDLE_PRIVACY_LIST":
                boolean fromSoftwareLock = intent.getBooleanExtra("from_software_lock", false);
                LogUtils.d(TAG, "mIsSupportCloneTaskBlur = " + mIsSupportCloneTaskBlur
                        + ",fromSoftwareLock=" + fromSoftwareLock);
                List<String> pkgList;
                boolean blurAnyway;
                // With dual support, software-lock requests use only the "pkg|dual" list, so the
                // keys match mBlurAnywayList. Other requests merge the package list extra with the
                // single package extra, creating the list when that extra is absent.
                if (mIsSupportCloneTaskBlur && fromSoftwareLock) {
                    pkgList = intent.getStringArrayListExtra("package_dual_list");
                } else {
                    pkgList = intent.getStringArrayListExtra("package_list");
                    if (pkgList == null) {
                        pkgList = new ArrayList<String>();
                    }
                    String pkgName = intent.getStringExtra("package");
                    if (pkgName != null) {
                        pkgList.add(pkgName);
                    }
                }
                LogUtils.d(TAG, "pkgList = " + pkgList);
                if (pkgList != null && pkgList.size() > 0) {
                    boolean toInsert = intent.getBooleanExtra("to_insert", false);
                    blurAnyway = intent.getBooleanExtra("blur_anyway", false);
                    LogUtils.d(TAG, "blur >>> pkgList=" + pkgList + ", toInsert=" + toInsert
                            + ", blurAnyway=" + blurAnyway + ", fromSoftwareLock=" + fromSoftwareLock);
                    if (toInsert) {
                        insertPrivacyPackage(pkgList, blurAnyway, fromSoftwareLock);
                    } else {
                        removePrivacyPackage(pkgList, fromSoftwareLock);
                    }
                }

                // Callbacks are posted even when the request carried no packages, on the main
                // thread.
                if (mCallbackMap != null && mCallbackMap.size() >= 1) {
                    mMainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            for (Callback callback : mCallbackMap.values()) {
                                callback.onPrivacyListChanged();
                            }
                        }
                    });
                }
                return;
            case "vivo.intent.action.PRIVACY_APP_STATE_CHANGE":
                // The dual or plain extra is chosen by the same support flag, so unlock entries
                // use the same key form as the lock list.
                mSoftwareLockAppsTempUnlockList = intent.getStringArrayListExtra(
                        mIsSupportCloneTaskBlur ? "unlock_pkg_dual_list" : "unlock_pkg_list");
                LogUtils.d(TAG, "unlock_pkg_list=" + mSoftwareLockAppsTempUnlockList);
                onSoftwareLockAppsStateChanged();
                return;
            case Intent.ACTION_BOOT_COMPLETED:
                message = Message.obtain();
                // The auto-start refresh also restores the privacy lists, which were skipped or
                // cleared before boot completed.
                message.what = MSG_UPDATE_LIST;
                message.arg1 = ARG_AUTO_START_LIST;
                mHandler.sendMessage(message);
                KillRecentsProcessUtils.getInstance(mContext).setIsBootCompleted(true);
                if (!RecentsApplication.isPluginProgress()){
                    LimitMultiTaskManager.initLimitMultiTaskApps(mContext);
                }
                return;
            case ACTION_CONNECTION_STATE_CHANGED:
                // A status of 0 removes the app pid; any other status adds it once. A missing pid
                // extra (-1) changes nothing.
                int state = intent.getIntExtra(CONNECTION_STATUS, 0);
                int pid = intent.getIntExtra(REGITION_APP, -1);
                if (pid != -1) {
                    String p = String.valueOf(pid);
                    if (state == 0) {
                        mBluePidList.remove(p);
                    } else if (!mBluePidList.contains(p)) {
                        mBluePidList.add(p);
                    }
                }
                LogUtils.d(TAG, "BlueConnectionStatus changed:" + state + ",bluePid:" + pid);
                return;
            case ACTION_ACL_DISCONNECTED:
            case ACTION_BLE_ACL_DISCONNECTED:
                // Any ACL or BLE disconnect clears every tracked pid, not only one device's.
                mBluePidList.clear();
                LogUtils.d(TAG, "clear blue list");
                return;
            case Intent.ACTION_PACKAGE_REMOVED:
                // Without a data URI the package name cannot be read, so the model update below is
                // skipped as well.
                Uri data = intent.getData();
                if (data == null) {
                    return;
                }
                String schemeSpecificPart = data.getSchemeSpecificPart();
                boolean replacing = intent.getBooleanExtra(Intent.EXTRA_REPLACING, false);
                Message msg = Message.obtain();
                msg.what = MSG_REMOVE_FROM_PRIVACY_LIST;
                msg.arg1 = ARG_SELF_PRIVACY_LIST;
                Bundle bundle = new Bundle();
                bundle.putString("pkg", schemeSpecificPart);
                bundle.putBoolean("replacing", replacing);
                msg.setData(bundle);
                // This case has no return, so execution falls through into the package-changed
                // branch after queuing the removal.
                mHandler.sendMessage(msg);
                // a removed package is also reported as changed
            case Intent.ACTION_PACKAGE_REPLACED:
            case Intent.ACTION_PACKAGE_CHANGED:
            case Intent.ACTION_PACKAGE_ADDED:
                // The package name is the scheme-specific part of the package: URI.
                if (intent.getData() != null){
                    RecentsModel.INSTANCE.get(mContext).onPackageChanged(
                            intent.getData().getSchemeSpecificPart());
                }
                return;
            default:
        }
    }

    /**
     * The list is cleared and refilled only when the provider returns a cursor; a null cursor or
     * an error before the clear keeps the old contents. The kill check runs whether or not the
     * read succeeded.
     */
    public void onSelfPrivacyListChange() {
        LogUtils.i(TAG, "onSelfPrivacyListChange");
        ContentResolver contentResolver = mContext.getContentResolver();
        Cursor cursor = null;
        try {
            cursor = contentResolver.query(BlurAppChangedUtils.SELF_PRIVACY_LIST_URI, null, null, null, null);
            if (cursor != null) {
                if (mSelfPrivacyList == null) {
                    mSelfPrivacyList = new ArrayList<>();
                }
                mSelfPrivacyList.clear();
                while (cursor.moveToNext()) {
                    String pkg = cursor.getString(0);
                    if (!TextUtils.isEmpty(pkg) && !mSelfPrivacyList.contains(pkg)) {
                        mSelfPrivacyList.add(pkg);
                    }
                }
                LogUtils.d(TAG, "onSelfPrivacyListChange: mSelfPrivacyList=" + mSelfPrivacyList);
            } else {
                LogUtils.w(TAG, "querySelfPrivacyData >>> no data exists!");
            }
        } catch (Exception e) {
            LogUtils.e(TAG, "querySelfPrivacyData >>> error!", e);
        } finally {
            if (cursor != null) {
                try {
                    cursor.close();
                } catch (Exception e) {
                    LogUtils.e(TAG, "close selfPrivacy cursor >>> error!" + e);
                }
            }
        }

        KillRecentsProcessUtils.getInstance(mContext).killRecentsProcessIfNeed(2);

    }

    @Deprecated
    public void printLists(String tag) {
        LogUtils.d(TAG, "blur >>> printList - " + tag + "\n mBlurAnywayList=" + mBlurAnywayList
                + "\n mSoftwareLockAppsTempUnlockList=" + mSoftwareLockAppsTempUnlockList
                + "\n mSoftwareLockAppsTempLockList=" + mSoftwareLockAppsTempLockList
                + "\n mDynamicPrivacyAppList=" + mDynamicPrivacyAppList
                + "\n mSoftwareLockAppsList=" + mSoftwareLockAppsList
                + "\n mSelfPrivacyList=" + mSelfPrivacyList
                + "\n mPrivacyList=" + mPrivacyList);
    }

    /**
     * Runs once per install: the flag is set even when the list is null, so a later call with data
     * does nothing.
     */
    public void recoverPrivacyListFromUpSlideIfNeeded(List<String> list) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(mContext);
        boolean isRecovered = sp.getBoolean(KEY_PRIVACY_APP_RECOVERED, false);
        LogUtils.i(TAG, "recoverPrivacyListFromUpSlideIfNeeded, isRecovered = " + isRecovered);
        if (!isRecovered) {
            if (list != null) {
                saveSelfPrivacyPkgnames(list);
            }

            SharedPreferences.Editor et = sp.edit();
            et.putBoolean(KEY_PRIVACY_APP_RECOVERED, true);
            et.apply();
        }
    }

    /**
     * Callbacks are stored in a plain HashMap and read from the main thread when notifications
     * run.
     */
    public void registerCallback(Object key, Callback callback) {
        mCallbackMap.put(key, callback);
    }

    /**
     * Mirrors addAppToSpeedUpWhiteList: removes from the in-memory list by index at once and
     * queues the provider delete. A package absent from the cache sends nothing. The hybrid path
     * first deletes a normal-type HYBRID_PACKAGE row synchronously.
     */
    public synchronized void removeAppFromSpeedUpWhiteList(String pkg, int userId) {
        Message message;
        LogUtils.i(TAG, "removeAppFromSpeedUpWhiteList >>> pkgName = " + pkg + " userId = " + userId);
        if (userId == SPEED_UP_APP_TYPE_HYBRID) {
			if (mSpeedUpWhiteList != null && mSpeedUpWhiteList.contains(HYBRID_PACKAGE)) {
                deleteFromSpeedUpWhiteListDatabase(HYBRID_PACKAGE, -1);
            }
            if (mHyBridAppSpeedUpWhiteList != null && mHyBridAppSpeedUpWhiteList.contains(pkg)) {
                mHyBridAppSpeedUpWhiteList.remove(mHyBridAppSpeedUpWhiteList.indexOf(pkg));
                message = Message.obtain();
                message.what = MSG_DELETE_FROM_SPEED_UP_WHITE_LIST;
                message.obj = pkg;
                message.arg1 = userId;
                mHandler.sendMessage(message);
            }
        } else if (userId == USER_ID_DOUBLE_APP) {
            if (mDoubleAppSpeedUpWhiteList != null && mDoubleAppSpeedUpWhiteList.contains(pkg)) {
                mDoubleAppSpeedUpWhiteList.remove(mDoubleAppSpeedUpWhiteList.indexOf(pkg));
                message = Message.obtain();
                message.what = MSG_DELETE_FROM_SPEED_UP_WHITE_LIST;
                message.obj = pkg;
                message.arg1 = userId;
                mHandler.sendMessage(message);
            }
        } else if (mSpeedUpWhiteList != null && mSpeedUpWhiteList.contains(pkg)) {
            mSpeedUpWhiteList.remove(mSpeedUpWhiteList.indexOf(pkg));
            message = Message.obtain();
            message.what = MSG_DELETE_FROM_SPEED_UP_WHITE_LIST;
            message.obj = pkg;
            message.arg1 = userId;
            mHandler.sendMessage(message);
            String weatherProvider = null;
            if (WEATHER_PACKAGE.equals(pkg)) {
                weatherProvider = WEATHER_EXTRA_PACKAGE;
                // The companion entry leaves the cache with the weather package; its delete
                // message keeps arg1 0, so the normal-type row is deleted.
                mSpeedUpWhiteList.remove(WEATHER_EXTRA_PACKAGE);
            }
            if (weatherProvider != null) {
                message = Message.obtain();
                message.what = MSG_DELETE_FROM_SPEED_UP_WHITE_LIST;
                message.obj = weatherProvider;
                mHandler.sendMessage(message);
            }
        }
    }

    /**
     * Clears the whole file before writing a count plus keys "0" to n-1, so no stale keys from a
     * longer earlier list survive. For example, [a, b] gives count 2, "0"=a and "1"=b. The cache
     * becomes a copy of the argument.
     */
    public void saveSelfPrivacyPkgnames(List<String> selfPrivacyList){
        LogUtils.d(TAG, "blur >>> saveSelfPrivacyPkgnames: " + selfPrivacyList);
        mSelfPrivacyList = new ArrayList<>(selfPrivacyList);
        if (mSelfPrivacySp == null) {
            mSelfPrivacySp = mContext.getSharedPreferences(SELF_PRIVACY_PREFS_NAME, Context.MODE_PRIVATE);
        }
        SharedPreferences.Editor edit = mSelfPrivacySp.edit();
        edit.clear();
        edit.putInt(SELF_PRIVACY_COUNT_KEY, selfPrivacyList.size());
        for(int i = 0; i < selfPrivacyList.size(); i++) {
            edit.putString(i+"", selfPrivacyList.get(i));
        }
        edit.apply();
        LogUtils.d(TAG, "saveSelfPrivacyPkgnames: mSelfPrivacyList" + mSelfPrivacyList);
    }

    /**
     * Removes every normal-type entry, then adds the given packages as normal type. A null list
     * leaves the whitelist empty.
     */
    public void setSpeedUpWhiteListForRestore(List<String> list) {
        if (mSpeedUpWhiteList == null) {
            mSpeedUpWhiteList = new ArrayList<String>();
        }
        clearSpeedUpList();
        insertSpeedUpList(list);
    }

    public void unregisterCallback(Object key) {
        mCallbackMap.remove(key);
    }

    /**
     * The writer appends the saved ";"-separated names without clearing first, and marks the list
     * as loaded. The other process replaces the list with provider rows, skipping empty and
     * duplicate names; a null cursor keeps the old list.
     */
    public void updateClosedRecentBlurPkgList() {
        if (mIsRecentSettingsWriter) {
            LogUtils.i(TAG, "Recents Process - updateClosedRecentBlurPkgList");
            if (mPrivacySp == null) {
                mPrivacySp = mContext.getSharedPreferences(PRIVACY_SP_NAME, Context.MODE_PRIVATE);
            }
            String str = mPrivacySp.getString(KEY_CLOSED_PRIVACY_PKGS, "");
            if (!TextUtils.isEmpty(str)) {
                // For example, "a;b" adds a and b in that order.
                mClosedRecentBlurPkgList.addAll(Arrays.asList(str.split(";")));
                LogUtils.i(TAG, "Recents Process - updateClosedRecentBlurPkgLis,"
                        + "mClosedRecentBlurPkgList = " + mClosedRecentBlurPkgList);
            }
            mHasOccurRecentWriteClosedRecentBlurPkgList = true;
        } else {
            LogUtils.i(TAG, "Launcher Process - updateClosedRecentBlurPkgList");
            Cursor cursor = null;
            ContentResolver contentResolver = mContext.getContentResolver();
            try {
                cursor = contentResolver.query(BlurAppChangedUtils.ALL_CLOSED_RECENT_BLUR_APP_URI,
                        null, null, null, null);
                if (cursor != null) {
                    if (mClosedRecentBlurPkgList == null) {
                        mClosedRecentBlurPkgList = new ArrayList<>();
                    }
                    mClosedRecentBlurPkgList.clear();
                    while (cursor.moveToNext()) {
                        String pkg = cursor.getString(0);
                        if (!TextUtils.isEmpty(pkg) && !mClosedRecentBlurPkgList.contains(pkg)) {
                            mClosedRecentBlurPkgList.add(pkg);
                        }
                    }
                    LogUtils.d(TAG, "Launcher Process - updateClosedRecentBlurPkgList: " +
                            "mClosedRecentBlurPkgList="
                            + mClosedRecentBlurPkgList);
                } else {
                    LogUtils.w(TAG, "updateClosedRecentBlurPkgList >>> no data exists!");
                }
            } catch (Exception e) {
                LogUtils.e(TAG, "updateClosedRecentBlurPkgList >>> error!", e);
            } finally {
                if (cursor != null) {
                    try {
                        cursor.close();
                    } catch (Exception e) {
                        LogUtils.e(TAG, "close ClosedRecentBlurPkgList cursor >>> error!" + e);
                    }
                }
            }
        }
    }

    /**
     * Unified config is tried first and the bundled XML only when it returns null. If both fail,
     * mPrivacyList stays null and getPredefinedPrivacyPkgs returns an empty list.
     */
    public void updatePrivacyAppsList() {
        mPrivacyList = PrivacyAppsUtils.getConfig(mContext, "content://com.vivo.abe.unifiedconfig.provider/configs", "ControlCentre", "1", "1.0.0");
        LogUtils.d(TAG, "updatePrivacyList >>> mPrivacyList = " + mPrivacyList);
        if (mPrivacyList == null) {
            try {
                mPrivacyList = XmlFileUtils.readXmlDatas(mContext, "com.vivo.upslide_PravacyAppList.xml");
            } catch (Exception e) {
                LogUtils.e(TAG, "updatePrivacyAppsList: ", e);
            }
        }
    }

    /**
     * Same two-step source as updatePrivacyAppsList, using the menu XML fallback.
     */
    public void updateProhibitedMenus() {
        mSwitcherBlackList = BlackSwitchersUtils.getConfig(mContext, "content://com.vivo.abe.unifiedconfig.provider/configs", "ControlCentre", "1", "1.0.0");
        LogUtils.i(TAG, "updateProhibitedMenus >>> mSwitcherBlackList = " + mSwitcherBlackList);
        if (mSwitcherBlackList == null) {
            try {
                mSwitcherBlackList = XmlFileUtils.readXmlDatas(mContext, "com.vivo.upslide_PravacyMenusList.xml");
            } catch (Exception e) {
                LogUtils.e(TAG, "updateProhibitedMenus: ", e);
            }
        }
    }

    public boolean isSoftwareLockApp(String pkgName) {
        return isSoftwareLockApp(pkgName, false);
    }
    public boolean shoulBlur(String pkg, String pkg2, boolean miraCastState, String topActivity) {
        return shoulBlur(pkg, pkg2, miraCastState, topActivity, false);
    }

    /**
     * Builds the lock list from mBlurAnywayList on first use. With dual support the key is package
     * plus "|1" or "|0", so "x" with isDual true looks up "x|1"; without it, the plain package
     * name is used.
     */
    public boolean isSoftwareLockApp(String pkgName, boolean isDual) {
        if (mSoftwareLockAppsTempLockList == null) {
            mSoftwareLockAppsTempLockList = new CopyOnWriteArrayList<>(mBlurAnywayList);
        }
        if(mIsSupportCloneTaskBlur){
            return mSoftwareLockAppsTempLockList.contains(pkgName+"|"+(isDual ? "1" : "0"));
        } else{
            return mSoftwareLockAppsTempLockList.contains(pkgName);
        }
    }

    /**
     * @param topActivity 任务最上层Activity
     */
    public boolean shoulBlur(String pkg, String pkg2, boolean miraCastState, String topActivity, boolean isDual) {
        // A virtual-system match on pkg2 forces blur before any other check. Mirroring suppresses
        // only lock-based blur, so privacy blur still applies during mirroring.
        if (VirtualSystemHelper.getInstance(mContext).isVirtualSystem(pkg2)) {
            return true;
        }
        boolean isRecentsBlurApp = isRecentsBlurApp(pkg, topActivity);
        boolean isSoftwareLockApp = !miraCastState && isSoftwareLockApp(pkg, isDual);
        if (isRecentsBlurApp || isSoftwareLockApp) {
            LogUtils.d(TAG, String.format("blur >>> shouldBlur: isRecentsBlurApp=%s, isSoftwareLockApp=%s, mirroring=%s, pkgName=%s", isRecentsBlurApp, isSoftwareLockApp, miraCastState, pkg));
        }
        return isRecentsBlurApp || isSoftwareLockApp;
    }


    /**
     * Writes both switches to preferences and updates the fields at once, so isRecentsBlurApp in
     * this process sees them without a provider round trip.
     */
    public void updateRecentsSettings(boolean isPrivacySettingOn, boolean isDynamicSettingOn) {
        SharedPreferences settingSp = mContext.getSharedPreferences(PRIVACY_SETTING_SP_NAME,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settingSp.edit();
        editor.putBoolean("recent_privacy_setting", isPrivacySettingOn);
        editor.putBoolean("recent_dynamic_privacy_setting", isDynamicSettingOn).apply();

        mIsPrivacySettingOn = isPrivacySettingOn;
        mIsDynamicSettingOn = isDynamicSettingOn;
    }

    public void updateRecentsSettings() {
        // Only the writer reads these preferences, with both switches defaulting to true; the
        // other process keeps values taken from the providers.
        if (mIsRecentSettingsWriter) {
            SharedPreferences settingSp = mContext.getSharedPreferences(PRIVACY_SETTING_SP_NAME,
                    Context.MODE_PRIVATE);
            mIsPrivacySettingOn = settingSp.getBoolean("recent_privacy_setting",
                    true);
            mIsDynamicSettingOn = settingSp.getBoolean("recent_dynamic_privacy_setting",
                    true);
            mHasOccurRecentWritePrivacySetting = true;
        }
    }

    /**
     * Both methods are called on the main thread; onPrivacyListChanged has an empty default, while
     * onWhiteListChanged must be implemented.
     */
    public interface Callback {
        default void onPrivacyListChanged() {
        }

        void onWhiteListChanged();
    }
}
