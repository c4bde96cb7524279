package com.vivo.recents.recents.model;

import android.app.ActivityManager;
import android.content.Context;

import com.vivo.recents.shared.model.ThumbnailData;

import java.util.ArrayList;

/** The latest snapshots of tasks, as the host pushed them, and whether the recents list may load them at full size. */
public class TaskThumbnailCache extends TaskKeyCache<ThumbnailData> {
    private final HighResLoadingState mHighResLoadingState;

    public TaskThumbnailCache(Context context, int cacheSize) {
        super("TaskThumbnailCache", cacheSize);
        mHighResLoadingState = new HighResLoadingState(context);
    }

    public HighResLoadingState getHighResLoadingState() {
        return mHighResLoadingState;
    }

    /**
     * Full-size snapshots are loaded while the list is visible, or always on devices with enough memory.
     * Callbacks hear each change.
     */
    public static class HighResLoadingState {
        private final boolean mForceHighResThumbnails;
        private boolean mVisible;
        private boolean mEnabled;
        private final ArrayList<HighResLoadingStateChangedCallback> mCallbacks = new ArrayList<>();

        public interface HighResLoadingStateChangedCallback {
            void onHighResLoadingStateChanged(boolean enabled);
        }

        HighResLoadingState(Context context) {
            mForceHighResThumbnails = !context.getSystemService(ActivityManager.class).isLowRamDevice();
            mEnabled = mForceHighResThumbnails;
        }

        public void addCallback(HighResLoadingStateChangedCallback callback) {
            mCallbacks.add(callback);
        }

        public void removeCallback(HighResLoadingStateChangedCallback callback) {
            mCallbacks.remove(callback);
        }

        public void setVisible(boolean visible) {
            mVisible = visible;
            boolean enabled = mForceHighResThumbnails || mVisible;
            if (enabled != mEnabled) {
                mEnabled = enabled;
                for (int i = mCallbacks.size() - 1; i >= 0; i--) {
                    mCallbacks.get(i).onHighResLoadingStateChanged(enabled);
                }
            }
        }
    }
}
