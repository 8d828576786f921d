package com.jalvedex.game;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.File;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.time.Duration;
import java.util.concurrent.Callable;

import org.junit.After;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * Starts CanvasActivity on a script put into the game cache as the main script (as the launcher
 * does) and waits until the engine has run the script's start.
 */
public abstract class ActivityTestBase extends EngineTestBase {
	protected ActivityController<CanvasActivity> controller;
	protected CanvasActivity activity;

	protected GameEngine start(String script) throws Exception {
		// The activity loads its main script from this path under the files dir, so the file must
		// be written before setup().
		File f = new File(RuntimeEnvironment.getApplication().getFilesDir(), "game_cache2/main.script");
		f.getParentFile().mkdirs();
		Files.write(f.toPath(), bytes(script));
		controller = Robolectric.buildActivity(CanvasActivity.class).setup();
		activity = controller.get();
		engine = activity.engine;
		// setup() returns before the engine has finished starting, so wait for state 1 before
		// handing the engine out.
		waitFor(() -> engine.state == 1);
		return engine;
	}

	/** Runs the main looper as time goes by until the condition holds (at most about 10 s). */
	protected void waitFor(Callable<Boolean> done) throws Exception {
		// Each round moves looper time 10 ms and also sleeps 10 ms of real time, so engine threads
		// can progress; 1000 rounds give about 10 s.
		for (int i = 0; i < 1000 && !done.call(); i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
			Thread.sleep(10);
		}
		// Checks again after the loop, so a condition that never held fails here instead of
		// returning quietly.
		assertTrue(done.call());
	}

	/** What the script wrote into the file name of game_data, null when nothing. */
	protected static String mark(String name) throws Exception {
		File f = new File(RuntimeEnvironment.getApplication().getDir("game_data", 0), name);
		return f.exists() ? new String(Files.readAllBytes(f.toPath()), "UTF-8") : null;
	}

	/** Calls an engine method that only the native script engine calls. */
	protected Object nativeCall(String name, Object... args) throws Exception {
		// The first declared method with this name is taken, so overloads are not told apart and
		// args must fit that one.
		for (Method m : GameEngine.class.getDeclaredMethods()) {
			if (m.getName().equals(name)) {
				m.setAccessible(true);
				return m.invoke(engine, args);
			}
		}
		throw new NoSuchMethodException(name);
	}

	@After
	public void finishActivity() {
		// Tests that already destroyed the activity, such as through an exit built-in, are not
		// torn down a second time.
		if (controller != null && !activity.isDestroyed())
			controller.pause().stop().destroy();
	}
}
