/*
 * Runs one bubble-popping board for the classic, timed and action modes, holding the grid of
 * bubbles and the level, score, combo and timer state that drive play. A pop starts in popBubble,
 * which asks a BubblePopper for the pop and then calls shiftBubblesDown; that either tumbles and
 * refills the grid (timed boards) or slides columns right (untimed boards), and afterMovesCheck
 * then passes or fails the level. A passed level runs passedLevel, doCompleteLevel,
 * levelEndAnimationFinished, beginLevelStartAnimation and levelStartAnimationFinished in that
 * order, and the last of these saves the game. A failed level runs failedLevel, which offers to
 * post the score through getUserName, submitScore and the listener callbacks. A loaded board must
 * receive initWithStateLoader and then setGameScene, and saveState writes fields in the exact
 * order the loader reads them.
 */
package com.welronix.bubblepopper_demobuynow.game;

import com.welronix.bubblepopper_demobuynow.ABPApp;
import com.welronix.bubblepopper_demobuynow.Analytics;
import com.welronix.bubblepopper_demobuynow.Strings;
import com.welronix.bubblepopper_demobuynow.dialog.DialogView;
import com.welronix.bubblepopper_demobuynow.dialog.InputView;
import com.welronix.bubblepopper_demobuynow.dialog.PromptView;
import com.welronix.bubblepopper_demobuynow.game.minigame.MiniGame;
import com.welronix.bubblepopper_demobuynow.game.statistics.Statistics;
import com.welronix.bubblepopper_demobuynow.game.tutorial.PopupMessage;
import com.welronix.bubblepopper_demobuynow.scene.GameScene;
import com.welronix.bubblepopper_demobuynow.util.Sound;
import com.welronix.highscores.HighScores;
import com.welronix.highscores.Score;
import com.welronix.highscores.ScoreResultListener;
import com.welronix.highscores.ScoreTables;
import com.welronix.system.ConcreteFont;
import com.welronix.system.Preferences;
import com.welronix.system.layout.Layout;
import com.welronix.system.layout.LayoutDictionary;
import com.welronix.system.saving.StateSaverException;
import com.welronix.system.saving.ordered.OrderedSavable;
import com.welronix.system.saving.ordered.OrderedStateLoader;
import com.welronix.system.saving.ordered.OrderedStateSaver;
import com.welronix.ui.Director;
import com.welronix.ui.View;
import com.welronix.ui.action.CallFunctionAction;
import com.welronix.ui.action.SequenceAction;
import com.welronix.ui.action.WaitAction;
import com.welronix.ui.control.Button;
import com.welronix.ui.event.TouchEvent;
import com.welronix.ui.node.Label;
import com.welronix.ui.node.Sprite;
import com.welronix.util.Point;
import com.welronix.util.Rect;

import java.lang.reflect.Array;
import java.util.Vector;

public abstract class GameBoard extends View implements OrderedSavable, HighScores.NameResultListener, ScoreResultListener {
    /**
     * Upper bound on colors in play; hard boards start at this bound, so the per-level color
     * increase never raises them.
     */
    private static final int MAX_COLORS = 6;
    /**
     * Read once when the class loads and then kept in step with preferences by setGamesStarted; it
     * gates every analytics event below to the first four games.
     */
    private static int gamesStarted = Preferences.getSharedPreferences().getInt("gamesStarted");
    
    /**
     * Difficulty codes from the menu; the constructor treats any value other than EASY_DIFF and
     * MED_DIFF as hard.
     */
    public static final byte EASY_DIFF = 0;
    public static final byte MED_DIFF = 1;
    public static final byte HARD_DIFF = 2;
    /**
     * Mode codes for createNewGame and prepareToLoadGame; any value other than CLASSIC_TYPE or
     * TIMED_TYPE builds an action board.
     */
    public static final byte CLASSIC_TYPE = 0;
    public static final byte TIMED_TYPE = 1;
    public static final byte ACTION_TYPE = 2;
    
    /**
     * Subtracted from each animation's wait so the next animation starts before the previous one
     * ends; a pop that takes 0.5 s lets bubbles start falling at 0.3 s.
     */
    private static final float ANIMATION_OVERLAP_TIME = .2f;
    /**
     * Base count for an action-mode power-up; popBubble lowers it by one at five colors and by two
     * at six, giving 8, 7 or 6.
     */
    private static final int BUBBLES_NEEDED_FOR_POWERUP = 8;
    
    /**
     * Static scratch points shared by every board instance and its subclasses.
     */
    protected static Point tempPoint1 = new Point.Int(0, 0);
    protected static Point tempPoint2 = new Point.Int(0, 0);
    
    private boolean paused;           // If the game is currently paused.
    private boolean gameOver;         // If the game is over.  After failing a level.
    private boolean levelOver;        // Between levels.
  
    /**
     * Row numbers grow downward, so the last row is the bottom, and every loop takes
     * bubblesGrid[0].length as the row count; all columns are the same length because the array is
     * built rectangular. A null cell is an empty spot.
     */
    protected Bubble[][] bubblesGrid;      // Top left is (0, 0). bubblesGrid[x][y] -> x is column, y is row
    /**
     * Sprite group that every bubble is created with; beginLevelStartAnimation empties it before a
     * new level is filled, and setGameScene brings it to the front.
     */
    protected BubbleSpriteGroup bubblesAtlasGroup;
    
    protected float timerValue;          // Seconds left.  Only relevant for timed games.
    /**
     * Lowered by the number popped and clamped at 0. At 0 a timed board passes as soon as its
     * refill is scheduled, while an untimed board passes only when afterMovesCheck finds no moves
     * left.
     */
    protected int bubblesLeft;
    /**
     * Raised by popBubble and addScore, and overwritten outright by the two tally methods.
     */
    private long score;
    
    /**
     * Multiplier for pop scoring: starts at 1, rises by one per successful pop to at most 5, and
     * drops back to 1 on a failed pop or a touch that no bubble takes.
     */
    protected int comboLevel;
    
    /**
     * Zero-based; getHumanReadableLevel adds one for display and analytics, and every fourth
     * increment adds a color.
     */
    protected byte level;             // Level number.
    /**
     * Starts at 4, 5 or 6 by difficulty, rises by one when the level number is a multiple of 4,
     * and is capped at MAX_COLORS; spawnNewBubbles uses it as the bound for random colors.
     */
    private byte numberOfColors;
    protected byte difficulty;        // Classic EASY, HARD, etc.
    
    /**
     * Saved and restored with the board; a new game sets all four to false and lastMiniGame to -1.
     */
    public boolean shownMiniGame0;
    public boolean shownMiniGame1;
    public boolean shownMiniGame2;
    public boolean shownMiniGame3;
    public int lastMiniGame;
    protected long lastMiniGameScore;

    /**
     * Copy of the "bpcolorblind" preference, read at construction and load and reread by
     * refreshColorblindStatus; it is applied to each loaded or newly spawned bubble.
     */
    private boolean colorblindEnabled;

    protected GameScene gameScene;
    /**
     * Cleared at every level start; when a board is loaded between levels, setGameScene uses it to
     * decide whether to resume the mini game or to add its points and move on.
     */
    protected MiniGame miniGame;
    
    /**
     * Pixel size of the full grid, found once from the first bubble; failedLevel uses it to center
     * and wrap the game-over text.
     */
    private int widthOfBoard;
    private int heightOfBoard;
    
    /**
     * Performs the pops, the scoring and the move check; it is not saved, so setGameScene builds a
     * new one after a load.
     */
    private BubblePopper popper;
    
    /**
     * Non-null only while getResponseForCancelablePrompt has a modal prompt up; nameReturned and
     * resultsReturned act only while it is set.
     */
    private PromptView prompt;
    private DialogView dialogForPrompt;
    /**
     * Last result code from a score submission; resultsReturned sets it before the modal prompt
     * returns, so submitScore can read it afterwards.
     */
    private int errorCode;
    
/*******************************************************************************************************
 *                                                                                                     *
 *                              CONSTRUCTORS AND INITIALIZATION                                        *
 *                                                                                                     *
 *******************************************************************************************************/
    
    /**
     * Return a new game board setup at level 0 (first level).
     */
    public static GameBoard createNewGame(byte type, byte difficulty, GameScene gameScene) {
        GameBoard gameBoard;
        
        // The counter is bumped before the board is built, so the constructor's logLevelStart
        // already sees the new game number; the third game logs "Game - Started Level 3.1".
        setGamesStarted(gamesStarted + 1);
        if (type == CLASSIC_TYPE) {
            Analytics.logEvent("New Classic game");
            gameBoard = new ClassicGameBoard(difficulty, gameScene);
        } else if (type == TIMED_TYPE) {
            Analytics.logEvent("New Timed game");
            gameBoard = new TimedGameBoard(difficulty, gameScene);
        } else {
            Analytics.logEvent("New SAM game");
            gameBoard = new ActionGameBoard(difficulty, gameScene);
        }
        
        return gameBoard;
    }
    
    /**
     * Writes through to shared preferences at once, so the count survives a restart.
     */
    private static void setGamesStarted(int newGamesStarted) {
        gamesStarted = newGamesStarted;
        Preferences.getSharedPreferences().set("gamesStarted", newGamesStarted);
    }
    
    /**
     * Event names join the game number and the one-based level; the second game's first level logs
     * "Game - Started Level 2.1".
     */
    private void logLevelStart() {
        int currentLevel = getHumanReadableLevel();
        if (gamesStarted <= 4 && currentLevel <= 3) {
            // We're only going to track their first three levels of their first four games.
            Analytics.logEvent("Game - Started Level " + gamesStarted + "." + currentLevel);
        }
    }
    
    /**
     * Called from passedLevel, which runs once per level, so each level is logged as completed at
     * most once.
     */
    private void logLevelComplete() {
        int currentLevel = getHumanReadableLevel();
        if (gamesStarted <= 4 && currentLevel <= 3) {
            // We're only going to track their first three levels of their first four games.
            Analytics.logEvent("Game - Completed Level " + gamesStarted + "." + currentLevel);
        }
    }

    /**
     * Called from failedLevel, which runs once per game, so a game counts as completed when the
     * player fails.
     */
    private void logGameComplete() {
        if (gamesStarted <= 4) {
            // Again, only their first four games.
            Analytics.logEvent("Game - Completed Game " + gamesStarted);
        }
    }
    
    /**
     * Builds an empty board of the given mode with the no-argument constructor; the caller must
     * follow with initWithStateLoader and setGameScene. The game counter and analytics are left
     * alone.
     */
    public static GameBoard prepareToLoadGame(byte type) {
        GameBoard gameBoard;
        if (type == CLASSIC_TYPE) {
            gameBoard = new ClassicGameBoard();
        } else if (type == TIMED_TYPE) {
            gameBoard = new TimedGameBoard();
        } else {
            gameBoard = new ActionGameBoard();
        }
        
        return gameBoard;
    }
    
    /**
     * Sets up the grid size and color count for the difficulty, fills the grid with bubbles and places them
     * above the screen.
     * @param diff One of EASY_DIFF, MED_DIFF, HARD_DIFF directly from the menu.
     */
    protected GameBoard(byte diff, GameScene gameScene) {            
        // gameScene is stored before the offset loop below, which reads its height.
        difficulty = diff;
        this.gameScene = gameScene;
        level = 0;
        logLevelStart();
        score = 0;
        // New boards start with -1; getTimerString shows "0:00" for any value not above 0 on a
        // timed board.
        timerValue = -1;
        /**
         * 0 is easy, 1 is medium, all other values are hard.
         * Easy games have 4 colors, medium 5 and hard 6.
         * The grid size comes from the layout, with smaller sizes for the demo version.
         */
        LayoutDictionary properties = Layout.getDefaultProperties().getChildDictionary("app.game.Board", false);
        // The ads flag picks the smaller demo grid sizes from the layout.
        boolean isDemo = ABPApp.getABPApp().shouldShowAds();

        // Only easy reads the plain layout keys; medium and hard both read the "hard" keys and
        // differ only in colors. Each dimensions array is columns then rows, to match
        // bubblesGrid[x][y].
        if (difficulty == EASY_DIFF) {
            numberOfColors = 4;
            if (isDemo) {
                int[] dimensions = new int[] { properties.getInt("democolumns"), properties.getInt("demorows") };
                // Array.newInstance with an int array builds a rectangular two-dimensional array
                // of nulls; the cast is needed because it returns Object.
                bubblesGrid = (Bubble[][]) Array.newInstance(Bubble.class, dimensions);
            } else {
                int[] dimensions = new int[] { properties.getInt("columns"), properties.getInt("rows") };
                bubblesGrid = (Bubble[][]) Array.newInstance(Bubble.class, dimensions);
            }
        } else if (difficulty == MED_DIFF) {
            numberOfColors = 5;
            if (isDemo) {
                int[] dimensions = new int[] { properties.getInt("harddemocolumns"), properties.getInt("harddemorows") };
                bubblesGrid = (Bubble[][]) Array.newInstance(Bubble.class, dimensions);
            } else {
                int[] dimensions = new int[] { properties.getInt("hardcolumns"), properties.getInt("hardrows") };
                bubblesGrid = (Bubble[][]) Array.newInstance(Bubble.class, dimensions);
            }
        } else {
            numberOfColors = MAX_COLORS;
            if (isDemo) {
                int[] dimensions = new int[] { properties.getInt("harddemocolumns"), properties.getInt("harddemorows") };
                bubblesGrid = (Bubble[][]) Array.newInstance(Bubble.class, dimensions);
            } else {
                int[] dimensions = new int[] { properties.getInt("hardcolumns"), properties.getInt("hardrows") };
                bubblesGrid = (Bubble[][]) Array.newInstance(Bubble.class, dimensions);
            }
        }
        
        // The group is created and attached before fillInGrid, which receives it for the new
        // bubbles.
        bubblesAtlasGroup = new BubbleSpriteGroup("bubbles_atlas.atlas");
        addChild(bubblesAtlasGroup);

        // Read before filling the grid so the stored flag is set from the first level.
        colorblindEnabled = Preferences.getSharedPreferences().getBoolean("bpcolorblind");

        // Must come before setupNode, whose position pass and sizing need the bubbles to exist.
        GridPopulator.fillInGrid(this, bubblesGrid, bubblesAtlasGroup);
        
        // Sets each bubble at its resting spot and sizes the board to them, before the loop below
        // moves them away.
        setupNode();

        /**
         * Place each bubble offscreen so the bubbles can later appear to be falling onto the screen.
         */
        for (int x = 0; x < bubblesGrid.length; x++) {
            for (int y = 0; y < bubblesGrid[0].length; y++) {
                Bubble b = bubblesGrid[x][y];
                if (b != null) {
                    // Lifts each bubble by one scene height from its resting spot; beginGame later
                    // animates it back down to its row.
                    b.setPosition(b.getX(), b.getY() - gameScene.getHeight());
                } 
            } 
        } 
        
        // Caches the board's pixel size once the bubbles exist.
        findWidthAndHeight();
        
        shownMiniGame0 = false;
        shownMiniGame1 = false;
        shownMiniGame2 = false;
        shownMiniGame3 = false;
        lastMiniGame = -1;
        lastMiniGameScore = 0;
        // Combo starts at 1 so the first pop scores with no multiplier.
        comboLevel = 1;
        popper = new BubblePopper();
    }
    
    /**
     * Compares the grid's actual size with the demo size for its difficulty, using the same key
     * choice as the constructor, where medium and hard share the "hard" keys. An easy board whose
     * column and row counts both equal "democolumns" and "demorows" returns true; a match on only
     * one of them returns false.
     */
    public boolean isDemoSized() {
        int demoColumns;
        int demoRows;
        LayoutDictionary properties = Layout.getDefaultProperties().getChildDictionary("app.game.Board", false);
        if (difficulty == EASY_DIFF) {
            demoColumns = properties.getInt("democolumns");
            demoRows = properties.getInt("demorows");
        } else {
            demoColumns = properties.getInt("harddemocolumns");
            demoRows = properties.getInt("harddemorows");
        }
        int columns = bubblesGrid.length;
        int rows = bubblesGrid[0].length;
        return (columns == demoColumns) && (rows == demoRows);
    }
    
    /**
     * Leaves every field at its default for the loading path; the grid, sprite group and popper
     * are set by initWithStateLoader and setGameScene.
     */
    protected GameBoard() {}
    
    /**
     * Positions come first, so sizeToFit measures the bubbles in place.
     */
    private void setupNode() {
        updateAllBubblesPositions();
        sizeToFit();
    }

    /**
     * Places every non-null bubble at the spot given by its stored row and column; empty cells are
     * skipped.
     */
    private void updateAllBubblesPositions() {
        for (int x = 0; x < bubblesGrid.length; x++) {
            for (int y = 0; y < bubblesGrid[0].length; y++) {
                Bubble b = bubblesGrid[x][y];
                if (b != null) {
                    b.updatePosition();
                }
            }
        }
    }
    
/*******************************************************************************************************
 *                                                                                                     *
 *                              	GAME FUNCTIONALITY                                           *
 *                                                                                                     *
 *******************************************************************************************************/
    
    /**
     * Updates the timer for this board. If the timer hits 0, failedLevel() is called. Also increments the amount of
     * time played for the stats.
     * @param time Time since last update and this update.
     */
    public void updateTimer(float time) {
        // A paused board does nothing, so the timer stops during level changes. Play time is
        // counted whenever the game is not over, even on untimed boards, while the countdown runs
        // only on timed boards between levels.
        if (!paused) {
            if (!gameOver) {
                Statistics.addTime(time);
            }
            
            if (isTimed() && !levelOver) {
                // The warning fires once, on the update that crosses 20 seconds: from 20.5 with a
                // step of 0.6 the value drops to 19.9 and the scene is warned, and the next call
                // starts below 20 and skips it.
                if (timerValue > 20 && (timerValue - time) <= 20) {
                    gameScene.timerWarning();
                }
                timerValue -= time;
                gameScene.updateTime(getTimePercentDone());
                // Failing runs out of time rather than out of moves and has no delay; failedLevel
                // checks gameOver, so later ticks at or below 0 do nothing more.
                if (timerValue <= 0) {
                    failedLevel(false, 0);
                }
            }
        }        
    }
    
    /**
     * Pops the bubble passed in and sets the animations.
     * @param b Bubble to pop.
     * @param strategy Pop type, 0 to 6 (normal, bomb, bubble gum, vertical, horizontal, needle, switch colors).
     */
    public void popBubble(Bubble b, int strategy) {
        // A popper result above zero means something popped and gives the pop animation's length;
        // zero, including any strategy number outside 0 to 6, is a miss that resets the combo.
        float popWaitTime = 0;
        if (!gameOver && !levelOver) {
            if (strategy == 0) {
                popWaitTime = popper.normalPop(b, bubblesGrid);
            } else if (strategy == 1) {
                popWaitTime = popper.bombPop(b, bubblesGrid, numberOfColors);
            } else if (strategy == 2) {
                popWaitTime = popper.bubbleGumPop(b, bubblesGrid, numberOfColors);
            } else if (strategy == 3) {
                popWaitTime = popper.verticalPop(b, bubblesGrid, numberOfColors);
            } else if (strategy == 4) {
                popWaitTime = popper.horizontalPop(b, bubblesGrid, numberOfColors);
            } else if (strategy == 5) {
                popWaitTime = popper.needlePop(b, bubblesGrid, numberOfColors);
            } else if (strategy == 6) {
                popWaitTime = popper.switchColors(b, bubblesGrid, numberOfColors);
            }
            if (popWaitTime > 0) {
                // Scored with the combo before it is raised, so a run of pops scores at
                // multipliers 1, 2, 3, 4, 5, 5 and so on.
                int popPoints = popper.getScore(difficulty, getHumanReadableLevel(), comboLevel);
                score += popPoints;
                // The first pop of a chain flashes its points, while later pops flash the
                // multiplier instead; the multiplier label is pulled back from the right screen
                // edge if it would overflow.
                if (comboLevel == 1) {
                    Label f = new Label(Integer.toString(popPoints), "ui.FlashLabel");
                    f.sizeToFit();
                    // Centered on the bubble horizontally and raised two bubble heights above it,
                    // converted to scene coordinates by adding the board's own position.
                    f.setPosition(getX() + b.getX() - f.getWidth() / 2, getY() + b.getY() - b.getHeight() * 2);
                    gameScene.flashView(f);
                } else {
                    Label f = new Label("x" + comboLevel, "ui.ComboLabel");
                    f.sizeToFit();
                    f.setPosition(getX() + b.getX() - f.getWidth() / 2, getY() + b.getY() - b.getHeight() * 2);
                    if (f.getX() + f.getWidth() > Director.screenSize.width) {
                        f.setX(Director.screenSize.width - f.getWidth());
                    }
                    gameScene.flashView(f);
                }
                comboLevel++;
                if (comboLevel > 5) {
                    comboLevel = 5;
                }
                gameScene.updateScore(getScore());
                int bubblesPopped = popper.getNumberOfBubbles();
                // Clamped so a pop larger than the remaining count never leaves a negative total
                // on the HUD.
                bubblesLeft -= bubblesPopped;
                if (bubblesLeft <= 0) {
                    bubblesLeft = 0;
                }
                gameScene.updateBubbles(getBubblesLeft());
                
                if (isAction()) {
                    /**
                     * If the player pops enough bubbles at once with a normal pop, a special bubble takes the
                     * popped bubble's spot. Fewer bubbles are needed when more colors are in play.
                     */
                    int bubblesToGetPowerBubble = BUBBLES_NEEDED_FOR_POWERUP;
                    // Gives a threshold of 8 with four colors, 7 with five and 6 with six.
                    if (numberOfColors == 5) {
                        bubblesToGetPowerBubble -= 1;
                    } else if (numberOfColors == 6) {
                        bubblesToGetPowerBubble -= 2;
                    }
                    // Only a normal pop earns a power-up, so special pops never chain into new
                    // special bubbles.
                    if (bubblesPopped >= bubblesToGetPowerBubble && strategy == 0) {
                        // The new special bubble fills the tapped bubble's cell before the shift
                        // below, so it falls with the rest of its column; note the argument order
                        // is row then column.
                        Bubble bubble = Bubble.spawnSpecialBubble(b.getRow(), b.getColumn(), getSmallerBubbles(), bubblesAtlasGroup);
                        bubblesGrid[b.getColumn()][b.getRow()] = bubble;
                        Sound.getSoundNamed("powerup_appear.ogg").play();
                    }
                }
        
                // The shift starts ANIMATION_OVERLAP_TIME before the pop animation ends, and the
                // value returned is when the board will have settled.
                float longestWaitTime = shiftBubblesDown(popWaitTime - ANIMATION_OVERLAP_TIME);
                
                if (bubblesLeft <= 0) {
                    // A timed board passes once its count is used up, after the refill's wait; an
                    // untimed board is instead judged by afterMovesCheck inside the shift.
                    if (isTimed()) {
                        passedLevel(longestWaitTime);
                    }
                }
                // Statistics take the same points and bubble count that were added to the board.
                Statistics.addPoints(popPoints);
                Statistics.addBubbles(bubblesPopped);
            } else {
                resetCombo();
            }
        }
    }
    
    public void resetCombo() {
        comboLevel = 1;
    }
    
    /**
     * Shift any bubbles down if the space below them has opened up.
     */
    private float shiftBubblesDown(float delay) {
        float longestWaitTime = 0;
        
        // Holds, per column, the lowest row a bubble fell into during this shift, or -1 if nothing
        // fell; the tumble and spawn steps read it to time their animations.
        Vector<Integer> bottommostNulls = new Vector<Integer>();        // x -> bottommost null in that column
        for (int i = 0; i < bubblesGrid.length; i++) {
            bottommostNulls.add(new Integer(-1));
        }
        
        /* 
         * Reset each bubble's pop state before moving anything.
         */
        for (int x = 0; x < bubblesGrid.length; x++) {
            for (int y = 0; y < bubblesGrid[0].length; y++) {
                if (bubblesGrid[x][y] != null) {
                    bubblesGrid[x][y].resetForNewPop();
                }
            }
        }
    
    /**
     * Shift all bubbles down until the only nulls in each column are at the top.
     */
    for (int x = 0; x < bubblesGrid.length; x++) {
        // Columns are scanned bottom-up, so the bubbles below are already settled and the empty
        // cells under each bubble are contiguous.
        int bottommostNull = -1;
        for (int y = bubblesGrid[0].length - 1; y >= 0; y--) {
            Bubble b = bubblesGrid[x][y];
            if (b != null) {
                int row = y + 1;
                // Walks down through empty cells and then steps back one to the last empty cell.
                // With a bubble at row 1, nulls at rows 2 and 3 and a bubble at row 4, the walk
                // stops at 4 and the bubble moves to row 3.
                while (row < bubblesGrid[0].length && bubblesGrid[x][row] == null) {
                        row++;
                }
                row--;
                if (row != y) {
                    // The first bubble to move in a column has the deepest destination, since the
                    // scan runs upward, so that row is what the column records.
                    if (bottommostNull < row) {
                        bottommostNull = row;
                        bottommostNulls.set(x, new Integer (bottommostNull));
                    }
                    bubblesGrid[x][y] = null;
                    bubblesGrid[x][row] = b;
                    b.setRow(row);
                    // Both animateDown arguments count rows up from the bottom row; with 10 rows,
                    // destination row 7 is passed as 2.
                    float waitTime = b.animateDown(bubblesGrid[0].length - 1 - row, bubblesGrid[0].length - 1 - bottommostNull, delay);
                    if (waitTime > longestWaitTime) {
                        longestWaitTime = waitTime;
                    }
                }
            }                    
        }
    }
    float returnVal;
    // Timed boards refill the holes, and action boards first let bubbles tumble diagonally;
    // untimed boards keep their holes and slide whole columns right instead.
    if (isTimed()) {
        if (isAction()) {
            // Tumbling starts one overlap before the falls finish.
            longestWaitTime -= ANIMATION_OVERLAP_TIME;
            if (longestWaitTime < 0) {
                longestWaitTime = 0;
            }
            float tumbleDownDelay = tumbleBubbles(delay + longestWaitTime, bottommostNulls);
            // When anything tumbled, new bubbles wait for the falls and the tumbles as well; when
            // nothing tumbled, they keep the original delay.
            if (tumbleDownDelay > 0) {
                delay = delay + tumbleDownDelay + longestWaitTime;
            }
        }
        returnVal = spawnNewBubbles(delay, bottommostNulls);
    } else {
        returnVal = collapseColumns(longestWaitTime + delay);
    }
    
    return returnVal;
    }
    
    /**
     * Moves bubbles diagonally down into empty spots below them, starting from the bottom right of the board.
     * Returns the extra wait time needed for the tumbling animations.
     */
    private float tumbleBubbles(float delay, Vector<Integer> bottommostNulls) {
        // Scans bottom-up and right to left, filling each empty cell from a bubble diagonally
        // above it. yPosition keeps the row of the first tumble in this call and is passed to
        // every tumbleDown.
        float returnVal = 0;
        float longestWaitTime = 0;
        int yPosition = -1;
        
        for (int y = bubblesGrid[0].length - 1; y >= 1; y--) {      // Start at the bottom of the board and go up. 0 doesn't need to be looked at
            for (int x = bubblesGrid.length - 1; x >= 0; x--) {         // Start at the rightmost column and work our way left.
                if (bubblesGrid[x][y] == null) {
                    Bubble b = findBubbleToTumbleIntoSpot(x, y); 
                    if (b != null) {
                        int origColumn = b.getColumn();
                        int origRow = b.getRow();
                        // The whole move happens in the grid and the bubble's own row and column
                        // at once, so later cells in the scan see it already moved.
                        bubblesGrid[origColumn][origRow] = null;
                        bubblesGrid[x][y] = b;
                        b.setColumn(x);
                        b.setRow(y);
                        if (yPosition == -1) {
                            yPosition = y;
                        }
                        float tumbleTime = b.tumbleDown(yPosition, delay, origColumn, origRow);
                        if (tumbleTime > longestWaitTime) {
                            longestWaitTime = tumbleTime;
                        }
                    }
                } 
            }
        }
        
        // When something tumbled, each column's entry becomes the lowest empty row left in it; a
        // column with no empty cell keeps its old entry. The returned wait is trimmed by one
        // overlap and floored at 0.
        if (longestWaitTime != 0) {
            // Update bottommostNulls with the nulls left after tumbling.
            for (int x = 0; x < bubblesGrid.length; x++) {
                for (int y = bubblesGrid[0].length - 1; y >= 0; y--) {
                    if (bubblesGrid[x][y] == null) {
                        bottommostNulls.set(x, new Integer(y));
                        break;
                    }
                }
            }
            
            longestWaitTime -= ANIMATION_OVERLAP_TIME;
            if (longestWaitTime < 0) {
                longestWaitTime = 0;
            }
            returnVal = longestWaitTime;
        }
        return returnVal;
    }

    /**
     * Looks diagonally up and to the left first, then up and to the right, for the nearest bubble and returns
     * the topmost bubble of the stack it belongs to, or null if there is none.
     */
    private Bubble findBubbleToTumbleIntoSpot(int x, int y) {
        // The up-left diagonal is searched first, from the cell just above and left, skipping
        // empty cells; the up-right diagonal is tried only when up-left runs off the board without
        // finding a bubble.
        int row = y - 1;
        int col = x - 1;
        
        while (col >= 0 && row >= 0) {
            if (bubblesGrid[col][row] == null) {
                row--;
                col--;
            } else {
                // Returns the top of the contiguous stack above the bubble found, so the source
                // column loses its top bubble and no hole opens below. For target (3,5), if (2,4)
                // is empty and (1,3) and (1,2) hold bubbles with (1,1) empty, the bubble at (1,2)
                // moves.
                while (row > 0 && bubblesGrid[col][row - 1] != null) {        // Move up to the top of the stack.
                    row--;
                }
                return bubblesGrid[col][row];
            }
        }

        row = y - 1;
        col = x + 1;
        
        while (col < bubblesGrid.length && row >= 0) {        // Otherwise try the top right spot.
            if (bubblesGrid[col][row] == null) {
                row--;
                col++;
            } else {
                while (row > 0 && bubblesGrid[col][row - 1] != null) {        // Move up to the top of the stack.
                    row--;
                }
                return bubblesGrid[col][row];
            }
        }
        
        return null;
    }
    
    /**
     * Fills every empty spot with a new random bubble that falls in from above the board.
     */
    private float spawnNewBubbles(float delay, Vector<Integer> bottommostNulls) {
        // Fills every empty cell with a random bubble, scanning each column bottom-up, and returns
        // the time until the last one lands. It also runs afterMovesCheck for the refilled board.
        float longestWaitTime = 0;
        
        for (int x = 0; x < bubblesGrid.length; x++) {
            int bottommostNull = bottommostNulls.elementAt(x).intValue();
            int aboveScreenTilesOffset = 0;         // Stacks the new bubbles of this column above the board.
            for (int y = bubblesGrid[0].length - 1; y >= 0; y--) {
                if (bubblesGrid[x][y] == null) {
                    // The column's entry is pushed down to the lowest empty cell seen, so a column
                    // that only had tumbles still gets a proper fall distance.
                    if (bottommostNull < y) {
                        bottommostNull = y;
                    }

                    // Colors are drawn from 0 up to numberOfColors minus 1, so a color added at a
                    // level change appears in refills too.
                    Bubble bubble = new Bubble(bubblesGrid[0].length - 1 - (bottommostNull - y), 
                            x, 
                            ABPApp.rand.nextInt(getNumberOfColors()), 
                            getSmallerBubbles(),
                            bubblesAtlasGroup);
                    bubble.updatePosition();
                    bubble.setColorblind(colorblindEnabled, bubblesAtlasGroup);
                    // Overrides the y position so the new bubbles of a column stack upward above
                    // the board: the first at -getY() in board coordinates and each further one a
                    // bubble height higher.
                    bubble.setY(-aboveScreenTilesOffset * bubble.getHeight() - getY());
                    aboveScreenTilesOffset++;
                    // The row is set to the target row only after construction, so the grid and
                    // animateDown agree on where the bubble lands.
                    bubble.setRow(y);
                    float waitTime = bubble.animateDown(bubblesGrid[0].length - 1 - y, bubblesGrid[0].length - 1 - bottommostNull, delay);       // y is the row where it ends up.
                    if (waitTime > longestWaitTime) {
                        longestWaitTime = waitTime;
                    }
                    bubblesGrid[x][y] = bubble;
                }
            }
        }
        
        // Checks for moves on the refilled grid; the check uses grid contents, which are already
        // final while the animations still run.
        afterMovesCheck(longestWaitTime + delay);
        
        return longestWaitTime + delay;
    }
    
    /**
     * Slides columns to the right to fill in columns that have become empty. This method is called if this is not
     * a timed game.
     */
    private float collapseColumns(float delay) {
        // Scans columns right to left, counting empty columns, and moves each bubble right by the
        // number of empty columns to its right. With five columns where 4 and 2 are empty, column
        // 3 moves to 4, and columns 1 and 0 move to 3 and 2.
        float longestTime = 0;
        int nullColumns = 0;
        int rightmostNull = -1;
        for (int x = bubblesGrid.length - 1; x >= 0; x--) {
            boolean allNulls = true;
            for (int y = 0; y < bubblesGrid[0].length; y++) {
                Bubble bubble = bubblesGrid[x][y];
                if (bubble != null) {
                    allNulls = false;
                    if (nullColumns != 0) {
                        int newCol = x + nullColumns;
                        bubblesGrid[x][y] = null;
                        bubblesGrid[newCol][y] = bubble;
                        bubble.setColumn(newCol);
                        float waitForRemain = bubble.animateRight(bubblesGrid.length - 1 - newCol, bubblesGrid.length - 1 - rightmostNull, delay);
                        if (waitForRemain > longestTime) {
                            longestTime = waitForRemain;
                        }
                    }
                } 
            }
            // A column counts as empty only after its own scan, so it never shifts itself.
            // rightmostNull keeps the first empty column found, which is passed to every
            // animateRight as a distance from the right edge.
            if (allNulls) {
                nullColumns++;
                if (rightmostNull == -1) {
                    rightmostNull = x;
                }
            }
        }
        afterMovesCheck(longestTime + delay);
        
        return longestTime + delay;
    }
    
    /**
     * Ends the level once no moves are left, passing it or failing it.
     */
    private void afterMovesCheck(float delay) {
        // On an untimed board with no bubbles left the level passes; every other stuck board fails
        // with outOfMoves true after the settle delay.
        if (!popper.checkForMoves(bubblesGrid)) {
            // If it's not timed and they are out of bubbles, they pass the level.
            if (!isTimed() && bubblesLeft <= 0) {
                passedLevel(delay);
            } else {
                failedLevel(true, delay);
            }
        }
    }
    
    /**
     * Marks the level as over and, once the current animations are over, calls doCompleteLevel.
     * @param delay Time to wait before completing the level.
     */
    private void passedLevel(final float delay) {
        // levelOver makes this run once per level; pausing stops the timer, and interaction stays
        // off until levelStartAnimationFinished.
        if (!levelOver) {
            logLevelComplete();
            levelOver = true;
            Statistics.addLevel();
            gameScene.setInteractionEnabled(false);
            pauseGame();
            addAction(new SequenceAction(
                    new WaitAction(delay),
                    new CallFunctionAction(new Runnable() {
                        public void run() {
                            doCompleteLevel();
                        } })));
        }
    }
    
    /**
     * Starts the level end animation and slides all the bubbles off the screen.
     */
    protected void doCompleteLevel() {
        // Stops the point-count sound before the level end animation starts.
        Sound.getSoundNamed("points_countz.ogg").stop();

        gameScene.animateLevelEnd();
        
        for (int x = 0; x < bubblesGrid.length; x++) {
            // nextFloat is in [0, 1), so each column waits up to a third of a second before it
            // drops.
            float waitTillAppear = ABPApp.rand.nextFloat() / 3;     // Put a slight delay so that not all bubbles are moving in unison, but rather they pop off randomly.
            for (int y = 0; y < bubblesGrid[0].length; y++) {
                Bubble b = bubblesGrid[x][y];
                if (b != null) {
                    b.animateDownOffScreen(bubblesGrid[0].length - 1 - y, 0, waitTillAppear);
                }
            }
        }
        
        // Timed boards also get the scene's yellow time fill.
        if (isTimed()) {
            gameScene.yellowTimeFill();       
        }
    }
    
    public void levelEndAnimationFinished(boolean animateLevelStart) {
        // Demo builds show an interstitial between levels and hide the banner while it runs;
        // comingBackFromAd stays true until the interstitial's callback starts the next level.
        if (ABPApp.getABPApp().isDemo()) {
            gameScene.comingBackFromAd = true;
            gameScene.makeAdDisappear();
            ABPApp.getABPApp().showBetweenHandsInterstitial(new Runnable() {
                public void run() {
                    gameScene.comingBackFromAd = false;
                    beginLevelStartAnimation(animateLevelStart);
                    gameScene.makeAdVisible();
                }
            });;
        } else {
            beginLevelStartAnimation(animateLevelStart);
        }
    }
    
    private void beginLevelStartAnimation(boolean animateLevelStart) {

        // Clearing levelOver and raising the level come before the refill, so fillInGrid and the
        // HUD see the new level.
        levelOver = false;
        level++;
        logLevelStart();
        // Raises colors at levels 4, 8 and so on (levels 5, 9 to the player): an easy game plays
        // four colors for levels 1 to 4, five for 5 to 8 and six from 9 on.
        if (level % 4 == 0) {              // level starts counting at 0, but a new color introduced on level 4 (I mean 5).
            numberOfColors++;
            if (numberOfColors > MAX_COLORS) {
                numberOfColors = MAX_COLORS;
            }
        }

        // Clear the board before filling the grid again.
        for (int x = 0; x < bubblesGrid.length; x++) {
            for (int y = 0; y < bubblesGrid[0].length; y++) {
                Bubble b = bubblesGrid[x][y];
                if (b != null) {      
                    // Each bubble is detached and its cell cleared, and the group is then emptied
                    // too, so fillInGrid starts from an all-null grid and an empty group.
                    b.removeFromParent();
                    bubblesGrid[x][y] = null;
                }
            }
        }
        bubblesAtlasGroup.removeAllChildren();
        
        GridPopulator.fillInGrid(this, bubblesGrid, bubblesAtlasGroup);
        
        updateAllBubblesPositions();
        // Keeps the cached size, since it is already set and findWidthAndHeight only fills it
        // while zero.
        findWidthAndHeight();
        
        gameScene.updateScore(getScore());
        gameScene.updateBubbles(getBubblesLeft());
        gameScene.updateLevel(getHumanReadableLevel());
        if (isTimed()) {
            gameScene.updateTime(getTimePercentDone());
        }
        
        // With the animation, bubbles are lifted a scene height and dropped with random per-column
        // delays; without it, play resumes at once through levelStartAnimationFinished.
        if (animateLevelStart) {
            gameScene.animateLevelStart(false);
            
            for (int x = 0; x < bubblesGrid.length; x++) {
                float waitTillAppear = ABPApp.rand.nextFloat() / 3;     // Put a slight delay so that not all new bubbles are dancing in unison, but rather they spawn randomly.
                for (int y = 0; y < bubblesGrid[0].length; y++) {
                    Bubble b = bubblesGrid[x][y];
                    if (b != null) {
                        b.setPosition(b.getX(), b.getY() - gameScene.getHeight());
                        b.animateDown(bubblesGrid[0].length - 1 - y, 0, waitTillAppear);       // y is the row where it ends up, waitTillAppear is how long it waits before falling.
                    } 
                }
            }
        } else {
            levelStartAnimationFinished();
        }
    }
    
    /**
     * Called by the animation of a level starting.  Now the bubbles are in place.
     */
    public void levelStartAnimationFinished() {
        // Re-enables play and resumes the timer, records this board as the current game, drops any
        // finished mini game, and saves, so every level start writes a save with no mini game in
        // it.
        gameScene.setInteractionEnabled(true);
        resumeGame();
        
        ABPApp.setGame(this);
        setMiniGame(null);
        ABPApp.saveGame();
    }

    /**
     * Stores the mini game that setGameScene and saveState check.
     */
    public void setMiniGame(MiniGame game) {
        miniGame = game;
    }
    /**
     * Ends the game: shows the out of moves or out of time text, drops the bubbles off the screen and then
     * offers to post the final score.
     */
    private void failedLevel(final boolean outOfMoves, final float delay) {
        // gameOver makes this run once, which stops popBubble and the play-time statistic. Input
        // is shut off on the HUD, the board and the scene until the score prompt.
        if (!gameOver) {
            logGameComplete();
            Sound.getSoundNamed("failz.ogg").play();
            gameOver = true;
            gameScene.setHUDInteractionDisabled();
            setInteractionEnabled(false);
            gameScene.setInteractionEnabled(false);
            addAction(new SequenceAction(
                    new WaitAction(delay),
                    new CallFunctionAction(new Runnable() {
                        public void run() {
                        
                        // Marks the small-screen branch, which adds and centers the text itself,
                        // so the shared placement below is skipped.
                        boolean addedText = false;              // If this is needed, the text is added to the scene already.
                        View out;
                        // English uses a prebuilt image; other languages use a label in the large
                        // font that wraps to the board's width when too wide.
                        if (outOfMoves) {
                            if (ABPApp.getABPApp().isEnglish) {
                                out = new Sprite("text_outofmoves.ctx");
                            } else {
                                out = new Label(Strings.getString("OUT_MOVES_NE_STR"));
                                ((Label)out).setFont(ConcreteFont.getFont("sad_big_font"));
                                out.sizeToFit();
                                if (out.getWidth() > widthOfBoard) {
                                    // On 320 by 240 screens, an overwide label wraps to the full
                                    // screen width, is centered on its anchor and drawn at 0.8
                                    // scale.
                                    if (Director.screenSize.width == 320 && Director.screenSize.height == 240) {
                                        out.setWidth(Director.screenSize.width);
                                        ((Label)out).setWraps(true);
                                        ((Label)out).setAlignment(34);
                                        out.setAnchorPoint(.5f, .5f);
                                        out.setScale(.8f);
                                        addedText = true;
                                        addChild(out);
                                        out.setPosition(widthOfBoard / 2, heightOfBoard / 2);
                                        sendChildToBack(out);
                                    } else {
                                        out.setWidth(widthOfBoard);
                                        ((Label)out).setWraps(true);
                                        ((Label)out).setAlignment(34);
                                    }
                                } 
                            }
                        } else {
                            if (ABPApp.getABPApp().isEnglish) {
                                out = new Sprite("text_outoftime.ctx");
                            } else {
                                out = new Label(Strings.getString("OUT_TIME_NE_STR"));
                                ((Label)out).setFont(ConcreteFont.getFont("sad_big_font"));
                                out.sizeToFit();
                                if (out.getWidth() > widthOfBoard) {        // If it doesn't fit on one line.
                                    if (Director.screenSize.width == 320 && Director.screenSize.height == 240) {
                                        out.setWidth(Director.screenSize.width);
                                        ((Label)out).setWraps(true);
                                        ((Label)out).setAlignment(34);
                                        out.setAnchorPoint(.5f, .5f);
                                        out.setScale(.8f);
                                        addedText = true;
                                        addChild(out);
                                        out.setPosition(widthOfBoard / 2, heightOfBoard / 2);
                                        sendChildToBack(out);
                                    } else {
                                        out.setWidth(widthOfBoard);
                                        ((Label)out).setWraps(true);
                                        ((Label)out).setAlignment(34);
                                    }
                                } 
                            }
                        }
                        
                        if (!addedText) {
                            addChild(out);
                            // Centered on the board by offsetting half its size, and sent behind
                            // the bubbles so they fall across it.
                            out.setPosition(widthOfBoard / 2 - out.getWidth() / 2, heightOfBoard / 2 - out.getHeight() / 2);
                            sendChildToBack(out);
                        }
                        
                        float longestTime = 0;
                        for (int x = 0; x < bubblesGrid.length; x++) {
                            float waitTillAppear = ABPApp.rand.nextFloat() / 3;     // Put a slight delay so that not all bubbles are moving in unison, but rather they pop off randomly.
                            for (int y = 0; y < bubblesGrid[0].length; y++) {
                                Bubble b = bubblesGrid[x][y];
                                if (b != null) {
                                    // A zero delay, as when time runs out, cancels the bubbles'
                                    // running animations so they drop off at once.
                                    if (delay == 0) {
                                        b.cancelAllActions();
                                    }
                                    float time = b.animateDownOffScreen(bubblesGrid[0].length - 1 - y, 0, waitTillAppear);
                                    if (time > longestTime) {
                                        longestTime = time;
                                    }
                                }
                            }
                        }
                        // The score prompt appears two seconds after the slowest bubble has left.
                        addAction(new SequenceAction(
                                new WaitAction(2 + longestTime), 
                                new CallFunctionAction(new Runnable() {
                                    public void run() {
                                        gameScene.setInteractionEnabled(true);
                                        // PromptView.prompt returns the chosen button: 0 starts
                                        // the name and posting flow, and anything else leaves the
                                        // game scene.
                                        int response = PromptView.prompt(Strings.getString("FINAL_SCORE_STR") + score + (ABPApp.getABPApp().language.equals("chinese") ? "\u3002\n" : ".\n") + Strings.getString("POST_TO_LEADERBOARDS_STR"), 1);
                                        if (response == 0) {
                                            getUserName();
                                        } else {
                                            gameScene.leaveGameScene(true);
                                        }
                                    } })));
                        }
                    })));
        }
    }
    
    public void beginGame(final boolean resuming) {
        // A resumed board skips the drop animation. The bubble tutorial comes first, the timer
        // tutorial only on a timed board once the bubble tutorial has been seen, and otherwise
        // play resumes at once.
        if (resuming) {
            if (!Preferences.getSharedPreferences().getBoolean("shownBubbleTut")) {
                startBubblesTut();
            } else if (!Preferences.getSharedPreferences().getBoolean("shownTimerTut") && isTimed()) {
                startTimerTut();
            } else {
                resumeGame();
                setInteractionEnabled(true);
            }
        } else {
            gameScene.animateLevelStart(true);
            gameScene.setInteractionEnabled(false);
            
            // Tracks each bubble's fall time plus its column delay, so the tutorials or play begin
            // only after the last bubble lands.
            float waitLongest = 0;
            for (int x = 0; x < bubblesGrid.length; x++) {
                float waitTillAppear = ABPApp.rand.nextFloat() / 3;     // Put a slight delay so that not all new bubbles are dancing in unison, but rather they spawn randomly.
                for (int y = 0; y < bubblesGrid[0].length; y++) {
                    Bubble b = bubblesGrid[x][y];
                    if (b != null) {
                        float waitTime = b.animateDown(bubblesGrid[0].length - 1 - y, 0, waitTillAppear);       // y is the row where it ends up, waitTillAppear is how long it waits before falling.
                        if (waitTime + waitTillAppear > waitLongest) {
                            waitLongest = waitTime + waitTillAppear;
                        }
                    }
                }
            }
            
            // The same tutorial order as the resuming branch, run after the drop.
            addAction(new SequenceAction(new WaitAction(waitLongest), new CallFunctionAction(new Runnable() {                
                public void run() {
                    if (!Preferences.getSharedPreferences().getBoolean("shownBubbleTut")) {
                        startBubblesTut();
                    } else if (!Preferences.getSharedPreferences().getBoolean("shownTimerTut") && isTimed()) {
                        startTimerTut();
                    } else {
                        resumeGame();
                        gameScene.setInteractionEnabled(true);
                    }
                }
            })));
        }
    }
    
    /**
     * Clearing the flag restarts the timer in updateTimer.
     */
    public void resumeGame() {
        paused = false;
    }
    
    /**
     * Stops the timer and the play-time statistic in updateTimer.
     */
    public void pauseGame() {
        paused = true;
    }
    
    public void miniGameFinished() {}
    
    @Override
    public boolean touchUp(TouchEvent.Touch touch, TouchEvent event) {
        // Touches are offered to each bubble until one takes it; a touch that no bubble takes
        // resets the combo, so tapping empty space breaks a chain.
        for (int x = 0; x < bubblesGrid.length; x++) {
            for (int y = 0; y < bubblesGrid[0].length; y++) {
                Bubble b = bubblesGrid[x][y];
                if (b != null) {
                    if (b.touchUp(touch, event)) {
                        return true;
                    }
                }
            }
        }
        
        resetCombo();
        return false;
    }

/*******************************************************************************************************
 *                                                                                                     *
 *                              END OF GAME FUNCTIONALITY                                              *
 *                                                                                                     *
 *******************************************************************************************************/
  
/*******************************************************************************************************
 *                                                                                                     *
 *                              	GETTERS AND SETTERS                                          *
 *                                                                                                     *
 *******************************************************************************************************/
    
    public abstract byte getGameType();
    
    /** 
     * Returns the maximum amount of time a level can run before failing the level. Implemented by the
     * actual GameBoard.
     */
    public abstract float getMaxTimeForLevel();
    
    public int getNumberOfColors() {
        return numberOfColors;
    }
    
    /**
     * Returns the level the user really cares to see. (Not zero-based indexed).
     */
    public int getHumanReadableLevel() {
        // Converts the zero-based level, so level 0 shows as 1.
        return level + 1;
    }
    
    public long getScore() {
        return score;
    }
    
    /**
     * Counted in the statistics too, unlike the tally setters below.
     */
    public void addScore(int extraPoints) {
        score += extraPoints;
        Statistics.addPoints(extraPoints);
    }
    
    /**
     * Minutes, then seconds padded to two digits: 75.4 gives 1 and 15, "1:15", and 9.9 gives
     * "0:09". Untimed boards show an empty string.
     */
    public String getTimerString() {
        String ans;
        if (isTimed()) {
            if (timerValue <= 0) {
                ans = "0:00";
            } else {
                int mins = (int)(timerValue / 60);
                int secs = (int)(timerValue % 60);
                String minutes = Integer.toString(mins);
                String seconds = ((secs < 10) ? "0" : "") + Integer.toString(secs);
                ans = minutes + ":" + seconds;
            }
        } else {
            ans = "";
        }
        return ans;
    }
    
    public float getTimePercentDone() {
        float ans = 0;
        if (isTimed()) {
            // Fraction of the level's time used: with a maximum of 120 and 30 seconds left, (120 -
            // 30) / 120 = 0.75. It is clamped to 0..1 because the timer can go below 0 or start
            // above the maximum, and it is always 0 when untimed.
            ans = (getMaxTimeForLevel() - timerValue) / getMaxTimeForLevel();
            if (ans > 1) {
                ans = 1;
            } if (ans < 0) {
                ans = 0;
            }
        }
        
        return ans;
    }
    
    public abstract boolean isTimed();
    
    public abstract boolean isAction();
    
    public int getBubblesLeft() {
        return bubblesLeft;
    }
    
    /**
     * Checks to see what difficulty the user is playing on.
     * @return True if not easy, false if easy.
     */
    public boolean getSmallerBubbles() {
        // Medium and hard boards both use the smaller bubbles.
        return (difficulty != EASY_DIFF);
    }
    
    public int getCombo() {
        return comboLevel;
    }
    
    public boolean isGameOver() {
        return gameOver;
    }
    
    public boolean isLevelOver() {
        return levelOver;
    }
    
    public byte getDifficulty() {
        return difficulty;
    }
    
    public boolean isPaused() {
        return paused;
    }
    
    public void findWidthAndHeight() {
        // Fills the size only while it is unset, from the first non-null bubble's unscaled size
        // times the grid size; 32-pixel bubbles in 10 columns give 320. If every cell is empty it
        // stays 0 and the next call tries again.
        if (widthOfBoard <= 0 || heightOfBoard <= 0) {
            for (int x = 0; x < bubblesGrid.length; x++) {
                for (int y = 0; y < bubblesGrid[0].length; y++) {
                    Bubble bub = bubblesGrid[x][y];
                    if (bub != null) {
                        widthOfBoard = bub.getUnscaledWidth() * bubblesGrid.length;
                        heightOfBoard = bub.getUnscaledHeight() * bubblesGrid[0].length;
                        break;
                    }
                }
                if (widthOfBoard > 0 && heightOfBoard > 0) {
                    break;
                }                
            }
        } 
    }
    
    public int widthOfBoard() {
        return widthOfBoard;
    }
    
    public int heightOfBoard() {
        return heightOfBoard;
    }
    
    public void updateTimeForTally(long currentScore, float newTimerValue) {
        // Replaces the score instead of adding to it and skips the statistics, so a running tally
        // can count up to a total already recorded.
        score = currentScore;
        timerValue = newTimerValue;
        
        gameScene.updateScore(score);
        gameScene.updateTime(getTimePercentDone());
    }
    
    public void updateScoreForTally(long currentScore) {
        // Like updateTimeForTally, but without touching the timer.
        score = currentScore;
        
        gameScene.updateScore(score);
    }
    
    /**
     * Hands the scene's own action back so subclasses can sequence it.
     */
    protected SequenceAction getDarkenAndShowLevelCompleteAction() {
        return gameScene.getDarkenAndShowLevelCompleteAction();
    }
    
    protected void removeLevelComplete() {
        gameScene.removeLevelComplete();
    }
    
/*******************************************************************************************************
 *                                                                                                     *
 *                              	SAVING AND LOADING                                           *
 *                                                                                                     *
 *******************************************************************************************************/
    
    public void initWithStateLoader(OrderedStateLoader loader) throws StateSaverException {
        // Reads must follow saveState's write order exactly, field for field, or every later value
        // is misread.
        difficulty = loader.readByte();
        level = loader.readByte();
        score = loader.readLong();
        // The timer is stored as text, so it is parsed back into a float.
        timerValue = Float.parseFloat(loader.readString());
        numberOfColors = loader.readByte();

        bubblesLeft = loader.readInt();
        levelOver = loader.readBoolean();
        comboLevel = loader.readInt();
        shownMiniGame0 = loader.readBoolean();
        shownMiniGame1 = loader.readBoolean();
        shownMiniGame2 = loader.readBoolean();
        shownMiniGame3 = loader.readBoolean();
        lastMiniGame = loader.readInt();
        lastMiniGameScore = loader.readLong();
        
        // Columns then rows, the same order saveState writes them and the constructor builds them.
        int[] dimensions = new int[] {loader.readInt(), loader.readInt()};
        bubblesGrid = (Bubble[][]) Array.newInstance(Bubble.class, dimensions);
        
        // Rebuilt from scratch because sprite groups are not saved; loaded bubbles are added to it
        // one by one below.
        bubblesAtlasGroup = new BubbleSpriteGroup("bubbles_atlas.atlas");
        addChild(bubblesAtlasGroup);
        
        colorblindEnabled = Preferences.getSharedPreferences().getBoolean("bpcolorblind");
        
        for (int x = 0; x < bubblesGrid.length; x++) {
            for (int y = 0; y < bubblesGrid[0].length; y++) {
                // Cells come in the same column-major order as saved. A filled cell carries a type
                // byte and then the object, and prepareForLoad uses the byte to pick the bubble
                // class before its fields are read.
                boolean gridvalNotNull = loader.readBoolean();
                
                if (gridvalNotNull) {
                    byte gridtype = loader.readByte();
                    boolean objectSaved = loader.readObjectNotNull();
                    
                    if (objectSaved) {
                        Bubble b = Bubble.prepareForLoad(gridtype);
                        b.initWithStateLoader(loader);
                        bubblesAtlasGroup.addChild(b);
                        // Image names and the colorblind state are set only after the fields load,
                        // because they depend on the loaded color and type.
                        b.postLoadSetImageName();
                        b.setColorblind(colorblindEnabled, bubblesAtlasGroup);
                        bubblesGrid[x][y] = b;
                    }      
                } 
            }                           
        }
        // The mini game follows the grid with the same flag, type and object pattern.
        boolean savedMiniGame = loader.readBoolean();
        if (savedMiniGame) {
            byte miniGameType = loader.readByte();
            boolean miniGameSaved = loader.readObjectNotNull();
            if (miniGameSaved) {
                miniGame = MiniGame.prepareForLoad(miniGameType);
                miniGame.initWithStateLoader(loader);
            }
        }
    }
    
    public void setGameScene(GameScene aGameScene) {
        // Passing null only detaches the scene; everything below needs a scene.
        gameScene = aGameScene;
        
        if (gameScene != null) {
            visible = true;
            // A board saved between levels finishes the change here: a finished mini game adds its
            // points and starts the next level, an unfinished one is handed back to the scene, and
            // with no mini game the next level starts without animation.
            if (levelOver) {
                if (miniGame != null) {
                    if (miniGame.isGameOver()) {
                        addScore(miniGame.getPoints());
                        gameScene.updateScore(getScore());
                        levelEndAnimationFinished(false);
                    } else {
                        gameScene.setMiniGameFromLoaded(miniGame);
                    }
                } else {
                    levelEndAnimationFinished(false);
                }
            }
            // Size, positions and popper are rebuilt here because initWithStateLoader does not
            // restore them.
            findWidthAndHeight();
            setupNode();
            bringChildToFront(bubblesAtlasGroup);
            
            popper = new BubblePopper();
            // updateTimer warns only on the tick that crosses 20 seconds, so a board loaded
            // already at or below 20 is warned here.
            if (isTimed() && timerValue <= 20) {
                gameScene.timerWarning();
            }
        }
    
    }
    
    public void saveState(OrderedStateSaver saver) {
        // Order is fixed by initWithStateLoader, so any field added or moved here must change
        // there in the same place.
        saver.write(difficulty);
        saver.write(level);
        saver.write(score);
        saver.write(Float.toString(timerValue));
        saver.write(numberOfColors);
        saver.write(bubblesLeft);
        
        saver.write(levelOver);
        saver.write(comboLevel);
        saver.write(shownMiniGame0);
        saver.write(shownMiniGame1);
        saver.write(shownMiniGame2);
        saver.write(shownMiniGame3);
        saver.write(lastMiniGame);
        saver.write(lastMiniGameScore);
        // Grid size is written before the cells so the loader can build the array first.
        saver.write(bubblesGrid.length);
        saver.write(bubblesGrid[0].length);
        
        for (int x = 0; x < bubblesGrid.length; x++) {
            for (int y = 0; y < bubblesGrid[0].length; y++) {
                Bubble b = bubblesGrid[x][y];
                if (b != null) {
                    // Each filled cell writes a flag, the type byte the loader needs to pick the
                    // class, and then the bubble; an empty cell writes only false.
                    saver.write(true);                        // Not null
                    saver.write(b.getTypeForSaving());        
                    saver.write(b);
                } else {
                    saver.write(false);
                }     
            }
        }
        
        if (miniGame != null) {
            saver.write(true);
            saver.write(miniGame.getTypeForSaving());
            saver.write(miniGame);
        } else {
            saver.write(false);
        }

    }
    
    private void getUserName() {
        // The first score post in a run goes through getNameFromServer, which sets
        // gotNameFromServer and calls back here, so later posts go straight to the name input.
        if (!ABPApp.gotNameFromServer) {
            getNameFromServer();
        } else {
            String startingName = Preferences.getSharedPreferences().getString("savedName");
            // A missing saved name starts the input empty instead of null.
            if (startingName == null) {
                startingName = "";
            }
            String name = InputView.input(Strings.getString("PROMPT_USER_NAME_STR"), startingName, 15);
            // A cancelled or empty input leaves the game scene without posting.
            if (name != null && !name.isEmpty()) {
                Preferences.getSharedPreferences().set("savedName", name);
                submitScore();
            } else {
                gameScene.leaveGameScene(true);
            }
        }
    }
    
    private void getNameFromServer() {
        // Ensures the saved name is never null before a fetch starts.
        if (Preferences.getSharedPreferences().getString("savedName") == null) {
            Preferences.getSharedPreferences().set("savedName", "");
        }
        
        ABPApp.gotNameFromServer = true;
        // Local-only scores skip the fetch and go straight to the name input.
        if (ABPApp.getABPApp().onlyLocalScores) {
            getUserName();
        } else {
            HighScores.getInstance().fetchNameFromServer(this);
            // A response of -2 is what this code treats as the prompt having been closed by
            // nameReturned; any other response means the player gave up waiting, which leaves the
            // scene.
            if (getResponseForCancelablePrompt(Strings.getString("CONTACTING_SERVER_STR")) == -2) {
                getUserName();
            } else {
                gameScene.leaveGameScene(true);
            }
        }
    }
    
    public void nameReturned(String name, int error) {
        String theName = name;
        if (prompt != null) {
            // Even a failed fetch dismisses the prompt, so the blocked prompt returns; only a
            // successful, non-empty name is saved, cut to 15 characters.
            if (error == 0 && theName != null && !theName.isEmpty()) {
                Preferences sharedPreferences = Preferences.getSharedPreferences();
                if (theName.length() > 15) {
                    theName = theName.substring(0, 15);
                }
                sharedPreferences.set("savedName", theName);
            }
            dismissPrompt();
        }
    }
    
    private void submitScore() {
        // The table is chosen by mode and difficulty, and the entry uses the name saved in
        // preferences.
        ScoreTables table = HighScores.getInstance().get(getGameType(), difficulty);
        Score scoreToSubmit = new Score(Preferences.getSharedPreferences().getString("savedName"), score);
        if (ABPApp.getABPApp().onlyLocalScores) {
            table.putScoreOffline(scoreToSubmit, new ScoreResultListener() {
                public void resultsReturned(String listName, int place, int error) {
                    errorCode = error;
                    // Offline results are handled in this listener: 0 leaves the scene and opens
                    // the high score page at the returned place, or at -1 when no list name came
                    // back.
                    if (errorCode == 0) {
                        int finalPlace = (listName != null) ? place : -1;
                        waitForPromptToGoAway();
                        gameScene.leaveGameScene(false);
                        ABPApp.setDefaultHighScoresPage(getGameType(), difficulty, listName, finalPlace, score);
                    } else {
                        System.out.println("Found error.");
                        System.out.println("Error submitting score: " + errorCode);
                        // Code 1 offers a retry with a new name; other codes show a message, with
                        // -2, -1 and 4 mapped to their own strings and anything else shown as a
                        // raw error code.
                        if (errorCode == 1) {
                            int response = PromptView.prompt(Strings.getString("NAME_TAKEN_TRY_AGAIN_STR"), 1);
                            if (response == 0) {
                                getUserName();
                            } else {
                                gameScene.leaveGameScene(true);
                            }
                        } else {
                            String errorStr = null;
                            if (errorCode == -2) {
                                errorStr = Strings.getString("PARSE_ERROR_STR");
                            } else if (errorCode == -1) {
                                errorStr = Strings.getString("TIMEOUT_STR");
                            } else if (errorCode == 4) {
                                errorStr = Strings.getString("TOO_OLD_STR");
                            }
                            PromptView.prompt(Strings.getString("ERROR_SUBMITTING_STR") + ((errorStr == null) ? (Strings.getString("ERROR_CODE_STR") + errorCode) : errorStr), 0);
                            gameScene.leaveGameScene(true);
                        }
                    }
                }
            });
        } else {
            // The online post answers through resultsReturned on this board, which sets errorCode
            // and closes the waiting prompt.
            table.putScoreOnline(scoreToSubmit, 20.0, this);
            if (getResponseForCancelablePrompt(Strings.getString("SUBMITTING_SCORE_STR")) == -2) {
                // A zero errorCode means resultsReturned has already moved to the high score page,
                // so nothing more is done here.
                if (errorCode != 0) {
                    System.out.println("Found error.");
                    System.out.println("Error submitting score: " + errorCode);
                    if (errorCode == 1) {
                        int response = PromptView.prompt(Strings.getString("NAME_TAKEN_TRY_AGAIN_STR"), 1);
                        if (response == 0) {
                            getUserName();
                        } else {
                            gameScene.leaveGameScene(true);
                        }
                    } else {
                        String errorStr = null;
                        if (errorCode == -2) {
                            errorStr = Strings.getString("PARSE_ERROR_STR");
                        } else if (errorCode == -1) {
                            errorStr = Strings.getString("TIMEOUT_STR");
                        } else if (errorCode == 4) {
                            errorStr = Strings.getString("TOO_OLD_STR");
                        }
                        // After an online failure other than a taken name, the score is still kept
                        // offline, and its result is ignored.
                        table.putScoreOffline(scoreToSubmit, new ScoreResultListener() {
                            public void resultsReturned(String listName, int place, int error) {}
                        });
                        PromptView.prompt(Strings.getString("ERROR_SUBMITTING_STR") + ((errorStr == null) ? (Strings.getString("ERROR_CODE_STR") + errorCode) : errorStr), 0);
                        gameScene.leaveGameScene(true);
                    }
                }
            } else {
                // The player closed the waiting prompt first, so the scene is left; a late result
                // then finds prompt null and is ignored.
                gameScene.leaveGameScene(true);
            }
        }
    }
    
    /** Implements the ScoreResultListener interface. */
    public void resultsReturned(String listName, int place, int error) {
        // Acts only while the waiting prompt is up. errorCode is set here before the blocked
        // prompt returns, so submitScore sees it.
        if (prompt != null) {
            dismissPrompt();
            
            errorCode = error;
            if (errorCode == 0) {
                // A null list name sends -1 as the place to the high score page.
                int finalPlace = (listName != null) ? place : -1;
                waitForPromptToGoAway();
                gameScene.leaveGameScene(false);
                ABPApp.setDefaultHighScoresPage(getGameType(), difficulty, listName, finalPlace, score);
            }
        }
    }
    
    private void waitForPromptToGoAway() {
        // Starts the input handler thread and adds a listener that stops it once the prompt's
        // dialog has hidden.
        if (prompt != null) {
            DialogView promptDialog = prompt.getDialogView();
            if (promptDialog != null) {
                promptDialog.addListener(new DialogView.DialogListener() {

                    public void dialogDidHide(DialogView dialog, boolean animated) {
                        Director.stopRunningInputHandlerThread();
                    }

                    public void dialogDidShow(DialogView dialog, boolean animated) {}

                    public void dialogWillHide(DialogView dialog, boolean animated) {}

                    public void dialogWillShow(DialogView dialog, boolean animated) {}
                    
                });
            }
            Director.startRunningInputHandlerThead();
        }
    }
    
    private int getResponseForCancelablePrompt(String prompt) {
        // Stores the prompt in the field so the network callbacks can tell a prompt is showing and
        // dismiss it.
        this.prompt = new PromptView(prompt, 2, null);
        dialogForPrompt = new DialogView();
        Button.Listener listener = new Button.Listener() {

            public void buttonClicked(Button button) {
                // Any button ends the modal, so showModal below returns with that button selected.
                dialogForPrompt.endModal();
            }

        };
        this.prompt.addListener(listener);
        dialogForPrompt.setContentView(this.prompt);
        // Blocks until a button is pressed or dismissPrompt closes the dialog; the selected button
        // is then the response.
        dialogForPrompt.showModal();
        int response = this.prompt.getSelectedButton();
        // An answer that comes after the prompt has closed finds no prompt and is ignored.
        this.prompt = null;
        return response;
    }
    
    private void dismissPrompt() {
        // Set the result so that it will be returned normally and dismiss.
        prompt.setResponseAsDismissed();
        dialogForPrompt.escapePressed(null);
    }

/*******************************************************************************************************
 *                                                                                                     *
 *                            END OF SAVING AND LOADING                                                *
 *                                                                                                     *
 *******************************************************************************************************/

    private void startTimerTut() {
        // Marked as shown before the popup appears, so it is shown once even if the game is left
        // during it; interaction is enabled so the tap that closes the popup is received.
        Preferences.getSharedPreferences().set("shownTimerTut", true);
        gameScene.setInteractionEnabled(true);
        showTutorial(Strings.getString("TIMER_TUT_STR"), gameScene.getTimerSprite(), true);
        Analytics.logEvent("Tutorial - Timer");
    }
    
    private void startBubblesTut() {
        // Same pattern as the timer tutorial, pointing at the bubbles-left label.
        Preferences.getSharedPreferences().set("shownBubbleTut", true);
        gameScene.setInteractionEnabled(true);
        showTutorial(Strings.getString("BUBBLES_TUT_STR"), gameScene.getBubblesLeftLabel());
        Analytics.logEvent("Tutorial - Bubbles");
    }
    
    private void showTutorial(String message, View subViewToPointAt) {
        showTutorial(message, subViewToPointAt, false);
    }
    
    private void showTutorial(String message, View subViewToPointAt, boolean if240HeightThenMoveToTopOfViewOnDemo) {
        // Clearing touches first keeps a touch already in progress from closing the popup at once.
        TouchEvent.cancelAllTouches();      // If we don't do this, any other touches cause the tutorial message box to go away.
        PopupMessage box;
        // In the demo on screens 240 pixels high, the timer tutorial points at a 10-pixel-high
        // copy of the target rectangle; the change applies to the copy only.
        if (if240HeightThenMoveToTopOfViewOnDemo && ABPApp.getABPApp().isDemo() && Director.screenSize.height == 240) {
            // Make the "pointing at" view less high, for the demo on 240 pixel high screens.
            Rect pointingAt = Rect.clone(subViewToPointAt.getRect());
            pointingAt.setHeight(10);
            box = new PopupMessage(message, gameScene, pointingAt, "ui.PopupMessage", 15, null);
        } else {
        box = new PopupMessage(message, gameScene, subViewToPointAt.getRect(), "ui.PopupMessage", 15, null);
        }
        gameScene.addChild(box);
        // Registered with the scene and set to close on a tap or a trackball click.
        gameScene.setTutorial(box);
        box.setAutoDismissOnTap();
        box.setAutoDismissOnTrackballClick();     
        box.show(1);
    }
    
    public void resumeForTutorial() {
        // Called once the bubble tutorial is closed, to chain the timer tutorial on an unseen
        // timed board or else resume play.
        if (!Preferences.getSharedPreferences().getBoolean("shownTimerTut") && isTimed()) {
            startTimerTut();
        } else {
            resumeGame();
            setInteractionEnabled(true);
        }
    }
    
    public void refreshColorblindStatus() {
        // Rereads the preference and applies it to every bubble on the board, so a settings change
        // shows at once.
        colorblindEnabled = Preferences.getSharedPreferences().getBoolean("bpcolorblind");
        
        for (int x = 0; x < bubblesGrid.length; x++) {
            for (int y = 0; y < bubblesGrid[x].length; y++) {
                Bubble b = bubblesGrid[x][y];
                if (b != null) {
                    b.setColorblind(colorblindEnabled, bubblesAtlasGroup);
                }
            }
        }
    }
    
}
