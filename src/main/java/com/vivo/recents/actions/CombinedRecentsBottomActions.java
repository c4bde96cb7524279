/*
 * Builds, shows and positions the bottom action controls of the recents screen, each with a
 * layout-mode toggle and a clean action. When the activity is portrait with a horizontal layout it
 * uses one combined bar; in every other case it uses two separate containers. The constructor
 * inflates all three containers into the RecentsView and routes their clicks to onActionClick as
 * action 0 or 1. show and dismiss choose a set through getActionLayoutMode, then either fade it
 * through the single shared mAnimator or set visibility directly, hiding the other set. relayout
 * places everything by translation from measured sizes, so it only has an effect after RecentsView
 * and the containers have been measured.
 */
package com.vivo.recents.actions;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.graphics.Path;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.util.PathParser;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.View;
import android.view.animation.PathInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.vivo.recents.R;
import com.vivo.recents.recents.layoutalg.ITaskStackLayoutAlgorithm;
import com.vivo.recents.recents.layoutalg.TaskLayoutState;
import com.vivo.recents.recents.utils.RecentsPreferences;
import com.vivo.recents.recents.utils.RecentsUtils;
import com.vivo.recents.talkback.TalkBackUtils;
import com.vivo.recents.util.CornerManager;
import com.vivo.recents.util.LogUtils;
import com.vivo.recents.util.SysUINavigationMode;
import com.vivo.recents.views.Interpolators;
import com.vivo.recents.views.RecentsHoverFrameLayout;
import com.vivo.recents.views.RecentsRadiaHoverHelper;
import com.vivo.recents.views.RecentsView;
import com.vivo.recents.views.TaskStackView;
import com.vivo.widget.hover.view.RadiaPathView;

public class CombinedRecentsBottomActions extends BaseRecentsBottomActions {

    private static final String TAG = "CombinedBottomActions";
    private static final boolean DEBUG = true;
    private static final int ACTION_LAYOUT_MODE_PORT = 0;
    private static final int ACTION_LAYOUT_MODE_LAND = 1;
    private static final int ACTION_LAYOUT_MODE_UNKOWN = -1;
    /**
     * Extra margin in dp above the navigation bar under the combined bar; with gesture navigation
     * BOTTOM_SIZE_GESTURE is used alone instead.
     */
    private static final int BOTTOM_SIZE_NAV = 14;
    private static final int BOTTOM_SIZE_GESTURE = 35;
    private static final int LAND_BOTTOM_SIZE = 14;
    /**
     * Distance in dp from the screen middle to the near edge of each separate action container.
     */
    private static final int LAND_ACTION_GAP_SIZE = 114;
    private static final PathInterpolator INTERPOLATOR_SHOW_ALPHA = new PathInterpolator(0.25f, 0.45f,
            0.3f, 1f);
    private static final long ANIM_DURATION_UP = 250;
    /**
     * Works out to 200 ms.
     */
    private static final long ANIM_DURATION_DOWN = ANIM_DURATION_UP - 50;
    private TaskStackView mTaskStackView;
    private ValueAnimator mUpValueAnimator;
    private ValueAnimator mDownValueAnimator;
    /**
     * Scratch copy reused by relayout, so forcing the page flag off never changes the
     * RecentsView's own layout state.
     */
    private TaskLayoutState mTempLayoutState = new TaskLayoutState();
    private float mCornerRadius = -1f;
    /**
     * Alpha on the 0 to 255 scale for the second background layer; (int) (0.00f * 255f) is 0, so
     * that layer starts fully transparent.
     */
    private int mCurrentLayoutActionAlpha = (int) (0.00f * 255f);

    private View mPortActionsContainer;
    private View mPortLayoutModeContainer;
    private View mPortCleanContainer;
    private ImageView mPortGridModeImg;
    private ImageView mPortPageModeImg;

    private View mLandLayoutModeContainer;
    private ImageView mLandGridModeImg;
    private ImageView mLandPageModeImg;
    private View mLandCleanContainer;
    private ImageView mCleanImg;

    /**
     * The one show or hide animation in flight for either set; cancelAnimation stops it and its
     * end listener sets it back to null.
     */
    private Animator mAnimator;
    /**
     * Hover helpers exist only for the two halves of the combined bar; the separate containers get
     * none.
     */
    private RecentsRadiaHoverHelper mCleanLayoutHoverHelp;
    private RecentsRadiaHoverHelper mModeLayoutHoverHelper;

    public CombinedRecentsBottomActions(RecentsView recentsView) {
        super(recentsView);

        mTaskStackView = mRecentsView.getTaskStackView();

        // One path object is shared by both hover path views.
        Path srcPath = PathParser.createPathFromPathData("M18,18m-18,0a18,18 0,1 1,36 0a18,18 0,1 " +
                "1,-36 0");
        RadiaPathView cleanPathView = new RadiaPathView(mContext, srcPath, 36f, 36f);
        cleanPathView.setBgAlpha(0x20);
        RadiaPathView modePathView = new RadiaPathView(mContext, srcPath, 36f, 36f);
        modePathView.setBgAlpha(0x20);

        LayoutInflater inflater = LayoutInflater.from(mContext);
        // Passing recentsView as root with attach false gives the view layout params from
        // RecentsView; the FrameLayout.LayoutParams casts after addView depend on that.
        mPortActionsContainer = inflater.inflate(R.layout.recents_bottom_actions_combined, recentsView,
                false);
        mPortLayoutModeContainer = mPortActionsContainer.findViewById(R.id.action_chagne_layout);
        mPortCleanContainer = mPortActionsContainer.findViewById(R.id.action_clean);
        mPortGridModeImg = mPortLayoutModeContainer.findViewById(R.id.iv_grid_mode);
        mPortPageModeImg = mPortLayoutModeContainer.findViewById(R.id.iv_page_mode);
        // The light of each half of the bar is over its icon, which the mouse moves and scales.
        mCleanLayoutHoverHelp = new RecentsRadiaHoverHelper(mContext,
                (RecentsHoverFrameLayout) mPortCleanContainer, cleanPathView);
        // The helper needs init before it gives any hover effect.
        mCleanLayoutHoverHelp.init();
        mModeLayoutHoverHelper = new RecentsRadiaHoverHelper(mContext,
                (RecentsHoverFrameLayout) mPortLayoutModeContainer, modePathView);
        mModeLayoutHoverHelper.init();

        // The same single-action layout is inflated twice; here both icon slots are filled, grid
        // in the first and page in the second.
        mLandLayoutModeContainer = inflater.inflate(R.layout.recents_bottom_action_combined, recentsView,
                false);
        mLandGridModeImg = mLandLayoutModeContainer.findViewById(R.id.action_icon1);
        mLandGridModeImg.setImageResource(R.drawable.recents_grid_icon_combined);
        mLandPageModeImg = mLandLayoutModeContainer.findViewById(R.id.action_icon2);
        mLandPageModeImg.setImageResource(R.drawable.recents_page_icon_combined);
        // The page icon is made visible here; whether page or grid shows is then set only through
        // icon alpha.
        mLandPageModeImg.setVisibility(View.VISIBLE);

        mLandCleanContainer = inflater.inflate(R.layout.recents_bottom_action_combined, recentsView,
                false);
        // The clean container fills only the first icon slot.
        mCleanImg = mLandCleanContainer.findViewById(R.id.action_icon1);
        mCleanImg.setImageResource(R.drawable.recents_clean_icon_combined);

        mRecentsView.addView(mPortActionsContainer);
        FrameLayout.LayoutParams portParams = (FrameLayout.LayoutParams) mPortActionsContainer.getLayoutParams();
        // Top-left gravity makes each container's translation its absolute position in
        // RecentsView; relayout depends on this.
        portParams.gravity = Gravity.LEFT | Gravity.TOP;

        mRecentsView.addView(mLandLayoutModeContainer);
        FrameLayout.LayoutParams leftNavParams = (FrameLayout.LayoutParams) mLandLayoutModeContainer.getLayoutParams();
        leftNavParams.gravity = Gravity.LEFT | Gravity.TOP;

        mRecentsView.addView(mLandCleanContainer);
        FrameLayout.LayoutParams cleanViewParams = (FrameLayout.LayoutParams) mLandCleanContainer.getLayoutParams();
        cleanViewParams.gravity = Gravity.LEFT | Gravity.TOP;

        // action 0: change layout mode, action 1: clean tasks
        mPortLayoutModeContainer.setOnClickListener(v -> onActionClick(0));
        // One listener instance, this object, handles touches for all four clickable containers.
        mPortLayoutModeContainer.setOnTouchListener(this);
        mPortCleanContainer.setOnClickListener(v -> onActionClick(1));
        mPortCleanContainer.setOnTouchListener(this);

        mLandLayoutModeContainer.setOnClickListener(v -> onActionClick(0));
        mLandLayoutModeContainer.setOnTouchListener(this);
        mLandCleanContainer.setOnClickListener(v -> onActionClick(1));
        mLandCleanContainer.setOnTouchListener(this);

        mPortGridModeImg.setContentDescription(
                mContext.getString(R.string.speech_grid_layout_description));
        mPortPageModeImg.setContentDescription(
                mContext.getString(R.string.speech_page_layout_description));
        mLandGridModeImg.setContentDescription(
                mContext.getString(R.string.speech_grid_layout_description));
        mLandPageModeImg.setContentDescription(
                mContext.getString(R.string.speech_page_layout_description));

        // Both layout-mode containers are announced as switches, because each one toggles between
        // grid and page.
        TalkBackUtils.setTalkBackStringToSwitch(mPortLayoutModeContainer);
        TalkBackUtils.setTalkBackStringToSwitch(mLandLayoutModeContainer);

        mPortCleanContainer.setContentDescription(
                mContext.getString(R.string.speech_clean_tasks_description));
        mLandCleanContainer.setContentDescription(
                mContext.getString(R.string.speech_clean_tasks_description));
    }

    private void cancelAnimation() {
        // Cancelling runs the animator's end listener, so visibility is put into the state of the
        // interrupted animation before anything new is set up.
        if (mAnimator != null && mAnimator.isRunning()) {
            mAnimator.cancel();
        }
    }

    private void changeActionDrawableRadius(float radius) {
        // With the view-corner flag, CornerManager rounds all three containers. Otherwise the
        // gradient layers of the two bar halves are edited directly.
        if (CornerManager.USE_VIEW_G2_CORNER) {
            CornerManager.drawCorner(mPortActionsContainer, radius);
            CornerManager.drawCorner(mLandLayoutModeContainer, radius);
            CornerManager.drawCorner(mLandCleanContainer, radius);
        } else {
            Drawable drawable = mPortLayoutModeContainer.getBackground();
            if (drawable instanceof LayerDrawable) {
                LayerDrawable layerDrawable = (LayerDrawable) drawable;
                int layerCount = layerDrawable.getNumberOfLayers();
                for (int i = 0; i < layerCount; i ++) {
                    Drawable child = layerDrawable.getDrawable(i);
                    if (child instanceof GradientDrawable) {
                        ((GradientDrawable) child).setCornerRadii(new float[]{
                                radius, radius, 0, 0, 0, 0, radius, radius});
                    }
                }
            }

            // The separate containers each have their own background, so the base helper rounds
            // them without splitting the corners.
            setViewBackgroundDrawableCornerRadius(mLandLayoutModeContainer, radius);

            drawable = mPortCleanContainer.getBackground();
            if (drawable instanceof LayerDrawable) {
                LayerDrawable layerDrawable = (LayerDrawable) drawable;
                int layerCount = layerDrawable.getNumberOfLayers();
                for (int i = 0; i < layerCount; i ++) {
                    Drawable child = layerDrawable.getDrawable(i);
                    if (child instanceof GradientDrawable) {
                        ((GradientDrawable) child).setCornerRadii(new float[]{
                                0, 0, radius, radius, radius, radius, 0, 0});
                    }
                }
            }

            setViewBackgroundDrawableCornerRadius(mLandCleanContainer, radius);
        }
    }

    /**
     * Returns PORT only for a portrait activity with a horizontal layout; every other combination
     * returns LAND.
     */
    private int getActionLayoutMode() {
        TaskLayoutState layoutState = mRecentsView.getTaskLayoutState();
        mRecentsView.getLayoutAlgorithm();
        if (layoutState.isActivityPortrait() && layoutState.isLayoutHorizontal()) {
            return ACTION_LAYOUT_MODE_PORT;
        } else {
            return ACTION_LAYOUT_MODE_LAND;
        }
    }

    /**
     * Cancels first so the old animation's end listener settles visibility before the new one
     * changes it. The result is kept in mAnimator: 300 ms to show, 150 ms to hide.
     */
    private Animator getActionsAnimation(boolean show, boolean isPort) {
        cancelAnimation();
        mAnimator = isPort ? getPortActionsAnimation(show) : getLandActionsAnimation(show);
        mAnimator.setDuration(show ? 300 : 150);
        return mAnimator;
    }

    private Animator getLandActionsAnimation(boolean show) {
        // Before showing, the combined bar is hidden but reset to alpha 1 so a later direct show
        // is not transparent, and both separate containers start visible at alpha 0 so the fade
        // begins from nothing. Hiding needs no setup and fades from 1 to 0.
        if (show) {
            mPortActionsContainer.setAlpha(1f);
            mPortActionsContainer.setVisibility(View.INVISIBLE);

            mLandLayoutModeContainer.setVisibility(View.VISIBLE);
            mLandLayoutModeContainer.setAlpha(0f);

            mLandCleanContainer.setVisibility(View.VISIBLE);
            mLandCleanContainer.setAlpha(0f);
        }

        AnimatorSet animatorSet = new AnimatorSet();

        // Two play calls with no ordering run both fades together.
        animatorSet.play(ObjectAnimator.ofFloat(mLandLayoutModeContainer, View.ALPHA,
                show ? 0f : 1f, show ? 1f : 0f));

        animatorSet.play(ObjectAnimator.ofFloat(mLandCleanContainer, View.ALPHA,
                show ? 0f : 1f, show ? 1f : 0f));

        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // The final visibility is set here, for both finished and cancelled runs; after a
                // hide the separate containers stay at alpha 0 until the next show or
                // setActionsVisibility resets them.
                mLandLayoutModeContainer.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
                mLandCleanContainer.setVisibility(show ? View.VISIBLE : View.INVISIBLE);

                mPortActionsContainer.setVisibility(View.INVISIBLE);

                mAnimator = null;
            }

            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                if (DEBUG) {
                    LogUtils.d(TAG, "animatorSet start");
                }
            }
        });

        return animatorSet;
    }

    private Animator getPortActionsAnimation(boolean show) {
        // Mirrors the land setup: the combined bar starts visible at alpha 0, and the separate
        // containers are hidden but reset to alpha 1 for a later direct show.
        if (show) {
            mPortActionsContainer.setAlpha(0f);
            mPortActionsContainer.setVisibility(View.VISIBLE);

            mLandLayoutModeContainer.setVisibility(View.INVISIBLE);
            mLandLayoutModeContainer.setAlpha(1f);

            mLandCleanContainer.setVisibility(View.INVISIBLE);
            mLandCleanContainer.setAlpha(1f);
        }

        Animator animator = ObjectAnimator.ofFloat(mPortActionsContainer, View.ALPHA,
                show ? 0f : 1f, show ? 1f : 0f);
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // The separate containers are forced invisible again, in case one was shown while
                // this animation ran.
                mPortActionsContainer.setVisibility(show ? View.VISIBLE : View.INVISIBLE);

                mLandLayoutModeContainer.setVisibility(View.INVISIBLE);
                mLandCleanContainer.setVisibility(View.INVISIBLE);

                mAnimator = null;
            }

            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                if (DEBUG) {
                    LogUtils.d(TAG, "animator start");
                }
            }
        });

        return animator;
    }

    private void onActionClick(int actionType) {
        // Clicks do nothing until an action listener has been set.
        if (mActionListener != null) {
            mActionListener.onActionTrigger(actionType);
        }
    }

    private void setActionsVisibility(boolean show, boolean isPort) {
        // When isPort is true, the separate containers are always invisible and the bar follows
        // show; when it is false, the reverse holds. Every alpha is reset to 1 because a finished
        // fade-out leaves views at 0.
        mLandLayoutModeContainer.setVisibility(isPort ? View.INVISIBLE :
                (show ? View.VISIBLE : View.INVISIBLE));
        mLandLayoutModeContainer.setAlpha(1f);
        mLandCleanContainer.setVisibility(isPort ? View.INVISIBLE :
                (show ? View.VISIBLE : View.INVISIBLE));
        mLandCleanContainer.setAlpha(1f);
        mPortActionsContainer.setVisibility(isPort ?
                (show ? View.VISIBLE : View.INVISIBLE) : View.INVISIBLE);
        mPortActionsContainer.setAlpha(1f);
    }

    private void setActionsVisibilityWithAnim(boolean show, boolean animate) {
        int actionsLayoutMode = getActionLayoutMode();
        // Every container is hidden and nothing is animated in this case.
        if (actionsLayoutMode == ACTION_LAYOUT_MODE_UNKOWN) {
            mPortActionsContainer.setVisibility(View.INVISIBLE);
            mLandLayoutModeContainer.setVisibility(View.INVISIBLE);
            mLandCleanContainer.setVisibility(View.INVISIBLE);
            return;
        }

        if (animate) {
            mAnimator = getActionsAnimation(show, actionsLayoutMode == ACTION_LAYOUT_MODE_PORT);
            // The same durations as getActionsAnimation, set again just before start.
            mAnimator.setDuration(show ? 300 : 150);
            mAnimator.start();
        } else {
            // Cancel must come before the direct set, because the cancelled animation's end
            // listener would otherwise overwrite the visibility chosen here.
            cancelAnimation();
            setActionsVisibility(show, actionsLayoutMode == ACTION_LAYOUT_MODE_PORT);
        }
    }

    /**
     * The icon follows the saved preference, not the live layout state that is logged: 0 shows
     * grid and any other value shows page. Both the bar and separate icons are updated so
     * whichever set appears matches.
     */
    private void updateLayoutModeImage() {
        if (DEBUG) {
            LogUtils.d(TAG, "updateLayoutModeImage - page: " +
                    mRecentsView.getTaskLayoutState().isLayoutPage());
        }
        if (RecentsPreferences.getInstance(mContext).getPageOrGridLayoutMode() == 0) {
            mPortPageModeImg.setAlpha(0F);
            mPortGridModeImg.setAlpha(1F);
            mLandPageModeImg.setAlpha(0F);
            mLandGridModeImg.setAlpha(1F);
        } else {
            mPortPageModeImg.setAlpha(1F);
            mPortGridModeImg.setAlpha(0F);
            mLandPageModeImg.setAlpha(1F);
            mLandGridModeImg.setAlpha(0F);
        }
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
    public void dismiss(boolean animated) {
        setActionsVisibilityWithAnim(false, animated);
    }

    @Override
    public Animator getAnimation(boolean show) {
        int  actionsLayoutMode = getActionLayoutMode();
        if (actionsLayoutMode == ACTION_LAYOUT_MODE_UNKOWN) {
            return ValueAnimator.ofFloat(0f, 1f).setDuration(100);
        }
        return getActionsAnimation(show, actionsLayoutMode == ACTION_LAYOUT_MODE_PORT);
    }

    @Override
    public void initViewContainerAlpha(View view) {
        Drawable drawable = view.getBackground();
        if (drawable instanceof LayerDrawable) {
            LayerDrawable layerDrawable = (LayerDrawable) drawable;
            Drawable secondDrawable = layerDrawable.getDrawable(1);
            mCurrentLayoutActionAlpha = (int) (0.00f * 255f);
            secondDrawable.setAlpha(mCurrentLayoutActionAlpha);
        }
    }

    @Override
    public void onCornerRadiusChanged(float radius) {
        changeActionDrawableRadius(radius);
    }

    @Override
    public void onLayoutModeChanged() {
        if (DEBUG) {
            LogUtils.d(TAG, "onLayoutModeChanged");
        }

        TaskLayoutState layoutState = mRecentsView.getTaskLayoutState();
        int actionsLayoutMode = getActionLayoutMode();

        View pageModeImg = null;
        View gripModeImg = null;

        if (actionsLayoutMode == ACTION_LAYOUT_MODE_PORT) {
            pageModeImg = mPortPageModeImg;
            gripModeImg = mPortGridModeImg;
        } else if (actionsLayoutMode == ACTION_LAYOUT_MODE_LAND) {
            pageModeImg = mLandPageModeImg;
            gripModeImg = mLandGridModeImg;
        }

        // Returns here if no icon pair was chosen, leaving both icons untouched.
        if (gripModeImg == null || pageModeImg == null) {
            return;
        }

        // A non-zero mode shows the page icon. The outgoing icon starts fading at once and the
        // incoming one waits 100 ms: grid reaches 0 at 150 ms, while page rises from 100 to 250
        // ms, so the two overlap only briefly.
        if (layoutState.getLayoutMode() != 0) {
            if (DEBUG) {
                LogUtils.e(TAG, "unknown layout mode: " + layoutState.getLayoutMode());
            }
            pageModeImg.animate().alpha(1f)
                    .setInterpolator(Interpolators.ACTION_BTN_TOGGLE)
                    .setDuration(150)
                    .setStartDelay(100)
                    .start();
            gripModeImg.animate().alpha(0f)
                    .setStartDelay(0)
                    .setInterpolator(Interpolators.ACTION_BTN_TOGGLE)
                    .setDuration(150)
                    .start();
        } else {
            pageModeImg.animate().alpha(0f)
                    .setStartDelay(0)
                    .setInterpolator(Interpolators.ACTION_BTN_TOGGLE)
                    .setDuration(150)
                    .start();
            gripModeImg.animate().alpha(1f)
                    .setInterpolator(Interpolators.ACTION_BTN_TOGGLE)
                    .setDuration(150)
                    .setStartDelay(100)
                    .start();
            if (DEBUG) {
                LogUtils.d(TAG, "LAYOUT_MODE_PAGE animate start");
            }
        }
    }

    @Override
    public void onTaskMenuShowOrHide(boolean show) {
        float elevation = show ? -1 : 0;
        mLandLayoutModeContainer.setTranslationZ(elevation);
        mLandCleanContainer.setTranslationZ(elevation);
    }

    @Override
    public void relayout() {
        RecentsView recentsView = mRecentsView;
        mTempLayoutState.copy(recentsView.getTaskLayoutState());
        // Layout params are looked up for the non-page form of the current state, so the actions
        // do not move when only the page flag differs.
        mTempLayoutState.setLayoutPage(false);
        ITaskStackLayoutAlgorithm layoutAlgorithm = recentsView.getLayoutAlgorithm();
        if (!layoutAlgorithm.isInitialized(mTempLayoutState)) {
            return;
        }

        if (layoutAlgorithm.getTaskLayoutParams(mTempLayoutState) == null) {
            if (DEBUG) {
                LogUtils.d(TAG, "relayoutBottomActions no params for state: " + mTempLayoutState);
            }
            return;
        }

        final int rootViewWidth = recentsView.getMeasuredWidth();
        final int rootViewHeight = recentsView.getMeasuredHeight();
        // Before the first measure pass nothing is moved, and the containers keep their earlier
        // translations.
        if (rootViewWidth <= 0 || rootViewHeight <= 0) {
            return;
        }

        int portActionsViewWidth = mPortActionsContainer.getMeasuredWidth();
        int portActionsViewHeight = mPortActionsContainer.getMeasuredHeight();
        // Centres the combined bar horizontally; e.g. root width 1080 and bar width 600 give 540 -
        // 300 = 240.
        int portTransX = (int) (rootViewWidth * .5f - portActionsViewWidth * 0.5f);
        int bottomMarginSize;
        // With gestures only the fixed margin is used; with a navigation bar its size is added as
        // well.
        boolean hasGestures = SysUINavigationMode.INSTANCE.get(mContext).getMode().hasGestures;
        if (hasGestures) {
            bottomMarginSize = RecentsUtils.dpToPx(mContext, BOTTOM_SIZE_GESTURE);
        } else {
            bottomMarginSize = RecentsUtils.getNavBarSize(mContext) +
                    RecentsUtils.dpToPx(mContext, BOTTOM_SIZE_NAV);
        }
        // Puts the bar's bottom edge bottomMarginSize above the root's bottom; e.g. height 2400,
        // bar height 160 and a 105 px margin give 2135.
        int portTransY = rootViewHeight - portActionsViewHeight - bottomMarginSize;
        mPortActionsContainer.setTranslationX(portTransX);
        mPortActionsContainer.setTranslationY(portTransY);

        // Both separate containers are placed using the clean container's size, which holds
        // because both come from the same layout.
        int landActionViewWidth = mLandCleanContainer.getMeasuredWidth();
        int landActionViewHeight = mLandCleanContainer.getMeasuredHeight();
        boolean activityPortrait = mTempLayoutState.isActivityPortrait();
        boolean layoutHorizontal = mTempLayoutState.isLayoutHorizontal();
        int layoutRotation = mTempLayoutState.getDisplayRotation();

        int currentLandLayoutModeTransX;
        int currentLandLayoutModeTransY;
        int currentLandCleanTransX;
        int currentLandCleanTransY;
        int currentLandActionContainerRotation;

        int landBottomMarginSize = RecentsUtils.dpToPx(mContext, LAND_BOTTOM_SIZE);
        int landActionGapSize = RecentsUtils.dpToPx(mContext, LAND_ACTION_GAP_SIZE);

        if (DEBUG) {
            LogUtils.d(TAG, "relayoutBottomActions" +
                    " rootViewWidth=" + rootViewWidth +
                    " rootViewHeight=" + rootViewHeight +
                    " portActionsViewWidth=" + portActionsViewWidth +
                    " portActionsViewHeight=" + portActionsViewHeight +
                    " bottomMarginSize=" + bottomMarginSize +
                    " hasGestures=" + hasGestures +
                    " mPortActionsContainer setTransX=" + portTransX +
                    " setTransY=" + portTransY +
                    " landActionViewWidth=" + landActionViewWidth +
                    " landActionViewHeight=" + landActionViewHeight +
                    " layoutRotation=" + layoutRotation
            );
        }

        if (activityPortrait) {
            if (layoutHorizontal) {
                // This mode shows the combined bar, so the separate containers are simply reset to
                // the origin without rotation.
                currentLandLayoutModeTransX = 0;
                currentLandLayoutModeTransY = 0;
                currentLandCleanTransX = 0;
                currentLandCleanTransY = 0;
                currentLandActionContainerRotation = 0;
            } else {
                // both actions share one column along the rotated bottom edge
                if (layoutRotation == Surface.ROTATION_90) {
                    currentLandLayoutModeTransX = (int) (landBottomMarginSize +
                            landActionViewHeight * .5f - landActionViewWidth * .5f);
                    currentLandCleanTransX = currentLandLayoutModeTransX;

                    currentLandLayoutModeTransY = (int) (rootViewHeight * .5f -
                            landActionGapSize - landActionViewWidth * .5f -
                            landActionViewHeight * .5f);
                    currentLandCleanTransY = (int) (rootViewHeight * .5f +
                            landActionGapSize + landActionViewWidth * .5f - landActionViewHeight * .5f);
                } else {
                    // For any rotation other than 90, the column sits against the right edge with
                    // the order flipped: mode below the middle, clean above it.
                    currentLandLayoutModeTransX = (int) (rootViewWidth - landBottomMarginSize -
                            landActionViewHeight * .5f - landActionViewWidth * .5f);
                    currentLandCleanTransX = currentLandLayoutModeTransX;

                    currentLandLayoutModeTransY = (int) (rootViewHeight * .5f +
                            landActionGapSize + landActionViewWidth * .5f - landActionViewHeight * .5f);
                    currentLandCleanTransY = (int) (rootViewHeight * .5f -
                            landActionGapSize - landActionViewWidth * .5f - landActionViewHeight * .5f);
                }
                // Surface rotation constants count quarter turns (ROTATION_90 is 1 and
                // ROTATION_270 is 3), so the value times 90 gives degrees.
                currentLandActionContainerRotation = layoutRotation;
            }

        } else {
            // Landscape activity: the containers form a row at the bottom. Mode's right edge is
            // gap left of the middle and clean's left edge is gap right of it; e.g. width 2400,
            // gap 342, width 150 give X 708 and 1542.
            currentLandLayoutModeTransX = (int) (rootViewWidth * .5f - landActionGapSize -
                    landActionViewWidth);

            currentLandCleanTransX = (int) (rootViewWidth * .5f + landActionGapSize);
            currentLandLayoutModeTransY = rootViewHeight - landBottomMarginSize - landActionViewHeight;
            currentLandCleanTransY = currentLandLayoutModeTransY;
            currentLandActionContainerRotation = 0;
        }

        // In RTL the two positions are swapped, so the mode action takes the place computed for
        // clean and the other way round; the rotation is the same.
        if (mTempLayoutState.isRtl()) {
            mLandLayoutModeContainer.setTranslationX(currentLandCleanTransX);
            mLandLayoutModeContainer.setTranslationY(currentLandCleanTransY);

            mLandCleanContainer.setTranslationX(currentLandLayoutModeTransX);
            mLandCleanContainer.setTranslationY(currentLandLayoutModeTransY);
        } else {
            mLandLayoutModeContainer.setTranslationX(currentLandLayoutModeTransX);
            mLandLayoutModeContainer.setTranslationY(currentLandLayoutModeTransY);

            mLandCleanContainer.setTranslationX(currentLandCleanTransX);
            mLandCleanContainer.setTranslationY(currentLandCleanTransY);
        }

        mLandCleanContainer.setRotation(currentLandActionContainerRotation * 90);
        mLandLayoutModeContainer.setRotation(currentLandActionContainerRotation * 90);
    }

    public void setViewInvisibleState() {
        // GONE, unlike the INVISIBLE used elsewhere, removes the containers from layout. Any
        // container that is null is skipped.
        if (mPortActionsContainer != null) {
            mPortActionsContainer.setVisibility(View.GONE);
        }
        if (mLandLayoutModeContainer != null) {
            mLandLayoutModeContainer.setVisibility(View.GONE);
        }
        if (mLandCleanContainer != null) {
            mLandCleanContainer.setVisibility(View.GONE);
        }
    }

    public void setViewVisibleState() {
        // Makes all three containers visible whatever the action layout mode, unlike show, which
        // picks one set.
        if (mPortActionsContainer != null) {
            mPortActionsContainer.setVisibility(View.VISIBLE);
        }
        if (mLandLayoutModeContainer != null) {
            mLandLayoutModeContainer.setVisibility(View.VISIBLE);
        }
        if (mLandCleanContainer != null) {
            mLandCleanContainer.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void show(boolean animated) {
        // The base show runs first, then the background highlight layers are cleared and any
        // animation in flight is cancelled. The icons are then set from the preference, and only
        // after that are the actions made visible, so they never appear with stale icons.
        super.show(animated);
        initViewContainerAlpha(mPortLayoutModeContainer);
        initViewContainerAlpha(mPortCleanContainer);
        initViewContainerAlpha(mLandLayoutModeContainer);
        initViewContainerAlpha(mLandCleanContainer);
        cancelAnimation();
        updateLayoutModeImage();
        setActionsVisibilityWithAnim(true, animated);
    }
}
