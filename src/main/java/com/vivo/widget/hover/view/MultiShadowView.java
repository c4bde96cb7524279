package com.vivo.widget.hover.view;

import android.content.Context;
import android.graphics.Canvas;

import com.vivo.widget.hover.base.HoverView;

/**
 * The hover light of MultiShadowHelper: a rounded shape of the target's size and corner radius,
 * drawn in the shadow colour.
 */
public class MultiShadowView extends HoverView {

    public MultiShadowView(Context context) {
        super(context);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (isExit()) {
            return;
        }
        int alpha = mPaint.getAlpha();
        mPaint.setAlpha(Math.round(alpha * lightAlpha()));
        canvas.drawRoundRect(shapeRect(), mRadius, mRadius, mPaint);
        mPaint.setAlpha(alpha);
    }
}
