package android.util;

import android.content.Context;
import android.content.res.Resources;
import android.hardware.display.DisplayManager;
import android.view.Display;
import android.view.RoundedCorner;

/**
 * Stand-in for the phone maker's device-info API, answered from the platform: the device type
 * ("foldable" when the framework lists folded device states, "tablet" from 600dp smallest width,
 * else "phone") and the radius of the display's top rounded corner.
 */
public class FtDeviceInfo {
    public static String getDeviceType() {
        Resources res = Resources.getSystem();
        if (res.getIntArray(com.android.internal.R.array.config_foldedDeviceStates).length > 0) {
            return "foldable";
        }
        return res.getConfiguration().smallestScreenWidthDp >= 600 ? "tablet" : "phone";
    }

    public static float getUpRoundRaidus(Context context) {
        Display display = context.getSystemService(DisplayManager.class).getDisplay(Display.DEFAULT_DISPLAY);
        RoundedCorner corner = display == null ? null : display.getRoundedCorner(RoundedCorner.POSITION_TOP_LEFT);
        return corner == null ? 0f : corner.getRadius();
    }
}
