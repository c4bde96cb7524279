package com.vivo.recents.graphics;

/**
 * How a view's frame is rotated against the display.
 */
public class RotationMode {
    public static final RotationMode NORMAL = new RotationMode(0);

    public final float surfaceRotation;
    public final boolean isTransposed;

    public RotationMode(float surfaceRotation) {
        this.surfaceRotation = surfaceRotation;
        isTransposed = surfaceRotation % 180 != 0;
    }
}
