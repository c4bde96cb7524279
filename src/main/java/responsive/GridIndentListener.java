package responsive;

/** Listener type of GridIndentController.setGridIndentListener (the delegate keeps none). */
public interface GridIndentListener {
}
