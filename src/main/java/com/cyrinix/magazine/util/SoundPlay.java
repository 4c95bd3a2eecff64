/*
 * Short sound effects played at the music stream's current volume. initSounds must run before
 * loadSfx or play, since both use the pool and audio manager it creates. loadSfx maps the caller's
 * id to the pool's sample id, and play looks that id up.
 */
package com.cyrinix.magazine.util;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

import java.util.HashMap;

/**
 * Short sound effects over a SoundPool, played at the music stream's volume.
 */
public class SoundPlay {
	private SoundPool __soundPool;
	private AudioManager __audioManager;
	private HashMap<Integer, Integer> __sounds = new HashMap<Integer, Integer>();
	
	public void initSounds(Context context) {
		// At most four sounds play at once.
		__soundPool = new SoundPool(4, AudioManager.STREAM_MUSIC, 0);
		__audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
	}
	
	public void loadSfx(Context context, int resId, int id) {
		__sounds.put(id, __soundPool.load(context, resId, 1));
	}
	
	/**
	 * @param loop 0 plays once, -1 loops until stopped
	 */
	public void play(int id, int loop) {
		// The share of the maximum volume, used for both channels; for example, 7 of 15 gives
		// about 0.47.
		float volume = (float) __audioManager.getStreamVolume(AudioManager.STREAM_MUSIC)
				/ __audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		// An id that was never loaded has no entry, so unboxing it throws NullPointerException.
		__soundPool.play(__sounds.get(id), volume, volume, 1, loop, 1f);
	}
}
