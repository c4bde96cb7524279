package com.torviria.widget.tipspopupwindow;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.Size;
import android.view.Gravity;
import android.widget.FrameLayout;

/**
 * Bubble of the tips window: a rounded body with an arrow on one side (its gravity), filled with the
 * background colour and edged with the stroke colour. The arrow side gets a padding of the arrow's
 * height, so the content sits in the body. Corner arrows sit 28dp in from the body's edge.
 */
public class VTipsLayout extends FrameLayout {
    private final Paint mFill = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mStroke = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path mPath = new Path();
    private final RectF mBody = new RectF();
    private final int mArrowWidth;
    private final int mArrowHeight;
    private final int mEdgeOffset;
    private int mArrowGravity = Gravity.TOP;
    private int mArrowOffset;
    private int mRadius;

    public VTipsLayout(Context context) {
        this(context, null);
    }

    public VTipsLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        mArrowWidth = (int) (16 * density + 0.5f);
        mArrowHeight = (int) (8 * density + 0.5f);
        mEdgeOffset = (int) (28 * density + 0.5f);
        mRadius = (int) (12 * density + 0.5f);
        mFill.setColor(context.getColor(R.color.torviria_vtipspopupwindow_help_background_color_rom14_0));
        mStroke.setStyle(Paint.Style.STROKE);
        mStroke.setStrokeWidth(Math.max(1f, density / 2));
        mStroke.setColor(mFill.getColor());
        setWillNotDraw(false);
        updatePadding();
    }

    /** Hides the bubble until the window's show animation reveals it. */
    public void hideUntilShown() {
        setVisibility(INVISIBLE);
    }

    @Override
    public void setBackgroundColor(int color) {
        mFill.setColor(color);
        invalidate();
    }

    public void setStrokeColor(int color) {
        mStroke.setColor(color);
        invalidate();
    }

    public void setRadius(int radius) {
        mRadius = radius;
        invalidate();
    }

    public int getArrowGravity() {
        return mArrowGravity;
    }

    public void setArrowGravity(int gravity) {
        mArrowGravity = gravity;
        updatePadding();
        invalidate();
    }

    /** Moves the arrow along its side (x for top and bottom arrows, y for side arrows). */
    public void setArrowOffset(int offset) {
        mArrowOffset = offset;
        invalidate();
    }

    public int getArrowWidth() {
        return mArrowWidth;
    }

    public int getArrowHeight() {
        return mArrowHeight;
    }

    private int vertical() {
        return mArrowGravity & Gravity.VERTICAL_GRAVITY_MASK;
    }

    private void updatePadding() {
        int h = mArrowHeight;
        boolean side = vertical() == 0;
        setPadding(side && mArrowGravity == Gravity.LEFT ? h : 0, vertical() == Gravity.TOP ? h : 0,
                side && mArrowGravity == Gravity.RIGHT ? h : 0, vertical() == Gravity.BOTTOM ? h : 0);
    }

    /** The body's size (without the arrow), measuring the bubble first when it is not laid out. */
    public Size getContentSize() {
        if (!isLaidOut()) {
            int max = getResources().getDisplayMetrics().widthPixels;
            measure(MeasureSpec.makeMeasureSpec(max, MeasureSpec.AT_MOST), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        }
        boolean side = vertical() == 0;
        return new Size(getMeasuredWidth() - (side ? mArrowHeight : 0), getMeasuredHeight() - (side ? 0 : mArrowHeight));
    }

    /** The arrow's tip in this view's coordinates. */
    public PointF getArrowTopPoint() {
        int w = getWidth() > 0 ? getWidth() : getMeasuredWidth();
        int h = getHeight() > 0 ? getHeight() : getMeasuredHeight();
        if (vertical() == 0) {
            return new PointF(mArrowGravity == Gravity.RIGHT ? w : 0, h / 2f + mArrowOffset);
        }
        int horizontal = mArrowGravity & Gravity.HORIZONTAL_GRAVITY_MASK;
        float x = horizontal == Gravity.LEFT ? mEdgeOffset : horizontal == Gravity.RIGHT ? w - mEdgeOffset : w / 2f;
        return new PointF(x + mArrowOffset, vertical() == Gravity.BOTTOM ? h : 0);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        mBody.set(getPaddingLeft(), getPaddingTop(), getWidth() - getPaddingRight(), getHeight() - getPaddingBottom());
        PointF tip = getArrowTopPoint();
        float half = mArrowWidth / 2f;
        mPath.reset();
        mPath.addRoundRect(mBody, mRadius, mRadius, Path.Direction.CW);
        Path arrow = new Path();
        arrow.moveTo(tip.x, tip.y);
        if (vertical() == 0) {
            float baseX = mArrowGravity == Gravity.RIGHT ? mBody.right : mBody.left;
            arrow.lineTo(baseX, tip.y - half);
            arrow.lineTo(baseX, tip.y + half);
        } else {
            float baseY = vertical() == Gravity.BOTTOM ? mBody.bottom : mBody.top;
            arrow.lineTo(tip.x - half, baseY);
            arrow.lineTo(tip.x + half, baseY);
        }
        arrow.close();
        mPath.op(arrow, Path.Op.UNION);
        canvas.drawPath(mPath, mFill);
        canvas.drawPath(mPath, mStroke);
    }
}
