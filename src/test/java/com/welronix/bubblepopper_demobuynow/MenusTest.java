/*
 * Taps the title screen's controls by the text they show and checks the menu stack, stored
 * preferences, started intents and the cheat flags. Each step goes through open, which taps the
 * front-most visible match and then waits, so every lookup sees a settled screen. scene() casts
 * the current scene, so it presumes the title scene is showing.
 */
package com.welronix.bubblepopper_demobuynow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.welronix.bubblepopper_demobuynow.game.GameBoard;
import com.welronix.bubblepopper_demobuynow.menu.SetupGameMenu;
import com.welronix.bubblepopper_demobuynow.menu.StatsMenu;
import com.welronix.bubblepopper_demobuynow.menuview.LeaderboardMenuContainer;
import com.welronix.bubblepopper_demobuynow.scene.GameScene;
import com.welronix.bubblepopper_demobuynow.scene.MainScene;
import com.welronix.system.Preferences;
import com.welronix.ui.Director;
import com.welronix.ui.View;
import com.welronix.ui.control.Menu;
import com.welronix.util.Point;

import org.junit.Test;

/** The title screen's buttons, menus, prompts and links, tapped as a user would. */
public class MenusTest extends Host {

    @Test
    public void setupMenuStartsTheChosenGame() {
        startAtTitle();
        open("PLAY");
        assertTrue(scene().getMenuContainer().getTopMenu() instanceof SetupGameMenu);
        open("TIMED");
        open("HARD");
        waitSeconds(1);
        GameScene game = (GameScene) Director.getCurrentScene();
        GameBoard board = null;
        for (int i = 0; i < game.getNumberOfChildren(); i++) {
            if (game.getChildAt(i) instanceof GameBoard) {
                board = (GameBoard) game.getChildAt(i);
            }
        }
        // Per these assertions, TIMED gives game type 1 and HARD gives difficulty 2.
        assertEquals(1, board.getGameType());
        assertEquals(2, board.getDifficulty());
    }

    @Test
    public void statsAreResetOnlyAfterOk() {
        startAtTitle();
        open("INFO");
        open("Stats");
        Menu stats = scene().getMenuContainer().getTopMenu();
        open("Reset");
        open("Cancel");
        // Cancel must leave the very same menu instance on top, showing nothing was rebuilt.
        assertSame(stats, scene().getMenuContainer().getTopMenu());
        open("Reset");
        back(); // closes the prompt without a reset; the menu stays
        waitSeconds(0.6);
        assertNull(find("Cancel"));
        assertSame(stats, scene().getMenuContainer().getTopMenu());
        open("Reset");
        open("OK");
        assertTrue(scene().getMenuContainer().getTopMenu() instanceof StatsMenu);
        // After OK a new StatsMenu instance replaces the old one, which is how a reset shows here.
        assertNotSame(stats, scene().getMenuContainer().getTopMenu());
    }

    @Test
    public void soundChoiceIsKeptAcrossARestart() {
        startAtTitle();
        open("SOUND ON");
        assertNull(find("SOUND ON"));
        // Destroys the activity so that the second startAtTitle starts a fresh one; the choice
        // then has to come back from stored preferences.
        controller.pause().stop().destroy();
        startAtTitle();
        assertTrue(Preferences.getSharedPreferences().getBoolean("musicDisabled"));
        open("SOUND OFF");
        assertNotNull(find("SOUND ON"));
        // Turning sound back on also leaves the effects flag unset, not only the music one.
        assertFalse(Preferences.getSharedPreferences().getBoolean("bpsoundfxDisabled"));
    }

    @Test
    public void backClosesMenusThenLeavesTheApp() {
        startAtTitle();
        open("INFO");
        open("About");
        back();
        waitSeconds(1);
        assertNull(scene().getMenuContainer());
        // Opens another menu, so the back press right after it lands during that menu's wipe.
        tap(60, 165);
        back();
        waitSeconds(1);
        assertFalse("a back press during the wipe is ignored", activity.isFinishing());
        back();
        waitSeconds(1);
        assertNull(scene().getMenuContainer());
        back();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void linksOpenTheirPages() {
        startAtTitle();
        // Each pair is a button's text and a piece that the URL of its VIEW intent must contain.
        String[][] links = { { "FACEBOOK", "facebook.com" }, { "TWITTER", "twitter.com" }, { "INBOX", "bubblepopper_android_link" },
                { "MORE GAMES", "bubblepopper_android_mcg" }, { "BUY NOW", "bubblepopper_android_buynow" } };
        for (String[] link : links) {
            open(link[0]);
            Intent intent = shadowOf(activity).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, intent.getAction());
            assertTrue(intent.getDataString().contains(link[1]));
        }
    }

    @Test
    public void tenLogoTapsToggleTheMiniGameCheat() {
        startAtTitle();
        open("INFO");
        open("About");
        for (int i = 0; i < 10; i++) {
            // logo.ctx is matched through the image name the view draws (find's endsWith branch),
            // tapped ten times in a row.
            open("logo.ctx");
        }
        open("SCORES");
        try {
            assertTrue(ABPApp.cheatMiniGames);
            assertNotNull(find("Mini Game cheat activated"));
            open("OK");
            assertTrue(scene().getMenuContainer() instanceof LeaderboardMenuContainer);
        } finally {
            ABPApp.cheatMiniGames = false;
        }
    }

    @Test
    public void restoringAdsWithoutAPurchaseFails() {
        startAtTitle();
        open("INFO");
        open("About");
        // Drags the About text up at most three times, until the target line's top is at or above
        // y 400.
        for (int i = 0; i < 3 && screenY(find("Jack Kendall")) > 400; i++) {
            drag(458, 400, 458, 100);
        }
        for (int i = 0; i < 10; i++) {
            open("Jack Kendall");
        }
        // Confirms three prompts in turn, with 2 s after each, before the failure message is
        // checked and the app must still be open.
        for (int i = 0; i < 3; i++) {
            open("OK");
            waitSeconds(2);
        }
        assertNotNull(find("That didn't work. Check your internet connection and try again."));
        assertFalse(activity.isFinishing());
    }

    private MainScene scene() {
        return (MainScene) Director.getCurrentScene();
    }

    private static float screenY(View view) {
        Point top = new Point.Float();
        // Converts the view's local origin into scene coordinates (null target), giving its top
        // edge on screen.
        View.convertPoint(view, null, new Point.Float(), top);
        return top.getYf();
    }

    /** Taps what shows the text, then lets the wipes and pop-ins end. */
    private void open(String text) {
        tapOn(text);
        // 0.6 s is 38 frames of 16 ms, since the loop runs while ms is below 600 (0 to 592).
        waitSeconds(0.6);
    }
}
