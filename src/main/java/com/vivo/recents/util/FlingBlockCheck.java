package com.vivo.recents.util;

import android.os.SystemClock;

/**
 * Blocks a fling right after a drag changed direction, until the finger has paused long enough
 * in the new direction.
 */
public class FlingBlockCheck {
    private static final long UNBLOCK_FLING_PAUSE_DURATION = 200;

    private boolean mBlockFling;
    private long mBlockFlingTime;

    public void blockFling() {
        mBlockFling = true;
        mBlockFlingTime = SystemClock.uptimeMillis();
    }

    public void unblockFling() {
        mBlockFling = false;
        mBlockFlingTime = 0;
    }

    public void onEvent() {
        if (mBlockFling && SystemClock.uptimeMillis() - mBlockFlingTime
                >= UNBLOCK_FLING_PAUSE_DURATION) {
            mBlockFling = false;
        }
    }

    public boolean isBlocked() {
        return mBlockFling;
    }
}
