package com.welronix.bubblepopper_demobuynow.game;

import com.welronix.ui.View;
import com.welronix.ui.action.SequenceAction;

/** SKELETON: heads-up display. */
public class HUD extends View {
    public HUD(GameBoard game) { }
    public void updateLevel(int level) { }
    public void updateScore(long score) { }
    public void updateTime(float percentGone) { }
    public void updateBubbles(int bubbles) { }
    public void animateLevelEnd(boolean animate) { }
    public void aniamteLevelStart(boolean animateAll) { }
    public void timerWarning() { }
    public SequenceAction getDarkenAndShowLevelCompleteAction(int centerX, int centerY) { return new SequenceAction(); }
    public void removeLevelComplete() { }
    public void yellowTimeFill() { }
    public View getTimerSprite() { return this; }
    public View getBubbleLeftLabel() { return this; }
}
