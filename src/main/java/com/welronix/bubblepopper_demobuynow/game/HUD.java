package com.welronix.bubblepopper_demobuynow.game;

import com.welronix.bubblepopper_demobuynow.ABPApp;
import com.welronix.bubblepopper_demobuynow.game.action.ABPScaleAction;
import com.welronix.bubblepopper_demobuynow.game.action.SpawnLevelEndBubblesAction;
import com.welronix.ui.View;
import com.welronix.ui.action.Action;
import com.welronix.ui.action.CallFunctionAction;
import com.welronix.ui.action.CommonAction;
import com.welronix.ui.action.FadeToAction;
import com.welronix.ui.action.MoveAction;
import com.welronix.ui.action.ScaleAction;
import com.welronix.ui.action.SequenceAction;
import com.welronix.ui.action.WaitAction;
import com.welronix.ui.node.Label;
import com.welronix.util.Point;
import com.welronix.util.RGBAColor;
import com.welronix.util.Rect;

import java.util.Vector;

/**
 * The heads-up display: level, score, bubbles left and, on timed boards, the timer bar, in a
 * panel on the strip left of the board. It also runs the level start and level end animations
 * and the level complete darkening. It sits at the scene's origin and fills the screen, so the
 * rectangles of its parts are scene coordinates.
 */
public class HUD extends View {
    private static final int PANEL_WIDTH = 180;
    private static final int PANEL_HEIGHT = 410;
    private static final int MARGIN = 10;
    private static final int BAR_HEIGHT = 24;
    private static final float LEVEL_START_TIME = 2.0f;
    private static final float LEVEL_END_TIME = 2.0f;
    private static final float FADE_TIME = 0.4f;
    private static final float DARKEN_OPACITY = 0.6f;
    private static final RGBAColor TIME_COLOR = new RGBAColor(0x40c860);
    private static final RGBAColor WARNING_COLOR = new RGBAColor(0xe03030);
    private static final RGBAColor YELLOW_COLOR = new RGBAColor(0xffd23f);

    private GameBoard game;
    private View panel;
    private Label levelLabel;
    private Label scoreLabel;
    private Label bubblesLabel;
    private View timerBar;
    private View timerFill;
    private Label timeLabel;
    private BubbleSpriteGroup levelEndGroup;
    private View darken;
    private Label levelComplete;

    public HUD(GameBoard game) {
        this.game = game;
        levelEndGroup = new BubbleSpriteGroup("bubbles_atlas.atlas");
        levelEndGroup.setInteractionEnabled(false);
        addChild(levelEndGroup);

        panel = new View(new Rect.Int(0, 0, PANEL_WIDTH, PANEL_HEIGHT));
        panel.setBackgroundColor(new RGBAColor(0, 0, 0, 0.25f));
        panel.setInteractionEnabled(false);
        addChild(panel);
        int y = MARGIN;
        y = addCaption("LEVEL", y);
        levelLabel = addValue(y);
        y = levelLabel.getRect().bottomEdge() + MARGIN;
        y = addCaption("SCORE", y);
        scoreLabel = addValue(y);
        y = scoreLabel.getRect().bottomEdge() + MARGIN;
        y = addCaption("BUBBLES LEFT", y);
        bubblesLabel = addValue(y);
        y = bubblesLabel.getRect().bottomEdge() + MARGIN;
        if (game.isTimed()) {
            y = addCaption("TIME", y);
            timerBar = new View(new Rect.Int(MARGIN, y, PANEL_WIDTH - 2 * MARGIN, BAR_HEIGHT));
            timerBar.setBackgroundColor(new RGBAColor(0x202038));
            timerBar.setInteractionEnabled(false);
            timerFill = new View(new Rect.Int(0, 0, timerBar.getWidth(), BAR_HEIGHT));
            timerFill.setBackgroundColor(TIME_COLOR);
            timerFill.setInteractionEnabled(false);
            timerBar.addChild(timerFill);
            panel.addChild(timerBar);
            timeLabel = addValue(timerBar.getRect().bottomEdge() + MARGIN / 2);
        }
    }

    /** Adds a caption at y and returns the y below it. */
    private int addCaption(String text, int y) {
        Label caption = new Label(text, "ui.HUD");
        caption.setPosition(MARGIN, y);
        panel.addChild(caption);
        return caption.getRect().bottomEdge();
    }

    /** Adds an empty value label as wide as the panel's content at y. */
    private Label addValue(int y) {
        Label value = new Label("0", "ui.HUD.Value");
        value.setWidth(PANEL_WIDTH - 2 * MARGIN);
        value.setPosition(MARGIN, y);
        panel.addChild(value);
        return value;
    }

    /** A new level's timer starts afresh, so the warning and the tally colour end here. */
    public void updateLevel(int level) {
        levelLabel.setText(Integer.toString(level));
        if (timerFill != null) {
            timerBar.removeAllActions();
            timerBar.visible = true;
            timerFill.removeAllActions();
            timerFill.setBackgroundColor(TIME_COLOR);
        }
    }

    public void updateScore(long score) {
        scoreLabel.setText(Long.toString(score));
    }

    /** @param percentGone The part of the level's time used, 0 to 1; the bar shows what is left. */
    public void updateTime(float percentGone) {
        timerFill.setScale(1 - percentGone, 1);
        timeLabel.setText(game.getTimerString());
    }

    public void updateBubbles(int bubbles) {
        bubblesLabel.setText(Integer.toString(bubbles));
    }

    /**
     * Bubbles rise over the screen, then the scene hears that the level end is over. Without
     * animation, as when a loaded mini game goes on, nothing is shown and nothing is called.
     */
    public void animateLevelEnd(boolean animate) {
        if (animate) {
            levelEndGroup.addAction(new SequenceAction(new SpawnLevelEndBubblesAction(levelEndGroup, LEVEL_END_TIME),
                    new CallFunctionAction(new Runnable() {
                        public void run() {
                            game.gameScene.levelEndAnimationFinished();
                        }
                    })));
        }
    }

    /**
     * Shows the level number over the board. With animateAll, the first level of a game, the
     * panel also slides in, and the board resumes play by itself once its bubbles land; otherwise
     * the scene hears when the animation is over.
     */
    public void animateLevelStart(final boolean animateAll) {
        if (animateAll) {
            panel.addAction(new MoveAction(FADE_TIME, panel, new Point.Int(-PANEL_WIDTH, 0), new Point.Int(0, 0), false));
        }
        final Label label = new Label("LEVEL " + game.getHumanReadableLevel(), "ui.HUD.Big");
        label.setAnchorPoint(0.5f, 0.5f);
        label.setPosition(game.getX() + game.widthOfBoard() / 2, game.getY() + game.heightOfBoard() / 2);
        label.setScale(0);
        addChild(label);
        float[] times = ABPApp.SCALE_TIME_SLOWER;
        float[] scales = ABPApp.SCALE_VALUES_TO_ONE;
        label.addAction(new SequenceAction(new ScaleAction(times[0], label, scales[0], scales[1]),
                new ScaleAction(times[1], label, scales[1], scales[2]), new ScaleAction(times[2], label, scales[2], scales[3]),
                new WaitAction(LEVEL_START_TIME - times[0] - times[1] - times[2] - FADE_TIME), new FadeToAction(FADE_TIME, label, 0),
                new CommonAction.RemoveFromParentAction(label), new CallFunctionAction(new Runnable() {
                    public void run() {
                        if (!animateAll) {
                            game.gameScene.levelStartAnimationFinished();
                        }
                    }
                })));
    }

    /** The timer bar turns red and blinks three times. */
    public void timerWarning() {
        timerFill.setBackgroundColor(WARNING_COLOR);
        Vector<Action> blink = new Vector<Action>();
        for (int i = 0; i < 6; i++) {
            blink.addElement(new WaitAction(0.15f));
            blink.addElement(new CommonAction.ChangeVisibilityAction(timerBar));
        }
        timerBar.addAction(new SequenceAction(blink));
    }

    /**
     * Darkens the screen and shows the level complete text at the given scene point. The
     * darkening lies behind the panel and anything the scene adds to the HUD, so the tally can
     * be read over it. The action ends once the text is shown.
     */
    public SequenceAction getDarkenAndShowLevelCompleteAction(int centerX, int centerY) {
        removeLevelComplete();
        darken = new View();
        darken.setBackgroundColor(new RGBAColor(0, 0, 0, 1));
        darken.setInteractionEnabled(false);
        darken.setOpacity(0);
        levelComplete = new Label("LEVEL COMPLETE!", "ui.HUD.Big");
        levelComplete.setAnchorPoint(0.5f, 0.5f);
        levelComplete.setPosition(centerX, centerY);
        levelComplete.setScale(0);
        addChild(levelComplete);
        sendChildToBack(levelComplete);
        addChild(darken);
        sendChildToBack(darken);
        float[] times = ABPApp.SCALE_TIME_SLOWER;
        float[] scales = ABPApp.SCALE_VALUES_TO_ONE;
        return new SequenceAction(new FadeToAction(FADE_TIME, darken, DARKEN_OPACITY),
                new ScaleAction(times[0], levelComplete, scales[0], scales[1]), new ScaleAction(times[1], levelComplete, scales[1], scales[2]),
                new ScaleAction(times[2], levelComplete, scales[2], scales[3]), new WaitAction(FADE_TIME));
    }

    public void removeLevelComplete() {
        removeChild(darken);
        removeChild(levelComplete);
        darken = null;
        levelComplete = null;
    }

    /** At a timed level's end the bar fills back up in yellow. */
    public void yellowTimeFill() {
        timerFill.setBackgroundColor(YELLOW_COLOR);
        timerFill.addAction(new ABPScaleAction(LEVEL_END_TIME / 2, timerFill, new float[][] { { timerFill.getScaleX(), 1 }, { 1, 1 } }));
    }

    public View getTimerSprite() {
        return timerBar;
    }

    public View getBubbleLeftLabel() {
        return bubblesLabel;
    }
}
