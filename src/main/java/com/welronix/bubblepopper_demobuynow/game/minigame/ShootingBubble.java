package com.welronix.bubblepopper_demobuynow.game.minigame;

import com.welronix.bubblepopper_demobuynow.game.Bubble;
import com.welronix.bubblepopper_demobuynow.game.action.AtlasSpriteAnimation;
import com.welronix.bubblepopper_demobuynow.game.action.BubbleScaleAction;
import com.welronix.system.layout.Layout;
import com.welronix.system.saving.StateSaverException;
import com.welronix.system.saving.ordered.OrderedStateLoader;
import com.welronix.system.saving.ordered.OrderedStateSaver;
import com.welronix.ui.Node;
import com.welronix.ui.action.CallFunctionAction;
import com.welronix.ui.action.CommonAction;
import com.welronix.ui.action.MoveAction;
import com.welronix.ui.action.SequenceAction;
import com.welronix.ui.action.WaitAction;
import com.welronix.ui.node.AtlasSpriteGroup;

/**
 * Bubbles that appear on the Shoot Minigame
 *
 */
public class ShootingBubble extends Bubble {
    /**
     * Tag used with Bubble.prepareForLoad when restoring bubbles of this class.
     */
    public static final byte LOAD_TYPE = 9;
    
    /**
     * Points by difficulty; smaller bubbles score more. Values outside 0-2 throw in pop.
     */
    private static final int[] pointValues = {50, 90, 200};
    private int difficulty; // 0-2, with 0 corresponding to the larger bubbles
    // If it's true, the bubble is moving left, else it's moving right.
    private boolean goingLeft;
    
    public ShootingBubble() {}
    
    /**
     * Creates the actual bubble that you see in the Shoot game.
     * @param difficulty the difficulty level
     * @param group the parent group that the visible part of this bubble will be put in
     */
    protected ShootingBubble(int difficulty, AtlasSpriteGroup group) {
        // Any difficulty other than 0 or 1 gets the small image.
        super(difficulty == 0 ? "basic_bubble_large.png" : 
            difficulty == 1 ? "basic_bubble.png" : "basic_bubble_small.png", false, group);
        this.difficulty = difficulty;
        // These bubbles ignore touches; they are popped through pop().
        setInteractionEnabled(false);
    }
    
    private ShootingGame getMiniGame() {
        if (getParentNode() == null) return null;
        Node game = getParentNode();
        while (game != null && !(game instanceof ShootingGame)) game = game.getParentNode();
        return (ShootingGame) game;
    }
    
    /**
     * Animates the bubble disappearing and removes it afterwards.
     * The parameters are not used.
     */
    public void animateOut(float duration, float delay) {
        int curX = getX();
        int curY = getY();
        
        // Cancelling the crossing stops the miss callback from firing during the pop.
        cancelAllActions();
        setPosition(curX, curY);
        
        addAction(new AtlasSpriteAnimation(0.1f, this, POP_FRAMES));
        addAction(new SequenceAction(
            new WaitAction(POP_TIME),
            new CommonAction.RemoveFromParentAction(this)
        ));
    }
    
    /**
     * Starts the bubble moving horizontally across the minigame's width.
     * @param goingLeft whether the bubble moves to the left (otherwise it moves to the right)
     * @param timeMult a multiplier to the time it should take for the bubble to cross
     */
    public void animate(boolean goingLeft, float timeMult) {
        this.goingLeft = goingLeft;
        // Base crossing times are 4 s, 3.25 s and 2.25 s by size. For example, timeMult 1.2 gives
        // a medium bubble 3.9 s.
        float time = (difficulty == 0 ? 4.0f : difficulty == 1 ? 3.25f : 2.25f) * timeMult;
        // Moves a full game width from the current x. The bubble must already be inside a
        // ShootingGame, or getMiniGame returns null here.
        tempPoint.set(getX() + (goingLeft ? -1 : 1) * getMiniGame().getWidth(), getY());
        addAction(new SequenceAction(
            new MoveAction(time, this, tempPoint),
            new CallFunctionAction(new Runnable() {
                public void run() {
                    if (getMiniGame() != null) {
                        // Passes itself so the game knows which bubble escaped.
                        getMiniGame().bubbleMissed(ShootingBubble.this);
                        removeFromParent();
                    }
                }
            })
        ));
        
        // The five wobble steps together span the crossing time and end at scale 1.
        addAction(new SequenceAction(
            new BubbleScaleAction(this, 1, 1.1f, time / 5, true),
            new BubbleScaleAction(this, 1.1f, .9f, time / 5, true),
            new BubbleScaleAction(this, .9f, 1.1f, time / 5, true),
            new BubbleScaleAction(this, 1.1f, .9f, time / 5, true),
            new BubbleScaleAction(this, .9f, 1, time / 5, true)
        ));
    }
    
    /**
     * Pops the shoot bubble.
     */
    public void pop() {
        // Requires a ShootingGame ancestor.
        getMiniGame().bubblePopped(pointValues[difficulty]);
        animateOut(1, 0);
    }
    
    // =================== Loading and Saving ===================
    
    @Override
    public void initWithStateLoader(
            OrderedStateLoader loader) throws StateSaverException {
        // Reads x, y, difficulty and direction in the order saveState writes them.
        setPosition(loader.readInt(),loader.readInt());
        difficulty = loader.readInt();
        goingLeft = loader.readBoolean();
    }
    
    @Override
    public void saveState(OrderedStateSaver saver) {
        saver.write(getX());
        saver.write(getY());
        saver.write(difficulty);
        saver.write(goingLeft);
    }
    
    @Override
    public void postLoadSetImageName() {
        // Needs a parent to find the game's width. A restored bubble crosses a full width from its
        // saved x over the full time.
        if (getParentNode() == null) return;
        // Reads the multiplier from the "app.game.Shoot" layout, not from the game.
        float timeMult = Layout.getDefaultProperties().getChildDictionary("app.game.Shoot", false).getFloat("horizontalTimeMult");
        
        setImage(difficulty == 0 ? "basic_bubble_large.png" : 
            difficulty == 1 ? "basic_bubble.png" : "basic_bubble_small.png");
        float time = (difficulty == 0 ? 4.0f : difficulty == 1 ? 3.25f : 2.25f) * timeMult;
        tempPoint.set(getX() + (goingLeft ? -1 : 1) * getMiniGame().getWidth(), getY());
        addAction(new SequenceAction(
            new MoveAction(time, this, tempPoint),
            new CallFunctionAction(new Runnable() {
                public void run() {
                    if (getMiniGame() != null) {
                        getMiniGame().bubbleMissed(ShootingBubble.this);
                        removeFromParent();
                    }
                }
            })
        ));
        
        addAction(new SequenceAction(
            new BubbleScaleAction(this, 1, 1.1f, time / 5, true),
            new BubbleScaleAction(this, 1.1f, .9f, time / 5, true),
            new BubbleScaleAction(this, .9f, 1.1f, time / 5, true),
            new BubbleScaleAction(this, 1.1f, .9f, time / 5, true),
            new BubbleScaleAction(this, .9f, 1, time / 5, true)
        ));
    }
}
