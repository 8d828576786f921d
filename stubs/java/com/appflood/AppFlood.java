/*
 * Stand-in for the AppFlood ad SDK, which is not part of this project: initialize keeps what it was
 * given; no ads are fetched or shown.
 */
package com.appflood;

import android.content.Context;

public class AppFlood {
	public static Context context;
	public static String appKey;
	public static String secretKey;
	public static int adType;

	public static void initialize(Context ctx, String key, String secret, int type) {
		context = ctx;
		appKey = key;
		secretKey = secret;
		adType = type;
	}
}
