package com.welronix.bubblepopper_demobuynow.game.minigame;

import com.welronix.bubblepopper_demobuynow.scene.GameScene;
import com.welronix.system.saving.StateSaverException;
import com.welronix.system.saving.ordered.OrderedSavable;
import com.welronix.system.saving.ordered.OrderedStateLoader;
import com.welronix.system.saving.ordered.OrderedStateSaver;
import com.welronix.ui.View;
import com.welronix.ui.node.AtlasSpriteGroup;
import com.welronix.ui.node.Label;
import com.welronix.util.Point;

/** SKELETON: base of the bonus mini games. */
public abstract class MiniGame extends View implements OrderedSavable {
    protected static Point tempPoint = new Point.Int(0, 0);
    protected static Point tempPoint2 = new Point.Int(0, 0);
    protected float timerValue;
    protected int points;
    protected Label scoreLabel;
    protected Label timeLabel;
    protected AtlasSpriteGroup bubblesGroup;
    protected GameScene gameScene;

    protected MiniGame() { }
    protected MiniGame(GameScene gameScene, boolean a, boolean b) { this.gameScene = gameScene; }
    public static MiniGame prepareForLoad(byte type) { return null; }
    public abstract byte getTypeForSaving();
    public abstract void animateIn();
    protected void animateIn(String title) { }
    public void updateTimer(float dt) { }
    public boolean isPaused() { return false; }
    public void pauseOrResumeMiniGame() { }
    public void ensurePausedForResume() { }
    public void setGameSceneNull() { gameScene = null; }
    public void prepareToResume(GameScene gameScene) { this.gameScene = gameScene; }
    public int getPoints() { return points; }
    public boolean isGameOver() { return false; }
    protected void incrementCombo() { }
    protected void resetCombo() { }
    protected void updateScore() { }
    protected void startGame() { }
    protected void timerWarning() { }
    protected void animateOutPieces() { }
    protected void addLights(boolean a, boolean b) { }
    protected void showLights() { }
    public void saveState(OrderedStateSaver saver) { }
    public void initWithStateLoader(OrderedStateLoader loader) throws StateSaverException { }
}
