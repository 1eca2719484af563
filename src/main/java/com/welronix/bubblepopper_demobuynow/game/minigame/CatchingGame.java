package com.welronix.bubblepopper_demobuynow.game.minigame;

import com.welronix.bubblepopper_demobuynow.scene.GameScene;

/** SKELETON */
public class CatchingGame extends MiniGame {
    protected CatchingGame() { }
    public CatchingGame(GameScene gameScene) { super(gameScene, false, true); }
    public byte getTypeForSaving() { return 0; }
    public void animateIn() { }
}
