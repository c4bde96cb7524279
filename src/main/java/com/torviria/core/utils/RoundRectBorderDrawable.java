/*
 * Draws a rounded rectangle with an optional fill and border, per-corner rounding and optionally
 * hidden edges. draw() insets the bounds by mPaddingRect and paints the fill. It then paints the
 * border as one rounded outline when no edge is hidden, or as straight lines along each visible
 * edge otherwise. Colors come from fill and stroke ColorStateLists, scaled by separate alpha
 * factors and pushed into the two Paints by updateColors and onStateChange. Every constructor ends
 * in the five-argument one, which calls initPaints, so the paints exist before any draw or setter.
 */
package com.torviria.core.utils;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

public class RoundRectBorderDrawable extends Drawable {
    /**
     * When set, native rounding uses RoundRectUtils.drawNativeRoundRect with this context. When
     * null, it falls back to drawRoundRect.
     */
    public Context mContext;
    /**
     * True chooses the RoundRectUtils drawing calls. The default false uses the path builders.
     */
    public boolean mUseNativeRound = false;
    // Hidden edges as bits: 1 bottom, 2 right, 4 top, 8 left.
    public int mEdgeFlags = 0;
    public Paint mFillPaint;
    public ColorStateList mFillStateList;
    /**
     * A multiplier applied to the state color through ViewTagUtils.applyAlpha. setAlpha maps 0 to
     * 255 onto it.
     */
    public float mFillAlpha = 1.0f;
    /**
     * The corner radius is shared by the fill and the border. The four flags below choose which
     * corners use it.
     */
    public float mRadius = 10.0f;
    public boolean mTopLeftRound = true;
    public boolean mTopRightRound = true;
    public boolean mBottomRightRound = true;
    public boolean mBottomLeftRound = true;
    /**
     * A width of exactly 1 selects the thin-stroke branch, which draws on the uninset rect. A
     * width of 0 skips the border.
     */
    public int mStrokeWidth = 0;
    public Paint mStrokePaint = null;
    public RoundRectPathBuilder mFillPath = new RoundRectPathBuilder();
    public RoundRectPathBuilder mStrokePath = new RoundRectPathBuilder();
    public ColorStateList mStrokeStateList = null;
    public float mStrokeAlpha = 1.0f;
    /**
     * These insets are subtracted from the bounds on each draw. The rect starts empty.
     */
    public Rect mPaddingRect = new Rect();
    /**
     * -1 means no intrinsic size. The getters then defer to Drawable, which also reports -1.
     */
    public int mIntrinsicWidth = -1;
    public int mIntrinsicHeight = -1;
    /**
     * Reused on every draw instead of allocating a new rect. It holds the bounds minus the
     * padding.
     */
    public Rect mDrawRect = new Rect();
    /**
     * Derived from mStrokeWidth in updateStrokeWidth.
     */
    public boolean mThinStroke = false;
    public boolean mAntiAliasFlag = true;
    /**
     * When true, draw first sets the canvas night mode to 0 through reflection.
     */
    public boolean mDrawBackground = true;
    /**
     * When non-null, getPadding copies this rect and returns true. Otherwise the Drawable default
     * applies.
     */
    public Rect mPaddingOverRide = null;

    public RoundRectBorderDrawable(int i, int i2, int i3, int i4) {
        this(null, i, i2, i3, i4);
    }

    /**
     * Keeps mThinStroke in step with mStrokeWidth. mStrokePaint must already exist.
     */
    public final void updateStrokeWidth() {
        this.mThinStroke = this.mStrokeWidth == 1;
        this.mStrokePaint.setStrokeWidth(this.mStrokeWidth);
    }

    public final void initPaints() {
        // Flag 1 is Paint.ANTI_ALIAS_FLAG, so both paints start anti-aliased.
        Paint paint = new Paint(1);
        this.mFillPaint = paint;
        paint.setStyle(Paint.Style.FILL);
        Paint paint2 = new Paint(1);
        this.mStrokePaint = paint2;
        paint2.setAntiAlias(true);
        this.mStrokePaint.setStyle(Paint.Style.STROKE);
        // Must run after both paints are created, because it sets their colors and the stroke
        // width.
        updateColors();
    }

    public boolean isBottomEdgeHidden() {
        return (this.mEdgeFlags & 1) != 0;
    }

    @Override // android.graphics.drawable.Drawable
    public void draw(Canvas canvas) {
        boolean z;
        // Runs before any drawing. Failures are swallowed inside setCanvasNightMode.
        if (this.mDrawBackground) {
            ReflectionUtils.setCanvasNightMode(canvas, 0);
        }
        Rect bounds = getBounds();
        Rect rect = this.mPaddingRect;
        // Bounds (0,0,100,40) with padding (4,2,4,2) give the draw rect (4,2,96,38).
        this.mDrawRect.set(bounds.left + rect.left, bounds.top + rect.top, bounds.right - rect.right, bounds.bottom - rect.bottom);
        // Saving here and restoring after the fill keeps canvas changes made during the fill step
        // out of the border step.
        int save = canvas.save();
        // A fill color value of 0 skips both the fill and its material overlay.
        if (this.mFillPaint.getColor() != 0) {
            if (!this.mUseNativeRound) {
                RoundRectPathBuilder roundRectPathBuilder = this.mFillPath;
                float f = this.mRadius;
                Rect rect2 = this.mDrawRect;
                canvas.drawPath(roundRectPathBuilder.buildPath(f, rect2.left, rect2.top, rect2.right, rect2.bottom, this.mTopLeftRound, this.mTopRightRound, this.mBottomRightRound, this.mBottomLeftRound), this.mFillPaint);
            } else {
                Context context = this.mContext;
                Rect rect3 = this.mDrawRect;
                int i3 = rect3.left;
                // With a context the native variant is used. Without one, the plain RoundRectUtils
                // variant is used.
                if (context != null) {
                    RoundRectUtils.drawNativeRoundRect(context, canvas, i3, rect3.top, rect3.right, rect3.bottom, RoundRectUtils.getRadii(this.mRadius, this.mTopLeftRound, this.mTopRightRound, this.mBottomRightRound, this.mBottomLeftRound), this.mFillPaint, this.mAntiAliasFlag);
                } else {
                    RoundRectUtils.drawRoundRect(canvas, i3, rect3.top, rect3.right, rect3.bottom, RoundRectUtils.getRadii(this.mRadius, this.mTopLeftRound, this.mTopRightRound, this.mBottomRightRound, this.mBottomLeftRound), this.mFillPaint, this.mAntiAliasFlag);
                }
            }
            Rect rect4 = this.mDrawRect;
            MaterialStyleUtils.drawMaterialStyle(canvas, rect4.left, rect4.top, rect4.right, rect4.bottom, this.mRadius, "G2");
            // Restores and saves again so the border starts from the same canvas state the fill
            // started from.
            canvas.restoreToCount(save);
            save = canvas.save();
        }
        Paint paint = this.mStrokePaint;
        // The border is drawn only when the stroke paint exists and has a positive width.
        if (paint != null && paint.getStrokeWidth() > 0.0f) {
            z = true;
        } else {
            z = false;
        }
        if (z) {
            if (isFullBorder()) {
                // A 1-pixel border is drawn on the uninset rect. Wider borders are inset first.
                if (this.mThinStroke) {
                    // In this branch the native option uses drawRoundRect even when a context is
                    // set.
                    if (this.mUseNativeRound) {
                        Rect rect5 = this.mDrawRect;
                        RoundRectUtils.drawRoundRect(canvas, rect5.left, rect5.top, rect5.right, rect5.bottom, RoundRectUtils.getRadii(this.mRadius, this.mTopLeftRound, this.mTopRightRound, this.mBottomRightRound, this.mBottomLeftRound), this.mStrokePaint, this.mAntiAliasFlag);
                    } else {
                        RoundRectPathBuilder roundRectPathBuilder2 = this.mStrokePath;
                        float f2 = this.mRadius;
                        Rect rect6 = this.mDrawRect;
                        canvas.drawPath(roundRectPathBuilder2.buildPath(f2, rect6.left, rect6.top, rect6.right, rect6.bottom, this.mTopLeftRound, this.mTopRightRound, this.mBottomRightRound, this.mBottomLeftRound), this.mStrokePaint);
                    }
                } else {
                    // Inset by half the stroke so the border stays inside the bounds.
                    float strokeWidth = this.mStrokePaint.getStrokeWidth() / 2.0f;
                    // This works on a copy so mDrawRect stays unchanged for the material overlay
                    // below.
                    Rect rect7 = new Rect(this.mDrawRect);
                    // The half-width is truncated to an int, so a width of 5 gives 2.5 and an
                    // inset of 2 on each side.
                    rect7.inset((int) strokeWidth, (int) strokeWidth);
                    if (!this.mUseNativeRound) {
                        Path path = this.mStrokePath.buildPath(this.mRadius, rect7.left, rect7.top, rect7.right, rect7.bottom, this.mTopLeftRound, this.mTopRightRound, this.mBottomRightRound, this.mBottomLeftRound);
                        canvas.drawPath(path, this.mStrokePaint);
                    } else {
                        Context context2 = this.mContext;
                        int i4 = rect7.left;
                        if (context2 != null) {
                            RoundRectUtils.drawNativeRoundRect(context2, canvas, i4, rect7.top, rect7.right, rect7.bottom, RoundRectUtils.getRadii(this.mRadius, this.mTopLeftRound, this.mTopRightRound, this.mBottomRightRound, this.mBottomLeftRound), this.mStrokePaint, this.mAntiAliasFlag);
                        } else {
                            RoundRectUtils.drawRoundRect(canvas, i4, rect7.top, rect7.right, rect7.bottom, RoundRectUtils.getRadii(this.mRadius, this.mTopLeftRound, this.mTopRightRound, this.mBottomRightRound, this.mBottomLeftRound), this.mStrokePaint, this.mAntiAliasFlag);
                        }
                    }
                }
                Rect rect8 = this.mDrawRect;
                // The overlay uses the uninset draw rect, not the inset stroke rect.
                MaterialStyleUtils.drawMaterialStyle(canvas, rect8.left, rect8.top, rect8.right, rect8.bottom, this.mRadius, "G2");
            } else {
                float f3 = this.mStrokeWidth / 2.0f;
                if (!isLeftEdgeHidden()) {
                    Rect rect9 = this.mDrawRect;
                    canvas.drawLine(rect9.left + f3, rect9.top, rect9.left + f3, rect9.bottom, this.mStrokePaint);
                }
                if (!isTopEdgeHidden()) {
                    Rect rect10 = this.mDrawRect;
                    canvas.drawLine(rect10.left, rect10.top + f3, rect10.right, rect10.top + f3, this.mStrokePaint);
                }
                if (!isRightEdgeHidden()) {
                    Rect rect11 = this.mDrawRect;
                    canvas.drawLine(rect11.right - f3, rect11.top, rect11.right - f3, rect11.bottom, this.mStrokePaint);
                }
                if (!isBottomEdgeHidden()) {
                    Rect rect12 = this.mDrawRect;
                    canvas.drawLine(rect12.left, rect12.bottom - f3, rect12.right, rect12.bottom - f3, this.mStrokePaint);
                }
            }
        }
        // Restores the count saved after the fill, or the one saved at the start when there was no
        // fill.
        canvas.restoreToCount(save);
    }

    public boolean isLeftEdgeHidden() {
        return (this.mEdgeFlags & 8) != 0;
    }

    public boolean isFullBorder() {
        return this.mEdgeFlags == 0;
    }

    public boolean isRightEdgeHidden() {
        return (this.mEdgeFlags & 2) != 0;
    }

    @Override // android.graphics.drawable.Drawable
    public int getChangingConfigurations() {
        int i;
        // ORs in the change masks of both color lists, with an absent list counting as 0.
        int changingConfigurations = super.getChangingConfigurations();
        ColorStateList colorStateList = this.mFillStateList;
        if (colorStateList != null) {
            i = colorStateList.getChangingConfigurations();
        } else {
            i = 0;
        }
        int i2 = changingConfigurations | i;
        ColorStateList colorStateList2 = this.mStrokeStateList;
        return i2 | (colorStateList2 != null ? colorStateList2.getChangingConfigurations() : 0);
    }

    @Override // android.graphics.drawable.Drawable
    public int getIntrinsicHeight() {
        int i = this.mIntrinsicHeight;
        if (i < 0) {
            return super.getIntrinsicHeight();
        }
        return i;
    }

    @Override // android.graphics.drawable.Drawable
    public int getIntrinsicWidth() {
        int i = this.mIntrinsicWidth;
        if (i < 0) {
            return super.getIntrinsicWidth();
        }
        return i;
    }

    @Override // android.graphics.drawable.Drawable
    public int getOpacity() {
        // -3 is PixelFormat.TRANSLUCENT, because rounded corners leave transparent pixels.
        return -3;
    }

    @Override // android.graphics.drawable.Drawable
    public boolean getPadding(Rect rect) {
        Rect rect2 = this.mPaddingOverRide;
        if (rect2 != null) {
            rect.set(rect2);
            return true;
        }
        return super.getPadding(rect);
    }

    public boolean isTopEdgeHidden() {
        return (this.mEdgeFlags & 4) != 0;
    }

    public final void updateColors() {
        // Both colors use the drawable's current state, and each list's color is scaled by its own
        // alpha factor. The stroke width is refreshed here too, so a new mStrokeWidth takes effect
        // at the next updateColors.
        this.mFillPaint.setColor(getStateColor(this.mFillStateList, getState(), this.mFillAlpha));
        this.mStrokePaint.setColor(getStateColor(this.mStrokeStateList, getState(), this.mStrokeAlpha));
        updateStrokeWidth();
    }

    @Override // android.graphics.drawable.Drawable
    public boolean isStateful() {
        // Reports stateful when either color list varies with state, so state changes reach
        // onStateChange.
        if (super.isStateful()) {
            return true;
        }
        ColorStateList colorStateList = this.mFillStateList;
        if (colorStateList != null && colorStateList.isStateful()) {
            return true;
        }
        ColorStateList colorStateList2 = this.mStrokeStateList;
        return colorStateList2 != null && colorStateList2.isStateful();
    }

    public void setFillColor(int i) {
        // Wraps one color in a stateless list, so the fill no longer follows state.
        setFillColors(ColorStateList.valueOf(i));
    }

    public void setFillColors(ColorStateList colorStateList) {
        this.mFillStateList = colorStateList;
        updateColors();
        invalidateSelf();
    }

    /**
     * The arguments go clockwise from top-left.
     */
    public void setRoundCorners(boolean z, boolean z2, boolean z3, boolean z4) {
        this.mTopLeftRound = z;
        this.mTopRightRound = z2;
        this.mBottomRightRound = z3;
        this.mBottomLeftRound = z4;
        invalidateSelf();
    }

    public void setRadius(float f) {
        this.mRadius = f;
        invalidateSelf();
    }

    public void setFillAlpha(float f) {
        // An exact-equality check skips recoloring and invalidation when nothing changed.
        if (this.mFillAlpha == f) {
            return;
        }
        this.mFillAlpha = f;
        updateColors();
        invalidateSelf();
    }

    public void setStrokeAlpha(float f) {
        if (this.mStrokeAlpha == f) {
            return;
        }
        this.mStrokeAlpha = f;
        updateColors();
        invalidateSelf();
    }

    @Override // android.graphics.drawable.Drawable
    public boolean onStateChange(int[] iArr) {
        // Colors are compared before setting, so invalidation happens only on a real change.
        // Returning true reports that the appearance changed.
        boolean z = false;
        // A null fill list leaves the fill color as it is.
        if (this.mFillPaint != null && this.mFillStateList != null) {
            int stateColor = getStateColor(this.mFillStateList, iArr, this.mFillAlpha);
            if (this.mFillPaint.getColor() != stateColor) {
                this.mFillPaint.setColor(stateColor);
                z = true;
            } else {
                z = false;
            }
        }
        Paint paint2 = this.mStrokePaint;
        if (paint2 != null && this.mStrokeStateList != null) {
            int stateColor2 = getStateColor(this.mStrokeStateList, iArr, this.mStrokeAlpha);
            if (this.mStrokePaint.getColor() != stateColor2) {
                paint2.setColor(stateColor2);
                z = true;
            }
        }
        if (z) {
            invalidateSelf();
            return true;
        }
        return false;
    }

    @Override // android.graphics.drawable.Drawable
    public void setAlpha(int i) {
        // Maps 0 to 255 onto 0 to 1, so 128 gives about 0.502. Each setter redraws only if its own
        // factor changed.
        float f = i / 255.0f;
        setStrokeAlpha(f);
        setFillAlpha(f);
    }

    @Override // android.graphics.drawable.Drawable
    public void setColorFilter(ColorFilter colorFilter) {
        // The filter is set on both paints directly and is not kept in a field.
        this.mFillPaint.setColorFilter(colorFilter);
        this.mStrokePaint.setColorFilter(colorFilter);
    }

    public RoundRectBorderDrawable(int i, int i2) {
        this(i, i2, 0, 0);
    }

    /**
     * Both colors are stored as stateless lists. initPaints must come last because it reads these
     * fields to color the paints.
     */
    public RoundRectBorderDrawable(Context context, float f, int i, int i2, int i3) {
        this.mContext = context;
        this.mRadius = f;
        this.mFillStateList = ColorStateList.valueOf(i);
        this.mStrokeStateList = ColorStateList.valueOf(i2);
        this.mStrokeWidth = i3;
        initPaints();
    }

    public final int getStateColor(ColorStateList colorStateList, int[] iArr, float f) {
        // A null list gives 0, a fully transparent color.
        if (colorStateList == null) {
            return 0;
        }
        // Falls back to 0 when the list has no color for the given state.
        return ViewTagUtils.applyAlpha(colorStateList.getColorForState(iArr, 0), f);
    }
}
