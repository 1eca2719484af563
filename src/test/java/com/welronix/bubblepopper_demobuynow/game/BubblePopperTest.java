/*
 * Tests BubblePopper directly on hand-built grids, without a running game. It checks which cells a
 * normal pop clears, that a lone bubble is refused, that scores rise with more bubbles and larger
 * arguments, and when checkForMoves finds a move. grid and place write the package-private column,
 * row and colour fields of plain Bubbles, so each test controls every cell.
 */
package com.welronix.bubblepopper_demobuynow.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.welronix.bubblepopper_demobuynow.Host;
import com.welronix.bubblepopper_demobuynow.game.special.BombSpecial;

import org.junit.Test;

/** The pop rules on small grids, written [x][y] with row 0 at the top. */
public class BubblePopperTest extends Host {

    /** A grid of plain bubbles; colors[y] is row y, one digit a column. */
    private static Bubble[][] grid(String... colors) {
        // The width is the length of the first string and the height is the number of strings. For
        // example, grid("110", "021", "111") puts colour 2 at [1][1] and colour 0 at [2][0].
        Bubble[][] grid = new Bubble[colors[0].length()][colors.length];
        for (int x = 0; x < grid.length; x++) {
            for (int y = 0; y < colors.length; y++) {
                grid[x][y] = place(new Bubble(), x, y, colors[y].charAt(x) - '0');
            }
        }
        return grid;
    }

    /**
     * Sets the fields directly instead of using a constructor that places the bubble in a scene.
     */
    private static Bubble place(Bubble b, int x, int y, int color) {
        b.column = x;
        b.row = y;
        b.bubbleColor = color;
        return b;
    }

    @Test
    public void normalPopClearsTheTouchedGroupOnly() {
        Bubble[][] grid = grid("110", "021", "111");
        Bubble touched = grid[0][0];
        BubblePopper popper = new BubblePopper();
        float time = popper.normalPop(touched, grid);
        // (1,1) is another colour, so the ones below and the diagonal ones do not join.
        assertEquals(2, popper.getNumberOfBubbles());
        assertNull(grid[0][0]);
        assertNull(grid[1][0]);
        assertEquals(0, touched.getPoppingIndex());
        assertTrue(time >= Bubble.POP_TIME);
        assertTrue(grid[2][0] != null && grid[0][1] != null && grid[1][1] != null);

        // The second pop starts at [1][2], which is colour 1. The whole bottom row joins, along
        // with [2][1] above its right end. getNumberOfBubbles then gives 4 for this pop alone, not
        // 6 for both pops.
        popper.normalPop(grid[1][2], grid);
        assertEquals(4, popper.getNumberOfBubbles());
        assertTrue(grid[0][2] == null && grid[1][2] == null && grid[2][2] == null && grid[2][1] == null);
    }

    @Test
    public void loneBubbleIsRefused() {
        Bubble[][] grid = grid("01", "10");
        Bubble lone = grid[0][0];
        BubblePopper popper = new BubblePopper();
        // In "01", "10" every orthogonal neighbour of [0][0] has the other colour, so normalPop
        // returns 0, counts nothing and leaves the cell in place.
        assertEquals(0, popper.normalPop(lone, grid), 0);
        assertEquals(0, popper.getNumberOfBubbles());
        assertSame(lone, grid[0][0]);
    }

    @Test
    public void scoreGrowsWithBubblesComboAndLevel() {
        BubblePopper popper = new BubblePopper();
        Bubble[][] pair = grid("11");
        popper.normalPop(pair[0][0], pair);
        int two = popper.getScore(GameBoard.EASY_DIFF, 1, 1);
        assertTrue(two > 0);
        // Raising either the second or the third argument must raise the score for the same
        // two-bubble pop. The three-bubble pop that follows must score more than two bubbles.
        assertTrue(popper.getScore(GameBoard.EASY_DIFF, 1, 2) > two);
        assertTrue(popper.getScore(GameBoard.EASY_DIFF, 2, 1) > two);
        Bubble[][] three = grid("111");
        popper.normalPop(three[1][0], three);
        assertTrue(popper.getScore(GameBoard.EASY_DIFF, 1, 1) > two);
    }

    @Test
    public void movesAreSameColourNeighboursOrSpecials() {
        BubblePopper popper = new BubblePopper();
        Bubble[][] checkerboard = grid("010", "101", "010");
        assertFalse(popper.checkForMoves(checkerboard));
        checkerboard[1][1] = null;
        // Emptying the centre cell still leaves no two same-colour neighbours.
        assertFalse(popper.checkForMoves(checkerboard));
        // [2][2] was colour 0. As colour 1 it matches both [1][2] and [2][1], which gives a move.
        checkerboard[2][2].bubbleColor = 1;
        assertTrue(popper.checkForMoves(checkerboard));
        Bubble[][] withSpecial = grid("01", "10");
        // A special counts as a move even when the grid has no same-colour pair.
        withSpecial[1][1] = place(new BombSpecial(), 1, 1, 0);
        assertTrue(popper.checkForMoves(withSpecial));
    }
}
