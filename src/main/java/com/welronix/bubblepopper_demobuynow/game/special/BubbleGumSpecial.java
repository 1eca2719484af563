/*
 * Bubble-gum power-up placed in a grid slot. It is built empty when loaded, or placed and glowing
 * when it appears in play, and it reports popping type 2 and saving code 2.
 */
package com.welronix.bubblepopper_demobuynow.game.special;

import com.welronix.ui.node.AtlasSpriteGroup;

/**
 * Bubble-gum power-up: blows away bubbles of one colour near it (BubblePopper.bubbleGumPop).
 */
public class BubbleGumSpecial extends SpecialBubble {
    private static final String IMAGE_NAME = "powerup_bubblegum.png";

    public BubbleGumSpecial() {
        super(IMAGE_NAME);
    }

    /**
     * Passes inGame true, so the bubble shows its appearing glow in the slot.
     */
    public BubbleGumSpecial(int row, int column, boolean smaller, AtlasSpriteGroup group) {
        super(IMAGE_NAME, row, column, smaller, group, true);
    }

    @Override
    public int getPoppingType() {
        return 2;
    }

    @Override
    public byte getTypeForSaving() {
        return 2;
    }
}
