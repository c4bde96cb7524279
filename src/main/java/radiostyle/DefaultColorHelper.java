package radiostyle;

import com.torviria.core.R;

/**
 * The default radio: a filled dot with a ring when checked, a ring alone when unchecked; the
 * animations fade between the two in the checked colours.
 */
public class DefaultColorHelper extends ColorHelper {
    public static final boolean[][] BOTH = {{true, true}};
    public static final boolean[][] FRAME = {{false, true}};

    @Override
    public int[][] getDrawableResIds() {
        return new int[][]{{R.drawable.torviria_radiostyle_checked, R.drawable.torviria_radiostyle_unchecked,
                R.drawable.torviria_radiostyle_anim_check, R.drawable.torviria_radiostyle_anim_uncheck}};
    }

    @Override
    public boolean[][] getCheckedFrameFlags() { return BOTH; }

    @Override
    public boolean[][] getUncheckedFrameFlags() { return FRAME; }

    @Override
    public boolean[][] getCheckAnimColorFlags() { return BOTH; }

    @Override
    public boolean[][] getCheckAnimPairFlags() { return BOTH; }

    @Override
    public boolean[][] getUncheckAnimColorFlags() { return BOTH; }

    @Override
    public boolean[][] getUncheckAnimPairFlags() { return BOTH; }
}
