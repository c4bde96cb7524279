package com.vivo.recents.views;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Debug;
import android.os.Trace;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import com.vivo.recents.BaseActivityManager;
import com.vivo.recents.Insettable;
import com.vivo.recents.compat.WindowManagerWrapper;
import com.vivo.recents.recents.landscape.FixedLandHelper;
import com.vivo.recents.recents.layoutalg.GestureTransformOptions;
import com.vivo.recents.recents.layoutalg.ITaskStackLayoutAlgorithm;
import com.vivo.recents.recents.layoutalg.TaskLayoutState;
import com.vivo.recents.recents.layoutalg.TaskTransformOptions;
import com.vivo.recents.recents.model.RecentsModel;
import com.vivo.recents.recents.model.TaskStack;
import com.vivo.recents.recents.model.TaskThumbnailCache;
import com.vivo.recents.recents.utils.AnimationProps;
import com.vivo.recents.recents.utils.KillAppManager;
import com.vivo.recents.recents.utils.RecentsUtils;
import com.vivo.recents.shared.LauncherCallbackWrapper;
import com.vivo.recents.shared.gesture.IOverviewInterface;
import com.vivo.recents.shared.model.Task;
import com.vivo.recents.shared.model.ThumbnailData;
import com.vivo.recents.util.LogUtils;
import com.vivo.recents.util.UiThreadHelper;
import com.vivo.recents.util.VivoPemStrategyUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Hosts two stacked TaskStackViews (top and bottom) that are updated together, plus their left and
 * right attach animations and the action icons of each stack.
 */
public class VirtualRecentsView<T extends Activity> extends FrameLayout implements Insettable, IOverviewInterface,
        TaskThumbnailCache.HighResLoadingState.HighResLoadingStateChangedCallback,
        RecentsModel.TaskVisualsChangeListener, IRecentsInterface, TaskStackView.IHostInterface,
        TaskStackView.TaskStackViewStateListener {
    private static final String TAG = "VirtualRecentsView";
    /**
     * Sentinel for "no task"; mRunningTaskId, mCurrentTaskId and mHideTaskId all return to it on
     * reset.
     */
    private static final int EMPTY_TASK_ID = -1;

    private TaskStackView mVirtualTaskStackViewTop;
    private TaskStackView mVirtualTaskStackViewBottom;
    private VirtualTaskAttachAnimation mLeftTasksAttachAnimation;
    private VirtualTaskAttachAnimation mRightTasksAttachAnimation;
    private ArrayList<Task> mGoogleTasks = new ArrayList<>();
    private ArrayList<Task> mTasks = new ArrayList<>();
    private TaskLayoutState mTaskLayoutState;
    private int mRunningTaskId = EMPTY_TASK_ID;
    private boolean mDeferLoadRunningTaskThumbnail;
    private int mGestureState = 0;
    private RectF mCurrentTaskBounds = new RectF();
    private int mCurrentTaskId = EMPTY_TASK_ID;
    private GestureTransformOptions mGestureOptions = new GestureTransformOptions();
    private GestureTransform mGestureTransform = new GestureTransform();
    private TaskTransformOptions mTaskOptions = new TaskTransformOptions();
    private TaskViewTransform mTaskViewTransform = new TaskViewTransform();
    private boolean mOverviewStateEnabled;
    private boolean mWaitingStartAttachAnimation;
    private boolean mIsLauncherActivity;
    private boolean mIsFromLauncher;
    private boolean mIsLoadingTasks;
    private int mHideTaskId = EMPTY_TASK_ID;
    private ImageView mVirtualNormalIcon;
    private ImageView mVirtualIcon;
    private FrameLayout mCleanTaskContainer;
    private TextView mEmptyTopView;
    private TextView mEmptyBottomView;
    private boolean mIsCleaningTasks;
    private Context mContext;
    private Runnable mHideEmptyRecentsTask;
    private BaseActivityManager mBaseActivityManager;

    @Override
    public void setRunningTaskId(int runningTaskId) {
        mRunningTaskId = runningTaskId;
        // An EMPTY_TASK_ID running task means recents was opened from the launcher rather than
        // over an app.
        mIsFromLauncher = mRunningTaskId == EMPTY_TASK_ID;
    }

    @Override
    public void setInsets(Rect insets) {
    }

    public boolean shouldHideStatusBar() {
        LogUtils.i(TAG, "shouldHideStatusBar: visibility=" + getVisibility() + ", isExitToHomeAnimRunning=" +
                isExitToHomeAnimRunning() + ", hasBeenResumed=" + mBaseActivityManager.hasBeenResumed());
        // All three must hold: this view is visible, no exit-to-home animation is running, and the
        // activity has been resumed.
        return getVisibility() == View.VISIBLE
                && !isExitToHomeAnimRunning() && mBaseActivityManager.hasBeenResumed();
    }

    public void showNextTask() {
        // With no running task there is nothing to return to, so the user is sent home instead.
        if (mRunningTaskId != EMPTY_TASK_ID) {
            showRunningTask(mRunningTaskId);
        } else {
            startHome(true);
        }
    }

    public void showCurrentTask(ActivityManager.RunningTaskInfo runningTaskInfo, int taskId) {
        showRunningTask(taskId);
    }

    @Override
    public void updateCurrentTaskBounds(RectF rect, int currentTaskId, float animatedFraction) {
        int oldCurrentTaskId = mCurrentTaskId;
        mCurrentTaskId = currentTaskId;

        mCurrentTaskBounds.set(rect);

        ITaskStackLayoutAlgorithm algorithm = mVirtualTaskStackViewTop.getTaskStackLayoutAlgorithm();
        ITaskStackLayoutAlgorithm bottomAlgorithm = mVirtualTaskStackViewBottom.getTaskStackLayoutAlgorithm();
        // Both layout algorithms must be initialized for the current layout state before any
        // transform is computed; until then bounds are stored but nothing moves.
        boolean algIsInit = algorithm.isInitialized(mTaskLayoutState);
        if (!algIsInit) {
            // Only states 1 and 3 log the warning; in other states an uninitialized layout is
            // expected.
            if (mGestureState == 1 || mGestureState == 3) {
                LogUtils.w(TAG, "layout alg not init\uff0c state: " + gestureStateToString(mGestureState));
            }
            return;
        }
        boolean bottomAlgIsInit = bottomAlgorithm.isInitialized(mTaskLayoutState);
        if (!bottomAlgIsInit) {
            if (mGestureState == 1 || mGestureState == 3) {
                LogUtils.w(TAG, "layout bottom alg not init\uff0c state: " + gestureStateToString(mGestureState));
            }
            return;
        }
        // Task views follow the bounds only in gesture state 1 and only when the top stack has
        // tasks.
        if (mGestureState != 1
                || mVirtualTaskStackViewTop.getStack().getTaskCount() == 0) {
            return;
        }
        if (mCurrentTaskId != EMPTY_TASK_ID) {
            mGestureOptions.currentTaskId = mCurrentTaskId;
            mGestureOptions.currentTaskBounds = rect;

            // mGestureTransform is shared, so the bottom call below overwrites this result; the
            // top values must be copied into mTaskOptions before that call.
            GestureTransform transform = algorithm.getGestureTransform(mTaskLayoutState, mGestureOptions, mGestureTransform);
            // Options are reset before each stack so no field from the previous computation
            // carries over.
            mTaskOptions.reset();
            mTaskOptions.scroll = transform.scroll;
            mTaskOptions.gestureScale = transform.scale;
            mTaskOptions.verticalOffset = transform.verticalOffset;
            mTaskOptions.isGesturing = true;

            algorithm.getTaskTransformByTaskId(mTaskLayoutState, mCurrentTaskId, mTaskOptions, mTaskViewTransform);
            TaskView taskView = mVirtualTaskStackViewTop.getTaskView(mCurrentTaskId);
            if (taskView != null) {
                // A task marked hidden keeps following the gesture but stays invisible.
                if (isHideTask(mCurrentTaskId)) {
                    mTaskViewTransform.visible = false;
                }
                mVirtualTaskStackViewTop.updateTaskViewToTransform(taskView, mTaskViewTransform, AnimationProps.IMMEDIATE);
            }

            GestureTransform bottomTransform = bottomAlgorithm.getGestureTransform(mTaskLayoutState, mGestureOptions, mGestureTransform);
            mTaskOptions.reset();
            mTaskOptions.scroll = bottomTransform.scroll;
            mTaskOptions.gestureScale = bottomTransform.scale;
            mTaskOptions.verticalOffset = bottomTransform.verticalOffset;
            mTaskOptions.isGesturing = true;

            bottomAlgorithm.getTaskTransformByTaskId(mTaskLayoutState, mCurrentTaskId, mTaskOptions, mTaskViewTransform);
            taskView = mVirtualTaskStackViewBottom.getTaskView(mCurrentTaskId);
            if (taskView != null) {
                if (isHideTask(mCurrentTaskId)) {
                    mTaskViewTransform.visible = false;
                }
                mVirtualTaskStackViewBottom.updateTaskViewToTransform(taskView, mTaskViewTransform, AnimationProps.IMMEDIATE);
            }
        }

        // While an attach animation is waiting to start, the attach animations are neither
        // retargeted nor cancelled, and task views are not relaid out.
        if (mWaitingStartAttachAnimation) {
            return;
        }
        boolean changed = oldCurrentTaskId != mCurrentTaskId;
        // For the same task the attach animations chase the new bounds; when the current task
        // changes, any running attach is cancelled.
        if (!changed) {
            mLeftTasksAttachAnimation.updateTargetRect(mCurrentTaskBounds);
            mRightTasksAttachAnimation.updateTargetRect(mCurrentTaskBounds);
        } else {
            if (mLeftTasksAttachAnimation.isAttaching()) {
                mLeftTasksAttachAnimation.cancelAttachAnimation();
            }
            if (mRightTasksAttachAnimation != null) {
                mRightTasksAttachAnimation.cancelAttachAnimation();
            }
        }
        Trace.traceBegin(Trace.TRACE_TAG_VIEW, "updateCurrentTaskBounds");
        relayoutTaskViews();
        relayoutTaskViewsBottom();
        Trace.traceEnd(Trace.TRACE_TAG_VIEW);
    }

    @Override
    public void showOrHideTask(boolean show, int taskId) {
        LogUtils.i(TAG, "IOverviewInterface-showOrHideTask - show: " + show + ", taskId: " + taskId +
                ", " + gestureStateToString(mGestureState));
    }

    @Override
    public boolean shouldLoadTaskThumbnail(Task task) {
        // Only the running task's thumbnail is deferred, and only while deferral is on and a
        // running task is set.
        if (mDeferLoadRunningTaskThumbnail && mRunningTaskId != EMPTY_TASK_ID && task.key.id == mRunningTaskId) {
            return false;
        }
        return true;
    }

    public TaskView updateThumbnail(int taskId, ThumbnailData thumbnailData) {
        return null;
    }

    @Override
    public void removeTask(Task task) {
        LogUtils.d(TAG, "removeTask - task: " + task);
        TaskStack stackTop = mVirtualTaskStackViewTop.getStack();
        TaskStack stackBottom = mVirtualTaskStackViewBottom.getStack();
        if (stackTop.isContainsTask(task)) {
            AnimationProps removeState = null;
            // No remove animation is used when this is the last task in both stacks, for example
            // top 1 and bottom 0.
            if (stackTop.getTaskCount() != 1 || stackBottom.getTaskCount() != 0) {
                removeState = new AnimationProps()
                        .setInterpolator(0, Interpolators.REMOVE_TASK)
                        .setDuration(0, 400);
            }
            // Counted before removal, so the counts still include this task; top 2 and bottom 1
            // gives empty = true.
            boolean empty = stackTop.getTaskCount() <= 2 && stackBottom.getTaskCount() <= 1;
            stackTop.removeTask(task, removeState, true, true, empty);
            // The other stack is told about the removal too, with the same animation and empty
            // flag, so both stacks stay in step.
            stackBottom.updateVirtualSystemChanged(task, removeState, empty);
            // The icon fades back in over 250 ms only if it was fully hidden and the stack is
            // scrolled to the top.
            if (mVirtualNormalIcon.getAlpha() == 0.0f
                    && mVirtualTaskStackViewTop.getScroller().getScroll() == 0) {
                mVirtualNormalIcon.setScaleX(1);
                mVirtualNormalIcon.setScaleY(1);
                ObjectAnimator anim = ObjectAnimator.ofFloat(mVirtualNormalIcon, View.ALPHA, 1);
                anim.setDuration(250).start();
            }
        }
        if (stackBottom.isContainsTask(task)) {
            AnimationProps removeState = null;
            if (stackBottom.getTaskCount() != 1 || stackTop.getTaskCount() != 0) {
                removeState = new AnimationProps()
                        .setInterpolator(0, Interpolators.REMOVE_TASK)
                        .setDuration(0, 400);
            }
            boolean empty = stackTop.getTaskCount() <= 1 && stackBottom.getTaskCount() <= 2;
            stackBottom.removeTask(task, removeState, true, true, empty);
            stackTop.updateVirtualSystemChanged(task, removeState, empty);
            if (mVirtualIcon.getAlpha() == 0.0f
                    && mVirtualTaskStackViewBottom.getScroller().getScroll() == 0) {
                mVirtualIcon.setScaleX(1);
                mVirtualIcon.setScaleY(1);
                ObjectAnimator anim = ObjectAnimator.ofFloat(mVirtualIcon, View.ALPHA, 1);
                anim.setDuration(250).start();
            }
        }

        if (task.key.id == mRunningTaskId) {
            LogUtils.d(TAG, "removeTask: set from launcher: " + mRunningTaskId);
            // With the running task gone, showNextTask will go home instead of reopening it.
            mRunningTaskId = EMPTY_TASK_ID;
        }
        KillAppManager.INSTANCE.get(mContext).removeTask(getContext(), task, mGoogleTasks);
        // Both task lists are filtered after KillAppManager has been given mGoogleTasks.
        mTasks.removeIf(task1 -> shouldRemoveFromTasks(task, task1));
        mGoogleTasks.removeIf(task1 -> shouldRemoveFromGoogleTasks(task, task1));
        Runnable updateStackTask = () -> onTaskRemovedFromStacks(stackTop, stackBottom);
        // With a fixed landscape orientation the stack update is posted 150 ms later rather than
        // run at once.
        if (FixedLandHelper.getInstance(mContext).isHasFixedLandscape()) {
            UiThreadHelper.MAIN_THREAD_EXECUTOR.getHandler().postDelayed(updateStackTask, 150);
        } else {
            updateStackTask.run();
        }
    }

    public void reset() {
        mVirtualTaskStackViewTop.reset();
        mVirtualTaskStackViewBottom.reset();
    }

    public void resetTaskVisuals() {
        updateDimDrawableValue(0);
        setTranslationX(0);
        setTranslationY(0);
        setScaleX(1);
        setScaleY(1);
        mVirtualTaskStackViewTop.resetTaskVisuals();
        mVirtualTaskStackViewBottom.resetTaskVisuals();
    }

    @Override
    public void resetRecents(boolean clearDrawables) {
        LogUtils.i(TAG, "IOverviewInterface-resetRecents");
        mIsLoadingTasks = false;
        mHideTaskId = EMPTY_TASK_ID;
        cancelAttachAnimations();
        cancelDetachAnimations();
        // Hiding the view also runs the teardown in setVisibility, so the animations, scrollers
        // and gesture state are reset there as well.
        setVisibility(View.GONE);
        mGestureState = 0;
        mVirtualTaskStackViewTop.reset();
        mVirtualTaskStackViewBottom.reset();
        setTranslationX(0);
        setTranslationY(0);
        setScaleX(1);
        setScaleY(1);
        // The blur view is dismissed only when drawables are not being cleared.
        if (!clearDrawables) {
            dismissBlurView(false);
        }
    }

    public void resetViewUI() {
        mVirtualTaskStackViewTop.reset();
        mVirtualTaskStackViewBottom.reset();
    }

    public void setBaseActivityManager(Activity activity, BaseActivityManager mBaseActivityManager, boolean isLauncherActivity) {
        this.mBaseActivityManager = mBaseActivityManager;
        mIsLauncherActivity = isLauncherActivity;
    }

    public void setContentAlpha(float alpha) {
        List<TaskView> taskViews = mVirtualTaskStackViewTop.getTaskViews();
        for (int i = taskViews.size() - 1; i >= 0; i--) {
            taskViews.get(i).setVisibility(View.VISIBLE);
        }
    }

    public void setOverviewStateEnabled(boolean enabled) {
        mOverviewStateEnabled = enabled;
        updateTaskStackListenerState();
    }

    @Override
    public void setVisibility(int visibility) {
        // Logged before super.setVisibility, so getVisibility() still gives the old value.
        LogUtils.d(TAG, "setVisibility - visiblity: " + getVisibility() + " -> " + visibility + "\n" + Debug.getCallers(5));
        super.setVisibility(visibility);
        // Any non-visible state runs the full teardown: the launch callback is unregistered,
        // launch, clean and hide flags are cleared, animations are cancelled and scrollers
        // stopped.
        if (visibility != View.VISIBLE) {
            LauncherCallbackWrapper.LAUNCHER_CALLBACK.unregisterAppLaunchCallback();
            boolean resumeAndSplitScreen = false;
            VivoPemStrategyUtils.get(mContext).setUpSlideStatus(0);
            mVirtualTaskStackViewTop.onRecentRecentsVisibilityChanged(false);
            mVirtualTaskStackViewBottom.onRecentRecentsVisibilityChanged(false);
            TaskStackView.setIsLaunchingTask(false, "Virtual setVisibility");
            mHideTaskId = EMPTY_TASK_ID;
            mIsCleaningTasks = false;
            cancelAttachAnimations();
            cancelDetachAnimations();
            changeNavigationBarColor(false);
            if (!mVirtualTaskStackViewTop.getScroller().isFinished()) {
                mVirtualTaskStackViewTop.getScroller().abortAnimation();
            }
            if (!mVirtualTaskStackViewBottom.getScroller().isFinished()) {
                mVirtualTaskStackViewBottom.getScroller().abortAnimation();
            }
            setGestureState(0);
            deferDisableOverviewState();
            clearCachedWindowSize();
            // The visible-state flag is changed only for the launcher activity, and on the
            // background executor.
            if (mIsLauncherActivity) {
                if (mBaseActivityManager.hasBeenResumed() && isInSplitScreenMode()) {
                    resumeAndSplitScreen = true;
                }
                // Copied into an effectively final local so the Runnable can capture it; the value
                // is taken when the view is hidden, not when the Runnable runs.
                boolean finalResumeAndSplitScreen = resumeAndSplitScreen;
                UiThreadHelper.BACKGROUND_EXECUTOR.execute(new Runnable() {
                    @Override
                    public void run() {
                        // The check keeps the flag from being updated twice, and the orientation
                        // is refreshed only when this call actually cleared it.
                        if (RecentsUtils.isRecentVisibleState()) {
                            RecentsUtils.updateRecentVisibleState(false);
                            if (finalResumeAndSplitScreen) {
                                WindowManagerWrapper.getInstance().updateOrientation();
                            }
                        }
                    }
                });
            }
        } else {
            // The dim is reset to 0 each time the view becomes visible.
            updateDimDrawableValue(0);
            if (mIsLauncherActivity) {
                UiThreadHelper.BACKGROUND_EXECUTOR.execute(new Runnable() {
                    @Override
                    public void run() {
                        if (!RecentsUtils.isRecentVisibleState()) {
                            RecentsUtils.updateRecentVisibleState(true);
                        }
                    }
                });
            }
        }
    }

    public void setup() {
        LogUtils.d(TAG, "setup");
        updateTaskLayoutState(mTaskLayoutState, -1);
        mVirtualTaskStackViewTop.requestLayout();
        mVirtualTaskStackViewBottom.requestLayout();
    }

    public void show() {
        setVisibility(View.VISIBLE);
        mVirtualTaskStackViewTop.setVisibility(View.VISIBLE);
        mVirtualTaskStackViewBottom.setVisibility(View.VISIBLE);
    }

    public void showActionButtons(boolean animate) {
        LogUtils.d(TAG, "showActionButtons: " + animate);
        // Icon scales and empty-view alphas are restored first, since removal and exit animations
        // may have changed them.
        mVirtualNormalIcon.setScaleX(1);
        mVirtualNormalIcon.setScaleY(1);
        mVirtualIcon.setScaleX(1);
        mVirtualIcon.setScaleY(1);
        mEmptyTopView.setAlpha(1.0f);
        mEmptyBottomView.setAlpha(1.0f);
        if (animate) {
            createActionButtonsAnimator(true).start();
        } else {
            // Cancelling first stops a running animator from later overwriting the alpha set here.
            cancelActionButtonsAnimator();
            mCleanTaskContainer.setAlpha(1.0f);
            mCleanTaskContainer.setVisibility(View.VISIBLE);
        }
    }

    public static class DimDrawable extends Drawable {
        private int alphaValue;

        private DimDrawable() {
        }

        @Override
        public void draw(Canvas canvas) {
            // alphaValue is used directly as the alpha of the black fill (0 to 255); setAlpha(128)
            // gives a roughly half-transparent black.
            canvas.drawColor(Color.argb(alphaValue, 0, 0, 0));
        }

        @Override
        public void setAlpha(int alpha) {
            alphaValue = alpha;
            invalidateSelf();
        }

        @Override
        public void setColorFilter(ColorFilter colorFilter) {
        }

        @Override
        public int getOpacity() {
            return PixelFormat.OPAQUE;
        }
    }

    public class SingleTapConfirm extends GestureDetector.SimpleOnGestureListener {
        private SingleTapConfirm() {
        }

        @Override
        public boolean onSingleTapUp(MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_UP) {
                // The pending hide-empty callback is removed first so it cannot run after recents
                // has already exited.
                removeCallbacks(mHideEmptyRecentsTask);
                exitStandardRecents(true, null, true);
            }
            return true;
        }
    }
}
