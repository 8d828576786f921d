/*
 * Runs CanvasActivity on scripts written as the main script and checks how their named sections
 * follow the activity lifecycle: initialize then start, inbackground after a pause, reinitialize
 * on request, and exit through two built-ins. Outcomes show as the engine's child views, as files
 * the script writes under game_data that mark reads back, or as activity and engine state.
 */
package com.jalvedex.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.TextView;

import com.jalvedex.base.EngineManager;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CanvasActivityTest extends ActivityTestBase {
	@Test
	public void startRunsInitializeThenStartAndShowsTheViews() throws Exception {
		start("# 71 gives nothing, so initialize ends and start follows\n"
				+ "initialize: 163\ninitialize: 165 ^ 3 0 0 100 20\ninitialize: 172 ^ \"init\"\ninitialize: 71\n"
				+ "start: 163\nstart: 165 ^ 3 0 20 100 20\nstart: 172 ^ \"start\"\n");
		// Each section adds one text view; "init" in the first child and "start" in the second
		// shows that initialize ran to its end before start.
		assertEquals(2, engine.getChildCount());
		for (int i = 0; i < 2; i++) {
			TextView v = (TextView) engine.getChildAt(i);
			assertEquals(i == 0 ? "init" : "start", v.getText().toString());
			assertTrue(v.isShown());
		}
	}

	@Test
	public void pauseResumeReinitializeAndExit() throws Exception {
		// Each handler writes a word into a game_data file named "bg" or "re", which mark reads
		// back.
		String script = "inbackground: 151 \"bg\" 1\ninbackground: 154 1 ^ \"paused\"\n"
				+ "reinitialize: 151 \"re\" 1\nreinitialize: 154 1 ^ \"again\"\nexit93: 93\nexit94: 94\n";
		start(script);
		controller.pause();
		// the engine calls inbackground at most once every 5 s
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		waitFor(() -> mark("bg") != null);
		assertEquals("paused", mark("bg"));
		controller.resume();
		assertFalse(engine.shouldPause);
		engine.reinitialize(0);
		waitFor(() -> mark("re") != null);
		assertEquals("again", mark("re"));

		// Built-ins 93 and 94 each finish the activity; the second round starts a fresh one
		// because the first was destroyed, and after destroy the engine's context, the static
		// instance and EngineManager must all be cleared.
		for (String exit : new String[] { "exit93", "exit94" }) {
			if (!exit.equals("exit93"))
				start(script);
			call(exit);
			waitFor(() -> activity.isFinishing());
			controller.pause().stop().destroy();
			assertNull(engine.context);
			assertNull(CanvasActivity.instance);
			assertFalse(EngineManager.isInitialized());
		}
	}

	@Test
	public void menusFromTheScript() throws Exception {
		start("play: 370 \"Play\" @chosen\nmore: 370 \"More\" nil nil \"Sub\" @chosen\n"
				+ "set: 371 $0 $1\nclose: 372\nopen: 374\nvisible: 375\n"
				+ "chosen: 151 $0 1\nchosen: 154 1 ^ \"chosen\"\n");
		// set receives the two menu items that play and more return, so the menu has two entries;
		// chosen writes "chosen" into a file named by the item's first argument.
		call("set", call("play"), call("more"));
		assertEquals(2, activity.menuVector.size());
		call("open");
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, call("visible"));
		shadowOf(activity).clickMenuItem(0);
		assertEquals("chosen", mark("Play"));
		// Index 2 is the "Sub" entry given with "More", after the two top items.
		shadowOf(activity).clickMenuItem(2);
		assertEquals("chosen", mark("Sub"));
		call("close");
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, call("visible"));
	}

	@Test
	public void socialCallsAnswerWithAFailure() throws Exception {
		start("facebook: 454 3 nil @answer \"fb\"\ntwitter: 455 4 nil @answer \"tw\"\n"
				+ "# the answer: the param goes into the file named by the result\n"
				+ "answer: 4 $1\nanswer: 151 ^ 1\nanswer: 154 1 ^ $2\n");
		call("facebook");
		// File "0" means the answer's result was 0; twitter writes the same file, so each wait
		// checks its content rather than whether it exists.
		waitFor(() -> "fb".equals(mark("0")));
		call("twitter");
		waitFor(() -> "tw".equals(mark("0")));
	}
}
