package com.jalvedex.base;

import android.content.Context;

import com.jalvedex.utils.LogUtils;

/**
 * The app's resources looked up by name (names that come from script code or settings), through
 * the application context. The resources are those of R in PACKAGE_NAME.
 */
public class RR {
	/**
	 * getIdentifier searches this package, so resource names of any other package give 0.
	 */
	public static String PACKAGE_NAME = "com.jalvedex.game";

	/**
	 * The id of the drawable with that name, 0 when there is none; when required is set, a missing
	 * drawable is also logged.
	 */
	public static int drawableID(String name, boolean required) {
		int id = identifier(name, "drawable");
		// 0 is returned either way; required only adds the log.
		if (id == 0 && required)
			LogUtils.e("No drawable %s", name);
		return id;
	}

	/**
	 * The text of the string resource with that name, null when there is none.
	 */
	public static String getString(String name) {
		int id = identifier(name, "string");
		return id != 0 ? EngineManager.getApplicationContext().getString(id) : null;
	}

	private static int identifier(String name, String type) {
		Context ctx = EngineManager.getApplicationContext();
		return ctx.getResources().getIdentifier(name, type, PACKAGE_NAME);
	}
}
