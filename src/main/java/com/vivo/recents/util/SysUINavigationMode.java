/*
 * Tracks the system navigation mode by reading the secure setting "navigation_gesture_on" and
 * mapping its integer onto Mode. When the first read matches no value, it falls back to the
 * one-slice gesture mode. The constructor reads the mode and then registers two ContentObservers
 * on a main-looper Handler, so every later re-read and every listener callback happens on the main
 * thread. Only the gesture-setting observer compares old and new mode, and it notifies
 * NavigationModeChangeListeners only when they differ. The listener list is created inside
 * registerObserver, so listeners can be added only after construction.
 */
package com.vivo.recents.util;

import android.content.ContentResolver;
import android.content.Context;
import android.database.ContentObserver;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;

import com.vivo.recents.shared.util.MainThreadInitializedObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 说明: 获取系统导航模式
 */

public class SysUINavigationMode {
    private static final String TAG = "SysUINavigationMode";

    /**
     * Shared instance created through the constructor reference; the static getMode(Context) reads
     * the mode through it.
     */
    public static MainThreadInitializedObject<SysUINavigationMode> INSTANCE =
            new MainThreadInitializedObject<>(SysUINavigationMode::new);

    // 导航模式。一共3种：虚拟按键、无按键（3个滑块）、无按键（单个滑块）
    private volatile Mode mMode;

    public Mode getMode() {
        return mMode;
    }

    public static Mode getMode(Context context) {
        return INSTANCE.get(context).getMode();
    }

    private ContentObserver mModeObserver;
    private ContentObserver mNavigationGestureObserver;
    private List<NavigationModeChangeListener> mChangeListeners;
    /**
     * Main-looper handler for both observers, so later writes of mMode and all listener calls
     * happen on the main thread; mMode is volatile so other threads see the latest value.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());
    private final Context mContext;

    public SysUINavigationMode(Context context) {
        mContext = context;
        initializeMode();
        registerObserver();
    }

    private void dispatchModeChange() {
        for (NavigationModeChangeListener listener : mChangeListeners) {
            listener.onNavigationModeChanged(mMode);
        }
    }

    /**
     * Matches the setting against each Mode.value: for example 0 gives THREE_BUTTONS and 1 gives
     * NO_BUTTON_THREE_SLICES, and a missing setting reads as 0.
     */
    private void initNavigationGestureOn() {
        int modeInt = Settings.Secure.getInt(mContext.getContentResolver(),
                "navigation_gesture_on", 0);
        LogUtils.i(TAG, "initializeMode: modeInt=" + modeInt);
        for (Mode s : Mode.values()) {
            if (s.value == modeInt) {
                mMode = s;
            }
        }
        // Only applies while mMode is still null, that is on the first read; on later re-reads an
        // unmatched value such as 7 leaves the previous mode in place.
        if (mMode == null) {
            mMode = Mode.NO_BUTTON_ONE_SLICES;
        }
    }

    private void initializeMode() {
        initNavigationGestureOn();
    }

    /**
     * Returns the current mode so the caller can sync before the first change callback; the same
     * listener added twice is called twice.
     */
    public Mode addModeChangeListener(NavigationModeChangeListener listener) {
        mChangeListeners.add(listener);
        return mMode;
    }

    /**
     * Unregisters both observers; errors are logged and swallowed, and registered listeners stay
     * in the list.
     */
    public void destroy() {
        try {
            if (mContext != null) {
                ContentResolver resolver = mContext.getContentResolver();
                resolver.unregisterContentObserver(mModeObserver);
                resolver.unregisterContentObserver(mNavigationGestureObserver);
            }
        } catch (Exception e) {
            LogUtils.w(TAG, "destroy Exception = " + e);
        }
    }

    /**
     * 当前是否为手势模式
     */
    public boolean isGestureMode() {
        return isOneSlicesGestureMode() || isThreeSlicesGestureMode();
    }

    /**
     * 当前是否为虚拟按键模式
     */
    public boolean isNavibarMode() {
        return mMode == Mode.THREE_BUTTONS;
    }

    /**
     * 当前是否为单滑块手势模式
     */
    public boolean isOneSlicesGestureMode() {
        return mMode == Mode.NO_BUTTON_ONE_SLICES;
    }

    /**
     * 当前是否为三滑块手势模式
     */
    public boolean isThreeSlicesGestureMode() {
        return mMode == Mode.NO_BUTTON_THREE_SLICES;
    }

    public void registerObserver() {
        // Creates a fresh list, so calling this again drops listeners added before.
        mChangeListeners = new ArrayList<>();
        mNavigationGestureObserver = new ContentObserver(mHandler) {
            @Override
            public void onChange(boolean selfChange) {
                // Keeps the old mode so listeners fire only on a real change, not on every write
                // of the setting.
                Mode prev = mMode;
                initNavigationGestureOn();
                if (mMode != prev) {
                    dispatchModeChange();
                }
            }
        };
        mContext.getContentResolver().registerContentObserver(
                Settings.Secure.getUriFor("navigation_gesture_on"),
                false, mNavigationGestureObserver);

        // Re-reads the same gesture setting when "navigation_sliding_switch_app" changes, without
        // comparing or notifying listeners.
        mModeObserver = new ContentObserver(mHandler) {
            @Override
            public void onChange(boolean selfChange) {
                initializeMode();
            }
        };
        mContext.getContentResolver().registerContentObserver(
                Settings.Secure.getUriFor("navigation_sliding_switch_app"),
                false, mModeObserver);
    }

    public void removeModeChangeListener(NavigationModeChangeListener listener) {
        mChangeListeners.remove(listener);
    }

    /**
     * value is the integer stored in "navigation_gesture_on" for each mode.
     */
    public enum Mode {
        THREE_BUTTONS(false, 0),

        NO_BUTTON_THREE_SLICES(true, 1),

        NO_BUTTON_ONE_SLICES(true, 2);

        /**
         * Whether the system navigation mode uses gestures instead of software
         * navigation buttons.
         */
        public final boolean hasGestures;

        /**
         * The system setting value for the navigation mode.
         */
        public final int value;

        Mode(boolean hasGestures, int value) {
            this.hasGestures = hasGestures;
            this.value = value;
        }
    }

    public interface NavigationModeChangeListener {
        void onNavigationModeChanged(Mode mode);
    }
}
