/*
 * Tests push registration and messages under Robolectric. A local HTTP server records each request
 * below /gcm/ as its path and form body, and answers with the status in answer. The tests
 * broadcast intents as Google services would and run the intent service synchronously. They then
 * check the stored registration id, the server flag, the server requests, the notifications, and
 * the retry alarms.
 */
package com.google.android.gcm;

import static com.google.android.gcm.KKPGCMRegistrar.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.SystemClock;

import com.jalvedex.base.EngineConfig;
import com.jalvedex.base.EngineManager;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class GCMTest {
	private Application app;
	private HttpServer server;
	/**
	 * A Vector, because the server thread adds entries while the test thread reads them.
	 */
	private final List<String> requests = new Vector<String>();
	/**
	 * Volatile, because the server's handler thread reads it.
	 */
	private volatile int answer = 200;

	@Before
	public void startPushServer() throws Exception {
		app = RuntimeEnvironment.getApplication();
		EngineManager.initialize(app);
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/gcm/", ex -> {
			requests.add(ex.getRequestURI().getPath() + " " + new String(ex.getRequestBody().readAllBytes(), "UTF-8"));
			// A length of -1 sends the status with no body.
			ex.sendResponseHeaders(answer, -1);
			ex.close();
		});
		server.start();
		// Register and unregister requests are sent to this base URL with their action appended,
		// giving /gcm/register and /gcm/unregister.
		EngineConfig.CONFIG.put("push_server", "http://127.0.0.1:" + server.getAddress().getPort() + "/gcm/");
	}

	@After
	public void stop() throws Exception {
		if (GameGCMManager.mRegisterTask != null)
			registeredOnServer(); // a registration's server request ends in its own test
		server.stop(0);
		EngineManager.destroy();
	}

	/** Sends the intent as Google services would, and runs the service on what the receiver started. */
	private void deliver(Intent intent) {
		app.sendBroadcast(intent.addCategory(app.getPackageName()));
		ShadowLooper.idleMainLooper();
		Intent started = shadowOf(app).getNextStartedService();
		assertEquals(KKPGCMIntentService.class.getName(), started.getComponent().getClassName());
		// The receiver takes the wake lock before starting the service, and handling the intent
		// releases it.
		assertTrue(KKPGCMBaseIntentService.wakeLock.isHeld());
		handle(started);
		assertFalse(KKPGCMBaseIntentService.wakeLock.isHeld());
	}

	private static void handle(Intent intent) {
		// onHandleIntent is called directly on the test thread, so the work is finished when this
		// returns.
		Robolectric.setupService(KKPGCMIntentService.class).onHandleIntent(intent);
	}

	private static Intent registration(String extra, String value) {
		return new Intent(ACTION_REGISTRATION).putExtra(extra, value);
	}

	private static Intent message(String extra, String value, String extra2, String value2) {
		return new Intent(ACTION_RECEIVE).putExtra(extra, value).putExtra(extra2, value2);
	}

	private void assertRequest(String action) {
		// Each request to Google services shows up as the next service the app started.
		Intent request = shadowOf(app).getNextStartedService();
		assertEquals(action, request.getAction());
		assertEquals("com.google.android.gsf", request.getPackage());
		if (action.equals(ACTION_REGISTER))
			assertEquals(GameGCMManager.SENDER_ID, request.getStringExtra("sender"));
	}

	private void registeredOnServer() throws Exception {
		// Waits for the server-registration task, then idles the main looper so that its
		// completion work on the main thread runs too.
		GameGCMManager.mRegisterTask.get(20, TimeUnit.SECONDS);
		ShadowLooper.idleMainLooper();
	}

	@Test
	public void initializeRegistersAndTheAnswerReachesThePushServer() throws Exception {
		GameGCMManager.initialize(app); // no Google services: swallowed
		assertNull(shadowOf(app).getNextStartedService());
		PackageInfo gsf = new PackageInfo();
		gsf.packageName = "com.google.android.gsf";
		// Once the services package is installed, initialize can send its register request.
		shadowOf(app.getPackageManager()).installPackage(gsf);
		GameGCMManager.initialize(app);
		assertRequest(ACTION_REGISTER);
		// The uid is set before the registration id arrives, so that the server request carries
		// uid=7.
		EngineManager.getGameSession().setUID(7);
		deliver(registration("registration_id", "reg-1"));
		assertEquals("reg-1", getRegistrationId(app));
		registeredOnServer();
		assertEquals("[/gcm/register regId=reg-1&uid=7]", requests.toString());
	}

	private void registerOnServer() throws Exception {
		GameGCMManager.tryToRegisterOnServer(app);
		registeredOnServer();
	}

	@Test
	public void serverRegistrationPostsIdAndUserAndUnregistersWhenRefused() throws Exception {
		EngineManager.getGameSession().setUID(7);
		setRegistrationId(app, "reg 1");
		registerOnServer();
		// The body is form-encoded, so the space in "reg 1" is sent as "+".
		assertEquals("[/gcm/register regId=reg+1&uid=7]", requests.toString());
		assertTrue(isRegisteredOnServer(app));
		assertNull(shadowOf(app).getNextStartedService());
		// With status 500, registration is tried three times in all, and the device registration
		// is then dropped with an unregister request.
		answer = 500;
		requests.clear();
		registerOnServer();
		assertEquals(3, requests.size());
		assertRequest(ACTION_UNREGISTER);
	}

	@Test
	public void unregistrationTellsTheServerOnlyWhenRegisteredThere() {
		setRegistrationId(app, "reg-1");
		// The unregistered result clears the stored id. The server is not told, because the server
		// flag is not set.
		deliver(registration("unregistered", app.getPackageName()));
		assertEquals("", getRegistrationId(app));
		assertTrue(requests.isEmpty());
		setRegistrationId(app, "reg-2");
		setRegisteredOnServer(app, true);
		// With the flag set, the server gets the id and the flag is cleared.
		deliver(registration("unregistered", app.getPackageName()));
		assertEquals("[/gcm/unregister regId=reg-2]", requests.toString());
		assertFalse(isRegisteredOnServer(app));
	}

	@Test
	public void messageShowsOneNotificationPerMessageOfThisGameOnly() {
		// The payload is a JSON array of [title, text] pairs.
		String payload = "[[\"Title 1\",\"Text 1\"],[\"Title 2\",\"Text 2\"]]";
		deliver(message("collapse_key", "dorvaren_game_notify1", "payload", payload));
		deliver(message("collapse_key", "dorvaren_game_notify2", "payload", payload));
		// A deleted-messages notice shows no notification.
		deliver(message("message_type", "deleted_messages", "total_deleted", "3"));
		List<Notification> shown = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
				.getAllNotifications();
		assertEquals(2, shown.size());
		// The second notification carries the second pair's text, for the collapse key ending in
		// 2.
		assertEquals("Text 2", shown.get(1).extras.getString(Notification.EXTRA_TEXT));
	}

	@Test
	public void unavailableServiceSendsTheLastRequestAgainLaterOtherErrorsDoNot() {
		AlarmManager am = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
		deliver(registration("registration_id", "reg-1")); // starts the delays anew
		deliver(registration("error", "ACCOUNT_MISSING"));
		// Errors other than SERVICE_NOT_AVAILABLE schedule no retry.
		assertNull(shadowOf(am).getNextScheduledAlarm());
		// Makes unregister the last request, which the retries below should repeat.
		unregister(app);
		assertRequest(ACTION_UNREGISTER);
		deliver(registration("error", "SERVICE_NOT_AVAILABLE"));
		// The first retry is set 3000 ms ahead. getNextScheduledAlarm also takes it off the
		// shadow's list.
		assertEquals(3000, shadowOf(am).getNextScheduledAlarm().triggerAtTime - SystemClock.elapsedRealtime());
		deliver(registration("error", "SERVICE_NOT_AVAILABLE"));
		// The second retry doubles the delay to 6000 ms; peek leaves the alarm in place for the
		// next line.
		assertEquals(6000, shadowOf(am).peekNextScheduledAlarm().triggerAtTime - SystemClock.elapsedRealtime());
		// Running the alarm's saved intent through the service sends the last request again, which
		// here is the unregister.
		handle(shadowOf(shadowOf(am).getNextScheduledAlarm().operation).getSavedIntent());
		assertRequest(ACTION_UNREGISTER);
		// After a new register request, a retry resends the register instead.
		register(app, GameGCMManager.SENDER_ID);
		assertRequest(ACTION_REGISTER);
		deliver(registration("error", "SERVICE_NOT_AVAILABLE"));
		handle(shadowOf(shadowOf(am).getNextScheduledAlarm().operation).getSavedIntent());
		assertRequest(ACTION_REGISTER);
	}
}
