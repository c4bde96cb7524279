package responsive;

/**
 * The device and window a layout is made for. deviceType: 1 phone, 2 pad, 4 foldable folded, 8
 * foldable unfolded. windowStatus: 1 portrait, 16 landscape (the 0xF0 bits mark landscape), 256 in
 * multi-window.
 */
public class ResponsiveState {
    public int deviceType;
    public int windowStatus;
    private final GridLayoutState mGridLayout;

    public ResponsiveState(int deviceType, int windowStatus, GridLayoutState gridLayout) {
        this.deviceType = deviceType;
        this.windowStatus = windowStatus;
        mGridLayout = gridLayout;
    }

    public GridLayoutState getGridLayout() {
        return mGridLayout;
    }

    @Override
    public String toString() {
        return "ResponsiveState{deviceType=" + deviceType + ", windowStatus=" + windowStatus + "}";
    }
}
