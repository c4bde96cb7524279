package com.vivo.recents.views;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.graphics.RectF;
import android.os.Handler;
import android.util.FloatProperty;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import com.vivo.recents.BaseActivityManager;
import com.vivo.recents.Insettable;
import com.vivo.recents.anim.AnimatorPlaybackController;
import com.vivo.recents.recents.layoutalg.GestureTransformOptions;
import com.vivo.recents.recents.layoutalg.ITaskStackLayoutAlgorithm;
import com.vivo.recents.recents.layoutalg.TaskLayoutState;
import com.vivo.recents.recents.layoutalg.TaskTransformOptions;
import com.vivo.recents.recents.mics.ReferenceCountedTrigger;
import com.vivo.recents.recents.model.RecentsModel;
import com.vivo.recents.recents.model.TaskStack;
import com.vivo.recents.recents.model.TaskThumbnailCache;
import com.vivo.recents.recents.utils.AnimationProps;
import com.vivo.recents.shared.gesture.IOverviewInterface;
import com.vivo.recents.shared.model.Task;
import com.vivo.recents.util.LauncherAnimUtils;
import com.vivo.recents.util.LogUtils;

import java.util.ArrayList;
import java.util.List;

public class VirtualRecentsView<T extends Activity> extends FrameLayout implements Insettable, IOverviewInterface, TaskThumbnailCache.HighResLoadingState.HighResLoadingStateChangedCallback, RecentsModel.TaskVisualsChangeListener, IRecentsInterface, TaskStackView.IHostInterface, TaskStackView.TaskStackViewStateListener {
    /**
     * Both axes are set to the same value, while get reads only X. This assumes uniform scale.
     */
    private static final FloatProperty<View> SCALE_PROPERTY = new FloatProperty<View>("scale") {
        public Float get(View view) {
            return Float.valueOf(view.getScaleX());
        }

        public void setValue(View view, float f) {
            view.setScaleX(f);
            view.setScaleY(f);
        }
    };
    private static final FloatProperty<View> ALPHA_PROPERTY = new FloatProperty<View>("alpha") {
        public Float get(View view) {
            return Float.valueOf(view.getAlpha());
        }

        public void setValue(View view, float f) {
            view.setAlpha(f);
        }
    };
    private BaseActivityManager mBaseActivityManager;
    private TextView mEmptyBottomView;
    private TextView mEmptyTopView;
    private TextView mEmptyView;
    private Handler mHandler;
    private AnimatorPlaybackController mEnterRecentsAnimation;
    private boolean mIsFromLauncher;
    private Runnable mDisableOverviewStateTask;

    private RectF mCurrentTaskBounds = new RectF();
    private int mCurrentTaskId = -1;
    private TaskStackView mVirtualTaskStackViewTop;
    private TaskStackView mVirtualTaskStackViewBottom;

    private GestureTransformOptions mGestureOptions = new GestureTransformOptions();
    private GestureTransform mGestureTransform = new GestureTransform();
    private TaskTransformOptions mTaskOptions = new TaskTransformOptions();
    private TaskLayoutState mTaskLayoutState;

    private ArrayList<TaskViewTransform> mTmpFinalTaskTransforms = new ArrayList<>();

    private AnimatorPlaybackController createEnterStandardRecentsAnimation() {
        TaskStackView virtualTaskStackView;
        TaskStackView childView;
        LogUtils.d("VirtualRecentsView", "startEnterStandardRecents");
        // Decide which stack holds the current task: it is animated, the other one fades in
        boolean z = false;
        // With no current task, the bottom stack is animated only if it holds tasks. With a
        // current task, the nearby task decides, and a null nearby task leaves the top stack
        // animated.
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
        // Brought to front so the animated stack draws above the stack that only fades in.
        virtualTaskStackView.bringToFront();
        ITaskStackLayoutAlgorithm algorithm = virtualTaskStackView.getTaskStackLayoutAlgorithm();
        TaskStackViewScroller scroller = virtualTaskStackView.getScroller();
        TaskLayoutState taskLayoutState = this.mTaskLayoutState;
        GestureTransformOptions gestureTransformOptions = this.mGestureOptions;

        // mGestureOptions is also shared, so the current bounds and id are copied in before every
        // getGestureTransform call.
        this.mGestureOptions.currentTaskBounds = this.mCurrentTaskBounds;
        this.mGestureOptions.currentTaskId = this.mCurrentTaskId;


        GestureTransform gestureTransform = algorithm.getGestureTransform(taskLayoutState, gestureTransformOptions, this.mGestureTransform);

        // This is a copy, so switching it to layout mode 0 for the final positions leaves
        // mTaskLayoutState in its gesture mode while the start transforms are computed.
        // mTaskLayoutState itself is switched later, after both stacks are done.
        TaskLayoutState newTaskLayoutState = new TaskLayoutState(this.mTaskLayoutState);
        newTaskLayoutState.setLayoutMode(0);
        TaskTransformOptions taskTransformOptions = this.mTaskOptions;
        // mTaskOptions is shared with the other stack's method, so it is cleared before each use.
        // Otherwise stale fields would carry over.
        taskTransformOptions.reset();
        taskTransformOptions.scroll = (int) gestureTransform.scroll;
        taskTransformOptions.gestureScale = gestureTransform.scale;
        taskTransformOptions.verticalOffset = gestureTransform.verticalOffset;
        taskTransformOptions.isGesturing = true;
        taskTransformOptions.fromLauncher = this.mIsFromLauncher;
        taskTransformOptions.cornerProgress = 0;

        ArrayList<TaskViewTransform> currentTaskTransforms = virtualTaskStackView.getCurrentTaskTransforms();
        LogUtils.d("VirtualRecentsView", "currentTaskTransforms:" + currentTaskTransforms.size());
        // This fills the stack view's own transform list in place. Tasks without a child view keep
        // the computed transform.
        algorithm.getVisibleTaskTransforms(this.mTaskLayoutState, taskTransformOptions, currentTaskTransforms);
        ArrayList<Task> tasks = virtualTaskStackView.getStack().getTasks();

        for (int i = 0; i < currentTaskTransforms.size() && i < tasks.size(); i++) {
            Task task = tasks.get(i);
            TaskViewTransform taskViewTransform = currentTaskTransforms.get(i);
            TaskView childViewForTask = virtualTaskStackView.getChildViewForTask(task);
            if (childViewForTask != null) {
                taskViewTransform.fillIn(childViewForTask);
            }
        }

        // When the bottom stack is the animated one, every start transform is moved up by 0.437 of
        // this view's height. For example, a height of 2000 px moves each task up by 874 px.
        if (z) {
            for (Object taskViewTransform2 : currentTaskTransforms) {
                ((TaskViewTransform) taskViewTransform2).translationY -= getHeight() * 0.437f;
            }
        }

        // The focused index is taken from the gesture-time state and options, and its scroll from
        // the mode 0 copy. This keeps the same task in focus at the start and at the end.
        int taskIndexForScroll = algorithm.getTaskIndexForScroll(taskLayoutState, taskTransformOptions);
        float scrollForTaskIndex = algorithm.getScrollForTaskIndex(newTaskLayoutState, taskIndexForScroll);
        LogUtils.d("VirtualRecentsView", "startEnterStandardRecents - focusedTaskIndex: " + taskIndexForScroll + ", newScroll: " + scrollForTaskIndex);
        // This list is shared with createOtherEnterStandardRecentsAnimation, which refills it. It
        // is read here only before that call.
        final ArrayList<TaskViewTransform> arrayList = this.mTmpFinalTaskTransforms;
        scroller.setScroll((int) scrollForTaskIndex, false);
        taskTransformOptions.reset();
        taskTransformOptions.scroll = scrollForTaskIndex;
        taskTransformOptions.cornerProgress = 1;
        algorithm.getVisibleTaskTransforms(newTaskLayoutState, taskTransformOptions, arrayList);
        final TaskStack stack = virtualTaskStackView.getStack();
        final ArrayList<Task> tasks2 = stack.getTasks();
        long count = currentTaskTransforms.stream().filter(taskViewTransform -> isStartTransformVisible(taskViewTransform)).count();
        long count2 = arrayList.stream().filter(taskViewTransform -> isFinalTransformVisible(taskViewTransform)).count();
        int taskCount = stack.getTaskCount();
        // If fewer tasks are visible at the start than at the end, the final visibility is copied
        // onto the start transforms and the views are bound. Views that appear only at the end
        // then exist before they animate. The copy stops at the shortest of the task count and the
        // two lists.
        if (count < count2) {
            for (int i = 0; i < taskCount && i < currentTaskTransforms.size() && i < arrayList.size(); i++) {
                currentTaskTransforms.get(i).visible = arrayList.get(i).visible;
            }
            virtualTaskStackView.bindVisibleTaskViews(currentTaskTransforms);
        }

        // Once the last task animation has ended, the stack is relaid out once with no animation.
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
            // A view whose task is not in the stack, or whose index lies past either transform
            // list, is skipped. It gets no start state and no animation.
            int indexOf = tasks2.indexOf(task2);
            if (indexOf != -1 && indexOf < currentTaskTransforms.size() && indexOf < arrayList.size()) {
                TaskViewTransform taskViewTransform2 = currentTaskTransforms.get(indexOf);
                TaskViewTransform taskViewTransform3 = arrayList.get(indexOf);
                taskViewTransform2.headTransformRatio = taskViewTransform3.headTransformRatio;
                // The header ratio is copied from the final transform, so only the header alpha
                // changes, from 0 to 1.
                taskViewTransform2.headAlpha = 0;
                taskViewTransform3.headAlpha = 1;
                // Hidden tasks stay visible at alpha 0 at both ends. Their views are kept and
                // animated but never seen.
                if (isHideTask(task2)) {
                    taskViewTransform2.visible = true;
                    taskViewTransform3.visible = true;
                    taskViewTransform2.alpha = 0;
                    taskViewTransform3.alpha = 0;
                }
                // The view first snaps to its start transform. It then animates to the final
                // transform modified by taskTransformModify.
                virtualTaskStackView.updateTaskViewToTransform(taskView, taskViewTransform2, AnimationProps.IMMEDIATE);
                AnimationProps animationProps = new AnimationProps().setInterpolator(0, Interpolators.LINEAR).setDuration(0, 33300).setListener(referenceCountedTrigger.decrementOnAnimationEnd());
                // Each animated task view adds one count, paired with the decrementing listener
                // just built.
                referenceCountedTrigger.increment();
                taskTransformModify.modify(taskViewTransform3);
                virtualTaskStackView.updateTaskViewToTransform(taskView, taskViewTransform3, animationProps, false);
                animatorSet.play(taskView.getTransformAnimation());
            }
        }
        // This comes after every transform for this stack has been computed, because the start
        // transforms depend on the earlier mode.
        taskLayoutState.setLayoutMode(0);
        virtualTaskStackView.updateLayoutAlgorithm(isFromLauncher());
        // This must run before the controller is built, since it also resets mTaskOptions and
        // mTmpFinalTaskTransforms.
        createOtherEnterStandardRecentsAnimation(childView);
        // The other stack is not animated per task. It only fades from 0 to 1 over the same
        // duration as the animated stack.
        animatorSet.play(ObjectAnimator.ofFloat(childView, "alpha", new float[]{0.0f, 1.0f}).setDuration(33300));
        this.mEnterRecentsAnimation = AnimatorPlaybackController.wrap(animatorSet, 33300);
        return this.mEnterRecentsAnimation;
    }

    /**
     * This mirrors createEnterStandardRecentsAnimation for the stack that does not hold the
     * current task. Each task view is put straight at its final transform with no animation, so
     * only the caller's alpha fade moves this stack.
     */
    private void createOtherEnterStandardRecentsAnimation(TaskStackView taskStackView) {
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
        // Visibility is counted with the "other" predicates, which may differ from those used for
        // the animated stack.
        long count = currentTaskTransforms.stream().filter(taskViewTransform -> isOtherStartTransformVisible(taskViewTransform)).count();
        long count2 = arrayList.stream().filter(taskViewTransform -> isOtherFinalTransformVisible(taskViewTransform)).count();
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

    /**
     * This slides the top stack by 10% of the window width along the stack's axis: Y when the
     * layout is vertical, X otherwise. For example, a width of 1080 gives +108 px, or -108 px in
     * RTL. In a vertical layout with display rotation 3 the sign flips once more.
     */
    private AnimatorPlaybackController createExitProgressAnim() {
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
        return AnimatorPlaybackController.wrap(animatorSet, 400);
    }

    /**
     * The icon shrinks and fades from 1 to 0 together. Only the scale uses the accelerating curve;
     * the alpha keeps the animator default.
     */
    private AnimatorPlaybackController createIconScrollAnim(ImageView imageView) {
        Animator ofFloat = ObjectAnimator.ofFloat(imageView, SCALE_PROPERTY, 1.0f, 0.0f);
        Animator ofFloat2 = ObjectAnimator.ofFloat(imageView, ALPHA_PROPERTY, 1.0f, 0.0f);
        ofFloat.setInterpolator(new AccelerateInterpolator());
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.play(ofFloat);
        animatorSet.play(ofFloat2);
        return AnimatorPlaybackController.wrap(animatorSet, 400);
    }

    /**
     * Removing first keeps at most one pending task, and each call restarts the 6 second delay. In
     * the recents activity nothing is posted again, so a pending task is only cancelled.
     */
    private void deferDisableOverviewState() {
        this.mHandler.removeCallbacks(this.mDisableOverviewStateTask);
        if (!this.mBaseActivityManager.isRecentsActivity()) {
            this.mHandler.postDelayed(this.mDisableOverviewStateTask, 6000);
        }
    }

    /**
     * When animated, the main empty view fades over 200 ms and then calls onEmptyViewHidden. The
     * top and bottom views fade over 300 ms and then become INVISIBLE. The non-animated path sets
     * the main view to GONE and never calls onEmptyViewHidden.
     */
    private void dismissEmptyView(boolean z) {
        LogUtils.d("VirtualRecentsView", "dismissEmptyView - anim: " + z);
        if (z) {
            this.mEmptyView.animate().alpha(0.0f).setDuration(200).withEndAction(() -> onEmptyViewHidden()).start();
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
     * Any value outside 0 to 4 yields "unknown state: " followed by the value, not an exception.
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
}
