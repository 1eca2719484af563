package com.welronix.bubblepopper_demobuynow.game.statistics;

import java.util.Vector;

/** SKELETON: lifetime statistics. */
public class Statistics {
    public static void addMainScreenBubble() { }
    public static void completeGameForGameOver() { }
    public static void addTime(float seconds) { }
    public static void addPoints(int points) { }
    public static void addBubbles(int bubbles) { }
    public static void addLevel() { }
    public static Vector<String[]> getStatsForOverall() { return new Vector<String[]>(); }
    public static void resetStats() { }
}
