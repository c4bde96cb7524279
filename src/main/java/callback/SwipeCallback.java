package callback;

/**
 * Steps of a pull on a refresh header or load-more footer, in the order the layout reports them.
 */
public interface SwipeCallback {
    void onPrepare();

    void onMove(int distances, boolean isOverScroll, boolean isFinish, boolean automatic);

    void onComplete();

    void onReset();

    void onCancel();
}
