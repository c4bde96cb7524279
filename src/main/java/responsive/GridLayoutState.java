package responsive;

/**
 * A column grid over the window: gridSize columns separated by gutters, between two side margins
 * (and, in card style, the card spacing inside each margin). Widths are in dp, column widths come
 * out in px.
 */
public class GridLayoutState {
    private final float mDensity;
    private int mGridSize, mGutter, mMargin, mSpacing, mWindowWidth;
    private boolean mCardStyle;

    public GridLayoutState(float density, int windowWidth) {
        mDensity = density;
        mWindowWidth = windowWidth;
        // Columns by window width: 4 below 600 dp, 8 below 840 dp, else 12.
        mGridSize = windowWidth < 600 ? 4 : windowWidth < 840 ? 8 : 12;
        mGutter = 16;
        mMargin = windowWidth < 600 ? 16 : 24;
    }

    /** Width in px of one column when the window is windowWidth dp wide. */
    public int getColumnWidth(int windowWidth) {
        int sides = 2 * (mMargin + (mCardStyle ? mSpacing : 0));
        float columnDp = (float) (windowWidth - sides - (mGridSize - 1) * mGutter) / mGridSize;
        return Math.max(0, Math.round(columnDp * mDensity));
    }

    public int getGridSize() {
        return mGridSize;
    }

    public void setGridSize(int gridSize) {
        mGridSize = gridSize;
    }

    public int getGutter() {
        return mGutter;
    }

    public void setGutter(int gutter) {
        mGutter = gutter;
    }

    public int getMargin() {
        return mMargin;
    }

    public void setMargin(int margin) {
        mMargin = margin;
    }

    public void setSpacing(int spacing) {
        mSpacing = spacing;
    }

    public int getWindowWidth() {
        return mWindowWidth;
    }

    public void setWindowWidth(int windowWidth) {
        mWindowWidth = windowWidth;
    }

    public void setCardStyle(boolean cardStyle) {
        mCardStyle = cardStyle;
    }

    @Override
    public String toString() {
        return "GridLayoutState{gridSize=" + mGridSize + ", margin=" + mMargin + ", gutter=" + mGutter
                + ", windowWidth=" + mWindowWidth + "}";
    }
}
