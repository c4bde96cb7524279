package scrollbar;

/** Told by a FastScroller.Host whenever its content scrolled. */
public interface ScrollListener {
    void onScrollChanged();
}
