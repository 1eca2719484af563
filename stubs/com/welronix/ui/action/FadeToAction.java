// Stand-in for the maker's engine: fades a node from its opacity when the action starts to a target.
package com.welronix.ui.action;

import com.welronix.ui.Node;

public class FadeToAction extends BezierAction {
    private final Node node;
    private boolean started;

    public FadeToAction(float time, Node node, float opacity) {
        super(time, new float[][] { { 0, opacity } });
        this.node = node;
    }

    public void update(float dt) {
        if (!started) {
            started = true;
            points[0][0] = node.getOpacity();
        }
        super.update(dt);
    }

    protected void update(float[] values) {
        node.setOpacity(values[0]);
    }
}
