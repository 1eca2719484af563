package com.welronix.bubblepopper_demobuynow.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import com.welronix.bubblepopper_demobuynow.Host;
import com.welronix.bubblepopper_demobuynow.game.special.BombSpecial;
import com.welronix.bubblepopper_demobuynow.game.special.BubbleGumSpecial;
import com.welronix.bubblepopper_demobuynow.game.special.HorizontalSpecial;
import com.welronix.bubblepopper_demobuynow.game.special.NeedleSpecial;
import com.welronix.bubblepopper_demobuynow.game.special.SwitchColorSpecial;
import com.welronix.bubblepopper_demobuynow.game.special.VerticalSpecial;
import com.welronix.ui.Director;
import com.welronix.ui.Scene;
import com.welronix.ui.node.AtlasSpriteGroup;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/**
 * Each special, tapped on a known board of an easy Action game, pops (or recolours) exactly the
 * cells its rule names, and the bubbles left go down by the bubbles popped.
 */
public class SpecialPopTest extends Host {
    private static final int COLUMN = 5, ROW = 4;

    interface Maker {
        Bubble make(int row, int column, boolean smaller, AtlasSpriteGroup group);
    }

    private GameBoard board;
    /** The bubbles as laid, indexed [x][y] like the board's grid. */
    private Bubble[][] laid;

    /**
     * Lays a checkerboard of colours 1 and 2, with colour 3 at the painted (x, y) pairs and the
     * special at (COLUMN, ROW), taps the special and checks the popped cells and bubbles left.
     */
    private void tapSpecial(Maker maker, String poppedCells, final int... painted) {
        RuntimeEnvironment.getApplication().getSharedPreferences("preferences", 0).edit()
                .putBoolean("shownBubbleTut", true).putBoolean("shownTimerTut", true).commit();
        startAtTitle();
        tap(400, 250);
        waitSeconds(1);
        tap(458, 128);
        waitSeconds(1);
        tap(458, 188);
        waitSeconds(4);
        Scene scene = Director.getCurrentScene();
        for (int i = 0; i < scene.getNumberOfChildren(); i++) {
            if (scene.getChildAt(i) instanceof GameBoard) {
                board = (GameBoard) scene.getChildAt(i);
            }
        }
        Director.runOnMainThread(() -> {
            Bubble[][] grid = board.bubblesGrid;
            laid = new Bubble[grid.length][grid[0].length];
            for (int x = 0; x < grid.length; x++) {
                for (int y = 0; y < grid[0].length; y++) {
                    int color = (x + y) % 2 + 1;
                    for (int i = 0; i < painted.length; i += 2) {
                        color = painted[i] == x && painted[i + 1] == y ? 3 : color;
                    }
                    grid[x][y].removeFromParent();
                    grid[x][y] = x == COLUMN && y == ROW ? maker.make(y, x, false, board.bubblesAtlasGroup)
                            : new Bubble(y, x, color, false, board.bubblesAtlasGroup);
                    grid[x][y].updatePosition();
                    laid[x][y] = grid[x][y];
                }
            }
        });
        step();
        int left = board.getBubblesLeft();
        Bubble special = laid[COLUMN][ROW];
        tap(board.getX() + special.getX(), board.getY() + special.getY() - special.getUnscaledHeight() / 2);

        StringBuilder popped = new StringBuilder();
        int count = 0;
        for (int x = 0; x < laid.length; x++) {
            for (int y = 0; y < laid[0].length; y++) {
                if (!isInGrid(laid[x][y])) {
                    popped.append(x).append(',').append(y).append(' ');
                    count++;
                }
            }
        }
        assertEquals(poppedCells, popped.toString().trim());
        assertEquals(left - count, board.getBubblesLeft());
    }

    private boolean isInGrid(Bubble b) {
        for (Bubble[] column : board.bubblesGrid) {
            for (Bubble cell : column) {
                if (cell == b) {
                    return true;
                }
            }
        }
        return false;
    }

    @Test
    public void bombPopsItsNeighbourhood() {
        tapSpecial(BombSpecial::new, "4,3 4,4 4,5 5,3 5,4 5,5 6,3 6,4 6,5");
    }

    @Test
    public void verticalPopsItsColumn() {
        tapSpecial(VerticalSpecial::new, "5,0 5,1 5,2 5,3 5,4 5,5 5,6 5,7 5,8 5,9");
    }

    @Test
    public void horizontalPopsItsRow() {
        tapSpecial(HorizontalSpecial::new, "0,4 1,4 2,4 3,4 4,4 5,4 6,4 7,4 8,4 9,4 10,4 11,4 12,4 13,4");
    }

    @Test
    public void needlePopsBothDiagonals() {
        tapSpecial(NeedleSpecial::new, "0,9 1,0 1,8 2,1 2,7 3,2 3,6 4,3 4,5 5,4 6,3 6,5 7,2 7,6 8,1 8,7 9,0 9,8 10,9");
    }

    @Test
    public void bubbleGumBlowsAwayTheColourAroundIt() {
        // Four of its eight neighbours are colour 3, and so are two far corners.
        tapSpecial(BubbleGumSpecial::new, "0,0 4,3 4,4 5,3 5,4 6,5 13,9", 4, 3, 4, 4, 5, 3, 6, 5, 0, 0, 13, 9);
    }

    @Test
    public void switchGivesItsNeighboursOneColour() {
        tapSpecial(SwitchColorSpecial::new, "5,4");
        // Each bubble comes to the front as it flickers; the last to flicker is the last corner.
        waitSeconds(1);
        AtlasSpriteGroup group = board.bubblesAtlasGroup;
        assertSame(laid[COLUMN + 1][ROW + 1], group.getChildAt(group.getNumberOfChildren() - 1));
        for (int x = 0; x < laid.length; x++) {
            for (int y = 0; y < laid[0].length; y++) {
                boolean around = Math.abs(x - COLUMN) <= 1 && Math.abs(y - ROW) <= 1;
                if (!(x == COLUMN && y == ROW)) {
                    // Four neighbours each have colours 1 and 2: the tie goes to colour 1.
                    assertEquals(x + "," + y, around ? 1 : (x + y) % 2 + 1, laid[x][y].getBubbleColor());
                }
            }
        }
    }
}
