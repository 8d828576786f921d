package com.jalvedex.game;

/**
 * The script function and param of a local notification, called back when the app is opened from
 * the notification.
 */
public class NotificationCallback {
	public final ObjNative func;
	public final Object param;

	/**
	 * Package-private, so only code in com.jalvedex.game makes these.
	 */
	NotificationCallback(ObjNative func, Object param) {
		this.func = func;
		this.param = param;
	}
}
