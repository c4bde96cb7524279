package androidx.appcompat.widget;

import android.content.Context;
import android.content.res.Configuration;
import android.view.Gravity;
import android.widget.LinearLayout;

import com.torviria.core.utils.RomVersionUtils;

/** The toolbar's inner row: navigation view, title and menu items, centred vertically. */
public class VToolbarInternal extends LinearLayout {
    /** 0 for a normal window, 1 for a wide one (600dp and more), where items take the land style. */
    public int mResponsiveState;
    private final float mRomVersion;

    public VToolbarInternal(Context context) {
        super(context);
        mRomVersion = RomVersionUtils.getMergedRomVersion(context);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        mResponsiveState = responsiveState(getResources().getConfiguration());
    }

    private static int responsiveState(Configuration config) {
        return config.screenWidthDp >= 600 ? 1 : 0;
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        mResponsiveState = responsiveState(newConfig);
    }

    public float getRomVersion() {
        return mRomVersion;
    }

    public static class LayoutParams extends LinearLayout.LayoutParams {
        public LayoutParams(int width, int height, int gravity) {
            super(width, height);
            this.gravity = gravity;
        }
    }
}
