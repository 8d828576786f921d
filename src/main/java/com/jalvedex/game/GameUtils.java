package com.jalvedex.game;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.net.MalformedURLException;
import java.net.URL;

public class GameUtils {
	/**
	 * Whether the device has a connected network now.
	 */
	public static boolean isNetworkAvailable(Context ctx) {
		ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
		// getActiveNetworkInfo gives null when no network is active, so that check must come
		// first.
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/**
	 * The address spec resolved against base (an absolute spec stands as it is).
	 */
	public static URL url(String spec, URL base) throws MalformedURLException {
		return new URL(base, spec);
	}
}
