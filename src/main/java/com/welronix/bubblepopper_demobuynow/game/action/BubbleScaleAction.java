/*
 * Stretches a bubble sprite along one axis with a Bezier curve. The other axis stays at the scale
 * it had when the action was built.
 */
package com.welronix.bubblepopper_demobuynow.game.action;

import com.welronix.ui.action.Action;
import com.welronix.ui.action.BezierAction;
import com.welronix.ui.node.AtlasSprite;

public class BubbleScaleAction extends BezierAction {

	AtlasSprite bubble;
	public BubbleScaleAction(AtlasSprite bubble,float startingScale, float endingScale, float time, boolean vertical){
		super(time, getControlPoints(bubble, startingScale, endingScale, vertical));
		this.bubble = bubble;
	}
    
    public BubbleScaleAction(BubbleScaleAction other) {
    	super(other);
        bubble = other.bubble;
    }
    
    protected void update(float[] values) {
    	// Skips detached bubbles and leaves their scale untouched.
    	if (bubble.getParentNode() != null)
    		bubble.setScale(values[0], values[1]);
    }
    
    private static float[][] getControlPoints(AtlasSprite bubble, float startingScale, float endingScale, boolean vertical){
    	// Row 0 is the x curve and row 1 the y curve. Vertical animates y from startingScale to
    	// endingScale and pins x at its current scale; horizontal does the reverse. Both endpoints
    	// of the pinned row are equal, so that axis stays fixed.
    	float[][] points = new float[2][2];
    	points[0][0] = vertical ? bubble.getScaleX() : startingScale;
    	points[1][0] = !vertical ? bubble.getScaleY() : startingScale;
    	points[0][1] = vertical ? bubble.getScaleX() : endingScale;
    	points[1][1] = !vertical ? bubble.getScaleY() : endingScale;
    	return points;
    }

    public Action deepCopy() {
        return new BubbleScaleAction(this);
    }
}
