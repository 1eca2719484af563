package com.welronix.bubblepopper_demobuynow.game;

import com.welronix.bubblepopper_demobuynow.game.action.SpawnBubbleAction;
import com.welronix.bubblepopper_demobuynow.util.Sound;

import java.util.Collections;
import java.util.Comparator;
import java.util.Vector;

/**
 * The pop rules of the board: the normal pop of a same-coloured group, the pops of the six
 * specials, the score of a pop and whether any move is left. Each pop clears the cells it pops,
 * starts the bubbles' out-animations and returns how long they take.
 */
public class BubblePopper {
    /** The spread of a normal pop, from its first to its last bubble, is at most this many seconds. */
    private static final float MAX_NORMAL_POP_SPREAD = 1.0f;
    /** One blow image each, powerup_bubble_blow_1.png to _10.png. */
    private static final int BUBBLE_GUM_BLOWS = 10;
    /** How long Bubble.setBubbleColor's flicker and swell take from a bubble's turn. */
    private static final float RECOLOR_TIME = 0.55f;

    /** Bubbles popped by the last pop. */
    private int numberOfBubbles;

    /**
     * Pops the touched bubble and every plain bubble of its colour joined to it through the four
     * neighbours. A lone bubble pops nothing. The popped cells are cleared, and the bubbles pop
     * one after another in the order the group spreads from the touched one.
     * @return The time until the last popped bubble is gone, or 0 if nothing popped.
     */
    public float normalPop(Bubble b, Bubble[][] grid) {
        Vector<Bubble> group = findSameColorGroup(b, grid);
        if (group.size() < 2) {
            numberOfBubbles = 0;
            return 0;
        }
        // Large groups pop faster, so the spread from the first to the last pop stays within
        // MAX_NORMAL_POP_SPREAD.
        float spread = (group.size() - 1) * Bubble.POP_WAIT;
        float popTimePerBubble = spread > MAX_NORMAL_POP_SPREAD ? MAX_NORMAL_POP_SPREAD / spread : 1;
        for (int i = 0; i < group.size(); i++) {
            Bubble popped = group.elementAt(i);
            grid[popped.getColumn()][popped.getRow()] = null;
            popped.setPoppingIndex(i);
            popped.animateOut(popTimePerBubble, 0);
        }
        numberOfBubbles = group.size();
        return Bubble.POP_TIME + spread * popTimePerBubble;
    }

    /**
     * Points for the last pop: 10 for each bubble popped times the number popped (so a group of 4
     * gives 160), times the combo level, times the level plus the difficulty (0 easy, 1 medium,
     * 2 hard). Level 1 easy at combo 1 scores the plain 10 x n x n.
     */
    public int getScore(byte difficulty, int humanLevel, int comboLevel) {
        return 10 * numberOfBubbles * numberOfBubbles * comboLevel * (humanLevel + difficulty);
    }

    public int getNumberOfBubbles() {
        return numberOfBubbles;
    }

    /**
     * A move is left while two plain bubbles of one colour touch across an edge, or while any
     * special bubble is on the board.
     */
    public boolean checkForMoves(Bubble[][] grid) {
        for (int x = 0; x < grid.length; x++) {
            for (int y = 0; y < grid[x].length; y++) {
                Bubble b = grid[x][y];
                if (b == null) {
                    continue;
                }
                if (b.getPoppingType() != 0) {
                    return true;
                }
                // Looking right and down only still meets every touching pair once.
                if ((x + 1 < grid.length && sameColor(b, grid[x + 1][y])) || (y + 1 < grid[x].length && sameColor(b, grid[x][y + 1]))) {
                    return true;
                }
            }
        }
        return false;
    }

    /** The bubble and the plain bubbles of its colour joined to it, in the order they are reached. */
    private static Vector<Bubble> findSameColorGroup(Bubble b, Bubble[][] grid) {
        Vector<Bubble> group = new Vector<Bubble>();
        group.addElement(b);
        for (int i = 0; i < group.size(); i++) {
            int x = group.elementAt(i).getColumn();
            int y = group.elementAt(i).getRow();
            int[][] neighbours = { { x - 1, y }, { x + 1, y }, { x, y - 1 }, { x, y + 1 } };
            for (int[] n : neighbours) {
                if (n[0] >= 0 && n[0] < grid.length && n[1] >= 0 && n[1] < grid[0].length) {
                    Bubble next = grid[n[0]][n[1]];
                    if (sameColor(b, next) && !group.contains(next)) {
                        group.addElement(next);
                    }
                }
            }
        }
        return group;
    }

    /** Whether other is a plain bubble of b's colour. Specials never match. */
    private static boolean sameColor(Bubble b, Bubble other) {
        return other != null && other.getPoppingType() == 0 && b.getPoppingType() == 0 && other.getBubbleColor() == b.getBubbleColor();
    }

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
