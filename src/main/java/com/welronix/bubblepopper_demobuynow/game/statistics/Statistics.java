package com.welronix.bubblepopper_demobuynow.game.statistics;

import com.welronix.bubblepopper_demobuynow.Strings;
import com.welronix.system.Preferences;

import java.util.Vector;

/**
 * The player's lifetime counters, kept in the preferences. Time is kept in whole seconds; the
 * part of a second not yet stored waits in memory. Points are kept as text, as they can pass an
 * int.
 */
public class Statistics {
    private static final String TIME_KEY = "statTime";
    private static final String POINTS_KEY = "statPoints";
    private static final String BUBBLES_KEY = "statBubbles";
    private static final String LEVELS_KEY = "statLevels";
    private static final String GAMES_KEY = "statGames";
    private static final String MAIN_SCREEN_BUBBLES_KEY = "statMainScreenBubbles";

    private static float unsavedTime;

    /** A bubble on the title screen was popped. */
    public static void addMainScreenBubble() {
        addToInt(MAIN_SCREEN_BUBBLES_KEY, 1);
    }

    /** A game ended with its final score. */
    public static void completeGameForGameOver() {
        addToInt(GAMES_KEY, 1);
    }

    public static void addTime(float seconds) {
        unsavedTime += seconds;
        if (unsavedTime >= 1) {
            int whole = (int) unsavedTime;
            unsavedTime -= whole;
            addToInt(TIME_KEY, whole);
        }
    }

    public static void addPoints(int points) {
        Preferences.getSharedPreferences().set(POINTS_KEY, Long.toString(getPoints() + points));
    }

    public static void addBubbles(int bubbles) {
        addToInt(BUBBLES_KEY, bubbles);
    }

    /** A level was passed. */
    public static void addLevel() {
        addToInt(LEVELS_KEY, 1);
    }

    /**
     * The rows of the Stats menu: a header, then label and value pairs. The string tables have
     * no keys for these labels, so they are English.
     */
    public static Vector<String[]> getStatsForOverall() {
        Preferences prefs = Preferences.getSharedPreferences();
        int seconds = prefs.getInt(TIME_KEY);
        Vector<String[]> rows = new Vector<String[]>();
        rows.addElement(new String[] { Strings.getString("ALL_TIME_STR") });
        rows.addElement(new String[] { "Time played", String.format("%d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60) });
        rows.addElement(new String[] { "Points scored", Long.toString(getPoints()) });
        rows.addElement(new String[] { "Bubbles popped", Integer.toString(prefs.getInt(BUBBLES_KEY)) });
        rows.addElement(new String[] { "Levels passed", Integer.toString(prefs.getInt(LEVELS_KEY)) });
        rows.addElement(new String[] { "Games completed", Integer.toString(prefs.getInt(GAMES_KEY)) });
        rows.addElement(new String[] { "Title screen bubbles popped", Integer.toString(prefs.getInt(MAIN_SCREEN_BUBBLES_KEY)) });
        return rows;
    }

    public static void resetStats() {
        Preferences prefs = Preferences.getSharedPreferences();
        for (String key : new String[] { TIME_KEY, POINTS_KEY, BUBBLES_KEY, LEVELS_KEY, GAMES_KEY, MAIN_SCREEN_BUBBLES_KEY }) {
            prefs.remove(key);
        }
        unsavedTime = 0;
    }

    private static long getPoints() {
        String points = Preferences.getSharedPreferences().getString(POINTS_KEY);
        return points == null ? 0 : Long.parseLong(points);
    }

    private static void addToInt(String key, int amount) {
        Preferences prefs = Preferences.getSharedPreferences();
        prefs.set(key, prefs.getInt(key) + amount);
    }
}
