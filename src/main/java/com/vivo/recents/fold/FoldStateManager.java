/*
 * Tracks whether the device is open or folded for the recents UI and tells registered listeners
 * when that changes, using FOLD_OPEN_STATE (2) and FOLD_CLOSE_STATE (1). The singleton works out a
 * starting state from its context's configuration when it is built, and pushes that state into
 * FoldedStateMonitor. After that, callers compute a state with getFoldStateByConfig and pass it to
 * onConfigChange. onConfigChange stores the state, raises the animation flag and notifies
 * listeners. Outside multi-window mode the state comes from configuration screen-layout bits or
 * the width-to-height ratio; inside it, the state comes from the monitor.
 */
package com.vivo.recents.fold;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.os.Trace;
import android.view.Display;
import android.view.WindowManager;

import com.vivo.recents.AllActivityManger;
import com.vivo.recents.RecentsApplication;
import com.vivo.recents.shared.LauncherCallbackWrapper;
import com.vivo.recents.system.SystemServiceUtil;
import com.vivo.recents.util.LogUtils;
import com.vivo.recents.util.RecentsConfigManager;

import java.lang.reflect.Field;
import java.util.ArrayList;

public class FoldStateManager {

    public static final int FOLD_CLOSE_STATE = 1;
    public static final int FOLD_OPEN_STATE = 2;
    public static final String TAG = "Recents.FoldStateManager";
    /**
     * Written once under the class lock and read without it; volatile makes the fully built
     * instance visible to threads going through the double-checked getInstance.
     */
    private static volatile FoldStateManager mFoldStateManager = null;
    private final ArrayList<FoldStateChangeListener> mListeners = new ArrayList<>();
    /**
     * Starts at -1 and stays there if neither context source yields a context, so neither
     * getCurrentState nor isFolderScreenOpenState reports open.
     */
    private int mCurrentState = -1;
    private Context mContext;
    /**
     * Set true by each state change in onConfigChange and cleared only through
     * setAnimDurFoldState.
     */
    private boolean isAnimDurFoldState;
    private Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * Last delayed runnable posted by onConfigChange, kept so that a newer change can cancel it
     * before it runs.
     */
    private Runnable mOpenStatusChangeWallpaperRunnable;

    /**
     * Fallback for a layout with no long-screen bits: width over height in dp of 0.5 or more
     * counts as open, e.g. 360/800 = 0.45 gives closed and 700/800 = 0.875 gives open.
     */
    private int getFoldStateByScreenRatio(Configuration newConfig) {
        float value = (float) newConfig.screenWidthDp / (float) newConfig.screenHeightDp;
        int result = value >= 0.5f ? FOLD_OPEN_STATE : FOLD_CLOSE_STATE;
        LogUtils.d(TAG, "getDeviceType other : :value:" + value);
        return result;
    }

    public static FoldStateManager getInstance() {
        // The unlocked check skips locking once the instance exists; the locked check stops two
        // threads that both saw null from each creating an instance.
        if (mFoldStateManager == null) {
            synchronized (FoldStateManager.class) {
                if (mFoldStateManager == null) {
                    mFoldStateManager = new FoldStateManager();
                }
            }
        }
        return mFoldStateManager;
    }

    private FoldStateManager() {
        mContext = RecentsApplication.getRightContext();
        if (mContext == null) {
            // Falls back to the launcher application when RecentsApplication supplies no context.
            LauncherCallbackWrapper launcherCallbackWrapper = com.vivo.recents.shared.LauncherCallbackWrapper.LAUNCHER_CALLBACK;
            mContext = launcherCallbackWrapper.getLauncherApplication();
        }
        if (mContext != null) {
            mCurrentState = getFoldStateByConfig(mContext.getResources().getConfiguration());
            LogUtils.d(TAG, "init mCurrentState:" + mCurrentState);
            // Getting the monitor here builds it with this context, which registers its
            // device-state callback on foldable devices; its screen-size seed is then replaced by
            // the configuration-based state.
            FoldedStateMonitor instance = FoldedStateMonitor.getInstance(mContext);
            instance.setMonitorCurrentState(mCurrentState == FOLD_OPEN_STATE);
        } else {
            LogUtils.d(TAG, "init mContext is null");
        }
    }

    public void addChangeListener(FoldStateChangeListener listener) {
        LogUtils.d(TAG, "addChangeListener listener=" + listener);
        // Null is ignored, but duplicates are not checked, so a listener added twice is notified
        // twice per change.
        if (listener != null) {
            mListeners.add(listener);
        }
    }

    public int getCurrentState() {
        return mCurrentState;
    }

    public int getFoldStateByConfig(Configuration newConfig) {
        int state;
        // In multi-window mode the state is read from FoldedStateMonitor instead of the
        // configuration.
        if (AllActivityManger.getInstance().getLauncherActivityManager().isInMultiWindowMode()) {
            int foldedMonitorState = getFoldedMonitorState();
            state = foldedMonitorState;
            LogUtils.d(TAG, "getFoldStateByConfig isMultiWindowMode mFoldedMonitorState:" + foldedMonitorState + ",mCurrentState:" + this.mCurrentState);
        } else {
            // 0x30 is Configuration.SCREENLAYOUT_LONG_MASK: 32 (SCREENLAYOUT_LONG_YES) is treated
            // as closed, 16 (SCREENLAYOUT_LONG_NO) as open, and an undefined 0 falls through to
            // the aspect ratio.
            int screenLayoutLongMask = newConfig.screenLayout & 0x30;
            LogUtils.d(TAG, "getFoldStateByConfig screenLayout:" + newConfig.screenLayout + ":screenLayoutLongMask:" + screenLayoutLongMask + ":screenLayoutSizeMask:" + (newConfig.screenLayout & 15));
            if (screenLayoutLongMask == 32) {
                state = FOLD_CLOSE_STATE;
            } else if (screenLayoutLongMask == 16) {
                state = FOLD_OPEN_STATE;
            } else {
                state = getFoldStateByScreenRatio(newConfig);
            }
        }
        return state;
    }

    public int getFoldedMonitorState() {
        return FoldedStateMonitor.getInstance(mContext).isMonitorFoldOpen() ? FOLD_OPEN_STATE : FOLD_CLOSE_STATE;
    }

    public boolean isAnimDurFoldState() {
        return isAnimDurFoldState;
    }

    /**
     * Reads the hidden DisplayInfo.uniqueId of display 0 by reflection: "local:secondary" means
     * closed and any other value means open. If any reflective step throws, the result is false,
     * the same as closed.
     */
    public boolean isFoldStateOpen() {
        boolean result = true;
        try {
            Display display = SystemServiceUtil.getDisplayManager().getDisplay(0);
            Field mDisplayInfoField = Display.class.getDeclaredField("mDisplayInfo");
            mDisplayInfoField.setAccessible(true);
            Object displayInfoObj = mDisplayInfoField.get(display);
            Field uniqueIdField = Class.forName("android.view.DisplayInfo").getDeclaredField("uniqueId");
            uniqueIdField.setAccessible(true);
            String uniqueId = (String) uniqueIdField.get(displayInfoObj);
            if ("local:secondary".equals(uniqueId)) {
                result = false;
            }
            LogUtils.d(TAG, "isFoldStateOpen :" + result);
            return result;
        } catch (Exception e) {
            LogUtils.d(TAG, "isFolderState Exception:", e);
            return false;
        }
    }

    public boolean isFolderByDisplay(Context context) {
        Rect windowBound = ((WindowManager) context.getSystemService("window")).getMaximumWindowMetrics().getBounds();
        // Divides the long side by the short side so orientation does not matter, e.g. 1080x2400
        // gives 2.22 and returns true, while 1916x2160 gives 1.13 and returns false.
        float ratio = windowBound.height() > windowBound.width() ? ((float) windowBound.height()) / ((float) windowBound.width()) : ((float) windowBound.width()) / ((float) windowBound.height());
        LogUtils.d(TAG, "isFolderByDisplay windowMetrics.bound=" + windowBound + " ,ratio=" + ratio);
        if (ratio > 1.67f) {
            return true;
        }
        return false;
    }

    public boolean isFolderScreenOpenState() {
        return this.mCurrentState == FOLD_OPEN_STATE;
    }

    /**
     * Returns true only when newState differs from the stored state; an equal state changes
     * nothing and notifies no one.
     */
    public boolean onConfigChange(int newState) {
        // Building this log line calls isFoldStateOpen, so every call runs the reflective display
        // lookup, even when the state is unchanged.
        LogUtils.d(TAG, "onConfigChange mCurrentState:" + this.mCurrentState + "getFoldStateByConfig(newConfig):" + newState + " isFoldStateOpen: " + isFoldStateOpen());
        if (this.mCurrentState != newState) {
            this.mCurrentState = newState;
            if (!RecentsConfigManager.getInstance().isSupportThemeMultiScreen()) {
                Runnable runnable = this.mOpenStatusChangeWallpaperRunnable;
                // Cancels the runnable from an earlier change so at most one stays queued on the
                // main looper.
                if (runnable != null) {
                    this.mHandler.removeCallbacks(runnable);
                }
                Runnable r5 = new Runnable() {
                    @Override
                    public void run() {
                    }
                };
                this.mOpenStatusChangeWallpaperRunnable = r5;
                this.mHandler.postDelayed(r5, 2000L);
            }
            prepareFoldStateChangeConfig();
            // Set before notifying, so listeners already see isAnimDurFoldState() as true.
            this.isAnimDurFoldState = true;
            notifyListeners();
            return true;
        }
        return false;
    }

    public void onLauncherDestroy() {
        // Drops every listener, so listeners need to register again afterwards to hear of further
        // changes.
        mListeners.clear();
    }

    private void notifyListeners() {
        if (!mListeners.isEmpty()) {
            // Walks from the end so a listener that removes itself during its callback does not
            // shift the indices still to be visited.
            for (int i = mListeners.size() - 1; i >= 0; i--) {
                Trace.traceBegin(8L, "lccl" + i);
                mListeners.get(i).onFolderStateChange(this.mCurrentState);
                Trace.traceEnd(8L);
            }
        }
    }

    private void prepareFoldStateChangeConfig() {
        Trace.traceBegin(8L, "prepareFoldStateChangeConfig");
        Trace.traceEnd(8L);
    }

    public void removeChangeListener(FoldStateChangeListener listener) {
        // Removes only the first matching entry; a listener that was never added is ignored.
        mListeners.remove(listener);
    }

    public void setAnimDurFoldState(boolean animDurFoldState) {
        this.isAnimDurFoldState = animDurFoldState;
    }

    public interface FoldStateChangeListener {
        void onFolderStateChange(int i);
    }
}
