package com.welronix.bubblepopper_demobuynow.game.minigame;

import com.welronix.bubblepopper_demobuynow.game.Bubble;
import com.welronix.bubblepopper_demobuynow.game.action.AtlasSpriteAnimation;
import com.welronix.bubblepopper_demobuynow.game.action.BubbleScaleAction;
import com.welronix.system.layout.Layout;
import com.welronix.system.layout.LayoutDictionary;
import com.welronix.system.saving.StateSaverException;
import com.welronix.system.saving.ordered.OrderedStateLoader;
import com.welronix.system.saving.ordered.OrderedStateSaver;
import com.welronix.ui.Node;
import com.welronix.ui.action.CallFunctionAction;
import com.welronix.ui.action.CommonAction;
import com.welronix.ui.action.MoveAction;
import com.welronix.ui.action.SequenceAction;
import com.welronix.ui.action.WaitAction;
import com.welronix.ui.event.TouchEvent;
import com.welronix.ui.node.AtlasSpriteGroup;

/**
 * Bubbles that appear on the Pop Minigame
 *
 */
public class PoppingBubble extends Bubble {
    /**
     * Tag that PoppingGame passes to Bubble.prepareForLoad when it rebuilds saved bubbles of this
     * class.
     */
    public static final byte LOAD_TYPE = 8;
    
    /**
     * Points per pop, indexed by difficulty, so smaller bubbles are worth more. A difficulty
     * outside 0-2 throws in touchDown.
     */
    private static final int[] pointValues = {25, 55, 110};
    
    private int difficulty; // 0-2, with 0 corresponding to the larger bubbles
    
    public PoppingBubble() {}
    
    /**
     * Creates the actual bubble that you see in the Pop game.
     * @param difficulty the difficulty level
     * @param parent the parent group that the visible part of this bubble will be put in
     */
    protected PoppingBubble(int difficulty, AtlasSpriteGroup parent) {
        // Any difficulty other than 0 or 1 gets the small image, but pointValues has only three
        // entries.
        super(difficulty == 0 ? "basic_bubble_large.png" : difficulty == 1 ? "basic_bubble.png" : "basic_bubble_small.png", false, parent);
        this.difficulty = difficulty;
    }
    
    /**
     * Gets the minigame (the nearest PoppingGame ancestor of this node)
     * @return the minigame, or null if there is none
     */
    private PoppingGame getMiniGame() {
        if (getParentNode() == null) return null;
        Node popgame = getParentNode();
        while (popgame != null && !(popgame instanceof PoppingGame)) popgame = popgame.getParentNode();
        return (PoppingGame) popgame;
    }
    
    /**
     * Animates the bubble disappearing and removes it afterwards.
     * The parameters are not used.
     */
    public void animateOut(float duration, float delay) {
        int curX = getX();
        int curY = getY();
        
        // Cancelling the fall and wobble first keeps the miss callback from firing while the pop
        // plays.
        cancelAllActions();
        setPosition(curX, curY);
        
        // The bubble is removed 0.4 s after the pop starts, while the pop frames play at 0.1 s
        // each.
        addAction(new AtlasSpriteAnimation(0.1f, this, POP_FRAMES));
        addAction(new SequenceAction(
            new WaitAction(POP_TIME),
            new CommonAction.RemoveFromParentAction(this)
        ));
    }
    
    /**
     * Starts the bubble moving down the "lane" that it's intended to move down.
     * @param height the height from where the bubble started to the ground (effectively the height of the lane)
     * @param timeMult a multiplier to the time it should take for the bubble to go down the lane
     */
    public void animateDown(int height, float timeMult) {
        // Base fall times are 4 s (large), 2 s (medium) and 1.25 s (small). For example, timeMult
        // 0.8 makes a small bubble fall in 1.0 s.
        float time = (difficulty == 0 ? 4.0f : difficulty == 1 ? 2.0f : 1.25f) * timeMult;
        tempPoint.set(getX(), getY() + height);
        addAction(new SequenceAction(
            new MoveAction(time, this, tempPoint),
            new CallFunctionAction(new Runnable() {
                public void run() {
                    // A bubble that finishes falling after leaving the game is neither counted as
                    // missed nor removed.
                    if (getMiniGame() != null) {
                        getMiniGame().bubbleMissed();
                        removeFromParent();
                    }
                }
            })
        ));
        
        // Each of the five wobble steps takes a fifth of the fall time, so the wobble ends with
        // the fall and back at scale 1.
        addAction(new SequenceAction(
            new BubbleScaleAction(this, 1, 1.1f, time / 5, false),
            new BubbleScaleAction(this, 1.1f, .9f, time / 5, false),
            new BubbleScaleAction(this, .9f, 1.1f, time / 5, false),
            new BubbleScaleAction(this, 1.1f, .9f, time / 5, false),
            new BubbleScaleAction(this, .9f, 1, time / 5, false)
        ));
    }
    
    @Override
    public boolean touchDown(TouchEvent.Touch touch, TouchEvent event) {
        // Requires a PoppingGame ancestor; getMiniGame returns null otherwise.
        getMiniGame().bubblePopped(pointValues[difficulty]);
        // Disabling interaction keeps PoppingGame.touchDown from matching this bubble again while
        // it pops.
        setInteractionEnabled(false);
        animateOut(1, 0);
        return true;
    }
    
    @Override
    public void initWithStateLoader(OrderedStateLoader loader)
            throws StateSaverException {
        // Java evaluates arguments left to right, so this reads x, y, then difficulty, the same
        // order saveState writes them.
        setPosition(loader.readInt(), loader.readInt());
        difficulty = loader.readInt();
    }
    
    @Override
    public void saveState(OrderedStateSaver saver) {
        saver.write(getX());
        saver.write(getY());
        saver.write(difficulty);
    }
    
    @Override
    public void postLoadSetImageName() {
        // Needs a parent because the fall distance comes from the enclosing game's height. A
        // restored bubble falls a full game height below its saved y over the full fall time, not
        // just the remaining distance.
        if (getParentNode() == null) return;
        setImage(difficulty == 0 ? "basic_bubble_large.png" : difficulty == 1 ? "basic_bubble.png" : "basic_bubble_small.png");
        // Same layout key and multiplier that PoppingGame reads into timeMult.
        LayoutDictionary dict = Layout.getDefaultProperties().getChildDictionary("app.game.Catch", false);
        float timeMult = dict.getFloat("verticalTimeMult");

        float time = (difficulty == 0 ? 4.0f : difficulty == 1 ? 2.0f : 1.25f) * timeMult;
        tempPoint.set(getX(), getY() + getMiniGame().getHeight());
        addAction(new SequenceAction(
            new MoveAction(time, this, tempPoint),
            new CallFunctionAction(new Runnable() {
                public void run() {
                    if (getMiniGame() != null) {
                        getMiniGame().bubbleMissed();
                        removeFromParent();
                    }
                }
            })
        ));
        
        addAction(new SequenceAction(
            new BubbleScaleAction(this, 1, 1.1f, time / 5, false),
            new BubbleScaleAction(this, 1.1f, .9f, time / 5, false),
            new BubbleScaleAction(this, .9f, 1.1f, time / 5, false),
            new BubbleScaleAction(this, 1.1f, .9f, time / 5, false),
            new BubbleScaleAction(this, .9f, 1, time / 5, false)
        ));
    }
}
