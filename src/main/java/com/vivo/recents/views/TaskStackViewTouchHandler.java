/*
 * Turns touch events on the recents task stack into one of several gestures: a horizontal scroll
 * through the tasks, a vertical drag that plays a dismiss or lock animation on the touched task,
 * or a two-finger pinch that can ask the parent view to change layout mode. onInterceptTouchEvent
 * and onTouchEvent send DOWN to handleTouchDown and MOVE to determineGestureType until a swipe
 * type is chosen; after that MOVE goes to handleDrag or performScale, and UP or CANCEL goes to
 * handleTouchUp followed by resetTouch. A horizontal release ends in a fling, a page snap or a
 * spring-back on the TaskStackViewScroller. A vertical release starts the playback controller
 * built in reInitAnimationController, and that controller's end action settles the scroll again.
 * When the layout is vertical, getX and getY read swapped axes. The scroll-start and scroll-end
 * callbacks are paired through mLauncherHeardScrollStart.
 */
package com.vivo.recents.views;

import static com.vivo.recents.anim.Interpolators.DEACCEL_2_5;

import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;

import com.vivo.recents.OverviewComponentObserver;
import com.vivo.recents.R;
import com.vivo.recents.anim.AnimatorPlaybackController;
import com.vivo.recents.anim.PendingAnimation;
import com.vivo.recents.performance.QuickstepPluginBooster;
import com.vivo.recents.recents.layoutalg.TaskDragOptions;
import com.vivo.recents.recents.layoutalg.TaskLayoutParams;
import com.vivo.recents.recents.utils.RecentsUtils;
import com.vivo.recents.settings.VirtualSystemHelper;
import com.vivo.recents.shared.LauncherCallbackWrapper;
import com.vivo.recents.shared.model.Task;
import com.vivo.recents.util.CustomManager;
import com.vivo.recents.util.FlingBlockCheck;
import com.vivo.recents.util.LauncherAnimUtils;
import com.vivo.recents.util.LogUtils;
import com.vivo.recents.util.TraceUtils;
import com.vivo.recents.util.Utilities;

/**
 * Extending AnimatorListenerAdapter lets reInitAnimationController add this handler as a listener
 * on the target of each playback controller it builds.
 */
public class TaskStackViewTouchHandler extends AnimatorListenerAdapter implements TouchHandler {

    private static final String TAG = "TaskStackViewTouchHandler";
    private static final boolean DEBUG = false;
    public static final boolean DEBUG_SCROLL = false;
    public static final String TAG_RECENTS_SCROLL = "RecentsScroll";

    /**
     * Fraction of the window width that startScrollingPositioning may overscroll past the bounds;
     * with a 1080 px wide window the allowance is (int) 993.6 = 993 px.
     */
    private static final float OVER_SCROLL_RATIO = 0.92f;
    /**
     * Gesture kinds kept in mSwipeType. SWIPE_NONE holds until a move passes the touch slop, and
     * SWIPE_SCALE is set only by onScaleBegin.
     */
    private static final int SWIPE_NONE = -1;
    private static final int SWIPE_HORIZONTAL = 0;
    private static final int SWIPE_VERTICAL_UP = 1;
    private static final int SWIPE_VERTICAL_DOWN = 2;
    private static final int SWIPE_SCALE = 3;

    /**
     * Release speeds in dp per second that the constructor scales by density: at density 3 they
     * become 800 and 3000 px/s. Above the max a release flings; between min and max it moves one
     * page.
     */
    private static final float SCROLL_PAGE_MIN_VELOCITY = 266.7f;
    private static final float SCROLL_PAGE_MAX_VELOCITY = 1000.0f;
    private static final int OVERSCROLL_PAGE_SNAP_ANIMATION_DURATION = 400;

    /**
     * Coefficients of the edge resistance in handleDragHorizontal: denominator = zoom *
     * progress^pow + fix * (1 + progress)^fixPow. At progress 0 the denominator is 1, so there is
     * no resistance right at the edge, and it grows from there.
     */
    private float mCoeffZoom = 2.5f;
    private float mCoeffPow = 1.0f;
    private float mCoeffFix = 1.0f;
    private float mCoeffFixFactorPow = 1.2f;

    private static final int INVALID_POINTER = -1;
    /**
     * Id, not index, of the pointer whose motion drives the drag; INVALID_POINTER between gestures
     * makes determineGestureType do nothing.
     */
    private int mActivePointerId = INVALID_POINTER;
    private int mSwipeType = SWIPE_NONE;

    private Context mContext;
    private TaskStackView mTaskStackView;
    private TaskView mTaskBeingDragged;
    private TaskStackViewScroller mScroller;

    /**
     * Motion along the gesture axes as read through getX and getY; mLastMotionX advances only when
     * a scroll step is applied, so a movement smaller than a pixel builds up until it is large
     * enough.
     */
    private float mInitialMotionX;
    private float mInitialMotionY;
    private float mLastMotionX;
    private float mLastMotionY;
    /**
     * Fraction of a pixel left over after the int cast in the horizontal drag handlers, added back
     * to the next delta so a slow drag is not lost to truncation.
     */
    private float mLastMotionXRemainder;
    private float mTotalMotionX;
    private float mPreviousMotionY;
    /**
     * Pinch state: the current span is compared with the previous one in onScale, and the previous
     * values are then overwritten, so each scale factor compares two consecutive MOVE events.
     */
    private float mInitialSpan;
    private float mCurrSpanX;
    private float mPrevSpanX;
    private float mCurrSpanY;
    private float mPrevSpanY;
    private float mCurrSpan;
    private float mPrevSpan;
    private long mCurrTime;
    private long mPrevTime;
    private float mFocusX;
    private float mFocusY;
    private boolean mInProgress;
    private boolean mIsScaleGestureLike;
    private boolean mIsLayoutModeChanging;
    /**
     * Both slops come from the paging touch slop. mTouchSlop decides when a move becomes a drag,
     * and a third of mPageSlop is the distance within which a running scroll counts as done at
     * touch down.
     */
    private int mTouchSlop, mPageSlop;
    private int mMaximumVelocity;
    private int mFlingThresholdVelocity;
    private int mMinFlingVelocity;
    private int mSpanSlop;
    private int mMinSpan;
    private int mPageSnapToCenterDuration;
    private int mScrollPageMinVelocity;
    private int mScrollPageMaxVelocity;
    private boolean mShowingMenu;
    private VelocityTracker mVelocityTracker;
    private boolean mIsBeingDragged;
    /**
     * Sum of applied stack scroll deltas in this gesture; while its absolute value stays within
     * mTotalScrollLimit, handleDragHorizontalForStack scales the drag by the hot-zone boost.
     */
    private float mTotalScrollX;
    private float mTotalScrollLimit;

    /**
     * Scroll position and nearest page recorded at ACTION_DOWN; the release handlers only write
     * them to the log.
     */
    private int mDownScrollX;
    private int mDownTaskIndex;

    private final int[] mTempCords = new int[2];

    /**
     * Interpolated progress that a non-fling upward release must pass for the dismiss to complete.
     */
    private static final float SUCCESS_TRANSITION_PROGRESS = 0.5f;
    /**
     * Spring damping and stiffness for a dismiss drag that falls back to its start when released
     * without a fling.
     */
    public static final float BASE_BACK_DAMPING_RADIO = 0.89f;
    public static final float BASE_BACK_STIFFNESS = 500f;
    private static final float SCROLL_MIN_VALUE = 1.0f;

    public static float BASE_BACK_DAMPING_RADIO_1 = 0.8f;
    public static float BASE_BACK_STIFFNESS_1 = 500f;

    /**
     * Spring damping and stiffness for a dismiss that completes after a slow release.
     */
    private static final float BASE_SLIDE_OUT_DAMPING_RADIO = 0.9f;
    private static final float BASE_SLIDE_OUT_STIFFNESS = 200f;


    /**
     * mPendingAnimation is the dismiss or lock animation built for mTaskBeingDragged, and
     * mCurrentAnimation is the playback controller created from it; clearState and
     * onCurrentAnimationEnd drop both.
     */
    private PendingAnimation mPendingAnimation;
    private AnimatorPlaybackController mCurrentAnimation;
    /**
     * Which animation the controller plays: true for dismiss, false for lock. A drag that reverses
     * direction rebuilds the controller.
     */
    private boolean mCurrentAnimationIsGoingUp;
    /**
     * Set to plus or minus the touch slop when a drag is detected, so the vertical displacement
     * starts near zero at the point where the slop was crossed instead of jumping by the slop.
     */
    private float mSubtractDisplacement;
    private float mDisplacementShift;
    /**
     * Signed displacement at which the controller reaches fraction 1; mProgressMultiplier holds
     * its reciprocal.
     */
    private float mEndDisplacement;
    private float mLockDistance;
    private float mProgressMultiplier;
    /**
     * True from an UP or CANCEL in onTouchEvent until the next DOWN, exposed through isActionUp.
     */
    private boolean mIsActionUp = false;
    /**
     * Task view under the finger in stack mode: either the touched top task or, when no task was
     * hit, the task found in the stacked hot zone.
     */
    private TaskView mStackHotZoneView;
    private boolean mGoingToEnd = false;
    /**
     * Set when a horizontal drag starts and cleared after the first stack scroll step.
     */
    private boolean mOnSwipeHorizontalStart = false;
    /** The launcher heard a drag start a scroll, and hears its end once it settles. */
    private boolean mLauncherHeardScrollStart = false;

    /**
     * Base duration in ms for calculateDuration, divided by half the release speed in px per ms.
     */
    private static final float REMOVE_TASK_ANIMATION_DURATION = 1200f;
    /**
     * Fling threshold in dp per second; at density 3, shouldFlingForVelocity needs a speed above
     * 1200 px/s.
     */
    private static final int FLING_THRESHOLD_VELOCITY = 400;

    /**
     * Release speed in px per ms that a vertical release must exceed to count as a fling.
     */
    private static final float RELEASE_VELOCITY_PX_MS = 1.0f;
    private static final int MIN_FLING_VELOCITY = 60; // dips
    /**
     * Blocked when a vertical drag reverses direction, so a release fling right after a reversal
     * is treated differently.
     */
    private FlingBlockCheck mFlingBlockCheck = new FlingBlockCheck();

    /**
     * Passed to createTaskDismissAnimation. determineGestureType sets it to false only in grid
     * mode when the scroll already sits on a page position.
     */
    private boolean mShouldAnimOnDrag = true;

    /**
     * Convenience overload that leaves the root view's scroll out of the mapping.
     */
    public float getDescendantCoordRelativeToSelf(View ancestor, View descendant, float[] coord) {
        return getDescendantCoordRelativeToSelf(ancestor, descendant, coord, false);
    }

    public float getDescendantCoordRelativeToSelf(View ancestor, View descendant, float[] coord,
        boolean includeRootScroll) {
        // Utilities takes the descendant first and the ancestor second, the reverse of this
        // method's parameter order.
        return Utilities.getDescendantCoordRelativeToAncestor(descendant, ancestor, coord,
            includeRootScroll);
    }

    /**
     * Given a coordinate relative to the descendant, find the coordinate in a parent view's
     * coordinates.
     *
     * @return the factor by which the descendant is scaled relative to the ancestor.
     */
    public float getDescendantCoordRelativeToSelf(View ancestor, View descendant, int coord[]) {
        // Works through the shared mTmpXY float buffer, so this overload must not be entered again
        // while a call is in progress.
        mTmpXY[0] = coord[0];
        mTmpXY[1] = coord[1];
        float scale = getDescendantCoordRelativeToSelf(ancestor, descendant, mTmpXY);
        // Rounds the mapped float point back into the caller's int array, overwriting the
        // coordinate that was passed in.
        Utilities.roundArray(mTmpXY, coord);
        return scale;
    }

    protected final float[] mTmpXY = new float[2];

    /**
     * Gets the scroller from the stack view and turns every ViewConfiguration and dp value into
     * pixels once, so the touch code compares only pixel values.
     */
    public TaskStackViewTouchHandler(TaskStackView taskStackView) {
        mContext = taskStackView.getContext();
        mTaskStackView = taskStackView;
        mScroller = taskStackView.getScroller();
        ViewConfiguration configuration = ViewConfiguration.get(mContext);
        mTouchSlop = configuration.getScaledPagingTouchSlop();
        mPageSlop = configuration.getScaledPagingTouchSlop();
        float density = mContext.getResources().getDisplayMetrics().density;
        mMaximumVelocity = configuration.getScaledMaximumFlingVelocity();
        // Converts dp constants to px; the int cast truncates, for example 266.7 * 2.75 = 733.4
        // becomes 733.
        mFlingThresholdVelocity = (int) (FLING_THRESHOLD_VELOCITY * density);
        mMinFlingVelocity = (int) (MIN_FLING_VELOCITY * density);
        mSpanSlop = configuration.getScaledTouchSlop() * 2;
        // A two-finger gesture counts as a pinch only once its span reaches this system minimum.
        mMinSpan = configuration.getScaledMinimumScalingSpan();
        mScrollPageMinVelocity = (int) (SCROLL_PAGE_MIN_VELOCITY * density);
        mScrollPageMaxVelocity = (int) (SCROLL_PAGE_MAX_VELOCITY * density);
        mPageSnapToCenterDuration =
            mContext.getResources().getInteger(R.integer.config_pageSnapToCenterDuration);
    }

    /**
     * Gets a tracker for the first event of a gesture and feeds it every later event; resetTouch
     * releases it, so velocities never mix two gestures.
     */
    private void acquireVelocityTrackerAndAddMovement(MotionEvent ev) {
        if (mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain();
        }
        mVelocityTracker.addMovement(ev);
    }

    /**
     * Falls linearly from 1 at minProgress to 0 at maxProgress; for example progress 1050 between
     * 1000 and 1200 gives 1 - 50/200 = 0.75. The two bounds must differ.
     */
    private float calculateDampingRatio(float progress, float minProgress, float maxProgress) {
        return 1.0f - Math.abs((progress - minProgress) / (maxProgress - minProgress));
    }

    /**
     * Faster releases and shorter remaining progress give shorter animations. Speed 4 px/ms with
     * 0.5 left gives 1200 / 2 * 0.5 = 300 ms; speed 0 with 1.0 left gives 1200 / 2 * 1 = 600 ms;
     * the result is never below 100 ms.
     */
    private long calculateDuration(float velocity, float progressNeeded) {
        float velocityDivisor = Math.max(2f, Math.abs(velocity * 0.5f));
        float travelDistance = Math.max(0.2f, progressNeeded);
        long duration = (long) Math.max(100, REMOVE_TASK_ANIMATION_DURATION / velocityDivisor *
            travelDistance);
        return duration;
    }

    /**
     * Registered as the controller's cancel runnable. A pending animation that is still held is
     * finished as unsuccessful before it is released.
     */
    private void clearState() {
        mTaskBeingDragged = null;
        mCurrentAnimation = null;
        mStackHotZoneView = null;
        if (mPendingAnimation != null) {
            mPendingAnimation.finish(false);
            mPendingAnimation = null;
        }
    }

    /**
     * Same resistance shape as the horizontal overscroll, but with the zoom term five times
     * stronger, so the divided result falls off faster as progress grows.
     */
    private float dampingDragDown(float progress, float start) {
        float denominator = mCoeffZoom * 5 * (float) Math.pow(progress, mCoeffPow) +
            mCoeffFix * (float) Math.pow(1 + progress, mCoeffFixFactorPow);

        return start / denominator;
    }

    /**
     * Runs on MOVE until a gesture type is fixed. With several pointers it can start or continue a
     * pinch; otherwise it compares movement with the touch slop to pick horizontal or vertical and
     * then runs onDragStart.
     */
    private void determineGestureType(MotionEvent ev) {
        if (mActivePointerId == INVALID_POINTER) {
            return;
        }
        int pointerCount = ev.getPointerCount();
        // Pinch tracking runs only when the host supports changing layout mode by gesture and more
        // than one finger is down.
        if (mTaskStackView.getHostInterface().isGestureChangeLayoutModeSupport()
            && pointerCount > 1) {
            float sumX, sumY;
            sumX = 0.0f;
            sumY = 0.0f;
            for (int i = 0; i < pointerCount; i++) {
                sumX += getX(ev, i);
                sumY += getY(ev, i);

            }
            // The focus is the centroid of the pointers, and each span is twice the mean absolute
            // deviation from it. Pointers at x 100 and 300 on the same y give focus 200, spanX
            // 200, spanY 0 and currSpan 200.
            final float focusX = sumX / pointerCount;
            final float focusY = sumY / pointerCount;
            float devSumX, devSumY;
            devSumX = 0.0f;
            devSumY = 0.0f;
            for (int i = 0; i < pointerCount; i++) {
                devSumX += Math.abs(getX(ev, i) - focusX);
                devSumY += Math.abs(getY(ev, i) - focusY);
            }
            final float devX = devSumX / pointerCount;
            final float devY = devSumY / pointerCount;
            final float spanX = devX * 2;
            final float spanY = devY * 2;
            final float currSpan = (float) Math.hypot(spanX, spanY);
            mFocusX = focusX;
            mFocusY = focusY;
            int minSpan = mMinSpan;
            // The first span that reaches mMinSpan starts the pinch, with the previous values
            // equal to the current ones so the first onScale compares real movement.
            if (!mInProgress) {
                if (currSpan >= minSpan) {
                    mIsScaleGestureLike = true;
                    mCurrSpanX = spanX;
                    mPrevSpanX = spanX;
                    mCurrSpanY = spanY;
                    mPrevSpanY = spanY;
                    mCurrSpan = currSpan;
                    mPrevSpan = currSpan;
                    mPrevTime = mCurrTime;
                    mInProgress = true;
                    onScaleBegin();
                } else {
                    mIsScaleGestureLike = false;
                    mInProgress = false;
                }
            } else {
                mCurrSpanX = spanX;
                mCurrSpanY = spanY;
                mCurrSpan = currSpan;
                onScale();
                mPrevSpanX = mCurrSpanX;
                mPrevSpanY = mCurrSpanY;
                mPrevSpan = mCurrSpan;
                mPrevTime = mCurrTime;
            }

        }
        // A pinch that has begun skips the slop test, so two fingers never start a scroll or task
        // drag at the same time.
        if (!mIsScaleGestureLike) {
            final int activePointerIndex = ev.findPointerIndex(mActivePointerId);
            if (activePointerIndex == -1) {
                return;
            }
            final float x = getX(ev, activePointerIndex);
            final float xDiff = Math.abs(x - mLastMotionX);
            final float y = getY(ev, activePointerIndex);
            final float yDiff = y - mLastMotionY;
            final float yDiffAbs = Math.abs(yDiff);
            // Either axis passing the slop starts the drag. Both diffs are measured from the last
            // recorded position, which is the DOWN position until a drag starts.
            if (xDiff > mTouchSlop || yDiffAbs > mTouchSlop) {
                mIsBeingDragged = true;
                mTotalMotionX += Math.abs(mLastMotionX - x);
                mLastMotionX = x;
                mLastMotionY = y;
                mPreviousMotionY = y;
                mLastMotionXRemainder = 0;
                mSubtractDisplacement = yDiff > 0 ? mTouchSlop : -mTouchSlop;
                // The vertical sign flips to -1 when getLayoutRotation() returns 1, so an up or
                // down swipe is judged against the rotated axis.
                int swipeDirectionVertical = mTaskStackView.getLayoutRotation() == 1 ? -1 : 1;
                // Horizontal only when x movement is strictly larger; a tie counts as vertical.
                // Example: xDiff 20 and yDiff -30 with sign 1 gives SWIPE_VERTICAL_UP.
                if (xDiff > yDiffAbs) {
                    mSwipeType = SWIPE_HORIZONTAL;
                    mTaskStackView.setFocusedTaskId(-1);
                } else {
                    if (yDiff * swipeDirectionVertical > 0) {
                        mSwipeType = SWIPE_VERTICAL_DOWN;
                    } else {
                        mSwipeType = SWIPE_VERTICAL_UP;
                    }
                }
                setScrollState(mSwipeType);
            }
            // Not in grid mode, the drag always animates the task; in grid mode it does so only
            // when the scroll is off a page position. onDragVerticalStart then builds or resumes
            // the controller.
            if (mSwipeType == SWIPE_VERTICAL_UP || mSwipeType == SWIPE_VERTICAL_DOWN) {
                mShouldAnimOnDrag = !mTaskStackView.isGridMode() || needScroll();
                //不需要移动打开时或者需要移动关闭时 动画更大幅度
                onDragVerticalStart();
            }
            // Limits the hot-zone boost to about three stacked steps; for example a scaled task
            // width of 600 in horizontal layout gives 600 * 0.7845 * 3 = 1412.1 px.
            if (mTaskStackView.isStackMode() && mSwipeType == SWIPE_HORIZONTAL) {
                mTotalScrollLimit = mTaskStackView.getTaskLayoutParams().scaledTaskWidth * (
                    mTaskStackView.isLayoutVertical() ? 0.775f : 0.7845f) * 3;
            }
        }
        // Also reached when a pinch has just begun, because onScaleBegin sets mIsBeingDragged.
        if (mIsBeingDragged) {
            onDragStart();
        }
    }

    /**
     * Maps a ratio from 0 to 1 onto sin((f - 0.5) * 0.15 * pi), which runs from about -0.233 to
     * 0.233, slightly lengthening snaps that cover a longer distance.
     */
    private float distanceInfluenceForSnapDuration(float f) {
        f -= 0.5f; // center the values about 0.
        f *= 0.3f * Math.PI / 2.0f;
        return (float) Math.sin(f);
    }

    /**
     * Window sizes are read without the axis swap used by getX and getY.
     */
    private int getHeight() {
        return mTaskStackView.getWindowHeight();
    }

    private int getPageNearestToCenterOfScreen(int scroll) {
        return mTaskStackView.getPageNearestToCenterOfScreen(scroll);
    }

    private int getScrollForPage(int indexInNormal) {
        return mTaskStackView.getStackScrollForTaskIndex(indexInNormal);
    }

    private int getScrollX() {
        return mScroller.getScroll();
    }

    /**
     * Returns the page nearest the center for the scroll value passed in as direction; the other
     * arguments do not change the result.
     */
    private int getSlideTargetPage(int direction, int velocity, float downSpaceX,
        float downSpaceY) {
        int targetPage = getPageNearestToCenterOfScreen(direction);
        return targetPage;
    }

    private int getWidth() {
        return mTaskStackView.getWindowWidth();
    }


    /**
     * When the layout is vertical, x is read from the screen's y axis and y from its x axis; the
     * velocity getters below swap the same way.
     */
    private float getX(MotionEvent ev, int pointerIndex) {
        return mTaskStackView.isLayoutVertical() ? ev.getY(pointerIndex) : ev.getX(pointerIndex);
    }

    private float getXVelocity(VelocityTracker tracker, int pointerId) {
        return mTaskStackView.isLayoutVertical() ? tracker.getYVelocity(pointerId)
            : tracker.getXVelocity(pointerId);
    }

    private float getY(MotionEvent ev, int pointerIndex) {
        return mTaskStackView.isLayoutVertical() ? ev.getX(pointerIndex) : ev.getY(pointerIndex);
    }

    private float getYVelocity(VelocityTracker tracker, int pointerId) {
        return mTaskStackView.isLayoutVertical() ? tracker.getXVelocity(pointerId) :
            tracker.getYVelocity(pointerId);
    }


    /**
     * SWIPE_NONE and SWIPE_SCALE moves do nothing here; pinch moves go to performScale.
     */
    private void handleDrag(float x, float y) {
        if (mSwipeType == SWIPE_HORIZONTAL) {
            handleDragHorizontal(x);
        } else if (mSwipeType == SWIPE_VERTICAL_DOWN || mSwipeType == SWIPE_VERTICAL_UP) {
            handleDragVertical(y);
        }
    }

    /**
     * Scrolls in non-stack layouts. Moving toward smaller x raises the scroll because deltaX is
     * last minus current, and past either bound the delta is divided by the resistance
     * denominator.
     */
    private void handleDragHorizontal(float x) {
        if (mTaskStackView.getTaskLayoutState().isLayoutStack()) {
            handleDragHorizontalForStack(x);
            return;
        }
        float deltaX = mLastMotionX + mLastMotionXRemainder - x;
        int maxScrollX = mTaskStackView.getMaxScroll();
        int minScrollX = mTaskStackView.getMinScroll();
        int currentScrollX = getScrollX();
        boolean isOverScroll = currentScrollX < minScrollX || currentScrollX > maxScrollX;
        if (isOverScroll) {
            //超过边距，阻力增加
            int overScrollX = currentScrollX < minScrollX ? currentScrollX - minScrollX :
                currentScrollX - maxScrollX;
            // Example: 108 px past an edge on a 1080 px window gives progress 0.1 and a
            // denominator of 0.25 + 1.1^1.2, about 1.37, so a 20 px move scrolls about 14.6 px.
            float progress = (float) Math.abs(overScrollX) / getWidth();
            float denominator = mCoeffZoom * (float) Math.pow(progress, mCoeffPow) +
                mCoeffFix * (float) Math.pow(1 + progress, mCoeffFixFactorPow);

            deltaX = deltaX / denominator;
        }
        int scrollAmt = (int) deltaX;
        // Moves under one pixel leave mLastMotionX alone, so they add up until a whole pixel can
        // be scrolled.
        if (Math.abs(deltaX) >= 1.f) {
            scrollBy(scrollAmt);
            mLastMotionX = x;
            mLastMotionXRemainder = deltaX - (float) scrollAmt;
            mTotalMotionX += Math.abs(deltaX);
        }
    }

    /**
     * Releases a horizontal or untyped gesture. CANCEL only snaps a drag to its nearest page; UP
     * flings or snaps a drag, and a gesture that never started dragging opens home unless it began
     * on the delegated task-menu area.
     */
    private void handleDragHorizontalEnd(MotionEvent event) {
        LogUtils.d(TAG, "handleDragHorizontalEnd,mIsBeingDragged = " + mIsBeingDragged);
        if (event.getAction() == MotionEvent.ACTION_CANCEL) {
            if (mIsBeingDragged) {
                snapToDestination();
            }
            return;
        }
        if (mIsBeingDragged) {
            final int activePointerId = mActivePointerId;
            int currentActivePointerIndex = event.findPointerIndex(activePointerId);
            if (currentActivePointerIndex == -1) {
                return;
            }
            float x =
                getX(event, currentActivePointerIndex);
            final float xDiff = Math.abs(mLastMotionX + mLastMotionXRemainder - x);
            mTotalMotionX += xDiff;
            if (!mScroller.isFinished()) {
                mScroller.abortAnimation();
            }
            final VelocityTracker velocityTracker = mVelocityTracker;
            // Velocity in px per second, capped at the system maximum fling speed.
            velocityTracker.computeCurrentVelocity(1000, mMaximumVelocity);
            int velocityX =
                (int) getXVelocity(velocityTracker, activePointerId);
            QuickstepPluginBooster.getInstance().onRecentsViewScrollStart(50); // the fling or scroll to a page follows
            if (mTaskStackView.getTaskLayoutState().isLayoutStack()) {
                handleDragHorizontalEndForStack(velocityX, event);
                return;
            }
            scrollToEnd(velocityX);
        } else if (!mIsTouchTaskMenuView) {
            mTaskStackView.startHome();
        }
    }

    /**
     * Release for the stack layout. Past or at a bound, a slow release or one heading further out
     * springs back; a very fast release flings in steps of one stacked offset; any other release
     * scrolls to one computed stack origin.
     */
    private void handleDragHorizontalEndForStack(int velocityX, MotionEvent event) {
        int maxScrollX = mTaskStackView.getMaxScroll();
        int minScrollX = mTaskStackView.getMinScroll();
        int currentScrollX = getScrollX();
        // 同样的滑入滑出手势, paging同向、前进、反向后退
        if (velocityX == 0){
            velocityX = 1;
        }
        boolean isScrollSameVelocityX = mDownScrollX > currentScrollX  == velocityX > 0;
        boolean isLeftScrollFloat = velocityX < 0;
        boolean isFling = shouldFlingForVelocity(velocityX);
        LogUtils.d("SHZXRecents", "handleDragHorizontalEndForStack,onDragUp - velocity: "
            + velocityX + ", isFling: " + isFling + ", downTaskIndex: " + mDownTaskIndex
            + ", isScrollSameVelocityX: " + isScrollSameVelocityX + ", minFlingVelocity: " +
            mMinFlingVelocity
            + ", currentScrollX: " + currentScrollX + ", minScrollX: "
            + minScrollX + ", maxScrollX: " + maxScrollX+", mFlingThresholdVelocity:"+mFlingThresholdVelocity);
        boolean isOverScroll =
            (currentScrollX >= maxScrollX && (isLeftScrollFloat || !isFling)) || (currentScrollX
                <= minScrollX && (!isLeftScrollFloat || !isFling));
        if (isOverScroll) {
            mScroller.springBack(currentScrollX, 0, minScrollX, maxScrollX, 0, 0);
        } else {
            // One stacked step in pixels; for example a scaled width of 600 in horizontal layout
            // gives round(470.7) = 471.
            int ratioValue = Math.round(mTaskStackView.getTaskStackLayoutAlgorithm()
                .getTaskLayoutParams(mTaskStackView.getTaskLayoutState()).scaledTaskWidth
                * (mTaskStackView.isLayoutVertical() ? 0.775f : 0.7845f));
            if (Math.abs(velocityX) > mScrollPageMaxVelocity) {
                int min;
                int max;
                // When the fling starts beyond a bound, that bound is widened to the current
                // scroll so the start position lies inside the range passed to the scroller.
                if (velocityX > 0 && currentScrollX >= maxScrollX) {
                    min = minScrollX;
                    max = currentScrollX;
                } else if (velocityX < 0 && currentScrollX <= minScrollX) {
                    min = currentScrollX;
                    max = maxScrollX;
                } else {
                    min = minScrollX;
                    max = maxScrollX;
                }
                // The velocity is negated because scroll rises as the finger moves toward smaller
                // x.
                mScroller.startScrollingPositioning(currentScrollX, -velocityX, ratioValue,
                    min, max, (int) (getWidth() * OVER_SCROLL_RATIO));
            } else {
                int targetOriginIndex = mTaskStackView.getStackLayoutOriginIndex();
                // A medium-speed release moves the origin one task forward, with the step sign
                // taken from RTL, unless the release is toward the reverse side for the current
                // rotation, in which case the origin stays put.
                if (Math.abs(velocityX) > mScrollPageMinVelocity) {
                    targetOriginIndex += ((mTaskStackView.getLayoutRotation() == 3 && velocityX > 0)
                        || (mTaskStackView.getLayoutRotation() != 3 && velocityX < 0)) ? 0 :
                        (isRtl() ? -1 : 1);
                } else {
                    // A slow release keeps the current origin unless the stack view reports that
                    // its task view should turn over, in which case it moves to the next task.
                    if (targetOriginIndex >= 0) {
                        Task task =
                            mTaskStackView.getStack().getTasks().get(targetOriginIndex);
                        TaskView taskView = mTaskStackView.getChildViewForTask(task);
                        if (taskView != null) {
                            if (mTaskStackView.shouldTurnOriginTaskView(taskView)) {
                                targetOriginIndex++;
                            }
                        }
                    }
                }
                int targetScroll = getScrollForPage(targetOriginIndex);
                LogUtils.e(TAG,
                    "handleDragHorizontalEndForStack,targetOriginIndex = " + targetOriginIndex
                        + " ,targetScroll = " + targetScroll);
                // Duration clamped to 300..600 ms. With a step of 471, distance is 235; delta 300
                // gives ratio 0.638 and influence about 250.3; at 2800 px/s that is round(89.4) =
                // 89, times 4 gives 356 ms.
                int delta = targetScroll - currentScrollX;
                int distance = ratioValue / 2;
                final float distanceRatio = Math
                    .min(1f, 1.0f * Math.abs(delta) / (2 * distance));
                final float distanceInfluence = distance
                    + distance * distanceInfluenceForSnapDuration(distanceRatio);
                int duration = Math.min(600,
                    Math.round(1000 * Math.abs(distanceInfluence / Math.abs(velocityX))) * 4);

                duration = duration < 300 ? 300 : duration;
                mScroller.startScroll(currentScrollX, delta, duration);

            }
        }
        invalidate();
    }

    /**
     * Scrolls in the stack layout. Past a bound the step is damped toward a hard overscroll limit;
     * inside the bounds, a drag over a stacked hot-zone task is scaled by a power of 3.
     */
    private void handleDragHorizontalForStack(float x) {
        float deltaX = mLastMotionX + mLastMotionXRemainder - x;
        int maxScrollX = mTaskStackView.getMaxScroll();
        int minScrollX = mTaskStackView.getMinScroll();
        int currentScrollX = getScrollX();
        float scrollDelta = deltaX;
        boolean isOverScroll = currentScrollX < minScrollX || currentScrollX > maxScrollX;
        if (isOverScroll) {
            //超过边距，阻力增加
            int overScrollX = currentScrollX > maxScrollX ? maxScrollX :
                currentScrollX < minScrollX ? minScrollX : currentScrollX;
            float overScroll = mTaskStackView.getOverScroll(currentScrollX > maxScrollX);
            scrollDelta = 3 * deltaX * calculateDampingRatio(currentScrollX, overScrollX, overScroll);
            // If the damped step would pass the overscroll limit, it is shortened to land exactly
            // on the limit.
            if (isReachOverScroll(overScrollX, overScroll, currentScrollX + scrollDelta)) {
                scrollDelta = overScroll - currentScrollX;
            }
        } else {
            TaskView hotTaskView =
                mTaskStackView.findHotZoneTaskViewAt(x, 0);
            if (hotTaskView != null) {
                int w = mTaskStackView.getStack().indexOfTask(hotTaskView.getTask());
                int o = mTaskStackView.getStackLayoutOriginIndex();
                // w is the stack index of the hot-zone task and o the origin index. One task past
                // the origin scrolls three times the finger movement, one before it a third; the
                // boost applies only while the stack limit from determineGestureType is positive
                // and not yet used up.
                if (w != -1 && mTotalScrollLimit > 0
                    && Math.abs(mTotalScrollX) <= mTotalScrollLimit) {
                    scrollDelta = (float) (deltaX * Math.pow(3, (w - o)));
                }
            }
        }
        // The int cast truncates toward zero, and the fraction left is not carried into the next
        // step.
        scrollBy((int) (scrollDelta));

        mLastMotionX = x;
        // The remainder keeps the fraction of the raw finger movement, not of the damped or
        // boosted scroll.
        mLastMotionXRemainder = deltaX - (int) (deltaX);
        mTotalMotionX += Math.abs(deltaX);
        mTotalScrollX += scrollDelta;
        mOnSwipeHorizontalStart = false;
    }

    /**
     * Maps vertical finger movement onto the controller's fraction. A change of direction rebuilds
     * the controller for the other animation and blocks a release fling.
     */
    private void handleDragVertical(float y) {
        if (mTaskBeingDragged == null) {
            return;
        }
        float pureDisplacement = y - mInitialMotionY - mSubtractDisplacement;
        int swipeDirectVertical = mTaskStackView.getLayoutRotation() == 1 ? -1 : 1;
        // A displacement of exactly zero keeps the current direction, so a tap-like pause does not
        // rebuild the controller.
        boolean movingUp = pureDisplacement == 0 ? mCurrentAnimationIsGoingUp : (
            swipeDirectVertical * pureDisplacement < 0);
        if (movingUp != mCurrentAnimationIsGoingUp) {
            reInitAnimationController(movingUp);
            mFlingBlockCheck.blockFling();
        } else {
            mFlingBlockCheck.onEvent();
        }
        float adjustedValue;
        if (mCurrentAnimationIsGoingUp) {
            adjustedValue = pureDisplacement;
        } else {
            // The lock direction follows the finger only as far as 80% of the window height, eased
            // through DEACCEL_2_5 and scaled to the lock distance in px, so the task stops within
            // the lock distance.
            float displacement = getHeight() * 0.8f;
            float shiftedDisplacement = (pureDisplacement > 0) ? 1 : -1;
            float absoluteShiftedDisplacement = Math
                .min(Math.abs(pureDisplacement), displacement);
            int displacementSign = shiftedDisplacement > 0 ? 1 : -1;
            float min = 0.0f;
            float max = displacement;
            if (absoluteShiftedDisplacement > min) {
                float percentage = Utilities.getProgress(absoluteShiftedDisplacement,
                    min, max);
                mLockDistance = RecentsUtils.dpToPx(mContext,
                    mTaskStackView.getAnimationLockDistance());
                adjustedValue =
                    displacementSign * (min + DEACCEL_2_5.getInterpolation(percentage) *
                        mLockDistance);
            } else {
                adjustedValue = pureDisplacement;
            }
        }
        // Movement against the end displacement gives a negative product and is clamped to 0.
        // Example: an end of -1005 and a move of -502 give 0.4995.
        float progress =
            Utilities.boundToRange(adjustedValue * mProgressMultiplier, 0f, 1f);
        mCurrentAnimation.setPlayFraction(progress);
    }

    /**
     * Chooses where the vertical animation settles, its timing and its spring, then starts it. Its
     * end action clears drag state and, unless a task was removed, settles the scroll with zero
     * velocity.
     */
    private void handleDragVerticalEnd(MotionEvent event) {
        if (mTaskBeingDragged == null) {
            return;
        }

        int pointerId = mActivePointerId;
        final VelocityTracker velocityTracker = mVelocityTracker;
        velocityTracker.computeCurrentVelocity(1000, mMaximumVelocity);
        // The cast happens before the division, so this is an integer px-per-ms speed truncated
        // toward zero: -2500 px/s gives -2. A fling therefore needs at least 2000 px/s.
        int yVelocity = (int) getYVelocity(velocityTracker, pointerId) / 1000;
        boolean fling = (Math.abs(yVelocity) > RELEASE_VELOCITY_PX_MS);
        boolean blockedFling = fling && mFlingBlockCheck.isBlocked();
        // A task that CustomManager reports as persistent never completes a dismiss.
        boolean pinned = mTaskBeingDragged != null && CustomManager.getInstance(mContext)
            .isPersistApps(mTaskBeingDragged);
        fling = fling && !blockedFling;
        float currentShiftInTask = mCurrentAnimation.getProgressFraction();
        float interpolatedProgress = mCurrentAnimation.getInterpolatedProgress();
        boolean goingToEnd;
        long duration;
        float damping;
        float stiffness;
        if (mCurrentAnimationIsGoingUp) {
            // A fling completes the dismiss only when it moves in the dismiss direction; a slow
            // release uses the 0.5 progress line and then drops its velocity so only the spring
            // drives the settle.
            if (fling) {
                int swipeDirection = mTaskStackView.getLayoutRotation() == 1 ? -1 : 1;
                boolean currentAnimationIsGoingUpe = yVelocity * swipeDirection < 0;
                goingToEnd = currentAnimationIsGoingUpe == mCurrentAnimationIsGoingUp && !pinned;
                damping = 0f;
                stiffness = 0f;
            } else {
                goingToEnd = interpolatedProgress > SUCCESS_TRANSITION_PROGRESS && !pinned;
                if (goingToEnd) {
                    damping = BASE_SLIDE_OUT_DAMPING_RADIO;
                    stiffness = BASE_SLIDE_OUT_STIFFNESS;
                } else {
                    damping = BASE_BACK_DAMPING_RADIO;
                    stiffness = BASE_BACK_STIFFNESS;
                }
                yVelocity = 0;
            }
            // The duration depends on the progress still to cover: the rest of the way when
            // completing, the distance already covered when returning.
            duration = calculateDuration(yVelocity, goingToEnd ? 1 - currentShiftInTask
                : currentShiftInTask);
            if (blockedFling && !goingToEnd) {
                duration *= (long) LauncherAnimUtils.blockedFlingDurationFactor(yVelocity);
            }
        } else {
            // A lock drag always springs back; the lock itself is toggled directly, with a
            // duration of 380 - 100 * progress, for example 320 ms at 0.6.
            goingToEnd = false;
            duration = (long) (380 - (100 * currentShiftInTask));
            if (!pinned && !VirtualSystemHelper.getInstance(mContext).isVirtualSystem(OverviewComponentObserver
                .get(mContext).getHomeIntentClassName())) {
                mTaskStackView.toggleLockTask(mTaskBeingDragged, currentShiftInTask);
            }
            damping = 0f;
            stiffness = 0f;
        }
        // Final copies for the end action, which runs after later gestures may have changed the
        // fields.
        final boolean isRemoveTask = mCurrentAnimationIsGoingUp && goingToEnd;
        final boolean endIsRemove = isRemoveTask;
        final boolean endGoToEnd = goingToEnd;
        mCurrentAnimation.setEndAction(() -> {
            TraceUtils.asyncEnd(
                endIsRemove ? TraceUtils.TraceTag.REMOVE_TASK : TraceUtils.TraceTag.LOCK_TASK);
            onCurrentAnimationEnd(endGoToEnd);

            if (!endIsRemove) {
                if (mTaskStackView.getTaskLayoutState().isLayoutStack()) {
                    handleDragHorizontalEndForStack(0, event);
                    return;
                }
                scrollToEnd(0);
            }
        });
        mGoingToEnd = goingToEnd;
        LogUtils.d(TAG, "goingToEnd: " + goingToEnd + ", interpolatedProgress: "
            + interpolatedProgress + ", currentAnimationIsGoingUp: " + mCurrentAnimationIsGoingUp
            + ", fling: " + fling);
        // A completing dismiss marks the task as ignored; otherwise, outside stack mode, the task
        // gets its z animations back.
        if (goingToEnd) {
            mTaskStackView.addIgnoreTask(mTaskBeingDragged.getTask());
        } else {
            if (!mTaskStackView.isStackMode()) {
                mTaskStackView.addTaskZAnimations(mTaskBeingDragged, false);
            }
        }
        // A stack-mode dismiss that completes uses the view's dismiss curve when its first or
        // third value is non-zero, and starts the neighbour animation for (floats[0] + floats[2])
        // seconds converted to ms.
        if (mTaskStackView.isStackMode() && mCurrentAnimationIsGoingUp && mGoingToEnd) {
            float[] floats = mTaskStackView.getTaskDismissMoveInterpolator();
            if (floats != null && (floats[0] != 0 || floats[2] != 0)) {
                if (floats != null) {
                    long duration1 = (long) ((floats[0] + floats[2]) * 1000);
                    mTaskStackView.startNewLeftTaskAnimation(duration1);
                }
                mCurrentAnimation
                    .startWithVelocity(mTaskStackView.getContext(),
                        0f, mEndDisplacement, 1, floats[0],
                        floats[1], floats[2], floats[3], 0);
            } else {
                mCurrentAnimation.startWithVelocity(mTaskStackView.getContext(), goingToEnd,
                    yVelocity, mEndDisplacement, duration, damping, stiffness);
            }
        } else if (mTaskStackView.isStackMode() && mCurrentAnimationIsGoingUp && !mGoingToEnd) {
            mCurrentAnimation.startWithVelocity(mTaskStackView.getContext(), 0f,
                mEndDisplacement, 0f, 0.577f, 0f, 0f,
                0f, 0);
        } else {
            // Spring values are positive only on the non-fling dismiss path; every other case uses
            // the duration-based start.
            if (!mTaskStackView.isStackMode() || mCurrentAnimationIsGoingUp) {
                if (damping > 0 && stiffness > 0) {
                    mCurrentAnimation.startWithVelocity(mTaskStackView.getContext(),
                        goingToEnd, yVelocity, mEndDisplacement, duration, damping,
                        stiffness);
                } else {
                    mCurrentAnimation.startWithVelocity(mTaskStackView.getContext(),
                        goingToEnd, yVelocity, mEndDisplacement, duration);
                }
            } else {
                // handle stack mode except goingUp
                mCurrentAnimation
                    .startWithVelocity(mTaskStackView.getContext(), 7.0f, mEndDisplacement, 0f,
                        0.45f,
                        0f, 0f, 0f, 2);
            }
        }

        if (mTaskStackView.isStackMode()) {
            mTaskStackView.stopPressAnimIfNeed(true);
        }
        // Opened here and closed in the end action, with the same tag chosen by isRemoveTask.
        TraceUtils.asyncBegin(
            isRemoveTask ? TraceUtils.TraceTag.REMOVE_TASK : TraceUtils.TraceTag.LOCK_TASK);
    }

    /**
     * Set at an intercepted DOWN that the stack view delegates, so the release does not send the
     * user home.
     */
    private boolean mIsTouchTaskMenuView;

    /**
     * At DOWN every task view is asked to close its menu; the result is kept for the whole
     * gesture, and later events return it unchanged.
     */
    private boolean handleHideTaskMenu(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            mShowingMenu = false;
            for (TaskView taskView : mTaskStackView.getTaskViews()) {
                if (taskView.closeMenuIfNeeded(ev)) {
                    mShowingMenu = true;
                }
            }
            LogUtils.d(TAG, "dispatchTouchEvent DOWN: mShowingMenu=" + mShowingMenu);
        }
        return mShowingMenu;
    }

    /**
     * Starts a gesture: it records start positions, finishes an animation that is close to its
     * end, finds the touched task and decides whether this DOWN catches a running scroll.
     */
    private void handleTouchDown(MotionEvent ev, String fromMethod) {
        mLastMotionX = mInitialMotionX = getX(ev, 0);
        mInitialMotionY = getY(ev, 0);
        mLastMotionY = mInitialMotionY;
        mPreviousMotionY = mInitialMotionY;
        mActivePointerId = ev.getPointerId(0);
        mLastMotionXRemainder = 0;
        mTotalMotionX = 0;
        mTotalScrollX = 0;
        mSubtractDisplacement = 0;
        if (mCurrentAnimation != null) {
            mCurrentAnimation.forceFinishIfCloseToEnd(0);
        }
        mTaskBeingDragged = mTaskStackView.findTaskViewAt(mInitialMotionX, mInitialMotionY);
        if (mTaskStackView.isStackMode() && mTaskBeingDragged == null) {
            //点击到了叠加区域、非顶部Task
            mStackHotZoneView =
                mTaskStackView.findHotZoneTaskViewAt(mInitialMotionX, mInitialMotionY);
        }
        if (mTaskStackView.isStackMode() && mTaskBeingDragged != null) {
            mStackHotZoneView = mTaskBeingDragged;
        }
        boolean shouldFlingToCurrent;
        final int finalPos = mScroller.getFinalPos();
        final int currPos = mScroller.getCurrPos();
        final int distance = Math.abs(finalPos - currPos);
        // A scroll that is finished or within a third of the page slop of its end counts as done.
        // With a page slop of 48 px, a scroll 10 px from its end is snapped in 50 ms instead of
        // being caught.
        shouldFlingToCurrent = mScroller.isFinished() || distance < mPageSlop / 3;
        mDownScrollX = getScrollX();
        mDownTaskIndex = getSlideTargetPage(getScrollX(), 0, 0, 0);
        if (shouldFlingToCurrent) {
            mIsBeingDragged = false;
            mSwipeType = SWIPE_NONE;
            if (!mScroller.isFinished()) {
                mScroller.abortAnimation();
                final int maxScrollX = mTaskStackView.getMaxScroll();
                final int minScrollX = mTaskStackView.getMinScroll();
                int target;
                // Snap target: the min bound at or below it, the max bound at or above it,
                // otherwise the page nearest the scroll's final position.
                if (currPos < maxScrollX) {
                    if (currPos <= minScrollX) {
                        target = minScrollX;
                    } else {
                        target = getScrollForPage(getPageNearestToCenterOfScreen(finalPos));
                    }
                } else {
                    target = maxScrollX;
                }
                final int delta = target - currPos;
                mScroller.startScroll(currPos, delta, 50);
            }
        } else {
            if (!mScroller.isFinished()) {
                mScroller.abortAnimation();
            }
            // A DOWN on a scroll still far from its end takes the gesture at once, as a horizontal
            // drag when no task was hit.
            mIsBeingDragged = true;
            mSwipeType = mTaskBeingDragged == null ? SWIPE_HORIZONTAL : SWIPE_NONE;
        }
        mTaskStackView.setKeyBoardFocusTaskId(-1);
        onTaskViewTouchedDown(mTaskBeingDragged);
    }

    /**
     * Closes the drag trace and sends the release by swipe type; a pinch release reaches neither
     * handler.
     */
    private void handleTouchUp(MotionEvent ev) {
        TraceUtils.asyncEnd(TraceUtils.TraceTag.RECENTS_VIEW_DRAG);
        if (mSwipeType != SWIPE_HORIZONTAL && mSwipeType != SWIPE_NONE) {
            if (mSwipeType == SWIPE_VERTICAL_UP || mSwipeType == SWIPE_VERTICAL_DOWN) {
                handleDragVerticalEnd(ev);
            }
        } else {
            handleDragHorizontalEnd(ev);
            // If the release left no scroll running, the end callbacks are sent at once.
            if (mScroller.isFinished()) { // no scroll is left running: the drag's scroll ends here
                onScrollSettled();
            }
        }
    }

    private void invalidate() {
        mTaskStackView.invalidate();
    }

    /**
     * Tells whether a proposed scroll passes the overscroll limit, checked upward when the limit
     * lies above the crossed bound and downward otherwise. Example: bound 1000, limit 1200, target
     * 1210 returns true.
     */
    private boolean isReachOverScroll(float overScrollX, float overScroll, float scrollXDelta) {
        if (overScroll > overScrollX) {
            return scrollXDelta > overScroll;
        } else {
            return scrollXDelta < overScroll;
        }
    }

    private boolean isRtl() {
        return mTaskStackView.isRtl();
    }

    /**
     * True when the scroll is not at the position snapPageToCenter would move it to.
     */
    private boolean needScroll() {
        int scroll = getScrollX();
        int nearestPageIndex = getPageNearestToCenterOfScreen(scroll);
        int maxScroll = mTaskStackView.getMaxScroll();
        int minScroll = mTaskStackView.getMinScroll();
        int scrollForPage = scroll < maxScroll ?
            (scroll <= minScroll ? minScroll : getScrollForPage(nearestPageIndex)) : maxScroll;
        return scroll != scrollForPage;
    }

    /**
     * Finishes the pending animation with the outcome, stops the stack press and neighbour
     * animations, and clears drag state.
     */
    private void onCurrentAnimationEnd(boolean success) {
        if (mPendingAnimation != null) {
            mPendingAnimation.finish(success);
            mPendingAnimation = null;
        }
        if (mTaskStackView.isStackMode()) {
            mTaskStackView.stopNewLeftTaskAnimation();
        }
        mTaskStackView.stopPressAnimIfNeed(false);
        clearState();
    }

    /** The scroll has settled: the booster and the launcher hear the end of one that a drag began. */
    void onScrollSettled() {
        if (mLauncherHeardScrollStart) {
            mLauncherHeardScrollStart = false;
            QuickstepPluginBooster.getInstance().onRecentsViewScrollEnd();
            LauncherCallbackWrapper.LAUNCHER_CALLBACK.onRecentsScrollEnd();
        }
    }

    /**
     * Aborts a running scroll and closes its callbacks before this drag opens the trace and
     * booster, so start and end callbacks never overlap.
     */
    private void onDragStart() {
        LogUtils.d("SHZXRecents", "onDragStart - task: " + mTaskBeingDragged);
        if (!mScroller.isFinished()) {
            mScroller.abortAnimation();
        }
        onScrollSettled(); // a scroll that an earlier drag began, stopped by this one, ends before this start
        TraceUtils.asyncBegin(TraceUtils.TraceTag.RECENTS_VIEW_DRAG);
        QuickstepPluginBooster.getInstance().onRecentsViewDragStart(50);
        if (mSwipeType == SWIPE_HORIZONTAL) {
            mOnSwipeHorizontalStart = true;
            mLauncherHeardScrollStart = true;
            LauncherCallbackWrapper.LAUNCHER_CALLBACK.onRecentsScrollStart();
        } else if (mSwipeType == SWIPE_VERTICAL_DOWN || mSwipeType == SWIPE_VERTICAL_UP) {
            // In grid mode a vertical drag first snaps the row to its page, so the dragged task is
            // in a fixed place.
            if (mTaskStackView.isGridMode()) {
                snapPageToCenter();
            }
        }
    }

    /**
     * A drag that starts while a controller is still running pauses and reuses it; otherwise a
     * controller is built for the swipe's direction.
     */
    private void onDragVerticalStart() {
        if (mTaskBeingDragged == null) {
            return;
        }

        if (mCurrentAnimation == null) {
            reInitAnimationController(mSwipeType == SWIPE_VERTICAL_UP);
            mDisplacementShift = 0;
        } else {
            mDisplacementShift = mCurrentAnimation.getProgressFraction() / mProgressMultiplier;
            mCurrentAnimation.pause();
        }
        mFlingBlockCheck.unblockFling();
    }

    /**
     * A growing span asks for layout mode 0 and a shrinking one for 4; one request per gesture at
     * most, because the flag stays set until resetTouch.
     */
    private void onScale() {
        float scaleFactor;
        scaleFactor = mPrevSpan > 0 ? mCurrSpan / mPrevSpan : 1.f;
        LogUtils.d(TAG, "onScale - scaleFactor: " + scaleFactor);
        int targetLayoutMode = scaleFactor > 1 ? 0 : 4;
        if (mIsLayoutModeChanging) {
            return;
        }
        if (mTaskStackView.getTaskLayoutState().getLayoutMode() != targetLayoutMode
            && !VirtualSystemHelper.getInstance(mContext).isVirtualSystem(OverviewComponentObserver
            .get(mContext).getHomeIntentClassName())) {
            mIsLayoutModeChanging = true;
            // The request is sent only while a task is held, but the flag is set either way, so a
            // pinch with no task held makes no further request.
            RecentsView recentsContainer = (RecentsView) mTaskStackView.getParent();
            if (mTaskBeingDragged != null) { // Only switch layout mode while a task is held.
                recentsContainer.doChangeLayoutMode();
            }
        }
    }

    /**
     * Turning the gesture into a pinch makes onTouchEvent send later moves to performScale.
     */
    private void onScaleBegin() {
        LogUtils.d(TAG, "onScaleBegin");
        mSwipeType = SWIPE_SCALE;
        mIsBeingDragged = true;
    }

    /**
     * If the lifted pointer was the active one, the other of the first two indices takes over, and
     * the velocity tracker is cleared so the switch does not read as a jump.
     */
    private void onSecondaryPointerUp(MotionEvent ev) {
        int pointerIndex = ev.getActionIndex();
        int pointerId = ev.getPointerId(pointerIndex);
        int newPointerIndex;
        if (pointerId == mActivePointerId) {
            // This was our active pointer going up. Choose a new
            // active pointer and adjust accordingly.
            newPointerIndex = pointerIndex == 0 ? 1 : 0;
            mLastMotionX = getX(ev, newPointerIndex);
            mLastMotionY = getY(ev, newPointerIndex);
            mActivePointerId = ev.getPointerId(newPointerIndex);
            if (mVelocityTracker != null) {
                mVelocityTracker.clear();
            }
        }
        // The count still includes the lifting pointer, so one is taken off; with fewer than two
        // left the pinch ends.
        int pointerCount = ev.getPointerCount() - 1;
        if (mIsScaleGestureLike && pointerCount < 2) {
            mIsScaleGestureLike = false;
            mInProgress = false;
        }
    }


    private void onTaskViewTouchedDown(TaskView taskView) {
        LogUtils.d(TAG,
            "onTaskViewTouchedDown - taskView: " + (taskView != null ? taskView.getTask() :
                "null"));
    }

    /**
     * Continues a pinch on each MOVE with the same centroid and span math as determineGestureType,
     * without the host support check.
     */
    private void performScale(MotionEvent event) {
        final int pointerCount = event.getPointerCount();
        float sumX, sumY;
        if (pointerCount > 1) {

            sumX = 0.0f;
            sumY = 0.0f;
            for (int i = 0; i < pointerCount; i++) {
                sumX += getX(event, i);
                sumY += getY(event, i);

            }
            final float focusX = sumX / pointerCount;
            final float focusY = sumY / pointerCount;
            float devSumX, devSumY;
            devSumX = 0.0f;
            devSumY = 0.0f;
            for (int i = 0; i < pointerCount; i++) {
                devSumX += Math.abs(getX(event, i) - focusX);
                devSumY += Math.abs(getY(event, i) - focusY);
            }

            final float devX = devSumX / pointerCount;
            final float devY = devSumY / pointerCount;
            final float spanX = devX * 2;
            final float spanY = devY * 2;
            final float currSpan = (float) Math.hypot(spanX, spanY);
            mFocusX = focusX;
            mFocusY = focusY;
            int minSpan = mMinSpan;
            if (!mInProgress) {
                if (currSpan >= minSpan) {
                    mIsScaleGestureLike = true;
                    mCurrSpanX = spanX;
                    mPrevSpanX = spanX;
                    mCurrSpanY = spanY;
                    mPrevSpanY = spanY;
                    mCurrSpan = currSpan;
                    mPrevSpan = currSpan;
                    mPrevTime = mCurrTime;
                    mInProgress = true;
                    onScaleBegin();
                } else {
                    mIsScaleGestureLike = false;
                    mInProgress = false;
                }
            } else {
                mCurrSpanX = spanX;
                mCurrSpanY = spanY;
                mCurrSpan = currSpan;
                onScale();
                mPrevSpanX = mCurrSpanX;
                mPrevSpanY = mCurrSpanY;
                mPrevSpan = mCurrSpan;
                mPrevTime = mCurrTime;
            }

        }
    }

    /**
     * Does nothing when a controller for this direction already exists. Otherwise it rewinds and
     * drops the old animation and builds a dismiss or lock animation for mTaskBeingDragged, which
     * must not be null.
     */
    private void reInitAnimationController(boolean goingUp) {
        if (mCurrentAnimation != null && mCurrentAnimationIsGoingUp == goingUp) {
            return;
        }
        // Whether going up changed, reinitialise the controller.
        if (mCurrentAnimation != null) {
            mCurrentAnimation.setPlayFraction(0);
        }
        if (mPendingAnimation != null) {
            mPendingAnimation.finish(false);
            mPendingAnimation = null;
        }
        mCurrentAnimationIsGoingUp = goingUp;
        int direction = mTaskStackView.getLayoutRotation() == 1 ? -1 : 1;
        if (mCurrentAnimationIsGoingUp) {
            mPendingAnimation = mTaskStackView.createTaskDismissAnimation(mTaskBeingDragged, true,
                true, 350L, mShouldAnimOnDrag);
            // The dismiss target lies 5 px beyond the task's dismiss distance, against the
            // rotation sign: a distance of 1000 with direction 1 gives -1005.
            mEndDisplacement =
                -(mTaskStackView.getTaskDismissDistance(mTaskBeingDragged.getTask()) + 5)
                    * direction;
        } else {
            mPendingAnimation = mTaskStackView.createTaskLockAnimation(mTaskBeingDragged, 350L);
            float lockDistance = RecentsUtils.dpToPx(mTaskStackView.getContext(),
                mTaskStackView.getAnimationLockDistance()) * direction;
            mEndDisplacement = lockDistance;
        }
        TaskDragOptions options = mTaskStackView.getTaskDragOptions();
        // A drag index in the drag options makes this drag cancel the recents entry animation on
        // the parent.
        if (options != null && options.dragTaskIndex != -1) {
            //在最近任务时按下给Launcher移动，此时拖拽Task时进行取消
            View recentsView = (View) mTaskStackView.getParent();
            if (recentsView != null && recentsView instanceof RecentsView) {
                LogUtils.d(TAG, "cancelEnterRecentsAnimation when drag task to dismiss or lock");
                ((RecentsView) recentsView).cancelEnterRecentsAnimation();
            }
        }
        // The old controller's cancel runnable is removed so replacing it does not run clearState.
        if (mCurrentAnimation != null) {
            // Already have a controller, make sure it's cleared.
            mCurrentAnimation.setOnCancelRunnable(null);
        }
        // The new controller runs clearState when cancelled, reports to this listener, and has
        // start dispatched before the first setPlayFraction.
        mCurrentAnimation =
            mPendingAnimation.createPlaybackController().setOnCancelRunnable(this::clearState);
        mCurrentAnimation.getTarget().addListener(this);
        mCurrentAnimation.dispatchOnStart();

        // A displacement of mEndDisplacement maps to fraction 1 and the start position to 0.
        mProgressMultiplier = 1 / mEndDisplacement;
    }

    /**
     * Clears and recycles the tracker; the next gesture gets a new one in
     * acquireVelocityTrackerAndAddMovement.
     */
    private void releaseVelocityTracker() {
        if (mVelocityTracker != null) {
            mVelocityTracker.clear();
            mVelocityTracker.recycle();
            mVelocityTracker = null;
        }
    }

    /**
     * Ends a gesture's touch state. The swipe type and the current and pending animations are left
     * alone, so a release animation that is running continues.
     */
    private void resetTouch() {
        mActivePointerId = INVALID_POINTER;
        mIsBeingDragged = false;
        mTotalMotionX = 0;
        mTotalScrollX = 0;
        mLastMotionXRemainder = 0;
        mIsLayoutModeChanging = false;
        mIsScaleGestureLike = false;
        mInProgress = false;
        mCurrSpan = 0.f;
        mInitialSpan = 0.f;
        mSubtractDisplacement = 0.f;
        if (mTaskBeingDragged != null) {
            mTaskBeingDragged = null;
        }
        if (mStackHotZoneView != null) {
            mStackHotZoneView = null;
        }
        releaseVelocityTracker();
    }

    private void scrollBy(int x) {
        mScroller.scrollBy(x);
    }

    /**
     * Release for non-stack layouts. Edges spring back; grid mode or a very fast release flings in
     * steps of one task width plus the column gap; otherwise the scroll snaps to the nearest page,
     * moved by one page for a medium-speed release.
     */
    private void scrollToEnd(int velocityX) {
        int maxScrollX = mTaskStackView.getMaxScroll();
        int minScrollX = mTaskStackView.getMinScroll();
        int currentScrollX = getScrollX();
        // 同样的滑入滑出手势, paging同向、前进、反向后退
        if (velocityX == 0) {
            velocityX = 1;
        }
        boolean isScrollSameVelocityX = mDownScrollX > currentScrollX == velocityX > 0;
        boolean isLeftScrollFloat = velocityX < 0;
        boolean isFling = shouldFlingForVelocity(velocityX);
        LogUtils.d("SHZXRecents", "onDragUp - velocity: "
            + velocityX + ", isFling: " + isFling + ", downTaskIndex: " + mDownTaskIndex
            + ", isScrollSameVelocityX: " + isScrollSameVelocityX + ", minFlingVelocity: " +
            mMinFlingVelocity
            + ", currentScrollX: " + currentScrollX + ", minScrollX: "
            + minScrollX + ", maxScrollX: " + maxScrollX);
        boolean isOverScroll =
            (currentScrollX >= maxScrollX && (isLeftScrollFloat || !isFling)) || (currentScrollX
                <= minScrollX && (!isLeftScrollFloat || !isFling));
        if (isOverScroll) {
            mScroller.springBack(currentScrollX, 0, minScrollX, maxScrollX, 0, 0);
        } else {
            TaskLayoutParams params = mTaskStackView.getTaskStackLayoutAlgorithm()
                .getTaskLayoutParams(mTaskStackView.getTaskLayoutState());
            int ratioValue = params.scaledTaskWidth + params.colGap;
            if (Math.abs(velocityX) > mScrollPageMaxVelocity || mTaskStackView.isGridMode()) {
                int min;
                int max;
                if (velocityX > 0 && currentScrollX >= maxScrollX) {
                    min = minScrollX;
                    max = currentScrollX;
                } else if (velocityX < 0 && currentScrollX <= minScrollX) {
                    min = currentScrollX;
                    max = maxScrollX;
                } else {
                    min = minScrollX;
                    max = maxScrollX;
                }

                mScroller.startScrollingPositioning(currentScrollX, -velocityX, ratioValue,
                    min, max, (int) (getWidth() * OVER_SCROLL_RATIO));
            } else {
                int targetPageIndex;
                if (Math.abs(velocityX) > mScrollPageMinVelocity) {
                    targetPageIndex = getPageNearestToCenterOfScreen(currentScrollX);
                    // The reverse test depends on rotation: with rotation 3 a positive velocity
                    // counts as reverse, otherwise a negative one. A reverse release goes back a
                    // page, with both directions mirrored under RTL.
                    boolean reverseScroll =
                        (mTaskStackView.getLayoutRotation() == 3 && velocityX > 0) || (
                            mTaskStackView.getLayoutRotation() != 3 && velocityX < 0);
                    targetPageIndex += reverseScroll ? (isRtl() ? 1 : -1) :
                        (isRtl() ? -1 : 1);
                } else {
                    targetPageIndex = getPageNearestToCenterOfScreen(currentScrollX);
                }
                int targetScroll = getScrollForPage(targetPageIndex);
                LogUtils.e(TAG, "scrollToEnd,targetPageIndex = " + targetPageIndex
                    + ",targetScroll = " + targetScroll);
                // Same 300..600 ms duration rule as the stack release, with half of width plus gap
                // as the base distance.
                int delta = targetScroll - currentScrollX;
                int distance = ratioValue / 2;
                final float distanceRatio = Math.min(1.f, 1.0f * Math.abs(delta) / (2 * distance));
                final float distanceInfluence = distance
                    + distance * distanceInfluenceForSnapDuration(distanceRatio);
                int duration = Math.min(600,
                    Math.round(1000 * Math.abs(distanceInfluence / Math.abs(velocityX))) * 4);

                duration = duration < 300 ? 300 : duration;
                mScroller.startScroll(currentScrollX, delta, duration);
            }
        }
        invalidate();
        // A release ends any layout-mode switch in progress.
        if (mTaskStackView.isSwitchingLayoutMode()) {
            mTaskStackView.setSwitchingLayoutMode(false);
        }
    }

    /**
     * Only writes the chosen swipe type to the log.
     */
    private void setScrollState(int swipeType) {
        LogUtils.d(TAG, "swipeType: " + typeToString(swipeType));
    }

    /**
     * Strictly greater: a speed equal to the threshold is not a fling.
     */
    private boolean shouldFlingForVelocity(int velocity) {
        return Math.abs(velocity) > mFlingThresholdVelocity;
    }

    /**
     * Moves straight to the nearest page, clamped to [min, max], with no animation; used when a
     * drag is cancelled.
     */
    private void snapToDestination() {
        final int currentScrollX = getScrollX();
        final int maxScrollX = mTaskStackView.getMaxScroll();
        final int minScrollX = mTaskStackView.getMinScroll();
        int target = getScrollForPage(
            getPageNearestToCenterOfScreen(currentScrollX));
        int finalPos = Math.max(minScrollX, Math.min(target, maxScrollX));
        mScroller.setScroll(finalPos, true);
    }

    private static String typeToString(int type) {
        switch (type) {
            case SWIPE_HORIZONTAL:
                return "SWIPE_HORIZONTAL";
            case SWIPE_VERTICAL_UP:
                return "SWIPE_VERTICAL_UP";
            case SWIPE_VERTICAL_DOWN:
                return "SWIPE_VERTICAL_DOWN";
            case SWIPE_NONE:
                return "SWIPE_NONE";
            case SWIPE_SCALE:
                return "SWIPE_SCALE";
            default:
                return "unknown type: " + type;
        }
    }

    /**
     * Returns true for the whole gesture once its DOWN closed a task menu.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        return handleHideTaskMenu(ev);
    }

    /**
     * Forces the current animation to finish.
     */
    public void endCurrentAnimation() {
        if (mCurrentAnimation != null) {
            mCurrentAnimation.end();
        }
    }

    /**
     * Makes the same controller call as handleTouchDown.
     */
    public void forceStopCurrentAnimation() {
        if (mCurrentAnimation != null) {
            mCurrentAnimation.forceFinishIfCloseToEnd(0);
        }
    }

    public AnimatorPlaybackController getCurrentAnimation() {
        return mCurrentAnimation;
    }

    public PendingAnimation getPendingAnimation() {
        return mPendingAnimation;
    }

    public boolean isActionUp() {
        return mIsActionUp;
    }

    public boolean isGoingToEnd() {
        return mGoingToEnd;
    }

    /**
     * True from the moment a DOWN catches a scroll, a move passes the slop, or a pinch begins,
     * until resetTouch.
     */
    @Override
    public boolean isHandlingTouch() {
        return mIsBeingDragged;
    }

    /**
     * Takes the gesture from children once dragging starts. A delegated DOWN is intercepted at
     * once so onTouchEvent can pass it on, and UP or CANCEL resets state without intercepting.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (mTaskStackView.getChildCount() <= 0) {
            return false;
        }
        // Each event is added before any early return, so the tracker sees the full gesture.
        acquireVelocityTrackerAndAddMovement(ev);
        final int actionMasked = ev.getAction() & MotionEvent.ACTION_MASK;
        if (actionMasked == MotionEvent.ACTION_DOWN && mTaskStackView.needDelegateTouchEvent(ev)) {
            LogUtils.d(TAG, "onInterceptTouchEvent needDelegateTouchEvent");
            mIsTouchTaskMenuView = true;
            return true;
        } else if (actionMasked == MotionEvent.ACTION_DOWN) {
            mIsTouchTaskMenuView = false;
        }
        if (actionMasked == MotionEvent.ACTION_CANCEL || actionMasked == MotionEvent.ACTION_UP) {
            // Release the drag
            resetTouch();
            return false;
        }
        switch (actionMasked) {
            case MotionEvent.ACTION_POINTER_DOWN: {
                LogUtils.d(TAG, "Pointer down!");
                break;
            }
            case MotionEvent.ACTION_POINTER_UP: {
                LogUtils.d(TAG, "Pointer up!");
                onSecondaryPointerUp(ev);
                break;
            }
            case MotionEvent.ACTION_DOWN: {
                mIsActionUp = false;
                handleTouchDown(ev, "onInterceptTouchEvent");
                return mIsBeingDragged;
            }
            case MotionEvent.ACTION_MOVE: {
                // either swipe or scale
                determineGestureType(ev);
                return mIsBeingDragged;
            }
        }
        return mIsBeingDragged;
    }

    /**
     * Drives the gesture after interception and consumes every event when tasks exist; the
     * delegate gets first chance at events the stack view marks for delegation.
     */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (mTaskStackView.getChildCount() <= 0) {
            return false;
        }
        if (mTaskStackView.needDelegateTouchEvent(ev)
            && mTaskStackView.getVivoTouchDelegate().onTouchEvent(ev)) {
            return true;
        }
        acquireVelocityTrackerAndAddMovement(ev);
        final int actionMasked = ev.getAction() & MotionEvent.ACTION_MASK;
        float x, y;
        switch (actionMasked) {
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mIsActionUp = true;
                // The release is handled before resetTouch because it still needs the velocity
                // tracker, the active pointer and the dragged task.
                handleTouchUp(ev);
                resetTouch();
                break;
            // The new pointer becomes the active one and its position the last one, so the drag
            // goes on from there without a jump.
            case MotionEvent.ACTION_POINTER_DOWN: {
                final int index = ev.getActionIndex();
                final float posX = getX(ev, index);
                final float posY = getY(ev, index);
                mLastMotionX = posX;
                mLastMotionY = posY;
                mActivePointerId = ev.getPointerId(index);
                break;
            }

            case MotionEvent.ACTION_POINTER_UP:
                onSecondaryPointerUp(ev);
                break;

            // Unlike handleTouchDown this does not look up a task or decide on dragging; it only
            // stops the scroll and records where the touch began.
            case MotionEvent.ACTION_DOWN:
                mIsActionUp = false;
                if (!mScroller.isFinished()) {
                    mScroller.abortAnimation();
                }
                mLastMotionX = mInitialMotionX = getX(ev, 0);
                mLastMotionY = mInitialMotionY = getY(ev, 0);
                mActivePointerId = ev.getPointerId(0);
                mPreviousMotionY = mInitialMotionY;

                break;

            case MotionEvent.ACTION_MOVE:
                int pointerIndex;
                // If the active pointer is missing from this event, the move is consumed and
                // ignored.
                int actionIndex = ev.findPointerIndex(mActivePointerId);
                if (actionIndex == -1) {
                    return true;
                }
                // After a type is chosen, moves go to the pinch or drag handlers; until then they
                // keep trying to classify the gesture.
                if (mIsBeingDragged && mSwipeType != SWIPE_NONE) {
                    if (mSwipeType == SWIPE_SCALE) {
                        mTaskStackView.stopPressAnimIfNeed(false);
                        performScale(ev);
                    } else {
                        pointerIndex = ev.findPointerIndex(mActivePointerId);
                        x = getX(ev, pointerIndex);
                        y = getY(ev, pointerIndex);
                        handleDrag(x, y);
                        // A vertical drag in stack mode cancels the long-press animation; any
                        // other drag stops it if needed.
                        if (mTaskStackView.isStackMode()
                            && (mSwipeType == SWIPE_VERTICAL_DOWN
                            || mSwipeType == SWIPE_VERTICAL_UP)) {
                            //向上或者向下滚动，取消长按悬浮动画。
                            mTaskStackView.cancelStopPressAnim();
                        } else {
                            mTaskStackView.stopPressAnimIfNeed(true);
                        }
                    }
                    mTaskStackView.setNotSupportLaunchTask(false);
                } else {
                    // either swipe or scale
                    determineGestureType(ev);
                }
                // Read through actionIndex, which is the active pointer's index checked above.
                y = getY(ev, actionIndex);
                mPreviousMotionY = y;
                break;
        }
        return true;
    }

    /**
     * Scrolls to the nearest page position, or to a bound when at or past it, over the configured
     * snap duration; nothing is started when the scroll is already there.
     */
    public void snapPageToCenter() {
        int currentScrollX = getScrollX();
        int currentPage = getPageNearestToCenterOfScreen(currentScrollX);
        int maxScrollX = mTaskStackView.getMaxScroll();
        int minScrollX = mTaskStackView.getMinScroll();
        int target = currentScrollX < maxScrollX ?
            (currentScrollX <= minScrollX ? minScrollX
                : getScrollForPage(currentPage)) :
            maxScrollX;
        if (currentScrollX != target) {
            mScroller.startScroll(currentScrollX, target - currentScrollX,
                mPageSnapToCenterDuration);
            invalidate();
        }
    }
}
