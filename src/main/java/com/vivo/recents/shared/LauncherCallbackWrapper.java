/*
 * Connects the recents plugin to the hosting launcher. One shared instance gets the host callback,
 * the plugin context and the launcher Application through wrap. wrap also starts the plugin's
 * display, settings, accessibility, theme and reporting helpers; unwrap tears helpers down and
 * clears the three references. Each RecentsPlugin.Callback method is forwarded to the stored host
 * callback. While none is stored, before wrap or after unwrap, each method returns a fixed
 * fallback value instead. callMethod also requires the host to report a version above zero.
 */
package com.vivo.recents.shared;

import android.animation.Animator;
import android.app.Activity;
import android.app.ActivityOptions;
import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.provider.Settings;
import android.view.RemoteAnimationAdapter;
import android.view.View;

import com.android.systemui.plugins.RecentsPlugin;
import com.android.wm.shell.util.GroupedRecentTaskInfo;
import com.vivo.recents.LauncherThreadPool;
import com.vivo.recents.recents.landscape.BaseActivityManagerHelper;
import com.vivo.recents.recents.utils.KillAppManager;
import com.vivo.recents.recents.vcode.RecentsReportHelper;
import com.vivo.recents.recents.vcode.RecentsReportManager;
import com.vivo.recents.recents.vcode.RecentsSettingsObserver;
import com.vivo.recents.settings.WhiteListHelper;
import com.vivo.recents.settings.utils.MiniProgrammerUtils;
import com.vivo.recents.settings.utils.ScreenMirroringUtils;
import com.vivo.recents.settings.utils.UpgradeUtils;
import com.vivo.recents.splitwindow.VivoSplitStashStateManager;
import com.vivo.recents.system.SystemServiceUtil;
import com.vivo.recents.talkback.TalkBackManager;
import com.vivo.recents.util.CustomManager;
import com.vivo.recents.util.LogUtils;
import com.vivo.recents.util.SysUINavigationMode;
import com.vivo.recents.util.ThemeIconManagerWrapper;
import com.vivo.recents.util.VivoAnimationUtils;
import com.vivo.recents.util.VivoPemStrategyUtils;
import com.vivo.recents.util.VivoUpdateMonitor;

import java.util.HashMap;
import java.util.List;

/**
 * Implements the callback interface itself, so plugin code can hold this wrapper as its callback
 * while the host reference behind it is set by wrap and cleared by unwrap.
 */
public class LauncherCallbackWrapper implements RecentsPlugin.Callback {

    /**
     * The only instance created in this file; plugin code shares the stored host references
     * through it.
     */
    public static final LauncherCallbackWrapper LAUNCHER_CALLBACK = new LauncherCallbackWrapper();

    private static final String TAG = "LauncherCallbackWrapper";

    /**
     * Plugin package context, set by wrap and passed to KillAppManager and WhiteListHelper; null
     * before wrap and after unwrap.
     */
    private Context mPluginContext;
    /**
     * Host launcher Application, used for settings reads, helper setup and activity lifecycle
     * registration; null outside the wrap-to-unwrap window.
     */
    private Application mLauncherApplication;

    /**
     * Host-side implementation that every override delegates to. Each delegate checks it for null
     * first, which makes calls before wrap or after unwrap return a fallback instead of throwing.
     */
    private RecentsPlugin.Callback mCallback;

    /**
     * The three fields are stored before any setup step because later steps read the fields, not
     * the parameters. SystemServiceUtil.init takes mLauncherApplication and KillAppManager takes
     * both fields, so assigning them later would pass nulls. Most listeners and observers
     * registered below have a matching teardown in unwrap.
     */
    public void wrap(Context appContext, final Application launcherApplication, RecentsPlugin.Callback callback) {
        mPluginContext = appContext;
        mLauncherApplication = launcherApplication;
        mCallback = callback;
        UpgradeUtils.upgradeFromLauncher(launcherApplication);
        SystemServiceUtil.init(mLauncherApplication);
        KillAppManager.INSTANCE.get(mPluginContext).init(mLauncherApplication);
        VivoDisplayHelper.get(launcherApplication).create();
        TalkBackManager.getInstance().registerTalkbackManager(mLauncherApplication);
        VivoUpdateMonitor.getInstance(mLauncherApplication).create();
        VivoSplitStashStateManager.getInstance().registerListener();
        ScreenMirroringUtils.initIsSupportRecentMirroring(launcherApplication);
        // The same BaseActivityManagerHelper instance is registered here and removed in unwrap, so
        // it sees lifecycle events of the host's activities only in between.
        launcherApplication.registerActivityLifecycleCallbacks(BaseActivityManagerHelper.getInstance());
        RecentsSettingsObserver.getInstance().registerOnDataWorkThread();
        // The two Settings.Global reads are handed to LauncherThreadPool.run as a Runnable rather
        // than read inline on the caller of wrap.
        LauncherThreadPool.run(new Runnable() {
            @Override
            public void run() {
                // Checks the captured final parameter, not the field, so a later unwrap that
                // clears mLauncherApplication does not change this test; a null parameter only
                // logs.
                if (launcherApplication != null) {
                    // A missing key reads as the default -1, which is not 0, so network use counts
                    // as allowed unless the setting is exactly 0: values -1 and 1 give true, 0
                    // gives false.
                    RecentsReportManager.getInstance().setUserAllowInternetWork(
                            Settings.Global.getInt(launcherApplication.getContentResolver(),
                            "launcher_sensitive_behavior_network", -1) != 0);
                    // Here the default is 0 and only an exact 1 counts, so an absent setting means
                    // not provisioned: 1 gives true, while 0 or 2 give false.
                    RecentsReportManager.getInstance().setDeviceProvisioned(
                            Settings.Global.getInt(launcherApplication.getContentResolver(),
                            "device_provisioned", 0) == 1);
                } else {
                    LogUtils.e(TAG, "launcher is null");
                }
            }
        });

        // A null list from shared preferences skips the recovery step entirely; an empty but
        // non-null list is still passed on.
        final List<String> list =
                WhiteListHelper.getSelfPrivacyListFromSharedPrefs(launcherApplication);
        if (list != null) {
            WhiteListHelper.getInstance(mPluginContext, false)
                    .recoverPrivacyListFromUpSlideIfNeeded(list);
        }
        ThemeIconManagerWrapper.getInstance(launcherApplication).registerSystemFilletChangeListener();
        VivoAnimationUtils.getVivoAnimationUtils().init();
        CustomManager.getInstance(launcherApplication).registerReceiver();
        SysUINavigationMode.INSTANCE.get(launcherApplication).registerObserver();
        MiniProgrammerUtils.getInstance(launcherApplication).registerContentObservers();
    }

    /**
     * Must follow wrap: if execution reaches the lifecycle unregistration while
     * mLauncherApplication is null, that call throws NullPointerException. The fields are cleared
     * last because the teardown calls above read mLauncherApplication. Once mCallback is null,
     * every forwarding method falls back to its default.
     */
    public void unwrap(){
        TalkBackManager.getInstance().unregisterTalkBackListener(mLauncherApplication);
        VivoDisplayHelper.get(mLauncherApplication).destroy();
        VivoUpdateMonitor.getInstance(mLauncherApplication).destroy();
        VivoSplitStashStateManager.getInstance().unregisterListener();
        ScreenMirroringUtils.release();
        mLauncherApplication.unregisterActivityLifecycleCallbacks(
                BaseActivityManagerHelper.getInstance());
        RecentsSettingsObserver.getInstance().unregister();
        ThemeIconManagerWrapper.getInstance(mLauncherApplication).unregisterSystemFilletChangeListener();
        VivoAnimationUtils.getVivoAnimationUtils().unRegisterAnimationConfigObserver();
        VivoPemStrategyUtils.get(mLauncherApplication).destroy();
        CustomManager.getInstance(mLauncherApplication).destroy();
        RecentsReportHelper.getInstance(mLauncherApplication).destroy();
        MiniProgrammerUtils.getInstance(mLauncherApplication).destroy();
        mCallback = null;
        mPluginContext = null;
        mLauncherApplication = null;
    }

    /**
     * Null before wrap and after unwrap; callers that use it outside that window get null.
     */
    public Context getPluginContext() {
        return mPluginContext;
    }

    /**
     * Same lifetime as getPluginContext: set by wrap, cleared by unwrap.
     */
    public Application getLauncherApplication() {
        return mLauncherApplication;
    }

    /**
     * Returns 0 in two cases: no host callback is stored, or the host's callback class has no
     * getVersion at runtime. The second case shows up as NoSuchMethodError, not a compile error.
     * Any other value comes from the host unchanged.
     */
    @Override
    public int getVersion() {
        int version = 0;
        if (mCallback != null) {
            try {
                version = mCallback.getVersion();
            } catch (NoSuchMethodError e) {
                // 回调未实现该方法时返回 0
            }
        }
        return version;
    }

    @Override
    public void callMethod(int code, HashMap<String, Object> params) {
        // A version of 0 (no callback, or a host without getVersion) means the host cannot take
        // generic method codes, so the call is dropped after logging. A negative version from the
        // host is rejected the same way.
        if (getVersion() <= 0) {
            LogUtils.e(TAG, "call method unsupported");
            return;
        }
        // getVersion is queried a second time here only to build the log text; params is printed
        // through its toString.
        LogUtils.d(TAG, "callMethod[" + getVersion() + "]-code:" + code + ",params:" + params);
        // A positive version already implied a stored callback, but the field is read again here,
        // so this check covers it being cleared by unwrap in between.
        if (mCallback != null) {
            mCallback.callMethod(code, params);
        }
    }

    @Override
    public int getTouchRotation() {
        // 0 is the fallback rotation when no host is attached.
        return mCallback != null ? mCallback.getTouchRotation() : 0;
    }

    /**
     * All six arguments pass through unchanged; without a host no launch callback is registered.
     */
    @Override
    public void registerAppLaunchCallback(View v, GroupedRecentTaskInfo groupedTaskInfo,
            float iconLoc, boolean useIconAnim, boolean looseMainApp, boolean mainAppLaunched) {
        if (mCallback != null) {
            mCallback.registerAppLaunchCallback(v, groupedTaskInfo, iconLoc, useIconAnim,
                    looseMainApp, mainAppLaunched);
        }
    }

    @Override
    public void registerAppLaunchCallbackFromRecentForAppDetail() {
        if (mCallback != null) {
            mCallback.registerAppLaunchCallbackFromRecentForAppDetail();
        }
    }

    @Override
    public void unregisterAppLaunchCallback() {
        if (mCallback != null) {
            mCallback.unregisterAppLaunchCallback();
        }
    }

    @Override
    public void stopAppTransitionAnimation() {
        if (mCallback != null) {
            mCallback.stopAppTransitionAnimation();
        }
    }

    @Override
    public boolean isNavBarWhiteStyle(){
        // Boolean style queries in this class fall back to false with no host, so an unattached
        // wrapper reports no white nav bar.
        return mCallback != null ? mCallback.isNavBarWhiteStyle() : false;
    }

    @Override
    public boolean isStatusBarWhiteStyle(){
        return mCallback != null ? mCallback.isStatusBarWhiteStyle() : false;
    }

    @Override
    public boolean isInHiboard(){
        return mCallback != null ? mCallback.isInHiboard() : false;
    }

    @Override
    public boolean isAppInstalling(String pkg) {
        if (mCallback != null) {
            return mCallback.isAppInstalling(pkg);
        }
        return false;
    }

    @Override
    public boolean isOutOfTimeApp(String pkg) {
        return mCallback != null ? mCallback.isOutOfTimeApp(pkg) : false;
    }

    @Override
    public boolean useWallpaperOnlyBlur() {
        return mCallback != null ? mCallback.useWallpaperOnlyBlur() : false;
    }

    @Override
    public boolean supportSmartWindow(String packageName) {
        return mCallback != null ? mCallback.supportSmartWindow(packageName) : false;
    }

    @Override
    public Drawable getBlurDrawable() {
        // Null without a host, so callers must handle a missing blur drawable.
        return mCallback != null ? mCallback.getBlurDrawable() : null;
    }

    @Override
    public void showBlurView() {
        if (mCallback != null) {
            mCallback.showBlurView();
        }
    }

    @Override
    public void showBlurView(boolean showRecentsView) {
        if (mCallback != null) {
            mCallback.showBlurView(showRecentsView);
        }
    }

    @Override
    public Animator dismissBlurView(boolean overview, int duration) {
        // Returns the host's animator, or null when unattached, so callers that start the returned
        // Animator need a null check.
        return mCallback != null ? mCallback.dismissBlurView(overview, duration) : null;
    }

    @Override
    public void showBlurViewVirtualRecentsView() {
        if (mCallback != null) {
            mCallback.showBlurViewVirtualRecentsView();
        }
    }

    @Override
    public Animator dismissBlurViewVirtualRecentsView(boolean overview, int duration) {
        return mCallback != null ? mCallback.dismissBlurViewVirtualRecentsView(overview, duration) : null;
    }

    @Override
    public ActivityOptions getActivityLaunchOptions(View v, boolean isSmartWindow) {
        // Unlike getAppOpenActivityOptions, this falls back to ActivityOptions.makeBasic(), a
        // non-null options object without a custom animation, so a launch can still go ahead
        // without a host.
        return mCallback != null ? mCallback.getActivityLaunchOptions(v,isSmartWindow) : ActivityOptions.makeBasic();
    }

    @Override
    public void alphaGestureBar(float alpha) {
        if (mCallback != null) {
            mCallback.alphaGestureBar(alpha);
        }
    }

    @Override
    public Object createLauncherSpringAnimatorToHome(Runnable updateRunnable) {
        // Declared as Object, so callers cast the host's animator themselves; null when
        // unattached.
        return mCallback != null ? mCallback.createLauncherSpringAnimatorToHome(updateRunnable) : null;
    }

    @Override
    public boolean goingToLauncher() {
        // The fallback here is true, the reverse of the other boolean queries: with no host,
        // callers treat the transition as going to the launcher.
        return mCallback != null ? mCallback.goingToLauncher() : true;
    }

    @Override
    public void scaleLauncher(float scale) {
        if (mCallback != null) {
            mCallback.scaleLauncher(scale);
        }
    }

    @Override
    public void recoverLauncher() {
        if (mCallback != null) {
            mCallback.recoverLauncher();
        }
    }

    @Override
    public void showLauncher() {
        if (mCallback != null) {
            mCallback.showLauncher();
        }
    }

    @Override
    public float getLauncherScale() {
        // Returns 0f rather than an identity scale of 1f when unattached.
        return mCallback != null ? mCallback.getLauncherScale() : 0f;
    }

    @Override
    public void setDragLayerHardwareLayerEnabled(boolean enabled) {
        if (mCallback != null) {
            mCallback.setDragLayerHardwareLayerEnabled(enabled);
        }
    }

    @Override
    public boolean checkLauncherState(int... states) {
        // The varargs array is forwarded as it is; with no host every state check answers false,
        // whatever states are passed.
        return mCallback != null ? mCallback.checkLauncherState(states) : false;
    }

    @Override
    public void onDoubleGestureEvent(int swipeUp, int swipeDown, boolean rightTop) {
        if (mCallback != null) {
            mCallback.onDoubleGestureEvent(swipeUp, swipeDown, rightTop);
        }
    }

    @Override
    public void setAnimationCanceled(boolean canceled, String reason) {
        if (mCallback != null) {
            mCallback.setAnimationCanceled(canceled, reason);
        }
    }

    @Override
    public int getAnimationLevel() {
        // 1 is the fallback animation level without a host, unlike the 0 used by getTouchRotation
        // and getVersion.
        return mCallback != null ? mCallback.getAnimationLevel() : 1;
    }

    @Override
    public boolean isRecentsAnimSimple() {
        return mCallback != null ? mCallback.isRecentsAnimSimple() : false;
    }

    @Override
    public Bitmap getWallpaperBitmapCache(int portraitWidth, int landWidth, float wallpaperOffset) {
        // Both widths and the offset go straight to the host; null when unattached, so no cached
        // wallpaper is available.
        return mCallback != null ? mCallback.getWallpaperBitmapCache(portraitWidth, landWidth, wallpaperOffset) : null;
    }

    @Override
    public void restoreDemonstrateAnim() {
        if (mCallback != null) {
            mCallback.restoreDemonstrateAnim();
        }
    }

    @Override
    public RemoteAnimationAdapter createRemoteAnimationAdapter(long fromTask, long targetTask,
            boolean startAnimation, String packageName) {
        // Null without a host, so no remote animation adapter exists for the switch between the
        // two task ids.
        return mCallback != null ? mCallback.createRemoteAnimationAdapter(fromTask, targetTask,
                startAnimation, packageName) : null;
    }

    @Override
    public ActivityOptions getAppOpenActivityOptions(long fromTask, long targetTask,
            boolean useDefaultAnim, String packageName, String className) {
        // Falls back to null, not to basic options as getActivityLaunchOptions does, so callers
        // must handle a missing options object.
        return mCallback != null ? mCallback.getAppOpenActivityOptions(fromTask, targetTask,
                useDefaultAnim, packageName, className) : null;
    }

    @Override
    public void hideStatusBar() {
        if (mCallback != null) {
            mCallback.hideStatusBar();
        }
    }

    @Override
    public void showStatusBar() {
        if (mCallback != null) {
            mCallback.showStatusBar();
        }
    }

    @Override
    public boolean isSupportDynamicBlur() {
        return mCallback != null ? mCallback.isSupportDynamicBlur() : false;
    }

    @Override
    public void onRecentsViewStartHome() {
        if (mCallback != null) {
            mCallback.onRecentsViewStartHome();
        }
    }

    @Override
    public void runTaskAfterLauncherResumed(final Runnable task) {
        if (mCallback != null) {
            mCallback.runTaskAfterLauncherResumed(task);
        }
    }
    @Override
    public boolean isLaunchAppAnimationRunning() {
        return mCallback != null ? mCallback.isLaunchAppAnimationRunning() : false;
    }

    @Override
    public void recentsActivityStartHome() {
        if (mCallback != null) {
            mCallback.recentsActivityStartHome();
        }
    }

    @Override
    public boolean isOpeningLandscapeApp() {
        return mCallback != null ? mCallback.isOpeningLandscapeApp() : false;
    }

    /**
     * Like runTaskAfterLauncherResumed, an unattached wrapper drops the task without running it.
     */
    @Override
    public void runTaskAfterLauncherOpenAnimation(final Runnable task) {
        if (mCallback != null) {
            mCallback.runTaskAfterLauncherOpenAnimation(task);
        }
    }

    @Override
    public Bitmap getRectangleMask() {
        return mCallback != null ? mCallback.getRectangleMask() : null;
    }

    @Override
    public boolean isIconStyleMellow(){
        return mCallback != null ? mCallback.isIconStyleMellow() : false;
    }

    @Override
    public Bitmap getOriginalInternalThemeIcon(Bitmap icon) {
        // Null without a host, not the input icon, so callers must keep their own copy if they
        // need a fallback.
        return mCallback != null ? mCallback.getOriginalInternalThemeIcon(icon) : null;
    }

    @Override
    public void releaseOverviewInterface(){
        if (mCallback != null) {
            mCallback.releaseOverviewInterface();
        }
    }

    @Override
    public void onRecentsVisibilityChanged(boolean visible) {
        if (mCallback != null) {
            mCallback.onRecentsVisibilityChanged(visible);
        }
    }

    @Override
    public boolean isAppOpenOrCloseAnimationRunning() {
        return mCallback != null ? mCallback.isAppOpenOrCloseAnimationRunning() : false;
    }

    @Override
    public Bitmap getLauncherSnapshot() {
        return mCallback != null ? mCallback.getLauncherSnapshot() : null;
    }

    @Override
    public void onRecentsToHomeAnimationStart() {
        if (mCallback != null) {
            mCallback.onRecentsToHomeAnimationStart();
        }
    }

    @Override
    public void onRecentsToHomeAnimationEnd() {
        if (mCallback != null) {
            mCallback.onRecentsToHomeAnimationEnd();
        }
    }

    @Override
    public boolean isAppLaunchAnimHasBreak() {
        return mCallback != null ? mCallback.isAppLaunchAnimHasBreak() : false;
    }

    @Override
    public void setRecentsAnimationRunning(boolean running, boolean isDemonstrateTaskAnim){
        if (mCallback != null) {
            mCallback.setRecentsAnimationRunning(running, isDemonstrateTaskAnim);
        }
    }

    @Override
    public void isGestureToHomeAnimationRunning() {
        if (mCallback != null) {
            mCallback.isGestureToHomeAnimationRunning();
        }
    }

    @Override
    public void performBlurAnimation(boolean forward) {
        if (mCallback != null) {
            mCallback.performBlurAnimation(forward);
        }
    }

    @Override
    public boolean isAppOpenWindowAnimationRunning() {
        // The && form gives the same result as the ternary-to-false form used elsewhere: false
        // when unattached, otherwise the host's answer.
        return mCallback != null && mCallback.isAppOpenWindowAnimationRunning();
    }

    @Override
    public void onRecentsScrollStart() {
        if (mCallback != null) {
            mCallback.onRecentsScrollStart();
        }
    }

    @Override
    public void onRecentsScrollEnd() {
        if (mCallback != null) {
            mCallback.onRecentsScrollEnd();
        }
    }

    @Override
    public void manualHandleDynamicClock(boolean show){
        if (mCallback != null) {
            mCallback.manualHandleDynamicClock(show);
        }
    }

    @Override
    public boolean isHandlingRecentsAnimation(){
        return mCallback != null && mCallback.isHandlingRecentsAnimation();
    }

    /**
     * A display-change callback added without a host is discarded and will never be invoked.
     */
    @Override
    public void addOnDisplayChangeCallbacks(Runnable callback){
        if (mCallback != null) {
            mCallback.addOnDisplayChangeCallbacks(callback);
        }
    }

    /**
     * Likewise, a finish callback added while unattached never runs.
     */
    @Override
    public void addRecentsAnimationFinishCallback(Runnable task){
        if (mCallback != null) {
            mCallback.addRecentsAnimationFinishCallback(task);
        }
    }

    /**
     * Priority and expected duration pass unchanged; no boost is requested when unattached.
     */
    @Override
    public void boostForLaunchTask(int priority, int expectedDuration) {
        if (mCallback != null) {
            mCallback.boostForLaunchTask(priority, expectedDuration);
        }
    }
    @Override
    public void endAppToRecentsAnim(){
        if (mCallback != null) {
            mCallback.endAppToRecentsAnim();
        }
    }

    /**
     * The activity, theme flag and package go to the host; without one nothing happens.
     */
    @Override
    public void changeStatusBarColor(Activity activity, boolean isWhiteTheme, String packageName) {
        if (mCallback != null) {
            mCallback.changeStatusBarColor(activity, isWhiteTheme, packageName);
        }
    }

    @Override
    public void changeNavigationBarColor(Activity activity, boolean isWhiteTheme, String packageName) {
        if (mCallback != null) {
            mCallback.changeNavigationBarColor(activity, isWhiteTheme, packageName);
        }
    }

    @Override
    public boolean isAppToOverviewAnimating() {
        if (mCallback != null) {
            return mCallback.isAppToOverviewAnimating();
        }
        return false;
    }

    @Override
    public boolean isWallpaperWhiteStyle() {
        return mCallback != null && mCallback.isWallpaperWhiteStyle();
    }

    @Override
    public boolean isAppToAppAnimationRunning() {
        return mCallback != null && mCallback.isAppToAppAnimationRunning();
    }

    @Override
    public void cancelRecentsAnimationTimeoutTask(String tag, Object token) {
        if (mCallback != null) {
            mCallback.cancelRecentsAnimationTimeoutTask(tag, token);
        }
    }

    /**
     * Without a host the runnable is neither scheduled nor run, and the cancel method above does
     * nothing either.
     */
    @Override
    public void schedulingRecentsAnimationTimeoutTask(String tag, Runnable runnable, Object token, long delay) {
        if (mCallback != null) {
            mCallback.schedulingRecentsAnimationTimeoutTask(tag, runnable, token, delay);
        }
    }

    @Override
    public void runAfterDemonstrateAnim(boolean animating) {
        if (mCallback != null) {
            mCallback.runAfterDemonstrateAnim(animating);
        }
    }

    /**
     * The flag is forwarded as it is; no host means the notice of fully entering recents is lost.
     */
    @Override
    public void onEnterRecentsCompletelyCallback(boolean isDemonstrate) {
        if (mCallback != null) {
            mCallback.onEnterRecentsCompletelyCallback(isDemonstrate);
        }
    }

    @Override
    public boolean isRecentsAnimationRunning() {
        // False when unattached, like the other running-state queries in this class.
        return mCallback != null && mCallback.isRecentsAnimationRunning();
    }
}
