/*
 * Batches surface updates to the next frame. scheduleApply queues params under a lock and posts at
 * most one Choreographer frame callback at a time. On that frame, every queued param is written
 * into one new TransactionCompat and the queue is emptied. The transaction is then marked for
 * early wakeup and applied, and the target view is invalidated. Params whose surface is null or
 * released are skipped.
 */
package com.vivo.recents.shared.system;

import android.graphics.Matrix;
import android.graphics.Rect;
import android.view.Choreographer;
import android.view.View;

import java.util.ArrayList;

/**
 * Applies surface changes in step with the target view's frames: everything scheduled before
 * the next frame goes out in one transaction.
 */
public class SyncRtSurfaceTransactionApplierCompat {
    private final View mTargetView;
    private final ArrayList<SurfaceParams> mPending = new ArrayList<>();
    /**
     * True from posting a frame callback until it runs; calls in between join that frame instead
     * of posting another.
     */
    private boolean mFrameScheduled;

    public SyncRtSurfaceTransactionApplierCompat(View targetView) {
        mTargetView = targetView;
    }

    public void scheduleApply(SurfaceParams... params) {
        synchronized (mPending) {
            for (SurfaceParams p : params) {
                mPending.add(p);
            }
        }
        scheduleFrame();
    }

    /** For callers that add one target per call; the frame applies all of them together. */
    public void scheduleApplyForMultiCall(SurfaceParams params) {
        scheduleApply(params);
    }

    private void scheduleFrame() {
        // Choreographer.getInstance belongs to the calling thread's looper, so scheduling must
        // happen on a looper thread, and the callback runs on that thread.
        if (mFrameScheduled) {
            return;
        }
        mFrameScheduled = true;
        Choreographer.getInstance().postFrameCallback(frameTimeNanos -> {
            // Cleared before draining, so params scheduled after this point post a fresh frame.
            mFrameScheduled = false;
            TransactionCompat t = new TransactionCompat();
            synchronized (mPending) {
                // Params are applied in queue order, so for two entries on the same surface the
                // later values win.
                for (SurfaceParams p : mPending) {
                    applyParams(t, p);
                }
                mPending.clear();
            }
            t.setEarlyWakeup();
            t.apply();
            if (mTargetView != null) {
                mTargetView.invalidate();
            }
        });
    }

    public static void applyParams(TransactionCompat t, SurfaceParams params) {
        // A null or released surface is skipped without error, while the other params in the batch
        // still apply.
        if (params.surface == null || params.surface.isReleased()) {
            return;
        }
        t.setMatrix(params.surface, params.matrix);
        if (params.windowCrop != null) {
            t.setWindowCrop(params.surface, params.windowCrop);
        }
        t.setAlpha(params.surface, params.alpha);
        // needSetLayer defaults to false and is set by the caller after construction; without it
        // the surface keeps its current layer.
        if (params.needSetLayer) {
            t.setLayer(params.surface, params.layer);
        }
        t.setCornerRadius(params.surface, params.cornerRadius);
        // Alpha 0 leaves visibility as it was; it never hides the surface.
        if (params.alpha > 0) {
            t.show(params.surface);
        }
    }

    public static class SurfaceParams {
        public final SurfaceControlCompat surface;
        public final float alpha;
        public final Matrix matrix;
        public final Rect windowCrop;
        public final int layer;
        public final float cornerRadius;
        /** How far the app-to-recents animation has gone (0..1). */
        public final float appToRecentsProgress;
        /**
         * Not final, so callers opt in to layer changes after building the params.
         */
        public boolean needSetLayer;

        public SurfaceParams(SurfaceControlCompat surface, float alpha, Matrix matrix,
                Rect windowCrop, int layer, float cornerRadius, float appToRecentsProgress) {
            this.surface = surface;
            this.alpha = alpha;
            // Matrix and crop are copied so the caller can reuse its own objects for the next
            // frame.
            this.matrix = new Matrix(matrix);
            this.windowCrop = windowCrop != null ? new Rect(windowCrop) : null;
            this.layer = layer;
            this.cornerRadius = cornerRadius;
            this.appToRecentsProgress = appToRecentsProgress;
        }
    }
}
