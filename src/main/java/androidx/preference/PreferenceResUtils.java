/*
 * Static lookups of color resource ids and a list margin for preference rows, with no state. Most
 * getters return fixed rom13_0 colors from the list item widget; only getTitleColorResID(float)
 * depends on its argument. getListStartAndEndMargin gives 30 dp on a pad and 24 dp otherwise, in
 * pixels.
 */
package androidx.preference;

import com.torviria.core.utils.DensityUtils;
import com.torviria.core.utils.DeviceUtils;

public class PreferenceResUtils {

    public static int getSummaryThemeColorResID() {
        return com.torviria.widget.listitem.R.color.torviria_vlistitem_summary_color_rom13_0;
    }

    public static int getSubTitleThemeColorResID() {
        return com.torviria.widget.listitem.R.color.torviria_vlistitem_subtitle_color_rom13_0;
    }

    public static int getTitleThemeColorResID() {
        return com.torviria.widget.listitem.R.color.torviria_vlistitem_content_title_color_rom13_0;
    }

    public static int getCategoryTitleThemeColorResID() {
        return com.torviria.widget.listitem.R.color.torviria_vlistitem_heading_title_color_rom13_0;
    }

    public static int getBackgroundThemeColorResID() {
        // This color comes from the click drawable widget rather than the list item widget.
        return com.torviria.widget.vclickdrawable.R$color.torviria_vclickdrawable_background_rom13_5;
    }

    public static int getListStartAndEndMargin() {
        return DensityUtils.dpToPx(DeviceUtils.isPad() ? 30.0F : 24.0F);
    }

    /**
     * Versions 14 and above get the rom14_0 title color, anything lower the rom13_0 one, so 13.5
     * maps to rom13_0.
     */
    public static int getTitleColorResID(float rom) {
        if (rom >= 14) {
            return com.torviria.widget.listitem.R.color.torviria_vlistitem_content_title_color_rom14_0;
        } else {
            return com.torviria.widget.listitem.R.color.torviria_vlistitem_content_title_color_rom13_0;
        }
    }

    public static int getTitleColorResID() {
        return com.torviria.widget.listitem.R.color.torviria_vlistitem_content_title_color_rom13_0;
    }

    public static int getCategoryTitleColorResID() {
        return com.torviria.widget.listitem.R.color.torviria_vlistitem_heading_title_color_rom13_0;
    }


    public static int getSubTitleColorResID(boolean isRoundStyle) {
        return com.torviria.widget.listitem.R.color.torviria_vlistitem_subtitle_color_rom13_0;
    }

}
