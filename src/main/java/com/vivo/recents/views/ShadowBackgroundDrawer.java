/*
 * Draws only a soft shadow around a rounded rectangle: the fill is transparent, so the shadow
 * layer supplies everything visible. updateOutLine sets the rectangle and corner radius and
 * requests a redraw; before the first call the rectangle is empty.
 */
package com.vivo.recents.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.View;

import com.vivo.recents.recents.utils.RecentsUtils;

/**
 * Shadow background view.
 */
public class ShadowBackgroundDrawer extends View {

    private static final String TAG = "ShadowBackgroundDrawer";

    private Context     mContext;
    private Paint       mShadowPaint;
    private RectF       mRect      = new RectF(0, 0, 0, 0);
    private Rect        mReferenceRect = new Rect(0, 0, 0, 0);
    private float       mCornerRadius;

    public ShadowBackgroundDrawer(Context context) {
        super(context);
        mContext = context;
        setWillNotDraw(false);
        init(context);
    }

    private void init(Context context) {
        mShadowPaint = new Paint();
        mShadowPaint.setColor(Color.TRANSPARENT);
        mShadowPaint.setStyle(Paint.Style.FILL);
        mShadowPaint.setAntiAlias(true);
        // The shadow is blurred by 10dp converted to pixels, with no offset, so it spreads evenly
        // on all sides; its colour is parsed from an ARGB string.
        mShadowPaint.setShadowLayer(RecentsUtils.dpToPx(mContext, 10f), 0, 0, Color.parseColor("#33000000"));
    }

    @Override
    public void onDraw(Canvas canvas) {
        canvas.drawRoundRect(mRect, mCornerRadius, mCornerRadius, mShadowPaint);
    }

    /**
     * Set view alpha.
     * @param alpha alpha
     */
    public void setViewAlpha(float alpha) {
        setAlpha(alpha);
    }

    /**
     * Coordinates are copied from bounds through mReferenceRect into the float rectangle that
     * onDraw uses, and cornerRadius applies to both axes.
     */
    public void updateOutLine(Rect bounds, float cornerRadius) {
        mCornerRadius = cornerRadius;
        mReferenceRect.set(bounds);
        mRect.set(mReferenceRect.left, mReferenceRect.top, mReferenceRect.right, mReferenceRect.bottom);
        invalidate();
    }
}
