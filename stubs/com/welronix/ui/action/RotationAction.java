// Stand-in for the maker's engine: turns a node about its anchor along a curve of angles in radians.
package com.welronix.ui.action;

import com.welronix.ui.Node;

public class RotationAction extends BezierAction {
    private final Node node;

    public RotationAction(Node node, float[][] points, float time) {
        super(time, points);
        this.node = node;
    }

    protected void update(float[] values) {
        node.setRotation(values[0]);
    }
}
