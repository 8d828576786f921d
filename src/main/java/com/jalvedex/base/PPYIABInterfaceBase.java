package com.jalvedex.base;

/**
 * Sends a purchase to the game's server for verification; the delegate hears the server's answer.
 * PPYIABInterface is the one implementation.
 */
public abstract class PPYIABInterfaceBase {
	public static interface IABDelegate {
		/**
		 * success: whether the server answered; id: the request id given to purchaseRequest;
		 * response: the server's answer, encrypted (IOUtils.decrypt), or null on failure.
		 */
		void onIABFinished(boolean success, String id, String response);
	}

	private static PPYIABInterfaceBase instance;

	public PPYIABInterfaceBase() {}

	/**
	 * Synchronized, so concurrent first calls still make one instance.
	 */
	public static synchronized PPYIABInterfaceBase getInstance() {
		if (instance == null)
			instance = new PPYIABInterface();
		return instance;
	}

	public abstract void purchaseRequest(String param, String id, IABDelegate delegate);
}
