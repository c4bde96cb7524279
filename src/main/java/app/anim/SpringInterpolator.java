/*
 * Maps an animation fraction to a value produced by a damped spring simulated in SpringModel. Each
 * getInterpolation call turns the change in fraction since the last call into elapsed milliseconds
 * (fraction delta times duration), advances the stored position and velocity by that time, clamps
 * the position to [minValue, maxValue], and returns either the raw position or, with usePercent,
 * the position scaled to the start-to-end range. initInterpolation lazily sets the spring's
 * target, start position and velocity on the first call, and again after a setter clears
 * initialized or when the playback direction flips. Duration is estimated once from the spring's
 * damping ratio and natural frequency unless already set. Fractions at or beyond 0 and 1 return
 * the exact endpoint values and clear initialized so the next pass starts over.
 */
package app.anim;

import android.view.animation.Interpolator;

import com.torviria.core.utils.LogUtils2;
import spring.SpringCalc;
import spring.SpringModel;

public class SpringInterpolator implements Interpolator {
    public SpringModel springModel;
    public float maxValue;
    public float minValue;
    public float startValue;
    public float endValue;
    public float startVelocity;
    public float valueScale;
    public float minVisibleChange;
    public boolean usePercent;
    public boolean initialized;
    public boolean mDirectionAware;
    public float lastFraction;
    public float duration;
    public SpringCalc.PositionVelocity currentState;
    public float currentTarget;
    public boolean directionChanged;
    public boolean lastReverse;
    public float durationOffset;
    public float pendingEnd;
    public float mDampedDurationFactor;

    /**
     * springType 0, 1 and 2 pick configureSpring, configureDuration or configureRebound, each fed
     * mass and stiffness; any other value throws before any start or end value is stored.
     */
    public SpringInterpolator(float startValue, float endValue, float mass, float stiffness, int springType) {
        // Float.MAX_VALUE bounds leave the position unclamped until a caller narrows maxValue or
        // minValue.
        this.maxValue = 3.4028235E38F;
        this.minValue = -3.4028235E38F;
        this.initialized = false;
        this.currentTarget = 3.4028235E38F;
        this.currentState = new SpringCalc.PositionVelocity();
        this.startValue = 0.0F;
        this.endValue = 1.0F;
        this.startVelocity = 0.0F;
        this.usePercent = false;
        this.valueScale = -1.0F;
        this.minVisibleChange = 1.0F;
        this.mDirectionAware = true;
        this.lastFraction = 0.0F;
        this.duration = 0.0F;
        // Float.MAX_VALUE is the sentinel for no pending end position; getInterpolation compares
        // against it and writes it back after consuming a pending end.
        this.pendingEnd = 3.4028235E38F;
        this.directionChanged = false;
        this.lastReverse = false;
        this.durationOffset = 0.0F;
        this.mDampedDurationFactor = 9.232803F;
        switch(springType) {
            case 0:
                this.springModel = new SpringModel();
                this.springModel.configureSpring(mass, stiffness);
                break;
            case 1:
                this.springModel = new SpringModel();
                this.springModel.configureDuration(mass, stiffness);
                break;
            case 2:
                this.springModel = new SpringModel();
                this.springModel.configureRebound(mass, stiffness);
                break;
            default:
                throw new IllegalArgumentException("springType must be one of the TYPE_SPRING, TYPE_DURATION, TYPE_REBOUND constants!");
        }

        // Both setters clear initialized, and duration is zeroed, so the first getInterpolation
        // call configures the spring and estimates the duration.
        this.setStartValue(startValue);
        this.setEndValue(endValue);
        this.initialized = false;
        this.duration = 0.0F;
    }

    /**
     * Same setup as the other constructor, but input2 and input3 also go to the extended configure
     * method picked by springType.
     */
    public SpringInterpolator(float startValue, float endValue, float mass, float stiffness, float input2, float input3, int springType) {
        this.maxValue = 3.4028235E38F;
        this.minValue = -3.4028235E38F;
        this.initialized = false;
        this.currentTarget = 3.4028235E38F;
        this.currentState = new SpringCalc.PositionVelocity();
        this.startValue = 0.0F;
        this.endValue = 1.0F;
        this.startVelocity = 0.0F;
        this.usePercent = false;
        this.valueScale = -1.0F;
        this.minVisibleChange = 1.0F;
        this.mDirectionAware = true;
        this.lastFraction = 0.0F;
        this.duration = 0.0F;
        this.pendingEnd = 3.4028235E38F;
        this.directionChanged = false;
        this.lastReverse = false;
        this.durationOffset = 0.0F;
        this.mDampedDurationFactor = 9.232803F;
        switch(springType) {
            case 0:
                this.springModel = new SpringModel();
                this.springModel.configureSpringExtended(mass, stiffness, input2, input3);
                break;
            case 1:
                this.springModel = new SpringModel();
                this.springModel.configureDurationExtended(mass, stiffness, input2, input3);
                break;
            case 2:
                this.springModel = new SpringModel();
                this.springModel.configureReboundExtended(mass, stiffness, input2, input3);
                break;
            default:
                throw new IllegalArgumentException("springType must be one of the TYPE_SPRING, TYPE_DURATION, TYPE_REBOUND constants!");
        }

        this.setStartValue(startValue);
        this.setEndValue(endValue);
        this.initialized = false;
        this.duration = 0.0F;
    }

    @Override
    public float getInterpolation(float input) {
        // reverse only when strictly inside (0, 1) and the fraction moved backwards
        boolean reverse;
        if (input <= 0.0F || input >= 1.0F || !(input < this.lastFraction)) {
            reverse = false;
        } else {
            reverse = true;
        }

        // A flip in direction, either way, makes initInterpolation reconfigure even when already
        // initialized.
        this.directionChanged = reverse != this.lastReverse;
        this.lastReverse = reverse;
        this.initInterpolation(input, reverse);
        // initInterpolation runs first, and when it reconfigures it sets lastFraction to input, so
        // that call advances by 0 ms. Otherwise, with duration 1000 and a fraction going from 0.30
        // to 0.35, time is 50 ms; abs keeps time positive when playing in reverse.
        long time = (long)(Math.abs(input - this.lastFraction) * this.duration);
        this.lastFraction = input;
        SpringCalc.PositionVelocity newState;
        // Once the model reports rest, the state snaps to the model's end position with zero
        // velocity instead of advancing further.
        if (this.isFinished()) {
            this.currentState.position = this.springModel.getEndPosition();
            this.currentState.velocity = 0.0F;
        } else {
            // With a pending end, the step is split: half the time is advanced, the pending end is
            // applied as the model's end position and cleared, then the remaining half is
            // advanced. Integer division means 51 ms runs as 25 plus 25.
            if (this.pendingEnd != 3.4028235E38F) {
                newState = this.springModel.advance((double)this.currentState.position, (double)this.currentState.velocity, time / 2L);
                this.springModel.setEndPosition(this.pendingEnd);
                this.pendingEnd = 3.4028235E38F;
                newState = this.springModel.advance((double)newState.position, (double)newState.velocity, time / 2L);
            } else {
                newState = this.springModel.advance((double)this.currentState.position, (double)this.currentState.velocity, time);
            }

            this.currentState = newState;
            // Clamp to maxValue first, then to minValue.
            newState.position = Math.min(newState.position, this.maxValue);
            this.currentState.position = Math.max(this.currentState.position, this.minValue);
        }

        if (!(input <= 0.0F) && !(input >= 1.0F)) {
            if (this.usePercent) {
                LogUtils2.debug("SpringInterpolator", "fraction: " + input + ", percent value =" + (this.currentState.position - this.startValue) * this.valueScale);
                // Example: start 100, end 200, position 150 gives valueScale 0.01 and a result of
                // (150 - 100) * 0.01 = 0.5.
                return (this.currentState.position - this.startValue) * this.valueScale;
            } else {
                LogUtils2.debug("SpringInterpolator", "fraction: " + input + ", actual value =" + this.currentState.position);
                return this.currentState.position;
            }
        } else {
            // Reaching an endpoint forces a full reconfigure on the next call.
            this.initialized = false;
            // reverse is always false here because it is only set for fractions strictly inside
            // (0, 1). So the result is startValue for input at or below 0 and endValue otherwise.
            float ret = reverse ? (!(input >= 1.0F) ? this.startValue : this.endValue) : input <= 0.0F ? this.startValue : this.endValue;
            LogUtils2.debug("SpringInterpolator", "fraction: " + input + ", Endpoints actual value =" + ret);
            return ret;
        }
    }

    /**
     * For damping ratio z < 1 and frequency w, this is ln(1000 / sqrt(1 - z*z)) / (z*w) * 1000.
     * With z = 0.5 and w = 10 that is ln(1154.7) / 5 * 1000, about 1410. With z == 1 it is factor
     * / w * 1000, so 9.232803 / 10 gives about 923. With z > 1 it is ln(1000) / ((z - sqrt(z*z - 1))
     * * w) * 1000, plus the offset.
     */
    public final float estimateDuration() {
        // Stays 0 when springModel is null, so the result is then just durationOffset.
        float estimateDuration = 0.0F;
        if (this.springModel != null) {
            // The alternate model adds the model's base duration to the underdamped formula and
            // has no critical or overdamped branch.
            if (this.springModel.usesAlternateModel()) {
                long kmin = this.springModel.getBaseDuration();
                float dampingRatio = this.springModel.getAlternateDampingRatio();
                float naturalFreq = this.springModel.getAlternateNaturalFrequency();
                // The log term is cast to long before it is added, so fractional milliseconds are
                // dropped.
                estimateDuration = kmin + (long)(Math.log((double)(1000.0F / (float)Math.sqrt((double)(1.0F - dampingRatio * dampingRatio)))) / (double)(dampingRatio * naturalFreq) * 1000.0D);
            } else {
                float dampingRatio = this.springModel.getDampingRatio();
                float naturalFreq = this.springModel.getNaturalFrequency();
                // Non-positive ratio or frequency returns 0 immediately, skipping durationOffset;
                // getDuration will then re-estimate on every call.
                if (dampingRatio <= 0.0F || naturalFreq <= 0.0F) {
                    LogUtils2.error("SpringInterpolator", "Uninitialized spring model");
                    return 0.0F;
                }
                if (dampingRatio < 1.0F) {
                    estimateDuration = (float)(Math.log((double)(1000.0F / (float)Math.sqrt((double)(1.0F - dampingRatio * dampingRatio)))) / (double)(dampingRatio * naturalFreq)) * 1000.0F;
                } else if (dampingRatio == 1.0F) {
                    estimateDuration = this.mDampedDurationFactor / naturalFreq * 1000.0F;
                } else {
                    // The slower decay rate of an overdamped spring sets the time. Example: z = 2,
                    // w = 10 gives (2 - 1.732) * 10 = 2.679, and ln(1000) / 2.679 * 1000 is about
                    // 2578 ms.
                    double slowRate = ((double)dampingRatio - Math.sqrt((double)dampingRatio * (double)dampingRatio - 1.0D)) * (double)naturalFreq;
                    estimateDuration = (float)(Math.log(1000.0D) / slowRate * 1000.0D);
                }
            }
        }

        // durationOffset applies to every path that does not return early.
        estimateDuration += this.durationOffset;
        LogUtils2.info("SpringInterpolator", "estimateDuration is :" + estimateDuration);
        return estimateDuration;
    }

    public final void initInterpolation(float fraction, boolean isReverse) {
        // Reconfigures only when not yet initialized or when getInterpolation has just flagged a
        // direction flip.
        if (this.initialized && !this.directionChanged) return;
        // Only the case of both values being exactly 0 throws; equal non-zero values get past this
        // check, and valueScale then becomes infinite.
        if (this.startValue == 0.0F && this.endValue == 0.0F) {
            throw new IllegalArgumentException("Spring start value and end value are disable.");
        } else {
            LogUtils2.debug("SpringInterpolator", "initInterpolation: mStartValue" + this.startValue + ", mEndValue:" + this.endValue + ", mStartVelocity:" + this.startVelocity + ", mLastReverse:" + this.lastReverse + ", mDirectionChanged:" + this.directionChanged);

            // In reverse, motion starts at endValue and heads toward startValue; forward is the
            // opposite.
            if (isReverse) {
                this.currentState.position = this.endValue;
                this.currentTarget = this.startValue;
            } else {
                this.currentState.position = this.startValue;
                this.currentTarget = this.endValue;
            }
            // On a flip, the new target is also queued as pendingEnd, which getInterpolation
            // applies between the two half-steps of its next advance.
            if (this.directionChanged) {
                this.pendingEnd = this.currentTarget;
            }

            this.currentState.velocity = this.startVelocity;
            this.springModel.setDirectionAware(this.mDirectionAware);
            // Direction awareness and end position are set before prepare(), and
            // computeStartVelocity runs after it.
            this.springModel.setEndPosition(this.currentTarget);
            this.springModel.prepare();
            // Replaces the raw startVelocity stored above with the model's conversion of
            // startValue and startVelocity.
            this.currentState.velocity = (float)this.springModel.computeStartVelocity(this.startValue, this.startVelocity);
            this.valueScale = 1.0F / (this.endValue - this.startValue);

            // Resetting lastFraction makes the elapsed time measured on this call zero.
            this.lastFraction = fraction;
            // A duration already estimated or set is kept; only 0 triggers a new estimate.
            if (this.duration == 0.0F) {
                this.duration = this.estimateDuration();
            }

            this.initialized = true;
        }
    }

    /**
     * Creates a default SpringModel when none exists, so the threshold can be set before any
     * configure call.
     */
    public void setValueThreshold(double threshold) {
        if (this.springModel == null) {
            this.springModel = new SpringModel();
        }

        this.springModel.setValueThreshold(threshold);
    }

    /**
     * Threshold is 0.75 of the visible change, so 1.0 gives 0.75 and 4.0 gives 3.0. Zero or
     * negative values throw and leave the state as it was.
     */
    public void setMinVisibleChange(float minVisChange) {
        if (minVisChange <= 0.0F) {
            throw new IllegalArgumentException("Minimum visible change must be positive.");
        } else {
            this.minVisibleChange = minVisChange;
            this.setValueThreshold((double)(0.75F * minVisChange));
        }
    }

    /**
     * Only the exact float values 9.232803, 10.3 and 11.428 are stored. Any other value is logged
     * and ignored, and the current factor stays. The factor is used only in the critically damped
     * branch of estimateDuration.
     */
    public void setDampedDurationFactor(float mDampedDurationFactor) {
        if (mDampedDurationFactor != 9.232803F && mDampedDurationFactor != 10.3F && mDampedDurationFactor != 11.428F) {
            String message = String.format("Invalid parameters: %.4f. Only the following values are accepted: %.4f, %.4f, %.4f", mDampedDurationFactor, 9.232803F, 10.3F, 11.428F);
            LogUtils2.warn("SpringInterpolator", "setmDampedDurationFactor :" + this.mDampedDurationFactor + ", :" + message);
        } else {
            this.mDampedDurationFactor = mDampedDurationFactor;
            LogUtils2.info("SpringInterpolator", "setmDampedDurationFactor :" + this.mDampedDurationFactor);
        }
    }

    /**
     * Delegates the rest check for the current position and velocity to the model's isAtRest.
     */
    public boolean isFinished() {
        return this.springModel.isAtRest((double)this.currentState.position, (double)this.currentState.velocity);
    }

    /**
     * Clears initialized so the next getInterpolation call applies the new velocity and direction
     * awareness; returns this for chaining.
     */
    public SpringInterpolator setStartVelocity(float velocity, boolean directionAware) {
        this.startVelocity = velocity;
        this.mDirectionAware = directionAware;
        this.initialized = false;
        return this;
    }

    /**
     * int form of setStartVelocity with direction awareness always turned on.
     */
    public SpringInterpolator setStartVelocityDefault(int velocity) {
        this.startVelocity = (float)velocity;
        this.mDirectionAware = true;
        this.initialized = false;
        return this;
    }

    /**
     * Changes take effect at the next reconfigure; duration is not reset, so an earlier estimate
     * is kept.
     */
    public SpringInterpolator setEndValue(float endValue) {
        this.endValue = endValue;
        this.initialized = false;
        return this;
    }

    public SpringInterpolator setStartValue(float startValue) {
        this.startValue = startValue;
        this.initialized = false;
        return this;
    }

    /**
     * Lazily estimates the duration and caches it; a cached 0 counts as unset and is estimated
     * again.
     */
    public float getDuration() {
        if (this.duration == 0.0F) {
            this.duration = this.estimateDuration();
        }

        return this.duration;
    }
}
