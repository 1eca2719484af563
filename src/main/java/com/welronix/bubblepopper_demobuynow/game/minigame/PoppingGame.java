/*
 * Runs a 30-second tapping minigame in which bubbles of three random sizes spawn at random x
 * positions along the top and fall the height of the game, and a touch near a bubble pops it for
 * points. While interaction is enabled, updateTimer counts down and spawns one bubble each time
 * the countdown runs out. animateIn slides the scoreboard in from the right and starts the game
 * two seconds later. A touch that hits nothing resets the combo. saveState and initWithStateLoader
 * must write and read the same fields in the same order, and prepareToResume rebuilds the
 * scoreboard for an instance restored through the no-argument constructor.
 */
package com.welronix.bubblepopper_demobuynow.game.minigame;

import com.welronix.bubblepopper_demobuynow.ABPApp;
import com.welronix.bubblepopper_demobuynow.Strings;
import com.welronix.bubblepopper_demobuynow.game.Bubble;
import com.welronix.bubblepopper_demobuynow.scene.GameScene;
import com.welronix.bubblepopper_demobuynow.util.Sound;
import com.welronix.system.ConcreteFont;
import com.welronix.system.layout.Layout;
import com.welronix.system.layout.LayoutDictionary;
import com.welronix.system.saving.StateSaverException;
import com.welronix.system.saving.ordered.OrderedStateLoader;
import com.welronix.system.saving.ordered.OrderedStateSaver;
import com.welronix.ui.Node;
import com.welronix.ui.action.CallFunctionAction;
import com.welronix.ui.action.MoveAction;
import com.welronix.ui.action.SequenceAction;
import com.welronix.ui.action.WaitAction;
import com.welronix.ui.event.TouchEvent;
import com.welronix.ui.node.Label;
import com.welronix.ui.node.Sprite;
import com.welronix.util.Point;

import java.util.Vector;

/**
 * The game for popping bubbles before they disappear offscreen.
 *
 */
public class PoppingGame extends MiniGame {
    
    //how often bubbles appear when the game starts.
    private float nextBubbleTime;
    
    //countdown to the next bubble spawning
    private float currentBubbleTime;
    
    /**
     * Counted in updateTimer and bubblePopped and carried through save and load.
     */
    private int bubblesSpawned;
    private int bubblesPopped;
        
    //the gameplay's "scoreboard" - displays scores and current time left
    private Sprite scoreboard;
    
    //how far away (in space, not time) bubbles should appear from the 
    //leftmost part of the screen and the rightmost part of the screen
    private int noBubbleWidth;
    
    /**
     * Distances from the right edge: the scoreboard slides to width minus the first offset, then
     * settles at width minus the second.
     */
    private int scoreBoardAnimate1Offset;
    private int scoreBoardAnimate2Offset;
    
    //multiplier for the time a bubble takes to drop down the "lane" to hit the ground
    private float timeMult;
    
    /**
     * Kept as a field because the anonymous iterator in touchDown must set it, and Java does not
     * let an inner class assign a local variable.
     */
    private boolean hasPoppedBubbleWithTouch;
    
    /**
     * Used when restoring a saved game; the state comes from initWithStateLoader, and the visuals
     * come from prepareToResume, which sees a null scoreboard.
     */
    protected PoppingGame() {}
    
    public PoppingGame(GameScene gameParent) {
        super(gameParent, false, true);
        // Thirty seconds, which matches the ":30" shown in the time label.
        timerValue = 30;
        
        nextBubbleTime = .475f;
        // Starting at zero makes the first bubble spawn on the first enabled tick.
        currentBubbleTime = 0;
        bubblesSpawned = 0; 
        bubblesPopped = 0;
        
        // The same layout keys are read again in prepareToResume, so both paths have to stay in
        // step.
        LayoutDictionary dict = Layout.getDefaultProperties().getChildDictionary("app.game.Catch", false);
        
        scoreboard = new Sprite("catch_scoreboard.ctx");
        Sprite shine = new Sprite("catch_scoreboardshine.ctx");
        scoreLabel = new Label("0");
        timeLabel = new Label(":30");
        scoreLabel.setFont(ConcreteFont.getFont("minigame_white"));
        timeLabel.setFont(ConcreteFont.getFont("minigame_white"));
        addChild(scoreboard);
        scoreboard.addChild(scoreLabel);
        scoreboard.addChild(timeLabel);
        scoreboard.addChild(shine);
        // Right-aligned here; animateIn later moves it off the right edge before sliding it back
        // in.
        scoreboard.setX(getWidth() - scoreboard.getWidth());
        
        shine.setPosition(dict.getPoint("shinePos"));
        
        scoreLabel.sizeToFit();
        timeLabel.sizeToFit();
        scoreLabel.setAlignment(34);
        // A centre anchor makes the label stay centred on its layout point when its text width
        // changes.
        scoreLabel.setAnchorPoint(.5f, .5f);
        scoreLabel.setPosition(dict.getPoint("scorePos"));
        timeLabel.setAlignment(34);
        timeLabel.setAnchorPoint(.5f, .5f);
        timeLabel.setPosition(dict.getPoint("timePos"));
        
        addChild(bubblesGroup);
        noBubbleWidth = dict.getInt("noBubbleWidth");
        scoreBoardAnimate1Offset = dict.getInt("scoreBoardAnimate1Offset");
        scoreBoardAnimate2Offset = dict.getInt("scoreBoardAnimate2Offset");
        timeMult = dict.getFloat("verticalTimeMult");
    }
    
    @Override
    public void updateTimer(float dt) {
        super.updateTimer(dt);
        
        // The parent timer still advances first; spawning happens only while touches are enabled.
        if (isInteractionEnabled() == false) return;
        
        currentBubbleTime -= dt;
        
        if (currentBubbleTime <= 0) {
            // The countdown is reset rather than added to, so leftover time is dropped: with a
            // 0.475 interval and a 0.5 s tick it reaches -0.025, and the next spawn is a full
            // 0.475 later. At most one bubble spawns per call.
            currentBubbleTime = nextBubbleTime;
            
            // The random difficulty 0 to 2 picks the image, the point value (25, 55 or 110) and
            // the base fall time (4.0, 2.0 or 1.25 s times timeMult).
            bubblesSpawned++;
            
            //make another new bubble and set initial position
            PoppingBubble newBubble = new PoppingBubble(ABPApp.rand.nextInt(3), bubblesGroup);
            // Keeps bubbles out of the side margins: with width 480 and noBubbleWidth 40,
            // nextInt(400) gives 0 to 399, so x falls between 40 and 439.
            int bubbleX = ABPApp.rand.nextInt(getWidth() - noBubbleWidth * 2) + noBubbleWidth;
            newBubble.setPosition(bubbleX, 0);
            // The bubble moves down by the full game height from y 0, then calls bubbleMissed and
            // removes itself.
            newBubble.animateDown(getHeight(), timeMult);
        }
    }
    
    /**
     * On popping a bubble, add points, increase combo, update the score graphic, and
     * play a popping sound.
     * @param add bubble point value
     */
    
    public void bubblePopped(int add) {
        bubblesPopped++;
        points += add;
        incrementCombo();
        updateScore();
        if (!ABPApp.isNoHardwareBackDevice()) {
            // Picks pop1 to pop5; devices flagged by isNoHardwareBackDevice always play pop3.
            int popRand = ABPApp.rand.nextInt(5) + 1;
            Sound.getSoundNamed("pop" + popRand + "z.ogg").play();
        }
        else
        	Sound.getSoundNamed("pop3z.ogg").play();
    }
    
    public void bubbleMissed() {
    }
    
    @Override
    public void animateIn() {
        super.animateIn(ABPApp.getABPApp().isEnglish ? "text_pop.ctx" : Strings.getString("POP_NE_STR"));
        scoreboard.setX(getWidth());
        // The scoreboard starts just past the right edge, waits 1.5 s, slides for 0.25 s, then
        // settles in 0.1 s.
        tempPoint.set(getWidth() - scoreBoardAnimate1Offset, 0);
        tempPoint2.set(getWidth() - scoreBoardAnimate2Offset, 0);
        scoreboard.addAction(new SequenceAction(
                new WaitAction(1.5f),
                new MoveAction(.25f, scoreboard, tempPoint),
                new MoveAction(.1f, scoreboard, tempPoint2)
        ));
        
        //kickoff the game
        addAction(new SequenceAction(
                new WaitAction(2f),
                new CallFunctionAction(new Runnable() {
                    public void run() {
                        // Runs at 2 s, after the scoreboard finishes arriving at 1.85 s.
                        startGame();    
                    }
                })
        ));
    }
    
    @Override
    protected void timerWarning() {
        timeLabel.setFont(ConcreteFont.getFont("minigame_red"));
    }
    
    @Override
    public boolean touchDown(final TouchEvent.Touch touch, final TouchEvent event) {
        // Converts the touch into this node's coordinates, so it can be compared with bubble
        // positions.
        final Point location = touch.getLocationInView(this, tempPoint);
        
        //iterate all bubbles, find the one you are touching
        hasPoppedBubbleWithTouch = false;
        bubblesGroup.iterateNodes(new Node.NodeIterator() {
            public int iterateNode(Node node) {
                if (node instanceof PoppingBubble) {
                    PoppingBubble bubble = (PoppingBubble) node;
                    // The hit box is wider and taller than the bubble: for a 40x40 bubble at (100,
                    // 200), x may be 40 to 160 and y 120 to 240. Bubbles that are already popping
                    // have interaction disabled and are skipped.
                    if (bubble.isInteractionEnabled()
                            && location.getX() >= bubble.getX() - bubble.getWidth() * 3.0f / 2) 
                        if (location.getY() >= bubble.getY() - bubble.getHeight() * 2)
                            if (location.getX() <= bubble.getX() + bubble.getWidth() * 3.0f / 2)
                                if (location.getY() <= bubble.getY() + bubble.getHeight()) {
                        // The bubble's touchDown reports its points to bubblePopped, disables
                        // itself and plays its pop before removal. Returning -1 stops the search,
                        // so a touch pops at most one bubble.
                        bubble.touchDown(touch, event);
                        hasPoppedBubbleWithTouch = true;
                        //stop iterating
                        return -1;
                    }
                }
                return 0;
            }
        });
        
        if (!hasPoppedBubbleWithTouch)
            resetCombo();
        return true;
    }
    
    @Override
    protected void animateOutPieces() {
        // Keeps the current y and slides the scoreboard back past the right edge after 2 s.
        tempPoint.set(getWidth(), scoreboard.getY());
        scoreboard.addAction(new SequenceAction(
                new WaitAction(2.0f),
                new MoveAction(.25f, scoreboard, tempPoint)
        ));
    }
    
    
    // =================== Loading and Saving ===================
    
    @Override
    public byte getTypeForSaving() {
        return 0;
    }
    
    @Override
    public void prepareToResume(GameScene gameParent) {
        super.prepareToResume(gameParent);
        // A null scoreboard means the game was restored rather than constructed, so the layout
        // values and scoreboard have to be rebuilt here.
        if (scoreboard == null) {
            addLights(false, true);
            showLights();
            LayoutDictionary dict = Layout.getDefaultProperties().getChildDictionary("app.game.Catch", false);
            noBubbleWidth = dict.getInt("noBubbleWidth");
            scoreBoardAnimate1Offset = dict.getInt("scoreBoardAnimate1Offset");
            scoreBoardAnimate2Offset = dict.getInt("scoreBoardAnimate2Offset");
            timeMult = dict.getFloat("verticalTimeMult");
            
            scoreboard = new Sprite("catch_scoreboard.ctx");
            Sprite shine = new Sprite("catch_scoreboardshine.ctx");
            scoreLabel = new Label("" + points);
            int timeAsInt = (int)(timerValue);
            // Truncates and zero-pads the seconds: 7.8 becomes ":07" and 25.3 becomes ":25".
            timeLabel = new Label(":" + (timeAsInt < 10 ? "0" : "") + timeAsInt);
            scoreLabel.setFont(ConcreteFont.getFont("minigame_white"));
            timeLabel.setFont(ConcreteFont.getFont("minigame_white"));
            addChild(scoreboard);
            scoreboard.addChild(scoreLabel);
            scoreboard.addChild(timeLabel);
            scoreboard.addChild(shine);
            // Placed straight at its resting spot, skipping the slide-in.
            scoreboard.setPosition(getWidth() - scoreBoardAnimate2Offset,0);
            
            shine.setPosition(dict.getPoint("shinePos"));
            
            scoreLabel.sizeToFit();
            timeLabel.sizeToFit();
            scoreLabel.setAlignment(34);
            scoreLabel.setAnchorPoint(.5f, .5f);
            scoreLabel.setPosition(dict.getPoint("scorePos"));
            timeLabel.setAlignment(34);
            timeLabel.setAnchorPoint(.5f, .5f);
            timeLabel.setPosition(dict.getPoint("timePos"));
            
            addChild(bubblesGroup);
        }
    }
    
    @Override
    public void initWithStateLoader(
            OrderedStateLoader loader) throws StateSaverException {
        super.initWithStateLoader(loader);
        
        // The floats are stored as strings, to match Float.toString in saveState.
        nextBubbleTime = Float.parseFloat(loader.readString());
        currentBubbleTime = Float.parseFloat(loader.readString());
        bubblesSpawned = loader.readInt();
        bubblesPopped = loader.readInt();
        int bubblesCount = loader.readInt();
        for (int i = 0; i < bubblesCount; i++) {
            // Entries the loader reports as null are skipped but still count toward bubblesCount.
            if (loader.readObjectNotNull()) {
                PoppingBubble bubble = (PoppingBubble) Bubble.prepareForLoad(PoppingBubble.LOAD_TYPE);
                bubble.initWithStateLoader(loader);
                bubblesGroup.addChild(bubble);
                // Called after addChild, because it returns at once when the bubble has no parent;
                // it restarts the fall and wobble from the saved position.
                bubble.postLoadSetImageName();
            }
        }
    }
    
    @Override
    public void saveState(OrderedStateSaver saver) {
        super.saveState(saver);
        
        saver.write(Float.toString(nextBubbleTime));
        saver.write(Float.toString(currentBubbleTime));
        saver.write(bubblesSpawned);
        saver.write(bubblesPopped);
        final Vector<PoppingBubble> bubbles = new Vector<PoppingBubble>();
        // Only PoppingBubble children are collected, so the count written next matches the entries
        // that follow.
        bubblesGroup.iterateNodes(new Node.NodeIterator() {
            public int iterateNode(Node node) {
                if (node instanceof PoppingBubble) {
                    bubbles.addElement((PoppingBubble) node);
                }
                return 0;
            }
        });
        saver.write(bubbles.size());
        for (int i = 0; i < bubbles.size(); i++) {
            // The bubbles are written in the same order the loader reads them back.
            saver.write(bubbles.elementAt(i));
        }
    }
}
