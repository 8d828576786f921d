package com.jalvedex.game;

import android.media.SoundPool;

/**
 * One playing of a SoundPool sound: plays it when made and keeps the stream's play id, which
 * pause, resume and stop take.
 */
public class PPYSoundPlayer {
	private int soundID;
	private int playID;

	public PPYSoundPlayer(SoundPool pool, int soundID, float leftVolume, float rightVolume,
			int priority, int loop, float rate) {
		this.soundID = soundID;
		// SoundPool.play returns 0 when the sound could not be played, so playID 0 means no
		// stream.
		playID = pool.play(soundID, leftVolume, rightVolume, priority, loop, rate);
	}

	public int getPlayID() {
		return playID;
	}

	public int getSoundID() {
		return soundID;
	}
}
