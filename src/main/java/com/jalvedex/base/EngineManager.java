/*
 * Holds process-wide engine state in static fields: the application context, a UI handler, and a
 * web dispatcher, game cache, thread manager, session and achievement database that are each
 * created on first use. initialize must run first with a non-null context; later calls are ignored
 * until destroy clears the flag. runOnUIThread and postDelayed drop work when no handler exists,
 * which is before initialize or after destroy. destroy closes and drops each lazily made service,
 * so the next getter builds a fresh one.
 */
package com.jalvedex.base;

import android.content.Context;
import android.content.res.AssetManager;
import android.os.Environment;

import com.appflood.AppFlood;
import com.jalvedex.billing.PPYBillingManager;
import com.jalvedex.game.GameCache;
import com.jalvedex.game.GameSession;
import com.jalvedex.game.utils.EnhancedHandler;
import com.jalvedex.http.WebDispatcher;
import com.jalvedex.potp.PapayaThreadManager;
import com.jalvedex.potp.WeakArrayList;
import com.jalvedex.social.SocialAchievementDatabase;
import com.jalvedex.utils.LogUtils;

import java.io.File;

import org.json.JSONArray;

public class EngineManager {
	public static interface QuitGameDelegate {
		public void quitGame();
	}
	
	public static boolean EXTERNAL_STORAGE_WRITABLE = false;
	public static final String ASSETS_GAME = "game-resources";
	private static Context _ctx;
	private static EnhancedHandler _handler;
	private static WebDispatcher webDispatcher;
	private static GameCache gameCache;
	private static PapayaThreadManager papaya = null;
	private static boolean initialized = false;
	private static GameSession _session;
	private static SocialAchievementDatabase achievementDB;
	/**
	 * Holds listeners added through registerQuitDelegate, which refuses null. destroy clears the
	 * list.
	 */
	private static WeakArrayList<QuitGameDelegate> delegates =  new WeakArrayList<QuitGameDelegate>(4);
	
	public static void initialize(Context ctx) throws Exception {
		if(ctx == null || initialized)
			return;
		
		// The flag is set first, so repeated calls return early even if a later step throws.
		initialized = true;
		_ctx = ctx;
		_handler = new EnhancedHandler();
		try {
			String state = Environment.getExternalStorageState();
			if(Environment.MEDIA_MOUNTED.equals(state)) {
				// Writability is probed by creating and then deleting a temporary file at the
				// storage root. A leftover from an earlier run is removed first so that
				// createNewFile can report true.
				File tmp = new File(Environment.getExternalStorageDirectory(), "__ppy_tmp");
				if(tmp.exists())
					tmp.delete();
				if(tmp.createNewFile()) {
					EXTERNAL_STORAGE_WRITABLE = true;
					tmp.delete();
				}
			}
		} catch(Exception e) {
			if(LogUtils.D)
				LogUtils.d("Failed to test external storage writable: "+e);
		}
		
		EngineConfig.initialize(ctx);
		// AppFlood is set up only when the config supplies an id.
		if(EngineConfig.APPFLOOD_ID != null)
			AppFlood.initialize(getApplicationContext(), EngineConfig.APPFLOOD_ID, EngineConfig.APPFLOOD_SECRET, 0);
		
	}
	
	public static void runOnUIThread(Runnable runnable) {
		if(_handler != null)
			_handler.runInHandlerThread(runnable);
	}
	
	public static void postDelayed(Runnable runnable, int delay) {
		if(_handler != null) {
			_handler.postDelayed(runnable, delay);
		}
	}

	public static Context getApplicationContext() {
		return _ctx!=null ? _ctx.getApplicationContext() : null;
	}
	
	public static PapayaThreadManager papaya() {
		if(papaya == null) {
			papaya = new PapayaThreadManager();
		}
		return papaya;
	}
	
	public static WebDispatcher getDispatcher() {
		if(webDispatcher == null)
			webDispatcher = new WebDispatcher();
		return webDispatcher;
	}
	
	public static GameCache getGameCache() {
		if(gameCache == null) {
			// initCache runs once, on the first request. It is built with _ctx, which is null
			// before initialize.
			gameCache = new GameCache("game_cache2", _ctx);
			gameCache.initCache();
		}
		return gameCache;
	}
	
	public static AssetManager getAssets() {
		return _ctx.getAssets();
	}

	public static GameSession getGameSession() {
		if(_session == null) {
			_session = new GameSession();
		}
		return _session;
	}
	
	public static void destroy() {
		_handler = null;
		if(gameCache != null) {
			gameCache.close();
			gameCache = null;
		}
		if(webDispatcher != null) {
			webDispatcher.onClose();
			webDispatcher=null;
		}
		if(papaya != null) {
			papaya.close();
			papaya = null;
		}
		
		_session = null;
		if(achievementDB != null) {
			achievementDB.close();
			achievementDB = null;
		}
		delegates.clear();
		
		// Clearing the flag lets initialize run again with a new context; _ctx itself is kept
		// until then.
		initialized = false;
	}
	
	public static void quitGame() {
	}
	
	public static void registerQuitDelegate(QuitGameDelegate d) {
		if(d==null)
			return;
		delegates.add(d);
	}
	
	public static void unregisterQuitDelegate(QuitGameDelegate d) {
		delegates.remove(d);
	}
	
	public static boolean isInitialized() {
		return initialized;
	}

	public static SocialAchievementDatabase getAchieveDB() {
		if (achievementDB == null) {
			achievementDB = new SocialAchievementDatabase(
					"com.jalvedex.social.achievement");
		}
		return achievementDB;
	}
	
	public static void loginSuccess(JSONArray o) {
		GameSession se = getGameSession();
		// The login array is read by position: uid at 1, session key at 2, nickname at 4. optInt
		// and optString give 0 or an empty string for absent entries.
		final int uid = o.optInt(1);
		se.setUID(uid);
		final String sessionKey = o.optString(2);
		se.setSessionKey(sessionKey);
		final String userName = o.optString(4);
		se.setNickname(userName);
		// Billing is set up after the session holds the uid, because its purchase database is
		// opened for that user id.
		PPYBillingManager.initialize(getApplicationContext());
		if (PPYBillingManager.getBilling() != null) {
			PPYBillingManager.getBilling().initPurchaseDB(se.getUID());
		}
	}
}
