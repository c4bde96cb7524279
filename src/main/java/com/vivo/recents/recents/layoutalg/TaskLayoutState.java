/*
 * Packs the recents layout configuration into one int of bit flags. Display rotation uses bits
 * 0-1, grid bit 2, vertical orientation bit 3, right-to-left bit 4, multi-window bit 5, landscape
 * activity bit 6 and stack mode bit 7. Getters read a field by masking, setters rewrite only that
 * field's bits through setFlag, and the boolean setters return this for chaining. equals and
 * hashCode use the whole int, which TaskLayoutKey relies on.
 */
package com.vivo.recents.recents.layoutalg;

import java.util.Objects;

public class TaskLayoutState {
    private static final String TAG = "TaskLayoutState";
    private static final boolean DEBUG = false;

    // Display rotation uses the Surface.ROTATION_* values.
    private static final int DISPLAY_ROTATION_MASK = 3;

    /**
     * Page and grid share bit 2, so LAYOUT_MODE_GRID equals its mask. Stack uses bit 7, which
     * takes priority when the mode is read.
     */
    public static final int LAYOUT_MODE_PAGE = 0;
    public static final int LAYOUT_MODE_GRID = 1 << 2;
    public static final int LAYOUT_MODE_MASK = 1 << 2;
    public static final int LAYOUT_MODE_STACK = 1 << 7;
    public static final int LAYOUT_MODE_STACK_MASK = 1 << 7;

    public static final int LAYOUT_ORIENTATION_HORIZONTAL = 0;
    public static final int LAYOUT_ORIENTATION_VERTICAL = 1 << 3; //  0x00000008
    public static final int LAYOUT_ORIENTATION_MASK = 1 << 3;

    public static final int LAYOUT_DIR_LTR = 0;
    public static final int LAYOUT_DIR_RTL = 1 << 4; //  0x00000010
    public static final int LAYOUT_DIR_MASK = 1 << 4; //  0x00000010

    public static final int WINDOW_FULL = 0;
    public static final int WINDOW_MODE_MULTI = 1 << 5; //  0x00000020
    public static final int WINDOW_MODE_MASK = 1 << 5; //  0x00000020

    public static final int ACTIVITY_ORIENTATION_PORTRAIT = 0;
    public static final int ACTIVITY_ORIENTATION_LANDSCAPE = 1 << 6; //  0x00000040
    public static final int ACTIVITY_ORIENTATION_MASK = 1 << 6; //  0x00000040

    private int mLayoutFlags;

    /**
     * Copies every flag, so the new state is independent of other.
     */
    public TaskLayoutState(TaskLayoutState other) {
        mLayoutFlags = other.mLayoutFlags;
    }

    public TaskLayoutState() {
    }

    /**
     * Clears the mask bits, ORs in the flag limited to the mask, and reports whether any bit
     * changed. Example: flags 0x08 with setFlag(0x20, 0x20) become 0x28 and return true; bits of
     * flag outside the mask are dropped.
     */
    private boolean setFlag(int flag, int mask) {
        final int oldFlags = mLayoutFlags;
        final int newFlags = mLayoutFlags & ~mask | (flag & mask);
        mLayoutFlags = newFlags;
        return (newFlags ^ oldFlags) != 0;
    }

    public void copy(TaskLayoutState from) {
        mLayoutFlags = from.mLayoutFlags;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (obj == null || getClass() != obj.getClass()) return false;
        TaskLayoutState that = (TaskLayoutState) obj;
        return mLayoutFlags != that.mLayoutFlags ? false : true;
    }

    public int getActivityOrientation() {
        return mLayoutFlags & ACTIVITY_ORIENTATION_MASK;
    }

    public int getDisplayRotation() {
        return mLayoutFlags & DISPLAY_ROTATION_MASK;
    }

    public int getLayoutDir() {
        return mLayoutFlags & LAYOUT_DIR_MASK;
    }

    public int getLayoutFlags() {
        return mLayoutFlags;
    }

    /**
     * A set stack bit wins over the grid bit, so flags 0x84 read as LAYOUT_MODE_STACK; page or
     * grid shows only when the stack bit is clear.
     */
    public int getLayoutMode() {
        if ((mLayoutFlags & LAYOUT_MODE_STACK_MASK) == LAYOUT_MODE_STACK) return LAYOUT_MODE_STACK;
        return mLayoutFlags & LAYOUT_MODE_MASK;
    }

    public int getLayoutOrientation() {
        return mLayoutFlags & LAYOUT_ORIENTATION_MASK;
    }

    public int getWindowMode() {
        return mLayoutFlags & WINDOW_MODE_MASK;
    }

    @Override
    public int hashCode() {
        return Objects.hash(mLayoutFlags);
    }

    public boolean isActivityPortrait() {
        return getActivityOrientation() == ACTIVITY_ORIENTATION_PORTRAIT;
    }

    /**
     * Compares rotation, layout orientation, activity orientation and window mode only. Unlike
     * equals, a change of layout mode or direction alone returns false.
     */
    public boolean isLayoutChanged(TaskLayoutState state) {
        if (getDisplayRotation() != state.getDisplayRotation()) return true;
        if (getLayoutOrientation() != state.getLayoutOrientation()) return true;
        if (getActivityOrientation() != state.getActivityOrientation()) return true;
        if (getWindowMode() != state.getWindowMode()) return true;
        return false;
    }

    public boolean isLayoutGrid() {
        return getLayoutMode() == LAYOUT_MODE_GRID;
    }

    public boolean isLayoutHorizontal() {
        return getLayoutOrientation() == LAYOUT_ORIENTATION_HORIZONTAL;
    }

    /**
     * Because getLayoutMode returns STACK whenever bit 7 is set, a stack state is never page, even
     * when bit 2 is clear.
     */
    public boolean isLayoutPage() {
        return getLayoutMode() == LAYOUT_MODE_PAGE;
    }

    public boolean isLayoutStack() {
        return getLayoutMode() == LAYOUT_MODE_STACK;
    }

    public boolean isMultiWindow() {
        return getWindowMode() == WINDOW_MODE_MULTI;
    }

    public boolean isRtl() {
        return getLayoutDir() == LAYOUT_DIR_RTL;
    }

    /**
     * Returns the raw bits under maskFlag, so several fields can be compared at once against a
     * combined constant.
     */
    public int mask(int maskFlag) {
        return mLayoutFlags & maskFlag;
    }

    public void setActivityOrientation(int flag) {
        setFlag(flag, ACTIVITY_ORIENTATION_MASK);
    }

    /**
     * The setter is called only when the value differs, and this is returned so calls can be
     * chained.
     */
    public TaskLayoutState setActivityPortrait(boolean portrait) {
        if (portrait != isActivityPortrait()) {
            setActivityOrientation(portrait
                    ? ACTIVITY_ORIENTATION_PORTRAIT
                    : ACTIVITY_ORIENTATION_LANDSCAPE);
        }
        return this;
    }

    /**
     * Only the two low bits are kept, matching the Surface.ROTATION_* values 0 to 3. A value of 4
     * would be stored as 0 without touching other flags.
     */
    public TaskLayoutState setDisplayRotation(int flagRotation) {
        setFlag(flagRotation, DISPLAY_ROTATION_MASK);
        return this;
    }

    public void setLayoutDir(int flag) {
        setFlag(flag, LAYOUT_DIR_MASK);
    }

    public TaskLayoutState setLayoutHorizontal(boolean horizontal) {
        if (horizontal != isLayoutHorizontal()) {
            setLayoutOrientation(horizontal
                    ? LAYOUT_ORIENTATION_HORIZONTAL
                    : LAYOUT_ORIENTATION_VERTICAL);
        }
        return this;
    }

    /**
     * Setting STACK touches only bit 7 and keeps the page or grid bit, while PAGE or GRID clears
     * bit 7 as well. Example: 0x04 becomes 0x84 with STACK, and setting PAGE on that gives 0x00.
     */
    public void setLayoutMode(int flag) {
        int LAYOUT_MODE_MASK_ALL = flag == LAYOUT_MODE_STACK
                ? LAYOUT_MODE_STACK_MASK
                : LAYOUT_MODE_MASK | LAYOUT_MODE_STACK_MASK;
        setFlag(flag, LAYOUT_MODE_MASK_ALL);
    }

    public void setLayoutOrientation(int flag) {
        setFlag(flag, LAYOUT_ORIENTATION_MASK);
    }

    public TaskLayoutState setLayoutPage(boolean page) {
        if (page != isLayoutPage()) {
            setLayoutMode(page
                    ? LAYOUT_MODE_PAGE
                    : LAYOUT_MODE_GRID);
        }
        return this;
    }

    public TaskLayoutState setMultiWindow(boolean multi) {
        if (multi != isMultiWindow()) {
            setWindowMode(multi
                    ? WINDOW_MODE_MULTI
                    : WINDOW_FULL);
        }
        return this;
    }

    public TaskLayoutState setRtl(boolean rtl) {
        if (rtl != isRtl()) {
            setLayoutDir(rtl
                    ? LAYOUT_DIR_RTL
                    : LAYOUT_DIR_LTR);
        }
        return this;
    }

    public void setWindowMode(int mode) {
        setFlag(mode, WINDOW_MODE_MASK);
    }

    @Override
    public String toString() {
        // Prints the rotation, then one letter each for mode, orientation, direction, window mode
        // and activity orientation, with a dot for a direction or window flag that is off.
        // Example: flags 0x4D print as LayoutState{1GV..L}.
        StringBuilder sb = new StringBuilder();
        String layoutMode =
                (mLayoutFlags & LAYOUT_MODE_STACK_MASK) == LAYOUT_MODE_STACK
                        ? "S"
                        :
                        (mLayoutFlags & LAYOUT_MODE_MASK) == LAYOUT_MODE_PAGE
                                ? "P"
                                : "G";
        String layoutOrientation =
                (mLayoutFlags & LAYOUT_ORIENTATION_MASK) == LAYOUT_ORIENTATION_HORIZONTAL
                        ? "H" : "V";
        String rtl = (mLayoutFlags & LAYOUT_DIR_MASK) == LAYOUT_DIR_RTL ? "R" : ".";
        String multiWindow = (mLayoutFlags & WINDOW_MODE_MASK) == WINDOW_MODE_MULTI ? "M" : ".";
        String portrait =
                (mLayoutFlags & ACTIVITY_ORIENTATION_MASK) ==
                        ACTIVITY_ORIENTATION_LANDSCAPE
                        ? "L" : "P";
        return sb.append("LayoutState")
                .append("{")
                .append(mLayoutFlags & DISPLAY_ROTATION_MASK)
                .append(layoutMode)
                .append(layoutOrientation)
                .append(rtl)
                .append(multiWindow)
                .append(portrait)
                .append("}")
                .toString();
    }
}
