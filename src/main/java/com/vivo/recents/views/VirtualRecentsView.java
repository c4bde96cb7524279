package com.vivo.recents.views;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.FloatProperty;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.annotation.Nullable;
import com.vivo.recents.BaseActivityManager;
import com.vivo.recents.Insettable;
import com.vivo.recents.anim.AnimatorPlaybackController;
import com.vivo.recents.anim.PendingAnimation;
import com.vivo.recents.ffpmcollect.FFPMUtils;
import com.vivo.recents.recents.layoutalg.GestureTransformOptions;
import com.vivo.recents.recents.layoutalg.TaskLayoutState;
import com.vivo.recents.recents.layoutalg.TaskStackLayoutAlgorithmFactory;
import com.vivo.recents.recents.layoutalg.TaskTransformOptions;
import com.vivo.recents.recents.mics.ReferenceCountedTrigger;
import com.vivo.recents.recents.model.RecentsModel;
import com.vivo.recents.recents.model.TaskStack;
import com.vivo.recents.recents.model.TaskThumbnailCache;
import com.vivo.recents.recents.utils.RecentsUtils;
import com.vivo.recents.recents.utils.TaskUtils;
import com.vivo.recents.settings.WhiteListHelper;
import com.vivo.recents.shared.LauncherCallbackWrapper;
import com.vivo.recents.shared.gesture.IOverviewInterface;
import com.vivo.recents.shared.model.Task;
import com.vivo.recents.shared.system.SyncRtSurfaceTransactionApplierCompat;
import com.vivo.recents.system.TaskStackChangeListener;
import com.vivo.recents.util.LogUtils;

import java.util.ArrayList;
import java.util.function.Consumer;

/**
 * Recents overview split into two stacked TaskStackViews: tasks whose ext reports a virtual task
 * go to the bottom stack, all others to the top.
 */
public class VirtualRecentsView<T extends Activity> extends FrameLayout
        implements Insettable, IOverviewInterface, TaskThumbnailCache.HighResLoadingState.HighResLoadingStateChangedCallback,
        RecentsModel.TaskVisualsChangeListener, IRecentsInterface, TaskStackView.IHostInterface,
        TaskStackView.TaskStackViewStateListener {
    private static final String SPEED_UP_START_ACTION = "bbk.intent.action.KILL_ALL_APPS_START";
    /**
     * Each stack is this fraction of the display height, so the two stacks together cover 87.4% of
     * it.
     */
    public static final float VIRTUAL_LAYOUT_HEIGHT_RATIO = 0.437f;
    private static final boolean DEBUG = false;
    private static final int ACTION_BUTTON_SIZE = 30;
    /**
     * Scales both axes together; get reports only X, which holds as long as scale is set through
     * this property.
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
     * Possible values of mGestureState, which starts at GESTURE_STATE_IDLE (0).
     */
    private static final int GESTURE_STATE_IDLE = 0;
    private static final int GESTURE_STATE_ATTACHED = 1;
    private static final int GESTURE_STATE_DETACHED = 2;
    private static final int GESTURE_STATE_ENTER_RECENTS = 3;
    private static final int GESTURE_STATE_ENTER_HOME = 4;
    private static boolean TEST_HIDE_TASK = false;
    private static final String TAG = "VirtualRecentsView";

    private AnimatorSet mActionsAnimator;
    private AppWindowSimulator mAppWindowSimulator;
    private boolean mAttachReasonMotionPaused;
    private BaseActivityManager mBaseActivityManager;
    private FrameLayout mCleanTaskContainer;
    private ImageView mCleanTasksBtn;
    private boolean mDeferLoadRunningTaskThumbnail;
    private TextView mEmptyBottomView;
    private TextView mEmptyTopView;
    private TextView mEmptyView;
    private AnimatorPlaybackController mEnterRecentsAnimation;
    private AnimatorPlaybackController mExitProgressAnim;
    private Animator mExitToHomeAnim;
    private boolean mExitingAfterSpeedUp;
    private boolean mHandleTaskStackChanges;
    private boolean mHasWindowModeChanged;
    private boolean mIsCleaningTasks;
    private boolean mIsFromLauncher;
    private boolean mIsLauncherActivity;
    private boolean mIsLoadingTasks;
    private PendingAnimation mLaunchTaskAnim;
    private int mLayoutCompletedCount;
    private int mLayoutDisplayRotation;
    private boolean mOverviewStateEnabled;
    private Consumer<Integer> mPreparedAction;
    private boolean mShouldNotGoHomeOnSpeedUp;
    private ReferenceCountedTrigger mSwitchLayoutModeTrigger;
    private SyncRtSurfaceTransactionApplierCompat mSyncTransactionApplier;
    private ImageView mVirtualIcon;
    private ImageView mVirtualNormalIcon;
    private boolean mWaitingStartAttachAnimation;
    /**
     * Stays -1 until the first getTasks call returns an id; reloadIfNeeded compares against it to
     * decide whether to reload.
     */
    private int mTaskListChangeId = -1;
    private ArrayList<Task> mGoogleTasks = new ArrayList<>();
    private ArrayList<Task> mTasks = new ArrayList<>();
    private int mRunningTaskId = -1;
    private int mGestureState = 0;

    private TaskStackView mVirtualTaskStackViewTop;
    private TaskStackView mVirtualTaskStackViewBottom;

    private TaskLayoutState mTaskLayoutState;
    private TaskLayoutState mTmpTaskLayoutState;

    private RectF mCurrentTaskBounds = new RectF();
    private int mCurrentTaskId = -1;
    private GestureTransformOptions mGestureOptions = new GestureTransformOptions();
    private GestureTransform mGestureTransform = new GestureTransform();

    private TaskTransformOptions mTaskOptions = new TaskTransformOptions();
    private TaskViewTransform mTaskViewTransform = new TaskViewTransform();

    /**
     * -1 means no task is hidden; isHideTask never matches it.
     */
    private int mHideTaskId = -1;
    private int mActionBtnSize;
    private int mActionBtnContainerSize;
    private ArrayList<TaskViewTransform> mTmpFinalTaskTransforms = new ArrayList<>();

    /** count of task update */
    private int mTaskUpdateCount = 0;
    private Drawable mDimDrawable;
    private Rect mHomStackBounds = new Rect();
    private Rect mDisplayRect = new Rect();
    private Runnable mHideEmptyRecentsTask;
    private final TaskStackChangeListener mTaskStackListener;
    private WhiteListHelper.Callback mWhiteListCallback;
    private BroadcastReceiver mSpeedUpReceiver;
    private Handler mHandler;
    private Runnable mLayoutInitTimeOutRecordRunnable;
    private Context mContext;
    private final RecentsModel mModel;
    private GestureDetector mGestureDetector;
    private VirtualTaskAttachAnimation mLeftTasksAttachAnimation;
    private VirtualTaskAttachAnimation mRightTasksAttachAnimation;

    /**
     * Exits recents either to home or back to the running task. With no running task (-1), home is
     * the only target.
     */
    @Override
    public void exitStandardRecents(final boolean toHome, @Nullable final Runnable endTask,
                                    boolean force) {
        LogUtils.i(TAG, "IOverviewInterface-exitStandardRecents - toHome: " + toHome + ", force: " + force);
        // Stops any fling still scrolling either stack so it does not keep moving the stacks
        // during the exit.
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

    public static class DimDrawable extends Drawable {
        private int alphaValue;

        private DimDrawable() {}

        @Override
        public void draw(Canvas canvas) {
            // Fills the view with black at the alpha last passed to setAlpha, so alpha 0 leaves
            // the content undimmed.
            canvas.drawColor(Color.argb(alphaValue, 0, 0, 0));
        }

        @Override
        public void setAlpha(int i) {
            alphaValue = i;
            invalidateSelf();
        }

        /**
         * Colour filters are ignored; the dim is always plain black.
         */
        @Override
        public void setColorFilter(ColorFilter colorFilter) {

        }

        @Override
        public int getOpacity() {
            return -1;
        }
    }

    private Animator dismissBlurView(boolean hasLaunchAnim) {
        // Uses a 333 ms default duration.
        return dismissBlurView(hasLaunchAnim, 333);
    }

    private Animator dismissBlurView(boolean hasLaunchAnim ,int duration) {
        return LauncherCallbackWrapper.LAUNCHER_CALLBACK.dismissBlurViewVirtualRecentsView(hasLaunchAnim,duration);
    }

    /**
     * @return if task is hidden
     */
    private boolean isHideTask(int taskId) {
        // While TEST_HIDE_TASK is set, no task is ever reported as hidden.
        if (TEST_HIDE_TASK) {
            return false;
        }
        return mHideTaskId != -1 && mHideTaskId == taskId;
    }

    /**
     * @return if task is hidden
     */
    private boolean isHideTask(Task task) {
        if (TEST_HIDE_TASK) {
            return false;
        }
        // A null task or key is never treated as hidden.
        return task != null && task.key != null && mHideTaskId != -1 && task.key.id == mHideTaskId;
    }

    /**
     * Defaults to no end callback and force = false.
     */
    public void exitStandardRecents(boolean toHome) {
        exitStandardRecents(toHome, null);
    }

    public void exitStandardRecents(boolean toHome, @Nullable Runnable endTask) {
        exitStandardRecents(toHome, endTask, false);
    }

    public void reloadIfNeeded() {
        reloadIfNeeded(false);
    }

    public void reloadIfNeeded(final boolean justLoadTask) {
        // The stored change id decides this; a reload happens only when the model reports it as
        // stale.
        boolean valid = mModel.isTaskListValid(mTaskListChangeId);
        LogUtils.d(TAG, "reloadIfNeeded: " + valid + ", justLoadTask: " + justLoadTask);
        if (!valid) {
            // justLoadTask skips the pre-load step but still loads the tasks.
            if (!justLoadTask) {
                onPreLoadTasks();
            }
            // Keeps the id returned now so the next call can tell whether the list changed since
            // this request.
            mTaskListChangeId = mModel.getTasks((tasks, googlePolicyTasks) ->
                    onTasksLoaded(justLoadTask, tasks, googlePolicyTasks));
        } else {
            // The list is current, so only the post-load step runs, with no model query.
            onPostLoadTasks(justLoadTask);
        }
    }

    @Override
    public void showRunningTask() {
        // Tasks flagged as virtual live in the bottom stack; all others are in the top stack.
        if (mRunningTaskId != -1 && null != getNearByTaskId(mRunningTaskId, 0)) {
            TaskStackView stackView = getNearByTaskId(mRunningTaskId, 0).
                    ext.isVirtualTask() ? mVirtualTaskStackViewBottom : mVirtualTaskStackViewTop;
            stackView.showTask(mRunningTaskId);
        }
    }

    @Override
    public void showRunningTask(int id) {
        if (mCurrentTaskId != -1 && null != getNearByTaskId(mCurrentTaskId, 0)) {
            TaskStackView stackView = getNearByTaskId(id, 0).
                    ext.isVirtualTask() ? mVirtualTaskStackViewBottom : mVirtualTaskStackViewTop;
            stackView.showTask(id);
        }
    }

    /**
     * Defaults to no end callback and force = false.
     */
    public void startHome(boolean fromHome) {
        startHome(fromHome, null);
    }

    public void startHome(boolean fromHome, Runnable endTask) {
        startHome(fromHome, endTask, false);
    }

    /**
     * Kept as one instance so the same Runnable can be posted and later removed.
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

    public VirtualRecentsView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Created once so removeCallbacks in SingleTapConfirm matches the instance that was
        // posted.
        this.mHideEmptyRecentsTask = () -> onHideEmptyRecents();
        mTaskStackListener = new TaskStackChangeListener() {
            @Override
            public void onTaskMovedToFront(ActivityManager.RunningTaskInfo info) {
                super.onTaskMovedToFront(info);
            }

            @Override
            public void onTaskStackChanged() {
                super.onTaskStackChanged();
                // Stack changes are ignored until mHandleTaskStackChanges is set.
                if (!mHandleTaskStackChanges) {
                    return;
                }
                LogUtils.i(TAG, "onTaskStackChanged");
                // Reloads only after the launcher's open animation, and with justLoadTask so the
                // pre-load step is skipped.
                LauncherCallbackWrapper.LAUNCHER_CALLBACK.runTaskAfterLauncherOpenAnimation(new Runnable() {
                    @Override
                    public void run() {
                        LogUtils.i(TAG, "onTaskStackChanged: run");
                        reloadIfNeeded(true);
                    }
                });
            }
        };
        mWhiteListCallback = new WhiteListHelper.Callback() {
            // Refreshes the task's lock flag from the white list
            private void updateLockState(Task task) {
                String packageName = TaskUtils.getPackageName(task);
                int userId = TaskUtils.getUserId(task);
                // With no package name or a user id of -1, the task's lock flag is left as it was.
                if (!TextUtils.isEmpty(packageName) && userId != -1) {
                    task.ext.setIsVivoLocked(WhiteListHelper.getInstance(VirtualRecentsView.this.getContext(), false)
                            .isPkgProtected(packageName, userId));
                }
            }

            @Override
            public void onWhiteListChanged() {
                LogUtils.d(TAG, "onWhiteListChanged");
                TaskStack stack = mVirtualTaskStackViewTop.getStack();
                // Copies the stack's list so adding mTasks does not change the stack itself. A
                // task in both lists is updated twice, which only sets the same flag again.
                ArrayList<Task> tasks = new ArrayList<>(stack.getTasks());
                tasks.addAll(mTasks);
                tasks.forEach(task -> updateLockState(task));
            }
        };
        mSpeedUpReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context receiverContext, Intent intent) {
                // Goes home only if this view is shown and speed-up exits have not been
                // suppressed.
                if (SPEED_UP_START_ACTION.equals(intent.getAction())
                        && isShown() && !mShouldNotGoHomeOnSpeedUp) {
                    startHome(true);
                }
            }
        };
        // Bound to the main looper, whichever thread builds the view.
        mHandler = new Handler(Looper.getMainLooper());
        // Stored once so the same runnable can be posted and removed by identity.
        mLayoutInitTimeOutRecordRunnable = FFPMUtils::recordOpenRecentsLayoutUninitialized;
        this.mContext = context;
        mModel = RecentsModel.INSTANCE.get(context);
        mGestureDetector = new GestureDetector(mContext, new SingleTapConfirm());
        mTaskLayoutState = new TaskLayoutState();
        mTaskLayoutState.setLayoutPage(true);
        mTmpTaskLayoutState = new TaskLayoutState();
        updateTaskLayoutState(mTaskLayoutState, -1);

        mActionBtnSize = RecentsUtils.dpToPx(context, ACTION_BUTTON_SIZE);
        mActionBtnContainerSize = RecentsUtils.dpToPx(context, 60f);

        // Runs before the icon scroll animations below are built from mVirtualNormalIcon and
        // mVirtualIcon.
        initActionButtons(context);

        mVirtualTaskStackViewTop = new TaskStackView(context, false, TaskStackLayoutAlgorithmFactory.AlgorithmType.VIRTUAL_TOP);
        addView(mVirtualTaskStackViewTop);
        // The bottom stack reuses this same display rect.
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
        FrameLayout.LayoutParams verticalParams =
                new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                        (int) (mDisplayRect.height() * VIRTUAL_LAYOUT_HEIGHT_RATIO));
        // The bottom stack starts where the top one ends. For a 2400 px display, each stack is
        // (int)(2400 × 0.437) = 1048 px, so the bottom one spans 1048 to 2096.
        verticalParams.topMargin = verticalParams.height;
        mVirtualTaskStackViewBottom.setLayoutParams(verticalParams);

        // Each controller is built once and captured by its listener. Scrolling the top stack
        // drives the normal icon, and scrolling the bottom stack drives the virtual icon.
        AnimatorPlaybackController virtualTopIconController = createIconScrollAnim(mVirtualNormalIcon);
        mVirtualTaskStackViewTop.setScrollListener(scrollY ->
                onTopStackScroll(virtualTopIconController, scrollY));

        AnimatorPlaybackController virtualIconController = createIconScrollAnim(mVirtualIcon);
        mVirtualTaskStackViewBottom.setScrollListener(scrollY ->
                onBottomStackScroll(virtualIconController, scrollY));

        mVirtualTaskStackViewTop.setHostInterface(this);
        mVirtualTaskStackViewBottom.setHostInterface(this);

        // true builds the left-side attach animation, false the right-side one.
        mLeftTasksAttachAnimation = new VirtualTaskAttachAnimation(this, true);
        mRightTasksAttachAnimation = new VirtualTaskAttachAnimation(this, false);

        mDimDrawable = new DimDrawable();
        // As the foreground it draws over both stacks, so changing its alpha dims the whole view.
        setForeground(mDimDrawable);

        setClickable(true);
        setFocusable(true);
    }


	public class SingleTapConfirm extends GestureDetector.SimpleOnGestureListener {

        private SingleTapConfirm() {}

        @Override
        public boolean onSingleTapUp(MotionEvent event) {
            // Cancels a pending empty-recents hide before a forced exit to home.
            if (event.getAction() == MotionEvent.ACTION_UP) {
                removeCallbacks(mHideEmptyRecentsTask);
                exitStandardRecents(true, null, true);
            }
            // Always consumes the tap, including events that do not trigger the exit.
            return true;
        }
    }

}
