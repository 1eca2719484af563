/*
 * Replaces every cell of a grid with a new Bubble, picking each one's colour and applying the
 * player's colourblind setting, which is read once from preferences.
 */
package com.welronix.bubblepopper_demobuynow.game;

import com.welronix.bubblepopper_demobuynow.ABPApp;
import com.welronix.system.Preferences;
import com.welronix.ui.node.AtlasSpriteGroup;

/**
 * Used by the game board to populate the various grids.
 * 
 * 
 */
public class GridPopulator {
	public static void fillInGrid(GameBoard board, Bubble[][] grid, AtlasSpriteGroup group) {
		boolean colorblind = Preferences.getSharedPreferences().getBoolean("bpcolorblind");
		for (int i = 0; i < grid.length; i++) {
			for (int j = 0; j < grid[0].length; j++) {
				// With the easy-levels cheat every bubble gets colour 0; otherwise the colour is
				// random in 0 to getNumberOfColors() - 1.
				if (ABPApp.cheatEasyLevels) {
					grid[i][j] = new Bubble(j, i, 0, board.getSmallerBubbles(), group);
					grid[i][j].setColorblind(colorblind, group);
				} else {
					grid[i][j] = new Bubble(j, i, ABPApp.rand.nextInt(board.getNumberOfColors()), board.getSmallerBubbles(), group);
					grid[i][j].setColorblind(colorblind, group);
				}
			}
		}
	}
}
