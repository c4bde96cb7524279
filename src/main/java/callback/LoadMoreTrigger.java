package callback;

/** Implemented by a view that serves as load-more footer; onRelease starts loading. */
public interface LoadMoreTrigger extends SwipeCallback {
    void onRelease();
}
