package com.welronix.bubblepopper_demobuynow;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.ViewConfiguration;

import com.welronix.bubblepopper_demobuynow.game.GameBoard;
import com.welronix.bubblepopper_demobuynow.scene.ABPTransition;
import com.welronix.bubblepopper_demobuynow.scene.GameScene;
import com.welronix.bubblepopper_demobuynow.scene.GameSplashScene;
import com.welronix.bubblepopper_demobuynow.scene.MainScene;
import com.welronix.bubblepopper_demobuynow.util.Sound;
import com.welronix.marketingsauron.ads.AdPoint;
import com.welronix.system.ConcreteApplication;
import com.welronix.system.Image;
import com.welronix.system.purchasing.Purchase;
import com.welronix.system.saving.StateSaverException;
import com.welronix.system.saving.ordered.OrderedStateLoader;
import com.welronix.system.saving.ordered.OrderedStateSaver;
import com.welronix.ui.Director;
import com.welronix.ui.Scene;
import com.welronix.ui.Texture2D;
import com.welronix.ui.control.Button;
import com.welronix.util.Size;

import java.io.File;
import java.util.Locale;
import java.util.Random;

/**
 * The game's activity. It shows the splash while the resources load, then the title screen, and
 * keeps the game in progress, saved to a file whenever it is stored.
 */
public class ABPApp extends ConcreteApplication {
    public static final Random rand = new Random();
    public static Size.Int displaySize;
    public static Size.Int layoutDisplaySize;

    /** Durations and scales of the three-step pop-in and pop-out of buttons. */
    public static final float[] SCALE_TIME_SLOWER = { 0.12f, 0.08f, 0.08f };
    public static final float[] SCALE_TIME_FASTER = { 0.08f, 0.06f, 0.06f };
    public static final float[] SCALE_VALUES_TO_ONE = { 0f, 1.15f, 0.95f, 1f };
    public static final float[] SCALE_VALUES_TO_ZERO = { 1f, 1.15f, 0.6f, 0f };
    public static final float[] SCALE_VALUES_TO_ONE_LESS_BOUNCE = { 0f, 1.08f, 1f };

    public static boolean cheatEasyLevels;
    public static boolean cheatLoseQuick;
    public static boolean cheatTimeQuick;
    public static boolean cheatMiniGames;
    public static boolean cheatNoPauseButton;
    public static boolean gotNameFromServer;

    private static final String FLURRY_ID = "bubblepopper-demo";
    private static final String SAVE_FILE = "savedgame";
    private static final String MORE_GAMES_URL = "http://www.studio.example/redir/bubblepopper_android_mcg.html";
    private static final String[] PRELOADED_SOUNDS = { "pop1z.ogg", "pop2z.ogg", "pop3z.ogg", "pop4z.ogg", "pop5z.ogg",
            "points_countz.ogg", "levelcompleteandclear.ogg", "powerup_appear.ogg", "failz.ogg", "directionalz.ogg",
            "hit_highz.ogg", "bubblegumz.ogg", "needlesz.ogg", "swapz.ogg", "lvl_endz.ogg", "lvl_beginz.ogg" };

    private static ABPApp app;
    private static GameBoard storedGame;

    /** Lower-case English name of the device language, e.g. "english" or "french". */
    public String language;
    public boolean isEnglish;
    public boolean onlyLocalScores = false;
    /** The full version's store page. */
    public String buyNowURL = "http://www.studio.example/redir/bubblepopper_android_buynow.html";

    public static ABPApp getABPApp() {
        return app;
    }

    protected void onCreate(Bundle savedInstanceState) {
        app = this;
        Director.screenSize = new Size.Int(800, 480);
        displaySize = new Size.Int(800, 480);
        layoutDisplaySize = new Size.Int(800, 480);
        language = Locale.getDefault().getDisplayLanguage(Locale.ENGLISH).toLowerCase(Locale.ENGLISH);
        isEnglish = language.equals("english");
        Analytics.setAnalytics(new Analytics.Flurry(FLURRY_ID));
        super.onCreate(savedInstanceState);
        setContentView(MobirooActivity.getBanner(this, getFrame()));
        Director.runOnMainThread(new Runnable() {
            public void run() {
                storedGame = loadGame();
                final GameSplashScene splash = new GameSplashScene(new Runnable() {
                    public void run() {
                        Director.replaceScene(new MainScene());
                    }
                }, PRELOADED_SOUNDS.length);
                Director.replaceScene(splash);
                splash.startFullScreenAnimation();
                new Thread(new Runnable() {
                    public void run() {
                        preloadGameResources(splash);
                    }
                }, "preload").start();
            }
        });
    }

    protected void onStart() {
        super.onStart();
        Analytics.startAnalytics();
    }

    protected void onResume() {
        super.onResume();
        MobirooActivity.MobirooOnOpen(this);
    }

    /** A game in progress is paused and saved before the engine pauses. */
    protected void onPause() {
        Director.runOnMainThread(new Runnable() {
            public void run() {
                Scene scene = Director.getCurrentScene();
                if (scene instanceof GameScene) {
                    ((GameScene) scene).ensureGamePausedForResume();
                    ((GameScene) scene).ensureGameSaved();
                }
            }
        });
        super.onPause();
        MobirooActivity.MobirooOnClose(this);
    }

    protected void onStop() {
        Analytics.stopAnalytics();
        super.onStop();
    }

    /** Loads what the game needs, one progress step a sound, then lets the splash finish. */
    public void preloadGameResources(GameSplashScene splash) {
        for (String sound : PRELOADED_SOUNDS) {
            Sound.getSoundNamed(sound).load();
            splash.increaseProgress();
        }
        Image.getImage("abp_title.ctx");
        splash.finish();
    }

    public void throwAwaySplashAnimations() {
        Texture2D.deleteUnusedTextures();
    }

    // ---- the stored game ----

    public static GameBoard getGameBoard() {
        return storedGame;
    }

    public static void setGame(GameBoard board) {
        storedGame = board;
    }

    /** Writes the stored game to the save file, or removes the file when there is none. */
    public static void saveGame() {
        File file = new File(app.getFilesDir(), SAVE_FILE);
        if (storedGame == null) {
            file.delete();
            return;
        }
        OrderedStateSaver saver = new OrderedStateSaver(file);
        saver.write(storedGame.getGameType());
        saver.write(storedGame);
        saver.close();
    }

    /** The saved game, or null when there is none, it is damaged, or its size does not fit the ads. */
    private GameBoard loadGame() {
        File file = new File(getFilesDir(), SAVE_FILE);
        if (!file.exists()) {
            return null;
        }
        GameBoard board = null;
        try {
            OrderedStateLoader loader = new OrderedStateLoader(file);
            byte type = loader.readByte();
            if (loader.readObjectNotNull()) {
                board = GameBoard.prepareToLoadGame(type);
                board.initWithStateLoader(loader);
            }
            loader.close();
        } catch (StateSaverException e) {
            System.err.println("Saved game could not be loaded: " + e.getMessage());
            return null;
        }
        return board != null && board.isDemoSized() == shouldShowAds() ? board : null;
    }

    // ---- scenes ----

    public static void gotoGameScene(byte gameType, byte difficulty, boolean animated) {
        Director.pushScene(new GameScene(gameType, difficulty), animated ? new ABPTransition(0.4f, ABPTransition.UP) : null);
    }

    public static void resumeGameInNewGameScene() {
        Director.pushScene(new GameScene(storedGame), new ABPTransition(0.4f, ABPTransition.UP));
    }

    /** The next leaderboards opened from the title show this page. */
    public static void setDefaultHighScoresPage(byte gameType, byte difficulty, String listName, int finalPlace, long score) {
        Scene scene = Director.getCurrentScene();
        if (scene instanceof MainScene) {
            ((MainScene) scene).setDefaultHighScoresPage(gameType, difficulty, listName, finalPlace, score);
        }
    }

    // ---- build and device ----

    /** A device with hardware keys shows it by its permanent menu key; the back key sits beside it. */
    public static boolean isNoHardwareBackDevice() {
        return !ViewConfiguration.get(app).hasPermanentMenuKey();
    }

    /** English buttons have their words in the art; other languages draw the title over it. */
    public static void nonEnglishDarkenButton(Button button) {
    }

    public boolean isClean() {
        return false;
    }

    public boolean hasSound() {
        return true;
    }

    public boolean isMCG() {
        return true;
    }

    public boolean isDemo() {
        return true;
    }

    public boolean isSauron() {
        return false;
    }

    /** Ads show in the demo unless they were bought away. */
    public boolean shouldShowAds() {
        return isDemo();
    }

    public String getVersionName() {
        try {
            return getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    public String getBuildLetter() {
        return "D";
    }

    /** Asks the store to take back the remove-ads purchase; true when it did. */
    public boolean restoreAds() {
        return Purchase.sharedInstance().restoreTransactions();
    }

    // ---- links and ads ----

    public void gotoURL(final String url) {
        runOnUiThread(new Runnable() {
            public void run() {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            }
        });
    }

    public void gotoMCG() {
        gotoURL(MORE_GAMES_URL);
    }

    /** Billing is not supported, so Buy Now opens the full version's page. */
    public void gotoBuyNow() {
        gotoURL(buyNowURL);
    }

    /** No rating service is asked; the game goes on at once. */
    public void showRateDialog(Runnable then) {
        then.run();
    }

    /** No interstitial is ever received, so the next level starts at once. */
    public void showBetweenHandsInterstitial(Runnable then) {
        then.run();
    }

    public static void returnFromAd() {
        Scene scene = Director.getCurrentScene();
        if (scene instanceof GameScene) {
            ((GameScene) scene).comingBackFromAd = true;
        }
    }

    public static void logAdClicked(AdPoint adPoint) {
        Analytics.logEvent("Ads - Banner Ad Clicked - " + adPoint.getCurrentAdType());
    }
}
