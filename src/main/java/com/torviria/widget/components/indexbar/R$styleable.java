/*
 * Groups attribute identifiers into arrays for reading a view's styled attributes, with index
 * constants giving each attribute's position in its array.
 */
package com.torviria.widget.components.indexbar;

public final class R$styleable {
    public static final int VTheme_toastTextStyle = 0;
    public static final int VTheme_vActionButtonStyle = 1;
    public static final int VTheme_vToolBarEditButtonStyle = 2;
    public static final int VTheme_vToolBarEditCenterTitleStyle = 3;
    public static final int VTheme_vToolbarNavigationButtonStyle = 4;
    public static final int VTheme_vToolbarStyle = 5;
    public static final int VThumbSelector_autoSwitchHeight = 0;
    public static final int VThumbSelector_thumbSelectorActiveColor = 1;
    public static final int VThumbSelector_thumbSelectorActiveHeight = 2;
    public static final int VThumbSelector_thumbSelectorActiveRadius = 3;
    public static final int VThumbSelector_thumbSelectorActiveWidth = 4;
    public static final int VThumbSelector_thumbSelectorFollowColor = 5;
    public static final int VThumbSelector_thumbSelectorFollowRadius = 6;
    public static final int VThumbSelector_thumbSelectorTextColor = 7;
    public static final int VThumbSelector_thumbSelectorTextSize = 8;
    /**
     * The first entry equals R$attr.toastTextStyle, matching VTheme_toastTextStyle = 0.
     */
    public static final int[] VTheme = {
        0x7f03023d,
        0x7f03024d,
        0x7f030273,
        0x7f030274,
        0x7f030275,
        0x7f030276
    };
    /**
     * Entries follow the R$attr values in the order of the VThumbSelector_ index constants, so
     * index 1 reads thumbSelectorActiveColor and index 8 reads thumbSelectorTextSize; reordering
     * either side breaks the mapping.
     */
    public static final int[] VThumbSelector = {
        0x7f030046,
        0x7f030222,
        0x7f030223,
        0x7f030224,
        0x7f030225,
        0x7f030226,
        0x7f030227,
        0x7f030228,
        0x7f030229
    };

    private R$styleable() {
    }
}
