package com.welronix.bubblepopper_demobuynow.game.tutorial;

import com.welronix.bubblepopper_demobuynow.scene.GameScene;
import com.welronix.ui.View;
import com.welronix.util.Rect;

/** SKELETON: tutorial callout. */
public class PopupMessage extends View {
    public PopupMessage(String message, GameScene scene, Rect pointingAt, String style, int margin, Object unused) { }
    public void setAutoDismissOnTap() { }
    public void setAutoDismissOnTrackballClick() { }
    public void show(float seconds) { }
    public void hide() { }
}
