package com.welronix.bubblepopper_demobuynow.game.minigame;

import com.welronix.bubblepopper_demobuynow.ABPApp;
import com.welronix.bubblepopper_demobuynow.Strings;
import com.welronix.bubblepopper_demobuynow.scene.GameScene;
import com.welronix.bubblepopper_demobuynow.util.Sound;
import com.welronix.system.layout.Layout;
import com.welronix.system.saving.StateSaverException;
import com.welronix.system.saving.ordered.OrderedStateLoader;
import com.welronix.system.saving.ordered.OrderedStateSaver;
import com.welronix.ui.Node;
import com.welronix.ui.action.CallFunctionAction;
import com.welronix.ui.action.SequenceAction;
import com.welronix.ui.action.WaitAction;
import com.welronix.ui.event.TouchEvent;

/**
 * The game for shooting bubbles that cross the screen: a touch fires a ball straight up from the
 * bottom edge under the touch. A ball pops the first bubble it meets and flies on; a ball that
 * leaves the screen without a hit breaks the combo. A bubble in play has popping index -1.
 */
public class ShootingGame extends MiniGame {
    
    /** Seconds between two bubbles. */
    private static final float SPAWN_TIME = .8f;
    /** Ball speed in layout units a second. */
    private static final float BALL_SPEED = 1200;
    /** Bubbles cross with their bottom edge from TOP_LANE to TOP_LANE + LANE_SPREAD below the top. */
    private static final int TOP_LANE = 170;
    private static final int LANE_SPREAD = 150;
    
    private float currentBubbleTime;
    /** The crossing time multiplier (app.game.Shoot horizontalTimeMult). */
    private float timeMult;
    /** Ball movement of the current frame, for the anonymous iterators. */
    private float ballStep;
    
    protected ShootingGame() {}
    
    public ShootingGame(GameScene gameParent) {
        super(gameParent, false, true);
        timerValue = 30;
        addScoreboard(false);
        addChild(bubblesGroup);
        timeMult = Layout.getDefaultProperties().getChildDictionary("app.game.Shoot", false).getFloat("horizontalTimeMult");
    }
    
    @Override
    public void updateTimer(float dt) {
        super.updateTimer(dt);
        if (isInteractionEnabled() == false) return;
        
        currentBubbleTime -= dt;
        if (currentBubbleTime <= 0) {
            currentBubbleTime = SPAWN_TIME;
            boolean goingLeft = ABPApp.rand.nextBoolean();
            ShootingBubble bubble = new ShootingBubble(ABPApp.rand.nextInt(3), bubblesGroup);
            bubble.setPosition(goingLeft ? getWidth() : 0, TOP_LANE + ABPApp.rand.nextInt(LANE_SPREAD));
            bubble.animate(goingLeft, timeMult);
        }
        
        ballStep = BALL_SPEED * dt;
        iterateNodes(new Node.NodeIterator() {
            public int iterateNode(Node node) {
                if (node instanceof ShootingBall) moveBall((ShootingBall) node);
                return 0;
            }
        });
    }
    
    /** Moves a ball up by ballStep, pops the first bubble in play that it passes, removes it when off screen. */
    private void moveBall(final ShootingBall ball) {
        final float radius = ball.getWidth() / 2;
        final float bottom = ball.getY() + radius;
        ball.setY(ball.getY() - ballStep);
        final float top = ball.getY() - radius;
        if (!ball.hasHitBubble) {
            bubblesGroup.iterateNodes(new Node.NodeIterator() {
                public int iterateNode(Node node) {
                    if (node instanceof ShootingBubble) {
                        ShootingBubble bubble = (ShootingBubble) node;
                        // The bubble's box (anchor at its bottom centre) against the strip the ball swept.
                        if (bubble.getPoppingIndex() == -1
                                && Math.abs(bubble.getX() - ball.getX()) <= bubble.getWidth() / 2 + radius
                                && top <= bubble.getY() && bottom >= bubble.getY() - bubble.getHeight()) {
                            ball.hasHitBubble = true;
                            // Marks it as popping, so no other ball hits it again.
                            bubble.setPoppingIndex(0);
                            bubble.pop();
                            return -1;
                        }
                    }
                    return 0;
                }
            });
        }
        if (bottom < 0) {
            if (!ball.hasHitBubble) resetCombo();
            ball.removeFromParent();
        }
    }
    
    public void bubblePopped(int add) {
        points += add;
        incrementCombo();
        updateScore();
        if (!ABPApp.isNoHardwareBackDevice()) {
            Sound.getSoundNamed("pop" + (ABPApp.rand.nextInt(5) + 1) + "z.ogg").play();
        }
        else
            Sound.getSoundNamed("pop3z.ogg").play();
    }
    
    /** A bubble that gets across costs nothing. */
    public void bubbleMissed(ShootingBubble bubble) {
    }
    
    @Override
    public void animateIn() {
        super.animateIn(ABPApp.getABPApp().isEnglish ? "text_shoot.ctx" : Strings.getString("SHOOT_NE_STR"));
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
        ShootingBall ball = new ShootingBall("shoot_ball.ctx");
        ball.setAnchorPoint(.5f, .5f);
        ball.setPosition(touch.getLocationInView(this, tempPoint).getX(), getHeight());
        addChild(ball);
        return true;
    }
    
    /** Balls in flight go at the end. */
    @Override
    protected void animateOutPieces() {
        super.animateOutPieces();
        iterateNodes(new Node.NodeIterator() {
            public int iterateNode(Node node) {
                if (node instanceof ShootingBall) node.removeFromParent();
                return 0;
            }
        });
    }
    
    // =================== Loading and Saving ===================
    
    @Override
    public byte getTypeForSaving() {
        return 2;
    }
    
    @Override
    public void prepareToResume(GameScene gameParent) {
        super.prepareToResume(gameParent);
        // A null time label means the game was restored through the no-arg constructor. Balls
        // are not saved.
        if (timeLabel == null) {
            addLights(false, true);
            showLights();
            addScoreboard(true);
            timeMult = Layout.getDefaultProperties().getChildDictionary("app.game.Shoot", false).getFloat("horizontalTimeMult");
        }
    }
    
    @Override
    public void initWithStateLoader(OrderedStateLoader loader) throws StateSaverException {
        super.initWithStateLoader(loader);
        currentBubbleTime = Float.parseFloat(loader.readString());
        loadBubbles(loader, ShootingBubble.LOAD_TYPE);
    }
    
    @Override
    public void saveState(OrderedStateSaver saver) {
        super.saveState(saver);
        saver.write(Float.toString(currentBubbleTime));
        saveBubbles(saver);
    }
}
