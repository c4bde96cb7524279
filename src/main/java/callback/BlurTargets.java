package callback;

import android.view.View;

/**
 * Brings a blur target up to date after the blur alpha changed: a view is redrawn.
 */
public class BlurTargets {
    public static void update(Object target) {
        if (target instanceof View) {
            ((View) target).invalidate();
        }
    }
}
