/*
 * Checks that a script function registered through built-in 211 receives sensor readings and
 * locations, and that it stops getting them once unregistered. Registration ids below 10 give
 * integer values and ids from 10 up give floating-point values. The function's lines keep some of
 * its arguments in the engine's JNI data slots, and got reads them back. A last test calls the
 * shared PPYGameLocationListener directly and checks which locations it passes to a monitor.
 */
package com.jalvedex.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;

import com.jalvedex.game.location.PPYGameLocationListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

@RunWith(RobolectricTestRunner.class)
public class SensorLocationTest extends EngineTestBase {
	// lines 3 to 5 keep the function's first three arguments, line 6 its fifth
	private static final String SCRIPT = "reg: 211 $0 @on\nunreg: 211 $0\non: 12 $0\non: 12 $1\non: 12 $2\non: 12 $4\n";

	/**
	 * Joins the registration id and the first two values that the on function stored.
	 */
	private String got() {
		return engine.getJNIData(3) + " " + engine.getJNIData(4) + " " + engine.getJNIData(5);
	}

	private static Location at(double lat, double lon, long time, float accuracy) {
		Location l = new Location(LocationManager.GPS_PROVIDER);
		l.setLatitude(lat);
		l.setLongitude(lon);
		l.setTime(time);
		l.setAccuracy(accuracy);
		return l;
	}

	@Test
	public void sensorEventsReachTheFunctionUntilUnregistered() throws Exception {
		engine(SCRIPT);
		SensorManager sm = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
		ShadowSensorManager ssm = shadowOf(sm);
		for (int type = 1; type <= 8; type++)
			ssm.addSensor(ShadowSensor.newInstance(type));
		// id % 10 maps ids 11 to 18 onto the same sensor types as 1 to 8; 9 and 10 are skipped
		// because no sensor of type 9 or 0 was added.
		for (int id = 1; id <= 18; id++) {
			if (id == 9 || id == 10)
				continue;
			Sensor s = sm.getDefaultSensor(id % 10);
			call("reg", id);
			ssm.sendSensorEventToListeners(SensorEventBuilder.newBuilder(s, new float[] { 1.5f, -2f, 0 }).build(), s);
			// Ids below 10 get values times 1000 as integers (1.5 becomes 1500), and ids from 11
			// up get the floats unchanged.
			assertEquals(id + (id < 10 ? " 1500 -2000" : " 1.5 -2.0"), got());
			call("unreg", id);
			ssm.sendSensorEventToListeners(SensorEventBuilder.newBuilder(s, new float[] { 9f, 9f, 9f }).build(), s);
			// The event with 9s arrives after unregistering, so the stored values must still be
			// the earlier ones.
			assertEquals(id + (id < 10 ? " 1500 -2000" : " 1.5 -2.0"), got());
		}
		// Every registration in the loop was undone, so no listener may remain on the sensor
		// manager.
		assertTrue(ssm.getListeners().isEmpty());

		// dropping 11 keeps 1, which watches the same sensor
		Sensor s = sm.getDefaultSensor(1);
		call("reg", 1);
		call("reg", 11);
		call("unreg", 11);
		ssm.sendSensorEventToListeners(SensorEventBuilder.newBuilder(s, new float[] { 3f, 4f, 5f }).build(), s);
		assertEquals("1 3000 4000", got());
		// cleanup must also drop the registration of 1 that is still active.
		engine.cleanup();
		assertTrue(ssm.getListeners().isEmpty());
	}

	@Test
	public void locationReachesTheFunctionUntilUnregistered() throws Exception {
		engine(SCRIPT);
		LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		long now = System.currentTimeMillis();
		call("reg", 0);
		shadowOf(lm).simulateLocation(at(37.25, -122.5, now, 10));
		// The simulated location reaches the listener only once the main looper runs its queued
		// work.
		ShadowLooper.idleMainLooper();
		// whole degrees and a non-negative fraction: -123 + 0.5
		assertEquals("0 37 -123 5000", got() + " " + engine.getJNIData(6));
		call("unreg", 0);
		assertTrue(shadowOf(lm).getLocationUpdateListeners().isEmpty());

		// registered twice over, 10 still gets each location once and stops when unregistered
		for (int i = 0; i < 2; i++) {
			call("reg", 10);
			call("unreg", 10);
		}
		assertTrue(shadowOf(lm).getLocationUpdateListeners().isEmpty());
		call("reg", 10);
		shadowOf(lm).simulateLocation(at(1.5, 2.25, now, 10));
		ShadowLooper.idleMainLooper();
		// Id 10 receives the coordinates as unscaled doubles.
		assertEquals("10 1.5 2.25", got());
		call("unreg", 10);
		shadowOf(lm).simulateLocation(at(5, 5, now + 1, 10));
		ShadowLooper.idleMainLooper();
		// The location sent after unregistering is not delivered, so the previous values remain.
		assertEquals("10 1.5 2.25", got());
	}

	@Test
	public void onlyABetterLocationGoesToTheMonitors() throws Exception {
		engine(SCRIPT);
		final List<Location> seen = new ArrayList<Location>();
		PPYGameLocationListener.LocationMonitor m = new PPYGameLocationListener.LocationMonitor() {
			public void onBestLocation(Location location) {
				seen.add(location);
			}

			public void resumeMyLocation() {
			}
		};
		// The listener is a shared instance, and unregistering a monitor that was never registered
		// is accepted here.
		PPYGameLocationListener listener = PPYGameLocationListener.getInstance();
		listener.unregister(m);
		listener.register(m);
		long t = 10000000;
		Location first = at(1, 1, t, 50);
		Location moreAccurate = at(2, 2, t - 60000, 20);
		Location newerAsAccurate = at(3, 3, t - 30000, 20);
		Location muchNewer = at(4, 4, t + 200000, 500);
		// Expected trace: first is kept; the next one (1 s newer, less accurate) is dropped;
		// moreAccurate is kept though 60 s older; newerAsAccurate is kept; the same time and
		// accuracy is dropped; a fix 200 s older than the current one is dropped despite accuracy
		// 1; muchNewer is kept despite accuracy 500; a fix 100 s older than muchNewer is dropped.
		Location[] sent = { first, at(9, 9, t + 1000, 80), moreAccurate, newerAsAccurate,
				at(9, 9, t - 30000, 20), at(9, 9, t - 230000, 1), muchNewer, at(9, 9, t + 100000, 600) };
		for (Location l : sent)
			listener.onLocationChanged(l);
		listener.unregister(m);
		// Once the monitor is unregistered, even a newer and more accurate fix must not reach it.
		listener.onLocationChanged(at(9, 9, t + 900000, 1));
		assertEquals(Arrays.asList(first, moreAccurate, newerAsAccurate, muchNewer), seen);
	}
}
