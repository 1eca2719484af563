/*
 * Turns logical sound names into cached Sound objects, looking each name up in the layout file map
 * to find a raw resource. Clips shorter than 5000 ms become effects played through one shared
 * SoundPool; longer clips keep their own MediaPlayer. Static flags for effects, music and
 * vibration decide whether play() does anything, and they are saved in shared preferences. One
 * music track is tracked separately and restarted by ensureMusicPlaying. The static initializer
 * registers Director hooks, so sounds playing before a render pause are paused and that same set
 * is resumed afterwards.
 */
package com.welronix.bubblepopper_demobuynow.util;

import android.content.Context;
import android.content.res.Resources;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.os.Vibrator;

import com.welronix.system.ConcreteApplication;
import com.welronix.system.Preferences;
import com.welronix.system.layout.Layout;
import com.welronix.system.layout.LayoutDictionary;
import com.welronix.ui.Director;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public abstract class Sound {
	/**
	 * Owns the MediaPlayer created in getSoundNamed for as long as the cached sound exists.
	 */
	private static class LongSound extends Sound {
		private MediaPlayer player;
		private boolean paused;

		protected LongSound(String name, MediaPlayer player) {
			super(name);
			this.player = player;
		}

		@Override
		public void play() {
			if (preventNewSoundsAndVibration)
				return;

			// The current music track may play while effects are disabled, as long as music is
			// enabled.
			if (sfxEnabled || (musicEnabled && this == music)) {
				float vol = getPlayVolume();
				try {
					player.setVolume(vol, vol);
					// Every play call restarts from the beginning, even if the sound is already
					// playing.
					player.seekTo(0);
					player.setLooping(getLoops());
					player.start();
				} catch (IllegalStateException e) {
					System.out.println("Failed to play sound: " + soundName);
					e.printStackTrace();
				}
			}
		}

		@Override
		public void stop() {
			try {
				paused = false;
				player.stop();
				// A stopped MediaPlayer must be prepared again before start(), so preparing here
				// lets a later play() start it directly.
				player.prepare();
			} catch (Exception e) {
				System.out.println("Failed to stop sound: " + soundName);
				e.printStackTrace();
			}
		}

		@Override
		public void pause() {
			try {
				player.pause();
				paused = true;
			} catch (IllegalStateException e) {
				System.out.println("Failed to pause sound: " + soundName);
				e.printStackTrace();
			}
		}

		@Override
		public void resume() {
			if (sfxEnabled || (musicEnabled && this == music)) {
				try {
					// Playback restarts only if pause() succeeded; the flag is cleared in every
					// case, so resuming without a prior pause does nothing.
					if (paused)
						player.start();
				} catch (IllegalStateException e) {
					System.out.println("Failed to resume sound: " + soundName);
					e.printStackTrace();
				}
			}
			paused = false;
		}

		@Override
		public boolean isPlaying() {
			return player.isPlaying();
		}

		@Override
		public boolean isPaused() {
			return paused;
		}

		@Override
		public float getDuration() {
			// MediaPlayer reports milliseconds here.
			return player.getDuration();
		}

		@Override
		protected void resetVolume() {
			float vol = getPlayVolume();
			if (this == music)
				vol *= 1.00f;
			player.setVolume(vol, vol);
		}
	}

	/**
	 * SoundPool does not report whether a stream is still running, so this class estimates it from
	 * start time and clip duration.
	 */
	static class SoundEffect extends Sound {
		private static SoundPool pool;
		/**
		 * Looked up by reflection; null selects the polling workaround in play() and skips waiting
		 * in load().
		 */
		private static Method setOnLoadCompleteListener;

		static {
			try {
				setOnLoadCompleteListener = SoundPool.class.getMethod("setOnLoadCompleteListener", Class.forName("android.media.SoundPool$OnLoadCompleteListener"));
			} catch (Throwable e) {
				System.err.println("Sound: On load complete listener not available (expected on < 2.2). Using wait workaround.");
			} 
		}

		boolean loaded;
		/**
		 * Maps sample IDs from pool.load to their effects, so the load listener can find the
		 * effect to wake.
		 */
		private static Hashtable<Integer, SoundEffect> soundAssignments;
		/**
		 * Maps each stream ID to the effect that last started on it.
		 */
		private static Hashtable<Integer, SoundEffect> streamAssignments;

		/**
		 * Clip length in milliseconds, measured by a temporary MediaPlayer in getSoundNamed.
		 */
		int duration;
		int soundID = -1;
		int playingStream = -1;

		long startTime;
		long pauseTime;
		private boolean paused;

		protected SoundEffect(String name, int duration) {
			super(name);
			this.duration = duration;
		}

		@Override
		public void play() {
			if (preventNewSoundsAndVibration)
				return;

			if (sfxEnabled || (musicEnabled && this == music)) {
				if (!loaded)
					load();
				float vol = getPlayVolume();
				try {
					// Larger SoundPool values mean higher priority, so smaller non-negative
					// priorities rank higher: priority 0 maps to MAX_VALUE and priority 10 to
					// MAX_VALUE - 10. Negative priorities also map to MAX_VALUE.
					int remappedPriority = priority < 0 ? Integer.MAX_VALUE : Integer.MAX_VALUE - priority;
					// A loop count of -1 repeats until stopped and 0 plays once; a returned stream
					// ID of 0 means the play failed.
					playingStream = pool.play(soundID, vol, vol, remappedPriority, loops ? -1 : 0, 1.0f);
					// Without a load listener, retry until the sample has finished loading
					while (setOnLoadCompleteListener == null && playingStream == 0) {
						try {
							// Interrupts are ignored and the loop keeps retrying every 15 ms.
							Thread.sleep(15);
						} catch (InterruptedException e) {

						}
						playingStream = pool.play(soundID, vol, vol, remappedPriority, loops ? -1 : 0, 1.0f);
					}
					startTime = System.currentTimeMillis();
					// If another effect last held this stream ID, that effect is detached so its
					// isPlaying and isPaused report false.
					SoundEffect oldEffect = streamAssignments.get(playingStream);
					if (oldEffect != this && oldEffect != null)
						oldEffect.playingStream = -1;
					streamAssignments.put(playingStream, this);
				} catch (Exception e) {
					System.out.println("Error playing sound.");
					e.printStackTrace();
				}
			}
		}

		@Override
		public void stop() {
			// isPlaying also clears a stream whose estimated end has passed, so finished clips are
			// not stopped again.
			if (isPlaying() || isPaused()) {
				pool.stop(playingStream);
			}
			playingStream = -1;
			paused = false;
		}

		@Override
		public boolean isPlaying() {
			boolean playing = false;

			if (!paused && playingStream != -1) {
				// With startTime 1000 and duration 800, the effect counts as playing until 1800,
				// after which the stream is cleared; looping effects count as playing until
				// stopped.
				if (loops || System.currentTimeMillis() < startTime + duration) {
					playing = true;
				} else {
					playingStream = -1;
				}
			}
			return playing;
		}

		@Override
		public boolean isPaused() {
			boolean stillPaused = false;
			if (paused) {
				// A stream detached by stop or by another effect ends the paused state.
				if (playingStream != -1) {
					stillPaused = true;
				} else
					paused = false;
			}
			return stillPaused;
		}

		@Override
		public void pause() {
			if (isPlaying()) {
				pool.pause(playingStream);
				pauseTime = System.currentTimeMillis();
				paused = true;
			}
		}

		@Override
		public void resume() {
			if (paused && playingStream != -1) {
				paused = false;
				pool.resume(playingStream);
				// Moves the estimated end by the time spent paused: paused at 1500 and resumed at
				// 2500 adds 1000 to startTime.
				startTime += System.currentTimeMillis() - pauseTime;
			}
		}

		@Override
		public float getDuration() {
			// Converts milliseconds to seconds: 800 becomes 0.8.
			return duration * .001f;
		}

		@Override
		public synchronized void load() {
			if (soundID == -1) {
				ConcreteApplication application = ConcreteApplication.getConcreteApplication();
				Context context = application.getApplicationContext();

				if (pool == null) {
					// Created on first load, with at most 5 streams playing at once.
					pool = new SoundPool(5, AudioManager.STREAM_MUSIC, 0);
					soundAssignments = new Hashtable<Integer, SoundEffect>();
					streamAssignments = new Hashtable<Integer, SoundEffect>();
					if (setOnLoadCompleteListener != null) {
						try {
							// The listener is loaded by name, so its class is only touched when
							// the listener API exists.
							Class<?> c = Class.forName("com.welronix.bubblepopper_demobuynow.util.SoundLoadListener");
							SoundLoadListenerInterface listener = (SoundLoadListenerInterface) c.newInstance();
							listener.setSoundAssignments(soundAssignments);
							setOnLoadCompleteListener.invoke(pool, listener);
						} catch (ClassNotFoundException e) {
							e.printStackTrace();
						} catch (IllegalAccessException e) {
							e.printStackTrace();
						} catch (InstantiationException e) {
							e.printStackTrace();
						} catch (IllegalArgumentException e) {
							e.printStackTrace();
						} catch (InvocationTargetException e) {
							e.printStackTrace();
						}
					}
				}

				// Strips the extension, so "pop.ogg" becomes "pop"; a name with no dot makes
				// substring throw.
				String resourceName = soundName.substring(0, soundName.lastIndexOf('.'));

				// The listener locks this same table, so it cannot look up the sample ID before it
				// is registered.
				synchronized (soundAssignments) {
					soundID = pool.load(context, context.getResources().getIdentifier(resourceName, "raw", application.getPackage()), 1);
					soundAssignments.put(soundID, this);
				}
				if (setOnLoadCompleteListener != null) {
					// wait() releases this monitor so the listener can set loaded and call
					// notifyAll.
					while (!loaded) {
						try {
							wait();
						} catch (InterruptedException e) {
						}
					}
				} else {
					// Without a listener, the effect counts as loaded at once, and play() polls
					// until pool.play succeeds.
					loaded = true;
				}
			}
		}

		@Override
		protected void resetVolume() {
			// Only an active stream can have its volume changed.
			if (isPlaying() || isPaused()) {
				float vol = getPlayVolume();
				if (this == music)
					vol *= 1.00f;
				pool.setVolume(playingStream, vol, vol);
			}
		}

		/**
		 * Lets load() call the reflectively created listener without naming the listener API type.
		 */
		interface SoundLoadListenerInterface {
			public void setSoundAssignments(Hashtable<Integer, SoundEffect> soundAssignments);
		}
	}

	public static interface Listener {
		public void soundStopped(Sound sound);
	}

	protected String soundName;
	protected int priority;
	protected boolean loops;

	private static Vibrator vibrator;
	private static boolean vibrateEnabled = true;
	private static boolean musicEnabled = true;
	private static boolean sfxEnabled = true;
	/**
	 * Blocks new sounds in both play() implementations and in vibrate(), but not in vibrate(int).
	 */
	public static boolean preventNewSoundsAndVibration = false;

	/**
	 * Current music track; playingMusic records whether playMusic asked for it to run.
	 */
	private static Sound music;
	private static LayoutDictionary soundNames;
	/**
	 * Cache keyed by resolved file name, so each file gets one Sound instance.
	 */
	private static Hashtable<String, Sound> soundTable = new Hashtable<String, Sound>();
	private static boolean playingMusic;
	/**
	 * Sounds that were playing when pauseAllSounds ran, resumed and then cleared by
	 * resumeAllSounds.
	 */
	private static Vector<Sound> resumeOnResume;

	public static void pauseAllSounds() {
		// The list is taken before pausing, because paused sounds no longer report as playing.
		resumeOnResume = getPlayingSounds();
		if (resumeOnResume != null) {
			for (int i = 0, count = resumeOnResume.size(); i < count; i++) {
				Sound sound = resumeOnResume.elementAt(i);
				sound.pause();
			}
		}
	}

	public static void resumeAllSounds() {
		if (resumeOnResume != null) {
			for (int i = 0, count = resumeOnResume.size(); i < count; i++) {
				Sound sound = resumeOnResume.elementAt(i);
				sound.resume();
			}
		}
		resumeOnResume = null;
	}

	protected Sound(String name) {
		soundName = name;
	}

	public static Sound getSoundNamed(String logicalName) {
		Sound sound = null;
		synchronized (soundTable) {
			String name = (String) soundNames.get(logicalName);
			sound = soundTable.get(name);
			if (sound == null) {
				String resourceName = name.substring(0, name.lastIndexOf('.'));

				ConcreteApplication application = ConcreteApplication.getConcreteApplication();
				Context context = application.getApplicationContext();
				Resources resources = context.getResources();

				int id = resources.getIdentifier(resourceName, "raw", application.getPackage());
				// getIdentifier returns 0 when no matching raw resource exists.
				if (id == 0)
					throw new RuntimeException("Couldn't find sound file named " + logicalName + " was looking for remapped resource named " + name);
				try {
					// The player is created first only to measure duration: a 1200 ms clip
					// releases it and becomes a SoundEffect, while a 30000 ms clip keeps it as a
					// LongSound.
					MediaPlayer player = MediaPlayer.create(context, id);
					int duration = player.getDuration();
					if (duration < 5000) {
						player.release();
						sound = new SoundEffect(name, duration);
					} else {
						sound = new LongSound(name, player);
					}
					soundTable.put(name, sound);
				} catch (Exception e) {
					System.err.println("Error loading sound " + name);
					e.printStackTrace();
				}
			}
		}
		return sound;
	}

	public static void setSoundsEnabled(boolean enable) {
		setSoundFXEnabled(enable);
		setMusicEnabled(enable);
	}

	public static void setSoundFXEnabled(boolean enable) {
		if (enable != sfxEnabled) {
			synchronized (soundTable) {
				sfxEnabled = enable;

				if (!enable) {
					Enumeration<Sound> sounds = soundTable.elements();
					while (sounds.hasMoreElements()) {
						Sound sound = sounds.nextElement();
						// The music track is skipped, so disabling effects leaves background music
						// running.
						if (sound != music)
							sound.stop();
					}
				}
			}
		}

		com.welronix.system.Sound.setSoundsEnabled(enable);

		Preferences preferences = Preferences.getSharedPreferences();
		// The combined flag is dropped in favour of the effect-specific key.
		preferences.remove("soundDisabled");
		preferences.set("bpsoundfxDisabled", !sfxEnabled);
	}

	public static boolean getSoundFXEnabled() {
		return sfxEnabled;
	}

	public static void vibrate() {
		if (preventNewSoundsAndVibration)
			return;

		vibrate(400);
	}

	public static void vibrate(int milliseconds) {
		if (vibrateEnabled) {
			// Looked up once and cached.
			if (vibrator == null) {
				ConcreteApplication application = ConcreteApplication.getConcreteApplication();
				Context context = application.getApplicationContext();

				vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
			}
			vibrator.vibrate(milliseconds);
		}
	}

	public static boolean getVibrateEnabled() {
		return vibrateEnabled;
	}

	public static void setVibrateEnabled(boolean enabled) {
		vibrateEnabled = enabled;
		Preferences.getSharedPreferences().set("vibrateDisabled", !enabled);
	}

	public static Vector<Sound> getPlayingSounds() {
		Vector<Sound> playing = new Vector<Sound>();
		Enumeration<Sound> sounds = soundTable.elements();
		while (sounds.hasMoreElements()) {
			Sound sound = sounds.nextElement();
			// isPlaying may clear expired effect streams as a side effect.
			if (sound.isPlaying()) {
				playing.addElement(sound);
			}
		}
		return playing;
	}

	protected float getPlayVolume() {
		return 1.0f;
	}

	public static boolean getMusicEnabled() {
		return musicEnabled;
	}

	public static void ensureMusicPlaying() {
		// Music starts only if a track is set, playMusic was called and music is enabled.
		if (music != null && playingMusic && musicEnabled) {
			if (!music.isPlaying()) {
				music.setLoops(true);
				music.play();
			}
		}
	}

	public static void setMusicEnabled(boolean enabled) {
		if (enabled != musicEnabled) {
			synchronized (soundTable) {
				musicEnabled = enabled;
				if (enabled) {
					// Restarts the track only if playMusic was requested earlier.
					ensureMusicPlaying();
				} else {
					if (music != null)
						music.stop();
				}
			}
			Preferences.getSharedPreferences().set("musicDisabled", !enabled);
		}
	}

	public static void setMusic(String fileName) {
		if (fileName != null) {
			Sound newMusic = getSoundNamed(fileName);
			// Cached instances make a repeated file name return the same object, so setting the
			// current track again does not restart it.
			if (newMusic != music) {
				if (music != null) {
					music.stop();
					music = null;
				}

				music = newMusic;

				ensureMusicPlaying();
			}
		} else {
			if (music != null) {
				music.stop();
				music = null;
			}
		}
	}

	public void play(int priority, boolean loops, Listener listener) {
		setPriority(priority);
		setLoops(loops);
		play();
	}

	public void play(int priority) {
		setPriority(priority);
		play();
	}

	public static Sound getCurrentlyPlayingSound() {
		// Returns the first non-music sound found; Hashtable enumeration order is unspecified.
		for (Sound curSound: getPlayingSounds()) {
			if (curSound != music) {
				return curSound;
			}
		}
		return null;
	}

	public static void playMusic() {
		playingMusic = true;
		ensureMusicPlaying();
	}

	public static void stopMusic() {
		playingMusic = false;
		if (music != null)
			music.stop();
	}

	public abstract void play();

	public abstract boolean isPlaying();

	public abstract void stop();

	public abstract void pause();

	public abstract void resume();

	public abstract float getDuration();

	protected abstract void resetVolume();

	public abstract boolean isPaused();

	public void setPriority(int priority) {
		this.priority = priority;
	}

	public int getPriority() {
		return priority;
	}

	public boolean getLoops() {
		return loops;
	}

	public void setLoops(boolean loops) {
		this.loops = loops;
	}

	static {
		Preferences preferences = Preferences.getSharedPreferences();
		preferences.setDefault("soundVolume", .80);
		preferences.setDefault("musicVolume", 1);

		// A stored combined disable flag turns off both effects and music, then is removed.
		boolean isSoundsEnabled = !preferences.getBoolean("soundDisabled");
		preferences.remove("soundDisabled");
		if (!isSoundsEnabled)
			setSoundsEnabled(false);

		// These keys are read after the combined flag is applied, so the values it just wrote are
		// picked up.
		vibrateEnabled = !preferences.getBoolean("vibrateDisabled");
		musicEnabled = !preferences.getBoolean("musicDisabled");
		setSoundFXEnabled(!preferences.getBoolean("bpsoundfxDisabled"));

		soundNames = Layout.getUniversalFileMap();

		// Pauses everything before rendering pauses and resumes the same set afterwards.
		Director.runBeforeRenderPause(new Runnable() {
			@Override
			public void run() {
				Sound.pauseAllSounds();
			}
		});

		Director.runBeforeRenderResume(new Runnable() {
			@Override
			public void run() {
				Sound.resumeAllSounds();
			}
		});
	}

	/**
	 * Does nothing here; SoundEffect overrides it to load its sample into the pool.
	 */
	public void load() {

	}

	@Override
	public String toString() {
		// Returns the resolved file name, not the logical name.
		return soundName;
	}

}
