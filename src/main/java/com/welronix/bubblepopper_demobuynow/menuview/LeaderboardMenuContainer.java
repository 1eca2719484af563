/*
 * Builds the leaderboard screen: a gradient background, top and bottom overlays, a pulsing title,
 * four radio tabs that pick the scores list (left out when scores are local only) and two
 * roll-down menus, the left for game type and the right for difficulty. Every button reports to
 * buttonClicked by tag. A tab click, or a new value picked in a roll-down, updates
 * currentScoresList, currentGameType or currentDifficulty and replaces the top menu with a
 * LeaderboardsMenu built from all three. Each roll-down shows its current value on a fixed top
 * button, and clicking that button slides the other two in or out of a clipped view.
 */
package com.welronix.bubblepopper_demobuynow.menuview;

import com.welronix.bubblepopper_demobuynow.ABPApp;
import com.welronix.bubblepopper_demobuynow.Strings;
import com.welronix.bubblepopper_demobuynow.game.GameBoard;
import com.welronix.bubblepopper_demobuynow.menu.LeaderboardsMenu;
import com.welronix.bubblepopper_demobuynow.scene.MainScene;
import com.welronix.system.layout.Layout;
import com.welronix.system.layout.LayoutDictionary;
import com.welronix.ui.Director;
import com.welronix.ui.View;
import com.welronix.ui.action.MoveAction;
import com.welronix.ui.control.Button;
import com.welronix.ui.node.Sprite;
import com.welronix.util.Point;

public class LeaderboardMenuContainer extends ABPMenuContainer {
	/**
	 * Tags 0-3 are the scores-list tabs, 4-6 the game types and 7-9 the difficulties. The
	 * roll-down buttons get new tags from rearrangeLeft and rearrangeRight, so a tag follows its
	 * label rather than the button's position.
	 */
	public static final int ALL_TIME_TAG = 0, WEEKLY_TAG = 1, DAILY_TAG = 2, PERSONAL_TAG = 3, CLASSIC_TAG = 4, TIMED_TAG = 5, SAM_TAG = 6, EASY_TAG = 7, MEDIUM_TAG = 8, HARD_TAG = 9;
	public static final float ROLL_DOWN_EXPAND_TIME = 0.25f;
	/**
	 * Set only in rearrangeLeft, so the left top button always shows this type.
	 */
	byte currentGameType;
	byte currentDifficulty;
	/**
	 * addButton and buttonClicked compare this with "overall", "weekly", "daily" or "personal".
	 */
	String currentScoresList;
	/**
	 * At most one of these two flags is true. Opening one side in clickedLeft or clickedRight
	 * clears the other side's flag.
	 */
	private boolean leftMenuOpen;
	private boolean rightMenuOpen;
	/**
	 * Each holds a side's middle and bottom buttons in its own coordinates. Buttons moved to
	 * negative y lie outside its clip rect and are hidden.
	 */
	private View leftRolldown;
	private View rightRolldown;
	/**
	 * Local y of the bottom button when open; the middle button opens at y 0.
	 */
	private int rolldownYOffset;
	private Button leftTopButton;
	private Button leftMiddleButton;
	private Button leftBottomButton;
	private Button rightTopButton;
	private Button rightMiddleButton;
	private Button rightBottomButton;

	public LeaderboardMenuContainer(byte startingGameType, byte startingDifficulty, String startingScoresList) {
		super("ui.MenuContainer.LeaderboardContainer");

		currentScoresList = startingScoresList;
		// With local-only scores no tabs are built, so the list is forced to the personal one.
		if (ABPApp.getABPApp().onlyLocalScores)
			// Only the personal list is available when scores are local only
			currentScoresList = "personal";
		View background = new GradientView(MainScene.SCORES_PERCENT, MainScene.SCORES_BACKGROUND_TOP_COLOR, MainScene.SCORES_BACKGROUND_MIDDLE_COLOR, MainScene.SCORES_BACKGROUND_BOTTOM_COLOR);
		addChild(background);
		// Sent to the back so the gradient draws beneath every other child.
		sendChildToBack(background);

		Sprite overlayTop = new Sprite("scores_top_overlay.ctx");
		Sprite overlayBottom = new Sprite("scores_bottom_overlay.ctx");
		overlayBottom.setY(ABPApp.layoutDisplaySize.height - overlayBottom.getHeight());
		// Only the top overlay's width is checked, and both overlays are right-aligned by it. For
		// example, a 480-wide screen and a 400-wide overlay give x = 80.
		if(overlayTop.getWidth()<Director.screenSize.width){
			overlayTop.setX(Director.screenSize.width-overlayTop.getWidth());
			overlayBottom.setX(Director.screenSize.width-overlayBottom.getWidth());
		}
		addChild(overlayTop);
		addChild(overlayBottom);
		Sprite titleNode = new Sprite("scores_title.ctx");

		addChild(titleNode);

		LayoutDictionary dict = Layout.getDefaultProperties().getChildDictionary("ui.MenuContainer.LeaderboardContainer", false);
		// Centres the title and then adds the layout offsets. For example, container width 320,
		// title width 200 and an offset of 0 give x = 60.
		titleNode.setPosition(getWidth() / 2 - titleNode.getWidth() / 2 + dict.getInt("titleXOffset"), dict.getInt("titleYOffset"));
		addPulseToTitle(titleNode);

		Point leftPos = dict.getPoint("4TabLeftPos");
		Point leftMiddlePos = dict.getPoint("4TabLeftMidPos");
		Point rightMiddlePos = dict.getPoint("4TabRightMidPos");
		Point rightPos = dict.getPoint("4TabRightPos");
		// Half the gap between screen width and layout width, subtracted from each layout x. For
		// example, a 400-wide screen and a 480-wide layout give -40, so each x moves 40 to the
		// right.
		int tabAdjustX = (Director.screenSize.width - ABPApp.layoutDisplaySize.width) / 2;

		if (!ABPApp.getABPApp().onlyLocalScores) {
			String alltime = Strings.getString("ALL_TIME_STR"), personal = Strings.getString("PERSONAL_STR");
			// On short French screens (height 240 or less) these two tab labels are replaced by
			// short literals.
			if (ABPApp.getABPApp().language.equals("french") && Director.screenSize.height <= 240) {
				alltime = "Hist";
				personal = "Pers";
			}
			// The full height gap, not half of it, is subtracted from the tab y values. The
			// roll-down y values are not adjusted.
			int tabAdjustY = Director.screenSize.height - ABPApp.layoutDisplaySize.height;

			addButton(alltime, "ui.Button.4TabLeft", leftPos.getX() - tabAdjustX, leftPos.getY() - tabAdjustY, ALL_TIME_TAG, true);
			addButton(Strings.getString("WEEKLY_STR"), "ui.Button.4TabLeftMid", leftMiddlePos.getX() - tabAdjustX, leftMiddlePos.getY() - tabAdjustY, WEEKLY_TAG, true);
			addButton(Strings.getString("DAILY_STR"), "ui.Button.4TabRightMid", rightMiddlePos.getX() - tabAdjustX, rightMiddlePos.getY() - tabAdjustY, DAILY_TAG, true);
			addButton(personal, "ui.Button.4TabRight", rightPos.getX() - tabAdjustX, rightPos.getY() - tabAdjustY, PERSONAL_TAG, true);
		}
		leftMenuOpen = false;
		rightMenuOpen = false;

		leftRolldown = new View();
		rightRolldown = new View();
		Point leftRollPos = dict.getPoint("leftRollPos");
		Point rightRollPos = dict.getPoint("rightRollPos");
		leftRolldown.setPosition(leftRollPos.getX() - tabAdjustX, leftRollPos.getY());
		rightRolldown.setPosition(rightRollPos.getX() - tabAdjustX, rightRollPos.getY());
		addChild(leftRolldown);
		addChild(rightRolldown);

		int xOffset = dict.getInt("rolldownXOffset");
		int topYOffset = dict.getInt("rolldownTopYOffset");
		rolldownYOffset = dict.getInt("rolldownYOffset");

		// All six get tag 0 here; rearrangeLeft and rearrangeRight below set their real tags. Top
		// buttons use container coordinates. Middle and bottom buttons use coordinates that become
		// local to their roll-down once they are moved into it.
		leftTopButton = addButton("top", "ui.Button.RolldownLeftTop", leftRollPos.getX() - tabAdjustX, leftRollPos.getY() + topYOffset, 0, false);
		leftMiddleButton = addButton("mid", "ui.Button.RolldownMid", xOffset, 0, 0, false);
		leftBottomButton = addButton("bottom", "ui.Button.RolldownBottom", xOffset, rolldownYOffset, 0, false);
		rightTopButton = addButton("top", "ui.Button.RolldownRightTop", rightRollPos.getX() + xOffset - tabAdjustX, rightRollPos.getY() + topYOffset, 0, false);
		rightMiddleButton = addButton("mid", "ui.Button.RolldownMid", 0, 0, 0, false);
		rightBottomButton = addButton("bottom", "ui.Button.RolldownBottom", 0, rolldownYOffset, 0, false);

		// addButton always adds to the container, so these four are taken out and moved into the
		// roll-down views, which makes their positions local and clipped.
		removeChild(leftMiddleButton);
		removeChild(leftBottomButton);
		removeChild(rightMiddleButton);
		removeChild(rightBottomButton);

		leftRolldown.addChild(leftBottomButton);
		leftRolldown.addChild(leftMiddleButton);
		rightRolldown.addChild(rightBottomButton);
		rightRolldown.addChild(rightMiddleButton);
		// Sized while the buttons still sit at their open positions (0 and rolldownYOffset), so
		// the clip rect set below covers the fully open menu. Parking them must come after this.
		leftRolldown.sizeToFit();
		rightRolldown.sizeToFit();

		// Also stores the starting game type and difficulty in currentGameType and
		// currentDifficulty.
		rearrangeLeft(startingGameType);
		rearrangeRight(startingDifficulty);

		leftRolldown.setClippingEnabled(true);
		rightRolldown.setClippingEnabled(true);
		leftRolldown.setClipRect(0, 0, leftRolldown.getWidth(), leftRolldown.getHeight());
		rightRolldown.setClipRect(0, 0, rightRolldown.getWidth(), rightRolldown.getHeight());

		// Parks the buttons just above the clip rect. For example, with both heights at 30, middle
		// goes to -60 and bottom to -30. These are the same targets the close animations use.
		leftMiddleButton.setY(-leftBottomButton.getHeight() - leftMiddleButton.getHeight());
		leftBottomButton.setY(-leftBottomButton.getHeight());
		rightMiddleButton.setY(-rightBottomButton.getHeight() - rightMiddleButton.getHeight());
		rightBottomButton.setY(-rightBottomButton.getHeight());
		// The views start closed, so their hidden buttons are kept from taking input.
		leftRolldown.setInteractionEnabled(false);
		rightRolldown.setInteractionEnabled(false);
	}

	/**
	 * Creates a styled button at (x, y), makes this container its listener so clicks reach
	 * buttonClicked, adds it as a child and returns it. Radio tabs are preselected by matching
	 * currentScoresList, so that field must be set before any tab is built.
	 */
	private Button addButton(String text, String style, int x, int y, int tag, boolean isRadio) {
		Button button = new Button(text, style);
		button.setPosition(x, y);
		button.addListener(this);
		button.tag = tag;
		if (isRadio) {
			button.setBehavior(2);
			if (tag == ALL_TIME_TAG && currentScoresList.equals("overall"))
				button.setSelected(true);
			else if (tag == WEEKLY_TAG && currentScoresList.equals("weekly"))
				button.setSelected(true);
			else if (tag == DAILY_TAG && currentScoresList.equals("daily"))
				button.setSelected(true);
			else if (tag == PERSONAL_TAG && currentScoresList.equals("personal"))
				button.setSelected(true);
		}
		addChild(button);
		return button;
	}

	@Override
	protected void buttonClicked(int tag) {
		// A tab rebuilds the leaderboard only when the top menu does not already show that list,
		// so clicking the active tab does nothing. The top menu is cast to LeaderboardsMenu.
		if (tag == ALL_TIME_TAG && !((LeaderboardsMenu) getMenuView().getTopMenu()).isListNamed("overall")) {
			currentScoresList = "overall";
			getMenuView().replaceMenu(new LeaderboardsMenu(getMenuView(), currentGameType, currentDifficulty, currentScoresList), false);
		} else if (tag == WEEKLY_TAG && !((LeaderboardsMenu) getMenuView().getTopMenu()).isListNamed("weekly")) {
			currentScoresList = "weekly";
			getMenuView().replaceMenu(new LeaderboardsMenu(getMenuView(), currentGameType, currentDifficulty, currentScoresList), false);
		} else if (tag == DAILY_TAG && !((LeaderboardsMenu) getMenuView().getTopMenu()).isListNamed("daily")) {
			currentScoresList = "daily";
			getMenuView().replaceMenu(new LeaderboardsMenu(getMenuView(), currentGameType, currentDifficulty, currentScoresList), false);
		} else if (tag == PERSONAL_TAG && !((LeaderboardsMenu) getMenuView().getTopMenu()).isListNamed("personal")) {
			currentScoresList = "personal";
			getMenuView().replaceMenu(new LeaderboardsMenu(getMenuView(), currentGameType, currentDifficulty, currentScoresList), false);
		}

		else if (tag == CLASSIC_TAG) {
			// The top left button carries the tag of the current type, so clicking it only toggles
			// the menu. A middle or bottom button carries another type and rebuilds the
			// leaderboard.
			if (clickedLeft(GameBoard.CLASSIC_TYPE))
				getMenuView().replaceMenu(new LeaderboardsMenu(getMenuView(), currentGameType, currentDifficulty, currentScoresList), false);
		} else if (tag == TIMED_TAG) {
			if (clickedLeft(GameBoard.TIMED_TYPE))
				getMenuView().replaceMenu(new LeaderboardsMenu(getMenuView(), currentGameType, currentDifficulty, currentScoresList), false);
		} else if (tag == SAM_TAG) {
			if (clickedLeft(GameBoard.ACTION_TYPE))
				getMenuView().replaceMenu(new LeaderboardsMenu(getMenuView(), currentGameType, currentDifficulty, currentScoresList), false);
		}

		else if (tag == EASY_TAG) {
			// Same as the game-type case: the top right button toggles, the others change the
			// difficulty and rebuild.
			if (clickedRight(GameBoard.EASY_DIFF))
				getMenuView().replaceMenu(new LeaderboardsMenu(getMenuView(), currentGameType, currentDifficulty, currentScoresList), false);
		} else if (tag == MEDIUM_TAG) {
			if (clickedRight(GameBoard.MED_DIFF))
				getMenuView().replaceMenu(new LeaderboardsMenu(getMenuView(), currentGameType, currentDifficulty, currentScoresList), false);
		} else if (tag == HARD_TAG) {
			if (clickedRight(GameBoard.HARD_DIFF))
				getMenuView().replaceMenu(new LeaderboardsMenu(getMenuView(), currentGameType, currentDifficulty, currentScoresList), false);
		}
	}

	/**
	 * Returns true only when the game type changes. For the same type it toggles the left
	 * roll-down, closing the right one first when opening. For a new type it closes the left
	 * roll-down and puts the new type on top.
	 */
	private boolean clickedLeft(byte newGameType) {
		boolean changed = false;
		if (newGameType == currentGameType) {
			if (leftMenuOpen) {
				animateLeftMenuClosed();
			} else {
				animateRightMenuClosed();
				animateLeftMenuOpen();
			}
			// The flags flip after the animation calls; the animate methods do not read them.
			leftMenuOpen = !leftMenuOpen;
			rightMenuOpen = false;
		} else {
			leftMenuOpen = false;
			// The close animation is started whether or not the menu was open.
			animateLeftMenuClosed();
			rearrangeLeft(newGameType);
			changed = true;
		}
		return changed;
	}

	/**
	 * Puts the selected type on the top button and the other two below it in classic, timed,
	 * action order, updating each title and tag together. Any value other than classic or timed is
	 * shown as the action type.
	 */
	private void rearrangeLeft(byte newGameType) {
		currentGameType = newGameType;
		String SAMString = Strings.getString("ACTION_STR");
		if (currentGameType == GameBoard.CLASSIC_TYPE) {
			leftTopButton.setTitle(Strings.getString("CLASSIC_STR"));
			leftTopButton.tag = CLASSIC_TAG;
			// On French screens 320 high or less, the timed label becomes a short literal. This is
			// repeated wherever timed is shown.
			if (ABPApp.getABPApp().language.equals("french") && Director.screenSize.height <= 320)
				leftMiddleButton.setTitle("Chrono");
			else
				leftMiddleButton.setTitle(Strings.getString("TIMED_STR"));
			leftMiddleButton.tag = TIMED_TAG;
			leftBottomButton.setTitle(SAMString);
			leftBottomButton.tag = SAM_TAG;
		} else if (currentGameType == GameBoard.TIMED_TYPE) {
			if (ABPApp.getABPApp().language.equals("french") && Director.screenSize.height <= 320)
				leftTopButton.setTitle("Chrono");
			else
				leftTopButton.setTitle(Strings.getString("TIMED_STR"));
			
			leftTopButton.tag = TIMED_TAG;
			leftMiddleButton.setTitle(Strings.getString("CLASSIC_STR"));
			leftMiddleButton.tag = CLASSIC_TAG;
			leftBottomButton.setTitle(SAMString);
			leftBottomButton.tag = SAM_TAG;
		} else {
			leftTopButton.setTitle(SAMString);
			leftTopButton.tag = SAM_TAG;
			leftMiddleButton.setTitle(Strings.getString("CLASSIC_STR"));
			leftMiddleButton.tag = CLASSIC_TAG;
			if (ABPApp.getABPApp().language.equals("french") && Director.screenSize.height <= 320)
				leftBottomButton.setTitle("Chrono");
				else
					leftBottomButton.setTitle(Strings.getString("TIMED_STR"));
			leftBottomButton.tag = TIMED_TAG;
		}
	}

	/**
	 * Mirrors clickedLeft for difficulty: returns true only on a change, and opening the right
	 * menu closes the left one.
	 */
	private boolean clickedRight(byte newDifficulty) {
		boolean changed = false;
		if (newDifficulty == currentDifficulty) {
			if (rightMenuOpen) {
				animateRightMenuClosed();
			} else {
				animateLeftMenuClosed();
				animateRightMenuOpen();
			}
			rightMenuOpen = !rightMenuOpen;
			leftMenuOpen = false;
		} else {
			rightMenuOpen = false;
			animateRightMenuClosed();
			rearrangeRight(newDifficulty);
			changed = true;
		}
		return changed;
	}

	/**
	 * Puts the selected difficulty on top and the others below in easy, medium, hard order. Any
	 * value other than easy or medium is shown as hard.
	 */
	private void rearrangeRight(byte newDifficulty) {
		currentDifficulty = newDifficulty;
		if (currentDifficulty == GameBoard.EASY_DIFF) {
			rightTopButton.setTitle(Strings.getString("EASY_STR"));
			rightTopButton.tag = EASY_TAG;
			rightMiddleButton.setTitle(Strings.getString("MEDIUM_STR"));
			rightMiddleButton.tag = MEDIUM_TAG;
			rightBottomButton.setTitle(Strings.getString("HARD_STR"));
			rightBottomButton.tag = HARD_TAG;
		} else if (currentDifficulty == GameBoard.MED_DIFF) {
			rightTopButton.setTitle(Strings.getString("MEDIUM_STR"));
			rightTopButton.tag = MEDIUM_TAG;
			rightMiddleButton.setTitle(Strings.getString("EASY_STR"));
			rightMiddleButton.tag = EASY_TAG;
			rightBottomButton.setTitle(Strings.getString("HARD_STR"));
			rightBottomButton.tag = HARD_TAG;
		} else {
			rightTopButton.setTitle(Strings.getString("HARD_STR"));
			rightTopButton.tag = HARD_TAG;
			rightMiddleButton.setTitle(Strings.getString("EASY_STR"));
			rightMiddleButton.tag = EASY_TAG;
			rightBottomButton.setTitle(Strings.getString("MEDIUM_STR"));
			rightBottomButton.tag = MEDIUM_TAG;
		}
	}

	/**
	 * Static scratch point, shared by every instance. It is reset just before each MoveAction is
	 * built.
	 */
	private static Point tempPoint = new Point.Int(0, 0);

	/**
	 * Slides the buttons to the open positions the clip rect was sized for. Only the left view
	 * takes input afterwards.
	 */
	private void animateLeftMenuOpen() {
		tempPoint.set(leftMiddleButton.getX(), 0);
		leftMiddleButton.addAction(new MoveAction(ROLL_DOWN_EXPAND_TIME, leftMiddleButton, tempPoint));
		tempPoint.set(leftBottomButton.getX(), rolldownYOffset);
		leftBottomButton.addAction(new MoveAction(ROLL_DOWN_EXPAND_TIME, leftBottomButton, tempPoint));
		leftRolldown.setInteractionEnabled(true);
		rightRolldown.setInteractionEnabled(false);
	}

	/**
	 * Slides back to the parked positions set in the constructor and disables input on both views.
	 */
	private void animateLeftMenuClosed() {
		tempPoint.set(leftMiddleButton.getX(), -leftMiddleButton.getHeight() - leftBottomButton.getHeight());
		leftMiddleButton.addAction(new MoveAction(ROLL_DOWN_EXPAND_TIME, leftMiddleButton, tempPoint));
		tempPoint.set(leftBottomButton.getX(), -leftBottomButton.getHeight());
		leftBottomButton.addAction(new MoveAction(ROLL_DOWN_EXPAND_TIME, leftBottomButton, tempPoint));
		leftRolldown.setInteractionEnabled(false);
		rightRolldown.setInteractionEnabled(false);
	}

	/**
	 * Mirrors animateLeftMenuOpen for the right side.
	 */
	private void animateRightMenuOpen() {
		tempPoint.set(rightMiddleButton.getX(), 0);
		rightMiddleButton.addAction(new MoveAction(ROLL_DOWN_EXPAND_TIME, rightMiddleButton, tempPoint));
		tempPoint.set(rightBottomButton.getX(), rolldownYOffset);
		rightBottomButton.addAction(new MoveAction(ROLL_DOWN_EXPAND_TIME, rightBottomButton, tempPoint));
		leftRolldown.setInteractionEnabled(false);
		rightRolldown.setInteractionEnabled(true);
	}

	/**
	 * Mirrors animateLeftMenuClosed for the right side.
	 */
	private void animateRightMenuClosed() {
		tempPoint.set(rightMiddleButton.getX(), -rightMiddleButton.getHeight() - rightBottomButton.getHeight());
		rightMiddleButton.addAction(new MoveAction(ROLL_DOWN_EXPAND_TIME, rightMiddleButton, tempPoint));
		tempPoint.set(rightBottomButton.getX(), -rightBottomButton.getHeight());
		rightBottomButton.addAction(new MoveAction(ROLL_DOWN_EXPAND_TIME, rightBottomButton, tempPoint));
		leftRolldown.setInteractionEnabled(false);
		rightRolldown.setInteractionEnabled(false);
	}

}
