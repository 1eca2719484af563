// Stand-in for the maker's high score service: hears when a score list has been refreshed.
package com.welronix.highscores;

/** Called on the engine thread after ScoreTables.refresh. */
public interface ScoreListListener {
    void dataRefreshed(ScoreList list);

    void refreshFailed(ScoreList list);
}
