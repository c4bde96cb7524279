package config;

import android.graphics.Rect;
import android.view.View;

import com.vivo.widget.hover.base.HoverView;
import com.vivo.widget.hover.base.Scene;
import com.vivo.widget.hover.view.TargetView;

import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The scene of a whole window: each question about a target goes to the target's own scene (this
 * one's defaults when it has none), and a new configuration recomputes every scene's region.
 */
public class SceneConfig extends Scene {

    @Override
    public long getDuration(TargetView target) {
        Scene s = getSceneFor(target);
        return s == this ? super.getDuration(target) : s.getDuration(target);
    }

    @Override
    public float[] getMoveCoefficients(TargetView target) {
        Scene s = getSceneFor(target);
        return s == this ? super.getMoveCoefficients(target) : s.getMoveCoefficients(target);
    }

    @Override
    public void handleHoverEvent(int dx, int dy, int x, int y, Rect region, TargetView target, HoverView view) {
        Scene s = getSceneFor(target);
        if (s == this) {
            super.handleHoverEvent(dx, dy, x, y, region, target, view);
        } else {
            s.handleHoverEvent(dx, dy, x, y, region, target, view);
        }
    }

    /** The targets without a scene of their own. */
    @Override
    protected boolean governs(TargetView target) {
        return getSceneFor(target) == this;
    }

    @Override
    public void updateRegion(Map<View, List<TargetView>> targets) {
        super.updateRegion(targets);
        Set<Scene> scenes = new HashSet<>();
        for (List<TargetView> list : targets.values()) {
            for (TargetView t : list) {
                if (t.getScene() != null && t.getScene() != this && scenes.add(t.getScene())) {
                    t.getScene().updateRegion(targets);
                }
            }
        }
    }
}
