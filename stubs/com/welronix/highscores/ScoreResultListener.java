// Stand-in for the maker's high score service: hears where a submitted score was placed.
package com.welronix.highscores;

/** Called on the engine thread with a list name, the 0-based place in it, and an error (0: none). */
public interface ScoreResultListener {
    void resultsReturned(String listName, int place, int error);
}
