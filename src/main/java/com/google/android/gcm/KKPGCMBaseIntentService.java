package com.google.android.gcm;

import android.app.AlarmManager;
import android.app.IntentService;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;
import android.os.SystemClock;

import com.jalvedex.utils.LangUtils;

/**
 * Handles, one at a time on the service's worker thread, the intents that Google services send to
 * KKPGCMBroadcastReceiver:
 * <ul>
 * <li>REGISTRATION with "registration_id": the id is stored, then onRegistered;</li>
 * <li>REGISTRATION with "unregistered": the stored id is cleared, then onUnregistered with it;</li>
 * <li>REGISTRATION with "error": SERVICE_NOT_AVAILABLE is recoverable, and when onRecoverableError
 * agrees, the last request is sent again later (3 s, then twice as long each time until a request
 * succeeds); any other error goes to onError;</li>
 * <li>RECEIVE: message_type "deleted_messages" goes to onDeletedMessages with "total_deleted",
 * anything else to onMessage.</li>
 * </ul>
 * A wake lock, taken when the receiver hands an intent over, keeps the device awake until the
 * intent is handled.
 */
public abstract class KKPGCMBaseIntentService extends IntentService {
	private static final String ACTION_RETRY = "com.google.android.gcm.intent.RETRY";
	private static final String EXTRA_REQUEST = "request";
	private static final int DEFAULT_BACKOFF_MS = 3000;
	private static final int MAX_BACKOFF_MS = 3600 * 1000;

	/**
	 * This is static, so the delay lasts longer than one service instance, which an IntentService
	 * ends once its queue is empty. All subclasses share it.
	 */
	private static int backoff = DEFAULT_BACKOFF_MS;
	static PowerManager.WakeLock wakeLock;

	private final String senderId;

	public KKPGCMBaseIntentService(String senderId) {
		super("GCMIntentService-" + senderId);
		this.senderId = senderId;
	}

	protected abstract void onRegistered(Context context, String registrationId);

	protected abstract void onUnregistered(Context context, String registrationId);

	protected abstract void onMessage(Context context, Intent intent);

	protected abstract void onError(Context context, String errorId);

	protected void onDeletedMessages(Context context, int total) {
	}

	/**
	 * Says whether the failed request is sent again later.
	 */
	protected boolean onRecoverableError(Context context, String errorId) {
		return true;
	}

	@Override
	protected final void onHandleIntent(Intent intent) {
		try {
			Context context = getApplicationContext();
			String action = intent.getAction();
			if (KKPGCMRegistrar.ACTION_REGISTRATION.equals(action)) {
				handleRegistration(context, intent);
			} else if (KKPGCMRegistrar.ACTION_RECEIVE.equals(action)) {
				// Any other message_type, including none, counts as an ordinary message.
				if ("deleted_messages".equals(intent.getStringExtra("message_type")))
					onDeletedMessages(context, LangUtils.intValue(intent.getStringExtra("total_deleted"), 0));
				else
					onMessage(context, intent);
			} else if (ACTION_RETRY.equals(action)) {
				// The retry repeats the action kept in the extra. Anything but UNREGISTER
				// registers again with this service's senderId.
				if (KKPGCMRegistrar.ACTION_UNREGISTER.equals(intent.getStringExtra(EXTRA_REQUEST)))
					KKPGCMRegistrar.unregister(context);
				else
					KKPGCMRegistrar.register(context, senderId);
			}
		} finally {
			// A retry comes from the alarm, not through the receiver, and holds no lock.
			synchronized (KKPGCMBaseIntentService.class) {
				// Wake locks count acquires by default, so each handled intent releases once for
				// the one acquire in runIntentInService.
				if (wakeLock != null && wakeLock.isHeld())
					wakeLock.release();
			}
		}
	}

	private void handleRegistration(Context context, Intent intent) {
		String registrationId = intent.getStringExtra("registration_id");
		String error = intent.getStringExtra("error");
		if (registrationId != null) {
			backoff = DEFAULT_BACKOFF_MS;
			KKPGCMRegistrar.setRegistrationId(context, registrationId);
			onRegistered(context, registrationId);
		} else if (intent.getStringExtra("unregistered") != null) {
			backoff = DEFAULT_BACKOFF_MS;
			String old = KKPGCMRegistrar.getRegistrationId(context);
			// The id is cleared to "" rather than removed, matching the default of
			// getRegistrationId.
			KKPGCMRegistrar.setRegistrationId(context, "");
			// The old id is read before clearing. It is "" when none was stored.
			onUnregistered(context, old);
		} else if ("SERVICE_NOT_AVAILABLE".equals(error) && onRecoverableError(context, error)) {
			Intent retry = new Intent(ACTION_RETRY);
			retry.setClass(context, getClass());
			retry.putExtra(EXTRA_REQUEST, KKPGCMRegistrar.lastRequest);
			// Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent. A new retry
			// overwrites its extra, and am.set replaces any alarm already waiting for it.
			PendingIntent pi = PendingIntent.getService(context, 0, retry, PendingIntent.FLAG_UPDATE_CURRENT);
			AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
			// Elapsed realtime ignores wall-clock changes and counts time asleep. The WAKEUP type
			// wakes the device when the alarm is due.
			am.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + backoff, pi);
			// Delays run 3000, 6000, 12000 … ms. Doubling stops once backoff reaches 3,600,000, so
			// the longest delay is 3000·2^11 = 6,144,000 ms.
			if (backoff < MAX_BACKOFF_MS)
				backoff *= 2;
		} else {
			onError(context, error);
		}
	}

	/**
	 * Keeps the device awake and starts KKPGCMIntentService with the intent.
	 */
	public static void runIntentInService(Context context, Intent intent) {
		// The same class lock as the release in onHandleIntent, so creating, acquiring and
		// releasing never interleave.
		synchronized (KKPGCMBaseIntentService.class) {
			if (wakeLock == null) {
				PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
				// A partial lock keeps the CPU running; the screen may still turn off.
				wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "GCM_LIB");
			}
			wakeLock.acquire();
		}
		// The broadcast intent is redirected to the service with its action and extras unchanged.
		intent.setClassName(context, KKPGCMIntentService.class.getName());
		context.startService(intent);
	}
}
