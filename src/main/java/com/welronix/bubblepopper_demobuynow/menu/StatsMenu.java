/*
 * Lists overall statistics as menu rows, where a two-string row becomes a left/right label pair
 * and a one-string row becomes a centred header. If any rows exist, a spacer a third of the last
 * row's height follows them, then a reset button. Confirming the reset clears the statistics and
 * replaces this menu with a freshly built StatsMenu, so the rows show the cleared values.
 */
package com.welronix.bubblepopper_demobuynow.menu;

import com.welronix.bubblepopper_demobuynow.ABPApp;
import com.welronix.bubblepopper_demobuynow.Strings;
import com.welronix.bubblepopper_demobuynow.dialog.PromptView;
import com.welronix.bubblepopper_demobuynow.game.statistics.Statistics;
import com.welronix.system.ConcreteFont;
import com.welronix.ui.View;
import com.welronix.ui.control.Button;
import com.welronix.ui.control.Menu;
import com.welronix.ui.control.MenuView;
import com.welronix.ui.node.Label;
import com.welronix.util.Rect;

import java.util.Vector;

public class StatsMenu extends Menu
{
	public StatsMenu(MenuView view)
	{
		super(view, "", false);
		
		Vector<String[]> strings = Statistics.getStatsForOverall();
		View lastMenuItem = null;
		for(int i=0;i<strings.size();i++)
		{			
			lastMenuItem = createRow(strings.elementAt(i));
			addMenuItem(lastMenuItem);
			
		}
		
		// Stays null when there are no rows, and then no spacer is added.
		if(lastMenuItem!=null)
		{
			View blank = new View();
			blank.setSize(5, lastMenuItem.getHeight()/3);
			addMenuItem(blank);
		}
		
		addButton(Strings.getString("RESET_STR"),"ui.Button.ResetButton");
		
	}
	
	private View createRow(String[] strings)
	{
		// The row spans the menu's width, and its height is set from its labels below.
		View container = new View(new Rect.Int(0,0,getWidth(),0));
				
		if(strings.length>1)
		{
			Label leftLabel = new Label(strings[0]);
			leftLabel.sizeToFit();
			Label rightLabel = new Label(strings[1]);
			rightLabel.sizeToFit();
			// The right label is flush right and the left label fills the rest; for example, width
			// 200 with a right label of 50 gives a left label 150 wide at x 0.
			rightLabel.setPosition(container.getWidth()-rightLabel.getWidth(), 0);
						
			leftLabel.setWidth(container.getWidth()-rightLabel.getWidth());
			container.addChild(leftLabel);
			container.addChild(rightLabel);
			container.setHeight(leftLabel.getHeight());
		}
		else
		{
			// Any row that is not two or more strings is a header, so a row needs at least one
			// string.
			Label centerLabel = new Label(strings[0], "ui.HeaderLabel");
			
			if(ABPApp.getABPApp().language.equals("chinese"))
			{
				centerLabel.setFont(ConcreteFont.getFont("chinese_all_font"));
			}
			centerLabel.sizeToFit();
			centerLabel.setPosition(container.getWidth()/2-centerLabel.getWidth()/2, 0);
			container.addChild(centerLabel);
			container.setHeight(centerLabel.getHeight());
		}
		
		return container;
	}

	@Override
	protected void clickedMenuButton(int tag, Button button)
	{
		// Statistics are reset only when the prompt returns 0; otherwise the menu is left as it
		// is.
		if(PromptView.prompt(Strings.getString("CONFIRM_RESET_STATS_STR"), 1)==0)
		{				
			Statistics.resetStats();
			parent.replaceMenu(new StatsMenu(parent), false);
		}
	}

	
}
