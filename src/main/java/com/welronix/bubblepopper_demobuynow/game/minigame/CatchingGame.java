/*
 * Runs a round in which bubbles fall from random points along the top and a touch-driven catcher
 * at the bottom catches them. While input is on, updateTimer spawns one bubble per SPAWN_TIME and,
 * each frame, pops every falling bubble inside the catcher's band; the bubbles call back
 * bubblePopped or bubbleMissed. Saving writes the base state, the spawn countdown, the catcher's x
 * and the bubbles, and loading reads them in that order. After loading, prepareToResume rebuilds
 * the catcher.
 */
package com.welronix.bubblepopper_demobuynow.game.minigame;

import com.welronix.bubblepopper_demobuynow.ABPApp;
import com.welronix.bubblepopper_demobuynow.Strings;
import com.welronix.bubblepopper_demobuynow.scene.GameScene;
import com.welronix.system.layout.Layout;
import com.welronix.system.saving.StateSaverException;
import com.welronix.system.saving.ordered.OrderedStateLoader;
import com.welronix.system.saving.ordered.OrderedStateSaver;
import com.welronix.ui.Node;
import com.welronix.ui.action.CallFunctionAction;
import com.welronix.ui.action.SequenceAction;
import com.welronix.ui.action.WaitAction;
import com.welronix.ui.event.TouchEvent;
import com.welronix.ui.node.Sprite;

/**
 * The game for catching falling bubbles with a catcher that follows the touch along the bottom.
 * A bubble that lands uncaught breaks the combo.
 */
public class CatchingGame extends MiniGame {
    
    /** Seconds between two bubbles. */
    private static final float SPAWN_TIME = .6f;
    /** The catcher's top, above the bottom edge. */
    private static final int CATCHER_HEIGHT = 60;
    
    /**
     * Seconds until the next spawn. It starts at 0, so a new game spawns on its first running
     * frame.
     */
    private float currentBubbleTime;
    private Sprite catcher;
    /** The catcher's x read by initWithStateLoader, for prepareToResume. */
    private int loadedCatcherX;
    /** Bubbles appear at least this far from the left and right edges (app.game.Catch). */
    private int noBubbleWidth;
    
    /**
     * Used by MiniGame.prepareForLoad for type 1. It leaves catcher null, which prepareToResume
     * checks.
     */
    protected CatchingGame() {}
    
    public CatchingGame(GameScene gameParent) {
        super(gameParent, true, false);
        timerValue = 30;
        addScoreboard(false);
        addChild(bubblesGroup);
        addCatcher(getWidth() / 2);
    }
    
    private void addCatcher(int x) {
        // Read here rather than saved, so both a new game and a restored one get it.
        noBubbleWidth = Layout.getDefaultProperties().getChildDictionary("app.game.Catch", false).getInt("noBubbleWidth");
        catcher = new Sprite("catch_catcher.ctx");
        catcher.setAnchorPoint(.5f, 0);
        catcher.setPosition(x, getHeight() - CATCHER_HEIGHT);
        addChild(catcher);
    }
    
    @Override
    public void updateTimer(float dt) {
        super.updateTimer(dt);
        // The base may have just ended the game and turned input off; spawning and catching also
        // wait for startGame and stop while paused.
        if (isInteractionEnabled() == false) return;
        
        currentBubbleTime -= dt;
        if (currentBubbleTime <= 0) {
            // The countdown is reset, not added to, so a frame longer than SPAWN_TIME still spawns
            // only one bubble.
            currentBubbleTime = SPAWN_TIME;
            CatchingBubble bubble = new CatchingBubble(ABPApp.rand.nextInt(3), bubblesGroup);
            // nextInt(width - 2 * noBubbleWidth) + noBubbleWidth gives x in [noBubbleWidth, width
            // - noBubbleWidth - 1]; with width 480 and 40, that is 40 to 439. The width must
            // exceed twice noBubbleWidth.
            bubble.setPosition(ABPApp.rand.nextInt(getWidth() - noBubbleWidth * 2) + noBubbleWidth, 0);
            bubble.animateDown();
        }
        
        // A bubble in play whose bottom is inside the catcher's band is caught.
        bubblesGroup.iterateNodes(new Node.NodeIterator() {
            public int iterateNode(Node node) {
                // With the catcher at x 200 and 80 wide, bubbles from x 160 to 240 are caught.
                if (node instanceof CatchingBubble && ((CatchingBubble) node).getPoppingIndex() == -1
                        && node.getY() >= catcher.getY() && node.getY() <= catcher.getY() + catcher.getHeight()
                        && Math.abs(node.getX() - catcher.getX()) <= catcher.getWidth() / 2)
                    ((CatchingBubble) node).pop();
                // Returning 0 keeps the iteration going, so several bubbles can be caught in one
                // frame.
                return 0;
            }
        });
    }
    
    public void bubblePopped(int add) {
        points += add;
        incrementCombo();
        updateScore();
    }
    
    public void bubbleMissed() {
        resetCombo();
    }
    
    @Override
    public void animateIn() {
        super.animateIn(ABPApp.getABPApp().isEnglish ? "text_catch.ctx" : Strings.getString("CATCH_NE_STR"));
        addAction(new SequenceAction(
                new WaitAction(2f),
                new CallFunctionAction(new Runnable() {
                    public void run() {
                        startGame();
                    }
                })
        ));
    }
    
    @Override
    public boolean touchDown(TouchEvent.Touch touch, TouchEvent event) {
        moveCatcher(touch);
        return true;
    }
    
    @Override
    public boolean touchMoved(TouchEvent.Touch touch, TouchEvent event) {
        moveCatcher(touch);
        return true;
    }
    
    /** The catcher goes under the touch, kept on screen. */
    private void moveCatcher(TouchEvent.Touch touch) {
        int x = touch.getLocationInView(this, tempPoint).getX();
        int half = catcher.getWidth() / 2;
        // Clamps the centre so the catcher stays whole on screen; with width 480 and half 40, x
        // stays within 40 to 440.
        catcher.setX(Math.max(half, Math.min(getWidth() - half, x)));
    }
    
    // =================== Loading and Saving ===================
    
    @Override
    public byte getTypeForSaving() {
        // Must match the Catching case of MiniGame.prepareForLoad.
        return 1;
    }
    
    @Override
    public void prepareToResume(GameScene gameParent) {
        super.prepareToResume(gameParent);
        // A null catcher means the game was restored through the no-arg constructor.
        if (catcher == null) {
            // The scoreboard goes straight into place, since animateIn does not run again for a
            // restored game.
            addLights(true, false);
            showLights();
            addScoreboard(true);
            addCatcher(loadedCatcherX);
        }
    }
    
    @Override
    public void initWithStateLoader(OrderedStateLoader loader) throws StateSaverException {
        super.initWithStateLoader(loader);
        // Read in the same order as saveState writes: the countdown as a string, then the
        // catcher's x, then the bubbles.
        currentBubbleTime = Float.parseFloat(loader.readString());
        loadedCatcherX = loader.readInt();
        loadBubbles(loader, CatchingBubble.LOAD_TYPE);
    }
    
    @Override
    public void saveState(OrderedStateSaver saver) {
        super.saveState(saver);
        saver.write(Float.toString(currentBubbleTime));
        saver.write(catcher.getX());
        saveBubbles(saver);
    }
}
