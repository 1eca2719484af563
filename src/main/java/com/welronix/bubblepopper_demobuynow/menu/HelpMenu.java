/*
 * Builds the Help screen as a list of rows: a section for the game modes, one entry per special
 * with its icon, and a row of six bubbles drawn in colorblind mode. Section titles go through
 * addSectionHeader. Specials go through addSpecial or addNeedleSpecial, each of which adds a
 * title, a sprite group sized to its sprite, and the description text. Pressing any menu button
 * clears the two tutorial-shown preferences so the tutorials appear again.
 */
package com.welronix.bubblepopper_demobuynow.menu;

import com.welronix.bubblepopper_demobuynow.ABPApp;
import com.welronix.bubblepopper_demobuynow.Strings;
import com.welronix.bubblepopper_demobuynow.dialog.PromptView;
import com.welronix.bubblepopper_demobuynow.game.Bubble;
import com.welronix.bubblepopper_demobuynow.game.special.NeedleSpecial;
import com.welronix.system.Preferences;
import com.welronix.ui.TextureAtlas;
import com.welronix.ui.View;
import com.welronix.ui.control.Button;
import com.welronix.ui.control.Menu;
import com.welronix.ui.control.MenuView;
import com.welronix.ui.node.AtlasSprite;
import com.welronix.ui.node.AtlasSpriteGroup;
import com.welronix.ui.node.Label;

public class HelpMenu extends Menu {
	
	public HelpMenu(MenuView parent) {
		super(parent, Strings.getString("HELP_STR"), false);
		
		addSectionHeader(Strings.getString("HELP_STR"));
		addTextArea(Strings.getInstructionsString("HELP_START_STR"), 2);
		addLabel("");
		addSectionHeader(Strings.getInstructionsString("MODES_STR"));
		// When the language is "chinese", the mode titles use a different label style; the special
		// titles below always use the help sub-header style.
		boolean chineseStyle = ABPApp.getABPApp().language.equals("chinese");
		addLabel(Strings.getInstructionsString("CLASSIC_STR"), 2, chineseStyle ? "ui.ChineseNameSubHeader" : "ui.HelpSubHeaderLabel");
		addTextArea(Strings.getInstructionsString("CLASSIC_TEXT_STR"), 2);
		addLabel("");
		addLabel(Strings.getInstructionsString("TIMED_STR"), 2, chineseStyle ? "ui.ChineseNameSubHeader" : "ui.HelpSubHeaderLabel");
		addTextArea(Strings.getInstructionsString("TIMED_TEXT_STR"), 2);
		addLabel("");
		addLabel(Strings.getInstructionsString("SAM_STR"), 2, chineseStyle ? "ui.ChineseNameSubHeader" : "ui.HelpSubHeaderLabel");
		addTextArea(Strings.getInstructionsString("SAM_TEXT_STR"), 2);
		addLabel("");
		addSectionHeader(Strings.getInstructionsString("SPECIALS_STR"));
		addSpecial("BUBBLE_GUM_STR", "powerup_bubblegum.png", "BUBBLE_GUM_TEXT_STR");
		addLabel("");
		addSpecial("BUBBLE_SWAP_STR", "powerup_colorswap.png", "BUBBLE_SWAP_TEXT_STR");
		addLabel("");
		addSpecial("HORIZ_STR", "powerup_directional_hori.png", "HORIZ_TEXT_STR");
		addLabel("");
		addSpecial("VERT_STR", "powerup_directional_vert.png", "VERT_TEXT_STR");
		addLabel("");
		addSpecial("BOMB_STR", "powerup_bomb.png", "BOMB_TEXT_STR");
		addLabel("");
		addNeedleSpecial("NEEDLES_STR", "NEEDLES_TEXT_STR");
		addLabel("");
		addSectionHeader(Strings.getInstructionsString("COLORBLIND_STR"));
		
		// All six bubbles share one sprite group, so the whole colorblind row is added as a single
		// menu item.
		AtlasSpriteGroup group = new AtlasSpriteGroup(TextureAtlas.getAtlasNamed("bubbles_atlas.atlas"));
		Bubble b = null;
		for(int c = 0; c < 6; c++){
			b = new Bubble(0, c, c, true, group);
			b.setColorblind(true, group);
			float w = b.getUnscaledWidth();
			// Each bubble gets a slot 1.5 bubble-widths wide and is offset by half a slot. With a
			// width of 40, x runs 30, 90, ... 330 for c = 0 to 5.
			b.setPosition((int)(w*1.5f * c + .75f * w), b.getUnscaledHeight());
		}
		// Reuses the last bubble's size for the group, which relies on all six bubbles sharing one
		// size. With a width of 40 the group is 360 wide, matching the six slots.
		float w = b.getUnscaledWidth();
		group.setSize((int)(w*1.5f * 6), b.getUnscaledHeight());
		addMenuItem(group);
		
		addTextArea(Strings.getInstructionsString("COLORBLIND_HELP_STR"));
		
	}
	private void addSectionHeader(String string){
		Label label = new Label(string, "ui.DemoScreen.label");
		label.sizeToFit();
		// A header wider than the menu is clipped to the menu's width and gets the alternate
		// alignment, so it wraps instead of overflowing.
		if(label.getWidth()>getWidth()){
			label.setWidth(getWidth());
			label.setAlignment(2);
		}
		
		View outer = new View();
		outer.addChild(label);
		outer.sizeToFit();
		// The wrapper is 9/7 of the label's height to leave space below the header; a label 28
		// tall gives a row 36 tall.
		outer.setHeight(label.getHeight()*9/7);
		
		addMenuItem(outer, 2);
	}
	private void addSpecial(String name, String imageName, String text){
		addLabel(Strings.getInstructionsString(name), 2, "ui.HelpSubHeaderLabel");
		AtlasSpriteGroup group = new AtlasSpriteGroup("bubbles_atlas.atlas");
		AtlasSprite sprite = new AtlasSprite(imageName, group);
		// Sizing the group to the sprite makes the menu reserve exactly the icon's bounds.
		group.setSize(sprite.getWidth(), sprite.getHeight());
		addMenuItem(group, 2);
		addTextArea(Strings.getInstructionsString(text), 2);
	}
	private void addNeedleSpecial(String name, String text){
		addLabel(Strings.getInstructionsString(name), 2, "ui.HelpSubHeaderLabel");
		AtlasSpriteGroup group = new AtlasSpriteGroup("bubbles_atlas.atlas");
		NeedleSpecial sprite = new NeedleSpecial(0,0,false,group,false);
		group.setSize(sprite.getWidth(), sprite.getHeight());
		
		// Wrap the group in a taller view so it can be offset vertically.
		View groupHolder = new View();
		groupHolder.addChild(group);
		// The holder is measured before the group is shifted, so its height starts at the group's
		// own height.
		groupHolder.sizeToFit();
		group.setY(group.getHeight()/8);
		// For a group 64 tall, the group sits at y 8 and the holder grows to 80, leaving 8 units
		// of space above and below the needle.
		groupHolder.setHeight(groupHolder.getHeight()+(group.getHeight()/4));
		
		addMenuItem(groupHolder, 2);
		addLabel(Strings.getInstructionsString(text), 2);
	}

	@Override
	protected void clickedMenuButton(int tag, Button b) {
		// Both flags are cleared whatever the tag or button, then a prompt confirms the reset.
		Preferences.getSharedPreferences().set("shownTimerTut", false);
		Preferences.getSharedPreferences().set("shownBubbleTut", false);
		PromptView.prompt(Strings.getString("TUTS_WERE_RESET_STR"), 0);
	}
}
