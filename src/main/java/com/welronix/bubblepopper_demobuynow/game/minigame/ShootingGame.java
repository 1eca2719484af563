package com.welronix.bubblepopper_demobuynow.game.minigame;

import com.welronix.bubblepopper_demobuynow.scene.GameScene;

/** SKELETON */
public class ShootingGame extends MiniGame {
    protected ShootingGame() { }
    public ShootingGame(GameScene gameScene) { super(gameScene, false, true); }
    public byte getTypeForSaving() { return 0; }
    public void animateIn() { }
    public void bubblePopped(int points) { }
    public void bubbleMissed(ShootingBubble bubble) { }
}
