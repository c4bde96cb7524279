/*
 * Wraps a Runnable so that running it does nothing when the wrapped runnable is null, and any
 * Exception it throws is logged instead of propagated; Errors still propagate.
 */
package com.vivo.recents.recents.utils;

import com.vivo.recents.util.LogUtils;

public class SafeRunnable implements Runnable {

    private Runnable mRunnable;

    public SafeRunnable(Runnable runnable) {
        mRunnable = runnable;
    }

    @Override
    public void run() {
        if (mRunnable != null) {
            try {
                mRunnable.run();
            } catch (Exception exception) {
                LogUtils.e("SafeRunnable", "exception: " + exception);
            }
        }
    }
}
