package callback;

/** Implemented by a view that serves as refresh header; onRelease starts the refresh. */
public interface RefreshTrigger extends SwipeCallback {
    void onRelease();
}
