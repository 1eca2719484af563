/*
 * Handles SoundPool load-complete callbacks: it finds the effect registered under the sample ID
 * and wakes the thread waiting in that effect's load().
 */
package com.welronix.bubblepopper_demobuynow.util;

import android.media.SoundPool;

import java.util.Hashtable;

class SoundLoadListener implements SoundPool.OnLoadCompleteListener, Sound.SoundEffect.SoundLoadListenerInterface {
	Hashtable<Integer, Sound.SoundEffect> soundAssignments;
	
	@Override
	public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
		Sound.SoundEffect effect;
		synchronized (soundAssignments) {
			effect = soundAssignments.get(sampleId);
		}
		if (effect == null) {
			System.err.println("Unable to get sound id: " + sampleId);
		} else {
			// Setting loaded under the effect's monitor before notifyAll makes sure the waiting
			// loop sees the flag when it wakes.
			synchronized (effect) {
				effect.loaded = true;
				effect.notifyAll();
			}
		}
	}

	@Override
	public void setSoundAssignments(Hashtable<Integer, Sound.SoundEffect> soundAssignments) {
		this.soundAssignments = soundAssignments;
	}

}
