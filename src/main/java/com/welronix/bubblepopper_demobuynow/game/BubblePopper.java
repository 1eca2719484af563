package com.welronix.bubblepopper_demobuynow.game;

/** SKELETON: pop rules. */
public class BubblePopper {
    /** Bubbles popped by the last pop. */
    private int numberOfBubbles;

    public float normalPop(Bubble b, Bubble[][] grid) { return 0; }
    public float bombPop(Bubble b, Bubble[][] grid, int numberOfColors) { return 0; }
    public float bubbleGumPop(Bubble b, Bubble[][] grid, int numberOfColors) { return 0; }
    public float verticalPop(Bubble b, Bubble[][] grid, int numberOfColors) { return 0; }
    public float horizontalPop(Bubble b, Bubble[][] grid, int numberOfColors) { return 0; }
    public float needlePop(Bubble b, Bubble[][] grid, int numberOfColors) { return 0; }
    public float switchColors(Bubble b, Bubble[][] grid, int numberOfColors) { return 0; }
    public int getScore(byte difficulty, int humanLevel, int comboLevel) { return 0; }
    public int getNumberOfBubbles() { return numberOfBubbles; }
    public boolean checkForMoves(Bubble[][] grid) { return true; }
}
