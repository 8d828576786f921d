/*
 * getNetTime starts a TimeThread on a new background thread. callbackFunc UTF-8 encodes a date
 * string and posts it through EngineManager's handler to the engine's get_current_time_callback.
 */
package com.dorvaren.nettime;

import com.jalvedex.base.EngineManager;
import com.jalvedex.game.CanvasActivity;
import com.jalvedex.utils.LangUtils;

/**
 * 取得网络时间
 */
public class NetworkTime {

	private NetworkTime() {
	}

	public static NetworkTime getInstance() {
		return SingletonHolder._instance;
	}

	public void callbackFunc(String date) {
		final Object[] ob = { LangUtils.utf8_encode(date) };
		EngineManager.postDelayed(new Runnable() {
			public void run() {
				// The engine call is skipped when no canvas activity exists at run time, and the
				// post does nothing if EngineManager has no handler.
				if(CanvasActivity.instance != null) 
					CanvasActivity.instance.engine.call("get_current_time_callback", ob);
			}
		}, 0);
	}

	public void getNetTime() {
		TimeThread time = new TimeThread();
		Thread t = new Thread(time);
		t.start();

	}

	private static class SingletonHolder {
		private static final NetworkTime _instance = new NetworkTime();
	}
}
