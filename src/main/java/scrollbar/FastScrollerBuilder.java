/*
 * Collects padding, an optional host and a defaults flag, then builds a FastScroller in one step.
 * Without a host, ViewHost adapts the view: it calls the view's public scroll-metric getters by
 * reflection and uses the view's own overlay, scrolling, posting and tree observer.
 */
package scrollbar;

import android.graphics.Rect;
import android.view.ViewGroup;
import android.view.ViewGroupOverlay;

/**
 * Builds a FastScroller for a scrolling view. Without setHost the view itself is the host: the
 * fast-scroll views publish their scroll metrics as getVerticalScrollOffset() and the like.
 * setDefaults turns on the behaviour of those views: auto hide, show while the content scrolls,
 * and dragging the thumb.
 */
public class FastScrollerBuilder {
    private final ViewGroup mView;
    private final Rect mPadding = new Rect();
    private FastScroller.Host mHost;
    private boolean mDefaults;

    public FastScrollerBuilder(ViewGroup view) {
        mView = view;
    }

    public FastScrollerBuilder setPadding(int left, int top, int right, int bottom) {
        mPadding.set(left, top, right, bottom);
        return this;
    }

    public FastScrollerBuilder setHost(FastScroller.Host host) {
        mHost = host;
        return this;
    }

    public FastScrollerBuilder setDefaults() {
        mDefaults = true;
        return this;
    }

    public FastScroller build() {
        // When no host is set, the view itself is wrapped, so any view with the public metric
        // getters works without its own Host.
        FastScroller scroller = new FastScroller(mView, mHost != null ? mHost : new ViewHost(mView), mPadding);
        if (mDefaults) {
            scroller.setAutoHide(true);
            scroller.setVisibleOnDrag(true);
            // Fast scroll itself is not enabled here; dragging also needs
            // setFastScrollEnabled(true).
            scroller.setScrollEnabled(true);
        }
        return scroller;
    }

    static class ViewHost implements FastScroller.Host {
        private final ViewGroup mView;

        ViewHost(ViewGroup view) {
            mView = view;
        }

        /**
         * Calls the named public no-argument getter on the view; a missing or failing method reads
         * as 0, which leaves the thumb hidden because range does not exceed extent.
         */
        private int metric(String name) {
            try {
                return (Integer) mView.getClass().getMethod(name).invoke(mView);
            } catch (ReflectiveOperationException e) {
                return 0;
            }
        }

        @Override
        public int getDefaultSize() {
            // MATCH_PARENT is negative, so FastScroller's track falls back to the view's height.
            return ViewGroup.LayoutParams.MATCH_PARENT;
        }

        @Override
        public int getVerticalScrollOffset() {
            return metric("getVerticalScrollOffset");
        }

        @Override
        public int getVerticalScrollExtent() {
            return metric("getVerticalScrollExtent");
        }

        @Override
        public int getVerticalScrollRange() {
            return metric("getVerticalScrollRange");
        }

        @Override
        public int getHorizontalScrollOffset() {
            return metric("getHorizontalScrollOffset");
        }

        @Override
        public int getHorizontalScrollExtent() {
            return metric("getHorizontalScrollOExtent");
        }

        @Override
        public int getHorizontalScrollRange() {
            return metric("getHorizontalScrollRange");
        }

        @Override
        public ViewGroupOverlay getOverlay() {
            return mView.getOverlay();
        }

        @Override
        public void scrollBy(int x, int y) {
            mView.scrollBy(x, y);
        }

        @Override
        public void post(Runnable action) {
            mView.post(action);
        }

        @Override
        public void setScrollListener(ScrollListener listener) {
            // The tree observer reports scrolls anywhere in the view's tree, so the scroller may
            // update for scrolls of other views as well.
            mView.getViewTreeObserver().addOnScrollChangedListener(listener::onScrollChanged);
        }

        @Override
        public CharSequence getDescription() {
            return mView.getContentDescription();
        }
    }
}
