package theme;

import com.torviria.core.R;

/**
 * Colours of a list item's card selector on large screens.
 */
public abstract class ThemeColorUtils {
    public static int getNormalColorRes() {
        return R.color.torviria_theme_card_normal_color;
    }

    public static int getPressColorRes() {
        return R.color.torviria_theme_card_press_color;
    }
}
