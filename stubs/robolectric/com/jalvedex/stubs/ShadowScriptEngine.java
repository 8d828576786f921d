/*
 * Stand-in for the native script engine (libpge), which is not part of this project: a Robolectric
 * shadow of GameEngine's native methods that runs a plain line script. Each line "F: ID ARGS..."
 * belongs to function F and calls the engine's built-in ID through javafunc, as the native engine
 * does. Arguments: integers, numbers with a dot, "text" (UTF-8 bytes), @name (the function
 * object), $n (F's n-th argument), ^ (the previous line's result), nil. Lines starting with # are
 * comments. A line "F: NAME ARGS..." whose first token is a name calls GameEngine's method NAME
 * that takes as many parameters, as the native engine calls setbuffer, gsetColor, setfont, drawstr
 * and the like; "text" goes as a String where the parameter is a String.
 */
package com.jalvedex.stubs;

import com.jalvedex.game.GameEngine;
import com.jalvedex.game.ObjNative;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Splits script text into per-function lists of tokenized lines, numbered by a line count that
 * runs on across appended scripts, and runs a function's lines in order for call2 or callfunc2,
 * passing each result on as ^. While a line runs, getPC and getStack show its number and
 * function:line frame, and getData later returns its result by that number. A breakpointed line
 * sets status to stopped and calls debugwait until toggleRunningStatus sets another status. done
 * clears all loaded state, and init calls it first, so only appendScript adds to a loaded script.
 */
@Implements(GameEngine.class)
public class ShadowScriptEngine extends ShadowViewGroup {
	/** The function object that @name gives. */
	public static class ScriptFunction extends ObjNative {
		public final String name;

		ScriptFunction(String name) {
			this.name = name;
		}
	}

	static class Line {
		final int pc;
		final List<String> tokens;

		Line(int pc, List<String> tokens) {
			this.pc = pc;
			this.tokens = tokens;
		}
	}

	@RealObject
	private GameEngine engine;

	private final Map<String, List<Line>> functions = new LinkedHashMap<String, List<Line>>();
	private final Map<Integer, Object> results = new HashMap<Integer, Object>();
	private final Map<Object, Object> restable = new HashMap<Object, Object>();
	private final Set<Integer> breakpoints = new HashSet<Integer>();
	private final List<String> frames = new ArrayList<String>();
	private int lineCount = 0;
	private volatile int status = GameEngine.STATUS_RUNNING;
	private volatile int pc = 0;

	/** What putrestable was given, keyed by the decoded key. */
	public Map<Object, Object> getResTable() {
		return restable;
	}

	@Implementation
	protected void init(byte[] bs, int a, int b) {
		done();
		appendScript(bs, 0);
	}

	@Implementation
	protected synchronized void appendScript(byte[] bs, int offset) {
		String text = new String(bs, offset, bs.length - offset, StandardCharsets.UTF_8);
		for (String raw : text.split("\n", -1)) {
			lineCount++;
			String line = raw.trim();
			int colon = line.indexOf(':');
			if (line.isEmpty() || line.startsWith("#") || colon <= 0)
				continue;
			String name = line.substring(0, colon).trim();
			List<Line> lines = functions.get(name);
			if (lines == null)
				functions.put(name, lines = new ArrayList<Line>());
			lines.add(new Line(lineCount, tokenize(line.substring(colon + 1))));
		}
	}

	private static List<String> tokenize(String s) {
		List<String> out = new ArrayList<String>();
		int i = 0;
		while (i < s.length()) {
			char c = s.charAt(i);
			if (Character.isWhitespace(c)) {
				i++;
			} else if (c == '"') {
				int end = s.indexOf('"', i + 1);
				if (end < 0)
					end = s.length();
				out.add(s.substring(i, end));
				i = end + 1;
			} else {
				int end = i;
				while (end < s.length() && !Character.isWhitespace(s.charAt(end)))
					end++;
				out.add(s.substring(i, end));
				i = end;
			}
		}
		return out;
	}

	@Implementation
	protected synchronized void done() {
		functions.clear();
		results.clear();
		restable.clear();
		breakpoints.clear();
		lineCount = 0;
	}

	@Implementation
	protected Object call2(String function, Object[] args) {
		return run(function, args);
	}

	@Implementation
	protected Object callfunc2(Object data, Object[] args) {
		if (data instanceof ScriptFunction)
			return run(((ScriptFunction) data).name, args);
		return null;
	}

	private Object run(String name, Object[] args) {
		List<Line> lines;
		synchronized (this) {
			lines = functions.get(name);
			if (lines == null)
				return null;
			lines = new ArrayList<Line>(lines);
		}
		Object prev = null;
		for (Line line : lines) {
			synchronized (frames) {
				frames.add(name + ":" + line.pc);
			}
			int outer = pc;
			pc = line.pc;
			try {
				if (breakpoints.contains(line.pc)) {
					status = GameEngine.STATUS_STOPPED;
					while (status == GameEngine.STATUS_STOPPED)
						invoke("debugwait", new Class<?>[] { int.class }, line.pc);
				}
				String first = line.tokens.get(0);
				int argc = line.tokens.size() - 1;
				Object[] argv = new Object[argc];
				for (int i = 0; i < argc; i++)
					argv[i] = value(line.tokens.get(i + 1), args, prev);
				if (Character.isLetter(first.charAt(0)))
					prev = callEngine(first, argv);
				else
					prev = invoke("javafunc", new Class<?>[] { int.class, int.class, Object[].class, int.class },
							Integer.parseInt(first), argc, argv, line.pc);
				synchronized (results) {
					results.put(line.pc, prev);
				}
			} finally {
				pc = outer;
				synchronized (frames) {
					frames.remove(frames.size() - 1);
				}
			}
		}
		return prev;
	}

	private static Object value(String token, Object[] args, Object prev) {
		if (token.startsWith("\""))
			return token.substring(1).getBytes(StandardCharsets.UTF_8);
		if (token.equals("^"))
			return prev;
		if (token.equals("nil"))
			return null;
		if (token.startsWith("@"))
			return new ScriptFunction(token.substring(1));
		if (token.startsWith("$")) {
			int n = Integer.parseInt(token.substring(1));
			return args != null && n < args.length ? args[n] : null;
		}
		if (token.contains("."))
			return Double.valueOf(token);
		return Integer.valueOf(token);
	}

	/** Calls GameEngine's method of that name that takes as many parameters as there are args. */
	private Object callEngine(String method, Object[] args) {
		for (Method m : GameEngine.class.getDeclaredMethods()) {
			Class<?>[] types = m.getParameterTypes();
			if (!m.getName().equals(method) || types.length != args.length)
				continue;
			for (int i = 0; i < args.length; i++)
				if (types[i] == String.class && args[i] instanceof byte[])
					args[i] = new String((byte[]) args[i], StandardCharsets.UTF_8);
			return invoke(m, args);
		}
		throw new RuntimeException("GameEngine has no " + method + " of " + args.length + " parameters");
	}

	private Object invoke(String method, Class<?>[] types, Object... args) {
		try {
			return invoke(GameEngine.class.getDeclaredMethod(method, types), args);
		} catch (NoSuchMethodException e) {
			throw new RuntimeException(e);
		}
	}

	private Object invoke(Method m, Object[] args) {
		try {
			m.setAccessible(true);
			return m.invoke(engine, args);
		} catch (InvocationTargetException e) {
			Throwable t = e.getCause();
			if (t instanceof RuntimeException)
				throw (RuntimeException) t;
			if (t instanceof Error)
				throw (Error) t;
			throw new RuntimeException(t);
		} catch (ReflectiveOperationException e) {
			throw new RuntimeException(e);
		}
	}

	@Implementation
	protected synchronized boolean toggleBreakPoint(int line, boolean on) {
		return on ? breakpoints.add(line) : breakpoints.remove(line);
	}

	@Implementation
	protected int toggleRunningStatus(int status, int pc2) {
		this.status = status;
		return status;
	}

	@Implementation
	protected int getPC() {
		return pc;
	}

	@Implementation
	protected byte[] getStack() {
		synchronized (frames) {
			return String.join("\n", frames).getBytes(StandardCharsets.UTF_8);
		}
	}

	@Implementation
	protected byte[] getData(int address) {
		Object o;
		synchronized (results) {
			o = results.get(address);
		}
		String s = o instanceof byte[] ? new String((byte[]) o, StandardCharsets.UTF_8) : String.valueOf(o);
		return s.getBytes(StandardCharsets.UTF_8);
	}

	@Implementation
	protected void putrestable(Object key, Object value) {
		restable.put(key instanceof byte[] ? new String((byte[]) key, StandardCharsets.UTF_8) : key, value);
	}

	// No renderer here: the GL and touch natives do nothing.
	@Implementation
	protected int getNodeLength() {
		return 0;
	}

	@Implementation
	protected int getActionLength() {
		return 0;
	}

	@Implementation
	protected void glScaleTo(float x, float y) {
	}

	@Implementation
	protected void glRender() {
	}

	@Implementation
	protected void glResize(int w, int h) {
	}

	@Implementation
	protected void glInit() {
	}

	@Implementation
	protected boolean glKeyEvent(int action, int keyCode, int metaState) {
		return false;
	}

	@Implementation
	protected boolean glTouchEvent(android.view.MotionEvent event) {
		return false;
	}

	@Implementation
	protected void touchobj(Object i) {
	}
}
