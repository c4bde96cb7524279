package com.vivo.recents.recents.mics;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

import java.util.ArrayList;

/** Counts pending work (animations); when the count drops back to zero the last-decrement runnables run once. */
public class ReferenceCountedTrigger {
    private int mCount;
    private final ArrayList<Runnable> mLastDecRunnables = new ArrayList<>();

    public void increment() {
        mCount++;
    }

    public void decrement() {
        mCount--;
        if (mCount == 0) {
            ArrayList<Runnable> runnables = new ArrayList<>(mLastDecRunnables);
            mLastDecRunnables.clear();
            for (Runnable r : runnables) {
                r.run();
            }
        } else if (mCount < 0) {
            throw new RuntimeException("Invalid ref count");
        }
    }

    public void addLastDecrementRunnable(Runnable r) {
        mLastDecRunnables.add(r);
    }

    public void clearLastDecRunnables() {
        mLastDecRunnables.clear();
    }

    /** A listener that decrements once, when its animation ends (or is cancelled). */
    public Animator.AnimatorListener decrementOnAnimationEnd() {
        return new AnimatorListenerAdapter() {
            private boolean mEnded;

            @Override
            public void onAnimationEnd(Animator animation) {
                if (!mEnded) {
                    mEnded = true;
                    decrement();
                }
            }
        };
    }
}
