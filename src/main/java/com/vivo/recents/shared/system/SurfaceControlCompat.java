/*
 * Wraps a SurfaceControl together with a released flag and offers a static screenshot helper that
 * calls a hidden SurfaceControl method by reflection. release sets the flag and releases the
 * surface while holding the surface object's monitor, and isReleased reads the volatile flag
 * without locking.
 */
package com.vivo.recents.shared.system;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.view.SurfaceControl;

import com.vivo.recents.util.LogUtils;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class SurfaceControlCompat {
    private static final String TAG = "SurfaceControlCompat";
    public final SurfaceControl mSurfaceControl;

    /**
     * Flag used to indicate that the {@link #mSurfaceControl} has been released.
     */
    private volatile boolean mReleased;

    public SurfaceControlCompat(SurfaceControl surfaceControl) {
        mSurfaceControl = surfaceControl;
        mReleased = false;
    }

    /**
     * Returns null when the class or method can't be found, can't be accessed or throws; the
     * failure is logged and its stack trace printed. The call passes an empty Rect, the requested
     * size and 0.
     */
    @SuppressLint({"BlockedPrivateApi", "DiscouragedPrivateApi"})
    public static Bitmap screenshot(int width, int height) {
        // The hidden SurfaceControl.screenshot method is reached through reflection.
        Bitmap bm = null;
        try {
            Class clazz = Class.forName("android.view.SurfaceControl");
            Method method = clazz.getDeclaredMethod("screenshot", Rect.class, int.class, int.class, int.class);
            method.setAccessible(true);
            bm = (Bitmap) method.invoke(null, new Rect(), width, height, 0);
        } catch (ClassNotFoundException | NoSuchMethodException | IllegalAccessException | InvocationTargetException e){
            LogUtils.d(TAG,e.toString());
            e.printStackTrace();
        }
        return bm;
    }

    public SurfaceControl getSurfaceControl() {
        return mSurfaceControl;
    }
    public boolean isReleased() {
        return mReleased;
    }

    /**
     * Release the surface.
     */
    public void release() {
        // A null surface leaves mReleased false. Setting the flag and releasing the surface both
        // happen under the surface's own lock, so they take place together with respect to other
        // code that locks it.
        if(mSurfaceControl != null){
            synchronized (mSurfaceControl) {
                mReleased = true;
                mSurfaceControl.release();
            }
        }
    }
    @Override
    public String toString() {
        return "SC: " + mSurfaceControl;
    }
}
