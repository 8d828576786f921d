package com.google.android.gcm;

import android.content.Context;
import android.os.AsyncTask;

import com.jalvedex.base.EngineManager;

/**
 * Entry point for GCM push: device registration with GCM and, separately, registration of the
 * resulting ID with the app server.
 */
public class GameGCMManager {
	public static final String SENDER_ID = "YOUR_GCM_SENDER_ID";

	static final String DISPLAY_MESSAGE_ACTION = "com.google.android.gcm.demo.app.DISPLAY_MESSAGE";

	static final String EXTRA_MESSAGE = "message";

	/**
	 * Any failure in the device or manifest checks or in registration is swallowed, so the app
	 * runs without push.
	 */
	public static void initialize(Context ctx) {
		try {
			// Make sure the device has the proper dependencies.
			KKPGCMRegistrarBase.checkDevice(ctx);
			// Make sure the manifest was properly set.
			KKPGCMRegistrar.checkManifest(ctx);
			// Registers with the application context so the registrar keeps no reference to a
			// short-lived Activity.
			KKPGCMRegistrar.register(ctx.getApplicationContext(), SENDER_ID);
		} catch (Exception e) {
			// GCM is not available on this device; push registration is skipped
		}
	}

	/**
	 * Hops to the UI thread so mRegisterTask is only read and written there, which keeps two
	 * callers from starting two tasks.
	 */
	public static void tryToRegisterOnServer(final Context context) {
		EngineManager.runOnUIThread(new Runnable() {
			@Override
			public void run() {
				tryToRegisterOnUIThread(context);
			}
		});
	}

	private static void tryToRegisterOnUIThread(final Context context) {
		final int uid = KKPGCMRegistrar.getUserID(context);

		// At most one server registration runs at a time; further calls while one is pending are
		// dropped, not queued.
		if (mRegisterTask == null) {
			mRegisterTask = new AsyncTask<Void, Void, Void>() {
				@Override
				protected Void doInBackground(Void... params) {
					boolean registered = KKPServerUtilities.register(context,
							KKPGCMRegistrar.getRegistrationId(context), uid+"");
					// At this point all attempts to register with the app
					// server failed, so we need to unregister the device
					// from GCM - the app will try to register again when
					// it is restarted. Note that GCM will send an
					// unregistered callback upon completion, but
					// GCMIntentService.onUnregistered() will ignore it.
					if (!registered) {
						// Unregisters from GCM when server registration fails, so the next start
						// registers from scratch.
						KKPGCMRegistrar.unregister(context);
					}
					return null;
				}

				@Override
				protected void onPostExecute(Void result) {
					// Cleared on the UI thread once the task ends, so a later call can start a new
					// attempt.
					mRegisterTask = null;
				}
			};
			mRegisterTask.execute(null, null, null);
		}
	}

	/**
	 * Non-null only while a registration task is in flight.
	 */
	static AsyncTask<Void, Void, Void> mRegisterTask;
}
