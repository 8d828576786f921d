package com.jalvedex.game;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;

import org.junit.After;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/**
 * Runs single built-ins through the script engine stand-in, calls the entries only the native
 * engine calls, puts resources into the game cache, and fails a test when a built-in threw.
 */
public abstract class BuiltinTestBase extends ActivityTestBase {
	private int lines;

	/** Runs built-in id on args, as one script line of a function "id $0 $1 ...". */
	protected Object js(int id, Object... args) {
		StringBuilder line = new StringBuilder("js" + ++lines + ": " + id);
		for (int i = 0; i < args.length; i++)
			line.append(" $").append(i);
		engine.extraScript(bytes(line + "\n"), 0);
		return call("js" + lines, args);
	}

	/** Calls the GameEngine method of that name and argument count. */
	protected Object invoke(String name, Object... args) throws Exception {
		for (Method m : GameEngine.class.getDeclaredMethods())
			if (m.getName().equals(name) && m.getParameterTypes().length == args.length) {
				m.setAccessible(true);
				return m.invoke(engine, args);
			}
		throw new NoSuchMethodException(name);
	}

	protected static void put(String name, byte[] data) throws Exception {
		File f = new File(RuntimeEnvironment.getApplication().getFilesDir(), "game_cache2/" + name);
		f.getParentFile().mkdirs();
		Files.write(f.toPath(), data);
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
