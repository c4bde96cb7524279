package com.vivo.recents.views;

import static android.content.res.Configuration.ORIENTATION_LANDSCAPE;
import static android.content.res.Configuration.ORIENTATION_PORTRAIT;
import static com.vivo.recents.shared.LauncherCallbackWrapper.LAUNCHER_CALLBACK;
import static com.vivo.recents.util.UiThreadHelper.BACKGROUND_EXECUTOR;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Debug;
import android.os.Handler;
import android.os.Looper;
import android.os.Trace;
import android.os.UserHandle;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.ContextThemeWrapper;
import android.view.Display;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityEvent;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.vivo.recents.AllActivityManger;
import com.vivo.recents.BaseActivityManager;
import com.vivo.recents.Insettable;
import com.vivo.recents.OverviewComponentObserver;
import com.vivo.recents.R;
import com.vivo.recents.SystemUiProxy;
import com.vivo.recents.actions.IRecentsBottomActions;
import com.vivo.recents.actions.RecentsBottomActionsController;
import com.vivo.recents.actions.VLorvoVioWinodwController;
import com.vivo.recents.anim.AnimatorPlaybackController;
import com.vivo.recents.anim.PendingAnimation;
import com.vivo.recents.compat.QuickStepContract;
import com.vivo.recents.compat.WindowManagerWrapper;
import com.vivo.recents.ffpmcollect.FFPMUtils;
import com.vivo.recents.fold.FoldStateManager;
import com.vivo.recents.fold.FoldedStateMonitor;
import com.vivo.recents.recents.landscape.BaseActivityManagerHelper;
import com.vivo.recents.recents.landscape.FixedLandHelper;
import com.vivo.recents.recents.layoutalg.ITaskStackLayoutAlgorithm;
import com.vivo.recents.recents.layoutalg.ScaledTaskLayoutHelper;
import com.vivo.recents.recents.layoutalg.TaskLayoutState;
import com.vivo.recents.recents.layoutalg.TaskStackLayoutAlgorithmFactory;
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
import com.vivo.recents.shared.VivoDisplayHelper;
import com.vivo.recents.shared.gesture.IOverviewInterface;
import com.vivo.recents.shared.model.Task;
import com.vivo.recents.shared.model.ThumbnailData;
import com.vivo.recents.shared.system.SyncRtSurfaceTransactionApplierCompat;
import com.vivo.recents.speedup.SpeedUpServiceProxy;
import com.vivo.recents.splitwindow.VivoSplitStashStateManager;
import com.vivo.recents.system.ActivityManagerWrapper;
import com.vivo.recents.system.TaskStackChangeListener;
import com.vivo.recents.talkback.TalkBackManager;
import com.vivo.recents.util.CustomManager;
import com.vivo.recents.util.Executors;
import com.vivo.recents.util.FontSizeLimitUtils;
import com.vivo.recents.util.LauncherAnimUtils;
import com.vivo.recents.util.LauncherStateHelper;
import com.vivo.recents.util.LogUtils;
import com.vivo.recents.util.RecentsConfigManager;
import com.vivo.recents.util.SysUINavigationMode;
import com.vivo.recents.util.ThemeIconManagerWrapper;
import com.vivo.recents.util.TraceUtils;
import com.vivo.recents.util.UiThreadHelper;
import com.vivo.recents.util.Utilities;
import com.vivo.recents.util.VersionUtils;
import com.vivo.recents.util.ViVoFreeformManagerCompat;
import com.vivo.recents.util.VivoPemStrategyUtils;
import com.vivo.recents.util.VivoUpdateMonitor;
import com.vivo.recents.util.gesture.ServiceHolder;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import lorvovio.LorvoVioWindow;

/**
 * Implements the callbacks of several collaborators: the gesture side drives it through
 * IOverviewInterface, the stack view reports layout and state through IHostInterface and
 * TaskStackViewStateListener, and the fold monitor, bottom actions, theme fillet, navigation mode
 * and settings each notify it of their own changes.
 */
public class RecentsView<T extends Activity> extends FrameLayout implements Insettable,
        RecentsModel.TaskVisualsChangeListener,
        IOverviewInterface,
        TaskThumbnailCache.HighResLoadingState.HighResLoadingStateChangedCallback, IRecentsInterface, TaskStackView.IHostInterface, TaskStackView.TaskStackViewStateListener, FoldedStateMonitor.FoldedStateCallback, IRecentsBottomActions.ActionListener, ThemeIconManagerWrapper.OnSystemFilletChangedListener, SysUINavigationMode.NavigationModeChangeListener, RecentsPreferences.ISettingsRecentsViewModeChanged {
    /**
     * Launch animation length in milliseconds for non-stack layouts; getLaunchTaskDuration returns
     * 600 instead when isStackLayout is true.
     */
    public static final int RECENTS_LAUNCH_DURATION = 336;
    /**
     * Sentinel for "no rotation supplied by the touch"; updateTaskLayoutState then falls back to
     * the display rotation, and mLayoutDisplayRotation uses the same value to mean no override.
     */
    public static final int NONE_TOUCH_ROTATION = -1;
    public static final String CALLER_RECENTS_VIEW = "RecentsView";
    private static final String TAG = "RecentsView";
    private static final boolean DEBUG = false;
    /**
     * Broadcast action the speed-up receiver listens for; a matching broadcast while this view is
     * shown sends the user home unless removeTasks has just suppressed it.
     */
    private static final String SPEED_UP_START_ACTION = "bbk.intent.action.KILL_ALL_APPS_START";
    /**
     * Gesture states in their usual order: IDLE, ATTACHED while the finger drags an app, then
     * DETACHED or ENTER_HOME when leaving, or ENTER_RECENTS and ENTER_RECENTS_COMPLETELY when
     * settling in recents. Each change goes through setGestureState, except resetRecents, which
     * writes IDLE directly.
     */
    private static final int GESTURE_STATE_IDLE = 0;
    private static final int GESTURE_STATE_ATTACHED = 1;
    private static final int GESTURE_STATE_DETACHED = 2;
    private static final int GESTURE_STATE_ENTER_RECENTS = 3;
    private static final int GESTURE_STATE_ENTER_HOME = 4;
    private static final int GESTURE_STATE_ENTER_RECENTS_COMPLETELY = 5;
    private final RecentsModel mModel;
    private final TaskStackChangeListener mTaskStackListener;
    /**
     * Change id returned by the last mModel.getTasks request; reloadIfNeeded passes it to
     * isTaskListValid to decide whether the cached mTasks can be reused. It starts at -1, before
     * any request has been made.
     */
    private int mTaskListChangeId = -1;
    private BaseActivityManager mBaseActivityManager;
    /**
     * One of the three conditions, with window attachment and window visibility, that
     * updateTaskStackListenerState combines into mHandleTaskStackChanges.
     */
    private boolean mOverviewStateEnabled;
    private LorvoVioWindow mVLorvoVioWindow;
    private Context mContext;
    private VLorvoVioWinodwController mLorvoVioWindowController;
    private TaskStackView mTaskStackView;
    private RecentsBottomActionsController mBottomActionsController;
    private TextView mEmptyView;
    /**
     * Unfiltered task list from the model; KillAppManager and the vivo multi-task check use it
     * when removing tasks, so it keeps atomic tasks that mTasks drops.
     */
    private ArrayList<Task> mGoogleTasks = new ArrayList<>();
    /**
     * Tasks actually shown, after applyLoadPlan filters out atomic tasks that
     * shouldIgnoreAtomicTask rejects; removeTask removes entries by key from both lists.
     */
    private ArrayList<Task> mTasks = new ArrayList<>();
    /**
     * Id of the app the gesture started over, or -1 when recents opened from the launcher.
     * setRunningTaskId also sets mIsFromLauncher from it, while onPostLoadTasks and removeTask set
     * it back to -1 directly and leave mIsFromLauncher unchanged.
     */
    private int mRunningTaskId = -1;
    private boolean mIsLauncherActivity;
    private AnimatorSet mActionsAnimator;
    /**
     * When false, task-stack, freeform and thumbnail-change callbacks are ignored; recomputed only
     * by updateTaskStackListenerState.
     */
    private boolean mHandleTaskStackChanges;
    private boolean mAttachReasonMotionPaused;
    /**
     * Read by shouldLoadTaskThumbnail to hold back the thumbnail of the running task while this
     * flag is set.
     */
    private boolean mDeferLoadRunningTaskThumbnail;
    /**
     * Set by onMultiWindowModeChanged; the next attach or onTaskStackUpdated in ATTACHED state
     * consumes it and requests a relayout before the attach animation may start.
     */
    private boolean mHasWindowModeChanged;
    private int mGestureState = GESTURE_STATE_IDLE;
    /**
     * Last bounds reported by updateCurrentTaskBounds; the attach animation is retargeted to them
     * while the gesture stays on the same task.
     */
    private RectF mCurrentTaskBounds = new RectF();
    /**
     * Task the gesture is currently dragging; getNextTaskView, isNeedShowNextTaskInRecents and
     * shouldHideAppWindowSimulator measure positions relative to it.
     */
    private int mCurrentTaskId = -1;
    /**
     * Task whose card is hidden while its live window stands in for it; -1 means none. Cleared by
     * resetRecents and whenever the view stops being visible.
     */
    private int mHideTaskId = -1;
    /**
     * One-shot marker set by showOrHideTask(true, id); isOpenRecentsApp compares against it and
     * then resets it to -1, so a second query returns false.
     */
    private int mShowRecentsTaskId = -1;
    /**
     * Home stack bounds from notifyHomeStackBounds, truncated to ints; reloadTasks empties them
     * when recents opens from the launcher.
     */
    private Rect mHomStackBounds = new Rect();
    private Rect mDisplayRect = new Rect();
    /**
     * Posted with a 1000 ms delay when the list is empty so an empty recents screen leaves by
     * itself; removed again when tasks appear or the user lifts a finger.
     */
    private Runnable mHideEmptyRecentsTask = () -> exitStandardRecents(true);
    private Configuration mConfiguration;
    /**
     * Copy of the previous configuration, diffed in onConfigurationChanged to detect UI mode
     * changes and then overwritten with the new one.
     */
    private Configuration mLastConfiguration;
    /**
     * Live layout state shared with the stack view; mTmpTaskLayoutState is scratch space holding
     * the pre-update snapshot in updateTaskLayoutState and the trial result in
     * getSpaceSizeBetweenTasks.
     */
    private TaskLayoutState mTaskLayoutState;
    private TaskLayoutState mTmpTaskLayoutState;
    /**
     * Set while recents is about to be left after all tasks were cleared.
     */
    private boolean mExitingAfterSpeedUp;
    /**
     * True for 200 ms after removeTasks starts, so the speed-up receiver does not call startHome
     * while removeTasks' own delayed step decides between the running task and home.
     */
    private boolean mShouldNotGoHomeOnSpeedUp;
    /**
     * Callback from attachToCurrentTask, run once with the card count when the attach animation
     * starts and then cleared. While it is set and tasks exist, startHome refuses to run; a forced
     * startHome, a keyguard change, onForceEnterRecents or onEnterStandardRecentsCompletely drop
     * it.
     */
    private Consumer<Integer> mPreparedAction;
    /**
     * Enter animation built in enterStandardRecents; handleOtherTaskToRecentsAnimIfNeed drives it
     * from outside for stack layouts.
     */
    private AnimatorPlaybackController mEnterRecentsAnimation;
    /**
     * Created on first use by exitStandardRecentsProgress and scrubbed by progress;
     * cancelExitRecentsAnim reverses it and the end of the exit-to-home animation discards it.
     */
    private AnimatorPlaybackController mExitProgressAnim;
    /**
     * A 3000 ms ValueAnimator that wraps the whole exit to home; while it is non-null
     * isExitToHomeAnimRunning reports true and touches and repeated startHome calls are refused.
     */
    private Animator mExitToHomeAnim;
    /**
     * Set when attachToCurrentTask cannot animate yet (tasks loading, layout uninitialized or
     * window mode changed); onLayoutCompleted or onTaskStackUpdated starts the attach animation
     * and clears it.
     */
    private boolean mWaitingStartAttachAnimation;
    private boolean mIsFromLauncher;
    /**
     * Blocks a second clean-all while one is running; cleared by the delayed step of removeTasks,
     * by attach and whenever the view is hidden.
     */
    private boolean mIsCleaningTasks;
    /**
     * True from a full reload request until onPostLoadTasks applies the list; while set, the empty
     * view is not evaluated and task views are kept invisible after layout.
     */
    private boolean mIsLoadingTasks;
    /**
     * Rotation reported with the home stack bounds; when it is set and differs from the current
     * display rotation, updateTaskLayoutState uses it instead.
     */
    private int mLayoutDisplayRotation;
    /**
     * Alpha 0 to 255 of the black wash drawn over the children in dispatchDraw; 0 draws nothing.
     */
    private int mDimAlpha;
    /**
     * A new freeform window only triggers a full reload when it involves a task that is part of a
     * shown pair task and recents is fully visible.
     */
    private ViVoFreeformManagerCompat.FreeformCallback mFreeformCallback = new ViVoFreeformManagerCompat.FreeformCallback() {
        @Override
        public void onFreeformAdded(boolean withAnim, int startTaskId) {
            if (mHandleTaskStackChanges && isFullyVisible()) {
                reloadTasksIfPairTaskChanged(startTaskId);
            }
        }
    };
    /**
     * Recomputes the locked flag for every task in the stack and in mTasks, skipping pair tasks
     * and tasks with no package name or a user id of -1; the model is invalidated first so the
     * next reload fetches fresh data.
     */
    private WhiteListHelper.Callback mWhiteListCallback = new WhiteListHelper.Callback() {
        @Override
        public void onWhiteListChanged() {
            LogUtils.d(TAG, "onWhiteListChanged");
            TaskStack stack = mTaskStackView.getStack();
            ArrayList<Task> allTasks = new ArrayList(stack.getTasks());
            allTasks.addAll(mTasks);
            mModel.invalidateTasks();
            allTasks.forEach(task -> {
                String pkgName = TaskUtils.getPackageName(task);
                int userId = TaskUtils.getUserId(task);
                if (TaskUtils.isPairTask(task) || TextUtils.isEmpty(pkgName) || userId == -1) {
                    return;
                }
                task.ext.setIsVivoLocked(WhiteListHelper.getInstance(getContext(), false).isPkgProtected(pkgName, userId));
            });
        }
    };
    /**
     * Exported receiver registered in onAttachedToWindow; goes home with animation when the
     * speed-up action arrives while this view is shown.
     */
    private BroadcastReceiver mSpeedUpReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            if (SPEED_UP_START_ACTION.equals(intent.getAction()) && isShown()) {
                if (!mShouldNotGoHomeOnSpeedUp) {
                    startHome(true);
                }
            }
        }
    };
    private RecentsAnimation mRecentsAnimation;
    private boolean mIsRecentsOptEnabled;
    private ScaledTaskLayoutHelper mTaskLayoutHelper;
    /**
     * Main-thread handler for the deferred overview-disable and detach runnables;
     * onActivityDestroy removes everything queued on it.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * Corner rounding progress reported during the gesture; RecentsAnimation.updateTaskView reads
     * it when a hidden card is shown again in ENTER_RECENTS.
     */
    private float mCornerProgress = 1.0f;
    private PendingAnimation mLaunchTaskAnim;
    /**
     * Trigger whose last decrement ends a layout-mode switch; doChangeLayoutMode clears the end
     * runnables of a previous trigger before replacing it.
     */
    private ReferenceCountedTrigger mSwitchLayoutModeTrigger;
    private AppWindowSimulator mAppWindowSimulator;
    /**
     * Last folded state seen by onFoldedStateChanged; -1 means no state has arrived yet, which
     * forces the full reset on the first call.
     */
    private int mCurrentFoldedState = -1;
    private Runnable mLayoutInitTimeOutRecordRunnable = FFPMUtils::recordOpenRecentsLayoutUninitialized;
    /**
     * While true in stack layout, getChildDrawingOrder reverses the children's draw order.
     */
    private boolean mIsLaunchTaskAnimRunning = false;
    /**
     * Posted 6 s after the view hides outside the separate recents activity; turns off task-stack
     * handling until reloadTasks removes it and enables it again.
     */
    private Runnable mDisableOverviewStateTask = () -> setOverviewStateEnabled(false);
    private SyncRtSurfaceTransactionApplierCompat mSyncTransactionApplier;

    public RecentsView(Context context) {
        this(context, null);
    }

    public RecentsView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Order matters: the layout state must be computed before the TaskStackView is built, because
     * the stack view's constructor gets the stack-or-normal algorithm choice from it.
     */
    public RecentsView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        setWillNotDraw(false);
        // Two independent copies are taken so later diffs compare against a snapshot rather than
        // the live resources object.
        mConfiguration = new Configuration(getResources().getConfiguration());
        mLastConfiguration = new Configuration(getResources().getConfiguration());
        mModel = RecentsModel.INSTANCE.get(context);
        mTaskLayoutState = new TaskLayoutState();
        mTaskLayoutState.setLayoutMode(RecentsPreferences.getInstance(context).getLayoutMode());
        mTmpTaskLayoutState = new TaskLayoutState();
        // Passes -1 as touch rotation, so the initial layout is derived from the display rotation
        // alone.
        updateTaskLayoutState(mTaskLayoutState, -1);
        // The algorithm type is fixed here from the saved mode; later mode changes reach the stack
        // view through onLayoutModeChanged.
        mTaskStackView = new TaskStackView(context, mTaskLayoutState.isLayoutStack(), mTaskLayoutState.isLayoutStack() ? TaskStackLayoutAlgorithmFactory.AlgorithmType.STACK : TaskStackLayoutAlgorithmFactory.AlgorithmType.NORMAL);
        addView(mTaskStackView);
        mDisplayRect = getDisplayRect();
        mTaskStackView.setDisplayRect(mDisplayRect);
        mTaskStackView.setTaskLayoutState(mTaskLayoutState);
        mTaskStackView.setStateListener(this);
        mTaskStackView.setHostInterface(this);
        mBottomActionsController = new RecentsBottomActionsController(this);

        mLorvoVioWindowController = new VLorvoVioWinodwController(mContext);
        setClickable(true);
        setFocusable(true);
        mTaskStackListener = new TaskStackChangeListener() {
            // Only forwards to the base listener; moving a task to front causes no reload here.
            public void onTaskMovedToFront(ActivityManager.RunningTaskInfo taskInfo) {
                super.onTaskMovedToFront(taskInfo);
            }

            // A removed task only matters when it belongs to a shown pair task and recents is
            // fully visible; other removals are left to the stack view.
            public void onTaskRemoved(int taskId) {
                super.onTaskRemoved(taskId);
                if (mHandleTaskStackChanges && isFullyVisible()) {
                    reloadTasksIfPairTaskChanged(taskId);
                }
            }

            // Reloads only the task list (justLoadTask true), after the launcher's open animation.
            // On U14 and later it also requires recents to be fully visible.
            public void onTaskStackChanged() {
                super.onTaskStackChanged();
                if (!mHandleTaskStackChanges) {
                    return;
                }
                if (Utilities.ANDROID_VERSION.isAtLeastU14() && !isFullyVisible()) {
                    LogUtils.i(TAG, "task stack changed return!");
                    return;
                }
                LAUNCHER_CALLBACK.runTaskAfterLauncherOpenAnimation(new Runnable() {
                    @Override
                    public void run() {
                        reloadIfNeeded(true);
                    }
                });
            }
        };
        // RecentsAnimation works on the same stack view and actions controller, so the animations
        // it builds move the cards this view lays out.
        mRecentsAnimation = new RecentsAnimation(context, this, mTaskStackView, mBottomActionsController);
        mTaskLayoutHelper = new ScaledTaskLayoutHelper();
        // Required for the getChildDrawingOrder override to be consulted at all.
        setChildrenDrawingOrderEnabled(true);
    }

    /**
     * Unwraps ContextThemeWrapper layers until an Activity is found; any other context type,
     * including other ContextWrapper kinds, throws IllegalArgumentException.
     */
    public static <T extends Activity> T fromContext(Context context) {
        if (context instanceof Activity) {
            return (T) context;
        } else if (context instanceof ContextThemeWrapper) {
            return fromContext(((ContextWrapper) context).getBaseContext());
        }
        throw new IllegalArgumentException("Cannot find BaseActivity in parent tree");
    }

    /**
     * Both ids must be set; then the task matches when its id equals hideTaskId or when
     * TaskUtils.isBelongToTask relates it to hideTaskId. For example taskId 12 with hideTaskId -1
     * is never hidden.
     */
    public static boolean isHideTask(Task task, int taskId, int hideTaskId) {
        if (taskId != -1 && hideTaskId != -1) {
            if (taskId == hideTaskId) {
                return true;
            }
            if (TaskUtils.isBelongToTask(task, hideTaskId)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Compares plain ids only; the Task overload below also matches tasks that
     * TaskUtils.isBelongToTask relates to the hidden id.
     */
    public boolean isHideTask(int taskId) {
        return mHideTaskId != -1 && mHideTaskId == taskId;
    }

    public boolean isHideTask(Task task) {
        return TaskUtils.isBelongToTask(task, mHideTaskId);
    }

    /**
     * Used only to make log lines readable.
     */
    private static String gestureStateToString(int state) {
        switch (state) {
            case GESTURE_STATE_IDLE:
                return "IDLE";
            case GESTURE_STATE_ATTACHED:
                return "ATTACHED";
            case GESTURE_STATE_DETACHED:
                return "DETACHED";
            case GESTURE_STATE_ENTER_RECENTS:
                return "ENTER_RECENTS";
            case GESTURE_STATE_ENTER_HOME:
                return "ENTER_HOME";
            default:
                return "unknown state: " + state;
        }
    }

    // toggles between the grid layout mode (4) and the page layout mode (0)
    private static int getNextLayoutMode(int oldLayoutMode) {
        return oldLayoutMode == 4 ? 0 : 4;
    }

    /**
     * Without an activity manager the resource configuration decides; with one, only display
     * rotation 0 counts as portrait, so 90, 180 and 270 all give landscape.
     */
    private int getOrientation() {
        return mBaseActivityManager == null ? mContext.getResources().getConfiguration().orientation : (mBaseActivityManager.getActivity().getWindowManager().getDefaultDisplay().getRotation() == 0) ? ORIENTATION_PORTRAIT : ORIENTATION_LANDSCAPE;
    }

    private Animator dismissBlurView(boolean animate) {
        return dismissBlurView(animate, 333);
    }

    /**
     * Delegates to the launcher callback; the private overload above uses 333 ms.
     */
    public Animator dismissBlurView(boolean animate, int duration) {
        return LAUNCHER_CALLBACK.dismissBlurView(animate, duration);
    }

    private void cancelAttachAnimations() {
        mRecentsAnimation.cancelAttachAnimations();
    }

    private void cancelDetachAnimations() {
        mRecentsAnimation.cancelDetachAnimations();
    }

    /**
     * Does nothing when navigation keys are off or recents runs in its own activity. Entering
     * recents with a vertical card layout, or in multi-window with a landscape activity, paints
     * the launcher window's navigation bar with a fixed color; otherwise, and on exit unless
     * all-apps is showing, the launcher's own bar style is restored.
     */
    private void changeNavigationBarColor(boolean enterRecents) {
        if (!VivoUpdateMonitor.getInstance(mContext).isNavKeyOn()) {
            return;
        }
        if (mBaseActivityManager.isRecentsActivity()) {
            return;
        }
        Activity launcherActivity = AllActivityManger.getInstance().getLauncherActivity();
        if (enterRecents) {
            boolean isLayoutV = !mTaskLayoutState.isLayoutHorizontal();
            boolean isMultiWindowLandscape = mTaskLayoutState.isMultiWindow() && !mTaskLayoutState.isActivityPortrait();
            LogUtils.d(TAG, "changeNavigationBarColor - isLayoutV: " + isLayoutV + ", isMultiWindowLandscape: " + isMultiWindowLandscape);
            if (isLayoutV || isMultiWindowLandscape) {
                Window window = launcherActivity.getWindow();
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                RecentsConfigManager.getInstance().updateLauncherNavigationBarColor(window, 0x2F000000);
                return;
            }
            LAUNCHER_CALLBACK.changeNavigationBarColor(launcherActivity, LAUNCHER_CALLBACK.isNavBarWhiteStyle(), TAG + "1");
        } else {
            if (LauncherStateHelper.isAllAppState()) {
                return;
            }
            LAUNCHER_CALLBACK.changeNavigationBarColor(launcherActivity, LAUNCHER_CALLBACK.isNavBarWhiteStyle(), TAG + "3");
        }
    }

    /**
     * Only for the launcher activity outside split screen. When either the configuration or the
     * measured size looks landscape (for example measured 2400 x 1080), the cached window size is
     * dropped so the next layout measures again.
     */
    private void clearCachedWindowSize() {
        if (mIsLauncherActivity && !isInSplitScreenMode()) {
            boolean isConfigLand = getOrientation() != ORIENTATION_PORTRAIT;
            boolean isSizeLand = getMeasuredWidth() > getMeasuredHeight();
            if (isConfigLand || isSizeLand) {
                LogUtils.i(TAG, "clearCachedWindowSize - isConfigLand: " + isConfigLand + ", isSizeLand: " + isSizeLand);
                mTaskStackView.getTaskStackLayoutAlgorithm().clearCachedWindowSize();
                mTaskStackView.requestLayout();
            }
        }
    }

    /**
     * Builds a 400 ms linear slide along the layout's main axis of 10% of getWindowWidth. Example:
     * horizontal layout, LTR, width 1080 gives +108 px on X; RTL gives -108. A vertical layout at
     * ROTATION_270 flips the sign once more and moves along Y.
     */
    private AnimatorPlaybackController createExitProgressAnim() {
        boolean isLayoutV = !mTaskLayoutState.isLayoutHorizontal();
        int direction = mTaskLayoutState.isRtl() ? -1 : 1;
        if (isLayoutV && mTaskLayoutState.getDisplayRotation() == Surface.ROTATION_270) {
            direction = direction * -1;
        }
        float translation = getWindowWidth() * 0.1f * direction;
        Animator anim = ObjectAnimator.ofFloat(mTaskStackView,
                isLayoutV ? LauncherAnimUtils.VIEW_TRANSLATE_Y : LauncherAnimUtils.VIEW_TRANSLATE_X, translation);
        anim.setInterpolator(new LinearInterpolator());
        AnimatorSet set = new AnimatorSet();
        set.play(anim);
        return AnimatorPlaybackController.wrap(set, 400);
    }

    /**
     * Any earlier pending disable is removed first, so only the latest hide starts the 6 s
     * countdown; the separate recents activity never schedules it.
     */
    private void deferDisableOverviewState() {
        mHandler.removeCallbacks(mDisableOverviewStateTask);
        if (!mBaseActivityManager.isRecentsActivity()) {
            mHandler.postDelayed(mDisableOverviewStateTask, 6000);
        }
    }

    /**
     * The waiting flag is read and cleared in one step; if the attach animation never started,
     * there is nothing to reverse, so no detach animation runs.
     */
    private void detachFromCurrentTaskForHighPerformance() {
        boolean waitingStartAttachAnimation = mWaitingStartAttachAnimation;
        mWaitingStartAttachAnimation = false;
        // no detach animation while the attach animation is still waiting to start
        if (!waitingStartAttachAnimation) {
            ReferenceCountedTrigger trigger = new ReferenceCountedTrigger();
            // Runs when every part of the detach animation has finished, and resets recents only
            // if the gesture has gone home in the meantime.
            trigger.addLastDecrementRunnable(() -> {
                if (mGestureState == GESTURE_STATE_ENTER_HOME) {
                    resetRecents(false);
                    LAUNCHER_CALLBACK.showStatusBar();
                }
            });
            mRecentsAnimation.startDetachAnimation(trigger);
        }
    }

    /**
     * The home reset is scheduled in two ways and removeCallbacks keeps only the latest: when the
     * grade-2 animation reports its duration it is posted duration + 33 ms later (250 gives 283
     * ms), and when the trigger completes it is posted at once, replacing the delayed copy.
     */
    private void detachFromCurrentTaskForLowPerformance() {
        final Runnable enterHomeRunnable = () -> {
            LogUtils.d(TAG, "detachFromCurrentTaskForLowPerformance - gestureState: " + gestureStateToString(mGestureState));
            if (mGestureState == GESTURE_STATE_ENTER_HOME) {
                resetRecents(false);
                LAUNCHER_CALLBACK.showStatusBar();
            }
        };
        ReferenceCountedTrigger trigger = new ReferenceCountedTrigger();
        trigger.addLastDecrementRunnable(() -> {
            mHandler.removeCallbacks(enterHomeRunnable);
            mHandler.post(enterHomeRunnable);
        });
        mRecentsAnimation.startDetachAnimationGrade2(duration -> {
            mHandler.removeCallbacks(enterHomeRunnable);
            mHandler.postDelayed(enterHomeRunnable, duration + 33);
        }, trigger);
    }

    /**
     * The animated path hides the view only when the 200 ms fade ends; the immediate path sets
     * alpha and visibility together.
     */
    private void dismissEmptyView(boolean animate) {
        if (animate) {
            mEmptyView.animate().alpha(0).setDuration(200).withEndAction(() -> mEmptyView.setVisibility(GONE)).start();
        } else {
            mEmptyView.setAlpha(0);
            mEmptyView.setVisibility(GONE);
        }
    }

    private void ensurePageLayoutMode() {
        mTaskLayoutState.setLayoutPage(true);
    }

    /**
     * Stops any running dismiss and scroll so the stack is still when
     * createAllTasksDismissAnimation collects its tasks. The model is invalidated so the next
     * reload fetches a fresh list.
     */
    private void handleClickCleanTasks() {
        if (mIsCleaningTasks) {
            LogUtils.i(TAG, "handleClickCleanTasks - is cleaning, return");
            return;
        }
        LogUtils.d(TAG, "handleClickCleanTasks");
        mTaskStackView.forcestopDismissAnimation();
        mTaskStackView.getScroller().abortAnimation();
        mIsCleaningTasks = true;
        dismissAllTasks();
        RecentsModel.INSTANCE.get(mContext).invalidateTasks();
        RecentsReportHelper.getInstance(mContext).reportClickCleanAll(mIsFromLauncher);
    }

    /**
     * Used by onLayoutCompleted while a load is still running, so stale cards are not seen before
     * the new list arrives.
     */
    private void hideTaskViews() {
        for (TaskView tv : mTaskStackView.getTaskViews()) {
            tv.setVisibility(INVISIBLE);
        }
    }

    private boolean isInMultiWindowMode() {
        return VivoSplitStashStateManager.getInstance().isInSplitStashState();
    }

    /**
     * Initialization is checked against the live layout state, so changing that state can make a
     * previously laid-out algorithm report uninitialized again.
     */
    private boolean isLayoutAlgorithmInitialized() {
        return mTaskStackView.getTaskStackLayoutAlgorithm().isInitialized(mTaskLayoutState);
    }

    /**
     * Rotations 0 and 2 (ROTATION_180) count as portrait; the stack view's layout rotation takes
     * precedence over the display's when the stack view exists.
     */
    private boolean isPortrait() {
        int rotation = mTaskStackView != null ? mTaskStackView.getLayoutRotation() : VivoDisplayHelper.get(mContext).getDisplayRotaion();
        return rotation == 0 || rotation == 2;
    }

    /**
     * Pads always allow rotation. In the launcher activity it requires an open foldable or split
     * stash state; elsewhere it requires the separate recents activity, and false is returned
     * before a manager is set.
     */
    private boolean isRotationSupportedByActivity() {
        if (VersionUtils.isPad()) {
            return true;
        }
        if (mIsLauncherActivity) {
            FoldedStateMonitor instance = FoldedStateMonitor.getInstance(mContext);
            if (instance.isFoldableOpenState()) {
                return true;
            }
            return isInMultiWindowMode();
        }
        if (mBaseActivityManager == null) {
            return false;
        }
        return mBaseActivityManager.isRecentsActivity();
    }

    /**
     * After 200 ms the first card receives a hover-enter event so accessibility focus starts on
     * it; an empty stack or a missing view sends nothing.
     */
    private void onEnterRecentsForAccessibility() {
        final ArrayList<Task> tasks = mTaskStackView.getStack().getTasks();
        if (!tasks.isEmpty()) {
            final Task task = tasks.get(0);
            final TaskView taskView = mTaskStackView.getChildViewForTask(task);
            if (taskView != null) {
                taskView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        taskView.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_HOVER_ENTER);
                    }
                }, 200);
            }
        }
    }

    /**
     * When recents was opened over an app but no loaded task has that id and no pair task exists,
     * the running id falls back to -1. Example: running id 42 with tasks 10 and 11 and no pairs
     * resets to -1. With justLoadTask only this check runs; the loading flag and the stack view
     * stay untouched.
     */
    private void onPostLoadTasks(boolean justLoadTask) {
        LogUtils.d(TAG, "onPostLoadTasks - justLoadTask: " + justLoadTask);
        boolean isFromLauncher = mRunningTaskId == -1;
        // Any pair task counts, even one unrelated to the running id.
        boolean filled = mTasks.stream().filter(task -> task.key.id == mRunningTaskId || TaskUtils.isPairTask(task)).count() != 0;
        if (!isFromLauncher && !filled) {
            LogUtils.d(TAG, "onPostLoadTasks: set from launcher: " + mRunningTaskId);
            mRunningTaskId = -1;
        }
        if (!justLoadTask) {
            mIsLoadingTasks = false;
            showEmptyViewIfNeeded();
            mTaskStackView.setTasks(mTasks, true, false);
        }
    }

    /**
     * Finishes a leftover launch animation and clears transforms that a previous exit or launch
     * may have left, so the attach animation starts from an identity transform.
     */
    private void prepareAttachToCurrentTask() {
        if (mLaunchTaskAnim != null) {
            mLaunchTaskAnim.finish(true);
            mLaunchTaskAnim = null;
        }
        mTaskStackView.reset();
        setTranslationX(0);
        setTranslationY(0);
        setScaleX(1);
        setScaleY(1);
        setAlpha(1);
    }

    private void relayoutBottomActions() {
        mBottomActionsController.relayout();
    }

    /**
     * Scans mTasks for a pair task that TaskUtils.isBelongToTask relates to the changed id and, on
     * the first match, requests a full reload (justLoadTask false).
     */
    private void reloadTasksIfPairTaskChanged(final int changedTaskId) {
        boolean reload = false;
        if (mTasks != null) {
            for (int i = 0; i < mTasks.size(); i++) {
                Task task = mTasks.get(i);
                if (TaskUtils.isPairTask(task) && TaskUtils.isBelongToTask(task, changedTaskId)) {
                    reload = true;
                    break;
                }
            }
        }
        LogUtils.d(TAG, "reloadTasksIfPairTaskChanged - reload: " + reload);
        if (reload) {
            reloadIfNeeded(false);
        }
    }

    /**
     * Removal order: hide the tip window, suppress the speed-up receiver for 200 ms, ask the shell
     * to remove tasks that also appear in the multi-task set, start the speed-up service (passing
     * the running task unless opened from the launcher), remove the tasks from the stack, and
     * after 200 ms return to the running task or go home.
     */
    private void removeTasks(ArrayList<Task> tasks) {
        LogUtils.d(TAG, "removeTasks: " + tasks.size());
        mLorvoVioWindowController.hide();
        mShouldNotGoHomeOnSpeedUp = true;
        postDelayed(() -> mShouldNotGoHomeOnSpeedUp = false, 200);
        for (Task task : tasks) {
            if (VersionUtils.isSupportVivoMultiTasks() && KillAppManager.INSTANCE.get(mContext).containsSameTaskInVivoMultiTask(task, mGoogleTasks)) {
                LogUtils.i(TAG, "createAllTasksDismissAnimation -- task: " + task.key.id + " is in VivoMultiTask,so call shell remove order");
                SystemUiProxy.INSTANCE.get(mContext).removeSingleTaskForVivoMultiTask(task.key.id);
            }
        }
        SpeedUpServiceProxy.start(mContext, mIsFromLauncher ? null : mTaskStackView.findTaskWithId(mRunningTaskId));
        TaskStack stack = mTaskStackView.getStack();
        for (Task task : tasks) {
            stack.removeTask(task, null, true);
        }
        // Kept true only for the same 200 ms window; the delayed step also releases
        // mIsCleaningTasks so another clean-all can run.
        mExitingAfterSpeedUp = true;
        postDelayed(() -> {
            mExitingAfterSpeedUp = false;
            mIsCleaningTasks = false;
            LogUtils.d(TAG, "mIsFromLauncher: " + mIsFromLauncher + ", mRunningTaskId: " + mRunningTaskId);
            if (!mIsFromLauncher && mRunningTaskId != -1) {
                showRunningTask(mRunningTaskId);
            } else {
                startHome(true);
            }
        }, 200);
    }

    /**
     * The end action finishes the PendingAnimation as successful, which fires its end listeners,
     * for clean-all the one that calls removeTasks.
     */
    private void runDismissAnimation(final PendingAnimation pa) {
        final AnimatorPlaybackController controller = pa.createPlaybackController();
        controller.dispatchOnStart();
        controller.setEndAction(() -> pa.finish(true));
        controller.getAnimationPlayer().setInterpolator(Interpolators.FAST_OUT_SLOW_IN);
        controller.start();
    }

    private void setGestureState(int gestureState) {
        int previousState = mGestureState;
        mGestureState = gestureState;
        LogUtils.d(TAG, "setGestureState - from: " + gestureStateToString(previousState) + " to : " + gestureStateToString(mGestureState));
    }

    /**
     * Only atomic tasks can be dropped, and only when the fold monitor reports state 1 or TalkBack
     * is on; the local flag is named for TalkBack but covers both cases.
     */
    private boolean shouldIgnoreAtomicTask(Task task) {
        boolean isTalkbackEnabled = false;
        if (!TaskUtils.isAtomicTask(task)) {
            return false;
        }
        FoldStateManager foldStateManager = FoldStateManager.getInstance();
        if (foldStateManager.getFoldedMonitorState() == 1) {
            isTalkbackEnabled = true;
        } else if (TalkBackManager.getInstance().isTalkbackEnabled()) {
            isTalkbackEnabled = true;
        }
        LogUtils.i(TAG, "shouldFilterTask,shouldIgnoreAtomicTask = " + isTalkbackEnabled);
        return isTalkbackEnabled;
    }

    /**
     * The blur belongs to the launcher, so it is shown only when home and overview are the same
     * component.
     */
    private void showBlurView() {
        if (!(OverviewComponentObserver.get(mContext).isHomeAndOverviewSame())) {
            LogUtils.d(TAG, "showBlurView not in launcher, return");
            return;
        }
        LAUNCHER_CALLBACK.showBlurView(mIsFromLauncher);
    }

    /**
     * The animated path starts from alpha 0 so the 200 ms fade always runs in full; with
     * navigation keys on the empty message is also spoken.
     */
    private void showEmptyView(boolean anim) {
        LogUtils.d(TAG, "showEmptyView - anim: " + anim);
        if (anim) {
            mEmptyView.setAlpha(0);
            mEmptyView.setVisibility(VISIBLE);
            mEmptyView.animate().setDuration(200).alpha(1).start();
        } else {
            mEmptyView.setVisibility(VISIBLE);
            mEmptyView.setAlpha(1);
        }
        if (VivoUpdateMonitor.getInstance(mContext).isNavKeyOn()) {
            TalkBackManager.getInstance().speech(mContext.getString(R.string.vivo_recents_empty_message));
        }
    }

    /**
     * Skipped while loading, since mTasks may still be stale. With no tasks the empty view shows,
     * the action buttons hide and an auto-exit is scheduled after 1000 ms, except in the separate
     * recents activity unless the home class is a virtual system. With tasks, buttons are shown
     * here only in the recents activity outside multi-window.
     */
    private void showEmptyViewIfNeeded() {
        if (mIsLoadingTasks) {
            return;
        }
        if (mTasks.isEmpty()) {
            showEmptyView(true);
            mEmptyView.setVisibility(VISIBLE);
            removeCallbacks(mHideEmptyRecentsTask);
            if (!mBaseActivityManager.isRecentsActivity() || VirtualSystemHelper.getInstance(mContext).isVirtualSystem(OverviewComponentObserver.get(mContext).getHomeIntentClassName())) {
                postDelayed(mHideEmptyRecentsTask, 1000);
            }
            dismissActionButtons(false);
        } else {
            if (mBaseActivityManager.isRecentsActivity() && !isInMultiWindowMode()) {
                showActionButtons(true);
            }
            removeCallbacks(mHideEmptyRecentsTask);
            mEmptyView.setVisibility(GONE);
        }
    }

    /**
     * Picks the full attach animation at animation level 1 or lower and the grade-2 one otherwise,
     * then runs mPreparedAction once with the current card count.
     */
    private void startAttachAnimation(String callFrom) {
        Trace.traceBegin(8L, "startAttachAnimation");
        LogUtils.d(TAG, "startAttachAnimation - caller: " + callFrom);
        if (QuickStepContract.isAtMostAnimationLevel1()) {
            mRecentsAnimation.startAttachAnimation();
        } else {
            mRecentsAnimation.startAttachAnimationGrade2();
        }
        if (mPreparedAction != null) {
            int tasksCount = mTaskStackView.getTaskCount();
            mPreparedAction.accept(tasksCount);
            mPreparedAction = null;
        }
        Trace.traceEnd(8L);
    }

    /**
     * Snapshots the old state, rewrites outState and returns whether isLayoutChanged sees a
     * difference. Example without activity rotation: portrait activity and touchRotation 90 gives
     * a vertical layout at rotation 90; touchRotation -1 with display rotation 0 gives a
     * horizontal layout at rotation 0.
     */
    private boolean updateTaskLayoutState(TaskLayoutState outState, int touchRotation) {
        mTmpTaskLayoutState.copy(outState);
        outState.setRtl(RecentsUtils.isRtl(mContext));
        int launcherOrienation = getOrientation();
        int displayRotation = VivoDisplayHelper.get(mContext).getDisplayRotaion();
        // A rotation reported with the home stack bounds wins over the live display rotation while
        // it is set.
        if (mLayoutDisplayRotation != NONE_TOUCH_ROTATION && mLayoutDisplayRotation != displayRotation) {
            LogUtils.w(TAG, "force set displayRotation: " + displayRotation + ", layoutDisplayRotation: " + mLayoutDisplayRotation);
            displayRotation = mLayoutDisplayRotation;
        }
        LogUtils.d(TAG, "updateTaskLayoutState - launcherOrientation: " + launcherOrienation + ", displayRotation: " + displayRotation + '\n' + Debug.getCallers(5));
        // With rotation supported: portrait launcher on display 0 gives horizontal (false ==
        // false); portrait launcher on display 90 gives vertical at 90; any landscape launcher
        // ends horizontal at ROTATION_0.
        if (isRotationSupportedByActivity()) {
            boolean isLauncherLandscape = launcherOrienation != ORIENTATION_PORTRAIT;
            boolean isDisplayLandscape = (displayRotation == Surface.ROTATION_90 || displayRotation == Surface.ROTATION_270);
            outState.setActivityPortrait(!isLauncherLandscape);
            outState.setLayoutHorizontal(isDisplayLandscape == isLauncherLandscape);
            outState.setDisplayRotation(displayRotation);
            if (isLauncherLandscape) {
                outState.setLayoutHorizontal(true);
                outState.setDisplayRotation(Surface.ROTATION_0);
            }
        } else {
            if (launcherOrienation != ORIENTATION_PORTRAIT) {
                LogUtils.e(TAG, "activity rotation not supported, but orientation is not portrait");
            }
            boolean isLauncherPortrait = launcherOrienation == ORIENTATION_PORTRAIT;
            outState.setActivityPortrait(isLauncherPortrait);
            boolean displayLandscape = (touchRotation == NONE_TOUCH_ROTATION) ? (displayRotation == Surface.ROTATION_90 || displayRotation == Surface.ROTATION_270) : (touchRotation == Surface.ROTATION_90 || touchRotation == Surface.ROTATION_270);
            if (displayLandscape && outState.isActivityPortrait()) {
                outState.setLayoutHorizontal(false);
                outState.setDisplayRotation(touchRotation == NONE_TOUCH_ROTATION ? displayRotation : touchRotation);
            } else {
                outState.setLayoutHorizontal(true);
                outState.setDisplayRotation(Surface.ROTATION_0);
            }
        }
        boolean diff = mTmpTaskLayoutState.isLayoutChanged(outState);
        if (diff) {
            LogUtils.d(TAG, "updateTaskLayoutState - from: " + mTmpTaskLayoutState + " to: " + outState);
        }
        return diff;
    }

    /**
     * Task-stack callbacks are handled only while overview is enabled, the view is attached and
     * its window is visible; each of the three inputs calls back here when it changes.
     */
    private void updateTaskStackListenerState() {
        boolean handleTaskStackChanges = mOverviewStateEnabled && isAttachedToWindow() && getWindowVisibility() == VISIBLE;
        if (handleTaskStackChanges != mHandleTaskStackChanges) {
            mHandleTaskStackChanges = handleTaskStackChanges;
        }
    }

    @Override
    public void offset(Rect outDst) {
        // With the optimized layout off, the rectangle is left as given.
        if (!isRecentsOptEnabled()) {
            return;
        }
        mTaskLayoutHelper.offset(outDst);
    }

    public void offset(float[] points) {
        if (!isRecentsOptEnabled()) {
            return;
        }
        mTaskLayoutHelper.offset(points);
    }

    @Override
    public void offset(int[] points) {
        if (!isRecentsOptEnabled()) {
            return;
        }
        mTaskLayoutHelper.offset(points);
    }

    /**
     * The no-argument form always performs a full reload, including pushing the list into the
     * stack view.
     */
    public void reloadIfNeeded() {
        reloadIfNeeded(false);
    }

    @Override
    public void showRunningTask() {
        mTaskStackView.showTask(mRunningTaskId);
    }

    @Override
    public void showRunningTask(int taskId) {
        mTaskStackView.showTask(taskId);
    }

    @Override
    public void adjustOnLayoutTaskView(Rect childrenOutBounds) {
        if (!isRecentsOptEnabled()) {
            return;
        }
        mTaskLayoutHelper.layoutTaskView(childrenOutBounds);
    }

    @Override
    public void adjustWindowSize(Rect windowSize) {
        if (!isRecentsOptEnabled()) {
            return;
        }
        mTaskLayoutHelper.setWindowSize(windowSize);
    }

    /**
     * Runs from the model's load callback. The full list is kept for task-removal bookkeeping
     * while mTasks receives the filtered copy.
     */
    public void applyLoadPlan(@NonNull ArrayList<Task> googleTasks, ArrayList<Task> tasks, boolean justLoadTask) {
        mGoogleTasks = googleTasks;
        mTasks = tasks.stream()
                .filter(task -> !shouldIgnoreAtomicTask(task))
                .collect(Collectors.toCollection(ArrayList::new));
        onPostLoadTasks(justLoadTask);
    }

    @Override
    public void attachToCurrentTask(int currentTaskId, boolean reasonMotionPaused, Consumer<Integer> preparedAction, int touchRotation) {
        LogUtils.d(TAG, "IOverviewInterface-attachToCurrentTask - currentTaskId: " + currentTaskId
                + ", isLoadingTasks: " + mIsLoadingTasks +
                ", reasonMotionPaused: " + reasonMotionPaused
                + ", touchRotation: " + touchRotation);
        forceEndExitToHomeAnim();
        // At animation level 1 or lower the attach follows the gesture, which needs page mode, so
        // non-stack layouts are forced into it. Otherwise the mode saved in preferences is applied.
        if (!QuickStepContract.isAtMostAnimationLevel1() || isStackLayout()) {
            int layoutMode = RecentsPreferences.getInstance(mContext).getLayoutMode();
            mTaskLayoutState.setLayoutMode(layoutMode);
        } else {
            ensurePageLayoutMode();
        }
        updateTaskLayoutState(mTaskLayoutState, touchRotation);
        mTaskStackView.measureAndLayoutAllTaskViews();
        relayoutBottomActions();
        changeNavigationBarColor(true);
        // Computed before the state change so repeated attach calls within one gesture can be told
        // apart from the first.
        boolean isFirstAttach = mGestureState != GESTURE_STATE_ATTACHED;
        setGestureState(GESTURE_STATE_ATTACHED);
        mCurrentTaskId = currentTaskId;
        mAttachReasonMotionPaused = reasonMotionPaused;
        mPreparedAction = preparedAction;
        prepareAttachToCurrentTask();
        setVisibility(View.VISIBLE);
        showBlurView();
        showEmptyViewIfNeeded();
        dismissActionButtons(false);
        mIsCleaningTasks = false;
        // Forces a real layout pass so onLayoutCompleted fires and can pick up a deferred attach
        // animation.
        if (!isLayoutAlgorithmInitialized()) {
            mTaskStackView.requestLayout();
            mTaskStackView.forceLayout();
        }
        if (mIsLoadingTasks) {
            mWaitingStartAttachAnimation = true;
            return;
        }
        if (!isLayoutAlgorithmInitialized()) {
            mWaitingStartAttachAnimation = true;
            return;
        }
        if (mHasWindowModeChanged) {
            mHasWindowModeChanged = false;
            mWaitingStartAttachAnimation = true;
            mTaskStackView.requestLayout();
            return;
        }
        // On U14 and later the first call of a gesture does not start the animation here; a later
        // call while still ATTACHED, or one with a deferral already pending, does.
        if (!VersionUtils.IS_AT_LEAST_U_14 || !isFirstAttach || mWaitingStartAttachAnimation) {
            startAttachAnimation("attach");
            mWaitingStartAttachAnimation = false;
        }
    }

    /**
     * The field is cleared inside the cancel runnable, so it remains readable until the cancel
     * dispatch has run.
     */
    public void cancelEnterRecentsAnimation() {
        if (mEnterRecentsAnimation != null) {
            mEnterRecentsAnimation.dispatchOnCancelWithoutCancelRunnable(new Runnable() {
                @Override
                public void run() {
                    mEnterRecentsAnimation = null;
                }
            });
        }
    }

    @Override
    public void cancelExitRecentsAnim() {
        LogUtils.d(TAG, "cancelExitRecentsAnim");
        if (mExitProgressAnim != null) {
            mExitProgressAnim.reverse();
        }
    }

    /**
     * Selects every stack task that is not locked, not part of the running app when opened over
     * one, and not a persistent app; only selected tasks with a visible card are animated, but all
     * selected tasks are removed once the animation ends successfully.
     */
    public PendingAnimation createAllTasksDismissAnimation(long duration) {
        PendingAnimation animation = new PendingAnimation(duration);
        ArrayList<View> taskViewsToAnimate = new ArrayList<>();
        ArrayList<Task> dismissTasks = new ArrayList<>();
        for (Task task : mTaskStackView.getStack().getTasks()) {
            if ((task == null || !task.ext.isVivoLocked())
                    && (task == null || mIsFromLauncher || !TaskUtils.isBelongToTask(task, mRunningTaskId))
                    && !CustomManager.getInstance(getContext()).isPersistApps(task)) {
                dismissTasks.add(task);
                TaskView taskView = mTaskStackView.getChildViewForTask(task);
                if (taskView != null) {
                    mTaskStackView.addTaskDismissAnimations(taskView, animation, duration, false);
                    taskViewsToAnimate.add(taskView);
                }
            }
        }
        animation.addEndListener(state -> {
            if (state.isSuccess) {
                removeTasks(dismissTasks);
            }
        });
        return animation;
    }

    /**
     * Above animation level 1 an empty PendingAnimation carrying only the duration is returned, so
     * callers always get an object with the right length.
     */
    @Override
    public PendingAnimation createLaunchTaskAnimation(Task task) {
        int duration = getLaunchTaskDuration();
        if (!QuickStepContract.isAtMostAnimationLevel1()) {
            return new PendingAnimation(duration);
        }
        PendingAnimation pa = new PendingAnimation(duration);
        pa.add(mRecentsAnimation.getTaskLaunchAnimation(task));
        return pa;
    }

    /**
     * Records the task being left and picks the detach animation by animation level.
     */
    @Override
    public void detachFromCurrentTask(int currentTaskId) {
        LogUtils.i(TAG, "IOverviewInterface-detachFromCurrentTask - currentTaskId: " + currentTaskId);
        setGestureState(GESTURE_STATE_DETACHED);
        mCurrentTaskId = currentTaskId;
        if (QuickStepContract.isAtMostAnimationLevel1()) {
            detachFromCurrentTaskForHighPerformance();
        } else {
            detachFromCurrentTaskForLowPerformance();
        }
    }

    public void dismissActionButtons(boolean animate) {
        mBottomActionsController.dismiss(animate);
    }

    /**
     * Clean-all uses a fixed 300 ms dismiss animation.
     */
    public void dismissAllTasks() {
        runDismissAnimation(createAllTasksDismissAnimation(300));
    }

    /**
     * The wash is drawn after the children, so it covers the cards; updateDimDrawableValue(128)
     * draws black at about half opacity.
     */
    @Override
    public void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (mDimAlpha > 0) {
            canvas.drawColor(Color.argb(mDimAlpha, 0, 0, 0));
        }
    }

    @Override
    public boolean dispatchGenericMotionEvent(MotionEvent e) {
        mTaskStackView.interceptTalkbackMotionEvent(e);
        return super.dispatchGenericMotionEvent(e);
    }

    /**
     * Arrow keys and Enter move focus between cards; Tab does so only with Ctrl in mac mode or
     * with Alt otherwise. Every key event still continues to the normal dispatch.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            switch (event.getKeyCode()) {
                case KeyEvent.KEYCODE_DPAD_UP:
                case KeyEvent.KEYCODE_DPAD_DOWN:
                case KeyEvent.KEYCODE_DPAD_LEFT:
                case KeyEvent.KEYCODE_DPAD_RIGHT:
                    mTaskStackView.snapToNext(event.getKeyCode());
                    break;
                case KeyEvent.KEYCODE_TAB:
                    boolean isMacMode = VivoUpdateMonitor.getInstance(mContext).isMacMode();
                    if (isMacMode && event.isCtrlPressed() || (!isMacMode && event.isAltPressed())) {
                        mTaskStackView.snapToNext(event.getKeyCode());
                    }
                    break;
                case KeyEvent.KEYCODE_ENTER:
                    mTaskStackView.snapToNext(event.getKeyCode());
                default:
                    break;
            }
        }
        return super.dispatchKeyEvent(event);
    }

    /**
     * Checks run in order: while a task launches, a card menu is frozen or a menu claims the
     * event, the event is consumed here; during exit to home it is refused; after a detach or home
     * gesture it resets recents and is refused; app-to-app and app-launch animations also consume
     * it.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        boolean isDown = ev.getAction() == MotionEvent.ACTION_DOWN;
        mLorvoVioWindowController.hide();
        if (TaskStackView.isLaunchingTask()) {
            if (isDown) {
                LogUtils.d(TAG, "dispatchTouchEvent return, reason1");
            }
            return true;
        }

        if (mTaskStackView.isMenuOpenFreeze()) {
            if (ev.getAction() == MotionEvent.ACTION_DOWN) {
                LogUtils.d(TAG, "dispatchTouchEvent return, reason5");
            }
            return true;
        }
        if (mTaskStackView.isMenuShowing(ev)) {
            if (isDown) {
                LogUtils.d(TAG, "dispatchTouchEvent return, reason2");
            }
            return true;
        }

        // Returning false without dispatching keeps cards from reacting while the view animates
        // away.
        if (isExitToHomeAnimRunning()) {
            return false;
        }
        // A touch arriving after the gesture already left recents means the view is stale, so it
        // is reset and the launcher's status bar restored.
        if (mGestureState == GESTURE_STATE_DETACHED || mGestureState == GESTURE_STATE_ENTER_HOME) {
            resetRecents(false);
            LAUNCHER_CALLBACK.showStatusBar();
            return false;
        }
        if (VersionUtils.ENABLE_SHELL_TRANSITIONS) {
            if (LAUNCHER_CALLBACK.isAppToAppAnimationRunning()) {
                if (isDown) {
                    LogUtils.d(TAG, "dispatchTouchEvent return, reason3");
                }
                return true;
            }
            // With shell transitions, a new press ends a pending app-to-recents animation before
            // the touch reaches the cards.
            if (ev.getAction() == MotionEvent.ACTION_DOWN) {
                LAUNCHER_CALLBACK.endAppToRecentsAnim();
            }
        }
        if (LAUNCHER_CALLBACK.isLaunchAppAnimationRunning()) {
            if (isDown) {
                LogUtils.d(TAG, "dispatchTouchEvent return, reason4");
            }
            return true;
        }

        return super.dispatchTouchEvent(ev);
    }

    /**
     * Flips between grid (4) and page (0), announces the new mode, saves it and notifies the
     * actions bar and model before animating. Marking the stack view as switching must happen
     * before the animation starts; the trigger's end runnable relayouts immediately and clears the
     * flag. The report sends 0 for grid and 1 for page.
     */
    public void doChangeLayoutMode() {
        int oldMode = mTaskLayoutState.getLayoutMode();
        int newMode = getNextLayoutMode(oldMode);
        int layoutMode = (newMode == 4) ? R.string.speech_layout_changed_to_grid : R.string.speech_layout_changed_to_page;
        TalkBackManager.getInstance().speech(mContext.getString(layoutMode));
        LogUtils.d(TAG, "handleChangeLayoutMode - oldMode: " + oldMode + ", newMode: " + newMode);
        mTaskLayoutState.setLayoutMode(newMode);
        RecentsPreferences.getInstance(mContext).saveLayoutMode(newMode);
        mBottomActionsController.onLayoutModeChanged();
        RecentsModel.INSTANCE.get(mContext).onRecentsLayoutModeChanged();
        // Clearing the old trigger's end runnables keeps a superseded switch from finishing the
        // new one early.
        if (mSwitchLayoutModeTrigger != null) {
            mSwitchLayoutModeTrigger.clearLastDecRunnables();
        }
        mSwitchLayoutModeTrigger = new ReferenceCountedTrigger();
        mSwitchLayoutModeTrigger.addLastDecrementRunnable(new Runnable() {
            @Override
            public void run() {
                LogUtils.d(TAG, "switchLayoutMode animation end");
                TraceUtils.asyncEnd(TraceUtils.TraceTag.SWITCH_LAYOUT);
                mTaskStackView.relayoutTaskViews(AnimationProps.IMMEDIATE);
                mTaskStackView.setSwitchingLayoutMode(false);
                mTaskStackView.resetTaskPressOption();
                mSwitchLayoutModeTrigger = null;
                LAUNCHER_CALLBACK.callMethod(3, null);
            }
        });
        mTaskStackView.setSwitchingLayoutMode(true);
        TraceUtils.asyncBegin(TraceUtils.TraceTag.SWITCH_LAYOUT);
        LAUNCHER_CALLBACK.callMethod(2, null);
        mRecentsAnimation.startSwitchLayoutAnimation(oldMode, newMode, mSwitchLayoutModeTrigger);
        RecentsReportHelper.getInstance(mContext).reportClickChangeLayoutMode(newMode == 4 ? 0 : 1);
    }

    @Override
    public AnimatorSet enterStandardRecents(boolean immediate, boolean forceNotUseSpringAnim, boolean fromHome) {
        if (shouldHideAppWindowSimulator()) {
            if (mAppWindowSimulator != null && mAppWindowSimulator.getVisibility() == VISIBLE) {
                showOrHideTask(true, mCurrentTaskId);
                mAppWindowSimulator.hide();
            }
        }
        // Grouped as forceNotUseSpringAnim || (immediate && grid mode && simple recents
        // animation), so the force flag alone is enough.
        boolean isImmediate = forceNotUseSpringAnim || immediate && RecentsPreferences.getInstance(mContext).isGridMode() && LAUNCHER_CALLBACK.isRecentsAnimSimple();
        if (!mIsLoadingTasks) {
            if (mTasks.isEmpty()) {
                dismissActionButtons(false);
            } else {
                showActionButtons(true);
            }
        }
        if (mIsFromLauncher) {
            LAUNCHER_CALLBACK.hideStatusBar();
        }
        AnimatorPlaybackController playbackController = mRecentsAnimation.getToRecentsAnimation(isImmediate, fromHome);
        setGestureState(GESTURE_STATE_ENTER_RECENTS);
        cancelAttachAnimations();
        cancelDetachAnimations();
        mEnterRecentsAnimation = playbackController;
        mTaskStackView.updateLightSource();
        AnimatorSet firstToRecentsAnim = mRecentsAnimation.getFirstToRecentsStandardAnim();
        return (!isStackLayout() || firstToRecentsAnim == null) ? playbackController.getTarget() : firstToRecentsAnim;
    }

    public void exitStandardRecents(boolean goHome) {
        exitStandardRecents(goHome, null, false);
    }

    @Override
    public void exitStandardRecentsProgress(float progress) {
        if (mExitProgressAnim == null) {
            mExitProgressAnim = createExitProgressAnim();
        }
        int mainSize = mTaskLayoutState.isLayoutHorizontal() || SysUINavigationMode.INSTANCE.get(mContext).isThreeSlicesGestureMode()
                ? mTaskStackView.getMeasuredHeight()
                : mTaskStackView.getMeasuredWidth();
        // mainSize is an int, so the half is truncated: 2401 becomes 1200.
        mainSize *= 0.5f;
        DecelerateInterpolator decelerateInterpolator = new DecelerateInterpolator(1.0f);
        float modifierFactor = decelerateInterpolator.getInterpolation(Math.min(progress, mainSize) / mainSize);
        mExitProgressAnim.setPlayFraction(modifierFactor);
    }

    public void exitStandardRecents(boolean goHome, @Nullable Runnable endTask) {
        exitStandardRecents(goHome, endTask, false);
    }

    @Override
    public void exitStandardRecents(boolean goHome, @Nullable Runnable endTask, boolean force) {
        LogUtils.i(TAG, "IOverviewInterface-exitStandardRecents" + " - toHome: " + goHome + ", force: " + force);
        if (!mTaskStackView.getScroller().isFinished()) {
            mTaskStackView.getScroller().abortAnimation();
        }
        if (goHome || mRunningTaskId == -1) {
            startHome(true, endTask, force);
        } else {
            showRunningTask(mRunningTaskId);
        }
    }

    public void startHome(boolean animate) {
        startHome(animate, null);
    }

    public void startHome(boolean animate, Runnable endTask) {
        startHome(animate, endTask, false);
    }

    @Override
    public void startHome(boolean animate, @Nullable Runnable endTask, boolean force) {
        LogUtils.d(TAG, "startHome - anim: " + animate + ", force: " + force);
        LAUNCHER_CALLBACK.onRecentsViewStartHome();
        FixedLandHelper.getInstance(mContext).unFixedLandscape();
        if (mExitToHomeAnim != null && mExitToHomeAnim.isRunning()) {
            LogUtils.i(TAG, "exitToHomeAnim running, do not start home.");
            return;
        }
        if (force && mPreparedAction != null) {
            mPreparedAction = null;
            LogUtils.e(TAG, "preparedAction not null!");
        }
        // A pending prepared action means recents is about to open, so going home now would undo
        // it.
        if (mPreparedAction != null && !mTasks.isEmpty()) {
            LogUtils.i(TAG, "Preparing recents, enter recents soon, do not start home.");
            return;
        }
        if (!TaskStackView.isLaunchingTask() && animate) {
            mTaskStackView.prepareToStartHome();
            final boolean noAnimation = RecentsConfigManager.getInstance().isNoAnimationStrategy();
            final AnimatorSet recentsToHomeAnimation = mRecentsAnimation.getRecentsToHomeAnimation(noAnimation);
            VivoSpringAnimatorWrapper springAnim = null;
            if (QuickStepContract.isAtMostAnimationLevel1()) {
                springAnim = mRecentsAnimation.getLauncherScaleSpringAnimator(() -> {
                    if (recentsToHomeAnimation != null && !recentsToHomeAnimation.isRunning()) {
                        if (mExitToHomeAnim != null) {
                            mExitToHomeAnim.end();
                        }
                    }
                });
            }
            final VivoSpringAnimatorWrapper launcherScaleAnim = springAnim;
            ValueAnimator exitToHomeAnim = ValueAnimator.ofFloat(0f, 1f);
            exitToHomeAnim.setDuration(3000);
            mExitToHomeAnim = exitToHomeAnim;
            // Ends the wrapper when this set finishes, unless the spring is still running; the
            // spring's own end callback covers that case.
            recentsToHomeAnimation.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    if (launcherScaleAnim != null && !launcherScaleAnim.isRunning() && mExitToHomeAnim != null) {
                        mExitToHomeAnim.end();
                    }
                    if (launcherScaleAnim == null && mExitToHomeAnim != null) {
                        mExitToHomeAnim.end();
                    }
                }
            });
            exitToHomeAnim.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(Animator animation) {
                    TraceUtils.asyncBegin(TraceUtils.TraceTag.EXIT_RECENTS_ANIMATION);
                    LAUNCHER_CALLBACK.onRecentsToHomeAnimationStart();
                    if (noAnimation) {
                        LAUNCHER_CALLBACK.scaleLauncher(1f);
                    }
                    LAUNCHER_CALLBACK.showLauncher();
                }

                // Finishes whichever inner animation is still running, so the wrapper's end is the
                // single point where cleanup happens.
                @Override
                public void onAnimationEnd(Animator animation) {
                    TraceUtils.asyncEnd(TraceUtils.TraceTag.EXIT_RECENTS_ANIMATION);
                    LAUNCHER_CALLBACK.onRecentsToHomeAnimationEnd();
                    if (launcherScaleAnim != null && launcherScaleAnim.isRunning()) {
                        launcherScaleAnim.skipToEnd();
                    }
                    if (recentsToHomeAnimation.isRunning()) {
                        recentsToHomeAnimation.end();
                    }
                    setVisibility(View.GONE);
                    if (endTask != null) {
                        endTask.run();
                    }
                    mExitToHomeAnim = null;
                    mExitProgressAnim = null;
                    if (!mIsLauncherActivity) {
                        LAUNCHER_CALLBACK.recentsActivityStartHome();
                    }
                    if (VersionUtils.isPad()) {
                        FixedLandHelper.getInstance(mContext).checkIsNeedLockPortrait(false, false, true);
                    }
                }
            });
            recentsToHomeAnimation.start();
            exitToHomeAnim.start();
            dismissEmptyView(true);
            // With a fixed landscape the gesture bar is hidden for 150 ms during the transition.
            if (FixedLandHelper.getInstance(getContext()).isHasFixedLandscape()) {
                LAUNCHER_CALLBACK.alphaGestureBar(0f);
                postDelayed(() -> LAUNCHER_CALLBACK.alphaGestureBar(1f), 150);
            }
        } else {
            setVisibility(View.GONE);
            dismissActionButtons(false);
            dismissBlurView(false);
            dismissEmptyView(false);
            LAUNCHER_CALLBACK.recoverLauncher();
            if (VersionUtils.isPad()) {
                FixedLandHelper.getInstance(mContext).checkIsNeedLockPortrait(false, false, true);
            }
        }
        LAUNCHER_CALLBACK.showStatusBar();
    }

    /**
     * Ending the wrapper runs its end listener, so the view is hidden and the exit cleanup
     * completes synchronously.
     */
    public void forceEndExitToHomeAnim() {
        if (mExitToHomeAnim != null && mExitToHomeAnim.isRunning()) {
            mExitToHomeAnim.end();
        }
    }

    public Animator getActionButtonAnimForDragView() {
        return mBottomActionsController.getAnimationForDragView();
    }

    public AppWindowSimulator getAppWindowSimulator() {
        return mAppWindowSimulator;
    }


    /**
     * Reversed only during a stack-layout launch: with 3 children, drawing step 0 draws child 2
     * and step 2 draws child 0.
     */
    @Override
    public int getChildDrawingOrder(int childCount, int i) {
        if (isStackLayout() && mIsLaunchTaskAnimRunning) {
            return childCount - 1 - i;
        }
        return super.getChildDrawingOrder(childCount, i);
    }

    public float getCornerProgress() {
        return mCornerProgress;
    }

    public RectF getCurrentTaskBounds() {
        return mCurrentTaskBounds;
    }

    public int getCurrentTaskId() {
        return mCurrentTaskId;
    }

    /**
     * Uses the display's real size; if no display is available the previous rectangle is returned.
     */
    public Rect getDisplayRect() {
        Rect rect = new Rect();
        Display display = ((WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        if (display == null) return mDisplayRect;
        Point point = new Point();
        display.getRealSize(point);
        rect.set(0, 0, point.x, point.y);
        return rect;
    }

    @Override
    public long getEnterStandardRecentsDuration() {

        if (isStackLayout()) {
            return mRecentsAnimation.getFirstToRecentsStandardDuration();
        }
        return mEnterRecentsAnimation.getDuration();
    }

    public int getHideTaskId() {
        return mHideTaskId;
    }

    public Rect getHomeStackBound() {
        return mHomStackBounds;
    }

    @Override
    public int getKeyboardFocusTaskId() {
        return mTaskStackView.getKeyBoardFocusTaskId();
    }

    @Override
    public int getLaunchTaskDuration() {
        return isStackLayout() ? 600 : RECENTS_LAUNCH_DURATION;
    }

    public ITaskStackLayoutAlgorithm getLayoutAlgorithm() {
        return mTaskStackView.getTaskStackLayoutAlgorithm();
    }

    @Override
    public int getLayoutRotation() {
        return mTaskLayoutState.getDisplayRotation();
    }

    @Nullable
    @Override
    public Task getNearByTaskId(int currentTaskId, int indexDiff) {
        int taskCountNearby = -1;
        if (currentTaskId == -1) {
            int nearIndex = Math.max(0, indexDiff);
            LogUtils.d(TAG, "getNearByTaskId - currentTaskId: " + currentTaskId + ", indexDiff: " + indexDiff + ", targetIndex: " + nearIndex);
            if (nearIndex >= 0 && nearIndex < mTasks.size()) {
                return mTasks.get(nearIndex);
            }
            return mTasks.isEmpty() ? null : mTasks.get(0);
        }
        // find the index of the current task
        for (int i = 0; i < mTasks.size(); i++) {
            if (TaskUtils.isBelongToTask(mTasks.get(i), currentTaskId)) {
                taskCountNearby = i;
                break;
            }
        }
        int nearIndex = taskCountNearby + indexDiff;
        LogUtils.d(TAG, "getNearByTaskId - currentTaskId: " + currentTaskId + ", indexDiff: " + indexDiff + ", currentIndex: " + taskCountNearby);
        if (taskCountNearby != -1 && nearIndex >= 0 && nearIndex < mTasks.size()) {
            Task task = mTasks.get(nearIndex);
            if (task != null) {
                return task;
            }
        }
        return null;
    }

    @Override
    public void getNearByTaskViewLocation(int indexDiff, int[] location) {
        TaskView taskView = getNextTaskView(indexDiff);
        if (taskView != null) {
            taskView.getLocationOnScreen(location);
        }
    }

    @Override
    public ThumbnailData getNearByTaskViewThumbnailData(int indexDiff) {
        TaskView taskView = getNextTaskView(indexDiff);
        if (taskView != null && taskView.getThumbnail() != null && taskView.getThumbnail().getThumbnailData() != null) {
            return taskView.getThumbnail().getThumbnailData();
        }
        return null;
    }

    /**
     * Offsets from the card of mCurrentTaskId; if that card is missing, indexOf returns -1, so
     * indexDiff 1 yields the first card.
     */
    public TaskView getNextTaskView(int indexDiff) {
        if (mTaskStackView == null || mTaskStackView.getTaskViews() == null) {
            return null;
        }
        List<TaskView> taskViews = mTaskStackView.getTaskViews();
        int index = taskViews.indexOf(mTaskStackView.getTaskView(mCurrentTaskId)) + indexDiff;
        if (index >= 0 && index <= taskViews.size() - 1) {
            return taskViews.get(index);
        }
        return null;
    }

    @Override
    public View getRecentsView() {
        return RecentsView.this;
    }

    @Override
    public int getRunningTaskId() {
        return mRunningTaskId;
    }

    @Override
    public float getSpaceSizeBetweenTasks(int touchRotation) {
        mLayoutDisplayRotation = NONE_TOUCH_ROTATION;
        updateTaskLayoutState(mTmpTaskLayoutState, touchRotation);
        Activity launcherActivity;
        if (mIsLauncherActivity) {
            launcherActivity = AllActivityManger.getInstance().getLauncherActivity();
        } else {
            launcherActivity = AllActivityManger.getInstance().getRecentsActivity();
        }
        boolean isLauncherRequestedPortrait = (launcherActivity != null && launcherActivity.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        int spaceSizeBetweenTasks = 0;
        boolean isPad = VersionUtils.isPad();
        boolean isFoldOpen = FoldedStateMonitor.getInstance(mContext).isFoldableOpenState();
        boolean isStackLayout = isStackLayout();
        if (mTmpTaskLayoutState.isActivityPortrait() || isLauncherRequestedPortrait) {
            if (mTmpTaskLayoutState.isLayoutHorizontal()) {
                spaceSizeBetweenTasks = RecentsUtils.dpToPx(mContext, isPad ? 20 : 16);
                spaceSizeBetweenTasks /= isPad ? 0.6f : (isFoldOpen ? 0.43f : (isStackLayout ? 0.683f : 0.61f));
            } else {
                spaceSizeBetweenTasks = RecentsUtils.dpToPx(mContext, isPad ? 40 : 30);
                spaceSizeBetweenTasks /= isPad ? 0.49f : (isFoldOpen ? 0.56f : (isStackLayout ? 0.6f : 0.58f));
            }
        } else {
            spaceSizeBetweenTasks = RecentsUtils.dpToPx(mContext, isPad ? 40 : 30);
            spaceSizeBetweenTasks /= isPad ? 0.49f : (isFoldOpen ? 0.56f : 0.58f);
        }
        LogUtils.d(TAG, "getSpaceSizeBetweenTasks - spaceSize: " + spaceSizeBetweenTasks
                + ", isActivityPortrait: " + mTmpTaskLayoutState.isActivityPortrait()
                + ", isLayoutHorizontal:" + mTmpTaskLayoutState.isLayoutHorizontal()
                + ", isLauncherRequestedPortrait:" + isLauncherRequestedPortrait);
        return spaceSizeBetweenTasks;
    }

    public ArrayList<Task> getTask() {
        return mTasks;
    }

    @Override
    public RectF getTaskBoundsInStandardRecents(int taskId) {
        return mRecentsAnimation.getTaskBoundsInStandardRecents(taskId);
    }

    @Override
    public TaskLayoutState getTaskLayoutState() {
        return mTaskLayoutState;
    }

    public TaskStackView getTaskStackView() {
        return mTaskStackView;
    }

    /**
     * Returns the size along the card axis: width for a horizontal layout, height for a vertical
     * one.
     */
    public int getWindowWidth() {
        return mTaskLayoutState.isLayoutHorizontal() ? mTaskStackView.getMeasuredWidth() : mTaskStackView.getMeasuredHeight();
    }

    public boolean handleChangeNavigationBarColor() {
        return getVisibility() == View.VISIBLE;
    }

    /**
     * Forwards another task's enter animation state to the stored controller for stack layouts
     * that have a first-enter animation; "cancel" pauses rather than cancels, and unknown strings
     * are only logged.
     */
    public void handleOtherTaskToRecentsAnimIfNeed(String action) {
        LogUtils.i(TAG, "handleOtherTaskToRecentsAnimIfNeed,state=" + action);
        if (!isStackLayout() || mRecentsAnimation.getFirstToRecentsStandardAnim() == null) {
            return;
        }
        if (TextUtils.equals(action, "start")) {
            mEnterRecentsAnimation.start();
        } else if (TextUtils.equals(action, "end")) {
            mEnterRecentsAnimation.end();
        } else if (TextUtils.equals(action, "cancel")) {
            mEnterRecentsAnimation.pause();
        } else {
            LogUtils.e(TAG, "handleOtherTaskToRecentsAnimIfNeed: unknown state:" + action);
        }
    }

    public boolean isAttachReasonMotionPaused() {
        return mAttachReasonMotionPaused;
    }

    /**
     * Based on the field, not on isRunning, so it is true from the start of startHome's animated
     * path until the wrapper's end listener clears it.
     */
    public boolean isExitToHomeAnimRunning() {
        return mExitToHomeAnim != null;
    }

    @Override
    public boolean isFromLauncher() {
        return mIsFromLauncher;
    }

    @Override
    public boolean isFullyVisible() {
        return mGestureState == GESTURE_STATE_ENTER_RECENTS_COMPLETELY && getVisibility() == VISIBLE;
    }

    /**
     * Gesture switching is off when only page mode is built in, in the separate recents activity
     * during multi-window, and in stack layout.
     */
    @Override
    public boolean isGestureChangeLayoutModeSupport() {
        return !VersionUtils.FEATURE_ONLY_PAGE_LAYOUT_MODE && !(mBaseActivityManager.isRecentsActivity() && isInMultiWindowMode()) && !mTaskLayoutState.isLayoutStack();
    }

    @Override
    public boolean isInSplitScreenMode() {
        if (mIsLauncherActivity) {
            return VivoSplitStashStateManager.getInstance().isInSplitStashState();
        } else {
            return isInMultiWindowMode();
        }
    }

    public boolean isLaunchTaskAnimRunning() {
        return mIsLaunchTaskAnimRunning;
    }

    public boolean isLauncherActivity() {
        return mIsLauncherActivity;
    }

    /**
     * True when the card at taskIndex is the gesture's task, a later card exists, and the screen
     * is not split or is a split opened over an app. Example: 4 tasks with the current one at
     * index 1 and taskIndex 1 gives true; at index 3 it gives false.
     */
    public boolean isNeedShowNextTaskInRecents(int taskIndex) {
        boolean isRecentsSplitScreen = isInSplitScreenMode() && !isFromLauncher();
        int topTaskIndex = mTaskStackView.indexOfTaskId(mCurrentTaskId);
        if (mCurrentTaskId != -1 && (!isInSplitScreenMode() || isRecentsSplitScreen) && topTaskIndex == taskIndex && topTaskIndex < mTasks.size() - 1) {
            LogUtils.d(TAG, "ShouldShowNextTaskInRecents,taskIndex:" + taskIndex);
            return true;
        }
        return false;
    }

    /**
     * Consumes the marker: the id is reset to -1 on every call, whether it matched or not.
     */
    public boolean isOpenRecentsApp(int taskId) {
        boolean isOpen;
        LogUtils.d(TAG, "isOpenRecentsApp: mShowRecentsTaskId " + mShowRecentsTaskId + ", taskId:" + taskId);
        isOpen = mShowRecentsTaskId == taskId;
        mShowRecentsTaskId = -1;
        return isOpen;
    }

    @Override
    public boolean isPageLayout() {
        // Reads the saved preference, not mTaskLayoutState, so during a forced page-mode attach
        // this can disagree with the live layout.
        return RecentsPreferences.getInstance(mContext).getLayoutMode() == 0;
    }

    @Override
    public boolean isRecentsOptEnabled() {
        return mIsRecentsOptEnabled && !isStackLayout();
    }

    public boolean isShowAndApplyAppWindowSimulatorDisable() {
        boolean isShowAndApplyAppWindowSimulatorDisable = mGestureState == GESTURE_STATE_ENTER_RECENTS && shouldHideAppWindowSimulator() && mEnterRecentsAnimation != null && mEnterRecentsAnimation.getTarget() != null;
        return isShowAndApplyAppWindowSimulatorDisable;
    }

    public boolean isStackLayout() {
        // Like isPageLayout, this reads the saved mode (128) rather than the live layout state.
        return RecentsPreferences.getInstance(mContext).getLayoutMode() == 128;
    }

    @Override
    public void launchTask(int taskId, boolean animated, boolean freezeTaskList, Consumer<Boolean> resultCallback) {
        LogUtils.i(TAG, "IOverviewInterface" + "-launchTask" + " - taskId: " + taskId + "anim: " + animated + ", freezeTaskList: " + freezeTaskList);
        mTaskStackView.launchTask(animated, taskId, freezeTaskList, resultCallback);
    }

    @Override
    public void notifyHomeStackBounds(RectF bounds, int rotation) {
        if (bounds != null) {
            mHomStackBounds.set((int) bounds.left, (int) bounds.top, (int) bounds.right, (int) bounds.bottom);
            mLayoutDisplayRotation = rotation;
        }
    }

    @Override
    public void onActionTrigger(int buttonId) {
        switch (buttonId) {
            case 0:
                doChangeLayoutMode();
                break;
            case 1:
                handleClickCleanTasks();
                break;
        }
    }

    public void onActivityDestroy() {
        mHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        LogUtils.d(TAG, "onAttachedToWindow");
        updateTaskStackListenerState();
        FixedLandHelper.getInstance(mContext).onAttachedToWindow(mBaseActivityManager.getActivity(), mIsLauncherActivity);

        if (mAppWindowSimulator == null) {
            mAppWindowSimulator = new AppWindowSimulator(this.getContext(), taskId -> mTaskStackView.getTaskView(taskId));
        }
        ViewGroup parent = (ViewGroup) this.getParent();
        if (mAppWindowSimulator.getParent() != parent) {
            if (mAppWindowSimulator.getParent() instanceof ViewGroup) {
                ((ViewGroup) mAppWindowSimulator.getParent()).removeView(mAppWindowSimulator);
            }
            parent.addView(mAppWindowSimulator);
        }
        mAppWindowSimulator.hide();

        RecentsPreferences.getInstance(mContext).registerSettingsRecentsViewModeChanged(this);
        mModel.getThumbnailCache().getHighResLoadingState().addCallback(this);
        ActivityManagerWrapper.getInstance().registerTaskStackListener(mTaskStackListener);
        ViVoFreeformManagerCompat.INSTANCE.addCallback(mFreeformCallback);

        mSyncTransactionApplier = new SyncRtSurfaceTransactionApplierCompat(this);

        RecentsModel.INSTANCE.get(this.getContext()).addThumbnailChangeListener(this);
        MiniProgrammerUtils.getInstance(this.getContext());

        WhiteListHelper.getInstance(this.getContext(), false).registerCallback(this, mWhiteListCallback);

        IntentFilter filter = new IntentFilter();
        filter.addAction(SPEED_UP_START_ACTION);
        mContext.registerReceiver(mSpeedUpReceiver, filter, Context.RECEIVER_EXPORTED);


        ServiceHolder.holdOverviewService(this, mIsLauncherActivity);

        FoldedStateMonitor foldedStateMonitor = FoldedStateMonitor.getInstance(mContext);
        foldedStateMonitor.registerFoldedStateCallback(this);

        BaseActivityManagerHelper.getInstance().onAttachedToWindow();

        ThemeIconManagerWrapper.getInstance(mContext).addOnSystemFilletChangedListener(this);

        SysUINavigationMode.INSTANCE.get(mContext).addModeChangeListener(this);
    }

    @Override
    public void onBackPress() {
        LogUtils.d(TAG, "onBackPress: " + isShown());
        if (!isShown()) {
            return;
        }
        if (mRunningTaskId != -1) {
            showRunningTask(mRunningTaskId);
        } else {
            startHome(true);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration config) {
        LogUtils.d(TAG, "onConfigurationChanged: " + config + ", isInMultiWindowMode(): " + isInMultiWindowMode()
                + ", state: " + gestureStateToString(mGestureState));
        super.onConfigurationChanged(config);
        int diff = mLastConfiguration.diff(config);
        // A UI mode change such as night mode may alter sizes, so the cached window size is
        // discarded.
        if ((diff & ActivityInfo.CONFIG_UI_MODE) != 0) {
            LogUtils.d(TAG, "onConfigurationChanged night mode change");
            mTaskStackView.getTaskStackLayoutAlgorithm().clearCachedWindowSize();
        }

        mLastConfiguration.setTo(config);
        mTaskStackView.getScroller().abortAnimation();
        final int scrollOffset = mTaskStackView.getScroller().getScroll();
        int taskIdx = mRecentsAnimation.getTaskIndexForScroll(scrollOffset);
        mDisplayRect = getDisplayRect();
        mTaskStackView.setDisplayRect(mDisplayRect);
        boolean oldIsMultiWindow = mTaskLayoutState.isMultiWindow();
        boolean oldIsActivityPortrait = mTaskLayoutState.isActivityPortrait();
        updateTaskLayoutState(mTaskLayoutState, NONE_TOUCH_ROTATION);
        int scroll = (int) mTaskStackView.getTaskStackLayoutAlgorithm().getScrollForTaskIndex(mTaskLayoutState, taskIdx);
        mTaskStackView.getScroller().setScroll(scroll, false);
        mTaskLayoutState.setRtl(RecentsUtils.isRtl(mContext));
        boolean isInMultiWindow = isInMultiWindowMode();
        int orientation = getOrientation();
        boolean isLauncherPortrait = orientation == ORIENTATION_PORTRAIT;
        if (isRotationSupportedByActivity()) {
            mTaskLayoutState.setLayoutHorizontal(true);
            mTaskLayoutState.setActivityPortrait(isLauncherPortrait);
            mTaskLayoutState.setDisplayRotation(Surface.ROTATION_0);
            // With rotation support, the enter animation is cancelled only when the activity's
            // portrait flag flipped; without it, any configuration change cancels it.
            if (oldIsActivityPortrait != isLauncherPortrait) {
                cancelEnterRecentsAnimation();
            }
        } else {
            cancelEnterRecentsAnimation();
            int displayRotation = VivoDisplayHelper.get(mContext).getDisplayRotaion();
            mTaskLayoutState.setActivityPortrait(orientation == ORIENTATION_PORTRAIT);
            if ((displayRotation == Surface.ROTATION_90 || displayRotation == Surface.ROTATION_270) && mTaskLayoutState.isActivityPortrait()) {
                mTaskLayoutState.setLayoutHorizontal(false);
                mTaskLayoutState.setDisplayRotation(displayRotation);
            } else {
                mTaskLayoutState.setLayoutHorizontal(true);
                mTaskLayoutState.setDisplayRotation(Surface.ROTATION_0);
            }
        }
        // In multi-window, a mismatch between the stored activity orientation and the new
        // configuration closes every open card menu.
        boolean closeMenus = (isInMultiWindow && mTaskLayoutState.getActivityOrientation() != config.orientation) ? true : false;
        for (TaskView tv : mTaskStackView.getTaskViews()) {
            tv.updateSplitView();
            if (closeMenus) {
                tv.closeMenu();
            }
        }
        // Grouped as (visible && multi-window flag changed) || portrait flag changed, so an
        // orientation change recolors the bar even while hidden.
        boolean layoutChanged = getVisibility() == VISIBLE && oldIsMultiWindow != mTaskLayoutState.isMultiWindow() || oldIsActivityPortrait != mTaskLayoutState.isActivityPortrait();
        if (layoutChanged) {
            changeNavigationBarColor(true);
        }

        if (getVisibility() != GONE && oldIsActivityPortrait != isLauncherPortrait) {
            LogUtils.d(TAG, "orientation changed");
            requestLayout();
        }

    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        LogUtils.d(TAG, "onDetachedFromWindow");
        TaskStackView.setIsLaunchingTask(false, "onDetachedFromWindow");
        FixedLandHelper.getInstance(mContext).onDetachedFromWindow(mBaseActivityManager.getActivity(), mIsLauncherActivity);
        ServiceHolder.holdOverviewService(null, mIsLauncherActivity);
        ServiceHolder.releaseOverviewInterface();
        mModel.getThumbnailCache().getHighResLoadingState().removeCallback(this);
        mModel.clearIconCache();
        ActivityManagerWrapper.getInstance().unregisterTaskStackListener(mTaskStackListener);
        ViVoFreeformManagerCompat.INSTANCE.removeCallback(mFreeformCallback);

        mSyncTransactionApplier = null;

        RecentsPreferences.getInstance(mContext).unRegisterSettingsRecentsViewModeChanged(this);
        RecentsModel.INSTANCE.get(this.getContext()).removeThumbnailChangeListener(this);
        WhiteListHelper.getInstance(getContext(), false).unregisterCallback(this);
        Utilities.unregisterReceiverSafely(mContext, mSpeedUpReceiver);

        FoldedStateMonitor foldedStateMonitor = FoldedStateMonitor.getInstance(mContext);
        foldedStateMonitor.unRegisterFoldedStateCallback(this);

        FixedLandHelper.getInstance(mContext).checkIsNeedLockPortrait(false, false);
        ThemeIconManagerWrapper.getInstance(mContext).removeOnSystemFilletChangedListener(this);
        SysUINavigationMode.INSTANCE.get(mContext).removeModeChangeListener(this);
    }

    @Override
    public void onEnterHome() {
        LogUtils.i(TAG, "IOverviewInterface-onEnterHome " + gestureStateToString(mGestureState));
        if (mGestureState == GESTURE_STATE_ATTACHED) {
            detachFromCurrentTask(mCurrentTaskId);
        }
        setGestureState(GESTURE_STATE_ENTER_HOME);
        if (mRecentsAnimation.isDetachAnimationRunning() || !QuickStepContract.isAtMostAnimationLevel1()) {
            dismissBlurView(false);
        } else {
            dismissBlurView(false);
            setVisibility(View.GONE);
        }
    }

    @Override
    public void onEnterStandardRecentsCompletely(boolean justStartedLauncherActivity) {
        LogUtils.i(TAG, " XYZ " + " onEnterStandardRecentsCompletely - fromLauncher: " + justStartedLauncherActivity + ", layoutState: " + mTaskLayoutState + ", isExitToHomeAnimRunning = " + isExitToHomeAnimRunning());
        Settings.Global.putInt(mContext.getContentResolver(), "enter_standard_recents_view_completely", 1);
        setGestureState(GESTURE_STATE_ENTER_RECENTS_COMPLETELY);
        if (!justStartedLauncherActivity) {
            if (isShown() && !isExitToHomeAnimRunning()) {
                LAUNCHER_CALLBACK.hideStatusBar();
            }
            mEnterRecentsAnimation = null;
        }
        if (mPreparedAction != null && !mTasks.isEmpty()) {
            LogUtils.w(TAG, "onEnterStandardRecentsCompletely - preparedAction not run");
            showActionButtons(false);
            mPreparedAction = null;
        }
        onEnterRecentsForAccessibility();
        VivoPemStrategyUtils.get(mContext).setUpSlideStatus(0);
        mRecentsAnimation.relayoutTaskViews(mTaskStackView.getScroller().getScroll(), 1f);

        LAUNCHER_CALLBACK.onRecentsVisibilityChanged(true);
        LAUNCHER_CALLBACK.onEnterRecentsCompletelyCallback(justStartedLauncherActivity);
        if (VersionUtils.isPad()) {
            getViewRootImpl().touchModeChanged(false);
            requestFocus();
        }
        boolean isVTipsShown = (Settings.Global.getInt(mContext.getContentResolver(), "show_vtips_pop_window", 0) != 0);
        isVTipsShown = !VersionUtils.isPad() && !isVTipsShown;
        if (isVTipsShown && isPortrait() && isShown() && !isExitToHomeAnimRunning()) {
            if (RecentsPreferences.getInstance(mContext).isGridMode()) {
                mLorvoVioWindowController.showLorvoVioWindowGridMode(mTaskStackView, mIsFromLauncher, mTaskStackView.getGridCurrentTextTask(getCurrentTaskId()));
            } else {
                if (VersionUtils.isExport()) {
                    mLorvoVioWindowController.showLorvoVioWindow(mTaskStackView, mIsFromLauncher, mTaskStackView.getCurrentTextTask(getCurrentTaskId()));
                } else {
                    mLorvoVioWindowController.showLorvoVioWindow(mTaskStackView, mIsFromLauncher, mTaskStackView.getNextTextTask(getCurrentTaskId()));
                }
            }
        }

        RecentsReportHelper.getInstance(mContext).reportEnterRecents(mIsFromLauncher, mTaskStackView);
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        mEmptyView = findViewById(R.id.recents_empty_tv);
        FontSizeLimitUtils.resetFontsizeIfneeded(mContext, mEmptyView);
    }

    @Override
    public void onFoldedStateChanged(int newState) {
        LogUtils.d(TAG, "onFolderStateChange: newState" + newState + ", mCurrentFoldedState=" + mCurrentFoldedState);
        RecentsModel.INSTANCE.get(mContext).invalidateTasks();

        if (FoldedStateMonitor.isFoldableOpenState(mCurrentFoldedState) && !FoldedStateMonitor.isFoldableOpenState(newState) // open -> close
                || (!FoldedStateMonitor.isFoldableOpenState(mCurrentFoldedState) && FoldedStateMonitor.isFoldableOpenState(newState)) // close -> open
                || mCurrentFoldedState == -1 // first folded state
        ) {
            FixedLandHelper.getInstance(mContext).onFoldedStateChanged(newState);
            mTaskStackView.getTaskStackLayoutAlgorithm().clearCachedWindowSize();
            boolean isStackMode = RecentsPreferences.getInstance(mContext).getLayoutMode() == 128;
            mTaskStackView.onLayoutModeChanged(isStackMode);
            resetViewUI();
            if (getVisibility() == VISIBLE) {
                startHome(false, null, true);
            }
            resetRecents(true);
            FixedLandHelper.getInstance(mContext).setLauncherRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        mBottomActionsController.onFodedStateChanged(this);
        mCurrentFoldedState = newState;
    }

    @Override
    public void onForceEnterRecents(boolean reloadTasks) {
        mPreparedAction = null;
        if (reloadTasks) {
            mBottomActionsController.show(false);
        }
    }

    @Override
    public void onHighResLoadingStateChanged(boolean loading) {
        TraceUtils.begin("RV#highState:" + loading);
        for (TaskView tv : mTaskStackView.getTaskViews()) {
            tv.onTaskListVisibilityChanged(true);
        }
        TraceUtils.end();
    }

    @Override
    public void onKeyguardStateChanged() {
        LogUtils.d(TAG, "onKeyguardStateChanged:" + mPreparedAction);
        if (mPreparedAction != null) {
            mPreparedAction = null;
        }
        updateDimDrawableValue(0);
    }

    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        Trace.traceBegin(8, "RV-onLayout-opt#" + VersionUtils.FEATURE_RECENTS_OPT);
        try {
            if (!isRecentsOptEnabled()) {
                super.onLayout(changed, left, top, right, bottom);
                LogUtils.d(TAG, "onLayout - changed: " + changed + ", left: " + left + ", top: " + top + ", right: " + right + ", bottom: " + bottom);
                return;
            }
            View child;
            int childCount = getChildCount();
            for (int i = 0; i < childCount; i++) {
                child = getChildAt(i);
                if (child.getVisibility() != View.GONE) {
                    if (child instanceof TaskStackView) {
                        mTaskLayoutHelper.layoutTaskStackView(child, changed, left, top, right, bottom);
                    } else if (child == mEmptyView) {
                        child.layout((getMeasuredWidth() - child.getMeasuredWidth()) / 2,
                                (getMeasuredHeight() - child.getMeasuredHeight()) / 2,
                                (getMeasuredWidth() + child.getMeasuredWidth()) / 2,
                                (getMeasuredHeight() + child.getMeasuredHeight()) / 2);
                    } else {
                        child.layout(left, top, left + child.getMeasuredWidth(), top + child.getMeasuredHeight());
                    }
                }
            }
            LogUtils.d(TAG, "onLayoutOpt - changed: " + changed + ", left: " + left + ", top: " + top + ", right: " + right + ", bottom: " + bottom);
        } finally {
            Trace.traceEnd(8);
        }
    }

    @Override
    public void onLayoutCompleted() {
        LogUtils.d(TAG, "onLayoutCompleted - " + mIsLoadingTasks + ", " + gestureStateToString(mGestureState) + ", " + mWaitingStartAttachAnimation);

        relayoutBottomActions();

        if (mIsLoadingTasks) {
            hideTaskViews();
        } else if (mGestureState == GESTURE_STATE_ATTACHED && mWaitingStartAttachAnimation) {
            mWaitingStartAttachAnimation = false;
            startAttachAnimation("onLayoutCompleted");
        } else {
            mWaitingStartAttachAnimation = false;
            mTaskStackView.relayoutTaskViews(AnimationProps.IMMEDIATE);
        }
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        Trace.traceBegin(8, "RV-onMeasure-opt#" + VersionUtils.FEATURE_RECENTS_OPT);
        try {
            if (!isRecentsOptEnabled()) {
                super.onMeasure(widthMeasureSpec, heightMeasureSpec);
                LogUtils.d(TAG, "onMeasure: " + getMeasuredWidth() + ", " + getMeasuredHeight());
                return;
            }
            int widthSize = MeasureSpec.getSize(widthMeasureSpec);
            int heightSize = MeasureSpec.getSize(heightMeasureSpec);
            int childCount = getChildCount();
            for (int i = 0; i < childCount; i++) {
                View child = getChildAt(i);
                if (child.getVisibility() != View.GONE) {
                    if (child instanceof TaskStackView) {
                        mTaskLayoutHelper.measureTaskStackView(child, widthSize, heightSize);
                    } else {
                        measureChildWithMargins(child, widthMeasureSpec, 0, heightMeasureSpec, 0);
                    }
                }
            }
            setMeasuredDimension(widthSize, heightSize);
            LogUtils.d(TAG, "onMeasureOpt: " + getMeasuredWidth() + ", " + getMeasuredHeight());
        } finally {
            Trace.traceEnd(8);
        }
    }

    /**
     * Only records the change; the next attach or stack update acts on it.
     */
    public void onMultiWindowModeChanged(boolean isInMultiWindowMode) {
        LogUtils.d(TAG, "onMultiWindowModeChanged");
        RecentsModel.INSTANCE.get(mContext).invalidateTasks();
        mHasWindowModeChanged = true;
    }

    @Override
    public void onNavigationModeChanged(final SysUINavigationMode.Mode oldMode) {
        LogUtils.i(TAG, "onNavigationModeChanged");
        relayoutBottomActions();
    }

    @Override
    public void onSettingsRecentsViewModeChanged(final boolean withAnim) {
        if (FoldedStateMonitor.getInstance(mContext).isFoldableOpenState()) {
            LogUtils.e(TAG, "FoldableOpenState Don't deal settings vaChanged");
            return;
        }
        Executors.MAIN_EXECUTOR.execute(() -> {
            int mode = RecentsPreferences.getInstance(mContext).getLayoutMode();
            mTaskLayoutState.setLayoutMode(mode);
            mBottomActionsController.onSettingRecentViewModeChanged(RecentsView.this);
            relayoutBottomActions();
            mBottomActionsController.onLayoutModeChanged();
            RecentsModel.INSTANCE.get(mContext).onRecentsLayoutModeChanged();
            mTaskStackView.onLayoutModeChanged(withAnim);
        });
    }

    @Override
    public void onSystemFilletChanged(int orientation, int systemFillet) {
        mTaskStackView.getTaskStackLayoutAlgorithm().clearCachedWindowSize();
        mTaskStackView.requestLayout();
    }

    @Override
    public void onTaskIconChanged(String pkg, UserHandle user) {

    }

    @Override
    public void onTaskMenuShowOrHide(boolean show) {
        mBottomActionsController.onTaskMenuShowOrHide(show);
    }

    @Override
    public void onTaskStackUpdated() {
        boolean initialized = isLayoutAlgorithmInitialized();
        LogUtils.d(TAG, "onTaskStackUpdated - isInitialized: " + initialized + ", state: " + gestureStateToString(mGestureState) + ", waitingAttach: " + mWaitingStartAttachAnimation + ", winModeChanged: " + mHasWindowModeChanged);
        if (!initialized) {
            return;
        }
        if (mGestureState == GESTURE_STATE_ATTACHED && mHasWindowModeChanged) {
            mHasWindowModeChanged = false;
            mWaitingStartAttachAnimation = true;
            mTaskStackView.requestLayout();
            return;
        } else if (mGestureState == GESTURE_STATE_ATTACHED && mWaitingStartAttachAnimation) {
            startAttachAnimation("onTaskStackUpdated");
        } else if (mGestureState == GESTURE_STATE_ENTER_RECENTS) {
            mTaskStackView.relayoutTaskViews(AnimationProps.IMMEDIATE);
        }
        mWaitingStartAttachAnimation = false;
    }

    @Override
    public void onTaskThumbnailCaptured(int taskId, ThumbnailData data) {
        if (mTaskStackView != null) {
            mTaskStackView.onTaskThumbnailChanged(taskId, data);
        }
    }

    @Override
    public Task onTaskThumbnailChanged(int taskId, ThumbnailData thumbnailData) {
        return mHandleTaskStackChanges ? mTaskStackView.onTaskThumbnailChanged(taskId, thumbnailData) : null;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            removeCallbacks(mHideEmptyRecentsTask);
            exitStandardRecents(true, null, /*force=*/true);
        }
        return true;
    }

    @Override
    public void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        updateTaskStackListenerState();
    }

    /**
     * Reuses mTasks when the model says the change id is still valid; otherwise a new request is
     * made and its id stored. Only a full reload marks loading, since a list-only reload leaves
     * the stack view alone.
     */
    public void reloadIfNeeded(boolean justLoadTask) {
        final boolean isValid = mModel.isTaskListValid(mTaskListChangeId);
        LogUtils.d(TAG, "reloadIfNeeded - isTaskListValid: " + isValid + ", justLoadTask: " + justLoadTask);
        if (!isValid) {
            if (!justLoadTask) {
                mIsLoadingTasks = true;
            }
            mTaskListChangeId = mModel.getTasks(mIsFromLauncher, (googleTasks, tasks) -> {
                Trace.traceBegin(8L, "applyLoadPlan");
                applyLoadPlan(googleTasks, tasks, justLoadTask);
                Trace.traceEnd(8L);
            });
        } else {
            onPostLoadTasks(justLoadTask);
        }
    }

    @Override
    public void reloadTasks(int runningTaskId, String packageName) {
        if (runningTaskId == -1) {
            mHomStackBounds.setEmpty();
            mLayoutDisplayRotation = NONE_TOUCH_ROTATION;
        }
        RecentsModel.INSTANCE.get(mContext).getThumbnailCache().getHighResLoadingState().setVisible(true);
        if (!VersionUtils.ENABLE_SPLIT_SCREEN_FOR_T && TaskUtils.isSmartWindow(packageName)) {
            LogUtils.d(TAG, "reloadTasks: set from launcher - smartmultiwindow");
            runningTaskId = -1;
        }
        setRunningTaskId(runningTaskId);
        mHandler.removeCallbacks(mDisableOverviewStateTask);
        setOverviewStateEnabled(true);
        reloadIfNeeded();
    }

    @Override
    public void removeTask(final Task task) {
        LogUtils.d(TAG, "removeTask - task: " + task);
        TaskStack stack = mTaskStackView.getStack();
        AnimationProps animationProps;
        if (stack.getTaskCount() == 1) {
            animationProps = null;
        } else if (mTaskLayoutState.isLayoutPage()) {
            animationProps = AnimationProps.IMMEDIATE;
        } else {
            animationProps = new AnimationProps()
                    .setInterpolator(0, Interpolators.REMOVE_TASK).setDuration(0, 400);
            if (isStackLayout()) {
                mTaskStackView.updateRemoveTaskAnimation(animationProps);
            }
        }
        final boolean remove = animationProps != null && animationProps != AnimationProps.IMMEDIATE && FoldedStateMonitor.getInstance(mContext).isFoldableOpenState();
        if (remove) {
            final ReferenceCountedTrigger trigger = new ReferenceCountedTrigger();
            trigger.addLastDecrementRunnable(() -> {
                LogUtils.d(TAG, "removeTask animation end: " + task);
                KillAppManager.INSTANCE.get(mContext).removeTask(getContext(), task, mGoogleTasks);
                mTaskStackView.resetTaskDismissFlags();
            });
            animationProps.setCountedTrigger(trigger);
            animationProps.setListener(trigger.decrementOnAnimationEnd());
        }
        stack.removeTask(task, animationProps, true, true, false);
        if (TaskUtils.isBelongToTask(task, mRunningTaskId)) {
            LogUtils.d(TAG, "removeTask: set from launcher: " + mRunningTaskId);
            mRunningTaskId = -1;
        }
        if (!remove) {
            KillAppManager.INSTANCE.get(mContext).removeTask(getContext(), task, mGoogleTasks);
        }
        // Entries are matched by key, so copies of the same task in both lists are removed.
        mTasks.removeIf(t -> Objects.equals(task.key, t.key));
        mGoogleTasks.removeIf(t -> Objects.equals(task.key, t.key));
        final Runnable runnable = new Runnable() {
            @Override
            public void run() {
                if (stack.getTaskCount() == 0) {
                    exitStandardRecents(true);
                }
            }
        };
        if (FixedLandHelper.getInstance(mContext).isHasFixedLandscape()) {
            final Handler handler = UiThreadHelper.MAIN_THREAD_EXECUTOR.getHandler();
            handler.postDelayed(runnable, 150);
        } else {
            runnable.run();
        }
    }

    public void reset() {
        mTaskStackView.reset();
    }

    @Override
    public void resetRecents(boolean everythingHidden) {
        LogUtils.i(TAG, "IOverviewInterface-resetRecents");
        mIsLoadingTasks = false;
        mHideTaskId = -1;
        cancelAttachAnimations();
        cancelDetachAnimations();
        setVisibility(View.GONE);
        mGestureState = GESTURE_STATE_IDLE;
        mTaskStackView.reset();
        setTranslationX(0);
        setTranslationY(0);
        setScaleX(1);
        setScaleY(1);
        if (!everythingHidden) {
            dismissBlurView(false);
            LAUNCHER_CALLBACK.showLauncher();
        }
    }

    /**
     * Sets corner progress to 0 as well as clearing dim and transforms, so later updates start
     * from square corners.
     */
    public void resetTaskVisuals() {
        updateDimDrawableValue(0);
        setTranslationX(0);
        setTranslationY(0);
        setScaleX(1);
        setScaleY(1);
        mTaskStackView.resetTaskVisuals();
        mCornerProgress = 0;
    }

    public void resetViewUI() {
        mTaskStackView.reset();
    }

    /**
     * The optimized layout is enabled only when the feature flag is on and recents lives in the
     * launcher activity.
     */
    public void setBaseActivityManager(Activity activity, BaseActivityManager baseActivityManager, boolean isHomeAndRecentsSame) {
        mBaseActivityManager = baseActivityManager;
        mIsLauncherActivity = isHomeAndRecentsSame;
        mTaskStackView.setActivity(isHomeAndRecentsSame);
        mIsRecentsOptEnabled = VersionUtils.FEATURE_RECENTS_OPT && mIsLauncherActivity;
    }

    public void setCornerProgress(float cornerProgress) {
        mCornerProgress = cornerProgress;
    }

    public void setDeferLoadRunningTaskThumbnail(boolean deferDisallow) {
        mDeferLoadRunningTaskThumbnail = deferDisallow;
    }

    @Override
    public void setInsets(Rect insets) {
    }

    /**
     * Invalidates only on a false-to-true change, because getChildDrawingOrder reads this flag.
     */
    public void setIsLaunchTaskAnimRunning(boolean isAnimRunning) {
        boolean isLastRunning = mIsLaunchTaskAnimRunning;
        mIsLaunchTaskAnimRunning = isAnimRunning;
        if (isAnimRunning && !isLastRunning) {
            //draw order has changed,so need invalidate
            invalidate();
        }
    }

    public void setOverviewStateEnabled(boolean enabled) {
        mOverviewStateEnabled = enabled;
        updateTaskStackListenerState();
    }

    @Override
    public void setRunningTaskId(int runningTaskId) {
        mRunningTaskId = runningTaskId;
        mIsFromLauncher = mRunningTaskId == -1;
    }

    @Override
    public void setVisibility(int visibility) {
        LogUtils.d(TAG, "setVisibility - visiblity: " + getVisibility() + " -> " + visibility + '\n' + Debug.getCallers(5));
        Trace.traceBegin(8L, "RV_" + visibility);
        super.setVisibility(visibility);
        if (visibility != VISIBLE) {
            mTaskStackView.resetLightSourceForStackView();
            mLorvoVioWindowController.hide();
            LAUNCHER_CALLBACK.onRecentsVisibilityChanged(false);
            LAUNCHER_CALLBACK.unregisterAppLaunchCallback();
            VivoPemStrategyUtils.get(mContext).setUpSlideStatus(0);
            mTaskStackView.onRecentRecentsVisibilityChanged(false);
            TaskStackView.setIsLaunchingTask(false, "setVisibility");
            mHideTaskId = -1;
            mTaskStackView.clearAllFocus();
            mTaskStackView.setKeyBoardFocusTaskId(-1);
            mIsCleaningTasks = false;
            cancelAttachAnimations();
            cancelDetachAnimations();
            changeNavigationBarColor(false);
            if (!mTaskStackView.getScroller().isFinished()) {
                mTaskStackView.getScroller().abortAnimation();
            }
            setGestureState(GESTURE_STATE_IDLE);
            deferDisableOverviewState();
            clearCachedWindowSize();
            if (mIsLauncherActivity) {
                if (VersionUtils.isFold()) {
                    FixedLandHelper.getInstance(mContext).checkIsNeedLockPortrait(false, false);
                }
                // Computed on the UI thread before posting, so the background task does not query
                // view or activity state.
                boolean reloadSplitScreenOrientation = mBaseActivityManager.hasBeenResumed() && isInSplitScreenMode();
                BACKGROUND_EXECUTOR.execute(new Runnable() {
                    @Override
                    public void run() {
                        if (RecentsUtils.isRecentVisibleState()) {
                            RecentsUtils.updateRecentVisibleState(false);
                            if (reloadSplitScreenOrientation) {
                                WindowManagerWrapper.getInstance().updateOrientation();
                            }
                        }
                    }
                });
            }
            mIsLaunchTaskAnimRunning = false;
        } else {
            updateDimDrawableValue(0);
            if (mIsLauncherActivity) {
                BACKGROUND_EXECUTOR.execute(new Runnable() {
                    @Override
                    public void run() {
                        if (!RecentsUtils.isRecentVisibleState()) {
                            RecentsUtils.updateRecentVisibleState(true);
                        }
                    }
                });
            }
        }
        Trace.traceEnd(8L);
    }

    /**
     * Recomputes the layout state from the display rotation alone and requests layout.
     */
    public void setup() {
        updateTaskLayoutState(mTaskLayoutState, NONE_TOUCH_ROTATION);
        mTaskStackView.requestLayout();
    }

    public boolean shouldHideAppWindowSimulator() {
        if (!isStackLayout()) {
            return false;
        }
        if (mCurrentTaskId != mRunningTaskId) {
            int current = mTaskStackView.indexOfTaskId(mCurrentTaskId);
            boolean showNextTaskInRecents = isNeedShowNextTaskInRecents(current);
            return !showNextTaskInRecents;
        }
        return false;
    }

    /**
     * Hides the bar only while visible, not exiting, with the activity resumed, and not on an open
     * foldable in split screen.
     */
    public boolean shouldHideStatusBar() {
        boolean isFoldOpenSplitMode = FoldedStateMonitor.getInstance(mContext).isFoldableOpenState() && isInSplitScreenMode();
        LogUtils.d(TAG, "shouldHideStatusBar: " + "visibility=" + getVisibility()
                + ", isExitToHomeAnimRunning=" + isExitToHomeAnimRunning()
                + ", hasBeenResumed=" + mBaseActivityManager.hasBeenResumed()
                + ", foldOpenWithSplit=" + isFoldOpenSplitMode);
        return getVisibility() == VISIBLE && !isExitToHomeAnimRunning()
                && mBaseActivityManager.hasBeenResumed() && !isFoldOpenSplitMode;
    }

    @Override
    public boolean shouldLoadTaskThumbnail(Task task) {
        return !(mDeferLoadRunningTaskThumbnail && (mRunningTaskId != -1) && task.key.id == mRunningTaskId);
    }

    /**
     * Shows the stack view too, in case it was hidden separately from this view.
     */
    public void show() {
        setVisibility(View.VISIBLE);
        mTaskStackView.setVisibility(View.VISIBLE);
    }

    public void showActionButtons(boolean animate) {
        mBottomActionsController.show(animate);
    }

    /**
     * homeTask is not used; only the running id decides.
     */
    public void showCurrentTask(ActivityManager.RunningTaskInfo homeTask, int runningTaskId) {
        showRunningTask(runningTaskId);
    }

    public void showNextTask() {
        if (mRunningTaskId != -1) {
            showRunningTask(mRunningTaskId);
        } else {
            startHome(true);
        }
    }

    @Override
    public void showOrHideTask(boolean show, int taskId) {
        LogUtils.i(TAG, "IOverviewInterface-showOrHideTask - show: " + show + ", taskId: " + taskId + ", " + gestureStateToString(mGestureState));
        mHideTaskId = show ? -1 : taskId;
        mShowRecentsTaskId = show ? taskId : -1;
        if (!mTaskStackView.getTaskStackLayoutAlgorithm().isInitialized(mTaskLayoutState)) {
            LogUtils.e(TAG, "showOrHideTask state: " + mTaskLayoutState + " is not init");
            return;
        }
        if (taskId != -1) {
            Task task = mTaskStackView.findTaskWithId(taskId);
            if (task != null) {
                TaskView taskView = mTaskStackView.getChildViewForTask(task);
                if (taskView != null) {
                    if (mGestureState == GESTURE_STATE_ENTER_RECENTS) {
                        mRecentsAnimation.updateTaskView(taskView, task, mTaskStackView.getScroller().getScroll(), mCornerProgress);
                    } else if (mGestureState == GESTURE_STATE_ATTACHED && show) {
                        taskView.onTaskListVisibilityChanged(true, true);
                    }
                }
            }
        }
    }

    @Override
    public void updateCurrentTaskBounds(RectF bounds, int taskId, float cornerProgress) {
        int oldTaskId = mCurrentTaskId;
        mCurrentTaskId = taskId;
        mCurrentTaskBounds.set(bounds);
        mTaskStackView.setCornerProgress(cornerProgress);
        mCornerProgress = cornerProgress;
        if (!mTaskStackView.getTaskStackLayoutAlgorithm().isInitialized(mTaskLayoutState)) {
            return;
        }
        if (mGestureState != GESTURE_STATE_ATTACHED) {
            return;
        }

        if (mTaskStackView.getStack().getTaskCount() == 0) {
            return;
        }
        if (mCurrentTaskId != -1) {
            mRecentsAnimation.updateTaskView(taskId, bounds);
        }
        // While the attach animation still waits to start, only the card positions are updated.
        if (mWaitingStartAttachAnimation) {
            return;
        }
        boolean changed = oldTaskId != mCurrentTaskId;
        if (changed) {
            mRecentsAnimation.cancelAttachAnimations();
        } else {
            mRecentsAnimation.updateAttachAnimationTarget(mCurrentTaskBounds);
        }
        Trace.traceBegin(8L, "updateCurrentTaskBounds");
        if (QuickStepContract.isAtMostAnimationLevel1()) {
            mRecentsAnimation.relayoutTaskViews();
        }
        Trace.traceEnd(8L);
    }

    /**
     * The value is used as the alpha of the black wash, 0 to 255; 0 disables drawing it.
     */
    public void updateDimDrawableValue(int dimColor) {
        mDimAlpha = dimColor;
        invalidate();
    }

    public TaskView updateThumbnail(int taskId, ThumbnailData thumbnailData) {
        return null;
    }
}
