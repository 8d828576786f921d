package com.jalvedex.game;

/**
 * A sound loaded into the engine's SoundPool, with the play settings used when the script gives
 * none: no loop, full volume on both sides, priority 0, normal rate.
 */
public class PPYSound {
	private int soundID;
	/**
	 * For SoundPool, loop 0 plays once and -1 loops forever; rate 1 is normal speed, within
	 * SoundPool's 0.5 to 2.
	 */
	private int loop = 0;
	private float leftVolume = 1;
	private float rightVolume = 1;
	private int priority = 0;
	private float rate = 1;

	public PPYSound(int soundID) {
		this.soundID = soundID;
	}

	public float getLeftVolume() {
		return leftVolume;
	}

	public int getLoop() {
		return loop;
	}

	public int getPriority() {
		return priority;
	}

	public float getRate() {
		return rate;
	}

	public float getRightVolume() {
		return rightVolume;
	}

	public int getSoundID() {
		return soundID;
	}
}
