/*
 * Runs the timed game mode: each level starts with a countdown and a bubble quota. Completing a
 * level plays a tally that turns the leftover seconds into score. It then resets the timer and
 * quota for the next level and hands off to the base completion. The timer and quota fields belong
 * to GameBoard, and the ABPApp cheat flags swap in smaller values.
 */
package com.welronix.bubblepopper_demobuynow.game;

import com.welronix.bubblepopper_demobuynow.ABPApp;
import com.welronix.bubblepopper_demobuynow.game.action.EndLevelTallyTimeAction;
import com.welronix.bubblepopper_demobuynow.scene.GameScene;
import com.welronix.bubblepopper_demobuynow.util.Sound;
import com.welronix.ui.action.CallFunctionAction;
import com.welronix.ui.action.SequenceAction;

public class TimedGameBoard extends GameBoard{

	protected TimedGameBoard (){}
	
	protected TimedGameBoard(byte difficulty, GameScene scene){
		super(difficulty, scene);
		// Starting values are 120 seconds and 150 bubbles, or 5 and 15 when the matching cheat
		// flag is set.
		if (ABPApp.cheatLoseQuick) timerValue = 5.0f;
		else timerValue = 120.0f; 
		if (ABPApp.cheatTimeQuick) bubblesLeft = 15 ;
		else bubblesLeft = 150;
	}
    
    public byte getGameType() {
        return TIMED_TYPE;
    }
    
    public boolean isTimed (){
    	return true;
    }
    
    public boolean isAction (){
    	return false;
    }

	protected void doCompleteLevel() {
		final Sound pointsTally = Sound.getSoundNamed("points_countz.ogg");
		pointsTally.setLoops(true);
		addAction(new SequenceAction(getDarkenAndShowLevelCompleteAction(), new CallFunctionAction(
						new Runnable() {
							public void run() {
								pointsTally.play();
							}
						}),new EndLevelTallyTimeAction((timerValue/10.0f > 4.0f ? 4.0f : timerValue/10.0f),this, getScore(), getScore()+ (int) (timerValue *3.0f *(level+1)), timerValue),new CallFunctionAction( new Runnable() {
					public void run() {
						if (ABPApp.cheatLoseQuick) timerValue = 5.0f;
						else  timerValue = 120.0f;
						// The quota grows with the level: at level 1 a non-easy board gets
						// 25*2+150 = 200, and an easy one gets 15*2+150 = 180.
						if (ABPApp.cheatTimeQuick) bubblesLeft =  (difficulty != EASY_DIFF? 25:15)*(level+1) + 15 ;
						else  bubblesLeft = (difficulty != EASY_DIFF? 25:15)*(level+1) + 150;
						removeLevelComplete();
						// This runs only after the tally and the reset, so the base completion
						// sees the refreshed timer and quota.
						TimedGameBoard.super.doCompleteLevel();
					}
				})));
	}
    
    public float getMaxTimeForLevel (){
    	return 120.0f;
    }
}
