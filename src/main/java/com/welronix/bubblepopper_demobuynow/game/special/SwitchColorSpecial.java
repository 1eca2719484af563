package com.welronix.bubblepopper_demobuynow.game.special;

import com.welronix.bubblepopper_demobuynow.game.Bubble;
import com.welronix.ui.node.AtlasSpriteGroup;

/** SKELETON */
public class SwitchColorSpecial extends Bubble {
    public SwitchColorSpecial() { }
    public SwitchColorSpecial(int row, int column, boolean smaller, AtlasSpriteGroup group) {
        super("bubble_blue.png", smaller, group);
    }
    public int getPoppingType() { return 6; }
    public byte getTypeForSaving() { return 6; }
}
