/*
 * Scales any Scalable along Bezier curves: each step's interpolated values become a uniform scale
 * when one curve is given, or separate x and y scales when two are given.
 */
package com.welronix.bubblepopper_demobuynow.game.action;

import com.welronix.ui.action.Action;
import com.welronix.ui.action.BezierAction;
import com.welronix.ui.interfaces.Scalable;

public class ABPScaleAction extends BezierAction {

    private Scalable object;
    
    
    public ABPScaleAction(ABPScaleAction other) {
    	super(other);
        object = other.object;
    }
	
	public ABPScaleAction(float duration, Scalable theView, float[][] points) {
        super(duration, points);
        object = theView;
    }
	
	public ABPScaleAction(float duration, Scalable theView, float endScale){
		// Builds two curves from the view's current x and y scale to endScale, so update receives
		// two values.
		this(duration, theView, new float[][]{{theView.getScaleX(), endScale},{theView.getScaleY(), endScale}});
	}

    protected void update(float[] values) {
    	// Any other number of curves is ignored.
    	if(values.length == 1){
    		float scale = values[0];
    		object.setScale(scale);
    		
    	}else if( values.length == 2){
    		float x = values[0];
    		float y = values[1];
    		object.setScale(x,y);	
    	}
    	

    }

    public Action deepCopy() {
        return new ABPScaleAction(this);
    }
}
