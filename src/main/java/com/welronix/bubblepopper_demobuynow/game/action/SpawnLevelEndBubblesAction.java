/*
 * Releases up to 60 bubbles from the top edge over the action's time as a level-end effect. Each
 * bubble drifts to a random height, grows, and is removed when the action's time runs out. A
 * Bezier curve through 0, .1, .5, .75 and 1 paces the spawning and also sets each new bubble's
 * starting scale.
 */
package com.welronix.bubblepopper_demobuynow.game.action;

import com.welronix.bubblepopper_demobuynow.ABPApp;
import com.welronix.bubblepopper_demobuynow.game.BubbleSpriteGroup;
import com.welronix.ui.Director;
import com.welronix.ui.action.Action;
import com.welronix.ui.action.BezierAction;
import com.welronix.ui.action.CommonAction;
import com.welronix.ui.action.MoveAction;
import com.welronix.ui.action.SequenceAction;
import com.welronix.ui.action.WaitAction;
import com.welronix.ui.node.AtlasSprite;
import com.welronix.util.Point;

public class SpawnLevelEndBubblesAction extends BezierAction {
	private static final int BUBBLES_TO_SPAWN = 60;
	private static Point tempPoint = new Point.Int(0,0);
	private BubbleSpriteGroup group;
	private int bubblesSpawned;
	
	public SpawnLevelEndBubblesAction(BubbleSpriteGroup group,float time) {
		super(time, new float[][]{{0,.1f,.5f,.75f, 1.0f}});
		this.group = group;
		this.bubblesSpawned =0;
	}
	
	public SpawnLevelEndBubblesAction(SpawnLevelEndBubblesAction other) {
		super(other);
		this.group = other.group;
		this.bubblesSpawned = other.bubblesSpawned;
	}
	
    protected void update(float[] values) {
    	 float percentDone = values[0];
    	// The 0.2 offset means 12 bubbles appear on the first step, at progress 0. Once progress
    	// passes about 0.82, the total exceeds 60 and the guard below stops further spawning.
    	int bubblesTotal = (int) ((.2f + percentDone) * BUBBLES_TO_SPAWN);
    	
    	if(bubblesTotal > bubblesSpawned && bubblesTotal <= BUBBLES_TO_SPAWN){
			int bubblesToSpawn = bubblesTotal - bubblesSpawned;
			bubblesSpawned = bubblesTotal;
			for (int i = 0; i < bubblesToSpawn; i++) {
				AtlasSprite bubble = new AtlasSprite("levelend_bubble.png", group);
    			bubble.setAnchorPoint(0.5f, 0.5f);
    			bubble.setPosition(ABPApp.rand.nextInt(Director.screenSize.width), Director.screenSize.height);
    			// The starting scale equals the current progress, so later bubbles start larger.
    			bubble.setScale(percentDone, percentDone);

    			tempPoint.set(bubble.getX(), ABPApp.rand.nextFloat()*Director.screenSize.height);
    			float finalScale = ABPApp.rand.nextFloat() + .5f;
    			
    			// The move time is the action's remaining time minus a random 0 to 0.25 s, floored
    			// at zero.
    			float actionTime = getDuration() - getElapsed() - (ABPApp.rand.nextFloat()/4.0f);
    			if(actionTime < 0) 
    				actionTime = 0;

    			// Only ever scales up: a bubble whose starting scale is at least finalScale keeps
    			// its size.
    			if(finalScale > percentDone){
    				bubble.addAction(new ABPScaleAction(actionTime, bubble, finalScale));
    			}
    			// The wait fills the rest of the remaining time, so each bubble is removed when
    			// the spawner's time runs out. With 3 s total, 1 s elapsed and a 0.05 s cut, it
    			// moves for 1.95 s and waits 0.05 s.
    			float waitTime = getDuration() - getElapsed() - actionTime;

    			bubble.addAction(new SequenceAction(new MoveAction(actionTime, bubble, tempPoint), 
    												new WaitAction(waitTime),
    												new CommonAction.RemoveFromParentAction(bubble)));
    			
    		} 
		}
    	
    }
    
	@Override
	public Action deepCopy() {
		return new SpawnLevelEndBubblesAction(this);
	}

}
