/*
 * Exercises in-app billing from script to store and back. Script lines call billing built-ins that
 * go through the billing object held by PPYBillingManager to a PlayBillingService installed fresh
 * for each test. The transactionFinished and transactionFailed handlers at the top of SCRIPT keep
 * their arguments, and result polls them through getJNIData. Work on other threads posts to the
 * main looper, so each check first runs that looper until the pc holds the expected value. A
 * purchase screen is answered by handing the activity the intent saved in the store's pending
 * intent, with the request code of the last intent-sender request.
 */
package com.jalvedex.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.jalvedex.base.EngineConfig;
import com.jalvedex.base.EngineManager;
import com.jalvedex.base.PPYIABInterfaceBase;
import com.jalvedex.billing.PPYBilling;
import com.jalvedex.billing.PPYBilling15;
import com.jalvedex.billing.PPYBillingManager;
import com.jalvedex.stubs.PlayBillingService;
import com.jalvedex.utils.IOUtils;
import com.jalvedex.utils.LangUtils;
import com.jalvedex.utils.LogUtils;

import java.io.DataInputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboIntentSender;
import org.robolectric.shadows.ShadowActivity.IntentSenderRequest;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class BillingTest extends EngineTestBase {
	// A line's result is read back by its line number (getJNIData): lines 1-5 keep what the
	// transaction callbacks got.
	private static final String SCRIPT = "transactionFinished: 28 $0\n" // 1 order id
			+ "transactionFinished: 28 $1\n" // 2 product
			+ "transactionFinished: 28 $3\n" // 3 payload
			+ "transactionFailed: 28 $0\n" // 4 error
			+ "transactionFailed: 28 $1\n" // 5 product
			+ "shop: 103\nsupported: 104\nbuy: 105 $0\nbuy2: 357 $0 $1\n"
			+ "user: 86\nnick: 359\nuid: 360\ninit: 481\n";

	private PlayBillingService store;
	private CanvasActivity activity;

	@Before
	public void setUp() throws Exception {
		// The billing object lives in a static field, and loginSetsSessionAndBillingOnce shows
		// that a second login keeps the one already there, so it is cleared here so that each test
		// builds its own against the new store.
		ReflectionHelpers.setStaticField(PPYBillingManager.class, "billing", null);
		store = PlayBillingService.install();
		EngineManager.initialize(RuntimeEnvironment.getApplication());
		// The activity is only built, not taken through its lifecycle; as the static instance it
		// is where purchase screens start, which shadowOf(activity) records.
		activity = CanvasActivity.instance = Robolectric.buildActivity(CanvasActivity.class).get();
	}

	@After
	public void tearDown() {
		// Cleared so the static field does not keep this test's activity for the next one.
		CanvasActivity.instance = null;
	}

	private static void login(int uid, String nick) throws Exception {
		// Builds the login answer as a JSON array: login(7, "Ann") sends [0, 7, "key7", 0, "Ann"],
		// after which the script reads uid 7 and nick Ann.
		EngineManager.loginSuccess(new JSONArray("[0, " + uid + ", \"key" + uid + "\", 0, \"" + nick + "\"]"));
	}

	/** Runs the main looper (billing work on other threads posts to it) until the condition holds. */
	private static void await(Callable<Boolean> done) throws Exception {
		// Polls at most 500 times with 10 ms sleeps, about 5 s, and never fails by itself; the
		// caller's assertion reports a timeout, and the final idle runs anything posted after the
		// last check.
		for (int i = 0; i < 500 && !done.call(); i++) {
			ShadowLooper.idleMainLooper();
			Thread.sleep(10);
		}
		ShadowLooper.idleMainLooper();
	}

	/** Waits until script line pc has the result expected, and gives that line's result. */
	private String result(final int pc, final String expected) throws Exception {
		// The value is read again after waiting, so on a timeout the caller's assertEquals shows
		// what the pc held instead.
		await(new Callable<Boolean>() {
			public Boolean call() {
				return expected.equals(engine.getJNIData(pc));
			}
		});
		return engine.getJNIData(pc);
	}

	private static boolean logged(String message) {
		// Looks only at messages logged under LogUtils.TAG, matching a substring.
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(LogUtils.TAG))
			if (item.msg.contains(message))
				return true;
		return false;
	}

	private List<String> owned() throws Exception {
		// Asks the store for owned in-app items with API version 3; a consumed purchase leaves
		// this list, so an empty list means everything bought was consumed.
		return store.getPurchases(3, activity.getPackageName(), "inapp", null).getStringArrayList("INAPP_PURCHASE_ITEM_LIST");
	}

	/** The purchase screen that the last purchase started: its intent carries the store's result. */
	private Intent screen() {
		// Unwraps the last intent-sender request to the intent saved in its pending intent; its
		// INAPP_PURCHASE_DATA extra is the purchase JSON with the order id, and the tests pass
		// that same intent back as the result data.
		IntentSenderRequest request = shadowOf(activity).getLastIntentSenderRequest();
		return shadowOf(((RoboIntentSender) request.intentSender).getPendingIntent()).getSavedIntent();
	}

	/** The purchase screen's result, given to the activity as Android does. */
	private void answer(int resultCode, Intent data) {
		// Reuses the request code of the last request so the activity routes the result to the
		// purchase that started it.
		activity.onActivityResult(shadowOf(activity).getLastIntentSenderRequest().requestCode, resultCode, data);
	}

	@Test
	public void unpaidStoreRefusesEveryPurchase() throws Exception {
		login(7, "Ann");
		engine(SCRIPT);
		ShadowLooper.idleMainLooper();
		assertEquals(0, call("shop"));
		assertEquals(0, call("supported"));
		call("buy", bytes("gem"));
		assertEquals("gem", result(5, "gem"));
		assertEquals("You are not allowed to make payments!", engine.getJNIData(4));
		call("buy2", bytes("coin"), bytes("p1"));
		assertEquals("coin", result(5, "coin"));
	}

	@Test
	public void soldPurchaseIsConsumedAndReachesTheScript() throws Exception {
		store.setSelling(true);
		login(7, "Ann");
		engine(SCRIPT);
		ShadowLooper.idleMainLooper();
		assertEquals(1, call("shop"));
		call("buy2", bytes("gem"), bytes("p1"));
		Intent screen = screen();
		// The saved intent itself is the OK result, so the order id the script gets can be
		// compared with the one in its purchase data.
		answer(Activity.RESULT_OK, screen);
		assertEquals("gem", result(2, "gem"));
		assertEquals("p1", engine.getJNIData(3));
		assertEquals(new JSONObject(screen.getStringExtra("INAPP_PURCHASE_DATA")).getString("orderId"), engine.getJNIData(1));
		assertTrue(owned().isEmpty());

		// the user leaves the purchase screen: the script hears the failure
		call("buy", bytes("coin"));
		answer(Activity.RESULT_CANCELED, null);
		assertEquals("User canceled.", result(4, "User canceled."));
	}

	@Test
	public void ownedPurchasesFoundAtSetupAreConsumed() throws Exception {
		store.setSelling(true);
		// Buying straight from the store before login leaves gem owned with payload "old"; once
		// the script engine is running, the script gets that purchase without any purchase screen,
		// and it is consumed.
		store.getBuyIntent(3, activity.getPackageName(), "gem", "inapp", "old");
		login(7, "Ann");
		engine(SCRIPT);
		assertEquals("gem", result(2, "gem"));
		assertEquals("old", engine.getJNIData(3));
		assertTrue(owned().isEmpty());
	}

	@Test
	public void purchaseRequestGoesToTheMessageChannel() throws Exception {
		final String[] heard = new String[1];
		PPYIABInterfaceBase.IABDelegate delegate = new PPYIABInterfaceBase.IABDelegate() {
			public void onIABFinished(boolean success, String id, String response) {
				heard[0] = success + " " + id + " " + response;
			}
		};
		// with "iab_potp": a frame on the message channel
		ServerSocket channel = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
		EngineConfig.CONFIG.put("channel_host", "127.0.0.1");
		EngineConfig.CONFIG.put("channel_port", channel.getLocalPort());
		EngineConfig.CONFIG.put("iab_potp", 1);
		// Sends a purchase request with id "r1"; only the frame on the channel is checked, not the
		// delegate.
		PPYIABInterfaceBase.getInstance().purchaseRequest("x%3D1", "r1", delegate);
		channel.setSoTimeout(5000);
		DataInputStream in = new DataInputStream(channel.accept().getInputStream());
		// Each frame is a 4-byte big-endian length followed by that many bytes, which
		// LangUtils.loads turns back into a Vector.
		byte[] frame = new byte[in.readInt()];
		in.readFully(frame);
		Vector<?> sent = (Vector<?>) LangUtils.loads(frame);
		// The frame carries 173, 100, -1, the verify command and the request string unchanged; the
		// last two are compared as text.
		assertEquals(Arrays.asList(173, 100, -1, "google_iab_verify", "x%3D1"), Arrays.asList(sent.get(0), sent.get(1),
				sent.get(2), text(sent.get(3)), text(sent.get(4))));
		channel.close();
	}

	@Test
	public void serverAnswerConsumesOrFailsHeldPurchase() throws Exception {
		store.setSelling(true);
		login(7, "Ann");
		engine(SCRIPT);
		ShadowLooper.idleMainLooper();
		call("buy2", bytes("gem"), bytes("p1"));
		// the store is gone when the purchase is consumed, so billing holds the purchase
		store.setSelling(false);
		answer(Activity.RESULT_OK, screen());
		// The failed consume shows only in the log, so the test waits for that message before the
		// store sells again.
		await(new Callable<Boolean>() {
			public Boolean call() {
				return logged("Error while consuming");
			}
		});
		store.setSelling(true);
		String order = new JSONObject(screen().getStringExtra("INAPP_PURCHASE_DATA")).getString("orderId");
		PPYBilling15 billing = PPYBillingManager.getBilling();
		// A server answer with status -1 for the held order fails it: the script gets the answer's
		// error and the product, and the purchase stays owned.
		billing.onIABFinished(true, "r1", IOUtils.encrypt("{\"status\": -1, \"orderId\": \"" + order + "\", \"error\": \"refused\"}"));
		assertEquals("refused", result(4, "refused"));
		assertEquals("gem", engine.getJNIData(5));
		assertEquals(1, owned().size());
		// Status 0 for the same order consumes it and finishes the transaction with the payload
		// p1.
		billing.onIABFinished(true, "r2", IOUtils.encrypt("{\"status\": 0, \"orderId\": \"" + order + "\"}"));
		assertEquals("p1", result(3, "p1"));
		assertTrue(owned().isEmpty());
	}

	@Test
	public void loginSetsSessionAndBillingOnce() throws Exception {
		// The engine starts before login, so the login alone sets the session the script reads;
		// user gives a Vector whose first item is the uid as text.
		engine(SCRIPT);
		login(7, "Ann");
		assertEquals("7", text(((Vector<?>) call("user")).get(0)));
		assertEquals("Ann", text(call("nick")));
		assertEquals(7, call("uid"));
		PPYBilling15 billing = PPYBillingManager.getBilling();
		assertTrue(billing instanceof PPYBilling);
		login(8, "Bob");
		assertEquals(8, call("uid"));
		// A second login changes the uid but keeps the billing object made by the first.
		assertSame(billing, PPYBillingManager.getBilling());
	}

	@Test
	public void purchaseWithoutLoginBuysNothing() throws Exception {
		// Without login the store still reports support after init, but buy2 only logs the missing
		// purchase id or login and starts no purchase screen, so nothing becomes owned.
		store.setSelling(true);
		engine(SCRIPT);
		call("init");
		ShadowLooper.idleMainLooper();
		assertEquals(1, call("supported"));
		call("buy2", bytes("gem"), bytes("p1"));
		assertTrue(logged("can't find purchase id or not logined."));
		assertNull(shadowOf(activity).getLastIntentSenderRequest());
		assertTrue(owned().isEmpty());
	}
}
