package com.welronix.bubblepopper_demobuynow.game.minigame;

import com.welronix.bubblepopper_demobuynow.game.Bubble;
import com.welronix.ui.node.AtlasSpriteGroup;

/**
 * Bubbles of the Match Minigame: a coloured bubble in a cell of the game's grid. Bubble saves its
 * colour, row and column. While its popping index is -1 it is in play.
 */
public class MatchingBubble extends Bubble {
    /**
     * Tag that MatchingGame passes to Bubble.prepareForLoad when it rebuilds saved bubbles of this
     * class.
     */
    public static final byte LOAD_TYPE = 10;
    
    public MatchingBubble() {}
    
    protected MatchingBubble(int row, int column, int bubbleColor, AtlasSpriteGroup group) {
        super(row, column, bubbleColor, false, group);
    }
    
    /** A selected bubble is shown larger. */
    public void setSelected(boolean selected) {
        setScale(selected ? 1.2f : 1);
    }
    
    /** Matched: pops and is removed. */
    public void pop() {
        setPoppingIndex(0);
        animateOut(1, 0);
    }
}
