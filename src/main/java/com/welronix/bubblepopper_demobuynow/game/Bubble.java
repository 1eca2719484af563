/*
 * Models one coloured bubble on a grid board as a sprite that places itself from its row and
 * column, and animates colour swaps, falling, sliding, tumbling and popping. Each animate method
 * builds a timed action chain from a caller-supplied start delay and stagger index. Most of them
 * return how long their own part lasts, so the caller can chain the next group. The static scratch
 * point tempPoint is shared by every bubble and is set just before each read. An optional shape
 * sprite in the same sprite group tracks the bubble's position and scale. Save and load go through
 * a one-byte type code and an ordered write of colour, row, column and size flag.
 */
package com.welronix.bubblepopper_demobuynow.game;

import com.welronix.bubblepopper_demobuynow.ABPApp;
import com.welronix.bubblepopper_demobuynow.game.action.ABPScaleAction;
import com.welronix.bubblepopper_demobuynow.game.action.AtlasSpriteAnimation;
import com.welronix.bubblepopper_demobuynow.game.action.BubbleScaleAction;
import com.welronix.bubblepopper_demobuynow.game.minigame.CatchingBubble;
import com.welronix.bubblepopper_demobuynow.game.minigame.MatchingBubble;
import com.welronix.bubblepopper_demobuynow.game.minigame.PoppingBubble;
import com.welronix.bubblepopper_demobuynow.game.minigame.ShootingBubble;
import com.welronix.bubblepopper_demobuynow.game.special.BombSpecial;
import com.welronix.bubblepopper_demobuynow.game.special.BubbleGumSpecial;
import com.welronix.bubblepopper_demobuynow.game.special.HorizontalSpecial;
import com.welronix.bubblepopper_demobuynow.game.special.NeedleSpecial;
import com.welronix.bubblepopper_demobuynow.game.special.SwitchColorSpecial;
import com.welronix.bubblepopper_demobuynow.game.special.VerticalSpecial;
import com.welronix.bubblepopper_demobuynow.util.Sound;
import com.welronix.system.saving.StateSaverException;
import com.welronix.system.saving.ordered.OrderedSavable;
import com.welronix.system.saving.ordered.OrderedStateLoader;
import com.welronix.system.saving.ordered.OrderedStateSaver;
import com.welronix.ui.Director;
import com.welronix.ui.Node;
import com.welronix.ui.View;
import com.welronix.ui.action.Action;
import com.welronix.ui.action.CallFunctionAction;
import com.welronix.ui.action.CommonAction;
import com.welronix.ui.action.CompositeAction;
import com.welronix.ui.action.MoveAction;
import com.welronix.ui.action.SequenceAction;
import com.welronix.ui.action.WaitAction;
import com.welronix.ui.event.TouchEvent;
import com.welronix.ui.node.AtlasSprite;
import com.welronix.ui.node.AtlasSpriteGroup;
import com.welronix.util.Point;

import java.util.Vector;

public class Bubble extends AtlasSprite implements OrderedSavable
{
    /**
     * Indexed by bubbleColor. All four name arrays list colours in the same order, so one index
     * picks matching bubble and shape images in either size.
     */
    public static final String[] IMAGE_NAMES =
    {
        "bubble_blue.png", 
        "bubble_green.png", 
        "bubble_orange.png", 
        "bubble_pink.png", 
        "bubble_red.png", 
        "bubble_yellow.png",
    };
    public static final String[] SMALLER_IMAGE_NAMES = 
    {
        "bubble_blue_small.png", 
        "bubble_green_small.png", 
        "bubble_orange_small.png", 
        "bubble_pink_small.png", 
        "bubble_red_small.png", 
        "bubble_yellow_small.png"
    };
    
    /**
     * Shape overlay drawn on top of the bubble when colorblind mode is on, and null otherwise. It
     * lives in the bubble's sprite group rather than as a child, so every position and scale
     * change here is copied to it by hand.
     */
    protected AtlasSprite colorblindSprite; 
    /**
     * Half-pixel shift applied to the shape for each axis whose raw size is odd, so that it lands
     * centred on the bubble.
     */
    protected Point.Float colorblindSpriteOffset;
    
    /**
     * Large shape overlays, one per colour index, in the same order as IMAGE_NAMES.
     */
    public static final String[] SHAPE_NAMES = 
    {
        "play_bubble_shape_square_l.png", 
        "play_bubble_shape_triangle_l.png", 
        "play_bubble_shape_x_l.png", 
        "play_bubble_shape_circle_l.png", 
        "play_bubble_shape_heart_l.png", 
        "play_bubble_shape_star_l.png",
    };
    public static final String[] SHAPE_NAMES_SMALL =
    {
        "play_bubble_shape_square_s.png", 
        "play_bubble_shape_triangle_s.png", 
        "play_bubble_shape_x_s.png", 
        "play_bubble_shape_circle_s.png", 
        "play_bubble_shape_heart_s.png", 
        "play_bubble_shape_star_s.png"
    };
    
    /**
     * Count of colours, so valid bubbleColor values run from 0 to MAX_COLOR - 1, which is 0 to 5
     * here.
     */
    public static final int MAX_COLOR = IMAGE_NAMES.length;

    /**
     * Place of this bubble in the current pop order, which scales its pop and swap delays. It is
     * -1 until set and is put back to -1 on load.
     */
    private int poppingIndex = -1;
    /**
     * Stagger between successive bubbles in a pop chain; a bubble with popping index n starts n *
     * 0.075 later.
     */
    public static final float POP_WAIT = 0.075f;

    protected int bubbleColor;
    protected int row;
    protected int column;
    
    /**
     * Picks the small image, shape and pop frame sets instead of the large ones.
     */
    protected boolean isSmallerBubble;

    /**
     * Sprite size captured from the image, used for all grid maths and hit testing. Because the
     * size is fixed here, the squash and stretch scaling does not shift grid positions or shrink
     * the touch area.
     */
    protected int unscaledWidth;
    protected int unscaledHeight;

    /**
     * Travel speed. Dividing a distance by it gives the duration of a fall or slide; the static
     * initialiser below adjusts it for the screen.
     */
    public static float MOVE_SPEED = 600;

    /**
     * Extra start delay for each step of fallIndex, so that bubbles further up a column start
     * moving slightly later.
     */
    public static final float EXTRA_SLIDE_TIME = 0.04f;
    /**
     * Duration of one tumble move. Half of it is also the extra delay for each row a bubble sits
     * above the lowest index.
     */
    private static final float TUMBLE_TIME_PER_ROW = 0.4f;
    /**
     * Scratch point shared by every Bubble. getControlPointsForMove and several MoveActions read
     * it, so it must be set immediately before each such use.
     */
    protected static Point tempPoint = new Point.Int(0, 0);

    /**
     * Set by resetForNewPop and cleared by the first animate call after it. That first call is the
     * only one that samples previousLongestActionTime.
     */
    private boolean needsToRecordLongestAction;
    private float previousLongestActionTime;

    /**
     * Time from the start of a pop to removal of the bubble. It is also the settle allowance added
     * to each animate method's return value.
     */
    public static final float POP_TIME = 0.4f;

    /**
     * Frame names for the pop animation. The large or small list is chosen by isSmallerBubble.
     */
    public static final Vector<String> POP_FRAMES;
    public static final Vector<String> POP_FRAMES_SMALL;

    static
    {
        POP_FRAMES = new Vector<String>();
        POP_FRAMES_SMALL = new Vector<String>();
        POP_FRAMES.addElement("popanim_1.png");
        POP_FRAMES.addElement("popanim_2.png");
        POP_FRAMES.addElement("popanim_3.png");
        POP_FRAMES.addElement("popanim_4.png");
        POP_FRAMES_SMALL.addElement("popanim_1_small.png");
        POP_FRAMES_SMALL.addElement("popanim_2_small.png");
        POP_FRAMES_SMALL.addElement("popanim_3_small.png");
        POP_FRAMES_SMALL.addElement("popanim_4_small.png");
        
        // Director.screenSize is read when the class is first initialised, so it must already hold
        // the screen size by then. Screens within 1024x600 keep 600, except exactly 1024x600,
        // which gets 700. Larger screens scale with height using integer maths, e.g. a height of
        // 1080 gives 1080*6/5 = 1296.
        if (Director.screenSize.width <= 1024 && Director.screenSize.height <= 600)
        {
            if(Director.screenSize.width == 1024 && Director.screenSize.height == 600)
                MOVE_SPEED = 700;
        }
        else
            MOVE_SPEED = Director.screenSize.height*6/5;
    }

    /**
     * The colour must be 0 to MAX_COLOR - 1, or the image lookup throws. The image is set through
     * the other constructor before the colour, row and column fields are filled in.
     */
    public Bubble(int row, int column, int bubbleColor, boolean smallerBubbles, AtlasSpriteGroup parentGroup)
    {
        this(smallerBubbles ? SMALLER_IMAGE_NAMES[bubbleColor] : IMAGE_NAMES[bubbleColor],smallerBubbles,parentGroup);
        this.bubbleColor = bubbleColor;
        this.row = row;
        this.column = column;
    }

    /**
     * Shared by subclasses that supply their own image name. It records the unscaled size right
     * after the image is set, because all later layout depends on that size.
     */
    protected Bubble(String imageName,boolean smaller, AtlasSpriteGroup parentGroup)
    {
        super(imageName, parentGroup);
        isSmallerBubble = smaller;
        setInteractionEnabled(true);
        // Anchor (0.5, 1) makes the position the horizontal centre and the large-y edge. This is
        // why grid y is row * h + h, and why touchUp tests y from getY() - h to getY().
        setAnchorPoint(0.5f, 1);
        unscaledWidth = getWidth();
        unscaledHeight = getHeight();
    }
    
    /**
     * Used only for loading. No image or size is set here; initWithStateLoader fills the fields
     * and postLoadSetImageName later loads the image and size.
     */
    protected Bubble()
    {
        setInteractionEnabled(true);
        setAnchorPoint(0.5f, 1);
    }

    /**
     * nextInt(6) yields 0 to 5, so each of the six special kinds is equally likely.
     */
    public static Bubble spawnSpecialBubble(int row, int column, boolean smaller, AtlasSpriteGroup parentGroup)
    {
        int type = ABPApp.rand.nextInt(6);

        if (type == 0)
            return new BombSpecial(row, column,smaller, parentGroup);
        else if (type == 1)
            return new BubbleGumSpecial(row, column,smaller, parentGroup);
        else if (type == 2)
            return new VerticalSpecial(row, column,smaller, parentGroup);
        else if (type == 3)
            return new HorizontalSpecial(row, column,smaller, parentGroup);
        else if (type == 4)
            return new NeedleSpecial(row, column,smaller, parentGroup);
        else if (type == 5)
            return new SwitchColorSpecial(row, column,smaller, parentGroup);
        else
            return null;
    }

    /**
     * Walks up the parent chain until it finds a GameBoard. It returns null when the bubble has no
     * parent or when no ancestor is a GameBoard.
     */
    private GameBoard getGameBoard()
    {
        GameBoard result = null;

        if (getParentNode() == null)
        {
            result = null;
        }
        else
        {
            Node parent = getParentNode();
            while (parent != null && !(parent instanceof GameBoard))
            {
                parent = parent.getParentNode();
            }
            result = (GameBoard)parent;
        }

        return result;
    }

    public int getBubbleColor()
    {
        return bubbleColor;
    }

    public int getColumn()
    {
        return column;
    }

    public int getRow()
    {
        return row;
    }

    public void setColumn(int newCol)
    {
        column = newCol;
    }

    public void setRow(int newRow)
    {
        row = newRow;
    }

    public int getPoppingIndex()
    {
        return poppingIndex;
    }

    public void setPoppingIndex(int newIndex)
    {
        poppingIndex = newIndex;
    }

    public int getUnscaledWidth()
    {
        return unscaledWidth;
    }

    public int getUnscaledHeight()
    {
        return unscaledHeight;
    }

    /**
     * The colour field changes at once, but with animate set the visible image changes later.
     * After a delay of previousPopTime + poppingIndex * POP_WAIT, the image flickers new, old,
     * new, old, new, with gaps of 0.075, 0.075, 0.15 and 0.15. Meanwhile a scale pulse to 1.2 and
     * back runs. For example, popping index 3 with previousPopTime 0.5 starts the flicker at
     * 0.725.
     */
    public void setBubbleColor(final int newColor, boolean animate, final int poppingIndex, final float previousPopTime)
    {
        final int oldColor = this.bubbleColor;
        this.bubbleColor = newColor;
        if(animate)
        {
            // Each colour step re-raises the bubble, and then the shape, so that the shape stays
            // drawn above the bubble after the bubble is moved to the front.
            CallFunctionAction startCall = new CallFunctionAction(new Runnable()
            {
                @Override
                public void run()
                {
                    setImageColorForSwap(newColor);
                    ((AtlasSpriteGroup)getParentNode()).bringChildToFront(Bubble.this);
                    if(colorblindSprite != null)
                        ((AtlasSpriteGroup)getParentNode()).bringChildToFront(colorblindSprite);
                }
            });
            Runnable toOldRunnable = new Runnable()
            {
                @Override
                public void run()
                {
                    setImageColorForSwap(oldColor);
                    ((AtlasSpriteGroup)getParentNode()).bringChildToFront(Bubble.this);
                    if(colorblindSprite != null)
                        ((AtlasSpriteGroup)getParentNode()).bringChildToFront(colorblindSprite);
                }
            };
            Runnable toNewRunnable = new Runnable()
            {
                @Override
                public void run()
                {
                    setImageColorForSwap(newColor);
                    ((AtlasSpriteGroup)getParentNode()).bringChildToFront(Bubble.this);
                    if(colorblindSprite != null)
                        ((AtlasSpriteGroup)getParentNode()).bringChildToFront(colorblindSprite);
                }
            };
            CallFunctionAction toOld = new CallFunctionAction(toOldRunnable);
            CallFunctionAction toNew = new CallFunctionAction(toNewRunnable);
            CallFunctionAction toOld2 = new CallFunctionAction(toOldRunnable);
            CallFunctionAction toNew2 = new CallFunctionAction(toNewRunnable);
            Vector<Action> changeColorsActions = new Vector<Action>();
            // The same delay is used again below for the scale pulse, so the flicker and the pulse
            // start together.
            changeColorsActions.addElement(new WaitAction((previousPopTime + poppingIndex*POP_WAIT)));
            changeColorsActions.addElement(startCall);
            changeColorsActions.addElement(new WaitAction(POP_WAIT));
            changeColorsActions.addElement(toOld);
            changeColorsActions.addElement(new WaitAction(POP_WAIT));
            changeColorsActions.addElement(toNew);
            changeColorsActions.addElement(new WaitAction(POP_WAIT*2));
            changeColorsActions.addElement(toOld2);
            changeColorsActions.addElement(new WaitAction(POP_WAIT*2));
            changeColorsActions.addElement(toNew2);
            // Snap target at the bubble's grid cell. It is used by the final 0.01-long MoveAction,
            // which runs after both parallel branches finish.
            tempPoint.set(column*getUnscaledWidth() + getUnscaledWidth()/2, (float)row*getUnscaledHeight() + getUnscaledHeight());
            addAction(new SequenceAction(new CompositeAction(new SequenceAction(changeColorsActions), 
                    new SequenceAction(new WaitAction(previousPopTime + poppingIndex*POP_WAIT), new ABPScaleAction(0.1f, this, 1.2f), new WaitAction(0.35f), new ABPScaleAction( 0.1f, this, 1f))), 
                    new MoveAction( 0.01f, this, tempPoint)));
        }
        else
        {
            // Without animation, the image and shape are switched to the stored colour at once.
            // postLoadSetImageName does nothing while the bubble has no parent.
            postLoadSetImageName();
            if(colorblindSprite != null)
                refreshColorblindSpriteUpdateName(true);
        }
    }
    
    /**
     * Shows the given colour without touching bubbleColor, so the flicker can show the old colour
     * again. Nothing happens while the bubble has no parent.
     */
    private void setImageColorForSwap(int newColor)
    {
        if(getParentNode() != null)
        {
            setImage(isSmallerBubble ? SMALLER_IMAGE_NAMES[newColor] : IMAGE_NAMES[newColor]);
            if(colorblindSprite != null)
                refreshColorblindSpriteUpdateName(true);
        }
    }
    
    /**
     * Puts the bubble straight into its cell. For example, with an 80x80 image, row 2 and column 3
     * give x = 240 + 40 = 280 and y = 160 + 80 = 240. For an odd width, w/2 rounds down.
     */
    public void updatePosition()
    {
        setPosition(column*getUnscaledWidth() + getUnscaledWidth()/2, (float)row*getUnscaledHeight() + getUnscaledHeight());
    }

    /**
     * Moves the bubble down to its current row. It first overshoots by a quarter cell for each
     * fallIndex step, then settles slightly high with random sideways jitter, then lands exactly.
     * A squash-and-stretch scale chain runs alongside. The return value leaves out
     * previousAnimTime.
     */
    public float animateDown(int poppedIndex, int lowestIndex, float previousAnimTime)
    {
        if (needsToRecordLongestAction)
        {
            ensureReadyForMove();
        }

        // Distance in the pop order from the lowest index. A larger value delays the start and
        // deepens the overshoot.
        final int fallIndex = poppedIndex - lowestIndex;
        // Remaining vertical distance to the cell divided by MOVE_SPEED. For example, from y = 100
        // to a target of 420 at speed 600, the time is 320 / 600, about 0.53.
        float animTime = (((float)row*getUnscaledHeight() + getUnscaledHeight()) - getY())/MOVE_SPEED;

        if (previousAnimTime + fallIndex*EXTRA_SLIDE_TIME + animTime + 0.2f + 0.2f < previousLongestActionTime)
        { // This action is almost certainly going to get interrupted, so let's
            // just leave it where it's going and move to the next action
            finishAllActions();
        }

        // Random sideways offset in the range [-w/8, w/8), used only for the settle step.
        float xAdd = (ABPApp.rand.nextFloat() - 0.5f)*getUnscaledWidth()/4;

        // Overshoot point below the cell. getControlPointsForMove reads tempPoint, so tempPoint
        // must be set before the path is built on the next statement.
        tempPoint.set(column*getUnscaledWidth() + getUnscaledWidth()/2, 
                row*getUnscaledHeight() + getUnscaledHeight() + getUnscaledHeight()*(fallIndex)*0.25f);

        // Runs the wait, then the curved fall to the overshoot, then 0.2 to a tenth of a cell
        // above the target, then 0.2 to the exact target.
        Action bubbleMove = new SequenceAction(new WaitAction( previousAnimTime + fallIndex*EXTRA_SLIDE_TIME),
            new MoveAction( animTime,        // time
            this,               // target
            getControlPointsForMove(fallIndex, true), // endpoint
            false,              // instant
            true),               // ease in/out
            new MoveAction( 0.2f, // time
            this, // target
            new Point.Float(column*getUnscaledWidth() + getUnscaledWidth()/2 + xAdd, 
                row*getUnscaledHeight() + getUnscaledHeight() - getUnscaledHeight()*0.1f)),   // endpoint
                new MoveAction(
            0.2f, 
            this, 
            new Point.Float(column*getUnscaledWidth() + getUnscaledWidth()/2, 
                row*getUnscaledHeight() + getUnscaledHeight())));

        // Stretch to 1.3 over the first half of the fall, then hold until 0.1 before the end of
        // the fall. Next come four bounces summing to 0.6, and finally setScale(1, 1) forces
        // normal scale.
        Vector<Action> totalScaleActions = new Vector<Action>();
        totalScaleActions.add(new WaitAction(previousAnimTime + fallIndex*EXTRA_SLIDE_TIME));
        totalScaleActions.add(new BubbleScaleAction(this, 1, 1.3f, animTime/2f, true));
        totalScaleActions.add(new WaitAction(animTime/2f - 0.1f));
        totalScaleActions.add(new BubbleScaleAction(this, 1.3f, 0.7f, 0.2f, true));
        totalScaleActions.add(new BubbleScaleAction(this, 0.7f, 1.15f, 0.2f, true));
        totalScaleActions.add(new BubbleScaleAction(this, 1.15f, 0.9f, 0.1f, true));
        totalScaleActions.add(new BubbleScaleAction(this, 0.9f, 1f, 0.1f, true));
        totalScaleActions.add(new CallFunctionAction(new Runnable()
        {                  
            public void run()
            {
                setScale(1, 1);
            }
        }));

        // tempPoint is reset from the overshoot to the exact cell, for the final snap once both
        // parallel chains end.
        tempPoint.set(column*getUnscaledWidth() + getUnscaledWidth()/2, row*getUnscaledHeight() + getUnscaledHeight());
        Action totalScaleAction = new SequenceAction(totalScaleActions);
        
        // The composite runs scale and movement in parallel. The trailing short MoveAction puts
        // the bubble on the exact cell even after finishAllActions.
        addAction(new SequenceAction(new CompositeAction(totalScaleAction, bubbleMove),new MoveAction(
            0.01f, 
            this, 
            tempPoint)));     

        // Own duration only. For example, fallIndex 2 and animTime 0.5 give 0.08 + 0.5 + 0.4 =
        // 0.98.
        return fallIndex*EXTRA_SLIDE_TIME + animTime + POP_TIME;
    }
    /**
     * Like animateDown, but the target lies one screen height below the cell, with no settle steps
     * and no final snap. The interruption test here leaves out the 0.4 settle time.
     */
    public float animateDownOffScreen(int poppedIndex, int lowestIndex, float previousAnimTime)
    {
        if (needsToRecordLongestAction)
        {
            ensureReadyForMove();
        }
        
        final int fallIndex = poppedIndex - lowestIndex;
        // Adding the screen height to the distance keeps the speed the same as an ordinary fall.
        float animTime = (((float)row*getUnscaledHeight() + getUnscaledHeight()) - getY() + Director.screenSize.height)/MOVE_SPEED;

        if (previousAnimTime + fallIndex*EXTRA_SLIDE_TIME + animTime < previousLongestActionTime)
        { // This action is almost certainly going to get interrupted, so let's
            // just leave it where it's going and move to the next action
            finishAllActions();
        }

        // Overshoot is a full cell for each fallIndex step here, against a quarter cell in
        // animateDown.
        tempPoint.set(column*getUnscaledWidth() + getUnscaledWidth()/2, row*getUnscaledHeight() + getUnscaledHeight() + getUnscaledHeight()*(fallIndex) + Director.screenSize.height);

        Action bubbleMove = new SequenceAction(new WaitAction( previousAnimTime + fallIndex*EXTRA_SLIDE_TIME),
            new MoveAction( animTime,        // time
            this,               // target
            getControlPointsForMove(fallIndex, true), // endpoint
            false,              // instant
            true));

           
        Vector<Action> totalScaleActions = new Vector<Action>();
        totalScaleActions.add(new WaitAction(previousAnimTime + fallIndex*EXTRA_SLIDE_TIME));
        totalScaleActions.add(new BubbleScaleAction(this, 1, 1.3f, animTime/2f, true));
        totalScaleActions.add(new WaitAction(animTime/2f - 0.1f));
        totalScaleActions.add(new BubbleScaleAction(this, 1.3f, 0.7f, 0.2f, true));
        totalScaleActions.add(new BubbleScaleAction(this, 0.7f, 1.15f, 0.2f, true));
        totalScaleActions.add(new BubbleScaleAction(this, 1.15f, 0.9f, 0.1f, true));
        totalScaleActions.add(new BubbleScaleAction(this, 0.9f, 1f, 0.1f, true));
        totalScaleActions.add(new CallFunctionAction(new Runnable()
        {
            public void run()
            {
                setScale(1, 1);
            }
        }));        
           
        // The scale and move chains run in parallel with nothing after them, so the bubble ends at
        // the off-screen point.
        addAction(new CompositeAction(new SequenceAction(totalScaleActions), bubbleMove));
        
        return fallIndex*EXTRA_SLIDE_TIME + animTime + POP_TIME;
    }

    /**
     * Horizontal version of animateDown. The bubble slides right to its column, overshoots by a
     * quarter cell for each fallIndex step, settles a tenth of a cell short with random vertical
     * jitter, then lands exactly.
     */
    public float animateRight(int poppedIndex, int lowestIndex, float previousAnimTime)
    {
        if (needsToRecordLongestAction)
        {
            ensureReadyForMove();
        }

        final int fallIndex = poppedIndex - lowestIndex;
        // Horizontal distance to the column centre divided by MOVE_SPEED.
        float animTime = (((float)column*getUnscaledWidth() + getUnscaledWidth()/2) - getX())/MOVE_SPEED;

        // Random vertical offset in the range [-h/8, h/8), used only for the settle step.
        float yAdd = (ABPApp.rand.nextFloat() - 0.5f)*getUnscaledHeight()/4;

        if (previousAnimTime + fallIndex*EXTRA_SLIDE_TIME + animTime + 0.2f + 0.2f < previousLongestActionTime)
        { // This action is almost certainly going to get interrupted, so let's
            // just leave it where it's going and move to the next action
            finishAllActions();
        }

        // Overshoot point to the right of the cell, read by getControlPointsForMove(fallIndex,
        // false).
        tempPoint.set(column*getUnscaledWidth() + getUnscaledWidth()/2 + getUnscaledWidth()*(fallIndex)*0.25f, 
                row*getUnscaledHeight() + getUnscaledHeight());

        Action bubbleMove = new SequenceAction(new WaitAction(previousAnimTime + fallIndex*EXTRA_SLIDE_TIME),
            new MoveAction( animTime,        // time
            this,               // target
            getControlPointsForMove(fallIndex, false), // endpoint
            false,              // instant
            true),
            new MoveAction( 0.2f, // time
            this, // target
            new Point.Float(column*getUnscaledWidth() + getUnscaledWidth()/2 - getUnscaledWidth()*0.1f, 
                row*getUnscaledHeight() + getUnscaledHeight() + yAdd)),
                new MoveAction(
            0.2f, 
            this, 
            new Point.Float(column*getUnscaledWidth() + getUnscaledWidth()/2, 
                row*getUnscaledHeight() + getUnscaledHeight())));
        
       Vector<Action> totalScaleActions = new Vector<Action>();
       totalScaleActions.add(new WaitAction(previousAnimTime + fallIndex*EXTRA_SLIDE_TIME));
       // BubbleScaleAction gets false in this method and true in the vertical moves. Apart from
       // that flag, the scale timing matches animateDown.
       totalScaleActions.add(new BubbleScaleAction(this, 1, 1.3f, animTime/2f, false));
       totalScaleActions.add(new WaitAction(animTime/2f - 0.1f));
       totalScaleActions.add(new BubbleScaleAction(this, 1.3f, 0.7f, 0.2f, false));
       totalScaleActions.add(new BubbleScaleAction(this, 0.7f, 1.15f, 0.2f, false));
       totalScaleActions.add(new BubbleScaleAction(this, 1.15f, 0.9f, 0.1f, false));
       totalScaleActions.add(new BubbleScaleAction(this, 0.9f, 1f, 0.1f, false));
       totalScaleActions.add(new CallFunctionAction(new Runnable()
       {
           public void run()
           {
               setScale(1, 1);
           }
       }));

       tempPoint.set(column*getUnscaledWidth() + getUnscaledWidth()/2, row*getUnscaledHeight() + getUnscaledHeight());
       Action totalScaleAction = new SequenceAction(totalScaleActions);
       addAction(new SequenceAction(new CompositeAction(totalScaleAction, bubbleMove), new MoveAction(0.01f, this, tempPoint)));
       
        return fallIndex*EXTRA_SLIDE_TIME + animTime + POP_TIME;
    }
    
    /**
     * Moves the bubble from (oldColumn, oldRow) to its current cell, first across at the old
     * height and then down. It is staggered by how far the row sits above lowestIndex, and returns
     * the tumble time plus that stagger.
     */
    public float tumbleDown(int lowestIndex, float previousAnimTime, int oldColumn, int oldRow)
    {
        if (needsToRecordLongestAction)
        {
            ensureReadyForMove();
        }
        final float TUMBLE_TIME = TUMBLE_TIME_PER_ROW;
        
        // Half a tumble time for each row above lowestIndex. For example, lowestIndex 8 and row 5
        // give 3 * 0.4 / 2 = 0.6.
        float waitTime = ((float)lowestIndex - (float)getRow())*TUMBLE_TIME_PER_ROW/2;   
        
        if (previousAnimTime + waitTime + TUMBLE_TIME < previousLongestActionTime)
        { 
            // This action is almost certainly going to get interrupted, so let's
            // just leave it where it's going and move to the next action
            finishAllActions();
        }

        tempPoint.set(column*getUnscaledWidth() + getUnscaledWidth()/2, 
                row*getUnscaledHeight() + getUnscaledHeight());
        
        // Old cell position, worked out from the unscaled size in the same way as updatePosition.
        int fromX = getUnscaledWidth()*(oldColumn) + getUnscaledWidth()/2;
        int fromY = getUnscaledHeight()*(oldRow) + getUnscaledHeight();

        // The four points first hold the y value at the old height while x reaches the target,
        // then drop y, passing the midpoint of the two heights. A further move of 1.5 tumble times
        // to tempPoint follows.
        Action bubbleMove = new SequenceAction(new WaitAction(previousAnimTime + waitTime),
                new MoveAction( TUMBLE_TIME,        // time
                        this,               // target
                        new float[][]{{fromX,tempPoint.getXf(),tempPoint.getXf(),tempPoint.getX()},
                                        {fromY,fromY,(tempPoint.getYf() + fromY)/2,tempPoint.getY()}}, // endpoint
                        false,              // instant
                        true),               // ease in/out
                        new MoveAction(
                            TUMBLE_TIME*1.5f, 
                            this, 
                            tempPoint));

        Vector<Action> totalScaleActions = new Vector<Action>();
        totalScaleActions.add(new WaitAction(previousAnimTime + waitTime));
        totalScaleActions.add(new BubbleScaleAction(this, 1, 1.3f,TUMBLE_TIME/2, true));
        totalScaleActions.add(new WaitAction(TUMBLE_TIME/2 - 0.1f));
        totalScaleActions.add(new BubbleScaleAction(this, 1.3f, 0.7f, 0.2f, true));
        totalScaleActions.add(new BubbleScaleAction(this, 0.7f, 1.15f, 0.2f, true));
        totalScaleActions.add(new BubbleScaleAction(this, 1.15f, 0.9f, 0.1f, true));
        totalScaleActions.add(new BubbleScaleAction(this, 0.9f, 1f, 0.1f, true));
        totalScaleActions.add(new CallFunctionAction(new Runnable()
        {                  
            public void run()
            {
                setScale(1, 1);
            }
        }));
        
        Action totalScaleAction = new SequenceAction(totalScaleActions);

        addAction(new SequenceAction(new CompositeAction(totalScaleAction, bubbleMove), new MoveAction(
        0.01f, 
        this, 
        tempPoint)));

        // Leaves out previousAnimTime, like the other animate methods.
        return TUMBLE_TIME + waitTime;
    }

    /**
     * Builds a 2x4 array, with x values in row 0 and y values in row 1. It runs from the current
     * position to tempPoint, so tempPoint must already hold the target. The inner points sit at
     * 1/(5k) and 1/(2k) of the distance, where k = fallIndex + 1.
     */
    private float[][] getControlPointsForMove(int fallIndex, boolean vertical)
    {
        float[][] pointsToReturn;
        if(vertical)
        {
            pointsToReturn = new float[2][4];
            // For example, with a distance of 300, fallIndex 0 puts the inner points at 60 and
            // 150, and fallIndex 2 puts them at 20 and 50.
            float index = fallIndex + 1f;
            float yDist = tempPoint.getYf() - getY();
            
            pointsToReturn[0][0] = tempPoint.getX();
            pointsToReturn[1][0] = getY();
            pointsToReturn[0][1] = tempPoint.getX();
            pointsToReturn[1][1] = getY() + yDist/(5f*index);
            pointsToReturn[0][2] = tempPoint.getX();
            pointsToReturn[1][2] = getY() + yDist/(2f*index);
            pointsToReturn[0][3] = tempPoint.getX();
            pointsToReturn[1][3] = tempPoint.getY();
        }
        else
        {
            pointsToReturn = new float[2][4];
            float index = fallIndex + 1f;
            float xDist = tempPoint.getXf() - getX();
            
            pointsToReturn[0][0] = getX();
            pointsToReturn[1][0] = tempPoint.getY();
            pointsToReturn[0][1] = getX() + xDist/(5f*index);
            pointsToReturn[1][1] = tempPoint.getY();
            pointsToReturn[0][2] = getX() + xDist/(2f*index);
            pointsToReturn[1][2] = tempPoint.getY();
            pointsToReturn[0][3] = tempPoint.getX();
            pointsToReturn[1][3] = tempPoint.getY();
        }
        return pointsToReturn;
    }

    /**
     * Samples how long this bubble's current actions have left, once per pop cycle. Later animate
     * calls in the same cycle compare against this value.
     */
    private void ensureReadyForMove()
    {
        needsToRecordLongestAction = false;
        previousLongestActionTime = getLongestRemainingActionTime();
    }

    /**
     * A touch counts when it lands in the cell-sized box above the anchor, based on the unscaled
     * size. A hit pops the bubble through the GameBoard ancestor and consumes the event.
     */
    @Override
    public boolean touchUp(TouchEvent.Touch touch, TouchEvent event)
    {
        // The touch is converted into the parent's coordinates so that it can be compared with
        // getX() and getY(). The result is written into the shared tempPoint.
        Point touchLocation = touch.getLocationInView((View)getParentNode(), tempPoint);

        if ((touchLocation.getX() >= getX() - getUnscaledWidth() / 2) && (touchLocation.getY() >= getY() - getUnscaledHeight()) && (touchLocation.getX() <= getX() + getUnscaledWidth() / 2) && (touchLocation.getY() <= getY()))
        {
            getGameBoard().popBubble(this, getPoppingType());

            return true;
        }
        else
        {
            return false;
        }
    }

    /**
     * Passed to popBubble. The value 0 is also the only case in which setColorblind attaches a
     * shape overlay.
     */
    public int getPoppingType()
    {
        return 0;
    }

    /**
     * Starts the pop after poppingIndex * POP_WAIT * popTimePerBubble + previousAnimTime. At that
     * moment it drops the shape, possibly plays a pop sound and runs the pop frames. A separate
     * chain removes the bubble POP_TIME after that start. For example, index 4, factor 1 and
     * previous 0.2 give a start at 0.5 and removal at 0.9.
     */
    public void animateOut(float popTimePerBubble, final float previousAnimTime)
    {       
        float popTime = POP_TIME + poppingIndex*POP_WAIT*popTimePerBubble + previousAnimTime;

        addAction(new SequenceAction(new WaitAction(poppingIndex*POP_WAIT*popTimePerBubble + previousAnimTime),
                new CallFunctionAction(new Runnable(){
                    public void run() {
                        if(colorblindSprite != null)
                        {
                            colorblindSprite.removeFromParent();
                            colorblindSprite = null;
                        }
                        // A random pop sound plays only when none of the six listed sounds is
                        // playing and ABPApp.isNoHardwareBackDevice() returns false.
                        if(!Sound.getSoundNamed("powerup_appear.ogg").isPlaying())
                            if(!Sound.getSoundNamed("directionalz.ogg").isPlaying())
                                if(!Sound.getSoundNamed("hit_highz.ogg").isPlaying())
                                    if(!Sound.getSoundNamed("bubblegumz.ogg").isPlaying())
                                        if(!Sound.getSoundNamed("needlesz.ogg").isPlaying())
                                            if(!Sound.getSoundNamed("swapz.ogg").isPlaying())
                                                if(!ABPApp.isNoHardwareBackDevice())
                                                {
                                                    // nextInt(5) + 1 gives 1 to 5, which picks one of
                                                    // five pop sounds.
                                                    int num = ABPApp.rand.nextInt(5) + 1;
                                                    Sound.getSoundNamed("pop" + num + "z.ogg").play();
                                                }
                    }
                }), new AtlasSpriteAnimation(0.1f,this,(isSmallerBubble ? POP_FRAMES_SMALL : POP_FRAMES))));        

        // Removal is timed on its own, not chained after the frame animation. It happens at
        // popTime whatever the frames do.
        addAction(new SequenceAction(new WaitAction( popTime), new CommonAction.RemoveFromParentAction(this)));
    }
    
    /**
     * Popping index 0 only gets removed after POP_TIME + previousAnimTime. Every other bubble
     * first receives a travelling sprite from bubbleGumMain and pops when the sprite arrives. No
     * pop sound is played in this path.
     */
    public void animateOutForBubblegum(final float previousAnimTime, final Bubble bubbleGumMain)
    {
        float popTime = POP_TIME + poppingIndex*POP_WAIT + previousAnimTime;

        // Index 0 skips the travelling sprite and pop frames.
        if(poppingIndex != 0)
        {
            addAction(new SequenceAction(new WaitAction(previousAnimTime), new CallFunctionAction(new Runnable(){
                public void run() {
                    AtlasSpriteGroup group = (AtlasSpriteGroup)getParentNode();
                    // The sprite name depends on poppingIndex, so a matching image must exist for
                    // every index reached.
                    AtlasSprite magicSprite = new AtlasSprite("powerup_bubble_blow_" + poppingIndex + ".png",group);
                    magicSprite.setAnchorPoint(getAnchorX(), getAnchorY());
                    magicSprite.setPosition(bubbleGumMain.getX(), bubbleGumMain.getY());
                    tempPoint.set(getX(), getY());
                    // The travel lasts poppingIndex * POP_WAIT, and the pop chain below waits the
                    // same time past previousAnimTime. The sprite therefore arrives as the pop
                    // frames begin.
                    magicSprite.addAction(new SequenceAction(new MoveAction(poppingIndex*POP_WAIT, magicSprite, tempPoint),
                            new CommonAction.RemoveFromParentAction(magicSprite)));
                }
            })));
            addAction(new SequenceAction(new WaitAction(poppingIndex*POP_WAIT + previousAnimTime),
                    new CallFunctionAction(new Runnable(){
                        public void run() {
                            if(colorblindSprite != null)
                            {
                                colorblindSprite.removeFromParent();
                                colorblindSprite = null;
                            }
                            addAction(new AtlasSpriteAnimation(0.1f,Bubble.this,(isSmallerBubble ? POP_FRAMES_SMALL : POP_FRAMES)));
                        }
                    }))); 
        }

        addAction(new SequenceAction(new WaitAction( popTime), new CommonAction.RemoveFromParentAction(this)));
    }

    /**
     * Must be called before the animate methods of a new pop cycle, so that the first of them
     * samples the remaining action time afresh.
     */
    public void resetForNewPop()
    {
        needsToRecordLongestAction = true;
        previousLongestActionTime = 0;
    }

    /**
     * Reads the fields in exactly the order saveState writes them. The image is not set here;
     * postLoadSetImageName does that once the bubble has a parent.
     */
    public void initWithStateLoader(OrderedStateLoader loader) throws StateSaverException
    {
        bubbleColor = loader.readInt();
        row = loader.readInt();
        column = loader.readInt();
        // Runtime-only state is reset, so the next animate call samples the remaining action time.
        poppingIndex = -1;
        needsToRecordLongestAction = true;
        isSmallerBubble = loader.readBoolean();
    }

    /**
     * The write order is colour, row, column, then size flag, and must match initWithStateLoader.
     * poppingIndex and the shape overlay are not saved.
     */
    public void saveState(OrderedStateSaver saver)
    {
        saver.write(bubbleColor);
        saver.write(row);
        saver.write(column);
        saver.write(isSmallerBubble);
    }

    /**
     * Maps a saved type code to an empty instance ready for initWithStateLoader. Code 0 gives a
     * plain bubble and codes 1 to 6 give the specials. This ordering is not the same as in
     * spawnSpecialBubble: vertical is 4 and horizontal is 3 here. Codes for the minigame bubbles
     * come from their LOAD_TYPE constants. An unknown code logs an error and returns null.
     */
    public static Bubble prepareForLoad(byte bubbleType)
    {
        Bubble bubbleToLoad;
        if (bubbleType == 0)
            bubbleToLoad = new Bubble();
        else if(bubbleType == 1)
            bubbleToLoad = new BombSpecial();
        else if(bubbleType == 2)
            bubbleToLoad = new BubbleGumSpecial();
        else if(bubbleType == 3)
            bubbleToLoad = new HorizontalSpecial();
        else if(bubbleType == 4)
            bubbleToLoad = new VerticalSpecial();
        else if(bubbleType == 5)
            bubbleToLoad = new NeedleSpecial();
        else if(bubbleType == 6)
            bubbleToLoad = new SwitchColorSpecial();
        else if(bubbleType == CatchingBubble.LOAD_TYPE)
            bubbleToLoad = new CatchingBubble();
        else if(bubbleType == PoppingBubble.LOAD_TYPE)
            bubbleToLoad = new PoppingBubble();
        else if(bubbleType == ShootingBubble.LOAD_TYPE)
            bubbleToLoad = new ShootingBubble();
        else if(bubbleType == MatchingBubble.LOAD_TYPE)
            bubbleToLoad = new MatchingBubble();
        else
        {
            System.err.println("Error loading bubble with bubble type " + bubbleType + ". Will probably now fail.");
            bubbleToLoad = null;
        }
        return bubbleToLoad;
    }

    /**
     * The code that prepareForLoad maps back to a plain Bubble.
     */
    public byte getTypeForSaving()
    {
        return 0;
    }

    /**
     * Loads the image for the stored colour and re-records the unscaled size that grid maths
     * relies on. It does nothing while there is no parent.
     */
    public void postLoadSetImageName()
    {
        if(getParentNode() != null)
        {
            setImage(isSmallerBubble ? SMALLER_IMAGE_NAMES[bubbleColor] : IMAGE_NAMES[bubbleColor]);
            unscaledWidth = getWidth();
            unscaledHeight = getHeight();
        }
    }
    
    /**
     * Optionally swaps the shape image for the current bubbleColor. It then works out the shape's
     * unscaled size, its odd-size offset and an anchor that centres it vertically in the bubble's
     * cell.
     */
    private void refreshColorblindSpriteUpdateName(boolean updateAssetName)
    {
        if(updateAssetName)
            colorblindSprite.setImage(isSmallerBubble ? SHAPE_NAMES_SMALL[bubbleColor] : SHAPE_NAMES[bubbleColor]);
        
        int spriteRawWidth = colorblindSprite.getWidth();
        int spriteRawHeight = colorblindSprite.getHeight();
        
        // Dividing by the current scale recovers the image size, because getWidth and getHeight
        // include scaling while the bubble may be mid-bounce.
        spriteRawWidth  = (int)(spriteRawWidth/colorblindSprite.getScaleX());
        spriteRawHeight = (int)(spriteRawHeight/colorblindSprite.getScaleY());
        
        if(colorblindSpriteOffset == null)
            colorblindSpriteOffset = new Point.Float(0,0);
        
        // For example, a 41x40 shape gets an offset of (0.5, 0).
        colorblindSpriteOffset.set(spriteRawWidth%2 == 1 ? 0.5f : 0,spriteRawHeight%2 == 1 ? 0.5f : 0);
        
        // Anchor y is ((H - s) / 2) / s + 1. For example, a bubble height of 80 and a shape height
        // of 40 give 20 / 40 + 1 = 1.5. That leaves a gap of 20 above and below the shape inside
        // the bubble.
        colorblindSprite.setAnchorPoint(0.5f,(((float)getUnscaledHeight() - (float)spriteRawHeight)*0.5f)/(float)spriteRawHeight + 1);
        colorblindSprite.setPosition(getX() + colorblindSpriteOffset.x,getY() + colorblindSpriteOffset.y);
    }
    
    /**
     * Only acts when getPoppingType() is 0. Turning colorblind mode on twice creates a single
     * shape, and turning it off removes and clears it.
     */
    public void setColorblind(boolean colorblind, AtlasSpriteGroup bubbleGroup)
    {
        if(getPoppingType() == 0)
        {
            if(colorblind && colorblindSprite == null)
            {
                colorblindSprite = new AtlasSprite(isSmallerBubble ? SHAPE_NAMES_SMALL[bubbleColor] : SHAPE_NAMES[bubbleColor],bubbleGroup);
                refreshColorblindSpriteUpdateName(false);
            }
            else  if(!colorblind && colorblindSprite != null)
            {
                colorblindSprite.removeFromParent();
                colorblindSprite = null;
            }
        }
    }
    
    /**
     * Shifts the rectangle's left and top edges to whole numbers, truncated toward zero, before
     * passing them on. For example, x = 101.3, anchor 0.5 and width 80 give an edge of 61.3, which
     * becomes 61, so x = 101. An edge that is already a whole number passes through unchanged. The
     * shape is then moved to match.
     */
    public void setRect(float x, float y, float width, float height) 
    {
        super.setRect((x - getAnchorX()*width)%2 != 0 ? (int)(x - getAnchorX()*width) + getAnchorX()*width : x, (y - getAnchorY()*height)%2 != 0 ?  (int)(y - getAnchorY()*height) + getAnchorY()*height : y, width, height); 
        if(colorblindSprite != null)
            colorblindSprite.setPosition(getX() + colorblindSpriteOffset.x,getY() + colorblindSpriteOffset.y);
    }
    
    /**
     * The shape overlay receives the same scale, so it squashes and stretches with the bubble
     * during every bounce.
     */
    public void setScale(float x, float y) 
    {
        super.setScale(x, y);
        if(colorblindSprite != null)
            colorblindSprite.setScale(x,y);
    }
}
