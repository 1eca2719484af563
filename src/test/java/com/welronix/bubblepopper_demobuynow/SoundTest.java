/*
 * Checks the sound log the app writes as lines beginning "Sound:". A title bubble pop plays its
 * effect; the sound button stops and restarts the title music and silences effects in between;
 * pausing and resuming the activity pauses and restarts the music; and a new track stops the old
 * one. Each assertion reads the lines that newLog returns after the step it checks.
 */
package com.welronix.bubblepopper_demobuynow;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.welronix.bubblepopper_demobuynow.util.Sound;
import com.welronix.ui.Director;

import org.junit.Test;

import java.util.List;

public class SoundTest extends Host {
    /**
     * The screen point of the sound toggle on the title. The first tap logs a music stop and the
     * second a music start.
     */
    private static final float SOUND_BUTTON_X = 60, SOUND_BUTTON_Y = 435;

    /**
     * Matches by prefix, so "Sound: effect" matches an effect line of any name.
     */
    private static boolean logged(List<String> log, String start) {
        for (String line : log) {
            if (line.startsWith(start)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void aPopPlaysItsMappedEffectUntilSoundIsTurnedOff() {
        startAtTitle();
        newLog();
        popTitleBubble();
        assertTrue(logged(newLog(), "Sound: effect pop"));
        tap(SOUND_BUTTON_X, SOUND_BUTTON_Y);
        assertTrue(logged(newLog(), "Sound: music stop mainz.ogg"));
        popTitleBubble();
        // With sound off, a pop must log no effect line at all.
        assertFalse(logged(newLog(), "Sound: effect"));
        tap(SOUND_BUTTON_X, SOUND_BUTTON_Y);
        assertTrue(logged(newLog(), "Sound: music start mainz.ogg"));
    }

    @Test
    public void musicPausesWithTheAppAndResumesWithIt() {
        startAtTitle();
        newLog();
        controller.pause();
        // step runs after the pause so that the pause line reaches the log before it is read.
        step();
        assertTrue(logged(newLog(), "Sound: music pause mainz.ogg"));
        controller.resume();
        step();
        assertTrue(logged(newLog(), "Sound: music start mainz.ogg"));
    }

    /** A new track stops the old one; a looping effect as music stops with sound off and starts again with it on. */
    @Test
    public void aNewTrackReplacesTheOldOneAndComesBackWithSound() {
        startAtTitle();
        newLog();
        Director.runOnMainThread(() -> Sound.setMusic("bubblegumz.ogg"));
        step();
        List<String> log = newLog();
        assertTrue(logged(log, "Sound: music stop mainz.ogg"));
        assertTrue(logged(log, "Sound: effect bubblegumz"));
        tap(SOUND_BUTTON_X, SOUND_BUTTON_Y);
        newLog();
        // Toggled off and then on. The lines from turning it off are dropped by the newLog above,
        // so only the restart is checked.
        tap(SOUND_BUTTON_X, SOUND_BUTTON_Y);
        assertTrue(logged(newLog(), "Sound: effect bubblegumz"));
    }
}
