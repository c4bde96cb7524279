package com.vivo.widget.hover.base;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.PointerIcon;
import android.view.ViewGroup;

import com.vivo.widget.hover.R$color;

/**
 * The hover light that a HoverEventHelper shows in an overlay: laid out over the region it
 * covers, it fades and scales in on a target (and, when given the target's rect, grows from the
 * region to it), follows the cursor, and fades out on exit. Subclasses draw it.
 */
public abstract class HoverView extends android.view.View {

    public interface HoverAnimatorListener {
        void onAnimationStart();

        void onAnimationEnd();

        void onAnimationCancel();

        void onAnimationRepeat();
    }

    protected final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected int mRadius;
    protected int mPointerRadius;
    protected int mAxisX;
    protected int mAxisY;
    protected int mShapeWidth;
    protected int mShapeHeight;
    protected float mMoveCoefficientX;
    protected float mMoveCoefficientY;
    protected float mScaleCoefficient = 1.0f;
    private float mCommonAlpha = 1.0f;
    private float mAlphaCoefficient;
    private float mAlphaMax = 1.0f;
    private float mAlphaMin;
    private boolean mExit;
    private ViewGroup mDecor;
    private HoverAnimatorListener mListener;
    private final ValueAnimator mAnimator = ValueAnimator.ofFloat(0f, 1f);
    private final Rect mFrom = new Rect();
    private final Rect mTo = new Rect();
    private float mFromAlpha;
    private float mToAlpha;
    private float mFromScale;
    private float mToScale;

    public HoverView(Context context) {
        super(context);
        mPaint.setColor(context.getColor(R$color.vigour_shadow_light_background));
        mAnimator.setDuration(150);
        mAnimator.addUpdateListener(a -> step(a.getAnimatedFraction()));
        mAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                if (mListener != null) {
                    mListener.onAnimationStart();
                }
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (mToAlpha == 0f) {
                    setVisibility(INVISIBLE);
                }
                if (mListener != null) {
                    mListener.onAnimationEnd();
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                if (mListener != null) {
                    mListener.onAnimationCancel();
                }
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
                if (mListener != null) {
                    mListener.onAnimationRepeat();
                }
            }
        });
    }

    /** region: where the view starts (null: left as laid out); radius: the pointer's radius. */
    public void init(Rect region, int radius, Rect target) {
        mPointerRadius = radius;
        mRadius = radius;
        if (region != null) {
            layout(region.left, region.top, region.right, region.bottom);
        }
        if (target != null) {
            updateShape(target.width(), target.height());
        }
    }

    /**
     * Shows the light at (x, y) over region (null: where it is), with the given corner radius. It
     * fades in and scales to the scale coefficient; given the target's rect, it also grows from the
     * region to that rect.
     */
    public void enter(int x, int y, int radius, Rect region, Rect target) {
        mRadius = radius;
        mExit = false;
        if (region != null) {
            updateLayout(region.left, region.top, region.right, region.bottom);
        }
        setAxis(x - getLeft(), y - getTop());
        if (mDecor != null) {
            mDecor.setPointerIcon(PointerIcon.getSystemIcon(getContext(), PointerIcon.TYPE_NULL));
        }
        start(target, 1.0f, mScaleCoefficient);
        // After start: cancelling a running exit hides the view.
        setVisibility(VISIBLE);
    }

    /** Fades the light out; given a region, it also shrinks to the pointer's size at (x, y). */
    public void exit(int x, int y, Rect region) {
        Rect to = null;
        if (region != null) {
            to = new Rect(x - mPointerRadius, y - mPointerRadius, x + mPointerRadius, y + mPointerRadius);
        }
        start(to, 0f, 1.0f);
    }

    public void actionDown(int x, int y) {
        if (getVisibility() == VISIBLE) {
            start(null, getAlpha(), 1.0f);
        }
    }

    public void actionUp(int x, int y) {
        if (getVisibility() == VISIBLE) {
            start(null, getAlpha(), mScaleCoefficient);
        }
    }

    private void start(Rect to, float alpha, float scale) {
        mAnimator.cancel();
        mFrom.set(getLeft(), getTop(), getRight(), getBottom());
        if (to != null) {
            mTo.set(to);
        } else {
            mTo.set(mFrom);
        }
        mFromAlpha = getAlpha();
        mToAlpha = alpha;
        mFromScale = getScaleX();
        mToScale = scale;
        mAnimator.start();
    }

    private void step(float f) {
        if (!mFrom.equals(mTo)) {
            updateLayout(lerp(mFrom.left, mTo.left, f), lerp(mFrom.top, mTo.top, f),
                    lerp(mFrom.right, mTo.right, f), lerp(mFrom.bottom, mTo.bottom, f));
            setPivot(getWidth() / 2, getHeight() / 2);
        }
        setAlpha(mFromAlpha + (mToAlpha - mFromAlpha) * f);
        setScaleX(mFromScale + (mToScale - mFromScale) * f);
        setScaleY(getScaleX());
    }

    private static int lerp(int a, int b, float f) {
        return Math.round(a + (b - a) * f);
    }

    public boolean isInAnimation() {
        return mAnimator.isRunning();
    }

    public void endAnimator() {
        mAnimator.end();
    }

    public void setAnimatorListener(HoverAnimatorListener listener) {
        mListener = listener;
    }

    /** Drops the animator listener; the next setAnimatorListener gives it again. */
    public void removeCallback() {
        mListener = null;
    }

    /** The cursor position relative to this view's left and top. */
    public void setAxis(int x, int y) {
        mAxisX = x;
        mAxisY = y;
        invalidate();
    }

    /** The cursor position in the overlay's coordinates. */
    public void setCurrentX(int x) {
        mAxisX = x - getLeft();
    }

    public void setCurrentY(int y) {
        mAxisY = y - getTop();
    }

    public void setDecor(ViewGroup decor) {
        mDecor = decor;
    }

    /** Gives the system pointer back, which enter hid on the decor. */
    public void showSystemPointer() {
        if (mDecor != null) {
            mDecor.setPointerIcon(null);
        }
    }

    /** While exited the light draws nothing. */
    public void setExit(boolean exit) {
        mExit = exit;
        invalidate();
    }

    public boolean isExit() {
        return mExit;
    }

    public float getMoveCoefficientX() {
        return mMoveCoefficientX;
    }

    public void setMoveCoefficientX(float coefficient) {
        mMoveCoefficientX = coefficient;
    }

    public float getMoveCoefficientY() {
        return mMoveCoefficientY;
    }

    public void setMoveCoefficientY(float coefficient) {
        mMoveCoefficientY = coefficient;
    }

    public void setScaleCoefficient(float coefficient) {
        mScaleCoefficient = coefficient;
    }

    public void setPivot(int x, int y) {
        setPivotX(x);
        setPivotY(y);
    }

    public void setUseDarkMode(boolean dark) {
        if (dark) {
            mPaint.setColor(getContext().getColor(R$color.vigour_shadow_dark_background));
            invalidate();
        }
    }

    public void setUseLightMode(boolean light) {
        if (light) {
            mPaint.setColor(getContext().getColor(R$color.vigour_shadow_light_background));
            invalidate();
        }
    }

    /**
     * The light's alpha: common, less coefficient times the cursor's distance from the centre (as
     * a share of half the diagonal), kept within [min, max].
     */
    public void setAlpha(float common, float coefficient, float max, float min) {
        mCommonAlpha = common;
        mAlphaCoefficient = coefficient;
        mAlphaMax = max;
        mAlphaMin = min;
        invalidate();
    }

    public float lightAlpha() {
        float half = (float) Math.hypot(getWidth(), getHeight()) / 2f;
        float d = half == 0f ? 0f
                : (float) Math.hypot(mAxisX - getWidth() / 2f, mAxisY - getHeight() / 2f) / half;
        return Math.max(mAlphaMin, Math.min(mAlphaMax, mCommonAlpha - mAlphaCoefficient * d));
    }

    public void updateLayout(int l, int t, int r, int b) {
        layout(l, t, r, b);
        invalidate();
    }

    /** The drawn shape's size, centred in the view (0: the view's size). */
    public void updateShape(int w, int h) {
        mShapeWidth = w;
        mShapeHeight = h;
        invalidate();
    }

    protected RectF shapeRect() {
        float w = mShapeWidth > 0 ? mShapeWidth : getWidth();
        float h = mShapeHeight > 0 ? mShapeHeight : getHeight();
        return new RectF((getWidth() - w) / 2f, (getHeight() - h) / 2f, (getWidth() + w) / 2f, (getHeight() + h) / 2f);
    }
}
