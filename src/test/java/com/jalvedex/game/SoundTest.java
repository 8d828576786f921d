/*
 * Exercises the sound built-ins against Robolectric's shadow MediaPlayer and SoundPool. A name
 * resolves to a file in the game cache or a bundled sound, and an unknown name gives null. The
 * player test goes through loading, length, play, seek, volume, pause, loop, the engine-wide pause
 * and resume, stop, reload and release. The pool test checks the recorded playback parameters, and
 * that only the looping playback stays in the engine's soundPlayers until it is stopped.
 */
package com.jalvedex.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;
import android.media.SoundPool;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.Vector;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import org.robolectric.shadows.ShadowSoundPool.Playback;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class SoundTest extends EngineTestBase {
	/**
	 * playSet's 50, 25 and 150 are percentages that become volumes 0.5 and 0.25 and rate 1.5; 2 is
	 * the priority and -1 the loop count.
	 */
	private static final String SCRIPT = "tune: 111 $0\nstart: 112 $0\nloop: 112 $0 -1\npause: 113 $0\n"
			+ "stop: 114 $0\nrelease: 115 $0\nplaying: 116 $0\nlen: 117 $0\npos: 118 $0\nload: 119 $0\n"
			+ "seek: 120 $0 $1\nvol: 458 $0 $1 $2\nsnd: 376 $0\nplaySet: 112 $0 -1 50 25 2 150\n"
			+ "resume: 377 $0\n";

	// a sound in the game cache; the shadow player and pool do not decode, so any bytes serve
	private String cached(String name) throws Exception {
		// game_cache2 under the app's files directory is where tune and snd find the cached name,
		// as the data-source check confirms.
		File f = new File(RuntimeEnvironment.getApplication().getFilesDir(), "game_cache2/" + name);
		f.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(f);
		out.write(new byte[] { 1, 2, 3 });
		out.close();
		return f.getPath();
	}

	@Test
	public void mediaPlayerJobs() throws Exception {
		engine(SCRIPT);
		// Every source reports a length of 4000 ms with no preparation delay, so len has a known
		// value.
		ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
			public MediaInfo get(DataSource ds) {
				return new MediaInfo(4000, 0);
			}
		});
		String path = cached("music.ogg");
		MediaPlayer mp = (MediaPlayer) call("tune", bytes("music.ogg"));
		assertEquals(DataSource.toDataSource(path), shadowOf(mp).getDataSource());
		// a bundled sound
		assertTrue(call("tune", bytes("click.wav")) instanceof MediaPlayer);
		assertNull(call("tune", bytes("none.ogg")));

		assertEquals(4000, call("len", mp));
		call("start", mp);
		assertEquals(1, call("playing", mp));
		call("seek", mp, 1500);
		// The seek completes only once the main looper runs.
		ShadowLooper.idleMainLooper();
		assertEquals(1500, call("pos", mp));
		// vol returns the player, and percentage 25 becomes a right volume of 0.25.
		assertEquals(mp, call("vol", mp, 50, 25));
		assertEquals(0.25f, shadowOf(mp).getRightVolume(), 0);
		call("pause", mp);
		assertEquals(0, call("playing", mp));
		// Built-in 112 with -1 both sets looping and starts playback.
		call("loop", mp);
		assertTrue(mp.isLooping() && mp.isPlaying());

		// the engine's pause stops what plays, and its resume starts it again
		engine.pauseSound();
		assertEquals(ShadowMediaPlayer.State.STOPPED, shadowOf(mp).getState());
		engine.resumeSound();
		assertEquals(1, call("playing", mp));

		call("stop", mp);
		// After a stop, load brings the player back to PREPARED.
		call("load", mp);
		assertEquals(ShadowMediaPlayer.State.PREPARED, shadowOf(mp).getState());
		call("release", mp);
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(mp).getState());
	}

	@Test
	public void soundPoolJobs() throws Exception {
		engine(SCRIPT);
		String path = cached("hit.ogg");
		PPYSound snd = (PPYSound) call("snd", bytes("hit.ogg"));
		assertTrue(call("snd", bytes("click.wav")) instanceof PPYSound);
		assertNull(call("snd", bytes("none.ogg")));

		Object once = call("start", snd);
		Object looping = call("playSet", snd);
		SoundPool pool = ReflectionHelpers.getField(engine, "sound");
		// A plain start records volume 1, priority 0, no loop and rate 1; playSet records the
		// scaled values.
		assertEquals(Arrays.asList(new Playback(snd.getSoundID(), 1, 1, 0, 0, 1),
				new Playback(snd.getSoundID(), 0.5f, 0.25f, 2, -1, 1.5f)), shadowOf(pool).getPathPlaybacks(path));
		Vector<?> players = ReflectionHelpers.getField(engine, "soundPlayers");
		// Only the looping playback is tracked; the one-shot play is not kept.
		assertEquals(Arrays.asList(looping), players);
		assertEquals(1, ((PPYSoundPlayer) looping).getPlayID());

		call("pause", looping);
		call("resume", looping);
		engine.pauseSound();
		engine.resumeSound();
		call("stop", once);
		call("stop", looping);
		// Stopping the looping playback removes it from soundPlayers.
		assertTrue(players.isEmpty());
		call("release", snd);
	}
}
