package com.jalvedex.game;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;

import org.junit.After;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/** Runs built-ins through the script stand-in; fails a test whose built-in threw. */
public abstract class BuiltinTestBase extends ActivityTestBase {
	private int lines;

	/** Built-in id on args, run as the script line "id $0 $1 ...". */
	protected Object js(int id, Object... args) {
		// Each call adds a new function js1, js2, and so on, so lines from earlier calls stay as
		// they were.
		String line = "js" + ++lines + ": " + id;
		for (int i = 0; i < args.length; i++)
			line += " $" + i;
		// Adds the line to the running script without restarting it.
		engine.extraScript(bytes(line + "\n"), 0);
		return call("js" + lines, args);
	}

	/** Puts a resource into the game cache. */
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
		// Comparing with an empty list puts every failing built-in's message in the assertion
		// failure.
		assertEquals(new ArrayList<String>(), logs("exception in func"));
	}
}
