package com.torviria.core.utils;

import android.graphics.Path;

/**
 * Builds the smooth round-rect path of CornerPathUtils into one Path that it reuses.
 */
public class RoundRectPathBuilder {
    public final Path path = new Path();

    public Path buildPath(float radius, int left, int top, int right, int bottom,
                          boolean topLeft, boolean topRight, boolean bottomRight, boolean bottomLeft) {
        return CornerPathUtils.roundRectPath(path, left, top, right, bottom, radius, topLeft, topRight, bottomRight, bottomLeft);
    }
}
