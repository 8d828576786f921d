/*
 * Checks the engine's download cache end to end. serve() starts the engine with a script that
 * names the cache built-ins, then points EngineConfig.BASE_URL at a local HttpServer that answers
 * from the served map and records each path in asked. Tests put bodies into served before the
 * script fetches them, then poll with waitFor until the files show up and read results back
 * through call and nativeCall. Response callbacks write the requested name into a game_data file
 * named 1 or 0, and the tests wait on mark for that name.
 */
package com.jalvedex.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import com.jalvedex.base.EngineConfig;
import com.jalvedex.game.utils.CacheFileDescriptor;
import com.jalvedex.stubs.ShadowScriptEngine;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.InetSocketAddress;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.Vector;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GameCacheTest extends ActivityTestBase {
	/**
	 * Bodies keyed by path without the leading slash; a path not in the map gets a 404 with no
	 * body.
	 */
	private final Map<String, byte[]> served = new HashMap<String, byte[]>();
	/**
	 * A Vector, because the server thread appends to it while the test thread calls contains.
	 */
	private final Vector<String> asked = new Vector<String>();
	private HttpServer server;
	private String base;

	private void serve() throws Exception {
		start("exist: 155 $0\nreq: 156 $0\nreqs: 157 $0 $1\ncache: 158 $0\ncacheget: 159 $0\n"
				+ "image: 160 $0\nexpire: 180 $0\ntable: 378 $0 0 @got\nxml: 379 $0 $1\nfn: 12 @got\n"
				+ "# a response: the name goes into the file named by the result (1 or 0)\n"
				+ "got: 4 $1\ngot: 151 ^ 1\ngot: 154 1 ^ $0\n"
				+ "# a response that asks again for its key, forced, with got as the callback\n"
				+ "fnagain: 12 @again\nagain: request \"d.txt\" $2 @got nil\n");
		// Port 0 lets the system pick a free port, and base is built from the port actually bound.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", ex -> {
			asked.add(ex.getRequestURI().getPath());
			// substring(1) drops the leading slash, so /img/pic.png looks up img/pic.png.
			byte[] body = served.get(ex.getRequestURI().getPath().substring(1));
			// A length of -1 tells HttpServer that no body follows, which suits the 404 case.
			ex.sendResponseHeaders(body != null ? 200 : 404, body != null ? body.length : -1);
			if (body != null)
				ex.getResponseBody().write(body);
			ex.close();
		});
		server.start();
		base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
		// Sends the engine's requests for relative names such as a.txt to the handler above.
		EngineConfig.BASE_URL = new URL(base);
	}

	@After
	public void stopServer() {
		// Guards tests that fail before serve() has created the server.
		if (server != null)
			server.stop(0);
	}

	private boolean exists(String name) {
		// The script's exist answers an Integer, so equals(1) compares against the autoboxed 1.
		return call("exist", bytes(name)).equals(1);
	}

	@Test
	public void requestsFillTheCache() throws Exception {
		serve();
		served.put("a.txt", bytes("A"));
		served.put("b.txt", bytes("B"));
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		Bitmap.createBitmap(2, 3, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
		served.put("img/pic.png", png.toByteArray());

		assertFalse(exists("a.txt"));
		// The first req answers 1 and starts the download; once a.txt is cached, a second req
		// answers 0.
		assertEquals(1, call("req", bytes("a.txt")));
		waitFor(() -> exists("a.txt"));
		assertEquals(0, call("req", bytes("a.txt")));
		Vector<Object> more = new Vector<Object>();
		more.add(bytes("img/pic.png"));
		// reqs takes one name plus a Vector of further names, so both b.txt and the PNG get
		// fetched.
		call("reqs", bytes("b.txt"), more);
		waitFor(() -> exists("b.txt") && exists("img/pic.png"));

		// cache gives a CacheFileDescriptor for a cached name and null for a name that was never
		// fetched.
		assertTrue(call("cache", bytes("a.txt")) instanceof CacheFileDescriptor);
		assertNull(call("cache", bytes("nope")));
		assertEquals("A", text(call("cacheget", bytes("a.txt"))));
		// The 2 by 3 PNG served above decodes back to a Bitmap of height 3.
		assertEquals(3, ((Bitmap) call("image", bytes("img/pic.png"))).getHeight());

		assertEquals(1, call("expire", bytes("a.txt")));
		assertFalse(exists("a.txt"));
		// start() put main.script into the cache; the bundled one stays
		assertEquals(1, call("expire", bytes("main.script")));
		assertTrue(exists("main.script"));
		// With the cached copy gone, a second expire has nothing to remove and answers 0, while
		// exists still finds the bundled file.
		assertEquals(0, call("expire", bytes("main.script")));

		assertEquals(true, nativeCall("existres", "b.txt"));
		assertEquals("B", text(nativeCall("loadres", "b.txt")));
		// a.txt was expired above, so loadres gives null for it while b.txt still loads.
		assertNull(nativeCall("loadres", "a.txt"));
		// With 1, fetch answers the contents; with 0 it answers the name, and null for a name that
		// is no longer cached.
		assertEquals("B", text(nativeCall("fetch", bytes("b.txt"), 1)));
		assertEquals("b.txt", text(nativeCall("fetch", bytes("b.txt"), 0)));
		assertNull(nativeCall("fetch", bytes("a.txt"), 0));
	}

	@Test
	public void responsesResTablesAndXml() throws Exception {
		serve();
		served.put("c.txt", bytes("C"));
		Object got = call("fn");
		// request answers true when it starts a download; got is the function value that fn
		// returns, used as the callback, and on success it writes c.txt into file 1.
		assertEquals(true, nativeCall("request", "c.txt", false, got, null));
		waitFor(() -> "c.txt".equals(mark("1")));
		// gone is not in served, so the 404 makes the callback write gone into file 0.
		assertEquals(true, nativeCall("request", "gone", false, got, null));
		waitFor(() -> "gone".equals(mark("0")));
		// main.script has been in the cache since start(), and request answers false for it.
		assertEquals(false, nativeCall("request", "main.script", false, got, null));
		served.put("d.txt", bytes("D"));
		assertEquals(true, nativeCall("request", "d.txt", false, call("fnagain"), true));
		waitFor(() -> "d.txt".equals(mark("1")));

		// The DOCTYPE points at a DTD on the local server; asked is checked below to show that
		// parsing never fetched it.
		served.put("sheet.plist", bytes("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
				+ "<!DOCTYPE plist PUBLIC \"-//Apple//DTD PLIST 1.0//EN\" \"" + base + "plist.dtd\">\n"
				+ "<plist version=\"1.0\"><dict><key>frames</key><dict><key>f1</key><dict>\n"
				+ "<key>frame</key><string>{{1,2},{3,4}}</string><key>rotated</key><false/>\n"
				+ "<key>aliases</key><array><string>x</string></array>\n"
				+ "<key>sourceColorRect</key><string>{{7,8},{3,4}}</string><key>sourceSize</key><string>{5,6}</string>\n"
				+ "</dict></dict><key>metadata</key><dict><key>format</key><integer>2</integer>\n"
				+ "<key>textureFileName</key><string>sheet.png</string></dict></dict></plist>\n"));
		call("table", bytes("sheet.plist"));
		waitFor(() -> "sheet.plist".equals(mark("1")));
		Map<Object, Object> table = ((ShadowScriptEngine) Shadow.extract(engine)).getResTable();
		// The texture name comes first, then frame {{1,2},{3,4}} as 1 2 3 4, sourceSize {5,6} as 5
		// 6, and the origin of sourceColorRect {{7,8},...} as 7 8.
		assertEquals("[sheet.png, 1, 2, 3, 4, 5, 6, 7, 8]", show(table.get("sheet.plist/f1")));
		// The same entry object is also stored under the key sheets/f1.
		assertEquals(table.get("sheet.plist/f1"), table.get("sheets/f1"));
		assertFalse(asked.contains("/plist.dtd"));
		// a table already loaded answers again
		new File(RuntimeEnvironment.getApplication().getDir("game_data", 0), "1").delete();
		call("table", bytes("sheet.plist"));
		waitFor(() -> "sheet.plist".equals(mark("1")));

		served.put("x.xml", bytes("<a k=\"v\"><b>t</b></a>"));
		// With 1 the argument is a cached name; x.xml is not cached yet, so the answer is null
		// until req has fetched it.
		assertNull(call("xml", bytes("x.xml"), 1));
		call("req", bytes("x.xml"));
		waitFor(() -> exists("x.xml"));
		// Attributes go under #attributes, child elements into #children in order, and element
		// text under #text.
		assertEquals("{a={#attributes={k=v}, #children=[{b={#text=t}}]}}", show(call("xml", bytes("x.xml"), 1)));
		// With 0 the argument is parsed as XML text itself, and the non-ASCII character survives.
		assertEquals("{c={#text=\u00fc}}", show(call("xml", bytes("<c>\u00fc</c>"), 0)));
	}

	// script values as text, map keys in order
	private static String show(Object o) {
		if (o instanceof byte[])
			return text(o);
		Map<String, String> m = new TreeMap<String, String>();
		if (o instanceof Map)
			((Map<?, ?>) o).forEach((k, v) -> m.put(show(k), show(v)));
		Vector<String> v = new Vector<String>();
		if (o instanceof List)
			((List<?>) o).forEach(e -> v.add(show(e)));
		// The TreeMap sorts entries by their shown keys, so the output does not depend on HashMap
		// order; any other value falls back to String.valueOf, which gives null for null.
		return o instanceof Map ? m.toString() : o instanceof List ? v.toString() : String.valueOf(o);
	}
}
