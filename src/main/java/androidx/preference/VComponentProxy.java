/*
 * Factory that builds a ClickDrawable, passing the type and response-region flag through
 * unchanged.
 */
package androidx.preference;

import android.content.Context;

import vclick.drawable.ClickDrawable;

public class VComponentProxy {
    public static ClickDrawable createBackgroundDrawable(Context context, int type, boolean isSupportResponseRegion) {
        return new ClickDrawable(context, type, isSupportResponseRegion);
    }
}
