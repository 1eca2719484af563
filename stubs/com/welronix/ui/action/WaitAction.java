// Stand-in for the maker's engine: does nothing for a time.
package com.welronix.ui.action;

public class WaitAction extends BezierAction {

    public WaitAction(float seconds) {
        super(seconds, new float[0][]);
    }

    protected void update(float[] values) {
    }
}
