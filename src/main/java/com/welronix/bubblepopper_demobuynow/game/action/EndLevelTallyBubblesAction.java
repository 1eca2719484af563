/*
 * Counts the displayed score up during the end-of-level tally. It interpolates one Bezier curve
 * from the start score to the end score and passes each step to the board.
 */
package com.welronix.bubblepopper_demobuynow.game.action;

import com.welronix.bubblepopper_demobuynow.game.GameBoard;
import com.welronix.ui.action.Action;
import com.welronix.ui.action.BezierAction;

public class EndLevelTallyBubblesAction extends BezierAction{

    private GameBoard board;
    
    
    public EndLevelTallyBubblesAction(EndLevelTallyBubblesAction other) {
    	super(other);
        board = other.board;
    }
	
	public EndLevelTallyBubblesAction(float duration, GameBoard theBoard, float[][] points) {
        super(duration, points);
        board = theBoard;
    }
	
	public EndLevelTallyBubblesAction(float duration, GameBoard theBoard, long pointsStart, long pointsEnd){ 
		// Scores are stored as float control points and truncated back to long in update.
		this(duration, theBoard, new float[][]{{pointsStart, pointsEnd}});
	}

    protected void update(float[] values) {
    	long currentScore = (long) values[0];

    	board.updateScoreForTally(currentScore);

    }

    public Action deepCopy() {
        return new EndLevelTallyBubblesAction(this);
    }

}
