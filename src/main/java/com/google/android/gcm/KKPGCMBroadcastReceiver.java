package com.google.android.gcm;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * {@link BroadcastReceiver} that receives GCM messages and hands them over to
 * {@link KKPGCMBaseIntentService}.
 */
public class KKPGCMBroadcastReceiver extends BroadcastReceiver {

	private static final String TAG = "GCMBroadcastReceiver";

	/**
	 * Receives the broadcast and runs the intent in the GCM intent service.
	 */
	@SuppressWarnings("javadoc")
	@Override
	public final void onReceive(Context context, Intent intent) {
		// Hands the intent to the service because a receiver may not run long work itself.
		KKPGCMBaseIntentService.runIntentInService(context, intent);
		// Marks the ordered broadcast as handled.
		setResult(Activity.RESULT_OK, null /* data */, null /* extra */);
	}

	/**
	 * Gets the class name of the intent service that will handle GCM messages.
	 */
	protected String getGCMIntentServiceClassName(Context context) {
		// Names a class other than KKPGCMIntentService; anything that relies on this value gets
		// that name, not this package's service.
		return "com.google.android.gcm.GCMIntentService";
	}

}
