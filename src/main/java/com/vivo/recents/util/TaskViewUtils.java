/*
 * Builds the animator that opens an app from its recents card. The opening app's target is picked
 * from the remote targets, and each frame moves a rect from the thumbnail's on-screen box to the
 * window's bounds. That rect, an alpha and a corner radius go to the clip helper, which applies
 * them through a transaction applier bound to the card.
 */
package com.vivo.recents.util;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.RemoteAnimationTarget;

import com.vivo.recents.anim.VivoClipAnimationHelper;
import com.vivo.recents.shared.system.RemoteAnimationTargetCompat;
import com.vivo.recents.shared.system.SyncRtSurfaceTransactionApplierCompat;
import com.vivo.recents.views.TaskView;
import com.vivo.recents.vivo.RemoteAnimationTargetSet;

/**
 * The window side of a launch from recents.
 */
public class TaskViewUtils {
    /**
     * Grows the opening app's window from the card's thumbnail to its own bounds, fading it in
     * and rounding its corners down to the window's. skipViewChanges leaves the card alone.
     */
    public static Animator getRecentsWindowAnimator(TaskView v, boolean skipViewChanges,
            RemoteAnimationTargetCompat[] targets, ClipAnimationHelper helper, boolean freeform) {
        final RemoteAnimationTargetSet targetSet =
                new RemoteAnimationTargetSet(targets, null, RemoteAnimationTarget.MODE_OPENING);
        // Only the first opening app is animated; with none, the end rect falls back to the full
        // size of the card's root view.
        final RemoteAnimationTargetCompat app = targetSet.apps.length > 0 ? targetSet.apps[0] : null;
        final RectF startRect = new RectF();
        int[] loc = new int[2];
        v.getThumbnail().getLocationOnScreen(loc);
        // getWidth and getHeight are unscaled layout sizes, so the card's scale is applied to
        // them; the on-screen location is taken as reported.
        startRect.set(loc[0], loc[1], loc[0] + v.getThumbnail().getWidth() * v.getScaleX(),
                loc[1] + v.getThumbnail().getHeight() * v.getScaleY());
        final RectF endRect = new RectF(app != null ? app.screenSpaceBounds : new Rect(0, 0,
                v.getRootView().getWidth(), v.getRootView().getHeight()));
        final float startRadius = v.getCornerRadius();
        final VivoClipAnimationHelper.TransformParams params =
                new VivoClipAnimationHelper.TransformParams()
                        .setSyncTransactionApplier(new SyncRtSurfaceTransactionApplierCompat(v));
        final RectF current = new RectF();
        // Set once, before any frame runs; the update listener below only changes params.
        helper.updateSource(endRect, app);
        ValueAnimator anim = ValueAnimator.ofFloat(0, 1);
        anim.addUpdateListener(a -> {
            float p = (float) a.getAnimatedValue();
            current.set(startRect.left + (endRect.left - startRect.left) * p,
                    startRect.top + (endRect.top - startRect.top) * p,
                    startRect.right + (endRect.right - startRect.right) * p,
                    startRect.bottom + (endRect.bottom - startRect.bottom) * p);
            // Alpha reaches 1 at a third of the way: p 0.2 gives 0.6, and any p of 0.34 or more
            // gives 1. The radius falls linearly from the card's radius to 0 at p = 1.
            params.setCurrentRect(current).setTargetAlpha(Math.min(1f, p * 3))
                    .setCornerRadius(startRadius * (1 - p));
            helper.applyTransform(targetSet, params, false);
            if (!skipViewChanges) {
                // The card fades as the window grows: at p 0.5 both are half way.
                v.setAlpha(1 - p);
            }
        });
        // Returned without a duration or start; the caller sets both.
        return anim;
    }
}
