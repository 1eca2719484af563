package com.welronix.bubblepopper_demobuynow;

import android.media.MediaPlayer;
import android.util.Log;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaPlayer;

/** The host's part of MediaPlayer: each start, pause and stop is written to the log (tag "Sound"). */
@Implements(MediaPlayer.class)
public class HostMediaPlayer extends ShadowMediaPlayer {

    @Implementation
    @Override
    protected void start() {
        Log.i("Sound", "music start " + Host.soundName(getDataSource()));
        super.start();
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
