package callback;

/** Listener type of the refresh side (the layout keeps none and hands out null). */
public interface OnRefreshListener {
}
