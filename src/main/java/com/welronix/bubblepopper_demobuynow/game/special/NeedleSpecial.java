package com.welronix.bubblepopper_demobuynow.game.special;

import com.welronix.bubblepopper_demobuynow.game.Bubble;
import com.welronix.ui.node.AtlasSpriteGroup;

/** SKELETON */
public class NeedleSpecial extends Bubble {
    public NeedleSpecial() { }
    public NeedleSpecial(int row, int column, boolean smaller, AtlasSpriteGroup group) {
        super("bubble_blue.png", smaller, group);
    }
    public NeedleSpecial(int row, int column, boolean smaller, AtlasSpriteGroup group, boolean inGame) {
        this(row, column, smaller, group);
    }
    public int getPoppingType() { return 5; }
    public byte getTypeForSaving() { return 5; }
}
