/*
 * Steps an AtlasSprite through a list of image names at a fixed interval, like a flip-book, and
 * ends once the last frame is shown. The total duration is the frame count times the interval.
 */
package com.welronix.bubblepopper_demobuynow.game.action;

import com.welronix.ui.action.Action;
import com.welronix.ui.node.AtlasSprite;

import java.util.Vector;

public class AtlasSpriteAnimation extends Action
{
	private Vector<String> frames;
	private AtlasSprite sprite;
	private float secondsBetweenFrames;
	private float duration;
	private float elapsed;
	private int lastFrameNumber;
	
	public AtlasSpriteAnimation(float secondsBetweenFrames, AtlasSprite sprite, Vector<String> frames) {
		this.frames = frames;
		this.sprite = sprite;
		this.secondsBetweenFrames = secondsBetweenFrames;
		this.duration = frames.size() * secondsBetweenFrames;
		lastFrameNumber = -1;

		if(frames == null || frames.size() < 1){
			throw new RuntimeException("Atlas Sprite animation must have at least one frame");
		}
	}

	@Override
	public void update(float dt) {
		elapsed += dt;
		if(elapsed > duration){
			elapsed = duration;
		}
		
		if(!isDone){
			// The frame index comes from elapsed time: at 0.1 s per frame, 0.25 s elapsed gives
			// frame 2. Because elapsed is clamped to duration, the index can reach frames.size()
			// at the very end, and the else branch turns that into done.
			int frameNumber = (int) (elapsed / secondsBetweenFrames);
			if(frameNumber != lastFrameNumber && frameNumber < frames.size()){
				String frame = frames.elementAt(frameNumber);
				// The image is swapped only while the sprite is attached, but the frame still
				// counts as shown.
				if(sprite.getParentNode() != null){
					sprite.setImage(frame);
				}
				
				lastFrameNumber = frameNumber;
				if(frameNumber == frames.size() - 1){
					isDone = true;
				}
				
			}else if(frameNumber >= frames.size() - 1){
				isDone = true;
			}
		}
	}

	@Override
	public void cancel() {
		isDone = true;
	}

	@Override
	public void finish() {
		 // Jumps straight to the last image, without the attached check that update makes.
		 if (!isDone){ 
			 String frame = frames.elementAt(frames.size()-1);
			 sprite.setImage(frame);
			 isDone = true;
		 }
	}

	@Override
	public Action deepCopy() {
		// Copies the frame names into a new Vector, while the sprite itself is shared with the
		// copy.
		Vector<String> newVector = new Vector<String>();
		int size = frames.size();
		for(int i=0; i<size;i++){
			newVector.addElement(frames.elementAt(i));
		}
		
		return new AtlasSpriteAnimation(secondsBetweenFrames, sprite, newVector);
	}
	@Override
	public void rewind() {
		// Resets progress so the same instance can replay from the first frame.
		elapsed = 0.0f;
		lastFrameNumber = -1;
		isDone = false;
	}

	@Override
	public float getDuration() {
		return duration;
	}
	
	@Override
	public float getElapsed() {
		return elapsed;
	}

	@Override
	public void stop() {
		super.stop();
	}
}
