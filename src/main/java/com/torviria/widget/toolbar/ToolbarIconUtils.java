package com.torviria.widget.toolbar;

import android.content.Context;

/** Maps the toolbar's built-in icon codes (and their drawables) to the drawable to show. */
public class ToolbarIconUtils {
    /** The "back" navigation icon. */
    public static final int ICON_BACK = 3859;

    /** @return the built-in drawable for a code or built-in drawable id, 0 for any other icon */
    public static int getIconResId(int icon, Context context, float romVersion) {
        if (icon == ICON_BACK || icon == R.drawable.torviria_vtoolbar_back_rom14_0) {
            return R.drawable.torviria_vtoolbar_back_rom14_0;
        }
        return 0;
    }
}
