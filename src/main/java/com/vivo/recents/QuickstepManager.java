/*
 * Singleton that, once init is called, writes the task snapshot scale setting as 0.9 on a
 * background executor, but only when RecentsConfigManager.isRamLess8G() is true; its context comes
 * from RecentsApplication at the first getInstance call.
 */
package com.vivo.recents;

import android.content.Context;
import android.provider.Settings;

import com.vivo.recents.system.shared.system.BackgroundExecutor;
import com.vivo.recents.util.RecentsConfigManager;

public class QuickstepManager {
    private Context mContext;
    private static final String SETTINGS_TASK_SNAPSHOT_SCALE = "high_res_task_snapshot_scale";
    private static volatile QuickstepManager sInstance;

    private QuickstepManager() {
        mContext = RecentsApplication.getRightContext();
    }

    public static QuickstepManager getInstance() {
        if (sInstance == null) {
            synchronized (QuickstepManager.class) {
                if (sInstance == null) {
                    sInstance = new QuickstepManager();
                }
            }
        }
        return sInstance;
    }

    /**
     * Returns without writing when the check is false, leaving the setting as it was; the write
     * runs asynchronously, so init returns before it completes.
     */
    private void setupThumbnailScaleSizeAsync() {
        if (!RecentsConfigManager.isRamLess8G()) {
            return;
        }
        BackgroundExecutor.get().submit(() -> Settings.System.putFloat(mContext.getContentResolver(),
                SETTINGS_TASK_SNAPSHOT_SCALE, 0.9f));
    }

    public void init() {
        setupThumbnailScaleSizeAsync();
    }
}
