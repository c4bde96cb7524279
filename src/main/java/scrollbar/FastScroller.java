/*
 * The host supplies scroll metrics and the overlay that holds the thumb and popup. Scrolling,
 * padding, inset and flag changes all end in layoutThumb, which rebuilds the thumb's bounds and
 * alpha from the current metrics. mShown and mDragging control visibility and touch handling. When
 * auto hide is on, a posted mHide runnable clears mShown after HIDE_DELAY.
 */
package scrollbar;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroupOverlay;

import com.torviria.widget.scrollbar.R$dimen;
import com.torviria.widget.scrollbar.R$drawable;
import com.torviria.widget.scrollbar.VFastListView;

/**
 * Vertical scroll thumb drawn in the overlay of a scrolling view. The thumb's length is the
 * visible share of the content (at least the activated length) and its top moves along the track
 * in proportion to the scroll offset; over-scroll shortens it against the edge it is pulled from.
 * With fast scroll enabled the thumb can be dragged to scroll, showing a popup with the host's
 * description. With auto hide it fades out a while after the last scroll.
 */
public class FastScroller {
    /** The scrolling view as the scroller sees it. */
    public interface Host {
        int getDefaultSize();

        int getVerticalScrollOffset();

        int getVerticalScrollExtent();

        int getVerticalScrollRange();

        int getHorizontalScrollOffset();

        int getHorizontalScrollExtent();

        int getHorizontalScrollRange();

        ViewGroupOverlay getOverlay();

        void scrollBy(int x, int y);

        void post(Runnable action);

        void setScrollListener(ScrollListener listener);

        CharSequence getDescription();
    }

    /**
     * Milliseconds between the last show() and the automatic hide.
     */
    private static final long HIDE_DELAY = 1500;

    private final ViewGroup mView;
    private final Host mHost;
    private final Rect mPadding;
    private final Rect mInsets = new Rect();
    /**
     * Mutated in the constructor, so its alpha, tint and bounds belong to this scroller alone.
     */
    final Drawable mThumb;
    private final int mMinLength, mTouchTarget;
    private FastScrollPopupView mPopup;
    private boolean mScrollBarEnabled = true, mFastScrollEnabled, mTextPopupEnabled, mScrollEnabled;
    private boolean mAutoHide, mVisibleOnDrag, mShown, mDragging;
    private float mOverScroll;
    /**
     * mLastOffset stays -1 until the first update, so the first reading never counts as a scroll;
     * mDragOffset is the touch y minus the thumb top when a drag starts.
     */
    private int mLastOffset = -1, mDragOffset, mPopupDelta;
    private final Runnable mHide = () -> setShown(false);

    FastScroller(ViewGroup view, Host host, Rect padding) {
        mView = view;
        mHost = host;
        // Copied, so later setScrollbarPadding calls change only this scroller's rect.
        mPadding = new Rect(padding);
        Context context = view.getContext();
        mThumb = context.getDrawable(R$drawable.torviria_scrollbar_handle_vertical_rom13_0).mutate();
        mMinLength = context.getResources().getDimensionPixelSize(R$dimen.vfastscroll_thumbview_activated_length);
        mTouchTarget = context.getResources().getDimensionPixelSize(R$dimen.vfastscroll_min_touch_target_size);
        // The thumb starts invisible; layoutThumb sets alpha 255 only once it is both visible and
        // shown.
        mThumb.setAlpha(0);
        host.getOverlay().add(mThumb);
        // Each scroll reported by the host runs update, which re-reads the offset and lays the
        // thumb out again.
        host.setScrollListener(this::update);
    }

    public int getPaddingTop() {
        return mPadding.top;
    }

    public int getPaddingBottom() {
        return mPadding.bottom;
    }

    public int getTopInset() {
        return mInsets.top;
    }

    private int trackTop() {
        return mPadding.top + mInsets.top;
    }

    private int trackBottom() {
        // A non-positive default size falls back to the view's measured height.
        int size = mHost.getDefaultSize() > 0 ? mHost.getDefaultSize() : mView.getHeight();
        return size - mPadding.bottom - mInsets.bottom;
    }

    /** Re-reads the scroll position; a changed offset shows the thumb if it shows on drag. */
    public void update() {
        mOverScroll = 0;
        int offset = mHost.getVerticalScrollOffset();
        // Shows the thumb only on a real change of offset after a first reading, and only when
        // visible-on-drag is set.
        if (offset != mLastOffset && mLastOffset != -1 && mVisibleOnDrag) {
            show();
        }
        mLastOffset = offset;
        layoutThumb();
    }

    public void onScrollChanged(int top, int oldTop) {
        update();
    }

    /** Over-scroll by offset px: positive at the top, negative at the bottom. */
    public void onScrollOffsetChanged(float offset) {
        mOverScroll = offset;
        layoutThumb();
    }

    private void layoutThumb() {
        int range = mHost.getVerticalScrollRange(), extent = mHost.getVerticalScrollExtent();
        int track = trackBottom() - trackTop(), width = mThumb.getIntrinsicWidth();
        // The thumb is needed only when content is longer than the viewport and the track has
        // room; this also keeps range - extent above zero for the division below.
        boolean visible = (mScrollBarEnabled || mFastScrollEnabled) && range > extent && track > 0;
        mThumb.setAlpha(visible && mShown ? 255 : 0);
        if (!visible) {
            mView.invalidate();
            return;
        }
        // Visible share of the track, clamped between mMinLength and the track length; for example
        // track 1000, extent 500, range 2000 gives 250. The long cast keeps track * extent from
        // overflowing int.
        int length = Math.min(track, Math.max(mMinLength, (int) ((long) track * extent / range)));
        // Over-scroll shrinks the thumb by its size but never below the thumb's width.
        length = Math.max(width, length - (int) Math.abs(mOverScroll));
        int top;
        // While over-scrolled, the shortened thumb is pinned to the edge being pulled instead of
        // following the offset.
        if (mOverScroll > 0) {
            top = trackTop();
        } else if (mOverScroll < 0) {
            top = trackBottom() - length;
        } else {
            int offset = Math.max(0, Math.min(range - extent, mHost.getVerticalScrollOffset()));
            // Proportional position: track 1000, length 250, offset 750 of a 1500 range puts the
            // top 375 px below trackTop.
            top = trackTop() + (int) ((long) (track - length) * offset / (range - extent));
        }
        boolean rtl = mView.getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;
        // In right-to-left layouts the thumb sits at the left edge, inside padding and insets.
        int left = rtl ? mPadding.left + mInsets.left : mView.getWidth() - mPadding.right - mInsets.right - width;
        // The overlay scrolls with the content, so the thumb is placed in scrolled coordinates.
        mThumb.setBounds(left + mView.getScrollX(), top + mView.getScrollY(),
                left + width + mView.getScrollX(), top + length + mView.getScrollY());
        mView.invalidate();
    }

    private void show() {
        setShown(true);
        if (mAutoHide && !mDragging) {
            // Removing first leaves only one pending hide, so each show restarts the full delay.
            mView.removeCallbacks(mHide);
            mView.postDelayed(mHide, HIDE_DELAY);
        }
    }

    private void setShown(boolean shown) {
        mShown = shown;
        layoutThumb();
    }

    public boolean onTouchEvent(MotionEvent event) {
        // Touches go to the scroller only while fast scroll and scrolling are enabled and the
        // thumb is showing.
        if (!mFastScrollEnabled || !mScrollEnabled || !mShown) {
            return false;
        }
        Rect thumb = new Rect(mThumb.getBounds());
        // Brings the thumb bounds back from scrolled overlay coordinates to the view coordinates
        // of the event.
        thumb.offset(-mView.getScrollX(), -mView.getScrollY());
        int y = (int) event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Grows the hit area to mTouchTarget around a smaller thumb; a 12 px wide thumb
                // with a 48 px target accepts 18 px on each side.
                int slopX = Math.max(0, mTouchTarget - thumb.width()) / 2;
                int slopY = Math.max(0, mTouchTarget - thumb.height()) / 2;
                if (event.getX() < thumb.left - slopX || event.getX() > thumb.right + slopX
                        || y < thumb.top - slopY || y > thumb.bottom + slopY) {
                    return false;
                }
                mDragging = true;
                // Holding the grab point keeps the thumb from jumping so its top snaps to the
                // finger.
                mDragOffset = y - thumb.top;
                mView.removeCallbacks(mHide);
                if (mView.getParent() != null) {
                    // Stops the parent from taking over the gesture while the thumb is being
                    // dragged.
                    mView.getParent().requestDisallowInterceptTouchEvent(true);
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!mDragging) {
                    return false;
                }
                int range = mHost.getVerticalScrollRange() - mHost.getVerticalScrollExtent();
                int free = trackBottom() - trackTop() - thumb.height();
                // Thumb top wanted relative to trackTop, clamped to the free track so it stays
                // inside the track.
                int top = Math.max(0, Math.min(free, y - mDragOffset - trackTop()));
                if (mView instanceof VFastListView) {
                    ((VFastListView) mView).scrollToOffsetY(top, y);
                } else if (free > 0) {
                    // Maps the thumb position back to a scroll offset and scrolls by the
                    // difference: top 375 of free 750 over range 1500 targets offset 750. The free
                    // > 0 check avoids dividing by zero.
                    mHost.scrollBy(0, (int) ((long) top * range / free) - mHost.getVerticalScrollOffset());
                }
                update();
                showPopup(thumb);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (!mDragging) {
                    return false;
                }
                stopScroll();
                return true;
            default:
                // Other actions, such as extra pointers, are consumed only during a drag.
                return mDragging;
        }
    }

    private void showPopup(Rect thumb) {
        CharSequence text = mHost.getDescription();
        if (!mTextPopupEnabled || text == null) {
            return;
        }
        if (mPopup == null) {
            // Created on the first drag that has a description; it starts shifted by mPopupDelta
            // and slides to 0.
            mPopup = new FastScrollPopupView(mView.getContext(), mView.getContext(), 2);
            mPopup.setTranslationX(mPopupDelta);
            mHost.getOverlay().add(mPopup);
            mPopup.animate().translationX(0);
        }
        mPopup.setText(text);
        mPopup.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        int right = thumb.left - mView.getResources().getDimensionPixelSize(R$dimen.vfastscroll_popupview_margin_end);
        // The popup is vertically centred on the thumb and ends a margin to its left, in scrolled
        // overlay coordinates like the thumb.
        int top = thumb.centerY() - mPopup.getMeasuredHeight() / 2 + mView.getScrollY();
        mPopup.layout(right - mPopup.getMeasuredWidth() + mView.getScrollX(), top,
                right + mView.getScrollX(), top + mPopup.getMeasuredHeight());
    }

    /** Ends a drag of the thumb: the popup goes and auto hide starts counting. */
    public void stopScroll() {
        // Cleared before show(), because show() does not start the hide timer while dragging.
        mDragging = false;
        if (mPopup != null) {
            mHost.getOverlay().remove(mPopup);
            mPopup = null;
        }
        show();
    }

    /** Scrolls the host to the given share (0..1) of its scroll range. */
    public void setScrollProgress(float progress) {
        int range = mHost.getVerticalScrollRange() - mHost.getVerticalScrollExtent();
        // Scrolls by the difference from the current offset: progress 0.5 of a 1500 range targets
        // 750.
        mHost.scrollBy(0, Math.round(progress * range) - mHost.getVerticalScrollOffset());
        update();
    }

    public void onDetach() {
        mView.removeCallbacks(mHide);
    }

    public void release() {
        onDetach();
        mHost.getOverlay().remove(mThumb);
        if (mPopup != null) {
            mHost.getOverlay().remove(mPopup);
            mPopup = null;
        }
    }

    public void onConfigurationChanged() {
        // Posted so the metrics are read after the host has handled the change.
        mHost.post(this::update);
    }

    public void setInsets(int left, int top, int right, int bottom) {
        mInsets.set(left, top, right, bottom);
        // New insets move the track ends; the thumb is relaid on a posted update.
        mHost.post(this::update);
    }

    /** Space kept free at the start (top) and end (bottom) of the track. */
    public void setScrollbarPadding(int start, int end) {
        mPadding.top = start;
        mPadding.bottom = end;
        update();
    }

    public void setScrollBarColor(int color) {
        mThumb.setTint(color);
        mView.invalidate();
    }

    public void setScrollBarEnabled(boolean enabled) {
        mScrollBarEnabled = enabled;
        layoutThumb();
    }

    public void setFastScrollEnabled(boolean enabled) {
        mFastScrollEnabled = enabled;
        layoutThumb();
    }

    public void setScrollBarShow(boolean show) {
        if (show) {
            show();
        } else {
            setShown(false);
        }
    }

    public void setFastScrollShow(boolean show) {
        setScrollBarShow(show);
    }

    public void setTextPopupViewEnabled(boolean enabled) {
        mTextPopupEnabled = enabled;
    }

    /** Distance the popup slides in from when it appears. */
    public void setPopupAnimationDelta(int delta) {
        mPopupDelta = delta;
    }

    public void setScrollEnabled(boolean enabled) {
        mScrollEnabled = enabled;
    }

    public void setVisibleOnDrag(boolean visibleOnDrag) {
        mVisibleOnDrag = visibleOnDrag;
    }

    /** Without auto hide the thumb stays shown until setScrollBarShow(false). */
    public void setAutoHide(boolean autoHide) {
        mAutoHide = autoHide;
        // Turning auto hide off cancels any pending hide and shows the thumb at once.
        if (!autoHide) {
            mView.removeCallbacks(mHide);
            setShown(true);
        }
    }
}
