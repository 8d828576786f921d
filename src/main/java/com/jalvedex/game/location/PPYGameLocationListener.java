package com.jalvedex.game.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import com.jalvedex.base.EngineManager;
import com.jalvedex.utils.LogUtils;

import java.util.Vector;

/**
 * Takes location updates from the GPS and network providers while any monitor is registered and
 * gives each new best location to every registered monitor. A location is better than the last
 * best when it is over two minutes newer, or not over two minutes older and either more accurate,
 * or newer and as accurate.
 */
public class PPYGameLocationListener implements LocationListener {
	public static interface LocationMonitor {
		void onBestLocation(Location location);

		void resumeMyLocation();
	}

	/**
	 * In milliseconds, as Location.getTime is.
	 */
	private static final long TWO_MINUTES = 2 * 60 * 1000;
	private static final PPYGameLocationListener instance = new PPYGameLocationListener();
	private Vector<LocationMonitor> monitors = new Vector<LocationMonitor>();
	private Location best;

	public static PPYGameLocationListener getInstance() {
		return instance;
	}

	public synchronized void register(LocationMonitor monitor) {
		if (monitors.contains(monitor))
			return;
		monitors.add(monitor);
		// Updates are requested only when the first monitor arrives; later monitors share them.
		if (monitors.size() == 1) {
			LocationManager lm = locationManager();
			String[] providers = { LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER };
			for (String provider : providers) {
				// Each provider is tried on its own, so when one throws (missing, or no
				// permission) the other still runs.
				try {
					// At most one update per 1000 ms, at any distance moved, delivered on the main
					// thread.
					lm.requestLocationUpdates(provider, 1000, 0, this, Looper.getMainLooper());
				} catch (Exception e) {
					LogUtils.w(e, "No location updates from %s", provider);
				}
			}
		}
	}

	/** A monitor that is not registered is ignored. */
	public synchronized void unregister(LocationMonitor monitor) {
		if (monitors.remove(monitor) && monitors.isEmpty()) {
			locationManager().removeUpdates(this);
			// Dropped so the first fix after the next register becomes best at once.
			best = null;
		}
	}

	private LocationManager locationManager() {
		return (LocationManager) EngineManager.getApplicationContext()
				.getSystemService(Context.LOCATION_SERVICE);
	}

	@Override
	public void onLocationChanged(Location location) {
		LocationMonitor[] targets;
		synchronized (this) {
			if (best != null && !isBetter(location))
				return;
			best = location;
			// Monitors are copied inside the lock and called outside it, so a monitor may register
			// or unregister from its callback.
			targets = monitors.toArray(new LocationMonitor[0]);
		}
		for (LocationMonitor m : targets)
			m.onBestLocation(location);
	}

	private boolean isBetter(Location l) {
		long newer = l.getTime() - best.getTime();
		float lessAccurate = l.getAccuracy() - best.getAccuracy();
		// e.g. a fix 3 minutes newer always wins; one 1 minute older wins only with a smaller
		// accuracy radius.
		return newer > TWO_MINUTES || newer >= -TWO_MINUTES
				&& (lessAccurate < 0 || newer > 0 && lessAccurate == 0);
	}

	@Override
	public void onProviderEnabled(String provider) {
	}

	@Override
	public void onProviderDisabled(String provider) {
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}
}
