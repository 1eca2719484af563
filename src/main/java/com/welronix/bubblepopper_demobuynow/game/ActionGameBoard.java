/*
 * Runs the timed action mode. Each level starts with a countdown and a bubble quota. Completing a
 * level first turns the leftover time into bonus score, then resets the timer and quota before the
 * base completion runs. After the level-end animation, the score decides whether a mini-game is
 * spawned before play continues.
 */
package com.welronix.bubblepopper_demobuynow.game;

import com.welronix.bubblepopper_demobuynow.ABPApp;
import com.welronix.bubblepopper_demobuynow.game.action.EndLevelTallyTimeAction;
import com.welronix.bubblepopper_demobuynow.scene.GameScene;
import com.welronix.bubblepopper_demobuynow.util.Sound;
import com.welronix.ui.Director;
import com.welronix.ui.action.CallFunctionAction;
import com.welronix.ui.action.SequenceAction;

public class ActionGameBoard extends GameBoard {
	/**
	 * Thresholds are ascending, and lastMiniGameScore records the highest one already used to
	 * spawn a mini-game.
	 */
	private static final long[] MINI_GAME_SCORES_EASY=new long[]{1000, 20000, 50000, 100000, 150000, 250000, 350000, 550000, 750000, 950000};
	private static final long[] MINI_GAME_SCORES_HARD=new long[]{1000, 30000, 90000, 175000, 250000, 350000, 550000, 750000, 950000};

	private static final long[] MINI_GAME_SCORES_EASY_TABLET=new long[]{1000, 20000, 50000, 100000, 150000, 350000, 650000, 1050000, 1450000, 1850000};
	private static final long[] MINI_GAME_SCORES_HARD_TABLET=new long[]{1000, 30000, 90000, 175000, 350000, 650000, 1050000, 1450000, 1850000};

	protected ActionGameBoard() {
	}

	protected ActionGameBoard(byte difficulty,GameScene gameScene) {
		super(difficulty,gameScene);
		if (ABPApp.cheatLoseQuick)
			timerValue=5.0f;
		else
			timerValue=120.0f;

		if (ABPApp.cheatTimeQuick)
			bubblesLeft = 15;
		else
			bubblesLeft = 150;
	}

	@Override
	public byte getGameType() {
		return ACTION_TYPE;
	}
	@Override
	public boolean isTimed() {
		return true;
	}
	@Override
	public boolean isAction() {
		return true;
	}

	@Override
	protected void doCompleteLevel() {
		final Sound pointsTally=Sound.getSoundNamed("points_countz.ogg");
		pointsTally.setLoops(true);
		// The tally lasts timerValue/10 seconds, capped at 4, and adds timerValue*3*(level+1)
		// points. For example, 50 s left at level 2 gives a 4 s tally worth 450 points.
		addAction(new SequenceAction(
				getDarkenAndShowLevelCompleteAction(),
				new CallFunctionAction(new Runnable() {
					@Override
					public void run() {
						pointsTally.play();
					}
				}),
				new EndLevelTallyTimeAction(timerValue/10>4?4:timerValue/10, this, getScore(), getScore()+(int)(timerValue*3*(this.level+1)), this.timerValue),
				new CallFunctionAction(new Runnable() {
					@Override
					public void run() {
						// The reset uses level before the base completion runs. For example, hard
						// difficulty at level 2 gives 25*3+150 = 225 bubbles.
						if (ABPApp.cheatLoseQuick)
							timerValue=5.0f;
						else
							timerValue=120.0f;

						// bubbles grow with the level, faster on the harder difficulty
						if (ABPApp.cheatTimeQuick)
							bubblesLeft = ((difficulty!=EASY_DIFF?25:15)*(level+1))+15;
						else
							bubblesLeft = ((difficulty!=EASY_DIFF?25:15)*(level+1))+150;

						// The overlay is removed before the base completion so it doesn't stay
						// over the next level.
						removeLevelComplete();
						ActionGameBoard.super.doCompleteLevel();
					}
				})));
	}

	@Override
	public void levelEndAnimationFinished(boolean animateLevelStart) {
		// While a mini-game is present, the threshold check is skipped.
		if (miniGame!=null) {
			super.levelEndAnimationFinished(animateLevelStart);
			return;
		}

		long[] scores;
		if (Director.screenSize.width>=1024)
			scores=(difficulty==EASY_DIFF?MINI_GAME_SCORES_EASY_TABLET:MINI_GAME_SCORES_HARD_TABLET);
		else
			scores=(difficulty==EASY_DIFF?MINI_GAME_SCORES_EASY:MINI_GAME_SCORES_HARD);

		int nextMiniGameIndex;
		// Stops at the first threshold above lastMiniGameScore. For example, on the easy phone
		// table, 20000 gives index 2, which is 50000.
		for (nextMiniGameIndex=0; nextMiniGameIndex<scores.length && lastMiniGameScore>=scores[nextMiniGameIndex]; nextMiniGameIndex++);

		// The cheat flag spawns a mini-game even past the table, and there it leaves
		// lastMiniGameScore unchanged.
		if (ABPApp.cheatMiniGames || (nextMiniGameIndex<scores.length && getScore()>=scores[nextMiniGameIndex])) {
			if (nextMiniGameIndex<scores.length)
				lastMiniGameScore=scores[nextMiniGameIndex];
			gameScene.spawnMiniGame();
		} else {
			// Past the table, a mini-game comes every 200000 points, or every 400000 on screens at
			// least 1024 wide.
			if (nextMiniGameIndex==scores.length) {
				long toAdd;
				if (Director.screenSize.width>=1024)
					toAdd=400000;
				else
					toAdd=200000;
				if (getScore()>=lastMiniGameScore+toAdd) {
					lastMiniGameScore+=toAdd;
					gameScene.spawnMiniGame();
				} else
					super.levelEndAnimationFinished(animateLevelStart);
			} else
				super.levelEndAnimationFinished(animateLevelStart);
		}
	}

	@Override
	public void miniGameFinished() {
		// A finished mini-game goes on to the next level, whose start is animated.
		super.levelEndAnimationFinished(true);
	}

	@Override
	public float getMaxTimeForLevel() {
		return 120.0f;
	}
}
