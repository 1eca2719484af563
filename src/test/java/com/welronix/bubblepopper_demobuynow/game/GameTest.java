/*
 * Plays each game mode from the title as a player would, on easy, by tapping labels and bubbles
 * and reading the scene through dump. It covers a pop and its combo, a Classic level clear,
 * running out of moves, the timed mode's tutorials, warning colour and time-out, an Action level
 * target, and the pause menu. play reaches a fresh board. pairIn and loneIn pick bubbles by their
 * neighbours once settle has let the board stop moving, and tapBubble turns a bubble into a screen
 * tap. Board fields are written on the main thread through Director.runOnMainThread, and
 * clearCheats resets the static cheats after every test.
 */
package com.welronix.bubblepopper_demobuynow.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;

import com.welronix.bubblepopper_demobuynow.ABPApp;
import com.welronix.bubblepopper_demobuynow.Host;
import com.welronix.bubblepopper_demobuynow.Strings;
import com.welronix.bubblepopper_demobuynow.game.tutorial.PopupMessage;
import com.welronix.bubblepopper_demobuynow.scene.MainScene;
import com.welronix.bubblepopper_demobuynow.util.Sound;
import com.welronix.system.Preferences;
import com.welronix.ui.Director;
import com.welronix.ui.Node;
import com.welronix.ui.View;
import com.welronix.util.Rect;

import org.junit.After;
import org.junit.Test;

/** Games started from the title as a player would, in each mode, on easy. */
public class GameTest extends Host {

    @After
    public void clearCheats() {
        ABPApp.cheatEasyLevels = false;
        ABPApp.cheatTimeQuick = false;
    }

    @Test
    public void tapPopsAGroupAndALoneBubbleEndsTheCombo() {
        GameBoard board = play("CLASSIC", true);
        int left = board.getBubblesLeft();
        Bubble first = pairIn(board);
        // pairIn only returns a bubble with a plain bubble of another colour above it, so this
        // neighbour survives the pop and is expected to fall.
        Bubble above = board.bubblesGrid[first.getColumn()][first.getRow() - 1];
        int aboveRow = above.getRow();
        tapBubble(board, first);
        assertTrue(board.getScore() > 0);
        assertTrue(board.getBubblesLeft() <= left - 2);
        // Rows count down from the top, so a larger row means the bubble above has moved down into
        // the gap.
        assertTrue(above.getRow() > aboveRow);
        tapBubble(board, pairIn(board));
        // A second pop in a row shows the x2 combo label and the new score as quoted text in the
        // dump.
        assertTrue(dump().contains("\"x2\""));
        assertTrue(dump().contains("\"" + board.getScore() + "\""));
        tapBubble(board, loneIn(board));
        // A tap on a bubble with no same-colour neighbour brings the combo back to 1.
        assertEquals(1, board.getCombo());
    }

    @Test
    public void classicClearEndsTheLevelAndTheNextBegins() {
        ABPApp.cheatEasyLevels = true;
        GameBoard board = play("CLASSIC", true);
        // With cheatEasyLevels set, one tap on the top-left cell ends the level within two
        // seconds.
        tapBubble(board, board.bubblesGrid[0][0]);
        waitSeconds(2);
        assertTrue(board.isLevelOver());
        assertTrue(dump().contains("play_text_clear.ctx"));
        // The scene takes no input between levels, so this does not pause.
        tapOn("PAUSE");
        step();
        waitSeconds(8);
        // Eight seconds later the second level is running, unpaused and with no MENU label, and
        // the clear has brought the score to at least 20000.
        assertEquals(2, board.getHumanReadableLevel());
        assertFalse(board.isLevelOver() || board.isPaused() || dump().contains("\"MENU\""));
        assertTrue(board.getScore() >= 20000);
    }

    @Test
    public void classicOutOfMovesPromptsAndReturnsToTheTitle() {
        final GameBoard board = play("CLASSIC", true);
        // A checkerboard with one pair of a third colour at the top left.
        Director.runOnMainThread(new Runnable() {
            public void run() {
                for (int x = 0; x < board.bubblesGrid.length; x++) {
                    for (int y = 0; y < board.bubblesGrid[0].length; y++) {
                        // Cells (0,0) and (0,1) get colour 2 and every other cell gets (x+y)%2.
                        // That pair is the only move, and the rest alternates with no two
                        // same-colour neighbours.
                        board.bubblesGrid[x][y].bubbleColor = x == 0 && y < 2 ? 2 : (x + y) % 2;
                    }
                }
            }
        });
        step();
        tapBubble(board, board.bubblesGrid[0][0]);
        waitSeconds(2);
        assertTrue(board.isGameOver());
        assertTrue(dump().contains("text_outofmoves.ctx"));
        // The final score text carries the board's score. The first Cancel brings up the
        // play-again prompt, and the second returns to the title.
        assertTrue(waitFor(Strings.getString("FINAL_SCORE_STR") + board.getScore()));
        tapOn("Cancel");
        step();
        assertTrue(dump().contains(Strings.getString("PLAY_AGAIN_STR")));
        tapOn("Cancel");
        step();
        waitSeconds(1);
        assertTrue(Director.getCurrentScene() instanceof MainScene);
    }

    @Test
    public void timedGameTeachesWarnsAndRunsOutIntoAPlayAgain() {
        // With the tutorials marked as unseen, the bubble tutorial shows first, and the timer does
        // not move until both tutorials are dismissed.
        final GameBoard board = play("TIMED", false);
        float timer = board.timerValue;
        assertTrue(dump().contains(Strings.getString("BUBBLES_TUT_STR")));
        tapOn(find(PopupMessage.class));
        waitSeconds(1);
        assertEquals(timer, board.timerValue, 0);
        assertTrue(dump().contains(Strings.getString("TIMER_TUT_STR")));
        tap(90, 300);
        waitSeconds(1);
        assertFalse(dump().contains("PopupMessage"));
        assertTrue(board.timerValue < timer);

        Director.runOnMainThread(new Runnable() {
            public void run() {
                // A value of 20.5 is low enough that, two seconds later, the left end of the bar
                // reads as red: red above 150 and green below 100.
                board.timerValue = 20.5f;
            }
        });
        waitSeconds(2);
        Rect bar = board.gameScene.getTimerSprite().getRect();
        int pixel = screenPixel(bar.getX() + 2, bar.getY() + bar.getHeight() / 2);
        assertTrue(Color.red(pixel) > 150 && Color.green(pixel) < 100);

        Director.runOnMainThread(new Runnable() {
            public void run() {
                // Half a second is used up within the two-second wait, which ends the game.
                board.timerValue = 0.5f;
            }
        });
        waitSeconds(2);
        assertTrue(board.isGameOver());
        assertTrue(dump().contains("text_outoftime.ctx"));
        assertTrue(waitFor(Strings.getString("FINAL_SCORE_STR")));
        tapOn("Cancel");
        step();
        // Cancel on the final score, then OK on play again, starts a new board of the same type
        // and difficulty, with no tutorial popup and not paused.
        tapOn("OK");
        step();
        waitSeconds(4);
        GameBoard next = board();
        assertNotSame(board, next);
        assertEquals(GameBoard.TIMED_TYPE, next.getGameType());
        assertEquals(GameBoard.EASY_DIFF, next.getDifficulty());
        assertFalse(dump().contains("PopupMessage") || next.isPaused());
    }

    @Test
    public void actionTargetEndsTheLevelAndTheNextStarts() {
        ABPApp.cheatTimeQuick = true;
        GameBoard board = play("ACTION", true);
        // Past every mini game threshold, so the level end goes straight to the next level.
        board.lastMiniGameScore = 1000000000L;
        // Pops up to 30 pairs, stopping early once no bubbles are left.
        for (int i = 0; i < 30 && board.getBubblesLeft() > 0; i++) {
            tapBubble(board, pairIn(board));
        }
        assertTrue(board.isLevelOver());
        assertTrue(waitFor("LEVEL COMPLETE!"));
        // The next level's target shows once the tally and the level end are over.
        assertTrue(waitFor("\"30\""));
        assertEquals(2, board.getHumanReadableLevel());
        waitSeconds(2.5);
        assertFalse(board.isLevelOver() || board.isPaused());
    }

    @Test
    public void pauseMenuResumesTogglesAndLeaves() {
        GameBoard board = play("CLASSIC", true);
        // Back pauses the game, and menu resumes it.
        back();
        waitSeconds(1);
        assertTrue(board.isPaused());
        menu();
        waitSeconds(1);
        assertFalse(board.isPaused());
        tapOn("PAUSE");
        step();
        waitSeconds(1);
        // Paused a second time, the pause text still sits above the buttons.
        Rect play = find("PLAY").getRect();
        for (int i = 0; i < Director.getCurrentScene().getNumberOfChildren(); i++) {
            Node child = Director.getCurrentScene().getChildAt(i);
            if (child.toString().endsWith("text_pause.ctx")) {
                assertTrue(child.getRect().bottomEdge() <= play.getY());
            }
        }
        // Each toggle flips its label. After SHAPES OFF, SOUND ON and MUSIC ON, colour-blind
        // shapes are on in the preferences and on the bubbles, and effects and music are off. When
        // the menu opens again, the labels read the other way.
        tapOn("SHAPES OFF");
        step();
        tapOn("SOUND ON");
        step();
        tapOn("MUSIC ON");
        step();
        assertTrue(Preferences.getSharedPreferences().getBoolean("bpcolorblind"));
        assertTrue(dump().contains("play_bubble_shape_"));
        assertFalse(Sound.getSoundFXEnabled() || Sound.getMusicEnabled());
        tapOn("PLAY");
        step();
        waitSeconds(1);
        assertFalse(board.isPaused());
        tapOn("PAUSE");
        step();
        waitSeconds(1);
        assertTrue(dump().contains("\"SHAPES ON\"") && dump().contains("\"SOUND OFF\"") && dump().contains("\"MUSIC OFF\""));
        // MENU leaves the game for the title.
        tapOn("MENU");
        step();
        waitSeconds(1);
        assertTrue(Director.getCurrentScene() instanceof MainScene);
    }

    /** From the title: PLAY, the mode, EASY; the board once its bubbles are in. */
    private GameBoard play(String mode, boolean tutorialsSeen) {
        startAtTitle();
        // Both tutorial flags are written before PLAY, so the board opens with or without its
        // tutorial popups.
        Preferences.getSharedPreferences().set("shownBubbleTut", tutorialsSeen);
        Preferences.getSharedPreferences().set("shownTimerTut", tutorialsSeen);
        tapOn("PLAY");
        step();
        waitSeconds(1);
        tapOn(mode);
        step();
        waitSeconds(1);
        tapOn("EASY");
        step();
        waitSeconds(3);
        return board();
    }

    /** Waits up to 10 s for the text to show. */
    private boolean waitFor(String text) {
        // Polls every 0.2 s for at most 50 tries, about 10 s. It returns a final check, so text
        // that appears on the last poll still counts.
        for (int i = 0; i < 50 && !dump().contains(text); i++) {
            waitSeconds(0.2);
        }
        return dump().contains(text);
    }

    private static GameBoard board() {
        return find(GameBoard.class);
    }

    /**
     * Once the bubbles are still: the first plain bubble with one of its colour below or to its
     * right and one of another colour above.
     */
    private Bubble pairIn(GameBoard board) {
        // Scans column by column from row 1, since row 0 has no bubble above it to test.
        settle(board);
        Bubble[][] grid = board.bubblesGrid;
        for (int x = 0; x < grid.length; x++) {
            for (int y = 1; y < grid[0].length; y++) {
                // Needs a plain same-colour bubble below or to the right, and a plain bubble of
                // another colour above. A null or special cell above rules the candidate out.
                if (plain(grid[x][y]) && plain(grid[x][y - 1]) && !sameColor(grid[x][y], grid[x][y - 1]) && ((y + 1 < grid[0].length && sameColor(grid[x][y], grid[x][y + 1]))
                        || (x + 1 < grid.length && sameColor(grid[x][y], grid[x + 1][y])))) {
                    return grid[x][y];
                }
            }
        }
        throw new AssertionError("no pair on the board");
    }

    private Bubble loneIn(GameBoard board) {
        settle(board);
        Bubble[][] grid = board.bubblesGrid;
        // Border cells are skipped so that all four neighbours exist. A neighbour that is null or
        // special counts as a different colour, because sameColor requires it to be plain.
        for (int x = 1; x < grid.length - 1; x++) {
            for (int y = 1; y < grid[0].length - 1; y++) {
                Bubble b = grid[x][y];
                if (plain(b) && !sameColor(b, grid[x - 1][y]) && !sameColor(b, grid[x + 1][y]) && !sameColor(b, grid[x][y - 1])
                        && !sameColor(b, grid[x][y + 1])) {
                    return b;
                }
            }
        }
        throw new AssertionError("no lone bubble on the board");
    }

    /** Waits, up to 5 s, until no bubble on the board is moving. */
    private void settle(GameBoard board) {
        // Gives up after 50 waits of 0.1 s and returns even if something is still moving.
        for (int i = 0; i < 50 && moving(board); i++) {
            waitSeconds(0.1);
        }
    }

    private static boolean moving(GameBoard board) {
        for (Bubble[] column : board.bubblesGrid) {
            for (Bubble b : column) {
                // A bubble with any action time left is still animating.
                if (b != null && b.getLongestRemainingActionTime() > 0) {
                    return true;
                }
            }
        }
        return false;
    }

    private static boolean plain(Bubble b) {
        // Only popping type 0 counts as plain here.
        return b != null && b.getPoppingType() == 0;
    }

    private static boolean sameColor(Bubble b, Bubble other) {
        // Only other is checked for being plain; every caller passes a b that has already passed
        // plain.
        return plain(other) && other.getBubbleColor() == b.getBubbleColor();
    }

    private void tapBubble(GameBoard board, Bubble b) {
        // Adds the board's origin to the bubble's position and raises the point by half the
        // bubble's unscaled height.
        tap(board.getX() + b.getX(), board.getY() + b.getY() - b.getUnscaledHeight() / 2);
    }

    private int screenPixel(int x, int y) {
        android.view.View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // Draws the whole window into a bitmap and scales the point from an 800 by 480 layout to
        // the real view size. On a 1600 by 960 view, (400, 240) reads pixel (800, 480).
        return bitmap.getPixel(x * root.getWidth() / 800, y * root.getHeight() / 480);
    }
}
