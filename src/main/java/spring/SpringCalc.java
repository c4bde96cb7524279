package spring;

/**
 * Closed-form motion of a damped spring of mass 1: natural frequency w (rad/s), damping ratio z,
 * displacement x0 from the end and velocity v0 at time 0.
 */
public class SpringCalc {

    public static class PositionVelocity {
        public float position;
        public float velocity;
    }

    /** Position and velocity after t seconds, written into out. */
    static PositionVelocity solve(double end, double x0, double v0, double w, double z, double t,
            PositionVelocity out) {
        double x, v;
        if (z < 1) {
            double a = z * w, wd = w * Math.sqrt(1 - z * z), e = Math.exp(-a * t);
            double c = Math.cos(wd * t), s = Math.sin(wd * t);
            x = e * (x0 * c + (v0 + a * x0) / wd * s);
            v = e * (v0 * c - (a * v0 + w * w * x0) / wd * s);
        } else if (z == 1) {
            double b = v0 + w * x0, e = Math.exp(-w * t);
            x = (x0 + b * t) * e;
            v = (v0 - w * b * t) * e;
        } else {
            double q = w * Math.sqrt(z * z - 1), r1 = -z * w + q, r2 = -z * w - q;
            double c2 = (v0 - r1 * x0) / (r2 - r1), c1 = x0 - c2;
            double e1 = Math.exp(r1 * t), e2 = Math.exp(r2 * t);
            x = c1 * e1 + c2 * e2;
            v = r1 * c1 * e1 + r2 * c2 * e2;
        }
        out.position = (float) (end + x);
        out.velocity = (float) v;
        return out;
    }
}
