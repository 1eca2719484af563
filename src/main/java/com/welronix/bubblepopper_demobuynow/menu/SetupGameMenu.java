/*
 * Builds the game-setup menu: three mode buttons (SAM, classic, timed), each alone in its own
 * container view. Picking a mode stores it in modeSelected, moves the shared highlight sprite
 * behind that button and inserts easy, medium and hard buttons under it with a staggered scale-in.
 * It also strips the difficulty buttons from any other container and slides the later containers
 * to their new heights. Picking a difficulty then starts the game with the stored mode and a
 * difficulty index derived from the tag.
 */
package com.welronix.bubblepopper_demobuynow.menu;

import com.welronix.bubblepopper_demobuynow.ABPApp;
import com.welronix.bubblepopper_demobuynow.menuview.SetupGameMenuContainer;
import com.welronix.bubblepopper_demobuynow.scene.DarkenButton;
import com.welronix.system.layout.Layout;
import com.welronix.ui.View;
import com.welronix.ui.action.MoveAction;
import com.welronix.ui.action.ScaleAction;
import com.welronix.ui.action.SequenceAction;
import com.welronix.ui.action.WaitAction;
import com.welronix.ui.control.Button;
import com.welronix.ui.control.Menu;
import com.welronix.ui.control.MenuView;
import com.welronix.ui.node.Sprite;
import com.welronix.util.Point;

import java.util.Vector;

public class SetupGameMenu extends Menu implements Button.Listener
{
	/**
	 * Tags 0 to 2 are modes and 3 to 5 are difficulties; a difficulty's index is its tag minus
	 * EASY_TAG, so HARD_TAG 5 gives 2.
	 */
	public final static int CLASSIC_TAG=0;
    public final static int TIMED_TAG=1;
    public final static int SAM_TAG=2;
    public final static int EASY_TAG=3;
	public final static int MEDIUM_TAG=4;
	public final static int HARD_TAG=5;
	
	/**
	 * One static scratch point is reused as the target of each MoveAction built in
	 * rearrangeButtons.
	 */
	private static Point tempPoint = new Point.Int(0,0);
	/**
	 * -1 means no mode has been chosen yet, so the first mode click always passes the tag check.
	 */
	private int modeSelected = -1;

    /**
     * On non-English builds these layout heights become title insets: largeHeight for mode buttons
     * and smallHeight for difficulty buttons, applied only when the button is shorter.
     */
    private int largeHeight = Layout.getDefaultProperties().getChildDictionary("ui.MenuContainer.TopOnlyContainer", true).getInt("largeHeight");
    private int smallHeight = Layout.getDefaultProperties().getChildDictionary("ui.MenuContainer.TopOnlyContainer", true).getInt("smallHeight");
    /**
     * Height of the SAM button; rearrangeButtons uses it to align the difficulty buttons under
     * shorter mode buttons.
     */
    private int samHeight;
	public SetupGameMenu(MenuView parent)
	{
		super(parent, "SETUP", false);
				
		// SAM is created first so its button, child 0 of the container, can be measured; the menu
		// order is SAM, classic, timed.
		View sam = createButtonInView(SAM_TAG, "ui.Button.SetupSAM");
		samHeight = sam.getChildAt(0).getHeight();
		addMenuItem(sam, 2);
		addMenuItem(createButtonInView(CLASSIC_TAG, "ui.Button.SetupClassic"), 2);
		addMenuItem(createButtonInView(TIMED_TAG, "ui.Button.SetupTimed"), 2);
	}
	
	/**
	 * The returned container holds the button as its only child, and rearrangeButtons treats a
	 * one-child container as collapsed.
	 */
	private View createButtonInView(int tag, String style)
	{
		// Wrap the button in a container view sized to fit it.
		View container = new View();
		Button button = new DarkenButton("", style, !ABPApp.getABPApp().isEnglish);
		button.addListener(this);
		button.tag = tag;
		ABPApp.nonEnglishDarkenButton(button);
		if(!ABPApp.getABPApp().isEnglish)
		{
			if(largeHeight>button.getHeight())
				((DarkenButton)button).setTitleInsets(largeHeight);
		}
		container.addChild(button);
		container.sizeToFit();
		
		return container;
	}
	
	@Override
	public void buttonClicked(Button button)
	{
		// Forwards listener clicks, including those from difficulty buttons, to the menu handler
		// by tag.
		clickedMenuButton(button.tag, button);
	}

	@Override
	protected void clickedMenuButton(int tag, Button button)
	{
		// Clicking the mode that is already selected does nothing, because difficulty tags can
		// never equal a mode value.
		if(tag!=modeSelected)
		{
			if(tag==CLASSIC_TAG)
			{
				// The highlight leaves its old container before rearrangeButtons runs:
				// sendChildToBack puts it at index 0, and the strip loop keeps only index 0, so it
				// would otherwise keep the highlight and drop the mode button.
				Sprite highlight = ((SetupGameMenuContainer)parent.getParentNode()).getHighlightSprite();
				highlight.removeFromParent();
				modeSelected = CLASSIC_TAG;
				rearrangeButtons(button);
				View buttonContainer = (View)button.getParentNode();
				buttonContainer.addChild(highlight);
				buttonContainer.sendChildToBack(highlight);
				highlight.setPosition(button.getWidth()/2-highlight.getWidth()/2, 0);
			}
			else if(tag==TIMED_TAG)
			{
				Sprite highlight = ((SetupGameMenuContainer)parent.getParentNode()).getHighlightSprite();
				highlight.removeFromParent();
				modeSelected = TIMED_TAG;
				rearrangeButtons(button);
				View buttonContainer = (View)button.getParentNode();
				buttonContainer.addChild(highlight);
				buttonContainer.sendChildToBack(highlight);
				highlight.setPosition(button.getWidth()/2-highlight.getWidth()/2, 0);
			}
			else if(tag==SAM_TAG)
			{
				Sprite highlight = ((SetupGameMenuContainer)parent.getParentNode()).getHighlightSprite();
				highlight.removeFromParent();
				modeSelected = SAM_TAG;
				rearrangeButtons(button);
				View buttonContainer = (View)button.getParentNode();
				buttonContainer.addChild(highlight);
				buttonContainer.sendChildToBack(highlight);
				highlight.setPosition(button.getWidth()/2-highlight.getWidth()/2, 0);
			}
			else
			{
				// The mode byte comes from modeSelected; for example, timed plus medium gives (1,
				// 1).
				ABPApp.gotoGameScene((byte)modeSelected, (byte)(tag-EASY_TAG), true);				
			}
		}		
	}
	
	private void rearrangeButtons(Button button)
	{
		View view = (View)button.getParentNode();
		int padding = getPadding();
		// Extra gap makes the difficulty rows start as far down as under SAM; for example,
		// samHeight 60 and button 50 give 10, and the value is negative if the button is taller.
		int extraHeight = samHeight - button.getHeight();
		
		DarkenButton easyButton = new DarkenButton("", "ui.Button.SetupEasy", !ABPApp.getABPApp().isEnglish);
		ABPApp.nonEnglishDarkenButton(easyButton);
		if(!ABPApp.getABPApp().isEnglish)
		{
			if(smallHeight>easyButton.getHeight())
				easyButton.setTitleInsets(smallHeight);
		}
		easyButton.tag = EASY_TAG;
		easyButton.addListener(this);
		easyButton.setX(view.getWidth()/2-easyButton.getWidth()/2);
		// Easy sits below the mode button plus padding plus extraHeight; medium and hard each sit
		// below the previous button plus padding.
		easyButton.setY(button.getRect().bottomEdge()+padding+extraHeight);
		
		DarkenButton mediumButton = new DarkenButton("", "ui.Button.SetupMedium", !ABPApp.getABPApp().isEnglish);
		ABPApp.nonEnglishDarkenButton(mediumButton);
		if(!ABPApp.getABPApp().isEnglish)
		{
			if(smallHeight>mediumButton.getHeight())
				mediumButton.setTitleInsets(smallHeight);
		}
		mediumButton.tag = MEDIUM_TAG;
		mediumButton.addListener(this);
		mediumButton.setX(view.getWidth()/2-mediumButton.getWidth()/2);
		mediumButton.setY(easyButton.getRect().bottomEdge()+padding);
		
		DarkenButton hardButton = new DarkenButton("", "ui.Button.SetupHard", !ABPApp.getABPApp().isEnglish);
		ABPApp.nonEnglishDarkenButton(hardButton);
		if(!ABPApp.getABPApp().isEnglish)
		{
			if(smallHeight>hardButton.getHeight())
				hardButton.setTitleInsets(smallHeight);
		}
		hardButton.tag = HARD_TAG;
		hardButton.addListener(this);
		hardButton.setX(view.getWidth()/2-hardButton.getWidth()/2);
		hardButton.setY(mediumButton.getRect().bottomEdge()+padding);
		
		view.addChild(easyButton);
		view.addChild(mediumButton);
		view.addChild(hardButton);
		// Grows the container to enclose the three new buttons before the later items are
		// restacked.
		view.sizeToFit();

		// Delays are 0.1, 0.2 and 0.3 seconds, so the buttons pop in one after another.
		animateIn(easyButton, 1);
		animateIn(mediumButton, 2);
		animateIn(hardButton, 3);
		
		Vector<View> toAnimate = new Vector<View>();
		Vector<Integer> oldYs = new Vector<Integer>();
		
		View lastView = null;
		int i;
		// Walks the menu items in order: it collapses every other expanded container and places
		// each item after the first just below the previous one, recording its old y.
		for(i=0;i<getItemCount();i++)
		{
			View v = (View)getItem(i);
			// Strip the difficulty buttons from other containers, but leave the one just filled above
			if(v.getNumberOfChildren()!=1 && v!=view)
			{
				// Always removing index 1 keeps child 0, the mode button.
				while(v.getNumberOfChildren()>1)
				{
					v.removeChildAt(1);
				}
				v.sizeToFit();
			}
			// The first item keeps its position; the rest are restacked.
			if(lastView!=null)
			{
				toAnimate.addElement(v);
				oldYs.addElement(new Integer(v.getY()));
				v.setY(lastView.getRect().bottomEdge()+padding);
			}
			lastView = v;
		}
		
		((View)view.getParentNode()).sizeToFit();
		
		// Each moved item jumps back to its recorded y and then slides over 0.3 seconds to the y
		// set above, which tempPoint holds.
		for(i=0;i<toAnimate.size();i++)
		{
			View v = toAnimate.elementAt(i);
			int oldY = oldYs.elementAt(i).intValue();
			tempPoint.set(v.getX(), v.getY());
			v.setY(oldY);
			v.addAction(new MoveAction(0.3f, v, tempPoint));
		}
	}
	
	/**
	 * Centres the anchor so the button grows from its middle starting at scale 0. After delayIndex
	 * times 0.1 seconds, it steps through four scale values with three durations, so those arrays
	 * need at least four and three entries.
	 */
	private void animateIn(Button button, int delayIndex)
	{
		float[] times = ABPApp.SCALE_TIME_SLOWER;
		float[] scaleValues = ABPApp.SCALE_VALUES_TO_ONE;
		button.setAnchorPoint(0.5f, 0.5f);
		button.setScale(0,0);
		button.addAction(new SequenceAction(new WaitAction(delayIndex*0.1f),
				new ScaleAction(times[0], button, scaleValues[0], scaleValues[1]),
				new ScaleAction(times[1], button, scaleValues[1], scaleValues[2]),
				new ScaleAction(times[2], button, scaleValues[2], scaleValues[3])));
	}
}
