/*
 * Process-wide wrapper around ThemeIconManager that caches the system fillet level read at
 * construction. Once registerSystemFilletChangeListener has been called, each system callback
 * stores the new level at once. It then posts delivery to the local OnSystemFilletChangedListeners
 * on the main executor. Until registration, getFilletLevel keeps the construction-time value.
 */
package com.vivo.recents.util;

import android.content.Context;

import com.vivo.framework.themeicon.ThemeIconManager;

import java.util.ArrayList;

import vivo.app.themeicon.SystemFilletListener;

public class ThemeIconManagerWrapper {
    private static final String TAG = "ThemeIconManagerWrapper";

    private volatile static ThemeIconManagerWrapper sInstance;

    private ThemeIconManager mInstance;
    private int mFilletLevel;
    SystemFilletListener mSystemFilletListener = new SystemFilletListener() {
        @Override
        public void onSystemFilletChanged(final int level, final int style) {
            LogUtils.d(TAG, "onSystemFilletChanged - level: " + level);
            // Stored before the posted dispatch, so getFilletLevel already returns the new level
            // when listeners run.
            mFilletLevel = level;
            Executors.MAIN_EXECUTOR.execute(() -> dispatchOnSystemFilletChangedListener(level, style));
        }
    };

    private void dispatchOnSystemFilletChangedListener(int level, int style) {
        for (OnSystemFilletChangedListener listener : mOnSystemFilletChangedListeners) {
            listener.onSystemFilletChanged(level, style);
        }
    }

    private ArrayList<OnSystemFilletChangedListener> mOnSystemFilletChangedListeners
            = new ArrayList<OnSystemFilletChangedListener>();

    private ThemeIconManagerWrapper(Context context) {
        mInstance = ThemeIconManager.getInstance();
        mFilletLevel = mInstance.getSystemFilletLevel();
    }

    /**
     * Double-checked locking on the volatile field creates one instance; the context passed on the
     * first call is the only one the constructor receives.
     */
    public static ThemeIconManagerWrapper getInstance(Context context) {
        if (sInstance == null) {
            synchronized (ThemeIconManagerWrapper.class) {
                if (sInstance == null) {
                    sInstance = new ThemeIconManagerWrapper(context);
                }
            }
        }
        return sInstance;
    }

    public void addOnSystemFilletChangedListener(OnSystemFilletChangedListener listener) {
        // Duplicates are not filtered, so a listener added twice is called twice per change.
        mOnSystemFilletChangedListeners.add(listener);
    }

    public int getFilletLevel() {
        return mFilletLevel;
    }

    public void registerSystemFilletChangeListener() {
        mInstance.registerSystemFilletChangeListener(mSystemFilletListener);
    }

    public void removeOnSystemFilletChangedListener(OnSystemFilletChangedListener listener) {
        mOnSystemFilletChangedListeners.remove(listener);
    }

    public void unregisterSystemFilletChangeListener() {
        mInstance.unregisterSystemFilletChangeListener(mSystemFilletListener);
    }

    public interface OnSystemFilletChangedListener {
        void onSystemFilletChanged(int level, int style);
    }
}
