package com.welronix.bubblepopper_demobuynow.game.minigame;

import com.welronix.ui.node.Sprite;

/**
 * A ball that shoots at bubbles.
 *
 */
public class ShootingBall extends Sprite {
    //whether the ball has already hit a bubble
    public boolean hasHitBubble = false;
    /**
     * The image name goes straight to Sprite; hasHitBubble starts false.
     */
    public ShootingBall(String imageName) {
        super(imageName);
    }
}
