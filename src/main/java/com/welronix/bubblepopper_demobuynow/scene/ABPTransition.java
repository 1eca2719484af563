/*
 * Slides the outgoing and incoming scenes vertically together across the transition's duration,
 * with a divider sprite laid over the seam where they meet. The setOutScene and setInScene calls
 * attach the divider sprites before rendering starts, render moves both scenes from elapsed time,
 * and isDone triggers a single cleanup that re-centres both scenes and removes the dividers.
 */
package com.welronix.bubblepopper_demobuynow.scene;

import com.welronix.ui.Scene;
import com.welronix.ui.node.Sprite;
import com.welronix.ui.transition.Transition;

import javax.microedition.khronos.opengles.GL10;

public class ABPTransition extends Transition {
	public static final int UP = 0;
	public static final int DOWN = 1;
	
	private boolean finished;
	
	int direction;
	Sprite outSeamCover, inSeamCover;
	
	public ABPTransition(float duration, int dir) {
		super(duration);
		this.direction = dir;
	}
	
	public boolean shouldUpdateOutScene() {
		return false;
	}

	public boolean shouldUpdateInScene() {
		return false;
	}

	public void render(GL10 gl) {
		// Fraction of the duration used; with a 480-high scene at half time, pY is 240, so going
		// UP the out scene sits at -240 and the in scene at 240.
		double percent = elapsed/duration;
		int pY = (int)(percent * outScene.getHeight());
		
		// Only parity matters: every even direction slides up and every other value slides down.
		if (direction % 2 == UP) {
			outScene.setPosition(0, -pY );
			inScene.setPosition(0, -pY + outScene.getHeight());
		} else {
			outScene.setPosition(0, pY);
			inScene.setPosition(0, pY - outScene.getHeight());
		}
		
		// Draw the in scene first.
		inScene.render(gl);
		// After finish the out scene is back at 0,0, so it is no longer drawn.
		if (!finished) outScene.render(gl);
	}

	public void setOutScene(Scene scene) {
		outScene = scene;
		
		// Add a seam cover
		outSeamCover = new Sprite("foam_divider.ctx");
		outSeamCover.setAnchorPoint(0.5f, 0f);
		outSeamCover.setScaleX(1.2f);
		scene.addChild(outSeamCover);
		if (direction % 2 == UP) {
			// The divider straddles the edge at y = height, where the in scene's y = 0 edge meets
			// it when going UP.
			outSeamCover.setY(scene.getHeight() - outSeamCover.getHeight()/2);
		} else {
			outSeamCover.setY(-outSeamCover.getHeight()/2);
		}
	}

	public void setInScene(Scene scene) {
		inScene = scene;
		
		// Add a seam cover
		inSeamCover = new Sprite("foam_divider.ctx");
		inSeamCover.setAnchorPoint(0.5f, 0f);
		inSeamCover.setScaleX(1.2f);
		scene.addChild(inSeamCover);
		if (direction % 2 == UP) {
			inSeamCover.setY(-inSeamCover.getHeight()/2);
		} else {
			inSeamCover.setY(scene.getHeight() - inSeamCover.getHeight()/2);
		}
	}
	
	public boolean isDone() {
		// The finished flag makes cleanup run once, even though isDone keeps being polled.
		if (done && !finished) {
			finish();
		}
		return done;
	}
	
	private void finish() {
		finished = true;
		outScene.setPosition(0,0);
		outScene.removeChild(outSeamCover);
		inScene.setPosition(0,0);
		inScene.removeChild(inSeamCover);
	}

}
