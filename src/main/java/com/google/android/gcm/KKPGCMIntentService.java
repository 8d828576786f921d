/*
 * Handles push-message service callbacks for the game. A new registration triggers
 * GameGCMManager's server registration on the UI thread. An unregistration is passed to the app
 * server only when the device is recorded as registered there. Each incoming message is checked
 * against a collapse key built from the appid in the bundled game.config, and each entry of its
 * JSON payload becomes a status bar notification that opens the app's launch activity.
 */
package com.google.android.gcm;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.jalvedex.base.GameConstants;
import com.jalvedex.utils.IOUtils;
import com.jalvedex.utils.LangUtils;
import com.jalvedex.utils.LogUtils;

import java.io.InputStream;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * {@link KKPGCMBaseIntentService} implementation.
 *
 * <p>
 * This class handles GCM events, such as the
 * registration and reception of messages.
 *
 */
public class KKPGCMIntentService extends KKPGCMBaseIntentService {

	@SuppressWarnings("hiding")
	private static final String TAG = "GCMIntentService";
	
	public static String COLLAPSE_KEY = "dorvaren_game_notify";

	public KKPGCMIntentService() {
		// The sender ID given to the base service is the same one GameGCMManager registers with.
		super(GameGCMManager.SENDER_ID);
	}

	@Override
	protected void onRegistered(Context context, String registrationId) {
		GameGCMManager.tryToRegisterOnServer(context);
	}

	@Override
	protected void onUnregistered(Context context, String registrationId) {
		if (KKPGCMRegistrar.isRegisteredOnServer(context)) {
			KKPServerUtilities.unregister(context, registrationId);
		}
	}

	@Override
	protected void onMessage(Context context, Intent intent) {
			Bundle extras = intent.getExtras();
			generateNotification(context, extras);
	}

	@Override
	protected void onDeletedMessages(Context context, int total) {
	}

	@Override
	public void onError(Context context, String errorId) {
	}

	@Override
	protected boolean onRecoverableError(Context context, String errorId) {
		return super.onRecoverableError(context, errorId);
	}

	/**
	 * Issues a notification to inform the user that server has sent a message.
	 */
	private void generateNotification(Context context, Bundle extras) {
		try {
			String currentKey = null;
			String collapse = extras.getString("collapse_key");
			JSONArray messages = new JSONArray(extras.getString("payload"));
	        
	        final InputStream is = context.getAssets().open("game.config");
	        final Map<String, Object> map = IOUtils.mapFromStream(is, null);
	        int appid = LangUtils.intValue(map.get("appid"), 0);
	        // The expected collapse key is the prefix followed by the appid from game.config, e.g.
	        // appid 42 gives "dorvaren_game_notify42"; a missing appid gives a suffix of 0.
	        currentKey = COLLAPSE_KEY + appid;
	        
	        // A message whose collapse key belongs to another appid, or whose payload array is
	        // empty, produces no notification. Any parse or asset error is caught below and only
	        // logged.
	        if(messages.length()!=0 && currentKey.equals(collapse)) {
	        	for(int i = 0 ;i < messages.length();i++) {
	        		// Each payload element must itself be a JSON array, with the title at index 0
	        		// and the text at index 1, as parseMessage reads them.
	        		JSONArray message = (JSONArray)messages.get(i);
	        		parseMessage(context,message);
	        	}
	        }
		} catch (Exception e) {
			LogUtils.w(e, "failed in showNotification");
		}
	}
	
	public static void parseMessage(Context context, JSONArray message) throws JSONException {
			String title = message.getString(0);
			String text = message.getString(1);
			int appId = 0;
			
			// set Intent 
			Intent i = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
			i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);				
			// define PendingIntent
			PendingIntent pi = PendingIntent.getActivity(context, 0, i, PendingIntent.FLAG_CANCEL_CURRENT);
			
			// appId stays 0 for every message. The PendingIntent uses request code 0 with
			// FLAG_CANCEL_CURRENT, so each new notification cancels the previous pending intent.
			GameConstants.showStatusBarNotification(context, title, text, appId, pi, Notification.DEFAULT_SOUND);
	}
}
