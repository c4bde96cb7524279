/*
 * Wraps an optional Scene and forwards each call to it when present. Without one it falls back to
 * fixed values: move coefficients of 0.05 on both axes, a duration of 150, no sub-scene, every
 * target disallowed, and hover events and region updates ignored.
 */
package hover;

import android.graphics.Rect;

import com.vivo.widget.hover.base.Scene;
import com.vivo.widget.hover.base.HoverView;
import com.vivo.widget.hover.view.TargetView;

import java.util.Map;

public class SceneDelegate {

    public final Scene scene;

    public SceneDelegate(Scene scene) {
        this.scene = scene;
    }

    public float[] getMoveCoefficients(TargetView targetView) {
        if (scene != null) {
            return scene.getMoveCoefficients(targetView);
        }
        // A new array is built on each call, so a caller may change it without affecting later
        // results.
        return new float[]{0.05f, 0.05f};
    }

    public long getDuration(TargetView targetView) {
        if (scene != null) {
            return scene.getDuration(targetView);
        }
        return 150;
    }

    public Scene getSceneFor(TargetView targetView){
        if (scene != null) {
            return scene.getSceneFor(targetView);
        }
        return null;
    }

    public boolean isTargetAllowed(int px, int py, Scene targetScene){
        if (scene != null) {
            return scene.isTargetAllowed(px,py, targetScene);
        }
        return false;
    }

    public void handleHoverEvent(int dx, int dy, int x, int y, Rect region, TargetView targetView, HoverView hoverView){
        if (scene != null) {
             scene.handleHoverEvent(dx, dy, x, y, region, targetView, hoverView);
        }
    }

    public void updateRegion(Map targets){
        if (scene != null) {
            scene.updateRegion(targets);
        }
    }
}
