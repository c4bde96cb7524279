package com.vivo.recents.views;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Handler;
import android.view.Display;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.vivo.recents.AllActivityManger;
import com.vivo.recents.BaseActivityManager;
import com.vivo.recents.Insettable;
import com.vivo.recents.anim.AnimatorPlaybackController;
import com.vivo.recents.recents.layoutalg.GestureTransformOptions;
import com.vivo.recents.recents.layoutalg.ITaskStackLayoutAlgorithm;
import com.vivo.recents.recents.layoutalg.TaskLayoutState;
import com.vivo.recents.recents.layoutalg.TaskTransformOptions;
import com.vivo.recents.recents.mics.ReferenceCountedTrigger;
import com.vivo.recents.recents.model.RecentsModel;
import com.vivo.recents.recents.model.TaskThumbnailCache;
import com.vivo.recents.recents.utils.RecentsPreferences;
import com.vivo.recents.recents.utils.RecentsUtils;
import com.vivo.recents.recents.utils.TaskUtils;
import com.vivo.recents.shared.LauncherCallbackWrapper;
import com.vivo.recents.shared.VivoDisplayHelper;
import com.vivo.recents.shared.gesture.IOverviewInterface;
import com.vivo.recents.shared.model.Task;
import com.vivo.recents.shared.model.ThumbnailData;
import com.vivo.recents.util.LogUtils;
import com.vivo.recents.util.OrientationHandler;
import com.vivo.recents.util.SysUINavigationMode;
import com.vivo.recents.util.Utilities;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

/**
 * A recents view holding two task stacks, top and bottom, plus a clean-task container and two
 * icons. It drives enter, exit and detach animations for the overview gesture.
 */
public class VirtualRecentsView<T extends Activity> extends FrameLayout implements Insettable, IOverviewInterface,
        TaskThumbnailCache.HighResLoadingState.HighResLoadingStateChangedCallback,
        RecentsModel.TaskVisualsChangeListener, IRecentsInterface, TaskStackView.IHostInterface,
        TaskStackView.TaskStackViewStateListener {
    private static final String TAG = "VirtualRecentsView";

    private static final int LAYOUT_MODE_PAGE = 0;

    private TaskStackView mVirtualTaskStackViewTop;
    private TaskStackView mVirtualTaskStackViewBottom;
    private FrameLayout mCleanTaskContainer;
    private ImageView mVirtualNormalIcon;
    private ImageView mVirtualIcon;
    private BaseActivityManager mBaseActivityManager;
    private Context mContext;

    // Task loading
    private boolean mIsLoadingTasks;

    private int mRunningTaskId = -1;

    private ArrayList<Task> mTasks = new ArrayList<>();

    private TaskLayoutState mTaskLayoutState;
    private TaskLayoutState mTmpTaskLayoutState;

    private Handler mHandler;

    // attach animations
    private VirtualTaskAttachAnimation mLeftTasksAttachAnimation;
    private VirtualTaskAttachAnimation mRightTasksAttachAnimation;

    private int mGestureState = 0;


    private boolean mIsFromLauncher;
    private Animator mExitToHomeAnim;
    private AnimatorPlaybackController mEnterRecentsAnimation;
    private AnimatorPlaybackController mExitProgressAnim;
    private RectF mCurrentTaskBounds = new RectF();
    private AppWindowSimulator mAppWindowSimulator;
    private int mCurrentTaskId = -1;

    private GestureTransformOptions mGestureOptions = new GestureTransformOptions();
    private GestureTransform mGestureTransform = new GestureTransform();
    private TaskTransformOptions mTaskOptions = new TaskTransformOptions();

    private boolean mIsLauncherActivity;

    private Rect mHomStackBounds = new Rect();
    private Rect mDisplayRect = new Rect();
    private int mLayoutDisplayRotation;
    private boolean mWaitingStartAttachAnimation;

    @Override
    public void detachFromCurrentTask(int currentTaskId) {
        LogUtils.i(TAG, "IOverviewInterface-detachFromCurrentTask - currentTaskId: " + currentTaskId);
        setGestureState(2);
        mCurrentTaskId = currentTaskId;

        // Only play the detach animation if no attach animation is still waiting to start
        final boolean skipAnimation = mWaitingStartAttachAnimation;
        mWaitingStartAttachAnimation = false;

        // The runnable is registered before either detach starts, and the trigger gets one
        // increment per side, two in all. The reset only runs if the gesture state is still 4 when
        // that runnable fires.
        if (!skipAnimation) {
            ReferenceCountedTrigger postAnimTrigger = new ReferenceCountedTrigger();
            postAnimTrigger.addLastDecrementRunnable(new Runnable() {
                @Override
                public void run() {
                    if (mGestureState == 4) {
                        resetRecents(false);
                        LauncherCallbackWrapper.LAUNCHER_CALLBACK.showStatusBar();
                    }
                }
            });

            mLeftTasksAttachAnimation.startDetach(postAnimTrigger);
            postAnimTrigger.increment();
            mRightTasksAttachAnimation.startDetach(postAnimTrigger);
            postAnimTrigger.increment();
        }
    }

    public void dismissActionButtons(final boolean showAnim) {
        LogUtils.d(TAG, "dismissActionButtons - anim: " + showAnim);
        if (showAnim) {
            createActionButtonsAnimator(false).start();
        } else {
            // Cancels any running buttons animator first so it cannot overwrite the alpha and
            // visibility set here.
            cancelActionButtonsAnimator();
            mCleanTaskContainer.setAlpha(0f);
            mCleanTaskContainer.setVisibility(View.INVISIBLE);
            mVirtualNormalIcon.setVisibility(View.INVISIBLE);
            mVirtualIcon.setVisibility(View.INVISIBLE);
        }
    }

    public void dismissAllTasks() {
        runDismissAnimation(createAllTasksDismissAnimation(300L));
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            LogUtils.d(TAG, "dispatchTouEvent: " + TaskStackView.isLaunchingTask());
        }
        // Touches are consumed without reaching children while a task is launching or either stack
        // shows its menu.
        if (TaskStackView.isLaunchingTask()) {
            return true;
        }
        if (mVirtualTaskStackViewTop.isMenuShowing(ev)) {
            return true;
        }
        if (mVirtualTaskStackViewBottom.isMenuShowing(ev)) {
            return true;
        }

        if (isExitToHomeAnimRunning()) {
            LogUtils.d(TAG, "dispatchTouchEvent false - ExitToHomeAnimIsRunning");
            return false;
        }

        if (isExitToHomeAnimRunning()) {
            LogUtils.d(TAG, "dispatchTouchEvent false - ExitToHomeAnimIsRunning");
            return false;
        }

        // In gesture states 2 and 4 a touch resets the view and is not dispatched.
        if (mGestureState == 2 ||
                mGestureState == 4) {
            resetRecents(false);
            return false;
        }

        return super.dispatchTouchEvent(ev);
    }

    @Override
    public AnimatorSet enterStandardRecents(boolean forceFromLauncher, boolean needScale, boolean isHide) {
        boolean isRecentsAnimSimple = LauncherCallbackWrapper.LAUNCHER_CALLBACK.isRecentsAnimSimple();
        LogUtils.i(TAG, "IOverviewInterface-enterStandardRecents - mIsFromLauncher=" + mIsFromLauncher + ", isLoading: " + mIsLoadingTasks
                + ", fromApp: " + forceFromLauncher + ", recentsAnimSimple: " + isRecentsAnimSimple);
        // Treated as coming from an app when there is no current task and the bottom stack is
        // empty, when the simple recents animation is on, or when scaling is requested.
        boolean fromApp = (mCurrentTaskId == -1 && mVirtualTaskStackViewBottom.getTaskCount() == 0)
                || isRecentsAnimSimple
                || needScale;
        AnimatorPlaybackController playbackAnim = createEnterRecentsAnim(fromApp);
        return playbackAnim.getTarget();
    }

    @Override
    public void exitStandardRecentsProgress(float progress) {
        LogUtils.d(TAG, "exitStandardRecentsProgress- distanceY：" + progress);
        // Created lazily on the first progress call and reused for later ones.
        if (mExitProgressAnim == null) {
            mExitProgressAnim = createExitProgressAnim();
        }
        int maxDismissDist;
        // The dismiss distance is half the measured stack height in horizontal layout or
        // three-slice gesture mode, and half the width otherwise. With height 2000, the limit is
        // 1000. Progress 250 gives 0.25, and the decelerate curve 1-(1-x)^2 turns that into
        // 0.4375. Progress past 1000 stays at 1.
        if (mTaskLayoutState.isLayoutHorizontal() || SysUINavigationMode.INSTANCE.get(mContext).isThreeSlicesGestureMode()) {
            maxDismissDist = (int) (0.5f * mVirtualTaskStackViewTop.getMeasuredHeight());
        } else {
            maxDismissDist = (int) (0.5f * mVirtualTaskStackViewTop.getMeasuredWidth());
        }
        DecelerateInterpolator decelInterpolator = new DecelerateInterpolator(1);
        float percent = decelInterpolator.getInterpolation(Math.min(progress, maxDismissDist) / maxDismissDist);
        mExitProgressAnim.setPlayFraction(percent);
    }

    public void forceEndExitToHomeAnim() {
        LogUtils.i(TAG, "forceEndExitToHomeAnim");
        // end() jumps the animation to its final values, and it is only called while the animation
        // runs.
        if (mExitToHomeAnim != null && mExitToHomeAnim.isRunning()) {
            mExitToHomeAnim.end();
        }
    }

    public AppWindowSimulator getAppWindowSimulator() {
        return mAppWindowSimulator;
    }

    public RectF getCurrentTaskBounds() {
        return mCurrentTaskBounds;
    }

    public Rect getDisplayRect() {
        Rect rect = new Rect();
        WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        // Without a default display this returns the stored mDisplayRect itself, not a copy.
        // Otherwise it returns a new rect of the real screen size.
        if (display == null) {
            return mDisplayRect;
        }
        Point point = new Point();
        display.getRealSize(point);
        rect.set(0, 0, point.x, point.y);
        return rect;
    }

    @Override
    public long getEnterStandardRecentsDuration() {
        return mEnterRecentsAnimation.getDuration();
    }

    @Override
    public int getKeyboardFocusTaskId() {
        return 0;
    }

    @Override
    public int getLayoutRotation() {
        return mTaskLayoutState.getDisplayRotation();
    }

    @Override
    public Task getNearByTaskId(int currentTaskId, int offset) {
        // Takes the first task that belongs to the id. Offset 0 returns that task itself. An
        // unknown id or an index outside the list gives null; for example, index 4 with offset 1
        // in a list of 5 gives null.
        int currentIndex = -1;
        for (int i = 0; i < mTasks.size(); i++) {
            if (TaskUtils.isBelongToTask(mTasks.get(i), currentTaskId)) {
                currentIndex = i;
                break;
            }
        }
        int nearbyIndex = currentIndex + offset;
        LogUtils.d(TAG, "getNearByTaskId - currentTaskId: " + currentTaskId
                + ", indexDiff: " + offset + ", currentIndex: " + currentIndex);
        if (currentIndex != -1 && nearbyIndex >= 0 && nearbyIndex < mTasks.size()) {
            Task task = mTasks.get(nearbyIndex);
            if (task != null) {
                return task;
            }
        }
        return null;
    }

    @Override
    public void getNearByTaskViewLocation(int offset, int[] location) {
        View taskView = getNextTaskView(offset);
        if (taskView != null) {
            taskView.getLocationOnScreen(location);
        }
    }

    @Override
    public ThumbnailData getNearByTaskViewThumbnailData(int offset) {
        TaskView taskView = getNextTaskView(offset);
        if (taskView != null && taskView.getThumbnail() != null
                && taskView.getThumbnail().getThumbnailData() != null) {
            return taskView.getThumbnail().getThumbnailData();
        }
        return null;
    }

    /**
     * 获取下一个taskview
     * @param offset 1: 下一个 -1: 上一个
     */
    public TaskView getNextTaskView(int offset) {
        TaskView taskView = null;
        if (mVirtualTaskStackViewTop != null) {
            if (mVirtualTaskStackViewTop.getTaskViews() != null) {
                List<TaskView> taskViews = mVirtualTaskStackViewTop.getTaskViews();
                // indexOf gives -1 when the current task has no view, so offset 1 then returns the
                // first view and offset -1 returns null.
                int index = taskViews.indexOf(mVirtualTaskStackViewTop.getTaskView(mCurrentTaskId));
                int position = index + offset;
                if (position >= 0 && position <= taskViews.size() - 1) {
                    taskView = taskViews.get(position);
                }
            }
        }
        return taskView;
    }

    @Override
    public View getRecentsView() {
        return this;
    }

    @Override
    public int getRunningTaskId() {
        return mRunningTaskId;
    }

    @Override
    public float getSpaceSizeBetweenTasks(int tasksCount) {
        TaskLayoutState taskLayoutState = mTmpTaskLayoutState;
        int spaceSize;
        // Clears the rotation stored by notifyHomeStackBounds before the layout is recomputed into
        // the scratch mTmpTaskLayoutState.
        mLayoutDisplayRotation = -1;
        updateTaskLayoutState(taskLayoutState, tasksCount);
        if (taskLayoutState.isLayoutHorizontal()) {
            // At 3 px per dp, 16 dp is 48 px, and 48 / 0.61 truncates to 78. In the vertical case,
            // 30 dp is 90 px, and 90 / 0.58 gives 155.
            spaceSize = (int) (RecentsUtils.dpToPx(mContext, 16.0F) / 0.61f);
        } else {
            spaceSize = (int) (RecentsUtils.dpToPx(mContext, 30.0F) / 0.58f);
        }
        LogUtils.d(TAG, "getSpaceSizeBetweenTasks - spaceSize: " + spaceSize + ", state: " + taskLayoutState);
        return spaceSize;
    }

    @Override
    public RectF getTaskBoundsInStandardRecents(int targetTaskId) {
        Task currentTask = null;
        int currentTaskId = mCurrentTaskId;
        // A virtual current task selects the bottom stack here, while launchTask sends virtual
        // tasks to the top stack.
        boolean hasSplitTask = currentTaskId != -1
                && (currentTask = getNearByTaskId(currentTaskId, 0)) != null && currentTask.ext.isVirtualTask();
        TaskStackView taskStackView = hasSplitTask ? mVirtualTaskStackViewBottom : mVirtualTaskStackViewTop;
        TaskLayoutState taskLayoutState = mTmpTaskLayoutState;
        // Works on the scratch state with layout mode forced to 0, so mTaskLayoutState keeps its
        // own mode. The gesture transform below still reads mTaskLayoutState.
        taskLayoutState.copy(mTaskLayoutState);
        taskLayoutState.setLayoutMode(0);
        ITaskStackLayoutAlgorithm stackLayoutAlgorithm = taskStackView.getTaskStackLayoutAlgorithm();
        mGestureOptions.currentTaskId = mCurrentTaskId;
        mGestureOptions.currentTaskBounds = mCurrentTaskBounds;

        GestureTransform gestureTransform = stackLayoutAlgorithm
                .getGestureTransform(mTaskLayoutState, mGestureOptions, mGestureTransform);

        // Get the scroll for the gesture state
        TaskTransformOptions mTaskOptions = this.mTaskOptions;
        mTaskOptions.reset();
        mTaskOptions.scroll = (int) gestureTransform.scroll;
        mTaskOptions.gestureScale = gestureTransform.scale;
        mTaskOptions.isGesturing = true;
        int taskIndexForScroll = stackLayoutAlgorithm.getTaskIndexForScroll(
                mTaskLayoutState, mTaskOptions);
        // Clamps the index into [0, count - 1], and -1 from the algorithm becomes 0. With an empty
        // stack the upper clamp gives -1, which the next line raises back to 0.
        int currentTaskIndex = taskIndexForScroll == -1 ? 0 : taskIndexForScroll;
        currentTaskIndex = taskStackView.getTaskCount() - 1 < currentTaskIndex
                ? taskStackView.getTaskCount() - 1 : currentTaskIndex;
        currentTaskIndex = 0 > currentTaskIndex ? 0 : currentTaskIndex;

        // Simulate the layout computation at the scrolled position
        float currentScroll = stackLayoutAlgorithm.getScrollForTaskIndex(taskLayoutState, currentTaskIndex);
        // If the current task is not in this stack this is -1, so the offset below is taken to the
        // scroll of task index 0.
        int currentTaskIndex2 = taskStackView.indexOfTaskId(mCurrentTaskId);
        // In page layout, offset by the scroll distance to the task after the current one
        float scrollDiff = RecentsPreferences.getInstance(getContext()).getLayoutMode() == LAYOUT_MODE_PAGE
                && isNeedShowNextTaskInRecents(currentTaskIndex)
                ? currentScroll
                    - stackLayoutAlgorithm.getScrollForTaskIndex(taskLayoutState, currentTaskIndex2 + 1)
                : 0;
        mTaskOptions.reset();
        mTaskOptions.scroll = currentScroll;
        RectF bounds = new RectF();
        stackLayoutAlgorithm.getTaskBoundsInRecentsByTaskId(taskLayoutState, targetTaskId, mTaskOptions, bounds);
        int initRotation = VivoDisplayHelper.get(mContext).getDisplayRotaion();
        if (scrollDiff != 0) {
            if (isPageLayout()) {
                // 竖屏到横屏时修正bounds的scroll
                if (Utilities.ENABLED_DOUBLE_GESTURE && LauncherCallbackWrapper.LAUNCHER_CALLBACK.isOpeningLandscapeApp()
                        && initRotation == Surface.ROTATION_0
                        && LauncherCallbackWrapper.LAUNCHER_CALLBACK.getTouchRotation() == Surface.ROTATION_270
                        || initRotation == Surface.ROTATION_270) {

                    scrollDiff = -scrollDiff;
                }
                bounds.offset(scrollDiff, 0);
            } else {
                // Outside page layout the bounds are recomputed for the task just before the
                // current one instead of being shifted.
                currentTask = getNearByTaskId(mCurrentTaskId, -1);
                if (currentTask != null) {
                    stackLayoutAlgorithm.getTaskBoundsInRecentsByTaskId(
                            taskLayoutState, currentTask.key.id, mTaskOptions, bounds);
                }
            }
        }
        Context activity = mIsLauncherActivity ? AllActivityManger.getInstance().getLauncherActivity() :
                AllActivityManger.getInstance().getRecentsActivity();
        // Stays -1 when neither activity is available, and that value is passed on to the
        // transform.
        int activityRotation = -1;
        if (activity != null) {
            activityRotation = activity.getDisplay().getRotation();
        }
        // The conversion only happens for orientation 64 while the display is at rotation 0 or
        // 180. It uses the home stack size from notifyHomeStackBounds.
        if (mTaskLayoutState.getActivityOrientation() == 64) {
            if (initRotation == Surface.ROTATION_0 || initRotation == Surface.ROTATION_180) {
                // 竖屏切换到横屏，由于布局在横屏，坐标跟以前竖屏的坐标不一样，这里需要做处理
                bounds.set(OrientationHandler.transformBoundsFromL2P(activityRotation,
                        bounds, mHomStackBounds.width(), mHomStackBounds.height()));
            }
        }
        LogUtils.d(TAG, "IOverviewInterface-getTaskBoundsInStandardRecents - taskId=" + targetTaskId + ", bounds: " + bounds + ", " + mTaskLayoutState);
        return bounds;
    }

    @Override
    public TaskLayoutState getTaskLayoutState() {
        return mTaskLayoutState;
    }

    public int getWindowWidth() {
        if (mTaskLayoutState.isLayoutHorizontal()) {
            return mVirtualTaskStackViewTop.getMeasuredWidth();
        } else {
            return mVirtualTaskStackViewTop.getMeasuredHeight();
        }
    }

    public boolean handleChangeNavigationBarColor() {
        return getVisibility() == VISIBLE;
    }

    public boolean isExitToHomeAnimRunning() {
        // True whenever the animator object exists, whatever Animator.isRunning() reports.
        return mExitToHomeAnim != null;
    }

    @Override
    public boolean isFromLauncher() {
        return mIsFromLauncher;
    }

    @Override
    public boolean isFullyVisible() {
        return mGestureState == 3;
    }

    @Override
    public boolean isGestureChangeLayoutModeSupport() {
        // Gesture layout change is refused only for the recents activity in multi-window mode.
        return !mBaseActivityManager.isRecentsActivity() || !isInMultiWindowMode();
    }

    @Override
    public boolean isInSplitScreenMode() {
        boolean isInMultiWindowMode;
        // The launcher activity asks the activity manager for its window mode, while the recents
        // activity uses this view's own state.
        if (mIsLauncherActivity) {
            isInMultiWindowMode = mBaseActivityManager.isInMultiWindowMode();
        } else {
            isInMultiWindowMode = isInMultiWindowMode();
        }
        return isInMultiWindowMode;
    }

    @Override
    public boolean isPageLayout() {
        return RecentsPreferences.getInstance(mContext).getLayoutMode() == LAYOUT_MODE_PAGE;
    }

    @Override
    public void launchTask(int taskId, boolean isTraceLaunch, boolean fromHome, Consumer<Boolean> launchResult) {
        LogUtils.i(TAG, "IOverviewInterface-launchTask - taskId: " + taskId + "anim: " + isTraceLaunch + ", freezeTaskList: " + fromHome);
        // Ignored for id -1 or for a task not in mTasks. Virtual tasks go to the top stack and the
        // others to the bottom one.
        if (taskId != -1 && getNearByTaskId(taskId, 0) != null) {
            boolean isVirtualTask = getNearByTaskId(taskId, 0).ext.isVirtualTask();
            TaskStackView stackView =
                    isVirtualTask ? mVirtualTaskStackViewTop : mVirtualTaskStackViewBottom;
            stackView.launchTask(isTraceLaunch, taskId, fromHome, launchResult);
        }
    }

    public void launcherAnimSkipToEnd(Object anim) {
        try {
            // Calls a public no-argument skipToEnd by reflection. A null anim, a missing method or
            // a failure inside it is only logged.
            Class<?> aClass = anim.getClass();
            Method methodFraction = aClass.getMethod("skipToEnd");
            methodFraction.invoke(anim);
        } catch (Exception e) {
            LogUtils.e(TAG, "launcherAnimSkipToEnd", e);
        }
    }

    @Override
    public void notifyHomeStackBounds(RectF homeStackBounds, int displayRotation) {
        LogUtils.d(TAG, "notifyHomeStackBounds - homeStackBounds: " + homeStackBounds
                + ", displayRotation: " + displayRotation);
        if (homeStackBounds != null) {
            // Float bounds are truncated, so 10.7 becomes 10. The rotation is only recorded
            // together with non-null bounds.
            mHomStackBounds.set((int) homeStackBounds.left, (int) homeStackBounds.top,
                    (int) homeStackBounds.right, (int) homeStackBounds.bottom);
            mLayoutDisplayRotation = displayRotation;
        }
    }

    /* RecentsActivity was destroyed */
    public void onActivityDestroy() {
        // A null token removes every pending callback and message on this handler.
        mHandler.removeCallbacksAndMessages(null);
        LauncherCallbackWrapper.LAUNCHER_CALLBACK.createLauncherSpringAnimatorToHome(null);
    }
}
