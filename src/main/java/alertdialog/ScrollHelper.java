/*
 * Adapts a FastScroller scrollbar to ScrollHelperBase for one ViewGroup. createScrollView builds
 * the scroller with a ScrollHelperCallback as host, and each override forwards to it only when
 * scroller is non-null, so a failed build or cast turns every call into a no-op. The callback
 * takes scroll offsets, extents and ranges from the host when it is a VCustomScrollView and
 * reports zero for any other host, and scrolls the host directly when the scroller asks.
 */
package alertdialog;

import android.view.MotionEvent;
import android.view.ViewGroup;
import android.view.ViewGroupOverlay;

import com.torviria.widget.dialog.VCustomScrollView;
import scrollbar.FastScroller;
import scrollbar.FastScrollerBuilder;
import scrollbar.ScrollListener;

public class ScrollHelper extends ScrollHelperBase{
    /**
     * Null when building or casting failed; every forwarding method checks it first.
     */
    public FastScroller scroller=null;
    public ScrollHelper(ViewGroup viewGroup){
        super(viewGroup);
        // Casts the scrollView field inherited from the base class; any throwable is swallowed and
        // leaves scroller null.
        try {
            scroller=(FastScroller) scrollView;
        }catch (Throwable throwable){}
    }

    @Override
    public Object getScrollView(){
        // Returns the cast field, so callers get null rather than an object of another type.
        return scroller;
    }

    @Override
    public Object createScrollView(ViewGroup viewGroup) {
        FastScroller tmpFastScroller = null;
        // Any throwable while building or configuring yields null instead of a half-set-up
        // scroller.
        try {
            tmpFastScroller = new FastScrollerBuilder(viewGroup)
                    .setPadding(0, 0, 0, 0)
                    .setHost(new ScrollHelperCallback(viewGroup))
                    .build();
            // Auto-hide off, scrolling on and visible-on-drag off.
            tmpFastScroller.setAutoHide(false);
            tmpFastScroller.setScrollEnabled(true);
            tmpFastScroller.setVisibleOnDrag(false);
        } catch (Throwable e) {
            tmpFastScroller = null;
        }
        return tmpFastScroller;
    }

    @Override
    public void release(){
        if(scroller!=null){
            scroller.release();
        }
    }

    @Override
    public void setScrollProgress(float percent){
        if(scroller!=null){
            scroller.setScrollProgress(percent);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event){
        // Reports false when there is no scroller, so the caller handles the event itself.
        boolean handle=false;
        if(scroller!=null){
            handle=scroller.onTouchEvent(event);
        }
        return handle;
    }

    @Override
    public void stopScroll(){
        if(scroller!=null){
            scroller.stopScroll();
        }
    }

    @Override
    public void onScrollChanged(final int l, final int t, final int oldl, final int oldt){
        if(scroller!=null){
            scroller.onScrollChanged(t,oldt);
        }
    }

    @Override
    public void setScrollEnabled(boolean enabled) {
        if(scroller!=null){
            scroller.setScrollEnabled(enabled);
        }
    }

    public static class ScrollHelperCallback implements FastScroller.Host {

        private final ViewGroup host;

        public ScrollHelperCallback(ViewGroup viewGroup){
            host=viewGroup;
        }
        @Override
        public int getDefaultSize() {
            // MATCH_PARENT, i.e. -1, as the default size.
            return ViewGroup.LayoutParams.MATCH_PARENT;
        }

        @Override
        public int getVerticalScrollOffset() {
            // Each metric falls back to zero when the host is not a VCustomScrollView.
            int rtn = 0;
            if(host instanceof VCustomScrollView){
                rtn = ((VCustomScrollView)host).getVerticalScrollOffset();
            }
            return rtn;
        }

        @Override
        public int getVerticalScrollExtent() {
            int rtn = 0;
            if(host instanceof VCustomScrollView){
                rtn = ((VCustomScrollView)host).getVerticalScrollExtent();
            }
            return rtn;
        }

        @Override
        public int getHorizontalScrollOffset() {
            int rtn = 0;
            if(host instanceof VCustomScrollView){
                rtn = ((VCustomScrollView)host).getHorizontalScrollOffset();
            }
            return rtn;
        }

        @Override
        public int getHorizontalScrollExtent() {
            int rtn = 0;
            if(host instanceof VCustomScrollView){
                rtn = ((VCustomScrollView)host).getHorizontalScrollOExtent();
            }
            return rtn;
        }

        @Override
        public ViewGroupOverlay getOverlay() {
            return host.getOverlay();
        }

        @Override
        public void scrollBy(int x, int y) {
            // Moves the host itself, so dragging the scroller scrolls the content.
            host.scrollBy(x, y);
        }

        @Override
        public void post(Runnable action) {

        }

        @Override
        public void setScrollListener(ScrollListener listener) {

        }

        @Override
        public int getVerticalScrollRange() {
            int rtn = 0;
            if(host instanceof VCustomScrollView){
                rtn = ((VCustomScrollView)host).getVerticalScrollRange();
            }
            return rtn;
        }

        @Override
        public int getHorizontalScrollRange() {
            int rtn = 0;
            if(host instanceof VCustomScrollView){
                rtn = ((VCustomScrollView)host).getHorizontalScrollRange();
            }
            return rtn;
        }

        @Override
        public CharSequence getDescription() {
            return null;
        }
    }
}
