package com.welronix.bubblepopper_demobuynow.game.special;

import com.welronix.ui.node.AtlasSpriteGroup;

/**
 * Needle power-up: shoots needles along both diagonals through it (BubblePopper.needlePop).
 */
public class NeedleSpecial extends SpecialBubble {
    private static final String IMAGE_NAME = "powerup_needles.png";

    public NeedleSpecial() {
        super(IMAGE_NAME);
    }

    public NeedleSpecial(int row, int column, boolean smaller, AtlasSpriteGroup group) {
        this(row, column, smaller, group, true);
    }

    /**
     * inGame false makes a picture, as the Help menu shows: it does not glow as it appears.
     */
    public NeedleSpecial(int row, int column, boolean smaller, AtlasSpriteGroup group, boolean inGame) {
        super(IMAGE_NAME, row, column, smaller, group, inGame);
    }

    @Override
    public int getPoppingType() {
        return 5;
    }

    @Override
    public byte getTypeForSaving() {
        return 5;
    }
}
