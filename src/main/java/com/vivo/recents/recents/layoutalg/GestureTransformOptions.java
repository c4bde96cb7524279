/*
 * Holds the current task id, -1 until set, and that task's bounds, null until set, as input for
 * getGestureTransform.
 */
package com.vivo.recents.recents.layoutalg;

import android.graphics.RectF;

public class GestureTransformOptions {

    public int currentTaskId = -1;
    public RectF currentTaskBounds;

    @Override
    public String toString() {
        return "GestureTransformOptions{" +
                "currentTaskId=" + currentTaskId +
                ", currentTaskBounds=" + currentTaskBounds +
                '}';
    }
}
