/*
 * Implements the host-facing recents plugin by routing each call to one of several backends: the
 * overview service, fetched again from ServiceHolder on every call; the RecentsModel,
 * RecentsPreferences, FixedLandHelper and RecentsActivityHelper singletons; the launcher or
 * virtual-launcher activity manager; or the TaskView or RecentsView that the host passes in as a
 * plain View. create must run before the other calls, because it builds the density-adjusted
 * plugin context and stores the host Application that later calls hand to those singletons, and
 * destroy clears both again. Most forwarding methods return a neutral default (0, false, null or a
 * zeroed array) when no overview service is present. Most View arguments are tested with
 * instanceof, so views of any other type are ignored.
 */
package com.vivo.recents.shared;

import android.animation.AnimatorSet;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.IBinder;
import android.text.TextUtils;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.RemoteAnimationTarget;
import android.view.View;

import androidx.annotation.Nullable;

import com.android.quickstep.compat.IVivoMultiTaskCompat;
import com.android.systemui.plugins.RecentsPlugin;
import com.android.systemui.plugins.annotations.Requires;
import com.android.systemui.shared.recents.ISystemUiProxy;
import com.android.wm.shell.recents.IRecentTasks;
import com.android.wm.shell.splitscreen.ISplitScreen;
import com.android.wm.shell.util.GroupedRecentTaskInfo;
import com.vivo.recents.AllActivityManger;
import com.vivo.recents.BaseActivityManager;
import com.vivo.recents.R;
import com.vivo.recents.RecentsActivityHelper;
import com.vivo.recents.SystemUiProxy;
import com.vivo.recents.anim.VivoClipAnimationHelper;
import com.vivo.recents.recents.landscape.FixedLandHelper;
import com.vivo.recents.recents.layoutalg.ITaskLayoutParamsCalculator;
import com.vivo.recents.recents.model.RecentsModel;
import com.vivo.recents.recents.model.TaskTransformHelper;
import com.vivo.recents.recents.utils.RecentsPreferences;
import com.vivo.recents.recents.utils.TaskUtils;
import com.vivo.recents.recents.vcode.RecentsReportHelper;
import com.vivo.recents.shared.gesture.IOverviewInterface;
import com.vivo.recents.shared.model.Task;
import com.vivo.recents.shared.model.ThumbnailData;
import com.vivo.recents.shared.system.RemoteAnimationTargetCompat;
import com.vivo.recents.util.LogUtils;
import com.vivo.recents.util.RecentsPluginContextWrapper;
import com.vivo.recents.util.TaskCornerRadius;
import com.vivo.recents.util.Utilities;
import com.vivo.recents.util.gesture.ServiceHolder;
import com.vivo.recents.views.AppWindowSimulator;
import com.vivo.recents.views.RecentsView;
import com.vivo.recents.views.TaskStackView;
import com.vivo.recents.views.TaskView;
import com.vivo.recents.views.VirtualRecentsView;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.function.BiConsumer;
import java.util.function.Consumer;

/**
 * The main plugin implementation through which the host calls into
 * the recents module, forwarding to the overview service, the recents
 * model and the activity helpers.
 */
@Requires(target = RecentsPlugin.class, version = 1)
public class RecentsPluginImpl implements RecentsPlugin {

    /**
     * Log tag used by showNextTask and callMethod.
     */
    private static final String TAG = "RecentsPluginImpl ";

    /**
     * Created when the class loads and never cleared, unlike sInstance, which is set only between
     * create and destroy.
     */
    public static final RecentsPlugin sPlugin
            = new RecentsPluginImpl();

    /**
     * The instance that last ran create, cleared by destroy; getLauncherContext reads it, so it
     * yields null outside that window.
     */
    public static RecentsPluginImpl sInstance;

    /**
     * Density-adjusted context built in create. It inflates the recents panel and is handed to
     * RecentsModel, FixedLandHelper, RecentsPreferences and RecentsActivityHelper; it is null
     * before create and after destroy.
     */
    private Context mPluginContext;

    /**
     * Host Application from create, given to SystemUiProxy, to FixedLandHelper in
     * checkIsNeedLockPortrait, and returned by getLauncherContext.
     */
    private Application mLauncherApplication;

    @Override
    public void create(Context context, Application application, Callback callback) {
        // The density comes from Display.DEFAULT_DISPLAY, so the plugin context follows that
        // display whichever display the host context belongs to.
        int plgDensity = Utilities.getDefaultDisplayDensity(Display.DEFAULT_DISPLAY);
        // A freshly constructed Configuration leaves its fields unset, so
        // createConfigurationContext overrides only densityDpi and keeps the rest of the host
        // context's configuration.
        Configuration configuration = new Configuration();
        configuration.densityDpi = plgDensity;
        Context configurationContext = context.createConfigurationContext(configuration);
        // The wrapper receives both the density-adjusted context and the original host context.
        mPluginContext = new RecentsPluginContextWrapper(configurationContext, context);

        mLauncherApplication = application;
        // Registers the host callback with the shared wrapper; destroy undoes this with unwrap.
        LauncherCallbackWrapper.LAUNCHER_CALLBACK.wrap(context, application, callback);
        // Assigned after both fields are stored, so getLauncherContext never sees this instance
        // with a null application mid-setup.
        sInstance = this;
    }

    @Override
    public void destroy() {
        // After these are cleared, methods that pass mPluginContext or mLauncherApplication to the
        // singletons hand them null until create runs again.
        mPluginContext = null;

        mLauncherApplication = null;
        LauncherCallbackWrapper.LAUNCHER_CALLBACK.unwrap();
        sInstance = null;
    }

    /**
     * Passes the three system interfaces to the SystemUiProxy singleton keyed by the host
     * application, so this needs create to have run first.
     */
    @Override
    public void setProxy(ISystemUiProxy sysProxy, ISplitScreen splitScreen,
            IRecentTasks recentTasks) {
        SystemUiProxy.INSTANCE.get(mLauncherApplication)
                .setProxy(sysProxy, splitScreen, recentTasks);
    }

    /**
     * Same as the three-argument form, but the raw binder is first wrapped with
     * IVivoMultiTaskCompat.wrap and passed as a fourth argument.
     */
    @Override
    public void setProxy(ISystemUiProxy sysProxy, ISplitScreen splitScreen,
            IRecentTasks recentTasks, IBinder vivoMultiTaskCompat) {
        SystemUiProxy.INSTANCE.get(mLauncherApplication)
                .setProxy(sysProxy, splitScreen, recentTasks,
                        IVivoMultiTaskCompat.wrap(vivoMultiTaskCompat));
    }

    /**
     * Static access to the host Application for code without a reference to this plugin; null
     * before create or after destroy.
     */
    public static Context getLauncherContext() {
        return sInstance != null ? sInstance.mLauncherApplication : null;
    }

    /**
     * Returns 0 when no overview service is present, so callers cannot tell that case from a real
     * task id of 0.
     */
    @Override
    public int getKeyboardFocusTaskId() {
        IOverviewInterface iOverviewInterface = ServiceHolder.provideOverviewService();
        if (iOverviewInterface != null) {
            return iOverviewInterface.getKeyboardFocusTaskId();
        }
        return 0;
    }
    
    /**
     * A 0 duration is returned when the overview service is absent.
     */
    @Override
    public long getEnterStandardRecentsDuration() {
        IOverviewInterface iOverviewInterface = ServiceHolder.provideOverviewService();
        if (iOverviewInterface != null) {
            return iOverviewInterface.getEnterStandardRecentsDuration();
        }
        return 0;
    }

    @Override
    public boolean isFullyVisible() {
        IOverviewInterface iOverviewInterface = ServiceHolder.provideOverviewService();
        if (iOverviewInterface != null) {
            return iOverviewInterface.isFullyVisible();
        }
        return false;
    }

    /**
     * With no overview service nothing is launched and launchResult is never called, so a caller
     * waiting on that callback gets no answer.
     */
    @Override
    public void launchTask(int taskId, boolean doThumbnailTransition, boolean closeRecentsInstantly,
            Consumer<Boolean> launchResult) {
        IOverviewInterface iOverviewInterface = ServiceHolder.provideOverviewService();
        if (iOverviewInterface != null) {
            iOverviewInterface.launchTask(taskId, doThumbnailTransition, closeRecentsInstantly,
                    launchResult);
        }
    }

    /**
     * As with launchTask, attachFlag is never called when the overview service is absent.
     */
    @Override
    public void attachToCurrentTask(int taskId, boolean fromRecentsAnimProgress,
            Consumer<Integer> attachFlag, int surfaceTransformFlag) {
        IOverviewInterface iOverviewInterface = ServiceHolder.provideOverviewService();
        if (iOverviewInterface != null) {
            iOverviewInterface.attachToCurrentTask(taskId, fromRecentsAnimProgress, attachFlag,
                    surfaceTransformFlag);
        }
    }

    @Override
    public void detachFromCurrentTask(int surfaceTransformFlag) {
        IOverviewInterface iOverviewInterface = ServiceHolder.provideOverviewService();
        if (iOverviewInterface != null) {
            iOverviewInterface.detachFromCurrentTask(surfaceTransformFlag);
        }
    }

    /**
     * Unlike the other FixedLandHelper calls here, this one passes the host application rather
     * than mPluginContext.
     */
    @Override
    public void checkIsNeedLockPortrait(boolean isScreenOn, boolean isAreadyLocked) {
        FixedLandHelper.getInstance(mLauncherApplication).checkIsNeedLockPortrait(isScreenOn,
                isAreadyLocked);
    }

    /**
     * Only a TaskView takes the progress; null and views of other types are ignored.
     */
    @Override
    public void setCornerProgress(View view, float progress) {
        if (view == null) return;
        if (view instanceof TaskView) {
            ((TaskView)view).setCornerProgress(progress);
        }
    }

    @Override
    public float getTaskCornerRadius() {
        return TaskCornerRadius.get(mPluginContext, 1);
    }

    /**
     * Fills the caller's array in place with task scale values, by length: under 4 slots nothing
     * is written; 4 or 5 slots get indices 0–3; 6 or 7 slots get 0–5; 8 or more get 0–7. Slots
     * past index 7 are never touched. Example: a 7-slot array gets indices 0–5 and index 6 keeps
     * its previous value.
     */
    @Override
    public void getTaskLayoutParams(float[] taskLayoutParams) {
        // Null or empty arrays return with nothing written.
        if (taskLayoutParams == null || taskLayoutParams.length == 0) {
            return;
        }

        // One to three slots also return untouched, so the first four values are written together
        // or not at all.
        if (taskLayoutParams.length < 4) {
            return;
        }

        taskLayoutParams[0] = ITaskLayoutParamsCalculator.PORTRAIT_HORIZONTAL_TASK_SCALE;
        taskLayoutParams[1] = ITaskLayoutParamsCalculator.PORTRAIT_VERTICAL_TASK_SCALE;
        taskLayoutParams[2] = ITaskLayoutParamsCalculator.PORTRAIT_HORIZONTAL_MULTI_WINDOW_TASK_SCALE;
        taskLayoutParams[3] = ITaskLayoutParamsCalculator.LANDSCAPE_HORIZONTAL_MULTI_WINDOW_TASK_SCALE;
        // Needs at least six slots, so a five-slot array keeps whatever index 4 already held.
        if (taskLayoutParams.length > 5) {
            taskLayoutParams[4] = 0.56F;
            taskLayoutParams[5] = ITaskLayoutParamsCalculator.LANDSCAPE_HORIZONTAL_TASK_SCALE;
        }

        // Needs at least eight slots; indices 6 and 7 get fixed literal values rather than
        // calculator constants.
        if (taskLayoutParams.length > 7) {
            taskLayoutParams[6] = 0.6941057F;
            taskLayoutParams[7] = 0.6097561F;
        }
    }

    @Override
    public boolean isPageLayout() {
        IOverviewInterface iOverviewInterface = ServiceHolder.provideOverviewService();
        if (iOverviewInterface != null) {
            return iOverviewInterface.isPageLayout();
        }
        return false;
    }

    @Override
    public int getLayoutRotation() {
        IOverviewInterface iOverviewInterface = ServiceHolder.provideOverviewService();
        if (iOverviewInterface != null) {
            return iOverviewInterface.getLayoutRotation();
        }
        return 0;
    }

    /**
     * The overview service fills location in place; with no service the caller's array is left as
     * it was.
     */
    @Override
    public void getNearByTaskViewLocation(int taskId, int[] location) {
        IOverviewInterface iOverviewInterface = ServiceHolder.provideOverviewService();
        if (iOverviewInterface != null) {
            iOverviewInterface.getNearByTaskViewLocation(taskId, location);
        }
    }

    /**
     * Converts the Task found by the overview service into the host's GroupedRecentTaskInfo,
     * marking it as a split pair when TaskUtils.isPairTask says so; returns null when no service
     * is present.
     */
    @Override
    public GroupedRecentTaskInfo getNearByTaskId(int taskId, int steps) {
        IOverviewInterface iOverviewInterface = ServiceHolder.provideOverviewService();
        if (iOverviewInterface != null) {
            Task task = iOverviewInterface.getNearByTaskId(taskId, steps);
            boolean isSplitScreenTasks = TaskUtils.isPairTask(task);
            return TaskTransformHelper.taskToGroupedRecentTaskInfo(task, isSplitScreenTasks);
        }
        return null;
    }

    /**
     * Always returns a new two-slot array: index 0 holds the thumbnail's bar-appearance value and
     * index 1 its orientation. Both stay 0 when the overview service or its thumbnail data is
     * absent.
     */
    @Override
    public int[] getNearByTaskViewThumbnailData(int taskId) {
        IOverviewInterface iOverviewInterface = ServiceHolder.provideOverviewService();
        int[] thumbnailData = new int[2];
        if (iOverviewInterface != null) {
            ThumbnailData data = iOverviewInterface.getNearByTaskViewThumbnailData(taskId);
            if (data != null) {
                thumbnailData[0] = data.mVivoBarAppearance;
                thumbnailData[1] = data.orientation;
            }
        }
        return thumbnailData;
    }

    /**
     * This and the next four methods go to the RecentsModel singleton obtained through the plugin
     * context, without the overview service.
     */
    @Override
    public void invalidateTasks() {
        RecentsModel.INSTANCE.get(mPluginContext).invalidateTasks();
    }

    /**
     * Returns whatever int the model returns; the model reports the tasks through the two-list
     * callback.
     */
    @Override
    public int getTasks(BiConsumer<ArrayList<GroupedRecentTaskInfo>,
            ArrayList<GroupedRecentTaskInfo>> callback) {
        return RecentsModel.INSTANCE.get(mPluginContext).getTasksForLauncher(callback);
    }

    @Override
    public boolean isTaskListValid(int throughFlag) {
        return RecentsModel.INSTANCE.get(mPluginContext).isTaskListValid(throughFlag);
    }

    @Override
    public void clearRecentViewIconCache() {
        RecentsModel.INSTANCE.get(mPluginContext).clearIconCache();
    }

    @Override
    public void dump(String prefix, PrintWriter writer) {
        RecentsModel.INSTANCE.get(mPluginContext).dump(prefix, writer);
    }

    /**
     * Static helper call that takes the plugin context along with the trim level.
     */
    @Override
    public void onTrimMemory(int level) {
        RecentsActivityHelper.onTrimMemory(mPluginContext, level);
    }
    
    /**
     * Every forwarding method reads ServiceHolder again, so this answer holds only for the moment
     * it is read.
     */
    @Override
    public boolean isIOverviewInterfaceEmpty() {
        return ServiceHolder.provideOverviewService() == null;
    }

    @Override
    public void reloadTasks(int flag, String reason) {
        IOverviewInterface iOverviewInterface = ServiceHolder.provideOverviewService();
        if (iOverviewInterface != null) {
            iOverviewInterface.reloadTasks(flag, reason);
        }
    }

    /**
     * isLauncher picks the launcher activity manager, otherwise the virtual-launcher one; the next
     * four methods make the same choice before forwarding.
     */
    @Override
    public void onActivityRestart(boolean isLauncher) {
        AllActivityManger activityManger = AllActivityManger.getInstance();
        BaseActivityManager baseActivityManager = isLauncher
                ? activityManger.getLauncherActivityManager()
                : activityManger.getVirtualLauncherActivityManager();
        baseActivityManager.onActivityRestart();
    }

    @Override
    public void onActivityMultiWindowModeChanged(boolean isLauncher,
            boolean isInMultiWindowMode, Configuration newConfig) {
        AllActivityManger activityManger = AllActivityManger.getInstance();
        BaseActivityManager baseActivityManager = isLauncher
                ? activityManger.getLauncherActivityManager()
                : activityManger.getVirtualLauncherActivityManager();
        baseActivityManager.onActivityMultiWindowModeChanged(isInMultiWindowMode, newConfig);
    }

    @Override
    public void onActivityConfigurationChanged(boolean isLauncher, Configuration newConfig) {
        AllActivityManger activityManger = AllActivityManger.getInstance();
        BaseActivityManager baseActivityManager = isLauncher
                ? activityManger.getLauncherActivityManager()
                : activityManger.getVirtualLauncherActivityManager();
        baseActivityManager.onActivityConfigurationChanged(newConfig);
    }

    @Override
    public void onActivityResult(boolean isLauncher, int requestCode, int resultCode,
            Intent intent) {
        AllActivityManger activityManger = AllActivityManger.getInstance();
        BaseActivityManager baseActivityManager = isLauncher
                ? activityManger.getLauncherActivityManager()
                : activityManger.getVirtualLauncherActivityManager();
        baseActivityManager.onActivityResult(requestCode, resultCode, intent);
    }

    /**
     * Forwards to the chosen manager's onActivityBackPressed.
     */
    @Override
    public void onBackPress(boolean isLauncher) {
        AllActivityManger activityManger = AllActivityManger.getInstance();
        BaseActivityManager baseActivityManager = isLauncher
                ? activityManger.getLauncherActivityManager()
                : activityManger.getVirtualLauncherActivityManager();
        baseActivityManager.onActivityBackPressed();
    }

    @Override
    public View getRecentsView() {
        IOverviewInterface iOverviewInterface = ServiceHolder.provideOverviewService();
        if (iOverviewInterface != null) {
            return iOverviewInterface.getRecentsView();
        }
        return null;
    }

    @Override
    public boolean isTaskView(@Nullable View view) {
        // instanceof is false for null, so a null view gives false.
        return view instanceof TaskView;
    }

    /**
     * Wraps each platform target in a RemoteAnimationTargetCompat, keeping order and length; a
     * null array gives null and an empty array gives an empty array.
     */
    public static RemoteAnimationTargetCompat[] remoteAnimationTargetToCompat(RemoteAnimationTarget[] targets) {
        if (targets == null) return null;
        RemoteAnimationTargetCompat[] compats = new RemoteAnimationTargetCompat[targets.length];
        for (int i = 0; i < targets.length; i++) {
            compats[i] = new RemoteAnimationTargetCompat(targets[i]);
        }
        return compats;
    }

    /**
     * Returns null unless the view is a TaskView, which computes the start bounds from the app and
     * task-view bounds.
     */
    @Override
    public RectF getTaskStartBounds(View view, RectF appBounds, RectF taskViewBounds){
        if (view == null) return null;
        RectF result = null;
        if (view instanceof TaskView) {
            result = ((TaskView)view).getTaskStartBounds(appBounds, taskViewBounds);
        }
        return result;
    }

    /**
     * Passes taskViewInvisible to the TaskView's launch flag; other views are ignored.
     */
    @Override
    public void onAppLaunchFail(View taskView, boolean taskViewInvisible) {
        if (taskView == null) return;
        if (taskView instanceof TaskView) {
            ((TaskView)taskView).setLaunchTaskFlag(taskViewInvisible);
        }
    }

    @Override
    public void onAppLaunchAnimEnd(View view, boolean haveSmallWindowOnStart, boolean wasLaunchedFromAppWidget
            , boolean launchSuccess) {
        if (view == null) return;
        if (view instanceof TaskView) {
            ((TaskView)view).onAppLaunchAnimEnd(haveSmallWindowOnStart, wasLaunchedFromAppWidget, launchSuccess);
        }
    }

    /**
     * Only a TaskView supplies the result consumer; null and any other view yield null.
     */
    @Override
    public Consumer<Boolean> onAppLaunchForResult(View view) {
        Consumer<Boolean> result = null;
        if (view == null) return null;
        if (view instanceof TaskView) {
            return ((TaskView)view).onAppLaunchForResult();
        }
        return result;
    }

    @Override
    public AnimatorSet createLaunchTaskAnimation(View view) {
        // Null and non-TaskView views give no animation, so callers must handle null.
        if (view == null || !(view instanceof TaskView)) return null;
        return ((TaskView)view).createTaskLaunchAnim();
    }

    @Override
    public void notifyHomeStackBounds(RectF rectF, int rotation) {
        IOverviewInterface iOverviewInterface = ServiceHolder.provideOverviewService();
        if (iOverviewInterface != null) {
            iOverviewInterface.notifyHomeStackBounds(rectF, rotation);
        }
    }

    @Override
    public boolean isLaunchingTask() {
        // Read from static TaskStackView state, not from the overview service, so it works even
        // when no service is present.
        return TaskStackView.isLaunchingTask();
    }

    @Override
    public void onEnterHome() {
        IOverviewInterface iOverviewInterface = ServiceHolder.provideOverviewService();
        if (iOverviewInterface != null) {
            iOverviewInterface.onEnterHome();
        }
    }

    @Override
    public void onKeyguardStateChanged() {
        IOverviewInterface iOverviewInterface = ServiceHolder.provideOverviewService();
        if (iOverviewInterface != null) {
            iOverviewInterface.onKeyguardStateChanged();
        }
    }

    @Override
    public void onEnterStandardRecentsCompletely(boolean resetRecents) {
        IOverviewInterface iOverviewInterface = ServiceHolder.provideOverviewService();
        if (iOverviewInterface != null) {
            iOverviewInterface.onEnterStandardRecentsCompletely(resetRecents);
        }
    }

    @Override
    public void onLaunchTaskEnd(View view) {
        if (view == null) return;
        if (view instanceof TaskView) {
            ((TaskView)view).onLaunchTaskEnd();
        }
    }

    /**
     * The four landscape-lock methods forward to the FixedLandHelper instance obtained through the
     * plugin context.
     */
    @Override
    public void unFixedLandscape() {
        FixedLandHelper.getInstance(mPluginContext).unFixedLandscape();
    }

    @Override
    public void unFixedLandscapeAsync() {
        FixedLandHelper.getInstance(mPluginContext).unFixedLandscapeAsync();
    }

    @Override
    public void fixedLandscape(int isForceFixedLand, int surfaceRotation) {
        FixedLandHelper.getInstance(mPluginContext).fixedLandscape(isForceFixedLand,
                surfaceRotation);
    }

    @Override
    public boolean isHasFixedLandscape() {
        return FixedLandHelper.getInstance(mPluginContext).isHasFixedLandscape();
    }

    /**
     * With no overview service the show or hide request is dropped.
     */
    @Override
    public void showOrHideTask(boolean show, int taskId) {
        IOverviewInterface iOverviewInterface = ServiceHolder.provideOverviewService();
        if (iOverviewInterface != null) {
            iOverviewInterface.showOrHideTask(show, taskId);
        }
    }

    /**
     * Starts the recents activity lifecycle on the RecentsActivityHelper singleton; the lifecycle
     * calls that follow go to the same getInstance result, and only this call receives the
     * activity and plugin context.
     */
    @Override
    public void onRecentsActivityCreate(Activity baseActivity) {
        RecentsActivityHelper.getInstance().onCreate(mPluginContext, baseActivity);
    }

    @Override
    public void onRecentsActivityInitView(boolean reload, Runnable callback, boolean animate) {
        RecentsActivityHelper.getInstance().initViews(reload, callback, animate);
    }

    @Override
    public void onRecentsActivityDestroy() {
        RecentsActivityHelper.getInstance().onDestroy();
    }

    @Override
    public void onRecentsActivityStart() {
        RecentsActivityHelper.getInstance().onStart();
    }

    @Override
    public void onRecentsActivityStop() {
        RecentsActivityHelper.getInstance().onStop();
    }

    @Override
    public void onRecentsActivityResume() {
        RecentsActivityHelper.getInstance().onResume();
    }

    @Override
    public void onRecentsActivityPause() {
        RecentsActivityHelper.getInstance().onPause();
    }

    /**
     * Unlike the neighbouring lifecycle calls, this uses a static helper that takes the plugin
     * context instead of the singleton instance.
     */
    @Override
    public void onRecentsActivityEnterAnimationComplete() {
        RecentsActivityHelper.onEnterAnimationComplete(mPluginContext);
    }

    @Override
    public void onRecentsActivitySplitScreenStateChanged() {
        RecentsActivityHelper.getInstance().onSplitScreenStateChanged();
    }

    @Override
    public void onRecentsActivityBackPressed() {
        RecentsActivityHelper.getInstance().onBackPressed();
    }

    @Override
    public void onRecentsActivityNewIntent(Intent intent, boolean triggeredFromAltTab) {
        RecentsActivityHelper.getInstance().onNewIntent(intent, triggeredFromAltTab);
    }

    @Override
    public void onRecentsActivityMultiWindowModeChanged(boolean isInMultiWindowMode, Configuration newConfig) {
        RecentsActivityHelper.getInstance().onMultiWindowModeChanged(isInMultiWindowMode, newConfig);
    }

    @Override
    public void onRecentsActivityConfigurationChanged(Configuration configuration) {
        RecentsActivityHelper.getInstance().onConfigurationChanged(configuration);
    }

    @Override
    public void onKeyUp(int keyCode, KeyEvent event) {
        RecentsActivityHelper.getInstance().onKeyUp(keyCode, event);
    }

    /**
     * Hides the window simulator owned by whichever recents view is current, a RecentsView or a
     * VirtualRecentsView; for a null view or any other type nothing happens.
     */
    @Override
    public void appWindowSimulatorHide() {
        if (ServiceHolder.provideOverviewService() == null) {
            return;
        }
        // The holder is read a second time here; the null check above guards that read.
        View rootView = ServiceHolder.provideOverviewService().getRecentsView();
        AppWindowSimulator appWindowSimulator;
        if (rootView instanceof RecentsView) {
            appWindowSimulator = ((RecentsView) rootView).getAppWindowSimulator();
        } else if (rootView instanceof VirtualRecentsView) {
            appWindowSimulator = ((VirtualRecentsView) rootView).getAppWindowSimulator();
        } else {
            appWindowSimulator = null;
        }

        if (appWindowSimulator != null) {
            appWindowSimulator.hide();
        }
    }

    /**
     * Mirrors appWindowSimulatorHide except that a RecentsView may refuse: when its show-and-apply
     * flag is disabled this returns without showing, while hiding is never blocked that way.
     */
    @Override
    public void appWindowSimulatorShow() {
        if (ServiceHolder.provideOverviewService() == null) {
            return;
        }
        View rootView = ServiceHolder.provideOverviewService().getRecentsView();
        AppWindowSimulator appWindowSimulator;
        if (rootView instanceof RecentsView) {
            RecentsView recentsView = (RecentsView) rootView;
            if (recentsView.isShowAndApplyAppWindowSimulatorDisable()) {
                // Do not show AppWindowSimulator
                return;
            }
            appWindowSimulator = recentsView.getAppWindowSimulator();
        } else if (rootView instanceof VirtualRecentsView) {
            appWindowSimulator = ((VirtualRecentsView) rootView).getAppWindowSimulator();
        } else {
            appWindowSimulator = null;
        }

        if (appWindowSimulator != null) {
            appWindowSimulator.show();
        }
    }

    /**
     * Inflates a new RecentsView from overview_panel2 with the plugin context and no parent, then
     * binds it to the launcher or virtual-launcher activity manager chosen by isLauncher. A null
     * activity returns null before anything is inflated.
     */
    @Override
    public View createRecentsView(Activity baseActivity, boolean isLauncher) {
        if (baseActivity == null) {
            return null;
        }

        RecentsView recentsView = (RecentsView) LayoutInflater.from(mPluginContext).inflate(
                R.layout.overview_panel2, null);

        AllActivityManger activityManger = AllActivityManger.getInstance();
        BaseActivityManager baseActivityManager = isLauncher ?
                activityManger.getLauncherActivityManager() : activityManger.getVirtualLauncherActivityManager();
        // The passed activity becomes the manager's current activity only when it has none, so an
        // activity already set is kept.
        if (baseActivityManager.getActivity() == null) {
            baseActivityManager.setCurrentActivity(baseActivity, isLauncher);
        }
        
        // Bind the inflated view to the chosen activity manager
        baseActivityManager.holdView(recentsView, null);
        // The view receives baseActivity directly, even when the manager kept an earlier activity
        // above.
        recentsView.setBaseActivityManager(baseActivity, baseActivityManager, isLauncher);
        return recentsView;
    }

    /**
     * Returns the overview service's animator, or null when no service is present, so callers must
     * handle a null AnimatorSet.
     */
    @Override
    public AnimatorSet enterStandardRecents(boolean fromHome,
            boolean skipAnimation, boolean freezeTaskList) {
        IOverviewInterface iOverviewInterface = ServiceHolder.provideOverviewService();
        if (iOverviewInterface != null) {
            return iOverviewInterface.enterStandardRecents(fromHome, skipAnimation, freezeTaskList);
        }
        return null;
    }

    @Override
    public void exitStandardRecentsProgress(float progress) {
        IOverviewInterface iOverviewInterface = ServiceHolder.provideOverviewService();
        if (iOverviewInterface != null) {
            iOverviewInterface.exitStandardRecentsProgress(progress);
        }
    }

    /**
     * With no overview service commitAction is never run.
     */
    @Override
    public void exitStandardRecents(boolean launchRecentsSuccess, @Nullable Runnable commitAction,
        boolean forceOperation) {
        IOverviewInterface iOverviewInterface = ServiceHolder.provideOverviewService();
        if (iOverviewInterface != null) {
            iOverviewInterface.exitStandardRecents(launchRecentsSuccess, commitAction,
            forceOperation);
        }
    }

    /**
     * A spacing of 0 is returned when the overview service is absent.
     */
    @Override
    public float getSpaceSizeBetweenTasks(int taskId) {
        IOverviewInterface iOverviewInterface = ServiceHolder.provideOverviewService();
        if (iOverviewInterface != null) {
            return iOverviewInterface.getSpaceSizeBetweenTasks(taskId);
        }
        return 0;
    }

    /**
     * Null bounds are returned when the overview service is absent.
     */
    @Override
    public RectF getTaskBoundsInStandardRecents(int taskId) {
        IOverviewInterface iOverviewInterface = ServiceHolder.provideOverviewService();
        if (iOverviewInterface != null) {
            return iOverviewInterface.getTaskBoundsInStandardRecents(taskId);
        }
        return null;
    }

    /**
     * Bundles the capture arguments into one ThumbnailData for the service; it is built before the
     * service check, so with no service it is simply dropped.
     */
    @Override
    public void onTaskThumbnailCaptured(int taskId, Bitmap bitmap, int orientation, Rect frame,
            boolean reducedResolution, int vivoBarAppearance, int systemUiVisibility, int windowingMode, int userId) {
        IOverviewInterface iOverviewInterface = ServiceHolder.provideOverviewService();
        ThumbnailData data = new ThumbnailData(bitmap, orientation, frame, reducedResolution, vivoBarAppearance, systemUiVisibility, windowingMode, userId);
        if (iOverviewInterface != null) {
            iOverviewInterface.onTaskThumbnailCaptured(taskId, data);
        }
    }

    @Override
    public void resetRecents(boolean shouldAnimate) {
        IOverviewInterface iOverviewInterface = ServiceHolder.provideOverviewService();
        if (iOverviewInterface != null) {
            iOverviewInterface.resetRecents(shouldAnimate);
        }
    }

    @Override
    public void cancelExitRecentsAnim() {
        IOverviewInterface iOverviewInterface = ServiceHolder.provideOverviewService();
        if (iOverviewInterface != null) {
            iOverviewInterface.cancelExitRecentsAnim();
        }
    }

    /**
     * Target bounds, rotation and radius are dropped when no overview service is present.
     */
    @Override
    public void updateCurrentTaskBounds(RectF targetRectF, int displayRotation, float taskRadius) {
        IOverviewInterface iOverviewInterface = ServiceHolder.provideOverviewService();
        if (iOverviewInterface != null) {
            iOverviewInterface.updateCurrentTaskBounds(targetRectF, displayRotation, taskRadius);
        }
    }

    @Override
    public void onForceEnterRecents(boolean fromHome) {
        IOverviewInterface iOverviewInterface = ServiceHolder.provideOverviewService();
        if (iOverviewInterface != null) {
            iOverviewInterface.onForceEnterRecents(fromHome);
        }
    }

    /**
     * Read from stored preferences through the plugin context, not from the live recents view.
     */
    @Override
    public boolean isGridMode() {
        return RecentsPreferences.getInstance(mPluginContext).isGridMode();
    }

    /**
     * Only a RecentsView can start home; for any other view, including a VirtualRecentsView,
     * launchRunnable is never run.
     */
    @Override
    public void startHome(View recentsView, boolean animated, Runnable launchRunnable) {
        if (recentsView instanceof RecentsView) {
            ((RecentsView) recentsView).startHome(animated, launchRunnable);
        }
    }

    @Override
    public AnimatorSet composeRecentsLaunchAnimator(View taskView, RemoteAnimationTarget[] appearedRemoteTarget,
            boolean launchingTaskIsStandLone) {
        // Platform targets pass through remoteAnimationTargetToCompat, so a null array reaches the
        // helper as null.
        return RecentsActivityHelper.getInstance().composeRecentsLaunchAnimator((TaskView) taskView, remoteAnimationTargetToCompat(appearedRemoteTarget), launchingTaskIsStandLone);
    }

    @Override
    public void reportDayEvent(Context context) {
        // Uses the caller's context rather than the plugin context.
        RecentsReportHelper.getInstance(context).reportDayEvent();
    }

    @Override
    public void forceEndExitToHomeAnim(View recentsView) {
        if (recentsView instanceof RecentsView) {
            ((RecentsView) recentsView).forceEndExitToHomeAnim();
        }
    }

    /**
     * False for null and for any view that is not a RecentsView.
     */
    @Override
    public boolean isRecentsExitToHomeAnimRunning(View recentsView) {
        return recentsView instanceof RecentsView && ((RecentsView)recentsView).isExitToHomeAnimRunning();
    }

    /**
     * The virtual view type is tested first; returns true when either view type handled the call,
     * and false otherwise.
     */
    @Override
    public boolean showNextTask(View recentsView) {
        if (recentsView instanceof VirtualRecentsView) {
            LogUtils.i(TAG, "close virtual recents or show task");
            ((VirtualRecentsView) recentsView).showNextTask();
            return true;
        }
        if (recentsView instanceof RecentsView) {
            LogUtils.i(TAG, "close recents or show task");
            ((RecentsView) recentsView).showNextTask();
            return true;
        }
        return false;
    }

    @Override
    public View getRecentsActivityOverviewPanel() {
        return RecentsActivityHelper.getInstance().getOverviewPanel();
    }

    @Override
    public View getRecentsActivityRootView() {
        return RecentsActivityHelper.getInstance().getRootView();
    }

    /**
     * Moves the app window simulator of the current recents view to targetRectF. The task is
     * looked up with step 0 from taskId, and the call returns early when a RecentsView has its
     * simulator disabled or no simulator is found. Example: with no overview service the view is
     * null, so the simulator is null and nothing is applied.
     */
    @Override
    public void applyTransform(int taskId,RectF targetRectF, float alpha, float windowRadius, float scaleX, float scaleY, boolean animate, float shadowAlpha){
        IOverviewInterface iOverviewInterface = ServiceHolder.provideOverviewService();
        Task task = iOverviewInterface !=null ? iOverviewInterface.getNearByTaskId(taskId,0):null;
        View recentsView = iOverviewInterface != null ? iOverviewInterface.getRecentsView() : null;
        AppWindowSimulator appWindowSimulator;
        if (recentsView instanceof RecentsView) {
            RecentsView recentView = (RecentsView) recentsView;
            if (recentView.isShowAndApplyAppWindowSimulatorDisable()) {
                return;
            }
            appWindowSimulator = recentView.getAppWindowSimulator();
        } else if(recentsView instanceof VirtualRecentsView) {
            appWindowSimulator = ((VirtualRecentsView)recentsView).getAppWindowSimulator();
        } else {
            appWindowSimulator = null;
        }
        if (appWindowSimulator == null) {
            return;
        }
        // Only bounds, alpha and corner radius go into the params; scale, animate flag, shadow
        // alpha and rotation are passed to applyTransform separately.
        VivoClipAnimationHelper.TransformParams transformParams = new VivoClipAnimationHelper.TransformParams();
        transformParams.currentRect = targetRectF; //bounds to apply transform
        transformParams.targetAlpha = alpha;
        transformParams.cornerRadius = windowRadius;
        // The service cannot be null here: without it the view is null, the simulator is null, and
        // the method has already returned.
        int swipRotation = iOverviewInterface.getLayoutRotation();
        appWindowSimulator.applyTransform(task,taskId,transformParams,scaleX,scaleY,animate,shadowAlpha,swipRotation);
    }

    /**
     * Generic entry point keyed by request id; only ids 23 and 22 with a non-null bundle do
     * anything, and every call is logged with its id and parameters first.
     */
    @Override
    public void callMethod(int requestId, HashMap<String, Object> bundle) {
        LogUtils.d(TAG, "callMethod-code:"+requestId+", params:"+bundle);
        if (requestId == 23 && bundle != null) {
            View recentsView = ServiceHolder.provideOverviewService().getRecentsView();
            // instanceof already rules out null, so only a RecentsView continues.
            if (recentsView == null || !(recentsView instanceof RecentsView)) return;
            // The value under "state" is cast to String; if absent it reaches the view as null.
            String state = (String) bundle.get("state");
            ((RecentsView) recentsView).handleOtherTaskToRecentsAnimIfNeed(state);
        } else if (requestId == 22 && bundle != null) {
            // The launch-animation value is read from the bundle as a String and logged before the
            // view is looked up.
            String state = (String)bundle.get("LaunchTaskAnimState");
            LogUtils.i(TAG, "setLaunchTaskAnimState, LaunchTaskAnimState=" + state);
            View recentsView = ServiceHolder.provideOverviewService().getRecentsView();
            // Only a RecentsView continues. TextUtils.equals is null-tolerant, so the running flag
            // is true only for "0"; a missing value or any other string sets it false.
            if (recentsView == null || !(recentsView instanceof RecentsView)) return;
            ((RecentsView) recentsView).setIsLaunchTaskAnimRunning(TextUtils.equals(state, "0"));
        }
    }
}
