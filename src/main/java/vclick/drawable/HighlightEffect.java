package vclick.drawable;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.os.SystemClock;
import android.view.animation.PathInterpolator;

/**
 * The press/hover highlight of a ClickDrawable: the owner's press colour over its bounds, faded in
 * by enter and out by exit (over the owner's press and release durations when animated, at once
 * otherwise). Levels are shares in percent of the press colour's alpha: enter starts from the
 * enter level, exit ends at the exit level and then finishes, and a hover without press holds the
 * hover level (0 there means the full press alpha).
 */
public class HighlightEffect extends ClickEffect {
    private final boolean mAnimated;
    private final RectF mBounds = new RectF();
    private final Path mPath = new Path();
    private int mEnterLevel, mExitLevel, mHoverLevel;
    private PathInterpolator mPressInterpolator, mReleaseInterpolator;
    private boolean mExiting;
    private float mFrom, mTo, mLevel;
    private long mDuration;

    public HighlightEffect(ClickDrawable owner, boolean animated) {
        super(owner);
        mAnimated = animated;
    }

    public void setEnterLevel(int level) {
        mEnterLevel = level;
    }

    public void setExitLevel(int level) {
        mExitLevel = level;
    }

    public void setHoverLevel(int level) {
        mHoverLevel = level;
    }

    public void setPressInterpolator(PathInterpolator interpolator) {
        mPressInterpolator = interpolator;
    }

    public void setReleaseInterpolator(PathInterpolator interpolator) {
        mReleaseInterpolator = interpolator;
    }

    public void enter() {
        boolean hoverOnly = false, pressed = false;
        for (int state : owner.getState()) {
            hoverOnly |= state == android.R.attr.state_hovered;
            pressed |= state == android.R.attr.state_pressed;
        }
        start(mEnterLevel, hoverOnly && !pressed && mHoverLevel > 0 ? mHoverLevel : 100, owner.pressDuration);
        mExiting = false;
        finished = false;
    }

    public void exit() {
        start(level(), mExitLevel, owner.releaseDuration);
        mExiting = true;
    }

    private void start(float from, float to, long duration) {
        mFrom = from;
        mTo = to;
        mDuration = mAnimated ? duration : 0;
        startTime = SystemClock.uptimeMillis();
        invalidateOwner();
    }

    /** The current level; finishes an exit that has reached its end. */
    private float level() {
        long elapsed = SystemClock.uptimeMillis() - startTime;
        if (elapsed >= mDuration) {
            mLevel = mTo;
            finished = mExiting;
        } else {
            float t = (float) elapsed / mDuration;
            PathInterpolator interpolator = mExiting ? mReleaseInterpolator : mPressInterpolator;
            mLevel = mFrom + (mTo - mFrom) * (interpolator != null ? interpolator.getInterpolation(t) : t);
            invalidateOwner();
        }
        return mLevel;
    }

    @Override
    public void drawOn(Canvas canvas, Paint paint) {
        paint.setAlpha(Math.round(paint.getAlpha() * level() / 100));
        canvas.drawRect(mBounds, paint);
    }

    @Override
    public void drawClipped(Canvas canvas, Paint paint, int radius, boolean roundTopLeft,
            boolean roundTopRight, boolean roundBottomLeft, boolean roundBottomRight) {
        float tl = roundTopLeft ? radius : 0, tr = roundTopRight ? radius : 0;
        float bl = roundBottomLeft ? radius : 0, br = roundBottomRight ? radius : 0;
        mPath.reset();
        mPath.addRoundRect(mBounds, new float[]{tl, tl, tr, tr, br, br, bl, bl}, Path.Direction.CW);
        paint.setAlpha(Math.round(paint.getAlpha() * level() / 100));
        canvas.drawPath(mPath, paint);
    }

    /** Jumps to the end of the running fade. */
    @Override
    public void reset() {
        mDuration = 0;
        level();
        invalidateOwner();
    }

    @Override
    public void update() {
        mBounds.set(owner.getBounds());
        invalidateOwner();
    }
}
