package util;

import android.content.Context;
import android.view.View;

/**
 * Scroll edges of a content view and the furthest a pull may take it past them.
 */
public class ViewScrollUtils {

    /** Whether the content can still scroll toward its top (its scroll position can go down). */
    public static boolean canScrollUp(View view) {
        return view != null && view.canScrollVertically(-1);
    }

    public static boolean canScrollDown(View view) {
        return view != null && view.canScrollVertically(1);
    }

    public static boolean canScrollLeft(View view) {
        return view != null && view.canScrollHorizontally(-1);
    }

    public static boolean canScrollRight(View view) {
        return view != null && view.canScrollHorizontally(1);
    }

    /** The furthest vertical pull past an edge: half the screen's height. */
    public static int getMaxOffsetY(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels / 2;
    }

    public static int getMaxOffsetX(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels / 2;
    }
}
