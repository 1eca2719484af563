/*
 * Base view that holds one MenuView inset by the insets of a layout dictionary and passes
 * menu-stack operations through to it. Button clicks are routed by the button's tag to the
 * overridable buttonClicked(int), where subclasses react.
 */
package com.welronix.bubblepopper_demobuynow.menuview;

import com.welronix.bubblepopper_demobuynow.ABPApp;
import com.welronix.system.layout.Layout;
import com.welronix.ui.Director;
import com.welronix.ui.View;
import com.welronix.ui.control.Button;
import com.welronix.ui.control.Menu;
import com.welronix.ui.control.MenuView;
import com.welronix.ui.node.Sprite;
import com.welronix.util.Insets;

public class ABPMenuContainer extends View implements Button.Listener
{
	protected MenuView menuView;
	
	ABPMenuContainer(String dictString)
	{
		Insets insets = Layout.getDefaultProperties().getChildDictionary(dictString, false).getInsets("insets");
		
		menuView = new MenuView();
		// Besides the insets, the size subtracts how much the screen exceeds the layout display.
		// For example, width 480 with insets of 10 and 10 on a 480 screen and a 400 layout gives
		// 380.
		menuView.setRect(
				insets.getLeft(), insets.getTop(),
				getWidth()-insets.getLeft()-insets.getRight()-(Director.screenSize.width-ABPApp.layoutDisplaySize.width),
				getHeight()-insets.getTop()-insets.getBottom()-(Director.screenSize.height-ABPApp.layoutDisplaySize.height));
				
		addChild(menuView);
	}
	
	public int getMenuStackSize()
	{
		return menuView.getMenuStackSize();
	}
	
	public void popMenu(boolean animated)
	{
		menuView.popMenu(animated);
	}

	public void pushMenu(Menu menu, boolean animated)
	{
		menuView.pushMenu(menu, animated);
	}
	
	public Menu getTopMenu() 
	{
		return menuView.getTopMenu();
	}
	
	/**
	 * @return the menuView
	 */
	public MenuView getMenuView() 
	{
		return menuView;
	}

	@Override
	public void buttonClicked(Button button)
	{
		// Tags are used as the identifiers subclasses switch on.
		buttonClicked(button.tag);
	}
	
	protected void buttonClicked(int which)
	{
		// Subclasses override this
	}
	
	/**
	 * Only centres the anchor point of the title sprite.
	 */
	protected void addPulseToTitle(Sprite titleNode)
	{
		titleNode.setAnchorPoint(0.5f, 0.5f);
	}
	
}
