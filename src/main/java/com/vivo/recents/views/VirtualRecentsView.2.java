package com.vivo.recents.views;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Debug;
import android.view.Surface;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import androidx.annotation.Nullable;

import com.vivo.recents.AllActivityManger;
import com.vivo.recents.BaseActivityManager;
import com.vivo.recents.Insettable;
import com.vivo.recents.anim.AnimatorPlaybackController;
import com.vivo.recents.recents.landscape.FixedLandHelper;
import com.vivo.recents.recents.layoutalg.ITaskLayoutParamsCalculator;
import com.vivo.recents.recents.layoutalg.TaskLayoutState;
import com.vivo.recents.recents.model.RecentsModel;
import com.vivo.recents.recents.model.TaskThumbnailCache;
import com.vivo.recents.shared.LauncherCallbackWrapper;
import com.vivo.recents.shared.gesture.IOverviewInterface;
import com.vivo.recents.shared.model.Task;
import com.vivo.recents.util.LauncherAnimUtils;
import com.vivo.recents.util.LauncherStateHelper;
import com.vivo.recents.util.LogUtils;
import com.vivo.recents.util.RecentsConfigManager;
import com.vivo.recents.util.VersionUtils;
import com.vivo.recents.util.VivoUpdateMonitor;

import java.util.ArrayList;
import java.util.function.Consumer;

public class VirtualRecentsView<T extends Activity> extends FrameLayout implements Insettable,
        IOverviewInterface, TaskThumbnailCache.HighResLoadingState.HighResLoadingStateChangedCallback,
        RecentsModel.TaskVisualsChangeListener, IRecentsInterface,
        TaskStackView.IHostInterface, TaskStackView.TaskStackViewStateListener {

    private ArrayList<Task> mTasks = new ArrayList<>();

    private TaskStackView mVirtualTaskStackViewTop;
    private TaskStackView mVirtualTaskStackViewBottom;
    private BaseActivityManager mBaseActivityManager;

    private Consumer<Integer> mPreparedAction;
    private Context mContext;
    private boolean mIsFromLauncher;
    private boolean mIsLauncherActivity;

    private boolean mIsLoadingTasks;

    private ImageView mVirtualIcon;
    private ImageView mVirtualNormalIcon;
    private FrameLayout mCleanTaskContainer;

    private TaskLayoutState mTaskLayoutState;

    private Animator mExitToHomeAnim;

    private AnimatorPlaybackController mEnterRecentsAnimation;
    private AnimatorPlaybackController mExitProgressAnim;

    private VirtualTaskAttachAnimation mLeftTasksAttachAnimation;
    private VirtualTaskAttachAnimation mRightTasksAttachAnimation;

    private AnimatorSet mActionsAnimator;

    private void cancelActionButtonsAnimator() {
        if (mActionsAnimator != null && mActionsAnimator.isRunning()) {
            mActionsAnimator.cancel();
        }
    }

    private Animator createActionButtonsAnimator(final boolean show) {
        // Cancelling first fires the old animator's end listener, which sets final visibility and
        // clears the field before it is replaced here.
        cancelActionButtonsAnimator();
        if (show) {
            // Starting from alpha 0 with VISIBLE makes the fade-in begin fully transparent,
            // whatever state the views were left in.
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

        // Under the no-animation strategy the set runs for 250 ms. Otherwise each child keeps its
        // own default duration.
        if (RecentsConfigManager.getInstance().isNoAnimationStrategy()) {
            mActionsAnimator.setDuration(250L);
        }
        mActionsAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Hiding uses INVISIBLE, not GONE, so the views keep their place in the layout.
                mCleanTaskContainer.setVisibility(show ? VISIBLE : INVISIBLE);
                mVirtualIcon.setVisibility(show ? VISIBLE : INVISIBLE);
                mVirtualNormalIcon.setVisibility(show ? VISIBLE : INVISIBLE);
                mActionsAnimator = null;
            }
        });
        return mActionsAnimator;
    }

    @Override
    public void startHome(boolean anim, @Nullable Runnable endTask, boolean intercept) {
        LogUtils.d("VirtualRecentsView", "startHome - anim: " + anim + ", force: " + intercept + "\n"
                + Debug.getCallers(5));
        // Re-entry guard: while an exit to home is running, further calls are ignored rather than
        // restarted.
        if (mExitToHomeAnim != null && mExitToHomeAnim.isRunning()) {
            return;
        }
        Object launcherAnim = null;
        // With intercept set, a pending prepared action is dropped and going home goes ahead.
        // Without it, a pending action blocks going home, because recents is about to be entered.
        if (intercept && mPreparedAction != null) {
            mPreparedAction = null;
            LogUtils.e("VirtualRecentsView", "preparedAction not null!");
        }
        if (mPreparedAction != null) {
            LogUtils.i("VirtualRecentsView", "Preparing recents, enter recents soon, do not start home.");
            return;
        }

        // While a task is launching, or when anim is false, the view is hidden at once with no
        // animation.
        if (!TaskStackView.isLaunchingTask() && anim) {
            mVirtualTaskStackViewTop.prepareToStartHome();
            mVirtualTaskStackViewBottom.prepareToStartHome();

            final boolean useEnhance =
                    RecentsConfigManager.getInstance().isEnhanceDynamicEnabled();
            AnimatorSet animatorSet = new AnimatorSet();

            boolean isVerticalNav = !mTaskLayoutState.isLayoutHorizontal();
            float direction = mTaskLayoutState.isRtl() ? -1.0f : 1.0f;
            // In a vertical layout at ROTATION_270 the direction flips again; for example, LTR
            // gives 1 and this makes it -1, so the stacks leave toward the other screen edge.
            if (isVerticalNav && mTaskLayoutState.getDisplayRotation() == Surface.ROTATION_270) {
                direction = -direction;
            }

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
                // Both stacks animate to this one value, taken from the top stack's width and
                // translation, so they end at the same offset. The current translation is
                // subtracted from the fixed slide distance.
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
                    @Override
                    public void run() {
                        if (animatorSet != null && !animatorSet.isRunning()
                                && mExitToHomeAnim != null) {
                            mExitToHomeAnim.end();
                        }
                    }
                };
                launcherAnim = LauncherCallbackWrapper.LAUNCHER_CALLBACK.createLauncherSpringAnimatorToHome(endHome);
            }

            // With dynamic blur the dismiss animator may be null and is then left out. Otherwise
            // it runs for 150 ms.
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
            animatorSet.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    // Ends the exit only once the launcher animation has stopped as well. With no
                    // launcher animation, the task set alone decides.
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
                    // Hides the view before running endTask, so endTask always sees it GONE.
                    setVisibility(View.GONE);
                    if (endTask != null) {
                        endTask.run();
                    }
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

            // With a fixed landscape, the gesture bar is hidden and restored 150 ms later.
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
            setVisibility(View.GONE);
            dismissActionButtons(false);
            dismissBlurView(false);
            dismissEmptyView(false);

            LauncherCallbackWrapper.LAUNCHER_CALLBACK.recoverLauncher();
        }
        // Both branches reach these calls; only the early returns above skip them.
        FixedLandHelper.getInstance(mContext).unFixedLandscape();
        LauncherCallbackWrapper.LAUNCHER_CALLBACK.showStatusBar();
    }

    private void cancelEnterRecentsAnimation() {
        if (mEnterRecentsAnimation != null) {
            // The field is cleared by the callback instead of directly, so it stays set while the
            // cancel is dispatched.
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
        // Only the launcher activity outside split screen is handled. Landscape is detected from
        // either the configuration or the measured size, since the two can disagree during a
        // rotation.
        if (mIsLauncherActivity && !isInSplitScreenMode()) {
            boolean isConfigLand = getContext().getResources().getConfiguration()
                    .orientation != Configuration.ORIENTATION_PORTRAIT;
            boolean isSizeLand = getMeasuredWidth() > getMeasuredHeight();
            if (isConfigLand || isSizeLand) {
                LogUtils.i("VirtualRecentsView", "clearCachedWindowSize - isConfigLand: " + isConfigLand
                        + ", isSizeLand: " + isSizeLand);
                // Clears each stack's cached window size and requests layout, so the next pass
                // measures again.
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
        // While tasks are still loading, the action buttons are left as they are. They are only
        // shown or dismissed once the task list is known.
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
        setGestureState(3);
        // Running attach and detach animations are cancelled so they do not fight the enter
        // animation being built.
        cancelAttachAnimations();
        cancelDetachAnimations();
        return simple ? createEnterSimpleRecentsAnimation() : createEnterStandardRecentsAnimation();
    }

    private AnimatorPlaybackController createEnterSimpleRecentsAnimation() {
        // Jumps the standard animation straight to its end state, so the stacks are in their final
        // layout before the fade-in runs.
        createEnterStandardRecentsAnimation().setPlayFraction(1f);
        // 33 * 1000 = 33000 ms. The same value is passed to the controller wrap below.
        long duration = 33 * 1000;

        mVirtualTaskStackViewTop.setCornerProgress(1f);
        mVirtualTaskStackViewBottom.setCornerProgress(1f);
        // Makes the bottom stack draw above the top stack while both fade in.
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
        // Only applies with navigation keys on, and never in the recents activity itself.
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
                // This flag lets the window draw the system bar backgrounds, so the color set next
                // takes effect.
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
            // In the all-apps state both bars are set with the flag true, rather than following
            // isNavBarWhiteStyle.
            if (LauncherStateHelper.isAllAppState()) {
                LauncherCallbackWrapper.LAUNCHER_CALLBACK.changeNavigationBarColor(launcherActivity, true, "RecentsView" + "2");
                LauncherCallbackWrapper.LAUNCHER_CALLBACK.changeStatusBarColor(launcherActivity, true, "RecentsView" + "2");
                return;
            }
            LauncherCallbackWrapper.LAUNCHER_CALLBACK.changeNavigationBarColor(launcherActivity,
                    LauncherCallbackWrapper.LAUNCHER_CALLBACK.isNavBarWhiteStyle(), "RecentsView" + "3");
        }
    }

}
