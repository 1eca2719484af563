/*
 * Bomb power-up placed in a grid slot. It is built empty when loaded, or placed with a glow when
 * it appears in play, and it reports popping type 1 and saving code 1.
 */
package com.welronix.bubblepopper_demobuynow.game.special;

import com.welronix.ui.node.AtlasSpriteGroup;

/**
 * Bomb power-up: pops the bubbles around it (BubblePopper.bombPop).
 */
public class BombSpecial extends SpecialBubble {
    private static final String IMAGE_NAME = "powerup_bomb.png";

    public BombSpecial() {
        super(IMAGE_NAME);
    }

    /**
     * Passes inGame true, so the new bomb glows in its slot as it appears.
     */
    public BombSpecial(int row, int column, boolean smaller, AtlasSpriteGroup group) {
        super(IMAGE_NAME, row, column, smaller, group, true);
    }

    @Override
    public int getPoppingType() {
        return 1;
    }

    @Override
    public byte getTypeForSaving() {
        return 1;
    }
}
