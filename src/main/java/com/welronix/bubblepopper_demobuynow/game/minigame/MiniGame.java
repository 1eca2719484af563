package com.welronix.bubblepopper_demobuynow.game.minigame;

import com.welronix.bubblepopper_demobuynow.ABPApp;
import com.welronix.bubblepopper_demobuynow.game.Bubble;
import com.welronix.bubblepopper_demobuynow.scene.GameScene;
import com.welronix.system.ConcreteFont;
import com.welronix.system.layout.Layout;
import com.welronix.system.layout.LayoutDictionary;
import com.welronix.system.saving.StateSaverException;
import com.welronix.system.saving.ordered.OrderedSavable;
import com.welronix.system.saving.ordered.OrderedStateLoader;
import com.welronix.system.saving.ordered.OrderedStateSaver;
import com.welronix.ui.Node;
import com.welronix.ui.View;
import com.welronix.ui.action.CallFunctionAction;
import com.welronix.ui.action.CommonAction;
import com.welronix.ui.action.FadeToAction;
import com.welronix.ui.action.MoveAction;
import com.welronix.ui.action.ScaleAction;
import com.welronix.ui.action.SequenceAction;
import com.welronix.ui.action.WaitAction;
import com.welronix.ui.node.AtlasSprite;
import com.welronix.ui.node.AtlasSpriteGroup;
import com.welronix.ui.node.Label;
import com.welronix.ui.node.Sprite;
import com.welronix.util.Point;

import java.util.Vector;

/**
 * Base of the bonus mini games that GameScene shows between Action levels. A full-screen view over
 * the darkened board: it shows the title and lights, runs the round timer while the game takes
 * input, keeps the points and the combo, pauses and resumes, and at the end hands back to
 * GameScene.miniGameDone, which adds the points to the board and starts the next level.
 * <p>
 * Input is off until startGame and again after the end or while paused, so "running" and
 * isInteractionEnabled are the same thing; the subclasses spawn only while it is on.
 */
public abstract class MiniGame extends View implements OrderedSavable {
    /** Scratch points for the subclasses' positions and moves; set right before each use. */
    protected static Point tempPoint = new Point.Int(0, 0);
    protected static Point tempPoint2 = new Point.Int(0, 0);
    
    /** Seconds left in the round; each subclass sets its round length. */
    protected float timerValue;
    protected int points;
    /** The score and time labels; the subclass makes them, the base keeps their text current. */
    protected Label scoreLabel;
    protected Label timeLabel;
    /**
     * The bubbles' group: the subclass's constructor adds it, initWithStateLoader adds it for a loaded
     * game, and it is out of the tree while paused.
     */
    protected AtlasSpriteGroup bubblesGroup = new AtlasSpriteGroup("bubbles_atlas.atlas");
    
    /** timerWarning comes once, this many seconds before the end. */
    private static final float WARNING_TIME = 5;
    /**
     * From the end to miniGameDone: long enough for the pieces' out-animations (PoppingGame waits 2 s
     * and slides its scoreboard out over 0.25 s).
     */
    private static final float END_TIME = 2.5f;
    /** Distance between two lights. */
    private static final int LIGHT_SPACING = 40;
    
    private GameScene gameScene;
    private boolean paused;
    private boolean gameOver;
    private boolean warned;
    /**
     * Hits in a row. It does not multiply points: the subclass adds each hit's full value before
     * incrementCombo, which only flashes "xN" from the second hit on, as the board does.
     */
    private int combo;
    private AtlasSpriteGroup lights;
    /** The score and time board of the games that use addScoreboard. */
    private Sprite scoreboard;
    
    /** For loading: prepareForLoad, then initWithStateLoader, then prepareToResume. */
    protected MiniGame() {
        setInteractionEnabled(false);
    }
    
    /**
     * @param top whether a row of lights runs along the top edge
     * @param bottom whether a row of lights runs along the bottom edge
     */
    protected MiniGame(GameScene gameScene, boolean top, boolean bottom) {
        this();
        this.gameScene = gameScene;
        addLights(top, bottom);
    }
    
    /** Makes the game of a saved type (0 Popping, 1 Catching, 2 Shooting, 3 Matching), or null. */
    public static MiniGame prepareForLoad(byte type) {
        if (type == 0)
            return new PoppingGame();
        else if (type == 1)
            return new CatchingGame();
        else if (type == 2)
            return new ShootingGame();
        else if (type == 3)
            return new MatchingGame();
        System.err.println("Error loading mini game with type " + type + ".");
        return null;
    }
    
    public abstract byte getTypeForSaving();
    
    /** Shows the game; the subclass starts it with startGame when its intro is over. */
    public abstract void animateIn();
    
    /**
     * Shows the title in the middle for about 2 s, fades the lights in and slides the scoreboard
     * in, if there is one.
     * @param title an image name in English, else the text itself
     */
    protected void animateIn(String title) {
        View titleView;
        if (ABPApp.getABPApp().isEnglish) {
            titleView = new Sprite(title);
        } else {
            Label label = new Label(title);
            label.setFont(ConcreteFont.getFont("minigame_white"));
            label.sizeToFit();
            titleView = label;
        }
        titleView.setAnchorPoint(.5f, .5f);
        titleView.setPosition(getWidth() / 2, getHeight() / 2);
        titleView.setScale(0);
        addChild(titleView);
        titleView.addAction(new SequenceAction(
                new ScaleAction(.3f, titleView, 0, 1),
                new WaitAction(1.2f),
                new FadeToAction(.3f, titleView, 0),
                new CommonAction.RemoveFromParentAction(titleView)
        ));
        showLights();
        if (scoreboard != null) {
            LayoutDictionary dict = Layout.getDefaultProperties().getChildDictionary("app.game.Catch", false);
            tempPoint.set(getWidth() - dict.getInt("scoreBoardAnimate1Offset"), 0);
            tempPoint2.set(getWidth() - dict.getInt("scoreBoardAnimate2Offset"), 0);
            scoreboard.addAction(new SequenceAction(
                    new WaitAction(1.5f),
                    new MoveAction(.25f, scoreboard, tempPoint),
                    new MoveAction(.1f, scoreboard, tempPoint2)
            ));
        }
    }
    
    /** Play begins: input on (unless paused, then on resume). */
    protected void startGame() {
        if (!paused) setInteractionEnabled(true);
    }
    
    /**
     * Runs every frame, paused or not. The clock counts only while the game runs; at 0 the game
     * ends.
     */
    public void updateTimer(float dt) {
        if (gameOver || paused || !isInteractionEnabled()) return;
        timerValue = Math.max(0, timerValue - dt);
        timeLabel.setText(getTimeText());
        timeLabel.sizeToFit();
        if (!warned && timerValue <= WARNING_TIME) {
            warned = true;
            timerWarning();
        }
        if (timerValue == 0) endGame();
    }
    
    /** The time left as ":SS", e.g. 7.9 s shows ":07". */
    private String getTimeText() {
        int timeAsInt = (int) timerValue;
        return ":" + (timeAsInt < 10 ? "0" : "") + timeAsInt;
    }
    
    /** Near the end: the time turns red. */
    protected void timerWarning() {
        timeLabel.setFont(ConcreteFont.getFont("minigame_red"));
    }
    
    /** Input off, the pieces and lights go, then the scene takes the points and moves on. */
    private void endGame() {
        gameOver = true;
        setInteractionEnabled(false);
        animateOutPieces();
        if (lights != null) {
            lights.addAction(new SequenceAction(new WaitAction(2f), new FadeToAction(.25f, lights, 0)));
        }
        addAction(new SequenceAction(
                new WaitAction(END_TIME),
                new CallFunctionAction(new Runnable() {
                    public void run() {
                        if (gameScene != null) gameScene.miniGameDone();
                    }
                })
        ));
    }
    
    /** At the end: slides the scoreboard out after 2 s, if there is one. */
    protected void animateOutPieces() {
        if (scoreboard == null) return;
        tempPoint.set(getWidth(), scoreboard.getY());
        scoreboard.addAction(new SequenceAction(
                new WaitAction(2.0f),
                new MoveAction(.25f, scoreboard, tempPoint)
        ));
    }
    
    public boolean isGameOver() {
        return gameOver;
    }
    
    public int getPoints() {
        return points;
    }
    
    protected void incrementCombo() {
        combo++;
        if (combo > 1 && gameScene != null) {
            Label label = new Label("x" + combo, "ui.ComboLabel");
            label.setPosition(getWidth() / 2 - label.getWidth() / 2, getHeight() / 4);
            gameScene.flashView(label);
        }
    }
    
    protected void resetCombo() {
        combo = 0;
    }
    
    protected void updateScore() {
        scoreLabel.setText("" + points);
        scoreLabel.sizeToFit();
    }
    
    // =================== Pause ===================
    
    public boolean isPaused() {
        return paused;
    }
    
    /**
     * Pauses or resumes, except once the game is over. Pausing turns input off and takes the
     * bubbles out of the tree, which stops their actions; the scene darkens the game and shows the
     * pause text.
     */
    public void pauseOrResumeMiniGame() {
        if (gameOver) return;
        paused = !paused;
        setInteractionEnabled(!paused);
        if (paused) {
            removeChild(bubblesGroup);
            gameScene.pauseForMiniGame();
        } else {
            addChild(bubblesGroup);
            gameScene.unpauseForMiniGame();
        }
    }
    
    /** When the app goes to the background: pauses unless already paused or over. */
    public void ensurePausedForResume() {
        if (!paused && !gameOver) pauseOrResumeMiniGame();
    }
    
    /** The scene went away; the game is kept with the board. */
    public void setGameSceneNull() {
        gameScene = null;
    }
    
    /**
     * Joins a scene again, after loading or coming back to a left game, and runs unpaused: the
     * scene turns input on as it appears.
     */
    public void prepareToResume(GameScene gameScene) {
        this.gameScene = gameScene;
        paused = false;
        addChild(bubblesGroup);
    }
    
    // =================== Decoration ===================
    
    /** Rows of lights along the chosen edges, hidden until showLights. */
    protected void addLights(boolean top, boolean bottom) {
        lights = new AtlasSpriteGroup("bubbles_atlas.atlas");
        lights.setInteractionEnabled(false);
        lights.setOpacity(0);
        addChild(lights);
        for (int x = LIGHT_SPACING / 2; x < getWidth(); x += LIGHT_SPACING) {
            if (top) addLight(x, LIGHT_SPACING / 2);
            if (bottom) addLight(x, getHeight() - LIGHT_SPACING / 2);
        }
    }
    
    private void addLight(int x, int y) {
        AtlasSprite light = new AtlasSprite("levelend_bubble.png", lights);
        light.setAnchorPoint(.5f, .5f);
        light.setPosition(x, y);
    }
    
    protected void showLights() {
        lights.addAction(new FadeToAction(.5f, lights, 1));
    }
    
    /**
     * Adds the score and time board that PoppingGame builds for itself (app.game.Catch layout):
     * off the right edge, for animateIn to slide in, or in place for a restored game.
     */
    protected void addScoreboard(boolean inPlace) {
        LayoutDictionary dict = Layout.getDefaultProperties().getChildDictionary("app.game.Catch", false);
        scoreboard = new Sprite("catch_scoreboard.ctx");
        Sprite shine = new Sprite("catch_scoreboardshine.ctx");
        scoreLabel = new Label("" + points);
        timeLabel = new Label(getTimeText());
        addChild(scoreboard);
        scoreboard.addChild(scoreLabel);
        scoreboard.addChild(timeLabel);
        scoreboard.addChild(shine);
        scoreboard.setX(inPlace ? getWidth() - dict.getInt("scoreBoardAnimate2Offset") : getWidth());
        shine.setPosition(dict.getPoint("shinePos"));
        placeLabel(scoreLabel, dict.getPoint("scorePos"));
        placeLabel(timeLabel, dict.getPoint("timePos"));
    }
    
    private static void placeLabel(Label label, Point position) {
        label.setFont(ConcreteFont.getFont("minigame_white"));
        label.sizeToFit();
        label.setAlignment(34);
        label.setAnchorPoint(.5f, .5f);
        label.setPosition(position);
    }
    
    // =================== Loading and Saving ===================
    
    /** Writes the time (as a string), points, the game-over flag and the combo. */
    public void saveState(OrderedStateSaver saver) {
        saver.write(Float.toString(timerValue));
        saver.write(points);
        saver.write(gameOver);
        saver.write(combo);
    }
    
    /** Reads what saveState writes and puts the bubbles' group in place for the subclass. */
    public void initWithStateLoader(OrderedStateLoader loader) throws StateSaverException {
        timerValue = Float.parseFloat(loader.readString());
        points = loader.readInt();
        gameOver = loader.readBoolean();
        combo = loader.readInt();
        addChild(bubblesGroup);
    }
    
    /**
     * Writes the number of the group's bubbles in play (popping index -1: a popping bubble is not
     * kept), then each. For the games whose bubbles mark popping that way.
     */
    protected void saveBubbles(OrderedStateSaver saver) {
        final Vector<Bubble> bubbles = new Vector<Bubble>();
        bubblesGroup.iterateNodes(new Node.NodeIterator() {
            public int iterateNode(Node node) {
                if (node instanceof Bubble && ((Bubble) node).getPoppingIndex() == -1) {
                    bubbles.addElement((Bubble) node);
                }
                return 0;
            }
        });
        saver.write(bubbles.size());
        for (int i = 0; i < bubbles.size(); i++) {
            saver.write(bubbles.elementAt(i));
        }
    }
    
    /** Reads what saveBubbles writes, into the group, where each bubble sets its image. */
    protected void loadBubbles(OrderedStateLoader loader, byte loadType) throws StateSaverException {
        int bubblesCount = loader.readInt();
        for (int i = 0; i < bubblesCount; i++) {
            if (loader.readObjectNotNull()) {
                Bubble bubble = Bubble.prepareForLoad(loadType);
                bubble.initWithStateLoader(loader);
                bubblesGroup.addChild(bubble);
                bubble.postLoadSetImageName();
            }
        }
    }
}
