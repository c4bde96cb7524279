/*
 * Extends a radial hover helper to pick hover targets among the children of a
 * RecentsHoverFrameLayout, skipping children that are gone or fully transparent. init must run
 * first: it builds the hover effect and attaches it to the layout, which then feeds it hover
 * events. destroyEffect releases the effect and does nothing before init.
 */
package com.vivo.recents.views;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;

import com.vivo.widget.hover.HoverEffect;
import com.vivo.widget.hover.base.HoverView;
import com.vivo.widget.hover.view.TargetView;

import hover.RadialHoverHelper;

public class RecentsRadiaHoverHelper extends RadialHoverHelper {

    private HoverEffect mEffect;
    private final Rect mTargetRect = new Rect();

    public RecentsRadiaHoverHelper(@NonNull Context context,
                                   @NonNull RecentsHoverFrameLayout parent, @NonNull HoverView view) {
        super(context, parent, view);
    }

    public void destroyEffect() {
        if (mEffect != null) {
            mEffect.destroyEffect();
        }
    }

    @Override
    public void handleHoverMove(float x, float y, float deltaX, float deltaY) {
        // A target counts as removed once its view is gone or fully transparent. It then gets no
        // exit callback and stays current until another child is hit.
        boolean isTargetRemoved = mCurrentTarget != null && mCurrentTarget.getTargetView() != null
                && (mCurrentTarget.getTargetView().getAlpha() == 0.0f
                || mCurrentTarget.getTargetView().getVisibility() == View.GONE);
        if (mCurrentTarget != null && mCurrentTarget.getInnerRect().contains((int) x, (int) y)
                && !isTargetRemoved) {
            moveTarget((int) x, (int) y, deltaX, deltaY);
            return;
        }
        if (mCurrentTarget != null && !isTargetRemoved) {
            onTargetExit(mCurrentTarget, x, y);
            mCurrentTarget = null;
        }

        // Children are scanned from last to first, so the one drawn on top wins; the hit area is
        // the child's bounds minus its padding.
        for (int i = mParent.getChildCount() - 1; i >= 0; i--) {
            View child = mParent.getChildAt(i);
            if (child.getVisibility() == View.GONE||child.getAlpha() == 0.0f) {
                continue;
            }
            int l = child.getLeft() + child.getPaddingLeft();
            int t = child.getTop() + child.getPaddingTop();
            int r = child.getRight() - child.getPaddingRight();
            int b = child.getBottom() - child.getPaddingBottom();
            mTargetRect.set(l, t, r, b);
            if (mTargetRect.contains((int) x, (int) y)) {

                mCurrentTarget = new TargetView(child);
                mCurrentTarget.getInnerRect().set(mTargetRect);
                // The enter callback is skipped when the previous target was removed, but the new
                // target still moves with the pointer.
                if (!isTargetRemoved) {
                    onTargetEnter(mCurrentTarget, x, y);
                }
                moveTarget((int) x, (int) y, deltaX, deltaY);
                return;
            }
        }
    }

    public void init() {
        // The cast requires the parent passed to the constructor to be a RecentsHoverFrameLayout.
        RecentsHoverFrameLayout frameLayout = (RecentsHoverFrameLayout) mParent;
        mEffect = new HoverEffect(mParent,this);
        mEffect.setEffectRadius(6);
        mEffect.setTargetScaleCoefficient(1.1f);
        mEffect.setTargetMoveCoefficientX(0.1f);
        mEffect.setTargetMoveCoefficientY(0.1f);
        frameLayout.setEffect(mEffect);
    }
}
