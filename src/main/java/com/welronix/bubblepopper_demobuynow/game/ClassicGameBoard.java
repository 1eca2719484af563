/*
 * Scores and animates the end of an untimed classic level, where the goal is to empty a
 * level-dependent fraction of the bubble grid. doCompleteLevel counts the empty cells and turns
 * the surplus over the target into bonus points. It then queues either a full-clear show of star
 * and text sprites with a scene bubble burst, or fading ghost bubbles over the emptied cells. In
 * both cases an EndLevelTallyBubblesAction counts the score up, and a callback then sets
 * bubblesLeft for the next level before calling the base class completion.
 */
package com.welronix.bubblepopper_demobuynow.game;

import com.welronix.bubblepopper_demobuynow.ABPApp;
import com.welronix.bubblepopper_demobuynow.game.action.EndLevelTallyBubblesAction;
import com.welronix.bubblepopper_demobuynow.scene.GameScene;
import com.welronix.bubblepopper_demobuynow.util.Sound;
import com.welronix.system.layout.Layout;
import com.welronix.system.layout.LayoutDictionary;
import com.welronix.ui.action.CallFunctionAction;
import com.welronix.ui.action.CommonAction;
import com.welronix.ui.action.FadeToAction;
import com.welronix.ui.action.MoveAction;
import com.welronix.ui.action.RotationAction;
import com.welronix.ui.action.ScaleAction;
import com.welronix.ui.action.SequenceAction;
import com.welronix.ui.action.WaitAction;
import com.welronix.ui.node.AtlasSprite;
import com.welronix.ui.node.Sprite;

/**
 * Game board for classic levels.
 * 
 * 
 */
public class ClassicGameBoard extends GameBoard {
	/**
	 * Fraction of all grid cells that must be empty to meet each level's target, indexed by level;
	 * levels past the end reuse the last entry.
	 */
	private static final float[] LEVEL_PERCENTAGES = { .3896f, .454545f, .51948f, .5844f, .51948f, .5844f, .64935f, .7143f,
			.64935f, .7143f, .7792f, .8442f, .909091f, .974f, };
	/**
	 * Seconds of the full-clear animation; the looping count sound waits this long, and it is also
	 * added to the tally's length.
	 */
	private static final float CLEAR_ANIM_TIME = 1.0f;
	private static final float EXTRA_WAIT_AFTER_TIME = 1.3f;

	protected ClassicGameBoard() {

	}

	/**
	 * bubblesGrid must already be allocated by the base constructor; the first level's target is
	 * the first fraction of its cell count.
	 */
	protected ClassicGameBoard(byte difficulty, GameScene gameScene) {
		super(difficulty, gameScene);
		bubblesLeft = (int) (LEVEL_PERCENTAGES[0] * bubblesGrid.length * bubblesGrid[0].length);
	}

	/**
	 * @see com.welronix.bubblepopper_demobuynow.game.GameBoard#getGameType()
	 */
	@Override
	public byte getGameType() {
		return CLASSIC_TYPE;
	}

	/**
	 * @see com.welronix.bubblepopper_demobuynow.game.GameBoard#isTimed()
	 */
	@Override
	public boolean isTimed() {
		return false;
	}

	@Override
	public boolean isAction() {
		return false;
	}

	/**
	 * @see com.welronix.bubblepopper_demobuynow.game.GameBoard#doCompleteLevel()
	 */
	@Override
	protected void doCompleteLevel() {
		int bubbleCollectedCount = 0;
		float totalBubbles = bubblesGrid.length * bubblesGrid[0].length;
		for (int x = 0; x < bubblesGrid.length; x++) {
			for (int y = 0; y < bubblesGrid[0].length; y++) {
				Bubble bubble = bubblesGrid[x][y];
				if (bubble == null) {
					bubbleCollectedCount++;
				}
			}
		}
		// On a hypothetical 100-cell grid at level 0, needed is (int)(0.3896 * 100) = 38, so 50
		// empty cells give (50 - 38) * 30 * 1 = 360 points.
		int neededCount = (int) ((level < LEVEL_PERCENTAGES.length ? LEVEL_PERCENTAGES[level]
				: LEVEL_PERCENTAGES[LEVEL_PERCENTAGES.length - 1]) * totalBubbles);
		int toAdd = (bubbleCollectedCount - neededCount) * 30 * (level + 1);
		// A full clear needs every cell empty (a null cell counts as collected) and adds a flat
		// 20000 on top of the per-cell bonus.
		if (bubbleCollectedCount == totalBubbles)// level clear
		{
			toAdd += 20000;
			Sound.getSoundNamed("levelcompleteandclear.ogg").play();
			addClearAnim(CLEAR_ANIM_TIME);
			// Both sequences are queued together, so the looping sound starts after the 1-second
			// animation while the tally, given 2.5 seconds, carries on about 1.5 seconds past it.
			addAction(new SequenceAction(new WaitAction(CLEAR_ANIM_TIME), new CallFunctionAction(new Runnable() {

				@Override
				public void run() {
					Sound sound = Sound.getSoundNamed("points_countz.ogg");
					sound.setLoops(true);
					sound.play();
				}
			})));
			addAction(new SequenceAction(new EndLevelTallyBubblesAction(1.5f + CLEAR_ANIM_TIME, this, getScore(), getScore() + toAdd),
					new CallFunctionAction(new Runnable() {

						@Override
						public void run() {
							// Clamping at length - 1 keeps level + 1 in range: levels 12 and 13
							// both read the last entry.
							bubblesLeft = (int) ((level < LEVEL_PERCENTAGES.length - 1 ? LEVEL_PERCENTAGES[level + 1]
									: LEVEL_PERCENTAGES[LEVEL_PERCENTAGES.length - 1]) * totalBubbles);
							ClassicGameBoard.super.doCompleteLevel();
						}
					})));
		} else // not cleared; normal level complete
		{
			// Reset so it can serve as the ghost index, which staggers each empty cell's ghost by
			// 0.0375 seconds.
			bubbleCollectedCount = 0;
			for (int x = 0; x < bubblesGrid.length; x++) {
				for (int y = 0; y < bubblesGrid[0].length; y++) {
					if (bubblesGrid[x][y] == null) {
						spawnGhostBubble(x, y, bubbleCollectedCount);
						bubbleCollectedCount++;
					}
				}
			}

			Sound sound = Sound.getSoundNamed("points_countz.ogg");
			sound.setLoops(true);
			sound.play();
			// The tally is sized to cover the ghost wave: 20 empty cells give 20 * 0.075 / 2 + 0.4
			// = 1.15 seconds, and the last ghost starts at 0.7125 and ends its 0.4-second fade
			// near 1.11.
			addAction(new SequenceAction(new EndLevelTallyBubblesAction(bubbleCollectedCount * 0.075f / 2 + 2 * .2f, this, getScore(),
					getScore() + toAdd), new CallFunctionAction(new Runnable() {

				@Override
				public void run() {
					bubblesLeft = (int) ((level < LEVEL_PERCENTAGES.length - 1 ? LEVEL_PERCENTAGES[level + 1]
							: LEVEL_PERCENTAGES[LEVEL_PERCENTAGES.length - 1]) * totalBubbles);
					ClassicGameBoard.super.doCompleteLevel();
				}
			})));
		}
	}

	private void addClearAnim(float animTime) {
		float waitAfterTime = 2.5f;
		Sprite middleStar = new Sprite("play_star.ctx");
		Sprite middleStarBright = new Sprite("play_star_bright.ctx");
		Sprite rightStar = new Sprite("play_star.ctx");
		Sprite rightStarBright = new Sprite("play_star_bright.ctx");
		Sprite leftStar = new Sprite("play_star.ctx");
		Sprite leftStarBright = new Sprite("play_star_bright.ctx");
		Sprite clear = new Sprite("play_text_clear.ctx");
		Sprite clearBright;
		// Only English has a separate bright text image; other languages flash the plain text
		// image.
		if (ABPApp.getABPApp().isEnglish) {
			clearBright = new Sprite("play_text_clear_bright.ctx");
		} else {
			clearBright = new Sprite("play_text_clear.ctx");
		}
		LayoutDictionary dict = Layout.getDefaultProperties().getChildDictionary("app.game.Board", false);
		// Side stars start at the board centre. With -1 for overshoot and midpoint, they spin
		// straight from 0 to 390 or 330 degrees while moving to their layout positions. They are
		// delayed 0.2 and 0.1 seconds, with finalScale 0.333 and 0.667.
		clearAnim(rightStar, rightStarBright, 0, -1, 390 * (float) Math.PI / 180, widthOfBoard() / 2, heightOfBoard() / 2, -1, -1, dict
				.getInt("rightStarX"), dict.getInt("rightStarY"), animTime, .2f, .333f, waitAfterTime);
		clearAnim(leftStar, leftStarBright, 0, -1, 330 * (float) Math.PI / 180, widthOfBoard() / 2, heightOfBoard() / 2, -1, -1, dict
				.getInt("leftStarX"), dict.getInt("leftStarY"), animTime, .1f, .667f, waitAfterTime);
		// The middle star starts a tenth of its height off centre, overshoots a twentieth past it,
		// then settles at centre with no delay and finalScale 1.
		clearAnim(middleStar, middleStarBright, 0, -1, 390 * (float) Math.PI / 180, widthOfBoard() / 2 + dict.getInt("centerStarXOffset"),
				heightOfBoard() / 2 + middleStar.getHeight() / 10, widthOfBoard() / 2 + dict.getInt("centerStarXOffset"), heightOfBoard() / 2
						- middleStar.getHeight() / 20, widthOfBoard() / 2 + dict.getInt("centerStarXOffset"), heightOfBoard() / 2, animTime, 0, 1.0f,
				waitAfterTime);
		// The text stays in place and swings from 30 to -9 degrees before settling at 0.
		clearAnim(clear, clearBright, 30 * (float) Math.PI / 180, -9 * (float) Math.PI / 180, 0, widthOfBoard() / 2 + dict.getInt("centerStarXOffset"),
				heightOfBoard() / 2, -1, -1, -1, -1, animTime, 0, 1.0f, waitAfterTime);
		// The scene's bubble burst begins a quarter of the way into the animation.
		addAction(new SequenceAction(new WaitAction(animTime / 4), new CallFunctionAction(new Runnable() {

			@Override
			public void run() {
				spawnBubblesForClassicClearAnim();
			}
		})));

	}

	/**
	 * Both sprites get the same motion. The plain one fades in within 0.1 seconds, while the
	 * bright one, for animTime 1, waits 0.25, fades in over 0.25, holds 0.25 and fades out over
	 * 0.25, giving one flash.
	 */
	private void clearAnim(Sprite sprite, Sprite bright, float rotationStart, float rotationTooMuch, float rotationEnd, int xStart, int yStart,
			int midX, int midY, int endX, int endY, final float animTime, final float delay, final float finalScale, final float waitAfterTime) {
		clearAnim(sprite, rotationStart, rotationTooMuch, rotationEnd, xStart, yStart, midX, midY, endX, endY, animTime, delay, finalScale, waitAfterTime);
		clearAnim(bright, rotationStart, rotationTooMuch, rotationEnd, xStart, yStart, midX, midY, endX, endY, animTime, delay, finalScale, waitAfterTime);
		sprite.addAction(new FadeToAction(.1f, sprite, 1.0f));
		bright.addAction(new SequenceAction(new WaitAction(animTime / 4), new FadeToAction(animTime / 4, bright, 1.0f), new WaitAction(animTime / 4),
				new FadeToAction(animTime / 4, bright, 0.0f)));
	}

	/**
	 * -1 means not set: rotationTooMuch -1 skips the overshoot turn, endX or endY -1 skips
	 * movement, and midX or midY -1 moves straight to the end.
	 */
	private void clearAnim(final Sprite sprite, float rotationStart, float rotationTooMuch, float rotationEnd, int xStart, int yStart, int midX, int midY,
			int endX, int endY, final float animTime, final float delay, final float finalScale, final float waitAfterTime) {
		addChild(sprite);
		sprite.setAnchorPoint(.5f, .5f);
		sprite.setOpacity(0.0f);
		sprite.setPosition(xStart, yStart);
		// Rotation and movement use five sixths of the time after the delay, so they finish before
		// scaling: animTime 1 and delay 0.2 give 0.667 seconds, split 0.5 and 0.167, against
		// scaling's 0.6 and 0.2.
		float myAnimTime = (animTime - delay) * 5 / 6;

		if (rotationTooMuch != -1) {
			sprite.addAction(new SequenceAction(new WaitAction(delay), new RotationAction(sprite, new float[][] { { rotationStart, rotationTooMuch } },
					3 * myAnimTime / 4), new RotationAction(sprite, new float[][] { { rotationTooMuch, rotationEnd } }, myAnimTime / 4)));
		} else {
			sprite.addAction(new SequenceAction(new WaitAction(delay), new RotationAction(sprite, new float[][] { { rotationStart, rotationEnd } },
					myAnimTime)));
		}
		if (endX != -1 && endY != -1) {
			if (midX != -1 && midY != -1) {
				tempPoint1.set(midX, midY);
				tempPoint2.set(endX, endY);
				sprite.addAction(new SequenceAction(new WaitAction(delay), new MoveAction(3 * myAnimTime / 4, sprite, tempPoint1), new MoveAction(
						myAnimTime / 4, sprite, tempPoint2)));
			} else {
				tempPoint2.set(endX, endY);
				sprite.addAction(new SequenceAction(new WaitAction(delay), new MoveAction(myAnimTime, sprite, tempPoint2)));
			}
		}

		// Starting at zero scale makes the sprite grow in; each of the three bounce values is
		// multiplied by finalScale.
		sprite.setScale(0.0f, 0.0f);
		float[] scaleValues = ABPApp.SCALE_VALUES_TO_ONE_LESS_BOUNCE;
		float myTime = animTime - delay;
		sprite.addAction(new SequenceAction(new WaitAction(delay), new ScaleAction(3 * myTime / 4, sprite, scaleValues[0] * finalScale,
				scaleValues[1] * finalScale), new ScaleAction(myTime / 4, sprite, scaleValues[1] * finalScale, scaleValues[2] * finalScale),
				new CallFunctionAction(new Runnable() {

					@Override
					public void run() {
						// Removal is queued only once scaling ends at animTime, so each sprite
						// lasts animTime + waitAfterTime, which is 3.5 seconds when called from
						// addClearAnim.
						sprite.addAction(new SequenceAction(new WaitAction(waitAfterTime), new CommonAction.RemoveFromParentAction(sprite)));
					}
				})));
	}

	private void spawnBubblesForClassicClearAnim() {
		gameScene.spawnBubblesForClassicClearAnim();
	}

	private void spawnGhostBubble(final int x, final int y, final int bubbleIndex) {
		addAction(new SequenceAction(new WaitAction(bubbleIndex * 0.075f / 2), new CallFunctionAction(new Runnable() {

			@Override
			public void run() {
				AtlasSprite sprite = new AtlasSprite(getSmallerBubbles() ? "bubble_blue_small.png" : "bubble_blue.png",
						bubblesAtlasGroup);
				sprite.setPosition(x * sprite.getWidth(), y * sprite.getHeight());
				sprite.setAnchorPoint(.5f, .5f);
				// The image switches to the first pop frame before the 0.4-second fade and
				// removal, so each ghost shows as a fading pop.
				sprite.setImage(getSmallerBubbles() ? "popanim_1_small.png" : "popanim_1.png");
				sprite.addAction(new SequenceAction(new FadeToAction(.4f, sprite, 0.0f), new CommonAction.RemoveFromParentAction(sprite)));
			}
		})));

	}

	/**
	 * @see com.welronix.bubblepopper_demobuynow.game.GameBoard#getMaxTimeForLevel()
	 */
	@Override
	public float getMaxTimeForLevel() {
		return 0.0f;
	}

}
