/*
 * Drives the timed-mode end-of-level tally with two curves. One raises the score from its start to
 * its end value, and the other runs the timer from its start value down to zero. Both values are
 * pushed to the board on each step.
 */
package com.welronix.bubblepopper_demobuynow.game.action;

import com.welronix.bubblepopper_demobuynow.game.GameBoard;
import com.welronix.ui.action.Action;
import com.welronix.ui.action.BezierAction;

public class EndLevelTallyTimeAction extends BezierAction{


    private GameBoard board;
    
    
    public EndLevelTallyTimeAction(EndLevelTallyTimeAction other) {
    	super(other);
        board = other.board;
    }
	
	public EndLevelTallyTimeAction(float duration, GameBoard theBoard, float[][] points) {
        super(duration, points);
        board = theBoard;
    }
	
	public EndLevelTallyTimeAction(float duration, GameBoard theBoard, long pointsStart, long pointsEnd, float timerStart){ 
		// Row 0 is the score and row 1 the timer, matching the indices that update reads.
		this(duration, theBoard, new float[][]{{pointsStart, pointsEnd},{timerStart,0.0f}});
	}

    protected void update(float[] values) {
    	long currentScore = (long) values[0];
    	float timerValue = values[1]; 
    	
    	board.updateTimeForTally(currentScore,timerValue);

    }

    public Action deepCopy() {
        return new EndLevelTallyTimeAction(this);
    }

}
