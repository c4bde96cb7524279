package com.vivo.widget.hover.scene;

import android.graphics.Rect;

import com.vivo.widget.hover.base.HoverView;
import com.vivo.widget.hover.base.Scene;
import com.vivo.widget.hover.view.TargetView;

/**
 * The scene of a title bar's icons, a horizontal segment: the light and the targets move along
 * the segment only.
 */
public class SegmentScene extends Scene {

    @Override
    public float[] getMoveCoefficients(TargetView target) {
        return new float[]{target.getMoveCoefficientX(), 0f};
    }

    @Override
    public void handleHoverEvent(int dx, int dy, int x, int y, Rect region, TargetView target, HoverView view) {
        view.setTranslationX((x - region.centerX()) * view.getMoveCoefficientX());
        view.setTranslationY(0f);
    }
}
