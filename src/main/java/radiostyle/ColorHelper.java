package radiostyle;

/**
 * Which drawables a radio button loads and which of their parts take its colours. Each getter
 * gives one entry per style; entry 0 is the default. Flags are {background, frame}; resource ids
 * are {checked frame, unchecked frame, unchecked-to-checked animation, checked-to-unchecked
 * animation}.
 */
public abstract class ColorHelper {
    public abstract int[][] getDrawableResIds();

    public abstract boolean[][] getCheckedFrameFlags();

    public abstract boolean[][] getUncheckedFrameFlags();

    public abstract boolean[][] getCheckAnimColorFlags();

    public abstract boolean[][] getCheckAnimPairFlags();

    public abstract boolean[][] getUncheckAnimColorFlags();

    public abstract boolean[][] getUncheckAnimPairFlags();
}
