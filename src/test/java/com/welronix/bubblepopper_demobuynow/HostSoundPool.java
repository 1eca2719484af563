package com.welronix.bubblepopper_demobuynow;

import android.content.Context;
import android.media.SoundPool;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.util.SparseIntArray;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSoundPool;

/**
 * The host's part of SoundPool: a load completes later, on the main looper, as on a device, and
 * each effect played is written to the log (tag "Sound").
 */
@Implements(SoundPool.class)
public class HostSoundPool extends ShadowSoundPool {
    private final SparseIntArray resources = new SparseIntArray();

    @Implementation
    @Override
    protected int load(Context context, final int resId, int priority) {
        int id = super.load(context, resId, priority);
        resources.put(id, resId);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                notifyResourceLoaded(resId, true);
            }
        });
        return id;
    }

    @Implementation
    @Override
    protected int _play(int soundID, float leftVolume, float rightVolume, int priority, int loop, float rate) {
        Log.i("Sound", "effect " + Host.soundName(resources.get(soundID)));
        return super._play(soundID, leftVolume, rightVolume, priority, loop, rate);
    }
}
