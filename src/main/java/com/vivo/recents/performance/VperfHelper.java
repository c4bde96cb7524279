/*
 * Wraps a framework performance-lock class that it loads by name through reflection, so that where
 * the class is absent every call becomes a no-op or a logged failure. The constructor creates one
 * instance and resolves the acquire, async-acquire and release methods, and each public method
 * checks these before invoking them. Async acquire falls back to the synchronous path when its
 * method is missing or throws. On one special model, synchronous acquire and release are posted to
 * LightWorkerThread instead of running on the caller's thread.
 */
package com.vivo.recents.performance;

import com.vivo.recents.util.LogUtils;
import com.vivo.recents.util.RecentsConfigManager;
import com.vivo.recents.util.Thread.LightWorkerThread;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;

public class VperfHelper {
    public static final String TAG = "BoostFrameworkVivo";

    private Method perfLockAcquireAsyncMethod;
    private Method perfLockAcquireMethod;
    private Method perfLockReleaseMethod;
    private Object  mBoostInstance   = null;
    private Constructor<?> mConstructor = null;

    /**
     * Set when the telephony model string contains a fixed model code; a null model leaves it
     * false.
     */
    private boolean mIsPD2056 = false;

    public VperfHelper() {
        LogUtils.d(TAG, "new VperfHelper() ");

        String model = RecentsConfigManager.getInstance().getTelModel();
        if (model != null && model.contains("PD2056")) {
            mIsPD2056 = true;
        }
        LogUtils.d(TAG, "VperfHelper is speical product : " + mIsPD2056);

        // The lookups run in order, so the first failure stops the rest. If construction fails,
        // mBoostInstance stays null and every public method returns early. If only a later lookup
        // fails, the methods resolved before it remain usable.
        try {
            Class<?> mClassObject = Class.forName("com.vivo.framework.vperf.VivoPerfManager");
            Class[] cArg = new Class[2];
            cArg[0] = int.class;
            cArg[1] = int[].class;
            mConstructor = mClassObject.getConstructor();
            mBoostInstance = mConstructor.newInstance();
            perfLockAcquireMethod = mClassObject.getMethod("perfLockAcquire", cArg);
            perfLockAcquireAsyncMethod = mClassObject.getMethod("perfLockAcquireAsync", int.class, int[].class);
            perfLockReleaseMethod = mClassObject.getMethod("perfLockRelease");
        } catch (Exception e) {
            LogUtils.d(TAG, "new VperfHelper() failed! :", e);
        }
    }

    /**
     * Requires both the instance and the method; otherwise it silently does nothing. Invocation
     * failures are logged only.
     */
    private void lockAcquire(int duration, int... list) {
        if (mBoostInstance != null && perfLockAcquireMethod != null) {
            try {
                perfLockAcquireMethod.invoke(mBoostInstance, duration, list);
            } catch (Exception e) {
                LogUtils.e(TAG, "perfLockAcquire method invoke failed!", e);
            }
        }
    }

    private void lockRelease() {
        if (mBoostInstance != null && perfLockReleaseMethod != null) {
            try {
                perfLockReleaseMethod.invoke(mBoostInstance);
            } catch (Exception e) {
                LogUtils.e(TAG, "perfLockRelease method invoke failed!", e);
            }
        }
    }

    /**
     * On the special model this posts to the worker thread and returns at once. The same array
     * reference is captured, so a caller that changes that array before the post runs changes the
     * values sent.
     */
    public void perfLockAcquire(int duration, int... list) {
        if (mIsPD2056) {
            LightWorkerThread.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    lockAcquire(duration, list);
                }
            });
            return;
        }
        lockAcquire(duration, list);
    }

    /**
     * Returns without any call when the instance was not created. Otherwise it tries the async
     * method and falls back to perfLockAcquire, which may post to the worker thread, if the method
     * is null or its invocation throws.
     */
    public void perfLockAcquireAsync(int duration, int... list) {
        if (mBoostInstance == null) {
            return;
        }
        if (perfLockAcquireAsyncMethod == null) {
            LogUtils.d(TAG, "perfLockAcquireAsyncMethod null");
        } else {
            try {
                perfLockAcquireAsyncMethod.invoke(mBoostInstance, duration, list);
                return;
            } catch (Exception e) {
                LogUtils.e(TAG, "perfLockAcquireAsyncMethod method invoke failed!", e);
            }
        }
        perfLockAcquire(duration, list);
    }

    /**
     * Same fallback shape as perfLockAcquireAsync, but the fallback never posts: it always runs on
     * the calling thread because perfLockAcquireUnlock goes straight to lockAcquire.
     */
    public void perfLockAcquireAsyncUnlock(int duration, int... list) {
        if (mBoostInstance == null) {
            return;
        }
        if (perfLockAcquireAsyncMethod == null) {
            LogUtils.d(TAG, "perfLockAcquireAsyncMethod null");
        } else {
            try {
                perfLockAcquireAsyncMethod.invoke(mBoostInstance, duration, list);
                return;
            } catch (Exception e) {
                LogUtils.e(TAG, "perfLockAcquireAsyncMethod method invoke failed!", e);
            }
        }
        perfLockAcquireUnlock(duration, list);
    }

    public void perfLockAcquireUnlock(int duration, int... list) {
        lockAcquire(duration, list);
    }

    /**
     * Mirrors perfLockAcquire: on the special model the release is queued on the same worker
     * thread, so it runs after any acquire posted earlier to that thread.
     */
    public void perfLockRelease() {
        if (mIsPD2056) {
            LightWorkerThread.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    lockRelease();
                }
            });
            return;
        }
        lockRelease();
    }
}
