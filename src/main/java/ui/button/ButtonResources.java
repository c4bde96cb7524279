/*
 * Returns fixed Android resource ids for the button's colors, text fonts and extra-large minimum
 * height. Callers must resolve each id through Resources to get the actual value.
 */
package ui.button;

import com.torviria.widget.button.R;

/**
 * The class is abstract and holds only static getters, so it is not meant to be created.
 */
public abstract class ButtonResources {
    public static int getFillBlueColor() {
        return R.color.torviria_button_fill_blue_color_rom13_0;
    }

    public static int getFillBlueTextColor() {
        return R.color.torviria_button_fill_blue_text_color_rom13_0;
    }

    public static int getFillAlphaBlueColor() {
        return R.color.torviria_button_fill_alpha_blue_color_rom13_0;
    }

    public static int getFillAlphaBlueTextColor() {
        return R.color.torviria_button_fill_alpha_blue_text_color_rom13_0;
    }

    public static int getFillGrayColor() {
        return R.color.torviria_button_fill_gray_color_rom13_0;
    }

    public static int getFillGrayTextColor() {
        return R.color.torviria_button_fill_gray_text_color_rom13_0;
    }

    /**
     * The pad variant of the gray fill color, which the caller chooses by its own device check.
     */
    public static int getFillGrayColorPad() {
        return R.color.torviria_button_fill_gray_color_4_pad;
    }

    public static int getStrokeColor() {
        return R.color.torviria_button_stroke_color_rom13_0;
    }

    /**
     * Both font getters return integer resource ids, not font values or sizes.
     */
    public static int getTextFont() {
        return R.integer.torviria_button_text_font_rom13_0;
    }

    public static int getSubTextFont() {
        return R.integer.torviria_button_sub_text_font_rom13_0;
    }

    public static int getStateFillColor() {
        return R.color.torviria_button_state_fill_color_rom14_0;
    }

    /**
     * The only getter that picks between ids: the pad dimension when isPad is true, and the normal
     * one otherwise.
     */
    public static int getXlMinHeight(boolean isPad) {
        return isPad ? R.dimen.torviria_button_xl_min_height_4_pad : R.dimen.torviria_button_xl_min_height_rom13_0;
    }

    public static int getMultilineMainTitleColor() {
        return R.color.torviria_button_multiline_main_title_text_color_rom15_0;
    }

    public static int getMultilineSubTitleColor() {
        return R.color.torviria_button_multiline_sub_title_text_color_rom15_0;
    }

    /**
     * Returns the same color resource as getStrokeColor.
     */
    public static int getStrokeColorAlt() {
        return R.color.torviria_button_stroke_color_rom13_0;
    }
}
