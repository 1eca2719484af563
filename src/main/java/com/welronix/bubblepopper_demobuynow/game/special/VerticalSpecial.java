/*
 * Vertical power-up placed in a grid slot, built empty when loaded or glowing when it appears in
 * play.
 */
package com.welronix.bubblepopper_demobuynow.game.special;

import com.welronix.ui.node.AtlasSpriteGroup;

/**
 * Vertical power-up: pops its column (BubblePopper.verticalPop).
 */
public class VerticalSpecial extends SpecialBubble {
    private static final String IMAGE_NAME = "powerup_directional_vert.png";

    public VerticalSpecial() {
        super(IMAGE_NAME);
    }

    public VerticalSpecial(int row, int column, boolean smaller, AtlasSpriteGroup group) {
        super(IMAGE_NAME, row, column, smaller, group, true);
    }

    /**
     * Popping type 3 and saving code 4 use separate numberings; the horizontal power-up has the
     * same pair swapped, so a change to one list leaves the other as is.
     */
    @Override
    public int getPoppingType() {
        return 3;
    }

    @Override
    public byte getTypeForSaving() {
        return 4;
    }
}
