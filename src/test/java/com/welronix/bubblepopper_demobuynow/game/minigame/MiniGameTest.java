package com.welronix.bubblepopper_demobuynow.game.minigame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.welronix.bubblepopper_demobuynow.Host;
import com.welronix.bubblepopper_demobuynow.game.Bubble;
import com.welronix.bubblepopper_demobuynow.game.GameBoard;
import com.welronix.bubblepopper_demobuynow.scene.GameScene;
import com.welronix.system.Preferences;
import com.welronix.ui.Director;

import org.junit.Test;

/**
 * Each mini game started as GameScene.spawnMiniGame starts it after an Action level: a hit
 * scores, the round runs out, and the points reach the board as the next level begins.
 */
public class MiniGameTest extends Host {
    private GameScene scene;
    private GameBoard board;
    private MiniGame game;
    
    /**
     * An Action game started with taps, then the mini game of this type (0 to 3), past its intro,
     * which a tap on the board's PAUSE button under it does not pause.
     */
    private void startMiniGame(int type) {
        startAtTitle();
        // A returning player: the first game's tutorials are done.
        Preferences.getSharedPreferences().set("shownBubbleTut", true);
        Preferences.getSharedPreferences().set("shownTimerTut", true);
        tap(400, 250);
        waitSeconds(1);
        tap(458, 128); // Action
        waitSeconds(1);
        tap(458, 180); // Easy
        waitSeconds(2);
        scene = (GameScene) Director.getCurrentScene();
        board = find(GameBoard.class);
        Director.runOnMainThread(() -> {
            // Every other type counts as shown, so this one is the only candidate.
            board.shownMiniGame0 = type != 0;
            board.shownMiniGame1 = type != 1;
            board.shownMiniGame2 = type != 2;
            board.shownMiniGame3 = type != 3;
            board.lastMiniGame = -1;
            scene.spawnMiniGame();
        });
        step();
        game = find(MiniGame.class);
        assertEquals(type, game.getTypeForSaving());
        tap(90, 440); // the board's PAUSE button, under the darkening, during the intro
        waitSeconds(2.5);
        assertTrue(game.isInteractionEnabled());
        assertFalse(Director.dump().contains("text_pause.ctx"));
    }
    
    
    /** A bubble of this type still in play (not popping), or null. */
    private <T extends Bubble> T bubble(Class<T> type) {
        Object[] found = new Object[1];
        game.bubblesGroup.iterateNodes(node -> {
            // Shooting bubbles never take input; the others turn it off or get a popping index as they pop.
            if (type.isInstance(node) && ((Bubble) node).getPoppingIndex() == -1
                    && (node.isInteractionEnabled() || node instanceof ShootingBubble)) {
                found[0] = node;
                return -1;
            }
            return 0;
        });
        return type.cast(found[0]);
    }
    
    /** The points scored so far reach the board when the round has run out, and the next level begins. */
    private void playOut() {
        assertTrue(game.getPoints() > 0);
        long score = board.getScore();
        int level = board.getHumanReadableLevel();
        Director.runOnMainThread(() -> game.timerValue = 1); // the rest of the round
        waitSeconds(1.1);
        assertTrue(game.isGameOver());
        assertFalse(game.isInteractionEnabled());
        waitSeconds(2.5);
        assertNull(find(MiniGame.class));
        assertEquals(score + game.getPoints(), board.getScore());
        assertEquals(level + 1, board.getHumanReadableLevel());
    }
    
    @Test
    public void popping() {
        startMiniGame(0);
        waitSeconds(.5);
        PoppingBubble bubble = bubble(PoppingBubble.class);
        tap(bubble.getX(), bubble.getY() - bubble.getHeight() / 2);
        playOut();
    }
    
    @Test
    public void catching() {
        startMiniGame(1);
        waitSeconds(.5);
        CatchingBubble bubble = bubble(CatchingBubble.class);
        tap(bubble.getX(), 300);
        waitSeconds(4);
        playOut();
    }
    
    @Test
    public void shooting() {
        startMiniGame(2);
        // The first bubble, on its way in. Bubbles cross at a steady speed, measured over ten frames.
        ShootingBubble bubble = bubble(ShootingBubble.class);
        int x = bubble.getX();
        waitSeconds(.16);
        float speed = (bubble.getX() - x) / .16f;
        // Aims where the bubble will be when a ball from the bottom edge, at 1200 a second, reaches it.
        tap(bubble.getX() + speed * (game.getHeight() - bubble.getY()) / 1200f, 0);
        waitSeconds(.4);
        playOut();
    }
    
    @Test
    public void matching() {
        startMiniGame(3);
        MatchingBubble first = bubble(MatchingBubble.class);
        MatchingBubble[] second = new MatchingBubble[1];
        game.bubblesGroup.iterateNodes(node -> {
            if (node != first && node instanceof MatchingBubble
                    && ((MatchingBubble) node).getBubbleColor() == first.getBubbleColor()) {
                second[0] = (MatchingBubble) node;
                return -1;
            }
            return 0;
        });
        tap(first.getX(), first.getY() - 20);
        assertEquals(0, game.getPoints());
        tap(second[0].getX(), second[0].getY() - 20);
        assertEquals(100, game.getPoints());
        playOut();
    }
    
    /** Back pauses: the clock, the bubbles and touches stop; menu resumes. */
    @Test
    public void pauseAndResume() {
        startMiniGame(0);
        waitSeconds(1);
        back();
        assertTrue(game.isPaused());
        assertTrue(Director.dump().contains("text_pause.ctx"));
        float time = game.timerValue;
        PoppingBubble bubble = bubble(PoppingBubble.class);
        int y = bubble.getY();
        tap(bubble.getX(), y - bubble.getHeight() / 2);
        waitSeconds(1);
        assertEquals(time, game.timerValue, 0);
        assertEquals(y, bubble.getY());
        assertEquals(0, game.getPoints());
        menu();
        assertFalse(game.isPaused());
        assertFalse(Director.dump().contains("text_pause.ctx"));
        waitSeconds(.5);
        assertTrue(game.timerValue < time);
        assertNotEquals(y, bubble.getY());
    }
}
