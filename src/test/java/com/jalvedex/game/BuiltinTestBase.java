package com.jalvedex.game;

import static org.junit.Assert.assertEquals;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;

import org.junit.After;
import org.robolectric.shadows.ShadowLog;

/**
 * Calls the engine's entries the native engine calls, and fails a test when a built-in threw.
 */
public abstract class BuiltinTestBase extends EngineTestBase {
	/** Calls the GameEngine method of that name and argument count, as the native engine does. */
	protected Object invoke(String name, Object... args) throws Exception {
		for (Method m : GameEngine.class.getDeclaredMethods())
			if (m.getName().equals(name) && m.getParameterTypes().length == args.length) {
				m.setAccessible(true);
				return m.invoke(engine, args);
			}
		throw new NoSuchMethodException(name);
	}

	@SafeVarargs
	protected static <T> Vector<T> vec(T... items) {
		return new Vector<T>(Arrays.asList(items));
	}

	protected static List<String> logs(String part) {
		List<String> out = new ArrayList<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("GameEngine"))
			if (item.msg.contains(part))
				out.add(item.msg);
		return out;
	}

	@After
	public void noBuiltinFailed() {
		assertEquals(new ArrayList<String>(), logs("exception in func"));
	}
}
