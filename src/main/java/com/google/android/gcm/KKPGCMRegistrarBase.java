package com.google.android.gcm;

import android.content.Context;
import android.content.pm.PackageManager.NameNotFoundException;
import android.os.Build;

/**
 * Checks that the device can use GCM: it needs Google services (the package com.google.android.gsf)
 * and API level 8 or later.
 */
public class KKPGCMRegistrarBase {
	static final String GSF_PACKAGE = "com.google.android.gsf";

	/**
	 * Throws UnsupportedOperationException when the device cannot use GCM.
	 */
	public static void checkDevice(Context context) {
		// FROYO is API level 8.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.FROYO)
			throw new UnsupportedOperationException("Device must be at least API level 8 (instead of "
					+ Build.VERSION.SDK_INT + ")");
		try {
			// Only the presence of the package is checked. getPackageInfo throws
			// NameNotFoundException when it is missing.
			context.getPackageManager().getPackageInfo(GSF_PACKAGE, 0);
		} catch (NameNotFoundException e) {
			throw new UnsupportedOperationException("Device does not have package " + GSF_PACKAGE);
		}
	}
}
