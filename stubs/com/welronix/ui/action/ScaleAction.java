// Stand-in for the maker's engine: scales a node evenly from one value to another.
package com.welronix.ui.action;

import com.welronix.ui.Node;

public class ScaleAction extends BezierAction {
    private final Node node;

    public ScaleAction(float time, Node node, float from, float to) {
        super(time, new float[][] { { from, to } });
        this.node = node;
    }

    protected void update(float[] values) {
        node.setScale(values[0], values[0]);
    }
}
