/*
 * Keeps the global animator-duration and transition-animation scales in a lazily created shared
 * instance. init reads both settings on the launcher thread pool, then registers one content
 * observer for both setting URIs. Each change notification re-reads both values on that pool.
 * Readers get the last stored value, which stays 1.0 until the first background read finishes.
 */
package com.vivo.recents.util;

import android.content.ContentResolver;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;
import android.provider.Settings;
import android.text.TextUtils;

import com.vivo.recents.LauncherThreadPool;
import com.vivo.recents.RecentsApplication;

public class VivoAnimationUtils {
    static final String TAG = "Launcher.VivoAnimationUtils";

    /**
     * Both scales start at 1.0, the fallback that the settings reads also use when a value is
     * missing.
     */
    private float mTransitionAnimationScale = 1.0f;
    private float mAnimatorDurationScale = 1.0f;
    /**
     * volatile lets the double-checked locking in getVivoAnimationUtils publish a fully
     * constructed instance to other threads.
     */
    private static volatile VivoAnimationUtils mVivoAnimationUtils;

    /**
     * Handler() with no looper argument binds to the calling thread's looper. So the first
     * getVivoAnimationUtils call, which runs this initializer, must happen on a thread that has a
     * looper.
     */
    private ContentObserver animationConfigObserver = new ContentObserver(new Handler()) {
        @Override
        public void onChange(boolean selfChange, final Uri uri) {
            super.onChange(selfChange, uri);
            LauncherThreadPool.run(new Runnable() {
                @Override
                public void run() {
                    // A URI naming either setting triggers a re-read of both scales. Any other URI
                    // is ignored, as is an empty URI string.
                    String dataString = uri.toString();
                    if (TextUtils.isEmpty(dataString)
                            || RecentsApplication.getRightApplication() == null) {
                        return;
                    }
                    try {
                        ContentResolver cr = RecentsApplication.getRightApplication()
                                .getContentResolver();
                        if (dataString.contains(Settings.Global.TRANSITION_ANIMATION_SCALE)
                                || dataString
                                .contains(Settings.Global.ANIMATOR_DURATION_SCALE)) {
                            mAnimatorDurationScale =
                                    Settings.Global
                                            .getFloat(cr, Settings.Global.ANIMATOR_DURATION_SCALE,
                                                    1.0f);
                            mTransitionAnimationScale = Settings.Global
                                    .getFloat(cr, Settings.Global.TRANSITION_ANIMATION_SCALE,
                                            1.0f);
                            LogUtils.d(TAG, "onChange mTransitionAnimationScale is "
                                    + mTransitionAnimationScale
                                    + ", mAnimatorDurationScale:" + mAnimatorDurationScale);
                        }
                    } catch (Exception ex) {
                        LogUtils.e(TAG, "ex0: ", ex);
                    }
                }
            });
        }
    };

    private VivoAnimationUtils() {

    }

    /**
     * Double-checked locking: the lock is taken only while the instance is still null, and the
     * null check is repeated inside the lock so only one instance is ever created.
     */
    public static VivoAnimationUtils getVivoAnimationUtils() {
        if (mVivoAnimationUtils == null) {
            synchronized (VivoAnimationUtils.class) {
                if (mVivoAnimationUtils == null) {
                    mVivoAnimationUtils = new VivoAnimationUtils();
                }
            }
        }
        return mVivoAnimationUtils;
    }

    /**
     * First queues the background read, then registers the observer. A change that lands between
     * the two just triggers another full read.
     */
    public void init() {
        initAnimationValue();
        registerAnimationConfigObserver();
    }

    public void reset() {
    }

    /**
     * Returns without reading if the application is not available yet, leaving both scales at 1.0.
     * Only NullPointerException and NumberFormatException are caught here.
     */
    public void initAnimationValue() {
        LauncherThreadPool.run(new Runnable() {
            @Override
            public void run() {
                if (RecentsApplication.getRightApplication() == null) {
                    return;
                }
                try {
                    ContentResolver cr = RecentsApplication.getRightApplication()
                            .getContentResolver();
                    mAnimatorDurationScale =
                            Settings.Global
                                    .getFloat(cr, Settings.Global.ANIMATOR_DURATION_SCALE, 1.0f);
                    mTransitionAnimationScale = Settings.Global
                            .getFloat(cr, Settings.Global.TRANSITION_ANIMATION_SCALE, 1.0f);
                    LogUtils.d(TAG, "registerLauncherConfig, mTransitionAnimationScale:"
                            + mTransitionAnimationScale
                            + ", mAnimatorDurationScale:" + mAnimatorDurationScale);
                } catch (NullPointerException nullException) {
                    LogUtils.e(TAG, "ex1: ", nullException);
                } catch (NumberFormatException nfException) {
                    LogUtils.e(TAG, "ex2: ", nfException);
                }
            }
        });
    }

    /**
     * Registers the same observer for both URIs, with descendant notifications on. If the
     * application is not available yet, nothing is registered and later changes go unseen.
     */
    private void registerAnimationConfigObserver() {

        if (RecentsApplication.getRightApplication() == null) {
            return;
        }
        try {
            ContentResolver contentResolver = RecentsApplication.getRightApplication()
                    .getContentResolver();
            contentResolver.registerContentObserver(
                    Settings.Global.getUriFor(
                            Settings.Global.ANIMATOR_DURATION_SCALE),
                    true, animationConfigObserver);
            contentResolver.registerContentObserver(
                    Settings.Global.getUriFor(
                            Settings.Global.TRANSITION_ANIMATION_SCALE),
                    true, animationConfigObserver);
        } catch (Exception e) {
            LogUtils.e(TAG, "registerAnimationConfigObserver e: ", e);
        }
    }

    /**
     * One call removes both registrations, because the same observer instance was used for both
     * URIs.
     */
    public void unRegisterAnimationConfigObserver() {

        if (RecentsApplication.getRightApplication() == null) {
            return;
        }
        try {
            ContentResolver contentResolver = RecentsApplication.getRightApplication()
                    .getContentResolver();
            contentResolver.unregisterContentObserver(animationConfigObserver);
        } catch (Exception e) {
            LogUtils.e(TAG, "unRegister AnimationConfigObserver e: ", e);
        }
    }

    /**
     * Returns the cached value and does not read settings.
     */
    public float getAnimatorDurationScale() {
        return mAnimatorDurationScale;
    }
}
