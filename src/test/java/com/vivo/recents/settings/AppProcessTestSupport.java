package com.vivo.recents.settings;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.android.internal.os.BackgroundThread;
import com.vivo.recents.AllActivityManger;
import com.vivo.recents.OverviewComponentObserver;
import com.vivo.recents.cloud2.QuickstepCloudDataManager;
import com.vivo.recents.recents.utils.RecentsPreferences;

import java.lang.reflect.Field;

/**
 * For tests of the app process: the process singletons keep the context of the test that made
 * them, so each test starts without them; the white-list helper works on its own threads.
 */
public final class AppProcessTestSupport {
    private AppProcessTestSupport() {
    }

    public static void dropSingletons() throws Exception {
        Field helper = WhiteListHelper.class.getDeclaredField("sInstance");
        helper.setAccessible(true);
        if (helper.get(null) != null) {
            ((WhiteListHelper) helper.get(null)).destroy();
        }
        helper.set(null, null);
        for (Field f : new Field[]{RecentsPreferences.class.getDeclaredField("sInstance"),
                VirtualSystemHelper.class.getDeclaredField("sInstance"), AllActivityManger.class.getDeclaredField("sInstance"),
                OverviewComponentObserver.class.getDeclaredField("sInstance"),
                QuickstepCloudDataManager.class.getDeclaredField("sManager")}) {
            f.setAccessible(true);
            f.set(null, null);
        }
    }

    /** The writer-side helper once it has loaded its lists and handled what was sent to it. */
    public static WhiteListHelper idleHelper(Context context) {
        WhiteListHelper helper = WhiteListHelper.getInstance(context, true);
        for (int i = 0; i < 2; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            shadowOf(BackgroundThread.getHandler().getLooper()).idle();
            shadowOf(helper.getHandler().getLooper()).idle();
        }
        return helper;
    }
}
