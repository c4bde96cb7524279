package util;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import com.vivo.widget.hover.view.TargetView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

/**
 * Places the hover targets: each target's rects are its view's bounds in the coordinates of the
 * view the hover events arrive on (the parent in the simple mode, the decor otherwise), taken at
 * the view's origin translation and without its scale, so a target leaning or grown under the
 * cursor keeps its place. A view that is not visible gets no hot spot.
 */
public class EffectUtils {

    /** Simple mode: targets in parent's coordinates, sized to the shadow when one is given. */
    public static void updateEffectRegion(ViewGroup parent, List<TargetView> targets, int shadowWidth, int shadowHeight) {
        if (parent == null) {
            return;
        }
        for (TargetView target : targets) {
            if (shadowWidth > 0 && shadowHeight > 0) {
                target.setWidth(shadowWidth);
                target.setHeight(shadowHeight);
            }
            place(parent, target);
        }
    }

    public static void updateAllTargets(ViewGroup decor, Map<View, List<TargetView>> targets) {
        for (View parent : targets.keySet()) {
            updateTargets(decor, parent, targets, false);
        }
    }

    /**
     * Decor mode: the targets registered under parent. With animate false the targets are put
     * back at once to their origin translation and scale, as for a group being hidden.
     */
    public static void updateTargets(ViewGroup decor, View parent, Map<View, List<TargetView>> targets, boolean animate) {
        List<TargetView> list = parent == null ? null : targets.get(parent);
        if (decor == null || list == null) {
            return;
        }
        for (TargetView target : list) {
            if (!animate) {
                View v = target.getTargetView();
                v.animate().cancel();
                v.setTranslationX(target.getOriginTranslationX());
                v.setTranslationY(target.getOriginTranslationY());
                v.setScaleX(1.0f);
                v.setScaleY(1.0f);
            }
            place(decor, target);
        }
    }

    private static void place(View root, TargetView target) {
        View v = target.getTargetView();
        Rect bounds = new Rect();
        if (v.getVisibility() == View.VISIBLE) {
            float x = v.getLeft() + target.getOriginTranslationX();
            float y = v.getTop() + target.getOriginTranslationY();
            ViewParent p = v.getParent();
            while (p != root && p instanceof View) {
                View pv = (View) p;
                x += pv.getLeft() - pv.getScrollX() + pv.getTranslationX();
                y += pv.getTop() - pv.getScrollY() + pv.getTranslationY();
                p = pv.getParent();
            }
            if (p == root) {
                bounds.set(Math.round(x), Math.round(y), Math.round(x) + v.getWidth(), Math.round(y) + v.getHeight());
            }
        }
        target.updateRect(bounds);
    }

    public static void updateVivoTitleTargets(View parent, Map<View, List<TargetView>> targets) {
        rebuild(parent, targets, MaterialStyleUtils::isVivoTitleContainer);
    }

    public static void updateVToolbarTargets(View parent, Map<View, List<TargetView>> targets) {
        rebuild(parent, targets, MaterialStyleUtils::isVToolbarContainer);
    }

    public static void updateNavigationTargets(View parent, Map<View, List<TargetView>> targets) {
        rebuild(parent, targets, MaterialStyleUtils::isNavigationContainer);
    }

    /**
     * A title bar's icons may have changed: its targets are made again from its back icon and the
     * children of its icon container, with the size, radius and scene of the targets it had.
     */
    private static void rebuild(View parent, Map<View, List<TargetView>> targets, Predicate<View> isContainer) {
        List<TargetView> old = parent == null ? null : targets.get(parent);
        if (old == null || old.isEmpty() || !(parent instanceof ViewGroup)) {
            return;
        }
        TargetView t = old.get(0);
        ViewGroup group = (ViewGroup) parent;
        List<View> views = new ArrayList<>();
        ViewGroup container = null;
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (MaterialStyleUtils.isBackIcon(child)) {
                views.add(0, child);
            }
            if (isContainer.test(child)) {
                container = (ViewGroup) child;
            }
        }
        for (int i = 0; container != null && i < container.getChildCount(); i++) {
            views.add(container.getChildAt(i));
        }
        List<TargetView> list = new ArrayList<>();
        for (View v : views) {
            list.add(new TargetView(v, t.getWidth(), t.getHeight(), t.getRadius(), t.getScene(), parent));
        }
        targets.put(parent, list);
    }
}
