/*
 * Keeps a single cached snapshot of device settings and system broadcasts that the recents code
 * asks about: child mode, keyboard layout, freeform mode, refresh rate, high-temperature
 * protection, super power saving, status bar expansion, navigation keys, provisioning and the
 * XSpace flag. getInstance builds ContentObservers whose onChange re-reads one setting into a
 * field. create() seeds those fields by calling onChange directly, registers the observers and
 * this receiver, then runs the navigation, provisioning, SystemUI meta-data and XSpace checks.
 * Getters read the cached fields without querying settings, so they return defaults until create()
 * runs. destroy() reverses the registrations, and several fields are written from background
 * threads without locking.
 */
package com.vivo.recents.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.BaseBundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Process;
import android.os.UserManager;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.ViewConfiguration;
import android.view.WindowManager;

import com.vivo.recents.compat.WindowManagerWrapper;
import com.vivo.recents.recents.model.RecentsModel;
import com.vivo.recents.recents.utils.RecentsUtils;
import com.vivo.recents.settings.XSpaceSPUtils;
import com.vivo.recents.settings.utils.MiniProgrammerUtils;
import com.vivo.recents.system.SystemPropertyUtil;
import com.vivo.recents.system.shared.system.BackgroundExecutor;
import com.vivo.recents.util.reflection.UserHandlerReflection;

/**
 * Acts as its own BroadcastReceiver: create() registers it for three actions, and onReceive turns
 * each action into a field update.
 */
public final class VivoUpdateMonitor extends BroadcastReceiver {
    public static final String ACTION_SUPER_POWER_SAVING_CHANGED = "intent.action.super_power_save_send";
    private static final String TAG = "VivoUpdateMonitor";
    private static final String LITTLE_WINDOW_HIGH_TEMP_PROTECT = "pem_little_window_high_temp_protect";
    private static final String KEYBOARD_LAYOUT = "keyboard_layout";
    private static final String SYSTEMUI_PKG = "com.android.systemui";
    public static final String VIVO_SCREEN_REFRESH_RATE_MODE = "vivo_screen_refresh_rate_mode";
    private static final int SUPPORT_SYSUI_STATE_HOME_OVERVIEW = 1;
    private static final String NAVBAR_SYSUI_INTERFACE_VERSION = "navbar.launcher.interface.version";
    private static final String NOTIFY_QSCENTER_ONE_WINDOW_SUPPORT = "notification_qscenter_one_window_support";
    private static final int VIVO_ALLOW_LITTLE_WINDOW_TEMP_MODE = 0;
    /**
     * Pixel height set by initNavKeyHeight, left at 0 when the framework dimension is missing or
     * the device has a permanent menu key.
     */
    private static int mNavKeyHeight = 0;
    /**
     * True when the navigation gesture setting reads 0, and forced false by initNavKey when the
     * navigation bar is unsupported.
     */
    private static boolean mNavKeyOn = false;

    public static final String VIVO_CHILDREN_MODE_ENABLE = "vivo_children_mode_enable";

    private final String NAVIGATION_GESTURE = "navigation_gesture_on";
    /**
     * Watched by mNavBarObserver, but only after initNavKey finds navigation bar support.
     */
    private final Uri uri = Settings.Secure.getUriFor(NAVIGATION_GESTURE);
    /**
     * Used as the default when reading the setting, so a missing value counts as gestures off and
     * navigation keys on.
     */
    private final int NAVIGATION_GESTURE_OFF = 0;

    private boolean mIsChildModeOn;
    private boolean mFreeFormModeOn;
    private boolean mIsSpsOn;
    private int mScreenRefreshRate;
    private boolean mIsHighTempProtect;
    private boolean mInMacMode = false; // Mac keyboard layout flag
    /**
     * Stays true until checkXSpaceEnable reads the stored state or the provider answers.
     */
    private boolean mIsXSpaceEnable = true;
    private ContentObserver mDeviceProvisionContentObserver;
    private boolean mIsStatusBarExpanded;
    private boolean mIsSysUINotifyQsCenterOneWindow;
    private Context mContext;

    private ContentObserver mChildModeObserver;
    private ContentObserver mKeyBoardModeObserver;
    private ContentObserver mFreeFormModeObserver;
    private ContentObserver mScreenRefreshRateObserver;
    private ContentObserver mPemObserver;
    private ContentObserver mXSpaceObserver;
    private ContentObserver mNavBarObserver;

    /**
     * Also decides whether destroy() has to unregister mNavBarObserver, since only initNavKey
     * registers it.
     */
    private static boolean mSupportNavBar;
    public static final String SECONDARY_USER_KEY = "setup_wizard_has_run";
    public static final String SYSTEM_USER_KEY = "device_provisioned";
    public static final String FREEFORM_EXTERNAL_MODE = "smartmultiwindow_freeform";
    public static final int DEVICE_PROVISIONED = 1;
    private boolean mSupportHomeOverviewState = false;
    /**
     * Holds the raw setting value, and only the value DEVICE_PROVISIONED (1) counts as
     * provisioned.
     */
    private int mDeviceProvision = 0;

    /**
     * volatile so the double-checked lock in getInstance never publishes a half-built instance.
     */
    private static volatile VivoUpdateMonitor sInstance;

    private VivoUpdateMonitor(Context context) {
        // These observers get a null Handler, so change notifications run onChange straight on the
        // thread that delivers them rather than on a looper.
        mChildModeObserver = new ContentObserver(null) {
            @Override
            public void onChange(boolean selfChange) {
                super.onChange(selfChange);
                // Only the exact string "true" turns child mode on, while a null or any other
                // value leaves it off.
                mIsChildModeOn = "true".equals(Settings.System.getString(
                        mContext.getContentResolver(), VIVO_CHILDREN_MODE_ENABLE));
                LogUtils.i(TAG, "mChildModeObserver: mIsChildModeOn=" + mIsChildModeOn);
            }
        };

        mKeyBoardModeObserver = new ContentObserver(null) {
            @Override
            public void onChange(boolean selfChange) {
                super.onChange(selfChange);
                // Mac mode means keyboard_layout equals 1, and a missing value falls back to 0,
                // which gives false.
                mInMacMode = (1 == Settings.Secure.getInt(
                        mContext.getContentResolver(),KEYBOARD_LAYOUT, 0));
                LogUtils.i(TAG, "mKeyBoardModeObserver: mInMacMode=" + mInMacMode);
            }
        };

        mFreeFormModeObserver = new ContentObserver(null) {
            @Override
            public void onChange(boolean selfChange) {
                super.onChange(selfChange);
                mFreeFormModeOn = (1 == Settings.System.getInt(
                        mContext.getContentResolver(), FREEFORM_EXTERNAL_MODE, 0));
                LogUtils.i(TAG, "mFreeFormModeObserver: mFreeFormModeOn=" + mFreeFormModeOn);
            }
        };

        mScreenRefreshRateObserver = new ContentObserver(null) {
            @Override
            public void onChange(boolean selfChange) {
                super.onChange(selfChange);
                mScreenRefreshRate = Settings.Global.getInt(
                        mContext.getContentResolver(), VIVO_SCREEN_REFRESH_RATE_MODE,0);
                LogUtils.i(TAG, "ScreenRefreshRateObserver: mScreenRefreshRate=" + mScreenRefreshRate);
            }
        };

        mPemObserver = new ContentObserver(null) {
            @Override
            public void onChange(boolean selfChange) {
                super.onChange(selfChange);
                // Any non-zero value turns protection on, so a stored 2 gives true and a missing
                // setting gives false.
                mIsHighTempProtect = (VIVO_ALLOW_LITTLE_WINDOW_TEMP_MODE != Settings.System.
                        getInt(mContext.getContentResolver(), LITTLE_WINDOW_HIGH_TEMP_PROTECT,0));
                LogUtils.d(TAG, "pemObserver: mIsHighTempProtect=" + mIsHighTempProtect);
            }
        };

        mXSpaceObserver = new ContentObserver(null) {
            @Override
            public void onChange(boolean selfChange) {
                super.onChange(selfChange);
                // Defers to getXSpaceEnable, which does the provider query on the background
                // executor.
                getXSpaceEnable();
            }
        };

        // Unlike the others, this observer posts its callbacks to the background executor's
        // handler.
        mNavBarObserver = new ContentObserver(
                UiThreadHelper.BACKGROUND_EXECUTOR.getHandler()) {
            @Override
            public void onChange(boolean isSelfChange) {
                super.onChange(isSelfChange);
                LogUtils.d(TAG, "onChange, selfChange = " + isSelfChange);
                updateNavKeyOnOff();
            }
        };

        // The observers above read mContext only when onChange runs, and that happens in create(),
        // after this assignment.
        mContext = context.getApplicationContext() != null ? context.getApplicationContext()
                : context;
    }

    /**
     * Chooses the key by user type and reads it once. If the device is not yet provisioned, it
     * registers a main-looper observer that removes itself once the value reaches 1.
     */
    private void checkDeviceProvision() {
        String name;
        if (isSystemUser()) {
            name = SYSTEM_USER_KEY;
        } else {
            // secondary users read 'setup_wizard_has_run' instead
            name = SECONDARY_USER_KEY;
        }
        updateDeviceProvision(name);
        // For example, a stored 0 registers the observer; a later change to 1 makes the callback
        // call clearDeviceProvisionContentObserver.
        if (mDeviceProvision != 1) {
            mDeviceProvisionContentObserver = new ContentObserver(
                    new Handler(Looper.getMainLooper())) {
                @Override
                public void onChange(boolean selfChange) {
                    super.onChange(selfChange);
                    updateDeviceProvision(name);
                    if (mDeviceProvision == DEVICE_PROVISIONED) {
                        clearDeviceProvisionContentObserver();
                    }
                }
            };
            // device_provisioned is read from the Global table and setup_wizard_has_run from the
            // System table, so the URI must come from the same table that updateDeviceProvision
            // reads.
            mContext.getContentResolver().registerContentObserver(
                    SYSTEM_USER_KEY.equals(name) ? Settings.Global.getUriFor(name)
                            : Settings.System.getUriFor(name),
                    false,
                    mDeviceProvisionContentObserver);
        }
        LogUtils.i(TAG, "checkDeviceProvision: name=" + name
                + ",mDeviceProvision = " + mDeviceProvision);
    }

    private boolean isSystemUser() {
        // In headless system user mode on Android 14 and above, the answer comes from
        // UserHandlerReflection.isMainUser instead of the process's own user handle.
        if (Utilities.AndroidVersion.isAtLeastU14() && UserManager.isHeadlessSystemUserMode()) {
            return UserHandlerReflection.isMainUser();
        }
        return Process.myUserHandle().isSystem();
    }

    private void updateDeviceProvision(String name) {
        mDeviceProvision = SYSTEM_USER_KEY.equals(name) ? Settings.Global.getInt(
                mContext.getContentResolver(), name, 0)
                : Settings.System.getInt(mContext.getContentResolver(), name, 0);
    }

    private void clearDeviceProvisionContentObserver() {
        if (mDeviceProvisionContentObserver != null) {
            mContext.getContentResolver().unregisterContentObserver(mDeviceProvisionContentObserver);
            mDeviceProvisionContentObserver = null;
        }
    }

    /**
     * Lets callers mark the device as provisioned from outside, dropping any pending observer.
     * Once the value is already 1, nothing happens.
     */
    public void checkAndUpdateDeviceProvision() {
        if (mDeviceProvision != DEVICE_PROVISIONED) {
            mDeviceProvision = DEVICE_PROVISIONED;
            clearDeviceProvisionContentObserver();
        }
    }

    /**
     * Reads the SystemUI package meta-data off the main thread. If the meta-data is null, both
     * flags keep their false default.
     */
    private void checkSystemUIInterfaceVersion() {
        BackgroundExecutor.get().submit(new Runnable() {
            @Override
            public void run() {
                BaseBundle metaData = RecentsUtils.getMetaData(mContext, SYSTEMUI_PKG);
                if (metaData != null) {
                    // BaseBundle.getInt returns 0 for a missing key, so an absent version gives 0
                    // >= 1, which is false.
                    mSupportHomeOverviewState =
                            metaData.getInt(NAVBAR_SYSUI_INTERFACE_VERSION)
                                    >= SUPPORT_SYSUI_STATE_HOME_OVERVIEW;
                    mIsSysUINotifyQsCenterOneWindow =
                            metaData.getInt(NOTIFY_QSCENTER_ONE_WINDOW_SUPPORT)
                                    >= SUPPORT_SYSUI_STATE_HOME_OVERVIEW;
                }
            }
        });
    }

    /**
     * Only the first call's context is used. Later calls return the existing instance and ignore
     * their argument.
     */
    public static VivoUpdateMonitor getInstance(Context context) {
        if (sInstance == null) {
            synchronized (VivoUpdateMonitor.class) {
                if (sInstance == null) {
                    sInstance = new VivoUpdateMonitor(context);
                }
            }
        }
        return sInstance;
    }

    /**
     * Uses the persisted state once XSpaceSPUtils reports it as initialised. Otherwise it falls
     * back to the asynchronous provider query.
     */
    private void checkXSpaceEnable() {
        if (!XSpaceSPUtils.getXSpaceOpendStateHasInited()) {
            getXSpaceEnable();
        } else {
            mIsXSpaceEnable = XSpaceSPUtils.getXSpaceOpendState();
        }
    }

    private void getXSpaceEnable() {
        BackgroundExecutor.get().submit(new Runnable() {
            @Override
            public void run() {
                BaseBundle bundle;
                try {
                    // Any exception from the provider call is caught below and logged, which
                    // leaves mIsXSpaceEnable unchanged.
                    bundle = mContext.getContentResolver().call(
                            Uri.parse("content://com.vivo.xspace.dataprovider"),
                            "method_xspace_func_enable", null, null);
                    if (bundle != null) {
                        // Any positive value means enabled, and a missing key reads as 0, which
                        // means disabled.
                        mIsXSpaceEnable = (bundle.getInt(
                                "xspace_state_func_enable", 0) > 0);
                        if (mIsXSpaceEnable) {
                            // Once enabled, the observer is unregistered, so later changes at that
                            // URI no longer trigger this query.
                            mContext.getContentResolver().unregisterContentObserver(mXSpaceObserver);
                        }
                        // Invalidates cached tasks so recents reloads with the new flag. The value
                        // is then persisted, so the next checkXSpaceEnable reads it instead of
                        // calling the provider.
                        RecentsModel.INSTANCE.get(mContext).invalidateTasks();
                        XSpaceSPUtils.setXspaceOpendState(mIsXSpaceEnable);
                    }
                    LogUtils.i(TAG, "checkXSpaceEnable: mIsXSpaceEnable=" + mIsXSpaceEnable);
                } catch (Exception e) {
                    LogUtils.d(TAG, "checkXSpaceEnable,error" + e);
                }
            }
        });
    }

    public int getNavKeyHeight() {
        return mNavKeyHeight;
    }

    public int getScreenRefreshRate() {
        return mScreenRefreshRate;
    }

    public void initNavKey() {
        try {
            // If the window service lookup or isSupportNavQ throws, the catch treats the
            // navigation bar as unsupported.
            int displayId = ((WindowManager)mContext.getSystemService(Context.WINDOW_SERVICE))
                    .getDefaultDisplay().getDisplayId();
            mSupportNavBar = WindowManagerWrapper.isSupportNavQ(displayId);
        } catch (Exception e) {
            LogUtils.e(TAG,"get windowManagerService failed", e);
            mSupportNavBar = false;
        }
        if (mSupportNavBar) {
            // The observer is registered first, and then the current value is read, so the field
            // is correct even before any change arrives.
            mContext.getContentResolver().registerContentObserver(uri, true, mNavBarObserver);
            updateNavKeyOnOff();
        } else {
            mNavKeyOn = false;
        }
        // The height is computed whether or not the navigation bar is supported.
        initNavKeyHeight();
    }

    public boolean isChildModeOn() {
        return mIsChildModeOn;
    }

    public boolean isDeviceProvisioned() {
        return mDeviceProvision == DEVICE_PROVISIONED;
    }

    public boolean isFreeFormModeOn() {
        return mFreeFormModeOn;
    }

    public boolean isHeightTempProtect() {
        // Reports protection only on DEVICE_XFLIP devices, the only ones where create() seeds and
        // observes mIsHighTempProtect.
        return VersionUtils.DEVICE_XFLIP && mIsHighTempProtect;
    }

    public boolean isMacMode() {
        return mInMacMode;
    }

    public boolean isNavKeyOn() {
        return mNavKeyOn;
    }

    public boolean isSpsOn() {
        return mIsSpsOn;
    }

    public boolean isStatusBarExpanded() {
        return mIsStatusBarExpanded;
    }

    public boolean isSupportHomeOverviewState() {
        return mSupportHomeOverviewState;
    }

    public boolean isXSpaceEnable() {
        return mIsXSpaceEnable;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        final String action = intent.getAction();
        // Intents with a null or empty action are dropped before logging.
        if (TextUtils.isEmpty(action)) {
            return;
        }
        LogUtils.i(TAG, "onReceive, action = " + action);
        switch (action) {
            case ACTION_SUPER_POWER_SAVING_CHANGED:
                String state = intent.getStringExtra("sps_action");
                // Only "entered" turns super power saving on, while any other or missing extra
                // turns it off.
                mIsSpsOn = "entered".equals(state);
                break;
            case "vivo.intent.action.ICON_RADUIS_CHANGE":
                handleIconRadiusChanged(context);
                break;
            case "vivo.intent.action.STATUS_BAR_STATE_CHANGED":
                handleStatusBarStateChanged(intent);
                break;
            default:
                break;
        }
    }

    private void handleIconRadiusChanged(Context context) {
        RecentsModel.INSTANCE.get(context).clearIconCache();
        MiniProgrammerUtils.getInstance(mContext).redrawAllHybridIcon();
    }

    /**
     * On R and later, when SystemUI does not advertise the one-window flag, only broadcasts tagged
     * "status_bar" count, and any tag is accepted once it does. Before R, only untagged broadcasts
     * count. For example, tag "qs" with the flag false is ignored.
     */
    private void handleStatusBarStateChanged(Intent intent) {
        if (Utilities.AndroidVersion.isAtLeastR11()) {
            if (!mIsSysUINotifyQsCenterOneWindow
                    && !TextUtils.equals("status_bar", intent.getStringExtra("tag"))) {
                return;
            }
            // Only "expand" marks the status bar expanded, and any other or missing state marks it
            // collapsed.
            mIsStatusBarExpanded = "expand".equals(intent.getStringExtra("state"));
            LogUtils.i(TAG, "handleStatusBarStateChanged - expand: "
                    + mIsStatusBarExpanded);
        } else {
            String tag = intent.getStringExtra("tag");
            if (!TextUtils.isEmpty(tag)) {
                return;
            }
            mIsStatusBarExpanded = "expand".equals(intent.getStringExtra("state"));
            LogUtils.i(TAG, "handleStatusBarStateChanged - expand: "
                    + mIsStatusBarExpanded);
        }
    }

    public void updateNavKeyOnOff() {
        // A stored 0 means gestures are off, so navigation keys are on, while a stored 1 gives
        // false.
        mNavKeyOn = Settings.Secure.getInt(
                mContext.getContentResolver(), NAVIGATION_GESTURE, NAVIGATION_GESTURE_OFF) == 0;
        LogUtils.d(TAG, "updateNavKeyOnOff, mNavKeyOn:" + mNavKeyOn);
    }

    private void initNavKeyHeight() {
        // A device with a permanent menu key gets a height of 0.
        final boolean hasMenuKey = ViewConfiguration.get(mContext).hasPermanentMenuKey();
        // getIdentifier returns 0 when the framework has no such dimension, and that also yields
        // height 0.
        final int resourceId = mContext.getResources().getIdentifier(
                "navigation_bar_height", "dimen", "android");
        mNavKeyHeight = (resourceId > 0 && !hasMenuKey)
                ? mContext.getResources().getDimensionPixelSize(resourceId) : 0;
        LogUtils.d(TAG, "mNavKeyHeight: " + mNavKeyHeight);
    }

    /**
     * Seeds each field synchronously by calling the observers' onChange before registering them,
     * so getters are valid as soon as create() returns. Super power saving starts from the system
     * property being "on".
     */
    public void create() {
        mIsSpsOn = "on".equals(SystemPropertyUtil.getProperties("sys.super_power_save", ""));
        mChildModeObserver.onChange(true);
        mKeyBoardModeObserver.onChange(true);
        mFreeFormModeObserver.onChange(true);
        mScreenRefreshRateObserver.onChange(true);

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ACTION_SUPER_POWER_SAVING_CHANGED);
        intentFilter.addAction("vivo.intent.action.ICON_RADUIS_CHANGE");
        intentFilter.addAction("vivo.intent.action.STATUS_BAR_STATE_CHANGED");
        // Registered exported so broadcasts sent by other apps, such as SystemUI, reach onReceive.
        mContext.registerReceiver(this, intentFilter, Context.RECEIVER_EXPORTED);
        mContext.getContentResolver().registerContentObserver(
                Settings.System.getUriFor(VIVO_CHILDREN_MODE_ENABLE),
                true, mChildModeObserver);

        mContext.getContentResolver().registerContentObserver(
                Settings.System.getUriFor(VivoUpdateMonitor.FREEFORM_EXTERNAL_MODE),
                true, mFreeFormModeObserver);

        mContext.getContentResolver().registerContentObserver(
                Settings.Global.getUriFor(VIVO_SCREEN_REFRESH_RATE_MODE),
                true, mScreenRefreshRateObserver);

        // The keyboard layout is watched through a literal secure-settings URI rather than
        // Settings.Secure.getUriFor.
        mContext.getContentResolver().registerContentObserver(
                Uri.parse("content://settings/secure/" + KEYBOARD_LAYOUT),
                true, mKeyBoardModeObserver);

        // The temperature observer and FlipTemperatureHelper are set up only on DEVICE_XFLIP
        // devices, and destroy() uses the same check.
        if (VersionUtils.DEVICE_XFLIP) {
            mPemObserver.onChange(true);
            mContext.getContentResolver().registerContentObserver(
                    Settings.System.getUriFor(LITTLE_WINDOW_HIGH_TEMP_PROTECT),
                    true, mPemObserver);

            FlipTemperatureHelper helper = FlipTemperatureHelper.getInstance(mContext);
            helper.create();
        }

        // A failure to register on the provider URI is swallowed, which leaves XSpace changes
        // unobserved.
        try {
            mContext.getContentResolver().registerContentObserver(
                    Uri.parse("content://com.vivo.xspace.dataprovider/key_xspace_func_enable_state"),
                    true, mXSpaceObserver);
        } catch (Exception ignored) {
        }
        // The navigation and provisioning checks finish synchronously. The SystemUI meta-data
        // check and possibly the XSpace query complete later on the background executor.
        initNavKey();
        checkDeviceProvision();
        checkSystemUIInterfaceVersion();
        checkXSpaceEnable();
    }

    /**
     * Mirrors create(): the navigation observer is removed only when mSupportNavBar is set, and
     * the XSpace observer may already have been removed by getXSpaceEnable.
     */
    public void destroy() {
        Utilities.unregisterReceiverSafely(mContext, this);
        mContext.getContentResolver().unregisterContentObserver(mChildModeObserver);
        mContext.getContentResolver().unregisterContentObserver(mFreeFormModeObserver);
        mContext.getContentResolver().unregisterContentObserver(mScreenRefreshRateObserver);
        mContext.getContentResolver().unregisterContentObserver(mKeyBoardModeObserver);
        if (VersionUtils.DEVICE_XFLIP) {
            mContext.getContentResolver().unregisterContentObserver(mPemObserver);
        }
        
        if (mSupportNavBar) {
            mContext.getContentResolver().unregisterContentObserver(mNavBarObserver);
        }
        try {
            mContext.getContentResolver().unregisterContentObserver(mXSpaceObserver);
        } catch (Exception ignored) {

        }
        // Removes the provisioning observer if provisioning was still pending.
        clearDeviceProvisionContentObserver();
    }
}
