/*
 * Before each test, setUp starts the engine in Amazon mode and accepts one channel connection on a
 * free port. Every frame the billing sends is decoded with LangUtils.loads and queued. The tests
 * set what the store sells through PurchasingManager.sell, drive purchases, and check the rows in
 * PPYPurchaseDatabase and the decrypted requests. tearDown clears the store, the Amazon flag and
 * the engine, and closes the socket, which ends the reader thread.
 */
package com.jalvedex.billing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Looper;

import com.amazon.inapp.purchasing.Item;
import com.amazon.inapp.purchasing.PurchasingManager;
import com.jalvedex.amazon.AmazonIAPData;
import com.jalvedex.base.EngineConfig;
import com.jalvedex.base.EngineManager;
import com.jalvedex.utils.IOUtils;
import com.jalvedex.utils.LangUtils;

import java.io.DataInputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Vector;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

/**
 * Amazon purchases through PPYBilling15 and the store stand-in. Verification requests go with
 * "iab_potp" over the message channel to a server the test starts on 127.0.0.1; that way has no
 * answer, so a test gives the verification's result to the IABDelegate (onIABFinished) itself.
 */
@RunWith(RobolectricTestRunner.class)
public class AmazonBillingTest {
	private static final Item GOLD = new Item("gold", Item.ItemType.CONSUMABLE, "Gold", "0.99", "100 gold");
	private static final Item VIP = new Item("vip", Item.ItemType.SUBSCRIPTION, "VIP", "4.99", "a month");
	/**
	 * Filled by the socket thread and drained by the test with timed polls, so the queue hands
	 * frames between the two threads.
	 */
	private final LinkedBlockingQueue<Vector<?>> frames = new LinkedBlockingQueue<Vector<?>>();
	private ServerSocket server;
	private Activity activity;
	private PPYBilling15 billing = new PPYBilling15();

	@Before
	public void setUp() throws Exception {
		EngineManager.initialize(RuntimeEnvironment.getApplication());
		EngineConfig.isAmazon = true;
		server = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
		// These keys point the message channel at the socket opened above.
		EngineConfig.CONFIG.put("iab_potp", 1);
		EngineConfig.CONFIG.put("channel_host", "127.0.0.1");
		EngineConfig.CONFIG.put("channel_port", server.getLocalPort());
		new Thread(() -> {
			try (Socket s = server.accept()) {
				DataInputStream in = new DataInputStream(s.getInputStream());
				while (true) {
					// Each frame is a 4-byte big-endian length followed by a value in LangUtils'
					// tagged format, decoded here to a Vector.
					byte[] frame = new byte[in.readInt()];
					in.readFully(frame);
					frames.add((Vector<?>) LangUtils.loads(frame));
				}
			} catch (Exception e) {
				// closed
			}
		}).start();
		activity = Robolectric.buildActivity(Activity.class).setup().get();
	}

	@After
	public void tearDown() throws Exception {
		// With no arguments, the store sells nothing again, so a later test starts empty.
		PurchasingManager.sell();
		EngineConfig.isAmazon = false;
		EngineManager.destroy();
		server.close();
	}

	@Test
	public void purchaseIsStoredSentAndDeletedWhenVerified() throws Exception {
		billing.initPurchaseDB(7);
		billing.purchase(activity, null, "gold", "p");
		settle();
		PPYPurchaseDatabase db = new PPYPurchaseDatabase(7);
		// While nothing is for sale, the purchase stores no row.
		assertEquals(0, db.getAmazonFromDB().length);

		PurchasingManager.sell(GOLD);
		billing.purchase(activity, null, "gold", "p");
		settle();
		AmazonIAPData[] stored = db.getAmazonFromDB();
		assertEquals(1, stored.length);
		assertEquals(Item.ItemType.CONSUMABLE, stored[0].getItemType());
		assertNotNull(stored[0].getAmz_userID());
		// The first request sent is this one: the unpaid purchase sent nothing.
		JSONObject sent = sent();
		assertEquals(stored[0].getRequestID(), sent.getString("requestid"));
		assertEquals(7, sent.getInt("userid"));
		assertEquals("gold", sent.getString("sku"));
		assertEquals(stored[0].getToken(), sent.getString("token"));
		assertEquals(stored[0].getAmz_userID(), sent.getString("amz_userid"));

		billing.onIABFinished(false, stored[0].getRequestID(), null);
		// A failed verification keeps the row for a later retry; only a successful one deletes it.
		assertEquals(1, db.getAmazonFromDB().length);
		billing.onIABFinished(true, stored[0].getRequestID(), "");
		assertEquals(0, db.getAmazonFromDB().length);
	}

	@Test
	public void initPurchaseDBSendsTheUsersStoredPurchasesAgain() throws Exception {
		PPYPurchaseDatabase db = new PPYPurchaseDatabase(7);
		db.insertPurchase(purchase("r1", 7));
		db.insertPurchase(purchase("r2", 7));
		// Rows belong to a user id, so user 8's row is not sent when user 7's purchases are sent
		// again.
		new PPYPurchaseDatabase(8).insertPurchase(purchase("r3", 8));

		billing.initPurchaseDB(7);
		assertEquals("r1", sent().getString("requestid"));
		JSONObject second = sent();
		assertEquals("r2", second.getString("requestid"));
		assertEquals("SUBSCRIPTION", second.getString("itemType"));
		// Only the two rows of user 7 are sent, in order r1 then r2.
		assertNull(frames.poll(300, TimeUnit.MILLISECONDS));

		billing.onIABFinished(true, "r2", "");
		AmazonIAPData[] left = db.getAmazonFromDB();
		assertEquals(1, left.length);
		assertEquals("r1", left[0].getRequestID());
		assertEquals("tok-r1", left[0].getToken());
		// Verifying r2 deletes that row alone; r1 keeps its token, and user 8's row is untouched.
		assertEquals(1, new PPYPurchaseDatabase(8).getAmazonFromDB().length);
	}

	@Test
	public void purchaseUpdatesWithMoreAskForTheNextOffset() throws Exception {
		PurchasingManager.sell(GOLD, VIP);
		billing.initPurchaseDB(7);
		// Each purchase registers an observer, which gets the purchases so far, two a page.
		for (String sku : new String[] {"vip", "gold", "vip", "gold"}) {
			billing.purchase(activity, null, sku, "p");
			settle();
		}
		int updates = 0, asked = 0;
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Amazon-IAP")) {
			updates += item.msg.startsWith("onPurchaseUpdatesRecived") ? 1 : 0;
			asked += item.msg.equals("Initiating Another Purchase Updates with offset: 2") ? 1 : 0;
		}
		// The last registration found 3 purchases: a page that says there is more, then the rest.
		assertEquals(1, asked);
		// The first three registrations give one update each and the last gives two, so 1+1+1+2 =
		// 5, and only the last asks for offset 2.
		assertEquals(5, updates);
	}

	/**
	 * Builds a subscription row for the given user, whose token is "tok-" followed by the request
	 * id.
	 */
	private static AmazonIAPData purchase(String requestId, int uid) {
		AmazonIAPData data = new AmazonIAPData();
		data.setRequestID(requestId);
		data.setUserID(uid);
		data.setToken("tok-" + requestId);
		data.setSKU("vip");
		data.setItemType(Item.ItemType.SUBSCRIPTION);
		return data;
	}

	/** The purchase that the next request on the channel sends for verification. */
	private JSONObject sent() throws Exception {
		Vector<?> frame = frames.poll(5, TimeUnit.SECONDS);
		// Element 3 of a frame is the request's name, and element 4 is its payload.
		assertEquals("amazonIapValidate", LangUtils.utf8_decode(frame.get(3)));
		// The payload is URL-encoded Base64, which decrypt opens with game.config's key.
		return new JSONObject(IOUtils.decrypt(Uri.decode(LangUtils.utf8_decode(frame.get(4)))));
	}

	/** Runs the stand-in's answers and the billing's tasks until neither has work left. */
	private static void settle() throws Exception {
		do {
			ShadowLooper.idleMainLooper();
			// SERIAL_EXECUTOR runs its tasks one at a time in order, so the latch is released only
			// after every task queued before it has finished.
			CountDownLatch done = new CountDownLatch(1);
			AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
			assertTrue(done.await(5, TimeUnit.SECONDS));
		} while (!shadowOf(Looper.getMainLooper()).isIdle());
	}
}
