package com.vivo.recents.views;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Point;
import android.graphics.RectF;
import android.view.View;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;

import com.vivo.recents.AllActivityManger;
import com.vivo.recents.actions.RecentsBottomActionsController;
import com.vivo.recents.anim.AnimatorPlaybackController;
import com.vivo.recents.compat.QuickStepContract;
import com.vivo.recents.performance.QuickstepPluginBooster;
import com.vivo.recents.recents.layoutalg.GestureTransformOptions;
import com.vivo.recents.recents.layoutalg.ITaskLayoutParamsCalculator;
import com.vivo.recents.recents.layoutalg.ITaskStackLayoutAlgorithm;
import com.vivo.recents.recents.layoutalg.TaskDragOptions;
import com.vivo.recents.recents.layoutalg.TaskLayoutParams;
import com.vivo.recents.recents.layoutalg.TaskLayoutState;
import com.vivo.recents.recents.layoutalg.TaskTransformOptions;
import com.vivo.recents.recents.mics.ReferenceCountedTrigger;
import com.vivo.recents.recents.model.TaskStack;
import com.vivo.recents.recents.utils.AnimationProps;
import com.vivo.recents.recents.utils.RecentsPreferences;
import com.vivo.recents.recents.utils.TaskUtils;
import com.vivo.recents.shared.LauncherCallbackWrapper;
import com.vivo.recents.shared.VivoDisplayHelper;
import com.vivo.recents.shared.model.Task;
import com.vivo.recents.util.LauncherAnimUtils;
import com.vivo.recents.util.LogUtils;
import com.vivo.recents.util.OrientationHandler;
import com.vivo.recents.util.RecentsConfigManager;
import com.vivo.recents.util.Utilities;
import com.vivo.recents.util.VersionUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.function.Consumer;

/**
 * Does not own the views. It holds the RecentsView, TaskStackView and bottom-actions controller
 * passed to the constructor and drives them, plus one attach animation for each side of the
 * current task.
 */
public class RecentsAnimation {
    /**
     * Used in three ways by the standard enter animation: as the spring duration for stack layout,
     * as the floor of the returned duration (which only grows through Math.max), and as the
     * default first-animation duration.
     */
    private static final int ENTER_RECENTS_TRANSLATION_DURATION = 620;
    public static final int STACK_MENU_OPEN_DELAY＿TIME = 150;
    public static final int STACK_MENU_OPEN_OR_CLOSE_TRANSFORM_DURATION = 300;
    public static final int STACK_RECENTS_LAUNCH_DURATION = 600;
    /**
     * Passed to the performance booster when the normal, animated switch strategy is active. The
     * normal handler's own 400 ms duration is written as a literal and does not read this
     * constant.
     */
    private static final int SWITCH_LAYOUT_MODE_DURATION = 400;
    private static final String TAG = "RecentsAnimation";
    /**
     * Holds the anchor task's transform animation only when the standard enter animation runs in
     * stack layout with useFirstAnim. That animation is then left out of the returned set, so a
     * caller must play it itself. Every other path sets this to null.
     */
    private AnimatorSet mFirstToRecentsStandardAnim;
    /**
     * Length of the animation above: its translation duration along the layout axis, or its scale
     * duration when that is zero. Otherwise it falls back to 620 for the standard path or 400 for
     * the simple path.
     */
    private long mFirstToRecentsStandardDuration;
    /**
     * Created with the flag true in the constructor. It moves the tasks on the left side of the
     * current task, and its frame updates reach onAttachAnimationUpdate with left set.
     */
    private TaskAttachAnimation mLeftTasksAttachAnimation;
    private RecentsBottomActionsController mBottomActionsController;
    private Context mContext;
    private RecentsView mRecentsView;
    private TaskAttachAnimation mRightTasksAttachAnimation;
    private TaskStackView mTaskStackView;
    /**
     * A copy of a layout state whose mode can be overridden (to 0 for stack launch, to the saved
     * preference for bounds prediction) without touching the state RecentsView owns.
     */
    private TaskLayoutState mTmpTaskLayoutState = new TaskLayoutState();
    /**
     * Shared gesture input. Every caller writes currentTaskId and currentTaskBounds before asking
     * the algorithm for a gesture transform, because values left from the previous call would
     * otherwise be reused.
     */
    private GestureTransformOptions mGestureOptions = new GestureTransformOptions();
    private GestureTransform mGestureTransform = new GestureTransform();
    /**
     * Shared layout options. Each caller runs reset() before filling in only the fields it needs,
     * so no scroll, scale or drag data leaks from one computation into the next.
     */
    private TaskTransformOptions mTaskOptions = new TaskTransformOptions();
    /**
     * Target transforms, indexed by task position in the stack, filled by getVisibleTaskTransforms
     * for enter, launch, attach and layout-switch animations.
     */
    private ArrayList<TaskViewTransform> mTmpFinalTaskTransforms = new ArrayList<>();
    private TaskViewTransform mTaskViewTransform = new TaskViewTransform();
    /**
     * Start transforms for a layout switch, computed with the old layout mode at the scroll
     * position in effect before the switch.
     */
    private ArrayList<TaskViewTransform> mTmpCurrentTaskTransforms = new ArrayList<>();
    /**
     * A linear curve for the 150 ms fade-out and fade-in steps of the no-animation layout switch.
     */
    private static final Interpolator NO_ANIM_INTERPOLATOR = new LinearInterpolator();
    /**
     * Old and new layout-mode variants of the stack view's layout state. The switch handlers fill
     * them; the no-animation fade-out also overwrites the old one.
     */
    private TaskLayoutState mTmpOldTaskLayoutState = new TaskLayoutState();
    private TaskLayoutState mTmpNewTaskLayoutState = new TaskLayoutState();

    /**
     * Alternates translationZ between 1 and 0 over successive modify calls on the same instance,
     * so neighbouring tasks sit at different depths while they move past each other. Use one new
     * instance per animation pass so the pattern restarts at 1.
     */
    public static class TaskTransformModify {
        private int index;
        private final boolean modifyZ;

        /**
         * The index starts at -1 so the first modified transform gets index 0 and therefore Z 1.0.
         */
        public TaskTransformModify(boolean modifyZ) {
            this.index = -1;
            this.modifyZ = modifyZ;
        }

        /**
         * Enables Z alternation only when the animation is real (not IMMEDIATE) and the caller
         * also allows it.
         */
        public TaskTransformModify(AnimationProps animationProps, boolean allow) {
            this.index = -1;
            this.modifyZ = animationProps != AnimationProps.IMMEDIATE && allow;
        }

        /**
         * When disabled this leaves the transform untouched. Example: three calls on one instance
         * produce index 0, 1, 2 and set Z to 1, 0, 1.
         */
        public void modify(TaskViewTransform taskViewTransform) {
            if (this.modifyZ) {
                int i = this.index + 1;
                this.index = i;
                taskViewTransform.translationZ = i % 2 == 0 ? 1.0f : 0.0f;
            }
        }
    }

    /**
     * Re-lays out all bound task views to follow the current task's live gesture bounds: the
     * algorithm turns the bounds into scroll, scale and vertical offset, views are bound for those
     * options, and each view snaps to its transform. Returns with no change when the algorithm has
     * not been initialised for the current layout state.
     */
    public void relayoutTaskViews() {
        TaskLayoutState oldTaskLayoutState = this.mRecentsView.getTaskLayoutState();
        int currentTaskId = this.mRecentsView.getCurrentTaskId();
        RectF currentTaskBounds = this.mRecentsView.getCurrentTaskBounds();
        float progress = this.mRecentsView.getCornerProgress();
        ITaskStackLayoutAlgorithm taskStackLayoutAlgorithm = this.mTaskStackView.getTaskStackLayoutAlgorithm();
        if (!taskStackLayoutAlgorithm.isInitialized(oldTaskLayoutState)) {
            LogUtils.d(TAG, "relayoutTaskViews not init");
            return;
        }
        this.mGestureOptions.currentTaskId = currentTaskId;
        this.mGestureOptions.currentTaskBounds = currentTaskBounds;
        GestureTransform transform = taskStackLayoutAlgorithm.getGestureTransform(oldTaskLayoutState, this.mGestureOptions, this.mGestureTransform);
        // A pending deferred layout animation is cancelled before the views are placed immediately
        // below.
        this.mTaskStackView.cancelDeferredTaskViewLayoutAnimation();
        this.mTaskOptions.reset();
        this.mTaskOptions.scroll = transform.scroll;
        this.mTaskOptions.gestureScale = transform.scale;
        this.mTaskOptions.isGesturing = true;
        this.mTaskOptions.verticalOffset = transform.verticalOffset;
        this.mTaskOptions.cornerProgress = progress;
        this.mTaskStackView.bindVisibleTaskViews(this.mTaskOptions);
        // The scroller takes the gesture scroll truncated to int, so later layout passes start
        // from the position the gesture produced.
        this.mTaskStackView.getScroller().setScroll((int) transform.scroll, false);
        TaskStack stack = this.mTaskStackView.getStack();
        // The transform list is indexed by the task's position in the stack, not by the view's
        // position in the view list.
        ArrayList<TaskViewTransform> taskViewTs = this.mTaskStackView.getCurrentTaskTransforms();
        int currentTaskIndex = this.mTaskStackView.indexOfTaskId(currentTaskId);
        boolean isRtl = oldTaskLayoutState.isRtl();
        List<TaskView> taskViews = this.mTaskStackView.getTaskViews();
        int taskViewsCount = taskViews.size();
        for (int i = 0; i < taskViewsCount; i++) {
            TaskView taskView = taskViews.get(i);
            Task task = taskView.getTask();
            // A view whose task is no longer in the stack gets index -1 and is skipped, so no
            // stale index reaches the transform list.
            int taskIndex = stack.indexOfTask(task);
            if (taskIndex != -1) {
                TaskViewTransform taskViewTransform = taskViewTs.get(taskIndex);
                // Tasks on a side whose attach animation is running are left to that animation
                boolean allowLayout = true;
                if (TaskUtils.isLeftTasks(isRtl, taskIndex, currentTaskIndex) && isLeftAttachAnimationRunning()) {
                    allowLayout = false;
                }
                if (TaskUtils.isRightTasks(isRtl, taskIndex, currentTaskIndex) && isRightAttachAnimationRunning()) {
                    allowLayout = false;
                }
                if (allowLayout) {
                    // A hidden task keeps its computed slot but is drawn invisible, so the
                    // positions of its neighbours do not shift.
                    if (this.mRecentsView.isHideTask(task)) {
                        taskViewTransform.visible = false;
                    }
                    this.mTaskStackView.updateTaskViewToTransform(taskView, taskViewTransform, AnimationProps.IMMEDIATE);
                }
            }
        }
    }

    /**
     * Positions one task view from gesture bounds supplied by the caller, using the same
     * gesture-to-options mapping as relayoutTaskViews. It computes only that task's transform and
     * does not touch the scroller or the other views. Nothing is applied when the task has no
     * bound view.
     */
    public void updateTaskView(int taskId, RectF bounds) {
        ITaskStackLayoutAlgorithm taskStackLayoutAlgorithm = this.mTaskStackView.getTaskStackLayoutAlgorithm();
        TaskLayoutState taskLayoutState = this.mRecentsView.getTaskLayoutState();
        this.mGestureOptions.currentTaskId = taskId;
        this.mGestureOptions.currentTaskBounds = bounds;
        GestureTransform gestureT = taskStackLayoutAlgorithm.getGestureTransform(taskLayoutState, this.mGestureOptions, this.mGestureTransform);
        this.mTaskOptions.reset();
        this.mTaskOptions.scroll = gestureT.scroll;
        this.mTaskOptions.gestureScale = gestureT.scale;
        this.mTaskOptions.verticalOffset = gestureT.verticalOffset;
        this.mTaskOptions.isGesturing = true;
        this.mTaskOptions.cornerProgress = this.mRecentsView.getCornerProgress();
        taskStackLayoutAlgorithm.getTaskTransformByTaskId(taskLayoutState, taskId, this.mTaskOptions, this.mTaskViewTransform);
        TaskView tv = this.mTaskStackView.getTaskView(taskId);
        if (tv != null) {
            if (RecentsView.isHideTask(tv.getTask(), taskId, this.mRecentsView.getHideTaskId())) {
                this.mTaskViewTransform.visible = false;
            }
            this.mTaskStackView.updateTaskViewToTransform(tv, this.mTaskViewTransform, AnimationProps.IMMEDIATE);
        }
    }

    /**
     * Lays out all views for an explicit scroll and corner progress with no gesture scaling. Drag
     * options are attached only while a drag is active, meaning dragTaskIndex is not -1, so a
     * finished drag does not bend the layout.
     */
    public void relayoutTaskViews(int scroll, float cornerProgress) {
        this.mTaskOptions.reset();
        this.mTaskOptions.scroll = scroll;
        this.mTaskOptions.cornerProgress = cornerProgress;
        TaskDragOptions options = this.mTaskStackView.getTaskDragOptions();
        if (options != null && options.dragTaskIndex != -1) {
            this.mTaskOptions.mTaskDragOptions = options;
        }
        // The stack view's corner progress is set before the relayout so the new transforms and
        // the view's own corner state agree.
        this.mTaskStackView.setCornerProgress(cornerProgress);
        this.mTaskStackView.relayoutTaskViews(AnimationProps.IMMEDIATE, this.mTaskOptions);
    }

    /**
     * Snaps one view to the transform of the given task at an explicit scroll and corner progress,
     * with no gesture scale, offset or drag options applied.
     */
    public void updateTaskView(TaskView taskView, Task task, int scroll, float cornerProgress) {
        TaskLayoutState taskLayoutState = this.mRecentsView.getTaskLayoutState();
        ITaskStackLayoutAlgorithm taskStackLayoutAlgorithm = this.mTaskStackView.getTaskStackLayoutAlgorithm();
        this.mTaskOptions.reset();
        this.mTaskOptions.scroll = scroll;
        this.mTaskOptions.cornerProgress = cornerProgress;
        TaskViewTransform taskViewTransform = taskStackLayoutAlgorithm.getTaskTransform(taskLayoutState, task, this.mTaskOptions, this.mTaskViewTransform);
        this.mTaskStackView.updateTaskViewToTransform(taskView, taskViewTransform, AnimationProps.IMMEDIATE);
    }

    /**
     * Both attach animations are created here, once per instance, with the left/right flag
     * deciding which side's tasks they drive.
     */
    public RecentsAnimation(Context context, RecentsView recentsView, TaskStackView stackView, RecentsBottomActionsController bottomActionsController) {
        this.mContext = context;
        this.mRecentsView = recentsView;
        this.mTaskStackView = stackView;
        this.mBottomActionsController = bottomActionsController;
        this.mLeftTasksAttachAnimation = new TaskAttachAnimation(this.mRecentsView, true);
        this.mRightTasksAttachAnimation = new TaskAttachAnimation(this.mRecentsView, false);
    }

    /**
     * Binds the task views visible for a gesture at the given bounds, so attach animations have
     * views to move.
     */
    private void bindVisibleTaskViews(int taskId, RectF bounds, float cornerProgress) {
        ITaskStackLayoutAlgorithm taskStackLayoutAlgorithm = this.mTaskStackView.getTaskStackLayoutAlgorithm();
        this.mGestureOptions.currentTaskId = taskId;
        this.mGestureOptions.currentTaskBounds = bounds;
        GestureTransform gestureT = taskStackLayoutAlgorithm.getGestureTransform(this.mRecentsView.getTaskLayoutState(), this.mGestureOptions, this.mGestureTransform);
        this.mTaskOptions.reset();
        this.mTaskOptions.scroll = gestureT.scroll;
        this.mTaskOptions.gestureScale = gestureT.scale;
        this.mTaskOptions.isGesturing = true;
        this.mTaskOptions.verticalOffset = gestureT.verticalOffset;
        this.mTaskOptions.cornerProgress = cornerProgress;
        // While the views bind, loading of the running task's thumbnail is deferred only when
        // RecentsView reports a launcher activity. The flag is turned off right after, so it
        // affects this bind only.
        this.mRecentsView.setDeferLoadRunningTaskThumbnail(this.mRecentsView.isLauncherActivity());
        this.mTaskStackView.bindVisibleTaskViews(this.mTaskOptions);
        this.mRecentsView.setDeferLoadRunningTaskThumbnail(false);
    }

    /**
     * Builds the page-layout launch for larger screens by animating the whole stack view, not
     * single tasks. It sets a pivot, then translates and scales the view so the launched task
     * covers it. When the task has no key or its standard-recents bounds are null or empty, it
     * returns before adding any animator.
     */
    private void createPageLaunchTaskAnimForFoldOrPad(Task task, TaskLayoutState launchTaskState, AnimatorSet launchAnim) {
        RectF taskRect;
        float scale;
        int currentTaskIndex = this.mTaskStackView.getPageNearestToCenterOfScreen(this.mTaskStackView.getScroller().getScroll());
        int taskIndex = this.mTaskStackView.indexOfTask(task);
        TaskLayoutParams layoutParams = this.mTaskStackView.getTaskStackLayoutAlgorithm().getTaskLayoutParams(launchTaskState);
        Task.TaskKey key = task.key;
        if (key != null) {
            taskRect = this.mTaskStackView.getTaskBoundsInStandardRecents(key.id);
        } else {
            taskRect = null;
        }
        if (taskRect == null || taskRect.isEmpty()) {
            return;
        }
        float scale2 = 0.0f;
        // Without the recents optimisation, placement depends on how many pages the task sits from
        // the centred page and on display rotation. Rotation values 1 and 3 take the sideways
        // branch, where the task rect's height and the Y axis are used.
        if (!this.mRecentsView.isRecentsOptEnabled()) {
            int pageOffset = taskIndex - currentTaskIndex;
            int rtlSign = launchTaskState.isRtl() ? -1 : 1;
            int recentsViewWidth = this.mTaskStackView.getMeasuredWidth();
            int recentsViewHeight = this.mTaskStackView.getMeasuredHeight();
            float recentsViewWidthHalf = recentsViewWidth * 0.5f;
            float recentsViewHeightHalf = recentsViewHeight * 0.5f;
            int rotation = launchTaskState.getDisplayRotation();
            if (rotation != 1 && rotation != 3) {
                // The scale makes the task span the view width minus 2. Example: view width 1000
                // and task width 499 give 998 / 499 = 2.0.
                scale2 = (recentsViewWidth - 2) / taskRect.width();
                float taskRectCenterY = taskRect.centerY();
                this.mTaskStackView.setPivotX(recentsViewWidthHalf);
                this.mTaskStackView.setPivotY(taskRectCenterY);
                float translationY = recentsViewHeightHalf - taskRectCenterY;
                float translationX = recentsViewWidthHalf - recentsViewWidthHalf;
                float colGap = layoutParams.colGap;
                // Other pages are pushed by a whole view width plus one scaled column gap per
                // page, signed by layout direction. Example: page offset 1, width 1000, colGap 20
                // and scale 2 give 1000 + 40 = 1040.
                translationX += pageOffset * (recentsViewWidth + (colGap * scale2)) * rtlSign;
                launchAnim.play(ObjectAnimator.ofFloat(this.mTaskStackView, View.TRANSLATION_X, translationX));
                launchAnim.play(ObjectAnimator.ofFloat(this.mTaskStackView, View.TRANSLATION_Y, translationY));
                scale = scale2;
            } else {
                float taskRectCenterY2 = taskRect.centerY();
                // In the sideways branch the task's vertical centre becomes the pivot on the X
                // axis, mirrored against the view width for rotation 1.
                float pivotX = rotation == 1 ? recentsViewWidth - taskRectCenterY2 : taskRectCenterY2;
                this.mTaskStackView.setPivotX(pivotX);
                this.mTaskStackView.setPivotY(recentsViewHeightHalf);
                float scale3 = (recentsViewWidth - 2) / taskRect.height();
                // Rotation 3 reverses the page-offset direction on top of the RTL sign.
                if (rotation == 3) {
                    rtlSign *= -1;
                }
                int rtlSign2 = rtlSign;
                float translationX2 = recentsViewWidthHalf - pivotX;
                float translationX4 = recentsViewHeightHalf - recentsViewHeightHalf;
                float colGap2 = layoutParams.colGap;
                float translationY2 = translationX4 + (pageOffset * (recentsViewHeight + (colGap2 * scale3)) * rtlSign2);
                launchAnim.play(ObjectAnimator.ofFloat(this.mTaskStackView, View.TRANSLATION_X, translationX2));
                launchAnim.play(ObjectAnimator.ofFloat(this.mTaskStackView, View.TRANSLATION_Y, translationY2));
                scale = scale3;
            }
        } else {
            // With the optimisation enabled, the task bounds are mapped through display rotation
            // into RecentsView coordinates and then offset. The task centre becomes the pivot and
            // is translated to the view centre, and the scale comes from the view width over the
            // task width.
            Utilities.transformBounds(taskRect, launchTaskState.getDisplayRotation(), this.mRecentsView.getMeasuredWidth(), this.mRecentsView.getMeasuredHeight());
            float[] appFinalFsv = {taskRect.centerX(), taskRect.centerY()};
            this.mRecentsView.offset(appFinalFsv);
            this.mTaskStackView.setPivotX(appFinalFsv[0]);
            this.mTaskStackView.setPivotY(appFinalFsv[1]);
            float translationXFs = (this.mRecentsView.getMeasuredWidth() * 0.5f) - taskRect.centerX();
            float translationYFs = (this.mRecentsView.getMeasuredHeight() * 0.5f) - taskRect.centerY();
            launchAnim.play(ObjectAnimator.ofFloat(this.mTaskStackView, View.TRANSLATION_X, translationXFs));
            launchAnim.play(ObjectAnimator.ofFloat(this.mTaskStackView, View.TRANSLATION_Y, translationYFs));
            scale = (this.mRecentsView.getMeasuredWidth() - 2) / taskRect.width();
        }
        // Every path that gets past the empty-bounds check adds the scale animator here, alongside
        // the translations chosen above.
        launchAnim.play(ObjectAnimator.ofFloat(this.mTaskStackView, LauncherAnimUtils.SCALE_PROPERTY, scale));
    }

    /**
     * Builds the page-layout launch for phones by scaling the stack view around the launched task.
     * Only the task on the centred page gets an animation; any other task returns with the set
     * left empty.
     */
    private void createPageLaunchTaskAnimForPhoneOrFlip(Task task, TaskLayoutState launchTaskState, AnimatorSet launchAnim) {
        RectF taskRect;
        int currentTaskIndex = this.mTaskStackView.getPageNearestToCenterOfScreen(this.mTaskStackView.getScroller().getScroll());
        int taskIndex = this.mTaskStackView.indexOfTask(task);
        if (currentTaskIndex != taskIndex) {
            return;
        }
        TaskLayoutParams layoutParams = this.mTaskStackView.getTaskStackLayoutAlgorithm().getTaskLayoutParams(launchTaskState);
        Task.TaskKey key = task.key;
        if (key != null) {
            taskRect = this.mTaskStackView.getTaskBoundsInStandardRecents(key.id);
        } else {
            taskRect = null;
        }
        // Default scale when bounds are missing or empty, the inverse of the layout's relative
        // scale. Example: scaleRelativeFull 0.5 gives 2.0.
        float scaleForDragging = 1.0f / layoutParams.scaleRelativeFull;
        if (taskRect != null && !taskRect.isEmpty()) {
            if (!this.mRecentsView.isRecentsOptEnabled()) {
                // In vertical layouts the task's vertical centre is used as the pivot on the X
                // axis, mirrored for rotation 1, and the scale comes from the task height.
                // Horizontal layouts only reset the pivot and scale by width, with no translation.
                if (!launchTaskState.isLayoutHorizontal()) {
                    float pivotX = taskRect.centerY();
                    int rotation = launchTaskState.getDisplayRotation();
                    if (rotation == 1) {
                        pivotX = this.mTaskStackView.getMeasuredWidth() - pivotX;
                    }
                    float pivotY = this.mTaskStackView.getMeasuredHeight() * 0.5f;
                    this.mTaskStackView.setPivotX(pivotX);
                    this.mTaskStackView.setPivotY(pivotY);
                    float translationXFs = (this.mTaskStackView.getMeasuredWidth() * 0.5f) - pivotX;
                    float translationYFs = (this.mTaskStackView.getMeasuredHeight() * 0.5f) - pivotY;
                    launchAnim.play(ObjectAnimator.ofFloat(this.mTaskStackView, View.TRANSLATION_X, translationXFs));
                    launchAnim.play(ObjectAnimator.ofFloat(this.mTaskStackView, View.TRANSLATION_Y, translationYFs));
                    scaleForDragging = (this.mTaskStackView.getMeasuredWidth() - 2) / taskRect.height();
                } else {
                    this.mTaskStackView.resetPivot();
                    scaleForDragging = (this.mTaskStackView.getMeasuredWidth() - 2) / taskRect.width();
                }
            } else {
                // The optimisation path matches the one for larger screens: rotate the bounds into
                // view space, pivot on the task centre, translate that centre to the view centre,
                // and scale by width.
                Utilities.transformBounds(taskRect, launchTaskState.getDisplayRotation(), this.mRecentsView.getMeasuredWidth(), this.mRecentsView.getMeasuredHeight());
                float[] appFinalFsv3 = {taskRect.centerX(), taskRect.centerY()};
                this.mRecentsView.offset(appFinalFsv3);
                this.mTaskStackView.setPivotX(appFinalFsv3[0]);
                this.mTaskStackView.setPivotY(appFinalFsv3[1]);
                float translationXFs2 = (this.mRecentsView.getMeasuredWidth() * 0.5f) - taskRect.centerX();
                float translationYFs2 = (this.mRecentsView.getMeasuredHeight() * 0.5f) - taskRect.centerY();
                launchAnim.play(ObjectAnimator.ofFloat(this.mTaskStackView, View.TRANSLATION_X, translationXFs2));
                launchAnim.play(ObjectAnimator.ofFloat(this.mTaskStackView, View.TRANSLATION_Y, translationYFs2));
                scaleForDragging = (this.mRecentsView.getMeasuredWidth() - 2) / taskRect.width();
            }
        }
        ObjectAnimator animator = ObjectAnimator.ofFloat(this.mTaskStackView, LauncherAnimUtils.SCALE_PROPERTY, scaleForDragging);
        launchAnim.play(animator);
    }

    /**
     * Builds the stack-layout launch by animating each bound task view to the transform it would
     * have if the launched task covered the full display under layout mode 0. Each view's own
     * transform animation is added to the set.
     */
    private void createStackLaunchTaskAnim(Task task, TaskLayoutState launchTaskState, AnimatorSet launchAnim) {
        ITaskStackLayoutAlgorithm taskStackLayoutAlgorithm = this.mTaskStackView.getTaskStackLayoutAlgorithm();
        this.mTmpTaskLayoutState.copy(launchTaskState);
        this.mTmpTaskLayoutState.setLayoutMode(0);
        Point displaySize = VivoDisplayHelper.get(this.mRecentsView.getContext()).getRealSize();
        // The gesture bounds are set to the whole display size so the algorithm returns the end
        // state where the launched task fills the screen.
        this.mGestureOptions.currentTaskBounds = new RectF(0.0f, 0.0f, displaySize.x, displaySize.y);
        // The task id is written only for a non-null task with a key. Otherwise the id left in the
        // shared gesture options by an earlier call is used.
        if (task != null) {
            Task.TaskKey taskKey = task.key;
            if (taskKey != null) {
                this.mGestureOptions.currentTaskId = taskKey.id;
            }
        }
        LogUtils.i(TAG, "createStackLaunchTaskAnim mGestureOptions: " + this.mGestureOptions);
        GestureTransform gestureT = taskStackLayoutAlgorithm.getGestureTransform(this.mTmpTaskLayoutState, this.mGestureOptions, this.mGestureTransform);
        TaskTransformOptions taskOptions = this.mTaskOptions;
        taskOptions.reset();
        taskOptions.scroll = (int) gestureT.scroll;
        taskOptions.gestureScale = gestureT.scale;
        taskOptions.verticalOffset = gestureT.verticalOffset;
        taskOptions.isGesturing = true;
        ArrayList<TaskViewTransform> finalTransforms = this.mTmpFinalTaskTransforms;
        ArrayList<TaskViewTransform> currTaskTransforms = this.mTaskStackView.getCurrentTaskTransforms();
        taskStackLayoutAlgorithm.getVisibleTaskTransforms(this.mTmpTaskLayoutState, taskOptions, finalTransforms);
        // The view list is copied so binding or unbinding during the updates cannot change the
        // list being looped over.
        List<TaskView> taskViews = new ArrayList<>(this.mTaskStackView.getTaskViews());
        this.mRecentsView.getTaskLayoutState().isLayoutHorizontal();
        ArrayList<Task> list = this.mTaskStackView.getStack().getTasks();
        int taskViewCount = taskViews.size();
        int duration = this.mRecentsView.getLaunchTaskDuration();
        for (int i = 0; i < taskViewCount; i++) {
            TaskView tv = taskViews.get(i);
            int index = list.indexOf(tv.getTask());
            if (index == -1) {
                continue;
            }
            TaskViewTransform fromTransform = currTaskTransforms.get(index);
            TaskViewTransform toTransform = finalTransforms.get(index);
            // A task visible at either end is made visible at both, so it stays drawn for the
            // whole move rather than appearing or vanishing partway.
            if (fromTransform.visible || toTransform.visible) {
                fromTransform.visible = true;
                toTransform.visible = true;
            }
            // Depth stays as it is during the launch, and the task header fades out.
            toTransform.translationZ = fromTransform.translationZ;
            toTransform.headAlpha = 0.0f;
            AnimationProps stackAnim = new AnimationProps().setInterpolator(0, Interpolators.LINEAR).setDuration(0, duration);
            this.mTaskStackView.updateTaskViewToTransform(tv, toTransform, stackAnim, false);
            // The animator built by the update just above is added to the launch set, which
            // controls its duration and start.
            launchAnim.play(tv.getTransformAnimation());
        }
    }

    /**
     * Builds the enter path with no motion. The standard enter animation is built and jumped to
     * its end so every view already sits in its final place, then the stack fades in from 0 to 1
     * together with the bottom actions over 400 ms.
     */
    private AnimatorPlaybackController getToRecentsSimpleAnimation(boolean withFocus) {
        getToRecentsStandardAnimation(withFocus, false).setPlayFraction(1.0f);
        this.mRecentsView.setCornerProgress(1.0f);
        this.mTaskStackView.setCornerProgress(1.0f);
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.play(ObjectAnimator.ofFloat(this.mTaskStackView, View.ALPHA, 0.0f, 1.0f));
        animatorSet.play(this.mBottomActionsController.getAnimation(true));
        animatorSet.setDuration(400L);
        animatorSet.setInterpolator(Interpolators.NO_ANIM_TO_RECENTS);
        // The standard animation has already been consumed at fraction 1, so no separate first
        // animation is exposed to callers.
        this.mFirstToRecentsStandardAnim = null;
        this.mFirstToRecentsStandardDuration = 400;
        return AnimatorPlaybackController.wrap(animatorSet, 400);
    }

    /**
     * Builds the gesture-to-recents transition. Start transforms come from the gesture and are
     * then corrected to the views' real properties, and the target scroll may step one task past
     * the anchor. Each view animates to its final transform, and when the last animation ends the
     * stack re-lays out immediately.
     */
    private AnimatorPlaybackController getToRecentsStandardAnimation(boolean withFocus, boolean useFirstAnim) {
        int launchTaskId = this.mRecentsView.getCurrentTaskId();
        RectF launchTaskBounds = this.mRecentsView.getCurrentTaskBounds();
        boolean isFromLauncher = this.mRecentsView.isFromLauncher();
        float cornerProgress = this.mRecentsView.getCornerProgress();
        ITaskStackLayoutAlgorithm taskStackLayoutAlgorithm = this.mTaskStackView.getTaskStackLayoutAlgorithm();
        TaskStackViewScroller scroller = this.mTaskStackView.getScroller();
        int currentLayoutMode = RecentsPreferences.getInstance(this.mContext).getLayoutMode();
        TaskLayoutState oldTaskLayoutState = this.mRecentsView.getTaskLayoutState();
        this.mGestureOptions.currentTaskBounds = launchTaskBounds;
        this.mGestureOptions.currentTaskId = launchTaskId;
        GestureTransform gestureT = taskStackLayoutAlgorithm.getGestureTransform(oldTaskLayoutState, this.mGestureOptions, this.mGestureTransform);
        // The target state is a copy with the saved preference mode. The old state keeps its mode
        // until after the start transforms are computed, and is switched later in this method.
        TaskLayoutState targetTaskLayoutState = new TaskLayoutState(oldTaskLayoutState);
        targetTaskLayoutState.setLayoutMode(currentLayoutMode);
        TaskTransformOptions taskOptions = this.mTaskOptions;
        taskOptions.reset();
        taskOptions.scroll = (int) gestureT.scroll;
        taskOptions.gestureScale = gestureT.scale;
        taskOptions.verticalOffset = gestureT.verticalOffset;
        taskOptions.isGesturing = true;
        taskOptions.fromLauncher = isFromLauncher;
        taskOptions.cornerProgress = cornerProgress;
        ArrayList<TaskViewTransform> currTaskTransforms = this.mTaskStackView.getCurrentTaskTransforms();
        taskStackLayoutAlgorithm.getVisibleTaskTransforms(oldTaskLayoutState, taskOptions, currTaskTransforms);
        ArrayList<Task> list = this.mTaskStackView.getStack().getTasks();
        for (int i = 0; i < currTaskTransforms.size() && i < list.size(); i++) {
            Task task = list.get(i);
            TaskViewTransform toTransform = currTaskTransforms.get(i);
            TaskView tv = this.mTaskStackView.getChildViewForTask(task);
            if (tv != null) {
                // Each start transform is overwritten from its live view, so the animation begins
                // exactly where the view is drawn now rather than where the algorithm thinks it
                // is.
                toTransform.fillIn(tv);
            }
        }
        int taskIndexForScroll = taskStackLayoutAlgorithm.getTaskIndexForScroll(oldTaskLayoutState, taskOptions);
        int newFocusedTaskIndex = taskIndexForScroll;
        // Focus moves one task past the scroll anchor when RecentsView asks to show the next task
        // and the index is in range. This step is skipped in layout mode 4 when no focus is
        // requested. Example: anchor 2 with the next task shown gives focus 3.
        if (!(currentLayoutMode == 4 && !withFocus) && this.mRecentsView.isNeedShowNextTaskInRecents(taskIndexForScroll) && currTaskTransforms.size() > taskIndexForScroll) {
            newFocusedTaskIndex++;
        }
        float newScroller = taskStackLayoutAlgorithm.getScrollForTaskIndex(targetTaskLayoutState, newFocusedTaskIndex);
        ArrayList<TaskViewTransform> finalTransforms = this.mTmpFinalTaskTransforms;
        // The scroller jumps to the final scroll before anything animates, so the immediate
        // relayout run by the trigger at the end lands on the same layout.
        scroller.setScroll((int) newScroller, false);
        taskOptions.reset();
        taskOptions.scroll = newScroller;
        taskOptions.cornerProgress = 1.0f;
        taskStackLayoutAlgorithm.getVisibleTaskTransforms(targetTaskLayoutState, taskOptions, finalTransforms);
        TaskStack stack = this.mTaskStackView.getStack();
        ArrayList<Task> list2 = stack.getTasks();
        long previousTransformVisibleCount = currTaskTransforms.stream().filter(transform -> transform.visible).count();
        long newTransformVisibleCount = finalTransforms.stream().filter(transform -> transform.visible).count();
        int taskCount = stack.getTaskCount();
        // When more tasks are visible at the end than at the start, the start visibility takes the
        // final values and views are bound, so tasks that scroll into view have views to animate.
        if (previousTransformVisibleCount < newTransformVisibleCount) {
            for (int i2 = 0; i2 < taskCount && i2 < currTaskTransforms.size() && i2 < finalTransforms.size(); i2++) {
                currTaskTransforms.get(i2).visible = finalTransforms.get(i2).visible;
            }
            this.mTaskStackView.bindVisibleTaskViews(currTaskTransforms);
        }
        // Incremented once per animated view below. After the last animation ends, the run method
        // snaps every view to its final layout with no animation.
        ReferenceCountedTrigger postAinmationTrigger = new ReferenceCountedTrigger();
        postAinmationTrigger.addLastDecrementRunnable(new Runnable() {
            @Override
            public void run() {
                LogUtils.d(RecentsAnimation.TAG, "startEnterStandardRecents animation end");
                RecentsAnimation.this.mTaskStackView.relayoutTaskViews(AnimationProps.IMMEDIATE);
            }
        });
        // Focus scale is cleared on all transforms first. It is then set on the focused task only
        // when more than one transform exists; the single-transform case is handled per view
        // further down.
        Iterator<TaskViewTransform> it = finalTransforms.iterator();
        while (it.hasNext()) {
            it.next().focusScale = false;
        }
        if (withFocus && finalTransforms.size() > newFocusedTaskIndex && finalTransforms.size() > 1) {
            finalTransforms.get(newFocusedTaskIndex).focusScale = true;
            this.mTaskStackView.setKeyBoardFocusTaskId(list2.get(newFocusedTaskIndex).key.id);
        }
        // Depth alternation is requested only in layout mode 4, and it is applied only on the
        // low-animation-level path.
        TaskTransformModify modify = new TaskTransformModify(currentLayoutMode == 4);
        boolean disableAlpha = QuickStepContract.isAtMostAnimationLevel1();
        boolean isLayoutHorizontal = this.mRecentsView.getTaskLayoutState().isLayoutHorizontal();
        List<TaskView> taskViews = new ArrayList<>(this.mTaskStackView.getTaskViews());
        AnimatorSet toRecentsAnim = new AnimatorSet();
        // Now that the start transforms are computed, the shared layout state itself is switched
        // to the target mode.
        oldTaskLayoutState.setLayoutMode(currentLayoutMode);
        this.mFirstToRecentsStandardAnim = null;
        this.mFirstToRecentsStandardDuration = 620L;
        int duration = ENTER_RECENTS_TRANSLATION_DURATION;
        int taskCount2 = taskViews.size();
        for (int i3 = 0; i3 < taskCount2; i3++) {
            TaskView tv2 = taskViews.get(i3);
            Task task2 = tv2.getTask();
            int index = list2.indexOf(task2);
            if (index != -1 && index < currTaskTransforms.size() && index < finalTransforms.size()) {
                TaskViewTransform fromTransform = currTaskTransforms.get(index);
                TaskViewTransform toTransform2 = finalTransforms.get(index);
                fromTransform.headTransformRatio = toTransform2.headTransformRatio;
                // At the low animation level outside stack layout, task headers fade in from 0 to
                // 1. Otherwise the start depth is flattened to 0.
                if (disableAlpha && !oldTaskLayoutState.isLayoutStack()) {
                    fromTransform.headAlpha = 0.0f;
                    toTransform2.headAlpha = 1.0f;
                } else {
                    fromTransform.translationZ = 0.0f;
                }
                tv2.addKeyBoardFocus(toTransform2.focusScale);
                if (withFocus && finalTransforms.size() == 1) {
                    tv2.addKeyBoardFocus(true);
                }
                // A hidden task keeps its slot and stays laid out, but has alpha 0 at both ends,
                // so it never shows.
                if (this.mRecentsView.isHideTask(task2)) {
                    fromTransform.visible = true;
                    toTransform2.visible = true;
                    fromTransform.alpha = 0.0f;
                    toTransform2.alpha = 0.0f;
                }
                // In stack layout the label alpha ratio is held at its final value; when entering
                // from the launcher the header alpha is held too, so those do not animate.
                if (oldTaskLayoutState.isLayoutStack()) {
                    if (isFromLauncher) {
                        fromTransform.headAlpha = toTransform2.headAlpha;
                    }
                    fromTransform.stackLabelAlphaTransformRadio = toTransform2.stackLabelAlphaTransformRadio;
                }
                // At the low animation level the view is first snapped to the start transform;
                // otherwise its running transform animation is cancelled so the new one starts
                // from its current values.
                if (disableAlpha) {
                    this.mTaskStackView.updateTaskViewToTransform(tv2, fromTransform, AnimationProps.IMMEDIATE);
                } else {
                    tv2.cancelTransformAnimation();
                }
                // The per-property durations are zeroed before the update so the values read back
                // below describe only this animation.
                tv2.setTranslationXAnimDuration(0);
                tv2.setTranslationYAnimDuration(0);
                tv2.setScaleAnimDuration(0);
                AnimationProps transformAnim = null;
                // Stack layout animates with springs on several property channels, and which
                // channel gets the main-axis spring depends on whether the layout is horizontal.
                // Other layouts use a linear curve with fixed durations.
                if (this.mRecentsView.isStackLayout()) {
                    transformAnim = new AnimationProps().setInterpolator(0, Interpolators.LINEAR).setDuration(0, ENTER_RECENTS_TRANSLATION_DURATION).setPropSpringParameter(isLayoutHorizontal ? 1 : 2, new float[]{3.5f, 0.62f, 0.0f}).setPropSpringType(isLayoutHorizontal ? 1 : 2, 2).setSpring(isLayoutHorizontal ? 1 : 2, true).setPropSpringParameter(isLayoutHorizontal ? 2 : 1, new float[]{0.0f, 0.62f, 0.0f}).setSpring(isLayoutHorizontal ? 2 : 1, true).setPropSpringParameter(5, new float[]{3.5f, 0.62f, 0.0f}).setPropSpringType(5, 2).setSpring(5, true).setPropSpringParameter(6, new float[]{0.0f, 0.36f, 0.0f}).setSpring(6, true).setPropSpringParameter(7, new float[]{0.0f, 0.62f, 0.0f}).setSpring(7, true);
                } else {
                    transformAnim = new AnimationProps().setInterpolator(0, Interpolators.LINEAR).setDuration(0, 33300).setDuration(6, 5000);
                }
                // The trigger is incremented together with attaching its decrement listener, so
                // every started animation is counted exactly once.
                transformAnim.setEnteringRecents().setListener(postAinmationTrigger.decrementOnAnimationEnd());
                postAinmationTrigger.increment();
                if (disableAlpha) {
                    modify.modify(toTransform2);
                } else {
                    toTransform2.translationZ = 0.0f;
                }
                this.mTaskStackView.updateTaskViewToTransform(tv2, toTransform2, transformAnim, false);
                // In stack layout with useFirstAnim, the anchor task's animation is kept apart in
                // a field and is not added to the returned set. All other views' animations go
                // into the set.
                if (this.mRecentsView.isStackLayout() && useFirstAnim && taskIndexForScroll == index) {
                    this.mFirstToRecentsStandardAnim = tv2.getTransformAnimation();
                    long anim = isLayoutHorizontal ? tv2.getTranslationXAnimDuration() : tv2.getTranslationYAnimDuration();
                    // The separate animation's length is its main-axis translation duration, or
                    // its scale duration when that is zero.
                    this.mFirstToRecentsStandardDuration = anim != 0 ? anim : tv2.getScaleAnimDuration();
                } else {
                    toRecentsAnim.play(tv2.getTransformAnimation());
                }
                duration = Math.max(duration, isLayoutHorizontal ? tv2.getTranslationXAnimDuration() : tv2.getTranslationYAnimDuration());
            }
        }
        this.mTaskStackView.updateLayoutAlgorithm(isFromLauncher);
        LogUtils.i(TAG, "getToRecentsAnimation: stackLayoutAnimDuration=" + duration + ", mFirstToRecentsStandardDuration = " + this.mFirstToRecentsStandardDuration + ", focusedTaskIndex = " + newFocusedTaskIndex);
        // For stack layout the controller length is the longest main-axis duration seen, at least
        // 620. Other layouts use this fixed value.
        long duration2 = 33300;
        if (this.mRecentsView.isStackLayout()) {
            duration2 = duration;
        }
        return AnimatorPlaybackController.wrap(toRecentsAnim, duration2);
    }

    /**
     * Returns how far the stack must translate along its layout axis to leave the screen, measured
     * from where it sits now. Example: window width 1080 in stack layout, LTR, current translation
     * 0, gives -1080 * 1.683 ≈ -1817.6.
     */
    private float getTranslationDistance(TaskLayoutState layoutState, boolean vertical) {
        int direction = layoutState.isRtl() ? -1 : 1;
        // RTL reverses the direction, and vertical layouts on rotation 3 reverse it once more.
        if (vertical && layoutState.getDisplayRotation() == 3) {
            direction *= -1;
        }
        float offscreenXOffset = (layoutState.isLayoutStack() ? 0.683f : ITaskLayoutParamsCalculator.PORTRAIT_HORIZONTAL_TASK_SCALE) + 1.0f;
        float translationDistance = (-this.mTaskStackView.getWindowWidth()) * offscreenXOffset * direction;
        // The current translation on that axis is subtracted, so the result already counts any
        // offset the stack carries.
        return translationDistance - (vertical ? this.mTaskStackView.getTranslationY() : this.mTaskStackView.getTranslationX());
    }

    /**
     * Runs on each frame of a side's attach animation with interpolated bounds for the current
     * task. It recomputes gesture transforms at those bounds and snaps only the tasks on that
     * side, with headers hidden. The tasks on the other side and the current task are left alone.
     */
    private void onAttachAnimationUpdate(RectF bounds, boolean left) {
        TaskLayoutState desiredTaskLayoutState = this.mRecentsView.getTaskLayoutState();
        int currentTaskId = this.mRecentsView.getCurrentTaskId();
        float currentCornerProgress = this.mRecentsView.getCornerProgress();
        ITaskStackLayoutAlgorithm algorithm = this.mTaskStackView.getTaskStackLayoutAlgorithm();
        this.mGestureOptions.currentTaskId = currentTaskId;
        this.mGestureOptions.currentTaskBounds = bounds;
        GestureTransform gestureT = algorithm.getGestureTransform(desiredTaskLayoutState, this.mGestureOptions, this.mGestureTransform);
        TaskTransformOptions taskOptions = this.mTaskOptions;
        taskOptions.reset();
        taskOptions.gestureScale = gestureT.scale;
        taskOptions.scroll = gestureT.scroll;
        taskOptions.verticalOffset = gestureT.verticalOffset;
        taskOptions.isGesturing = true;
        taskOptions.cornerProgress = currentCornerProgress;
        ArrayList<TaskViewTransform> taskViewTs = this.mTaskStackView.getCurrentTaskTransforms();
        algorithm.getVisibleTaskTransforms(desiredTaskLayoutState, taskOptions, taskViewTs);
        boolean isRtl = desiredTaskLayoutState.isRtl();
        int currentTaskIndex = this.mTaskStackView.indexOfTaskId(currentTaskId);
        List<TaskView> taskViews = this.mTaskStackView.getTaskViews();
        int taskViewsCount = taskViews.size();
        for (int i = 0; i < taskViewsCount; i++) {
            TaskView taskView = taskViews.get(i);
            Task task = taskView.getTask();
            int taskIndex = this.mTaskStackView.indexOfTask(task);
            // The left flag picks the side, and TaskUtils decides which side each index falls on
            // from RTL and the current task's index.
            boolean isLeftAttachTasks = left && TaskUtils.isLeftTasks(isRtl, taskIndex, currentTaskIndex);
            boolean isRightAttachTasks = !left && TaskUtils.isRightTasks(isRtl, taskIndex, currentTaskIndex);
            if (isLeftAttachTasks || isRightAttachTasks) {
                TaskViewTransform taskViewTransform = taskViewTs.get(taskIndex);
                taskViewTransform.headAlpha = 0.0f;
                this.mTaskStackView.updateTaskViewToTransform(taskView, taskViewTransform, AnimationProps.IMMEDIATE);
            }
        }
    }

    /**
     * Puts neighbouring tasks at the start positions of the attach animation: each side is shifted
     * against the gap between the current task and that screen edge, then all views snap to the
     * result. Example: window 1080 with bounds 100..980 shifts one side by -100 and the other by
     * +100.
     */
    private void prepareAttachTaskTransforms(int taskId, RectF startTaskRect) {
        ArrayList<TaskViewTransform> taskViewTs = this.mTaskStackView.getCurrentTaskTransforms();
        int sw = this.mRecentsView.getWindowWidth();
        TaskStack stack = this.mTaskStackView.getStack();
        int taskIndex = this.mTaskStackView.indexOfTaskId(taskId);
        boolean isRtl = this.mRecentsView.getTaskLayoutState().isRtl();
        int taskSize = stack.getTaskCount();
        // In LTR the tasks after the current index get the left gap subtracted; in RTL the tasks
        // before it do. A side with no gap is not shifted.
        if (startTaskRect.left > 0.0f) {
            this.mTaskStackView.updateTaskTransforms(taskViewTs, isRtl ? 0 : taskIndex + 1, isRtl ? taskIndex - 1 : taskSize - 1, -startTaskRect.left, 0.0f);
        }
        float offsetRight = sw - startTaskRect.right;
        if (offsetRight > 0.0f) {
            this.mTaskStackView.updateTaskTransforms(taskViewTs, isRtl ? taskIndex + 1 : 0, isRtl ? taskSize - 1 : taskIndex - 1, offsetRight, 0.0f);
        }
        Task task = this.mTaskStackView.findTaskWithId(taskId);
        // The current task is marked invisible only when RecentsView reports it hidden and its
        // index lies inside the list.
        if (RecentsView.isHideTask(task, taskId, this.mRecentsView.getHideTaskId())) {
            int index = this.mTaskStackView.indexOfTaskId(taskId);
            if (index >= 0 && index < taskViewTs.size()) {
                taskViewTs.get(index).visible = false;
            }
        }
        this.mTaskStackView.updateTaskViewsToTransform(taskViewTs, AnimationProps.IMMEDIATE);
    }

    /**
     * Starts an attach animation for a side only when the current task leaves a gap on that side.
     * Each side moves from the bounds pushed flush against its screen edge back to the real
     * bounds. Example: window 1080 and bounds 100..980 give a left start of 0..880 and a right
     * start of 200..1080.
     */
    private void prepareStartAttachAnimation(final RectF bounds) {
        int sw = this.mRecentsView.getWindowWidth();
        if (bounds.left > 0.0f) {
            RectF startLeftRect = new RectF(bounds);
            startLeftRect.offset(-bounds.left, 0.0f);
            RectF endLeftRect = new RectF(bounds);
            this.mLeftTasksAttachAnimation.setUpdateListener((rectF, left) -> onAttachAnimationUpdate(rectF, left));
            this.mLeftTasksAttachAnimation.startAttach(this.mRecentsView.isAttachReasonMotionPaused(), startLeftRect, endLeftRect);
        }
        float offsetRight = sw - bounds.right;
        if (offsetRight > 0.0f) {
            RectF startRightRect = new RectF(bounds);
            startRightRect.offset(offsetRight, 0.0f);
            RectF endRightRect = new RectF(bounds);
            this.mRightTasksAttachAnimation.setUpdateListener((rectF, left) -> onAttachAnimationUpdate(rectF, left));
            this.mRightTasksAttachAnimation.startAttach(this.mRecentsView.isAttachReasonMotionPaused(), startRightRect, endRightRect);
        }
    }

    /**
     * Cancels both sides. startAttachAnimation calls this before starting new attach animations,
     * so a previous run does not keep moving views.
     */
    public void cancelAttachAnimations() {
        this.mLeftTasksAttachAnimation.cancelAttachAnimation();
        this.mRightTasksAttachAnimation.cancelAttachAnimation();
    }

    public void cancelDetachAnimations() {
        this.mLeftTasksAttachAnimation.cancelDetachAnimation();
        this.mRightTasksAttachAnimation.cancelDetachAnimation();
    }

    public AnimatorSet getFirstToRecentsStandardAnim() {
        return this.mFirstToRecentsStandardAnim;
    }

    public long getFirstToRecentsStandardDuration() {
        return this.mFirstToRecentsStandardDuration;
    }

    /**
     * Wraps the spring animator that the launcher callback creates for going home; the success
     * runnable is handed on to that animator.
     */
    public VivoSpringAnimatorWrapper getLauncherScaleSpringAnimator(Runnable success) {
        return new VivoSpringAnimatorWrapper(LauncherCallbackWrapper.LAUNCHER_CALLBACK.createLauncherSpringAnimatorToHome(success));
    }

    /**
     * Builds the exit to home. Without a fling the stack fades from 1 to 0 in 250 ms; with one it
     * slides off screen along its layout axis in 300 ms. The blur is dismissed and the bottom
     * actions are hidden alongside either way.
     */
    public AnimatorSet getRecentsToHomeAnimation(boolean noFling) {
        AnimatorSet recentsToHomeAnim = new AnimatorSet();
        ObjectAnimator taskStackViewAnimator;
        long duration;
        if (noFling) {
            taskStackViewAnimator = ObjectAnimator.ofFloat(this.mTaskStackView, View.ALPHA, 1.0f, 0.0f);
            duration = 250;
        } else {
            TaskLayoutState taskLayoutState = this.mRecentsView.getTaskLayoutState();
            boolean vertical = !taskLayoutState.isLayoutHorizontal();
            float translationDistance = getTranslationDistance(taskLayoutState, vertical);
            taskStackViewAnimator = ObjectAnimator.ofFloat(this.mTaskStackView, vertical ? LauncherAnimUtils.VIEW_TRANSLATE_Y : LauncherAnimUtils.VIEW_TRANSLATE_X, translationDistance);
            // The exit curve is used only off tablets and only when the enhanced-dynamic config is
            // enabled; otherwise the animator keeps its default interpolator.
            if (!VersionUtils.isPad() && RecentsConfigManager.getInstance().isEnhanceDynamicEnabled()) {
                taskStackViewAnimator.setInterpolator(Interpolators.EXIT_RECENTS);
            }
            duration = 300;
        }
        taskStackViewAnimator.setDuration(duration);
        recentsToHomeAnim.play(taskStackViewAnimator);
        // The blur dismissal takes 333 ms when dynamic blur is supported, otherwise 100 on tablets
        // and 150 elsewhere.
        recentsToHomeAnim.play(this.mRecentsView.dismissBlurView(true, LauncherCallbackWrapper.LAUNCHER_CALLBACK.isSupportDynamicBlur() ? 333 : VersionUtils.isPad() ? 100 : 150));
        recentsToHomeAnim.play(this.mBottomActionsController.getAnimation(false));
        return recentsToHomeAnim;
    }

    /**
     * Predicts where the given task will sit once standard recents settles, without moving any
     * view. The anchor comes from the current gesture and the bounds from the saved layout mode,
     * with an optional shift for showing the next task and an orientation mapping at the end.
     */
    public RectF getTaskBoundsInStandardRecents(int taskId) {
        int launchTaskId = this.mRecentsView.getCurrentTaskId();
        RectF launchTaskBounds = this.mRecentsView.getCurrentTaskBounds();
        TaskLayoutState oldTaskLayoutState = this.mRecentsView.getTaskLayoutState();
        int currentLayoutMode = RecentsPreferences.getInstance(this.mContext).getLayoutMode();
        this.mTmpTaskLayoutState.copy(oldTaskLayoutState);
        this.mTmpTaskLayoutState.setLayoutMode(currentLayoutMode);
        ITaskStackLayoutAlgorithm taskStackLayoutAlgorithm = this.mTaskStackView.getTaskStackLayoutAlgorithm();
        this.mGestureOptions.currentTaskId = launchTaskId;
        this.mGestureOptions.currentTaskBounds = launchTaskBounds;
        // The anchor is found with the live layout state, and the scroll and bounds with the copy
        // in the saved mode, so the prediction matches the layout recents will switch to.
        GestureTransform gestureT = taskStackLayoutAlgorithm.getGestureTransform(oldTaskLayoutState, this.mGestureOptions, this.mGestureTransform);
        TaskTransformOptions taskOptions = this.mTaskOptions;
        taskOptions.reset();
        taskOptions.scroll = (int) gestureT.scroll;
        taskOptions.gestureScale = gestureT.scale;
        taskOptions.isGesturing = true;
        int anchorTaskIndex = taskStackLayoutAlgorithm.getTaskIndexForScroll(oldTaskLayoutState, taskOptions);
        // A missing anchor (-1) becomes 0, and the index is then clamped to the task range.
        // Example: 5 tasks and anchor 7 give 4.
        if (anchorTaskIndex == -1) {
            anchorTaskIndex = 0;
        }
        int anchorTaskIndex2 = Math.max(0, Math.min(this.mTaskStackView.getTaskCount() - 1, anchorTaskIndex));
        float anchorTaskScroll = taskStackLayoutAlgorithm.getScrollForTaskIndex(this.mTmpTaskLayoutState, anchorTaskIndex2);
        float nextAnchorTaskScroll = 0.0f;
        float nextTaskOffset = 0.0f;
        int currentTaskIdx = this.mTaskStackView.indexOfTaskId(launchTaskId);
        // Outside grid mode, when RecentsView asks to show the next task, the offset is the scroll
        // difference between the anchor and the task after the current one.
        if (!RecentsPreferences.getInstance(this.mContext).isGridMode() && this.mRecentsView.isNeedShowNextTaskInRecents(anchorTaskIndex2)) {
            nextAnchorTaskScroll = taskStackLayoutAlgorithm.getScrollForTaskIndex(this.mTmpTaskLayoutState, currentTaskIdx + 1);
            nextTaskOffset = anchorTaskScroll - nextAnchorTaskScroll;
        }
        taskOptions.reset();
        taskOptions.scroll = anchorTaskScroll;
        RectF boundsR = new RectF();
        taskStackLayoutAlgorithm.getTaskBoundsInRecentsByTaskId(this.mTmpTaskLayoutState, taskId, taskOptions, boundsR);
        int rotation = VivoDisplayHelper.get(this.mContext).getDisplayRotaion();
        int activityOrientation = oldTaskLayoutState.getActivityOrientation();
        if (nextTaskOffset != 0.0f) {
            // How the offset is used depends on the mode. Stack mode recomputes the bounds at the
            // next task's scroll. Page mode shifts them sideways, with the sign chosen from
            // rotation, touch rotation and activity orientation. Other modes take the bounds of a
            // nearby task instead.
            if (RecentsPreferences.getInstance(this.mContext).isStackMode()) {
                taskOptions.reset();
                taskOptions.scroll = nextAnchorTaskScroll;
                taskStackLayoutAlgorithm.getTaskBoundsInRecentsByTaskId(this.mTmpTaskLayoutState, taskId, taskOptions, boundsR);
            } else if (RecentsPreferences.getInstance(this.mContext).isPageMode()) {
                if (Utilities.ENABLED_DOUBLE_GESTURE && LauncherCallbackWrapper.LAUNCHER_CALLBACK.isOpeningLandscapeApp() && rotation == 0 && LauncherCallbackWrapper.LAUNCHER_CALLBACK.getTouchRotation() == 3) {
                    boundsR.offset(-nextTaskOffset, 0.0f);
                } else {
                    boundsR.offset(activityOrientation != 64 && rotation == 3 ? -nextTaskOffset : nextTaskOffset, 0.0f);
                }
            } else {
                Task nearTask = this.mRecentsView.getNearByTaskId(launchTaskId, -1);
                if (nearTask != null) {
                    taskStackLayoutAlgorithm.getTaskBoundsInRecentsByTaskId(this.mTmpTaskLayoutState, nearTask.key.id, taskOptions, boundsR);
                }
            }
        }
        Context recentActivity = null;
        boolean isLauncherActivity = this.mRecentsView.isLauncherActivity();
        // This stays -1 when the hosting activity cannot be found, and is then passed to the
        // mapping below as it is.
        int rotationFrom = -1;
        if (isLauncherActivity) {
            recentActivity = AllActivityManger.getInstance().getLauncherActivity();
        } else {
            recentActivity = AllActivityManger.getInstance().getRecentsActivity();
        }
        if (recentActivity != null) {
            rotationFrom = recentActivity.getDisplay().getRotation();
        }
        // For activity orientation 64 on rotation 0 or 2, the bounds are mapped with the
        // home-stack size, using the rotation of the hosting activity's display.
        if (activityOrientation == 64 && (rotation == 0 || rotation == 2)) {
            boundsR.set(OrientationHandler.transformBoundsFromL2P(rotationFrom, boundsR, this.mRecentsView.getHomeStackBound().width(), this.mRecentsView.getHomeStackBound().height()));
        }
        LogUtils.d(TAG, "IOverviewInterface-getTaskBoundsInStandardRecents - taskId=" + taskId + ", bounds: " + boundsR + ", " + oldTaskLayoutState);
        return boundsR;
    }

    /**
     * Only the scroll field of the shared options is written here; every other field keeps the
     * value left by the last computation.
     */
    public int getTaskIndexForScroll(int scroll) {
        this.mTaskOptions.scroll = scroll;
        return this.mTaskStackView.getTaskStackLayoutAlgorithm().getTaskIndexForScroll(this.mRecentsView.getTaskLayoutState(), this.mTaskOptions);
    }

    /**
     * Chooses the launch animation from the layout type: page layouts by device class, stack
     * layout per task view, and any other layout scales the stack to 0.9 around its centre while
     * the dim drawable rises from 0 to 100. The whole set then gets the launch duration and a
     * linear curve.
     */
    public AnimatorSet getTaskLaunchAnimation(Task task) {
        AnimatorSet launchTaskAnim = new AnimatorSet();
        TaskLayoutState state = this.mRecentsView.getTaskLayoutState();
        if (state.isLayoutPage()) {
            if (VersionUtils.isPhoneOrFlip()) {
                createPageLaunchTaskAnimForPhoneOrFlip(task, state, launchTaskAnim);
            } else if (VersionUtils.isFold() || VersionUtils.isPad()) {
                createPageLaunchTaskAnimForFoldOrPad(task, state, launchTaskAnim);
            } else {
                LogUtils.d(TAG, "createLaunchTaskAnimation: unknown device type");
            }
        } else if (state.isLayoutStack()) {
            createStackLaunchTaskAnim(task, state, launchTaskAnim);
        } else {
            this.mTaskStackView.setPivotX(this.mTaskStackView.getMeasuredWidth() / 2);
            this.mTaskStackView.setPivotY(this.mTaskStackView.getMeasuredHeight() / 2);
            ValueAnimator alpha = ValueAnimator.ofInt(0, 100);
            // The dim value is pushed to RecentsView on every frame of the 0..100 animator.
            alpha.addUpdateListener(anim -> this.mRecentsView.updateDimDrawableValue(((Integer) anim.getAnimatedValue()).intValue()));
            launchTaskAnim.play(alpha);
            launchTaskAnim.play(ObjectAnimator.ofFloat(this.mTaskStackView, LauncherAnimUtils.SCALE_PROPERTY, 0.9f));
        }
        launchTaskAnim.setDuration(this.mRecentsView.getLaunchTaskDuration());
        launchTaskAnim.setInterpolator(Interpolators.LINEAR);
        // The dim drawable is reset to 0 at the end in every branch, including those that never
        // changed it.
        launchTaskAnim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                RecentsAnimation.this.mRecentsView.updateDimDrawableValue(0);
            }
        });
        return launchTaskAnim;
    }

    /**
     * Clears the first-animation field before either path, so a stale animation from an earlier
     * entry is never returned.
     */
    public AnimatorPlaybackController getToRecentsAnimation(boolean simple, boolean withFocus) {
        this.mFirstToRecentsStandardAnim = null;
        if (simple) {
            return getToRecentsSimpleAnimation(withFocus);
        }
        return getToRecentsStandardAnimation(withFocus, true);
    }

    public boolean isDetachAnimationRunning() {
        return isLeftDetachAnimationRunning() || isRightDetachAnimationRunning();
    }

    /**
     * The null check means this reports false instead of throwing when no left attach animation
     * exists.
     */
    public boolean isLeftAttachAnimationRunning() {
        TaskAttachAnimation taskAttachAnimation = this.mLeftTasksAttachAnimation;
        return taskAttachAnimation != null && taskAttachAnimation.isAttaching();
    }

    public boolean isLeftDetachAnimationRunning() {
        return this.mLeftTasksAttachAnimation.isDetaching();
    }

    public boolean isRightAttachAnimationRunning() {
        TaskAttachAnimation taskAttachAnimation = this.mRightTasksAttachAnimation;
        return taskAttachAnimation != null && taskAttachAnimation.isAttaching();
    }

    public boolean isRightDetachAnimationRunning() {
        return this.mRightTasksAttachAnimation.isDetaching();
    }

    /**
     * Order matters: bind views for the current gesture, place neighbours at their attach start
     * positions, cancel any running attach, then start the new per-side animations from those
     * positions.
     */
    public void startAttachAnimation() {
        int launchTaskId = this.mRecentsView.getCurrentTaskId();
        RectF launchTaskBounds = this.mRecentsView.getCurrentTaskBounds();
        bindVisibleTaskViews(launchTaskId, launchTaskBounds, this.mRecentsView.getCornerProgress());
        prepareAttachTaskTransforms(launchTaskId, launchTaskBounds);
        cancelAttachAnimations();
        prepareStartAttachAnimation(launchTaskBounds);
    }

    /**
     * Lower-cost attach: computes the final layout in the saved mode and binds the views for it.
     * In grid mode not entered from the launcher, views fade in over 300 ms; every other case
     * slides them 250 ms from offset start positions toward the final layout.
     */
    public void startAttachAnimationGrade2() {
        int currentTaskId = this.mRecentsView.getCurrentTaskId();
        TaskLayoutState currentTaskLayoutState = this.mRecentsView.getTaskLayoutState();
        ITaskStackLayoutAlgorithm taskStackLayoutAlgorithm = this.mTaskStackView.getTaskStackLayoutAlgorithm();
        this.mTaskStackView.getScroller();
        int currentLayoutMode = RecentsPreferences.getInstance(this.mContext).getLayoutMode();
        TaskLayoutState newTaskLayoutState = new TaskLayoutState(currentTaskLayoutState);
        newTaskLayoutState.setLayoutMode(currentLayoutMode);
        float newScroll = taskStackLayoutAlgorithm.getScrollForTaskForTaskId(newTaskLayoutState, currentTaskId);
        boolean notGridMode = !newTaskLayoutState.isLayoutGrid();
        boolean stackMode = newTaskLayoutState.isLayoutStack();
        boolean gridMode = newTaskLayoutState.isLayoutGrid();
        boolean launchFromLauncher = this.mRecentsView.isFromLauncher();
        int windowWidth = this.mRecentsView.getWindowWidth();
        boolean isRTL = newTaskLayoutState.isRtl();
        int taskCount = this.mTaskStackView.getTaskCount();
        LogUtils.d(TAG, "startAttachAnimationForLowPerformance - state: " + currentTaskLayoutState + ", isFromLauncher: " + launchFromLauncher);
        ArrayList<TaskViewTransform> finalTransforms = this.mTmpFinalTaskTransforms;
        TaskTransformOptions taskOptions = this.mTaskOptions;
        int mTaskWidth = taskStackLayoutAlgorithm.getTaskLayoutBounds(newTaskLayoutState).width();
        float mTaskGap = taskStackLayoutAlgorithm.getTaskLayoutParams(newTaskLayoutState).colGap;
        TaskLayoutParams mTaskLayoutParams = taskStackLayoutAlgorithm.getTaskLayoutParams(newTaskLayoutState);
        int mTaskScaledWidth = taskCount > 1 ? mTaskLayoutParams.scaledTaskWidth : mTaskLayoutParams.oneScaledTaskWidth;
        // Entering from the launcher replaces the scroll. Example outside grid with window 1080
        // and task 800: (int)(280 * 0.5 * 0.33) + 800 = 46 + 800 = 846. In grid with more than 4
        // tasks, scaled width 400 and gap 20: 1080 - (132 + 20) = 928.
        if (launchFromLauncher) {
            if (notGridMode) {
                newScroll = (int) ((windowWidth - mTaskWidth) * 0.5f * 0.33f) + mTaskWidth;
            } else if (!stackMode) {
                if (taskCount > 4) {
                    newScroll = windowWidth - ((mTaskScaledWidth * 0.33f) + mTaskGap);
                } else {
                    float taskWidthAfterScaled = taskCount > 2 ? (((windowWidth - (mTaskScaledWidth * 2)) - mTaskGap) * 0.5f) + (mTaskScaledWidth * 0.33f) : ((windowWidth - mTaskScaledWidth) * 0.5f) + (mTaskScaledWidth * 0.33f);
                    newScroll = windowWidth - taskWidthAfterScaled;
                }
            }
        }
        taskOptions.reset();
        // RTL layouts use the negated scroll.
        taskOptions.scroll = newScroll * (isRTL ? -1 : 1);
        taskOptions.cornerProgress = 1.0f;
        taskStackLayoutAlgorithm.getVisibleTaskTransforms(newTaskLayoutState, taskOptions, finalTransforms);
        // The first 3 transforms in page layout, or the first 6 otherwise (at most the list size),
        // are forced visible so those views get bound even if the layout marked them off.
        int visibleTaskCount = Math.min(newTaskLayoutState.isLayoutPage() ? 3 : 6, finalTransforms.size());
        for (int i = 0; i < visibleTaskCount; i++) {
            finalTransforms.get(i).visible = true;
        }
        this.mTaskStackView.bindVisibleTaskViews(finalTransforms);
        if (gridMode && !launchFromLauncher) {
            ArrayList<Task> list = this.mTaskStackView.getStack().getTasks();
            List<TaskView> taskViews = new ArrayList<>(this.mTaskStackView.getTaskViews());
            int taskViewCount = taskViews.size();
            for (int i2 = 0; i2 < taskViewCount; i2++) {
                TaskView tv = taskViews.get(i2);
                Task task = tv.getTask();
                int index = list.indexOf(task);
                if (index == -1) {
                    LogUtils.e(TAG, "error taskIndex: " + i2);
                } else {
                    TaskViewTransform toTransform = finalTransforms.get(index);
                    if (this.mRecentsView.isHideTask(task)) {
                        toTransform.visible = false;
                    }
                    // Each grid view snaps to its final slot fully transparent, then fades to full
                    // alpha over 300 ms.
                    toTransform.alpha = 0.0f;
                    toTransform.headAlpha = 0.0f;
                    toTransform.translationZ = 0.0f;
                    this.mTaskStackView.updateTaskViewToTransform(tv, toTransform, AnimationProps.IMMEDIATE);
                    AnimationProps appearAnim = new AnimationProps().setInterpolator(0, Interpolators.ATTACH_ANIMATION_LOW_GRID).setDuration(0, 300);
                    toTransform.alpha = 1.0f;
                    toTransform.headAlpha = 1.0f;
                    this.mTaskStackView.updateTaskViewToTransform(tv, toTransform, appearAnim);
                }
            }
        } else {
            float distToCenter;
            float newTaskToCenter;
            // Start offsets: stack layout pushes by half the margin plus a task width and finishes
            // with half a task width; other layouts push and finish by the same rounded amount.
            // Example: window 1080, task 800, gap 20 outside grid gives (int)(93.8 + 0.5 + 20) =
            // 114.
            if (stackMode) {
                float currentTaskToCenter = ((windowWidth - mTaskWidth) * 0.5f) + mTaskWidth;
                distToCenter = currentTaskToCenter * (isRTL ? -1 : 1);
                newTaskToCenter = (mTaskWidth * 0.5f) * (isRTL ? -1 : 1);
            } else {
                distToCenter = (int) (((windowWidth - mTaskWidth) * 0.5f * 0.67f) + 0.5f + (notGridMode ? mTaskGap : 0.0f)) * (isRTL ? -1 : 1);
                newTaskToCenter = distToCenter;
            }
            int displayRotation = newTaskLayoutState.getDisplayRotation();
            TaskStack taskStack = this.mTaskStackView.getStack();
            ArrayList<Task> list2 = taskStack.getTasks();
            List<TaskView> taskViews2 = new ArrayList<>(this.mTaskStackView.getTaskViews());
            int taskIndex = taskStack.indexOfTask(taskStack.findTaskWithId(currentTaskId));
            int taskViewCount2 = taskViews2.size();
            for (int i3 = 0; i3 < taskViewCount2; i3++) {
                TaskView taskView = taskViews2.get(i3);
                Task task2 = taskView.getTask();
                int taskIndex2 = list2.indexOf(task2);
                if (taskIndex2 != -1) {
                    // Tasks before the current one move in from the negative side and the rest
                    // from the positive side; rotation 3 reverses this.
                    int direction2 = taskIndex2 < taskIndex ? -1 : 1;
                    if (displayRotation == 3) {
                        direction2 *= -1;
                    }
                    TaskViewTransform toTransform2 = finalTransforms.get(taskIndex2);
                    if (this.mRecentsView.isHideTask(task2)) {
                        toTransform2.visible = false;
                    } else if (newTaskLayoutState.isLayoutHorizontal() ? Math.abs(toTransform2.translationX) > 0.0f && Math.abs(toTransform2.translationX) < mTaskWidth * 1.5f : Math.abs(toTransform2.translationY) > 0.0f && Math.abs(toTransform2.translationY) < mTaskWidth * 1.5f) {
                        toTransform2.headTransformRatio = 0.0f;
                    }
                    toTransform2.translationZ = 0.0f;
                    if (newTaskLayoutState.isLayoutHorizontal()) {
                        // Outside stack layout, the start is the final offset minus direction
                        // times distance, and the animation adds it back, so views end exactly in
                        // their final slots. In stack layout, tasks before the current one start
                        // at a fixed plus or minus distance.
                        toTransform2.translationX = (taskIndex2 >= taskIndex || !stackMode) ? toTransform2.translationX - (direction2 * distToCenter) : displayRotation == 3 ? -distToCenter : distToCenter;
                    } else {
                        toTransform2.translationY = (taskIndex2 >= taskIndex || !stackMode) ? toTransform2.translationY - (direction2 * distToCenter) : displayRotation == 3 ? -distToCenter : distToCenter;
                    }
                    // In stack layout, hidden tasks are skipped entirely; elsewhere they are
                    // updated but remain invisible.
                    if (!stackMode || !this.mRecentsView.isHideTask(task2)) {
                        this.mTaskStackView.updateTaskViewToTransform(taskView, toTransform2, AnimationProps.IMMEDIATE);
                        AnimationProps appearAnim2 = new AnimationProps().setInterpolator(0, Interpolators.ATTACH_ANIMATION_LOW_PAGE).setDuration(0, 250);
                        if (newTaskLayoutState.isLayoutHorizontal()) {
                            toTransform2.translationX += direction2 * newTaskToCenter;
                        } else {
                            toTransform2.translationY += direction2 * newTaskToCenter;
                        }
                        this.mTaskStackView.updateTaskViewToTransform(taskView, toTransform2, appearAnim2);
                    }
                } else {
                    LogUtils.e(TAG, "error taskIndex: " + i3);
                }
            }
        }
    }

    /**
     * Starts both sides' detach, with one trigger count per side added after each start, so the
     * trigger finishes only after both report their end.
     */
    public void startDetachAnimation(ReferenceCountedTrigger detachTrigger) {
        this.mLeftTasksAttachAnimation.startDetach(detachTrigger);
        detachTrigger.increment();
        this.mRightTasksAttachAnimation.startDetach(detachTrigger);
        detachTrigger.increment();
    }

    /**
     * Lower-cost detach: reports the chosen duration through the callback, then moves every bound
     * view away from the current task or fades it out. The trigger is incremented once per view.
     */
    public void startDetachAnimationGrade2(Consumer<Integer> callback, ReferenceCountedTrigger detachTrigger) {
        int currentTaskId = this.mRecentsView.getCurrentTaskId();
        TaskLayoutState currentTaskLayoutState = this.mRecentsView.getTaskLayoutState();
        int currentLayoutMode = RecentsPreferences.getInstance(this.mContext).getLayoutMode();
        TaskLayoutState newTaskLayoutState = new TaskLayoutState(currentTaskLayoutState);
        newTaskLayoutState.setLayoutMode(currentLayoutMode);
        LogUtils.d(TAG, "detachFromCurrentTaskForLowPerformance - state: " + currentTaskLayoutState);
        ITaskStackLayoutAlgorithm taskStackLayoutAlgorithm = this.mTaskStackView.getTaskStackLayoutAlgorithm();
        ArrayList<TaskViewTransform> finalTransforms = this.mTmpFinalTaskTransforms;
        TaskTransformOptions taskOptions = this.mTaskOptions;
        boolean pageMode = newTaskLayoutState.isLayoutPage();
        boolean stackMode = newTaskLayoutState.isLayoutStack();
        boolean gridMode = newTaskLayoutState.isLayoutGrid();
        boolean launchFromLauncher = this.mRecentsView.isFromLauncher();
        int windowWidth = this.mRecentsView.getWindowWidth();
        boolean isRTL = newTaskLayoutState.isRtl();
        int taskCount = this.mTaskStackView.getTaskCount();
        int displayRotation = newTaskLayoutState.getDisplayRotation();
        TaskLayoutParams mTaskLayoutParams = taskStackLayoutAlgorithm.getTaskLayoutParams(newTaskLayoutState);
        int mTaskScaledWidth = taskCount > 1 ? mTaskLayoutParams.scaledTaskWidth : mTaskLayoutParams.oneScaledTaskWidth;
        int mTaskWidth = taskStackLayoutAlgorithm.getTaskLayoutBounds(newTaskLayoutState).width();
        float mTaskGap = taskStackLayoutAlgorithm.getTaskLayoutParams(newTaskLayoutState).colGap;
        float newScroll = taskStackLayoutAlgorithm.getScrollForTaskForTaskId(newTaskLayoutState, currentTaskId);
        // This uses the same launcher-entry scroll rules as the lower-cost attach; in grid the
        // offset uses 0.33 of the scaled width plus the gap when there are more than 4 tasks.
        if (launchFromLauncher) {
            if (pageMode) {
                newScroll = (int) ((windowWidth - mTaskWidth) * 0.5f * 0.33f) + mTaskWidth;
            } else if (!stackMode) {
                float taskWidthAfterScaled = taskCount > 4 ? (0.33f * mTaskScaledWidth) + mTaskGap : taskCount > 2 ? (((windowWidth - (mTaskScaledWidth * 2)) - mTaskGap) * 0.5f) + (mTaskScaledWidth * 0.33f) : ((windowWidth - mTaskScaledWidth) * 0.5f) + (0.33f * mTaskScaledWidth);
                newScroll = windowWidth - taskWidthAfterScaled;
            }
        }
        taskOptions.reset();
        taskOptions.scroll = (isRTL ? -1 : 1) * newScroll;
        taskOptions.cornerProgress = 1.0f;
        taskStackLayoutAlgorithm.getVisibleTaskTransforms(newTaskLayoutState, taskOptions, finalTransforms);
        // The exit distance uses 0.87 of the half margin outside stack layout. Example: window
        // 1080, task 800, gap 20 in page mode gives (int)(121.8 + 0.5 + 20) = 142.
        float distToCenter2 = stackMode ? mTaskWidth + (0.5f * (windowWidth - mTaskWidth)) : (int) (((windowWidth - mTaskWidth) * 0.5f * 0.87f) + 0.5f + (pageMode ? mTaskGap : 0.0f));
        float distToCenter3 = distToCenter2 * (isRTL ? -1 : 1);
        TaskStack taskStack = this.mTaskStackView.getStack();
        ArrayList<Task> list = taskStack.getTasks();
        List<TaskView> taskViews = new ArrayList<>(this.mTaskStackView.getTaskViews());
        // A hidden current task is made invisible in the target transforms before any view is
        // updated.
        if (currentTaskId != -1 && this.mRecentsView.isHideTask(currentTaskId)) {
            int taskIndex = this.mTaskStackView.indexOfTaskId(currentTaskId);
            if (taskIndex >= 0 && taskIndex < finalTransforms.size()) {
                finalTransforms.get(taskIndex).visible = false;
            }
        }
        // The callback receives 300 when views will fade (grid, not from the launcher) and 200
        // when they slide, matching the durations used below.
        callback.accept(Integer.valueOf(gridMode && !launchFromLauncher ? 300 : 200));
        int taskViewCount = taskViews.size();
        Task launchTask = taskStack.findTaskWithId(currentTaskId);
        int launchTaskIndex = taskStack.indexOfTask(launchTask);
        for (int i = 0; i < taskViewCount; i++) {
            TaskView tv = taskViews.get(i);
            Task task = tv.getTask();
            int index = list.indexOf(task);
            if (index == -1) {
                LogUtils.e(TAG, "error taskIndex: " + i);
            } else {
                TaskViewTransform toTransform = finalTransforms.get(index);
                if (this.mRecentsView.isHideTask(task)) {
                    toTransform.visible = false;
                }
                int translateDirection = index < launchTaskIndex ? -1 : 1;
                if (displayRotation == 3) {
                    translateDirection *= -1;
                }
                AnimationProps boundsAnim = new AnimationProps().setInterpolator(0, !gridMode ? Interpolators.SWITCH_LAYOUT_MODE : Interpolators.ATTACH_ANIMATION_LOW_GRID).setDuration(0, (!gridMode || launchFromLauncher) ? 200 : 300).setListener(detachTrigger.decrementOnAnimationEnd());
                // Outside grid, or when entered from the launcher, views slide outward along the
                // layout axis; grid views not from the launcher fade to alpha 0 in place.
                if (!gridMode || launchFromLauncher) {
                    if (newTaskLayoutState.isLayoutHorizontal()) {
                        toTransform.translationX -= translateDirection * distToCenter3;
                    } else {
                        toTransform.translationY -= translateDirection * distToCenter3;
                    }
                } else {
                    toTransform.alpha = 0.0f;
                    toTransform.headAlpha = 0.0f;
                }
                detachTrigger.increment();
                this.mTaskStackView.updateTaskViewToTransform(tv, toTransform, boundsAnim);
            }
        }
    }

    /**
     * Tells the booster how long the switch will take (150 for the no-animation strategy,
     * otherwise 400), then lets the matching handler perform the switch.
     */
    public void startSwitchLayoutAnimation(int oldLayoutMode, int targetLayoutMode, ReferenceCountedTrigger postAnimationTrigger) {
        QuickstepPluginBooster.getInstance().onSwitchLayoutMode(RecentsConfigManager.getInstance().isNoAnimationStrategy() ? 150 : SWITCH_LAYOUT_MODE_DURATION);
        SwitchLayoutModeHandler handler = null;
        if (RecentsConfigManager.getInstance().isNoAnimationStrategy()) {
            handler = new NoAnimationSwitchLayoutModeHandler();
        } else {
            handler = new NormalSwitchLayoutModeHandler();
        }
        handler.switchLayout(oldLayoutMode, targetLayoutMode, postAnimationTrigger);
    }

    public void updateAttachAnimationTarget(RectF targetBounds) {
        this.mLeftTasksAttachAnimation.updateTargetRect(targetBounds);
        this.mRightTasksAttachAnimation.updateTargetRect(targetBounds);
    }

    /**
     * Shared switch logic: computes start transforms in the old mode and end transforms in the new
     * mode around the focused task, aligns visibility, then calls the subclass's transform once
     * for each view whose task is in range.
     */
    public abstract class SwitchLayoutModeHandler {
        private SwitchLayoutModeHandler() {
        }

        /**
         * The base version switches at once; the no-animation handler overrides it to fade out
         * first.
         */
        public void switchLayout(int oldLayoutMode, int targetLayoutMode, ReferenceCountedTrigger postAnimationTrigger) {
            handleSwitchLayout(oldLayoutMode, targetLayoutMode, postAnimationTrigger);
        }

        public void handleSwitchLayout(final int oldLayoutMode, final int targetLayoutMode, final ReferenceCountedTrigger postAnimationTrigger) {
            LogUtils.i(RecentsAnimation.TAG, "switchLayout start");
            TaskStackViewScroller scroller = RecentsAnimation.this.mTaskStackView.getScroller();
            ITaskStackLayoutAlgorithm taskStackLayoutAlgorithm = RecentsAnimation.this.mTaskStackView.getTaskStackLayoutAlgorithm();
            TaskLayoutState oldTaskLayoutState = RecentsAnimation.this.mTaskStackView.getTaskLayoutState();
            // Any running scroll animation is stopped so the scroll read below stays fixed for the
            // whole computation.
            scroller.abortAnimation();
            RecentsAnimation.this.mTmpOldTaskLayoutState.copy(oldTaskLayoutState);
            RecentsAnimation.this.mTmpNewTaskLayoutState.copy(oldTaskLayoutState);
            RecentsAnimation.this.mTmpOldTaskLayoutState.setLayoutMode(oldLayoutMode);
            RecentsAnimation.this.mTmpNewTaskLayoutState.setLayoutMode(targetLayoutMode);
            float currentScroll = scroller.getScroll();
            int focusedTaskId = RecentsAnimation.this.mTaskStackView.getFocusedTaskId();
            // Without a focused task, the task under the current scroll in the old layout becomes
            // focused, so the new scroll keeps the same task in view.
            if (focusedTaskId == -1) {
                TaskTransformOptions tempTTOptions = new TaskTransformOptions();
                tempTTOptions.scroll = currentScroll;
                focusedTaskId = taskStackLayoutAlgorithm.getTaskIndexForScroll(RecentsAnimation.this.mTmpOldTaskLayoutState, tempTTOptions);
                RecentsAnimation.this.mTaskStackView.setFocusedTaskId(focusedTaskId);
            }
            TaskTransformOptions oldTTOptions = new TaskTransformOptions();
            oldTTOptions.scroll = currentScroll;
            oldTTOptions.cornerProgress = 1.0f;
            taskStackLayoutAlgorithm.getVisibleTaskTransforms(RecentsAnimation.this.mTmpOldTaskLayoutState, oldTTOptions, RecentsAnimation.this.mTmpCurrentTaskTransforms);
            // The start transforms are computed before the algorithm is updated with the view's
            // layout state, and the end transforms after it.
            RecentsAnimation.this.mTaskStackView.getTaskStackLayoutAlgorithm().update(RecentsAnimation.this.mTaskStackView.getTaskLayoutState(), RecentsAnimation.this.mTaskStackView.getStack(), false);
            float newScroll = taskStackLayoutAlgorithm.getScrollForTaskIndex(RecentsAnimation.this.mTmpNewTaskLayoutState, focusedTaskId);
            TaskTransformOptions tempTTOptions2 = new TaskTransformOptions();
            tempTTOptions2.scroll = newScroll;
            tempTTOptions2.cornerProgress = 1.0f;
            taskStackLayoutAlgorithm.getVisibleTaskTransforms(RecentsAnimation.this.mTmpNewTaskLayoutState, tempTTOptions2, RecentsAnimation.this.mTmpFinalTaskTransforms);
            // The scroller jumps to the new position before any view animates toward it.
            scroller.setScroll((int) newScroll, false);
            TaskStack stack = RecentsAnimation.this.mTaskStackView.getStack();
            ArrayList<Task> list = stack.getTasks();
            long previousTransformVisibleCount = RecentsAnimation.this.mTmpCurrentTaskTransforms.stream().filter(transform -> transform.visible).count();
            long newTransformVisibleCount = RecentsAnimation.this.mTmpFinalTaskTransforms.stream().filter(transform -> transform.visible).count();
            int taskCount = stack.getTaskCount();
            int oldTaskCount = RecentsAnimation.this.mTmpCurrentTaskTransforms.size();
            int newTaskCount = RecentsAnimation.this.mTmpFinalTaskTransforms.size();
            // When the stack, old and new lists disagree in size, the error is logged and the loop
            // count is cut to the smallest size, so no index runs past a list.
            if (oldTaskCount != newTaskCount || taskCount != oldTaskCount) {
                LogUtils.e(RecentsAnimation.TAG, "error size: " + oldTaskCount + ", " + newTaskCount + ", " + taskCount);
                taskCount = Math.min(taskCount, Math.min(oldTaskCount, newTaskCount));
            }
            // When more tasks end visible, views are bound with the final visibility. Otherwise
            // the final visibility copies the current one, so no view appears or is dropped during
            // the switch.
            if (previousTransformVisibleCount < newTransformVisibleCount) {
                for (int i = 0; i < taskCount; i++) {
                    TaskViewTransform target = RecentsAnimation.this.mTmpCurrentTaskTransforms.get(i);
                    target.visible = RecentsAnimation.this.mTmpFinalTaskTransforms.get(i).visible;
                }
                RecentsAnimation.this.mTaskStackView.bindVisibleTaskViews(RecentsAnimation.this.mTmpCurrentTaskTransforms);
            } else {
                for (int i2 = 0; i2 < taskCount; i2++) {
                    RecentsAnimation.this.mTmpFinalTaskTransforms.get(i2).visible = RecentsAnimation.this.mTmpCurrentTaskTransforms.get(i2).visible;
                }
            }
            List<TaskView> taskViews = new ArrayList<>(RecentsAnimation.this.mTaskStackView.getTaskViews());
            int taskViewCount = taskViews.size();
            LogUtils.i(RecentsAnimation.TAG, "taskViewCount: " + taskViewCount + ", taskCount: " + taskCount);
            // Alternating depth is always requested here; only the normal handler applies it.
            TaskTransformModify modify = new TaskTransformModify(true);
            for (int i3 = 0; i3 < taskViewCount; i3++) {
                TaskView tv = taskViews.get(i3);
                int taskIndex = list.indexOf(tv.getTask());
                if (taskIndex != -1 && taskIndex < oldTaskCount && taskIndex < newTaskCount) {
                    transform(tv, RecentsAnimation.this.mTmpCurrentTaskTransforms.get(taskIndex), RecentsAnimation.this.mTmpFinalTaskTransforms.get(taskIndex), modify, postAnimationTrigger);
                } else {
                    // Views whose task is missing or out of range are logged and left where they
                    // are.
                    LogUtils.e(RecentsAnimation.TAG, "error taskIndex: " + taskIndex + ", " + oldTaskCount + ", " + newTaskCount + ", " + taskViewCount + ", " + taskCount);
                }
            }
            LogUtils.i(RecentsAnimation.TAG, "switchLayout end");
        }

        public abstract void transform(TaskView tv, TaskViewTransform from, TaskViewTransform to, TaskTransformModify modify, ReferenceCountedTrigger postAnimationTrigger);
    }

    public class NormalSwitchLayoutModeHandler extends SwitchLayoutModeHandler {
        private NormalSwitchLayoutModeHandler() {
            super();
        }

        /**
         * Snaps the view to its old-layout transform, then animates it to the new one over 400 ms
         * with alternating depth. It counts on the trigger only when a trigger was passed.
         */
        @Override
        public void transform(TaskView tv, TaskViewTransform fromTransform, TaskViewTransform toTransform, TaskTransformModify modify, ReferenceCountedTrigger postAnimationTrigger) {
            RecentsAnimation.this.mTaskStackView.updateTaskViewToTransform(tv, fromTransform, AnimationProps.IMMEDIATE);
            AnimationProps transformAnim = new AnimationProps().setInterpolator(0, Interpolators.SWITCH_LAYOUT_MODE).setDuration(0, 400);
            if (postAnimationTrigger != null) {
                transformAnim.setListener(postAnimationTrigger.decrementOnAnimationEnd());
                postAnimationTrigger.increment();
            }
            modify.modify(toTransform);
            RecentsAnimation.this.mTaskStackView.updateTaskViewToTransform(tv, toTransform, transformAnim);
        }
    }

    public class NoAnimationSwitchLayoutModeHandler extends SwitchLayoutModeHandler {
        private NoAnimationSwitchLayoutModeHandler() {
            super();
        }

        /**
         * Replaces the immediate switch: the shared switch runs only from the fade-out trigger's
         * last-decrement runnable.
         */
        @Override
        public void switchLayout(int oldLayoutMode, int targetLayoutMode, final ReferenceCountedTrigger postAnimationTrigger) {
            // Fade out the current task views first, then lay them out in the new mode
            dismissCurrentTaskViews(oldLayoutMode, () -> handleSwitchLayout(oldLayoutMode, targetLayoutMode, postAnimationTrigger));
        }

        /**
         * Recomputes the old-layout transforms at the current scroll, then fades each bound view
         * from full alpha to 0 over 150 ms. A private trigger runs the callback after the last
         * fade ends.
         */
        private void dismissCurrentTaskViews(int oldLayoutMode, Runnable callback) {
            TaskLayoutState currentTaskLayoutState = RecentsAnimation.this.mTaskStackView.getTaskLayoutState();
            RecentsAnimation.this.mTmpOldTaskLayoutState.copy(currentTaskLayoutState);
            RecentsAnimation.this.mTmpOldTaskLayoutState.setLayoutMode(oldLayoutMode);
            ITaskStackLayoutAlgorithm oldTaskStackLayoutAlgorithm = RecentsAnimation.this.mTaskStackView.getTaskStackLayoutAlgorithm();
            TaskStackViewScroller scroller = RecentsAnimation.this.mTaskStackView.getScroller();
            scroller.abortAnimation();
            float oldScroll = scroller.getScroll();
            TaskTransformOptions oldTTOptions = new TaskTransformOptions();
            oldTTOptions.scroll = oldScroll;
            oldTTOptions.cornerProgress = 1.0f;
            oldTaskStackLayoutAlgorithm.getVisibleTaskTransforms(RecentsAnimation.this.mTmpOldTaskLayoutState, oldTTOptions, RecentsAnimation.this.mTmpCurrentTaskTransforms);
            // The algorithm is updated here, before the fade, and handleSwitchLayout updates it
            // again when it runs.
            RecentsAnimation.this.mTaskStackView.getTaskStackLayoutAlgorithm().update(RecentsAnimation.this.mTaskStackView.getTaskLayoutState(), RecentsAnimation.this.mTaskStackView.getStack(), false);
            List<TaskView> taskViews = new ArrayList<>(RecentsAnimation.this.mTaskStackView.getTaskViews());
            int taskViewCount = taskViews.size();
            ArrayList<Task> list = RecentsAnimation.this.mTaskStackView.getStack().getTasks();
            ReferenceCountedTrigger postAnimationTrigger = new ReferenceCountedTrigger();
            postAnimationTrigger.addLastDecrementRunnable(() -> {
                LogUtils.i(RecentsAnimation.TAG, "dismissCurrentTaskViews end");
                callback.run();
            });
            for (int i = 0; i < taskViewCount; i++) {
                TaskView tv = taskViews.get(i);
                int taskIndex = list.indexOf(tv.getTask());
                if (taskIndex == -1) {
                    LogUtils.e(RecentsAnimation.TAG, "error taskIndex: " + taskIndex);
                } else {
                    // The same transform object is sent twice: first at full alpha to snap, then
                    // changed to alpha 0 for the fade. The immediate update must come before the
                    // change.
                    final TaskViewTransform toTransform = (TaskViewTransform) RecentsAnimation.this.mTmpCurrentTaskTransforms.get(taskIndex);
                    toTransform.translationZ = 0.0f;
                    toTransform.alpha = 1.0f;
                    toTransform.headAlpha = 1.0f;
                    RecentsAnimation.this.mTaskStackView.updateTaskViewToTransform(tv, toTransform, AnimationProps.IMMEDIATE);
                    AnimationProps fadeOutAnim = new AnimationProps().setInterpolator(0, RecentsAnimation.NO_ANIM_INTERPOLATOR).setDuration(0, 150).setListener(postAnimationTrigger.decrementOnAnimationEnd());
                    postAnimationTrigger.increment();
                    toTransform.translationZ = 0.0f;
                    toTransform.alpha = 0.0f;
                    toTransform.headAlpha = 0.0f;
                    RecentsAnimation.this.mTaskStackView.updateTaskViewToTransform(tv, toTransform, fadeOutAnim);
                }
            }
        }

        /**
         * The old transform is ignored. The view jumps invisibly to its new-layout slot, then
         * fades headers and content in over 150 ms; the passed-in modify is not used, so depth
         * stays 0.
         */
        @Override
        public void transform(TaskView tv, TaskViewTransform fromTransform, TaskViewTransform toTransform, TaskTransformModify modify, ReferenceCountedTrigger postAnimationTrigger) {
            toTransform.alpha = 0.0f;
            toTransform.headAlpha = 0.0f;
            toTransform.translationZ = 0.0f;
            RecentsAnimation.this.mTaskStackView.updateTaskViewToTransform(tv, toTransform, AnimationProps.IMMEDIATE);
            AnimationProps fadeInAnim = new AnimationProps().setInterpolator(0, RecentsAnimation.NO_ANIM_INTERPOLATOR).setDuration(0, 150);
            if (postAnimationTrigger != null) {
                fadeInAnim.setListener(postAnimationTrigger.decrementOnAnimationEnd());
                postAnimationTrigger.increment();
            }
            toTransform.alpha = 1.0f;
            toTransform.headAlpha = 1.0f;
            toTransform.translationZ = 0.0f;
            RecentsAnimation.this.mTaskStackView.updateTaskViewToTransform(tv, toTransform, fadeInAnim);
        }
    }
}
