package compat;

import android.content.Context;
import android.content.res.ColorStateList;
import android.view.View;
import android.widget.Switch;

import com.torviria.core.utils.VThemeIconUtils;
import com.torviria.widget.components.switches.VLoadingMoveBoolButton;

/**
 * The switch of a list item: the library's switch (callers cast it to VLoadingMoveBoolButton);
 * a platform switch gets its thumb and track tinted with the system colour while it follows it.
 */
public abstract class SwitchHelper {
    public static View createSwitch(Context context) {
        return new VLoadingMoveBoolButton(context);
    }

    public static void setFollowSystemColor(View view, boolean follow) {
        if (!(view instanceof Switch)) {
            return;
        }
        int color = VThemeIconUtils.getSystemPrimaryColor();
        ColorStateList tint = follow && color != -1 ? new ColorStateList(
                new int[][]{{android.R.attr.state_checked}, {}}, new int[]{color, 0xFFBDBDBD}) : null;
        ((Switch) view).setThumbTintList(tint);
        ((Switch) view).setTrackTintList(tint);
    }
}
