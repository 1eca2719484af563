// Stand-in for the maker's engine: moves a node's anchor along a line or a Bezier curve.
package com.welronix.ui.action;

import com.welronix.ui.Node;
import com.welronix.util.Point;

/**
 * The points are copied when the action is built. Without a start point the node starts where it
 * is when the action starts. An instant move jumps to the end at once.
 */
public class MoveAction extends BezierAction {
    private final Node node;
    private final boolean fromCurrent;
    private final boolean instant;
    private final boolean easeInOut;
    private boolean started;

    public MoveAction(float time, Node node, Point to) {
        super(time, new float[][] { { 0, to.getXf() }, { 0, to.getYf() } });
        this.node = node;
        fromCurrent = true;
        instant = false;
        easeInOut = false;
    }

    /** Jumps to from when it starts, then moves to to. */
    public MoveAction(float time, Node node, Point from, Point to, boolean instant) {
        this(time, node, new float[][] { { from.getXf(), to.getXf() }, { from.getYf(), to.getYf() } }, instant, false);
    }

    /** controlPoints[0] are the x values and controlPoints[1] the y values; the first pair is the start. */
    public MoveAction(float time, Node node, float[][] controlPoints, boolean instant, boolean easeInOut) {
        super(time, new float[][] { controlPoints[0].clone(), controlPoints[1].clone() });
        this.node = node;
        fromCurrent = false;
        this.instant = instant;
        this.easeInOut = easeInOut;
    }

    public void update(float dt) {
        if (!started) {
            started = true;
            if (fromCurrent) {
                points[0][0] = node.getX();
                points[1][0] = node.getY();
            }
            if (instant) {
                finish();
                return;
            }
        }
        super.update(dt);
    }

    protected float ease(float t) {
        return easeInOut ? t * t * (3 - 2 * t) : t;
    }

    protected void update(float[] values) {
        node.setPosition(values[0], values[1]);
    }
}
