package com.welronix.bubblepopper_demobuynow.game.minigame;

import com.welronix.bubblepopper_demobuynow.ABPApp;
import com.welronix.bubblepopper_demobuynow.Strings;
import com.welronix.bubblepopper_demobuynow.game.Bubble;
import com.welronix.bubblepopper_demobuynow.scene.GameScene;
import com.welronix.system.Preferences;
import com.welronix.system.saving.StateSaverException;
import com.welronix.system.saving.ordered.OrderedStateLoader;
import com.welronix.system.saving.ordered.OrderedStateSaver;
import com.welronix.ui.Node;
import com.welronix.ui.action.CallFunctionAction;
import com.welronix.ui.action.SequenceAction;
import com.welronix.ui.action.WaitAction;
import com.welronix.ui.event.TouchEvent;
import com.welronix.util.Point;

import java.util.Vector;

/**
 * The game for matching bubbles of one colour: a grid of pairs; a touch selects a bubble, and a
 * touch on another of its colour pops both. A touch on another colour breaks the combo and
 * selects that bubble instead. A cleared grid is dealt again.
 */
public class MatchingGame extends MiniGame {
    
    private static final int COLUMNS = 6;
    private static final int ROWS = 4;
    /** The size of a grid cell. */
    private static final int CELL = 70;
    private static final int MATCH_POINTS = 100;
    
    private MatchingBubble selected;
    /** The bubble under the current touch, for the anonymous iterator. */
    private MatchingBubble touched;
    
    protected MatchingGame() {}
    
    public MatchingGame(GameScene gameParent) {
        super(gameParent, true, true);
        timerValue = 30;
        addScoreboard(false);
        addChild(bubblesGroup);
        deal();
    }
    
    /** Fills the grid with pairs of random colours in random cells. */
    private void deal() {
        Vector<Integer> colors = new Vector<Integer>();
        for (int i = 0; i < ROWS * COLUMNS / 2; i++) {
            Integer color = Integer.valueOf(ABPApp.rand.nextInt(Bubble.MAX_COLOR));
            colors.addElement(color);
            colors.addElement(color);
        }
        for (int row = 0; row < ROWS; row++) {
            for (int column = 0; column < COLUMNS; column++) {
                int color = colors.remove(ABPApp.rand.nextInt(colors.size())).intValue();
                place(new MatchingBubble(row, column, color, bubblesGroup));
            }
        }
    }
    
    /** Puts the bubble (anchored at its bottom centre) in the middle of its cell; the grid is centred. */
    private void place(MatchingBubble bubble) {
        bubble.setPosition((getWidth() - COLUMNS * CELL) / 2 + bubble.getColumn() * CELL + CELL / 2,
                (getHeight() - ROWS * CELL) / 2 + bubble.getRow() * CELL + CELL / 2 + bubble.getUnscaledHeight() / 2);
        bubble.setColorblind(Preferences.getSharedPreferences().getBoolean("bpcolorblind"), bubblesGroup);
    }
    
    @Override
    public boolean touchDown(TouchEvent.Touch touch, TouchEvent event) {
        final Point location = touch.getLocationInView(this, tempPoint);
        touched = null;
        bubblesGroup.iterateNodes(new Node.NodeIterator() {
            public int iterateNode(Node node) {
                // The whole cell counts as the bubble.
                if (node instanceof MatchingBubble && ((MatchingBubble) node).getPoppingIndex() == -1
                        && Math.abs(location.getX() - node.getX()) <= CELL / 2
                        && Math.abs(location.getY() - (node.getY() - ((MatchingBubble) node).getUnscaledHeight() / 2)) <= CELL / 2) {
                    touched = (MatchingBubble) node;
                    return -1;
                }
                return 0;
            }
        });
        if (touched == null) return true;
        
        if (selected == null) {
            selected = touched;
            selected.setSelected(true);
        } else if (touched == selected) {
            selected.setSelected(false);
            selected = null;
        } else if (touched.getBubbleColor() == selected.getBubbleColor()) {
            selected.pop();
            touched.pop();
            selected = null;
            points += MATCH_POINTS;
            incrementCombo();
            updateScore();
            if (!hasBubblesInPlay()) deal();
        } else {
            resetCombo();
            selected.setSelected(false);
            selected = touched;
            selected.setSelected(true);
        }
        return true;
    }
    
    private boolean hasBubblesInPlay() {
        touched = null;
        bubblesGroup.iterateNodes(new Node.NodeIterator() {
            public int iterateNode(Node node) {
                if (node instanceof MatchingBubble && ((MatchingBubble) node).getPoppingIndex() == -1) {
                    touched = (MatchingBubble) node;
                    return -1;
                }
                return 0;
            }
        });
        return touched != null;
    }
    
    @Override
    public void animateIn() {
        super.animateIn(ABPApp.getABPApp().isEnglish ? "text_match.ctx" : Strings.getString("MATCH_NE_STR"));
        addAction(new SequenceAction(
                new WaitAction(2f),
                new CallFunctionAction(new Runnable() {
                    public void run() {
                        startGame();
                    }
                })
        ));
    }
    
    // =================== Loading and Saving ===================
    
    @Override
    public byte getTypeForSaving() {
        return 3;
    }
    
    @Override
    public void prepareToResume(GameScene gameParent) {
        super.prepareToResume(gameParent);
        // A null time label means the game was restored through the no-arg constructor.
        if (timeLabel == null) {
            addLights(true, true);
            showLights();
            addScoreboard(true);
        }
    }
    
    @Override
    public void initWithStateLoader(OrderedStateLoader loader) throws StateSaverException {
        super.initWithStateLoader(loader);
        loadBubbles(loader, MatchingBubble.LOAD_TYPE);
        // Bubble keeps only the cell; the selection is not saved.
        bubblesGroup.iterateNodes(new Node.NodeIterator() {
            public int iterateNode(Node node) {
                if (node instanceof MatchingBubble) place((MatchingBubble) node);
                return 0;
            }
        });
    }
    
    @Override
    public void saveState(OrderedStateSaver saver) {
        super.saveState(saver);
        saveBubbles(saver);
    }
}
