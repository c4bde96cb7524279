package util;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

/**
 * Tells the title bars and their parts apart by their classes: the bars by class name, the back
 * icon as an image button, the icon containers as menu views.
 */
public class MaterialStyleUtils {

    /** Whether the class of o, or one of its superclasses, has a simple name containing part. */
    private static boolean named(Object o, String part) {
        for (Class<?> c = o == null ? null : o.getClass(); c != null; c = c.getSuperclass()) {
            if (c.getSimpleName().contains(part)) {
                return true;
            }
        }
        return false;
    }

    public static boolean isBbkTitleView(ViewGroup group) {
        return named(group, "BbkTitleView");
    }

    public static boolean isVivoTitleView(View view) {
        return view instanceof ViewGroup && named(view, "VivoTitleView");
    }

    public static boolean isVivoTitleView(ViewGroup group) {
        return named(group, "VivoTitleView");
    }

    public static boolean isVToolbar(ViewGroup group) {
        return named(group, "VToolbar");
    }

    /** A navigation title is a platform or androidx Toolbar. */
    public static boolean isNavigationTitle(ViewGroup group) {
        return named(group, "Toolbar") && !isVToolbar(group);
    }

    public static boolean isBackIcon(View view) {
        return view instanceof ImageButton;
    }

    public static boolean isVivoTitleContainer(View view) {
        return view instanceof ViewGroup && named(view, "MenuView");
    }

    public static boolean isVToolbarContainer(View view) {
        return view instanceof ViewGroup && named(view, "MenuView");
    }

    public static boolean isNavigationContainer(View view) {
        return view instanceof ViewGroup && named(view, "MenuView");
    }
}
