package com.welronix.bubblepopper_demobuynow.game.minigame;

import com.welronix.bubblepopper_demobuynow.game.Bubble;
import com.welronix.system.layout.Layout;
import com.welronix.system.saving.StateSaverException;
import com.welronix.system.saving.ordered.OrderedStateLoader;
import com.welronix.system.saving.ordered.OrderedStateSaver;
import com.welronix.ui.Node;
import com.welronix.ui.action.CallFunctionAction;
import com.welronix.ui.action.MoveAction;
import com.welronix.ui.action.SequenceAction;
import com.welronix.ui.node.AtlasSpriteGroup;

/**
 * Bubbles that fall in the Catch Minigame. While its popping index is -1 it is in play; a caught
 * bubble pops where it is.
 */
public class CatchingBubble extends Bubble {
    /**
     * Tag that CatchingGame passes to Bubble.prepareForLoad when it rebuilds saved bubbles of this
     * class.
     */
    public static final byte LOAD_TYPE = 7;
    
    /** Points and fall times (over the full height) by difficulty; smaller bubbles fall faster and score more. */
    private static final int[] pointValues = {25, 55, 110};
    private static final float[] fallTimes = {4.0f, 2.0f, 1.25f};
    private static final String[] imageNames = {"basic_bubble_large.png", "basic_bubble.png", "basic_bubble_small.png"};
    
    private int difficulty; // 0-2, with 0 corresponding to the larger bubbles
    
    public CatchingBubble() {}
    
    protected CatchingBubble(int difficulty, AtlasSpriteGroup group) {
        super(imageNames[difficulty], false, group);
        this.difficulty = difficulty;
    }
    
    private CatchingGame getMiniGame() {
        Node game = getParentNode();
        while (game != null && !(game instanceof CatchingGame)) game = game.getParentNode();
        return (CatchingGame) game;
    }
    
    /**
     * Falls from where it is to the bottom of the game, at the speed that takes the full height in
     * the difficulty's fall time times the Catch layout's verticalTimeMult. Landing is a miss. The
     * bubble must already be inside a CatchingGame.
     */
    public void animateDown() {
        int height = getMiniGame().getHeight();
        float timeMult = Layout.getDefaultProperties().getChildDictionary("app.game.Catch", false).getFloat("verticalTimeMult");
        tempPoint.set(getX(), height);
        addAction(new SequenceAction(
            new MoveAction(fallTimes[difficulty] * timeMult * (height - getY()) / height, this, tempPoint),
            new CallFunctionAction(new Runnable() {
                public void run() {
                    if (getMiniGame() != null) {
                        getMiniGame().bubbleMissed();
                        removeFromParent();
                    }
                }
            })
        ));
    }
    
    /** Caught: stops falling, scores and pops. */
    public void pop() {
        cancelAllActions();
        setPoppingIndex(0);
        getMiniGame().bubblePopped(pointValues[difficulty]);
        animateOut(1, 0);
    }
    
    @Override
    public void initWithStateLoader(OrderedStateLoader loader) throws StateSaverException {
        // Reads x, y, then difficulty, the order saveState writes them.
        setPosition(loader.readInt(), loader.readInt());
        difficulty = loader.readInt();
    }
    
    @Override
    public void saveState(OrderedStateSaver saver) {
        saver.write(getX());
        saver.write(getY());
        saver.write(difficulty);
    }
    
    /** Once in the game's group: the image, and the rest of the fall. */
    @Override
    public void postLoadSetImageName() {
        if (getParentNode() == null) return;
        setImage(imageNames[difficulty]);
        animateDown();
    }
}
