/*
 * Presents one recent task as a card whose header (icon, label, lock indicator) sits above a
 * TaskThumbnailView, and carries the card through stack transforms and launches. bind wires in the
 * task and its owning TaskStackView, then fills the header and the thumbnail.
 * updateViewPropertiesToTaskTransform applies a TaskViewTransform either at once or as an
 * AnimatorSet that the caller may start. A tap asks the stack view to launch the task, which leads
 * into launchTask. That method picks launch options by where recents runs, starts a single task or
 * a split pair, and reports the result through a callback. The static launching flag on
 * TaskStackView stays set until a failure or onLaunchTaskEnd.
 */
package com.vivo.recents.views;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.ActivityOptions;
import android.app.ActivityTaskManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Property;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.vivo.recents.R;
import com.vivo.recents.RecentsActivityHelper;
import com.vivo.recents.SystemUiProxy;
import com.vivo.recents.anim.PendingAnimation;
import com.vivo.recents.compat.WindowManagerWrapper;
import com.vivo.recents.recents.model.RecentsModel;
import com.vivo.recents.recents.model.TaskTransformHelper;
import com.vivo.recents.recents.utils.AnimationProps;
import com.vivo.recents.recents.utils.TaskUtils;
import com.vivo.recents.settings.VirtualSystemHelper;
import com.vivo.recents.shared.LauncherCallbackWrapper;
import com.vivo.recents.shared.model.Task;
import com.vivo.recents.shared.model.ThumbnailData;
import com.vivo.recents.shared.system.ActivityOptionsCompat;
import com.vivo.recents.shared.system.RemoteAnimationAdapterCompat;
import com.vivo.recents.shared.util.SplitConfigurationOptions;
import com.vivo.recents.util.LogUtils;
import com.vivo.recents.util.TaskCornerRadius;
import com.vivo.recents.util.ToastUtils;

import java.util.ArrayList;
import java.util.function.Consumer;

/**
 * A recent task as a card: a header with the app icon, label and lock indicator above the
 * thumbnail. A tap launches the task, a tap on the header opens the task menu.
 */
public class TaskView extends FrameLayout {
    private static final String TAG = "TaskView";

    protected TaskLabelView mLabelView;
    protected View mLockIndicatorView;
    protected View mTaskDescription;
    /**
     * Only stored here, from each transform; nothing in this class reads it.
     */
    protected float mElevationColorAlpha;
    /**
     * Label alpha ratio from the last transform; starts at 1.
     */
    protected float mStackLabelAlphaTransformRadio = 1f;

    private ImageView mIconView;
    private TaskThumbnailView mThumbnailView;
    private Task mTask;
    private TaskStackView mTaskStackView;
    private VivoTaskMenuView mMenuView;
    /**
     * The set built by the last animated transform, kept so it can be cancelled or handed to a
     * caller; null after cancelTransformAnimation.
     */
    private AnimatorSet mTransformAnimation;
    /**
     * These three durations hold what the last animated transform used for X, Y and scale; they
     * stay 0 until a transform animates.
     */
    private int mTranslationXAnimDuration;
    private int mTranslationYAnimDuration;
    private int mScaleAnimDuration;
    /**
     * 1 means the full card radius; the thumbnail's radius is recomputed from it on every change.
     */
    private float mCornerProgress = 1f;
    private float mHeadAlpha = 1f;
    private boolean mKeyboardFocused;
    private final Paint mFocusPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Runs once, only after a successful launch, and is cleared after every launch attempt.
     */
    private Runnable mPendingTaskAfterLaunch;
    /**
     * Kept after launchTask returns so onAppLaunchAnimEnd can report a failed launch animation.
     */
    private Consumer<Boolean> mLaunchResultCallback;

    public TaskView(Context context) {
        this(context, null);
    }

    public TaskView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TaskView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // ViewGroups are flagged not to draw by default, in which case the framework may skip
        // draw() and with it the keyboard focus ring.
        setWillNotDraw(false);
        mFocusPaint.setStyle(Paint.Style.STROKE);
        // 4 dp in pixels, e.g. 12 px at density 3.
        mFocusPaint.setStrokeWidth(4 * getResources().getDisplayMetrics().density);
        mFocusPaint.setColor(Color.WHITE);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mTaskDescription = findViewById(R.id.task_description);
        mIconView = findViewById(R.id.task_icon);
        mLabelView = findViewById(R.id.task_label);
        mLockIndicatorView = findViewById(R.id.task_lock_indicator);
        mThumbnailView = findViewById(R.id.task_thumbnail);
        // A tap goes through the stack view rather than launchTask here, and always asks for an
        // animated launch of this task's id.
        setOnClickListener(v -> {
            if (mTaskStackView != null && mTask != null) {
                mTaskStackView.launchTask(true, mTask.key.id, false, null);
            }
        });
        // A tap on the header and a long press on the card both open the menu; showMenu's boolean
        // tells the long-click whether it was consumed.
        mTaskDescription.setOnClickListener(v -> showMenu());
        setOnLongClickListener(v -> showMenu());
    }

    /** Shows the task in this card. */
    public void bind(Task task, TaskStackView stackView) {
        mTask = task;
        mTaskStackView = stackView;
        // The thumbnail is rebound before its radius is set, so the new task is drawn with the
        // current corner progress.
        mThumbnailView.bind(task);
        mThumbnailView.setCornerRadius(getCornerRadius());
        bindHeader();
        // Runs after the header is bound, so the label width is measured with the lock indicator's
        // final visibility.
        updateLabelDescription(task.ext.isVivoLocked());
    }

    void bindHeader() {
        mIconView.setImageDrawable(mTask.icon);
        mLabelView.setText(mTask.title);
        setContentDescription(mTask.titleDescription);
        // Before the first layout the card width is 0 and this returns without changing the label.
        measureAndLayoutLabelView();
    }

    void setThumbnail(int taskId, ThumbnailData data) {
        mThumbnailView.setThumbnail(taskId, data);
    }

    public ThumbnailData getThumbnailData() {
        return mThumbnailView.getThumbnailData();
    }

    public Task getTask() {
        return mTask;
    }

    public TaskStackView getTaskStackView() {
        return mTaskStackView;
    }

    public TaskThumbnailView getTaskThumbnailView() {
        return mThumbnailView;
    }

    public TaskThumbnailView getThumbnail() {
        return mThumbnailView;
    }

    public View getIconView() {
        return mIconView;
    }

    public TaskLabelView getTaskLabelView() {
        return mLabelView;
    }

    public View getTaskDescription() {
        return mTaskDescription;
    }

    public float getScale() {
        return getScaleX();
    }

    public boolean isFreeformTask() {
        return mTask != null && mTask.key.windowingMode == WindowManagerWrapper.WINDOWING_MODE_FREEFORM;
    }

    public boolean isFlipOutTask() {
        return mThumbnailView.isFlipOutTaskOrThumbnail();
    }

    // ---- header --------------------------------------------------------------------------

    public int getLockIndicatorDrawableId() {
        return R.drawable.icon_recents_task_lock_indicator;
    }

    /** Shows or hides the lock indicator and tells it in the card's description. */
    public void updateLabelDescription(boolean locked) {
        mLockIndicatorView.setVisibility(locked ? VISIBLE : GONE);
        if (mLockIndicatorView instanceof ImageView) {
            ((ImageView) mLockIndicatorView).setImageResource(getLockIndicatorDrawableId());
        }
        mLockIndicatorView.setContentDescription(getContext().getString(
                locked ? R.string.speech_locked : R.string.speech_unlocked));
        measureAndLayoutLabelView();
    }

    public void updateDescriptionLayout() {
        mTaskDescription.requestLayout();
    }

    /** Keeps the header readable while the card is scaled down. */
    public void updateDescriptionScale(float scale) {
        // Undoes the card scale up to 1.5x, e.g. scale 0.8 gives 1.25 and scale 0.5 is capped at
        // 1.5; a scale of 0 or less gives 1.
        float s = scale > 0 ? Math.min(1.5f, 1f / scale) : 1f;
        mTaskDescription.setPivotX(0);
        // Pivoting at the left of the bottom edge makes the enlarged header grow up and right,
        // keeping its bottom against the thumbnail.
        mTaskDescription.setPivotY(mTaskDescription.getHeight());
        mTaskDescription.setScaleX(s);
        mTaskDescription.setScaleY(s);
    }

    public void measureAndLayoutLabelView() {
        if (mLabelView == null || getWidth() == 0) {
            return;
        }
        // The lock indicator takes label space only while it is visible.
        float lockWidth = mLockIndicatorView.getVisibility() == VISIBLE ? mLockIndicatorView.getWidth() : 0;
        // For example width 1000, padding 20 and 20, icon 100 and a visible 40 px lock leave 820
        // px for the label.
        mLabelView.updateAvailWidth(getWidth() - mTaskDescription.getPaddingStart()
                - mTaskDescription.getPaddingEnd() - mIconView.getWidth() - lockWidth);
    }

    public void setMoreViewIcon(boolean showMore, boolean animate) {
        // Animated changes run the label's arrow animation; otherwise the arrow is hidden or shown
        // at once.
        if (animate) {
            mLabelView.animArrow(showMore);
        } else {
            mLabelView.hideArrow(!showMore);
        }
    }

    public void updateSplitView() {
        if (mTask != null) {
            // Only the field is copied and a redraw asked for; the thumbnail paints are not
            // rebuilt here.
            mThumbnailView.mSplitBounds = mTask.stagedSplitBounds;
            mThumbnailView.invalidate();
        }
    }

    /** Loads the icon and title when the card shows; forceReload loads them again. */
    public void onTaskListVisibilityChanged(boolean visible) {
        onTaskListVisibilityChanged(visible, false);
    }

    public void onTaskListVisibilityChanged(boolean visible, boolean forceReload) {
        // Nothing loads while hidden, without a task, or once an icon is present, unless
        // forceReload is set.
        if (!visible || mTask == null || (mTask.icon != null && !forceReload)) {
            return;
        }
        RecentsModel.INSTANCE.get(getContext()).getIconCache().updateIconInBackground(mTask, t -> {
            // The card may have been rebound to another task while the icon loaded, so the header
            // is refreshed only if this is still the same task object.
            if (t == mTask) {
                bindHeader();
            }
        });
    }

    public void addKeyBoardFocus(boolean focus) {
        mKeyboardFocused = focus;
        invalidate();
    }

    @Override
    public void draw(Canvas canvas) {
        // The ring is drawn after the children, so it lies over the thumbnail, on the thumbnail's
        // bounds within the card.
        super.draw(canvas);
        if (mKeyboardFocused) {
            canvas.drawRoundRect(mThumbnailView.getLeft(), mThumbnailView.getTop(),
                    mThumbnailView.getRight(), mThumbnailView.getBottom(), getCornerRadius(),
                    getCornerRadius(), mFocusPaint);
        }
    }

    // ---- menu ----------------------------------------------------------------------------

    private boolean showMenu() {
        // Returns false, so a long press is not consumed, when there is no task or a menu is
        // already open.
        if (mTask == null || (mMenuView != null && mMenuView.isOpen())) {
            return false;
        }
        // The returned menu is kept so closeMenu and the touch checks can reach it.
        mMenuView = VivoTaskMenuView.showForTask(this);
        return true;
    }

    public void closeMenu() {
        if (mMenuView != null && mMenuView.isOpen()) {
            mMenuView.animateClose();
        }
    }

    /** A touch outside an open menu closes it; returns whether a menu was open. */
    public boolean closeMenuIfNeeded(MotionEvent ev) {
        if (!isMenuOpen()) {
            return false;
        }
        // A touch inside the open menu leaves it open, yet still reports the menu as open so the
        // caller can leave the touch to it.
        if (!isInMenu(ev)) {
            mMenuView.animateClose();
        }
        return true;
    }

    boolean isMenuOpen() {
        return mMenuView != null && mMenuView.isOpen();
    }

    /** Whether the touch falls on the open menu (its screen bounds, rotated with the layout). */
    boolean isInMenu(MotionEvent ev) {
        return isMenuOpen() && mMenuView.getBounds().contains((int) ev.getRawX(), (int) ev.getRawY());
    }

    /** loc[0]: the gap between the card's end edge and the thumbnail's; loc[1]: thumbnail top. */
    public void getMenuViewLocForRelayout(float[] loc) {
        loc[0] = getWidth() - mThumbnailView.getRight();
        loc[1] = mThumbnailView.getTop();
    }

    // ---- transform -----------------------------------------------------------------------

    private static final Property<TaskView, Float> CORNER_PROGRESS =
            new android.util.FloatProperty<TaskView>("cornerProgress") {
                @Override
                public void setValue(TaskView v, float value) {
                    // Routing through setCornerProgress makes the thumbnail radius follow each
                    // animation frame.
                    v.setCornerProgress(value);
                }

                @Override
                public Float get(TaskView v) {
                    return v.getCornerProgress();
                }
            };

    /**
     * Moves the card to the transform: at once for immediate props, else by animators built from
     * the props' durations and curves; start false leaves the animation to the caller
     * (getTransformAnimation).
     */
    void updateViewPropertiesToTaskTransform(TaskViewTransform t, AnimationProps props,
            boolean start) {
        // Any running set is cancelled first so it cannot keep writing old values over this
        // transform.
        cancelTransformAnimation();
        // Visibility, dim, elevation, header ratio and header alpha always apply at once, even
        // when the rest animates.
        setVisibility(t.visible ? VISIBLE : INVISIBLE);
        setDimAlpha(t.dimAlpha);
        setElevationColorAlpha(t.elevationColorAlpha);
        setHeadTransformRatio(t.headTransformRatio);
        setStackLabelAlphaTransformRadio(t.stackLabelAlphaTransformRadio);
        mHeadAlpha = t.headAlpha;
        mTaskDescription.setAlpha(t.headAlpha);
        setElevation(t.elevation);
        // Null props count as immediate.
        if (props == null || props.isImmediate()) {
            setTranslationX(t.translationX);
            setTranslationY(t.translationY);
            setTranslationZ(t.translationZ);
            setScaleX(t.scale);
            setScaleY(t.scale);
            setAlpha(t.alpha);
            setCornerProgress(t.cornerProgress);
            // The header scale is set from the final scale, so it is right as soon as the card is.
            updateDescriptionScale(t.scale);
            return;
        }
        ArrayList<Animator> animators = new ArrayList<>();
        // X, Y and scale durations are recorded as the animators are built, so callers can read
        // them through the getters.
        mTranslationXAnimDuration = add(animators, props, AnimationProps.TRANSLATION_X,
                ObjectAnimator.ofFloat(this, TRANSLATION_X, t.translationX));
        mTranslationYAnimDuration = add(animators, props, AnimationProps.TRANSLATION_Y,
                ObjectAnimator.ofFloat(this, TRANSLATION_Y, t.translationY));
        add(animators, props, AnimationProps.TRANSLATION_Z,
                ObjectAnimator.ofFloat(this, TRANSLATION_Z, t.translationZ));
        mScaleAnimDuration = add(animators, props, AnimationProps.SCALE,
                ObjectAnimator.ofFloat(this, SCALE_X, t.scale));
        // SCALE_Y uses the SCALE timing as well, so the card scales evenly.
        add(animators, props, AnimationProps.SCALE, ObjectAnimator.ofFloat(this, SCALE_Y, t.scale));
        add(animators, props, AnimationProps.ALPHA, ObjectAnimator.ofFloat(this, ALPHA, t.alpha));
        // Corner progress animates with the BOUNDS timing and curve.
        add(animators, props, AnimationProps.BOUNDS,
                ObjectAnimator.ofFloat(this, CORNER_PROGRESS, t.cornerProgress));
        AnimatorSet set = new AnimatorSet();
        set.playTogether(animators);
        // The caller's listener is added before the header-scale listener.
        if (props.getListener() != null) {
            set.addListener(props.getListener());
        }
        set.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // The header scale is only corrected when the set ends or is cancelled; during the
                // animation it keeps its previous scale.
                updateDescriptionScale(getScaleX());
            }
        });
        mTransformAnimation = set;
        // With start false the set is built but idle; the caller gets it from
        // getTransformAnimation.
        if (start) {
            set.start();
        }
    }

    private static int add(ArrayList<Animator> animators, AnimationProps props, int prop,
            ObjectAnimator animator) {
        // The duration is truncated to int for the animator and returned so the caller can record
        // it.
        int duration = (int) props.getDuration(prop);
        animator.setDuration(duration);
        animator.setInterpolator(props.getInterpolator(prop));
        animators.add(animator);
        return duration;
    }

    public AnimatorSet getTransformAnimation() {
        return mTransformAnimation;
    }

    public void cancelTransformAnimation() {
        // A set that was never started needs no cancel; it is just dropped.
        if (mTransformAnimation != null && mTransformAnimation.isStarted()) {
            mTransformAnimation.cancel();
        }
        mTransformAnimation = null;
    }

    public int getTranslationXAnimDuration() {
        return mTranslationXAnimDuration;
    }

    public void setTranslationXAnimDuration(int duration) {
        mTranslationXAnimDuration = duration;
    }

    public int getTranslationYAnimDuration() {
        return mTranslationYAnimDuration;
    }

    public void setTranslationYAnimDuration(int duration) {
        mTranslationYAnimDuration = duration;
    }

    public int getScaleAnimDuration() {
        return mScaleAnimDuration;
    }

    public void setScaleAnimDuration(int duration) {
        mScaleAnimDuration = duration;
    }

    public void setDimAlpha(float dimAlpha) {
        mThumbnailView.setDimAlpha(dimAlpha);
    }

    public void setElevationColorAlpha(float elevationColorAlpha) {
        mElevationColorAlpha = elevationColorAlpha;
    }

    public void setHeadTransformRatio(float headTransformRatio) {
        // Moves the header up by that share of its own height, e.g. ratio 0.5 with a 120 px header
        // gives -60.
        mTaskDescription.setTranslationY(-headTransformRatio * mTaskDescription.getHeight());
    }

    public void setStackLabelAlphaTransformRadio(float alphaTransformRadio) {
        mStackLabelAlphaTransformRadio = alphaTransformRadio;
    }

    public float getHeadAlpha() {
        return mHeadAlpha;
    }

    public float getCornerProgress() {
        return mCornerProgress;
    }

    /** 1 gives the card's corner radius, 0 square corners (the app window). */
    public void setCornerProgress(float progress) {
        mCornerProgress = progress;
        // The thumbnail radius is recomputed from the new progress at once.
        mThumbnailView.setCornerRadius(getCornerRadius());
    }

    public float getCornerRadius() {
        // Scales the base radius by progress, e.g. a 24 px radius at progress 0.5 gives 12.
        return TaskCornerRadius.get(getContext(), 1) * mCornerProgress;
    }

    // ---- launch --------------------------------------------------------------------------

    public void launchTask(boolean animate, Consumer<Boolean> callback, Handler handler) {
        // Goes to the full form with freezeTaskList false.
        launchTask(animate, false, callback, handler);
    }

    /**
     * Starts the task from recents, a split pair's two tasks through the shell's split screen. A
     * private-space task that the private space verifies first waits for that. In the launcher the
     * host's launch animation is registered and its options used; in the recents activity the
     * remote launch animation of the recents activity. The callback hears whether the start succeeded.
     */
    public void launchTask(boolean animate, boolean freezeTaskList, Consumer<Boolean> callback,
            Handler handler) {
        // Without a task it returns before any flag is set, and the callback is never called.
        if (mTask == null) {
            return;
        }
        VirtualSystemHelper virtualSystem = VirtualSystemHelper.getInstance(getContext());
        // This early return also skips the callback and the launching flag.
        if (virtualSystem.needStartVirtualSystem(animate, mTask.key)) {
            // The private space is verified first; its result launches the task again.
            LogUtils.d(TAG, "launchTask waits for verification - task: " + mTask);
            return;
        }
        // Stored before the start so a later launch-animation failure can still report through it.
        mLaunchResultCallback = callback;
        // Set before the start; it is cleared by notifyTaskLaunchFailed on failure or by
        // onLaunchTaskEnd.
        TaskStackView.setIsLaunchingTask(true, TAG);
        ActivityOptions options = null;
        // Counts as launcher when there is no stack view, the stack view says it came from the
        // launcher, or the recents activity has no root view.
        boolean fromLauncher = mTaskStackView == null || mTaskStackView.isFromLauncher()
                || RecentsActivityHelper.getInstance().getRootView() == null;
        // A private-space task takes precedence, then the launcher case, then the recents
        // activity; without animate, options stay null.
        if (animate && TaskUtils.isVirtualSystemTask(mTask)) {
            // The private space opens through the virtual system's runner, with this card's animation.
            virtualSystem.setAnimationCallback((apps, wallpapers, animationResult) ->
                    animationResult.setAnimation(createTaskLaunchAnim(), getContext()));
            options = ActivityOptionsCompat.makeRemoteAnimation(
                    new RemoteAnimationAdapterCompat(virtualSystem.getRemoteRunner(), 336L, 0L));
        } else if (animate && fromLauncher) {
            LauncherCallbackWrapper.LAUNCHER_CALLBACK.registerAppLaunchCallback(this,
                    TaskTransformHelper.taskToGroupedRecentTaskInfo(mTask, TaskUtils.isPairTask(mTask)),
                    1f, false, false, mThumbnailView.hasThumbnail(mTask.key.id));
            options = LauncherCallbackWrapper.LAUNCHER_CALLBACK.getActivityLaunchOptions(this, false);
        } else if (animate) {
            options = RecentsActivityHelper.getInstance().getActivityLaunchOptions(this,
                    isFreeformTask(), false, mTask.getTopComponent(), false);
        }
        // A split pair goes through the shell's split screen; any other task through the system's
        // recents start.
        boolean result = TaskUtils.isPairTask(mTask) ? startPairFromRecents(options)
                : startActivityFromRecents(getContext(), mTask, options);
        LogUtils.d(TAG, "launchTask - task: " + mTask + ", result: " + result);
        // On failure the launching flag is cleared and the user is shown a toast.
        if (!result) {
            notifyTaskLaunchFailed(TAG);
        }
        // The callback always hears the result; the pending runnable runs only on success, and is
        // cleared either way.
        Runnable done = () -> {
            if (callback != null) {
                callback.accept(result);
            }
            if (result && mPendingTaskAfterLaunch != null) {
                mPendingTaskAfterLaunch.run();
            }
            mPendingTaskAfterLaunch = null;
        };
        // With a handler the result is posted after the current message; without one it is
        // delivered before this method returns.
        if (handler != null) {
            handler.post(done);
        } else {
            done.run();
        }
    }

    /** Both tasks of a split pair, placed as they were, through the shell's split screen. */
    private boolean startPairFromRecents(ActivityOptions options) {
        SystemUiProxy proxy = SystemUiProxy.INSTANCE.get(getContext());
        // Without bounds the side task goes to position 1 and the split ratio is 0.5.
        SplitConfigurationOptions.StagedSplitBounds bounds = mTask.stagedSplitBounds;
        int sideTaskId = mTask.task2().key.id;
        // the side task's position: 0 top or left, 1 bottom or right; the ratio: the top or left app's share
        proxy.startTasks(mTask.task1().key.id, null, sideTaskId, null,
                bounds != null && bounds.leftTopTaskId == sideTaskId ? 0 : 1,
                bounds == null ? 0.5f : bounds.appsStackedVertically ? bounds.topTaskPercent : bounds.leftTaskPercent,
                options != null ? options.getRemoteAnimationAdapter() : null, mTask.getTopComponent());
        // The result is whether the proxy is active, not a result from startTasks itself.
        return proxy.isActive();
    }

    /** Through the system's recents start, falling back to the task's base intent. */
    static boolean startActivityFromRecents(Context context, Task task, ActivityOptions options) {
        // The bundle is built once and reused by the fallback start.
        Bundle bundle = options != null ? options.toBundle() : null;
        try {
            // A non-negative result counts as started; a negative result or an exception falls
            // through to the base intent.
            if (ActivityTaskManager.getService().startActivityFromRecents(task.key.id, bundle) >= 0) {
                return true;
            }
        } catch (Exception e) {
            LogUtils.w(TAG, "startActivityFromRecents failed: " + e);
        }
        // Without a base intent there is nothing to fall back to, so the launch counts as failed.
        if (task.key.baseIntent == null) {
            return false;
        }
        try {
            Intent intent = new Intent(task.key.baseIntent)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY);
            context.startActivity(intent, bundle);
            return true;
        } catch (Exception e) {
            LogUtils.w(TAG, "start base intent failed: " + e);
            return false;
        }
    }

    /** The menu's split-screen option launches the task here, with the card's launch animation when animate is set. */
    public void launchTaskFromMenu(boolean animate) {
        // getHandler is null while the card is detached, in which case the result is delivered
        // before this call returns.
        launchTask(animate, null, getHandler());
    }

    public void setPendingTaskAfterLaunchTask(Runnable runnable) {
        mPendingTaskAfterLaunch = runnable;
    }

    public void notifyTaskLaunchFailed(String tag) {
        LogUtils.w(TAG, "launch failed from " + tag + ": " + mTask);
        TaskStackView.setIsLaunchingTask(false, tag);
        ToastUtils.show(getContext(), R.string.activity_not_found);
    }

    /** The recents-side part of the host's launch animation. */
    public AnimatorSet createTaskLaunchAnim() {
        if (mTaskStackView == null || mTaskStackView.getHostInterface() == null) {
            // An empty set when there is no stack view or host, so callers always get a set to
            // play.
            return new AnimatorSet();
        }
        PendingAnimation pa = mTaskStackView.getHostInterface().createLaunchTaskAnimation(mTask);
        return pa.buildAnim();
    }

    /** Writes the thumbnail's screen bounds into taskViewBounds and returns it. */
    public RectF getTaskStartBounds(RectF appBounds, RectF taskViewBounds) {
        int[] loc = new int[2];
        mThumbnailView.getLocationOnScreen(loc);
        // The top-left comes from the screen location; width and height are scaled by the card's
        // scale, e.g. a 500 px thumbnail at scale 0.8 spans 400 px.
        taskViewBounds.set(loc[0], loc[1], loc[0] + mThumbnailView.getWidth() * getScaleX(),
                loc[1] + mThumbnailView.getHeight() * getScaleY());
        return taskViewBounds;
    }

    /** While the host animates the app window out of this card, the card itself is hidden. */
    public void setLaunchTaskFlag(boolean taskViewInvisible) {
        // Hiding uses INVISIBLE, not GONE, so the card keeps its place in the layout.
        setVisibility(taskViewInvisible ? INVISIBLE : VISIBLE);
    }

    public void onAppLaunchAnimEnd(boolean haveSmallWindowOnStart, boolean launchedFromAppWidget,
            boolean launchSuccess) {
        LogUtils.d(TAG, "onAppLaunchAnimEnd - success: " + launchSuccess);
        onLaunchTaskEnd();
        // On success nothing is reported here; on failure the stored callback hears false.
        if (!launchSuccess && mLaunchResultCallback != null) {
            mLaunchResultCallback.accept(false);
        }
    }

    public Consumer<Boolean> onAppLaunchForResult() {
        return mLaunchResultCallback;
    }

    public void onLaunchTaskEnd() {
        // Restores visibility and full alpha and clears the launching flag, however the launch
        // ended.
        setVisibility(VISIBLE);
        setAlpha(1f);
        TaskStackView.setIsLaunchingTask(false, TAG);
    }
}
