// Stand-in for the maker's high score service: one ranked list of scores, kept in memory.
package com.welronix.highscores;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Scores ranked highest first. A weekly list keeps the scores of the last 7 days and a daily list
 * those of today; older ones leave when a score is added or the list is refreshed. A list is
 * stale until its first refresh.
 */
public class ScoreList {
    static final int ALL = 0;
    static final int WEEK = 1;
    static final int DAY = 2;

    private static final long WEEK_MS = 7L * 24 * 60 * 60 * 1000;

    private final int period;
    private final List<Score> scores = new ArrayList<Score>();
    private final List<ScoreListListener> listeners = new CopyOnWriteArrayList<ScoreListListener>();
    private volatile boolean stale = true;

    ScoreList(int period) {
        this.period = period;
    }

    public boolean isStale() {
        return stale;
    }

    public void addListener(ScoreListListener listener) {
        listeners.add(listener);
    }

    public void removeListener(ScoreListListener listener) {
        listeners.remove(listener);
    }

    public synchronized int getScoreCount() {
        return scores.size();
    }

    public synchronized Score getScoreAt(int index) {
        return scores.get(index);
    }

    /** Adds score after those at least as high; returns its 0-based place, or -1 if it does not belong. */
    synchronized int insert(Score score) {
        dropExpired();
        if (!belongs(score)) {
            return -1;
        }
        int place = 0;
        while (place < scores.size() && scores.get(place).getScore() >= score.getScore()) {
            place++;
        }
        scores.add(place, score);
        return place;
    }

    /** Drops expired scores, marks the list fresh and tells the listeners. */
    void refreshed() {
        synchronized (this) {
            dropExpired();
            stale = false;
        }
        for (ScoreListListener listener : listeners) {
            listener.dataRefreshed(this);
        }
    }

    private void dropExpired() {
        for (int i = scores.size() - 1; i >= 0; i--) {
            if (!belongs(scores.get(i))) {
                scores.remove(i);
            }
        }
    }

    private boolean belongs(Score score) {
        long now = System.currentTimeMillis();
        long time = score.getDate().getTime();
        if (period == WEEK) {
            return time > now - WEEK_MS;
        }
        if (period == DAY) {
            Calendar today = Calendar.getInstance();
            Calendar day = Calendar.getInstance();
            day.setTimeInMillis(time);
            return day.get(Calendar.YEAR) == today.get(Calendar.YEAR)
                    && day.get(Calendar.DAY_OF_YEAR) == today.get(Calendar.DAY_OF_YEAR);
        }
        return true;
    }
}
