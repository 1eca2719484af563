package com.welronix.bubblepopper_demobuynow.game;

import com.welronix.ui.node.AtlasSpriteGroup;

/**
 * The board's sprite group on the bubble atlas.
 */
public class BubbleSpriteGroup extends AtlasSpriteGroup {

    public BubbleSpriteGroup(String atlasName) {
        super(atlasName);
    }
}
