package compat;

/**
 * Marks a list item view of the listitem library.
 */
public interface ListItemInterface {
}
