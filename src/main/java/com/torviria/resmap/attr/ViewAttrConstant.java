package com.torviria.resmap.attr;

public abstract class ViewAttrConstant {
    // An attribute with a recorded resource that follows configuration changes.
    public static final int MODE_ACTIVE = 1;
    // Whether the global theme was on at the last ui-mode check (BaseViewAttr.Config).
    public static boolean isGlobalTheme = false;

    public static boolean isActive(int mode) {
        return mode == MODE_ACTIVE;
    }
}
