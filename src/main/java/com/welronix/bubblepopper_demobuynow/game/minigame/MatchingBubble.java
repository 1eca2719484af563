package com.welronix.bubblepopper_demobuynow.game.minigame;

import com.welronix.bubblepopper_demobuynow.game.Bubble;

/** SKELETON */
public class MatchingBubble extends Bubble {
    public MatchingBubble() { }
}
