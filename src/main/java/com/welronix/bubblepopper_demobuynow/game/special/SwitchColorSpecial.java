/*
 * Colour-swap power-up placed in a grid slot. It is built empty when loaded, or placed with a glow
 * when it appears in play, and it reports popping type 6 and saving code 6.
 */
package com.welronix.bubblepopper_demobuynow.game.special;

import com.welronix.ui.node.AtlasSpriteGroup;

/**
 * Colour-swap power-up: gives the bubbles around it one colour (BubblePopper.switchColors).
 */
public class SwitchColorSpecial extends SpecialBubble {
    private static final String IMAGE_NAME = "powerup_colorswap.png";

    public SwitchColorSpecial() {
        super(IMAGE_NAME);
    }

    /**
     * Passes inGame true, so the bubble glows in its slot as it appears.
     */
    public SwitchColorSpecial(int row, int column, boolean smaller, AtlasSpriteGroup group) {
        super(IMAGE_NAME, row, column, smaller, group, true);
    }

    @Override
    public int getPoppingType() {
        return 6;
    }

    @Override
    public byte getTypeForSaving() {
        return 6;
    }
}
