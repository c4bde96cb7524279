package alertdialog;

import android.view.MotionEvent;
import android.view.ViewGroup;

/** Scroll bar helper of a dialog's scroll container; the scroll bar is made by the subclass. */
public abstract class ScrollHelperBase {
    public Object scrollView;

    public ScrollHelperBase(ViewGroup viewGroup) {
        scrollView = createScrollView(viewGroup);
    }

    public abstract Object getScrollView();

    public abstract Object createScrollView(ViewGroup viewGroup);

    public abstract void release();

    public abstract void setScrollProgress(float percent);

    public abstract boolean onTouchEvent(MotionEvent event);

    public abstract void stopScroll();

    public abstract void onScrollChanged(int l, int t, int oldl, int oldt);

    public abstract void setScrollEnabled(boolean enabled);
}
