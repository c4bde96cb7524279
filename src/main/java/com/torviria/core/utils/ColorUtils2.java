package com.torviria.core.utils;

import android.content.Context;

/**
 * Global theme: a theme applied system-wide puts its own resources in the "vivo" resource package;
 * components then take those in place of their own.
 */
public abstract class ColorUtils2 {
    public static boolean isGlobalThemeEnabled(Context context) {
        return ResourceUtils.isValidResId(ResourceUtils.getIdentifier2(context, "vigour_text_color_primary_light", "color", "vivo"));
    }

    /**
     * With useGlobal, the global theme's resource name/type/pkg when it exists; else resId.
     */
    public static int resolveThemeResId(Context context, int resId, boolean useGlobal, String name, String type, String pkg) {
        if (useGlobal) {
            int id = ResourceUtils.getIdentifier2(context, name, type, pkg);
            if (ResourceUtils.isValidResId(id)) {
                return id;
            }
        }
        return resId;
    }
}
