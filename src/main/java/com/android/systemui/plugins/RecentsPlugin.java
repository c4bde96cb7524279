/*
 * Defines the two-way contract for the recents plugin. The ProvidesInterface annotation publishes
 * ACTION and VERSION. The caller then passes SystemUI proxies through setProxy and its own
 * Callback through create, and drives the plugin with activity lifecycle, task list, layout and
 * animation calls until destroy. Callback works in the other direction: through it the plugin
 * queries and changes launcher, status bar, blur and remote-animation state on the caller's side.
 * Both directions also offer callMethod, which takes an int code and a HashMap of named
 * parameters, for calls that have no typed method.
 */
package com.android.systemui.plugins;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.app.Activity;
import android.app.ActivityOptions;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.IBinder;
import android.view.KeyEvent;
import android.view.RemoteAnimationAdapter;
import android.view.RemoteAnimationTarget;
import android.view.View;

import androidx.annotation.Nullable;

import com.android.systemui.plugins.annotations.ProvidesInterface;
import com.android.systemui.shared.recents.ISystemUiProxy;
import com.android.wm.shell.recents.IRecentTasks;
import com.android.wm.shell.splitscreen.ISplitScreen;
import com.android.wm.shell.util.GroupedRecentTaskInfo;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.function.BiConsumer;
import java.util.function.Consumer;

/**
 *  Recents 插件化接口定义类
 */
@ProvidesInterface(action = RecentsPlugin.ACTION, version = RecentsPlugin.VERSION)
public interface RecentsPlugin extends Plugin {
    /**
     * ACTION and VERSION are compile-time constants because the annotation on this interface reads
     * them; changing either one changes what the interface advertises.
     */
    String ACTION = "com.vivo.recents.action.PLUGIN_RECENTS";
    int VERSION = 1;

    /**
     * 传入下列SystemUI 接口，方便Card模块进行调用
     */
    void setProxy(ISystemUiProxy sysUiProxy, ISplitScreen splitScreenApi,
            IRecentTasks recentTasksApi);
    /**
     * 传入下列SystemUI 接口，方便Card模块进行调用
     * 初始化并传入 Token
     */
    void setProxy(ISystemUiProxy sysUiProxy, ISplitScreen splitScreenApi,
            IRecentTasks recentTasksApi, IBinder iFromPlugin);

    /**
     * callBack interface
     */
    interface Callback {
        /**
         * add OnDisplayChange Callbacks for plugin to save
         * 增加Display change的回调，以便插件内部保存当前的Context相关对象
         */
        void addOnDisplayChangeCallbacks(Runnable onDisplayChange);

        /**
         * 添加 Recents 动画结束回调
         */
        void addRecentsAnimationFinishCallback(Runnable recentsAnimationFinish);

        void alphaGestureBar(float alpha);

        void boostForLaunchTask(int taskId, int duration);

        /**
         * Generic channel from the plugin to the caller: the int picks the action and the HashMap
         * carries its named arguments, so a new action needs no new method here.
         */
        void callMethod(int methodCode, HashMap<String, Object> params);

        /**
         * Identifies the timeout task by the same tag and token that are passed to
         * schedulingRecentsAnimationTimeoutTask.
         */
        void cancelRecentsAnimationTimeoutTask(String tag, Object token);

        void changeNavigationBarColor(Activity activity, boolean isWhite, String from);

        void changeStatusBarColor(Activity activity, boolean isWhite, String from);

        /**
         * Varargs, so it can be called with zero, one or several state values.
         */
        boolean checkLauncherState(int... states);

        /**
         * Returns a plain Object, so callers have to cast it to whatever type the implementation
         * builds before using it.
         */
        Object createLauncherSpringAnimatorToHome(Runnable onAnimFinished);

        /**
         * 远程动画adapter
         */
        RemoteAnimationAdapter createRemoteAnimationAdapter(long buildPanelRecentsAnim,
                long startRecentsAnim, boolean fromRecents, String packageName);

        /**
         * 移除背景模糊效果
         *
         * @return 返回动画， 可以灵活设置延时及在哪个动画之后再执行模糊去除动画
         */
        Animator dismissBlurView(boolean animDuration, int duration);

        /**
         * Takes the same parameters as dismissBlurView and likewise returns an Animator for the
         * caller to schedule; it pairs with showBlurViewVirtualRecentsView.
         */
        Animator dismissBlurViewVirtualRecentsView(boolean animDuration, int duration);

        void endAppToRecentsAnim();

        ActivityOptions getActivityLaunchOptions(View view, boolean fromRecents);

        int getAnimationLevel();

        /**
         * Takes the same four leading arguments as createRemoteAnimationAdapter, plus a from
         * string.
         */
        ActivityOptions getAppOpenActivityOptions(long buildPanelRecentsAnim, long startRecentsAnim,
                boolean fromRecents, String packageName, String from);

        /**
         * 获取不同样式下的模糊效果Drawable
         */
        Drawable getBlurDrawable();

        /**
         * Read side of the scale that scaleLauncher sets.
         */
        float getLauncherScale();

        Bitmap getLauncherSnapshot();

        Bitmap getOriginalInternalThemeIcon(Bitmap cacheName);

        Bitmap getRectangleMask();

        /**
         * 获取设备输出的默认旋转角度
         */
        int getTouchRotation();

        /**
         * Version reported by the caller's side; it is separate from this interface's VERSION
         * constant.
         */
        int getVersion();

        /**
         * 获取不同样式下的模糊的Bitmap
         */
        Bitmap getWallpaperBitmapCache(int measuredWidth, int measuredHeight, float sDownscaleFactor);

        boolean goingToLauncher();

        void hideStatusBar();

        boolean isAppInstalling(String packageName);

        boolean isAppLaunchAnimHasBreak();

        boolean isAppOpenOrCloseAnimationRunning();

        boolean isAppOpenWindowAnimationRunning();

        /**
         * 判断是否正处于APP切换到APP 的动画过程中
         */
        boolean isAppToAppAnimationRunning();

        boolean isAppToOverviewAnimating();

        void isGestureToHomeAnimationRunning();

        boolean isHandlingRecentsAnimation();

        boolean isIconStyleMellow();

        boolean isInHiboard();

        /**
         * 是否正处于打开APP动画中
         */
        boolean isLaunchAppAnimationRunning();

        boolean isNavBarWhiteStyle();

        /**
         * 是否正在打开横屏应用
         */
        boolean isOpeningLandscapeApp();

        boolean isOutOfTimeApp(String packageName);

        boolean isRecentsAnimSimple();

        /**
         * Paired with setRecentsAnimationRunning, which also takes a fromRecents flag that this
         * query does not have.
         */
        boolean isRecentsAnimationRunning();

        boolean isStatusBarWhiteStyle();

        /**
         * 是否支持高斯模糊背景
         */
        boolean isSupportDynamicBlur();

        boolean isWallpaperWhiteStyle();

        /**
         * 代理给Launcher，进行Launcher图标魔法显示与隐藏
         * true：显示， false: 隐藏
         */
        void manualHandleDynamicClock(boolean needShow);

        /**
         * action and direction are raw ints, and this interface defines no named constants for
         * them.
         */
        void onDoubleGestureEvent(int action, int direction, boolean fromRecents);

        void onEnterRecentsCompletelyCallback(boolean animate);

        void onRecentsScrollEnd();

        void onRecentsScrollStart();

        void onRecentsToHomeAnimationEnd();

        void onRecentsToHomeAnimationStart();

        void onRecentsViewStartHome();

        void onRecentsVisibilityChanged(boolean visible);

        void performBlurAnimation(boolean b);

        void recentsActivityStartHome();

        void recoverLauncher();

        /**
         * The registration is undone through unregisterAppLaunchCallback, which takes no
         * arguments.
         */
        void registerAppLaunchCallback(View v, GroupedRecentTaskInfo taskViewTaskInfo,
                float visibilityAlpha, boolean isMultiWindow, boolean unLockRemoteAnimation,
                boolean isThumbnailValid);

        void registerAppLaunchCallbackFromRecentForAppDetail();

        void releaseOverviewInterface();

        void restoreDemonstrateAnim();

        void runAfterDemonstrateAnim(boolean animate);

        /**
         * Both runTask methods take a Runnable tied to the named launcher event instead of running
         * work directly.
         */
        void runTaskAfterLauncherOpenAnimation(Runnable task);

        void runTaskAfterLauncherResumed(Runnable task);

        void scaleLauncher(float scale);

        /**
         * 超时任务调度
         */
        void schedulingRecentsAnimationTimeoutTask(String tag, Runnable runnable, Object token, long time);

        void setAnimationCanceled(boolean willAnimated, String reasonCode);

        void setDragLayerHardwareLayerEnabled(boolean b);

        void setRecentsAnimationRunning(boolean running, boolean fromRecents);

        /**
         * 显示背景模糊效果， 无动画
         */
        void showBlurView();

        /**
         * 显示背景模糊效果 ，是否有动画
         */
        void showBlurView(boolean needAnim);

        void showBlurViewVirtualRecentsView();

        void showLauncher();

        void showStatusBar();

        void stopAppTransitionAnimation();

        boolean supportSmartWindow(String packageName);

        void unregisterAppLaunchCallback();

        /**
         * RecentsView 是否是模糊壁纸
         */
        boolean useWallpaperOnlyBlur();
    }

    /**
     * Caller method interface
     */
    void callMethod(int methodCode, HashMap<String, Object> params);

    /**
     * Called when Recents created
     */
    void create(Context context, Application application, Callback callback);

    /**
     * Called when Recents destroy
     */
    void destroy();

    void dump(String prefix, PrintWriter writer);

    /**
     * 锁定横屏方向
     */
    void fixedLandscape(int rotation, int windowMode);

    void onKeyguardStateChanged();

    /**
     * 解除横屏锁定（异步）
     */
    void unFixedLandscapeAsync();

    /**
     * 解除横屏锁定
     */
    void unFixedLandscape();

    /**
     * Query for the landscape lock that fixedLandscape sets and that unFixedLandscape or
     * unFixedLandscapeAsync clears.
     */
    boolean isHasFixedLandscape();

    void appWindowSimulatorHide();

    void appWindowSimulatorShow();

    /**
     * The result comes back through the Consumer<Integer> rather than a return value;
     * detachFromCurrentTask is the counterpart for a task id.
     */
    void attachToCurrentTask(int taskId, boolean animate, Consumer<Integer> callback, int from);

    void detachFromCurrentTask(int taskId);

    void cancelExitRecentsAnim();

    /**
     * 系统通知所有的Activity包括RecentsActivity的生命周期
     */
    void onActivityConfigurationChanged(boolean imeShowing, Configuration newConfig);

    /**
     * Multi-window changes reach the plugin by two paths: this one for every activity, and
     * onRecentsActivityMultiWindowModeChanged for the recents activity alone.
     */
    void onActivityMultiWindowModeChanged(boolean isInMultiWindowMode, boolean isInPictureInPictureMode, Configuration newConfig);

    void onActivityRestart(boolean isRecentsActivity);

    /**
     * 创建RecentsActivity 调用
     *
     * @param activity：overview对应的Activity
     */

    void onRecentsActivityCreate(Activity activity);

    /**
     * The caller relays each RecentsActivity lifecycle step here, starting with
     * onRecentsActivityCreate, which is the only one that receives the Activity.
     */
    void onRecentsActivityDestroy();

    void onRecentsActivityStart();

    void onRecentsActivityStop();

    void onRecentsActivityPause();

    /**
     * 创建 RecentsView
     */
    View createRecentsView(Activity activity, boolean gridEnabled);

    void onRecentsActivityBackPressed();

    void onRecentsActivityResume();

    void onRecentsActivityNewIntent(Intent intent, boolean fromHome);

    /**
     * 当前的Recents的窗口模式发生变化
     */
    void onRecentsActivityMultiWindowModeChanged(boolean isInMultiWindowMode, Configuration newConfig);

    /**
     * 当前的Overview动画播放完毕，回调接口
     */
    void onRecentsActivityEnterAnimationComplete();

    /**
     * 分屏状态变化
     */
    void onRecentsActivitySplitScreenStateChanged();

    void onRecentsActivityInitView(boolean gridLayout, Runnable delayInteractRunnable, boolean animate);

    View getRecentsActivityOverviewPanel();

    /**
     * 返回contentView
     */
    View getRecentsActivityRootView();

    /**
     * 返回实际的RecentsView
     */
    View getRecentsView();

    void onRecentsActivityConfigurationChanged(Configuration newConfig);

    void onKeyUp(int keyCode, KeyEvent event);

    /**
     * 判断是否为任务卡片View
     */
    boolean isTaskView(View view);

    void onEnterHome();

    /**
     * Same shape as Activity.onActivityResult, with an extra leading withCardSwitch flag.
     */
    void onActivityResult(boolean withCardSwitch, int requestCode, int resultCode, Intent data);

    /**
     * 获取任务卡片之间的间距
     */
    float getSpaceSizeBetweenTasks(int taskId);

    /**
     * 获取各个界面的变换参数。
     */
    void getTaskLayoutParams(float[] params);

    /**
     * 获取任务在标准 Recents 中的位置
     */
    RectF getTaskBoundsInStandardRecents(int trackId);

    float getTaskCornerRadius();

    /**
     * Addresses a task by trackId, as getTaskBoundsInStandardRecents does, and applies bounds,
     * scale, alpha, offsets, clip visibility and corner radius in one call.
     */
    void applyTransform(int trackId, RectF bounds, float scale, float alpha, float offsetX, float offsetY, boolean clipViewVisible, float radius);

    /**
     * 设置taskView截角大小
     */
    void setCornerProgress(View taskView, float progress);

    void onLaunchTaskEnd(View taskView);

    //标记是否需要锁定竖屏
    void checkIsNeedLockPortrait(boolean state, boolean reportToCloud);

    void updateCurrentTaskBounds(RectF rectF, int taskIndex, float centerPaddingOffset);

    /**
     * forceEndExitToHomeAnim and isRecentsExitToHomeAnimRunning take the same target View.
     */
    void forceEndExitToHomeAnim(View targetView);

    /**
     * Gets the bounds where the task should start.
     */
    RectF getTaskStartBounds(View taskView, RectF targetRect, RectF startRect);

    boolean isRecentsExitToHomeAnimRunning(View targetView);

    boolean isPageLayout();

    boolean isGridMode();

    boolean isLaunchingTask();

    boolean isIOverviewInterfaceEmpty();

    /**
     * isTaskListValid and the nearby-task methods below are all keyed by task id.
     */
    boolean isTaskListValid(int taskId);

    GroupedRecentTaskInfo getNearByTaskId(int taskId, int taskIndex);

    /**
     * Returns void, so the location comes back in the caller's int array, which has to be
     * allocated before the call.
     */
    void getNearByTaskViewLocation(int taskId, int[] location);

    int[] getNearByTaskViewThumbnailData(int taskId);

    /**
     * A separate entry point from onRecentsActivityBackPressed; this one carries the
     * isHideRecentSetting flag.
     */
    void onBackPress(boolean isHideRecentSetting);

    boolean isFullyVisible();

    /**
     * Delivers two lists of GroupedRecentTaskInfo through the BiConsumer and also returns an int.
     */
    int getTasks(BiConsumer<ArrayList<GroupedRecentTaskInfo>, ArrayList<GroupedRecentTaskInfo>> recents);

    void reloadTasks(int reason, String from);

    /**
     * The outcome arrives through the Boolean consumer instead of a return value.
     */
    void launchTask(int taskId, boolean animate, boolean freezeTaskList, Consumer<Boolean> consumer);

    void showOrHideTask(boolean visible, int taskId);

    boolean showNextTask(View view);

    void startHome(View view, boolean fixed, Runnable endRunnable);

    int getKeyboardFocusTaskId();

    int getLayoutRotation();

    void notifyHomeStackBounds(RectF outRect, int taskId);

    /**
     * 清除图标缓存
     */
    void clearRecentViewIconCache();

    /**
     * Returns a Consumer<Boolean> for the caller to feed with a boolean for the given view.
     */
    Consumer<Boolean> onAppLaunchForResult(View v);

    void onAppLaunchAnimEnd(View v, boolean success, boolean fromRecents, boolean animated);

    void onAppLaunchFail(View appLaunchTask, boolean v);

    void onForceEnterRecents(boolean animated);

    void onEnterStandardRecentsCompletely(boolean animated);

    /**
     * Delivers a thumbnail together with its rotation, insets, whether it is a real snapshot,
     * windowing mode, appearance, and width and height.
     */
    void onTaskThumbnailCaptured(int taskId, Bitmap thumbnail, int rotation, Rect insets,
            boolean isRealSnapshot, int windowingMode, int appearance, int width, int height);

    void onTrimMemory(int level);

    void reportDayEvent(Context context);

    void resetRecents(boolean animated);

    /**
     * endAction is Nullable, so implementations have to accept null there;
     * exitStandardRecentsProgress, the other exit entry point, takes only an alpha.
     */
    void exitStandardRecents(boolean isFixStack, @Nullable Runnable endAction, boolean animated);

    void exitStandardRecentsProgress(float alpha);

    /**
     * Builds from the opening app's remote animation targets and a willAnimated flag, and returns
     * an AnimatorSet.
     */
    AnimatorSet composeRecentsLaunchAnimator(View contentView, RemoteAnimationTarget[] mAppOpenTaskTargetArray, boolean willAnimated);

    /**
     * Returns an AnimatorSet; the length of the enter animation can also be read on its own
     * through getEnterStandardRecentsDuration.
     */
    AnimatorSet enterStandardRecents(boolean fixStack, boolean propagatePanelBlurAnimation, boolean willAnimated);

    /**
     * 获取进入标准 Recents 的动画时长
     */
    long getEnterStandardRecentsDuration();

    AnimatorSet createLaunchTaskAnimation(View toContext);

    /**
     * Parameterless counterpart to reloadTasks, which takes a reason code and a from string.
     */
    void invalidateTasks();
}
