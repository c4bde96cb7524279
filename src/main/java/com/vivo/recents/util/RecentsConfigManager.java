/*
 * Lazily created singleton that caches the screen size, product model and RAM size, plus several
 * animation and display settings. The constructor picks a Context, reads each value and registers
 * one ContentObserver on the relevant Settings URIs. That observer runs on a background handler
 * and reloads only the value whose key appears in the changed URI. Getters return the cached
 * fields, so they reflect settings as of the last callback. The RAM checks are static and share
 * one lazily computed gigabyte count.
 */
package com.vivo.recents.util;

import android.content.ContentResolver;
import android.content.Context;
import android.content.res.Configuration;
import android.database.ContentObserver;
import android.net.Uri;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Window;
import android.view.WindowManager;

import com.vivo.recents.AllActivityManger;
import com.vivo.recents.RecentsApplication;
import com.vivo.recents.fold.FoldStateManager;
import com.vivo.recents.shared.LauncherCallbackWrapper;
import com.vivo.recents.system.SystemPropertyUtil;

import java.io.BufferedReader;
import java.io.FileReader;

public class RecentsConfigManager {
    private static final String ATTR_REGISTER_ANIM = "registeranimation";
    private static final String DEFAULT_LAUNCHER_CONFIG_PATH = "/system/etc/launcher/preconfig.xml";
    private static final String DEFAULT_LAUNCHER_LOCAL_CONFIG_PATH = "/xml/default_preconfig.xml";
    public static final int HOME_STRATEGY_COMFORT = 3;
    public static final int HOME_STRATEGY_DEFAULT = 2;
    /**
     * Same value as HOME_STRATEGY_DEFAULT; 2 is also the default used when the strategy setting is
     * absent.
     */
    public static final int HOME_STRATEGY_MEDIUM = 2;
    public static final int HOME_STRATEGY_NO_ANIMATION = 0;
    public static final int HOME_STRATEGY_QUICK = 1;
    private static final String OEM_LAUNCHER_CONFIG_PATH = "/oem/etc/launcher/preconfig.xml";
    private static final String OEM_MULTI_USER_MODE_CONFIG_PATH = "/oem/etc/launcher/subuser_preconfig.xml";
    private static final String SUPPORT_APP_ANIMATION_WINDOW = "support_app_animation_window";
    private static final String TAG = "RecentsConfigManager";
    private static final String TAG_REGISTER_ANIM = "registeranimation";
    private static final String URI_ENHANCED_DYNAMIC_EFFECTS = "enhanced_dynamic_effects";
    private static final String URI_ENTER_EXIT_APP_ANIMATION = "enter_exit_app_animation";
    private static final String URI_NIGHT_MODE_ENABLE = "vivo_nightmode_used";
    private static final String URI_REDUCE_DYNAMIC_EFFECTS = "reduced_dynamic_effects";
    private static final String URI_REGISTER_ANIM = "vivo_register_animation";
    private static String VGC_LAUNCHER_PATH = "launcher_file_path";
    /**
     * volatile so the double-checked locking in getInstance publishes a fully constructed
     * instance.
     */
    private static volatile RecentsConfigManager sInstance;
    /**
     * 0 means not yet computed. If /proc/meminfo cannot be read, the count stays 0 and is
     * recomputed on each check.
     */
    private static int mTotalRamValueGb;
    private boolean mEnhanceDynamicEnabled;
    private int mEnterExitAppAnimationStrategy;
    private Context mContext;
    private boolean mIsSupportThemeMultiScreen;
    private String mLauncherPreconfig;
    /**
     * Starts at -1, so a first request for color -1 is skipped as already applied.
     */
    private int mNavBarColor;
    /**
     * -1 means not loaded yet; after loading it holds 0 or 1.
     */
    private int mNightMode = -1;
    private boolean mRegisterAnimation;
    private int mScreenHeight;
    private int mScreenWidth;
    private final ContentObserver mSettingChangeObserver;
    private String mTelModel;
    
    public boolean onConfigChange(Configuration newConfig, Context context) {
        return onConfigChange(newConfig, context, false);
    }
    
    /**
     * The result comes from FoldStateManager after the new configuration is mapped to a fold
     * state.
     */
    public boolean onConfigChange(Configuration newConfig, Context context, boolean ignoreFold) {
        AllActivityManger.getInstance().getLauncherActivity();
        int foldState = FoldStateManager.getInstance().getFoldStateByConfig(newConfig);
        return FoldStateManager.getInstance().onConfigChange(foldState);
    }

    // Reads the MemTotal value (in kB) from /proc/meminfo, 0 on failure.
    private static int getMemTotalSize() {
        FileReader fileReader = null;
        int memTotalSize = 0;
        BufferedReader bufferedReader = null;
        try {
            fileReader = new FileReader("/proc/meminfo");
            bufferedReader = new BufferedReader(fileReader, 4096);
            String readLine;
            // Stops at the first line containing MemTotal or at end of file. At end of file
            // readLine is null, which TextUtils.isEmpty treats as empty, leaving 0.
            do {
                readLine = bufferedReader.readLine();
                if (readLine == null) {
                    break;
                }
            } while (!readLine.contains("MemTotal"));
            bufferedReader.close();
            if (!TextUtils.isEmpty(readLine)) {
                // For example "MemTotal:  7845364 kB" splits into ["MemTotal:", "7845364", "kB"],
                // and index 1 is parsed. Text that is not a number throws, and the catch leaves 0.
                String[] split = readLine.split("\\s+");
                if (split.length > 1) {
                    memTotalSize = Integer.valueOf(split[1]);
                }
            }
        } catch (Exception e) {
            LogUtils.e(TAG, "", e);
        } finally {
            try {
                if (fileReader != null) {
                    fileReader.close();
                }
                if (bufferedReader != null) {
                    bufferedReader.close();
                }
            } catch (Exception e) {
                LogUtils.e(TAG, "getMemTotalSize fail!! ", e);
            }
        }
        return memTotalSize;
    }

    private RecentsConfigManager() {
        Context rightContext;
        this.mTelModel = null;
        this.mEnhanceDynamicEnabled = true;
        this.mNavBarColor = -1;
        this.mRegisterAnimation = false;
        this.mLauncherPreconfig = null;
        this.mEnterExitAppAnimationStrategy = 2;
        // Built before the settings are read because initConfigBySystemSettings registers this
        // final observer.
        this.mSettingChangeObserver = new ContentObserver(UiThreadHelper.BACKGROUND_EXECUTOR.getHandler()) {
            @Override 
            public void onChange(boolean selfChange, Uri uri) {
                super.onChange(selfChange, uri);
                String uri2 = uri.toString();
                LogUtils.d(RecentsConfigManager.TAG, "settingChangeObserver-onChange uriStr: " + uri2);
                if (uri2 != null) {
                    // Matching uses contains on the full URI string, and each branch reloads only
                    // its own cached value.
                    if (uri2.contains("enhanced_dynamic_effects") || uri2.contains("reduced_dynamic_effects")) {
                        RecentsConfigManager.this.loadEnhanceDynamicConfig();
                    } else if (uri2.contains("vivo_nightmode_used")) {
                        RecentsConfigManager.this.loadNightModeChange();
                    } else if (uri2.contains("enter_exit_app_animation")) {
                        RecentsConfigManager.this.loadEnterExitAppAnimationStrategy();
                    } else if (uri2.contains(RecentsConfigManager.URI_REGISTER_ANIM)) {
                        RecentsConfigManager.this.mRegisterAnimation = RecentsConfigManager.this.getRegisterAnimFromContentObserver();
                    }
                }
            }
        };
        // Every init step below reads mContext, so it must be assigned first. If the chosen source
        // returns null, the later getContentResolver calls fail. Night mode is not read here;
        // isNightMode loads it on first use.
        if (RecentsApplication.isPluginProgress()) {
            rightContext = RecentsApplication.getRightContext();
        } else {
            rightContext = LauncherCallbackWrapper.LAUNCHER_CALLBACK.getLauncherApplication();
        }
        this.mContext = rightContext;
        initScreenWidthHeight();
        initSystemProperties();
        initConfigBySystemSettings();
        loadEnhanceDynamicConfig();
        loadEnterExitAppAnimationStrategy();
        this.mIsSupportThemeMultiScreen = Utilities.isSupportThemeMultiScreen();
        this.mRegisterAnimation = getRegisterAnimFromContentObserver();
    }

    public static RecentsConfigManager getInstance() {
        // The unsynchronized first check avoids locking once the instance exists; the second check
        // stops two threads that both saw null from each building one.
        if (sInstance == null) {
            synchronized (RecentsConfigManager.class) {
                if (sInstance == null) {
                    sInstance = new RecentsConfigManager();
                }
            }
        }
        return sInstance;
    }

    private boolean getRegisterAnimFromContentObserver() {
        // A Secure setting, unlike the others, read with default 0, so only the value 1 enables
        // it.
        int settings = Settings.Secure.getInt(this.mContext.getContentResolver(), URI_REGISTER_ANIM, 0);
        LogUtils.d(TAG, "  RecentsConfigManager  supportValue = " + settings);
        return settings == 1;
    }

    private void initScreenWidthHeight() {
        WindowManager wm;
        DisplayMetrics dm = new DisplayMetrics();
        if (this.mContext != null) {
            wm = (WindowManager) this.mContext.getSystemService("window");
            if (wm != null) {
                wm.getDefaultDisplay().getRealMetrics(dm);
            } else {
                LogUtils.d(TAG, " initScreenWidthHeight  WindowManager is null");
            }
        } else {
            LogUtils.d(TAG, " initScreenWidthHeight  mContext is null");
        }
        // If the context or WindowManager is null, the metrics stay zeroed and both sizes are 0.
        this.mScreenWidth = dm.widthPixels;
        this.mScreenHeight = dm.heightPixels;
        // Keeps the width as the shorter side in either orientation, for example 2400 x 1080
        // becomes width 1080 and height 2400.
        if (this.mScreenWidth > this.mScreenHeight) {
            int i = this.mScreenWidth;
            this.mScreenWidth = this.mScreenHeight;
            this.mScreenHeight = i;
        }
    }

    private void initSystemProperties() {
        this.mTelModel = SystemPropertyUtil.getProperties("ro.product.model.bbk", "unknown");
    }

    public static boolean isMem3GPhone() {
        if (mTotalRamValueGb == 0) {
            // MemTotal is in kB, and 1048576 kB is one gigabyte. For example 7845364 kB / 1048576
            // is about 7.48, which rounds up to 8, so this returns false. Each of the three checks
            // fills the same shared count.
            mTotalRamValueGb = (int) Math.ceil((double) (((float) Long.valueOf(getMemTotalSize()).longValue()) / 1048576.0f));
        }
        return mTotalRamValueGb <= 3;
    }

    public static boolean isRamLess6G() {
        if (mTotalRamValueGb == 0) {
            mTotalRamValueGb = (int) Math.ceil((double) (((float) Long.valueOf(getMemTotalSize()).longValue()) / 1048576.0f));
        }
        return mTotalRamValueGb < 6;
    }

    public static boolean isRamLess8G() {
        if (mTotalRamValueGb == 0) {
            mTotalRamValueGb = (int) Math.ceil((double) (((float) Long.valueOf(getMemTotalSize()).longValue()) / 1048576.0f));
        }
        // Uses <= 8, so the 8 GB example above returns true.
        return mTotalRamValueGb <= 8;
    }

    private void loadEnhanceDynamicConfig() {
        ContentResolver resolver = this.mContext.getContentResolver();
        // On projects where isFirstRom13Project is true, only the reduce setting decides.
        if (Utilities.isFirstRom13Project()) {
            boolean enabled = true;
            if (Settings.System.getInt(resolver, URI_REDUCE_DYNAMIC_EFFECTS, 0) == 1) {
                enabled = false;
            }
            this.mEnhanceDynamicEnabled = enabled;
            return;
        }
        // Both conditions must hold: enhanced (default 1) equals 1 and reduce (default 0) is not
        // 1. For example enhanced 1 with reduce 1 gives false.
        this.mEnhanceDynamicEnabled = Settings.System.getInt(resolver, URI_ENHANCED_DYNAMIC_EFFECTS, 1) == 1
                && Settings.System.getInt(resolver, URI_REDUCE_DYNAMIC_EFFECTS, 0) != 1;
    }

    private void loadEnterExitAppAnimationStrategy() {
        this.mEnterExitAppAnimationStrategy = Settings.System.getInt(this.mContext.getContentResolver(), URI_ENTER_EXIT_APP_ANIMATION, 2);
        LogUtils.d(TAG, "loadEnterExitAppAnimationStrategy:" + this.mEnterExitAppAnimationStrategy);
    }

    private void unregisterContentObserver() {
        ContentResolver resolver = this.mContext.getContentResolver();
        try {
            resolver.unregisterContentObserver(this.mSettingChangeObserver);
        } catch (Exception e) {
            LogUtils.d(TAG, "unregister-mSettingChangeObserver exception: " + e);
        }
    }

    public int getScreenHeight() {
        return this.mScreenHeight;
    }

    public String getTelModel() {
        return this.mTelModel;
    }

    public void initConfigBySystemSettings() {
        // Unregisters first so that calling this again does not add the observer twice.
        unregisterContentObserver();
        ContentResolver resolver = this.mContext.getContentResolver();
        Uri uri;
        // The enhanced URI is watched only where loadEnhanceDynamicConfig reads that setting.
        if (!Utilities.isFirstRom13Project()) {
            uri = Settings.System.getUriFor("enhanced_dynamic_effects");
            loadEnhanceDynamicConfig();
            resolver.registerContentObserver(uri, true, this.mSettingChangeObserver);
        }
        uri = Settings.System.getUriFor(URI_REDUCE_DYNAMIC_EFFECTS);
        if (Utilities.isFirstRom13Project()) {
            loadEnhanceDynamicConfig();
        }
        resolver.registerContentObserver(uri, true, this.mSettingChangeObserver);
        resolver.registerContentObserver(Settings.System.getUriFor("vivo_nightmode_used"), true, this.mSettingChangeObserver);
        resolver.registerContentObserver(Settings.System.getUriFor(URI_ENTER_EXIT_APP_ANIMATION), true, this.mSettingChangeObserver);
        resolver.registerContentObserver(Settings.Secure.getUriFor(URI_REGISTER_ANIM), true, this.mSettingChangeObserver);
    }

    public boolean isEnhanceDynamicEnabled() {
        return this.mEnhanceDynamicEnabled;
    }

    public boolean isNightMode() {
        if (this.mNightMode == -1) {
            loadNightModeChange();
        }
        return this.mNightMode == 1;
    }

    public boolean isNoAnimationStrategy() {
        // True when the strategy is 0 or the animator duration scale is 0, even if the strategy
        // setting is nonzero.
        return this.mEnterExitAppAnimationStrategy == 0 || VivoAnimationUtils.getVivoAnimationUtils().getAnimatorDurationScale() == 0.0f;
    }

    public boolean isSupportBlur() {
        // If the RAM count stays 0 because /proc/meminfo could not be read, 0 <= 3 makes this
        // return false.
        if (isMem3GPhone()) {
            return false;
        }
        return true;
    }

    public boolean isSupportRegisterAnim() {
        LogUtils.d(TAG, " isSupportRegisterAnim:  == " + this.mRegisterAnimation);
        return this.mRegisterAnimation;
    }

    public boolean isSupportThemeMultiScreen() {
        return this.mIsSupportThemeMultiScreen;
    }

    public void loadNightModeChange() {
        boolean nightModeUsed = true;
        int nightMode = 0;
        // Only a stored value of exactly 1 counts as night mode; any other value gives 0.
        if (Settings.System.getInt(this.mContext.getContentResolver(), "vivo_nightmode_used", 0) != 1) {
            nightModeUsed = false;
        }
        if (nightModeUsed) {
            nightMode = 1;
        }
        this.mNightMode = nightMode;
    }

    public void updateLauncherNavigationBarColor(Window mWindow, int navBarColor) {
        // The last applied color is stored on the singleton, not per window. A different window
        // asked for the same color is therefore left unchanged.
        if (this.mNavBarColor != navBarColor) {
            mWindow.setNavigationBarColor(navBarColor);
            this.mNavBarColor = navBarColor;
        }
    }
}
