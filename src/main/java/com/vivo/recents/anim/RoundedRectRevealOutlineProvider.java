/*
 * Animates a view's clip outline between two rounded rectangles. createRevealAnimator installs
 * this provider and outline clipping when the animator starts; each frame, setProgress
 * interpolates the rect and radius linearly, stores them for getOutline and reports them to the
 * optional callback, then the view's outline is invalidated so getOutline is asked again.
 */
package com.vivo.recents.anim;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.graphics.Outline;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewOutlineProvider;

/**
 * Reveals a view by growing a rounded rect from a start rect to an end rect.
 */
public class RoundedRectRevealOutlineProvider extends ViewOutlineProvider {
    private float mStartRadius;
    private float mEndRadius;
    private final Rect mStartRect = new Rect();
    private final Rect mEndRect = new Rect();
    /**
     * Current outline rect and radius, written only by setProgress and read by getOutline; before
     * any progress they are an empty rect and 0.
     */
    private final Rect mOutline = new Rect();
    private float mOutlineRadius;
    private OutLineChangeCallback mCallback;

    public RoundedRectRevealOutlineProvider(float startRadius, float endRadius, Rect startRect,
            Rect endRect) {
        updateOutlineProviderParams(startRadius, endRadius, startRect, endRect);
    }

    public void updateOutlineProviderParams(float startRadius, float endRadius, Rect startRect,
            Rect endRect) {
        mStartRadius = startRadius;
        mEndRadius = endRadius;
        // The rects are copied, so later edits to the caller's rects don't move the animation; the
        // current outline keeps its old values until the next setProgress.
        mStartRect.set(startRect);
        mEndRect.set(endRect);
    }

    public void setOutLineChangeCallback(OutLineChangeCallback callback) {
        mCallback = callback;
    }

    @Override
    public void getOutline(View v, Outline outline) {
        outline.setRoundRect(mOutline, mOutlineRadius);
    }

    /** Progress 0 is the start rect, 1 the end rect; a reversed animator runs from 1 to 0. */
    public ValueAnimator createRevealAnimator(final View revealView, boolean isReversed) {
        ValueAnimator va = isReversed ? ValueAnimator.ofFloat(1f, 0f) : ValueAnimator.ofFloat(0f, 1f);
        va.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                revealView.setOutlineProvider(RoundedRectRevealOutlineProvider.this);
                revealView.setClipToOutline(true);
            }
        });
        va.addUpdateListener(a -> {
            setProgress((float) a.getAnimatedValue());
            revealView.invalidateOutline();
        });
        return va;
    }

    void setProgress(float progress) {
        // Example: progress 0.25 with radii 0 and 40 gives 10; a left edge going from 0 to 100
        // gives 25; each edge is truncated to int.
        mOutlineRadius = (1 - progress) * mStartRadius + progress * mEndRadius;
        mOutline.set((int) ((1 - progress) * mStartRect.left + progress * mEndRect.left),
                (int) ((1 - progress) * mStartRect.top + progress * mEndRect.top),
                (int) ((1 - progress) * mStartRect.right + progress * mEndRect.right),
                (int) ((1 - progress) * mStartRect.bottom + progress * mEndRect.bottom));
        if (mCallback != null) {
            mCallback.onOutLineChanged(mOutlineRadius, mOutline);
        }
    }

    public interface OutLineChangeCallback {
        void onOutLineChanged(float radius, Rect bounds);
    }
}
