/*
 * Runs two independent Axis objects, each either a fling or a spring. computeScrollOffset samples
 * both at one animation-clock time and reports true until both have finished. A fling decays
 * exponentially, or at constant deceleration when mLinearFriction is set, and is clamped at its
 * min/max. A spring follows the closed-form underdamped solution. Starting a spring on one axis
 * first finishes the other, which snaps that axis to its end if it was springing.
 */
package com.vivo.springkit.scorller;

import android.content.Context;
import android.view.animation.AnimationUtils;

/**
 * Scroller for both axes: a fling slows down by friction (exponential, or constant deceleration
 * with linear friction) and stops at its bounds; a spring-back moves from a start to an end value
 * as a damped spring seeded with a velocity, so it may overshoot once before it settles. Positions
 * are in px, velocities in px/s; call computeScrollOffset once a frame.
 */
public class SpringOverScroller {
    /**
     * Per-second decay rate: velocity is v0·e^(-4.2t). 1000 px/s falls to about 122 px/s after 0.5
     * s and travels at most about 238 px in total.
     */
    private static final float FRICTION = 4.2f;
    /**
     * In px/s²: a 1000 px/s fling stops after 0.5 s, having moved 250 px.
     */
    private static final float LINEAR_DECELERATION = 2000f;
    private static final double STIFFNESS = 200;
    /**
     * With stiffness 200, w0 is about 14.14 rad/s, the decay a is about 12.73/s and wd is about
     * 6.16 rad/s. Below 1 this stays underdamped, so wd is real and nonzero.
     */
    private static final double DAMPING_RATIO = 0.9;

    private final Axis mX = new Axis();
    private final Axis mY = new Axis();
    /**
     * Read on each update, not at fling time, so toggling it mid-fling switches formulas with the
     * same start and v0.
     */
    private boolean mLinearFriction;

    public SpringOverScroller(Context context) {
    }

    public void setLinearFrictionEnable(boolean enable) {
        mLinearFriction = enable;
    }

    public void fling(int startX, int startY, int velocityX, int velocityY, int minX, int maxX,
            int minY, int maxY) {
        mX.fling(startX, velocityX, minX, maxX);
        mY.fling(startY, velocityY, minY, maxY);
    }

    public void springBackToEndX(int start, int end, int velocity) {
        // Only one axis springs at a time; the other is stopped first.
        mY.finish();
        mX.spring(start, end, velocity);
    }

    public void springBackToEndY(int start, int end, int velocity) {
        mX.finish();
        mY.spring(start, end, velocity);
    }

    public void springBackBoundToEndX(int start, int end, int velocity) {
        springBackToEndX(start, end, velocity);
    }

    public void springBackBoundToEndY(int start, int end, int velocity) {
        springBackToEndY(start, end, velocity);
    }

    /** Advances both axes to now; false once both have finished. */
    public boolean computeScrollOffset() {
        // Once finished, positions are not recomputed.
        if (isFinished()) {
            return false;
        }
        // One timestamp for both axes keeps them in step within a frame.
        long now = AnimationUtils.currentAnimationTimeMillis();
        mX.update(now);
        mY.update(now);
        return true;
    }

    public void abortAnimation() {
        mX.finish();
        mY.finish();
    }

    public void forceFinished(boolean finished) {
        // Only the flags change; pos and vel keep their values, unlike finish, which zeroes vel.
        mX.finished = mY.finished = finished;
    }

    public boolean isFinished() {
        return mX.finished && mY.finished;
    }

    public int getCurrX() {
        return (int) Math.round(mX.pos);
    }

    public int getCurrY() {
        return (int) Math.round(mY.pos);
    }

    public float getCurrVelocityX() {
        return (float) mX.vel;
    }

    public float getCurrVelocityY() {
        return (float) mY.vel;
    }

    private class Axis {
        boolean finished = true;
        boolean spring;
        double start, end, v0, pos, vel, min, max;
        long startTime;

        void fling(int from, int velocity, int lo, int hi) {
            begin(from, velocity);
            spring = false;
            min = lo;
            max = hi;
            // A zero-velocity fling finishes at once with pos at its start.
            finished = velocity == 0;
        }

        void spring(int from, int to, int velocity) {
            begin(from, velocity);
            spring = true;
            end = to;
            // Already at rest at its end, so there is nothing to animate.
            finished = from == to && velocity == 0;
        }

        private void begin(int from, int velocity) {
            start = pos = from;
            v0 = vel = velocity;
            // Uses the same clock as computeScrollOffset, so elapsed time starts at zero.
            startTime = AnimationUtils.currentAnimationTimeMillis();
        }

        void finish() {
            // Only a running spring snaps to its end; a stopped fling keeps where it reached.
            if (spring && !finished) {
                pos = end;
            }
            vel = 0;
            finished = true;
        }

        void update(long now) {
            if (finished) {
                return;
            }
            // Elapsed seconds, since velocities are in px/s.
            double t = (now - startTime) / 1000.0;
            if (spring) {
                // Damped spring (mass 1): x(t) = e^(-a t) (x0 cos(wd t) + (v0 + a x0) / wd sin(wd t)).
                double w0 = Math.sqrt(STIFFNESS), a = DAMPING_RATIO * w0;
                double wd = w0 * Math.sqrt(1 - DAMPING_RATIO * DAMPING_RATIO);
                double x0 = start - end, e = Math.exp(-a * t), c = Math.cos(wd * t), s = Math.sin(wd * t);
                pos = end + e * (x0 * c + (v0 + a * x0) / wd * s);
                vel = e * (v0 * c - (a * v0 + w0 * w0 * x0) / wd * s);
                // Settles within half a pixel and under 10 px/s, snapping pos to end.
                if (Math.abs(pos - end) < 0.5 && Math.abs(vel) < 10) {
                    finish();
                }
                return;
            }
            if (mLinearFriction) {
                // Time until velocity reaches zero. Beyond it, tt stays fixed, so pos and vel stop
                // changing.
                double stop = Math.abs(v0) / LINEAR_DECELERATION;
                double tt = Math.min(t, stop);
                vel = v0 - Math.signum(v0) * LINEAR_DECELERATION * tt;
                // Distance is the mean velocity times time, e.g. 1000 px/s at 0.25 s gives vel 500
                // and pos start + 187.5.
                pos = start + (v0 + vel) / 2 * tt;
                finished = t >= stop;
            } else {
                vel = v0 * Math.exp(-FRICTION * t);
                // The integral of v0·e^(-kt) from 0 to t.
                pos = start + (v0 - vel) / FRICTION;
                // Below 20 px/s the fling counts as done.
                finished = Math.abs(vel) < 20;
            }
            // Clamps only when moving toward the bound that was crossed.
            if ((pos <= min && v0 < 0) || (pos >= max && v0 > 0)) {
                pos = Math.max(min, Math.min(max, pos));
                finished = true;
            }
            if (finished) {
                vel = 0;
            }
        }
    }
}
