package com.vivo.widget.hover.base;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewPropertyAnimator;

import com.vivo.widget.hover.view.TargetView;

/**
 * Moves and scales a hover target's view: on the way in it grows to its scale coefficient, while
 * the cursor is on it it leans toward the cursor by its move coefficients, a press takes it back
 * to its origin scale, and on the way out it returns to its origin translation and scale.
 */
public abstract class TargetHelper {
    protected static final long DURATION = 150;

    public interface PositionCallback {
        void onPositionChanged();
    }

    public void targetIn(TargetView target) {
        target.setMoved(true);
        target.getTargetView().animate().cancel();
        animate(target, null, null, target.getScaleCoefficient(), null);
    }

    public void targetOut(TargetView target) {
        animate(target, target.getOriginTranslationX(), target.getOriginTranslationY(), 1.0f,
                () -> {
                    target.setMoved(false);
                    onTargetSettled(target);
                });
    }

    public void targetDown(TargetView target) {
        animate(target, null, null, 1.0f, null);
    }

    public void targetUp(TargetView target) {
        targetIn(target);
    }

    /**
     * The view was faded while pressed and the cursor left before the release: its origin alpha
     * comes back with the way out.
     */
    public void targetActionUpWithExit(TargetView target) {
        target.getTargetView().setAlpha(target.getOriginAlpha());
        targetOut(target);
    }

    /**
     * Leans the view toward the cursor (x, y): its translation is the origin translation plus the
     * cursor's offset from the centre of center() times the coefficients. dx and dy are the
     * cursor's last step.
     */
    public void targetMove(TargetView target, int dx, int dy, int x, int y, float cx, float cy) {
        View v = target.getTargetView();
        target.setMoved(true);
        v.setTranslationX(target.getOriginTranslationX() + (x - center(target).centerX()) * cx);
        v.setTranslationY(target.getOriginTranslationY() + (y - center(target).centerY()) * cy);
    }

    /** The rect whose centre the cursor's offset is taken from: the hot spot. */
    protected Rect center(TargetView target) {
        return target.getHotSpot();
    }

    /** Called when a target is back at its origin after the way out. */
    protected void onTargetSettled(TargetView target) {
    }

    /** Scales the view, and when tx/ty are given also moves it, animated unless forbidden. */
    private void animate(TargetView target, Float tx, Float ty, float scale, Runnable end) {
        View v = target.getTargetView();
        if (target.isForbidAnim()) {
            if (tx != null) {
                v.setTranslationX(tx);
                v.setTranslationY(ty);
            }
            v.setScaleX(scale);
            v.setScaleY(scale);
            if (end != null) {
                end.run();
            }
            return;
        }
        ViewPropertyAnimator a = v.animate().scaleX(scale).scaleY(scale).setDuration(DURATION);
        if (tx != null) {
            a.translationX(tx).translationY(ty);
        }
        if (end != null) {
            a.withEndAction(end);
        }
        a.start();
    }
}
