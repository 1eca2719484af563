// Stand-in for the maker's high score server: an in-process score table that answers like a network.
package com.welronix.highscores;

import android.os.Handler;
import android.os.HandlerThread;

import com.welronix.ui.Director;

import java.util.HashMap;
import java.util.Map;

/**
 * The score tables, one per game type and difficulty, kept in memory while the app runs. There
 * is no server: answers come from a background thread after a short delay, as from a network,
 * and are handed to the game's engine thread, as the listeners change the scene graph.
 */
public class HighScores {
    /** How long an answer takes, in milliseconds of SystemClock.uptimeMillis. */
    static final long ANSWER_DELAY_MS = 500;
    /** The error nameReturned gets: no server could be reached. */
    static final int NO_SERVER_ERROR = -1;

    private static final HighScores INSTANCE = new HighScores();

    private final Map<Integer, ScoreTables> tables = new HashMap<Integer, ScoreTables>();

    /** Receives the answer of fetchNameFromServer; error 0 and a non-empty name is success. */
    public interface NameResultListener {
        void nameReturned(String name, int error);
    }

    private HighScores() {
    }

    public static HighScores getInstance() {
        return INSTANCE;
    }

    /** The tables of one game type and difficulty. */
    public synchronized ScoreTables get(byte gameType, byte difficulty) {
        Integer key = gameType * 256 + difficulty;
        ScoreTables table = tables.get(key);
        if (table == null) {
            table = new ScoreTables();
            tables.put(key, table);
        }
        return table;
    }

    /** Asks the server for the player's name; with no server the answer is an error. */
    public void fetchNameFromServer(final NameResultListener listener) {
        answerLater(new Runnable() {
            public void run() {
                listener.nameReturned(null, NO_SERVER_ERROR);
            }
        });
    }

    /** After ANSWER_DELAY_MS on a background thread, hands answer to the engine thread. */
    static void answerLater(final Runnable answer) {
        final HandlerThread thread = new HandlerThread("HighScores");
        thread.setDaemon(true);
        thread.start();
        new Handler(thread.getLooper()).postDelayed(new Runnable() {
            public void run() {
                Director.runOnMainThread(answer);
                thread.quit();
            }
        }, ANSWER_DELAY_MS);
    }
}
