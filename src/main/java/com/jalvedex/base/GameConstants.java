package com.jalvedex.base;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;

/**
 * Game-wide helpers for the system UI.
 */
public class GameConstants {
	/**
	 * Shared by all calls of this process; the first notification gets 1.
	 */
	private static int lastNotificationId = 0;

	/**
	 * Shows a status-bar notification with the app's icon, title and text, which opens intent when
	 * touched and then goes away. Each call shows a notification of its own, tagged with the game's
	 * appId; defaults are Notification.DEFAULT_* flags (1 = the default sound).
	 */
	@SuppressWarnings("deprecation")
	public static void showStatusBarNotification(Context context, String title, String text, int appId,
			PendingIntent intent, int defaults) {
		Notification notification = new Notification.Builder(context)
				.setSmallIcon(context.getApplicationInfo().icon)
				.setTicker(title)
				.setContentTitle(title)
				.setContentText(text)
				.setContentIntent(intent)
				.setAutoCancel(true)
				.setDefaults(defaults)
				.build();
		NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		synchronized (GameConstants.class) {
			// The increment is inside the class lock, so concurrent calls get distinct ids. The
			// appId tag with a new id never replaces an earlier notification.
			nm.notify(String.valueOf(appId), ++lastNotificationId, notification);
		}
	}
}
