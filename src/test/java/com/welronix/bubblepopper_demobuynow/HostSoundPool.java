package com.welronix.bubblepopper_demobuynow;

import android.content.Context;
import android.media.SoundPool;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSoundPool;

/** The host's part of SoundPool: a load completes later, on the main looper, as on a device. */
@Implements(SoundPool.class)
public class HostSoundPool extends ShadowSoundPool {

    @Implementation
    @Override
    protected int load(Context context, final int resId, int priority) {
        int id = super.load(context, resId, priority);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                notifyResourceLoaded(resId, true);
            }
        });
        return id;
    }
}
