// Stand-in for the maker's high score service: one score entry.
package com.welronix.highscores;

import java.util.Date;

/** A player's name and score, dated when it was made. */
public class Score {
    private final String name;
    private final long score;
    private final long time;

    public Score(String name, long score) {
        this.name = name;
        this.score = score;
        this.time = System.currentTimeMillis();
    }

    public String getName() {
        return name;
    }

    public long getScore() {
        return score;
    }

    public Date getDate() {
        return new Date(time);
    }
}
