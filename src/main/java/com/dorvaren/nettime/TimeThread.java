package com.dorvaren.nettime;

import com.jalvedex.base.EngineConfig;
import com.jalvedex.utils.LogUtils;

import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Asks the time server for the time and hands it to NetworkTime.callbackFunc as
 * "yyyy-MM-dd HH:mm:ss" in the device's time zone. The time server is the URL set as
 * "time_server" in game.config; the time is the Date header of its answer to a HEAD request.
 * When the server cannot be reached, the script is not called.
 */
public class TimeThread implements Runnable {
	public void run() {
		try {
			URL url = new URL(String.valueOf(EngineConfig.CONFIG.get("time_server")));
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			long date;
			try {
				conn.setRequestMethod("HEAD");
				// Throws when the server cannot be reached; getDate alone would give 0 then.
				conn.getResponseCode();
				// getDate is the Date header in milliseconds since the epoch. HTTP dates only go
				// down to the second, so the milliseconds are always 000.
				date = conn.getDate();
			} finally {
				conn.disconnect();
			}
			// No time zone is set, so the format uses the device's default zone. A header time of
			// 12:00:00 GMT comes out as 14:00:00 on a device at UTC+2.
			SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			NetworkTime.getInstance().callbackFunc(format.format(new Date(date)));
		} catch (Exception e) {
			// A missing "time_server" becomes the string "null". new URL rejects it, and the
			// failure lands here like an unreachable server.
			LogUtils.w(e, "Failed to get the network time");
		}
	}
}
