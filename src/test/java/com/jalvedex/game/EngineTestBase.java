/*
 * Builds a GameEngine for each test over the Robolectric application from a script given as text,
 * and adds helpers to call script functions and to convert between strings and UTF-8 bytes.
 * engine() must run before call(), which uses the field it sets, and EngineManager is destroyed
 * after every test.
 */
package com.jalvedex.game;

import android.app.Application;

import com.jalvedex.base.EngineManager;

import java.nio.charset.StandardCharsets;

import org.junit.After;
import org.robolectric.RuntimeEnvironment;

/**
 * Creates and initialises a GameEngine on a stand-in script, as the start does.
 */
public abstract class EngineTestBase {
	protected GameEngine engine;

	/**
	 * Keeps the new engine in the field that call() and subclasses use, so calling again replaces
	 * it, as GameDatabaseTest does after cleanup.
	 */
	protected GameEngine engine(String script) throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		EngineManager.initialize(app);
		engine = new GameEngine(app);
		engine.initialize(0, script.getBytes(StandardCharsets.UTF_8), 320, 480, 0);
		return engine;
	}

	protected Object call(String function, Object... args) {
		return engine.call(function, args);
	}

	protected static byte[] bytes(String s) {
		return s.getBytes(StandardCharsets.UTF_8);
	}

	/**
	 * Expects the byte[] that script built-ins return for text; any other type throws
	 * ClassCastException.
	 */
	protected static String text(Object o) {
		return new String((byte[]) o, StandardCharsets.UTF_8);
	}

	@After
	public void tearDownEngine() {
		EngineManager.destroy();
	}
}
