/*
 * Drives the engine's HTTP built-ins against a local HttpServer that records each request in seen
 * as method, URI and body, and answers with the current status and body. Each script function
 * starts a request with done as its callback, and done stores id, data and success into a Got
 * passed as the last argument. request() appends that Got, polls it with await, and checks that
 * the callback's id matches the one the call returned. Tests change status, body or BASE_URL
 * beforehand to steer the answer.
 */
package com.jalvedex.game;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.jalvedex.base.EngineConfig;
import com.jalvedex.base.EngineManager;
import com.jalvedex.base.PPYIABInterface;
import com.jalvedex.base.PPYIABInterfaceBase;
import com.jalvedex.utils.IOUtils;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.URL;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class HttpRequestTest extends EngineTestBase {
	/** What a request's function was called with (set by the script through built-in 369). */
	public static class Got {
		/**
		 * Stays null until done stores the values, so ok == null means the callback has not run.
		 */
		public Object id, ok, data;
	}

	/**
	 * done writes ok last, so by the time await sees ok, id and data are already in place.
	 */
	static final String SCRIPT = "get: 351 $0 @done nil 0 $1\n"
			+ "post: 351 $0 @done \"x=1&y=2\" 0 $1\n"
			+ "raw: 352 $0 @done $1\n"
			+ "cancel: 353 $0\n"
			+ "pay: 356 $0 @done $1\n"
			+ "query: 361 $0 $1 @done $2\n"
			+ "list: 438 @done $0\n"
			+ "unlock: 439 $0 @done $1\n"
			+ "done: 369 $3 \"id\" $0\n"
			+ "done: 369 $3 \"data\" $2\n"
			+ "done: 369 $3 \"ok\" $1\n";

	HttpServer server;
	final List<String> seen = new Vector<String>();
	/**
	 * volatile because the server's handler thread reads these while the test thread sets them
	 * between requests.
	 */
	volatile int status = 200;
	volatile String body = "{\"a\":[1,\"b\"]}";

	@Before
	public void setUp() throws Exception {
		engine(SCRIPT);
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", new HttpHandler() {
			public void handle(HttpExchange ex) throws java.io.IOException {
				// Reads the whole request body, which is empty for GETs, so their entries in seen
				// end with a space after the URI.
				byte[] in = IOUtils.dataFromStream(ex.getRequestBody());
				seen.add(ex.getRequestMethod() + " " + ex.getRequestURI() + " " + new String(in, "UTF-8"));
				byte[] out = body.getBytes("UTF-8");
				ex.sendResponseHeaders(status, out.length);
				OutputStream os = ex.getResponseBody();
				os.write(out);
				os.close();
			}
		});
		server.start();
		// Built-ins that take no URL, such as list, unlock and pay, send their requests to paths
		// under this base.
		EngineConfig.BASE_URL = new URL(url("/"));
	}

	@After
	public void tearDown() {
		server.stop(0);
	}

	String url(String path) {
		return "http://127.0.0.1:" + server.getAddress().getPort() + path;
	}

	/**
	 * Polls up to 500 times at 10 ms, about five seconds, idling the Robolectric main looper each
	 * time so that callbacks posted to it run; on timeout it returns quietly and leaves the
	 * asserts to fail.
	 */
	static void await(Got got) throws InterruptedException {
		for (int i = 0; i < 500 && got.ok == null; i++) {
			Thread.sleep(10);
			ShadowLooper.idleMainLooper();
		}
	}

	Got request(String function, Object... args) throws InterruptedException {
		Got got = new Got();
		// copyOf with one extra slot keeps the caller's arguments and puts got last.
		Object[] all = Arrays.copyOf(args, args.length + 1, Object[].class);
		all[args.length] = got;
		Object id = call(function, all);
		await(got);
		assertEquals(id, got.id);
		return got;
	}

	@Test
	public void httpGetAndPostAnswerParsedJson() throws Exception {
		Got get = request("get", bytes(url("/g?q=1")));
		assertEquals(1, get.ok);
		// Encoding the parsed data again gives back exactly the served JSON text.
		assertEquals(body, GameHttpRequestManager.jsonDumps(get.data));
		Got post = request("post", bytes(url("/p")));
		assertEquals(1, post.ok);
		assertEquals("GET /g?q=1 ", seen.get(0));
		assertEquals("POST /p x=1&y=2", seen.get(1));
	}

	@Test
	public void rawGetAnswersTheBytes() throws Exception {
		body = "not json";
		Got got = request("raw", bytes(url("/r")));
		assertEquals(1, got.ok);
		assertArrayEquals(bytes("not json"), (byte[]) got.data);
	}

	@Test
	public void cancelledRequestDoesNotCallBack() throws Exception {
		Got got = new Got();
		Object id = call("get", bytes(url("/c")), got);
		// Waits until something is queued on the main looper, then cancels before idling it, so
		// done never runs.
		for (int i = 0; i < 500 && shadowOf(Looper.getMainLooper()).isIdle(); i++)
			Thread.sleep(10);
		call("cancel", id);
		ShadowLooper.idleMainLooper();
		assertEquals(1, seen.size());
		assertNull(got.ok);
	}

	@Test
	public void addPaymentQueriesWithSecret() throws Exception {
		Map<Object, Object> m = new HashMap<Object, Object>();
		m.put(bytes("item"), bytes("gems"));
		Got got = request("pay", m);
		assertEquals(1, got.ok);
		String r = seen.get(0);
		// The map's entries become query parameters on /add_payment next to the ones the engine
		// adds.
		assertTrue(r, r.startsWith("GET /add_payment?") && r.contains("item=gems") && r.contains("secret="));
	}

	@Test
	public void queryEncodesTheMap() throws Exception {
		Map<Object, Object> m = new HashMap<Object, Object>();
		m.put(bytes("n"), bytes("a&b=c"));
		Got got = request("query", bytes("top_scores"), m);
		assertEquals(1, got.ok);
		// & and = inside a value are percent-encoded so they cannot split the query.
		assertEquals("GET /top_scores?n=a%26b%3Dc ", seen.get(0));
	}

	@Test
	public void unlockedAchievementsStayUntilTheServerHasThem() throws Exception {
		status = 500;
		// A failed unlock keeps id 5 pending; the next successful unlock sends 5 and 6 together as
		// ids=5%2C6 and empties the pending list.
		assertEquals(0, request("unlock", 5).ok);
		assertEquals(Arrays.asList(5), EngineManager.getAchieveDB().pending());
		status = 200;
		assertEquals(1, request("unlock", 6).ok);
		assertEquals("GET /unlock_achievements?ids=5%2C6 ", seen.get(1));
		assertTrue(EngineManager.getAchieveDB().pending().isEmpty());
		assertEquals(1, request("list").ok);
		assertEquals("GET /list_achievements ", seen.get(2));
	}

	@Test
	public void failuresAnswerSuccessZero() throws Exception {
		status = 404;
		Got missing = request("get", bytes(url("/missing")));
		assertEquals(0, missing.ok);
		assertNull(missing.data);
		// A port that was bound and then closed has nothing listening on it, so the connection
		// fails and done gets 0.
		ServerSocket closed = new ServerSocket(0, 1, java.net.InetAddress.getByName("127.0.0.1"));
		closed.close();
		EngineConfig.BASE_URL = new URL("http://127.0.0.1:" + closed.getLocalPort() + "/");
		assertEquals(0, request("list").ok);
	}

	@Test
	public void iabRequestFinishesAndFails() throws Exception {
		final Vector<String> heard = new Vector<String>();
		PPYIABInterfaceBase.IABDelegate delegate = new PPYIABInterfaceBase.IABDelegate() {
			public void onIABFinished(boolean ok, String id, String data) {
				heard.add(ok + " " + id + " " + data);
			}
		};
		PPYIABInterface iab = new PPYIABInterface();
		// The body is encrypted text, and the delegate of a successful request receives it
		// unchanged.
		body = IOUtils.encrypt("verified");
		// r1 runs under status 200; status becomes 500 after each pass, so r2 fails and its
		// delegate gets false and null data.
		for (String id : new String[] { "r1", "r2" }) {
			PPYIABInterface.IABRequest r = iab.new IABRequest(url("/google_iab_verify?x=1"), id, delegate);
			r.setDelegate(iab);
			r.start(true);
			// Waits for one answer after r1 and for two after r2.
			for (int i = 0; i < 500 && heard.size() < (id.equals("r1") ? 1 : 2); i++) {
				Thread.sleep(10);
				ShadowLooper.idleMainLooper();
			}
			status = 500;
		}
		assertEquals(Arrays.asList("true r1 " + body, "false r2 null"), heard);
	}
}
