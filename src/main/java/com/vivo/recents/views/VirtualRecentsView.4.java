package com.vivo.recents.views;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.RectF;
import android.os.Trace;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import com.vivo.recents.BaseActivityManager;
import com.vivo.recents.Insettable;
import com.vivo.recents.R;
import com.vivo.recents.anim.AnimatorPlaybackController;
import com.vivo.recents.anim.PendingAnimation;
import com.vivo.recents.recents.layoutalg.GestureTransformOptions;
import com.vivo.recents.recents.layoutalg.ITaskStackLayoutAlgorithm;
import com.vivo.recents.recents.layoutalg.TaskLayoutState;
import com.vivo.recents.recents.layoutalg.TaskTransformOptions;
import com.vivo.recents.recents.model.RecentsModel;
import com.vivo.recents.recents.model.TaskStack;
import com.vivo.recents.recents.model.TaskThumbnailCache;
import com.vivo.recents.recents.utils.AnimationProps;
import com.vivo.recents.recents.utils.RecentsUtils;
import com.vivo.recents.recents.vcode.RecentsReportHelper;
import com.vivo.recents.settings.VirtualSystemHelper;
import com.vivo.recents.settings.utils.MiniProgrammerUtils;
import com.vivo.recents.shared.gesture.IOverviewInterface;
import com.vivo.recents.shared.model.Task;
import com.vivo.recents.util.FontSizeLimitUtils;
import com.vivo.recents.util.LogUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;

public class VirtualRecentsView<T extends Activity> extends FrameLayout implements Insettable,
        IOverviewInterface, TaskThumbnailCache.HighResLoadingState.HighResLoadingStateChangedCallback,
        RecentsModel.TaskVisualsChangeListener, IRecentsInterface,
        TaskStackView.IHostInterface, TaskStackView.TaskStackViewStateListener {

    private TaskStackView mVirtualTaskStackViewTop;
    private TaskStackView mVirtualTaskStackViewBottom;
    private Context mContext;
    private BaseActivityManager mBaseActivityManager;
    private FrameLayout mCleanTaskContainer;
    private ImageView mCleanTasksBtn;
    private ImageView mVirtualIcon;
    private ImageView mVirtualNormalIcon;
    private TextView mEmptyTopView;
    private TextView mEmptyBottomView;

    private TextView mEmptyView;

    private boolean mIsCleaningTasks = false;

    private ArrayList<Task> mTasks = new ArrayList<>();
    private int mRunningTaskId = -1;
    private int mCurrentTaskId = -1;

    private boolean mExitingAfterSpeedUp;
    private boolean mShouldNotGoHomeOnSpeedUp;

    private boolean mIsLoadingTasks;

    private boolean mIsFromLauncher;

    private TaskLayoutState mTaskLayoutState;

    private GestureTransformOptions mGestureOptions = new GestureTransformOptions();
    private GestureTransform mGestureTransform = new GestureTransform();
    private TaskTransformOptions mTaskOptions = new TaskTransformOptions();

    private VirtualTaskAttachAnimation mLeftTasksAttachAnimation;
    private VirtualTaskAttachAnimation mRightTasksAttachAnimation;

    private int mActionBtnSize;

    private int mActionBtnContainerSize;

    private void handleClickCleanTasks(View v) {
        // The flag is set before dismissing, so repeated taps while a clean is in progress are
        // ignored.
        if (mIsCleaningTasks) {
            LogUtils.i("VirtualRecentsView", "handleClickCleanTasks - is cleaning, return");
            return;
        }

        LogUtils.d("VirtualRecentsView", "handleClickCleanTasks");
        this.mIsCleaningTasks = true;
        dismissAllTasks();
        RecentsModel.INSTANCE.get(mContext).invalidateTasks();
        RecentsReportHelper.getInstance(mContext).reportClickCleanAll(mIsFromLauncher);
    }

    private void hideTaskViews() {
        for (TaskView taskView : mVirtualTaskStackViewTop.getTaskViews()) {
            taskView.setVisibility(View.INVISIBLE);
        }

        for (TaskView taskView : mVirtualTaskStackViewBottom.getTaskViews()) {
            taskView.setVisibility(View.INVISIBLE);
        }
    }

    private void initActionButtons(Context context) {

        mCleanTaskContainer = new FrameLayout(context);
        mCleanTaskContainer.setOnClickListener(v -> {
            handleClickCleanTasks(v);
        });
        // Only dims the button while pressed and restores it on up or cancel. Returning false lets
        // the click listener still receive the gesture.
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
        // The icon is mActionBtnSize square, centred in a container of mActionBtnContainerSize.
        // Both sizes must be set before this method runs.
        mCleanTaskContainer.addView(mCleanTasksBtn,
                new FrameLayout.LayoutParams(mActionBtnSize, mActionBtnSize,
                        Gravity.CENTER));
        mCleanTasksBtn.setContentDescription(mContext.getString(R.string.speech_clean_tasks_description));

        addView(mCleanTaskContainer,
                new FrameLayout.LayoutParams(mActionBtnContainerSize, mActionBtnContainerSize, Gravity.TOP | Gravity.LEFT));

        mVirtualIcon = new ImageView(context);
        mVirtualIcon.setImageResource(R.drawable.icon_recents_virtual);
        mVirtualIcon.setNightMode(0);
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
        layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
        // 35 dp horizontal margins on each side keep the wrapped message away from the screen
        // edges.
        layoutParams.setMargins(RecentsUtils.dpToPx(mContext, 35.0f), 0, RecentsUtils.dpToPx(mContext, 35.0f), 0);
        addView(mEmptyTopView, layoutParams);

        mEmptyBottomView = new TextView(context);
        mEmptyBottomView.setText(R.string.vivo_recents_empty_message);
        mEmptyBottomView.setTextSize(14.0f);
        mEmptyBottomView.setTextColor(Color.WHITE);
        mEmptyBottomView.setVisibility(View.INVISIBLE);
        mEmptyBottomView.setGravity(Gravity.CENTER_HORIZONTAL);
        addView(mEmptyBottomView, layoutParams);
        // Runs after the 14 sp size is set, so any font-size limit it applies takes precedence.
        FontSizeLimitUtils.resetFontsizeIfneeded(mContext, new TextView[]{mEmptyTopView, mEmptyBottomView});
    }

    /**
     * Returns false when no activity manager is set.
     */
    private boolean isInMultiWindowMode() {
        if (mBaseActivityManager != null) {
            return mBaseActivityManager.isInMultiWindowMode();
        }
        return false;
    }

    /**
     * Calls a public no-argument isRunning method by reflection. Any exception, including a null
     * obj, a missing method or a non-Boolean result, is logged and yields false.
     */
    public static boolean isLauncherAnimRunning(Object obj) {
        boolean z = false;
        try {
            z = ((Boolean) obj.getClass().getMethod("isRunning").invoke(obj)).booleanValue();
        } catch (Exception e) {
            LogUtils.e("VirtualRecentsView", "isLauncherAnimRunning", e);
        }
        LogUtils.d("VirtualRecentsView", "isLauncherAnimRunning result:" + z);
        return z;
    }

    private boolean isLayoutAlgorithmInitialized() {
        boolean init1 = mVirtualTaskStackViewTop.getTaskStackLayoutAlgorithm().isInitialized(mTaskLayoutState);
        boolean init2 = mVirtualTaskStackViewBottom.getTaskStackLayoutAlgorithm().isInitialized(mTaskLayoutState);
        LogUtils.d("VirtualRecentsView", "isLayoutAlgorithmInitialized: " + init1);
        return init1 && init2;
    }

    private boolean isLeftAttachAnimationRunning() {
        return mLeftTasksAttachAnimation != null && mLeftTasksAttachAnimation.isAttaching();
    }

    /**
     * In LTR, a higher stack index than the current task lies to the left; RTL mirrors this. With
     * current index 3 in LTR, index 5 is left and index 1 is right. The current task itself is on
     * neither side.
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

    /**
     * Tasks are removed only when the dismiss animation ended successfully. A cancelled animation
     * leaves them in place.
     */
    private void onDismissAnimationEnd(ArrayList<Task> tasks, PendingAnimation.EndState endState) {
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
        mEmptyView.setVisibility(View.GONE);
    }

    private void resetShouldNotGoHomeOnSpeedUp() {
        mShouldNotGoHomeOnSpeedUp = false;
    }

    private void exitOnTap() {
        exitStandardRecents(true);
    }

    private void onTopScrollChanged(AnimatorPlaybackController spring, int velocity) {
        scrollChanged(velocity, spring);
    }

    private void onBottomScrollChanged(AnimatorPlaybackController spring, int velocity) {
        scrollChanged(velocity, spring);
    }

    /**
     * Searches the top stack first, then the bottom one. Returns null if neither stack has the id.
     */
    private TaskView findTaskView(int taskId) {
        TaskView taskView = mVirtualTaskStackViewTop.getTaskView(taskId);
        if (taskView == null) {
            taskView = mVirtualTaskStackViewBottom.getTaskView(taskId);
        }
        return taskView;
    }

    private boolean isRunningTask(Task task) {
        return task.key.id == mRunningTaskId;
    }

    /**
     * Wraps applyLoadPlan in a trace section. Note that onScreenChanged is passed last here.
     */
    private void applyLoadPlanTraced(boolean onScreenChanged, ArrayList<Task> list, ArrayList<Task> list2) {
        Trace.traceBegin(8, "applyLoadPlan");
        applyLoadPlan(list, list2, onScreenChanged);
        Trace.traceEnd(8);
    }

    private static boolean isSameTaskKey(Task task1, Task task2) {
        return Objects.equals(task1.key, task2.key);
    }

    private static boolean isSameTaskKeyCopy(Task task1, Task task2) {
        return Objects.equals(task1.key, task2.key);
    }

    /**
     * Recents exits only when both stacks are empty. Otherwise the empty message is shown for the
     * stack that has no tasks.
     */
    private void handleRemovedStacks(TaskStack removedStack, TaskStack remainedStack) {
        if (removedStack.getTaskCount() == 0 && remainedStack.getTaskCount() == 0) {
            exitStandardRecents(true);
        } else {
            showSingleEmptyView(remainedStack.getTasks(), removedStack.getTasks());
        }
    }

    private void restoreAfterSpeedUp() {
        mExitingAfterSpeedUp = false;
        LogUtils.d("VirtualRecentsView", "mIsFromLauncher: " + mIsFromLauncher + ", mRunningTaskId: " + mRunningTaskId);
        // An id of -1 means there is no running task, so this goes home just as it does when
        // recents came from the launcher.
        if (mIsFromLauncher || mRunningTaskId == -1) {
            startHome(true);
        } else {
            showRunningTask(mRunningTaskId);
        }
    }

    private static void finishAnimation(PendingAnimation pendingAnimation) {
        pendingAnimation.finish(true);
    }

    private void launchSpeedUpService() {
        LogUtils.i("VirtualRecentsView", "launchSpeedUpService");
        // This flag is true for only 200 ms after the speed-up request, then the posted runnable
        // clears it.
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
        // The running task's package is reserved only when recents was not opened from the
        // launcher. A hybrid task reserves its app id when one exists. If the id is empty, it
        // falls back to the package name and turns off ONLY_RESERVE_APP_FROM_INTENT.
        if (!mIsFromLauncher) {
            Task findTaskWithId = mVirtualTaskStackViewTop.findTaskWithId(mRunningTaskId);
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
        // The reserve list extra is added only when at least one package was collected.
        if (!reservedPkgList.isEmpty()) {
            LogUtils.d("VirtualRecentsView", "reservedPkgList: " + reservedPkgList);
            intent.putExtra("reserve_pkgs", new ArrayList(reservedPkgList));
        }
        getContext().startService(intent);
    }

    private void onAttachAnimationUpdate(RectF targetRect, boolean isLeft) {
        ITaskStackLayoutAlgorithm layoutAlgorithm = mVirtualTaskStackViewTop.getTaskStackLayoutAlgorithm();
        mGestureOptions.currentTaskId = mCurrentTaskId;
        mGestureOptions.currentTaskBounds = targetRect;
        GestureTransform gestureTransform = layoutAlgorithm.getGestureTransform(mTaskLayoutState, mGestureOptions, mGestureTransform);
        // The options object is shared with the bottom-stack update, so it is reset before every
        // use to drop values left from the previous pass.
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
            // The stack index is used rather than the loop index i, because taskTransforms is
            // indexed by position in the stack, not by the order of the child views.
            taskNum = mVirtualTaskStackViewTop.indexOfTask(task);
            boolean isTargetSide = (isLeft && isLeftTasks(isRtl, taskNum, currentTaskNum))
                    || (!isLeft && isRightTasks(isRtl, taskNum, currentTaskNum));
            if (isTargetSide) {
                TaskViewTransform taskViewTransform = taskTransforms.get(taskNum);
                // Tasks on the side being attached get a zero header alpha and are applied
                // immediately, with no animation.
                taskViewTransform.headAlpha = 0.0f;
                mVirtualTaskStackViewTop.updateTaskViewToTransform(taskView, taskViewTransform, AnimationProps.IMMEDIATE);
            }

        }

        // The bottom stack is updated after the top one and reuses the same options and transform
        // objects. The two passes must stay sequential.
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
        ArrayList<Task> tasks = mVirtualTaskStackViewTop.getStack().getTasks();
        // Does nothing for an empty top stack. Only the first task's view gets the event, 200 ms
        // after entry.
        if (!tasks.isEmpty()) {
            Task task = tasks.get(0);
            TaskView taskView = mVirtualTaskStackViewTop.getChildViewForTask(task);
            if (taskView != null) {
                taskView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        taskView.sendAccessibilityEvent(128);
                    }
                }, 200);
            }
        }
    }

    private void onPostLoadTasks(boolean isRemovedStack) {
        LogUtils.d("VirtualRecentsView", "onPostLoadTaskssss");

        // If the running task is no longer among the loaded tasks, the id is reset to -1 so that
        // later code, such as restoreAfterSpeedUp, treats recents as opened from the launcher
        // instead of showing a task that is gone.
        if (mRunningTaskId != -1 && mTasks.stream().filter(task -> isRunningTask(task)).count() == 0) {
            LogUtils.d("VirtualRecentsView", "onPostLoadTasks: set from launcher: " + mRunningTaskId);
            mRunningTaskId = -1;
        }

        // When called for a removed stack, only the running-id check above runs. The loading flag,
        // the empty views and both stacks' task lists are left unchanged.
        if (!isRemovedStack) {
            mIsLoadingTasks = false;
            showEmptyViewIfNeeded();

            ArrayList<Task> virtualTasks = VirtualSystemHelper.getInstance(getContext()).splitTaskWithVirtual(mTasks);
            ArrayList<Task> normalTasks = VirtualSystemHelper.getInstance(getContext()).splitTaskWithNormal(mTasks);

            showSingleEmptyView(virtualTasks, normalTasks);


            // Both stacks get the same needSingle flag, which is true only when each list holds at
            // most one task. For example, one virtual and one normal task gives true, while two
            // normal tasks gives false for both stacks.
            boolean needSingle = virtualTasks.size() <= 1 && normalTasks.size() <= 1;

            // Normal tasks always go to the top stack and virtual tasks to the bottom stack.
            mVirtualTaskStackViewTop.setTasks(normalTasks, true, needSingle);
            mVirtualTaskStackViewBottom.setTasks(virtualTasks, true, needSingle);
        }
    }

    private void onPreLoadTasks() {
        LogUtils.d("VirtualRecentsView", "onPreLoadTasks");
        mIsLoadingTasks = true;
    }

}
