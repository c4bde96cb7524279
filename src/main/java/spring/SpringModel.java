package spring;

/**
 * A damped spring toward an end position, given by natural frequency and damping ratio. The
 * configure methods take the parameters in three forms: spring (stiffness, damping ratio),
 * duration (response period in seconds, damping ratio) and rebound (tension, friction on the
 * origami scale). The extended forms add a second, alternate spring in the same form: the first
 * runs until it first reaches the end (the base duration), the alternate one settles from there.
 */
public class SpringModel {
    private float mFrequency, mDamping, mAltFrequency, mAltDamping;
    private boolean mAlternate;
    private boolean mDirectionAware = true;
    private float mEndPosition;
    private double mValueThreshold = 0.001;
    private long mBaseDuration, mElapsed;

    public void configureSpring(float stiffness, float dampingRatio) {
        set(false, (float) Math.sqrt(stiffness), dampingRatio);
    }

    public void configureDuration(float response, float dampingRatio) {
        set(false, (float) (2 * Math.PI / response), dampingRatio);
    }

    public void configureRebound(float tension, float friction) {
        double k = (tension - 30) * 3.62 + 194, c = (friction - 8) * 3 + 25;
        set(false, (float) Math.sqrt(k), (float) (c / (2 * Math.sqrt(k))));
    }

    public void configureSpringExtended(float stiffness, float dampingRatio, float altStiffness,
            float altDampingRatio) {
        configureSpring(altStiffness, altDampingRatio);
        set(true, mFrequency, mDamping);
        configureSpring(stiffness, dampingRatio);
    }

    public void configureDurationExtended(float response, float dampingRatio, float altResponse,
            float altDampingRatio) {
        configureDuration(altResponse, altDampingRatio);
        set(true, mFrequency, mDamping);
        configureDuration(response, dampingRatio);
    }

    public void configureReboundExtended(float tension, float friction, float altTension,
            float altFriction) {
        configureRebound(altTension, altFriction);
        set(true, mFrequency, mDamping);
        configureRebound(tension, friction);
    }

    private void set(boolean alternate, float frequency, float damping) {
        if (alternate) {
            mAlternate = true;
            mAltFrequency = frequency;
            mAltDamping = damping;
        } else {
            mFrequency = frequency;
            mDamping = damping;
        }
    }

    /** Starts a new run: the elapsed time goes back to 0 and the base duration is worked out. */
    public void prepare() {
        mElapsed = 0;
        double z = mDamping, w = mFrequency;
        // Under damping the spring first reaches the end where tan(wd t) = -wd / (z w); otherwise
        // it only creeps toward it, and the critically damped settling time is used.
        mBaseDuration = (long) (1000 * (z < 1
                ? (Math.PI - Math.atan2(Math.sqrt(1 - z * z), z)) / (w * Math.sqrt(1 - z * z))
                : 9.232803 / w));
    }

    /** With direction awareness the velocity counts positive toward the end position. */
    public double computeStartVelocity(float startValue, float velocity) {
        return mDirectionAware && mEndPosition < startValue ? -velocity : velocity;
    }

    /** The state after time ms more, from the given state. */
    public SpringCalc.PositionVelocity advance(double position, double velocity, long time) {
        SpringCalc.PositionVelocity out = new SpringCalc.PositionVelocity();
        out.position = (float) position;
        out.velocity = (float) velocity;
        while (time > 0) {
            boolean main = !mAlternate || mElapsed < mBaseDuration;
            long step = main && mAlternate ? Math.min(time, mBaseDuration - mElapsed) : time;
            SpringCalc.solve(mEndPosition, out.position - mEndPosition, out.velocity,
                    main ? mFrequency : mAltFrequency, main ? mDamping : mAltDamping, step / 1000.0, out);
            mElapsed += step;
            time -= step;
        }
        return out;
    }

    public boolean isAtRest(double position, double velocity) {
        return Math.abs(position - mEndPosition) < mValueThreshold
                && Math.abs(velocity) < mValueThreshold * 62.5;
    }

    public void setValueThreshold(double threshold) {
        mValueThreshold = threshold;
    }

    public void setDirectionAware(boolean directionAware) {
        mDirectionAware = directionAware;
    }

    public void setEndPosition(float endPosition) {
        mEndPosition = endPosition;
    }

    public float getEndPosition() {
        return mEndPosition;
    }

    public boolean usesAlternateModel() {
        return mAlternate;
    }

    public long getBaseDuration() {
        return mBaseDuration;
    }

    public float getDampingRatio() {
        return mDamping;
    }

    public float getNaturalFrequency() {
        return mFrequency;
    }

    public float getAlternateDampingRatio() {
        return mAltDamping;
    }

    public float getAlternateNaturalFrequency() {
        return mAltFrequency;
    }
}
