/*
 * Checks that a game in progress survives the app being destroyed and started again. It covers a
 * board's bubbles, score, time and level; a mini game's type and points; the prompt shown before a
 * new game replaces a saved one; and a start with an unreadable save file. Each test reaches a
 * game through taps at fixed screen points, changes it and leaves it. It then calls
 * restartAndResume, which destroys the activity, starts a fresh one and picks Resume. grid turns a
 * board into a sorted set of column, row and colour strings, so two boards can be compared
 * whatever order their children are in.
 */
package com.welronix.bubblepopper_demobuynow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.welronix.bubblepopper_demobuynow.game.Bubble;
import com.welronix.bubblepopper_demobuynow.game.GameBoard;
import com.welronix.bubblepopper_demobuynow.game.minigame.MatchingBubble;
import com.welronix.bubblepopper_demobuynow.game.minigame.MiniGame;
import com.welronix.bubblepopper_demobuynow.menu.SetupGameMenu;
import com.welronix.bubblepopper_demobuynow.scene.GameScene;
import com.welronix.bubblepopper_demobuynow.scene.MainScene;
import com.welronix.system.Preferences;
import com.welronix.ui.Director;
import com.welronix.ui.Node;
import com.welronix.ui.View;

import org.junit.After;
import org.junit.Test;

import java.io.File;
import java.io.FileOutputStream;
import java.util.TreeSet;

public class SaveResumeTest extends Host {

    @After
    public void clearCheats() {
        // The cheat flags are static fields, so they are cleared after every test instead of being
        // left set for the next one.
        ABPApp.cheatTimeQuick = false;
        ABPApp.cheatMiniGames = false;
    }

    /** Starts the app and an Easy game of the mode at that height of the setup menu, with the tutorials already seen. */
    private void startGame(int modeY) {
        startAtTitle();
        // Both tutorial flags are marked as shown so that no tutorial popup opens over the new
        // board.
        Preferences.getSharedPreferences().set("shownBubbleTut", true);
        Preferences.getSharedPreferences().set("shownTimerTut", true);
        tap(400, 250);
        waitSeconds(1);
        tap(458, modeY);
        waitSeconds(1);
        tapOn("EASY");
        waitSeconds(3);
    }

    /** Each bubble of the board as column, row and colour. */
    private static TreeSet<String> grid(GameBoard board) {
        // A TreeSet keeps the strings sorted and drops duplicates, so assertEquals on two results
        // compares the boards cell by cell. A bubble at column 3, row 5 of colour 2 becomes
        // "3,5:2".
        TreeSet<String> cells = new TreeSet<String>();
        // Bubbles sit one level down, inside the View children of the board; any other children
        // are skipped.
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

    /** Stops the app and starts it again, then Play and Resume. */
    private void restartAndResume() {
        // The lifecycle is run all the way down to destroy, so the next start goes through a fresh
        // activity.
        controller.pause().stop().destroy();
        startAtTitle();
        tap(400, 250);
        waitSeconds(1);
        // The second tap picks Resume, and the assertion fails if that did not lead to a
        // GameScene.
        tap(400, 215);
        waitSeconds(0.5);
        assertTrue(Director.getCurrentScene() instanceof GameScene);
    }

    /** Taps a bubble that has a neighbour of its colour, so a group pops. */
    private void popAGroup(GameBoard board) {
        for (int i = 0; i < board.getNumberOfChildren(); i++) {
            if (board.getChildAt(i) instanceof View) {
                View group = (View) board.getChildAt(i);
                for (int j = 0; j < group.getNumberOfChildren(); j++) {
                    Node node = group.getChildAt(j);
                    // Looks for the same colour one column to the right, using the key that grid
                    // builds: a bubble at 3,5 of colour 2 needs "4,5:2" in the set. Only the
                    // right-hand neighbour is checked, so a board whose pairs all run vertically
                    // ends in the AssertionError below.
                    if (node instanceof Bubble && grid(board).contains((((Bubble) node).getColumn() + 1) + "," + ((Bubble) node).getRow()
                            + ":" + ((Bubble) node).getBubbleColor())) {
                        Bubble b = (Bubble) node;
                        // The tap point is the board position plus the bubble position, raised by
                        // half the bubble's unscaled height. The two-second wait lets the pop
                        // finish before the caller reads the board.
                        tap(board.getX() + b.getX(), board.getY() + b.getY() - b.getUnscaledHeight() / 2);
                        waitSeconds(2);
                        return;
                    }
                }
            }
        }
        throw new AssertionError("no group on the board");
    }

    /** Taps a bubble of the Matching game, then another of its colour. */
    private void matchAPair() {
        Bubble first = find(MatchingBubble.class);
        // Only the parent of the first MatchingBubble is searched for a partner. If it holds no
        // other bubble of that colour, nothing is tapped and the caller's points check is the one
        // that fails.
        View group = (View) first.getParentNode();
        for (int i = 0; i < group.getNumberOfChildren(); i++) {
            Node b = group.getChildAt(i);
            if (b != first && b instanceof Bubble && ((Bubble) b).getBubbleColor() == first.getBubbleColor()) {
                tap(first.getX(), first.getY() - 20);
                tap(b.getX(), b.getY() - 20);
                return;
            }
        }
    }

    @Test
    public void aGameLeftForTheTitleIsResumedInANewActivity() {
        startGame(264);
        GameBoard before = find(GameBoard.class);
        popAGroup(before);
        // The cells and score are captured before leaving the game, so they can be compared with
        // the resumed board.
        TreeSet<String> cells = grid(before);
        long score = before.getScore();
        assertTrue(score > 0);
        // These two taps leave the game for the title, and the save file must exist afterwards.
        // The time done is read between them.
        tap(90, 440);
        waitSeconds(1);
        float timeGone = before.getTimePercentDone();
        tap(160, 264);
        waitSeconds(1);
        assertTrue(new File(activity.getFilesDir(), "savedgame").exists());
        restartAndResume();
        GameBoard after = find(GameBoard.class);
        assertEquals(cells, grid(after));
        assertEquals(score, after.getScore());
        // The fraction of time done must match within 0.005.
        assertEquals(timeGone, after.getTimePercentDone(), 0.005);
        assertEquals(1, after.getHumanReadableLevel());
    }

    @Test
    public void aMiniGameInProgressComesBack() {
        ABPApp.cheatTimeQuick = true;
        ABPApp.cheatMiniGames = true;
        startGame(128);
        GameBoard board = find(GameBoard.class);
        // The Matching game, where a pair scores for certain: every other type counts as shown.
        Director.runOnMainThread(() -> board.shownMiniGame0 = board.shownMiniGame1 = board.shownMiniGame2 = true);
        // Pops up to 20 groups and stops as soon as a MiniGame node exists.
        for (int pops = 0; pops < 20 && find(MiniGame.class) == null; pops++) {
            popAGroup(board);
        }
        // The six-second wait gives the mini game time to open before its bubbles are searched.
        waitSeconds(6);
        MiniGame game = find(MiniGame.class);
        matchAPair();
        assertTrue(game.getPoints() > 0);
        back();
        back();
        waitSeconds(1);
        restartAndResume();
        MiniGame resumed = find(MiniGame.class);
        // The resumed mini game must be of the same saved type and must keep the points scored
        // before the restart.
        assertEquals(game.getTypeForSaving(), resumed.getTypeForSaving());
        assertEquals(game.getPoints(), resumed.getPoints());
    }

    @Test
    public void newGameOverASavedGameAsksFirst() {
        startGame(264);
        tap(90, 440);
        waitSeconds(1);
        tap(160, 264);
        waitSeconds(1);
        tap(400, 250);
        waitSeconds(1);
        // With a save present, NEW GAME asks first: Cancel leaves the title with no menu
        // container, while OK opens the setup menu.
        tapOn("NEW GAME");
        waitSeconds(0.5);
        tapOn("Cancel");
        waitSeconds(0.5);
        assertNull(((MainScene) Director.getCurrentScene()).getMenuContainer());
        tapOn("NEW GAME");
        waitSeconds(0.5);
        tapOn("OK");
        waitSeconds(1);
        assertTrue(((MainScene) Director.getCurrentScene()).getMenuContainer().getTopMenu() instanceof SetupGameMenu);
    }

    @Test
    public void aDamagedSaveFileStartsWithoutASavedGame() throws Exception {
        start(ABPApp.class);
        // Overwrites the save file with three bytes that do not form a saved game. start has
        // already run, so the activity's files directory is available.
        try (FileOutputStream out = new FileOutputStream(new File(activity.getFilesDir(), "savedgame"))) {
            out.write(new byte[] { 7, 1, 2 });
        }
        controller.pause().stop().destroy();
        startAtTitle();
        // After the restart no game board is loaded, and Play shows SetupGameMenu.
        assertNull(ABPApp.getGameBoard());
        tap(400, 250);
        waitSeconds(1);
        assertTrue(dump().contains("SetupGameMenu"));
    }
}
