package com.vivo.recents.views;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.os.Handler;
import android.os.UserHandle;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;
import com.vivo.recents.BaseActivityManager;
import com.vivo.recents.Insettable;
import com.vivo.recents.R;
import com.vivo.recents.anim.AnimatorPlaybackController;
import com.vivo.recents.recents.layoutalg.TaskLayoutState;
import com.vivo.recents.recents.layoutalg.TaskTransformOptions;
import com.vivo.recents.recents.model.RecentsModel;
import com.vivo.recents.recents.model.TaskThumbnailCache;
import com.vivo.recents.recents.utils.AnimationProps;
import com.vivo.recents.recents.utils.RecentsUtils;
import com.vivo.recents.recents.utils.TaskUtils;
import com.vivo.recents.recents.vcode.RecentsReportHelper;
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
import com.vivo.recents.util.FontSizeLimitUtils;
import com.vivo.recents.util.LogUtils;
import com.vivo.recents.util.Utilities;
import com.vivo.recents.util.VersionUtils;
import com.vivo.recents.util.VivoPemStrategyUtils;
import com.vivo.recents.util.gesture.ServiceHolder;
import java.util.function.Consumer;

/**
 * Recents view split into two TaskStackViews, top and bottom. Both must report before stack-update
 * and layout-completion handling proceeds.
 */
public class VirtualRecentsView<T extends Activity> extends FrameLayout implements Insettable, IOverviewInterface, TaskThumbnailCache.HighResLoadingState.HighResLoadingStateChangedCallback, RecentsModel.TaskVisualsChangeListener, IRecentsInterface, TaskStackView.IHostInterface, TaskStackView.TaskStackViewStateListener {
    private AppWindowSimulator mAppWindowSimulator;
    private BaseActivityManager mBaseActivityManager;
    private FrameLayout mCleanTaskContainer;
    private TextView mEmptyView;
    private AnimatorPlaybackController mEnterRecentsAnimation;
    private boolean mHandleTaskStackChanges;
    private boolean mHasWindowModeChanged;
    private boolean mIsFromLauncher;
    private boolean mIsLauncherActivity;
    private boolean mIsLoadingTasks;
    private int mLayoutCompletedCount;
    private int mLayoutDisplayRotation;
    private boolean mOverviewStateEnabled;
    private Consumer<Integer> mPreparedAction;
    private SyncRtSurfaceTransactionApplierCompat mSyncTransactionApplier;
    private boolean mWaitingStartAttachAnimation;
    /**
     * -1 means no running task.
     */
    private int mRunningTaskId = -1;
    private int mGestureState = 0;
    private int mCurrentTaskId = -1;
    private TaskTransformOptions mTaskOptions = new TaskTransformOptions();
    private int mTaskUpdateCount = 0;
    private Rect mHomStackBounds = new Rect();
    private Rect mDisplayRect = new Rect();
    private final TaskStackChangeListener mTaskStackListener;
    private WhiteListHelper.Callback mWhiteListCallback;
    private BroadcastReceiver mSpeedUpReceiver;
    private Handler mHandler;
    private Runnable mDisableOverviewStateTask;
    private Context mContext;
    private final RecentsModel mModel;
    private GestureDetector mGestureDetector;
    private TaskLayoutState mTaskLayoutState;
    private TaskStackView mVirtualTaskStackViewTop;
    private TaskStackView mVirtualTaskStackViewBottom;
    private VirtualTaskAttachAnimation mLeftTasksAttachAnimation;
    private VirtualTaskAttachAnimation mRightTasksAttachAnimation;

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        LogUtils.d("VirtualRecentsView", "onAttachedToWindow");
        this.mAppWindowSimulator = new AppWindowSimulator(getContext(), taskId -> findTaskViewForTaskId(taskId));
        ((ViewGroup) getParent()).addView(this.mAppWindowSimulator);
        this.mAppWindowSimulator.hide();
        this.mModel.getThumbnailCache().getHighResLoadingState().addCallback(this);
        // Registrations here are undone in onDetachedFromWindow.
        ActivityManagerWrapper.getInstance().registerTaskStackListener(this.mTaskStackListener);
        this.mSyncTransactionApplier = new SyncRtSurfaceTransactionApplierCompat(this);
        RecentsModel.INSTANCE.get(getContext()).addThumbnailChangeListener(this);
        MiniProgrammerUtils.getInstance(getContext());
        WhiteListHelper.getInstance(getContext(), false).registerCallback(this, this.mWhiteListCallback);
        IntentFilter filter = new IntentFilter("bbk.intent.action.KILL_ALL_APPS_START");
        this.mContext.registerReceiver(this.mSpeedUpReceiver, filter, 2);
        ServiceHolder.holdOverviewService(this, this.mIsLauncherActivity);
    }

    @Override
    public void onBackPress() {
        LogUtils.d("VirtualRecentsView", "onBackPress: " + isShown());
        if (!isShown()) {
            return;
        }
        int runningTaskId = this.mRunningTaskId;
        // -1 means no running task, so back goes home instead of returning to a task.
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
        // The top stack takes 43.7% of the height and the bottom stack starts right below it with
        // the same height. For a height of 2400: (int) 1048.8 = 1048, so the bottom spans 1048 to
        // 2096, leaving 304 px below.
        this.mVirtualTaskStackViewTop.getLayoutParams().height = (int) (getHeight() * 0.437f);
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) this.mVirtualTaskStackViewBottom.getLayoutParams();
        layoutParams.topMargin = layoutParams.height = (int) (getHeight() * 0.437f);
        // Stop any fling first so the scroll read below is a settled value, not a mid-animation
        // one.
        this.mVirtualTaskStackViewTop.getScroller().abortAnimation();
        this.mVirtualTaskStackViewBottom.getScroller().abortAnimation();
        // Keep each stack scrolled to the same task after the layout state is updated.
        this.mTaskOptions.scroll = this.mVirtualTaskStackViewTop.getScroller().getScroll();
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
        // Captured before the orientation setters below, so activityPortrait keeps the previous
        // orientation for the comparisons that follow.
        boolean multiWindow = this.mTaskLayoutState.isMultiWindow();
        boolean activityPortrait = this.mTaskLayoutState.isActivityPortrait();
        this.mTaskLayoutState.setRtl(RecentsUtils.isRtl(getContext()));
        int orientation = getContext().getResources().getConfiguration().orientation;
        boolean portrait = orientation == 1;
        // When the activity handles rotation, the layout is always horizontal with rotation 0;
        // otherwise a display rotation of 1 or 3 with a portrait activity gives a vertical layout
        // carrying that rotation.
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
        for (TaskView view : this.mVirtualTaskStackViewTop.getTaskViews()) {
            view.updateSplitView();
        }
        for (TaskView view : this.mVirtualTaskStackViewBottom.getTaskViews()) {
            view.updateSplitView();
        }
        // The visibility check applies only to the multi-window comparison; an orientation change
        // recolors the navigation bar even while hidden.
        if ((getVisibility() == 0 && multiWindow != this.mTaskLayoutState.isMultiWindow()) || activityPortrait != this.mTaskLayoutState.isActivityPortrait()) {
            changeNavigationBarColor(true);
        }
        // Relayout only when the orientation flipped and the view is not GONE.
        if (getVisibility() != 8 && activityPortrait != portrait) {
            LogUtils.d("VirtualRecentsView", "orientation changed");
            requestLayout();
        }
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        LogUtils.d("VirtualRecentsView", "onDetachedFromWindow");
        TaskStackView.setIsLaunchingTask(false, "Virtual onDetachedFromWindow");
        ServiceHolder.holdOverviewService(null, this.mIsLauncherActivity);
        ServiceHolder.releaseOverviewInterface();
        this.mModel.getThumbnailCache().getHighResLoadingState().removeCallback(this);
        ActivityManagerWrapper.getInstance().unregisterTaskStackListener(this.mTaskStackListener);
        this.mSyncTransactionApplier = null;
        RecentsModel.INSTANCE.get(getContext()).removeThumbnailChangeListener(this);
        // The whitelist is unregistered twice, once by this view and once by the callback object,
        // matching the registration key used on attach.
        WhiteListHelper.getInstance(getContext(), false).unregisterCallback(this);
        Utilities.unregisterReceiverSafely(this.mContext, this.mSpeedUpReceiver);
        WhiteListHelper.getInstance(getContext(), false).unregisterCallback(this.mWhiteListCallback);
    }

    @Override
    public void onEnterHome() {
        LogUtils.i("VirtualRecentsView", "IOverviewInterface-onEnterHome");
        // Detach must happen before the state is set to 4 below, since the check reads the old
        // state.
        if (this.mGestureState == 1) {
            detachFromCurrentTask(this.mCurrentTaskId);
        }
        setGestureState(4);
        // While either side is still detaching the view stays visible; only the blur is dismissed.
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
        // The enter animation reference is cleared only for entries not from the launcher.
        if (!fromLauncher) {
            if (isShown()) {
                LauncherCallbackWrapper.LAUNCHER_CALLBACK.hideStatusBar();
            }
            this.mEnterRecentsAnimation = null;
        }
        // A prepared action still pending at this point is discarded, not run.
        if (this.mPreparedAction != null) {
            LogUtils.w("VirtualRecentsView", "onEnterStandardRecentsCompletely - preparedAction not run");
            showActionButtons(false);
            this.mPreparedAction = null;
        }
        onEnterRecentsForAccessibility();
        VivoPemStrategyUtils.get(this.mContext).setUpSlideStatus(0);
        this.mVirtualTaskStackViewTop.setCornerProgress(1.0f);
        this.mVirtualTaskStackViewBottom.setCornerProgress(1.0f);
        AnimationProps props = AnimationProps.IMMEDIATE;
        this.mVirtualTaskStackViewTop.relayoutTaskViews(props);
        this.mVirtualTaskStackViewBottom.relayoutTaskViews(props);
        // Brings the bottom stack to the end of the child order so it draws above the top stack.
        this.mVirtualTaskStackViewBottom.bringToFront();
        RecentsReportHelper.getInstance(this.mContext).reportEnterRecents(this.mIsFromLauncher, this.mVirtualTaskStackViewTop);
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        TextView view = this.mEmptyView = (TextView) findViewById(R.id.recents_empty_tv);
        FontSizeLimitUtils.resetFontsizeIfneeded(this.mContext, view);
    }

    @Override
    public void onHighResLoadingStateChanged(boolean enabled) {
        // The enabled flag is ignored; every task view is told the list is visible either way.
        for (TaskView view : this.mVirtualTaskStackViewTop.getTaskViews()) {
            view.onTaskListVisibilityChanged(true);
        }
        for (TaskView view : this.mVirtualTaskStackViewBottom.getTaskViews()) {
            view.onTaskListVisibilityChanged(true);
        }
    }

    @Override
    public void onKeyguardStateChanged() {
        // A pending prepared action is dropped without being run.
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
            return;
        }
        relayoutBottomActions();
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
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        LogUtils.d("VirtualRecentsView", "onMeasure: " + getMeasuredWidth() + ", " + getMeasuredHeight());
        // Same 43.7% split as in onConfigurationChanged, but based on the measured height instead
        // of the current laid-out height.
        this.mVirtualTaskStackViewTop.getLayoutParams().height = (int) (getMeasuredHeight() * 0.437f);
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) this.mVirtualTaskStackViewBottom.getLayoutParams();
        layoutParams.topMargin = layoutParams.height = (int) (getMeasuredHeight() * 0.437f);
    }

    public void onMultiWindowModeChanged(boolean inMultiWindowMode) {
        // Reload only when leaving multi-window mode inside the recents activity with the overview
        // state on.
        if (this.mBaseActivityManager.isRecentsActivity() && !inMultiWindowMode && this.mOverviewStateEnabled) {
            reloadIfNeeded(false);
        }
    }

    @Override
    public void onTaskIconChanged(String packageName, UserHandle user) {
    }

    @Override
    public void onTaskMenuShowOrHide(boolean show) {
        // While the menu is shown, -1 places the clean container behind siblings at the default z
        // of 0.
        float translationZ = show ? -1.0f : 0.0f;
        this.mCleanTaskContainer.setTranslationZ(translationZ);
    }

    @Override
    public void onTaskStackUpdated() {
        boolean layoutAlgorithmInitialized = isLayoutAlgorithmInitialized();
        LogUtils.d("VirtualRecentsView", "onTaskStackUpdated - isLayoutAlgInitialized: " + layoutAlgorithmInitialized);
        if (!layoutAlgorithmInitialized) {
            return;
        }
        // Wait until both stacks have been updated.
        if (++this.mTaskUpdateCount < 2) {
            return;
        }
        int gestureState = this.mGestureState;
        // A window mode change defers the attach animation: both stacks are laid out again, and
        // onLayoutCompleted starts it once both finish.
        if (gestureState == 1 && this.mHasWindowModeChanged) {
            LogUtils.i("VirtualRecentsView", "window mode had changed 2");
            this.mHasWindowModeChanged = false;
            this.mWaitingStartAttachAnimation = true;
            this.mVirtualTaskStackViewTop.requestLayout();
            this.mVirtualTaskStackViewBottom.requestLayout();
            return;
        }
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
        LogUtils.i("VirtualRecentsView", "onTaskThumbnailCaptured - taskId=" + taskId + ", thumbnailData=" + data);
        TaskStackView topStackView = this.mVirtualTaskStackViewTop;
        // Both stacks are notified; each is null-checked.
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
            // The bottom stack is asked only when the top one returns null; null overall when
            // neither holds the task or changes are not being handled.
            Task task = this.mVirtualTaskStackViewTop.onTaskThumbnailChanged(taskId, data);
            return task == null ? this.mVirtualTaskStackViewBottom.onTaskThumbnailChanged(taskId, data) : task;
        }
        return null;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Always consumes the touch so it does not reach views underneath, whether or not the
        // detector reacts.
        this.mGestureDetector.onTouchEvent(event);
        return true;
    }

    @Override
    public void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
    }

    @Override
    public void reloadTasks(int currentTaskId, String packageName) {
        LogUtils.i("VirtualRecentsView", "IOverviewInterface-reloadTasks - currentTaskId: " + currentTaskId);
        // -1 means there is no current task; the stored home stack bounds and layout rotation are
        // cleared so they are recomputed.
        if (currentTaskId == -1) {
            this.mHomStackBounds.setEmpty();
            this.mLayoutDisplayRotation = -1;
        }
        // Restart the two-stack gates in onTaskStackUpdated and onLayoutCompleted for this load.
        this.mTaskUpdateCount = 0;
        this.mLayoutCompletedCount = 0;
        RecentsModel.INSTANCE.get(this.mContext).getThumbnailCache().getHighResLoadingState().setVisible(true);
        // Unless ENABLE_SPLIT_SCREEN_FOR_T is set, a smart window package is treated like an entry
        // with no running task.
        if (!VersionUtils.ENABLE_SPLIT_SCREEN_FOR_T && TaskUtils.isSmartWindow(packageName)) {
            LogUtils.d("VirtualRecentsView", "reloadTasks: set from launcher - smartmultiwindow");
            currentTaskId = -1;
        }
        setRunningTaskId(currentTaskId);
        // Drop any queued task that would disable the overview state, so it cannot turn the state
        // off after this reload enables it.
        this.mHandler.removeCallbacks(this.mDisableOverviewStateTask);
        setOverviewStateEnabled(true);
        reloadIfNeeded();
    }
}
