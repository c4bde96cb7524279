/*
 * Base for effects a ClickDrawable draws over its layers: the owner keeps the entering one plus a
 * list of exiting ones, drops those whose finished flag is set, and calls drawOn or drawClipped
 * depending on its corner flags. Bounds changes and restart both go through update.
 */
package vclick.drawable;

import android.graphics.Canvas;
import android.graphics.Paint;

public abstract class ClickEffect {
    public ClickDrawable owner;
    public long startTime;
    public boolean finished;
    public ClickEffect(ClickDrawable owner) {
        this.owner = owner;
    }
    public abstract void drawOn(Canvas canvas, Paint paint);
    public abstract void drawClipped(Canvas canvas, Paint paint,
            int radius, boolean roundTopLeft, boolean roundTopRight,
            boolean roundBottomLeft, boolean roundBottomRight);
    public abstract void reset();

    public boolean isFinished() {
        return finished;
    }

    public final void invalidateOwner() {
        this.owner.invalidateInternal(false);
    }

    public void onBoundsChange() {
        update();
    }

    public abstract void update();

    public final void restart() {
        update();
    }
}
