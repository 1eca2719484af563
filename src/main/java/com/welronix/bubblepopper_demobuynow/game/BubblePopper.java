package com.welronix.bubblepopper_demobuynow.game;

import java.util.Vector;

/** SKELETON: pop rules. */
public class BubblePopper {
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
    public float bombPop(Bubble b, Bubble[][] grid, int numberOfColors) { return 0; }
    public float bubbleGumPop(Bubble b, Bubble[][] grid, int numberOfColors) { return 0; }
    public float verticalPop(Bubble b, Bubble[][] grid, int numberOfColors) { return 0; }
    public float horizontalPop(Bubble b, Bubble[][] grid, int numberOfColors) { return 0; }
    public float needlePop(Bubble b, Bubble[][] grid, int numberOfColors) { return 0; }
    public float switchColors(Bubble b, Bubble[][] grid, int numberOfColors) { return 0; }
    /**
     * Points for the last pop: 10 for each bubble popped times the number popped (so a group of 4
     * gives 160), times the combo level, times the level plus the difficulty (0 easy, 1 medium,
     * 2 hard). Level 1 easy at combo 1 scores the plain 10 x n x n.
     */
    public int getScore(byte difficulty, int humanLevel, int comboLevel) {
        return 10 * numberOfBubbles * numberOfBubbles * comboLevel * (humanLevel + difficulty);
    }
    public int getNumberOfBubbles() { return numberOfBubbles; }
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

    /** The spread of a normal pop, from its first to its last bubble, is at most this many seconds. */
    private static final float MAX_NORMAL_POP_SPREAD = 1.0f;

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
}
