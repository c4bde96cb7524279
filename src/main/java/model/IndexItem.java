package model;

import java.util.ArrayList;
import java.util.List;

/**
 * One row of the index bar: a letter, or a placeholder that stands for a group of letters merged
 * into one row (getPlacedContent).
 */
public class IndexItem {
    public final String content;
    public boolean special;
    public boolean placeHolder;
    public List<IndexItem> placedContent = new ArrayList<>();

    public IndexItem(String content, boolean special) {
        this.content = content;
        this.special = special;
    }

    public String getContent() { return content; }
    public boolean isSpecial() { return special; }
    public void setSpecial(boolean special) { this.special = special; }
    public void setPlaceHolder(boolean placeHolder) { this.placeHolder = placeHolder; }
    public List<IndexItem> getPlacedContent() { return placedContent; }

    /**
     * Adds the items; with replace the earlier content goes first. The list is copied.
     */
    public void addPlacedContent(List<IndexItem> items, boolean replace) {
        if (replace) {
            placedContent = new ArrayList<>();
        }
        placedContent.addAll(items);
    }
}
