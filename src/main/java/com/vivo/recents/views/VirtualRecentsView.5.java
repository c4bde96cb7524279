package com.vivo.recents.views;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.RectF;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import com.vivo.recents.Insettable;
import com.vivo.recents.anim.AnimatorPlaybackController;
import com.vivo.recents.anim.PendingAnimation;
import com.vivo.recents.recents.layoutalg.GestureTransformOptions;
import com.vivo.recents.recents.layoutalg.ITaskStackLayoutAlgorithm;
import com.vivo.recents.recents.layoutalg.TaskLayoutParams;
import com.vivo.recents.recents.layoutalg.TaskLayoutState;
import com.vivo.recents.recents.layoutalg.TaskTransformOptions;
import com.vivo.recents.recents.model.RecentsModel;
import com.vivo.recents.recents.model.TaskStack;
import com.vivo.recents.recents.model.TaskThumbnailCache;
import com.vivo.recents.recents.utils.AnimationProps;
import com.vivo.recents.recents.utils.RecentsUtils;
import com.vivo.recents.shared.gesture.IOverviewInterface;
import com.vivo.recents.shared.model.Task;
import com.vivo.recents.util.LogUtils;
import com.vivo.recents.util.SysUINavigationMode;

import java.util.ArrayList;
import java.util.List;

public class VirtualRecentsView<T extends Activity> extends FrameLayout implements
        Insettable, IOverviewInterface, TaskThumbnailCache.HighResLoadingState.HighResLoadingStateChangedCallback,
        RecentsModel.TaskVisualsChangeListener, IRecentsInterface, TaskStackView.IHostInterface,
        TaskStackView.TaskStackViewStateListener {
    /**
     * The height of each task stack is this fraction of this view's height.
     */
    private static final float COEFFICIENT_TOP = 0.437F;
    /**
     * These coefficients are fractions of this view's height used for portrait translations;
     * landscape uses the inline values.
     */
    private static final float ICON_COEFFICIENT_TOP = 0.247F;
    private static final float ICON_COEFFICIENT_BOTTOM = 0.6655F;
    private static final String TAG = "VirtualRecentsView";
    private static final float HIDDEN_EMPTYTEXT_TOP_COEFFICIENT = 0.257F;
    private static final float HIDDEN_EMPTYTEXT_BOTTOM_COEFFICIENT = 0.675F;
    private Context mContext;
    private ImageView mVirtualNormalIcon;
    private ImageView mVirtualIcon;
    private TaskStackView mVirtualTaskStackViewTop;
    private VirtualTaskAttachAnimation mLeftTasksAttachAnimation;
    private VirtualTaskAttachAnimation mRightTasksAttachAnimation;
    private boolean mAttachReasonMotionPaused = false;
    private TaskStackView mVirtualTaskStackViewBottom;
    private FrameLayout mCleanTaskContainer;
    private TextView mEmptyTopView;
    private TextView mEmptyBottomView;
    private int mActionBtnSize;
    private int mActionBtnContainerSize;

    private RectF mCurrentTaskBounds = new RectF();
    private int mCurrentTaskId = -1;

    private TaskLayoutState mTaskLayoutState;
    private GestureTransformOptions mGestureOptions = new GestureTransformOptions();
    private GestureTransform mGestureTransform = new GestureTransform();
    private TaskTransformOptions mTaskOptions = new TaskTransformOptions();

    private boolean mExitingAfterSpeedUp;
    private PendingAnimation mLaunchTaskAnim;

    private void prepareAttachBottomTaskTransforms(ArrayList<TaskViewTransform> currentTaskTransforms) {
        int width = getWindowWidth();

        RectF currentTaskRect = mCurrentTaskBounds;
        TaskStack stack = mVirtualTaskStackViewBottom.getStack();
        int currentTaskIndex = mVirtualTaskStackViewBottom.indexOfTaskId(mCurrentTaskId);
        boolean rtl = mTaskLayoutState.isRtl();
        int numTasks = stack.getTaskCount();

        // 1, offset to left
        if (currentTaskRect.left > 0) {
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
        // The right gap is the distance from the task's right edge to the window edge, and the
        // opposite index range is shifted right by it.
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
        // The pending launch animation is finished first so its end state cannot land after the
        // reset below and undo it.
        if (mLaunchTaskAnim != null) {
            mLaunchTaskAnim.finish(true);
            mLaunchTaskAnim = null;
        }

        // Both stacks and this view's own transform are returned to identity before the attach
        // starts.
        mVirtualTaskStackViewTop.reset();
        mVirtualTaskStackViewBottom.reset();
        setTranslationX(0);
        setTranslationY(0);
        setScaleX(1f);
        setScaleY(1f);
        setAlpha(1f);
    }

    private void prepareStartAttachAnimation() {
        int width = getWindowWidth();

        // 1, left tasks start animation
        RectF currentTaskRect = mCurrentTaskBounds;
        // No animation starts when there is no gap on this side, so the tasks on that side are
        // still relaid by relayoutTaskViews.
        if (currentTaskRect.left > 0) {
            // The start rect has the current bounds shifted so that the left edge touches 0. The
            // animation then slides the side tasks back to the task's real bounds, matching the
            // offset applied in prepareAttachTaskTransforms.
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
            // The start rect is shifted so that its right edge reaches the window width. For
            // example, width 1080 and bounds 100..980 give a left start of 0..880 and a right
            // start of 200..1080.
            startRect.offset(right, 0);
            RectF endRect = new RectF(currentTaskRect);
            mRightTasksAttachAnimation.setUpdateListener(
                    (animRect, coeX) -> onAttachAnimationUpdate(animRect, coeX));
            mRightTasksAttachAnimation.startAttach(mAttachReasonMotionPaused, startRect, endRect);
        }
    }

    private void relayoutBottomActions() {
        // The layout state is copied so that forcing layout mode 0 leaves mTaskLayoutState
        // unchanged.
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
        virtualParams.height = (int) (getHeight() * COEFFICIENT_TOP);
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams)
                mVirtualTaskStackViewBottom.getLayoutParams();
        lp.height = (int) (getHeight() * COEFFICIENT_TOP);
        // Both stacks get the same height, and the bottom one starts where the top one ends. For
        // example, height 2000 gives 874 px each, with the bottom stack spanning 874..1748.
        lp.topMargin = lp.height;

        // Put the button above visible nav bar region centrally
        boolean isHasGesture = SysUINavigationMode.INSTANCE.get(getContext()).getMode().hasGestures;
        // This is minus half the padding around the button inside its container; integer division
        // truncates toward zero. For example, a container of 60 and a button of 41 gives 19 / -2 =
        // -9.
        int bottomSize = (mActionBtnContainerSize - mActionBtnSize) / (-2);
        if (!isHasGesture && layoutState.isActivityPortrait()) {
            // The compound assignment narrows the float result back to int. It only applies with
            // the three-button bar in portrait, so the button sits above the visible nav bar.
            bottomSize -= RecentsUtils.getNavBarSize(mContext) * 0.5F;
        }
        int height = getHeight();
        int width = getWidth();
        LogUtils.d(TAG, "relayoutBottomActions - bottomSize: " + bottomSize + ", width: " + width
                + ", height: " + height + ", layoutState: " + layoutState);
        // 1, layout rotate
        float rotation = 0.0f;
        if (layoutState.isActivityPortrait() && !layoutState.isLayoutHorizontal()) {
            // A portrait activity laid out vertically turns the button container 90 degrees for
            // ROTATION_90 and 270 degrees for any other display rotation.
            rotation = (layoutState.getDisplayRotation() == Surface.ROTATION_90) ? 1f : 3f;
        }
        mCleanTaskContainer.setRotation(rotation * 90);

        // 2, layout translate
        if (layoutState.isActivityPortrait()) {
            mVirtualNormalIcon.setTranslationY(height * ICON_COEFFICIENT_TOP);
            mVirtualIcon.setTranslationY(height * ICON_COEFFICIENT_BOTTOM);
            // The container is centred using its measured width, so it must already have been
            // measured.
            mCleanTaskContainer.setTranslationX(width / 2.0F - mCleanTaskContainer.getMeasuredWidth() / 2.0F);
            mCleanTaskContainer.setTranslationY(bottomSize + height * 0.905F);
            mEmptyTopView.setTranslationX(0F);
            mEmptyBottomView.setTranslationX(0F);
            mEmptyTopView.setTranslationY(height * HIDDEN_EMPTYTEXT_TOP_COEFFICIENT);
            mEmptyBottomView.setTranslationY(height * HIDDEN_EMPTYTEXT_BOTTOM_COEFFICIENT);
        } else {
            mVirtualNormalIcon.setTranslationY(height * 0.222F);
            mVirtualIcon.setTranslationY(height * 0.633F);
            mCleanTaskContainer.setTranslationX(width / 2.0F - mCleanTaskContainer.getMeasuredWidth() / 2.0F);
            mCleanTaskContainer.setTranslationY(bottomSize + height * 0.869F);
            mEmptyTopView.setTranslationX(0F);
            mEmptyBottomView.setTranslationX(0F);
            mEmptyTopView.setTranslationY(height * 0.232F);
            mEmptyBottomView.setTranslationY(height * 0.643F);
        }

        if (layoutState.isRtl()) {
            // (width - lefGap - actionSize / 2) - actionSize
            mVirtualIcon.setTranslationX(-(width - (params.edgeH -
                    mVirtualIcon.getMeasuredWidth()) / 2.0F - mVirtualIcon.getMeasuredWidth()));
            mVirtualNormalIcon.setTranslationX(-(width - (params.edgeH -
                    mVirtualNormalIcon.getMeasuredWidth()) / 2.0F - mVirtualNormalIcon.getMeasuredWidth()));
        } else {
            // The icon is centred in the end gap of width edgeH. For example, width 1080, edgeH
            // 100 and icon 60 give 1080 - 20 - 60 = 1000, so the icon spans 1000..1060 and leaves
            // 20 px on its right.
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

        // The options object is shared with relayoutTaskViewsBottom and must be reset before each
        // use.
        mTaskOptions.reset();
        mTaskOptions.scroll = gestureTransform.scroll;
        mTaskOptions.gestureScale = gestureTransform.scale;
        mTaskOptions.isGesturing = true;
        mTaskOptions.verticalOffset = gestureTransform.verticalOffset;
        mVirtualTaskStackViewTop.bindVisibleTaskViews(mTaskOptions);
        // The scroller is set to the gesture scroll so that later layouts start from the same
        // position.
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

            // This skips views whose task is no longer in the stack, such as one that was just
            // removed.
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
                    // This entry belongs to the stack's current transform list, so hiding it here
                    // persists in that list.
                    transform.visible = false;
                }
                mVirtualTaskStackViewTop.updateTaskViewToTransform(taskView, transform,
                        AnimationProps.IMMEDIATE);
            }
        }
    }

    private void relayoutTaskViewsBottom() {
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
        LogUtils.d(TAG, "removeTasks: " + tasks.size());

        launchSpeedUpService();

        TaskStack stackTop = mVirtualTaskStackViewTop.getStack();
        for (Task task : tasks) {
            // The task is removed from both stacks, because either stack may show it.
            stackTop.removeTask(task, null, true);
        }

        TaskStack stackBottom = mVirtualTaskStackViewBottom.getStack();
        for (Task task : tasks) {
            stackBottom.removeTask(task, null, true);
        }

        // The exiting flag is set before the delayed finish, and finishRemoveTasks runs 200 ms
        // later.
        this.mExitingAfterSpeedUp = true;
        postDelayed(() -> finishRemoveTasks(), 200);
    }

    private void runDismissAnimation(final PendingAnimation dismissAnimation) {
        final AnimatorPlaybackController controller = dismissAnimation.createPlaybackController();
        controller.dispatchOnStart();
        controller.setEndAction(() -> onDismissAnimationEnd(dismissAnimation));
        // The interpolator must be set before start so it covers the whole run.
        controller.getAnimationPlayer().setInterpolator(Interpolators.FAST_OUT_SLOW_IN);
        controller.start();
        AnimatorSet animatorSet = new AnimatorSet();
        // The empty texts fade out over 300 ms alongside the dismiss animation.
        animatorSet.play(ObjectAnimator.ofFloat(mEmptyTopView, View.ALPHA, 0F));
        animatorSet.play(ObjectAnimator.ofFloat(mEmptyBottomView, View.ALPHA, 0F));
        animatorSet.setDuration(300);
        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // INVISIBLE rather than GONE keeps the views' layout space.
                mEmptyTopView.setVisibility(View.INVISIBLE);
                mEmptyBottomView.setVisibility(View.INVISIBLE);
            }
        });
        animatorSet.start();
    }

    private void scrollChanged(int x, AnimatorPlaybackController controller) {
        float maxWidth = mTaskLayoutState.isActivityPortrait() ?
                RecentsUtils.dpToPx(mContext, 64f) : RecentsUtils.dpToPx(mContext, 112f);
        if (mTaskLayoutState.isRtl()) {
            x = -x;
        }

        // Map the scroll distance onto the controller's play fraction
        float progress;
        // Only scrolling toward the start edge advances the controller; after the RTL flip, x from
        // 0 down to -maxWidth maps linearly onto 0..1 and is clamped outside that span. For
        // example, with maxWidth 128 px, x = -32 gives 0.25 and x = -200 gives 1.
        if (x < -maxWidth) {
            progress = 1;
        } else if (x > 0) {
            progress = 0;
        } else {
            progress = Math.abs(x / maxWidth);
        }
        controller.setPlayFraction(progress);
    }
}
