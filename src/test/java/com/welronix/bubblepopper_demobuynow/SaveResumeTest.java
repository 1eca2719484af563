package com.welronix.bubblepopper_demobuynow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.welronix.bubblepopper_demobuynow.game.Bubble;
import com.welronix.bubblepopper_demobuynow.game.GameBoard;
import com.welronix.bubblepopper_demobuynow.scene.GameScene;
import com.welronix.system.Preferences;
import com.welronix.ui.Director;
import com.welronix.ui.Node;
import com.welronix.ui.View;

import org.junit.Test;

import java.io.File;
import java.io.FileOutputStream;
import java.util.TreeSet;

public class SaveResumeTest extends Host {

    /** Starts the app and a Timed Easy game from the title, with the tutorials already seen. */
    private void startTimedGame() {
        startAtTitle();
        Preferences.getSharedPreferences().set("shownBubbleTut", true);
        Preferences.getSharedPreferences().set("shownTimerTut", true);
        tap(400, 250);
        waitSeconds(1);
        tap(458, 264);
        waitSeconds(1);
        tap(458, 324);
        waitSeconds(3);
    }

    private static GameBoard board() {
        View scene = Director.getCurrentScene();
        for (int i = 0; i < scene.getNumberOfChildren(); i++) {
            if (scene.getChildAt(i) instanceof GameBoard) {
                return (GameBoard) scene.getChildAt(i);
            }
        }
        return null;
    }

    /** Each bubble of the board as column, row and colour. */
    private static TreeSet<String> grid(GameBoard board) {
        TreeSet<String> cells = new TreeSet<String>();
        for (int i = 0; i < board.getNumberOfChildren(); i++) {
            Node group = board.getChildAt(i);
            if (group instanceof View) {
                for (int j = 0; j < ((View) group).getNumberOfChildren(); j++) {
                    Node node = ((View) group).getChildAt(j);
                    if (node instanceof Bubble) {
                        Bubble b = (Bubble) node;
                        cells.add(b.getColumn() + "," + b.getRow() + ":" + b.getBubbleColor());
                    }
                }
            }
        }
        return cells;
    }

    @Test
    public void aGameLeftForTheTitleIsResumedInANewActivity() {
        startTimedGame();
        GameBoard before = board();
        TreeSet<String> cells = grid(before);
        long score = before.getScore();
        tap(90, 440);
        waitSeconds(1);
        float timeGone = before.getTimePercentDone();
        tap(160, 264);
        waitSeconds(1);
        assertTrue(new File(activity.getFilesDir(), "savedgame").exists());
        controller.pause().stop().destroy();
        startAtTitle();
        tap(400, 250);
        waitSeconds(1);
        tap(400, 215);
        waitSeconds(0.5);
        assertTrue(Director.getCurrentScene() instanceof GameScene);
        GameBoard after = board();
        assertEquals(cells, grid(after));
        assertEquals(score, after.getScore());
        assertEquals(timeGone, after.getTimePercentDone(), 0.005);
        assertEquals(1, after.getHumanReadableLevel());
    }

    @Test
    public void aDamagedSaveFileStartsWithoutASavedGame() throws Exception {
        start(ABPApp.class);
        try (FileOutputStream out = new FileOutputStream(new File(activity.getFilesDir(), "savedgame"))) {
            out.write(new byte[] { 7, 1, 2 });
        }
        controller.pause().stop().destroy();
        startAtTitle();
        assertNull(ABPApp.getGameBoard());
        tap(400, 250);
        waitSeconds(1);
        assertTrue(dump().contains("SetupGameMenu"));
    }
}
