package com.welronix.bubblepopper_demobuynow.game.special;

import com.welronix.bubblepopper_demobuynow.game.Bubble;
import com.welronix.ui.node.AtlasSpriteGroup;

/** SKELETON */
public class HorizontalSpecial extends Bubble {
    public HorizontalSpecial() { }
    public HorizontalSpecial(int row, int column, boolean smaller, AtlasSpriteGroup group) {
        super("bubble_blue.png", smaller, group);
    }
    public int getPoppingType() { return 4; }
    public byte getTypeForSaving() { return 3; }
}
