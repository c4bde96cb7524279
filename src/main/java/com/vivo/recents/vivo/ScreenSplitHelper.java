package com.vivo.recents.vivo;

import android.content.Context;

import com.vivo.recents.SystemUiProxy;
import com.vivo.recents.util.LogUtils;

/**
 * Enters and leaves split screen through SystemUI: SystemUI toggles split screen for the top
 * task when it is told that split screen was invoked.
 */
public class ScreenSplitHelper {
    private static final String TAG = "ScreenSplitHelper";
    private static ScreenSplitHelper sInstance;
    private final Context mContext;

    private ScreenSplitHelper(Context context) {
        mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static synchronized ScreenSplitHelper get(Context context) {
        if (sInstance == null) {
            sInstance = new ScreenSplitHelper(context);
        }
        return sInstance;
    }

    public void enterSplitScreen(String reason) {
        LogUtils.d(TAG, "enterSplitScreen - reason: " + reason);
        SystemUiProxy.INSTANCE.get(mContext).onSplitScreenInvoked();
    }

    public void exitSplitScreen() {
        LogUtils.d(TAG, "exitSplitScreen");
        SystemUiProxy.INSTANCE.get(mContext).onSplitScreenInvoked();
    }
}
