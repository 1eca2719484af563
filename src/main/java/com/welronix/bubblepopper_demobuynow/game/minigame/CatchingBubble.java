package com.welronix.bubblepopper_demobuynow.game.minigame;

import com.welronix.bubblepopper_demobuynow.game.Bubble;

/** SKELETON */
public class CatchingBubble extends Bubble {
    public CatchingBubble() { }
}
