/*
 * Bursts 60 small bubble sprites out of a rectangle over the action's time. It spreads them along
 * the rectangle's width or height and flings each toward a screen edge, alternating edges from one
 * bubble to the next. A 0-to-1 curve sets how many bubbles should exist so far, and each step
 * spawns only the shortfall.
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
import com.welronix.ui.node.AtlasSprite;
import com.welronix.util.Point;

public class SpawnBubbleAction extends BezierAction {
	private static final int BUBBLES_TO_SPAWN = 60;
	private static final float BUBBLE_MOVE_TIME = 0.25f;
	/**
	 * Scratch points shared by every instance and rewritten for each spawned bubble.
	 */
	private static Point tempPoint = new Point.Int(0,0);
	private static Point tempPoint2 = new Point.Int(0,0);
	private BubbleSpriteGroup group;
	private float centerX;
	private float centerY;
	private float width;
	private float height;
	private boolean vertical;
	private boolean bubblesGoPositiveVelocity; //if true move positive direction, otherwise go negative
	private int bubblesSpawned;
	
	public SpawnBubbleAction(BubbleSpriteGroup group,float time, float centerX, float centerY, float width, float height, boolean vertical) {
		super(time, new float[][]{{0, 1.0f}});
		this.group = group;
		this.centerX = centerX;
		this.centerY = centerY;
		this.width = width;
		this.height = height;
		this.vertical = vertical;
		bubblesGoPositiveVelocity = true;
		this.bubblesSpawned =0;
	}
	
	public SpawnBubbleAction(SpawnBubbleAction other) {
		super(other);
		this.group = other.group;
		this.centerX = other.centerX;
		this.centerY = other.centerY;
		this.width = other.width;
		this.height = other.height;
		this.vertical = other.vertical;
		this.bubblesGoPositiveVelocity = other.bubblesGoPositiveVelocity;
		this.bubblesSpawned = other.bubblesSpawned;
	}
	
    protected void update(float[] values) {
    	float percentDone = values[0];
    	// Running target count: at 0.5 progress, 30 bubbles should exist, so if 22 were already
    	// spawned the loop adds 8.
    	int bubblesTotal = (int) (BUBBLES_TO_SPAWN * percentDone);
    	
    	if(bubblesTotal > bubblesSpawned){
			
			int bubblesToSpawn = bubblesTotal - bubblesSpawned;
			bubblesSpawned = bubblesTotal;
			
			for (int i = 0; i < bubblesToSpawn; i++) {
				AtlasSprite bubble = new AtlasSprite("powerup_directional_bit.png", group);
    			bubble.setAnchorPoint(0.5f, 0.5f);
    			bubble.setPosition(centerX, centerY);
    			if(vertical){
    				// Random offset of up to half the width on either side of the centre; the
    				// horizontal branch does the same with the height.
    				bubble.setX(centerX + (ABPApp.rand.nextFloat() - 0.5f) * width);
    				tempPoint.set(bubble.getX(), bubblesGoPositiveVelocity ? Director.screenSize.height : 0);
    				// tempPoint is the top or bottom screen edge, and tempPoint2 lies three
    				// quarters of the way from the bubble to that edge. With height 800 and y 200,
    				// going up gives 650 and 800, while going down gives 50 and 0.
    				tempPoint2.set(bubble.getX(), bubble.getY() + (bubblesGoPositiveVelocity ? ((Director.screenSize.height - bubble.getY()) * 3 / 4) : (-bubble.getY() * 3 / 4)));
    			}else{
    				bubble.setY(centerY + (ABPApp.rand.nextFloat() - 0.5f) * height);
    				tempPoint.set(bubblesGoPositiveVelocity ? Director.screenSize.width : 0, bubble.getY());
    				tempPoint2.set( bubble.getX() + (bubblesGoPositiveVelocity ? ((Director.screenSize.width - bubble.getX()) * 3 / 4) : (-bubble.getX() * 3 / 4)), bubble.getY());
    			}
    			// Random scale in [0.2, 1.0): a nextFloat of 0 gives 0.25/1.25 = 0.2.
    			float scale = (0.25f + ABPApp.rand.nextFloat()) / 1.25f;
    			bubble.setScale(scale, scale);
    			bubble.addAction(new SequenceAction(new MoveAction(BUBBLE_MOVE_TIME, bubble, tempPoint2, tempPoint, false),
    					new CommonAction.RemoveFromParentAction(bubble)));
    			
    			// Flips the direction so consecutive bubbles head to opposite edges.
    			bubblesGoPositiveVelocity = !bubblesGoPositiveVelocity;
    		} 
		}
    	
    }
    
	@Override
	public Action deepCopy() {
		// The copy carries the spawned count and the direction, so a copy made part-way resumes
		// rather than restarting.
		return new SpawnBubbleAction(this);
	}

}
