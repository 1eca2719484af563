/*
 * Hosts one bubble-popping board together with its HUD, a pause menu, optional mini-games and an
 * optional banner ad, and routes input and lifecycle events between them. The board talks to the
 * scene through public methods such as the update calls, the level start and end animations,
 * spawnMiniGame and timerWarning, and the scene forwards these to the HUD or changes which layer
 * is in front. Whether the darkening overlay is visible works as the scene's paused state, and
 * sceneDidAppear reads it to decide whether to start the board. While a mini-game runs, the board
 * is hidden and paused until miniGameDone restores it. When the scene disappears, the board is
 * saved with any running mini-game attached, then detached so another GameScene can be built
 * around it.
 */
package com.welronix.bubblepopper_demobuynow.scene;

import com.welronix.bubblepopper_demobuynow.ABPApp;
import com.welronix.bubblepopper_demobuynow.Analytics;
import com.welronix.bubblepopper_demobuynow.Strings;
import com.welronix.bubblepopper_demobuynow.dialog.PromptView;
import com.welronix.bubblepopper_demobuynow.game.GameBoard;
import com.welronix.bubblepopper_demobuynow.game.HUD;
import com.welronix.bubblepopper_demobuynow.game.minigame.CatchingGame;
import com.welronix.bubblepopper_demobuynow.game.minigame.MatchingGame;
import com.welronix.bubblepopper_demobuynow.game.minigame.MiniGame;
import com.welronix.bubblepopper_demobuynow.game.minigame.PoppingGame;
import com.welronix.bubblepopper_demobuynow.game.minigame.ShootingGame;
import com.welronix.bubblepopper_demobuynow.game.statistics.Statistics;
import com.welronix.bubblepopper_demobuynow.game.tutorial.PopupMessage;
import com.welronix.bubblepopper_demobuynow.util.Sound;
import com.welronix.marketingsauron.ads.AdPoint;
import com.welronix.marketingsauron.ads.AdPointDelegate;
import com.welronix.marketingsauron.ads.BannerAdPoint;
import com.welronix.system.Preferences;
import com.welronix.system.layout.Layout;
import com.welronix.system.layout.LayoutDictionary;
import com.welronix.ui.Director;
import com.welronix.ui.Scene;
import com.welronix.ui.View;
import com.welronix.ui.action.CallFunctionAction;
import com.welronix.ui.action.CommonAction;
import com.welronix.ui.action.FadeToAction;
import com.welronix.ui.action.MoveAction;
import com.welronix.ui.action.ScaleAction;
import com.welronix.ui.action.SequenceAction;
import com.welronix.ui.action.WaitAction;
import com.welronix.ui.control.Button;
import com.welronix.ui.event.KeyEvent;
import com.welronix.ui.event.TouchEvent;
import com.welronix.ui.event.TrackballEvent;
import com.welronix.ui.node.AtlasSprite;
import com.welronix.ui.node.AtlasSpriteGroup;
import com.welronix.ui.node.Sprite;
import com.welronix.util.Notification;
import com.welronix.util.NotificationCenter;
import com.welronix.util.Point;
import com.welronix.util.RGBAColor;
import com.welronix.util.Size;

import java.util.Vector;

/**
 * The GameScene shows the game's UI and runs it
 * 
 */
public class GameScene extends Scene implements Button.Listener {

	/**
	 * Timings for flashAndMove. The view drifts up for FLASH_MOVE_TIME while a parallel sequence
	 * waits FLASH_WAIT_TIME and then fades for FLASH_MOVE_TIME, so a flashed view lasts about one
	 * second.
	 */
	private static final float FLASH_WAIT_TIME = 0.5f;
	private static final float FLASH_MOVE_TIME = 0.5f;
	/**
	 * Scratch point reused for each bubble target in spawnBubblesForClassicClearAnim; being
	 * static, it is shared by every GameScene instance.
	 */
	private static Point tempPoint = new Point.Int(0, 0);

	private GameBoard game;
	private HUD hud;
	private View darkenBackground;
	private Sprite pauseMenuText;
	private Button playButton, pauseButton, mainMenuButton, soundsOnButton, soundsOffButton, musicOnButton, musicOffButton,
			colorBlindOnButton, colorBlindOffButton;
	private MiniGame miniGame;
	/**
	 * Set by whichever constructor ran: false for a newly created board, true for an existing one.
	 * It is passed to beginGame and decides whether a running mini-game gets its input back on
	 * appear.
	 */
	private boolean fromResume;
	private PopupMessage tutorial;
	private AtlasSpriteGroup classicLevelClearGroup;
	/**
	 * While true, the appear and disappear callbacks skip pausing, starting and saving the board;
	 * sceneDidAppear clears it again.
	 */
	public boolean comingBackFromAd = false;
	/**
	 * Null when ads are not shown, or after an adsRemoved notification has arrived.
	 */
	private BannerAdPoint gamescreenBanner;
	
	/**
	 * Number of bubbles fired by spawnBubblesForClassicClearAnim, spread evenly around a circle.
	 */
	private static final int BUBBLES_FOR_LEVEL_COMPLETE = 20;

	/**
	 * Builds a new board of the given type and difficulty and registers this scene with it;
	 * beginGame will later receive false.
	 */
	public GameScene(byte gameType, byte difficulty) {
		game = GameBoard.createNewGame(gameType, difficulty, this);
		setupNode();
		fromResume = false;
	}

	/**
	 * Wraps a board that already exists: setupNode adds it as a child, and only then is the board
	 * pointed back at this scene. beginGame will later receive true.
	 */
	public GameScene(GameBoard board) {
		game = board;
		setupNode();
		game.setGameScene(this);
		fromResume = true;
	}

	/**
	 * After the normal scene update, advances the board timer by the frame delta, and the
	 * mini-game timer too while one exists.
	 */
	public void update(float dt) {
		super.update(dt);
		game.updateTimer(dt);
		if (miniGame != null) {
			miniGame.updateTimer(dt);
		}
	}

	/**
	 * Builds the scene graph in drawing order: background, board, HUD, darkening overlay, pause
	 * text and pause button, followed by the banner view when ads are on. The pause-menu buttons
	 * are configured here but only become children when the menu is shown.
	 */
	private void setupNode() {
		LayoutDictionary gameDict = Layout.getDefaultProperties().getChildDictionary("app.game.Scene", false);
		View background = new View();
		background.setSize(getSize());
		// The background colour depends on the game type: classic, timed, or any other type.
		if (game.getGameType() == GameBoard.CLASSIC_TYPE) {
			background.setBackgroundColor(new RGBAColor(0x0f435a));
		} else if (game.getGameType() == GameBoard.TIMED_TYPE) {
			background.setBackgroundColor(new RGBAColor(0x4e1f54));
		} else {
			background.setBackgroundColor(new RGBAColor(0x003166));
		}
		addChild(background);
		addChild(game);

		// Boards using smaller bubbles take a separate position from the layout dictionary.
		if (game.getSmallerBubbles()) {
			game.setPosition(gameDict.getPoint("boardPositionHard"));
		} else {
			game.setPosition(gameDict.getPoint("boardPosition"));
		}
		hud = new HUD(game);
		Point pauseButtonPosition = gameDict.getPoint("pauseButtonPosition");
		darkenBackground = new View();
		darkenBackground.setSize(getSize());
		// Black at 80% alpha. It stays hidden until the pause menu or a mini-game needs it.
		darkenBackground.setBackgroundColor(new RGBAColor(0.0f, 0.0f, 0.0f, 0.8f));
		pauseMenuText = new Sprite("text_pause.ctx");
		darkenBackground.visible = false;
		pauseMenuText.visible = false;
		pauseButton = new Button("ui.Button.Pause", true);
		// When the screen height differs from the display height, the square pause button replaces
		// the regular one. It is placed 1.5 of its heights above the bottom and shifted by half
		// the width difference so its middle stays put; widths of 80 and then 60 move x right by
		// 10.
		if (Director.screenSize.height != ABPApp.displaySize.height) {
			int originalWidth = pauseButton.getWidth();
			pauseButton = new Button("ui.Button.PauseSquare", true);
			pauseButtonPosition.setY(Director.screenSize.height - (int)(pauseButton.getHeight() * 1.5f));
			pauseButtonPosition.setX(pauseButtonPosition.getX() + (originalWidth - pauseButton.getWidth()) / 2);
		}
		pauseButton.setPosition(pauseButtonPosition);

		playButton = new Button("ui.Button.Play", true);
		// Reference point for the pause menu: the horizontal middle of the layout, half a
		// play-button height below the vertical middle. With an 800x480 layout and an 80-high
		// button this is (400, 280).
		Point.Int middleButtonCenter = new Point.Int(ABPApp.layoutDisplaySize.width / 2, ABPApp.layoutDisplaySize.height / 2
				+ playButton.getHeight() / 2);
		mainMenuButton = new Button("ui.Button.MainMenu", true);
		soundsOnButton = new Button("ui.Button.GameSoundsOn", true);
		soundsOffButton = new Button("ui.Button.GameSoundsOff", true);
		musicOnButton = new Button("ui.Button.GameMusicOn", true);
		musicOffButton = new Button("ui.Button.GameMusicOff", true);
		colorBlindOffButton = new Button("ui.Button.GameColorblindOff", true);
		colorBlindOnButton = new Button("ui.Button.GameColorblindOn", true);

		// Click padding comes from the play button's size. A 100x80 play button gives 40 and 10
		// for the first two arguments and 50 for the last two; the sound and music buttons get the
		// first two values swapped.
		Size.Int middleButtonSize = new Size.Int(playButton.getSize());
		for (Button button : new Button[] { playButton, mainMenuButton, colorBlindOnButton, colorBlindOffButton }) {
			button.setClickAreaPadding(middleButtonSize.height / 2, middleButtonSize.height / 8, middleButtonSize.width / 2,
				middleButtonSize.width / 2);
		}
		for (Button button : new Button[] { soundsOnButton, soundsOffButton, musicOnButton, musicOffButton }) {
			button.setClickAreaPadding(middleButtonSize.height / 8, middleButtonSize.height / 2, middleButtonSize.width / 2,
				middleButtonSize.width / 2);
		}

		playButton.setPosition(ABPApp.layoutDisplaySize.width / 2 + playButton.getWidth() / 2, ABPApp.layoutDisplaySize.height / 2
				+ playButton.getHeight() / 2);
		mainMenuButton.setPosition(ABPApp.layoutDisplaySize.width / 2 - mainMenuButton.getWidth() * 3 / 2,
				ABPApp.layoutDisplaySize.height / 2 + playButton.getHeight() / 2);

		// The menu is laid out around middleButtonCenter. Play sits two button widths to the right
		// and main menu two to the left, with colour-blind in the middle; sound and music sit one
		// width right and left, on a row 1.25 button heights lower. With centre (400, 280) and a
		// 100x80 play button, play lands at (550, 240).
		playButton.setPosition(middleButtonCenter.x + middleButtonSize.width * 2 - playButton.getWidth() / 2, middleButtonCenter.y
				- playButton.getHeight() / 2);
		mainMenuButton.setPosition(middleButtonCenter.x - middleButtonSize.width * 2 - mainMenuButton.getWidth() / 2,
			middleButtonCenter.y - mainMenuButton.getHeight() / 2);
		soundsOffButton.setPosition(middleButtonCenter.x + middleButtonSize.width - soundsOnButton.getWidth() / 2,
			(int)(middleButtonCenter.y + middleButtonSize.height * 1.25f - soundsOnButton.getHeight() / 2));
		// Each on/off pair shares one spot. Only one button of a pair is a child at a time, so a
		// toggle swaps which one is shown.
		soundsOnButton.setPosition(soundsOffButton.getPosition());
		musicOffButton.setPosition(middleButtonCenter.x - middleButtonSize.width - musicOnButton.getWidth() / 2,
			(int)(middleButtonCenter.y + middleButtonSize.height * 1.25f - musicOnButton.getHeight() / 2));
		musicOnButton.setPosition(musicOffButton.getPosition());

		colorBlindOffButton.setPosition(middleButtonCenter.x - colorBlindOnButton.getWidth() / 2, middleButtonCenter.y
				- colorBlindOnButton.getHeight() / 2);
		colorBlindOnButton.setPosition(colorBlindOffButton.getPosition());

		// Every button reports to buttonClicked. Images stay unchanged while disabled, because the
		// animations disable buttons while they scale.
		for (Button button : new Button[] { playButton, pauseButton, mainMenuButton, colorBlindOnButton, colorBlindOffButton,
				soundsOnButton, soundsOffButton, musicOnButton, musicOffButton }) {
			button.setAlterImageOnDisabled(false);
			button.addListener(this);
			button.setAnchorPoint(.5f, .5f);
		}

		addChild(hud);
		addChild(darkenBackground);
		addChild(pauseMenuText);
		addChild(pauseButton);
		// Pushes the board's current values into the HUD, so a restored board shows its saved
		// level, score and bubbles, plus time for timed games.
		updateLevel(game.getHumanReadableLevel());
		updateScore(game.getScore());
		if (game.isTimed()) {
			updateTime(game.getTimePercentDone());
		}
		updateBubbles(game.getBubblesLeft());
		
		// The banner is given the width to the right of the pause button and the height below the
		// board. findWidthAndHeight runs before heightOfBoard is read.
		if (ABPApp.getABPApp().shouldShowAds()) {
			game.findWidthAndHeight();
			gamescreenBanner = new BannerAdPoint("gamescreen_banner", ABPApp.layoutDisplaySize.width - pauseButtonPosition.getX() - pauseButton.getWidth(),
					ABPApp.layoutDisplaySize.height - game.heightOfBoard());
			gamescreenBanner.setAdAlignment(17);
			gamescreenBanner.setDelegate(new AdPointDelegate() {
				
				@Override
				public void adWillShowModalView(AdPoint adPoint) {
					
				}
				
				@Override
				public void adWillHideModalView(AdPoint adPoint) {
					
				}
				
				// Returning true keeps the banner requesting ads after each delay.
				@Override
				public boolean adShouldKeepTryingToGetAdAfterDelay(AdPoint adPoint, float delay[]) {
					return true;
				}
				
				@Override
				public void adDidShowModalView(AdPoint adPoint) {
					
				}
				
				@Override
				public void adDidHideModalView(AdPoint adPoint) {
					ABPApp.returnFromAd();
				}
				
				@Override
				public void adClicked(AdPoint adPoint) {
					ABPApp.logAdClicked(adPoint);
				}
				
				@Override
				public void adDidReceiveAd(AdPoint adPoint) {
					// Places the banner at the bottom, right-aligned, but shifted left by half of
					// how much wider the board is than the ad. With layout width 800, ad width 320
					// and a 480 board, adX is 480 and becomes 480 - 80 = 400. A 300-wide board
					// gives 480 + 10 = 490, so min keeps 480.
					View adView = gamescreenBanner.getView();
					int gameBoardWidth = game.widthOfBoard();
					int adX = ABPApp.layoutDisplaySize.width - adView.getWidth();
					adX = Math.min(adX, adX - (gameBoardWidth - adView.getWidth()) / 2);
					adView.setPosition(adX, ABPApp.layoutDisplaySize.height - adView.getHeight());
					Analytics.logEvent("Ads - Banner Ad Shown - " + adPoint.getCurrentAdType());
				}
			});
			addChild(gamescreenBanner.getView());
			gamescreenBanner.setViewOnScreen(true);
			// Registers adsRemoved as the handler for the adsRemoved notification, so the banner
			// can be torn down mid-game.
			NotificationCenter.getDefaultCenter().addObserver(this, "adsRemoved", "adsRemoved", null);
		}
	}
	
	public void pause() {
	}
	
	public void resume() {
		
	}
	
	/**
	 * Hides, detaches and drops the banner; after that, makeAdVisible and makeAdDisappear do
	 * nothing because of their null checks.
	 */
	void adsRemoved(Notification n) {
		if (gamescreenBanner != null) {
			gamescreenBanner.setViewOnScreen(false);
			gamescreenBanner.getView().removeFromParent();
			gamescreenBanner = null;
		}
	}

	/**
	 * Pauses the board before the scene is shown, unless it is reappearing after an ad.
	 */
	public void sceneWillAppear(boolean animated) {
		if (!comingBackFromAd) {
			game.pauseGame();
		}
	}

	/**
	 * Starts the board only if neither the pause overlay nor a mini-game's darkening is up. A
	 * mini-game on a restored board gets its input back, and the banner returns only when no
	 * mini-game is running. The ad flag is reset on every path.
	 */
	public void sceneDidAppear(boolean animated) {
		if (!comingBackFromAd) {
			if (miniGame != null && fromResume) {
				miniGame.setInteractionEnabled(true);
			}
			if (!darkenBackground.visible) {
				game.beginGame(fromResume);
			}
			if(miniGame == null) {
				makeAdVisible();
			}
		}
		comingBackFromAd = false;
	}
	
	public void sceneWillDisappear(boolean animated) {
		makeAdDisappear();
	}

	/**
	 * Handles every pause-menu button. Each on/off toggle writes the new setting, then swaps which
	 * button of the pair is a child.
	 */
	public void buttonClicked(Button b) {

		// The pause button does nothing while a tutorial popup is up, or when
		// ABPApp.cheatNoPauseButton is set.
		if (b == pauseButton && !ABPApp.cheatNoPauseButton) {
			if (tutorial == null) {
				game.pauseGame();
				game.setInteractionEnabled(false);
				darkenBackground.visible = true;
				// A play button left by animateOut is at scale 0, which would put the text lower.
				playButton.setScale(1.0f, 1.0f);
				pauseMenuText.setPosition(ABPApp.layoutDisplaySize.width / 2 - pauseMenuText.getWidth() / 2, playButton.getY()
						- playButton.getHeight() - pauseMenuText.getHeight());
				pauseMenuText.visible = true;
				// The pause button shrinks away at once, and the menu buttons grow in after 0.3 s.
				animateButtons(true, .3f, .3f, 0);
			}
		} else if (b == playButton) {
			// The menu buttons shrink away at once and the pause button grows back after 0.3 s.
			// The board resumes after the same 0.3 s delay, once the menu has shrunk away.
			addAction(new SequenceAction(new WaitAction(0.3f), new CallFunctionAction(new Runnable() {
				public void run() {
					game.resumeGame();
					game.setInteractionEnabled(true);
					darkenBackground.visible = false;
					pauseMenuText.visible = false;
				}
			})));
			animateButtons(false, 0, 0, 0.3f);
		} else if (b == mainMenuButton) {
			leaveGameScene(true);
		} else if (b == colorBlindOffButton) {
			// The Off button is the one shown while colour-blind mode is off, so clicking it turns
			// the mode on and puts the On button in its place.
			Preferences.getSharedPreferences().set("bpcolorblind", true);
			colorBlindOffButton.removeFromParent();
			addChild(colorBlindOnButton);
			game.refreshColorblindStatus();
		} else if (b == colorBlindOnButton) {
			Preferences.getSharedPreferences().set("bpcolorblind", false);
			colorBlindOnButton.removeFromParent();
			addChild(colorBlindOffButton);
			game.refreshColorblindStatus();
		} else if (b == soundsOnButton) {
			Sound.setSoundFXEnabled(false);
			soundsOnButton.removeFromParent();
			addChild(soundsOffButton);
		} else if (b == soundsOffButton) {
			Sound.setSoundFXEnabled(true);
			soundsOffButton.removeFromParent();
			addChild(soundsOnButton);
		} else if (b == musicOnButton) {
			Sound.setMusicEnabled(false);
			musicOnButton.removeFromParent();
			addChild(musicOffButton);
		} else if (b == musicOffButton) {
			Sound.setMusicEnabled(true);
			musicOffButton.removeFromParent();
			addChild(musicOnButton);
		}
	}

	/**
	 * Escape closes a tutorial first. With a mini-game, it leaves the scene if the mini-game is
	 * already paused and otherwise toggles its pause. On a paused board it leaves; otherwise it
	 * opens the pause menu. The key is always consumed.
	 */
	public boolean escapePressed(KeyEvent message) {
		if (tutorial != null) {
			tutorial.hide();
		} else if (miniGame != null) {
			if (miniGame.isPaused()) {
				leaveGameScene(true);
			} else {
				miniGame.pauseOrResumeMiniGame();
			}
		} else if (miniGame == null && game.isPaused()) {
			leaveGameScene(true);
		} else {
			buttonClicked(pauseButton);
		}

		return true;
	}

	/**
	 * Leaves to the previous scene. The exception is a finished game where the play-again prompt
	 * returns 0: the finished game is cleared and recorded, and a new game of the same type and
	 * difficulty starts.
	 */
	public void leaveGameScene(boolean animated) {
		if (game.isGameOver() && PromptView.prompt(Strings.getString("PLAY_AGAIN_STR"), 1) == 0) {
			// The null check makes sure game-over statistics are recorded once, since
			// sceneDidDisappear runs the same guarded step.
			if (ABPApp.getGameBoard() != null) {
				ABPApp.setGame(null);
				Statistics.completeGameForGameOver();
			}
			Director.popScene();
			ABPApp.gotoGameScene(game.getGameType(), game.getDifficulty(), false);
		} else {
			// After the pop, the scene left on top must be a MainScene, or the cast below throws
			// ClassCastException.
			if (animated) {
				Director.popScene(new ABPTransition(0.4f, ABPTransition.DOWN));
			} else {
				Director.popScene();
			}
			((MainScene) Director.getCurrentScene()).revertToMainScreen(false);
			Sound.stopMusic();
			Sound.setMusic("mainz.ogg");
			Sound.playMusic();
			// The rate dialog is given an empty callback, so nothing follows it here.
			ABPApp.getABPApp().showRateDialog(new Runnable() {
				public void run() {

				}
			});
		}
	}

	/**
	 * Unless returning from an ad, stores the board, or clears the stored game if it is over. It
	 * then attaches the running mini-game, saves, and detaches the board and mini-game so the
	 * board can go into a new GameScene.
	 */
	public void sceneDidDisappear(boolean animated) {
		if (!comingBackFromAd) {
			if (game.isGameOver()) {
				if (ABPApp.getGameBoard() != null) {
					ABPApp.setGame(null);
					Statistics.completeGameForGameOver();
				}
			} else {
				ABPApp.setGame(game);
			}
			// The mini-game is attached before saveGame, so the save reflects it.
			game.setMiniGame(miniGame);
			ABPApp.saveGame();
			game.removeFromParent();
			if (miniGame != null) {
				miniGame.removeFromParent();
				miniGame.setGameSceneNull();
			}
		}
	}

	/**
	 * Saves the same way as sceneDidDisappear, but detaches nothing and records no statistics, so
	 * the scene stays usable.
	 */
	public void ensureGameSaved() {
		if (game != null) {
			game.setMiniGame(miniGame);
			if (game.isGameOver()) {
				ABPApp.setGame(null);
			} else {
				ABPApp.setGame(game);
			}
			ABPApp.saveGame();
		}
	}

	/**
	 * With in true, the pause menu appears: play after time, the other menu buttons after time2,
	 * and the pause button leaves after time3; false reverses this. Only the on/off button
	 * matching the current setting is shown, and sound and music appear only when the app has
	 * sound.
	 */
	private void animateButtons(boolean in, float time, float time2, float time3) {
		if (in) {
			animateIn(playButton, time);
			animateIn(mainMenuButton, time2);
			if (Preferences.getSharedPreferences().getBoolean("bpcolorblind")) {
				animateIn(colorBlindOnButton, time2);
			} else {
				animateIn(colorBlindOffButton, time2);
			}
			if (ABPApp.getABPApp().hasSound()) {
				if (Sound.getMusicEnabled()) {
					animateIn(musicOnButton, time2);
				} else {
					animateIn(musicOffButton, time2);
				}
				if (Sound.getSoundFXEnabled()) {
					animateIn(soundsOnButton, time2);
				} else {
					animateIn(soundsOffButton, time2);
				}
			}
			animateOut(pauseButton, time3);
		} else {
			animateOut(playButton, time);
			animateOut(mainMenuButton, time2);
			// Only the button of each pair that is currently a child is animated out; the other
			// one is not in the scene.
			if (colorBlindOnButton.getParentNode() == this) {
				animateOut(colorBlindOnButton, time2);
			}
			if (colorBlindOffButton.getParentNode() == this) {
				animateOut(colorBlindOffButton, time2);
			}
			if (musicOnButton.getParentNode() == this) {
				animateOut(musicOnButton, time2);
			}
			if (musicOffButton.getParentNode() == this) {
				animateOut(musicOffButton, time2);
			}
			if (soundsOnButton.getParentNode() == this) {
				animateOut(soundsOnButton, time2);
			}
			if (soundsOffButton.getParentNode() == this) {
				animateOut(soundsOffButton, time2);
			}
			animateIn(pauseButton, time3);
		}
	}

	/**
	 * Adds the button at scale 0 and grows it in three ScaleAction steps. It stays disabled until
	 * the sequence ends, so taps during the animation are ignored. The scale arrays need at least
	 * three times and four values.
	 */
	private void animateIn(Button button, float time) {
		button.setInteractionEnabled(false);
		float[] scaleTime = ABPApp.SCALE_TIME_SLOWER;
		float[] scaleValues = ABPApp.SCALE_VALUES_TO_ONE;
		// Clearing actions cancels an unfinished animateOut, whose RemoveFromParentAction would
		// otherwise detach the button again.
		button.removeAllActions();
		addChild(button);
		button.setScale(0.0f, 0.0f);
		button.addAction(new SequenceAction(new WaitAction(time), new ScaleAction(scaleTime[0], button, scaleValues[0],
				scaleValues[1]), new ScaleAction(scaleTime[1], button, scaleValues[1], scaleValues[2]), new ScaleAction(
				scaleTime[2], button, scaleValues[2], scaleValues[3]), new CommonAction.ChangeEnabledAction(button, true)));
	}

	/**
	 * Shrinks the button to zero in three steps, then removes it. It is left disabled and at scale
	 * 0, which is why other code resets the scale to 1 before reuse.
	 */
	private void animateOut(Button button, float time) {
		button.setInteractionEnabled(false);
		float[] scaleTime = ABPApp.SCALE_TIME_FASTER;
		float[] scaleValues = ABPApp.SCALE_VALUES_TO_ZERO;
		button.removeAllActions();
		button.setScale(1.0f, 1.0f);
		button.addAction(new SequenceAction(new WaitAction(time), new ScaleAction(scaleTime[0], button, scaleValues[0],
				scaleValues[1]), new ScaleAction(scaleTime[1], button, scaleValues[1], scaleValues[2]), new ScaleAction(
				scaleTime[2], button, scaleValues[2], scaleValues[3]), new CommonAction.RemoveFromParentAction(button)));
	}

	/**
	 * Menu closes a tutorial or toggles a mini-game's pause. On the board it toggles the pause
	 * menu only outside game over and level end, and only when the button it would press is
	 * enabled, so presses during the scaling animations are ignored.
	 */
	public boolean menuPressed(KeyEvent message) {
		if (tutorial != null) {
			tutorial.hide();
		} else if (miniGame != null) {
			miniGame.pauseOrResumeMiniGame();
		} else if (!game.isGameOver() && !game.isLevelOver()) {
			if (!game.isPaused() && pauseButton.isInteractionEnabled()) {
				buttonClicked(pauseButton);
			} else {
				if (playButton.isInteractionEnabled()) {
					buttonClicked(playButton);
				}
			}
		}
		return true;
	}

	public void updateLevel(int level) {
		hud.updateLevel(level);
	}

	public void updateScore(long score) {
		hud.updateScore(score);
	}

	public void updateTime(float percentGone) {
		hud.updateTime(percentGone);
	}

	public void updateBubbles(int bubbles) {
		hud.updateBubbles(bubbles);
	}

	/**
	 * Adds a view to the scene and runs the float-up-and-fade effect, which removes the view at
	 * the end.
	 */
	public void flashView(View view) {
		addChild(view);
		flashAndMove(view);
	}

	private void flashAndMove(View view) {
		// Rises by an eighth of the view's height; a 40-high view at y 100 ends at y 95.
		view.addAction(new MoveAction(FLASH_MOVE_TIME, view, new Point.Int(view.getX(), view.getY() - view.getHeight() / 8)));
		view.addAction(new SequenceAction(new WaitAction(FLASH_WAIT_TIME), new FadeToAction(FLASH_MOVE_TIME, view, 0.0f),
				new CommonAction.RemoveFromParentAction(view)));
	}

	public void animateLevelEnd() {
		hud.animateLevelEnd(true);
		Sound.getSoundNamed("lvl_endz.ogg").play();
	}

	public void levelEndAnimationFinished() {
		game.levelEndAnimationFinished(true);
	}

	public void animateLevelStart(boolean animateAll) {
		hud.animateLevelStart(animateAll);
		Sound.getSoundNamed("lvl_beginz.ogg").play();
	}

	public void levelStartAnimationFinished() {
		game.levelStartAnimationFinished();
	}

	/**
	 * Hides and freezes the board, then fades the darkening in front of it over 0.5 s. It then
	 * picks a random mini-game among those not yet shown in the current round and not the same as
	 * the last one.
	 */
	public void spawnMiniGame() {
		game.pauseGame();
		game.setInteractionEnabled(false);
		game.setVisible(false);
		this.setInteractionEnabled(true);
		darkenBackground.visible = true;
		darkenBackground.setOpacity(0.0f);
		darkenBackground.addAction(new FadeToAction(0.5f, darkenBackground, 1.0f));
		bringChildToFront(darkenBackground);
		Vector<Integer> okMiniGames = new Vector<Integer>();
		if (!game.shownMiniGame0 && game.lastMiniGame != 0) {
			okMiniGames.addElement(new Integer(0));
		}
		if (!game.shownMiniGame1 && game.lastMiniGame != 1) {
			okMiniGames.addElement(new Integer(1));
		}
		if (!game.shownMiniGame2 && game.lastMiniGame != 2) {
			okMiniGames.addElement(new Integer(2));
		}
		if (!game.shownMiniGame3 && game.lastMiniGame != 3) {
			okMiniGames.addElement(new Integer(3));
		}
		// nextInt throws on an empty list, so at least one type must qualify. The chosen type is
		// marked shown; once all four are marked, the round resets below, leaving three candidates
		// because the last type is still excluded.
		int miniGameType = okMiniGames.elementAt(ABPApp.rand.nextInt(okMiniGames.size())).intValue();
		if (miniGameType == 0) {
			miniGame = new PoppingGame(this);
			game.lastMiniGame = 0;
			game.shownMiniGame0 = true;
		} else if (miniGameType == 1) {
			miniGame = new CatchingGame(this);
			game.lastMiniGame = 1;
			game.shownMiniGame1 = true;
		} else if (miniGameType == 2) {
			miniGame = new ShootingGame(this);
			game.lastMiniGame = 2;
			game.shownMiniGame2 = true;
		} else {
			miniGame = new MatchingGame(this);
			game.lastMiniGame = 3;
			game.shownMiniGame3 = true;
		}
		if (game.shownMiniGame0 && game.shownMiniGame1 && game.shownMiniGame2 && game.shownMiniGame3) {
			game.shownMiniGame0 = game.shownMiniGame1 = game.shownMiniGame2 = game.shownMiniGame3 = false;
		}
		addChild(miniGame);
		miniGame.animateIn();
		makeAdDisappear();
	}

	/**
	 * Order matters here: the points are read from miniGame before it is removed and nulled, and
	 * only then is the board told the mini-game finished and the banner brought back.
	 */
	public void miniGameDone() {
		game.resumeGame();
		game.setVisible(true);
		game.setInteractionEnabled(true);
		this.setInteractionEnabled(false);
		darkenBackground.visible = false;
		// Restores the layer order from setupNode above the board, which is visible again.
		bringChildToFront(hud);
		bringChildToFront(darkenBackground);
		bringChildToFront(pauseMenuText);
		bringChildToFront(pauseButton);
		game.addScore(miniGame.getPoints());
		updateScore(game.getScore());
		removeChild(miniGame);
		miniGame = null;
		game.miniGameFinished();
		makeAdVisible();
	}

	public void setHUDInteractionDisabled() {
		hud.setInteractionEnabled(false);
	}

	/**
	 * A touch handled by a child, or any touch while a tutorial is up, closes the tutorial and
	 * counts as handled. Otherwise, a release inside the board rectangle, edges included, resets
	 * the combo and returns false.
	 */
	public boolean touchUp(TouchEvent.Touch touch, TouchEvent event) {
		if (super.touchUp(touch, event)) {
			if (tutorial != null) {
				tutorial.hide();
			}
		} else if (tutorial != null) {
			tutorial.hide();
		} else {
			int touchX = touch.getLocation().getX();
			int touchY = touch.getLocation().getY();
			if (touchX >= game.getX() && touchX <= game.getX() + game.widthOfBoard() && touchY >= game.getY()
					&& touchY <= game.getY() + game.heightOfBoard()) {
				game.resetCombo();
			}
			return false;
		}

		return true;

	}

	/**
	 * Puts the mini-game back above the darkening and hides the pause text.
	 */
	public void unpauseForMiniGame() {
		bringChildToFront(miniGame);
		pauseMenuText.visible = false;
	}

	/**
	 * Shows the pause text above the play button's position, and brings the darkening and the text
	 * in front of the mini-game.
	 */
	public void pauseForMiniGame() {
		pauseMenuText.setPosition(Director.screenSize.width / 2 - pauseMenuText.getWidth() / 2, playButton.getY()
				- playButton.getHeight() - pauseMenuText.getHeight());
		pauseMenuText.visible = true;
		bringChildToFront(darkenBackground);
		bringChildToFront(pauseMenuText);
	}

	/**
	 * Puts the scene into its paused state without animation. A running mini-game pauses itself;
	 * otherwise a running board gets the full pause menu at once.
	 */
	public void ensureGamePausedForResume() {
		if (miniGame != null) {
			miniGame.ensurePausedForResume();
		} else if (!game.isPaused() && !game.isGameOver() && !game.isLevelOver()) {
			game.pauseGame();
			game.setInteractionEnabled(false);
			darkenBackground.visible = true;
			pauseMenuText.setPosition(Director.screenSize.width / 2 - pauseMenuText.getWidth() / 2, playButton.getY()
					- playButton.getHeight() - pauseMenuText.getHeight());
			pauseMenuText.visible = true;
			// Reset to scale 1 because animateOut leaves buttons at scale 0.
			playButton.setScale(1.0f, 1.0f);
			mainMenuButton.setScale(1.0f, 1.0f);
			colorBlindOnButton.setScale(1.0f, 1.0f);
			colorBlindOffButton.setScale(1.0f, 1.0f);
			soundsOnButton.setScale(1.0f, 1.0f);
			soundsOffButton.setScale(1.0f, 1.0f);
			musicOnButton.setScale(1.0f, 1.0f);
			musicOffButton.setScale(1.0f, 1.0f);
			// Buttons are added directly and enabled by hand, instead of going through the
			// animateIn sequence.
			removeChild(pauseButton);
			addChild(playButton);
			addChild(mainMenuButton);
			if (Preferences.getSharedPreferences().getBoolean("bpcolorblind")) {
				addChild(colorBlindOnButton);
			} else {
				addChild(colorBlindOffButton);
			}
			if (Sound.getMusicEnabled()) {
				addChild(musicOnButton);
			} else {
				addChild(musicOffButton);
			}
			if (Sound.getSoundFXEnabled()) {
				addChild(soundsOnButton);
			} else {
				addChild(soundsOffButton);
			}
			playButton.setInteractionEnabled(true);
			mainMenuButton.setInteractionEnabled(true);
			colorBlindOnButton.setInteractionEnabled(true);
			colorBlindOffButton.setInteractionEnabled(true);
			soundsOnButton.setInteractionEnabled(true);
			soundsOffButton.setInteractionEnabled(true);
			musicOnButton.setInteractionEnabled(true);
			musicOffButton.setInteractionEnabled(true);
		}
	}

	public void timerWarning() {
		hud.timerWarning();
	}

	/**
	 * Moves the pause button into the HUD and brings the HUD forward, so the button is drawn with
	 * the HUD in front of the rest of the scene. The returned action is centred on the middle of
	 * the board.
	 */
	public SequenceAction getDarkenAndShowLevelCompleteAction() {
		removeChild(pauseButton);
		hud.addChild(pauseButton);
		bringChildToFront(hud);
		Sound.getSoundNamed("levelcompleteandclear.ogg").play();
		return hud.getDarkenAndShowLevelCompleteAction(game.getX() + game.widthOfBoard() / 2, game.getY() + game.heightOfBoard()
				/ 2);
	}

	/**
	 * Undoes getDarkenAndShowLevelCompleteAction: the pause button goes back to the scene, and the
	 * setupNode layer order is restored.
	 */
	public void removeLevelComplete() {
		hud.removeChild(pauseButton);
		hud.removeLevelComplete();
		bringChildToFront(hud);
		bringChildToFront(darkenBackground);
		bringChildToFront(pauseMenuText);
		addChild(pauseButton);
	}

	public void yellowTimeFill() {
		hud.yellowTimeFill();
	}

	/**
	 * Fires the bubbles outward from the board centre. The sprite group is created on first use
	 * and reused afterwards.
	 */
	public void spawnBubblesForClassicClearAnim() {
		if (classicLevelClearGroup == null) {
			classicLevelClearGroup = new AtlasSpriteGroup("bubbles_atlas.atlas");
			addChild(classicLevelClearGroup);
		}
		for (int i = 0; i < BUBBLES_FOR_LEVEL_COMPLETE; ++i) {
			// Angles step by 2π/20 (18 degrees) plus a random offset in [-0.5, 0.5) radians. Scale
			// falls in [0.5, 1.5), and each flight takes 1 to 1.5 s.
			double angle = Math.PI * 2 * i / BUBBLES_FOR_LEVEL_COMPLETE + (ABPApp.rand.nextFloat() - 0.5f) / 1f;
			float scale = ABPApp.rand.nextFloat() + 0.5f;
			AtlasSprite sprite = new AtlasSprite("basic_bubble.png", classicLevelClearGroup);
			sprite.setAnchorPoint(0.5f, 0.5f);
			sprite.setScale(scale, scale);
			sprite.setPosition(game.getX() + game.widthOfBoard() / 2, game.getY() + game.heightOfBoard() / 2);
			// The target lies one screen size away along the angle: angle 0 moves a full screen
			// height toward negative y, and π/2 moves a full screen width toward positive x.
			int moveToX = (int)(Math.sin(angle) * Director.screenSize.width + sprite.getX());
			int moveToY = (int)(-Math.cos(angle) * Director.screenSize.height + sprite.getY());
			tempPoint.set(moveToX, moveToY);
			sprite.addAction(new SequenceAction(new MoveAction(ABPApp.rand.nextFloat() / 2f + 1.0f, sprite, tempPoint),
					new CommonAction.RemoveFromParentAction(sprite)));
		}
	}

	/**
	 * Restores a saved mini-game. The board is hidden as in spawnMiniGame, but the darkening is
	 * opaque at once, the HUD goes to its level-end state without animation, and the mini-game
	 * resumes instead of animating in.
	 */
	public void setMiniGameFromLoaded(MiniGame newGame) {
		miniGame = newGame;
		game.pauseGame();
		game.setInteractionEnabled(false);
		game.setVisible(false);
		this.setInteractionEnabled(true);
		darkenBackground.visible = true;
		darkenBackground.setOpacity(1.0f);
		bringChildToFront(darkenBackground);
		hud.animateLevelEnd(false);
		addChild(miniGame);
		miniGame.prepareToResume(this);
		makeAdDisappear();
	}

	/**
	 * Clearing tutorial lets the pause button, escape, menu and touches act on the game again.
	 */
	public void resumeForTutorial() {
		tutorial = null;
		game.resumeForTutorial();
	}

	public View getTimerSprite() {
		return hud.getTimerSprite();
	}

	public View getBubblesLeftLabel() {
		return hud.getBubbleLeftLabel();
	}

	public void setTutorial(PopupMessage message) {
		tutorial = message;
	}

	/**
	 * While a tutorial is up, an event of type 1 with no touches on the popup closes it. The event
	 * is passed on in every case.
	 */
	public boolean touchEvent(TouchEvent.Touch[] touches, TouchEvent event) {
		if (tutorial == null) {
			return super.touchEvent(touches, event);
		} else {
			if (event.getType() == 1 && (event.getTouchesForNode(tutorial) == null || event.getTouchesForNode(tutorial).length == 0)) {
				tutorial.hide();
			}
			return super.touchEvent(touches, event);
		}
	}

	/**
	 * Trackball input is always reported as unhandled.
	 */
	public boolean trackballEvent(TrackballEvent event) {
		return false;
	}

	/**
	 * The glow is added to the board, so x and y are board coordinates. It fades in, scales from 1
	 * to 4 and back, fades out and removes itself, taking 0.1 s per step.
	 */
	public void newSpecialGlow(float x, float y) {
		Sprite s = new Sprite("play_powerup_glow.ctx");
		game.addChild(s);
		s.setPosition(x, y);
		s.setOpacity(0.0f);
		s.setAnchorPoint(0.5f, 0.5f);
		s.addAction(new SequenceAction(new FadeToAction(0.1f, s, 1.0f), new ScaleAction(0.1f, s, 1.0f, 4.0f), new ScaleAction(
				0.1f, s, 4.0f, 1.0f), new FadeToAction(0.1f, s, 0.0f), new CommonAction.RemoveFromParentAction(s)));
	}
	
	/**
	 * Also rechecks shouldShowAds, so the banner is not shown again once ads are off.
	 */
	public void makeAdVisible() {
		if (ABPApp.getABPApp().shouldShowAds() && gamescreenBanner != null) {
			gamescreenBanner.getView().setVisible(true);
			gamescreenBanner.setViewOnScreen(true);
		}
	}
	
	/**
	 * Hides the banner whenever one exists, for instance while a mini-game covers the board.
	 */
	public void makeAdDisappear() {
		if (gamescreenBanner != null) {
			gamescreenBanner.setViewOnScreen(false);
			gamescreenBanner.getView().setVisible(false);
		}
	}
}
