package com.vivo.widget.hover.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Path;

/**
 * A radial light in a shape given as a path in dp, drawn (pathWidth x pathHeight dp) scaled to the
 * view: the shape is first filled with the light colour at the background alpha, then lit at the
 * cursor.
 */
public class RadiaPathView extends RadialView {
    private final Path mPath;
    private final float mPathWidth;
    private final float mPathHeight;
    private final Path mScaled = new Path();
    private final Matrix mMatrix = new Matrix();
    private int mBgAlpha;

    public RadiaPathView(Context context, Path path, float pathWidth, float pathHeight) {
        super(context);
        float density = context.getResources().getDisplayMetrics().density;
        mPath = new Path(path);
        mMatrix.setScale(density, density);
        mPath.transform(mMatrix);
        mPathWidth = pathWidth * density;
        mPathHeight = pathHeight * density;
    }

    /** The alpha (0-255) of the shape's fill under the light. */
    public void setBgAlpha(int alpha) {
        mBgAlpha = alpha;
        invalidate();
    }

    /** The path scaled from its own size to the view's. */
    public Path getShape() {
        mMatrix.setScale(getWidth() / mPathWidth, getHeight() / mPathHeight);
        mPath.transform(mMatrix, mScaled);
        return mScaled;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (isExit()) {
            return;
        }
        Path shape = getShape();
        int color = mPaint.getColor();
        mPaint.setAlpha(mBgAlpha);
        canvas.drawPath(shape, mPaint);
        mPaint.setColor(color);
        shadeLight(lightAlpha());
        canvas.drawPath(shape, mPaint);
        mPaint.setShader(null);
        mPaint.setColor(color);
    }
}
