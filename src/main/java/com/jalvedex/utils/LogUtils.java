/*
 * Sends the engine's messages to the Android log under one tag, at debug, warning or error level,
 * with or without a throwable's stack trace. Every method passes its message and arguments through
 * format first.
 */
package com.jalvedex.utils;

import android.util.Log;

/**
 * The engine's logging, printf-style: a message alone is logged as it is, a message with
 * arguments goes through String.format.
 */
public class LogUtils {
	public static final String TAG = "GameEngine";
	public static boolean D = true;
	public static boolean DW = true;

	private static String format(String msg, Object... args) {
		// With no arguments, formatting is skipped, so a lone message containing % is logged
		// unchanged; a null message is logged as "null".
		if (msg == null || args == null || args.length == 0)
			return String.valueOf(msg);
		try {
			return String.format(msg, args);
		} catch (Exception e) {
			StringBuilder sb = new StringBuilder(msg);
			for (Object o : args)
				sb.append(' ').append(o);
			return sb.toString();
		}
	}

	public static void d(String msg, Object... args) {
		Log.d(TAG, format(msg, args));
	}

	public static void dw(Throwable t, String msg, Object... args) {
		Log.w(TAG, format(msg, args), t);
	}

	public static void e(String msg, Object... args) {
		Log.e(TAG, format(msg, args));
	}

	public static void e(Throwable t, String msg, Object... args) {
		Log.e(TAG, format(msg, args), t);
	}

	public static void w(String msg, Object... args) {
		Log.w(TAG, format(msg, args));
	}

	public static void w(Throwable t, String msg, Object... args) {
		Log.w(TAG, format(msg, args), t);
	}
}
