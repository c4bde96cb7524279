/*
 * Computes and applies surface transforms (matrix, crop, alpha, corner radius and layer) for the
 * leashes of remote animation targets. updateSource must run first: it records the source stack
 * bounds and home bounds that applyTransform, calculateWindowBounds, calculateWindowCrop and
 * applyScale read. applyTransform builds one SurfaceParams per unfiltered app and hands the array
 * to a sync applier, or to a single immediate transaction when there is none. applyAlpha and
 * applyScale post one-leash transactions to UI_BOOST_EXECUTOR, while applyRect schedules on the
 * caller's applier. Scratch matrices and rects are instance fields, so each call overwrites what
 * the previous call left in them.
 */
package com.vivo.recents.anim;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.Matrix.ScaleToFit;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Trace;

import androidx.annotation.Nullable;

import com.vivo.recents.compat.QuickStepContract;
import com.vivo.recents.shared.VivoDisplayHelper;
import com.vivo.recents.shared.system.RemoteAnimationTargetCompat;
import com.vivo.recents.shared.system.SyncRtSurfaceTransactionApplierCompat;
import com.vivo.recents.shared.system.SyncRtSurfaceTransactionApplierCompat.SurfaceParams;
import com.vivo.recents.shared.system.TransactionCompat;
import com.vivo.recents.util.Executors;
import com.vivo.recents.util.LogUtils;
import com.vivo.recents.util.TaskCornerRadius;
import com.vivo.recents.vivo.RemoteAnimationProvider;
import com.vivo.recents.vivo.RemoteAnimationTargetSet;

public class VivoClipAnimationHelper {

    private static final String TAG = "VivoClipAnimationHelper";

    private final float mWindowCornerRadius;
    /**
     * When false, applyTransform gives every surface a corner radius of 0, whatever
     * TransformParams.cornerRadius holds.
     */
    private final boolean mSupportsRoundedCornersOnWindows;
    private final float mTaskCornerRadius;

    /**
     * Set by updateSource. Its width is the denominator of applyTransform's currentScale, and its
     * aspect ratio is the reference for window bounds and crop, so it needs a non-zero width and
     * height before any transform is applied.
     */
    private final RectF mSourceStackBounds = new RectF();
    private final RectF mSourceInsets = new RectF();

    /**
     * Used by applyScale as the scale pivot when the target's window bounds are null or empty.
     */
    private final RectF mHomeStackBounds = new RectF();

    private Context mContext;

    /**
     * Mutable per-frame input for applyTransform; setters return this so calls can be chained.
     * currentRect has no default and is dereferenced by applyTransform, so it must be set first.
     * cornerRadius values of zero or below, including the default -1, produce a radius of 0.
     */
    public static class TransformParams {

        public float targetAlpha = 0;
        public float cornerRadius = -1;

        public float appToRecentsAnimProgress = 0;

        public RectF currentRect = null;

        public SyncRtSurfaceTransactionApplierCompat syncTransactionApplier;

        public TransformParams() {
        }

        public TransformParams setTargetAlpha(float targetAlpha) {
            this.targetAlpha = targetAlpha;
            return this;
        }

        public TransformParams setCornerRadius(float cornerRadius) {
            this.cornerRadius = cornerRadius;
            return this;
        }

        public TransformParams setCurrentRect(RectF currentRect) {
            this.currentRect = currentRect;
            return this;
        }

        public TransformParams setSyncTransactionApplier(
                SyncRtSurfaceTransactionApplierCompat applier) {
            this.syncTransactionApplier = applier;
            return this;
        }

        public TransformParams setAppToRecentsAnimProgress(float progress) {
            appToRecentsAnimProgress = progress;
            return this;
        }

        public SyncRtSurfaceTransactionApplierCompat getSyncTransactionApplier() {
            return this.syncTransactionApplier;
        }
    }

    /**
     * 0 in boost mode and 1 otherwise; passed unchanged as the second argument of
     * RemoteAnimationProvider.getLayer for every target.
     */
    private int mBoostModeTargetLayers = -1;

    public VivoClipAnimationHelper(Context context, boolean boostMode) {
        mContext = context;
        mWindowCornerRadius = QuickStepContract.getWindowCornerRadius(mContext);
        mSupportsRoundedCornersOnWindows = QuickStepContract.supportsRoundedCornersOnWindows(
                mContext.getResources());
        mTaskCornerRadius = TaskCornerRadius.get(mContext, 1);
        mBoostModeTargetLayers = boostMode ? 0 : 1;
    }

    private void updateHomeBounds(RectF homeBounds) {
        mHomeStackBounds.set(homeBounds);
    }

    /**
     * Copies the target's insets and container bounds, then moves the bounds so their top-left
     * sits at the target's position while keeping their size: container (0,0,1080,2340) at
     * position (0,100) becomes (0,100,1080,2440).
     */
    private void updateSourceStack(RemoteAnimationTargetCompat target) {
        mSourceInsets.set(target.contentInsets);
        mSourceStackBounds.set(target.sourceContainerBounds);
        mSourceStackBounds.offsetTo(target.position.x, target.position.y);
        LogUtils.i(TAG, "updateSourceStack: mSourceInsets=" + mSourceInsets
                + ", mSourceStackBounds=" + mSourceStackBounds);
    }

    private final Matrix mTmpMatrix = new Matrix();

    // reuse later for scale
    private final Matrix mTmpMatrix2 = new Matrix();
    private final Matrix mTmpMatrix3 = new Matrix();


    private final Rect mTmpRect = new Rect();

    public void applyTransform(RemoteAnimationTargetSet targetSet, TransformParams params,
            boolean launcherOnTarget) {
        applyTransform(targetSet, params, launcherOnTarget, false, false);

    }

    /**
     * shouldTransform reaches calculateWindowBounds, and isLandscape is passed as the flag of both
     * calculateWindowCrop and calculateWindowBounds. Apps whose mode equals the set's target mode
     * are cropped, faded and scaled into currentRect; every other app keeps full alpha, an
     * uncropped container and either identity or its own position as translation.
     */
    public void applyTransform(RemoteAnimationTargetSet targetSet, TransformParams params,
            boolean launcherOnTarget, boolean shouldTransform, boolean isLandscape) {
        // Example: currentRect 540 wide over a 1080-wide source gives 0.5.
        final float currentScale = params.currentRect.width() / mSourceStackBounds.width();

        SurfaceParams[] params1 = new SurfaceParams[targetSet.unfilteredApps.length];
        for (int i = 0; i < targetSet.unfilteredApps.length; i++) {
            RemoteAnimationTargetCompat app = targetSet.unfilteredApps[i];

            final Matrix matrix = mTmpMatrix;
            float offsetX = 0;
            float offsetY = 0;
            // The shared matrix is reset to identity for each app, so nothing from the previous
            // iteration leaks into this one.
            matrix.setTranslate(offsetX, offsetY);

            float radius = 0;

            Rect crop = null;
            float alpha = 1;
            float app2Recent = params.appToRecentsAnimProgress;
            int targetLayer = RemoteAnimationProvider.getLayer(app, mBoostModeTargetLayers);
            if (app.mode == targetSet.targetMode) {
                crop = calculateWindowCrop(params, isLandscape);
                // If the computed crop exceeds the app's container in either dimension, the whole
                // container, moved to the origin, is used instead.
                if (crop.width() > app.sourceContainerBounds.width()
                        || crop.height() > app.sourceContainerBounds.height()) {
                    crop = mTmpRect;
                    crop.set(app.sourceContainerBounds);
                    crop.offsetTo(0, 0);
                }

                alpha = params.targetAlpha;

                // 2 is the home activity type
                if (app.activityType != 2) {
                    RectF appWindowToParentAnimate = calculateWindowBounds(params, shouldTransform,
                            isLandscape);
                    // FILL scales each axis independently so the source stack bounds land exactly
                    // on the aspect-corrected rectangle.
                    matrix.setRectToRect(mSourceStackBounds, appWindowToParentAnimate,
                            ScaleToFit.FILL);
                    // Compensates for the app's own position under scaling: at position x 100 and
                    // scale 0.5 the result shifts by a further -50.
                    matrix.postTranslate(-app.position.x * (1f - currentScale),
                            -app.position.y * (1f - currentScale));
                    radius = mSupportsRoundedCornersOnWindows
                            ? (params.cornerRadius > 0 ? params.cornerRadius : 0) : 0;
                }
            } else {
                if (launcherOnTarget) {
                    // adjust position for launcher if being animated
                    matrix.setTranslate(app.position.x, app.position.y);
                }
                crop = mTmpRect;
                crop.set(app.sourceContainerBounds);
                crop.offsetTo(0, 0);
            }

            params1[i] = new SurfaceParams(app.leash, alpha, matrix,
                    crop, targetLayer, radius, app2Recent);
            // Only remote-animation sets ask the applier to also set the layer.
            if (targetSet.isRemoteAnimation()) {
                params1[i].needSetLayer = true;
            }
        }

        applySurfaceParams(params.syncTransactionApplier, params1);
    }

    /**
     * With an applier, the params are scheduled through it; without one, all params go into a
     * single transaction that is applied at once with early wakeup.
     */
    private void applySurfaceParams(@Nullable SyncRtSurfaceTransactionApplierCompat applier,
            SurfaceParams[] params) {
        if (applier != null) {
            applier.scheduleApply(params);
        } else {
            TransactionCompat t = new TransactionCompat();
            for (SurfaceParams param : params) {
                SyncRtSurfaceTransactionApplierCompat.applyParams(t, param);
            }
            t.setEarlyWakeup();
            t.apply();
        }
    }

    /**
     * Fits currentRect to the source aspect ratio by changing one side. Portrait without the flag
     * keeps the width and moves the bottom when the rect is relatively shorter than the source:
     * source 1080x2340 and rect 500x1000 give height 2.1667*500 = 1083.3. Otherwise it keeps the
     * height and moves the right edge when the rect is relatively taller: rect 500x1200 gives
     * width 0.4615*1200 = 553.8. The result lives in mTmpRectF and is overwritten by the next
     * call.
     */
    private RectF calculateWindowBounds(TransformParams params, boolean shouldTransform,
            boolean isFromBoost) {
        final RectF bounds = mTmpRectF;
        bounds.set(params.currentRect);
        if (VivoDisplayHelper.get(mContext).isPortarit() && !isFromBoost) {
            final boolean needChangeWidth = bounds.height() > bounds.width()
                    ? bounds.height() / bounds.width()
                    < mSourceStackBounds.height() / mSourceStackBounds.width()
                    : bounds.width() / bounds.height()
                    > mSourceStackBounds.width() / mSourceStackBounds.height();
            if (needChangeWidth) {
                bounds.bottom = bounds.top + mSourceStackBounds.height() / mSourceStackBounds.width()
                        * params.currentRect.width();
            }
        } else {
            final boolean needChangeHeight = bounds.height() > bounds.width()
                    ? bounds.height() / bounds.width()
                    > mSourceStackBounds.height() / mSourceStackBounds.width()
                    : bounds.width() / bounds.height()
                    < mSourceStackBounds.width() / mSourceStackBounds.height();
            if (needChangeHeight) {
                bounds.right = bounds.left + mSourceStackBounds.width() / mSourceStackBounds.height()
                        * params.currentRect.height();
            }
        }

        return bounds;
    }

    private final RectF mTmpRectF = new RectF();

    /**
     * Produces an origin-based crop in source pixels with currentRect's aspect ratio. Portrait
     * without the flag uses the full source width: width 1080 and rect 500x1000 give 1080x2160.
     * Otherwise it uses the full source height and derives the width. The int casts truncate
     * fractions. The result is the shared mTmpRect.
     */
    private Rect calculateWindowCrop(TransformParams params, boolean shouldTransform) {

        Rect out = mTmpRect;
        out.top = 0;
        out.left = 0;

        RectF bounds = params.currentRect;
        if (VivoDisplayHelper.get(mContext).isPortarit() && !shouldTransform) {
            out.right = (int) (out.left + mSourceStackBounds.width());
            out.bottom = (int) (out.top + mSourceStackBounds.width()
                    * (bounds.height() / bounds.width()));

        } else {
            out.right = (int) (out.left + mSourceStackBounds.height()
                    * (bounds.width() / bounds.height()));
            out.bottom = (int) (out.top + mSourceStackBounds.height());
        }

        return out;
    }

    /**
     * True only for exact alpha 0 or 1 on a target whose mode is 3, which limits tracing to those
     * alpha endpoints.
     */
    public static boolean needTrace(RemoteAnimationTargetCompat target, float alpha) {
        return (alpha == 0 || alpha == 1) && (target.mode == 3);
    }

    /**
     * Ignores a null target and applies alpha asynchronously on UI_BOOST_EXECUTOR, also showing
     * the leash. Nothing is applied when the leash has no surface control.
     */
    public void applyAlpha(final RemoteAnimationTargetCompat target, final float alpha) {
        if (target == null) {
            return;
        }

        Executors.UI_BOOST_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                boolean needTrace = VivoClipAnimationHelper.needTrace(target, alpha);
                if (needTrace) {
                    Trace.traceBegin(Trace.TRACE_TAG_VIEW,
                            "VCApplyAlpha_" + alpha);
                }
                if (target.leash.getSurfaceControl() != null) {
                    // The release check and the apply run under the surface control's monitor, the
                    // same lock applyRect and applyScale take, so a release seen here is not acted
                    // on.
                    synchronized (target.leash.getSurfaceControl()) {
                        // release 后不去调用。
                        if (!target.leash.isReleased()) {
                            TransactionCompat t = new TransactionCompat();
                            t.setAlpha(target.leash, alpha);
                            t.show(target.leash);
                            t.setEarlyWakeup();
                            t.apply();
                        } else {
                            // The trace section is closed before the early return so every
                            // traceBegin is matched.
                            if (needTrace) {
                                Trace.traceEnd(Trace.TRACE_TAG_VIEW);
                            }
                            return;
                        }
                    }
                }
                if (needTrace) {
                    Trace.traceEnd(Trace.TRACE_TAG_VIEW);
                }
            }
        });
    }

    /**
     * Runs on the caller's thread and scales first, then translates: scale 0.5 with translation
     * (100,200) maps a point (x,y) to (0.5x+100, 0.5y+200). No crop and zero radius are sent, and
     * the params go through scheduleApplyForMultiCall.
     */
    public void applyRect(final RemoteAnimationTargetCompat target, final float scaleX,
            final float scaleY, final float transX, final float transY, final float alpha,
            final SyncRtSurfaceTransactionApplierCompat syncTransactionApplier) {
        // A missing target, leash or applier is logged and skipped rather than applied.
        if (target == null || target.leash == null || syncTransactionApplier == null) {
            LogUtils.i(TAG, "applyRect: target == null: " + (target == null)
                    + ", syncTransactionApplier == null: " + (syncTransactionApplier == null));
            return;
        }

        if (target.leash.getSurfaceControl() != null) {
            synchronized (target.leash.getSurfaceControl()) {
                // release 后不去调用
                if (!target.leash.isReleased()) {
                    TransactionCompat transaction = new TransactionCompat();
                    mTmpMatrix3.reset();
                    mTmpMatrix3.setScale(scaleX, scaleY);
                    mTmpMatrix3.postTranslate(transX, transY);
                    int targetLayer = RemoteAnimationProvider.getLayer(target,
                            mBoostModeTargetLayers);
                    SurfaceParams params = new SurfaceParams(target.leash, alpha, mTmpMatrix3,
                            null, targetLayer, 0, 0);
                    syncTransactionApplier.scheduleApplyForMultiCall(params);
                } else {
                    return;
                }
            }
        }

    }

    /**
     * Scales uniformly about the center of the target's window bounds, or about the home bounds'
     * center when those bounds are null or empty.
     */
    public void applyScale(final RemoteAnimationTargetCompat target, final float scale) {
        if (target == null) {
            return;
        }
        final Matrix matrix = mTmpMatrix2;
        matrix.reset();
        Rect bounds = target.windowConfiguration.getBounds();
        if (bounds != null && !bounds.isEmpty()) {
            matrix.setScale(scale, scale, bounds.centerX(), bounds.centerY());
        } else {
            matrix.setScale(scale, scale, mHomeStackBounds.centerX(),
                    mHomeStackBounds.centerY());
        }
        // A copy is taken because mTmpMatrix2 is reused by the next call, while the runnable reads
        // the matrix later on another thread.
        final Matrix scaleMatrix = new Matrix(matrix);
        Executors.UI_BOOST_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                if (target.leash.getSurfaceControl() != null) {
                    synchronized (target.leash.getSurfaceControl()) {
                        // release 后不去调用
                        if (!target.leash.isReleased()) {
                            TransactionCompat t = new TransactionCompat();
                            t.setMatrix(target.leash, scaleMatrix);
                            t.show(target.leash);
                            t.setEarlyWakeup();
                            t.apply();
                        } else {
                            return;
                        }
                    }
                }
            }
        });
    }

    /**
     * Updates the source and home stack bounds from the given target, or from the home bounds
     * if there is no target.
     */
    public void updateSource(RectF homeBounds, RemoteAnimationTargetCompat sourceRemote) {
        if (sourceRemote != null) {
            updateSourceStack(sourceRemote);
        } else {
            // Without a target, insets are cleared and the source bounds become the home bounds,
            // so later scales are measured against the home bounds.
            mSourceInsets.set(0, 0, 0, 0);
            mSourceStackBounds.set(homeBounds);
            LogUtils.i(TAG, "updateSource: target is null.");
        }

        updateHomeBounds(homeBounds);
        LogUtils.i(TAG, "updateSource: mSourceInsets=" + mSourceInsets
                + ", mSourceStackBounds=" + mSourceStackBounds
                + ", mHomeStackBounds=" + mHomeStackBounds);
    }

}
