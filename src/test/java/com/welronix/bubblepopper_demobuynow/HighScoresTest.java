/*
 * Plays Timed games with the quick-lose cheat on, sets a score on the board and checks what the
 * leaderboards then list. playTimed walks title, setup menu, game, post prompt, name dialog and
 * play-again prompt, ending back on the title. rows() reads the open leaderboard list, grouping
 * labels by their y position.
 */
package com.welronix.bubblepopper_demobuynow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.welronix.bubblepopper_demobuynow.game.GameBoard;
import com.welronix.bubblepopper_demobuynow.menu.LeaderboardsMenu;
import com.welronix.bubblepopper_demobuynow.scene.MainScene;
import com.welronix.highscores.HighScores;
import com.welronix.ui.Director;
import com.welronix.ui.View;
import com.welronix.ui.node.Label;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

/** Timed games that run out post their scores, and the leaderboards list them. */
public class HighScoresTest extends Host {

    @Before
    public void startWithLoseQuick() {
        // These flags are written before startAtTitle so that the app reads them when it starts.
        RuntimeEnvironment.getApplication().getSharedPreferences("preferences", 0).edit()
                .putBoolean("shownBubbleTut", true).putBoolean("shownTimerTut", true).commit();
        // This is a static flag, so endCheat must clear it or it carries into later tests in the
        // same JVM.
        ABPApp.cheatLoseQuick = true;
        startAtTitle();
    }

    @After
    public void endCheat() {
        ABPApp.cheatLoseQuick = false;
    }

    @Test
    public void emptyNameLeavesWithoutPosting() {
        playTimed(1, 500, "", false);
        assertTrue(Director.getCurrentScene() instanceof MainScene);
        // Game type 1 is Timed, as MenusTest shows, and difficulty 1 is the one played above, so
        // that list must stay empty.
        assertEquals(0, HighScores.getInstance().get((byte) 1, (byte) 1).getScoreList("overall").getScoreCount());
    }

    @Test
    public void higherScoreIsListedAbove() {
        playTimed(2, 100, "Lo", false);
        playTimed(2, 900, "Hi", false);
        tap(60, 165);
        waitSeconds(2);
        List<String> rows = rows();
        // The TreeMap orders rows by y, so index 0 is the top row; 900 must sit above 100.
        assertTrue(rows.toString(), rows.get(0).equals("* 1. Hi 900") && rows.get(1).equals("2. Lo 100"));
    }

    @Test
    public void listOfAnotherDifficultyStaysEmpty() {
        playTimed(0, 300, "Cy", false);
        tap(60, 165);
        waitSeconds(2);
        // These two taps at the top right move the list away from the easy list just played, and
        // the list they reach has no scores.
        tap(722, 38);
        waitSeconds(0.5);
        tap(722, 78);
        waitSeconds(2);
        assertEquals("[No scores yet.]", rows().toString());
    }

    @Test
    public void answerAfterCancelledSubmitIsIgnored() {
        playTimed(0, 200, "Di", true);
        tap(60, 165);
        waitSeconds(2);
        assertEquals("[No scores yet.]", rows().toString());
    }

    /**
     * From the title, plays a Timed game (difficulty 0 easy) until it runs out, posts score, types
     * name, optionally cancels the submitting prompt, and declines to play again.
     */
    private void playTimed(int difficulty, long score, String name, boolean cancelSubmitting) {
        tap(400, 250);
        waitSeconds(1.5);
        tap(458, 264);
        waitSeconds(1.5);
        // Difficulty buttons lie 52 layout pixels apart from y 324, so difficulties 0, 1 and 2 tap
        // at 324, 376 and 428.
        tap(458, 324 + 52 * difficulty);
        waitSeconds(1);
        GameBoard board = find(GameBoard.class);
        // The board is engine state, so the score is set on the engine's main thread rather than
        // the test thread.
        Director.runOnMainThread(() -> board.updateScoreForTally(score));
        waitFor("Post it");
        tap(290, 271);
        waitSeconds(1);
        type(name);
        if (cancelSubmitting) {
            tap(400, 260);
            waitSeconds(1);
        }
        waitFor("Play again?");
        tap(510, 260);
        waitSeconds(1.5);
    }

    private void waitFor(String text) {
        // This waits up to 2000 frames, about 32 s of game clock; the assertion prints the scene
        // dump on failure.
        for (int i = 0; i < 2000 && !dump().contains(text); i++) {
            step();
        }
        assertTrue(dump(), dump().contains(text));
    }

    /** The shown list top first: each row's labels joined, "* " before the highlighted row. */
    private List<String> rows() {
        View menu = find(LeaderboardsMenu.class);
        TreeMap<Integer, String> rows = new TreeMap<>();
        List<Integer> marked = new ArrayList<>();
        for (int i = 0; i < menu.getNumberOfChildren(); i++) {
            View item = (View) menu.getChildAt(i);
            if (item instanceof Label) {
                rows.put(item.getY(), ((Label) item).getText());
            } else if (item.getNumberOfChildren() == 0) {
                marked.add(item.getY());
            } else {
                StringBuilder text = new StringBuilder();
                for (int j = 0; j < item.getNumberOfChildren(); j++) {
                    // Every child of a row is cast to Label; the texts are joined with single
                    // spaces and trimmed, so "1.", "Hi" and "900" give "1. Hi 900".
                    text.append(' ').append(((Label) item.getChildAt(j)).getText().trim());
                }
                rows.put(item.getY(), text.toString().trim());
            }
        }
        List<String> list = new ArrayList<>();
        rows.forEach((y, text) -> list.add((marked.contains(y) ? "* " : "") + text));
        return list;
    }
}
