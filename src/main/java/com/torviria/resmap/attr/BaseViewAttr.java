/*
 * Per-view record of the resource ids behind its background, size, minimum size, margins and
 * paddings, with an int mode for each group and the last configuration it saw. Each mode is
 * compared with ViewAttrConstant.MODE_ACTIVE (1); the default of 0 means inactive. Setters record
 * an id and mark its group active, and Config's texts let a caller tell whether the screen or ui
 * mode changed since the last check.
 */
package com.torviria.resmap.attr;

import android.content.res.Configuration;
import android.view.View;

import com.torviria.core.utils.ColorUtils2;

/**
 * The resource ids recorded for one view (0: none) and whether each group follows configuration
 * changes; recording a resource makes its group active.
 */
public class BaseViewAttr {
    public final Config config = new Config();
    public int background;
    /**
     * Kept apart from background; it has no setter here, so setBackground leaves it unchanged.
     */
    public int globalBackground;
    public int width;
    public int height;
    public int minWidth;
    public int minHeight;
    public final ParserUtil.EdgeParam margins = new ParserUtil.EdgeParam();
    public final ParserUtil.EdgeParam paddings = new ParserUtil.EdgeParam();
    /**
     * Setting background through setBackground is the only step here that turns this mode on.
     */
    public int backgroundActiveMode;
    public int sizeActiveMode;
    public int marginActiveMode;
    public int paddingActiveMode;

    public Config getConfig() { return config; }
    public int getBackground() { return background; }
    public int getGlobalBackground() { return globalBackground; }
    public int getWidth() { return width; }
    public int getHeight() { return height; }
    public int getMinWidth() { return minWidth; }
    public int getMinHeight() { return minHeight; }
    public ParserUtil.EdgeParam getMargins() { return margins; }
    public ParserUtil.EdgeParam getPaddings() { return paddings; }
    public int getBackgroundActiveMode() { return backgroundActiveMode; }
    public int getSizeActiveMode() { return sizeActiveMode; }
    public int getMarginActiveMode() { return marginActiveMode; }
    public int getPaddingActiveMode() { return paddingActiveMode; }

    public void setBackground(int resId) {
        background = resId;
        backgroundActiveMode = ViewAttrConstant.MODE_ACTIVE;
    }

    /**
     * The last screen and ui-mode state seen for the view, as text that changes with them.
     */
    public static class Config {
        public String screen;
        public String uiMode;

        public String getScreen() { return screen; }
        public void setScreen(String screen) { this.screen = screen; }
        public String getUiMode() { return uiMode; }
        public void setUiMode(String uiMode) { this.uiMode = uiMode; }

        public static String getScreenInfo(View view) {
            Configuration c = view.getResources().getConfiguration();
            // For example "360x780/360/480/1/1.0": a portrait phone at 480dpi with font scale 1.
            // Any change in size, density, orientation or font scale gives a different string.
            return c.screenWidthDp + "x" + c.screenHeightDp + "/" + c.smallestScreenWidthDp + "/" + c.densityDpi + "/" + c.orientation + "/" + c.fontScale;
        }

        /**
         * Also updates ViewAttrConstant.isGlobalTheme, which the text shows.
         */
        public static String getUiModeInfo(View view) {
            // The flag is static, so this check updates the shared value for all views.
            ViewAttrConstant.isGlobalTheme = ColorUtils2.isGlobalThemeEnabled(view.getContext());
            // For example "33/false": uiMode 33 is the normal type with night mode on, and the
            // global theme is off.
            return view.getResources().getConfiguration().uiMode + "/" + ViewAttrConstant.isGlobalTheme;
        }
    }
}
