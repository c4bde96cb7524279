/*
 * Builds two floating action buttons over the recents view and drives their visibility, hover
 * light, icons and placement: one holds a page and a grid icon, the other a clean icon. The
 * constructor inflates both, adds them to the RecentsView with top-left gravity, and sends their
 * clicks to mActionListener as action types 0 and 1. show and dismiss either switch visibility at
 * once or run the alpha AnimatorSet from getAnimation. mAnimator holds the one running set, so
 * each new request cancels the previous one first. relayout positions and rotates both buttons
 * from the layout state, navigation mode and measured sizes, so it has an effect only after the
 * RecentsView and the buttons have been measured.
 */
package com.vivo.recents.actions;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.graphics.Path;
import android.util.PathParser;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.vivo.recents.R;
import com.vivo.recents.recents.layoutalg.ITaskStackLayoutAlgorithm;
import com.vivo.recents.recents.layoutalg.TaskLayoutState;
import com.vivo.recents.recents.utils.RecentsPreferences;
import com.vivo.recents.recents.utils.RecentsUtils;
import com.vivo.recents.util.LogUtils;
import com.vivo.recents.util.SysUINavigationMode;
import com.vivo.recents.util.Utilities;
import com.vivo.recents.views.Interpolators;
import com.vivo.recents.views.RecentsHoverFrameLayout;
import com.vivo.recents.views.RecentsRadiaHoverHelper;
import com.vivo.recents.views.RecentsView;
import com.vivo.recents.views.TaskStackView;
import com.vivo.widget.hover.view.RadiaPathView;

public class SeparateRecentsBottomActions extends BaseRecentsBottomActions {
    private static final String TAG = "SeparateBottomActions";
    private static final boolean DEBUG = false;

    /**
     * Distances from the screen edge in dp, converted with dpToPx in relayout: 14 dp is added to
     * the nav bar height in button navigation, and the two gesture values are chosen by
     * orientation.
     */
    private static final int BOTTOM_SIZE_NAV = 14;
    private static final int BOTTOM_SIZE_GESTURE = 50;
    private static final int BOTTOM_SIZE_GESTURE_LAND = 41;
    /**
     * Gap in dp between the facing edges of the two buttons, measured along the axis they are
     * spread on.
     */
    private static final int ACTION_GAP_SIZE = 214;

    private View mLayoutModeContainer;
    private View mActionContainer;
    private ImageView mGridModeImg;
    private ImageView mPageModeImg;

    private View mCleanContainer;
    private View mActionClearContainer;
    private ImageView mCleanImg;

    private RecentsRadiaHoverHelper mCleanLayoutHoverHelp;
    private RecentsRadiaHoverHelper mModeLayoutHoverHelper;

    /**
     * Scratch copy reused by relayout, so it can clear the layout-page flag without touching the
     * RecentsView's own layout state.
     */
    private TaskLayoutState mTempLayoutState = new TaskLayoutState();

    /**
     * The show or hide AnimatorSet that is currently in use, or null once it has ended or been
     * cancelled.
     */
    private Animator mAnimator;
    private boolean mIsFirstRom13 = Utilities.isFirstRom13Project();
    private TaskStackView mTaskStackView = mRecentsView.getTaskStackView();

    public SeparateRecentsBottomActions(RecentsView rv) {
        super(rv);

        int extraWidth;
        String shapeHoverPath;
        if (mIsFirstRom13) {
            extraWidth = 46;
            shapeHoverPath = "M23,23m-23,0a23,23 0,1 1,46 0a23,23 0,1 1,-46 0";
        } else {
            extraWidth = 36;
            shapeHoverPath = "M18,18m-18,0a18,18 0,1 1,36 0a18,18 0,1 1,-36 0";
        }
        // One parsed Path is shared, but each hover helper gets its own RadiaPathView, sized
        // extraWidth square, with the same background alpha.
        Path shapeHoverPath1 = PathParser.createPathFromPathData(shapeHoverPath);
        RadiaPathView actionClearBgPathView = new RadiaPathView(mContext, shapeHoverPath1, extraWidth, extraWidth);
        actionClearBgPathView.setBgAlpha(0x20);
        RadiaPathView actionClearCloudBgPathView = new RadiaPathView(mContext, shapeHoverPath1, extraWidth, extraWidth);
        actionClearCloudBgPathView.setBgAlpha(0x20);

        // The same layout is inflated twice, once per button, without attaching to rv, so that
        // rv's LayoutParams can be cast to FrameLayout.LayoutParams after addView.
        mLayoutModeContainer = LayoutInflater.from(mContext).inflate(R.layout.recents_bottom_action_sperate, rv, false);
        mActionContainer = mLayoutModeContainer.findViewById(R.id.action_container);
        mPageModeImg = mActionContainer.findViewById(R.id.action_icon1);
        mGridModeImg = mActionContainer.findViewById(R.id.action_icon2);
        // The mode button stacks both icons in one container; later code only changes their alpha,
        // so both must stay visible for the crossfade to show.
        mGridModeImg.setVisibility(View.VISIBLE);
        mActionContainer.setBackgroundResource(R.drawable.icon_recents_mode);
        mPageModeImg.setImageResource(R.drawable.recents_page_icon_fold_open);
        mGridModeImg.setImageResource(R.drawable.recents_grid_icon_fold_open);
        mCleanContainer = LayoutInflater.from(mContext).inflate(R.layout.recents_bottom_action_sperate, rv, false);
        mActionClearContainer = mCleanContainer.findViewById(R.id.action_container);
        mActionClearContainer.setBackgroundResource(R.drawable.icon_recents_mode);
        // The clean button uses only the first icon slot of the shared layout.
        mCleanImg = mCleanContainer.findViewById(R.id.action_icon1);
        mCleanImg.setImageResource(R.drawable.recents_clean_icon_fold_open);
        // Each button's light is over its icon, which the mouse moves and scales.
        mModeLayoutHoverHelper = new RecentsRadiaHoverHelper(mContext,
                (RecentsHoverFrameLayout) mActionContainer, actionClearCloudBgPathView);
        mModeLayoutHoverHelper.init();
        mCleanLayoutHoverHelp = new RecentsRadiaHoverHelper(mContext,
                (RecentsHoverFrameLayout) mActionClearContainer, actionClearBgPathView);
        mCleanLayoutHoverHelp.init();
        rv.addView(mLayoutModeContainer);
        ((FrameLayout.LayoutParams) mLayoutModeContainer.getLayoutParams()).gravity = Gravity.LEFT
                | Gravity.TOP;
        rv.addView(mCleanContainer);
        ((FrameLayout.LayoutParams) mCleanContainer.getLayoutParams()).gravity = Gravity.LEFT
                | Gravity.TOP;

        // Type 0 is sent for the mode button and 1 for the clean button; onActionClick drops the
        // click when no listener is set.
        mLayoutModeContainer.setOnClickListener(v -> onActionClick(0));
        mCleanContainer.setOnClickListener(v -> onActionClick(1));
        mLayoutModeContainer.setOnTouchListener(this);
        mCleanContainer.setOnTouchListener(this);
        mGridModeImg.setContentDescription(mContext.getString(R.string.speech_grid_layout_description));
        mPageModeImg.setContentDescription(mContext.getString(R.string.speech_page_layout_description));
        mCleanImg.setContentDescription(mContext.getString(R.string.speech_clean_tasks_description));

    }

    private void cancelAnimation() {
        if (mAnimator != null && mAnimator.isRunning()) {
            mAnimator.cancel();
        }
    }

    /**
     * Passes the click type through unchanged; when mActionListener is null the click does
     * nothing.
     */
    private void onActionClick(int type) {
        if (mActionListener != null) {
            mActionListener.onActionTrigger(type);
        }
    }

    /**
     * Resets alpha to 1 so that a fade cut short earlier cannot leave a visible button
     * transparent.
     */
    private void setActionsVisibility(boolean visible) {
        mLayoutModeContainer.setAlpha(1.0f);
        mLayoutModeContainer.setVisibility(visible ?
                View.VISIBLE : View.INVISIBLE);
        mCleanContainer.setVisibility(visible ?
                View.VISIBLE : View.INVISIBLE);
        mCleanContainer.setAlpha(1.0f);
    }

    @Override
    public void destroyEffect() {
        if (mCleanLayoutHoverHelp != null) {
            mCleanLayoutHoverHelp.destroyEffect();
        }
        if (mModeLayoutHoverHelper != null) {
            mModeLayoutHoverHelper.destroyEffect();
        }
    }

    @Override
    public void dismiss(boolean animate) {
        cancelAnimation();
        if (animate) {
            mAnimator = getAnimation(false);
            mAnimator.start();
        } else {
            setActionsVisibility(false);
        }
    }

    @Override
    public Animator getAnimation(boolean show) {
        final boolean finalShow = show;
        if (show) {
            mLayoutModeContainer.setAlpha(1.0f);
            mLayoutModeContainer.setVisibility(View.VISIBLE);
            mCleanContainer.setVisibility(View.VISIBLE);
            mCleanContainer.setAlpha(1.0f);
        }
        final AnimatorSet set = new AnimatorSet();

        final Animator layoutModeAnimator = ObjectAnimator.ofFloat(mLayoutModeContainer, View.ALPHA, show ? 0f : 1f, show ? 1f : 0f);
        set.play(layoutModeAnimator);

        final Animator cleanAnimator = ObjectAnimator.ofFloat(mCleanContainer, View.ALPHA, show ? 0f : 1f, show ? 1f : 0f);
        set.play(cleanAnimator);

        set.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                mLayoutModeContainer.setVisibility(finalShow ?
                        View.VISIBLE : View.INVISIBLE);
                mCleanContainer.setVisibility(finalShow ?
                        View.VISIBLE : View.INVISIBLE);
                mAnimator = null;
            }

            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                LogUtils.d(TAG, "animatorSet start show:" + finalShow);
            }
        });
        cancelAnimation();
        mAnimator = set;
        mAnimator.setDuration(finalShow ? 300 : 150);
        return mAnimator;
    }

    @Override
    public void onCornerRadiusChanged(float cornerRadius) {
        // Applies the same corner radius to both buttons' backgrounds through the base-class
        // helper.
        setViewBackgroundDrawableCornerRadius(mLayoutModeContainer, cornerRadius);
        setViewBackgroundDrawableCornerRadius(mCleanContainer, cornerRadius);
    }

    @Override
    public void onLayoutModeChanged() {
        final RecentsView recentsView = mRecentsView;
        final TaskLayoutState state = recentsView.getTaskLayoutState();
        final ImageView pageImg = mPageModeImg;
        final ImageView gridImg = mGridModeImg;
        if (gridImg == null || pageImg == null) {
            return;
        }
        if (state.getLayoutMode() == 0) {
            pageImg.animate().alpha(0f).setInterpolator(Interpolators.ACTION_BTN_TOGGLE).setDuration(150).setStartDelay(0).start();
            gridImg.animate().alpha(1f).setInterpolator(Interpolators.ACTION_BTN_TOGGLE).setDuration(150).setStartDelay(100).start();
        } else {
            LogUtils.e(TAG, "unknown layout mode: " + state.getLayoutMode());
            pageImg.animate().alpha(1f).setInterpolator(Interpolators.ACTION_BTN_TOGGLE).setDuration(150).setStartDelay(100).start();
            gridImg.animate().alpha(0f).setInterpolator(Interpolators.ACTION_BTN_TOGGLE).setDuration(150).setStartDelay(0).start();
            LogUtils.d(TAG, "LAYOUT_MODE_GRID animate start");
        }
    }

    @Override
    public void onTaskMenuShowOrHide(boolean taskMenuShow) {
        // A Z of -1 puts both buttons below sibling views at zero Z, so those draw over them while
        // the task menu is showing; 0 restores the default.
        float elevation = taskMenuShow ? -1.0f : 0.0f;
        mLayoutModeContainer.setTranslationZ(elevation);
        mCleanContainer.setTranslationZ(elevation);
    }

    @Override
    public void relayout() {
        final RecentsView recentsView = mRecentsView;
        final TaskLayoutState state = mTempLayoutState;
        state.copy(recentsView.getTaskLayoutState());
        state.setLayoutPage(false);
        final ITaskStackLayoutAlgorithm algo = recentsView.getLayoutAlgorithm();
        if (!algo.isInitialized(state)) {
            return;
        }

        if (algo.getTaskLayoutParams(state) == null) {
            LogUtils.d(TAG, "relayoutBottomActions no params for state: " + state);
            return;
        }
        final int width = recentsView.getMeasuredWidth();
        final int height = recentsView.getMeasuredHeight();
        if (width <= 0 || height <= 0) {
            return;
        }
        final int bottomSize;
        final boolean hasGestures = SysUINavigationMode.INSTANCE.get(mContext).getMode().hasGestures;
        if (hasGestures) {
            // Gesture mode uses 50 dp when the activity is portrait with a horizontal layout, and
            // 41 dp otherwise.
            boolean landVertical = state.isActivityPortrait() && state.isLayoutHorizontal();
            bottomSize = RecentsUtils.dpToPx(mContext, landVertical ? BOTTOM_SIZE_GESTURE : BOTTOM_SIZE_GESTURE_LAND);
        } else {
            bottomSize = RecentsUtils.dpToPx(mContext, BOTTOM_SIZE_NAV) + RecentsUtils.getNavBarSize(mContext);
        }
        final int actionWidth = mLayoutModeContainer.getMeasuredWidth();
        final int actionHeight = mLayoutModeContainer.getMeasuredHeight();
        final int gapSize = RecentsUtils.dpToPx(mContext, ACTION_GAP_SIZE);
        final float fromX, fromY, toX, toY;
        final float degree;
        // Rotation turns a view about its center, so a w-by-h button turned 90 or 270 degrees
        // covers h across x and w across y. At ROTATION_90, fromX places the left edge of that
        // footprint at bottomSize, since fromX + w/2 - h/2 = bottomSize. The other branch places
        // its right edge at width - bottomSize.
        if (state.isActivityPortrait() && !state.isLayoutHorizontal()) {
            // vertical layout: both actions share one x and are stacked along y around the center
            final float centerY = height * 0.5f - actionHeight * 0.5f;
            // The footprints are centered on height/2 shifted by gap/2 + w/2 either way, so the
            // facing edges lie exactly gapSize apart.
            final float nearY = centerY - gapSize * 0.5f - actionWidth * 0.5f;
            final float farY = centerY + gapSize * 0.5f + actionWidth * 0.5f;
            if (state.getDisplayRotation() == Surface.ROTATION_90) {
                fromX = bottomSize - actionWidth * 0.5f + actionHeight * 0.5f;
                fromY = nearY;
                toY = farY;
                degree = 1.0f;
            } else {
                fromX = width - actionWidth * 0.5f - bottomSize - actionHeight * 0.5f;
                fromY = farY;
                toY = nearY;
                degree = 3.0f;
            }
            toX = fromX;
        } else {
            // Horizontal case example: width 1080, actionWidth 100, gapSize 600 px gives fromX
            // 540-100-300 = 140 and toX 840. The first button then ends at 240, 600 px before the
            // second begins, and the pair is centered.
            fromX = width * 0.5f - actionWidth - gapSize * 0.5f;
            fromY = height - actionHeight - bottomSize;
            toX = width * 0.5f + gapSize * 0.5f;
            toY = fromY;
            degree = 0.0f;
        }
        // Positions are rounded to whole pixels; in RTL the mode and clean buttons swap the from
        // and to positions.
        final float supportRtlItemWidth = Math.round(fromX);
        final float supportRtlItemHeight = Math.round(fromY);
        final float supportRtlItemWidth2 = Math.round(toX);
        final float supportRtlItemHeight2 = Math.round(toY);
        if (state.isRtl()) {
            mLayoutModeContainer.setTranslationX(supportRtlItemWidth2);
            mLayoutModeContainer.setTranslationY(supportRtlItemHeight2);
            mCleanContainer.setTranslationX(supportRtlItemWidth);
            mCleanContainer.setTranslationY(supportRtlItemHeight);
        } else {
            mLayoutModeContainer.setTranslationX(supportRtlItemWidth);
            mLayoutModeContainer.setTranslationY(supportRtlItemHeight);
            mCleanContainer.setTranslationX(supportRtlItemWidth2);
            mCleanContainer.setTranslationY(supportRtlItemHeight2);
        }
        // degree is a count of quarter turns: 0 for the horizontal case, 90 degrees at
        // ROTATION_90, 270 otherwise.
        mLayoutModeContainer.setRotation(degree * 90.0f);
        mCleanContainer.setRotation(degree * 90.0f);
    }

    /**
     * Uses GONE, unlike setActionsVisibility, which uses INVISIBLE. Each container is skipped if
     * it is null.
     */
    public void setViewInvisibleState() {
        if (mLayoutModeContainer != null) {
            mLayoutModeContainer.setVisibility(View.GONE);
        }
        if (mCleanContainer != null) {
            mCleanContainer.setVisibility(View.GONE);
        }
    }

    public void setViewVisibleState() {
        if (mLayoutModeContainer != null) {
            mLayoutModeContainer.setVisibility(View.VISIBLE);
        }
        if (mCleanContainer != null) {
            mCleanContainer.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void show(boolean animate) {
        // The icon alphas are set from preferences before the fade starts, so the mode button
        // appears with the correct icon.
        super.show(animate);
        initViewContainerAlpha(mLayoutModeContainer);
        initViewContainerAlpha(mCleanContainer);
        cancelAnimation();
        updateLayoutModeImage();
        if (animate) {
            mAnimator = getAnimation(true);
            mAnimator.start();
        } else {
            setActionsVisibility(true);
        }
    }

    /**
     * Same icon mapping as onLayoutModeChanged, but applied at once and read from the saved
     * page-or-grid preference, not from the current layout state.
     */
    private void updateLayoutModeImage() {
        final ImageView pageImg = mPageModeImg;
        final ImageView gridImg = mGridModeImg;
        final RecentsView recentsView = mRecentsView;
        recentsView.getTaskLayoutState();
        RecentsPreferences pre = RecentsPreferences.getInstance(mContext);
        final int layoutMode = pre.getPageOrGridLayoutMode();
        if (layoutMode == 0) {
            pageImg.setAlpha(0f);
            gridImg.setAlpha(1f);
        } else {
            pageImg.setAlpha(1f);
            gridImg.setAlpha(0f);
        }
    }
}
