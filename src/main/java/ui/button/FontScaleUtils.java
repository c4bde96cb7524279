/*
 * Caps the system font scale at the scale stored for a level in FontScaleTable, and returns
 * whichever of the two is smaller.
 */
package ui.button;

import android.content.Context;

import com.torviria.core.utils.FontScaleTable;

public abstract class FontScaleUtils {
    public static float getScaledFontScale(Context context, int level) {
        float fontScale = getFontScale(level);
        float currentScale = context.getApplicationContext().getResources().getConfiguration().fontScale;
        // If the table value for a level is 1.3, a system scale of 1.5 gives 1.3 and a system
        // scale of 1.1 gives 1.1.
        return currentScale > fontScale ? fontScale : context.getApplicationContext().getResources().getConfiguration().fontScale;
    }

    public static float getFontScale(int level) {
        // Levels are 1-based: level 1 reads the first entry, and level 0 or a level past the
        // table's end throws ArrayIndexOutOfBoundsException.
        return getFontScales()[level - 1];
    }

    public static float[] getFontScales() {
        return FontScaleTable.getScales();
    }
}
