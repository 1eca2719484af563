/*
 * Horizontal power-up placed in a grid slot, built empty when loaded or glowing when it appears in
 * play.
 */
package com.welronix.bubblepopper_demobuynow.game.special;

import com.welronix.ui.node.AtlasSpriteGroup;

/**
 * Horizontal power-up: pops its row (BubblePopper.horizontalPop).
 */
public class HorizontalSpecial extends SpecialBubble {
    private static final String IMAGE_NAME = "powerup_directional_hori.png";

    public HorizontalSpecial() {
        super(IMAGE_NAME);
    }

    public HorizontalSpecial(int row, int column, boolean smaller, AtlasSpriteGroup group) {
        super(IMAGE_NAME, row, column, smaller, group, true);
    }

    /**
     * Popping type 4 and saving code 3 come from separate numberings that do not line up here; the
     * vertical power-up uses the same two numbers the other way round.
     */
    @Override
    public int getPoppingType() {
        return 4;
    }

    @Override
    public byte getTypeForSaving() {
        return 3;
    }
}
