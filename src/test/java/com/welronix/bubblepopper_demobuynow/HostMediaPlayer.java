package com.welronix.bubblepopper_demobuynow;

import android.media.MediaPlayer;
import android.util.Log;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * The host's part of MediaPlayer: each start, pause and stop is written to the log (tag "Sound"),
 * and a looping track plays on with one pending end at a time.
 */
@Implements(MediaPlayer.class)
public class HostMediaPlayer extends ShadowMediaPlayer {

    @Implementation
    @Override
    protected void start() {
        Log.i("Sound", "music start " + Host.soundName(getDataSource()));
        super.start();
    }

    /**
     * Robolectric schedules the next loop's end both when a loop restarts and after the loop's end
     * has run, so the pending ends would double each loop: the pending ones go first.
     */
    @Override
    public void doStart() {
        for (Object events : getMediaInfo().events.values()) {
            getHandler().removeMessages(MEDIA_EVENT, events);
        }
        super.doStart();
    }

    @Implementation
    @Override
    protected void _pause() {
        Log.i("Sound", "music pause " + Host.soundName(getDataSource()));
        super._pause();
    }

    @Implementation
    @Override
    protected void _stop() {
        Log.i("Sound", "music stop " + Host.soundName(getDataSource()));
        super._stop();
    }
}
