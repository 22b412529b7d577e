/*
 * Wraps one MediaPlayer for the song. setMusic releases any earlier player and prepares a new one
 * synchronously, the play and pause calls act on it, and setDecibel steps the system music volume.
 */
package com.dorverel.music_en;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;

/**
 * 音乐播放: TYPE 1 plays an asset path, TYPE 2 a file path.
 */
public class SoundClass {

	public MediaPlayer player;
	AudioManager audioManager;

	public SoundClass(Context context) {
		audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
	}

	/** Prepares the song, so that getDuration answers. */
	public void setMusic(Context context, String path, int TYPE) {
		Release();
		player = new MediaPlayer();
		// A failed source or prepare is only logged and the player object is kept, so callers must
		// judge whether it can play, as MyCanvas.setMusic does from the duration.
		try {
			if (TYPE == 1) {
				AssetFileDescriptor afd = context.getAssets().openFd(path);
				player.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
				afd.close();
			} else {
				player.setDataSource(path);
			}
			player.prepare();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void playMusic() {
		if (player != null) {
			player.start();
		}
	}

	public void pauseMusic() {
		if (player != null && player.isPlaying()) {
			player.pause();
		}
	}

	public void Release() {
		if (player != null) {
			player.release();
			// Setting the player to null after release lets the null checks elsewhere skip a freed
			// player.
			player = null;
		}
	}

	/** Moves the music volume one step up (1) or down (-1). */
	public void setDecibel(int d) {
		audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC,
				d > 0 ? AudioManager.ADJUST_RAISE : AudioManager.ADJUST_LOWER, 0);
	}
}
