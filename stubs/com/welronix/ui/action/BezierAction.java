// Stand-in for the maker's engine: an action that follows Bezier curves over its duration.
package com.welronix.ui.action;

/**
 * points[i] holds the control values of curve i. Each frame update(float[]) gets every curve's
 * value at t = elapsed / duration; the last call is at t = 1 exactly. A zero duration ends at once.
 */
public abstract class BezierAction extends Action {
    protected float[][] points;
    private float duration;
    private float elapsed;
    private float[] values;

    public BezierAction(float duration, float[][] points) {
        this.duration = duration;
        this.points = points;
        values = new float[points.length];
    }

    public BezierAction(BezierAction other) {
        this(other.duration, copy(other.points));
    }

    private static float[][] copy(float[][] points) {
        float[][] out = new float[points.length][];
        for (int i = 0; i < points.length; i++) {
            out[i] = points[i].clone();
        }
        return out;
    }

    /** Gets each curve's value at the current time. */
    protected abstract void update(float[] values);

    /** Maps linear time to the curve's time; linear unless a subclass eases it. */
    protected float ease(float t) {
        return t;
    }

    public void update(float dt) {
        if (isDone) {
            return;
        }
        elapsed = Math.min(elapsed + dt, duration);
        if (elapsed >= duration) {
            isDone = true;
        }
        apply(duration <= 0 ? 1 : elapsed / duration);
    }

    private void apply(float t) {
        float s = ease(t);
        for (int i = 0; i < points.length; i++) {
            values[i] = evaluate(points[i], s);
        }
        update(values);
    }

    /** The value of one curve at t, by de Casteljau. */
    static float evaluate(float[] controls, float t) {
        if (controls.length == 0) {
            return 0;
        }
        if (t >= 1) {
            return controls[controls.length - 1];
        }
        float[] work = controls.clone();
        for (int n = work.length - 1; n > 0; n--) {
            for (int i = 0; i < n; i++) {
                work[i] = work[i] + (work[i + 1] - work[i]) * t;
            }
        }
        return work[0];
    }

    public void finish() {
        if (!isDone) {
            elapsed = duration;
            isDone = true;
            apply(1);
        }
    }

    public float getDuration() {
        return duration;
    }

    public float getElapsed() {
        return elapsed;
    }
}
