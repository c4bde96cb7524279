package com.vivo.recents.views;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Debug;
import android.os.Handler;
import android.os.Looper;
import android.os.Trace;
import android.os.UserHandle;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.FloatProperty;
import android.view.Display;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import com.vivo.recents.AllActivityManger;
import com.vivo.recents.BaseActivityManager;
import com.vivo.recents.Insettable;
import com.vivo.recents.OverviewComponentObserver;
import com.vivo.recents.R;
import com.vivo.recents.anim.AnimatorPlaybackController;
import com.vivo.recents.anim.PendingAnimation;
import com.vivo.recents.compat.WindowManagerWrapper;
import com.vivo.recents.ffpmcollect.FFPMUtils;
import com.vivo.recents.nightmode.NightModeHelper;
import com.vivo.recents.recents.landscape.FixedLandHelper;
import com.vivo.recents.recents.layoutalg.GestureTransformOptions;
import com.vivo.recents.recents.layoutalg.ITaskLayoutParamsCalculator;
import com.vivo.recents.recents.layoutalg.ITaskStackLayoutAlgorithm;
import com.vivo.recents.recents.layoutalg.TaskLayoutParams;
import com.vivo.recents.recents.layoutalg.TaskLayoutState;
import com.vivo.recents.recents.layoutalg.TaskStackLayoutAlgorithmFactory;
import com.vivo.recents.recents.layoutalg.TaskTransformOptions;
import com.vivo.recents.recents.mics.ReferenceCountedTrigger;
import com.vivo.recents.recents.model.RecentsModel;
import com.vivo.recents.recents.model.TaskStack;
import com.vivo.recents.recents.model.TaskThumbnailCache;
import com.vivo.recents.recents.utils.AnimationProps;
import com.vivo.recents.recents.utils.KillAppManager;
import com.vivo.recents.recents.utils.RecentsPreferences;
import com.vivo.recents.recents.utils.RecentsUtils;
import com.vivo.recents.recents.utils.TaskUtils;
import com.vivo.recents.recents.vcode.RecentsReportHelper;
import com.vivo.recents.settings.VirtualSystemHelper;
import com.vivo.recents.settings.WhiteListHelper;
import com.vivo.recents.settings.utils.MiniProgrammerUtils;
import com.vivo.recents.shared.LauncherCallbackWrapper;
import com.vivo.recents.shared.VivoDisplayHelper;
import com.vivo.recents.shared.gesture.IOverviewInterface;
import com.vivo.recents.shared.model.Task;
import com.vivo.recents.shared.model.ThumbnailData;
import com.vivo.recents.shared.system.SyncRtSurfaceTransactionApplierCompat;
import com.vivo.recents.system.ActivityManagerWrapper;
import com.vivo.recents.system.TaskStackChangeListener;
import com.vivo.recents.talkback.TalkBackManager;
import com.vivo.recents.util.CustomManager;
import com.vivo.recents.util.FontSizeLimitUtils;
import com.vivo.recents.util.LauncherAnimUtils;
import com.vivo.recents.util.LauncherStateHelper;
import com.vivo.recents.util.LogUtils;
import com.vivo.recents.util.OrientationHandler;
import com.vivo.recents.util.RecentsConfigManager;
import com.vivo.recents.util.SysUINavigationMode;
import com.vivo.recents.util.UiThreadHelper;
import com.vivo.recents.util.Utilities;
import com.vivo.recents.util.VersionUtils;
import com.vivo.recents.util.VivoPemStrategyUtils;
import com.vivo.recents.util.VivoUpdateMonitor;
import com.vivo.recents.util.gesture.ServiceHolder;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.function.Consumer;

/**
 * setBaseActivityManager must be called before the view is shown or hidden, because setVisibility,
 * showEmptyViewIfNeeded, deferDisableOverviewState and changeNavigationBarColor dereference
 * mBaseActivityManager without a null check. The row and listener interfaces are implemented so
 * both TaskStackViews can call back into this host.
 */
public class VirtualRecentsView<T extends Activity> extends FrameLayout
        implements Insettable, IOverviewInterface, TaskThumbnailCache.HighResLoadingState.HighResLoadingStateChangedCallback,
        RecentsModel.TaskVisualsChangeListener, IRecentsInterface, TaskStackView.IHostInterface,
        TaskStackView.TaskStackViewStateListener {
    /**
     * A broadcast with this action makes mSpeedUpReceiver send the view home while it is shown,
     * unless launchSpeedUpService set mShouldNotGoHomeOnSpeedUp less than 200 ms earlier.
     * onAttachedToWindow registers the receiver with the same action string.
     */
    private static final String SPEED_UP_START_ACTION = "bbk.intent.action.KILL_ALL_APPS_START";
    /**
     * Each row gets this fraction of the height, and the bottom row's top margin equals its own
     * height, so the rows do not overlap. With a 2400 px display both rows are (int)(2400 × 0.437)
     * = 1048 px tall, the bottom one starting at 1048, which leaves the last 304 px for the
     * clean-all button.
     */
    public static final float VIRTUAL_LAYOUT_HEIGHT_RATIO = 0.437f;
    private static final boolean DEBUG = false;
    /**
     * Size in dp of the clean-all icon; the constructor converts it to pixels, and
     * relayoutBottomActions centres the icon in its 60 dp container using the difference of the
     * two sizes.
     */
    private static final int ACTION_BUTTON_SIZE = 30;
    /**
     * Writes one value to both scale axes but reads back only scaleX, so it assumes uniform
     * scaling. Used by the icon scroll fade and by the launch animation that shrinks both rows to
     * 0.9.
     */
    private static final FloatProperty<View> SCALE_PROPERTY = new FloatProperty<View>("scale") {
        @Override
        public void setValue(View v, float value) {
            v.setScaleX(value);
            v.setScaleY(value);
        }

        @Override
        public Float get(View v) {
            return v.getScaleX();
        }
    };
    /**
     * Plain alpha property, used by createIconScrollAnim alongside SCALE_PROPERTY so both parts of
     * the icon animation go through the same kind of property object.
     */
    private static final FloatProperty<View> ALPHA_PROPERTY = new FloatProperty<View>("alpha") {
        @Override
        public void setValue(View v, float value) {
            v.setAlpha(value);
        }

        @Override
        public Float get(View v) {
            return v.getAlpha();
        }
    };
    /**
     * mGestureState stores these values as raw ints (setGestureState(3), mGestureState == 4 and so
     * on); gestureStateToString gives the matching names in the log.
     */
    private static final int GESTURE_STATE_IDLE = 0;
    private static final int GESTURE_STATE_ATTACHED = 1;
    private static final int GESTURE_STATE_DETACHED = 2;
    private static final int GESTURE_STATE_ENTER_RECENTS = 3;
    private static final int GESTURE_STATE_ENTER_HOME = 4;
    /**
     * Static and mutable: while true, both isHideTask overloads answer false for every task, so
     * the hidden-task handling in the layout and enter animations is bypassed.
     */
    private static boolean TEST_HIDE_TASK = false;
    private static final String TAG = "VirtualRecentsView";
    /**
     * Same fraction as VIRTUAL_LAYOUT_HEIGHT_RATIO, but relayoutBottomActions applies it to the
     * current getHeight() rather than the display height used by the constructor.
     */
    private static final float COEFFICIENT_TOP = 0.437F;
    /**
     * Portrait vertical offsets of the two row icons as fractions of the view height. At 2400 px
     * the normal icon lands at 592.8 px, inside the top row (0 to 1048), and the virtual icon at
     * 1597.2 px, inside the bottom row (1048 to 2097).
     */
    private static final float ICON_COEFFICIENT_TOP = 0.247F;
    private static final float ICON_COEFFICIENT_BOTTOM = 0.6655F;
    /**
     * Portrait offsets of the top and bottom empty texts, again fractions of the height: 616.8 px
     * and 1620 px for a 2400 px view, each a little below its row icon.
     */
    private static final float HIDDEN_EMPTYTEXT_TOP_COEFFICIENT = 0.257F;
    private static final float HIDDEN_EMPTYTEXT_BOTTOM_COEFFICIENT = 0.675F;
    /**
     * Compared with RecentsPreferences.getLayoutMode() in isPageLayout and
     * getTaskBoundsInStandardRecents.
     */
    private static final int LAYOUT_MODE_PAGE = 0;
    /**
     * Marks "no task": a running task id of -1 means recents was opened from the launcher (see
     * setRunningTaskId), and mHideTaskId of -1 means no task is hidden.
     */
    private static final int EMPTY_TASK_ID = -1;

    /**
     * At most one buttons animator exists at a time: createActionButtonsAnimator cancels the
     * previous one first, and the end listener sets the field back to null.
     */
    private AnimatorSet mActionsAnimator;
    /**
     * Created lazily in onAttachedToWindow and added to this view's parent rather than to this
     * view, so it draws as a sibling of the rows.
     */
    private AppWindowSimulator mAppWindowSimulator;
    /**
     * Remembered from attachToCurrentTask and handed to both attach animations when they start,
     * which may be later if the attach was deferred.
     */
    private boolean mAttachReasonMotionPaused;
    private BaseActivityManager mBaseActivityManager;
    private FrameLayout mCleanTaskContainer;
    private ImageView mCleanTasksBtn;
    /**
     * True only while startAttachAnimation binds the task views, and only for the launcher
     * activity outside split screen; during that window shouldLoadTaskThumbnail refuses the
     * running task's thumbnail.
     */
    private boolean mDeferLoadRunningTaskThumbnail;
    private TextView mEmptyBottomView;
    private TextView mEmptyTopView;
    private TextView mEmptyView;
    /**
     * Controller of the current enter animation; getEnterStandardRecentsDuration dereferences it,
     * and onEnterStandardRecentsCompletely clears it when recents was not entered from the
     * launcher.
     */
    private AnimatorPlaybackController mEnterRecentsAnimation;
    /**
     * Created on the first exitStandardRecentsProgress call and reused for the rest of the drag;
     * the exit-to-home end listener clears it so the next drag builds a fresh one.
     */
    private AnimatorPlaybackController mExitProgressAnim;
    /**
     * Three-second fallback timer for the exit to home. A non-null value, not isRunning, is what
     * isExitToHomeAnimRunning reports, and its end listener performs the real cleanup.
     */
    private Animator mExitToHomeAnim;
    /**
     * Set by removeTasks and cleared 200 ms later by restoreAfterSpeedUp.
     */
    private boolean mExitingAfterSpeedUp;
    /**
     * Gates onTaskStackChanged and onTaskThumbnailChanged; updateTaskStackListenerState recomputes
     * it from the overview flag, attachment and window visibility.
     */
    private boolean mHandleTaskStackChanges;
    /**
     * When set, attachToCurrentTask or onTaskStackUpdated consumes it: the attach animation is
     * deferred and both rows are asked to lay out again.
     */
    private boolean mHasWindowModeChanged;
    /**
     * Blocks repeated clean-all clicks; setVisibility clears it whenever the view stops being
     * visible.
     */
    private boolean mIsCleaningTasks;
    /**
     * Derived in setRunningTaskId: true exactly when the running task id is -1.
     */
    private boolean mIsFromLauncher;
    /**
     * Set by setBaseActivityManager; several split-screen and thumbnail checks only apply when the
     * host is the launcher activity.
     */
    private boolean mIsLauncherActivity;
    /**
     * True from onPreLoadTasks until a full onPostLoadTasks or resetRecents; while true the attach
     * animation waits and onLayoutCompleted hides stale task views.
     */
    private boolean mIsLoadingTasks;
    /**
     * The last launch animation handed out; prepareAttachToCurrentTask finishes it so a new
     * gesture starts from settled views.
     */
    private PendingAnimation mLaunchTaskAnim;
    /**
     * Counts onLayoutCompleted calls since the last reloadTasks; work starts at the second one,
     * when both rows have laid out.
     */
    private int mLayoutCompletedCount;
    /**
     * Rotation reported by notifyHomeStackBounds, or -1 when none; a value other than -1 overrides
     * the live display rotation in updateTaskLayoutState.
     */
    private int mLayoutDisplayRotation;
    private boolean mOverviewStateEnabled;
    /**
     * One-shot callback from attachToCurrentTask that receives the top row's task count once the
     * attach animation starts. While set, startHome refuses to run unless it is called with
     * intercept.
     */
    private Consumer<Integer> mPreparedAction;
    /**
     * Raised for 200 ms around the speed-up service launch so mSpeedUpReceiver does not send the
     * view home during that window.
     */
    private boolean mShouldNotGoHomeOnSpeedUp;
    private ReferenceCountedTrigger mSwitchLayoutModeTrigger;
    /**
     * Created in onAttachedToWindow and dropped in onDetachedFromWindow, so it exists only while
     * the view is attached.
     */
    private SyncRtSurfaceTransactionApplierCompat mSyncTransactionApplier;
    private ImageView mVirtualIcon;
    private ImageView mVirtualNormalIcon;
    /**
     * Set when attachToCurrentTask could not start the attach animation yet; onLayoutCompleted,
     * onTaskStackUpdated and updateCurrentTaskBounds consult it, and detachFromCurrentTask uses it
     * to skip the detach animation.
     */
    private boolean mWaitingStartAttachAnimation;
    /**
     * Change id returned by RecentsModel.getTasks; reloadIfNeeded asks the model whether this id
     * is still valid before requesting a new list.
     */
    private int mTaskListChangeId = -1;
    /**
     * Second list of the load plan; removeTask trims it by task key and passes it to
     * KillAppManager.
     */
    private ArrayList<Task> mGoogleTasks = new ArrayList<>();
    /**
     * Full task list of the last load, both rows together; getNearByTaskId searches it and
     * onPostLoadTasks splits it between the rows.
     */
    private ArrayList<Task> mTasks = new ArrayList<>();
    /**
     * Id of the task the gesture left, or -1 when opened from the launcher; onPostLoadTasks and
     * removeTask reset it to -1 once the task is gone.
     */
    private int mRunningTaskId = -1;
    /**
     * Current gesture phase, one of the GESTURE_STATE values.
     */
    private int mGestureState = 0;

    /**
     * The top row is filled with normal tasks and the bottom row with virtual tasks, so code that
     * picks a row checks Task.ext.isVirtualTask().
     */
    private TaskStackView mVirtualTaskStackViewTop;
    private TaskStackView mVirtualTaskStackViewBottom;

    /**
     * Shared with both rows through setTaskLayoutState, so changing it (layout mode, rotation,
     * orientation) changes the layout of both.
     */
    private TaskLayoutState mTaskLayoutState;
    /**
     * Scratch state: updateTaskLayoutState saves the previous state here, and
     * getSpaceSizeBetweenTasks and getTaskBoundsInStandardRecents use it for their own
     * computations, so its content only lasts until the next such call.
     */
    private TaskLayoutState mTmpTaskLayoutState;

    /**
     * Rect of the gesture task as last passed to updateCurrentTaskBounds; the attach code offsets
     * side tasks from it.
     */
    private RectF mCurrentTaskBounds = new RectF();
    private int mCurrentTaskId = -1;
    /**
     * Scratch objects reused by every gesture layout computation; each method fills them right
     * before use, so no value in them survives across calls.
     */
    private GestureTransformOptions mGestureOptions = new GestureTransformOptions();
    private GestureTransform mGestureTransform = new GestureTransform();

    private TaskTransformOptions mTaskOptions = new TaskTransformOptions();
    private TaskViewTransform mTaskViewTransform = new TaskViewTransform();

    private int mHideTaskId = -1;
    private int mActionBtnSize;
    private int mActionBtnContainerSize;
    /**
     * End transforms of the enter animation; the primary row's loop consumes them before
     * createOtherEnterStandardRecentsAnimation refills the same list for the other row.
     */
    private ArrayList<TaskViewTransform> mTmpFinalTaskTransforms = new ArrayList<>();

    /** count of task update */
    private int mTaskUpdateCount = 0;
    /**
     * Set as this view's foreground so the dim draws over both rows; the launch animation raises
     * its alpha and setVisibility(VISIBLE) resets it to 0.
     */
    private Drawable mDimDrawable;
    /**
     * Home stack bounds from notifyHomeStackBounds; reloadTasks empties it for launcher entries,
     * and getTaskBoundsInStandardRecents uses its size for a landscape-to-portrait conversion.
     */
    private Rect mHomStackBounds = new Rect();
    /**
     * Real display size, refreshed on configuration changes and pushed to both rows.
     */
    private Rect mDisplayRect = new Rect();
    /**
     * Auto-exit posted one second after an empty list is shown; a tap or a non-empty reload
     * removes it.
     */
    private Runnable mHideEmptyRecentsTask;
    private final TaskStackChangeListener mTaskStackListener;
    private WhiteListHelper.Callback mWhiteListCallback;
    private BroadcastReceiver mSpeedUpReceiver;
    private Handler mHandler;
    private Runnable mLayoutInitTimeOutRecordRunnable;
    private Context mContext;
    private final RecentsModel mModel;
    private GestureDetector mGestureDetector;
    /**
     * The left and right attach animations slide the tasks beside the current task back into
     * place, each side on its own.
     */
    private VirtualTaskAttachAnimation mLeftTasksAttachAnimation;
    private VirtualTaskAttachAnimation mRightTasksAttachAnimation;

    /**
     * Stops both rows' scroll flings first so a fling does not keep moving tasks under the exit
     * animation. Going home is chosen when asked or when there is no running task to return to;
     * otherwise the running task is shown again.
     */
    @Override
    public void exitStandardRecents(final boolean toHome, @Nullable final Runnable endTask,
                                    boolean force) {
        LogUtils.i(TAG, "IOverviewInterface-exitStandardRecents - toHome: " + toHome + ", force: " + force);
        if(!mVirtualTaskStackViewTop.getScroller().isFinished()) {
            mVirtualTaskStackViewTop.getScroller().abortAnimation();
        }
        if(!mVirtualTaskStackViewBottom.getScroller().isFinished()) {
            mVirtualTaskStackViewBottom.getScroller().abortAnimation();
        }
        if (toHome || mRunningTaskId == -1) {
            startHome(true, endTask, force);
        } else {
            showRunningTask(mRunningTaskId);
        }
    }

    /**
     * Foreground drawable painting black at alphaValue out of 255; it starts at 0 and so draws
     * nothing until setAlpha is called. The launch animation drives it from 0 to 100, so at its
     * end the rows are covered by black at 100/255, about 39 %.
     */
    public static class DimDrawable extends Drawable {
        private int alphaValue;

        private DimDrawable() {}

        @Override
        public void draw(Canvas canvas) {
            canvas.drawColor(Color.argb(alphaValue, 0, 0, 0));
        }

        @Override
        public void setAlpha(int i) {
            alphaValue = i;
            invalidateSelf();
        }

        @Override
        public void setColorFilter(ColorFilter colorFilter) {

        }

        @Override
        public int getOpacity() {
            return -1;
        }
    }

    /**
     * Uses 333 ms as the default blur dismissal duration.
     */
    private Animator dismissBlurView(boolean hasLaunchAnim) {
        return dismissBlurView(hasLaunchAnim, 333);
    }

    /**
     * Delegates to the launcher callback; startHome null-checks the returned animator on the
     * dynamic-blur path before adding it to its set.
     */
    private Animator dismissBlurView(boolean hasLaunchAnim ,int duration) {
        return LauncherCallbackWrapper.LAUNCHER_CALLBACK.dismissBlurViewVirtualRecentsView(hasLaunchAnim,duration);
    }

    /**
     * @return if task is hidden
     */
    private boolean isHideTask(int taskId) {
        // A task counts as hidden only when mHideTaskId is set (not -1) and equals the id; the
        // test switch turns this off entirely.
        if (TEST_HIDE_TASK) {
            return false;
        }
        return mHideTaskId != -1 && mHideTaskId == taskId;
    }

    /**
     * @return if task is hidden
     */
    private boolean isHideTask(Task task) {
        // Same rule as the id overload, with null task or null key answering false instead of
        // throwing.
        if (TEST_HIDE_TASK) {
            return false;
        }
        return task != null && task.key != null && mHideTaskId != -1 && task.key.id == mHideTaskId;
    }

    public void exitStandardRecents(boolean toHome) {
        // Defaults to no end task.
        exitStandardRecents(toHome, null);
    }

    public void exitStandardRecents(boolean toHome, @Nullable Runnable endTask) {
        // Defaults to force = false, so a pending prepared action still blocks the exit.
        exitStandardRecents(toHome, endTask, false);
    }

    public void reloadIfNeeded() {
        // Full reload: a stale list also sets the loading state and repopulates both rows.
        reloadIfNeeded(false);
    }

    public void reloadIfNeeded(final boolean justLoadTask) {
        // A valid change id means the cached mTasks is still current, so the rows are refilled
        // from it without asking the model.
        boolean valid = mModel.isTaskListValid(mTaskListChangeId);
        LogUtils.d(TAG, "reloadIfNeeded: " + valid + ", justLoadTask: " + justLoadTask);
        if (!valid) {
            // Only a full reload marks loading; a list-only reload must not hide task views or
            // delay the attach animation.
            if (!justLoadTask) {
                onPreLoadTasks();
            }
            // The flag travels through applyLoadPlanTraced and applyLoadPlan into onPostLoadTasks
            // as isRemovedStack, where true replaces mTasks without refilling the rows or touching
            // the empty views.
            mTaskListChangeId = mModel.getTasks(mIsFromLauncher, (googlePolicyTasks, tasks) ->
                    applyLoadPlanTraced(justLoadTask, googlePolicyTasks, tasks));
        } else {
            onPostLoadTasks(justLoadTask);
        }
    }

    @Override
    public void showRunningTask() {
        // No-op when there is no running task or it is no longer in mTasks; getNearByTaskId with
        // offset 0 returns the task itself, and its virtual flag picks the row that holds it.
        if (mRunningTaskId != -1 && null != getNearByTaskId(mRunningTaskId, 0)) {
            TaskStackView stackView = getNearByTaskId(mRunningTaskId, 0).
                    ext.isVirtualTask() ? mVirtualTaskStackViewBottom : mVirtualTaskStackViewTop;
            stackView.showTask(mRunningTaskId);
        }
    }

    @Override
    public void showRunningTask(int id) {
        // Same row choice as showRunningTask(), for an explicit id.
        if (id != -1 && null != getNearByTaskId(id, 0)) {
            TaskStackView stackView = getNearByTaskId(id, 0).
                    ext.isVirtualTask() ? mVirtualTaskStackViewBottom : mVirtualTaskStackViewTop;
            stackView.showTask(id);
        }
    }

    public void startHome(boolean fromHome) {
        // The flag is passed on as the anim argument, so true plays the animated exit.
        startHome(fromHome, null);
    }

    public void startHome(boolean fromHome, Runnable endTask) {
        startHome(fromHome, endTask, false);
    }

    /**
     * Posted by deferDisableOverviewState; turning the overview state off stops the view from
     * reacting to task stack changes.
     */
    private Runnable mDisableOverviewStateTask = new Runnable() {
        @Override
        public void run() {
            setOverviewStateEnabled(false);
        }
    };

    public VirtualRecentsView(Context context) {
        this(context, null);
    }

    public VirtualRecentsView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Order matters: initActionButtons must run before the icon scroll controllers are built from
     * the icons, and mTaskLayoutState must be initialised before both rows receive it.
     */
    public VirtualRecentsView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Run one second after an empty list is shown, unless a tap or reload removes it first.
        this.mHideEmptyRecentsTask = () -> exitOnTap();
        mTaskStackListener = new TaskStackChangeListener() {
            @Override
            public void onTaskMovedToFront(ActivityManager.RunningTaskInfo info) {
                super.onTaskMovedToFront(info);
            }

            @Override
            public void onTaskStackChanged() {
                super.onTaskStackChanged();
                // Ignored unless the overview state is enabled and the view is attached with a
                // visible window.
                if (!mHandleTaskStackChanges) {
                    return;
                }
                LogUtils.i(TAG, "onTaskStackChanged");
                // The reload waits for the launcher's opening animation, and passes justLoadTask =
                // true so only mTasks is refreshed, without rebinding the rows.
                LauncherCallbackWrapper.LAUNCHER_CALLBACK.runTaskAfterLauncherOpenAnimation(new Runnable() {
                    @Override
                    public void run() {
                        LogUtils.i(TAG, "onTaskStackChanged: run");
                        reloadIfNeeded(true);
                    }
                });
            }
        };
        // Refreshes the lock flag of every task in the top row plus every task in mTasks; a task
        // in both is just set twice to the same value.
        mWhiteListCallback = new WhiteListHelper.Callback() {
            // Refreshes the task's lock flag from the white list
            private void updateLockState(Task task) {
                String packageName = TaskUtils.getPackageName(task);
                int userId = TaskUtils.getUserId(task);
                // Tasks without a package name or with user id -1 keep their current lock flag.
                if (!TextUtils.isEmpty(packageName) && userId != -1) {
                    task.ext.setIsVivoLocked(WhiteListHelper.getInstance(VirtualRecentsView.this.getContext(), false)
                            .isPkgProtected(packageName, userId));
                }
            }

            @Override
            public void onWhiteListChanged() {
                LogUtils.d(TAG, "onWhiteListChanged");
                TaskStack stack = mVirtualTaskStackViewTop.getStack();
                ArrayList<Task> tasks = new ArrayList<>(stack.getTasks());
                tasks.addAll(mTasks);
                tasks.forEach(task -> updateLockState(task));
            }
        };
        // Goes home only when the broadcast action matches, the view is shown, and no speed-up
        // launched by this view is in its 200 ms window.
        mSpeedUpReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context receiverContext, Intent intent) {
                if (SPEED_UP_START_ACTION.equals(intent.getAction())
                        && isShown() && !mShouldNotGoHomeOnSpeedUp) {
                    startHome(true);
                }
            }
        };
        // Main-looper handler used for the deferred overview disable; onActivityDestroy clears
        // everything posted to it.
        mHandler = new Handler(Looper.getMainLooper());
        mLayoutInitTimeOutRecordRunnable = FFPMUtils::recordOpenRecentsLayoutUninitialized;
        this.mContext = context;
        mModel = RecentsModel.INSTANCE.get(context);
        // Receives the touch events that reach this view's onTouchEvent, so a single tap on an
        // area no child consumes exits to home.
        mGestureDetector = new GestureDetector(mContext, new SingleTapConfirm());
        mTaskLayoutState = new TaskLayoutState();
        // Page layout is the starting mode; attachToCurrentTask sets it again before each gesture.
        mTaskLayoutState.setLayoutPage(true);
        mTmpTaskLayoutState = new TaskLayoutState();
        // -1 means no touch rotation is known yet.
        updateTaskLayoutState(mTaskLayoutState, -1);

        // Pixel sizes of the clean-all icon (30 dp) and its touch container (60 dp); at 3x density
        // 90 px and 180 px.
        mActionBtnSize = RecentsUtils.dpToPx(context, ACTION_BUTTON_SIZE);
        mActionBtnContainerSize = RecentsUtils.dpToPx(context, 60f);

        initActionButtons(context);

        // The top row gets 43.7 % of the display height; mDisplayRect is assigned inside the call
        // so the bottom row can reuse it.
        mVirtualTaskStackViewTop = new TaskStackView(context, false, TaskStackLayoutAlgorithmFactory.AlgorithmType.VIRTUAL_TOP);
        addView(mVirtualTaskStackViewTop);
        mVirtualTaskStackViewTop.setDisplayRect(mDisplayRect = getDisplayRect());
        mVirtualTaskStackViewTop.setTaskLayoutState(mTaskLayoutState);
        mVirtualTaskStackViewTop.setStateListener(this);
        mVirtualTaskStackViewTop.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                (int) (mDisplayRect.height() * VIRTUAL_LAYOUT_HEIGHT_RATIO)));

        mVirtualTaskStackViewBottom = new TaskStackView(context, false, TaskStackLayoutAlgorithmFactory.AlgorithmType.VIRTUAL_BOTTOM);
        addView(mVirtualTaskStackViewBottom);
        mVirtualTaskStackViewBottom.setDisplayRect(mDisplayRect);
        mVirtualTaskStackViewBottom.setTaskLayoutState(mTaskLayoutState);
        mVirtualTaskStackViewBottom.setStateListener(this);
        // The bottom row's top margin equals its height, placing it directly under the top row; at
        // 2400 px both are 1048 px and the bottom one starts at 1048.
        FrameLayout.LayoutParams verticalParams =
                new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                        (int) (mDisplayRect.height() * VIRTUAL_LAYOUT_HEIGHT_RATIO));
        verticalParams.topMargin = verticalParams.height;
        mVirtualTaskStackViewBottom.setLayoutParams(verticalParams);

        // Scrolling the top row fades and shrinks the normal icon, and scrolling the bottom row
        // does the same to the virtual icon, through controllers scrubbed by scrollChanged.
        AnimatorPlaybackController virtualTopIconController = createIconScrollAnim(mVirtualNormalIcon);
        mVirtualTaskStackViewTop.setScrollListener(scrollY ->
                onTopScrollChanged(virtualTopIconController, scrollY));

        AnimatorPlaybackController virtualIconController = createIconScrollAnim(mVirtualIcon);
        mVirtualTaskStackViewBottom.setScrollListener(scrollY ->
                onBottomScrollChanged(virtualIconController, scrollY));

        mVirtualTaskStackViewTop.setHostInterface(this);
        mVirtualTaskStackViewBottom.setHostInterface(this);

        // The second argument selects the side; both animations report frames to
        // onAttachAnimationUpdate once prepareStartAttachAnimation installs the listener.
        mLeftTasksAttachAnimation = new VirtualTaskAttachAnimation(this, true);
        mRightTasksAttachAnimation = new VirtualTaskAttachAnimation(this, false);

        // Drawn as foreground, so the dim covers the rows and buttons alike.
        mDimDrawable = new DimDrawable();
        setForeground(mDimDrawable);

        setClickable(true);
        setFocusable(true);
    }


	/**
	 * Only called for events that reach this view's onTouchEvent, i.e. taps on areas no child
	 * consumed.
	 */
	public class SingleTapConfirm extends GestureDetector.SimpleOnGestureListener {

        private SingleTapConfirm() {}

        @Override
        public boolean onSingleTapUp(MotionEvent event) {
            // Cancels the pending auto-exit and exits with force = true, which drops any pending
            // prepared action inside startHome.
            if (event.getAction() == MotionEvent.ACTION_UP) {
                removeCallbacks(mHideEmptyRecentsTask);
                exitStandardRecents(true, null, true);
            }
            return true;
        }
    }

    /**
     * Cancelling a running AnimatorSet also notifies its end listener, so the buttons jump to the
     * visibility of the cancelled animation's target and mActionsAnimator becomes null.
     */
    private void cancelActionButtonsAnimator() {
        if (mActionsAnimator != null && mActionsAnimator.isRunning()) {
            mActionsAnimator.cancel();
        }
    }

    /**
     * Returns the animator without starting it, so callers either start it or add it to a larger
     * set.
     */
    private Animator createActionButtonsAnimator(final boolean show) {
        cancelActionButtonsAnimator();
        // When showing, the views start transparent but visible so the fade-in can be seen; hiding
        // leaves them visible until the end listener sets INVISIBLE.
        if (show) {
            mCleanTaskContainer.setAlpha(0f);
            mCleanTaskContainer.setVisibility(VISIBLE);
            mVirtualIcon.setAlpha(0f);
            mVirtualIcon.setVisibility(VISIBLE);
            mVirtualNormalIcon.setAlpha(0f);
            mVirtualNormalIcon.setVisibility(VISIBLE);
        }
        mActionsAnimator = new AnimatorSet();
        mActionsAnimator.play(
                ObjectAnimator.ofFloat(mCleanTaskContainer, View.ALPHA, show ? 1f : 0f));
        mActionsAnimator.play(
                ObjectAnimator.ofFloat(mVirtualIcon, View.ALPHA, show ? 1f : 0f));
        mActionsAnimator.play(
                ObjectAnimator.ofFloat(mVirtualNormalIcon, View.ALPHA, show ? 1f : 0f));

        // Only the no-animation strategy sets 250 ms; otherwise the children keep their own
        // default durations.
        if (RecentsConfigManager.getInstance().isNoAnimationStrategy()) {
            mActionsAnimator.setDuration(250L);
        }
        mActionsAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                mCleanTaskContainer.setVisibility(show ? VISIBLE : INVISIBLE);
                mVirtualIcon.setVisibility(show ? VISIBLE : INVISIBLE);
                mVirtualNormalIcon.setVisibility(show ? VISIBLE : INVISIBLE);
                mActionsAnimator = null;
            }
        });
        return mActionsAnimator;
    }

    /**
     * Runs the exit to home, animated or immediate, and finishes with the landscape lock released
     * and the status bar shown in both cases.
     */
    @Override
    public void startHome(boolean anim, @Nullable Runnable endTask, boolean intercept) {
        LogUtils.d("VirtualRecentsView", "startHome - anim: " + anim + ", force: " + intercept + "\n"
                + Debug.getCallers(5));
        // A second call while an exit is running is ignored, so the running exit is not restarted.
        if (mExitToHomeAnim != null && mExitToHomeAnim.isRunning()) {
            return;
        }
        Object launcherAnim = null;
        // A forced call drops the pending prepared action; an unforced call with one pending
        // leaves recents alone because the attach is about to finish.
        if (intercept && mPreparedAction != null) {
            mPreparedAction = null;
            LogUtils.e("VirtualRecentsView", "preparedAction not null!");
        }
        if (mPreparedAction != null) {
            LogUtils.i("VirtualRecentsView", "Preparing recents, enter recents soon, do not start home.");
            return;
        }

        // The animated path is skipped while a task launch is running, falling back to the
        // immediate hide.
        if (!TaskStackView.isLaunchingTask() && anim) {
            mVirtualTaskStackViewTop.prepareToStartHome();
            mVirtualTaskStackViewBottom.prepareToStartHome();

            final boolean useEnhance =
                    RecentsConfigManager.getInstance().isEnhanceDynamicEnabled();
            AnimatorSet animatorSet = new AnimatorSet();

            // Direction of the slide: -1 in RTL, flipped again for a vertical layout at
            // ROTATION_270. For example, RTL with a vertical layout at 270 gives +1.
            boolean isVerticalNav = !mTaskLayoutState.isLayoutHorizontal();
            float direction = mTaskLayoutState.isRtl() ? -1.0f : 1.0f;
            if (isVerticalNav && mTaskLayoutState.getDisplayRotation() == Surface.ROTATION_270) {
                direction = -direction;
            }

            // The no-animation strategy only fades both rows out over 250 ms instead of sliding
            // them.
            if (RecentsConfigManager.getInstance().isNoAnimationStrategy()) {
                ObjectAnimator topAlpha = ObjectAnimator.ofFloat(
                        mVirtualTaskStackViewTop, View.ALPHA, 1f, 0f);
                topAlpha.setDuration(250L);
                animatorSet.play(topAlpha);
                ObjectAnimator bottomAlpha = ObjectAnimator.ofFloat(
                        mVirtualTaskStackViewBottom, View.ALPHA, 1f, 0f);
                bottomAlpha.setDuration(250L);
                animatorSet.play(bottomAlpha);
            } else {
                // Both rows slide to the same target computed from the top row: with a window
                // width of 1080, direction 1 and no current translation, the target is -1080 × (1
                // + PORTRAIT_HORIZONTAL_TASK_SCALE), taking each row fully off screen.
                final float endValue = -(mVirtualTaskStackViewTop.getWindowWidth())
                        * (1.0f + ITaskLayoutParamsCalculator.PORTRAIT_HORIZONTAL_TASK_SCALE)
                        * direction
                        - (isVerticalNav ? mVirtualTaskStackViewTop.getTranslationY()
                        : mVirtualTaskStackViewTop.getTranslationX());
                ObjectAnimator translateTopAnim = ObjectAnimator.ofFloat(mVirtualTaskStackViewTop,
                        isVerticalNav ? LauncherAnimUtils.VIEW_TRANSLATE_Y
                                : LauncherAnimUtils.VIEW_TRANSLATE_X, endValue);
                if (useEnhance) {
                    translateTopAnim.setInterpolator(Interpolators.EXIT_RECENTS);
                }
                translateTopAnim.setDuration(300L);
                animatorSet.play(translateTopAnim);

                ObjectAnimator translateBottomAnim = ObjectAnimator.ofFloat(
                        mVirtualTaskStackViewBottom, isVerticalNav ? LauncherAnimUtils.VIEW_TRANSLATE_Y
                                : LauncherAnimUtils.VIEW_TRANSLATE_X, endValue);
                if (useEnhance) {
                    translateBottomAnim.setInterpolator(Interpolators.EXIT_RECENTS);
                }
                translateBottomAnim.setDuration(300L);
                animatorSet.play(translateBottomAnim);

                // Finishes the exit to home once the launcher animation ends after the task animations.
                Runnable endHome = new Runnable() {
                    // Called by the launcher spring animator when it finishes; it ends the
                    // fallback timer only if the row animations are already done, otherwise their
                    // own end listener does it.
                    @Override
                    public void run() {
                        if (animatorSet != null && !animatorSet.isRunning()
                                && mExitToHomeAnim != null) {
                            mExitToHomeAnim.end();
                        }
                    }
                };
                // The launcher animator is an opaque object, so isLauncherAnimRunning and
                // launcherAnimSkipToEnd reach it through reflection.
                launcherAnim = LauncherCallbackWrapper.LAUNCHER_CALLBACK.createLauncherSpringAnimatorToHome(endHome);
            }

            // With dynamic blur the callback may return null and is checked; otherwise a shorter
            // 150 ms dismissal is used.
            if (LauncherCallbackWrapper.LAUNCHER_CALLBACK.isSupportDynamicBlur()) {
                Animator animator = dismissBlurView(true);
                if (animator != null) {
                    animatorSet.play(animator);
                }
            } else {
                animatorSet.play(dismissBlurView(true, 150));
            }
            animatorSet.play(createActionButtonsAnimator(false));
            final Object launcherAnimator = launcherAnim;
            // When the row animations end, the fallback timer is ended if the launcher animator
            // has finished or none exists; if it is still running, endHome ends the timer later.
            animatorSet.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    if (launcherAnimator != null
                            && !isLauncherAnimRunning(launcherAnimator)
                            && mExitToHomeAnim != null) {
                        mExitToHomeAnim.end();
                    }
                    if (launcherAnimator == null && mExitToHomeAnim != null) {
                        mExitToHomeAnim.end();
                    }
                }
            });
            animatorSet.start();

            // Fallback timer: ends the exit to home if the animations above do not finish it first.
            AnimatorSet animatorSet2 = new AnimatorSet();
            // Whichever path ends this timer first, its end listener runs the cleanup once: it
            // skips the launcher animation to its end, ends the row animations, hides the view,
            // runs endTask and clears both exit animations.
            animatorSet2.play(ValueAnimator.ofFloat(0f, 1f));
            animatorSet2.setDuration(3000);
            mExitToHomeAnim = animatorSet2;
            mExitToHomeAnim.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    LogUtils.i("VirtualRecentsView", "Exit to home end.");
                    if (launcherAnimator != null && isLauncherAnimRunning(launcherAnimator)) {
                        launcherAnimSkipToEnd(launcherAnimator);
                    }
                    if (animatorSet != null && animatorSet.isRunning()) {
                        animatorSet.end();
                    }
                    // setVisibility(GONE) also resets the gesture state, the hidden task and the
                    // navigation bar colour.
                    setVisibility(View.GONE);
                    if (endTask != null) {
                        endTask.run();
                    }
                    // Clearing the field makes isExitToHomeAnimRunning false again, which lets
                    // dispatchTouchEvent handle touches.
                    mExitToHomeAnim = null;
                    mExitProgressAnim = null;
                    LauncherCallbackWrapper.LAUNCHER_CALLBACK.recentsActivityStartHome();

                    if (VersionUtils.isPad()) {
                        FixedLandHelper.getInstance(mContext)
                                .checkIsNeedLockPortrait(false, false);
                    }
                }
            });
            mExitToHomeAnim.start();

            dismissEmptyView(true);

            // With a fixed landscape the gesture bar is hidden during the first 150 ms of the
            // exit.
            if (FixedLandHelper.getInstance(getContext()).isHasFixedLandscape()) {
                LauncherCallbackWrapper.LAUNCHER_CALLBACK.alphaGestureBar(0f);

                postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        LauncherCallbackWrapper.LAUNCHER_CALLBACK.alphaGestureBar(1f);
                    }
                }, 150L);
            }
        } else {
            // Immediate path: hide everything at once and let the launcher restore itself.
            setVisibility(View.GONE);
            dismissActionButtons(false);
            dismissBlurView(false);
            dismissEmptyView(false);

            LauncherCallbackWrapper.LAUNCHER_CALLBACK.recoverLauncher();
        }
        FixedLandHelper.getInstance(mContext).unFixedLandscape();
        LauncherCallbackWrapper.LAUNCHER_CALLBACK.showStatusBar();
    }

    /**
     * The cancel is dispatched without the controller's cancel runnable, and the field is cleared
     * from the callback.
     */
    private void cancelEnterRecentsAnimation() {
        if (mEnterRecentsAnimation != null) {
            mEnterRecentsAnimation.dispatchOnCancelWithoutCancelRunnable(() ->
                    mEnterRecentsAnimation = null);
        }
    }

    private void cancelAttachAnimations() {
        mLeftTasksAttachAnimation.cancelAttachAnimation();
        mRightTasksAttachAnimation.cancelAttachAnimation();
    }

    private void cancelDetachAnimations() {
        LogUtils.d("VirtualRecentsView", "cancelDetachAnimations");
        mLeftTasksAttachAnimation.cancelDetachAnimation();
        mRightTasksAttachAnimation.cancelDetachAnimation();
    }

    private void clearCachedWindowSize() {
        // Only the launcher activity outside split screen clears the cached sizes, and only when
        // either the configuration or the measured size is landscape, so the next layout measures
        // the window again.
        if (mIsLauncherActivity && !isInSplitScreenMode()) {
            boolean isConfigLand = getContext().getResources().getConfiguration()
                    .orientation != Configuration.ORIENTATION_PORTRAIT;
            boolean isSizeLand = getMeasuredWidth() > getMeasuredHeight();
            if (isConfigLand || isSizeLand) {
                LogUtils.i("VirtualRecentsView", "clearCachedWindowSize - isConfigLand: " + isConfigLand
                        + ", isSizeLand: " + isSizeLand);
                mVirtualTaskStackViewTop.getTaskStackLayoutAlgorithm()
                        .clearCachedWindowSize();
                mVirtualTaskStackViewTop.requestLayout();
                mVirtualTaskStackViewBottom.getTaskStackLayoutAlgorithm()
                        .clearCachedWindowSize();
                mVirtualTaskStackViewBottom.requestLayout();
            }
        }
    }

    private AnimatorPlaybackController createEnterRecentsAnim(boolean simple) {
        // Buttons are touched only after loading finished: hidden for an empty list, faded in
        // otherwise.
        if (!mIsLoadingTasks) {
            if (mTasks.isEmpty()) {
                dismissActionButtons(false);
            } else {
                showActionButtons(true);
            }
        }
        // When entering from launcher, hide the status bar.
        if (mIsFromLauncher) {
            LauncherCallbackWrapper.LAUNCHER_CALLBACK.hideStatusBar();
        }
        // Sets ENTER_RECENTS; attach and detach animations are cancelled because the enter
        // animation takes over the same task views.
        setGestureState(3);
        cancelAttachAnimations();
        cancelDetachAnimations();
        return simple ? createEnterSimpleRecentsAnimation() : createEnterStandardRecentsAnimation();
    }

    private AnimatorPlaybackController createEnterSimpleRecentsAnimation() {
        // The standard animation is built and jumped to its end first, so every task view starts
        // at its final recents position; the simple animation then only fades the rows and the
        // clean button in, and its controller replaces the standard one in mEnterRecentsAnimation.
        createEnterStandardRecentsAnimation().setPlayFraction(1f);
        long duration = 33 * 1000;

        mVirtualTaskStackViewTop.setCornerProgress(1f);
        mVirtualTaskStackViewBottom.setCornerProgress(1f);
        // The bottom row is drawn over the top row.
        mVirtualTaskStackViewBottom.bringToFront();

        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.play(ObjectAnimator.ofFloat(mVirtualTaskStackViewTop, "alpha",
                0f, 1f));
        animatorSet.play(ObjectAnimator.ofFloat(mVirtualTaskStackViewBottom, "alpha",
                0f, 1f));
        animatorSet.play(ObjectAnimator.ofFloat(mCleanTaskContainer, "alpha",
                0f, 1f));

        animatorSet.setDuration(duration);

        animatorSet.setInterpolator(Interpolators.NO_ANIM_TO_RECENTS);
        mEnterRecentsAnimation = AnimatorPlaybackController.wrap(animatorSet, duration);
        return mEnterRecentsAnimation;
    }

    private void changeNavigationBarColor(boolean inRecents) {
        if (!VivoUpdateMonitor.getInstance(mContext).isNavKeyOn()) {
            return;
        }
        if (mBaseActivityManager.isRecentsActivity()) {
            return;
        }
        Activity launcherActivity = AllActivityManger.getInstance().getLauncherActivity();
        if (inRecents) {
            boolean isVerticalNav = !mTaskLayoutState.isLayoutHorizontal();
            boolean isMultiWindowLandscape = mTaskLayoutState.isMultiWindow()
                    && !mTaskLayoutState.isActivityPortrait();
            LogUtils.d("VirtualRecentsView", "changeNavigationBarColor - isLayoutV: " + isVerticalNav
                    + ", isMultiWindowLandscape: " + isMultiWindowLandscape);
            if (isVerticalNav || isMultiWindowLandscape) {
                Window window = launcherActivity.getWindow();
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                // Translucent black navigation bar.
                RecentsConfigManager.getInstance().updateLauncherNavigationBarColor(window,
                        0x2F000000);
            } else {
                LauncherCallbackWrapper.LAUNCHER_CALLBACK.changeNavigationBarColor(
                        launcherActivity, LauncherCallbackWrapper.LAUNCHER_CALLBACK.isNavBarWhiteStyle(),
                        "RecentsView" + "1");
            }
        } else {
            if (LauncherStateHelper.isAllAppState()) {
                LauncherCallbackWrapper.LAUNCHER_CALLBACK.changeNavigationBarColor(launcherActivity, true, "RecentsView" + "2");
                LauncherCallbackWrapper.LAUNCHER_CALLBACK.changeStatusBarColor(launcherActivity, true, "RecentsView" + "2");
                return;
            }
            LauncherCallbackWrapper.LAUNCHER_CALLBACK.changeNavigationBarColor(launcherActivity,
                    LauncherCallbackWrapper.LAUNCHER_CALLBACK.isNavBarWhiteStyle(), "RecentsView" + "3");
        }
    }

    private AnimatorPlaybackController createEnterStandardRecentsAnimation() {
        TaskStackView virtualTaskStackView;
        TaskStackView childView;
        LogUtils.d("VirtualRecentsView", "startEnterStandardRecents");
        // Decide which stack holds the current task: it is animated, the other one fades in
        boolean z = false;
        // With no current task the bottom row animates only when it has tasks; with a current task
        // its virtual flag picks the row, and a task missing from mTasks falls back to the top
        // row.
        if (this.mCurrentTaskId == -1) {
            if (this.mVirtualTaskStackViewBottom.getTaskCount() != 0) {
                z = true;
            }
        } else {
            Task nearByTaskId = getNearByTaskId(this.mCurrentTaskId, 0);
            if (nearByTaskId != null) {
                z = nearByTaskId.ext.isVirtualTask();
            }
        }
        if (z) {
            virtualTaskStackView = this.mVirtualTaskStackViewBottom;
            childView = this.mVirtualTaskStackViewTop;
        } else {
            virtualTaskStackView = this.mVirtualTaskStackViewTop;
            childView = this.mVirtualTaskStackViewBottom;
        }
        // The animated row is drawn over the row that only fades.
        virtualTaskStackView.bringToFront();
        ITaskStackLayoutAlgorithm algorithm = virtualTaskStackView.getTaskStackLayoutAlgorithm();
        TaskStackViewScroller scroller = virtualTaskStackView.getScroller();
        TaskLayoutState taskLayoutState = this.mTaskLayoutState;
        GestureTransformOptions gestureTransformOptions = this.mGestureOptions;

        // The gesture transform is the scroll, scale and vertical offset that line the row up with
        // the app window at mCurrentTaskBounds.
        this.mGestureOptions.currentTaskBounds = this.mCurrentTaskBounds;
        this.mGestureOptions.currentTaskId = this.mCurrentTaskId;


        GestureTransform gestureTransform = algorithm.getGestureTransform(taskLayoutState, gestureTransformOptions, this.mGestureTransform);

        // A copy in layout mode 0 is the target layout; the shared state itself is switched to
        // mode 0 only after the animations are set up.
        TaskLayoutState newTaskLayoutState = new TaskLayoutState(this.mTaskLayoutState);
        newTaskLayoutState.setLayoutMode(0);
        TaskTransformOptions taskTransformOptions = this.mTaskOptions;
        // Start options reproduce the gesture-time layout with corner progress 0; the end options
        // later use corner progress 1.
        taskTransformOptions.reset();
        taskTransformOptions.scroll = (int) gestureTransform.scroll;
        taskTransformOptions.gestureScale = gestureTransform.scale;
        taskTransformOptions.verticalOffset = gestureTransform.verticalOffset;
        taskTransformOptions.isGesturing = true;
        taskTransformOptions.fromLauncher = this.mIsFromLauncher;
        taskTransformOptions.cornerProgress = 0;

        ArrayList<TaskViewTransform> currentTaskTransforms = virtualTaskStackView.getCurrentTaskTransforms();
        LogUtils.d("VirtualRecentsView", "currentTaskTransforms:" + currentTaskTransforms.size());
        algorithm.getVisibleTaskTransforms(this.mTaskLayoutState, taskTransformOptions, currentTaskTransforms);
        ArrayList<Task> tasks = virtualTaskStackView.getStack().getTasks();

        // Computed start transforms are overwritten with each bound view's actual state, so the
        // animation starts where the views are; tasks without a view keep the computed values.
        for (int i = 0; i < currentTaskTransforms.size() && i < tasks.size(); i++) {
            Task task = tasks.get(i);
            TaskViewTransform taskViewTransform = currentTaskTransforms.get(i);
            TaskView childViewForTask = virtualTaskStackView.getChildViewForTask(task);
            if (childViewForTask != null) {
                taskViewTransform.fillIn(childViewForTask);
            }
        }

        // When the bottom row animates, each start transform is moved up by 43.7 % of this view's
        // height, which is the bottom row's top margin; for a 2400 px view that is 1048.8 px.
        if (z) {
            for (Object taskViewTransform2 : currentTaskTransforms) {
                ((TaskViewTransform) taskViewTransform2).translationY -= getHeight() * 0.437f;
            }
        }

        // The task focused at the gesture scroll is mapped to its scroll in the target layout, and
        // the scroller jumps there without animating.
        int taskIndexForScroll = algorithm.getTaskIndexForScroll(taskLayoutState, taskTransformOptions);
        float scrollForTaskIndex = algorithm.getScrollForTaskIndex(newTaskLayoutState, taskIndexForScroll);
        LogUtils.d("VirtualRecentsView", "startEnterStandardRecents - focusedTaskIndex: " + taskIndexForScroll + ", newScroll: " + scrollForTaskIndex);
        final ArrayList<TaskViewTransform> arrayList = this.mTmpFinalTaskTransforms;
        scroller.setScroll((int) scrollForTaskIndex, false);
        taskTransformOptions.reset();
        taskTransformOptions.scroll = scrollForTaskIndex;
        taskTransformOptions.cornerProgress = 1;
        // End transforms for the target layout, filled into the shared mTmpFinalTaskTransforms.
        algorithm.getVisibleTaskTransforms(newTaskLayoutState, taskTransformOptions, arrayList);
        final TaskStack stack = virtualTaskStackView.getStack();
        final ArrayList<Task> tasks2 = stack.getTasks();
        long count = currentTaskTransforms.stream().filter(taskViewTransform -> isEnterTransformVisible(taskViewTransform)).count();
        long count2 = arrayList.stream().filter(taskViewTransform -> isEnterTransformVisibleCopy(taskViewTransform)).count();
        int taskCount = stack.getTaskCount();
        // If more tasks are visible at the end than at the start, the end visibility is copied to
        // the start transforms and views are bound for them. For example, 1 visible at the start
        // and 3 at the end gives views for all 3 before animating.
        if (count < count2) {
            for (int i = 0; i < taskCount && i < currentTaskTransforms.size() && i < arrayList.size(); i++) {
                currentTaskTransforms.get(i).visible = arrayList.get(i).visible;
            }
            virtualTaskStackView.bindVisibleTaskViews(currentTaskTransforms);
        }

        // The row is laid out immediately again once the last per-task animation ends.
        ReferenceCountedTrigger referenceCountedTrigger = new ReferenceCountedTrigger();
        final TaskStackView taskStackView = virtualTaskStackView;
        referenceCountedTrigger.addLastDecrementRunnable(new Runnable() {
            public void run() {
                LogUtils.d("VirtualRecentsView", "startEnterStandardRecents animation end");
                taskStackView.relayoutTaskViews(AnimationProps.IMMEDIATE);
            }
        });
        RecentsAnimation.TaskTransformModify taskTransformModify = new RecentsAnimation.TaskTransformModify(false);
        List arrayList2 = new ArrayList(virtualTaskStackView.getTaskViews());
        AnimatorSet animatorSet = new AnimatorSet();
        int size = arrayList2.size();
        for (int i2 = 0; i2 < size; i2++) {
            TaskView taskView = (TaskView) arrayList2.get(i2);
            Task task2 = taskView.getTask();
            // Views whose task is no longer in the stack, or has no transform, are not animated.
            int indexOf = tasks2.indexOf(task2);
            if (indexOf != -1 && indexOf < currentTaskTransforms.size() && indexOf < arrayList.size()) {
                TaskViewTransform taskViewTransform2 = currentTaskTransforms.get(indexOf);
                TaskViewTransform taskViewTransform3 = arrayList.get(indexOf);
                // Header geometry is taken from the end transform so only the header's alpha
                // animates, from 0 to 1.
                taskViewTransform2.headTransformRatio = taskViewTransform3.headTransformRatio;
                taskViewTransform2.headAlpha = 0;
                taskViewTransform3.headAlpha = 1;
                // A hidden task stays bound and visible but at alpha 0 at both ends, so it never
                // shows during the animation.
                if (isHideTask(task2)) {
                    taskViewTransform2.visible = true;
                    taskViewTransform3.visible = true;
                    taskViewTransform2.alpha = 0;
                    taskViewTransform3.alpha = 0;
                }
                // The view is snapped to the start transform, then animated to the end one over
                // 33300 ms linearly; each increment is matched by the decrement on that
                // animation's end.
                virtualTaskStackView.updateTaskViewToTransform(taskView, taskViewTransform2, AnimationProps.IMMEDIATE);
                AnimationProps animationProps = new AnimationProps().setInterpolator(0, Interpolators.LINEAR).setDuration(0, 33300).setListener(referenceCountedTrigger.decrementOnAnimationEnd());
                referenceCountedTrigger.increment();
                taskTransformModify.modify(taskViewTransform3);
                virtualTaskStackView.updateTaskViewToTransform(taskView, taskViewTransform3, animationProps, false);
                // Each view's animation joins the set so the playback controller can scrub all of
                // them together.
                animatorSet.play(taskView.getTransformAnimation());
            }
        }
        // Switches the shared state, and so both rows, to layout mode 0.
        taskLayoutState.setLayoutMode(0);
        virtualTaskStackView.updateLayoutAlgorithm(isFromLauncher());
        // The other row is placed straight at its final layout and only fades from 0 to 1 inside
        // the same set.
        createOtherEnterStandardRecentsAnimation(childView);
        animatorSet.play(ObjectAnimator.ofFloat(childView, "alpha", new float[]{0.0f, 1.0f}).setDuration(33300));
        this.mEnterRecentsAnimation = AnimatorPlaybackController.wrap(animatorSet, 33300);
        return this.mEnterRecentsAnimation;
    }

    private void createOtherEnterStandardRecentsAnimation(TaskStackView taskStackView) {
        // Repeats the primary row's computation for the other row but applies the end transforms
        // immediately instead of animating them. It overwrites the shared scratch options and
        // mTmpFinalTaskTransforms, so the caller must be done with both before calling it.
        LogUtils.d("VirtualRecentsView", "createBottomEnterStandardRecentsAnimation");
        ITaskStackLayoutAlgorithm algorithm = taskStackView.getTaskStackLayoutAlgorithm();
        TaskStackViewScroller scroller = taskStackView.getScroller();
        TaskLayoutState taskLayoutState = this.mTaskLayoutState;
        GestureTransformOptions gestureTransformOptions = this.mGestureOptions;
        this.mGestureOptions.currentTaskBounds = this.mCurrentTaskBounds;
        this.mGestureOptions.currentTaskId = this.mCurrentTaskId;
        GestureTransform gestureTransform = algorithm.getGestureTransform(taskLayoutState, gestureTransformOptions, this.mGestureTransform);
        TaskLayoutState newTaskLayoutState = new TaskLayoutState(this.mTaskLayoutState);
        newTaskLayoutState.setLayoutMode(0);
        TaskTransformOptions taskTransformOptions = this.mTaskOptions;
        taskTransformOptions.reset();
        taskTransformOptions.scroll = (int) gestureTransform.scroll;
        taskTransformOptions.gestureScale = gestureTransform.scale;
        taskTransformOptions.verticalOffset = gestureTransform.verticalOffset;
        taskTransformOptions.isGesturing = true;
        taskTransformOptions.fromLauncher = this.mIsFromLauncher;
        taskTransformOptions.cornerProgress = 0;
        ArrayList<TaskViewTransform> currentTaskTransforms = taskStackView.getCurrentTaskTransforms();
        algorithm.getVisibleTaskTransforms(taskLayoutState, taskTransformOptions, currentTaskTransforms);
        ArrayList<Task> tasks = taskStackView.getStack().getTasks();
        for (int i = 0; i < currentTaskTransforms.size() && i < tasks.size(); i++) {
            Task task = tasks.get(i);
            TaskViewTransform taskViewTransform = currentTaskTransforms.get(i);
            TaskView childViewForTask = taskStackView.getChildViewForTask(task);
            if (childViewForTask != null) {
                taskViewTransform.fillIn(childViewForTask);
            }
        }
        int taskIndexForScroll = algorithm.getTaskIndexForScroll(taskLayoutState, taskTransformOptions);
        float scrollForTaskIndex = algorithm.getScrollForTaskIndex(newTaskLayoutState, taskIndexForScroll);
        LogUtils.d("VirtualRecentsView", "startEnterStandardRecents - focusedTaskIndex: " + taskIndexForScroll + ", newScroll: " + scrollForTaskIndex);
        final ArrayList<TaskViewTransform> arrayList = this.mTmpFinalTaskTransforms;
        scroller.setScroll((int) scrollForTaskIndex, false);
        taskTransformOptions.reset();
        taskTransformOptions.scroll = scrollForTaskIndex;
        taskTransformOptions.cornerProgress = 1;
        algorithm.getVisibleTaskTransforms(newTaskLayoutState, taskTransformOptions, arrayList);
        final TaskStack stack = taskStackView.getStack();
        final ArrayList<Task> tasks2 = stack.getTasks();
        long count = currentTaskTransforms.stream().filter(taskViewTransform -> isOtherEnterTransformVisible(taskViewTransform)).count();
        long count2 = arrayList.stream().filter(taskViewTransform -> isOtherEnterTransformVisibleCopy(taskViewTransform)).count();
        int taskCount = stack.getTaskCount();
        if (count < count2) {
            for (int i = 0; i < taskCount && i < currentTaskTransforms.size() && i < arrayList.size(); i++) {
                currentTaskTransforms.get(i).visible = arrayList.get(i).visible;
            }
            taskStackView.bindVisibleTaskViews(currentTaskTransforms);
        }

        ReferenceCountedTrigger referenceCountedTrigger = new ReferenceCountedTrigger();
        final TaskStackView taskStackView2 = taskStackView;
        referenceCountedTrigger.addLastDecrementRunnable(new Runnable() {
            public void run() {
                LogUtils.d("VirtualRecentsView", "startEnterStandardRecents animation end");
                taskStackView2.relayoutTaskViews(AnimationProps.IMMEDIATE);
            }
        });
        RecentsAnimation.TaskTransformModify taskTransformModify = new RecentsAnimation.TaskTransformModify(false);
        List arrayList2 = new ArrayList(taskStackView.getTaskViews());
        int size = arrayList2.size();
        for (int i2 = 0; i2 < size; i2++) {
            TaskView taskView = (TaskView) arrayList2.get(i2);
            Task task2 = taskView.getTask();
            int indexOf = tasks2.indexOf(task2);
            if (indexOf != -1 && indexOf < currentTaskTransforms.size() && indexOf < arrayList.size()) {
                TaskViewTransform taskViewTransform2 = currentTaskTransforms.get(indexOf);
                TaskViewTransform taskViewTransform3 = arrayList.get(indexOf);
                taskViewTransform2.headTransformRatio = taskViewTransform3.headTransformRatio;
                taskViewTransform2.headAlpha = 0;
                taskViewTransform3.headAlpha = 1;
                if (isHideTask(task2)) {
                    taskViewTransform2.visible = true;
                    taskViewTransform3.visible = true;
                    taskViewTransform2.alpha = 0;
                    taskViewTransform3.alpha = 0;
                }
                taskTransformModify.modify(taskViewTransform3);
                taskStackView.updateTaskViewToTransform(taskView, taskViewTransform3, AnimationProps.IMMEDIATE);
            }
        }
        taskLayoutState.setLayoutMode(0);
        taskStackView.updateLayoutAlgorithm(isFromLauncher());
    }

    private AnimatorPlaybackController createExitProgressAnim() {
        // Moves only the top row, by 10 % of the window length along the layout axis. With a width
        // of 1080 in LTR horizontal layout the row is dragged to translationX 108; RTL, or a
        // vertical layout at rotation 3 (ROTATION_270), flips the sign.
        boolean z = !this.mTaskLayoutState.isLayoutHorizontal();
        int i2 = this.mTaskLayoutState.isRtl() ? -1 : 1;
        if (z && this.mTaskLayoutState.getDisplayRotation() == 3) {
            i2 *= -1;
        }
        float windowWidth = getWindowWidth() * 0.1f * i2;
        TaskStackView taskStackView = this.mVirtualTaskStackViewTop;
        FloatProperty<View> floatProperty = z ? LauncherAnimUtils.VIEW_TRANSLATE_Y : LauncherAnimUtils.VIEW_TRANSLATE_X;
        Animator ofFloat = ObjectAnimator.ofFloat(taskStackView, floatProperty, windowWidth);
        ofFloat.setInterpolator(new LinearInterpolator());
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.play(ofFloat);
        // Wrapped with a 400 ms duration so exitStandardRecentsProgress can scrub it by fraction.
        return AnimatorPlaybackController.wrap(animatorSet, 400);
    }

    private AnimatorPlaybackController createIconScrollAnim(ImageView imageView) {
        // At fraction 0 the icon is fully shown and at 1 it has shrunk and faded away; only the
        // scale uses an accelerate curve.
        Animator ofFloat = ObjectAnimator.ofFloat(imageView, SCALE_PROPERTY, 1.0f, 0.0f);
        Animator ofFloat2 = ObjectAnimator.ofFloat(imageView, ALPHA_PROPERTY, 1.0f, 0.0f);
        ofFloat.setInterpolator(new AccelerateInterpolator());
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.play(ofFloat);
        animatorSet.play(ofFloat2);
        return AnimatorPlaybackController.wrap(animatorSet, 400);
    }

    private void deferDisableOverviewState() {
        // Any earlier pending disable is removed first; inside RecentsActivity nothing is posted,
        // so the overview state stays enabled there.
        this.mHandler.removeCallbacks(this.mDisableOverviewStateTask);
        if (!this.mBaseActivityManager.isRecentsActivity()) {
            this.mHandler.postDelayed(this.mDisableOverviewStateTask, 6000);
        }
    }

    /**
     * When animated, the main empty view fades over 200 ms and then calls hideEmptyView. The
     * top and bottom views fade over 300 ms and then become INVISIBLE. The non-animated path sets
     * the main view to GONE and never calls hideEmptyView.
     */
    private void dismissEmptyView(boolean z) {
        // Called from the animated exit with animation and from the immediate exit without.
        LogUtils.d("VirtualRecentsView", "dismissEmptyView - anim: " + z);
        if (z) {
            this.mEmptyView.animate().alpha(0.0f).setDuration(200).withEndAction(() -> hideEmptyView()).start();
            AnimatorSet animatorSet = new AnimatorSet();
            animatorSet.play(ObjectAnimator.ofFloat(this.mEmptyTopView, View.ALPHA, 0.0f));
            animatorSet.play(ObjectAnimator.ofFloat(this.mEmptyBottomView, View.ALPHA, 0.0f));
            animatorSet.setDuration(300);
            animatorSet.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animator) {
                    VirtualRecentsView.this.mEmptyTopView.setVisibility(4);
                    VirtualRecentsView.this.mEmptyBottomView.setVisibility(4);
                }
            });
            animatorSet.start();
        } else {
            this.mEmptyView.setAlpha(0.0f);
            this.mEmptyView.setVisibility(8);
            this.mEmptyTopView.setVisibility(4);
            this.mEmptyBottomView.setVisibility(4);
        }
    }

    private void ensurePageLayoutMode() {
        this.mTaskLayoutState.setLayoutPage(true);
    }

    /**
     * Unknown values are reported with their number instead of throwing.
     */
    private static String gestureStateToString(int i) {
        if (i == 0) {
            return "IDLE";
        }
        if (i == 1) {
            return "ATTACHED";
        }
        if (i == 2) {
            return "DETACHED";
        }
        if (i == 3) {
            return "ENTER_RECENTS";
        }
        if (i == 4) {
            return "ENTER_HOME";
        }
        return "unknown state: " + i;
    }

    private void handleClickCleanTasks(View v) {
        // A clean already in progress ignores further clicks until setVisibility clears the flag.
        if (mIsCleaningTasks) {
            LogUtils.i("VirtualRecentsView", "handleClickCleanTasks - is cleaning, return");
            return;
        }

        LogUtils.d("VirtualRecentsView", "handleClickCleanTasks");
        this.mIsCleaningTasks = true;
        // Starts the dismiss animation and invalidates the model's task cache so the next reload
        // fetches a fresh list.
        dismissAllTasks();
        RecentsModel.INSTANCE.get(mContext).invalidateTasks();
        RecentsReportHelper.getInstance(mContext).reportClickCleanAll(mIsFromLauncher);
    }

    private void hideTaskViews() {
        // Used while tasks are loading so stale task views are not shown before the new list is
        // bound.
        for (TaskView taskView : mVirtualTaskStackViewTop.getTaskViews()) {
            taskView.setVisibility(View.INVISIBLE);
        }

        for (TaskView taskView : mVirtualTaskStackViewBottom.getTaskViews()) {
            taskView.setVisibility(View.INVISIBLE);
        }
    }

    private void initActionButtons(Context context) {

        mCleanTaskContainer = new FrameLayout(context);
        // A press dims the container to 0.7 and up or cancel restores it; the touch listener
        // returns false so the click listener still runs.
        mCleanTaskContainer.setOnClickListener(v -> {
            handleClickCleanTasks(v);
        });
        mCleanTaskContainer.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent e) {
                float alpha;
                switch (e.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        alpha = 0.7f;
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        alpha = 1.0f;
                        break;
                    default:
                        return false;
                }
                v.setAlpha(alpha);
                return false;
            }
        });

        mCleanTasksBtn = new ImageView(context);
        mCleanTasksBtn.setImageResource(R.drawable.icon_recents_clear_all);
        // The icon is centred in a larger container so the touch area exceeds the drawn icon.
        mCleanTaskContainer.addView(mCleanTasksBtn,
                new FrameLayout.LayoutParams(mActionBtnSize, mActionBtnSize,
                        Gravity.CENTER));
        mCleanTasksBtn.setContentDescription(mContext.getString(R.string.speech_clean_tasks_description));

        addView(mCleanTaskContainer,
                new FrameLayout.LayoutParams(mActionBtnContainerSize, mActionBtnContainerSize, Gravity.TOP | Gravity.LEFT));

        // The icons are added without gravity and are placed later by translations in
        // relayoutBottomActions.
        mVirtualIcon = new ImageView(context);
        mVirtualIcon.setImageResource(R.drawable.icon_recents_virtual);
        NightModeHelper.setViewNightMode(mVirtualIcon, 0);
        addView(mVirtualIcon,
                new FrameLayout.LayoutParams(RecentsUtils.dpToPx(mContext, 32.0f), RecentsUtils.dpToPx(mContext, 32.0f)));

        mVirtualNormalIcon = new ImageView(context);
        mVirtualNormalIcon.setImageResource(R.drawable.icon_recents_virtual_normal);
        addView(mVirtualNormalIcon,
                new FrameLayout.LayoutParams(RecentsUtils.dpToPx(mContext, 32.0f), RecentsUtils.dpToPx(mContext, 32.0f)));

        mEmptyTopView = new TextView(context);
        mEmptyTopView.setText(R.string.vivo_recents_empty_message);
        mEmptyTopView.setTextSize(14.0f);
        mEmptyTopView.setTextColor(Color.WHITE);
        mEmptyTopView.setVisibility(View.INVISIBLE);
        mEmptyTopView.setGravity(Gravity.CENTER_HORIZONTAL);
        // Both empty views share the same layout params
        LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        // Shared margins of 35 dp on each side keep the empty texts away from the screen edges.
        layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
        layoutParams.setMargins(RecentsUtils.dpToPx(mContext, 35.0f), 0, RecentsUtils.dpToPx(mContext, 35.0f), 0);
        addView(mEmptyTopView, layoutParams);

        mEmptyBottomView = new TextView(context);
        mEmptyBottomView.setText(R.string.vivo_recents_empty_message);
        mEmptyBottomView.setTextSize(14.0f);
        mEmptyBottomView.setTextColor(Color.WHITE);
        mEmptyBottomView.setVisibility(View.INVISIBLE);
        mEmptyBottomView.setGravity(Gravity.CENTER_HORIZONTAL);
        addView(mEmptyBottomView, layoutParams);
        // Caps the font scaling of both row texts.
        FontSizeLimitUtils.resetFontsizeIfneeded(mContext, new TextView[]{mEmptyTopView, mEmptyBottomView});
    }

    private boolean isInMultiWindowMode() {
        // Before setBaseActivityManager is called this answers false.
        if (mBaseActivityManager != null) {
            return mBaseActivityManager.isInMultiWindowMode();
        }
        return false;
    }

    public static boolean isLauncherAnimRunning(Object obj) {
        boolean z = false;
        // The animator is reached through its isRunning method by reflection; any failure,
        // including a null object, is logged and treated as not running.
        try {
            z = ((Boolean) obj.getClass().getMethod("isRunning").invoke(obj)).booleanValue();
        } catch (Exception e) {
            LogUtils.e("VirtualRecentsView", "isLauncherAnimRunning", e);
        }
        LogUtils.d("VirtualRecentsView", "isLauncherAnimRunning result:" + z);
        return z;
    }

    private boolean isLayoutAlgorithmInitialized() {
        // Both rows must be initialised for the current state; the log line shows only the top
        // row.
        boolean init1 = mVirtualTaskStackViewTop.getTaskStackLayoutAlgorithm().isInitialized(mTaskLayoutState);
        boolean init2 = mVirtualTaskStackViewBottom.getTaskStackLayoutAlgorithm().isInitialized(mTaskLayoutState);
        LogUtils.d("VirtualRecentsView", "isLayoutAlgorithmInitialized: " + init1);
        return init1 && init2;
    }

    private boolean isLeftAttachAnimationRunning() {
        return mLeftTasksAttachAnimation != null && mLeftTasksAttachAnimation.isAttaching();
    }

    /**
     * In LTR a higher index than the current task is on the left; in RTL a lower one is. With the
     * current task at index 2, index 3 is left in LTR and index 1 is left in RTL.
     */
    private static boolean isLeftTasks(boolean isRtl, int taskNum, int currentTaskNum) {
        if (isRtl) {
            return taskNum < currentTaskNum;
        } else {
            return taskNum > currentTaskNum;
        }
    }

    private boolean isNeedShowNextTaskInRecents(int EventCode) {
        return false;
    }

    private boolean isRightAttachAnimationRunning() {
        return mRightTasksAttachAnimation != null && mRightTasksAttachAnimation.isAttaching();
    }

    /**
     * Mirror of isLeftTasks: with the current task at index 2, index 1 is right in LTR and index 3
     * is right in RTL.
     */
    private static boolean isRightTasks(boolean isRtl, int taskNum, int currentTaskNum) {
        if (isRtl) {
            return taskNum > currentTaskNum;
        } else {
            return taskNum < currentTaskNum;
        }
    }

    private boolean isRotationSupportedByActivity() {
        return true;
    }

    private void onDismissAnimationEnd(ArrayList<Task> tasks, PendingAnimation.EndState endState) {
        // Only a successful dismiss removes the tasks; a cancelled one leaves both rows as they
        // were.
        if (endState.isSuccess) {
            removeTasks(tasks);
        }
    }

    private static boolean isEnterTransformVisible(TaskViewTransform taskViewTransform) {
        return taskViewTransform.visible;
    }

    private static boolean isEnterTransformVisibleCopy(TaskViewTransform taskViewTransform) {
        return taskViewTransform.visible;
    }

    private static  boolean isOtherEnterTransformVisible(TaskViewTransform taskViewTransform) {
        return taskViewTransform.visible;
    }

    private static boolean isOtherEnterTransformVisibleCopy(TaskViewTransform taskViewTransform) {
        return taskViewTransform.visible;
    }

    private void hideEmptyView() {
        // End action of the animated empty-view dismissal.
        mEmptyView.setVisibility(View.GONE);
    }

    private void resetShouldNotGoHomeOnSpeedUp() {
        mShouldNotGoHomeOnSpeedUp = false;
    }

    private void exitOnTap() {
        // Target of mHideEmptyRecentsTask: the empty list closes itself to home.
        exitStandardRecents(true);
    }

    /**
     * The value passed in is the row's scroll value from its scroll listener.
     */
    private void onTopScrollChanged(AnimatorPlaybackController spring, int velocity) {
        scrollChanged(velocity, spring);
    }

    private void onBottomScrollChanged(AnimatorPlaybackController spring, int velocity) {
        scrollChanged(velocity, spring);
    }

    private TaskView findTaskView(int taskId) {
        // A task lives in only one row, so the top row is tried first and the bottom row only when
        // it has no view for the id.
        TaskView taskView = mVirtualTaskStackViewTop.getTaskView(taskId);
        if (taskView == null) {
            taskView = mVirtualTaskStackViewBottom.getTaskView(taskId);
        }
        return taskView;
    }

    private boolean isRunningTask(Task task) {
        // Assumes a non-null key.
        return task.key.id == mRunningTaskId;
    }

    private void applyLoadPlanTraced(boolean onScreenChanged, ArrayList<Task> list, ArrayList<Task> list2) {
        // Reorders the model callback's arguments; trace tag 8 is Trace.TRACE_TAG_VIEW.
        Trace.traceBegin(8, "applyLoadPlan");
        applyLoadPlan(list, list2, onScreenChanged);
        Trace.traceEnd(8);
    }

    private static boolean isSameTaskKey(Task task1, Task task2) {
        // Tasks match by key equality, not by object identity.
        return Objects.equals(task1.key, task2.key);
    }

    private static boolean isSameTaskKeyCopy(Task task1, Task task2) {
        return Objects.equals(task1.key, task2.key);
    }

    private void handleRemovedStacks(TaskStack removedStack, TaskStack remainedStack) {
        // Closes recents when both rows are empty; otherwise only the per-row empty texts are
        // updated. removeTask passes the top stack first, so showSingleEmptyView gets the bottom
        // tasks first and the top tasks second, as it expects.
        if (removedStack.getTaskCount() == 0 && remainedStack.getTaskCount() == 0) {
            exitStandardRecents(true);
        } else {
            showSingleEmptyView(remainedStack.getTasks(), removedStack.getTasks());
        }
    }

    private void restoreAfterSpeedUp() {
        mExitingAfterSpeedUp = false;
        LogUtils.d("VirtualRecentsView", "mIsFromLauncher: " + mIsFromLauncher + ", mRunningTaskId: " + mRunningTaskId);
        // From the launcher or without a running task the view goes home; otherwise the running
        // task is shown again.
        if (mIsFromLauncher || mRunningTaskId == -1) {
            startHome(true);
        } else {
            showRunningTask(mRunningTaskId);
        }
    }

    private static void finishAnimation(PendingAnimation pendingAnimation) {
        // Finishing with success runs the end listeners, whose success state lets
        // onDismissAnimationEnd remove the tasks.
        pendingAnimation.finish(true);
    }

    private void launchSpeedUpService() {
        LogUtils.i("VirtualRecentsView", "launchSpeedUpService");
        // Suppresses mSpeedUpReceiver for 200 ms so a speed-up broadcast arriving in that window
        // does not send the view home.
        mShouldNotGoHomeOnSpeedUp = true;
        postDelayed(() -> {
            resetShouldNotGoHomeOnSpeedUp();
        }, 200);

        Intent intent = new Intent();
        intent.setAction("com.android.KILL_BG_APPS_SERVICE");
        intent.setPackage("com.vivo.upslide");
        intent.putExtra("PKGNAME", getContext().getPackageName());
        intent.putExtra("INCLUDEWHIITE", false);
        intent.putExtra("RESERVE_FOREGOUND_APP", false);
        intent.putExtra("SHOW_SPEEDUP_RESULT", true);
        intent.putExtra("ONLY_RESERVE_APP_FROM_INTENT", true);
        Set<String> reservedPkgList = new HashSet<>();
        // From an app, the running task's package is reserved so the service keeps it; a hybrid
        // task reserves its app id instead, and without an app id falls back to the package name
        // with ONLY_RESERVE_APP_FROM_INTENT turned off.
        if (!mIsFromLauncher) {
            Task findTaskWithId = mVirtualTaskStackViewTop.findTaskWithId(mRunningTaskId);
            if (findTaskWithId == null) {
                findTaskWithId = mVirtualTaskStackViewBottom.findTaskWithId(mRunningTaskId);
            }
            if (findTaskWithId != null && findTaskWithId.key != null) {
                if (findTaskWithId.ext.isHybridTask()) {
                    String appID = MiniProgrammerUtils.getAppID(findTaskWithId);
                    LogUtils.d("VirtualRecentsView", "appId: " + appID);
                    if (!TextUtils.isEmpty(appID)) {
                        reservedPkgList.add(appID);
                    } else {
                        intent.putExtra("ONLY_RESERVE_APP_FROM_INTENT", false);
                        reservedPkgList.add(findTaskWithId.key.getPackageName());
                    }
                } else {
                    reservedPkgList.add(findTaskWithId.key.getPackageName());
                }
            }
        }
        // The extra is added only when something is reserved, and the set is passed as an
        // ArrayList.
        if (!reservedPkgList.isEmpty()) {
            LogUtils.d("VirtualRecentsView", "reservedPkgList: " + reservedPkgList);
            intent.putExtra("reserve_pkgs", new ArrayList(reservedPkgList));
        }
        getContext().startService(intent);
    }

    private void onAttachAnimationUpdate(RectF targetRect, boolean isLeft) {
        // Runs on each attach animation frame: the top row is laid out as if the current task were
        // at the animated rect, and only tasks on the animating side are moved, with their headers
        // hidden; the bottom row follows in the same way.
        ITaskStackLayoutAlgorithm layoutAlgorithm = mVirtualTaskStackViewTop.getTaskStackLayoutAlgorithm();
        mGestureOptions.currentTaskId = mCurrentTaskId;
        // The animated rect temporarily replaces the real bounds in the shared gesture options;
        // every other user sets currentTaskBounds again before reading it.
        mGestureOptions.currentTaskBounds = targetRect;
        GestureTransform gestureTransform = layoutAlgorithm.getGestureTransform(mTaskLayoutState, mGestureOptions, mGestureTransform);
        mTaskOptions.reset();
        mTaskOptions.gestureScale = gestureTransform.scale;
        mTaskOptions.scroll = gestureTransform.scroll;
        mTaskOptions.verticalOffset = gestureTransform.verticalOffset;
        mTaskOptions.isGesturing = true;
        ArrayList<TaskViewTransform> taskTransforms = mVirtualTaskStackViewTop.getCurrentTaskTransforms();
        layoutAlgorithm.getVisibleTaskTransforms(mTaskLayoutState, mTaskOptions, taskTransforms);
        boolean isRtl = mTaskLayoutState.isRtl();
        int currentTaskNum = mVirtualTaskStackViewTop.indexOfTaskId(mCurrentTaskId);
        List<TaskView> taskViews = mVirtualTaskStackViewTop.getTaskViews();
        for (int i = 0, size = taskViews.size(), taskNum; i < size; i++) {
            TaskView taskView = taskViews.get(i);
            Task task = taskView.getTask();
            taskNum = mVirtualTaskStackViewTop.indexOfTask(task);
            boolean isTargetSide = (isLeft && isLeftTasks(isRtl, taskNum, currentTaskNum))
                    || (!isLeft && isRightTasks(isRtl, taskNum, currentTaskNum));
            if (isTargetSide) {
                // The transform is looked up by the task's stack index, so the transform list must
                // cover the whole stack.
                TaskViewTransform taskViewTransform = taskTransforms.get(taskNum);
                taskViewTransform.headAlpha = 0.0f;
                mVirtualTaskStackViewTop.updateTaskViewToTransform(taskView, taskViewTransform, AnimationProps.IMMEDIATE);
            }

        }

        // The bottom row is updated with the same rect and side on every frame.
        onBottomAttachAnimationUpdate(targetRect, isLeft);
    }

    private void onBottomAttachAnimationUpdate(RectF targetRect, boolean isLeft) {
        ITaskStackLayoutAlgorithm layoutAlgorithm = mVirtualTaskStackViewBottom.getTaskStackLayoutAlgorithm();
        mGestureOptions.currentTaskId = mCurrentTaskId;
        mGestureOptions.currentTaskBounds = targetRect;
        GestureTransform gestureTransform = layoutAlgorithm.getGestureTransform(mTaskLayoutState, mGestureOptions, mGestureTransform);
        mTaskOptions.reset();
        mTaskOptions.gestureScale = gestureTransform.scale;
        mTaskOptions.scroll = gestureTransform.scroll;
        mTaskOptions.verticalOffset = gestureTransform.verticalOffset;
        mTaskOptions.isGesturing = true;
        ArrayList<TaskViewTransform> taskTransforms = mVirtualTaskStackViewBottom.getCurrentTaskTransforms();
        layoutAlgorithm.getVisibleTaskTransforms(mTaskLayoutState, mTaskOptions, taskTransforms);
        boolean isRtl = mTaskLayoutState.isRtl();
        int currentTaskNum = mVirtualTaskStackViewBottom.indexOfTaskId(mCurrentTaskId);
        List<TaskView> taskViews = mVirtualTaskStackViewBottom.getTaskViews();
        for (int i = 0, size = taskViews.size(), taskNum; i < size; i++) {
            TaskView taskView = taskViews.get(i);
            Task task = taskView.getTask();
            taskNum = mVirtualTaskStackViewBottom.indexOfTask(task);
            boolean isTargetSide = (isLeft && isLeftTasks(isRtl, taskNum, currentTaskNum))
                    || (!isLeft && isRightTasks(isRtl, taskNum, currentTaskNum));
            if (isTargetSide) {
                TaskViewTransform taskViewTransform = taskTransforms.get(taskNum);
                taskViewTransform.headAlpha = 0.0f;
                mVirtualTaskStackViewBottom.updateTaskViewToTransform(taskView, taskViewTransform, AnimationProps.IMMEDIATE);
            }
        }
    }

    private void onEnterRecentsForAccessibility() {
        // Focus goes to the first task of the top row only; nothing happens when that row is empty
        // or the task has no view.
        ArrayList<Task> tasks = mVirtualTaskStackViewTop.getStack().getTasks();
        if (!tasks.isEmpty()) {
            Task task = tasks.get(0);
            TaskView taskView = mVirtualTaskStackViewTop.getChildViewForTask(task);
            if (taskView != null) {
                taskView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Event type 128 is AccessibilityEvent.TYPE_VIEW_HOVER_ENTER, sent 200 ms
                        // after entering so accessibility services land on that task.
                        taskView.sendAccessibilityEvent(128);
                    }
                }, 200);
            }
        }
    }

    private void onPostLoadTasks(boolean isRemovedStack) {
        LogUtils.d("VirtualRecentsView", "onPostLoadTaskssss");

        // A running task missing from the new list is forgotten, so later exits treat recents as
        // opened without a running task.
        if (mRunningTaskId != -1 && mTasks.stream().filter(task -> isRunningTask(task)).count() == 0) {
            LogUtils.d("VirtualRecentsView", "onPostLoadTasks: set from launcher: " + mRunningTaskId);
            mRunningTaskId = -1;
        }

        // A list-only reload stops here, leaving the rows, the loading flag and the empty views
        // unchanged.
        if (!isRemovedStack) {
            mIsLoadingTasks = false;
            showEmptyViewIfNeeded();

            // The full list is split by VirtualSystemHelper; the virtual tasks go to the bottom
            // row and the rest to the top row.
            ArrayList<Task> virtualTasks = VirtualSystemHelper.getInstance(getContext()).splitTaskWithVirtual(mTasks);
            ArrayList<Task> normalTasks = VirtualSystemHelper.getInstance(getContext()).splitTaskWithNormal(mTasks);

            showSingleEmptyView(virtualTasks, normalTasks);


            // Single mode is used when neither row has more than one task: 1 normal and 0 virtual
            // gives true, 2 normal gives false.
            boolean needSingle = virtualTasks.size() <= 1 && normalTasks.size() <= 1;

            mVirtualTaskStackViewTop.setTasks(normalTasks, true, needSingle);
            mVirtualTaskStackViewBottom.setTasks(virtualTasks, true, needSingle);
        }
    }

    private void onPreLoadTasks() {
        // Marks loading so the attach animation waits and onLayoutCompleted hides stale views.
        LogUtils.d("VirtualRecentsView", "onPreLoadTasks");
        mIsLoadingTasks = true;
    }

    private void prepareAttachBottomTaskTransforms(ArrayList<TaskViewTransform> currentTaskTransforms) {
        // Shifts the bottom row's side tasks off the window edges so the attach animation can
        // slide them in. With a window of 1080 and the current task at left 100 and right 980 in
        // LTR, tasks after the current one are moved by -100 and tasks before it by +100.
        int width = getWindowWidth();

        RectF currentTaskRect = mCurrentTaskBounds;
        TaskStack stack = mVirtualTaskStackViewBottom.getStack();
        int currentTaskIndex = mVirtualTaskStackViewBottom.indexOfTaskId(mCurrentTaskId);
        boolean rtl = mTaskLayoutState.isRtl();
        int numTasks = stack.getTaskCount();

        // 1, offset to left
        if (currentTaskRect.left > 0) {
            // In RTL the left side holds the lower indexes, so the range is 0 to current-1; in LTR
            // it is current+1 to the last task.
            if (rtl) {
                mVirtualTaskStackViewBottom.updateTaskTransforms(currentTaskTransforms, 0,
                        currentTaskIndex - 1, -currentTaskRect.left, 0);
            } else {
                mVirtualTaskStackViewBottom.updateTaskTransforms(currentTaskTransforms,
                        currentTaskIndex + 1, numTasks - 1, -currentTaskRect.left, 0);
            }
        } else {
            LogUtils.d(TAG, "no need offset left tasks");
        }

        // 2, offset to right
        float right = width - currentTaskRect.right;
        // A task that already reaches the right edge (right gap 0 or less) leaves its right-side
        // neighbours in place.
        if (right > 0) {
            if (rtl) {
                mVirtualTaskStackViewBottom.updateTaskTransforms(currentTaskTransforms,
                        currentTaskIndex + 1, numTasks - 1, right, 0);
            } else {
                mVirtualTaskStackViewBottom.updateTaskTransforms(currentTaskTransforms,
                        0, currentTaskIndex - 1, right, 0);
            }
        } else {
            LogUtils.d(TAG, "no need offset right tasks");
        }
    }

    private void prepareAttachTaskTransforms(ArrayList<TaskViewTransform> currentTaskTransforms) {
        // Same edge offsets as prepareAttachBottomTaskTransforms, for the top row: left-side tasks
        // by minus the left gap, right-side tasks by the right gap, with sides chosen per
        // isLeftTasks and isRightTasks.
        int width = getWindowWidth();

        RectF currentTaskRect = mCurrentTaskBounds;
        TaskStack stack = mVirtualTaskStackViewTop.getStack();
        int currentTaskIndex = mVirtualTaskStackViewTop.indexOfTaskId(mCurrentTaskId);
        boolean rtl = mTaskLayoutState.isRtl();
        int numTasks = stack.getTaskCount();

        // 1, offset to left
        if (currentTaskRect.left > 0) {
            if (rtl) {
                mVirtualTaskStackViewTop.updateTaskTransforms(currentTaskTransforms, 0,
                        currentTaskIndex - 1, -currentTaskRect.left, 0);
            } else {
                mVirtualTaskStackViewTop.updateTaskTransforms(currentTaskTransforms,
                        currentTaskIndex + 1, numTasks - 1, -currentTaskRect.left, 0);
            }
        } else {
            LogUtils.d(TAG, "no need offset left tasks");
        }

        // 2, offset to right
        float right = width - currentTaskRect.right;
        if (right > 0) {
            if (rtl) {
                mVirtualTaskStackViewTop.updateTaskTransforms(currentTaskTransforms,
                        currentTaskIndex + 1, numTasks - 1, right, 0);
            } else {
                mVirtualTaskStackViewTop.updateTaskTransforms(currentTaskTransforms,
                        0, currentTaskIndex - 1, right, 0);
            }
        } else {
            LogUtils.d(TAG, "no need offset right tasks");
        }
    }

    private void prepareAttachToCurrentTask() {
        // A launch animation left over from the last gesture is finished first so its end state
        // does not land on the new attach.
        if (mLaunchTaskAnim != null) {
            mLaunchTaskAnim.finish(true);
            mLaunchTaskAnim = null;
        }

        // Both rows and this view return to their neutral transform and full alpha before the
        // attach layout is applied.
        mVirtualTaskStackViewTop.reset();
        mVirtualTaskStackViewBottom.reset();
        setTranslationX(0);
        setTranslationY(0);
        setScaleX(1f);
        setScaleY(1f);
        setAlpha(1f);
    }

    private void prepareStartAttachAnimation() {
        // Each side animates from the current task rect shifted by that side's gap back to the
        // rect itself; a side with no gap gets no animation. The second listener argument is
        // forwarded as isLeft.
        int width = getWindowWidth();

        // 1, left tasks start animation
        RectF currentTaskRect = mCurrentTaskBounds;
        if (currentTaskRect.left > 0) {
            RectF startRect = new RectF(currentTaskRect);
            startRect.offset(-currentTaskRect.left, 0);
            RectF endRect = new RectF(currentTaskRect);
            mLeftTasksAttachAnimation.setUpdateListener(
                    (animRect, coeX) -> onAttachAnimationUpdate(animRect, coeX));
            mLeftTasksAttachAnimation.startAttach(mAttachReasonMotionPaused, startRect, endRect);
        }

        // right tasks start animation
        float right = width - currentTaskRect.right;
        if (right > 0) {
            RectF startRect = new RectF(currentTaskRect);
            startRect.offset(right, 0);
            RectF endRect = new RectF(currentTaskRect);
            mRightTasksAttachAnimation.setUpdateListener(
                    (animRect, coeX) -> onAttachAnimationUpdate(animRect, coeX));
            mRightTasksAttachAnimation.startAttach(mAttachReasonMotionPaused, startRect, endRect);
        }
    }

    private void relayoutBottomActions() {
        // Works on a copy in layout mode 0 and returns early until the bottom row's algorithm has
        // layout parameters for it.
        TaskLayoutState layoutState = new TaskLayoutState(mTaskLayoutState);
        layoutState.setLayoutMode(0);
        ITaskStackLayoutAlgorithm layoutAlg = mVirtualTaskStackViewBottom.getTaskStackLayoutAlgorithm();
        if (!layoutAlg.isInitialized(layoutState)) {
            LogUtils.d(TAG, "relayoutBottomActions layoutAlg not init");
            return;
        }

        TaskLayoutParams params = layoutAlg.getTaskLayoutParams(layoutState);
        if (params == null) {
            LogUtils.d(TAG, "relayoutBottomActions no params for state: " + layoutState);
            return;
        }

        // 调整上下两个任务栈的高度
        ViewGroup.LayoutParams virtualParams = mVirtualTaskStackViewTop.getLayoutParams();
        // Rows are resized from the current height, with the bottom row starting where the top row
        // ends.
        virtualParams.height = (int) (getHeight() * COEFFICIENT_TOP);
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams)
                mVirtualTaskStackViewBottom.getLayoutParams();
        lp.height = (int) (getHeight() * COEFFICIENT_TOP);
        lp.topMargin = lp.height;

        // Put the button above visible nav bar region centrally
        boolean isHasGesture = SysUINavigationMode.INSTANCE.get(getContext()).getMode().hasGestures;
        // Vertical adjustment of the clean button: at 3x density (180 - 90) / -2 = -45 px; with
        // three-button navigation in portrait, half the nav bar is subtracted too, so a 126 px nav
        // bar gives -45 - 63 = -108 (the int field truncates the float result).
        int bottomSize = (mActionBtnContainerSize - mActionBtnSize) / (-2);
        if (!isHasGesture && layoutState.isActivityPortrait()) {
            bottomSize -= RecentsUtils.getNavBarSize(mContext) * 0.5F;
        }
        int height = getHeight();
        int width = getWidth();
        LogUtils.d(TAG, "relayoutBottomActions - bottomSize: " + bottomSize + ", width: " + width
                + ", height: " + height + ", layoutState: " + layoutState);
        // 1, layout rotate
        float rotation = 0.0f;
        // A portrait activity with a vertical layout turns the clean button by 90° for ROTATION_90
        // and by 270° otherwise; other layouts leave it upright.
        if (layoutState.isActivityPortrait() && !layoutState.isLayoutHorizontal()) {
            rotation = (layoutState.getDisplayRotation() == Surface.ROTATION_90) ? 1f : 3f;
        }
        mCleanTaskContainer.setRotation(rotation * 90);

        // 2, layout translate
        if (layoutState.isActivityPortrait()) {
            // Portrait offsets; at 2400 px height the clean button sits at -108 + 2172 = 2064 px
            // with the example nav bar, below both rows.
            mVirtualNormalIcon.setTranslationY(height * ICON_COEFFICIENT_TOP);
            mVirtualIcon.setTranslationY(height * ICON_COEFFICIENT_BOTTOM);
            mCleanTaskContainer.setTranslationX(width / 2.0F - mCleanTaskContainer.getMeasuredWidth() / 2.0F);
            mCleanTaskContainer.setTranslationY(bottomSize + height * 0.905F);
            mEmptyTopView.setTranslationX(0F);
            mEmptyBottomView.setTranslationX(0F);
            mEmptyTopView.setTranslationY(height * HIDDEN_EMPTYTEXT_TOP_COEFFICIENT);
            mEmptyBottomView.setTranslationY(height * HIDDEN_EMPTYTEXT_BOTTOM_COEFFICIENT);
        } else {
            // Landscape uses its own fractions of the height for the icons, the clean button and
            // the row texts.
            mVirtualNormalIcon.setTranslationY(height * 0.222F);
            mVirtualIcon.setTranslationY(height * 0.633F);
            mCleanTaskContainer.setTranslationX(width / 2.0F - mCleanTaskContainer.getMeasuredWidth() / 2.0F);
            mCleanTaskContainer.setTranslationY(bottomSize + height * 0.869F);
            mEmptyTopView.setTranslationX(0F);
            mEmptyBottomView.setTranslationX(0F);
            mEmptyTopView.setTranslationY(height * 0.232F);
            mEmptyBottomView.setTranslationY(height * 0.643F);
        }

        // Each icon is centred in the edge strip of width params.edgeH: with width 1080, edgeH 150
        // and a 96 px icon, 1080 - 27 - 96 = 957, leaving 27 px on each side of the icon in the
        // strip; RTL negates the offset.
        if (layoutState.isRtl()) {
            // (width - lefGap - actionSize / 2) - actionSize
            mVirtualIcon.setTranslationX(-(width - (params.edgeH -
                    mVirtualIcon.getMeasuredWidth()) / 2.0F - mVirtualIcon.getMeasuredWidth()));
            mVirtualNormalIcon.setTranslationX(-(width - (params.edgeH -
                    mVirtualNormalIcon.getMeasuredWidth()) / 2.0F - mVirtualNormalIcon.getMeasuredWidth()));
        } else {
            mVirtualIcon.setTranslationX(width - (params.edgeH -
                    mVirtualIcon.getMeasuredWidth()) / 2.0F - mVirtualIcon.getMeasuredWidth());
            mVirtualNormalIcon.setTranslationX(width - (params.edgeH -
                    mVirtualNormalIcon.getMeasuredWidth()) / 2.0F - mVirtualNormalIcon.getMeasuredWidth());
        }
    }

    /**
     * 更新上方任务栈中tasks的位置和大小
     */
    private void relayoutTaskViews() {
        // Lays the top row out again from the current task bounds: binds the visible views, moves
        // the scroller to the gesture scroll, and updates each view immediately.
        ITaskStackLayoutAlgorithm layoutAlg = mVirtualTaskStackViewTop.getTaskStackLayoutAlgorithm();
        if (!layoutAlg.isInitialized(mTaskLayoutState)) {
            LogUtils.d(TAG, "relayoutTaskViews not init");
            return;
        }
        mGestureOptions.currentTaskId = mCurrentTaskId;
        mGestureOptions.currentTaskBounds = mCurrentTaskBounds;
        GestureTransform gestureTransform = layoutAlg.getGestureTransform(mTaskLayoutState,
                mGestureOptions, mGestureTransform);

        // Update the stack view
        mVirtualTaskStackViewTop.cancelDeferredTaskViewLayoutAnimation();

        mTaskOptions.reset();
        mTaskOptions.scroll = gestureTransform.scroll;
        mTaskOptions.gestureScale = gestureTransform.scale;
        mTaskOptions.isGesturing = true;
        mTaskOptions.verticalOffset = gestureTransform.verticalOffset;
        mVirtualTaskStackViewTop.bindVisibleTaskViews(mTaskOptions);
        mVirtualTaskStackViewTop.getScroller().setScroll((int) (gestureTransform.scroll), false);

        // Relayout all Task View
        TaskStack taskStack = mVirtualTaskStackViewTop.getStack();
        ArrayList<TaskViewTransform> currentTaskTransforms =
                mVirtualTaskStackViewTop.getCurrentTaskTransforms();
        int currentTaskIndex = mVirtualTaskStackViewTop.indexOfTaskId(mCurrentTaskId);
        boolean rtl = mTaskLayoutState.isRtl();

        List<TaskView> taskViewList = mVirtualTaskStackViewTop.getTaskViews();
        int numTaskViews = taskViewList.size();
        for (int i = 0; i < numTaskViews; i++) {
            TaskView taskView = taskViewList.get(i);
            Task task = taskView.getTask();
            int taskIndex = taskStack.indexOfTask(task);

            // Views whose task has left the stack are skipped.
            if (taskIndex == -1) {
                continue;
            }

            // update task view transform
            TaskViewTransform transform = currentTaskTransforms.get(taskIndex);
            boolean viewChange = true;
            // don't update task view been animation!
            if (isLeftTasks(rtl, taskIndex, currentTaskIndex) && isLeftAttachAnimationRunning()) {
                viewChange = false;
            }
            if (isRightTasks(rtl, taskIndex, currentTaskIndex) && isRightAttachAnimationRunning()) {
                viewChange = false;
            }

            // Side tasks whose attach animation is running are left alone because
            // onAttachAnimationUpdate moves them on each frame; a hidden task is made invisible.
            if (viewChange) {
                if (isHideTask(task)) {
                    transform.visible = false;
                }
                mVirtualTaskStackViewTop.updateTaskViewToTransform(taskView, transform,
                        AnimationProps.IMMEDIATE);
            }
        }
    }

    private void relayoutTaskViewsBottom() {
        // Same relayout as relayoutTaskViews, for the bottom row with its own algorithm and stack.
        ITaskStackLayoutAlgorithm layoutAlg = mVirtualTaskStackViewBottom.getTaskStackLayoutAlgorithm();
        if (!layoutAlg.isInitialized(mTaskLayoutState)) {
            LogUtils.d(TAG, "relayoutTaskViews not init");
            return;
        }
        mGestureOptions.currentTaskId = mCurrentTaskId;
        mGestureOptions.currentTaskBounds = mCurrentTaskBounds;
        GestureTransform gestureTransform = layoutAlg.getGestureTransform(mTaskLayoutState,
                mGestureOptions, mGestureTransform);

        // Update the stack view
        mVirtualTaskStackViewBottom.cancelDeferredTaskViewLayoutAnimation();

        mTaskOptions.reset();
        mTaskOptions.scroll = gestureTransform.scroll;
        mTaskOptions.gestureScale = gestureTransform.scale;
        mTaskOptions.isGesturing = true;
        mTaskOptions.verticalOffset = gestureTransform.verticalOffset;
        mVirtualTaskStackViewBottom.bindVisibleTaskViews(mTaskOptions);
        mVirtualTaskStackViewBottom.getScroller().setScroll((int) (gestureTransform.scroll), false);

        // Relayout all Task View
        TaskStack taskStack = mVirtualTaskStackViewBottom.getStack();
        ArrayList<TaskViewTransform> currentTaskTransforms =
                mVirtualTaskStackViewBottom.getCurrentTaskTransforms();
        int currentTaskIndex = mVirtualTaskStackViewBottom.indexOfTaskId(mCurrentTaskId);
        boolean rtl = mTaskLayoutState.isRtl();

        List<TaskView> taskViewList = mVirtualTaskStackViewBottom.getTaskViews();
        int numTaskViews = taskViewList.size();
        for (int i = 0; i < numTaskViews; i++) {
            TaskView taskView = taskViewList.get(i);
            Task task = taskView.getTask();
            int taskIndex = taskStack.indexOfTask(task);

            if (taskIndex == -1) {
                continue;
            }

            // update task view transform
            TaskViewTransform transform = currentTaskTransforms.get(taskIndex);
            boolean viewChange = true;
            // don't update task view been animation!
            if (isLeftTasks(rtl, taskIndex, currentTaskIndex) && isLeftAttachAnimationRunning()) {
                viewChange = false;
            }
            if (isRightTasks(rtl, taskIndex, currentTaskIndex) && isRightAttachAnimationRunning()) {
                viewChange = false;
            }

            if (viewChange) {
                if (isHideTask(task)) {
                    transform.visible = false;
                }
                mVirtualTaskStackViewBottom.updateTaskViewToTransform(taskView, transform,
                        AnimationProps.IMMEDIATE);
            }
        }
    }

    private void removeTasks(ArrayList<Task> tasks) {
        // Called only after a successful clean-all dismiss; starts the speed-up service before the
        // tasks leave the rows.
        LogUtils.d(TAG, "removeTasks: " + tasks.size());

        launchSpeedUpService();

        // Each task is removed from both stacks, since the list mixes tasks of both rows.
        TaskStack stackTop = mVirtualTaskStackViewTop.getStack();
        for (Task task : tasks) {
            stackTop.removeTask(task, null, true);
        }

        TaskStack stackBottom = mVirtualTaskStackViewBottom.getStack();
        for (Task task : tasks) {
            stackBottom.removeTask(task, null, true);
        }

        // The exiting flag is set before the delayed finish, and restoreAfterSpeedUp runs 200 ms
        // later.
        this.mExitingAfterSpeedUp = true;
        // 200 ms later the view returns home or to the running task.
        postDelayed(() -> restoreAfterSpeedUp(), 200);
    }

    private void runDismissAnimation(final PendingAnimation dismissAnimation) {
        // The dismiss animation starts with FAST_OUT_SLOW_IN, and its end action finishes it with
        // success, which removes the tasks.
        final AnimatorPlaybackController controller = dismissAnimation.createPlaybackController();
        controller.dispatchOnStart();
        controller.setEndAction(() -> finishAnimation(dismissAnimation));
        controller.getAnimationPlayer().setInterpolator(Interpolators.FAST_OUT_SLOW_IN);
        controller.start();
        // The per-row empty texts fade out over 300 ms alongside the dismissal.
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.play(ObjectAnimator.ofFloat(mEmptyTopView, View.ALPHA, 0F));
        animatorSet.play(ObjectAnimator.ofFloat(mEmptyBottomView, View.ALPHA, 0F));
        animatorSet.setDuration(300);
        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                mEmptyTopView.setVisibility(View.INVISIBLE);
                mEmptyBottomView.setVisibility(View.INVISIBLE);
            }
        });
        animatorSet.start();
    }

    private void scrollChanged(int x, AnimatorPlaybackController controller) {
        // Maps the row's scroll to the icon fade: 64 dp in portrait and 112 dp in landscape fade
        // it fully. At 3x in portrait, 192 px; LTR scroll -96 gives fraction 0.5, scroll 10 gives
        // 0, scroll -250 gives 1; RTL negates the scroll first.
        float maxWidth = mTaskLayoutState.isActivityPortrait() ?
                RecentsUtils.dpToPx(mContext, 64f) : RecentsUtils.dpToPx(mContext, 112f);
        if (mTaskLayoutState.isRtl()) {
            x = -x;
        }

        // Map the scroll distance onto the controller's play fraction
        float progress;
        if (x < -maxWidth) {
            progress = 1;
        } else if (x > 0) {
            progress = 0;
        } else {
            progress = Math.abs(x / maxWidth);
        }
        controller.setPlayFraction(progress);
    }

    private void setGestureState(int gestureState) {
        // Logs the transition with readable names.
        int previousState = mGestureState;
        mGestureState = gestureState;
        LogUtils.d("VirtualRecentsView", "setGestureState - from: " + gestureStateToString(previousState)
                + " to : " + gestureStateToString(mGestureState));
    }

    /**
     * Ending a running exit-to-home first matters: its end listener hides the view, and letting it
     * finish later would hide the recents this gesture shows.
     */
    @Override
    public void attachToCurrentTask(int currentTaskId, boolean reasonMotionPaused,
            Consumer<Integer> viewsPreparedAction, int touchRotation) {
        LogUtils.d("VirtualRecentsView", "IOverviewInterface-attachToCurrentTask - currentTaskId: " + currentTaskId
                + ", isLoadingTasks: " + mIsLoadingTasks
                + ", reasonMotionPaused: " + reasonMotionPaused
                + ", touchRotation: " + touchRotation);
        forceEndExitToHomeAnim();
        ensurePageLayoutMode();
        // The touch rotation of the new gesture goes into the shared state before the rows measure
        // and lay out.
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
        // An uninitialised algorithm gets a forced layout so onLayoutCompleted can later start the
        // deferred attach.
        if (!isLayoutAlgorithmInitialized()) {
            mVirtualTaskStackViewTop.requestLayout();
            mVirtualTaskStackViewTop.forceLayout();
            mVirtualTaskStackViewBottom.requestLayout();
            mVirtualTaskStackViewBottom.forceLayout();
        }
        // Each deferral sets mWaitingStartAttachAnimation, which onLayoutCompleted or
        // onTaskStackUpdated later turns into startAttachAnimation.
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
        // A changed window mode is consumed here: the flag is cleared and both rows lay out again
        // before the attach runs.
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
        // Reversing plays the drag animation back to its start, returning the top row to its
        // place.
        if (mExitProgressAnim != null) {
            mExitProgressAnim.reverse();
        }
    }

    public void applyLoadPlan(@NonNull ArrayList<Task> googleTasks, ArrayList<Task> tasks, boolean z) {
        // The given lists are stored as they are, not copied; removeTask later removes entries
        // from them in place.
        LogUtils.d("VirtualRecentsView", "applyLoadPlan: " + z);
        mGoogleTasks = googleTasks;
        mTasks = tasks;
        onPostLoadTasks(z);
    }

    private boolean updateTaskLayoutState(TaskLayoutState state, int touchRotation) {
        // The previous state is saved so the return value can tell whether the layout changed.
        mTmpTaskLayoutState.copy(state);
        state.setRtl(RecentsUtils.isRtl(getContext()));
        int orientation = getContext().getResources().getConfiguration().orientation;
        int displayRotation = VivoDisplayHelper.get(getContext()).getDisplayRotaion();
        // A rotation reported with the home stack bounds wins over the live display rotation.
        if (mLayoutDisplayRotation != -1 && mLayoutDisplayRotation != displayRotation) {
            LogUtils.w("VirtualRecentsView", "force set displayRotation: " + displayRotation
                    + ", layoutDisplayRotation: " + mLayoutDisplayRotation);
            displayRotation = mLayoutDisplayRotation;
        }
        LogUtils.d("VirtualRecentsView", "updateTaskLayoutState - launcherOrientation: " + orientation
                + ", displayRotation: " + displayRotation
                + ", touchRotation: " + touchRotation + "\n" + Debug.getCallers(5));
        // The rotation-supported branch always lays out horizontally with display rotation 0; a
        // display at ROTATION_90 or ROTATION_270 forces a landscape activity even if the
        // configuration says portrait.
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
            // Otherwise a portrait activity touched at 90° or 270° gets a vertical layout at the
            // touch rotation, and every other case is horizontal at rotation 0.
            state.setActivityPortrait(orientation == Configuration.ORIENTATION_PORTRAIT);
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
        // Task stack changes are handled only while the overview state is enabled, the view is
        // attached, and its window is visible.
        boolean handleTaskStackChanges = mOverviewStateEnabled && isAttachedToWindow()
                && getWindowVisibility() == VISIBLE;
        if (handleTaskStackChanges != mHandleTaskStackChanges) {
            mHandleTaskStackChanges = handleTaskStackChanges;
        }
    }

    private void startAttachAnimation() {
        // Both rows are bound from their own gesture transform with corner progress 0, then side
        // tasks are shifted off the window edges and the attach animations slide them back.
        Trace.traceBegin(8L, "startAttachAnimation");
        LogUtils.d("VirtualRecentsView", "startAttachAnimation" + '\n' + Debug.getCallers(5));
        ITaskStackLayoutAlgorithm stackLayoutAlgorithmTop = mVirtualTaskStackViewTop.getTaskStackLayoutAlgorithm();
        mGestureOptions.currentTaskId = mCurrentTaskId;
        mGestureOptions.currentTaskBounds =  mCurrentTaskBounds;
        GestureTransform currentGestureTransform = stackLayoutAlgorithmTop.getGestureTransform(mTaskLayoutState, mGestureOptions, mGestureTransform);
        mTaskOptions.reset();
        mTaskOptions.scroll = currentGestureTransform.scroll;
        mTaskOptions.gestureScale = currentGestureTransform.scale;
        mTaskOptions.isGesturing = true;
        mTaskOptions.verticalOffset = currentGestureTransform.verticalOffset;
        // Only while binding, the running task's thumbnail is not loaded, and only for the
        // launcher activity outside split screen.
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
        // A hidden current task is made invisible in whichever row holds it; the bounds checks
        // skip the row that does not.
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
        mVirtualTaskStackViewTop.updateTaskViewsToTransform(currentTaskTransforms, AnimationProps.IMMEDIATE);
        mVirtualTaskStackViewBottom.updateTaskViewsToTransform(currentBottomTaskTransforms, AnimationProps.IMMEDIATE);
        // Earlier attach animations are cancelled before new ones start from the shifted
        // positions.
        cancelAttachAnimations();
        prepareStartAttachAnimation();
        // The prepared action runs once, with the top row's task count, and is then dropped.
        if (mPreparedAction != null) {
            mPreparedAction.accept(mVirtualTaskStackViewTop.getTaskCount());
            mPreparedAction =  null;
        }
        Trace.traceEnd(8L);
    }

    private void showBlurView() {
        LogUtils.d("VirtualRecentsView", "showBlurView");
        // The blur is shown only when home and overview are the same component.
        boolean inLauncher = OverviewComponentObserver.get(mContext).isHomeAndOverviewSame();
        if (inLauncher) {
            LauncherCallbackWrapper.LAUNCHER_CALLBACK.showBlurViewVirtualRecentsView();
        }else{
            LogUtils.d("VirtualRecentsView", "showBlurView not in launcher, return");
        }
    }

    private void showEmptyView(boolean async) {
        // The animated form fades in over 200 ms from alpha 0; either form announces the empty
        // message through TalkBackManager.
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
        // Nothing changes while loading, so the views do not flicker between the old and new list.
        if (!mIsLoadingTasks) {
            if(mTasks.isEmpty()){
                showEmptyView(true);
                mEmptyView.setVisibility(VISIBLE);
                removeCallbacks(mHideEmptyRecentsTask);
                // The auto-exit after one second is scheduled outside RecentsActivity, or when the
                // home class is the virtual system's launcher.
                if(!mBaseActivityManager.isRecentsActivity() || VirtualSystemHelper.getInstance(mContext)
                        .isVirtualSystem(OverviewComponentObserver.get(mContext).getHomeIntentClassName())){
                    postDelayed(mHideEmptyRecentsTask, 1000);
                }
                this.dismissActionButtons(false);
                mEmptyBottomView.setVisibility(INVISIBLE);
                mEmptyTopView.setVisibility(INVISIBLE);
            }else{
                // With tasks, the buttons are shown here only inside RecentsActivity outside
                // multi-window; elsewhere the enter animation shows them.
                if (mBaseActivityManager.isRecentsActivity() && !isInMultiWindowMode()) {
                    showActionButtons(true);
                }
                removeCallbacks(mHideEmptyRecentsTask);
                mEmptyView.setVisibility(GONE);
            }
        }
    }

    private void showSingleEmptyView(ArrayList<Task> bottomTaskList, ArrayList<Task> topTaskList) {
        // With both rows empty the main empty view covers the screen, so both row texts are
        // hidden.
        if(bottomTaskList.size() == 0 && topTaskList.size() == 0){
            mEmptyBottomView.setVisibility(INVISIBLE);
            mEmptyTopView.setVisibility(INVISIBLE);
            return;
        }
        // A row text fades in over 250 ms only if it is not already visible, so repeated calls do
        // not restart the fade. For example, 3 normal and 0 virtual tasks fade the bottom text in
        // and hide the top one.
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
        // Tasks with no bound view are still collected, so onDismissAnimationEnd removes them too.
        PendingAnimation anim = new PendingAnimation(duration);
        final ArrayList<Task> tasks = new ArrayList<>();
        final ArrayList<View> taskViews = new ArrayList<>();
        Iterator<Task> iterator = mVirtualTaskStackViewTop.getStack().getTasks().iterator();
        while (iterator.hasNext()){
            Task task = iterator.next();
            // A task is skipped if it is vivo-locked, if it is a persist app, or if it is the
            // running task and overview was not opened from the launcher. Tasks with no bound view
            // are still added to the list, so onDismissAnimationEnd gets them all.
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
            // Same skip rule as the top row, written as a continue: locked tasks, persist apps,
            // and the running task when opened from an app stay.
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
        // The end listener gets the collected list, which only removes tasks if the animation
        // ended successfully.
        anim.addEndListener(endState -> {
            onDismissAnimationEnd(tasks, endState);
        });
        return anim;
    }

    /**
     * Dims over both rows from alpha 0 to 100 in 336 ms, so at the midpoint the black is at
     * 50/255, about 20 %; unless the launcher wants the simple animation, both rows also shrink to
     * 0.9. The dim goes back to 0 when it ends.
     */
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
        // Stored so the next attach can finish it if it is still running.
        mLaunchTaskAnim = pendingAnimation;
        return pendingAnimation;
    }

    private void updateDimDrawableValue(int dimAlpha) {
        mDimDrawable.setAlpha(dimAlpha);
    }

    /**
     * Skips the detach animation when the attach was still waiting to start, since there is
     * nothing on screen to undo.
     */
    @Override
    public void detachFromCurrentTask(int currentTaskId) {
        LogUtils.i(TAG, "IOverviewInterface-detachFromCurrentTask - currentTaskId: " + currentTaskId);
        setGestureState(2);
        mCurrentTaskId = currentTaskId;

        // Only play the detach animation if no attach animation is still waiting to start
        final boolean skipAnimation = mWaitingStartAttachAnimation;
        mWaitingStartAttachAnimation = false;

        if (!skipAnimation) {
            ReferenceCountedTrigger postAnimTrigger = new ReferenceCountedTrigger();
            // Runs after both detach animations end; if the view has reached ENTER_HOME by then,
            // recents is reset and the status bar shown.
            postAnimTrigger.addLastDecrementRunnable(new Runnable() {
                @Override
                public void run() {
                    if (mGestureState == 4) {
                        resetRecents(false);
                        LauncherCallbackWrapper.LAUNCHER_CALLBACK.showStatusBar();
                    }
                }
            });

            // One increment per side, so the runnable fires after the second decrement.
            mLeftTasksAttachAnimation.startDetach(postAnimTrigger);
            postAnimTrigger.increment();
            mRightTasksAttachAnimation.startDetach(postAnimTrigger);
            postAnimTrigger.increment();
        }
    }

    public void dismissActionButtons(final boolean showAnim) {
        // The non-animated path hides the clean button and both icons at once after cancelling any
        // running buttons animation.
        LogUtils.d(TAG, "dismissActionButtons - anim: " + showAnim);
        if (showAnim) {
            createActionButtonsAnimator(false).start();
        } else {
            cancelActionButtonsAnimator();
            mCleanTaskContainer.setAlpha(0f);
            mCleanTaskContainer.setVisibility(View.INVISIBLE);
            mVirtualNormalIcon.setVisibility(View.INVISIBLE);
            mVirtualIcon.setVisibility(View.INVISIBLE);
        }
    }

    public void dismissAllTasks() {
        // Uses a 300 ms dismissal per task view.
        runDismissAnimation(createAllTasksDismissAnimation(300L));
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            LogUtils.d(TAG, "dispatchTouEvent: " + TaskStackView.isLaunchingTask());
        }
        // Touches are swallowed during a task launch and while a task menu is showing.
        if (TaskStackView.isLaunchingTask()) {
            return true;
        }
        if (mVirtualTaskStackViewTop.isMenuShowing(ev)) {
            return true;
        }
        if (mVirtualTaskStackViewBottom.isMenuShowing(ev)) {
            return true;
        }

        // While the exit to home runs, touches are reported unhandled, so nothing inside recents
        // reacts to them.
        if (isExitToHomeAnimRunning()) {
            LogUtils.d(TAG, "dispatchTouchEvent false - ExitToHomeAnimIsRunning");
            return false;
        }

        if (isExitToHomeAnimRunning()) {
            LogUtils.d(TAG, "dispatchTouchEvent false - ExitToHomeAnimIsRunning");
            return false;
        }

        // A touch arriving after the gesture detached or went home resets and hides recents
        // instead of being handled.
        if (mGestureState == 2 ||
                mGestureState == 4) {
            resetRecents(false);
            return false;
        }

        return super.dispatchTouchEvent(ev);
    }

    @Override
    public AnimatorSet enterStandardRecents(boolean forceFromLauncher, boolean needScale, boolean isHide) {
        // The simple enter is used when there is no current task and the bottom row is empty, when
        // the launcher asks for simple animations, or when needScale is set.
        boolean isRecentsAnimSimple = LauncherCallbackWrapper.LAUNCHER_CALLBACK.isRecentsAnimSimple();
        LogUtils.i(TAG, "IOverviewInterface-enterStandardRecents - mIsFromLauncher=" + mIsFromLauncher + ", isLoading: " + mIsLoadingTasks
                + ", fromApp: " + forceFromLauncher + ", recentsAnimSimple: " + isRecentsAnimSimple);
        boolean fromApp = (mCurrentTaskId == -1 && mVirtualTaskStackViewBottom.getTaskCount() == 0)
                || isRecentsAnimSimple
                || needScale;
        AnimatorPlaybackController playbackAnim = createEnterRecentsAnim(fromApp);
        return playbackAnim.getTarget();
    }

    @Override
    public void exitStandardRecentsProgress(float progress) {
        LogUtils.d(TAG, "exitStandardRecentsProgress- distanceY：" + progress);
        if (mExitProgressAnim == null) {
            mExitProgressAnim = createExitProgressAnim();
        }
        int maxDismissDist;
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
        // end() runs the timer's end listener right away, so the exit cleanup completes before
        // this returns.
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
        // Real size including system bars; without a display the previously cached rect is
        // returned.
        Rect rect = new Rect();
        WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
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
        // 33300 ms after the standard enter and 33000 ms after the simple one; it dereferences the
        // controller, so it must be called after enterStandardRecents.
        return mEnterRecentsAnimation.getDuration();
    }

    @Override
    public int getKeyboardFocusTaskId() {
        return 0;
    }

    @Override
    public int getLayoutRotation() {
        // Rotation stored in the shared layout state.
        return mTaskLayoutState.getDisplayRotation();
    }

    @Override
    public Task getNearByTaskId(int currentTaskId, int offset) {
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
        // The location array is left untouched when there is no view at that offset.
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
        // Looks only in the top row and steps through its view list order. When the current task
        // has no view there, indexOf gives -1, so offset 1 returns the first view.
        TaskView taskView = null;
        if (mVirtualTaskStackViewTop != null) {
            if (mVirtualTaskStackViewTop.getTaskViews() != null) {
                List<TaskView> taskViews = mVirtualTaskStackViewTop.getTaskViews();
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
        mLayoutDisplayRotation = -1;
        updateTaskLayoutState(taskLayoutState, tasksCount);
        if (taskLayoutState.isLayoutHorizontal()) {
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
        // A virtual current task selects the bottom stack, as in launchTask.
        boolean hasSplitTask = currentTaskId != -1
                && (currentTask = getNearByTaskId(currentTaskId, 0)) != null && currentTask.ext.isVirtualTask();
        TaskStackView taskStackView = hasSplitTask ? mVirtualTaskStackViewBottom : mVirtualTaskStackViewTop;
        // Works on the scratch state copied in layout mode 0, the layout recents settles in.
        TaskLayoutState taskLayoutState = mTmpTaskLayoutState;
        taskLayoutState.copy(mTaskLayoutState);
        taskLayoutState.setLayoutMode(0);
        ITaskStackLayoutAlgorithm stackLayoutAlgorithm = taskStackView.getTaskStackLayoutAlgorithm();
        mGestureOptions.currentTaskId = mCurrentTaskId;
        mGestureOptions.currentTaskBounds = mCurrentTaskBounds;

        GestureTransform gestureTransform = stackLayoutAlgorithm
                .getGestureTransform(mTaskLayoutState, mGestureOptions, mGestureTransform);

        // Get the scroll for the gesture state
        TaskTransformOptions mTaskOptions = this.mTaskOptions;
        // The task focused by the gesture scroll is clamped into the row: index -1 becomes 0, and
        // index 5 in a 3-task row becomes 2.
        mTaskOptions.reset();
        mTaskOptions.scroll = (int) gestureTransform.scroll;
        mTaskOptions.gestureScale = gestureTransform.scale;
        mTaskOptions.isGesturing = true;
        int taskIndexForScroll = stackLayoutAlgorithm.getTaskIndexForScroll(
                mTaskLayoutState, mTaskOptions);
        int currentTaskIndex = taskIndexForScroll == -1 ? 0 : taskIndexForScroll;
        currentTaskIndex = taskStackView.getTaskCount() - 1 < currentTaskIndex
                ? taskStackView.getTaskCount() - 1 : currentTaskIndex;
        currentTaskIndex = 0 > currentTaskIndex ? 0 : currentTaskIndex;

        // Simulate the layout computation at the scrolled position
        float currentScroll = stackLayoutAlgorithm.getScrollForTaskIndex(taskLayoutState, currentTaskIndex);
        // Bounds are computed at the scroll of the focused task in the final layout.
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
        // A non-zero difference either shifts the bounds horizontally in page layout, flipped for
        // the listed rotations, or replaces them with the bounds of the previous task in mTasks.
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
                currentTask = getNearByTaskId(mCurrentTaskId, -1);
                if (currentTask != null) {
                    stackLayoutAlgorithm.getTaskBoundsInRecentsByTaskId(
                            taskLayoutState, currentTask.key.id, mTaskOptions, bounds);
                }
            }
        }
        // The rotation is read from the launcher or the recents activity, whichever hosts the
        // view; without one it stays -1.
        Context activity = mIsLauncherActivity ? AllActivityManger.getInstance().getLauncherActivity() :
                AllActivityManger.getInstance().getRecentsActivity();
        int activityRotation = -1;
        if (activity != null) {
            activityRotation = activity.getDisplay().getRotation();
        }
        // The bounds are converted from landscape to portrait coordinates using the home stack
        // size, when the initial rotation is 0 or 180 and the state's activity orientation equals
        // 64.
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
        // Length of the top row along the layout axis: width for horizontal layouts, height for
        // vertical ones.
        if (mTaskLayoutState.isLayoutHorizontal()) {
            return mVirtualTaskStackViewTop.getMeasuredWidth();
        } else {
            return mVirtualTaskStackViewTop.getMeasuredHeight();
        }
    }

    public boolean handleChangeNavigationBarColor() {
        // Only a visible view changes the navigation bar colour.
        return getVisibility() == VISIBLE;
    }

    public boolean isExitToHomeAnimRunning() {
        // Stays true from the start of the exit until the timer's end listener clears the field.
        return mExitToHomeAnim != null;
    }

    @Override
    public boolean isFromLauncher() {
        return mIsFromLauncher;
    }

    @Override
    public boolean isFullyVisible() {
        // Recents counts as fully visible only in ENTER_RECENTS.
        return mGestureState == 3;
    }

    @Override
    public boolean isGestureChangeLayoutModeSupport() {
        // Outside RecentsActivity the layout mode can always change; inside it only when not in
        // multi-window.
        return !mBaseActivityManager.isRecentsActivity() || !isInMultiWindowMode();
    }

    @Override
    public boolean isInSplitScreenMode() {
        boolean isInMultiWindowMode;
        // The launcher path asks the manager directly, which needs setBaseActivityManager to have
        // run.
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
        // Id -1 or a task not in mTasks is answered false. Virtual tasks go to the bottom stack and
        // the others to the top one, as the rows are filled.
        if (taskId != -1 && getNearByTaskId(taskId, 0) != null) {
            boolean isVirtualTask = getNearByTaskId(taskId, 0).ext.isVirtualTask();
            TaskStackView stackView =
                    isVirtualTask ? mVirtualTaskStackViewBottom : mVirtualTaskStackViewTop;
            stackView.launchTask(isTraceLaunch, taskId, fromHome, launchResult);
        } else if (launchResult != null) {
            launchResult.accept(false);
        }
    }

    public void launcherAnimSkipToEnd(Object anim) {
        // Reflection as in isLauncherAnimRunning; any failure is only logged.
        try {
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
        // A null rect is ignored together with its rotation; otherwise the rotation overrides the
        // live one until reloadTasks(-1) or getSpaceSizeBetweenTasks clears it.
        if (homeStackBounds != null) {
            mHomStackBounds.set((int) homeStackBounds.left, (int) homeStackBounds.top,
                    (int) homeStackBounds.right, (int) homeStackBounds.bottom);
            mLayoutDisplayRotation = displayRotation;
        }
    }

    /* RecentsActivity was destroyed */
    public void onActivityDestroy() {
        // Drops every pending handler task, including the deferred overview disable.
        mHandler.removeCallbacksAndMessages(null);
        LauncherCallbackWrapper.LAUNCHER_CALLBACK.createLauncherSpringAnimatorToHome(null);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        LogUtils.d("VirtualRecentsView", "onAttachedToWindow");
        updateTaskStackListenerState();
        if (this.mAppWindowSimulator == null) {
            this.mAppWindowSimulator = new AppWindowSimulator(getContext(), taskId -> findTaskView(taskId));
        }
        // The simulator is moved into this view's parent, detaching it from any earlier parent,
        // and starts hidden.
        ViewGroup parent = (ViewGroup) getParent();
        if (this.mAppWindowSimulator.getParent() != parent) {
            if (this.mAppWindowSimulator.getParent() instanceof ViewGroup) {
                ((ViewGroup) this.mAppWindowSimulator.getParent()).removeView(this.mAppWindowSimulator);
            }
            parent.addView(this.mAppWindowSimulator);
        }
        this.mAppWindowSimulator.hide();
        this.mModel.getThumbnailCache().getHighResLoadingState().addCallback(this);
        ActivityManagerWrapper.getInstance().registerTaskStackListener(this.mTaskStackListener);
        this.mSyncTransactionApplier = new SyncRtSurfaceTransactionApplierCompat(this);
        RecentsModel.INSTANCE.get(getContext()).addThumbnailChangeListener(this);
        MiniProgrammerUtils.getInstance(getContext());
        WhiteListHelper.getInstance(getContext(), false).registerCallback(this, this.mWhiteListCallback);
        IntentFilter filter = new IntentFilter("bbk.intent.action.KILL_ALL_APPS_START");
        // Flag 2 is Context.RECEIVER_EXPORTED.
        this.mContext.registerReceiver(this.mSpeedUpReceiver, filter, 2);
        ServiceHolder.holdOverviewService(this, this.mIsLauncherActivity);
    }

    @Override
    public void onBackPress() {
        LogUtils.d("VirtualRecentsView", "onBackPress: " + isShown());
        // A back press while hidden does nothing.
        if (!isShown()) {
            return;
        }
        int runningTaskId = this.mRunningTaskId;
        if (runningTaskId != -1) {
            showRunningTask(runningTaskId);
        } else {
            startHome(true);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration configuration) {
        LogUtils.d("VirtualRecentsView", "onConfigurationChanged: " + configuration + ", isInMultiWindowMode(): " + isInMultiWindowMode() + ", state: " + gestureStateToString(this.mGestureState));
        super.onConfigurationChanged(configuration);
        Rect rect = this.mDisplayRect = getDisplayRect();
        this.mVirtualTaskStackViewTop.setDisplayRect(rect);
        this.mVirtualTaskStackViewBottom.setDisplayRect(this.mDisplayRect);
        this.mVirtualTaskStackViewTop.getLayoutParams().height = (int) (getHeight() * 0.437f);
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) this.mVirtualTaskStackViewBottom.getLayoutParams();
        layoutParams.topMargin = layoutParams.height = (int) (getHeight() * 0.437f);
        this.mVirtualTaskStackViewTop.getScroller().abortAnimation();
        this.mVirtualTaskStackViewBottom.getScroller().abortAnimation();
        // Keep each stack scrolled to the same task after the layout state is updated.
        this.mTaskOptions.scroll = this.mVirtualTaskStackViewTop.getScroller().getScroll();
        // The top row's focused index is computed in the old state, the state is updated, and the
        // scroller jumps to that index's scroll in the new layout, so a task at index 2 stays in
        // front after the rotation.
        int topTaskIndex = this.mVirtualTaskStackViewTop.getTaskStackLayoutAlgorithm().getTaskIndexForScroll(this.mTaskLayoutState, this.mTaskOptions);
        updateTaskLayoutState(this.mTaskLayoutState, -1);
        int topScroll = (int) this.mVirtualTaskStackViewTop.getTaskStackLayoutAlgorithm().getScrollForTaskIndex(this.mTaskLayoutState, topTaskIndex);
        TaskStackViewScroller scroller = this.mVirtualTaskStackViewTop.getScroller();
        scroller.setScroll(topScroll, false);
        this.mTaskOptions.scroll = this.mVirtualTaskStackViewBottom.getScroller().getScroll();
        int bottomTaskIndex = this.mVirtualTaskStackViewBottom.getTaskStackLayoutAlgorithm().getTaskIndexForScroll(this.mTaskLayoutState, this.mTaskOptions);
        updateTaskLayoutState(this.mTaskLayoutState, -1);
        int bottomScroll = (int) this.mVirtualTaskStackViewBottom.getTaskStackLayoutAlgorithm().getScrollForTaskIndex(this.mTaskLayoutState, bottomTaskIndex);
        this.mVirtualTaskStackViewBottom.getScroller().setScroll(bottomScroll, false);
        boolean multiWindow = this.mTaskLayoutState.isMultiWindow();
        boolean activityPortrait = this.mTaskLayoutState.isActivityPortrait();
        this.mTaskLayoutState.setRtl(RecentsUtils.isRtl(getContext()));
        int orientation = getContext().getResources().getConfiguration().orientation;
        boolean portrait = orientation == 1;
        // The rotation-supported branch resets the state to horizontal at rotation 0 and cancels
        // the enter animation when the state's portrait flag differs from the configuration.
        if (isRotationSupportedByActivity()) {
            this.mTaskLayoutState.setLayoutHorizontal(true).setActivityPortrait(portrait).setDisplayRotation(0);
            if (activityPortrait != portrait) {
                cancelEnterRecentsAnimation();
            }
        } else {
            cancelEnterRecentsAnimation();
            int displayRotation = VivoDisplayHelper.get(getContext()).getDisplayRotaion();
            this.mTaskLayoutState.setActivityPortrait(orientation == 1);
            if ((displayRotation == 1 || displayRotation == 3) && this.mTaskLayoutState.isActivityPortrait()) {
                this.mTaskLayoutState.setLayoutHorizontal(false).setDisplayRotation(displayRotation);
            } else {
                this.mTaskLayoutState.setLayoutHorizontal(true).setDisplayRotation(0);
            }
        }
        // Each task view refreshes its split view for the new configuration.
        for (TaskView view : this.mVirtualTaskStackViewTop.getTaskViews()) {
            view.updateSplitView();
        }
        for (TaskView view : this.mVirtualTaskStackViewBottom.getTaskViews()) {
            view.updateSplitView();
        }
        // The navigation bar colour is refreshed when a visible view changes multi-window state or
        // the portrait flag changes.
        if ((getVisibility() == 0 && multiWindow != this.mTaskLayoutState.isMultiWindow()) || activityPortrait != this.mTaskLayoutState.isActivityPortrait()) {
            changeNavigationBarColor(true);
        }
        // A view that is not GONE lays out again after an orientation change.
        if (getVisibility() != 8 && activityPortrait != portrait) {
            LogUtils.d("VirtualRecentsView", "orientation changed");
            requestLayout();
        }
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        LogUtils.d("VirtualRecentsView", "onDetachedFromWindow");
        // The global launching flag is cleared so a later recents instance is not left swallowing
        // touches.
        TaskStackView.setIsLaunchingTask(false, "Virtual onDetachedFromWindow");
        ServiceHolder.holdOverviewService(null, this.mIsLauncherActivity);
        ServiceHolder.releaseOverviewInterface();
        this.mModel.getThumbnailCache().getHighResLoadingState().removeCallback(this);
        ActivityManagerWrapper.getInstance().unregisterTaskStackListener(this.mTaskStackListener);
        this.mSyncTransactionApplier = null;
        RecentsModel.INSTANCE.get(getContext()).removeThumbnailChangeListener(this);
        WhiteListHelper.getInstance(getContext(), false).unregisterCallback(this);
        Utilities.unregisterReceiverSafely(this.mContext, this.mSpeedUpReceiver);
        WhiteListHelper.getInstance(getContext(), false).unregisterCallback(this.mWhiteListCallback);
    }

    @Override
    public void onEnterHome() {
        LogUtils.i("VirtualRecentsView", "IOverviewInterface-onEnterHome");
        // A gesture still attached is detached first, which starts the detach animations.
        if (this.mGestureState == 1) {
            detachFromCurrentTask(this.mCurrentTaskId);
        }
        setGestureState(4);
        // Without a running detach the view hides now; otherwise it stays visible and the detach
        // trigger's end runnable resets it, because the state is ENTER_HOME by then.
        if (!this.mLeftTasksAttachAnimation.isDetaching() && !this.mRightTasksAttachAnimation.isDetaching()) {
            dismissBlurView(false);
            setVisibility(8);
        } else {
            dismissBlurView(false);
        }
    }

    @Override
    public void onEnterStandardRecentsCompletely(boolean fromLauncher) {
        LogUtils.i("VirtualRecentsView", "onEnterStandardRecentsCompletely - fromLauncher: " + fromLauncher);
        // From an app the status bar is hidden if the view is shown, and the enter controller is
        // dropped.
        if (!fromLauncher) {
            if (isShown()) {
                LauncherCallbackWrapper.LAUNCHER_CALLBACK.hideStatusBar();
            }
            this.mEnterRecentsAnimation = null;
        }
        // A prepared action still pending means the attach animation never ran, so the buttons are
        // shown without animation and the action is dropped.
        if (this.mPreparedAction != null) {
            LogUtils.w("VirtualRecentsView", "onEnterStandardRecentsCompletely - preparedAction not run");
            showActionButtons(false);
            this.mPreparedAction = null;
        }
        onEnterRecentsForAccessibility();
        VivoPemStrategyUtils.get(this.mContext).setUpSlideStatus(0);
        // Corners are fully rounded and both rows are laid out at their final positions, with the
        // bottom row drawn on top.
        this.mVirtualTaskStackViewTop.setCornerProgress(1.0f);
        this.mVirtualTaskStackViewBottom.setCornerProgress(1.0f);
        AnimationProps props = AnimationProps.IMMEDIATE;
        this.mVirtualTaskStackViewTop.relayoutTaskViews(props);
        this.mVirtualTaskStackViewBottom.relayoutTaskViews(props);
        this.mVirtualTaskStackViewBottom.bringToFront();
        RecentsReportHelper.getInstance(this.mContext).reportEnterRecents(this.mIsFromLauncher, this.mVirtualTaskStackViewTop);
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        // mEmptyView is only assigned here, so the empty-view methods need the view to come from a
        // layout with this id.
        TextView view = this.mEmptyView = (TextView) findViewById(R.id.recents_empty_tv);
        FontSizeLimitUtils.resetFontsizeIfneeded(this.mContext, view);
    }

    @Override
    public void onHighResLoadingStateChanged(boolean enabled) {
        // Every task view in both rows is told the list is visible, whatever the flag says.
        for (TaskView view : this.mVirtualTaskStackViewTop.getTaskViews()) {
            view.onTaskListVisibilityChanged(true);
        }
        for (TaskView view : this.mVirtualTaskStackViewBottom.getTaskViews()) {
            view.onTaskListVisibilityChanged(true);
        }
    }

    @Override
    public void onKeyguardStateChanged() {
        // A prepared action pending when the keyguard state changes is dropped so it cannot later
        // block startHome.
        if (this.mPreparedAction != null) {
            LogUtils.w("VirtualRecentsView", "prepared action is not nul!");
            this.mPreparedAction = null;
        }
    }

    @Override
    public void onLayoutCompleted() {
        LogUtils.d("VirtualRecentsView", "onLayoutCompleted - " + this.mIsLoadingTasks + ", " + gestureStateToString(this.mGestureState) + ", " + this.mWaitingStartAttachAnimation);
        // Both stacks report completion; act only once the second one has finished.
        if (++this.mLayoutCompletedCount < 2) {
            // The counter is only reset by reloadTasks, so after the first two calls every later
            // completion passes.
            return;
        }
        relayoutBottomActions();
        // While loading, stale task views are hidden; an attached gesture with a deferred attach
        // starts it now; otherwise both rows are laid out in place.
        if (this.mIsLoadingTasks) {
            LogUtils.d("VirtualRecentsView", "onLayoutCompleted - 11");
            hideTaskViews();
        } else if (this.mGestureState == 1 && this.mWaitingStartAttachAnimation) {
            LogUtils.d("VirtualRecentsView", "onLayoutCompleted - 22");
            this.mWaitingStartAttachAnimation = false;
            startAttachAnimation();
        } else {
            LogUtils.d("VirtualRecentsView", "onLayoutCompleted - 33");
            this.mWaitingStartAttachAnimation = false;
            AnimationProps props = AnimationProps.IMMEDIATE;
            this.mVirtualTaskStackViewTop.relayoutTaskViews(props);
            this.mVirtualTaskStackViewBottom.relayoutTaskViews(props);
        }
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Row heights are set after super.onMeasure, so the children were already measured with
        // the previous values in this pass.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        LogUtils.d("VirtualRecentsView", "onMeasure: " + getMeasuredWidth() + ", " + getMeasuredHeight());
        this.mVirtualTaskStackViewTop.getLayoutParams().height = (int) (getMeasuredHeight() * 0.437f);
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) this.mVirtualTaskStackViewBottom.getLayoutParams();
        layoutParams.topMargin = layoutParams.height = (int) (getMeasuredHeight() * 0.437f);
    }

    public void onMultiWindowModeChanged(boolean inMultiWindowMode) {
        // Inside RecentsActivity, leaving multi-window triggers a full reload while the overview
        // state is enabled.
        if (this.mBaseActivityManager.isRecentsActivity() && !inMultiWindowMode && this.mOverviewStateEnabled) {
            reloadIfNeeded(false);
        }
    }

    @Override
    public void onTaskIconChanged(String packageName, UserHandle user) {
    }

    @Override
    public void onTaskMenuShowOrHide(boolean show) {
        // A showing task menu pushes the clean button behind it with translationZ -1.
        float translationZ = show ? -1.0f : 0.0f;
        this.mCleanTaskContainer.setTranslationZ(translationZ);
    }

    @Override
    public void onTaskStackUpdated() {
        // Calls made before both algorithms are initialised are not counted.
        boolean layoutAlgorithmInitialized = isLayoutAlgorithmInitialized();
        LogUtils.d("VirtualRecentsView", "onTaskStackUpdated - isLayoutAlgInitialized: " + layoutAlgorithmInitialized);
        if (!layoutAlgorithmInitialized) {
            return;
        }
        // Wait until both stacks have been updated.
        if (++this.mTaskUpdateCount < 2) {
            // The counter is only reset by reloadTasks, so after two counted updates every later
            // call acts.
            return;
        }
        int gestureState = this.mGestureState;
        // A changed window mode is consumed here: the attach is deferred and both rows lay out
        // again.
        if (gestureState == 1 && this.mHasWindowModeChanged) {
            LogUtils.i("VirtualRecentsView", "window mode had changed 2");
            this.mHasWindowModeChanged = false;
            this.mWaitingStartAttachAnimation = true;
            this.mVirtualTaskStackViewTop.requestLayout();
            this.mVirtualTaskStackViewBottom.requestLayout();
            return;
        }
        // A deferred attach starts once both rows are updated; in ENTER_RECENTS both rows are laid
        // out in place; any other state only logs.
        if (gestureState == 1 && this.mWaitingStartAttachAnimation) {
            LogUtils.d("VirtualRecentsView", "onTaskStackUpdated - 11");
            startAttachAnimation();
        } else if (gestureState == 3) {
            LogUtils.d("VirtualRecentsView", "onTaskStackUpdated - 22");
            AnimationProps props = AnimationProps.IMMEDIATE;
            this.mVirtualTaskStackViewTop.relayoutTaskViews(props);
            this.mVirtualTaskStackViewBottom.relayoutTaskViews(props);
        } else {
            LogUtils.d("VirtualRecentsView", "onTaskStackUpdated - 33");
        }
        this.mWaitingStartAttachAnimation = false;
    }

    @Override
    public void onTaskThumbnailCaptured(int taskId, ThumbnailData data) {
        // Both rows are told about the captured thumbnail.
        LogUtils.i("VirtualRecentsView", "onTaskThumbnailCaptured - taskId=" + taskId + ", thumbnailData=" + data);
        TaskStackView topStackView = this.mVirtualTaskStackViewTop;
        if (topStackView != null) {
            topStackView.onTaskThumbnailChanged(taskId, data);
        }
        TaskStackView bottomStackView = this.mVirtualTaskStackViewBottom;
        if (bottomStackView != null) {
            bottomStackView.onTaskThumbnailChanged(taskId, data);
        }
    }

    @Override
    public Task onTaskThumbnailChanged(int taskId, ThumbnailData data) {
        if (this.mHandleTaskStackChanges) {
            Task task = this.mVirtualTaskStackViewTop.onTaskThumbnailChanged(taskId, data);
            return task == null ? this.mVirtualTaskStackViewBottom.onTaskThumbnailChanged(taskId, data) : task;
        }
        return null;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        this.mGestureDetector.onTouchEvent(event);
        return true;
    }

    @Override
    public void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        // Window visibility is part of the task stack listener condition.
        updateTaskStackListenerState();
    }

    @Override
    public void reloadTasks(int currentTaskId, String packageName) {
        LogUtils.i("VirtualRecentsView", "IOverviewInterface-reloadTasks - currentTaskId: " + currentTaskId);
        // Entering from the launcher forgets the home stack bounds and the rotation override of
        // the last app.
        if (currentTaskId == -1) {
            this.mHomStackBounds.setEmpty();
            this.mLayoutDisplayRotation = -1;
        }
        // Both counters restart so the next two layout and update callbacks gate the deferred work
        // again.
        this.mTaskUpdateCount = 0;
        this.mLayoutCompletedCount = 0;
        RecentsModel.INSTANCE.get(this.mContext).getThumbnailCache().getHighResLoadingState().setVisible(true);
        // A smart-window package is treated as a launcher entry unless split screen for T is
        // enabled.
        if (!VersionUtils.ENABLE_SPLIT_SCREEN_FOR_T && TaskUtils.isSmartWindow(packageName)) {
            LogUtils.d("VirtualRecentsView", "reloadTasks: set from launcher - smartmultiwindow");
            currentTaskId = -1;
        }
        setRunningTaskId(currentTaskId);
        // A pending disable is cancelled before the overview state is enabled, so it cannot turn
        // the state off mid-session.
        this.mHandler.removeCallbacks(this.mDisableOverviewStateTask);
        setOverviewStateEnabled(true);
        reloadIfNeeded();
    }

    @Override
    public void setRunningTaskId(int runningTaskId) {
        // -1 also marks recents as opened from the launcher.
        mRunningTaskId = runningTaskId;
        mIsFromLauncher = mRunningTaskId == EMPTY_TASK_ID;
    }

    @Override
    public void setInsets(Rect insets) {
    }

    /**
     * The status bar is hidden only when the view is visible, no exit to home is running, and the
     * host has been resumed.
     */
    public boolean shouldHideStatusBar() {
        LogUtils.i(TAG, "shouldHideStatusBar: visibility=" + getVisibility() + ", isExitToHomeAnimRunning=" +
                isExitToHomeAnimRunning() + ", hasBeenResumed=" + mBaseActivityManager.hasBeenResumed());
        return getVisibility() == View.VISIBLE
                && !isExitToHomeAnimRunning() && mBaseActivityManager.hasBeenResumed();
    }

    public void showNextTask() {
        // Same choice as onBackPress, without the isShown check.
        if (mRunningTaskId != EMPTY_TASK_ID) {
            showRunningTask(mRunningTaskId);
        } else {
            startHome(true);
        }
    }

    public void showCurrentTask(ActivityManager.RunningTaskInfo runningTaskInfo, int taskId) {
        showRunningTask(taskId);
    }

    /**
     * The id and bounds are stored even when the method returns early, so a later attach uses the
     * latest rect.
     */
    @Override
    public void updateCurrentTaskBounds(RectF rect, int currentTaskId, float animatedFraction) {
        int oldCurrentTaskId = mCurrentTaskId;
        mCurrentTaskId = currentTaskId;

        mCurrentTaskBounds.set(rect);

        ITaskStackLayoutAlgorithm algorithm = mVirtualTaskStackViewTop.getTaskStackLayoutAlgorithm();
        ITaskStackLayoutAlgorithm bottomAlgorithm = mVirtualTaskStackViewBottom.getTaskStackLayoutAlgorithm();
        // Returns before any layout while either algorithm is uninitialised, warning only in
        // ATTACHED or ENTER_RECENTS.
        boolean algIsInit = algorithm.isInitialized(mTaskLayoutState);
        if (!algIsInit) {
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
        // Only ATTACHED moves views, and not when the top row is empty.
        if (mGestureState != 1
                || mVirtualTaskStackViewTop.getStack().getTaskCount() == 0) {
            return;
        }
        // The current task is placed at the gesture transform in whichever row has a view for it;
        // the other row's getTaskView returns null and is skipped.
        if (mCurrentTaskId != EMPTY_TASK_ID) {
            mGestureOptions.currentTaskId = mCurrentTaskId;
            mGestureOptions.currentTaskBounds = rect;

            GestureTransform transform = algorithm.getGestureTransform(mTaskLayoutState, mGestureOptions, mGestureTransform);
            mTaskOptions.reset();
            mTaskOptions.scroll = transform.scroll;
            mTaskOptions.gestureScale = transform.scale;
            mTaskOptions.verticalOffset = transform.verticalOffset;
            mTaskOptions.isGesturing = true;

            algorithm.getTaskTransformByTaskId(mTaskLayoutState, mCurrentTaskId, mTaskOptions, mTaskViewTransform);
            TaskView taskView = mVirtualTaskStackViewTop.getTaskView(mCurrentTaskId);
            if (taskView != null) {
                if (isHideTask(mCurrentTaskId)) {
                    mTaskViewTransform.visible = false;
                }
                mVirtualTaskStackViewTop.updateTaskViewToTransform(taskView, mTaskViewTransform, AnimationProps.IMMEDIATE);
            }

            // The bottom transform reuses mGestureTransform; the top values were already copied
            // into mTaskOptions and applied, so overwriting it is harmless.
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

        // While the attach is still deferred, side tasks are not moved.
        if (mWaitingStartAttachAnimation) {
            return;
        }
        // For the same task the attach animations retarget to the new rect; for a different task
        // they are cancelled.
        boolean changed = oldCurrentTaskId != mCurrentTaskId;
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
        // Both rows are then laid out around the new bounds.
        relayoutTaskViews();
        relayoutTaskViewsBottom();
        Trace.traceEnd(Trace.TRACE_TAG_VIEW);
    }

    @Override
    public void showOrHideTask(boolean show, int taskId) {
        // Only logs the request.
        LogUtils.i(TAG, "IOverviewInterface-showOrHideTask - show: " + show + ", taskId: " + taskId +
                ", " + gestureStateToString(mGestureState));
    }

    @Override
    public boolean shouldLoadTaskThumbnail(Task task) {
        // The running task's thumbnail is held back only during the defer window set in
        // startAttachAnimation.
        if (mDeferLoadRunningTaskThumbnail && mRunningTaskId != EMPTY_TASK_ID && task.key.id == mRunningTaskId) {
            return false;
        }
        return true;
    }

    public TaskView updateThumbnail(int taskId, ThumbnailData thumbnailData) {
        // Returns null for every call.
        return null;
    }

    @Override
    public void removeTask(Task task) {
        LogUtils.d(TAG, "removeTask - task: " + task);
        TaskStack stackTop = mVirtualTaskStackViewTop.getStack();
        TaskStack stackBottom = mVirtualTaskStackViewBottom.getStack();
        if (stackTop.isContainsTask(task)) {
            AnimationProps removeState = null;
            // Removing the last task of both rows happens without animation; any other removal
            // animates for 400 ms.
            if (stackTop.getTaskCount() != 1 || stackBottom.getTaskCount() != 0) {
                removeState = new AnimationProps()
                        .setInterpolator(0, Interpolators.REMOVE_TASK)
                        .setDuration(0, 400);
            }
            // Counts are taken before removal: top at most 2 and bottom at most 1 leave both rows
            // at one task or less, the same single-task rule as in onPostLoadTasks. The other row
            // is told through updateVirtualSystemChanged.
            boolean empty = stackTop.getTaskCount() <= 2 && stackBottom.getTaskCount() <= 1;
            stackTop.removeTask(task, removeState, true, true, empty);
            stackBottom.updateVirtualSystemChanged(task, removeState, empty);
            // An icon faded by scrolling comes back over 250 ms once its row is scrolled back to
            // 0.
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
            // Mirror rule for the bottom row: bottom at most 2 and top at most 1 before removal.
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

        // Removing the running task makes later exits treat recents as opened without one.
        if (task.key.id == mRunningTaskId) {
            LogUtils.d(TAG, "removeTask: set from launcher: " + mRunningTaskId);
            mRunningTaskId = EMPTY_TASK_ID;
        }
        KillAppManager.INSTANCE.get(mContext).removeTask(getContext(), task, mGoogleTasks);
        // Both lists are filtered by key equality.
        mTasks.removeIf(task1 -> isSameTaskKey(task, task1));
        mGoogleTasks.removeIf(task1 -> isSameTaskKeyCopy(task, task1));
        Runnable updateStackTask = () -> handleRemovedStacks(stackTop, stackBottom);
        // With a fixed landscape the empty-state update waits 150 ms.
        if (FixedLandHelper.getInstance(mContext).isHasFixedLandscape()) {
            UiThreadHelper.MAIN_THREAD_EXECUTOR.getHandler().postDelayed(updateStackTask, 150);
        } else {
            updateStackTask.run();
        }
    }

    public void reset() {
        // Resets both rows but not this view's own transform.
        mVirtualTaskStackViewTop.reset();
        mVirtualTaskStackViewBottom.reset();
    }

    public void resetTaskVisuals() {
        // Also clears the dim and this view's translation and scale before resetting the task
        // visuals of both rows.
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
        setVisibility(View.GONE);
        mGestureState = 0;
        mVirtualTaskStackViewTop.reset();
        mVirtualTaskStackViewBottom.reset();
        setTranslationX(0);
        setTranslationY(0);
        setScaleX(1);
        setScaleY(1);
        if (!clearDrawables) {
            dismissBlurView(false);
        }
    }

    public void resetViewUI() {
        mVirtualTaskStackViewTop.reset();
        mVirtualTaskStackViewBottom.reset();
    }

    public void setBaseActivityManager(Activity activity, BaseActivityManager mBaseActivityManager, boolean isLauncherActivity) {
        // The activity argument is not stored.
        this.mBaseActivityManager = mBaseActivityManager;
        mIsLauncherActivity = isLauncherActivity;
    }

    public void setContentAlpha(float alpha) {
        // Makes every top-row task view visible again.
        List<TaskView> taskViews = mVirtualTaskStackViewTop.getTaskViews();
        for (int i = taskViews.size() - 1; i >= 0; i--) {
            taskViews.get(i).setVisibility(View.VISIBLE);
        }
    }

    public void setOverviewStateEnabled(boolean enabled) {
        // The listener state is recomputed right away.
        mOverviewStateEnabled = enabled;
        updateTaskStackListenerState();
    }

    @Override
    public void setVisibility(int visibility) {
        LogUtils.d(TAG, "setVisibility - visiblity: " + getVisibility() + " -> " + visibility + "\n" + Debug.getCallers(5));
        super.setVisibility(visibility);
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
            // For the launcher activity, the global recents-visible flag is updated on the
            // background executor; after a resume in split screen the window orientation is also
            // refreshed.
            if (mIsLauncherActivity) {
                if (mBaseActivityManager.hasBeenResumed() && isInSplitScreenMode()) {
                    resumeAndSplitScreen = true;
                }
                boolean finalResumeAndSplitScreen = resumeAndSplitScreen;
                UiThreadHelper.BACKGROUND_EXECUTOR.execute(new Runnable() {
                    @Override
                    public void run() {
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
            // Showing clears the dim left by a launch animation and sets the global
            // recents-visible flag for the launcher activity.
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
        // Refreshes the shared layout state and asks both rows to lay out again.
        LogUtils.d(TAG, "setup");
        updateTaskLayoutState(mTaskLayoutState, -1);
        mVirtualTaskStackViewTop.requestLayout();
        mVirtualTaskStackViewBottom.requestLayout();
    }

    public void show() {
        // The rows are made visible too, since another path may have hidden them.
        setVisibility(View.VISIBLE);
        mVirtualTaskStackViewTop.setVisibility(View.VISIBLE);
        mVirtualTaskStackViewBottom.setVisibility(View.VISIBLE);
    }

    public void showActionButtons(boolean animate) {
        LogUtils.d(TAG, "showActionButtons: " + animate);
        // Icon scale and row-text alpha are reset first, undoing the scroll fade and the dismiss
        // fade.
        mVirtualNormalIcon.setScaleX(1);
        mVirtualNormalIcon.setScaleY(1);
        mVirtualIcon.setScaleX(1);
        mVirtualIcon.setScaleY(1);
        mEmptyTopView.setAlpha(1.0f);
        mEmptyBottomView.setAlpha(1.0f);
        if (animate) {
            createActionButtonsAnimator(true).start();
        } else {
            // The non-animated path shows only the clean button; the icons keep their current
            // visibility.
            cancelActionButtonsAnimator();
            mCleanTaskContainer.setAlpha(1.0f);
            mCleanTaskContainer.setVisibility(View.VISIBLE);
        }
    }
}
