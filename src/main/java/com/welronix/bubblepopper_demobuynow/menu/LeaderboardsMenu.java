package com.welronix.bubblepopper_demobuynow.menu;

import com.welronix.bubblepopper_demobuynow.ABPApp;
import com.welronix.bubblepopper_demobuynow.Strings;
import com.welronix.highscores.HighScores;
import com.welronix.highscores.Score;
import com.welronix.highscores.ScoreList;
import com.welronix.highscores.ScoreListListener;
import com.welronix.highscores.ScoreTables;
import com.welronix.system.Preferences;
import com.welronix.ui.View;
import com.welronix.ui.control.Menu;
import com.welronix.ui.control.MenuView;
import com.welronix.ui.node.Label;
import com.welronix.util.RGBAColor;
import com.welronix.util.Rect;

import java.text.DateFormat;
import java.util.Date;

/**
 * Shows one score list and rebuilds itself as a new menu after a name fetch or a list refresh
 * finishes.
 */
public class LeaderboardsMenu extends Menu implements HighScores.NameResultListener, ScoreListListener {
	
	private byte gameType;
	private byte difficulty;
	private String listName;
	private ScoreList list;
	private ScoreTables table;
	private int place;
	private long score;
	/**
	 * Use this for the first leaderboard view
	 * @param parent
	 * @param gameType	the gameType for the leaderboard
	 * @param difficulty	the difficulty for the leaderboard
	 * @param listName		the name of the score list to show
	 */
	public LeaderboardsMenu(MenuView parent, byte gameType, byte difficulty, String listName) {
		super(parent, "", false);
		this.gameType = gameType;
		this.difficulty = difficulty;
		this.listName = listName;
		place = -1;
		score = -1;
		addContent();
	}

	/**
	 * Create a LeaderboardsMenu for after a user finishes a game.
	 * @param parent
	 * @param gameType	the gameType for the leaderboard
	 * @param difficulty	the difficulty for the leaderboard
	 * @param listName	the name of the score list to show
	 * @param place	the place the user got on the list
	 * @param score	the score that the user got
	 */
	public LeaderboardsMenu(MenuView parent, byte gameType, byte difficulty, String listName, int place, long score) {
		super(parent, "", false);
		this.gameType = gameType;
		this.difficulty = difficulty;
		this.listName = listName;
		this.place = place;
		this.score = score;
		addContent();
	}
	
	public LeaderboardsMenu(MenuView parent){
		super(parent, "", false);
		addTextArea(Strings.getString("REFRESH_FAILED_STR"), 2);
	}
	
	private void addContent(){
		//GET OR CHECK FOR NAME:
		if(ABPApp.getABPApp().onlyLocalScores){ //don't even try to get a name or anything if only local scores are used.
			// savedName is set to an empty string when absent, so later reads get a non-null
			// value.
			if(Preferences.getSharedPreferences().getString("savedName") == null)  //but we want to make sure 'savedName' isn't null:
				Preferences.getSharedPreferences().set("savedName","");
			// Setting the flag skips the server name step here and in every rebuilt menu.
			ABPApp.gotNameFromServer = true; //pretend it was set and we actually got it so we go straight for the list
		} else if(!ABPApp.gotNameFromServer){
			addLabel(Strings.getString("CONTACTING_SERVER_STR"), 2);
			getNameFromServer();
			return; //the rest is done after server contact.
		}
		
		//MAKE THE SCORELIST STUFF:
		if(table == null){
			table = HighScores.getInstance().get(gameType, difficulty);
			list = table.getScoreList(listName);
			//REFRESH FROM SERVER:
			if(list.isStale() && !ABPApp.getABPApp().onlyLocalScores){
				list.addListener(this);
				addLabel(Strings.getString("REFRESHING_SCORES_STR"), 2);
				table.refresh();
				return; //the menu is rebuilt once the refresh finishes.
			}
		}
		doAddContent();
	}
	private void getNameFromServer(){
		if(Preferences.getSharedPreferences().getString("savedName") == null)
			Preferences.getSharedPreferences().set("savedName","");
		// The flag is set before the fetch, so the menu rebuilt in nameReturned goes straight to
		// the list even when the fetch fails.
		ABPApp.gotNameFromServer = true;
		HighScores.getInstance().fetchNameFromServer(this);
	}
	private void doAddContent() {
		if (list.getScoreCount() == 0) {
			addLabel(Strings.getString("NO_SCORES_STR"));
		}

		//Try to highlight a row. Then we'll move the row to the front. (this is just to find the row).
		View toHighlight = null;

		DateFormat df = DateFormat.getDateInstance(DateFormat.MEDIUM);
		String savedName = Preferences.getSharedPreferences().getString("savedName");
		for (int i = 0; i < list.getScoreCount(); i++) {
			Score scoreEntry = list.getScoreAt(i);

			View row = createRow(Integer.toString(i+1)+". ", scoreEntry.getName(), Long.toString(scoreEntry.getScore()), df.format(scoreEntry.getDate()));
			addMenuItem(row);
			// place is a 0-based index, and -1 means none. Name matching applies only when opened
			// without a game result, and it marks the first matching row.
			if(i == place){
				toHighlight = row;
			} else if(savedName != null && !savedName.equals("") && place == -1 && score == -1 && scoreEntry.getName().equals(savedName) && toHighlight == null){
				toHighlight = row;
			}
		}
		// score != -1 means the menu was opened after a game.
		if(toHighlight == null && score != -1){//if they weren't on the list anywhere, but they finished a game just now, add a row AFTER the list for the most recent game score.
			toHighlight = createRow("--. ", Strings.getString("LAST_GAME_STR"), Long.toString(score), df.format(new Date()));
			addMenuItem(toHighlight);
		}
		if (toHighlight != null) {
			Rect r = new Rect.Int(toHighlight.getX(), toHighlight.getY(), toHighlight.getWidth(), toHighlight.getHeight());
			View overlay = new View(r);
			overlay.setBackgroundColor(RGBAColor.getOrangeColor());
			overlay.setOpacity(0.9f);
			addMenuItem(overlay, null, false);
			// The orange overlay copies the row bounds and then trades item indexes with the row.
			switchItems(indexOfItem(overlay), indexOfItem(toHighlight));
		}
	}
	private View createRow(String rank, String name, String score, String date) {
		View container = new View(new Rect.Int(0, 0, getWidth(), 0));

		Label label = new Label(" " + rank + name);
		label.sizeToFit();

		Label scoreLabel = new Label(score);
		scoreLabel.sizeToFit();
		// Scores are right-aligned, and the name takes the rest. For example, with width 320 and a
		// 60-wide score, the score sits at x 260 and the name gets 260.
		scoreLabel.setPosition(container.getWidth() - scoreLabel.getWidth(), 0);

		label.setWidth(container.getWidth() - scoreLabel.getWidth());

		container.addChild(label);
		container.addChild(scoreLabel);
		
		container.setHeight(label.getHeight());

		return container;
	}

	public void nameReturned(String name, int error) {
		if(error == 0 && name != null && !name.equals(""))
			Preferences.getSharedPreferences().set("savedName", name.length()>15?name.substring(0,15):name);
		// The menu is rebuilt only if it is still on top. Otherwise only the saved name is kept.
		if (parent != null && parent.getTopMenu() == this){
			parent.replaceMenu(new LeaderboardsMenu(parent, gameType, difficulty, listName, place, score), false);
		}
	}

	public void dataRefreshed(ScoreList scoreList) {
		// The listener is removed first so this replaced menu gets no later callbacks.
		scoreList.removeListener(this);
		if (parent != null && parent.getTopMenu() == this) {
			parent.replaceMenu(new LeaderboardsMenu(parent, gameType, difficulty, listName, place, score), false);
		}
	}
	public void refreshFailed(ScoreList scoreList){
		scoreList.removeListener(this);
		if (parent != null && parent.getTopMenu() == this) {
			parent.replaceMenu(new LeaderboardsMenu(parent), false);
		}
	}
	public boolean isListNamed(String listName) {
		return this.listName != null && this.listName.equals(listName);
	}
	
}
