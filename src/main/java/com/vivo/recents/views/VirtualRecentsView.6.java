package com.vivo.recents.views;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Debug;
import android.os.Trace;
import android.util.FloatProperty;
import android.view.Surface;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import com.vivo.recents.BaseActivityManager;
import com.vivo.recents.Insettable;
import com.vivo.recents.OverviewComponentObserver;
import com.vivo.recents.R;
import com.vivo.recents.anim.AnimatorPlaybackController;
import com.vivo.recents.anim.PendingAnimation;
import com.vivo.recents.recents.layoutalg.GestureTransformOptions;
import com.vivo.recents.recents.layoutalg.ITaskStackLayoutAlgorithm;
import com.vivo.recents.recents.layoutalg.TaskLayoutState;
import com.vivo.recents.recents.layoutalg.TaskTransformOptions;
import com.vivo.recents.recents.model.RecentsModel;
import com.vivo.recents.recents.model.TaskThumbnailCache;
import com.vivo.recents.recents.utils.AnimationProps;
import com.vivo.recents.recents.utils.RecentsUtils;
import com.vivo.recents.settings.VirtualSystemHelper;
import com.vivo.recents.shared.LauncherCallbackWrapper;
import com.vivo.recents.shared.VivoDisplayHelper;
import com.vivo.recents.shared.gesture.IOverviewInterface;
import com.vivo.recents.shared.model.Task;
import com.vivo.recents.talkback.TalkBackManager;
import com.vivo.recents.util.CustomManager;
import com.vivo.recents.util.LogUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.function.Consumer;

public class VirtualRecentsView<T extends Activity> extends FrameLayout implements Insettable, IOverviewInterface,
        TaskThumbnailCache.HighResLoadingState.HighResLoadingStateChangedCallback,
        RecentsModel.TaskVisualsChangeListener, IRecentsInterface, TaskStackView.IHostInterface,
        TaskStackView.TaskStackViewStateListener {

    private Context mContext;
    private boolean mIsFromLauncher;
    private boolean mIsLauncherActivity;
    private boolean mOverviewStateEnabled;
    private Drawable mDimDrawable;
    private TextView mEmptyView;
    private TextView mEmptyTopView;
    private TextView mEmptyBottomView;
    private BaseActivityManager mBaseActivityManager;
    private PendingAnimation mLaunchTaskAnim;
    private int mLayoutDisplayRotation;
    private Runnable mHideEmptyRecentsTask;

    private int mCurrentTaskId = -1;
    private int mGestureState = 0;
    private int mRunningTaskId = -1;
    private boolean mIsLoadingTasks;
    private ArrayList<Task> mGoogleTasks = new ArrayList<>();
    private ArrayList<Task> mTasks = new ArrayList<>();
    private AnimatorPlaybackController mExitProgressAnim;
    private RectF mCurrentTaskBounds = new RectF();
    private TaskStackView mVirtualTaskStackViewTop;
    private TaskStackView mVirtualTaskStackViewBottom;
    private GestureTransformOptions mGestureOptions = new GestureTransformOptions();
    private GestureTransform mGestureTransform = new GestureTransform();
    private TaskTransformOptions mTaskOptions = new TaskTransformOptions();
    private TaskLayoutState mTaskLayoutState;
    private TaskLayoutState mTmpTaskLayoutState;
    private boolean mDeferLoadRunningTaskThumbnail;
    private boolean mHasWindowModeChanged;

    private Consumer<Integer> mPreparedAction;
    private boolean mWaitingStartAttachAnimation;
    private boolean mAttachReasonMotionPaused;
    private boolean mHandleTaskStackChanges;
    /**
     * Setting the value scales both axes equally. Getting it reads only the X scale, which assumes
     * the two were never set apart.
     */
    private static final FloatProperty<View> SCALE_PROPERTY = new FloatProperty<View>("scale") {
        @Override
        public void setValue(View view, float value) {
            view.setScaleX(value);
            view.setScaleY(value);
        }

        @Override
        public Float get(View view) {
            return view.getScaleX();
        }
    };

    /**
     * The previous state is kept only so the log can show the transition.
     */
    private void setGestureState(int gestureState) {
        int previousState = mGestureState;
        mGestureState = gestureState;
        LogUtils.d("VirtualRecentsView", "setGestureState - from: " + gestureStateToString(previousState)
                + " to : " + gestureStateToString(mGestureState));
    }

    @Override
    public void attachToCurrentTask(int currentTaskId, boolean reasonMotionPaused,
            Consumer<Integer> viewsPreparedAction, int touchRotation) {
        LogUtils.d("VirtualRecentsView", "IOverviewInterface-attachToCurrentTask - currentTaskId: " + currentTaskId
                + ", isLoadingTasks: " + mIsLoadingTasks
                + ", reasonMotionPaused: " + reasonMotionPaused
                + ", touchRotation: " + touchRotation);
        forceEndExitToHomeAnim();
        ensurePageLayoutMode();
        updateTaskLayoutState(mTaskLayoutState, touchRotation);
        mVirtualTaskStackViewTop.measureAndLayoutAllTaskViews();
        mVirtualTaskStackViewBottom.measureAndLayoutAllTaskViews();
        relayoutBottomActions();
        changeNavigationBarColor(true);
        setGestureState(1);
        mCurrentTaskId = currentTaskId;
        mAttachReasonMotionPaused = reasonMotionPaused;
        mPreparedAction = viewsPreparedAction;
        prepareAttachToCurrentTask();
        setVisibility(VISIBLE);
        showBlurView();
        showEmptyViewIfNeeded();
        dismissActionButtons(false);
        // A layout pass is requested before the early returns below, so an uninitialised layout
        // algorithm gets measured even when the attach animation is deferred.
        if (!isLayoutAlgorithmInitialized()) {
            mVirtualTaskStackViewTop.requestLayout();
            mVirtualTaskStackViewTop.forceLayout();
            mVirtualTaskStackViewBottom.requestLayout();
            mVirtualTaskStackViewBottom.forceLayout();
        }
        // Each deferral below sets mWaitingStartAttachAnimation and returns without starting the
        // animation. The task id, pause reason and prepared action are already stored above, so a
        // later start can still use them.
        if (mIsLoadingTasks) {
            LogUtils.i("VirtualRecentsView", "loading tasks, so return");
            mWaitingStartAttachAnimation = true;
            return;
        }
        if (!isLayoutAlgorithmInitialized()) {
            LogUtils.i("VirtualRecentsView", "layout alg not init, so return");
            mWaitingStartAttachAnimation = true;
            return;
        }
        // The flag is cleared here, so only the first attach after a window mode change is
        // deferred. Later attaches go straight to the animation.
        if (mHasWindowModeChanged) {
            LogUtils.i("VirtualRecentsView", "window mode changed, so return");
            mHasWindowModeChanged = false;
            mWaitingStartAttachAnimation = true;
            mVirtualTaskStackViewTop.requestLayout();
            mVirtualTaskStackViewBottom.requestLayout();
            return;
        }
        startAttachAnimation();
    }

    @Override
    public void cancelExitRecentsAnim() {
        LogUtils.d("VirtualRecentsView", "cancelExitRecentsAnim");
        // A null controller means no exit animation is held, so there is nothing to reverse.
        if (mExitProgressAnim != null) {
            mExitProgressAnim.reverse();
        }
    }

    /**
     * The lists are stored by reference, not copied. googleTasks must not be null.
     */
    public void applyLoadPlan(@NonNull ArrayList<Task> googleTasks, ArrayList<Task> tasks, boolean z) {
        LogUtils.d("VirtualRecentsView", "applyLoadPlan: " + z);
        mGoogleTasks = googleTasks;
        mTasks = tasks;
        onPostLoadTasks(z);
    }

    /**
     * The previous state is copied before it changes so the return value can say whether the
     * layout changed. The state passed in is updated in place.
     */
    private boolean updateTaskLayoutState(TaskLayoutState state, int touchRotation) {
        mTmpTaskLayoutState.copy(state);
        state.setRtl(RecentsUtils.isRtl(getContext()));
        int orientation = getContext().getResources().getConfiguration().orientation;
        int displayRotation = VivoDisplayHelper.get(getContext()).getDisplayRotaion();
        // -1 means no rotation is pinned. Any other value overrides the rotation the display
        // reports.
        if (mLayoutDisplayRotation != -1 && mLayoutDisplayRotation != displayRotation) {
            LogUtils.w("VirtualRecentsView", "force set displayRotation: " + displayRotation
                    + ", layoutDisplayRotation: " + mLayoutDisplayRotation);
            displayRotation = mLayoutDisplayRotation;
        }
        LogUtils.d("VirtualRecentsView", "updateTaskLayoutState - launcherOrientation: " + orientation
                + ", displayRotation: " + displayRotation
                + ", touchRotation: " + touchRotation + "\n" + Debug.getCallers(5));
        // When the activity can rotate, a display at 90 or 270 degrees forces landscape even if
        // the configuration says portrait. The layout here is always horizontal with rotation 0.
        if (isRotationSupportedByActivity()) {
            boolean activityPortrait = orientation == Configuration.ORIENTATION_PORTRAIT;
            if (displayRotation == Surface.ROTATION_90 || displayRotation == Surface.ROTATION_270) {
                if (activityPortrait) {
                    LogUtils.w("VirtualRecentsView", "force set to landscape");
                }
                activityPortrait = false;
            }
            state.setLayoutHorizontal(true).setActivityPortrait(activityPortrait).setDisplayRotation(0);
        } else {
            if (orientation != Configuration.ORIENTATION_PORTRAIT) {
                LogUtils.e("VirtualRecentsView", "activity rotation not supported, but orientation is not portrait");
            }
            state.setActivityPortrait(orientation == Configuration.ORIENTATION_PORTRAIT);
            // A vertical layout is used only when the activity is portrait and the touch rotation
            // is 90 or 270. For example, touchRotation ROTATION_90 with a portrait activity gives
            // a non-horizontal layout with display rotation ROTATION_90. -1 or 0 falls back to
            // horizontal with rotation 0.
            if (touchRotation != -1
                    && (touchRotation == Surface.ROTATION_90 || touchRotation == Surface.ROTATION_270)
                    && state.isActivityPortrait()) {
                state.setLayoutHorizontal(false).setDisplayRotation(touchRotation);
            } else {
                state.setLayoutHorizontal(true).setDisplayRotation(0);
            }
        }
        LogUtils.d("VirtualRecentsView", "updateTaskLayoutState - from: " + mTmpTaskLayoutState + ", to: " + state);
        return mTmpTaskLayoutState.isLayoutChanged(state);
    }

    private void updateTaskStackListenerState() {
        // Task stack changes are handled only while overview is enabled, the view is attached, and
        // the window is visible.
        boolean handleTaskStackChanges = mOverviewStateEnabled && isAttachedToWindow()
                && getWindowVisibility() == VISIBLE;
        if (handleTaskStackChanges != mHandleTaskStackChanges) {
            mHandleTaskStackChanges = handleTaskStackChanges;
        }
    }

    private void startAttachAnimation() {
        Trace.traceBegin(8L, "startAttachAnimation");
        LogUtils.d("VirtualRecentsView", "startAttachAnimation" + '\n' + Debug.getCallers(5));
        ITaskStackLayoutAlgorithm stackLayoutAlgorithmTop = mVirtualTaskStackViewTop.getTaskStackLayoutAlgorithm();
        mGestureOptions.currentTaskId = mCurrentTaskId;
        mGestureOptions.currentTaskBounds =  mCurrentTaskBounds;
        // mGestureTransform is the output object for both stacks. The top values are copied into
        // mTaskOptions and bound before the bottom call reuses it.
        GestureTransform currentGestureTransform = stackLayoutAlgorithmTop.getGestureTransform(mTaskLayoutState, mGestureOptions, mGestureTransform);
        mTaskOptions.reset();
        mTaskOptions.scroll = currentGestureTransform.scroll;
        mTaskOptions.gestureScale = currentGestureTransform.scale;
        mTaskOptions.isGesturing = true;
        mTaskOptions.verticalOffset = currentGestureTransform.verticalOffset;
        // This is true only while the two stacks bind their views, and it is reset right after. It
        // is never true in split screen or outside the launcher activity.
        mDeferLoadRunningTaskThumbnail = mIsLauncherActivity && !isInSplitScreenMode();
        mVirtualTaskStackViewTop.setCornerProgress(0f);
        mVirtualTaskStackViewTop.bindVisibleTaskViews(mTaskOptions);
        ITaskStackLayoutAlgorithm stackLayoutAlgorithmBottom = mVirtualTaskStackViewBottom.getTaskStackLayoutAlgorithm();
        currentGestureTransform = stackLayoutAlgorithmBottom.getGestureTransform(mTaskLayoutState, mGestureOptions, mGestureTransform);
        mTaskOptions.reset();
        mTaskOptions.scroll = currentGestureTransform.scroll;
        mTaskOptions.gestureScale = currentGestureTransform.scale;
        mTaskOptions.isGesturing = true;
        mTaskOptions.verticalOffset = currentGestureTransform.verticalOffset;
        mVirtualTaskStackViewBottom.setCornerProgress(0f);
        mVirtualTaskStackViewBottom.bindVisibleTaskViews(mTaskOptions);
        mDeferLoadRunningTaskThumbnail = false;
        ArrayList<TaskViewTransform> currentTaskTransforms = mVirtualTaskStackViewTop.getCurrentTaskTransforms();
        prepareAttachTaskTransforms(currentTaskTransforms);
        ArrayList<TaskViewTransform> currentBottomTaskTransforms = mVirtualTaskStackViewBottom.getCurrentTaskTransforms();
        prepareAttachBottomTaskTransforms(currentBottomTaskTransforms);
        // The current task may be in only one stack, or past the end of its transform list. Each
        // index is range-checked before its transform is hidden.
        if (mCurrentTaskId != -1) {
            if (isHideTask(mCurrentTaskId)) {
                int indexInTop = mVirtualTaskStackViewTop.indexOfTaskId(mCurrentTaskId);
                if (indexInTop >= 0 && indexInTop < currentTaskTransforms.size()) {
                    currentTaskTransforms.get(indexInTop).visible = false;
                }
                int indexInBottom = mVirtualTaskStackViewBottom.indexOfTaskId(mCurrentTaskId);
                if (indexInBottom >= 0 && indexInBottom < currentBottomTaskTransforms.size()) {
                    currentBottomTaskTransforms.get(indexInBottom).visible = false;
                }
            }
        }
        // The transforms are applied immediately so the views start from the gesture pose before
        // the attach animations are cancelled and prepared.
        mVirtualTaskStackViewTop.updateTaskViewsToTransform(currentTaskTransforms, AnimationProps.IMMEDIATE);
        mVirtualTaskStackViewBottom.updateTaskViewsToTransform(currentBottomTaskTransforms, AnimationProps.IMMEDIATE);
        cancelAttachAnimations();
        prepareStartAttachAnimation();
        // The callback runs at most once per attach and gets only the top stack's task count.
        // Clearing it stops a repeated start from calling it again.
        if (mPreparedAction != null) {
            mPreparedAction.accept(mVirtualTaskStackViewTop.getTaskCount());
            mPreparedAction =  null;
        }
        Trace.traceEnd(8L);
    }

    private void showBlurView() {
        LogUtils.d("VirtualRecentsView", "showBlurView");
        boolean inLauncher = OverviewComponentObserver.get(mContext).isHomeAndOverviewSame();
        if (inLauncher) {
            LauncherCallbackWrapper.LAUNCHER_CALLBACK.showBlurViewVirtualRecentsView();
        }else{
            LogUtils.d("VirtualRecentsView", "showBlurView not in launcher, return");
        }
    }

    /**
     * async fades the view in from 0 over 200 ms. Both paths announce the empty message through
     * TalkBack.
     */
    private void showEmptyView(boolean async) {
        LogUtils.d("VirtualRecentsView", "showEmptyView - anim: " + async);
        if (async) {
            mEmptyView.setAlpha(0f);
            mEmptyView.setVisibility(VISIBLE);
            mEmptyView.animate().setDuration(200).alpha(1f).start();
        } else {
            mEmptyView.setVisibility(VISIBLE);
            mEmptyView.setAlpha(1f);
        }
        TalkBackManager.getInstance().speech(mContext.getString(R.string.vivo_recents_empty_message));
    }

    private void showEmptyViewIfNeeded() {
        LogUtils.d("VirtualRecentsView", "showEmptyViewIfNeeded - isLoadingTasks: " + mIsLoadingTasks);
        if (!mIsLoadingTasks) {
            // The pending hide is removed before it is posted again, so repeated calls keep only
            // one 1000 ms hide queued. The hide is scheduled only outside the recents activity, or
            // when home is a virtual system.
            if(mTasks.isEmpty()){
                showEmptyView(true);
                mEmptyView.setVisibility(VISIBLE);
                removeCallbacks(mHideEmptyRecentsTask);
                if(!mBaseActivityManager.isRecentsActivity() || VirtualSystemHelper.getInstance(mContext)
                        .isVirtualSystem(OverviewComponentObserver.get(mContext).getHomeIntentClassName())){
                    postDelayed(mHideEmptyRecentsTask, 1000);
                }
                this.dismissActionButtons(false);
                mEmptyBottomView.setVisibility(INVISIBLE);
                mEmptyTopView.setVisibility(INVISIBLE);
            }else{
                if (mBaseActivityManager.isRecentsActivity() && !isInMultiWindowMode()) {
                    showActionButtons(true);
                }
                removeCallbacks(mHideEmptyRecentsTask);
                mEmptyView.setVisibility(GONE);
            }
        }
    }

    /**
     * When both lists are empty, both per-stack hints are hidden. Otherwise a hint fades in over
     * 250 ms only if it was not already visible, so repeated calls do not restart the fade.
     */
    private void showSingleEmptyView(ArrayList<Task> bottomTaskList, ArrayList<Task> topTaskList) {
        if(bottomTaskList.size() == 0 && topTaskList.size() == 0){
            mEmptyBottomView.setVisibility(INVISIBLE);
            mEmptyTopView.setVisibility(INVISIBLE);
            return;
        }
        if (bottomTaskList.size() == 0) {
            if (mEmptyBottomView.getVisibility() != VISIBLE) {
                mEmptyBottomView.setVisibility(VISIBLE);
                ObjectAnimator alphaObjectAnimator = ObjectAnimator.ofFloat(mEmptyBottomView, View.ALPHA, 0f, 1f);
                alphaObjectAnimator.setDuration(250);
                alphaObjectAnimator.start();
            }
        } else {
            mEmptyBottomView.setVisibility(INVISIBLE);
        }

        if (topTaskList.size() == 0) {
            if (mEmptyTopView.getVisibility() != VISIBLE) {
                mEmptyTopView.setVisibility(VISIBLE);
                ObjectAnimator alphaObjectAnimator = ObjectAnimator.ofFloat(mEmptyTopView, View.ALPHA, 0f, 1f);
                alphaObjectAnimator.setDuration(250);
                alphaObjectAnimator.start();
            }
        }else {
            mEmptyTopView.setVisibility(INVISIBLE);
        }
    }

    public PendingAnimation createAllTasksDismissAnimation(long duration) {
        PendingAnimation anim = new PendingAnimation(duration);
        final ArrayList<Task> tasks = new ArrayList<>();
        final ArrayList<View> taskViews = new ArrayList<>();
        Iterator<Task> iterator = mVirtualTaskStackViewTop.getStack().getTasks().iterator();
        while (iterator.hasNext()){
            Task task = iterator.next();
            // A task is skipped if it is vivo-locked, if it is a persist app, or if it is the
            // running task and overview was not opened from the launcher. Tasks with no bound view
            // are still added to the list, so onAllTasksDismissed gets them all.
            if ((task == null || !task.ext.isVivoLocked()) && (task == null || mIsFromLauncher || mRunningTaskId != task.key.id) && !CustomManager.getInstance(getContext()).isPersistApps(task)) {
                tasks.add(task);
                TaskView taskView = mVirtualTaskStackViewTop.getChildViewForTask(task);
                if (taskView != null) {
                    mVirtualTaskStackViewTop.addTaskDismissAnimations(taskView, anim, duration,  false);
                    taskViews.add(taskView);
                }
            }
        }
        iterator = mVirtualTaskStackViewBottom.getStack().getTasks().iterator();
        while (iterator.hasNext()){
            Task task = iterator.next();
            // This is the same filter as for the top stack, written as a negated skip.
            if (!((task == null || !task.ext.isVivoLocked()) && (task == null || mIsFromLauncher || mRunningTaskId != task.key.id)) || CustomManager.getInstance(getContext()).isPersistApps(task)) {
                continue;
            }
            tasks.add(task);
            TaskView taskView = mVirtualTaskStackViewBottom.getChildViewForTask(task);
            if (taskView != null) {
                mVirtualTaskStackViewBottom.addTaskDismissAnimations(taskView, anim, duration, false);
                taskViews.add(taskView);
            }
        }
        anim.addEndListener(endState -> {
            onAllTasksDismissed(tasks, endState);
        });
        return anim;
    }

    @Override
    public PendingAnimation createLaunchTaskAnimation(Task task) {
        AnimatorSet taskViewAnim = new AnimatorSet();
        PendingAnimation target = new PendingAnimation(336L);
        ValueAnimator colorAnim = ValueAnimator.ofInt(0, 100);
        colorAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int dimAlpha = (int) animation.getAnimatedValue();
                updateDimDrawableValue(dimAlpha);
            }
        });
        taskViewAnim.play(colorAnim);

        if (!LauncherCallbackWrapper.LAUNCHER_CALLBACK.isRecentsAnimSimple()) {
            taskViewAnim.play(ObjectAnimator.ofFloat(mVirtualTaskStackViewTop,        SCALE_PROPERTY, 0.9f));
            taskViewAnim.play(ObjectAnimator.ofFloat(mVirtualTaskStackViewBottom,        SCALE_PROPERTY, 0.9f));
        }

        taskViewAnim.setDuration(336L);
        taskViewAnim.setInterpolator(Interpolators.LINEAR);
        taskViewAnim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                updateDimDrawableValue(0);
            }
        });
        target.add(taskViewAnim);

        PendingAnimation pendingAnimation = target;
        // The animation is kept in mLaunchTaskAnim as well as being returned to the caller.
        mLaunchTaskAnim = pendingAnimation;
        return pendingAnimation;
    }

    private void updateDimDrawableValue(int dimAlpha) {
        mDimDrawable.setAlpha(dimAlpha);
    }

}
