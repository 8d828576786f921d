package com.google.android.gcm;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.pm.ResolveInfo;

import com.jalvedex.base.EngineManager;

/**
 * The app's side of GCM registration. register and unregister send the request to Google services
 * (the package com.google.android.gsf), which answer with a REGISTRATION intent to
 * KKPGCMBroadcastReceiver (see KKPGCMBaseIntentService). The registration id and whether it is
 * registered on the push server are kept in the shared preferences "com.google.android.gcm".
 */
public class KKPGCMRegistrar {
	static final String ACTION_REGISTER = "com.google.android.c2dm.intent.REGISTER";
	static final String ACTION_UNREGISTER = "com.google.android.c2dm.intent.UNREGISTER";
	static final String ACTION_REGISTRATION = "com.google.android.c2dm.intent.REGISTRATION";
	static final String ACTION_RECEIVE = "com.google.android.c2dm.intent.RECEIVE";
	private static final String PERMISSION_SEND = "com.google.android.c2dm.permission.SEND";
	private static final String PREFERENCES = "com.google.android.gcm";
	private static final String PROPERTY_REG_ID = "regId";
	private static final String PROPERTY_ON_SERVER = "onServer";

	/** The last request sent to Google services; a recoverable error sends it again later. */
	static String lastRequest = ACTION_REGISTER;

	/**
	 * Throws IllegalStateException when the manifest does not declare the permission
	 * PACKAGE.permission.C2D_MESSAGE, or no receiver that only Google services may send to takes
	 * the REGISTRATION and RECEIVE intents.
	 */
	public static void checkManifest(Context context) {
		String permission = context.getPackageName() + ".permission.C2D_MESSAGE";
		try {
			// getPermissionInfo throws NameNotFoundException when the permission is not declared.
			context.getPackageManager().getPermissionInfo(permission, PackageManager.GET_PERMISSIONS);
		} catch (NameNotFoundException e) {
			throw new IllegalStateException("Application does not define permission " + permission);
		}
		checkReceiver(context, ACTION_REGISTRATION);
		checkReceiver(context, ACTION_RECEIVE);
	}

	private static void checkReceiver(Context context, String action) {
		Intent intent = new Intent(action);
		// setPackage limits the query to this app's own receivers.
		intent.setPackage(context.getPackageName());
		for (ResolveInfo info : context.getPackageManager().queryBroadcastReceivers(intent, 0)) {
			// One receiver guarded by the SEND permission is enough for each action.
			if (PERMISSION_SEND.equals(info.activityInfo.permission))
				return;
		}
		throw new IllegalStateException("No receiver allowed to receive " + action);
	}

	/**
	 * Asks Google services for a registration id for the sender.
	 */
	public static void register(Context context, String senderId) {
		Intent intent = request(context, ACTION_REGISTER);
		intent.putExtra("sender", senderId);
		context.startService(intent);
	}

	public static void unregister(Context context) {
		context.startService(request(context, ACTION_UNREGISTER));
	}

	/**
	 * The request intent to Google services; the "app" extra tells them which app asks.
	 */
	private static Intent request(Context context, String action) {
		// This is recorded before the intent is sent, so a SERVICE_NOT_AVAILABLE reply can resend
		// the same action.
		lastRequest = action;
		Intent intent = new Intent(action);
		intent.setPackage(KKPGCMRegistrarBase.GSF_PACKAGE);
		// An empty broadcast PendingIntent. Google services learn the asking package from its
		// creator.
		intent.putExtra("app", PendingIntent.getBroadcast(context, 0, new Intent(), 0));
		return intent;
	}

	/**
	 * The stored registration id, or "" when there is none.
	 */
	public static String getRegistrationId(Context context) {
		return prefs(context).getString(PROPERTY_REG_ID, "");
	}

	static void setRegistrationId(Context context, String registrationId) {
		// commit writes before returning, so the id is stored before onRegistered runs.
		prefs(context).edit().putString(PROPERTY_REG_ID, registrationId).commit();
	}

	public static boolean isRegisteredOnServer(Context context) {
		return prefs(context).getBoolean(PROPERTY_ON_SERVER, false);
	}

	static void setRegisteredOnServer(Context context, boolean flag) {
		prefs(context).edit().putBoolean(PROPERTY_ON_SERVER, flag).commit();
	}

	/**
	 * The logged-in user's id.
	 */
	public static int getUserID(Context context) {
		return EngineManager.getGameSession().getUID();
	}

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
	}
}
