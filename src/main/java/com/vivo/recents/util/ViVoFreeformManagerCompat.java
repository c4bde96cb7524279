/*
 * Holds one shared instance that registers a single binder callback with the system freeform
 * window service. It passes that callback's added and removed events to listeners on the main
 * thread. The first addCallback triggers registration: on Android 14 and later through
 * VivoFreeformManager, and on earlier versions by calling registerVivoFreeformCallback on the
 * window manager service through reflection. Every other callback event is received and ignored.
 */
package com.vivo.recents.util;

import android.content.ComponentName;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;
import android.view.IWindowManager;
import android.view.WindowManagerGlobal;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import vivo.app.vivofreeform.IVivoFreeformCallback;
import vivo.app.vivofreeform.VivoFreeformManager;
import vivo.app.vivofreeform.VivoFreeformTaskInfo;

public class ViVoFreeformManagerCompat {
    private static final String TAG = "ViVoFreeformManagerCompat";

    public static final ViVoFreeformManagerCompat INSTANCE = new ViVoFreeformManagerCompat();

    private Method mMethodRegisterVivoFreeList;


    /**
     * Set before the registration attempt, so a failed registration is not tried again by later
     * addCallback calls. Removing every listener does not unregister the binder either.
     */
    private boolean mRegistered;
    /**
     * Binder calls arrive on a binder thread. Only the added and removed events do anything, and
     * both post to the main thread before walking mCallbacks.
     */
    private IVivoFreeformCallback.Stub mCallback = new IVivoFreeformCallback.Stub() {
        public void onMovableIconShowOrHideDescriptions(boolean show) throws
                RemoteException {
        }

        public void onVivoFreeformStateChanged(int i, VivoFreeformTaskInfo vivoFreeformTaskInfo)
                throws RemoteException {
        }

        public void getMaxVivoFreeformNum(int i) throws RemoteException {
        }

        public void onVivoFreeformFocusChanged(int i) throws RemoteException {
        }

        public void notifyVivoFreeFormMinimizeStatus(Bundle bundle) throws
                RemoteException {
        }

        public void onVivoFreeformAdded(boolean back, int freeFormNumError)
                throws RemoteException {
            // Listeners are called on the main thread, in the order they were added.
            mHandler.post(() -> {
                for (FreeformCallback callback : mCallbacks) {
                    callback.onFreeformAdded(back, freeFormNumError);
                }
            });
        }

        public void onVivoFreeformRemoved(boolean back, int freeFormNumError)
                throws RemoteException {
            mHandler.post(() -> {
                for (FreeformCallback callback : mCallbacks) {
                    callback.onFreeformRemoved(back, freeFormNumError);
                }
            });
        }

        public void onVivoFreeformPersistenceMapChanged(List<Bundle> list)
                throws RemoteException {
        }

        public void onVivoFreeformMinimized(ComponentName componentName, int i, int i1)
                throws RemoteException {
        }

        public void onVivoFreeformUnMinimized(int i) throws RemoteException {
        }
    };
    /**
     * Bound to the main looper in the constructor, so all listener delivery happens on the main
     * thread.
     */
    private final Handler mHandler;
    private final List<FreeformCallback> mCallbacks;

    private ViVoFreeformManagerCompat() {
        mHandler = new Handler(Looper.getMainLooper());
        mCallbacks = new ArrayList<>();
    }

    private void registerVivoFreeformCallback() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            VivoFreeformManager.getInstance().registerVivoFreeformCallback(mCallback);
            return;
        }
        // The reflection fallback for releases before Android 14. If no window manager service is
        // available, registration silently does not happen.
        final IWindowManager wm = WindowManagerGlobal.getWindowManagerService();
        if (wm == null) {
            return;
        }
        try {
            // The Method is looked up once and cached. getDeclaredMethod throws
            // NoSuchMethodException instead of returning null, and the catch below logs that case.
            if (mMethodRegisterVivoFreeList == null) {
                mMethodRegisterVivoFreeList =
                        wm.getClass().getDeclaredMethod("registerVivoFreeformCallback",
                                IVivoFreeformCallback.class);
            }

            if (mMethodRegisterVivoFreeList != null) {
                mMethodRegisterVivoFreeList.invoke(wm, mCallback);
            }
            LogUtils.d(TAG, "registerVivoFreeformCallback :" + mCallback);
        } catch (Exception e) {
            LogUtils.d(TAG, "registerVivoFreeformCallback-e = " + e);
        }
    }

    /**
     * There is no duplicate check: a listener added twice receives each event twice.
     */
    public void addCallback(FreeformCallback callback) {
        mCallbacks.add(callback);
        if (!mRegistered) {
            mRegistered = true;
            registerVivoFreeformCallback();
        }
    }

    /**
     * Removes one occurrence of the listener. The binder callback stays registered.
     */
    public void removeCallback(FreeformCallback callback) {
        mCallbacks.remove(callback);
    }

    /**
     * Both methods default to no-ops, so a listener overrides only the events it needs.
     */
    public interface FreeformCallback {
        default void onFreeformAdded(boolean back, int freeFormNumError) {
        }

        default void onFreeformRemoved(boolean back, int freeFormNumError) {
        }
    }
}
