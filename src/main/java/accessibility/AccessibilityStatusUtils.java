package accessibility;

import android.content.Context;
import android.view.accessibility.AccessibilityManager;

public abstract class AccessibilityStatusUtils {
    /**
     * True while an accessibility service that explores by touch (a screen reader) is running.
     */
    public static boolean readAccessibilityServicesStatus(Context context) {
        AccessibilityManager manager = (AccessibilityManager) context.getSystemService(Context.ACCESSIBILITY_SERVICE);
        return manager != null && manager.isEnabled() && manager.isTouchExplorationEnabled();
    }
}
