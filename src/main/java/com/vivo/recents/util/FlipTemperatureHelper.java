package com.vivo.recents.util;

import android.content.Context;

import com.vivo.recents.R;

/**
 * Tells the user that a small window or split screen is refused while the phone is too hot.
 */
public class FlipTemperatureHelper {
    public static final int TIP_SPLIT_SCREEN = 1;
    private static FlipTemperatureHelper sInstance;
    private final Context mContext;

    private FlipTemperatureHelper(Context context) {
        mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static synchronized FlipTemperatureHelper getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new FlipTemperatureHelper(context);
        }
        return sInstance;
    }

    /** Called once the device is known to be a flip. */
    public void create() {
        LogUtils.d("FlipTemperatureHelper", "create");
    }

    public void showTemperatureTip(int type) {
        ToastUtils.show(mContext, type == TIP_SPLIT_SCREEN
                ? R.string.flip_high_temp_split_screen_tip : R.string.flip_high_temp_small_window_tip);
    }
}
