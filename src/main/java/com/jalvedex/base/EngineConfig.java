package com.jalvedex.base;

import android.content.Context;

import com.jalvedex.utils.IOUtils;
import com.jalvedex.utils.LangUtils;
import com.jalvedex.utils.LogUtils;

import java.io.InputStream;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

/**
 * The game's settings, read from assets/game.config: one JSON object, kept whole in CONFIG.
 * Keys read here: "appid" (GAMEID), "base_url" (BASE_URL, where resources and server queries go),
 * "source", "lang", "amazon" (true for the Amazon store), "appflood_id" and "appflood_secret".
 * Other parts read their own keys from CONFIG.
 */
public class EngineConfig {
	public static final String CONFIG_FILE = "game.config";
	public static String APPFLOOD_ID;
	public static String APPFLOOD_SECRET;
	public static URL BASE_URL;
	/**
	 * The map starts empty, so reads before initialize get null instead of failing.
	 */
	public static Map<String, Object> CONFIG = new HashMap<String, Object>();
	public static int GAMEID;
	public static String LANG;
	public static String SOURCE;
	public static int VERSION_CODE;
	public static boolean isAmazon;

	@SuppressWarnings("unchecked")
	public static void initialize(Context ctx) throws Exception {
		InputStream is = ctx.getAssets().open(CONFIG_FILE);
		try {
			// The whole map is replaced. AmazonConfig, if already loaded, keeps what it read from
			// the earlier map.
			CONFIG = IOUtils.mapFromStream(is, new HashMap<String, Object>());
		} finally {
			is.close();
		}
		GAMEID = LangUtils.intValue(CONFIG.get("appid"));
		Object base = CONFIG.get("base_url");
		// A missing base_url gives null. A malformed one throws MalformedURLException out of
		// initialize.
		BASE_URL = base != null ? new URL(base.toString()) : null;
		SOURCE = string(CONFIG.get("source"));
		LANG = string(CONFIG.get("lang"));
		// Only a JSON true counts; the string "true" does not.
		isAmazon = Boolean.TRUE.equals(CONFIG.get("amazon"));
		APPFLOOD_ID = string(CONFIG.get("appflood_id"));
		APPFLOOD_SECRET = string(CONFIG.get("appflood_secret"));
		try {
			// On failure VERSION_CODE keeps its earlier value (0 at first), and initialize still
			// completes.
			VERSION_CODE = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0).versionCode;
		} catch (Exception e) {
			LogUtils.w(e, "No package info");
		}
	}

	private static String string(Object o) {
		return o != null ? o.toString() : null;
	}
}
