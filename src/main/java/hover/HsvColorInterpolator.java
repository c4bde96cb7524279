/*
 * Blends two colors in HSV space: set both ends, call interpolate with a progress, then read
 * toColor, which reflects only the latest interpolate call.
 */
package hover;

import android.graphics.Color;

public class HsvColorInterpolator {
    public float[] startHsv = new float[3];
    public float[] endHsv = new float[3];
    public float[] currentHsv = new float[3];

    public HsvColorInterpolator() {
    }

    /**
     * Components blend linearly with unclamped progress and no hue wraparound, so hue 350 to 10 at
     * progress 0.5 gives 180.
     */
    public void interpolate(float progress) {
        currentHsv[0] = startHsv[0] + (endHsv[0] - startHsv[0]) * progress;
        currentHsv[1] = startHsv[1] + (endHsv[1] - startHsv[1]) * progress;
        currentHsv[2] = startHsv[2] + (endHsv[2] - startHsv[2]) * progress;
    }

    public int toColor() {
        return Color.HSVToColor(currentHsv);
    }

    public void setStartColor(int color) {
        Color.colorToHSV(color, startHsv);
    }

    public void setEndColor(int color) {
        Color.colorToHSV(color, endHsv);
    }
}
