/*
 * Runs the wrapped runnable and logs and swallows any Exception it throws; Errors still propagate,
 * and a null runnable does nothing.
 */
package com.vivo.recents.util;

public class SafeRunnable implements Runnable {
    private Runnable mRunnable;

    public SafeRunnable(Runnable r) {
        mRunnable = r;
    }

    @Override
    public void run() {
        if (mRunnable != null) {
            try {
                mRunnable.run();
            } catch (Exception e) {
                LogUtils.e("SafeRunnable", "exception: " + e);
            }
        }
    }
}
