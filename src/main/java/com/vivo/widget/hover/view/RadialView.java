package com.vivo.widget.hover.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.RadialGradient;
import android.graphics.Shader;

import com.vivo.widget.hover.base.HoverView;

/**
 * A radial light over the target: brightest at the cursor (the axis) and fading out within the
 * light radius, clipped to the target's rounded shape.
 */
public class RadialView extends HoverView {

    public RadialView(Context context) {
        super(context);
    }

    /** Starts the view with the target's own translation, so the two stand together. */
    public void initTranslation(float translationX, float translationY) {
        setTranslationX(translationX);
        setTranslationY(translationY);
    }

    /** The light's radius: the larger side of the view. */
    public float lightRadius() {
        return Math.max(1, Math.max(getWidth(), getHeight()));
    }

    /** Sets the paint to the light at the axis, with the given alpha share. */
    protected void shadeLight(float alpha) {
        int c = mPaint.getColor();
        int center = Color.argb(Math.round(Color.alpha(c) * alpha), Color.red(c), Color.green(c), Color.blue(c));
        mPaint.setShader(new RadialGradient(mAxisX, mAxisY, lightRadius(), center, center & 0x00FFFFFF,
                Shader.TileMode.CLAMP));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (isExit()) {
            return;
        }
        int color = mPaint.getColor();
        shadeLight(lightAlpha());
        canvas.drawRoundRect(shapeRect(), mRadius, mRadius, mPaint);
        mPaint.setShader(null);
        mPaint.setColor(color);
    }
}
