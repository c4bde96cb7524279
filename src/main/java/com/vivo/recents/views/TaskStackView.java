/*
 * Holds a TaskStack and one TaskView card for each visible task, placed by a layout algorithm that
 * can be swapped. Every change to the tasks, scroll, size or layout mode runs the same path.
 * updateLayoutAlgorithm recomputes the scroll range, bindVisibleTaskViews gets one transform per
 * task and adds or drops cards so only visible tasks have one, and updateTaskViewsToTransform
 * moves each card to its transform. Thumbnails come from the host (kept in mThumbnails), the
 * model's cache, or a background read from the system. Before onMeasure has initialized the
 * algorithm, updateLayoutAlgorithm, bindVisibleTaskViews and relayoutTaskViews return early.
 */
package com.vivo.recents.views;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.vivo.recents.R;
import com.vivo.recents.anim.PendingAnimation;
import com.vivo.recents.recents.layoutalg.ITaskStackLayoutAlgorithm;
import com.vivo.recents.recents.layoutalg.ScrollRange;
import com.vivo.recents.recents.layoutalg.TaskDragOptions;
import com.vivo.recents.recents.layoutalg.TaskLayoutParams;
import com.vivo.recents.recents.layoutalg.TaskLayoutState;
import com.vivo.recents.recents.layoutalg.TaskPressOptions;
import com.vivo.recents.recents.layoutalg.TaskStackLayoutAlgorithmFactory;
import com.vivo.recents.recents.layoutalg.TaskTransformOptions;
import com.vivo.recents.recents.model.RecentsModel;
import com.vivo.recents.recents.model.TaskThumbnailCache;
import com.vivo.recents.recents.model.TaskStack;
import com.vivo.recents.recents.utils.AnimationProps;
import com.vivo.recents.recents.utils.TaskUtils;
import com.vivo.recents.settings.WhiteListHelper;
import com.vivo.recents.shared.model.Task;
import com.vivo.recents.shared.model.ThumbnailData;
import com.vivo.recents.system.ActivityManagerWrapper;
import com.vivo.recents.talkback.TalkBackTouchHandler;
import com.vivo.recents.util.Executors;
import com.vivo.recents.util.LogUtils;
import com.vivo.recents.util.UiThreadHelper;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.function.Consumer;
import java.util.function.IntConsumer;

/**
 * Holds the task cards of one task stack and places them through its layout algorithm for the
 * current scroll. Cards are bound only while their transform is visible. Dragging, flinging and
 * dismissing are done by TaskStackViewTouchHandler.
 */
public class TaskStackView extends FrameLayout implements TaskStack.TaskStackCallbacks,
        TaskStackViewScroller.OnTaskStackScrollChangedListener {
    private static final String TAG = "TaskStackView";
    /** The drag that locks or unlocks a card, in dp. */
    private static final float LOCK_DISTANCE_DP = 64;
    /** The share of the lock drag past which the lock state flips on release. */
    static final float LOCK_TOGGLE_PROGRESS = 0.5f;

    /**
     * Static, so every stack in the process shares it; launchTask refuses any launch while it is
     * set.
     */
    private static boolean sIsLaunchingTask;

    /** What the stack asks of the recents view that holds it. */
    public interface IHostInterface {
        default void offset(Rect outDst) {
        }

        default void offset(int[] points) {
        }

        default void adjustOnLayoutTaskView(Rect childrenOutBounds) {
        }

        default void adjustWindowSize(Rect windowSize) {
        }

        default boolean isRecentsOptEnabled() {
            return false;
        }

        default int getLaunchTaskDuration() {
            return RecentsView.RECENTS_LAUNCH_DURATION;
        }

        TaskLayoutState getTaskLayoutState();

        boolean isFromLauncher();

        boolean isInSplitScreenMode();

        boolean isGestureChangeLayoutModeSupport();

        int getRunningTaskId();

        boolean shouldLoadTaskThumbnail(Task task);

        void removeTask(Task task);

        PendingAnimation createLaunchTaskAnimation(Task task);

        void startHome(boolean animate, Runnable endTask, boolean force);
    }

    /** Told when the cards were laid out, the stack changed, or a card's menu opened or closed. */
    public interface TaskStackViewStateListener {
        void onLayoutCompleted();

        void onTaskStackUpdated();

        void onTaskMenuShowOrHide(boolean show);
    }

    /**
     * Fixed at construction; only NORMAL and STACK stacks swap their algorithm when the layout
     * mode changes.
     */
    private final TaskStackLayoutAlgorithmFactory.AlgorithmType mAlgorithmType;
    /**
     * Picks the card layout in addTaskView; onLayoutModeChanged can flip it together with the
     * algorithm.
     */
    private boolean mIsStack;
    private ITaskStackLayoutAlgorithm mLayoutAlgorithm;
    private final TaskStack mStack = new TaskStack();
    private final TaskStackViewScroller mScroller;
    private final TaskStackViewTouchHandler mTouchHandler;
    private final TalkBackTouchHandler mTalkBackTouchHandler;
    /**
     * Kept alongside the view children in the order the cards were added, not in task order;
     * lookups scan it.
     */
    private final ArrayList<TaskView> mTaskViews = new ArrayList<>();
    /**
     * Indexed by task index in mStack and refilled in place by getVisibleTaskTransforms on each
     * bind, so a caller holding the list sees it change.
     */
    private final ArrayList<TaskViewTransform> mCurrentTaskTransforms = new ArrayList<>();
    /**
     * One scratch object: currentOptions and getTaskBoundsInStandardRecents both reset and refill
     * it, so options returned by either hold only until the next call.
     */
    private final TaskTransformOptions mTaskOptions = new TaskTransformOptions();
    private final TaskDragOptions mTaskDragOptions = new TaskDragOptions();
    private final TaskPressOptions mTaskPressOptions = new TaskPressOptions();
    /**
     * Tasks whose cards are being dismissed. Their cards stay even when not visible and are
     * skipped when cards are moved, so a running dismiss animation is not overwritten. setTasks
     * and resetTaskDismissFlags clear it; a removal or a failed dismiss takes out one task.
     */
    private final HashSet<Task> mIgnoreTasks = new HashSet<>();
    /**
     * Keyed by task id (a pair's halves by their own ids). Entries outlive the cards, so a card
     * bound later still gets the pushed thumbnail.
     */
    private final android.util.SparseArray<ThumbnailData> mThumbnails = new android.util.SparseArray<>();
    /**
     * While empty, onMeasure fills it with the window rect.
     */
    private final Rect mDisplayRect = new Rect();
    private final Rect mWindowRect = new Rect();
    private TaskLayoutState mTaskLayoutState = new TaskLayoutState();
    private IHostInterface mHost;
    private TaskStackViewStateListener mStateListener;
    private IntConsumer mScrollListener;
    private VivoTouchDelegate mVivoTouchDelegate;
    private AnimationProps mRemoveTaskAnimation;
    private Animator mLeftTaskAnimation;
    private float mCornerProgress = 1f;
    /**
     * -1 means no card has keyboard focus; setKeyBoardFocusTaskId passes it on to every card.
     */
    private int mKeyBoardFocusTaskId = -1;
    private int mFocusedTaskId = -1;
    private boolean mSwitchingLayoutMode;
    private boolean mNotSupportLaunchTask;
    private AnimatorSet mMenuAnimator;
    private boolean mIsHomeAndRecentsSame;
    /**
     * Set by setTasks and onLayoutModeChanged and used by the next updateLayoutAlgorithm that
     * finds the algorithm initialized, so before the first measure the reset waits.
     */
    private boolean mPendingScrollReset;
    private boolean mLayoutFlag;

    public TaskStackView(Context context, boolean isStack,
            TaskStackLayoutAlgorithmFactory.AlgorithmType type) {
        super(context);
        mIsStack = isStack;
        mAlgorithmType = type;
        // Removals and updates in mStack come back through onStackTaskRemoved,
        // onVirtualSystemChanged and onStackTasksUpdated.
        mStack.setCallbacks(this);
        // The scroller reports each change through onTaskStackScrollChanged, which relayouts the
        // cards.
        mScroller = new TaskStackViewScroller(context, this);
        mLayoutAlgorithm = TaskStackLayoutAlgorithmFactory.create(context, type, this);
        mTouchHandler = new TaskStackViewTouchHandler(this);
        mTalkBackTouchHandler = new TalkBackTouchHandler(this);
        // Card transforms scale and translate cards past the stack's bounds, so children and
        // padding are not clipped.
        setClipChildren(false);
        setClipToPadding(false);
    }

    public static boolean isLaunchingTask() {
        return sIsLaunchingTask;
    }

    public static void setIsLaunchingTask(boolean launching, String caller) {
        LogUtils.d(TAG, "setIsLaunchingTask - " + launching + ", caller: " + caller);
        sIsLaunchingTask = launching;
    }

    public void setHostInterface(IHostInterface host) {
        mHost = host;
    }

    public IHostInterface getHostInterface() {
        return mHost;
    }

    public void setStateListener(TaskStackViewStateListener listener) {
        mStateListener = listener;
    }

    public void setScrollListener(IntConsumer listener) {
        mScrollListener = listener;
    }

    public void setDisplayRect(Rect displayRect) {
        mDisplayRect.set(displayRect);
    }

    public void setTaskLayoutState(TaskLayoutState state) {
        mTaskLayoutState = state;
    }

    public TaskLayoutState getTaskLayoutState() {
        return mTaskLayoutState;
    }

    public void setActivity(boolean isHomeAndRecentsSame) {
        mIsHomeAndRecentsSame = isHomeAndRecentsSame;
    }

    public boolean isFromLauncher() {
        // Without a host, the value given to setActivity is used.
        return mHost != null ? mHost.isFromLauncher() : mIsHomeAndRecentsSame;
    }

    public boolean isInSplitScreenMode() {
        return mHost != null && mHost.isInSplitScreenMode();
    }

    // ---- tasks ---------------------------------------------------------------------------

    /**
     * Shows the tasks, scrolled to the first one. notifyUpdated tells the state listener;
     * layoutFlag goes to the layout algorithm's update (for the virtual system: both of its
     * stacks hold at most one task).
     */
    public void setTasks(ArrayList<Task> tasks, boolean notifyUpdated, boolean layoutFlag) {
        // A new list ends any dismiss in progress, so no card is held back from removal or
        // relayout.
        mIgnoreTasks.clear();
        mStack.setTasks(tasks, false);
        // Walks backwards because removeTaskView takes cards out of mTaskViews during the loop.
        for (int i = mTaskViews.size() - 1; i >= 0; i--) {
            TaskView tv = mTaskViews.get(i);
            int index = mStack.indexOfTask(tv.getTask());
            if (index < 0) {
                removeTaskView(tv);
            } else {
                bindTaskView(tv, mStack.getTasks().get(index)); // each load brings new Task objects
            }
        }
        mLayoutFlag = layoutFlag;
        // The scroll goes back to the first task in updateLayoutAlgorithm below, or after the
        // first measure if the algorithm is not ready yet.
        mPendingScrollReset = true;
        updateLayoutAlgorithm(true);
        // A new list snaps the cards into place without animating.
        relayoutTaskViews(AnimationProps.IMMEDIATE);
        if (notifyUpdated && mStateListener != null) {
            mStateListener.onTaskStackUpdated();
        }
    }

    public TaskStack getStack() {
        return mStack;
    }

    public List<TaskView> getTaskViews() {
        return mTaskViews;
    }

    public TaskView getTaskView(int taskId) {
        for (TaskView tv : mTaskViews) {
            // Cards without a task never match.
            if (tv.getTask() != null && tv.getTask().key.id == taskId) {
                return tv;
            }
        }
        return null;
    }

    public TaskView getChildViewForTask(Task task) {
        for (TaskView tv : mTaskViews) {
            // equals is called on the argument, so task must not be null.
            if (task.equals(tv.getTask())) {
                return tv;
            }
        }
        return null;
    }

    public Task findTaskWithId(int taskId) {
        return mStack.findTaskWithId(taskId);
    }

    public int indexOfTask(Task task) {
        return mStack.indexOfTask(task);
    }

    public int indexOfTaskId(int taskId) {
        return mStack.indexOfTask(mStack.findTaskWithId(taskId));
    }

    public int getTaskCount() {
        return mStack.getTaskCount();
    }

    public void addIgnoreTask(Task task) {
        mIgnoreTasks.add(task);
    }

    /** Draws a thumbnail the host pushed on the task's card (or keeps it until one is bound). */
    public Task onTaskThumbnailChanged(int taskId, ThumbnailData data) {
        // Stored before any card is checked, so a card bound later picks it up in bindTaskView.
        mThumbnails.put(taskId, data);
        Task stackTask = mStack.findTaskWithId(taskId);
        // Every stack task whose snapshot part has this id, a half of a pair included, gets the
        // thumbnail written to the model's cache under that part's key.
        for (Task task : mStack.getTasks()) {
            for (Task part : snapshotTasks(task)) {
                if (part.key.id == taskId) { // kept for the next time recents opens
                    RecentsModel.INSTANCE.get(getContext()).getThumbnailCache().put(part.key, data);
                }
            }
        }
        // Only the first card holding the task gets it, and that card's task is returned; with no
        // such card, the result is what findTaskWithId gave before the loop.
        for (TaskView tv : mTaskViews) {
            Task task = tv.getTask();
            if (task != null && TaskUtils.isBelongToTask(task, taskId)) {
                tv.setThumbnail(taskId, data);
                return task;
            }
        }
        return stackTask;
    }

    @Override
    public void onStackTaskRemoved(TaskStack stack, Task task, AnimationProps animation,
            boolean fromDockGesture, boolean dismissRecentsIfAllRemoved, boolean isEmpty) {
        // The card is taken off at once; any slide-out has already run on it while the task sat in
        // mIgnoreTasks.
        TaskView tv = getChildViewForTask(task);
        if (tv != null) {
            removeTaskView(tv);
        }
        mIgnoreTasks.remove(task);
        mThumbnails.remove(task.key.id);
        // Bounding the scroll pulls it back into the smaller range, for example after removing the
        // last task while scrolled to the end.
        updateLayoutAlgorithm(true);
        // The caller's props win, then any set through updateRemoveTaskAnimation, else the cards
        // snap.
        AnimationProps props = animation != null ? animation
                : mRemoveTaskAnimation != null ? mRemoveTaskAnimation : AnimationProps.IMMEDIATE;
        // The trigger is held across the relayout, so it fires even when no card animates.
        if (props.getCountedTrigger() != null) {
            props.getCountedTrigger().increment();
        }
        relayoutTaskViews(props);
        if (props.getCountedTrigger() != null) {
            // Balances the increment above; each card animated during the relayout adds its own
            // count in updateTaskViewToTransform.
            props.getCountedTrigger().decrement();
        }
        if (mStateListener != null) {
            mStateListener.onTaskStackUpdated();
        }
    }

    @Override
    public void onVirtualSystemChanged(TaskStack stack, Task task, AnimationProps animation,
            boolean isEmpty) {
        // The scroll is left unbounded here, unlike after a removal.
        updateLayoutAlgorithm(false);
        relayoutTaskViews(animation != null ? animation : AnimationProps.IMMEDIATE);
    }

    @Override
    public void onStackTasksUpdated(TaskStack stack) {
        updateLayoutAlgorithm(false);
        relayoutTaskViews(AnimationProps.IMMEDIATE);
    }

    // ---- layout --------------------------------------------------------------------------

    public ITaskStackLayoutAlgorithm getTaskStackLayoutAlgorithm() {
        return mLayoutAlgorithm;
    }

    public TaskLayoutParams getTaskLayoutParams() {
        return mLayoutAlgorithm.getTaskLayoutParams(mTaskLayoutState);
    }

    public TaskDragOptions getTaskDragOptions() {
        return mTaskDragOptions;
    }

    public boolean isLayoutPage() {
        return mTaskLayoutState.isLayoutPage();
    }

    public boolean isLayoutVertical() {
        return !mTaskLayoutState.isLayoutHorizontal();
    }

    public boolean isGridMode() {
        return mTaskLayoutState.isLayoutGrid();
    }

    public boolean isStackMode() {
        return mIsStack;
    }

    public boolean isRtl() {
        return mTaskLayoutState.isRtl();
    }

    public int getLayoutRotation() {
        return mTaskLayoutState.getDisplayRotation();
    }

    public int getWindowWidth() {
        return mWindowRect.width();
    }

    public int getWindowHeight() {
        return mWindowRect.height();
    }

    /**
     * Recomputes the scroll range for the stack; boundScroll keeps the scroll inside it. A scroll
     * reset asked for by setTasks is done here, once the algorithm is initialized.
     */
    public void updateLayoutAlgorithm(boolean boundScroll) {
        // With no sizes yet nothing is updated, and a pending scroll reset stays pending.
        if (!mLayoutAlgorithm.isInitialized(mTaskLayoutState)) {
            return;
        }
        ScrollRange range = mLayoutAlgorithm.update(mTaskLayoutState, mStack, mLayoutFlag);
        if (mPendingScrollReset) {
            mPendingScrollReset = false;
            // An empty stack goes to scroll 0; otherwise the algorithm's scroll for task 0 is
            // used.
            mScroller.setScroll(mStack.getTaskCount() > 0
                    ? (int) mLayoutAlgorithm.getScrollForTaskIndex(mTaskLayoutState, 0) : 0, false);
        } else if (boundScroll && range != null) {
            // Clamps into the range: with a range of 0 to 1200 and a scroll of 1500 the scroll
            // becomes 1200.
            mScroller.setScroll(Math.max(range.min, Math.min(range.max, mScroller.getScroll())), false);
        }
    }

    public ArrayList<TaskViewTransform> getCurrentTaskTransforms() {
        return mCurrentTaskTransforms;
    }

    private TaskTransformOptions currentOptions() {
        // Reset on each call, so drag and press options are attached only while their index is not
        // -1.
        mTaskOptions.reset();
        mTaskOptions.scroll = mScroller.getScroll();
        mTaskOptions.cornerProgress = mCornerProgress;
        mTaskOptions.fromLauncher = isFromLauncher();
        if (mTaskDragOptions.dragTaskIndex != -1) {
            mTaskOptions.mTaskDragOptions = mTaskDragOptions;
        }
        if (mTaskPressOptions.pressTaskIndex != -1) {
            mTaskOptions.mTaskPressOptions = mTaskPressOptions;
        }
        return mTaskOptions;
    }

    /** Computes the transforms for the options and binds a card to each visible one. */
    public void bindVisibleTaskViews(TaskTransformOptions options) {
        if (!mLayoutAlgorithm.isInitialized(mTaskLayoutState)) {
            return;
        }
        // Fills mCurrentTaskTransforms in place; the overload below then adds and drops cards from
        // it.
        mLayoutAlgorithm.getVisibleTaskTransforms(mTaskLayoutState, options, mCurrentTaskTransforms);
        bindVisibleTaskViews(mCurrentTaskTransforms);
    }

    /** Each visible transform gets a card; cards of invisible or removed tasks are dropped. */
    public void bindVisibleTaskViews(ArrayList<TaskViewTransform> transforms) {
        ArrayList<Task> tasks = mStack.getTasks();
        for (int i = mTaskViews.size() - 1; i >= 0; i--) {
            TaskView tv = mTaskViews.get(i);
            int index = mStack.indexOfTask(tv.getTask());
            // A card goes when its task left the stack, has no transform, or its transform is not
            // visible, unless the task is in mIgnoreTasks.
            if (index < 0 || index >= transforms.size() || !transforms.get(index).visible) {
                if (!mIgnoreTasks.contains(tv.getTask())) {
                    removeTaskView(tv);
                }
            }
        }
        // Task i pairs with transform i; tasks past the end of transforms get no card.
        for (int i = 0; i < tasks.size() && i < transforms.size(); i++) {
            Task task = tasks.get(i);
            if (transforms.get(i).visible && getChildViewForTask(task) == null) {
                addTaskView(task);
            }
        }
    }

    private void addTaskView(Task task) {
        // After a mode switch onLayoutModeChanged drops every card, so new cards inflate with the
        // layout for the new mode.
        TaskView tv = (TaskView) LayoutInflater.from(getContext()).inflate(isStackMode()
                ? R.layout.recents_stacked_task_view : R.layout.recents_task_view, this, false);
        bindTaskView(tv, task);
        mTaskViews.add(tv);
        // Added last, so newer cards draw above older ones; findTaskViewAt searches children in
        // reverse for that reason.
        addView(tv);
    }

    /**
     * Shows the task on the card with its snapshots: those the host pushed to this stack, else,
     * unless the host defers it, the model's cached one, else the system's (read in the background).
     */
    private void bindTaskView(TaskView tv, Task task) {
        tv.bind(task, this);
        // Pushed thumbnails go first. isBelongToTask lets a thumbnail for either half of a pair
        // reach the pair's card.
        for (int i = 0; i < mThumbnails.size(); i++) {
            if (TaskUtils.isBelongToTask(task, mThumbnails.keyAt(i))) {
                tv.setThumbnail(mThumbnails.keyAt(i), mThumbnails.valueAt(i));
            }
        }
        TaskThumbnailView thumbnails = tv.getTaskThumbnailView();
        for (Task part : snapshotTasks(task)) {
            // A part already shown on the card is skipped, and the host can stop all loading for
            // the task.
            if (thumbnails.hasThumbnail(part.key.id) || (mHost != null && !mHost.shouldLoadTaskThumbnail(task))) {
                continue;
            }
            TaskThumbnailCache cache = RecentsModel.INSTANCE.get(getContext()).getThumbnailCache();
            // Asks the model's cache first; a miss (null) goes to the system read below.
            ThumbnailData cached = cache.getAndInvalidateIfModified(part.key);
            if (cached != null) {
                tv.setThumbnail(part.key.id, cached);
            } else {
                // The system read runs on the background executor and its result is applied on the
                // main executor.
                UiThreadHelper.BACKGROUND_EXECUTOR.execute(() -> {
                    ThumbnailData data = ActivityManagerWrapper.getInstance().getTaskThumbnail(part.key.id, false);
                    if (data != null) {
                        Executors.MAIN_EXECUTOR.execute(() -> {
                            // Cached whatever the card's state, so the next bind finds it in the
                            // cache.
                            cache.put(part.key, data);
                            // The card may have been rebound to another task object or given a
                            // pushed snapshot meanwhile; the result is then only cached.
                            if (tv.getTask() == task && !thumbnails.hasThumbnail(part.key.id)) {
                                tv.setThumbnail(part.key.id, data);
                            }
                        });
                    }
                });
            }
        }
        tv.onTaskListVisibilityChanged(true);
    }

    /** The tasks whose snapshots a card shows: a pair's two halves, each under its own key, else the task itself. */
    private static List<Task> snapshotTasks(Task task) {
        // A pair gives its two halves so each snapshot is looked up and stored under its own key.
        return task.task2() != null ? List.of(task.task1(), task.task2()) : List.of(task);
    }

    private void removeTaskView(TaskView tv) {
        // The animation and menu are stopped before the card is detached, so neither keeps running
        // on a removed card.
        tv.cancelTransformAnimation();
        tv.closeMenu();
        mTaskViews.remove(tv);
        removeView(tv);
    }

    public void relayoutTaskViews(AnimationProps props) {
        relayoutTaskViews(props, currentOptions());
    }

    public void relayoutTaskViews(AnimationProps props, TaskTransformOptions options) {
        if (!mLayoutAlgorithm.isInitialized(mTaskLayoutState)) {
            return;
        }
        bindVisibleTaskViews(options);
        updateTaskViewsToTransform(mCurrentTaskTransforms, props);
    }

    public void updateTaskViewsToTransform(ArrayList<TaskViewTransform> transforms,
            AnimationProps props) {
        // Walks a copy, so mTaskViews can change while the cards are updated.
        for (TaskView tv : new ArrayList<>(mTaskViews)) {
            int index = mStack.indexOfTask(tv.getTask());
            // Tasks in mIgnoreTasks are not moved, so their dismiss animations keep running.
            if (index >= 0 && index < transforms.size() && !mIgnoreTasks.contains(tv.getTask())) {
                updateTaskViewToTransform(tv, transforms.get(index), props);
            }
        }
    }

    public void updateTaskViewToTransform(TaskView tv, TaskViewTransform transform,
            AnimationProps props) {
        updateTaskViewToTransform(tv, transform, props, true);
    }

    /** start false builds the card's animation without starting it (getTransformAnimation). */
    public void updateTaskViewToTransform(TaskView tv, TaskViewTransform transform,
            AnimationProps props, boolean start) {
        // Only animated updates count, so an immediate relayout leaves the trigger as it was.
        if (props != null && props.getCountedTrigger() != null && !props.isImmediate()) {
            props.getCountedTrigger().increment();
        }
        tv.updateViewPropertiesToTaskTransform(transform, props, start);
    }

    /** Moves the transforms in [start, end] by (dx, dy). */
    public void updateTaskTransforms(ArrayList<TaskViewTransform> transforms, int start, int end,
            float dx, float dy) {
        // start below 0 is raised to 0 and end is inclusive but capped by the list: start -2 and
        // end 1 move transforms 0 and 1.
        for (int i = Math.max(0, start); i <= end && i < transforms.size(); i++) {
            transforms.get(i).translationX += dx;
            transforms.get(i).translationY += dy;
        }
    }

    public void cancelDeferredTaskViewLayoutAnimation() {
        for (TaskView tv : mTaskViews) {
            tv.cancelTransformAnimation();
        }
    }

    public void measureAndLayoutAllTaskViews() {
        // Measures again at the current size with EXACTLY specs, then lays out, so onMeasure and
        // onLayout run now rather than on the next frame.
        measure(MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.EXACTLY));
        layout(getLeft(), getTop(), getRight(), getBottom());
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        // The window rect comes from the measure spec and the host may then adjust it.
        mWindowRect.set(0, 0, width, height);
        if (mHost != null) {
            mHost.adjustWindowSize(mWindowRect);
        }
        if (mDisplayRect.isEmpty()) {
            mDisplayRect.set(mWindowRect);
        }
        // The algorithm is set up first on each measure, then the scroll and the cards are
        // updated, so cards exist before they are measured below.
        mLayoutAlgorithm.initialize(mTaskLayoutState, mDisplayRect, mWindowRect);
        updateLayoutAlgorithm(false);
        bindVisibleTaskViews(currentOptions());
        Rect bounds = getTaskBounds();
        for (TaskView tv : mTaskViews) {
            // Every card gets the same size, the algorithm's task bounds; their different places
            // come only from their transforms.
            tv.measure(MeasureSpec.makeMeasureSpec(bounds.width(), MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(bounds.height(), MeasureSpec.EXACTLY));
        }
        setMeasuredDimension(width, height);
    }

    /** Where every card is laid out before its transform moves it. */
    private Rect getTaskBounds() {
        Rect bounds = new Rect(mLayoutAlgorithm.getTaskLayoutBounds(mTaskLayoutState));
        if (mHost != null) {
            mHost.adjustOnLayoutTaskView(bounds);
        }
        return bounds;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        Rect bounds = getTaskBounds();
        for (TaskView tv : mTaskViews) {
            tv.layout(bounds.left, bounds.top, bounds.right, bounds.bottom);
        }
        // onLayoutCompleted snaps the cards into place: a layout in the middle of a card
        // animation (a card bound while scrolling) leaves it alone, a new size does not.
        for (TaskView tv : mTaskViews) {
            if (!changed && tv.getTransformAnimation() != null && tv.getTransformAnimation().isRunning()) {
                return;
            }
        }
        // The state listener takes over placing the cards; without one they snap to their
        // transforms here.
        if (mStateListener != null) {
            mStateListener.onLayoutCompleted();
        } else {
            relayoutTaskViews(AnimationProps.IMMEDIATE);
        }
    }

    /**
     * The layout mode changed: switching between the stack and the other modes changes the
     * layout algorithm and the card type. The cards move to their new places, animated or not.
     */
    public void onLayoutModeChanged(boolean animate) {
        boolean stack = mTaskLayoutState.isLayoutStack();
        // Other algorithm types keep their algorithm and cards but still get the scroll reset and
        // relayout.
        if (stack != mIsStack && (mAlgorithmType == TaskStackLayoutAlgorithmFactory.AlgorithmType.NORMAL
                || mAlgorithmType == TaskStackLayoutAlgorithmFactory.AlgorithmType.STACK)) {
            mIsStack = stack;
            mLayoutAlgorithm = TaskStackLayoutAlgorithmFactory.create(getContext(), stack
                    ? TaskStackLayoutAlgorithmFactory.AlgorithmType.STACK
                    : TaskStackLayoutAlgorithmFactory.AlgorithmType.NORMAL, this);
            // Stack and other modes inflate different card layouts, so every card goes and the
            // relayout below inflates new ones.
            for (TaskView tv : new ArrayList<>(mTaskViews)) {
                removeTaskView(tv);
            }
        }
        // Cleared so the next update works from the current window size.
        mLayoutAlgorithm.clearCachedWindowSize();
        mPendingScrollReset = true;
        updateLayoutAlgorithm(true);
        // Animated switches take 400 ms with the layout-switch curve.
        relayoutTaskViews(animate ? new AnimationProps()
                .setDuration(AnimationProps.ALL, 400)
                .setInterpolator(AnimationProps.ALL, Interpolators.SWITCH_LAYOUT_MODE)
                : AnimationProps.IMMEDIATE);
        // A new layout pass measures and places the cards for the new mode.
        requestLayout();
    }

    public void setSwitchingLayoutMode(boolean switching) {
        mSwitchingLayoutMode = switching;
    }

    public boolean isSwitchingLayoutMode() {
        return mSwitchingLayoutMode;
    }

    public void setCornerProgress(float progress) {
        mCornerProgress = progress;
        for (TaskView tv : mTaskViews) {
            tv.setCornerProgress(progress);
        }
    }

    public RectF getTaskBoundsInStandardRecents(int taskId) {
        mTaskOptions.reset();
        // Uses the scroll the algorithm gives for this task rather than the current scroll, so the
        // bounds are where the card rests when recents shows it.
        mTaskOptions.scroll = mLayoutAlgorithm.getScrollForTaskForTaskId(mTaskLayoutState, taskId);
        mTaskOptions.cornerProgress = 1f;
        return mLayoutAlgorithm.getTaskBoundsInRecentsByTaskId(mTaskLayoutState, taskId,
                mTaskOptions, new RectF());
    }

    public void showTask(int taskId) {
        int index = indexOfTaskId(taskId);
        // Ignored for an unknown task or before the first measure; a running scroll is stopped
        // before the animated scroll starts.
        if (index >= 0 && mLayoutAlgorithm.isInitialized(mTaskLayoutState)) {
            mScroller.abortAnimation();
            mScroller.setScroll((int) mLayoutAlgorithm.getScrollForTaskIndex(mTaskLayoutState, index), true);
        }
    }

    // ---- scroll --------------------------------------------------------------------------

    public TaskStackViewScroller getScroller() {
        return mScroller;
    }

    @Override
    public void onTaskStackScrollChanged(int oldScroll, int newScroll) {
        // Each scroll step relayouts at once, binding cards that scroll into view and dropping
        // those that leave.
        relayoutTaskViews(AnimationProps.IMMEDIATE);
        if (mScrollListener != null) {
            mScrollListener.accept(newScroll);
        }
    }

    @Override
    public void computeScroll() {
        if (mScroller.computeScroll()) {
            postInvalidateOnAnimation();
            // Once the scroller reports it has finished, TalkBack's title focus is shielded and
            // the touch handler is told the scroll has settled.
            if (mScroller.isFinished()) { // the scroll has settled
                mTalkBackTouchHandler.shieldTitleFocus();
                mTouchHandler.onScrollSettled();
            }
        }
    }

    public int getMinScroll() {
        return (int) mLayoutAlgorithm.getMinScroll();
    }

    public int getMaxScroll() {
        return (int) mLayoutAlgorithm.getMaxScroll();
    }

    public float getOverScroll(boolean isLongBack) {
        return mLayoutAlgorithm.getOverScroll(mTaskLayoutState, isLongBack);
    }

    public int getStackScrollForTaskIndex(int index) {
        return (int) mLayoutAlgorithm.getScrollForTaskIndex(mTaskLayoutState, index);
    }

    public int getPageNearestToCenterOfScreen(int scroll) {
        TaskTransformOptions options = TaskTransformOptions.obtain(scroll, false);
        return mLayoutAlgorithm.getTaskIndexForScroll(mTaskLayoutState, options);
    }

    public int getStackLayoutOriginIndex() {
        return mLayoutAlgorithm.getStackLayoutOriginIndex(mTaskLayoutState, currentOptions());
    }

    /** A card that has moved past half its width from the origin turns over. */
    public boolean shouldTurnOriginTaskView(TaskView tv) {
        // A card 400 wide at scale 0.8 shows 320, so it turns over once moved more than 160 from
        // its place.
        return Math.abs(tv.getTranslationX()) > tv.getWidth() * tv.getScaleX() / 2;
    }

    /** The arrow keys move the scroll by one task. */
    public void snapToNext(int keyCode) {
        // Left and up go back and every other key goes forward; right-to-left layouts swap the
        // two.
        int step = keyCode == KeyEvent.KEYCODE_DPAD_LEFT || keyCode == KeyEvent.KEYCODE_DPAD_UP ? -1 : 1;
        if (isRtl()) {
            step = -step;
        }
        int index = getPageNearestToCenterOfScreen(mScroller.getScroll()) + step;
        // Clamped to the tasks: pressing forward on the last task stays on it. With no tasks index
        // ends at 0.
        index = Math.max(0, Math.min(getTaskCount() - 1, index));
        // The target is clamped into the scroll range and reached over 250 ms.
        int target = Math.max(getMinScroll(), Math.min(getMaxScroll(), getStackScrollForTaskIndex(index)));
        mScroller.startScroll(mScroller.getScroll(), target - mScroller.getScroll(), 250);
        // With no tasks index 0 fails the bound check, so the task is null and keyboard focus is
        // cleared with -1.
        Task task = index >= 0 && index < getTaskCount() ? mStack.getTasks().get(index) : null;
        setKeyBoardFocusTaskId(task != null ? task.key.id : -1);
        invalidate();
    }

    // ---- dismiss and lock ----------------------------------------------------------------

    public int getTaskDismissDistance(Task task) {
        return (int) mLayoutAlgorithm.getTaskDismissDistance(mTaskLayoutState, task);
    }

    /** The card slides out by its dismiss distance and fades; the host removes it on success. */
    public PendingAnimation createTaskDismissAnimation(TaskView tv, boolean animateTaskView,
            boolean removeTask, long duration, boolean animOnDrag) {
        PendingAnimation pa = new PendingAnimation(duration);
        addTaskDismissAnimations(tv, pa, duration, animateTaskView);
        final Task task = tv.getTask();
        pa.addEndListener(state -> {
            // On success with removeTask the host removes the task. On failure the task leaves
            // mIgnoreTasks and the cards snap back. Success without removeTask changes nothing
            // here.
            if (state.isSuccess && removeTask && mHost != null) {
                mHost.removeTask(task);
            } else if (!state.isSuccess) {
                mIgnoreTasks.remove(task);
                relayoutTaskViews(AnimationProps.IMMEDIATE);
            }
        });
        return pa;
    }

    public void addTaskDismissAnimations(TaskView tv, PendingAnimation pa, long duration,
            boolean animateTaskView) {
        // Rotation 1 flips the direction: the card slides down instead of up.
        int direction = getLayoutRotation() == 1 ? -1 : 1;
        // The card moves 5 px beyond the algorithm's dismiss distance.
        float distance = getTaskDismissDistance(tv.getTask()) + 5;
        Animator translate = ObjectAnimator.ofFloat(tv, TRANSLATION_Y, tv.getTranslationY(),
                tv.getTranslationY() - distance * direction);
        Animator alpha = ObjectAnimator.ofFloat(tv, ALPHA, tv.getAlpha(), 0f);
        translate.setDuration(duration);
        alpha.setDuration(duration);
        translate.setInterpolator(Interpolators.LINEAR);
        alpha.setInterpolator(Interpolators.LINEAR);
        pa.add(translate);
        pa.add(alpha);
    }

    public void updateRemoveTaskAnimation(AnimationProps props) {
        mRemoveTaskAnimation = props;
    }

    public void forcestopDismissAnimation() {
        mTouchHandler.forceStopCurrentAnimation();
    }

    public void resetTaskDismissFlags() {
        mIgnoreTasks.clear();
        mRemoveTaskAnimation = null;
        mTaskDragOptions.reset();
    }

    public float getAnimationLockDistance() {
        // Given in dp; createTaskLockAnimation converts it to pixels with the display density.
        return LOCK_DISTANCE_DP;
    }

    /** The card moves down by the lock distance; the drag plays it and it returns on release. */
    public PendingAnimation createTaskLockAnimation(TaskView tv, long duration) {
        PendingAnimation pa = new PendingAnimation(duration);
        int direction = getLayoutRotation() == 1 ? -1 : 1;
        // At density 3 the card moves 192 px.
        float distance = LOCK_DISTANCE_DP * getResources().getDisplayMetrics().density;
        Animator translate = ObjectAnimator.ofFloat(tv, TRANSLATION_Y, tv.getTranslationY(),
                tv.getTranslationY() + distance * direction);
        translate.setDuration(duration);
        translate.setInterpolator(Interpolators.LINEAR);
        pa.add(translate);
        // The end listener runs whatever the result and relayouts at once, so the card always
        // returns to its place.
        pa.addEndListener(state -> relayoutTaskViews(AnimationProps.IMMEDIATE));
        return pa;
    }

    /** A lock drag past half the lock distance flips the task's lock. */
    public void toggleLockTask(TaskView tv, float progress) {
        Task task = tv.getTask();
        // Below half the lock drag nothing changes: progress 0.4 is ignored and 0.6 flips the
        // lock.
        if (task == null || progress < LOCK_TOGGLE_PROGRESS) {
            return;
        }
        // The new state is the opposite of the current one; the speed-up white list is updated
        // before the task's flag and the card's label.
        boolean locked = !task.ext.isVivoLocked();
        String pkg = TaskUtils.getPackageName(task);
        int userId = TaskUtils.getUserId(task);
        WhiteListHelper helper = WhiteListHelper.getInstance(getContext(), false);
        if (locked) {
            helper.addAppToSpeedUpWhiteList(pkg, userId);
        } else {
            helper.removeAppFromSpeedUpWhiteList(pkg, userId);
        }
        task.ext.setIsVivoLocked(locked);
        tv.updateLabelDescription(locked);
    }

    /** Lifts the dragged card above its neighbours (or puts it back). */
    public void addTaskZAnimations(TaskView tv, boolean raise) {
        // Raised by 8 dp over 150 ms and lowered to 0 again.
        tv.animate().translationZ(raise ? 8 * getResources().getDisplayMetrics().density : 0)
                .setDuration(150).start();
    }

    /** Stack mode has no separate timing for the cards that close the gap. */
    public float[] getTaskDismissMoveInterpolator() {
        return null;
    }

    public void startNewLeftTaskAnimation(long duration) {
        // Any previous run is ended first, so its cards jump to their final places.
        stopNewLeftTaskAnimation();
        AnimationProps props = new AnimationProps().setDuration(AnimationProps.ALL, (int) duration)
                .setInterpolator(AnimationProps.ALL, Interpolators.REMOVE_TASK);
        // The relayout starts each card's animation; the set is not started itself and only
        // gathers them so stopNewLeftTaskAnimation can end them.
        relayoutTaskViews(props);
        AnimatorSet set = new AnimatorSet();
        for (TaskView tv : mTaskViews) {
            if (tv.getTransformAnimation() != null) {
                set.play(tv.getTransformAnimation());
            }
        }
        mLeftTaskAnimation = set;
    }

    public void stopNewLeftTaskAnimation() {
        if (mLeftTaskAnimation != null) {
            for (Animator anim : ((AnimatorSet) mLeftTaskAnimation).getChildAnimations()) {
                // end jumps each card to its final values.
                anim.end();
            }
            mLeftTaskAnimation = null;
        }
    }

    public void stopPressAnimIfNeed(boolean animate) {
        // pressTaskIndex -1 means no press is shown, so there is nothing to undo.
        if (mTaskPressOptions.pressTaskIndex == -1) {
            return;
        }
        // Reset before the relayout so currentOptions no longer carries the press.
        mTaskPressOptions.reset();
        relayoutTaskViews(animate ? new AnimationProps().setDuration(AnimationProps.ALL, 150)
                .setInterpolator(AnimationProps.ALL, Interpolators.FAST_OUT_SLOW_IN)
                : AnimationProps.IMMEDIATE);
    }

    public void cancelStopPressAnim() {
        cancelDeferredTaskViewLayoutAnimation();
    }

    public void resetTaskPressOption() {
        mTaskPressOptions.reset();
    }

    // ---- touch and menu ------------------------------------------------------------------

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The touch handler sees every event, even those a card consumes; TalkBack may then close
        // a menu before normal dispatch.
        mTouchHandler.dispatchTouchEvent(ev);
        mTalkBackTouchHandler.closeMenu(ev);
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return mTouchHandler.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return mTouchHandler.onTouchEvent(ev);
    }

    /** The front-most card under (x, y), in this view's coordinates. */
    public TaskView findTaskViewAt(float x, float y) {
        // Children are searched in reverse so the card drawn on top wins.
        for (int i = getChildCount() - 1; i >= 0; i--) {
            View child = getChildAt(i);
            if (child instanceof TaskView && child.getVisibility() == VISIBLE
                    && isPointInView(child, x, y)) {
                return (TaskView) child;
            }
        }
        return null;
    }

    /** In stack mode: the card whose visible strip (its uncovered part) holds (x, y). */
    public TaskView findHotZoneTaskViewAt(float x, float y) {
        TaskView found = null;
        for (TaskView tv : mTaskViews) {
            // y == 0 checks at the card's own centre height, so only x decides; when cards
            // overlap, the last match in mTaskViews wins.
            if (tv.getVisibility() == VISIBLE && isPointInView(tv, x, y == 0 ? centerY(tv) : y)) {
                found = tv;
            }
        }
        return found;
    }

    public TaskView findHotZoneTaskViewAt(float x, int y) {
        return findHotZoneTaskViewAt(x, (float) y);
    }

    private static float centerY(View v) {
        return (v.getTop() + v.getBottom()) / 2f + v.getTranslationY();
    }

    private static boolean isPointInView(View v, float x, float y) {
        // Scale is taken about the card's centre. A card from 0 to 400 wide with scaleX 0.5 and
        // translationX 100 has its centre at 300 and a half-width of 100, so x from 200 to 400
        // hits.
        float w = v.getWidth() * v.getScaleX();
        float h = v.getHeight() * v.getScaleY();
        float cx = (v.getLeft() + v.getRight()) / 2f + v.getTranslationX();
        float cy = (v.getTop() + v.getBottom()) / 2f + v.getTranslationY();
        return Math.abs(x - cx) <= w / 2 && Math.abs(y - cy) <= h / 2;
    }

    /**
     * Whether a card's menu is open and this touch is not on it: such a touch closes the menu
     * and goes no further.
     */
    public boolean isMenuShowing(MotionEvent ev) {
        for (TaskView tv : mTaskViews) {
            if (tv.isMenuOpen()) {
                // A touch inside an open menu goes through to it.
                if (tv.isInMenu(ev)) {
                    return false;
                }
                // Only the down closes the menu, but the whole gesture is held while the menu is
                // open.
                if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
                    tv.closeMenu();
                }
                return true;
            }
        }
        return false;
    }

    /** While a menu opens or closes, touches wait. */
    public boolean isMenuOpenFreeze() {
        return mMenuAnimator != null && mMenuAnimator.isRunning();
    }

    public void onTaskMenuShowOrHide(boolean show) {
        if (mStateListener != null) {
            mStateListener.onTaskMenuShowOrHide(show);
        }
    }

    /** Dims the other cards while a card's menu is open. */
    public AnimatorSet createMenuCompanionAnimation(TaskView taskView, boolean open,
            AnimatorSet menuAnimator, VivoTaskMenuView menuView) {
        AnimatorSet set = new AnimatorSet();
        // Kept so isMenuOpenFreeze can tell while it runs; the caller starts the returned set.
        mMenuAnimator = set;
        set.play(menuAnimator);
        for (TaskView tv : mTaskViews) {
            if (tv != taskView) {
                // Other cards go to alpha 0.5 on open and 1 on close; a menu duration of 0 or less
                // falls back to 200 ms.
                set.play(ObjectAnimator.ofFloat(tv, ALPHA, open ? 0.5f : 1f)
                        .setDuration(menuAnimator.getTotalDuration() > 0 ? menuAnimator.getTotalDuration() : 200));
            }
        }
        return set;
    }

    public void setVivoTouchDelegate(VivoTouchDelegate delegate) {
        mVivoTouchDelegate = delegate;
    }

    public VivoTouchDelegate getVivoTouchDelegate() {
        return mVivoTouchDelegate;
    }

    public boolean needDelegateTouchEvent(MotionEvent ev) {
        // True whenever a delegate is set.
        return mVivoTouchDelegate != null;
    }

    /** TalkBack's hover events go to the card under them. */
    public void interceptTalkbackMotionEvent(MotionEvent e) {
        if (e.getActionMasked() == MotionEvent.ACTION_HOVER_ENTER) {
            // Only a hover that enters a card moves keyboard focus to it.
            TaskView tv = findTaskViewAt(e.getX(), e.getY());
            if (tv != null) {
                setKeyBoardFocusTaskId(tv.getTask().key.id);
            }
        }
    }

    public void setNotSupportLaunchTask(boolean notSupport) {
        mNotSupportLaunchTask = notSupport;
    }

    // ---- focus ---------------------------------------------------------------------------

    public int getKeyBoardFocusTaskId() {
        return mKeyBoardFocusTaskId;
    }

    public void setKeyBoardFocusTaskId(int taskId) {
        mKeyBoardFocusTaskId = taskId;
        for (TaskView tv : mTaskViews) {
            // Every other card loses its focus, so -1 clears focus on all cards.
            tv.addKeyBoardFocus(tv.getTask() != null && tv.getTask().key.id == taskId);
        }
    }

    public int getFocusedTaskId() {
        return mFocusedTaskId;
    }

    public void setFocusedTaskId(int taskId) {
        mFocusedTaskId = taskId;
    }

    public void clearAllFocus() {
        mFocusedTaskId = -1;
        setKeyBoardFocusTaskId(-1);
    }

    /** The task in the middle of the screen. */
    public Task getCurrentTextTask(int currentTaskId) {
        int index = getPageNearestToCenterOfScreen(mScroller.getScroll());
        // If the centre index is out of range, the task is found by the given id instead.
        return index >= 0 && index < getTaskCount() ? mStack.getTasks().get(index)
                : findTaskWithId(currentTaskId);
    }

    /** The task after the current one (the one recents shows next to an app). */
    public Task getNextTextTask(int currentTaskId) {
        // When indexOfTaskId gives -1, index becomes 0 and fails the > 0 test; that case and an
        // index past the last task fall back to the centre task.
        int index = indexOfTaskId(currentTaskId) + 1;
        return index > 0 && index < getTaskCount() ? mStack.getTasks().get(index)
                : getCurrentTextTask(currentTaskId);
    }

    /** In grid mode the first task of the column in the middle. */
    public Task getGridCurrentTextTask(int currentTaskId) {
        int rows = Math.max(1, getTaskLayoutParams().rows);
        // Rounds down to the start of its column: with 2 rows a centre index of 5 gives 4.
        int index = getPageNearestToCenterOfScreen(mScroller.getScroll()) / rows * rows;
        return index >= 0 && index < getTaskCount() ? mStack.getTasks().get(index)
                : findTaskWithId(currentTaskId);
    }

    // ---- launch, home and state ----------------------------------------------------------

    public void launchTask(boolean animate, int taskId, boolean freezeTaskList,
            Consumer<Boolean> callback) {
        TaskView tv = getTaskView(taskId);
        // Refused when launching is turned off, another launch is running, or no card shows the
        // task; the callback then gets false.
        if (mNotSupportLaunchTask || isLaunchingTask() || tv == null) {
            LogUtils.d(TAG, "launchTask refused - taskId: " + taskId);
            if (callback != null) {
                callback.accept(false);
            }
            return;
        }
        tv.launchTask(animate, freezeTaskList, callback, getHandler());
    }

    public void prepareToStartHome() {
        // Stops the scroll, any dismiss animation and every card's menu before the host goes home.
        mScroller.abortAnimation();
        forcestopDismissAnimation();
        for (TaskView tv : mTaskViews) {
            tv.closeMenu();
        }
    }

    public void startHome() {
        // Without a host nothing happens, not even the preparation.
        if (mHost != null) {
            prepareToStartHome();
            mHost.startHome(true, null, false);
        }
    }

    /** Puts every card back to its place and look. */
    public void resetTaskVisuals() {
        for (TaskView tv : mTaskViews) {
            tv.cancelTransformAnimation();
            tv.setAlpha(1f);
            tv.setVisibility(VISIBLE);
        }
        // Each card's animation is cancelled first so the relayout's immediate transforms are not
        // overwritten.
        relayoutTaskViews(AnimationProps.IMMEDIATE);
    }

    public void reset() {
        mScroller.abortAnimation();
        resetTaskDismissFlags();
        mTaskPressOptions.reset();
        clearAllFocus();
        setTranslationX(0);
        setTranslationY(0);
        setScaleX(1f);
        setScaleY(1f);
        setAlpha(1f);
        // Run last, after the stack's own transform is cleared, so the cards are placed inside a
        // stack at its normal size.
        resetTaskVisuals();
    }

    public void onRecentRecentsVisibilityChanged(boolean visible) {
        for (TaskView tv : mTaskViews) {
            if (!visible) {
                tv.closeMenu();
            }
            // Cards close their menus before they learn the list is hidden.
            tv.onTaskListVisibilityChanged(visible);
        }
    }

    /** Cards cast their shadows from the top of the screen. */
    public void updateLightSource() {
        for (TaskView tv : mTaskViews) {
            // A black ambient shadow at about a quarter alpha for every card.
            tv.setOutlineAmbientShadowColor(0x40000000);
        }
    }

    public void resetLightSourceForStackView() {
        if (isStackMode()) {
            for (TaskView tv : mTaskViews) {
                // Only stack mode resets the cards' spot shadow, to opaque black.
                tv.setOutlineSpotShadowColor(0xFF000000);
            }
        }
    }
}
