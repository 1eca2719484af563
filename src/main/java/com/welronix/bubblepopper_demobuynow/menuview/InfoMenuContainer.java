/*
 * Builds the info screen: a gradient background behind everything, top and bottom overlay sprites,
 * a title sprite, and three tab buttons for help, stats and about with tags 0 to 2. A tab click
 * replaces the menu view's top menu with a new instance of the matching menu, unless that menu
 * type is already showing. checkForCheats forwards to the top menu only when it is an AboutMenu.
 */
package com.welronix.bubblepopper_demobuynow.menuview;

import com.welronix.bubblepopper_demobuynow.ABPApp;
import com.welronix.bubblepopper_demobuynow.Strings;
import com.welronix.bubblepopper_demobuynow.menu.AboutMenu;
import com.welronix.bubblepopper_demobuynow.menu.HelpMenu;
import com.welronix.bubblepopper_demobuynow.menu.StatsMenu;
import com.welronix.bubblepopper_demobuynow.scene.MainScene;
import com.welronix.system.layout.Layout;
import com.welronix.system.layout.LayoutDictionary;
import com.welronix.ui.Director;
import com.welronix.ui.View;
import com.welronix.ui.control.Button;
import com.welronix.ui.node.Sprite;
import com.welronix.util.Point;

public class InfoMenuContainer extends ABPMenuContainer
{
	public InfoMenuContainer()
	{
		super("ui.MenuContainer.InfoContainer");
		
		View background = new GradientView(MainScene.INFO_PERCENT, MainScene.INFO_BACKGROUND_TOP_COLOR, MainScene.INFO_BACKGROUND_MIDDLE_COLOR, MainScene.INFO_BACKGROUND_BOTTOM_COLOR);
		addChild(background);
		// Sent to the back so it lies under the menu view added by the superclass.
		sendChildToBack(background);
		
		Sprite overlayTop = new Sprite("info_top_overlay.ctx");
		Sprite overlayBottom = new Sprite("info_bottom_overlay.ctx");
		// The bottom overlay is aligned to the bottom of the layout display height.
		overlayBottom.setY(ABPApp.layoutDisplaySize.height - overlayBottom.getHeight());
		// Overlays narrower than the screen are right-aligned to its edge.
		if(overlayTop.getWidth()<Director.screenSize.width)
		{
			overlayTop.setX(Director.screenSize.width-overlayTop.getWidth());
			overlayBottom.setX(Director.screenSize.width-overlayBottom.getWidth());
		}
		addChild(overlayTop);
		addChild(overlayBottom);
		
		Sprite titleNode = new Sprite("info_title.ctx");
		addChild(titleNode);
		LayoutDictionary dict = Layout.getDefaultProperties().getChildDictionary("ui.MenuContainer.InfoContainer", false);
		// Centred horizontally, then shifted by the offsets from the layout dictionary.
		titleNode.setPosition(getWidth()/2-titleNode.getWidth()/2+dict.getInt("titleXOffset"), dict.getInt("titleYOffset"));
		addPulseToTitle(titleNode);
		
		Point leftPos = dict.getPoint("leftTabPos");
		Point middlePos = dict.getPoint("middleTabPos");
		Point rightPos = dict.getPoint("rightTabPos");
		
		String stats = Strings.getString("STATS_STR");
		if(ABPApp.getABPApp().language.equals("french"))
		{
			// Use the short label on small screens.
			if(Director.screenSize.height<=240)
				stats = "Stats";
		}

		// Tab positions are given for the layout display size. X shifts by half the width
		// difference and y by the full height difference; for example, a 480x320 screen and a
		// 400x300 layout give shifts of 40 and 20.
		int tabAdjustX = (Director.screenSize.width-ABPApp.layoutDisplaySize.width)/2;
		int tabAdjustY = (Director.screenSize.height-ABPApp.layoutDisplaySize.height);
		addButton(Strings.getString("HELP_STR"), "ui.Button.LeftMenu", leftPos.getX()-tabAdjustX, leftPos.getY()-tabAdjustY, 0);
		addButton(stats, "ui.Button.MiddleMenu", middlePos.getX()-tabAdjustX, middlePos.getY()-tabAdjustY, 1);
		addButton(Strings.getString("ABOUT_STR"), "ui.Button.RightMenu", rightPos.getX()-tabAdjustX, rightPos.getY()-tabAdjustY, 2);
	}
	
	
	private void addButton(String text, String style, int x, int y, int tag)
	{
		Button button = new Button(text, style);
		button.setPosition(x,y);
		button.addListener(this);
		button.tag = tag;
		button.setBehavior(2);
		// The help tab, tag 0, starts selected.
		if(tag==0)
		{
			button.setSelected(true);
		}
		addChild(button);
	}


	@Override
	protected void buttonClicked(int which) 
	{
		// The type check skips rebuilding a menu that is already on top; each replacement is not
		// animated.
		if(which==0 && !(getMenuView().getTopMenu() instanceof HelpMenu))
		{
			getMenuView().replaceMenu(new HelpMenu(getMenuView()), false);
		}
		else if(which==1 && !(getMenuView().getTopMenu() instanceof StatsMenu))
		{
			getMenuView().replaceMenu(new StatsMenu(getMenuView()), false);
		}
		else if(which==2 && !(getMenuView().getTopMenu() instanceof AboutMenu))
		{
			getMenuView().replaceMenu(new AboutMenu(getMenuView()), false);
		}
	}
	
	public void checkForCheats()
	{
		if(menuView.getTopMenu() instanceof AboutMenu)
			((AboutMenu)menuView.getTopMenu()).checkForCheats();
	}
	
}
