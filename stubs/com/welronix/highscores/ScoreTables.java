// Stand-in for the maker's high score service: the lists of one game type and difficulty, kept in memory.
package com.welronix.highscores;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The lists "overall", "weekly", "daily" and "personal". Every score here is the player's own, so
 * "personal" ranks the same scores as "overall".
 */
public class ScoreTables {
    private final Map<String, ScoreList> lists = new LinkedHashMap<String, ScoreList>();

    ScoreTables() {
        lists.put("overall", new ScoreList(ScoreList.ALL));
        lists.put("weekly", new ScoreList(ScoreList.WEEK));
        lists.put("daily", new ScoreList(ScoreList.DAY));
        lists.put("personal", new ScoreList(ScoreList.ALL));
    }

    /** The named list, or null for an unknown name. */
    public ScoreList getScoreList(String listName) {
        return lists.get(listName);
    }

    /** Refreshes every list; their listeners hear dataRefreshed later, on the engine thread. */
    public void refresh() {
        HighScores.answerLater(new Runnable() {
            public void run() {
                for (ScoreList list : lists.values()) {
                    list.refreshed();
                }
            }
        });
    }

    /** Submits score; the store is in memory, so this is putScoreOffline (the timeout is not needed). */
    public void putScoreOnline(Score score, double timeoutSeconds, ScoreResultListener listener) {
        putScoreOffline(score, listener);
    }

    /**
     * Adds score to every list it belongs to. The listener hears the list where it placed best
     * (the first of overall, weekly, daily, personal on a tie) and that 0-based place.
     */
    public void putScoreOffline(Score score, final ScoreResultListener listener) {
        String bestName = null;
        int bestPlace = -1;
        for (Map.Entry<String, ScoreList> entry : lists.entrySet()) {
            int place = entry.getValue().insert(score);
            if (place >= 0 && (bestName == null || place < bestPlace)) {
                bestName = entry.getKey();
                bestPlace = place;
            }
        }
        final String listName = bestName;
        final int place = bestPlace;
        HighScores.answerLater(new Runnable() {
            public void run() {
                listener.resultsReturned(listName, place, 0);
            }
        });
    }
}
