package com.google.android.gcm;

import android.content.Context;

import com.jalvedex.base.EngineConfig;
import com.jalvedex.utils.LogUtils;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Registers the GCM registration id on the game's push server, whose base URL is the setting
 * "push_server" of game.config: register POSTs "regId" and "uid" to push_server + "register",
 * unregister POSTs "regId" to push_server + "unregister" (form-encoded; an answer of 200 is
 * success). Each is tried up to 3 times, 1 s and then 2 s apart. Whether the id is registered
 * there is kept as KKPGCMRegistrar.isRegisteredOnServer.
 */
public class KKPServerUtilities {
	private static final int MAX_ATTEMPTS = 3;
	private static final long BACKOFF_MS = 1000;

	public static boolean register(Context context, String regId, String uid) {
		// Both values are URL-encoded, so an "&" or "=" inside them cannot split the form fields.
		if (!post("register", "regId=" + encode(regId) + "&uid=" + encode(uid)))
			return false;
		// The flag is set only after a 200 answer.
		KKPGCMRegistrar.setRegisteredOnServer(context, true);
		return true;
	}

	public static void unregister(Context context, String regId) {
		// When every attempt fails, the flag stays as it was.
		if (post("unregister", "regId=" + encode(regId)))
			KKPGCMRegistrar.setRegisteredOnServer(context, false);
	}

	private static boolean post(String action, String body) {
		long backoff = BACKOFF_MS;
		// Three attempts, sleeping 1000 ms and then 2000 ms between them. The waiting adds up to
		// at most 3 s plus request time.
		for (int i = 1; i <= MAX_ATTEMPTS; i++) {
			try {
				// "push_server" is read on every attempt. When it is missing, the URL starts with
				// "null" and throws MalformedURLException, an IOException, which is logged and
				// retried.
				URL url = new URL(EngineConfig.CONFIG.get("push_server") + action);
				HttpURLConnection conn = (HttpURLConnection) url.openConnection();
				try {
					conn.setDoOutput(true);
					conn.setRequestMethod("POST");
					conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
					OutputStream out = conn.getOutputStream();
					out.write(body.getBytes("UTF-8"));
					// The body is written and closed before getResponseCode, which sends the
					// request and waits for the answer.
					out.close();
					int status = conn.getResponseCode();
					if (status == HttpURLConnection.HTTP_OK)
						return true;
					LogUtils.w("Push server %s answered %d (try %d)", action, status, i);
				} finally {
					conn.disconnect();
				}
			} catch (IOException e) {
				LogUtils.w(e, "Push server %s failed (try %d)", action, i);
			}
			if (i < MAX_ATTEMPTS) {
				try {
					Thread.sleep(backoff);
				} catch (InterruptedException e) {
					// An interrupt gives up at once, without the remaining attempts.
					return false;
				}
				backoff *= 2;
			}
		}
		return false;
	}

	private static String encode(String s) {
		try {
			return URLEncoder.encode(s, "UTF-8");
		} catch (IOException e) {
			// UnsupportedEncodingException is an IOException. Java always supports UTF-8, so this
			// returns s unencoded only in principle.
			return s;
		}
	}
}
