package com.welronix.bubblepopper_demobuynow.game;

import com.welronix.bubblepopper_demobuynow.game.action.SpawnBubbleAction;
import com.welronix.bubblepopper_demobuynow.util.Sound;

import java.util.Collections;
import java.util.Comparator;
import java.util.Vector;

/** SKELETON: pop rules. */
public class BubblePopper {
    /** Bubbles popped by the last pop. */
    private int numberOfBubbles;

    public float normalPop(Bubble b, Bubble[][] grid) { return 0; }

    /**
     * The bomb pops itself, then the bubbles in the eight cells around it together.
     */
    public float bombPop(Bubble b, Bubble[][] grid, int numberOfColors) {
        numberOfBubbles = 0;
        Sound.getSoundNamed("hit_highz.ogg").play();
        float time = 0;
        for (int x = b.getColumn() - 1; x <= b.getColumn() + 1; x++) {
            for (int y = b.getRow() - 1; y <= b.getRow() + 1; y++) {
                time = Math.max(time, popCell(grid, x, y, b));
            }
        }
        return time;
    }

    /**
     * The bubble gum takes the colour most of the bubbles in its eight surrounding cells have (the
     * lowest colour on a tie) and blows away the bubbles of that colour nearest to it, anywhere on
     * the board, one for each blow image, nearest first. It pops itself as index 0.
     */
    public float bubbleGumPop(final Bubble b, Bubble[][] grid, int numberOfColors) {
        Sound.getSoundNamed("bubblegumz.ogg").play();
        int color = mostCommonColorAround(b, grid);
        Vector<Bubble> taken = new Vector<Bubble>();
        taken.add(b);
        if (color >= 0) {
            Vector<Bubble> sameColor = new Vector<Bubble>();
            for (int x = 0; x < grid.length; x++) {
                for (int y = 0; y < grid[0].length; y++) {
                    if (isPlain(grid[x][y]) && grid[x][y].getBubbleColor() == color) {
                        sameColor.add(grid[x][y]);
                    }
                }
            }
            // The sort is stable, so equally near bubbles keep the column by column order.
            Collections.sort(sameColor, new Comparator<Bubble>() {
                public int compare(Bubble p, Bubble q) {
                    return squaredDistance(b, p) - squaredDistance(b, q);
                }
            });
            taken.addAll(sameColor.subList(0, Math.min(BUBBLE_GUM_BLOWS, sameColor.size())));
        }
        for (int i = 0; i < taken.size(); i++) {
            Bubble popped = taken.get(i);
            grid[popped.getColumn()][popped.getRow()] = null;
            popped.setPoppingIndex(i);
            popped.animateOutForBubblegum(0, b);
        }
        numberOfBubbles = taken.size();
        return Bubble.POP_TIME + (taken.size() - 1) * Bubble.POP_WAIT;
    }

    /**
     * Pops the special's whole column, outwards from it, with sparks flying up and down.
     */
    public float verticalPop(Bubble b, Bubble[][] grid, int numberOfColors) {
        numberOfBubbles = 0;
        Sound.getSoundNamed("directionalz.ogg").play();
        float time = 0;
        for (int y = 0; y < grid[0].length; y++) {
            time = Math.max(time, popCell(grid, b.getColumn(), y, b));
        }
        addSparks(b, time, true);
        return time;
    }

    /**
     * Pops the special's whole row, outwards from it, with sparks flying left and right.
     */
    public float horizontalPop(Bubble b, Bubble[][] grid, int numberOfColors) {
        numberOfBubbles = 0;
        Sound.getSoundNamed("directionalz.ogg").play();
        float time = 0;
        for (int x = 0; x < grid.length; x++) {
            time = Math.max(time, popCell(grid, x, b.getRow(), b));
        }
        addSparks(b, time, false);
        return time;
    }

    /**
     * The needles fly from the special's four corners to the board's edges: it pops the cells on
     * both diagonals through the special, outwards from it.
     */
    public float needlePop(Bubble b, Bubble[][] grid, int numberOfColors) {
        numberOfBubbles = 0;
        Sound.getSoundNamed("needlesz.ogg").play();
        float time = 0;
        for (int x = 0; x < grid.length; x++) {
            int d = x - b.getColumn();
            time = Math.max(time, popCell(grid, x, b.getRow() + d, b));
            time = Math.max(time, popCell(grid, x, b.getRow() - d, b));
        }
        return time;
    }

    /**
     * The special pops, and the plain bubbles in its eight surrounding cells all take the colour
     * most of them have (the lowest colour on a tie), flickering one after another.
     */
    public float switchColors(Bubble b, Bubble[][] grid, int numberOfColors) {
        numberOfBubbles = 0;
        Sound.getSoundNamed("swapz.ogg").play();
        int color = mostCommonColorAround(b, grid);
        float time = popCell(grid, b.getColumn(), b.getRow(), b);
        int index = 0;
        for (int x = b.getColumn() - 1; x <= b.getColumn() + 1; x++) {
            for (int y = b.getRow() - 1; y <= b.getRow() + 1; y++) {
                if (isInGrid(grid, x, y) && isPlain(grid[x][y])) {
                    grid[x][y].setBubbleColor(color, true, index, 0);
                    time = Math.max(time, index * Bubble.POP_WAIT + RECOLOR_TIME);
                    index++;
                }
            }
        }
        return time;
    }

    public int getScore(byte difficulty, int humanLevel, int comboLevel) { return 0; }
    public int getNumberOfBubbles() { return numberOfBubbles; }
    public boolean checkForMoves(Bubble[][] grid) { return true; }

    /** One blow image each, powerup_bubble_blow_1.png to _10.png. */
    private static final int BUBBLE_GUM_BLOWS = 10;
    /** How long Bubble.setBubbleColor's flicker and swell take from a bubble's turn. */
    private static final float RECOLOR_TIME = 0.55f;

    /**
     * Takes the bubble at (x, y), if any, out of the grid and pops it. Its index is its distance
     * in cells from the special, so the pop spreads outwards. Another special in the way pops
     * without going off. Returns when it is gone, or 0.
     */
    private float popCell(Bubble[][] grid, int x, int y, Bubble special) {
        if (!isInGrid(grid, x, y) || grid[x][y] == null) {
            return 0;
        }
        Bubble popped = grid[x][y];
        grid[x][y] = null;
        popped.setPoppingIndex(Math.max(Math.abs(x - special.getColumn()), Math.abs(y - special.getRow())));
        popped.animateOut(1, 0);
        numberOfBubbles++;
        return Bubble.POP_TIME + popped.getPoppingIndex() * Bubble.POP_WAIT;
    }

    private static boolean isInGrid(Bubble[][] grid, int x, int y) {
        return x >= 0 && x < grid.length && y >= 0 && y < grid[0].length;
    }

    /** A bubble that is not a special, so it has a colour. */
    private static boolean isPlain(Bubble b) {
        return b != null && b.getPoppingType() == 0;
    }

    private static int squaredDistance(Bubble p, Bubble q) {
        int dx = p.getColumn() - q.getColumn();
        int dy = p.getRow() - q.getRow();
        return dx * dx + dy * dy;
    }

    /**
     * The colour most of the plain bubbles in the eight cells around b have, the lowest on a tie,
     * or -1 when there are none.
     */
    private static int mostCommonColorAround(Bubble b, Bubble[][] grid) {
        int[] counts = new int[Bubble.MAX_COLOR];
        for (int x = b.getColumn() - 1; x <= b.getColumn() + 1; x++) {
            for (int y = b.getRow() - 1; y <= b.getRow() + 1; y++) {
                if (isInGrid(grid, x, y) && isPlain(grid[x][y])) {
                    counts[grid[x][y].getBubbleColor()]++;
                }
            }
        }
        int best = -1;
        for (int c = 0; c < counts.length; c++) {
            if (counts[c] > 0 && (best < 0 || counts[c] > counts[best])) {
                best = c;
            }
        }
        return best;
    }

    /** Directional sparks from the special to the screen's edges while the pop lasts. */
    private static void addSparks(Bubble b, float time, boolean vertical) {
        BubbleSpriteGroup group = (BubbleSpriteGroup) b.getParentNode();
        group.addAction(new SpawnBubbleAction(group, time, b.getX(), b.getY() - b.getUnscaledHeight() / 2,
                b.getUnscaledWidth(), b.getUnscaledHeight(), vertical));
    }
}
