package com.vivo.widget.hover.base;

import android.graphics.Rect;
import android.view.View;

import com.vivo.widget.hover.view.TargetView;

import java.util.List;
import java.util.Map;

/**
 * How the hover light behaves over a group of targets that share this scene. The scene's region
 * is the union of the outer rects of the targets it governs: while the cursor stays in it, a
 * target left behind is still allowed.
 */
public class Scene {
    protected final Rect mRegion = new Rect();

    /** The duration of the light's move to target. */
    public long getDuration(TargetView target) {
        return 150;
    }

    /** The scene that governs target: its own scene, else this one. */
    public Scene getSceneFor(TargetView target) {
        return target == null || target.getScene() == null ? this : target.getScene();
    }

    /** The move coefficients {x, y} of target. */
    public float[] getMoveCoefficients(TargetView target) {
        return new float[]{target.getMoveCoefficientX(), target.getMoveCoefficientY()};
    }

    /** Whether (x, y) lies in the region of scene (none: not allowed). */
    public boolean isTargetAllowed(int x, int y, Scene scene) {
        if (scene == null) {
            return false;
        }
        return scene == this ? mRegion.contains(x, y) : scene.isTargetAllowed(x, y, scene);
    }

    /**
     * The cursor moved by (dx, dy) to (x, y) over target: the light leans from the centre of its
     * region toward the cursor by its own move coefficients.
     */
    public void handleHoverEvent(int dx, int dy, int x, int y, Rect region, TargetView target, HoverView view) {
        view.setTranslationX((x - region.centerX()) * view.getMoveCoefficientX());
        view.setTranslationY((y - region.centerY()) * view.getMoveCoefficientY());
    }

    /** Whether this scene governs target: the target's own scene. */
    protected boolean governs(TargetView target) {
        return target.getScene() == this;
    }

    /** Recomputes the region from the registered targets (parent view -> its targets). */
    public void updateRegion(Map<View, List<TargetView>> targets) {
        mRegion.setEmpty();
        for (List<TargetView> list : targets.values()) {
            for (TargetView t : list) {
                if (governs(t)) {
                    mRegion.union(t.getOuterRect());
                }
            }
        }
    }
}
