package callback;

/** Listener type of the load-more side (the layout keeps none and hands out null). */
public interface OnLoadMoreListener {
}
