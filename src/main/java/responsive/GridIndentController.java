package responsive;

/** Settings of the grid indent that a view applies as side padding or margins. */
public interface GridIndentController {
    int getCustomDefaultIndent();

    void setCustomDefaultIndent(int customDefaultIndent);

    int getFoldPageMargin();

    void setFoldPageMargin(int margin);

    int getGridIndent();

    void setGridIndent(boolean isGridIndent);

    int getIndentType();

    void setIndentType(int indentType);

    int getOffset();

    void setOffset(int offset);

    boolean isSystemIndentSupport();

    void resetIndent();

    void setCardStyle(boolean cardStyle);

    void setLeftSplitScreen(boolean leftSplitScreen);

    void setSplitScreen(boolean splitScreen);

    void setGridIndentListener(GridIndentListener listener);
}
