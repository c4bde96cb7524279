/*
 * Forwards chained setters to one platform SurfaceControl.Transaction, unwrapping each
 * SurfaceControlCompat to its mSurfaceControl. Nothing reaches the screen until apply, and every
 * setter returns this so calls can be chained.
 */
package com.vivo.recents.shared.system;

import android.graphics.Matrix;
import android.graphics.Rect;
import android.view.SurfaceControl;

import com.vivo.recents.shared.compat.ReflectionsForCompat;

/**
 * A SurfaceControl.Transaction on SurfaceControlCompat leashes.
 */
public class TransactionCompat {
    /**
     * Package-private so helpers in this package can reach the platform transaction directly.
     */
    final SurfaceControl.Transaction mTransaction = new SurfaceControl.Transaction();
    /**
     * Nine-entry scratch array that setMatrix hands to the platform and reuses on every call, so
     * one instance should not be shared across threads at once.
     */
    private final float[] mTmpValues = new float[9];

    public void apply() {
        mTransaction.apply();
    }

    public TransactionCompat show(SurfaceControlCompat surfaceControl) {
        mTransaction.show(surfaceControl.mSurfaceControl);
        return this;
    }

    public TransactionCompat setAlpha(SurfaceControlCompat surfaceControl, float alpha) {
        mTransaction.setAlpha(surfaceControl.mSurfaceControl, alpha);
        return this;
    }

    public TransactionCompat setMatrix(SurfaceControlCompat surfaceControl, Matrix matrix) {
        // The matrix is read at this call; later changes to it do not reach the transaction.
        mTransaction.setMatrix(surfaceControl.mSurfaceControl, matrix, mTmpValues);
        return this;
    }

    public TransactionCompat setWindowCrop(SurfaceControlCompat surfaceControl, Rect crop) {
        mTransaction.setWindowCrop(surfaceControl.mSurfaceControl, crop);
        return this;
    }

    public TransactionCompat setLayer(SurfaceControlCompat surfaceControl, int z) {
        mTransaction.setLayer(surfaceControl.mSurfaceControl, z);
        return this;
    }

    public TransactionCompat setCornerRadius(SurfaceControlCompat surfaceControl, float radius) {
        mTransaction.setCornerRadius(surfaceControl.mSurfaceControl, radius);
        return this;
    }

    /** Early wakeup for this transaction alone, where the platform has it. */
    public TransactionCompat setEarlyWakeup() {
        ReflectionsForCompat.setEarlyWakeup(mTransaction);
        return this;
    }
}
