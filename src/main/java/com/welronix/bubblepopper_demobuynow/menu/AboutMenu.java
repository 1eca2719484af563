/*
 * Builds the About screen as a list of rows: title, version string, an optional demo notice,
 * creator credits, optional sound credits, then the credit names in random order. The logo is a
 * ClickingSprite that counts its taps. checkForCheats reads that count and flips one ABPApp cheat
 * flag at exactly 10, 12, 14, 16 or 18 taps. One credit name is built as a ClickableLabel instead.
 * Its tenth tap starts a chain of three delayed confirmation prompts that ends in
 * ABPApp.restoreAds and then exits the app.
 */
package com.welronix.bubblepopper_demobuynow.menu;

import com.welronix.bubblepopper_demobuynow.ABPApp;
import com.welronix.bubblepopper_demobuynow.Strings;
import com.welronix.bubblepopper_demobuynow.dialog.PromptView;
import com.welronix.system.ConcreteApplication;
import com.welronix.system.layout.Layout;
import com.welronix.ui.Director;
import com.welronix.ui.View;
import com.welronix.ui.action.CallFunctionAction;
import com.welronix.ui.action.SequenceAction;
import com.welronix.ui.action.WaitAction;
import com.welronix.ui.control.Menu;
import com.welronix.ui.control.MenuView;
import com.welronix.ui.event.TouchEvent;
import com.welronix.ui.node.Label;
import com.welronix.ui.node.Sprite;
import com.welronix.util.Point;

import java.util.Arrays;
import java.util.Comparator;

public class AboutMenu extends Menu {
	private ClickingSprite concreteLogo;
	public AboutMenu(MenuView parent) {
		super(parent, Strings.getString("APPLICATION_TITLE_STR"), false);
		int center = 2;
		String buildVersion = Layout.getBuild().getString("buildversion", "(Dev Build )");
		// Drops the final character of the build string and appends the app's build letter, so the
		// string needs at least one character.
		buildVersion = buildVersion.substring(0, buildVersion.length()-1) + getBuildLetter();
		String version = Strings.getString("VERSION_STR") + " " + ABPApp.getABPApp().getVersionName() + " " + buildVersion;
		addLabel(version, center);
		// The demo notice row appears only in demo builds.
		if(ABPApp.getABPApp().isDemo()) {
			addLabel(Strings.getString("DEMO_STR"), center);
		}
		addLabel(Strings.getString("CREATED_BY_STR"), center);
		concreteLogo = new ClickingSprite("logo.ctx");
		addMenuItem(concreteLogo, center);
		addLabel(Strings.getString("URL_STR"), center);
		// The two sound-credit text areas appear only when the app reports sound support.
		if(ABPApp.getABPApp().hasSound()){
			addTextArea(Strings.getString("INCOMPETECH_STR"), center);
			addTextArea(Strings.getString("FLASHKIT_STR"), center);
		}
		// An empty label acts as a blank spacer row before the credits header.
		addLabel("");
		addLabel(Strings.getString("CREDITS_STR"), center, "ui.HelpSubHeaderLabel");
		
		// Random comparator: repeated sorting shuffles the credits order.
		Comparator<String> comparer = new Comparator<String>(){
			public int compare(String o1, String o2) {
				return (ABPApp.rand.nextBoolean()?-1:1);
			}};
			String[] names = {"Alex Carter", "Brian Foster", "Chris Dalton", "Daniel Evans", "Frank Gordon", "George Holt", "Henry Ingram", "Irene Jarvis", "Jack Kendall", "Laura Mason", "Nina Olsen", "Oscar Parker", "Paul Quinn", "Rachel Stone", "Sam Turner", "Tina Vaughn"};
			Arrays.sort(names, comparer);
			Arrays.sort(names, comparer);
			Arrays.sort(names, comparer);
			Arrays.sort(names, comparer);
			Arrays.sort(names, comparer);
			// The == test compares references. It matches because the array element and the
			// literal are the same interned string constant, so exactly one entry becomes
			// clickable.
			for(int i = 0; i < names.length; i++){
				if(names[i] == "Jack Kendall")
					addClickableLabel(names[i], 2);
				else
					addLabel(names[i], 2);
			}
	}
	/**
	 * Delegates to the app so the version row carries its build letter.
	 */
	private String getBuildLetter() {
		return ABPApp.getABPApp().getBuildLetter();
	}
	/**
	 * Sizes the label to its text before adding it, so the menu lays it out at its measured size
	 * like the plain labels.
	 */
	private void addClickableLabel(String str, int center) {
		Label label = new ClickableLabel(str);
		label.sizeToFit();
		addMenuItem(label, center);
	}
	
	// Toggles a cheat depending on how many times the logo was clicked.
	public void checkForCheats(){
		// Only exact counts act; for example, 11 or 19 taps do nothing. Nothing here resets count,
		// so a second call at the same count flips the same flag back and shows the disabled
		// message.
		if(concreteLogo.count == 10){
			ABPApp.cheatMiniGames = !ABPApp.cheatMiniGames;
			if(ABPApp.cheatMiniGames)
				PromptView.prompt("Mini Game cheat activated", 0);
			else
				PromptView.prompt("Mini Game cheat disabled", 0);
		} else if(concreteLogo.count == 12){
			ABPApp.cheatEasyLevels = !ABPApp.cheatEasyLevels;
			if(ABPApp.cheatEasyLevels)
				PromptView.prompt("Easy Levels cheat activated", 0);
			else
				PromptView.prompt("Easy Levels cheat disabled", 0);
		} else if(concreteLogo.count == 14){
			ABPApp.cheatLoseQuick = !ABPApp.cheatLoseQuick;
			if(ABPApp.cheatLoseQuick)
				PromptView.prompt("Lose quick cheat activated", 0);
			else
				PromptView.prompt("Lose quick cheat disabled", 0);
		} else if(concreteLogo.count == 16){
			ABPApp.cheatTimeQuick = !ABPApp.cheatTimeQuick;
			if(ABPApp.cheatTimeQuick)
				PromptView.prompt("Time quick cheat activated", 0);
			else
				PromptView.prompt("Time quick cheat disabled", 0);
		} else if(concreteLogo.count == 18){
			ABPApp.cheatNoPauseButton = !ABPApp.cheatNoPauseButton;
			if(ABPApp.cheatNoPauseButton)
				PromptView.prompt("You can no longer click on the pause button.", 0);
			else
				PromptView.prompt("You can now click on the pause button.", 0);
		}
	}
	
	/**
	 * Counts releases of touches on the logo. The public count field is the only state
	 * checkForCheats reads.
	 */
	static class ClickingSprite extends Sprite {
		public int count = 0;
		
		public ClickingSprite(String imageName) {
			super(imageName);
			setInteractionEnabled(true);
		}
		
		/**
		 * Each touch release adds one tap, and returning true marks the touch as handled.
		 */
		public boolean touchUp(TouchEvent.Touch touch, TouchEvent event){
			count++;
			return true;
		}
	}
	private static class ClickableLabel extends Label { 
		/**
		 * A single static scratch point shared by every instance; its value matters only within
		 * one hitTest call.
		 */
		static Point.Float tempPoint = new Point.Float();
		private int count = 0;
        public ClickableLabel(String text) {
        	super(text);
        	setInteractionEnabled(true);
        }

        /**
         * Converts the point from the superview's coordinates into the label's own space. It then
         * claims the touch only when the point lies inside the rectangle from 0 to width and 0 to
         * height, edges included.
         */
        public View hitTest(float x, float y) {
            tempPoint.set(x, y);
            convertPoint(getSuperView(), this, tempPoint, tempPoint);
            if (tempPoint.x >= 0 && tempPoint.y >= 0 && tempPoint.x <= getWidth() && tempPoint.y <= getHeight())
                return this;
            return null;
        }
        
        public boolean touchUp(TouchEvent.Touch[] touches, TouchEvent event) {
        	count++;
        	
        	// Only the tenth tap starts the chain; later taps keep counting but never reach this
        	// branch again.
        	if(count == 10){
        		// Each step goes on only when the prompt returns 0. The next prompt is scheduled
        		// 1.5 seconds later through runAfterDelay, so three answers of 0 are needed before
        		// restoreAds runs.
        		if(PromptView.prompt("Would you like to get advertisements back?", 1) == 0){
        			runAfterDelay(1.5f, new Runnable(){
						public void run() {
							if(PromptView.prompt("Really? You want to remove your purchase and get ads again? You can't undo this.", 1) == 0){
								runAfterDelay(1.5f, new Runnable(){
									public void run() {
										if(PromptView.prompt("*** WARNING ***: Hitting OK again will restore ads. You will be forced to pay again to get rid of them.", 1) == 0){
											runAfterDelay(1.5f, new Runnable(){
												public void run() {
													// On success the app shows a notice and terminates
													// once that prompt returns 0. On failure it shows a
													// connection message and the app keeps running.
													if(ABPApp.getABPApp().restoreAds()){
														if(PromptView.prompt("Ads are back. The application will now exit. You should start a new game when you come back (don't resume a game without ads.)", 0) == 0)
															ConcreteApplication.getConcreteApplication().terminate();
													} else
														PromptView.prompt("That didn't work. Check your internet connection and try again.", 0);
												}
											});
										}
									}
								});
							}
						}
					});
        		}
        	}
            return true;
        }
        
        /**
         * Queues a wait of the given seconds followed by a call that posts the block to the main
         * thread through Director.runOnMainThread. The prompts therefore always open on the main
         * thread, whatever thread the action ends on.
         */
        private void runAfterDelay(float delay, final Runnable block) {
    		addAction(new SequenceAction(new WaitAction(delay), new CallFunctionAction(new Runnable(){
    			public void run() {Director.runOnMainThread(block);}
    		})));
    	}
    }
}
