/*
 * Turns a LinearLayout with one to three children into a pull-to-refresh and pull-to-load-more
 * container that moves a header, a content view and a footer by translation along its orientation.
 * Finger drags on the layout itself arrive through dispatchTouchEvent and feed onScroll. Drags
 * inside a nested-scrolling child arrive through onNestedPreScroll, which feeds
 * handleNestedPreScroll, and onNestedScroll, which feeds onScroll; both paths damp the delta,
 * advance mStatus and translate the views. On release, onStopNestedScroll springs the
 * SpringOverScroller toward the header or footer bound or back to zero, and computeScroll replays
 * the scroller each frame. The same scroller also tracks content flings, so reaching a content
 * edge starts an over-scroll. onFinishInflate must run first, because the scroller and the view
 * roles are created there and are used without null checks.
 */
package com.vivo.springkit.nestedScroll.nestedrefresh;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.animation.LinearInterpolator;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;
import androidx.core.view.NestedScrollingChildHelper;
import androidx.core.view.NestedScrollingParent;
import androidx.core.view.NestedScrollingParentHelper;
import androidx.core.view.ViewCompat;

import com.vivo.springkit.R$styleable;
import com.vivo.springkit.scorller.SpringOverScroller;

import java.util.ArrayList;
import java.util.List;

import callback.LoadMoreTrigger;
import callback.OnLoadMoreListener;
import callback.OnRefreshListener;
import callback.RefreshTrigger;
import callback.SwipeCallback;
import com.torviria.core.utils.LogUtils2;
import util.ViewScrollUtils;

public class NestedScrollRefreshLoadMoreLayout extends LinearLayout
        implements NestedScrollingParent {

    /**
     * Status codes share one int: negative values belong to the refresh side, positive values to
     * the load-more side, and 0 is idle. That is why isRefreshDirection and isLoadMoreDirection
     * test only the sign; for example STATUS_RELEASE_TO_REFRESH (-2) and STATUS_REFRESH_RETURNING
     * (-4) both count as refresh direction.
     */
    public abstract static class LayoutStatus {
        public static final int STATUS_REFRESH_RETURNING = -4;
        public static final int STATUS_REFRESHING = -3;
        public static final int STATUS_RELEASE_TO_REFRESH = -2;
        public static final int STATUS_SWIPING_TO_REFRESH = -1;
        public static final int STATUS_DEFAULT = 0;
        public static final int STATUS_SWIPING_TO_LOAD_MORE = 1;
        public static final int STATUS_RELEASE_TO_LOAD_MORE = 2;
        public static final int STATUS_LOADING_MORE = 3;
        public static final int STATUS_LOAD_MORE_RETURNING = 4;

        public static boolean isStatusDefaultCode(int i) {
            return i == 0;
        }

        public static boolean isStatusRefreshing(int i) {
            return i == -3;
        }

        public static boolean isStatusReleaseToRefresh(int i) {
            return i == -2;
        }

        public static boolean isRefreshDirection(int i) {
            return i < 0;
        }

        public static boolean isLoadMoreDirection(int i) {
            return i > 0;
        }

        public static boolean isStatusLoadingMoreCode(int i) {
            return i == 3;
        }

        public static boolean isStatusReleaseToLoadMore(int i) {
            return i == 2;
        }

        /**
         * Maps a code to a readable name used in the log lines; any value outside -4..4 yields the
         * illegal marker instead of throwing.
         */
        public static String getStatusText(int i) {
            switch (i) {
                case STATUS_DEFAULT:
                    return "status_default";
                case STATUS_LOADING_MORE:
                    return "status_loading_more";
                case STATUS_SWIPING_TO_LOAD_MORE:
                    return "status_swiping_to_load_more";
                case STATUS_RELEASE_TO_LOAD_MORE:
                    return "status_release_to_load_more";
                case STATUS_REFRESHING:
                    return "status_refreshing";
                case STATUS_SWIPING_TO_REFRESH:
                    return "status_swiping_to_refresh";
                case STATUS_RELEASE_TO_REFRESH:
                    return "status_release_to_refresh";
                case STATUS_REFRESH_RETURNING:
                    return "status_refresh_returning";
                case STATUS_LOAD_MORE_RETURNING:
                    return "status_load_more_returning";
                default:
                    return "status_illegal!";
            }
        }
    }

    /**
     * Combines the swipe and refresh-trigger interfaces so the layout can hold one object
     * answering both kinds of header calls; the anonymous instance further down supplies the
     * behaviour.
     */
    public static abstract class RefreshCallback implements SwipeCallback, RefreshTrigger {

    }

    /**
     * The same pairing for the footer side, combining swipe callbacks with the load-more trigger.
     */
    public static abstract class LoadMoreCallback implements SwipeCallback, LoadMoreTrigger {

    }

    public final String mLogTag = "NestedScrollRefreshLoadMoreLayout";

    /**
     * Set by initViews from the child order. Header and footer stay null when the matching child
     * is missing or lacks the trigger interface, which makes canRefresh or canLoadMore return
     * false.
     */
    public View mRefreshHeader;
    public View mLoadMoreFooter;
    public View mContentView;

    /**
     * Created once in initScroller during onFinishInflate. It drives both the tracking fling and
     * the spring-back, and overScroll, flingScroller and onStopNestedScroll use it without a null
     * check, so inflation must have finished before they run.
     */
    public SpringOverScroller mOverScroller;
    /**
     * Which edge an over-scroll runs against: 0 top, 1 bottom, 2 start, 3 end, as passed from
     * computeScroll. Each touch down resets it to -1, and for -1 dispatchScrollOffset moves only
     * the content.
     */
    public int mOverScrollOrientation = -1;
    /**
     * Whether this layout forwards scrolls to its own nested-scrolling ancestors through the child
     * helper; read from the XML attribute.
     */
    public boolean mNestedScrollingEnabled = false;
    /**
     * Out-parameter reused across child-helper calls; onNestedScroll adds its values to the
     * unconsumed delta before calling onScroll.
     */
    public int[] mParentOffsetInWindow = new int[2];
    public final NestedScrollingParentHelper mNestedScrollingParentHelper;
    public final NestedScrollingChildHelper mNestedScrollingChildHelper;
    /**
     * Scratch array that receives what ancestors consumed in a forwarded pre-scroll, before that
     * amount is added to the caller's consumed array.
     */
    public int[] mScrollConsumed = new int[2];
    /**
     * Value of mMoveDistance before its last change. computeScroll uses its sign to tell whether a
     * header (positive) or a footer (negative) has just settled.
     */
    public float mLastMoveDistance = 0;
    /**
     * True while the scroller is springing the header or footer rather than tracking a content
     * fling; computeScroll then treats scroller positions as absolute displacements.
     */
    public boolean mOverScrolling = false;
    public boolean mTouchEnabled = true;
    public boolean mDisallowInterceptEnabled = false;
    /**
     * Extra ancestors that receive the same disallow-intercept requests as the direct parent. It
     * starts empty, and null entries are skipped.
     */
    public final List<ViewParent> mScrollingViewParents = new ArrayList<>();
    /**
     * Per-edge switches: top and bottom apply in vertical orientation, start and end in horizontal
     * orientation. They gate canRefresh, canLoadMore, transContent, the pre-fling checks and the
     * edge maxima.
     */
    public boolean mRefreshEnabledTop = true;
    public boolean mLoadMoreEnabledBottom = true;
    public boolean mRefreshEnabledStart = true;
    public boolean mLoadMoreEnabledEnd = true;
    /**
     * Largest displacement allowed per edge, filled in onFinishInflate and set to 0 for a disabled
     * edge. The trans methods ignore any distance whose magnitude exceeds the larger of the pair
     * for the current orientation.
     */
    public int mMaxStartOffset;
    public int mMaxEndOffset;
    public int mMaxLeftOffset;
    public int mMaxRightOffset;
    /**
     * Raw screen position at touch down; subtracting it from later raw positions gives cumulative
     * deltas, and successive cumulative deltas give the step passed to onScroll.
     */
    public float mDownRawX = 0f;
    public float mDownRawY = 0f;
    public float mScrollDeltaX;
    public float mScrollDeltaY;
    /**
     * Set after the third move of a gesture. Setting it ends the disallow-intercept decision taken
     * from the early moves.
     */
    public boolean mMoveStarted = false;
    public int mMoveCount = 0;
    /**
     * Set on down and cleared through stopFlingAndReset by the first move, so a running fling is
     * stopped only once per gesture.
     */
    public boolean mTouchDown = false;
    public boolean mFlinging = false;
    /**
     * Cleared on the first move of a gesture and when the scroller finishes. While it is set,
     * computeScroll moves only the footer, and finish handling runs the complete callbacks.
     */
    public boolean mFlingPending = false;
    /**
     * True from the first move until up or cancel. handleNestedPreScroll forwards scrolls toward
     * the content end to ancestors only while it is set.
     */
    public boolean mPendingTouchMove = false;
    /**
     * Master switches for refresh and load more. canRefresh and canLoadMore combine them with the
     * presence of the header or footer and with the edge flags.
     */
    public boolean mRefreshEnabled = false;
    public boolean mLoadMoreEnabled = false;
    /**
     * Current stage of the gesture, always one of the LayoutStatus codes; every change made in
     * this class goes through setStatus.
     */
    public int mStatus = LayoutStatus.STATUS_DEFAULT;
    /**
     * When set, load more is switched off once the scroller finishes in computeScroll. Enabling
     * load more clears this flag.
     */
    public boolean mIsLoadMoreSwitched = false;
    public long mCancelRefreshLoadMoreDuration = 200;
    public long mResetContentViewDuration = 100;

    /**
     * Measured header and footer lengths along the orientation; layoutHeaderAndContent refreshes
     * them on every layout pass.
     */
    public float mRefreshHeaderLength = 0f;
    public float mLoadMoreFooterLength = 0f;
    // 内容 view 的长度
    public int mContentViewLength;
    // 顶部刷新区域滑动距离
    public float mRefreshHeaderMaxOffset = 0f;
    // 底部加载区域滑动距离（负值）
    public float mLoadMoreFooterMaxOffset = 0f;
    /**
     * Exponent of the (1 + rate) term in calculateDampedDistance. A higher value makes the
     * resistance grow faster as the pull lengthens.
     */
    public float mQuadraticExponent = 1.2f;
    /**
     * Current displacement of the content: positive while the header is pulled out, negative while
     * the footer is, and 0 at rest. Only transContent and resetContentPosition write it.
     */
    public float mMoveDistance;
    /**
     * Rest positions of header and footer, as computed in layoutHeaderAndContent. Comparing getY
     * or getX with them tells whether the view still carries a translation.
     */
    public float mHeaderPosition;
    public float mFooterPosition;
    // 适用于Footer
    public float mResistanceOffDiv = 2f;
    /**
     * When false, most load-more callbacks are skipped while the status still changes, so the
     * footer keeps moving without hearing about its stages.
     */
    public boolean mIsLoadMoreCallBackEnable = true;
    // 自动加载更多
    public boolean mIsAutoLoadMore = false;
    // When set, load-more completion resets the status to default.
    public boolean mFooterSettled = false;
    // 刷新回调参数
    public RefreshCallback mRefreshCallback = new RefreshCallback() {
        // Forwards only while the status is still default. That is why onScroll calls it before
        // switching to a swiping status.
        @Override
        public void onPrepare() {
            if (!canRefresh()) {
                return;
            }
            if (mRefreshHeader instanceof SwipeCallback && LayoutStatus.isStatusDefaultCode(mStatus)) {
                ((SwipeCallback) mRefreshHeader).onPrepare();
            }
        }

        // Passes every header move through, whatever the status, as long as refresh is possible.
        @Override
        public void onMove(int distances, boolean isOverScrollTop, boolean isFinish,
                boolean automatic) {
            if (!canRefresh()) {
                return;
            }
            if (mRefreshHeader instanceof SwipeCallback) {
                ((SwipeCallback) mRefreshHeader).onMove(distances, isOverScrollTop, isFinish, automatic);
            }
        }

        // Reaches the header only once the status is refreshing, so callers set STATUS_REFRESHING
        // just before calling it, as onStopNestedScroll does.
        @Override
        public void onRelease() {
            if (!canRefresh()) {
                return;
            }
            if (!LayoutStatus.isStatusRefreshing(mStatus)) {
                return;
            }
            if (mRefreshHeader instanceof RefreshTrigger) {
                ((RefreshTrigger) mRefreshHeader).onRelease();
            }
        }

        // Called from computeScroll after a spring has brought the header back to its rest
        // position.
        @Override
        public void onComplete() {
            if (!canRefresh()) {
                return;
            }
            if (mRefreshHeader instanceof SwipeCallback) {
                ((SwipeCallback) mRefreshHeader).onComplete();
            }
        }

        // Tells the header to reset only when a gesture ends in release-to-refresh; in any other
        // status the call is dropped.
        @Override
        public void onReset() {
            if (!canRefresh()) {
                return;
            }
            if (LayoutStatus.isStatusReleaseToRefresh(mStatus)) {
                if (mRefreshHeader instanceof SwipeCallback) {
                    ((SwipeCallback) mRefreshHeader).onReset();
                }
            }
        }

        // Delivered only when the status is already default, so callers that cancel a pull set
        // STATUS_DEFAULT first, as handleNestedPreScroll does.
        @Override
        public void onCancel() {
            if (!canRefresh()) {
                return;
            }
            if (LayoutStatus.isStatusDefaultCode(mStatus)) {
                if (mRefreshHeader instanceof SwipeCallback) {
                    ((SwipeCallback) mRefreshHeader).onCancel();
                }
            }
        }
    };
    // 加载回调参数
    public LoadMoreCallback mLoadMoreCallback = new LoadMoreCallback() {

        // Footer counterpart of the header prepare step, again limited to the default status.
        @Override
        public void onPrepare() {
            if (!canLoadMore()) {
                return;
            }
            if (mLoadMoreFooter instanceof SwipeCallback && LayoutStatus.isStatusDefaultCode(mStatus)) {
                ((SwipeCallback) mLoadMoreFooter).onPrepare();
            }
        }

        // Passes every footer move through unchanged as long as load more is possible.
        @Override
        public void onMove(int distances, boolean isOverScrollBottom, boolean isFinish,
                boolean automatic) {
            if (!canLoadMore()) {
                return;
            }
            if (mLoadMoreFooter instanceof SwipeCallback) {
                ((SwipeCallback) mLoadMoreFooter).onMove(distances, isOverScrollBottom, isFinish, automatic);
            }
        }

        // Requires the loading-more status. transFooter, transFooterByFling2 and
        // onStopNestedScroll set that status just before calling.
        @Override
        public void onRelease() {
            if (!canLoadMore()) {
                return;
            }
            if (!LayoutStatus.isStatusLoadingMoreCode(mStatus)) {
                return;
            }
            if (mLoadMoreFooter instanceof LoadMoreTrigger) {
                ((LoadMoreTrigger) mLoadMoreFooter).onRelease();
            }
        }

        // If mFooterSettled is set, the status drops to default and the flag is cleared before the
        // footer hears of completion, so the next pull starts from idle.
        @Override
        public void onComplete() {
            if (!canLoadMore()) {
                return;
            }
            if (mLoadMoreFooter instanceof SwipeCallback) {
                if (mFooterSettled) {
                    setStatus(LayoutStatus.STATUS_DEFAULT);
                    mFooterSettled = false;
                }
                ((SwipeCallback) mLoadMoreFooter).onComplete();
            }
        }

        // Resets the footer only when the gesture ends in release-to-load-more.
        @Override
        public void onReset() {
            if (!canLoadMore()) {
                return;
            }
            if (mLoadMoreFooter instanceof SwipeCallback && LayoutStatus.isStatusReleaseToLoadMore(mStatus)) {
                ((SwipeCallback) mLoadMoreFooter).onReset();
            }
        }

        // Cancels the footer only once the status is already default.
        @Override
        public void onCancel() {
            if (!canLoadMore()) {
                return;
            }
            if (mLoadMoreFooter instanceof SwipeCallback) {
                if (LayoutStatus.isStatusDefaultCode(mStatus)) {
                    ((SwipeCallback) mLoadMoreFooter).onCancel();
                }
            }
        }
    };

    /**
     * Whether a pull fades the header or footer in with distance, through updateHeaderAlpha and
     * updateFooterAlpha. The footer flag also decides whether the fade-out animator changes the
     * footer's alpha.
     */
    public boolean mFooterAlphaAnimEnabled = true;
    public boolean mHeaderAlphaAnimEnabled = true;
    /**
     * When set, onStopNestedScroll springs the content back to 0 even while refreshing or loading
     * more.
     */
    public boolean mStickWhenRelease = false;
    /**
     * Fades the footer out over 100 ms and, near the end, folds the content offset back into a
     * scroll; it is configured in the constructor.
     */
    public ValueAnimator mFooterFadeAnimator;
    /**
     * Coefficients of calculateDampedDistance: damp = A * rate^B + C * (1 + rate)^exponent, where
     * rate is the current displacement divided by the edge maximum.
     */
    public float mSpringDamplingA = 2.5f;
    public float mSpringDamplingB = 1f;
    public float mLinearDamplingC = 1f;
    /**
     * When true, a fling that would push a pulled-out header or footer back is consumed and
     * dropped. When false, the running fling is stopped and a new tracking fling starts.
     */
    public boolean mForbidPreFling = true;
    /**
     * Multiplies damped deltas in onScroll. The value -1 flips the sign, so a positive scroll
     * delta (content moving toward its end) becomes a negative, footer-side displacement.
     */
    public float mScrollFactor = -1f;
    /**
     * Scales the scroller's current velocity before it seeds the spring in overScroll.
     */
    public float mVelocityMultiplier = 1.0f;
    public float flingVelocityThreshold = 600f;
    public int mStartStatus = 1;

    public NestedScrollRefreshLoadMoreLayout(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NestedScrollRefreshLoadMoreLayout(Context context, @Nullable AttributeSet attrs,
            int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Only attributes present in the XML are visited, so each field keeps its initial value
        // unless the attribute is set. The recycle in finally runs even if a lookup throws.
        TypedArray ta = context.obtainStyledAttributes(attrs,
                R$styleable.NestedScrollRefreshLoadMoreLayout, defStyleAttr, 0);
        try {
            int N = ta.getIndexCount();
            for (int i = 0; i < N; i++) {
                int attr = ta.getIndex(i);
                if (attr == R$styleable.NestedScrollRefreshLoadMoreLayout_rl_nested_scrolling_enable) {
                    mNestedScrollingEnabled = ta.getBoolean(attr, false);
                } else if (attr == R$styleable.NestedScrollRefreshLoadMoreLayout_rl_disallow_intercept_enable) {
                    setDisallowInterceptEnabled(ta.getBoolean(attr, false));
                } else if (attr == R$styleable.NestedScrollRefreshLoadMoreLayout_rl_touch_enable) {
                    setTouchEnabled(ta.getBoolean(attr, true));
                } else if (attr == R$styleable.NestedScrollRefreshLoadMoreLayout_rl_refresh_enabled) {
                    setRefreshEnabled(ta.getBoolean(attr, false));
                } else if (attr == R$styleable.NestedScrollRefreshLoadMoreLayout_rl_refresh_header_max_offset) {
                    mRefreshHeaderMaxOffset = ta.getDimension(attr, 0);
                    // The header bound is stored as a positive distance whatever the attribute's
                    // sign, and the footer bound below is stored as a negative one, matching the
                    // sign of mMoveDistance on each side; for example 80dp and -80dp both give a
                    // header bound of +80dp.
                    if (mRefreshHeaderMaxOffset < 0) {
                        mRefreshHeaderMaxOffset = -mRefreshHeaderMaxOffset;
                    }
                } else if (attr == R$styleable.NestedScrollRefreshLoadMoreLayout_rl_load_more_enabled) {
                    setLoadMoreEnabled(ta.getBoolean(attr, false));
                } else if (attr == R$styleable.NestedScrollRefreshLoadMoreLayout_rl_load_more_footer_max_offset) {
                    mLoadMoreFooterMaxOffset = ta.getDimension(attr, 0);
                    if (mLoadMoreFooterMaxOffset > 0) {
                        mLoadMoreFooterMaxOffset = -mLoadMoreFooterMaxOffset;
                    }
                }
            }
        } finally {
            ta.recycle();
        }

        mNestedScrollingParentHelper = new NestedScrollingParentHelper(this);
        mNestedScrollingChildHelper = new NestedScrollingChildHelper(this);
        // The view's own nested-scrolling flag is switched on, while the helper that forwards
        // scrolls upward to ancestors follows the attribute.
        setNestedScrollingEnabled(true);
        mNestedScrollingChildHelper.setNestedScrollingEnabled(mNestedScrollingEnabled);

        // Runs from 0 to 1 linearly in 100 ms; the update listener turns the value into a falling
        // alpha.
        mFooterFadeAnimator = ValueAnimator.ofFloat(0, 1);
        mFooterFadeAnimator.setInterpolator(new LinearInterpolator());
        mFooterFadeAnimator.setDuration(100);
        mFooterFadeAnimator.addUpdateListener(
                new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        if (!canLoadMore()) {
                            return;
                        }
                        // Alpha is 1 - value, clamped to [0, 1].
                        float value = (float) animation.getAnimatedValue();
                        float alpha = 1 - value;
                        if (alpha < 0) {
                            alpha = 0;
                        }
                        if (alpha > 1) {
                            alpha = 1;
                        }
                        if (mFooterAlphaAnimEnabled) {
                            mLoadMoreFooter.setAlpha(alpha);
                        }

                        // Once alpha drops below 0.2 (value above 0.8, roughly the last 20 ms),
                        // the content offset is folded into a scroll. Later frames find
                        // mMoveDistance already 0, so the repeated calls scroll by 0.
                        if (alpha < 0.2f) {
                            resetContentPosition();
                        }
                    }
                }
        );

        mFooterFadeAnimator.addListener(
                new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        // At the end the footer translation is cleared, so the footer sits at its
                        // rest position again.
                        if (!canLoadMore()) {
                            return;
                        }
                        if (isVertical()) {
                            mLoadMoreFooter.setTranslationY(0);
                        } else {
                            mLoadMoreFooter.setTranslationX(0);
                        }
                    }
                }
        );

    }

    /**
     * When set, a delta or fling that would pull the header further out while refreshing is
     * dropped, so the header stays put.
     */
    public boolean forbidFlingEnabled = false;
    /**
     * Cleared on a touch down at rest and whenever the scroller finishes.
     */
    public boolean mOverScrollFinished = false;

    /**
     * this method is used to decide how to handle the scroll
     *
     * @param distance distance
     */
    public final void onScroll(float distance) {
        // A zero delta changes nothing and is dropped before any status work.
        if (distance == 0) {
            return;
        }
        if (forbidFlingEnabled
                && canRefresh()
                && distance < 0 && isRefreshing()
        ) {
            LogUtils2.debug(mLogTag, "onScroll: return");
            return;
        }

        // Damping uses the displacement before this step, so each step shrinks further as the pull
        // grows. For example, from rest with factor -1, a delta of -30 gives currDistance 30, a
        // header pull. With mMoveDistance at half the edge maximum, the same delta is damped by
        // about 2.88 and adds only 10.
        final float fdc = mScrollFactor;
        float currDistance = mMoveDistance + calculateDampedDistance(distance) * fdc;

        // mStatus varies as follow:
        // STATUS_DEFAULT--> STATUS_SWIPING_TO_REFRESH or STATUS_SWIPING_TO_LOAD_MORE
        if (LayoutStatus.isStatusDefaultCode(mStatus)) {
            // From idle, the sign of the new displacement picks the side. The prepare callback
            // runs while the status is still default, because its forwarding requires default. A
            // result of exactly 0 keeps the status default, and neither branch below moves the
            // header or footer.
            if (canRefresh() && currDistance > 0) {
                LogUtils2.debug(mLogTag, "distance > 0 onScroll mStatus:" + mStatus
                        + ", case of isStatusDefault will call mRefreshCallback.onPrepare()");
                mRefreshCallback.onPrepare();
                setStatus(LayoutStatus.STATUS_SWIPING_TO_REFRESH);
            } else if (canLoadMore() && currDistance < 0) {
                LogUtils2.debug(mLogTag, "distance < 0 onScroll mStatus:" + mStatus
                        + ", case of isStatusDefault will call mLoadMoreCallback.onPrepare()");
                if (mIsLoadMoreCallBackEnable) {
                    mLoadMoreCallback.onPrepare();
                }
                setStatus(LayoutStatus.STATUS_SWIPING_TO_LOAD_MORE);
            }
        }

        // On the refresh side, reaching mRefreshHeaderMaxOffset switches to release-to-refresh,
        // and any other refresh-side status, refreshing included, becomes swiping or release. Once
        // the status is release-to-refresh it is not lowered here even if the pull shrinks, though
        // the header still follows.
        if (canRefresh() && LayoutStatus.isRefreshDirection(mStatus)) {
            if (!LayoutStatus.isStatusReleaseToRefresh(mStatus)) {
                // STATUS_SWIPING_TO_REFRESH<-->STATUS_RELEASE_TO_REFRESH
                if (currDistance >= mRefreshHeaderMaxOffset) {
                    LogUtils2.debug(mLogTag, "onScroll mStatus:" + mStatus + "--> "
                            + "STATUS.STATUS_RELEASE_TO_REFRESH");
                    setStatus(LayoutStatus.STATUS_RELEASE_TO_REFRESH);
                } else {
                    LogUtils2.debug(mLogTag, "onScroll mStatus:" + mStatus + "--> "
                            + "STATUS.STATUS_SWIPING_TO_REFRESH");
                    setStatus(LayoutStatus.STATUS_SWIPING_TO_REFRESH);
                }
            }
            transHeader(currDistance);
        } else if (canLoadMore() && LayoutStatus.isLoadMoreDirection(mStatus)) {
            // The load-more side mirrors this with a negative bound: currDistance at or below
            // mLoadMoreFooterMaxOffset, for example -130 against -120, means release to load more.
            // With auto load more, an ongoing load keeps its status.
            if (!LayoutStatus.isStatusReleaseToLoadMore(mStatus)) {
                if (mIsAutoLoadMore && isStatusLoadingMore()) {
                    LogUtils2.debug(mLogTag, "onScroll mStatus:" + mStatus
                            + ", AutoLoadMore not change status");
                } else if (currDistance <= mLoadMoreFooterMaxOffset) {
                    LogUtils2.debug(mLogTag, "onScroll mStatus:" + mStatus + "--> "
                            + "STATUS.STATUS_RELEASE_TO_LOAD_MORE");
                    setStatus(LayoutStatus.STATUS_RELEASE_TO_LOAD_MORE);
                } else {
                    LogUtils2.debug(mLogTag, "onScroll mStatus:" + mStatus + "--> "
                            + "STATUS.STATUS_SWIPING_TO_LOAD_MORE");
                    setStatus(LayoutStatus.STATUS_SWIPING_TO_LOAD_MORE);
                }
            }
            transFooter(currDistance);
        }

        // The hook runs before the content moves. transContent may still refuse the value when it
        // exceeds the edge maximum or the edge is disabled, leaving mMoveDistance unchanged.
        onMoveDistanceChanged(currDistance);
        // mContentView by move distance
        transContent(currDistance);
    }

    /**
     * Moves header or footer and content by an offset taken from the scroller, without damping.
     *
     * @param nestedScrollOffset offset
     */
    public final void dispatchScrollOffset(float nestedScrollOffset) {
        // Header orientations 0 and 2 use the release variant, footer orientations 1 and 3 use the
        // fling variant, and for -1 only the content moves. The offset is applied as-is, without
        // damping or the scroll factor.
        switch (mOverScrollOrientation) {
            case 0:
                transHeaderByRelease(nestedScrollOffset);
                break;
            case 1:
                transFooterByFling2(nestedScrollOffset);
                break;
            case 2:
                transHeaderByRelease(nestedScrollOffset);
                break;
            case 3:
                transFooterByFling2(nestedScrollOffset);
                break;
            default:
        }
        transContent(nestedScrollOffset);
    }

    /**
     * Also clears mTouchDown, so the one-time reset in the move handler of dispatchTouchEvent runs
     * only once per gesture.
     */
    public void stopFlingAndReset() {
        stopFling();
        mTouchDown = false;
    }

    /**
     * Marks the scroller as springing before overScroll restarts it, so later computeScroll frames
     * take the over-scroll branch instead of tracking the fling. The dy argument only reaches
     * overScroll's log line.
     */
    public final void startOverScroll(int dy, int orientation) {
        mOverScrolling = true;
        mOverScrollOrientation = orientation;
        overScroll(orientation, dy);
    }

    /**
     * Sends the same request to each registered extra ancestor; callers handle the direct parent
     * themselves.
     */
    public final void requestParentDisallowIntercept(boolean disallowIntercept) {
        for (ViewParent vp : mScrollingViewParents) {
            if (vp != null) {
                vp.requestDisallowInterceptTouchEvent(disallowIntercept);
            }
        }
    }

    /**
     * Converts the current translation into an equal scroll of the content, so a content view that
     * honours scrollBy keeps showing the same part while the offset disappears. For example, with
     * mMoveDistance -120 in vertical mode the content scrolls by 120 and its translation returns
     * to 0; the int cast drops any fraction.
     */
    public void resetContentPosition() {
        if (isVertical()) {
            mContentView.scrollBy(0, (int) -mMoveDistance);
            mContentView.setTranslationY(0);
        } else {
            mContentView.scrollBy((int) -mMoveDistance, 0);
            mContentView.setTranslationX(0);
        }
        mLastMoveDistance = mMoveDistance;
        mMoveDistance = 0;
    }

    /**
     * <p> 是否允许parent拦截事件</p>
     */
    public NestedScrollRefreshLoadMoreLayout setDisallowInterceptEnabled(
            boolean disallowInterceptEnabled) {
        // When enabled, the early moves of each gesture ask the parent and the extra ancestors not
        // to intercept, and up or cancel lifts the request.
        this.mDisallowInterceptEnabled = disallowInterceptEnabled;
        return this;
    }

    /**
     * <p> 是否启用加载更多</p>
     */
    public NestedScrollRefreshLoadMoreLayout setLoadMoreEnabled(boolean loadMoreEnabled) {
        // Enabling clears any pending switch-off, so a scroller that finishes later in
        // computeScroll does not disable load more again. Disabling leaves that flag alone.
        mLoadMoreEnabled = loadMoreEnabled;
        if (loadMoreEnabled) {
            mIsLoadMoreSwitched = false;
        }
        return this;
    }

    /**
     * <p> 是否开启下拉刷新</p>
     */
    public NestedScrollRefreshLoadMoreLayout setRefreshEnabled(boolean refreshEnabled) {
        this.mRefreshEnabled = refreshEnabled;
        return this;
    }

    /**
     * <p> 是否开启触摸事件</p>
     */
    public NestedScrollRefreshLoadMoreLayout setTouchEnabled(boolean touchEnabled) {
        // When false, dispatchTouchEvent swallows every event without passing it to the children.
        mTouchEnabled = touchEnabled;
        return this;
    }

    /**
     * Decides what happens to a fling the child is about to start. Returning true consumes it, so
     * neither the child nor this layout flings. Returning false lets the child fling while this
     * layout starts its own tracking fling on the scroller. onNestedPreFling asks the ancestors
     * only when this returns false.
     */
    public final boolean handleNestedPreFling(float velocityX, float velocityY) {
        LogUtils2.debug(mLogTag, "onNestedPreFling, velocityX = " + velocityX + ", velocityY = "
                + velocityY + ", moveDistance = " + mMoveDistance);

        // At rest, a fling toward a disabled edge is left to the child and no tracking fling
        // starts; negative velocity points at the top or start edge.
        if (mMoveDistance == 0) {
            if (isVertical()) {
                if (!mRefreshEnabledTop && velocityY < 0) {
                    return false;
                }
                if (!mLoadMoreEnabledBottom && velocityY > 0) {
                    return false;
                }
            } else {
                if (!mRefreshEnabledStart && velocityX < 0) {
                    return false;
                }
                if (!mLoadMoreEnabledEnd && velocityX > 0) {
                    return false;
                }
            }
        }
        // While refreshing with fling forbidding on, a fling toward the top is swallowed so the
        // header is not disturbed.
        if (forbidFlingEnabled
                && canRefresh() && velocityY < 0
                && isRefreshing()) {
            return true;
        }

        // A running spring owns the scroller, so the fling is consumed rather than allowed to
        // overwrite it.
        if (mOverScrolling) {
            LogUtils2.debug(mLogTag, "PreFling forbidden, Is over scrolling!");
            return true;
        }

        if (isVertical()) {
            // Positive velocity with the header out, or negative velocity with the footer out,
            // would push the pulled view back; for example velocityY 1500 while mMoveDistance is
            // 80.
            if ((velocityY > 0 && mMoveDistance > 0)
                    || (velocityY < 0 && mMoveDistance < 0)) {
                if (mForbidPreFling) {
                    LogUtils2.debug(mLogTag, "PreFling forbidden!");
                    return true;
                } else {
                    stopFling();
                }
            }
        } else {
            if ((velocityX > 0 && mMoveDistance > 0)
                    || (velocityX < 0 && mMoveDistance < 0)) {
                if (mForbidPreFling) {
                    LogUtils2.debug(mLogTag, "PreFling forbidden!");
                    return true;
                } else {
                    stopFling();
                }
            }
        }

        // Starts the tracking fling and returns false, so the child still flings its content.
        flingScroller(velocityX, velocityY);
        return false;
    }

    /**
     * Maps a footer displacement to alpha: 0 at rest, distance divided by the bound while between,
     * 1 beyond the bound. For example -60 against a bound of -120 gives 0.5. Positive values leave
     * alpha untouched.
     */
    public final void updateFooterAlpha(float distances) {
        if (distances == 0) {
            if (mLoadMoreFooter.getAlpha() != 0f) {
                mLoadMoreFooter.setAlpha(0f);
            }
            LogUtils2.debug(mLogTag, "footer alpha: 0");
            return;
        }
        if (distances >= 0) {
            return;
        }
        if (distances < mLoadMoreFooterMaxOffset) {
            if (mLoadMoreFooter.getAlpha() != 1) {
                mLoadMoreFooter.setAlpha(1);
            }
            return;
        }
        float alpha = 0f;
        alpha = (distances / mLoadMoreFooterMaxOffset);
        if (alpha < 0) {
            alpha = 0;
        }
        if (alpha > 1) {
            alpha = 1;
        }
        mLoadMoreFooter.setAlpha(alpha);
        LogUtils2.debug(mLogTag, "footer alpha: " + alpha);
    }

    /**
     * Header version with a positive bound: 50 against 200 gives 0.25, anything above 200 gives 1,
     * and negative values are ignored.
     */
    public final void updateHeaderAlpha(float distances) {
        if (distances == 0) {
            if (mRefreshHeader.getAlpha() != 0f) {
                mRefreshHeader.setAlpha(0f);
            }
            LogUtils2.debug(mLogTag, "header alpha: 0");
            return;
        }
        if (distances <= 0) {
            return;
        }
        if (distances > mRefreshHeaderMaxOffset) {
            if (mRefreshHeader.getAlpha() != 1) {
                mRefreshHeader.setAlpha(1);
            }
            return;
        }
        float alpha = 0f;
        alpha = (distances / mRefreshHeaderMaxOffset);
        if (alpha < 0) {
            alpha = 0;
        }
        if (alpha > 1) {
            alpha = 1;
        }
        mRefreshHeader.setAlpha(alpha);
        LogUtils2.debug(mLogTag, "header alpha: " + alpha);
    }

    /**
     * Rejected values leave the old displacement in place, because this method and
     * resetContentPosition are the only writers of mMoveDistance. Positive distances need both
     * refresh edge flags and negative ones need both load-more edge flags, regardless of
     * orientation.
     */
    public final void transContent(float distances) {
        if (!(mRefreshEnabledStart && mRefreshEnabledTop) && (distances > 0)) {
            return;
        }
        if (!(mLoadMoreEnabledEnd && mLoadMoreEnabledBottom) && (distances < 0)) {
            return;
        }
        // Distances beyond the larger edge maximum of the current orientation are dropped, not
        // clamped, so a large step can leave the content at its previous offset.
        if (isVertical() ? (Math.abs(distances) > Math.max(mMaxStartOffset, mMaxEndOffset)) :
                (Math.abs(distances) > Math.max(mMaxLeftOffset, mMaxRightOffset))) {
            return;
        }
        LogUtils2.debug(mLogTag, "transContent:" + distances);
        mLastMoveDistance = mMoveDistance;
        mMoveDistance = distances;
        // The distance is recorded even when there is no content view yet to translate.
        if (mContentView != null) {
            if (isVertical()) {
                mContentView.setTranslationY(mMoveDistance);
            } else {
                mContentView.setTranslationX(mMoveDistance);
            }
        }
    }

    /**
     * Moves the footer during a drag or a spring and, with auto load more, can start loading by
     * itself. Positive distances are ignored because the footer only moves toward negative values.
     */
    public final void transFooter(float distances) {
        if (!canLoadMore()) {
            return;
        }
        if (distances > 0) {
            return;
        }
        if (isVertical() ? (Math.abs(distances) > Math.max(mMaxStartOffset, mMaxEndOffset)) :
                (Math.abs(distances) > Math.max(mMaxLeftOffset, mMaxRightOffset))) {
            return;
        }
        if (mFooterAlphaAnimEnabled) {
            updateFooterAlpha(distances);
        }
        // Before the bound the footer follows the value directly; the bound is negative, so
        // greater means not yet pulled as far.
        if (distances > mLoadMoreFooterMaxOffset) {
            if (isVertical()) {
                mLoadMoreFooter.setTranslationY(distances);
            } else {
                mLoadMoreFooter.setTranslationX(distances);
            }
            // With callbacks off the footer still moves, but no stage change or loading start
            // happens here.
            if (!mIsLoadMoreCallBackEnable) {
                return;
            }
            // Normal mode, or auto load more that is idle or already loading, only reports the
            // move. Auto load more in a swiping, release or returning status falls through
            // instead, switching to loading and firing the release callback.
            if (!mIsAutoLoadMore || isStatusLoadingMore() || isStatusDefault()) {
                mLoadMoreCallback.onMove((int) distances, false, false, !mFlinging);
                return;
            } else {
                LogUtils2.debug(mLogTag, "transFooter onAutoLoadMore distances = " + distances);
            }
        } else {
            // Past the bound the footer is slowed: for example -200 with bound -120 becomes (-200
            // - 120) / 2 = -160.
            distances = applyOffsetResistance(distances);
            if (isVertical()) {
                mLoadMoreFooter.setTranslationY(distances);
            } else {
                mLoadMoreFooter.setTranslationX(distances);
            }
            if (!mIsLoadMoreCallBackEnable) {
                return;
            }
            if (!mIsAutoLoadMore || isStatusLoadingMore() || isStatusDefault()) {
                mLoadMoreCallback.onMove((int) distances, true, false, !mFlinging);
                return;
            } else {
                LogUtils2.debug(mLogTag, "transFooter onAutoLoadMore MaxOffset");
            }
        }
        // Reached only in auto load more. The status is set first because onRelease forwards only
        // while loading.
        setStatus(LayoutStatus.STATUS_LOADING_MORE);
        mLoadMoreCallback.onRelease();
    }

    /**
     * Footer movement driven by the scroller through dispatchScrollOffset, reported with isFinish
     * true. Crossing the bound starts loading only from the default status; in other statuses the
     * footer is not moved past the bound.
     */
    public final void transFooterByFling2(float distances) {
        if (!canLoadMore()) {
            return;
        }

        if (distances > 0) {
            return;
        }
        if (isVertical() ? (Math.abs(distances) > Math.max(mMaxStartOffset, mMaxEndOffset)) :
                (Math.abs(distances) > Math.max(mMaxLeftOffset, mMaxRightOffset))) {
            return;
        }

        if (mFooterAlphaAnimEnabled) {
            updateFooterAlpha(distances);
        }

        if (distances > mLoadMoreFooterMaxOffset) {
            if (isVertical()) {
                mLoadMoreFooter.setTranslationY(distances);
            } else {
                mLoadMoreFooter.setTranslationX(distances);
            }
            if (mIsLoadMoreCallBackEnable) {
                LogUtils2.debug(mLogTag, "transFooterByFling(): onMove distance = " + distances);
                mLoadMoreCallback.onMove((int) distances, false, true, !mFlinging);
            }
        } else {
            // The status switches to loading even when callbacks are off; only the notifications
            // depend on mIsLoadMoreCallBackEnable.
            if (LayoutStatus.isStatusDefaultCode(mStatus)) {
                distances = applyOffsetResistance(distances);
                if (isVertical()) {
                    mLoadMoreFooter.setTranslationY(distances);
                } else {
                    mLoadMoreFooter.setTranslationX(distances);
                }
                setStatus(LayoutStatus.STATUS_LOADING_MORE);
                if (mIsLoadMoreCallBackEnable) {
                    LogUtils2.debug(mLogTag, "transFooterByFling(): onLoadMore");
                    mLoadMoreCallback.onMove((int) distances, true, true, !mFlinging);
                    mLoadMoreCallback.onRelease();
                }
            }
        }

    }

    /**
     * Moves the header for a drag or a spring, with isFinish mirroring mFlinging. Past
     * mRefreshHeaderMaxOffset the value is resisted and reported with the over-scroll flag set;
     * for example 300 with bound 200 becomes 250. The callback runs before the translation, so it
     * sees the old header position.
     */
    public final void transHeader(float distances) {
        if (!canRefresh()) {
            return;
        }

        if (distances < 0) {
            return;
        }
        if (isVertical() ? (Math.abs(distances) > Math.max(mMaxStartOffset, mMaxEndOffset)) :
                (Math.abs(distances) > Math.max(mMaxLeftOffset, mMaxRightOffset))) {
            return;
        }
        if (mHeaderAlphaAnimEnabled) {
            updateHeaderAlpha(distances);
        }
        // Before the bound the header moves one to one with the distance.
        if (distances < mRefreshHeaderMaxOffset) {
            mRefreshCallback.onMove((int) distances, false, mFlinging, !mFlinging);
        } else {
            distances = applyOffsetResistance(distances);
            mRefreshCallback.onMove((int) distances, true, mFlinging, !mFlinging);

        }
        if (isVertical()) {
            mRefreshHeader.setTranslationY(distances);
        } else {
            mRefreshHeader.setTranslationX(distances);
        }
    }

    /**
     * Same as transHeader but always reports isFinish true; used for spring-driven moves through
     * dispatchScrollOffset.
     */
    public final void transHeaderByRelease(float distances) {
        if (!canRefresh()) {
            return;
        }

        if (distances < 0) {
            return;
        }
        if (isVertical() ? (Math.abs(distances) > Math.max(mMaxStartOffset, mMaxEndOffset)) :
                (Math.abs(distances) > Math.max(mMaxLeftOffset, mMaxRightOffset))) {
            return;
        }
        if (mHeaderAlphaAnimEnabled) {
            updateHeaderAlpha(distances);
        }
        if (distances < mRefreshHeaderMaxOffset) {
            mRefreshCallback.onMove((int) distances, false, true, !mFlinging);
        } else {
            distances = applyOffsetResistance(distances);
            mRefreshCallback.onMove((int) distances, true, true, !mFlinging);
        }
        if (isVertical()) {
            mRefreshHeader.setTranslationY(distances);
        } else {
            mRefreshHeader.setTranslationX(distances);
        }
    }

    /**
     * Aborts only a running animation, and does nothing before initScroller because of the null
     * check.
     */
    public void stopFling() {
        if (mOverScroller != null && !mOverScroller.isFinished()) {
            mOverScroller.abortAnimation();
        }
    }

    /**
     * Runs each frame while the scroller animates; the invalidate at the end keeps frames coming
     * until the scroller finishes.
     */
    @Override
    public void computeScroll() {
        // A finished or missing scroller lands here, which includes the frame after the last step.
        if (mOverScroller == null || mOverScroller.isFinished()
                || !mOverScroller.computeScrollOffset()) {
            LogUtils2.debug(mLogTag, "computeScroll finish! moveDistance: "
                    + mMoveDistance + ", lastMoveDistance: " + mLastMoveDistance);
            // Completion is reported only after a spring or a pending fling, not after a plain
            // tracking fling. The sign of mLastMoveDistance picks which side had been out; for
            // example -120 means the footer.
            if (mOverScrolling || mFlingPending) {
                // header 回到初始位置后完成刷新回调
                if (isRefreshHeaderSettled() && mLastMoveDistance > 0) {
                    mRefreshCallback.onComplete();
                }
                // footer 回到初始位置后完成加载回调
                if (isLoadMoreFooterSettled() && mIsLoadMoreCallBackEnable
                        && mLastMoveDistance < 0) {
                    mLoadMoreCallback.onComplete();
                }
            }
            // All motion flags are cleared in one place, so the next gesture or fling starts
            // without stale state.
            mFlinging = false;
            mOverScrolling = false;
            mFlingPending = false;
            mOverScrollFinished = false;
            // A pending switch-off of load more takes effect only now that no spring is moving the
            // footer.
            if (mIsLoadMoreSwitched) {
                setLoadMoreEnabled(false);
            }
            return;
        }

        // Horizontal mode mirrors the vertical branch, using X values and orientations 2 and 3.
        if (!isVertical()) {
            int curX = mOverScroller.getCurrX();
            int dx = curX - mLastFlingX;
            mLastFlingX = curX;
            if (!mOverScrolling && dx < 0
                    && mMoveDistance >= 0
                    && !ViewScrollUtils.canScrollLeft(mContentView)) {
                startOverScroll((int) dx, 2);
            } else if (!mOverScrolling && dx > 0
                    && mMoveDistance <= 0
                    && !ViewScrollUtils.canScrollRight(mContentView)) {
                startOverScroll((int) dx, 3);
            } else if (mFlingPending) {
                if (isLoadMoreFooterMoving()) {
                    transFooter(curX);
                }
            } else if (mOverScrolling) {
                if (isRefreshHeaderMoving()) {
                    transHeader(curX);
                } else if (isLoadMoreFooterMoving()) {
                    transFooter(curX);
                }
                dispatchScrollOffset(curX);
            }
        } else {
            // The per-frame step of the tracking fling is the difference from the last position,
            // which flingScroller reset to 0; for example positions 0, -40, -95 give steps -40 and
            // -55.
            int curY = mOverScroller.getCurrY();
            int dy = curY - mLastFlingY;
            mLastFlingY = curY;
            // A step toward the top while the content cannot scroll further up, and nothing is
            // pulled to the footer side, starts a header over-scroll at the fling's speed. The
            // next case does the same for the footer at the bottom.
            if (!mOverScrolling && dy < 0
                    && mMoveDistance >= 0
                    && !ViewScrollUtils.canScrollUp(mContentView)) {
                startOverScroll((int) dy, 0);
            } else if (!mOverScrolling && dy > 0
                    && mMoveDistance <= 0
                    && !ViewScrollUtils.canScrollDown(mContentView)) {
                startOverScroll((int) dy, 1);
            } else if (mFlingPending) {
                if (isLoadMoreFooterMoving()) {
                    transFooter(curY);
                }
            } else if (mOverScrolling) {
                if (isRefreshHeaderMoving()) {
                    transHeader(curY);
                } else if (isLoadMoreFooterMoving()) {
                    transFooter(curY);
                }
                dispatchScrollOffset(curY);
            }
        }
        invalidate();
    }

    /**
     * Tracks every gesture before the children see it; apart from the disabled case, the event is
     * always passed on to super afterwards.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (!mTouchEnabled) {
            return true;
        }
        switch (ev.getActionMasked()) {
            // Each down resets the per-gesture tracking. At rest, a leftover status returns to
            // default so a new pull starts from idle.
            case MotionEvent.ACTION_DOWN: {
                mTouchDown = true;
                mMoveCount = 0;
                mMoveStarted = false;
                mOverScrollOrientation = -1;
                mDownRawX = ev.getRawX();
                mDownRawY = ev.getRawY();
                mScrollDeltaX = 0;
                mScrollDeltaY = 0;

                if (mMoveDistance == 0) {
                    if (!LayoutStatus.isStatusDefaultCode(mStatus)) {
                        setStatus(LayoutStatus.STATUS_DEFAULT);
                    }
                    mOverScrollFinished = false;
                }
            }
            break;
            case MotionEvent.ACTION_MOVE: {
                // On the first move of a gesture a running fling or spring is stopped and its
                // flags are cleared, so the finger takes over.
                if (mTouchDown) {
                    mPendingTouchMove = true;
                    mFlingPending = false;
                    mOverScrolling = false;
                    stopFlingAndReset();
                }

                float currDeltaX = ev.getRawX() - mDownRawX;
                float currDeltaY = ev.getRawY() - mDownRawY;

                // When the layout claimed the gesture in onTouchEvent, the step since the previous
                // move drives onScroll. For example, cumulative deltas 10 then 25 give a step of
                // 10 - 25 = -15, which onScroll turns into a header pull.
                if (mTouchInChild) {
                    float deltaY = isVertical() ? mScrollDeltaY - currDeltaY :
                            mScrollDeltaX - currDeltaX;
                    onScroll(deltaY);
                }

                mScrollDeltaX = currDeltaX;
                mScrollDeltaY = currDeltaY;
                // Over the first moves, motion that is mostly along the layout's axis asks the
                // parent and the extra ancestors not to intercept, and motion across it allows
                // interception; later moves keep whatever was last requested.
                if (!mMoveStarted && mDisallowInterceptEnabled) {
                    ViewParent viewParent = getParent();
                    boolean disallowIntercept =
                            isVertical() ? (Math.abs(currDeltaX) < Math.abs(currDeltaY)) :
                                    Math.abs(currDeltaX) >= Math.abs(currDeltaY);
                    viewParent.requestDisallowInterceptTouchEvent(disallowIntercept);
                    requestParentDisallowIntercept(disallowIntercept);
                }
                // The increment comes before the comparison: the first and second moves keep
                // deciding, and the third decides once more and then sets mMoveStarted.
                if (++mMoveCount > 2) {
                    mMoveStarted = true;
                }
            }
            break;
            // Up or cancel lifts the intercept request and lets a pulled header or footer reset.
            // For a gesture handled here, onStopNestedScroll is reused to spring the pull back.
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL: {
                mPendingTouchMove = false;
                if (mDisallowInterceptEnabled) {
                    getParent().requestDisallowInterceptTouchEvent(false);
                    requestParentDisallowIntercept(false);
                }

                // Each reset is also filtered by its callback's own status check, so it only fires
                // from the release status.
                if (isRefreshHeaderMoving()) {
                    mRefreshCallback.onReset();
                }
                if (isLoadMoreFooterMoving() && mIsLoadMoreCallBackEnable) {
                    mLoadMoreCallback.onReset();
                }

                // mTouchInChild is cleared only here, after the spring has been started.
                if (mTouchInChild) {
                    onStopNestedScroll(mContentView);
                    mTouchInChild = false;
                }
            }
            break;
            default: {
                return super.dispatchTouchEvent(ev);
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Damps a scroll delta more strongly the further the content has already moved.
     */
    public final float calculateDampedDistance(float distance) {
        // Positive deltas, which the scroll factor later makes footer-side, use the end or left
        // maximum; negative deltas use the start or right maximum.
        final float maxDistance = isVertical() ? (distance > 0 ? mMaxEndOffset : mMaxStartOffset) :
                (distance > 0 ? mMaxLeftOffset : mMaxRightOffset);
        // A zero maximum means the edge is disabled or not yet measured, and the delta passes
        // through undamped.
        if (maxDistance == 0f) {
            return distance;
        }
        // At rest, rate 0 gives damp 2.5 * 0 + 1 * 1 = 1, so the step is unchanged. At rate 0.5,
        // damp is 1.25 + 1.5^1.2 ≈ 2.88, so 30 becomes 10. The int cast truncates, so any step
        // smaller than the damp becomes 0.
        float distanceRate = Math.abs(mMoveDistance) / maxDistance;
        float damp = mSpringDamplingA * (float) Math.pow(distanceRate, mSpringDamplingB)
                + mLinearDamplingC * (float) Math.pow(1 + distanceRate, mQuadraticExponent);
        return (int) (distance / damp);
    }

    /**
     * <p>get duration of cancel refresh and load more</p>
     */
    public long getCancelRefreshLoadMoreDuration() {
        return mCancelRefreshLoadMoreDuration;
    }

    /**
     * <p> get current status</p>
     */
    public String getCurrentStatus() {
        return LayoutStatus.getStatusText(mStatus);
    }

    /**
     * <p>get load more footer max offset</p>
     */
    public float getLoadMoreFooterMaxOffset() {
        return mLoadMoreFooterMaxOffset;
    }

    /**
     * <p>No load more listener is kept; always returns null.</p>
     */
    public OnLoadMoreListener getOnLoadMoreListener() {
        return null;
    }

    /**
     * <p>No refresh listener is kept; always returns null.</p>
     */
    public OnRefreshListener getOnRefreshListener() {
        return null;
    }

    /**
     * <p>get the OverScroller which controls scrolling.</p>
     */
    public SpringOverScroller getOverScroller() {
        return mOverScroller;
    }

    /**
     * <p> get refresh header max offset</p>
     */
    public float getRefreshHeaderMaxOffset() {
        return mRefreshHeaderMaxOffset;
    }

    /**
     * <p>get reset distances duration times</p>
     */
    public long getResetContentViewDuration() {
        return mResetContentViewDuration;
    }

    /**
     * <p>get layout scroll factor</p>
     */
    public float getScrollFactor() {
        return mScrollFactor;
    }

    /**
     * <p>get velocity multiplier</p>
     */
    public float getVelocityMultiplier() {
        return mVelocityMultiplier;
    }

    /**
     * Keeps the bound and divides the overshoot beyond it by mResistanceOffDiv: (distance + bound)
     * / divisor. With divisor 2, a header pull of 260 against bound 200 gives 230, a footer pull
     * of -260 against -200 gives -230, and a value exactly at the bound stays there.
     */
    public final float applyOffsetResistance(float distances) {
        if (distances == 0) {
            return distances;
        }
        float offset = mRefreshHeaderMaxOffset;
        if (distances > 0) {
            offset = mRefreshHeaderMaxOffset;
        } else if (distances < 0) {
            offset = mLoadMoreFooterMaxOffset;
        }
        return (distances + offset) / mResistanceOffDiv;
    }

    /**
     * Springs the scroller back toward the header or footer bound after a fling reached an edge.
     */
    public final void overScroll(final int direction, final float distances) {
        // Directions 0 and 2 prepare the header and spring with end value 0. Directions 1 and 3
        // prepare the footer and use mLoadMoreFooterMaxOffset when load more is possible,
        // otherwise 0.
        if (isVertical()) {
            // The velocity is the scroller's speed at the moment the content hit the edge; it is
            // scaled, then negated when passed to the spring.
            int velocity = (int) (mOverScroller.getCurrVelocityY() * mVelocityMultiplier);
            LogUtils2.debug(mLogTag, "overScroll offset= " + distances
                    + " velocity= " + velocity + ", orientation= " + direction);
            if (direction == 0) {
                mRefreshCallback.onPrepare();
                mOverScroller.springBackBoundToEndY(0, 0, -velocity);
            } else if (direction == 1) {
                if (canLoadMore()) {
                    if (mIsLoadMoreCallBackEnable) {
                        mLoadMoreCallback.onPrepare();
                    }
                    mOverScroller
                            .springBackBoundToEndY(0, (int) mLoadMoreFooterMaxOffset, -velocity);
                } else {
                    mOverScroller.springBackBoundToEndY(0, 0, -velocity);
                }
            }
        } else {
            int velocity = (int) (mOverScroller.getCurrVelocityX() * mVelocityMultiplier);
            LogUtils2.debug(mLogTag, "overScroll offset= " + distances
                    + " velocity= " + velocity + ", orientation= " + direction);
            if (direction == 2) {
                mRefreshCallback.onPrepare();
                mOverScroller.springBackBoundToEndX(0, 0, -velocity);
            } else if (direction == 3) {
                if (canLoadMore()) {
                    if (mIsLoadMoreCallBackEnable) {
                        mLoadMoreCallback.onPrepare();
                    }
                    mOverScroller
                            .springBackBoundToEndX(0, (int) mLoadMoreFooterMaxOffset, -velocity);
                } else {
                    mOverScroller.springBackBoundToEndX(0, 0, -velocity);
                }
            }
        }
        // Schedules the next frame so computeScroll starts stepping the spring.
        postInvalidateOnAnimation();
    }

    /**
     * Hook for changes of the move distance; does nothing.
     */
    public final void onMoveDistanceChanged(float distances) {
    }

    /**
     * Set in onTouchEvent by a down outside the first child's bounds, and cleared on up or cancel.
     * While it is set, dispatchTouchEvent turns raw finger motion into onScroll calls.
     */
    public boolean mTouchInChild = false;

    /**
     * Hit-tests the first child, shifting its vertical bounds by this layout's scrollY; with no
     * children it reports false.
     */
    public final boolean isTouchInChild(int x, int y) {
        int childCount = getChildCount();
        if (childCount > 0) {
            int scrollY = getScrollY();
            View childView = getChildAt(0);
            return y >= childView.getTop() - scrollY
                    && y < childView.getBottom() - scrollY
                    && x >= childView.getLeft()
                    && x < childView.getRight();
        }
        return false;
    }

    /**
     * Creates the scroller once; later calls keep the existing instance.
     */
    public final void initScroller() {
        if (mOverScroller != null) {
            return;
        }

        mOverScroller = new SpringOverScroller(getContext());
        mOverScroller.setLinearFrictionEnable(false);
    }

    /**
     * Assigns roles by child count and order. One child is content. Two children are header plus
     * content when the first implements RefreshTrigger, otherwise content plus a footer that is
     * kept only if it implements LoadMoreTrigger. Three children are header, content and footer,
     * with the same type checks.
     */
    public final void initViews() {
        int N = this.getChildCount();
        if (N <= 0) {
            // Child counts outside 1 to 3 are rejected during inflation.
            throw new RuntimeException("NestedScrollRefreshLoadMoreLayout至少包含1个子view!");
        }
        if (N > 3) {
            throw new RuntimeException("NestedScrollRefreshLoadMoreLayout最多支持3个子View!");
        }
        // 目前支持三个子views
        if (N == 1) {
            mContentView = getChildAt(0);
        } else {
            if (N == 2) {
                View v1 = getChildAt(0);
                if (v1 instanceof RefreshTrigger) {
                    mRefreshHeader = v1;
                    mContentView = getChildAt(1);
                } else {
                    mContentView = v1;
                    View view = getChildAt(1);
                    // A second child that is not a LoadMoreTrigger gets no role, so load more
                    // stays unavailable.
                    mLoadMoreFooter = view instanceof LoadMoreTrigger ? view : null;
                }
            } else {
                View header = getChildAt(0);
                View content = getChildAt(1);
                View footer = getChildAt(2);
                mRefreshHeader = header instanceof RefreshTrigger ? header : null;
                mContentView = content;
                mLoadMoreFooter = footer instanceof LoadMoreTrigger ? footer : null;
            }
        }
        // 1 内容view不可以 实现header或是footer
        // 2 支持上拉加载，必须得实现footer
        // 3 支持下拉刷新，必须得实现header
        if (mContentView == null || (mContentView instanceof SwipeCallback) || (mContentView instanceof RefreshTrigger) || (mContentView instanceof LoadMoreTrigger)) {
            // The content must not implement any of the swipe or trigger interfaces; otherwise
            // inflation fails here.
            throw new RuntimeException("NestedScrollRefreshLoadMoreLayout必须包含一个可滑动view");
        }

        // A missing header or footer only disables that side, because canRefresh and canLoadMore
        // test for null.
        if (mRefreshHeader == null || !(mRefreshHeader instanceof RefreshTrigger)) {
            LogUtils2.debug(mLogTag, "refresh header is null, refresh disabled!");
        }

        if (mLoadMoreFooter == null || !(mLoadMoreFooter instanceof LoadMoreTrigger)) {
            LogUtils2.debug(mLogTag, "load more header is null, load more disabled!");
        }

        if (mContentView != null) {
            mContentView.setOnScrollChangeListener(new OnScrollChangeListener() {
                @Override
                public void onScrollChange(View view, int scrollX, int scrollY, int oldScrollX,
                        int oldScrollY) {
                    // Scroll changes of the content view are not forwarded anywhere.
                }
            });
        }
    }

    /**
     * <p>check is status default</p>
     */
    public boolean isStatusDefault() {
        return LayoutStatus.isStatusDefaultCode(mStatus);
    }

    /**
     * <p>check is can load more</p>
     */
    public boolean canLoadMore() {
        // Needs the master switch, a footer, and the edge flag for the current orientation: bottom
        // when vertical, end when horizontal.
        if (isVertical()) {
            if (!mLoadMoreEnabled || mLoadMoreFooter == null || !mLoadMoreEnabledBottom) {
                return false;
            } else {
                return true;
            }
        } else {
            if (!mLoadMoreEnabled || mLoadMoreFooter == null || !mLoadMoreEnabledEnd) {
                return false;
            } else {
                return true;
            }
        }
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        stopFling();
    }

    public int mLastFlingY, mLastFlingX;

    /**
     * Children exist only after inflation, so roles, the scroller and the edge maxima are set up
     * here. A disabled edge gets maximum 0, which makes calculateDampedDistance skip damping for
     * it. In horizontal mode, left is paired with the end flag and right with the start flag. The
     * edge flags are read only here for the maxima.
     */
    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        initViews();
        initScroller();
        int yMaxSlop = ViewScrollUtils.getMaxOffsetY(getContext());
        int xMaxSlop = ViewScrollUtils.getMaxOffsetX(getContext());
        mMaxStartOffset = mRefreshEnabledTop ? yMaxSlop : 0;
        mMaxEndOffset = mLoadMoreEnabledBottom ? yMaxSlop : 0;
        mMaxLeftOffset = mLoadMoreEnabledEnd ? xMaxSlop : 0;
        mMaxRightOffset = mRefreshEnabledStart ? xMaxSlop : 0;
    }

    /**
     * LinearLayout lays the children out first; layoutHeaderAndContent then overrides the
     * positions of header, content and footer and refreshes the bounds.
     */
    @Override
    public void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        layoutHeaderAndContent();
        LogUtils2.debug(mLogTag, "header length: " + mRefreshHeaderLength
                + ", header max offset: " + mRefreshHeaderMaxOffset
                + " --- footer length: " + mLoadMoreFooterLength
                + ", footer max offset: " + mLoadMoreFooterMaxOffset);
    }

    /**
     * After LinearLayout's own pass, each child is measured again against this layout's full
     * specs, with its margins and no used space.
     */
    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int count = getChildCount();
        LogUtils2.debug(mLogTag, "onMeasure child count: " + count);
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            measureChildWithMargins(child, widthMeasureSpec, 0, heightMeasureSpec, 0);
        }
    }

    /**
     * The post-fling is only passed up to ancestors; this layout does not react to it.
     */
    @Override
    public boolean onNestedFling(View target, float velocityX, float velocityY, boolean consumed) {
        return mNestedScrollingChildHelper.dispatchNestedFling(velocityX, velocityY, consumed);
    }

    /**
     * Ancestors are asked only when handleNestedPreFling did not consume the fling.
     */
    @Override
    public boolean onNestedPreFling(View target, float velocityX, float velocityY) {
        return handleNestedPreFling(velocityX, velocityY)
                || mNestedScrollingChildHelper.dispatchNestedPreFling(velocityX, velocityY);
    }

    @Override
    public void onNestedPreScroll(View target, int dx, int dy, int[] consumed) {
        LogUtils2.debug(mLogTag, "onNestedPreScroll: " + dx + ", " + dy + ", moveDistance: "
                + mMoveDistance);
        handleNestedPreScroll(dx, dy, consumed);
    }

    /**
     * Ancestors get the first chance at the scroll. What remains unconsumed, corrected by how far
     * this view moved in the window, becomes a pull through onScroll; for example, dyUnconsumed 24
     * at the bottom of a list with no ancestor movement gives onScroll(24) and a footer pull.
     */
    @Override
    public void onNestedScroll(View target, int dxConsumed, int dyConsumed, int dxUnconsumed,
            int dyUnconsumed) {
        LogUtils2.debug(mLogTag, "onNestedScroll, Consumed = " + dxConsumed + ", " + dyConsumed
                + ", Unconsumed = " + dxUnconsumed + ", " + dyUnconsumed + ", moveDistance: "
                + mMoveDistance);
        // Dispatch up to support nested parents
        boolean scrolled =
                mNestedScrollingChildHelper.dispatchNestedScroll(dxConsumed, dyConsumed, dxUnconsumed,
                        dyUnconsumed, mParentOffsetInWindow);
        LogUtils2.debug(mLogTag, "scrolled: " + scrolled + ", mParentOffsetInWindow: "
                + mParentOffsetInWindow[0] + ", " + mParentOffsetInWindow[1]);
        // If a nested ancestor has consumed the event, don't take it.
        if (!scrolled) {
            // Take the event
            ViewParent parentHelper = getParent();
            // If no ancestor scrolled, the parent is asked not to intercept, so this layout keeps
            // the gesture.
            if (parentHelper != null) {
                parentHelper.requestDisallowInterceptTouchEvent(true);
            }
        }
        // mParentOffsetInWindow holds how far the ancestors moved this view; it is added to the
        // leftover on the layout's axis.
        onScroll(isVertical() ? dyUnconsumed + mParentOffsetInWindow[1] :
                dxUnconsumed + mParentOffsetInWindow[0]);
    }

    @Override
    public void onNestedScrollAccepted(View child, View target, int axes) {
        mNestedScrollingParentHelper.onNestedScrollAccepted(child, target, axes);
        // The upward nested scroll is started with only the vertical bit of the accepted axes.
        mNestedScrollingChildHelper.startNestedScroll(axes & ViewCompat.SCROLL_AXIS_VERTICAL);
    }

    /**
     * Accepts nested scrolls only along this layout's orientation.
     */
    @Override
    public boolean onStartNestedScroll(View child, View target, int axes) {
        return isVertical() ? ((axes & ViewCompat.SCROLL_AXIS_VERTICAL) != 0) :
                ((axes & ViewCompat.SCROLL_AXIS_HORIZONTAL) != 0);
    }

    /**
     * Decides where a released pull settles and starts the spring. dispatchTouchEvent also calls
     * this on up or cancel for gestures handled directly.
     */
    @Override
    public void onStopNestedScroll(View target) {
        LogUtils2.debug(mLogTag, "onStopNestedScroll mMoveDistance: " + mMoveDistance
                + ", Status: " + LayoutStatus.getStatusText(mStatus));
        mNestedScrollingParentHelper.onStopNestedScroll(target);
        // Nothing happens at rest. Otherwise mOverScrolling is set first, so computeScroll treats
        // the scroller's positions as displacements.
        if (mMoveDistance != 0) {
            mOverScrolling = true;
            int duration = 0;
            if (isVertical()) {
                // Release-to-refresh springs from the current displacement to the header bound.
                // The status then becomes refreshing before onRelease, which forwards only while
                // refreshing. For example, releasing at 260 with bound 200 settles at 200.
                if (canRefresh() && LayoutStatus.isStatusReleaseToRefresh(mStatus)) {
                    mOverScroller.springBackToEndY((int) mMoveDistance,
                            (int) mRefreshHeaderMaxOffset, duration);
                    setStatus(LayoutStatus.STATUS_REFRESHING);
                    mRefreshCallback.onRelease();
                } else {
                    if (canLoadMore() && LayoutStatus.isStatusReleaseToLoadMore(mStatus)) {
                        mOverScroller.springBackToEndY((int) mMoveDistance,
                                (int) mLoadMoreFooterMaxOffset, duration);
                        setStatus(LayoutStatus.STATUS_LOADING_MORE);
                        if (mIsLoadMoreCallBackEnable) {
                            mLoadMoreCallback.onRelease();
                        }
                    }
                    // 自动加载更多，且当前处于加载状态
                    else if (canLoadMore() && mIsAutoLoadMore && isStatusLoadingMore()) {
                        // During an auto load, a footer pulled past its bound (more negative)
                        // springs back to the bound; otherwise the scroller is stopped and the
                        // footer stays where it is.
                        if (mMoveDistance < mLoadMoreFooterMaxOffset) {
                            LogUtils2.debug(mLogTag, "onStopNestedScroll(): AutoLoadMore spring back !");
                            mOverScroller.springBackToEndY((int) mMoveDistance,
                                    (int) mLoadMoreFooterMaxOffset, duration);
                        } else {
                            LogUtils2.debug(mLogTag, "onStopNestedScroll(): AutoLoadMore not spring back !");
                            mOverScroller.forceFinished(true);
                        }
                    } else if ((!LayoutStatus.isStatusRefreshing(mStatus) && !LayoutStatus
                            .isStatusLoadingMoreCode(mStatus)) || mStickWhenRelease) {
                        // Any other pull springs to 0, except while refreshing or loading, where
                        // the header or footer stays out unless mStickWhenRelease is set.
                        mOverScroller.springBackToEndY((int) mMoveDistance,
                                0, duration);
                    }
                }
            } else {
                // The horizontal branch repeats the same decisions with X values.
                if (canRefresh() && LayoutStatus.isStatusReleaseToRefresh(mStatus)) {
                    mOverScroller.springBackToEndX((int) mMoveDistance,
                            (int) mRefreshHeaderMaxOffset, duration);
                    setStatus(LayoutStatus.STATUS_REFRESHING);
                    mRefreshCallback.onRelease();
                } else {
                    if (canLoadMore() && LayoutStatus.isStatusReleaseToLoadMore(mStatus)) {
                        mOverScroller.springBackToEndX((int) mMoveDistance,
                                (int) mLoadMoreFooterMaxOffset, duration);
                        setStatus(LayoutStatus.STATUS_LOADING_MORE);
                        if (mIsLoadMoreCallBackEnable) {
                            mLoadMoreCallback.onRelease();
                        }
                    }
                    // 自动加载更多，且当前处于加载状态
                    else if (canLoadMore() && mIsAutoLoadMore && isStatusLoadingMore()) {
                        if (mMoveDistance < mLoadMoreFooterMaxOffset) {
                            LogUtils2.debug(mLogTag, "onStopNestedScroll(): AutoLoadMore spring back !");
                            mOverScroller.springBackToEndX((int) mMoveDistance,
                                    (int) mLoadMoreFooterMaxOffset, duration);
                        } else {
                            LogUtils2.debug(mLogTag, "onStopNestedScroll(): AutoLoadMore not spring back !");
                            mOverScroller.forceFinished(true);
                        }
                    } else if ((!LayoutStatus.isStatusRefreshing(mStatus) && !LayoutStatus.isStatusLoadingMoreCode(mStatus)) || mStickWhenRelease) {
                        mOverScroller.springBackToEndX((int) mMoveDistance,
                                0, duration);
                    }
                }
            }
            // Schedules frames so computeScroll can step the spring.
            postInvalidateOnAnimation();
        }
        // Ends the nested scroll this layout had started with its own ancestors.
        mNestedScrollingChildHelper.stopNestedScroll();
    }

    /**
     * A down outside the first child's bounds sets mTouchInChild, and returning true then keeps
     * the rest of the gesture coming here; the flag is cleared only on up or cancel in
     * dispatchTouchEvent.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            int x = (int) event.getX();
            int y = (int) event.getY();
            if (!isTouchInChild(x, y)) {
                LogUtils2.debug(mLogTag, "touch in parent");
                mTouchInChild = true;
            }
        }
        return mTouchInChild;
    }

    /**
     * getY and getX include the translation, so the footer counts as settled once its translation
     * is back to zero. The result is false whenever load more is impossible.
     */
    public final boolean isLoadMoreFooterSettled() {
        return isVertical() ?
                (canLoadMore() && mLoadMoreFooter.getY() == mFooterPosition) :
                (canLoadMore() && mLoadMoreFooter.getX() == mFooterPosition);
    }

    /**
     * Moving means translated away from rest, or a fling flagged in progress.
     */
    public final boolean isLoadMoreFooterMoving() {
        return isVertical() ? (canLoadMore() && ((mLoadMoreFooter.getY() != mFooterPosition) || mFlinging)) :
                (canLoadMore() && ((mLoadMoreFooter.getX() != mFooterPosition) || mFlinging));
    }

    public boolean isStatusLoadingMore() {
        return LayoutStatus.isStatusLoadingMoreCode(mStatus);
    }

    /**
     * Needs the master switch, a header, and the top or start edge flag depending on orientation.
     */
    public boolean canRefresh() {
        if (isVertical()) {
            if (!mRefreshEnabled || mRefreshHeader == null || !mRefreshEnabledTop) {
                return false;
            } else {
                return true;
            }
        } else {
            if (!mRefreshEnabled || mRefreshHeader == null || !mRefreshEnabledStart) {
                return false;
            } else {
                return true;
            }
        }
    }

    public void setNeedFooterAlphaAnim(boolean needFooterAlphaAnim) {
        this.mFooterAlphaAnimEnabled = needFooterAlphaAnim;
    }

    /**
     * <p>set whether pre-fling is forbidden while header or footer is pulled out</p>
     */
    public void setNeedForbiddenPreFling(boolean needForbiddenPreFling) {
        this.mForbidPreFling = needForbiddenPreFling;
    }

    public void setNeedHeaderAlphaAnim(boolean mNeedHeaderAlphaAnim) {
        this.mHeaderAlphaAnimEnabled = mNeedHeaderAlphaAnim;
    }

    /**
     * Every status change in this class passes through here and is logged with readable names.
     */
    public void setStatus(int status) {
        LogUtils2.debug(mLogTag, "setStatus from:" + LayoutStatus.getStatusText(mStatus) + " to:" +
                LayoutStatus.getStatusText(status));
        mStatus = status;
    }

    /**
     * Header counterpart: settled once its translation is back to zero, and false whenever refresh
     * is impossible.
     */
    public final boolean isRefreshHeaderSettled() {
        return isVertical() ? (canRefresh() && mRefreshHeader.getY() == mHeaderPosition) :
                (canRefresh() && mRefreshHeader.getX() == mHeaderPosition);
    }

    public final boolean isRefreshHeaderMoving() {
        return isVertical() ? (canRefresh() && ((mRefreshHeader.getY() != mHeaderPosition) || mFlinging)) :
                (canRefresh() && ((mRefreshHeader.getX() != mHeaderPosition) || mFlinging));
    }

    public boolean isRefreshing() {
        return LayoutStatus.isStatusRefreshing(mStatus);
    }

    public boolean isVertical() {
        return getOrientation() == VERTICAL;
    }

    /**
     * Places header and footer just outside the visible area and the content inside the padding,
     * so translations pull them into view. The bounds are widened to at least the measured
     * lengths: a header of 150 with bound 100 gets 150, and a footer of 120 with bound -80 gets
     * -120.
     */
    public final void layoutHeaderAndContent() {
        final int parentWidth = getMeasuredWidth();
        final int parentHeight = getMeasuredHeight();
        int paddingLeft = getPaddingLeft();
        int paddingTop = getPaddingTop();
        int paddingRight = getPaddingRight();
        int paddingBottom = getPaddingBottom();

        View header = mRefreshHeader;
        View content = mContentView;
        View footer = mLoadMoreFooter;

        int childLeft;
        int childTop;
        int childWidth;
        int childHeight;

        if (header != null) {
            mRefreshHeaderLength = isVertical() ? header.getMeasuredHeight() :
                    header.getMeasuredWidth();
            LogUtils2.debug(mLogTag, "mRefreshHeaderLength: " + mRefreshHeaderLength);
            if (mRefreshHeaderMaxOffset < mRefreshHeaderLength) {
                mRefreshHeaderMaxOffset = mRefreshHeaderLength;
            }
            final ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) header.getLayoutParams();
            if (isVertical()) {
                childLeft = paddingLeft + lp.leftMargin;
                // The header sits one header length before the padded top edge; for example,
                // height 150 with no padding or margin gives top -150 and mHeaderPosition -150.
                childTop = (int) (lp.topMargin + paddingTop - mRefreshHeaderLength);
            } else {
                childLeft = (int) (lp.leftMargin + paddingLeft - mRefreshHeaderLength);
                childTop = paddingTop + lp.topMargin;
            }

            childWidth = header.getMeasuredWidth();
            childHeight = header.getMeasuredHeight();
            mHeaderPosition = isVertical() ? childTop : childLeft;
            header.layout(childLeft, childTop, childLeft + childWidth, childTop + childHeight);
        }
        if (content != null) {
            mContentViewLength = isVertical() ? content.getMeasuredHeight() : content
                    .getMeasuredWidth();
            LogUtils2.debug(mLogTag, "mContentViewLength: " + mContentViewLength);
            ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) content.getLayoutParams();
            childLeft = paddingLeft + lp.leftMargin;
            childTop = paddingTop + lp.topMargin;
            childWidth = content.getMeasuredWidth();
            childHeight = content.getMeasuredHeight();
            content.layout(childLeft,
                    childTop, childLeft + childWidth, childTop + childHeight);
            // Bringing the content to the front draws it above the header and footer where they
            // overlap during a pull.
            content.bringToFront();
        }
        if (footer != null) {
            mLoadMoreFooterLength = isVertical() ? footer.getMeasuredHeight() :
                    footer.getMeasuredWidth();
            LogUtils2.debug(mLogTag, "mLoadMoreFooterLength: " + mLoadMoreFooterLength);
            if (mLoadMoreFooterMaxOffset > -mLoadMoreFooterLength) {
                mLoadMoreFooterMaxOffset = -mLoadMoreFooterLength;
            }
            final ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) footer.getLayoutParams();
            if (isVertical()) {
                // Here childLeft and childTop are the footer's right and bottom edges. The bottom
                // edge lies one footer length past the padded bottom, so the footer's top rests at
                // the visible edge; for example, parent height 1000 and footer 120 with no padding
                // give bottom 1120 and top 1000.
                childLeft = parentWidth - paddingRight - lp.rightMargin;
                childTop = (int) (parentHeight - paddingBottom - lp.bottomMargin
                        + mLoadMoreFooterLength);
            } else {
                childLeft = (int) (parentWidth - paddingRight - lp.rightMargin
                        + mLoadMoreFooterLength);
                childTop = parentHeight - paddingBottom - lp.bottomMargin;
            }

            childWidth = footer.getMeasuredWidth();
            childHeight = footer.getMeasuredHeight();
            // The rest position is the footer's top, or its left edge in horizontal mode, which is
            // what the settled and moving checks compare against.
            mFooterPosition = isVertical() ? childTop - childHeight : childLeft - childWidth;
            footer.layout(childLeft - childWidth, childTop - childHeight, childLeft, childTop);
        }
    }

    /**
     * Starts an unbounded fling from 0 along the layout's axis only. computeScroll watches its
     * per-frame steps to find the moment the content hits an edge. The last position is reset to 0
     * to match the fling's start.
     */
    public final void flingScroller(float velocityX, float velocityY) {
        if (isVertical()) {
            mLastFlingY = 0;
            mOverScroller.fling(0, 0, 0, (int) velocityY, 0, 0, Integer.MIN_VALUE, Integer.MAX_VALUE);
        } else {
            mLastFlingX = 0;
            mOverScroller.fling(0, 0, (int) velocityX, 0, Integer.MIN_VALUE, Integer.MAX_VALUE, 0, 0);
        }
        invalidate();

    }

    /**
     * Gives a pulled-out header or footer the first claim on a scroll moving back toward rest,
     * before the child scrolls. Consumed amounts are added into consumed, and whatever is left is
     * offered to ancestors.
     */
    public final void handleNestedPreScroll(int vecHorizontal, int vecVertical, int[] consumed) {
        if (isVertical()) {
            // Header partly pulled out and the scroll moves back: take the header back first.
            if (vecVertical > 0 && mMoveDistance > 0) {
                // If the scroll is larger than the pull, only the pull is consumed, the header
                // resets, and the remainder goes up. For example, pull 40 and dy 60 consume 40,
                // set default and offer 20 to ancestors. remaining is computed before
                // transContent(0) zeroes mMoveDistance.
                if (vecVertical > mMoveDistance) {
                    consumed[1] = (int) (consumed[1] + mMoveDistance);
                    if (canRefresh()) {
                        transHeader(0);
                        // The status goes to default before onCancel, because cancel forwarding
                        // requires the default status.
                        setStatus(LayoutStatus.STATUS_DEFAULT);
                        mRefreshCallback.onCancel();
                    }
                    float remaining = vecVertical - mMoveDistance;
                    // reset widget position
                    transContent(0);
                    // Let nested ancestors consume the rest.
                    if (mNestedScrollingChildHelper.dispatchNestedPreScroll(vecHorizontal,
                            (int) remaining, mScrollConsumed, mParentOffsetInWindow)) {
                        consumed[0] += mScrollConsumed[0];
                        consumed[1] += mScrollConsumed[1];
                    }
                    return;
                } else {
                    // vecVertical 全部消耗
                    consumed[1] += vecVertical;
                    // If the scroll fits within the pull, all of it is consumed and the header
                    // moves to the new displacement, for example 100 - 30 = 70, with the status
                    // recomputed from that value.
                    if (canRefresh()) {
                        transHeader(-vecVertical + mMoveDistance);
                        if ((-vecVertical + mMoveDistance) > mRefreshHeaderMaxOffset) {
                            setStatus(LayoutStatus.STATUS_RELEASE_TO_REFRESH);
                        } else if ((-vecVertical + mMoveDistance) > 0) {
                            setStatus(LayoutStatus.STATUS_SWIPING_TO_REFRESH);
                        } else {
                            setStatus(LayoutStatus.STATUS_DEFAULT);
                            mRefreshCallback.onCancel();
                        }
                    }
                    transContent(-vecVertical + mMoveDistance);
                    // Only the horizontal component is offered upward, since the vertical one was
                    // used up.
                    if (mNestedScrollingChildHelper.dispatchNestedPreScroll(vecHorizontal, 0,
                            mScrollConsumed, mParentOffsetInWindow)) {
                        consumed[0] += mScrollConsumed[0];
                    }
                    return;

                }
            } else if (vecVertical < 0 && mMoveDistance < 0) {
                // Footer side with negative values: pull -40 and dy -60 consume -40 and offer -20
                // upward, while pull -100 and dy -30 leave -70.
                if (vecVertical < mMoveDistance) {
                    consumed[1] = (int) (consumed[1] + mMoveDistance);
                    if (canLoadMore()) {
                        transFooter(0);
                        setStatus(LayoutStatus.STATUS_DEFAULT);
                        if (mIsLoadMoreCallBackEnable) {
                            mLoadMoreCallback.onCancel();
                        }
                    }

                    float remaining = vecVertical - mMoveDistance;
                    // reset widget position
                    transContent(0);
                    if (mNestedScrollingChildHelper.dispatchNestedPreScroll(vecHorizontal,
                            (int) remaining, mScrollConsumed, mParentOffsetInWindow)) {
                        consumed[0] += mScrollConsumed[0];
                        consumed[1] += mScrollConsumed[1];
                    }
                    return;
                } else {
                    consumed[1] += vecVertical;
                    if (canLoadMore()) {
                        transFooter(-vecVertical + mMoveDistance);
                        // During an auto load the status is kept while the footer follows the
                        // scroll.
                        if (mIsAutoLoadMore && isStatusLoadingMore()) {
                            LogUtils2.debug(mLogTag, "onPreScroll mStatus:" + mStatus
                                    + ", AutoLoadMore not change status");
                        } else if ((-vecVertical + mMoveDistance) < mLoadMoreFooterMaxOffset) {
                            setStatus(LayoutStatus.STATUS_RELEASE_TO_LOAD_MORE);
                        } else if ((-vecVertical + mMoveDistance) < 0) {
                            setStatus(LayoutStatus.STATUS_SWIPING_TO_LOAD_MORE);
                        } else {
                            setStatus(LayoutStatus.STATUS_DEFAULT);
                            if (mIsLoadMoreCallBackEnable) {
                                mLoadMoreCallback.onCancel();
                            }
                        }
                    }
                    transContent(-vecVertical + mMoveDistance);
                    if (mNestedScrollingChildHelper.dispatchNestedPreScroll(vecHorizontal, 0,
                            mScrollConsumed, mParentOffsetInWindow)) {
                        consumed[0] += mScrollConsumed[0];
                    }
                    return;
                }
            } else if (mNestedScrollingEnabled && mPendingTouchMove) {
                // With nothing pulled out, while a finger is moving and upward forwarding is on,
                // scrolls toward the content end are offered to ancestors first; other scrolls go
                // to the child untouched.
                if (vecVertical > 0) {
                    if (mNestedScrollingChildHelper.dispatchNestedPreScroll(vecHorizontal,
                            vecVertical, mScrollConsumed, mParentOffsetInWindow)) {
                        consumed[0] += mScrollConsumed[0];
                        consumed[1] += mScrollConsumed[1];
                    }
                }
                return;
            }
        } else {
            // Horizontal mode repeats the same logic on the X axis and offers the vertical
            // component upward.
            if (vecHorizontal > 0 && mMoveDistance > 0) {
                if (vecHorizontal > mMoveDistance) {
                    consumed[0] = (int) (consumed[0] + mMoveDistance);
                    if (canRefresh()) {
                        transHeader(0);
                        setStatus(LayoutStatus.STATUS_DEFAULT);
                        mRefreshCallback.onCancel();
                    }

                    float remaining = vecHorizontal - mMoveDistance;
                    // reset widget position
                    transContent(0);
                    if (mNestedScrollingChildHelper.dispatchNestedPreScroll(
                            (int) remaining, vecVertical, mScrollConsumed, mParentOffsetInWindow)) {
                        consumed[0] += mScrollConsumed[0];
                        consumed[1] += mScrollConsumed[1];
                    }
                    return;
                } else {
                    consumed[0] += vecHorizontal;
                    if (canRefresh()) {
                        transHeader(-vecHorizontal + mMoveDistance);
                        if ((-vecHorizontal + mMoveDistance) > mRefreshHeaderMaxOffset) {
                            setStatus(LayoutStatus.STATUS_RELEASE_TO_REFRESH);
                        } else if ((-vecHorizontal + mMoveDistance) > 0) {
                            setStatus(LayoutStatus.STATUS_SWIPING_TO_REFRESH);
                        } else {
                            setStatus(LayoutStatus.STATUS_DEFAULT);
                            mRefreshCallback.onCancel();
                        }
                    }
                    transContent(-vecHorizontal + mMoveDistance);
                    if (mNestedScrollingChildHelper.dispatchNestedPreScroll(0, vecVertical, mScrollConsumed, mParentOffsetInWindow)) {
                        consumed[1] += mScrollConsumed[1];
                    }
                    return;
                }
            } else if (vecHorizontal < 0 && mMoveDistance < 0) {
                if (vecHorizontal < mMoveDistance) {
                    consumed[0] = (int) (consumed[0] + mMoveDistance);
                    if (canLoadMore()) {
                        transFooter(0);
                        setStatus(LayoutStatus.STATUS_DEFAULT);
                        if (mIsLoadMoreCallBackEnable) {
                            mLoadMoreCallback.onCancel();
                        }
                    }
                    float remaining = vecHorizontal - mMoveDistance;
                    // reset widget position
                    transContent(0);
                    if (mNestedScrollingChildHelper.dispatchNestedPreScroll(
                            (int) remaining, vecVertical, mScrollConsumed, null)) {
                        consumed[0] += mScrollConsumed[0];
                        consumed[1] += mScrollConsumed[1];
                    }
                    return;
                } else {
                    consumed[0] += vecHorizontal;
                    if (canLoadMore()) {
                        transFooter(-vecHorizontal + mMoveDistance);
                        if (mIsAutoLoadMore && isStatusLoadingMore()) {
                            LogUtils2.debug(mLogTag, "onPreScroll mStatus:" + mStatus
                                    + ", AutoLoadMore not change status");
                        } else if ((-vecHorizontal + mMoveDistance) < mLoadMoreFooterMaxOffset) {
                            setStatus(LayoutStatus.STATUS_RELEASE_TO_LOAD_MORE);
                        } else if ((-vecHorizontal + mMoveDistance) < 0) {
                            setStatus(LayoutStatus.STATUS_SWIPING_TO_LOAD_MORE);
                        } else {
                            setStatus(LayoutStatus.STATUS_DEFAULT);
                            if (mIsLoadMoreCallBackEnable) {
                                mLoadMoreCallback.onCancel();
                            }
                        }
                    }
                    transContent(-vecHorizontal + mMoveDistance);
                    if (mNestedScrollingChildHelper.dispatchNestedPreScroll(0, vecVertical, mScrollConsumed, null)) {
                        consumed[1] += mScrollConsumed[1];
                    }
                    return;
                }
            } else if (mNestedScrollingEnabled && mPendingTouchMove) {
                if (vecHorizontal > 0) {
                    if (mNestedScrollingChildHelper.dispatchNestedPreScroll(vecHorizontal,
                            vecVertical, mScrollConsumed, null)) {
                        consumed[0] += mScrollConsumed[0];
                        consumed[1] += mScrollConsumed[1];
                    }
                }
                return;
            }
        }
    }
}
