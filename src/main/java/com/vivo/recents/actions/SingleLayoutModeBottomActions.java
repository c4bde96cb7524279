/*
 * Builds a single action button over the recents view, fades it in and out, and positions it from
 * the current task layout. The constructor inflates the button, adds it to the RecentsView and
 * sends clicks to the action listener as action 1. show and dismiss either run the fade from
 * getAnimation or switch visibility at once. mAnimator holds the one show/hide animation, so
 * starting a new one cancels the old. relayout reads the view's task layout state and navigation
 * mode, then sets translation and a rotation in whole quarter turns so the button sits a fixed
 * distance from the chosen edge.
 */
package com.vivo.recents.actions;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.NonNull;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.View;
import android.view.animation.Interpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.vivo.recents.R;
import com.vivo.recents.recents.layoutalg.ITaskStackLayoutAlgorithm;
import com.vivo.recents.recents.layoutalg.TaskLayoutState;
import com.vivo.recents.recents.utils.RecentsUtils;
import com.vivo.recents.util.LogUtils;
import com.vivo.recents.util.SysUINavigationMode;
import com.vivo.recents.views.Interpolators;
import com.vivo.recents.views.RecentsView;

import app.anim.SpringInterpolator;

public class SingleLayoutModeBottomActions extends BaseRecentsBottomActions {
    private static final String TAG = "SingleLayoutModeBottomActions";

    /**
     * Distances in dp between the button and the screen edge, converted to pixels in relayout. The
     * gesture and stack pairs each hold one value for a portrait activity with a horizontal layout
     * and one for every other case.
     */
    private static final int BOTTOM_SIZE_GESTURE = 50;
    private static final int BOTTOM_SIZE_GESTURE_LAND = 41;
    private static final int BOTTOM_SIZE_NAV = 14;
    private static final int BOTTOM_SIZE_STACK_LAND = 15;
    private static final int BOTTOM_SIZE_STACK_PORT = 48;
    private View mActionContainer;
    private ImageView mActionImg;
    /**
     * The running show/hide animation, or null. onAnimationEnd clears it, so cancelAnimation only
     * acts on a live animator.
     */
    private Animator mAnimator;
    private Animator mAnimatorForDragView;
    private View mLayoutContainer;
    /**
     * Reused scratch copy, so relayout can set the layout page to false without changing the state
     * the RecentsView itself holds.
     */
    private TaskLayoutState mTempLayoutState = new TaskLayoutState();
    private boolean mIsStackLayout = false;

    public SingleLayoutModeBottomActions(RecentsView bottomActionView, boolean isStackLayout) {
        super(bottomActionView);
        // Inflated without attaching, then added by addView below. The layout params only exist
        // after that, and the gravity cast to FrameLayout.LayoutParams needs the parent to create
        // that type.
        mLayoutContainer = LayoutInflater.from(mContext).inflate(
                R.layout.recents_bottom_action_single, mRecentsView, false);
        mActionContainer = mLayoutContainer.findViewById(R.id.action_container);
        mIsStackLayout = isStackLayout;
        mActionContainer.setBackgroundResource(mIsStackLayout ? R.drawable.icon_recents_stack_mode : R.drawable.icon_recents_mode);
        mActionImg = mLayoutContainer.findViewById(R.id.action_icon);
        mActionImg.setImageResource(mIsStackLayout ? R.drawable.recents_clean_icon_stack : R.drawable.recents_clean_icon_fold_open);
        mRecentsView.addView(mLayoutContainer);
        ((FrameLayout.LayoutParams) mLayoutContainer.getLayoutParams()).gravity = Gravity.TOP | Gravity.LEFT;
        mLayoutContainer.setOnClickListener(v -> onActionClick(1));
        mLayoutContainer.setOnTouchListener(this);
        mLayoutContainer.setContentDescription(mContext.getString(R.string.speech_clean_tasks_description));
        setActionListener(bottomActionView);
    }

    private void cancelAnimation() {
        if (mAnimator != null && mAnimator.isRunning()) {
            mAnimator.cancel();
        }
    }

    private void cancelAnimationForDragView() {
        if (mAnimatorForDragView != null && mAnimatorForDragView.isRunning()) {
            mAnimatorForDragView.cancel();
        }
    }

    private void onActionClick(int action) {
        if (mActionListener != null) {
            mActionListener.onActionTrigger(action);
        }
    }

    /**
     * INVISIBLE rather than GONE keeps the view measured, so relayout can still read its size.
     * Alpha goes back to 1 so a fade that was cut short does not leave the button transparent.
     */
    private void setActionsVisibility(boolean visible) {
        mLayoutContainer.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
        mLayoutContainer.setAlpha(1.0f);
    }

    @Override
    public void destroyEffect() {
    }

    @Override
    public void dismiss(boolean animated) {
        cancelAnimation();
        if (animated) {
            mAnimator = getAnimation(false);
            mAnimator.start();
        } else {
            setActionsVisibility(false);
        }
    }

    @Override
    public Animator getAnimation(boolean isShow) {
        // A show fade starts from a visible view; the update listener sets alpha on the first
        // frame.
        if (isShow) {
            mLayoutContainer.setVisibility(View.VISIBLE);
            mLayoutContainer.setAlpha(1.0f);
        }
        AnimatorSet set = new AnimatorSet();
        ValueAnimator.AnimatorUpdateListener listener = new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(@NonNull ValueAnimator animation) {
                float val = (float) animation.getAnimatedValue();
                // In stack layout the hide interpolator below runs its range from 1 to 0 while the
                // animator also runs from 1 to 0. Using 1 - val here offsets that reversed range
                // instead of passing val straight through.
                if (mIsStackLayout && !isShow) {
                    mLayoutContainer.setAlpha(1.0f - val);
                } else {
                    mLayoutContainer.setAlpha(val);
                }
            }
        };

        ValueAnimator animator = ValueAnimator.ofFloat(isShow ? 0 : 1, isShow ? 1 : 0);

        Interpolator interpolator = null;
        if (mIsStackLayout) {
            float startInterpolation = isShow ? 0f : 1f;
            float finalInterpolation = isShow ? 1f : 0f;
            float dampedFreq = isShow ? 0.65f : 0.22f;
            interpolator = Interpolators.createSpringInterpolator(0f, startInterpolation, finalInterpolation, dampedFreq, 0f, true, false, 0);
            animator.setInterpolator(interpolator);
        }

        animator.addUpdateListener(listener);
        set.play(animator);
        set.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                mLayoutContainer.setVisibility(isShow ? View.VISIBLE : View.INVISIBLE);
                mAnimator = null;
            }

            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                LogUtils.d(TAG, "animatorSet start show:" + isShow);
            }
        });

        // Cancels any earlier show/hide before this set becomes mAnimator, so only one animation
        // drives alpha at a time.
        cancelAnimation();
        mAnimator = set;
        // Without stack layout the fade lasts a fixed 300 ms to show or 150 ms to hide. In stack
        // layout the spring sets the length, and the cast only holds because the interpolator is
        // created whenever mIsStackLayout is true.
        long duration = mIsStackLayout ? (long) ((SpringInterpolator) interpolator).getDuration() : (isShow ? 300 : 150);
        mAnimator.setDuration(duration);
        return set;
    }

    @Override
    public Animator getAnimationForDragView() {
        // A 145 ms fade from 1 to 0 for drag use. Any show/hide animation is cancelled so the two
        // do not fight over alpha.
        mAnimatorForDragView = ObjectAnimator.ofFloat(mLayoutContainer, View.ALPHA, 1f, 0f);
        cancelAnimation();
        cancelAnimationForDragView();
        mAnimatorForDragView.setDuration(145L);
        return mAnimatorForDragView;
    }

    @Override
    public void onLayoutModeChanged() {
    }

    @Override
    public void onTaskMenuShowOrHide(boolean show) {
        // A Z of -1 while the task menu shows draws the button below siblings at Z 0. It goes back
        // to 0 when the menu hides.
        float translationZ = show ? -1.0f : 0.0f;
        mLayoutContainer.setTranslationZ(translationZ);
    }

    @Override
    public void relayout() {
        RecentsView recentsView = (RecentsView) mRecentsView;
        mTempLayoutState.copy(recentsView.getTaskLayoutState());
        mTempLayoutState.setLayoutPage(false);
        ITaskStackLayoutAlgorithm algorithm = recentsView.getLayoutAlgorithm();
        // Returns early, leaving the last translation in place, until the algorithm has a state
        // and params to work from.
        if (!algorithm.isInitialized(mTempLayoutState)) {
            return;
        }
        if (algorithm.getTaskLayoutParams(mTempLayoutState) == null) {
            LogUtils.d(TAG, "relayoutBottomActions no params for state: " + mTempLayoutState);
            return;
        }
        final int containerWidth = recentsView.getMeasuredWidth();
        final int containerHeight = recentsView.getMeasuredHeight();
        // Measured sizes are 0 before the first measure pass, and positions computed then would be
        // wrong.
        if (containerWidth <= 0 || containerHeight <= 0) {
            return;
        }
        final boolean hasGestureNavMode = SysUINavigationMode.INSTANCE.get(mContext).getMode().hasGestures;
        int containerLayoutWidth = mLayoutContainer.getMeasuredWidth();
        int containerLayoutHeight = mLayoutContainer.getMeasuredHeight();
        int actionContainerHeight = mActionContainer.getMeasuredHeight();
        int bottomSize;
        if (mIsStackLayout) {
            bottomSize = RecentsUtils.dpToPx(mContext,
                    mTempLayoutState.isActivityPortrait() && mTempLayoutState.isLayoutHorizontal() ? BOTTOM_SIZE_STACK_PORT : BOTTOM_SIZE_STACK_LAND);
            // Measures the gap to the visible action part rather than to the padded outer layout.
            // For example, a 60 px layout around a 40 px action container takes 10 px off.
            bottomSize -= (containerLayoutHeight - actionContainerHeight) / 2;
        } else if (hasGestureNavMode) {
            bottomSize = RecentsUtils.dpToPx(mContext,
                    mTempLayoutState.isActivityPortrait() && mTempLayoutState.isLayoutHorizontal() ? BOTTOM_SIZE_GESTURE : BOTTOM_SIZE_GESTURE_LAND);
        } else {
            // With button navigation the gap is the navigation bar height plus 14 dp.
            bottomSize = RecentsUtils.getNavBarSize(mContext) + RecentsUtils.dpToPx(mContext, BOTTOM_SIZE_NAV);
        }
        float currentY;
        float currentX;
        float rotation;
        // A portrait activity with a non-horizontal layout turns the button a quarter turn toward
        // a side edge. Rotation is about the view's centre, so x adds half the height and takes
        // off half the width. Example: width 200, height 60, bottomSize 40, ROTATION_90 gives x =
        // 40 - 100 + 30 = -30. The centre is then at 70, and the rotated view starts at 70 - 30 =
        // 40.
        if (mTempLayoutState.isActivityPortrait() && !mTempLayoutState.isLayoutHorizontal()) {
            currentY = containerHeight * 0.5f - containerLayoutHeight * 0.5f;
            if (mTempLayoutState.getDisplayRotation() == Surface.ROTATION_90) {
                currentX = bottomSize - containerLayoutWidth * 0.5f + containerLayoutHeight * 0.5f;
                rotation = 1.0f;
            } else {
                // The same placement mirrored against the right edge, turned 270 degrees.
                currentX = containerWidth - containerLayoutWidth * 0.5f - bottomSize - containerLayoutHeight * 0.5f;
                rotation = 3.0f;
            }
        } else {
            // Otherwise the button is centred horizontally, with its bottom bottomSize above the
            // container's bottom.
            currentX = containerWidth * 0.5f - containerLayoutWidth * 0.5f;
            currentY = containerHeight - containerLayoutHeight - bottomSize;
            rotation = 0;
        }
        // Rounded to whole pixels before being applied.
        currentX = Math.round(currentX);
        currentY = Math.round(currentY);
        mLayoutContainer.setTranslationX(currentX);
        mLayoutContainer.setTranslationY(currentY);
        mLayoutContainer.setRotation(rotation * 90);
    }

    public void setViewInvisibleState() {
        setActionsVisibility(false);
    }

    public void setViewVisibleState() {
        setActionsVisibility(true);
    }

    @Override
    public void show(boolean animated) {
        super.show(animated);
        initViewContainerAlpha(mLayoutContainer);
        // Runs after the base show and the alpha setup, so any leftover animation is stopped
        // before the new one starts.
        cancelAnimation();
        if (animated) {
            mAnimator = getAnimation(true);
            mAnimator.start();
        } else {
            setActionsVisibility(true);
        }
    }
}
