package com.jalvedex.game.utils;

import android.os.Handler;
import android.os.Looper;

/**
 * A Handler on the main looper that runs work at once when it is already on that thread.
 */
public class EnhancedHandler extends Handler {
	public EnhancedHandler() {
		super(Looper.getMainLooper());
	}

	public void runInHandlerThread(Runnable runnable) {
		// On the main thread the runnable runs before this returns; elsewhere it runs later, in
		// post order.
		if (Looper.myLooper() == getLooper())
			runnable.run();
		else
			post(runnable);
	}
}
