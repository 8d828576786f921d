package com.jalvedex.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import com.jalvedex.base.EngineConfig;
import com.jalvedex.game.utils.CacheFileDescriptor;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;

import com.jalvedex.stubs.ShadowScriptEngine;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GameCacheTest extends ActivityTestBase {
	private static final String SCRIPT = "exist: 155 $0\n"
			+ "req: 156 $0\n"
			+ "reqs: 157 $0 $1\n"
			+ "cache: 158 $0\n"
			+ "cacheget: 159 $0\n"
			+ "image: 160 $0\n"
			+ "expire: 180 $0\n"
			+ "table: 378 $0 0 @got\n"
			+ "xml: 379 $0 $1\n"
			+ "fn: 12 @got\n"
			+ "# a response: the name goes into the file named by the result (1 or 0)\n"
			+ "got: 4 $1\n"
			+ "got: 151 ^ 1\n"
			+ "got: 154 1 ^ $0\n";
	private final Map<String, byte[]> served = new HashMap<String, byte[]>();
	private final Vector<String> asked = new Vector<String>();
	private HttpServer server;

	private void serve() throws Exception {
		start(SCRIPT);
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", ex -> {
			String name = ex.getRequestURI().getPath().substring(1);
			asked.add(name);
			byte[] body = served.get(name);
			ex.sendResponseHeaders(body != null ? 200 : 404, body != null ? body.length : -1);
			if (body != null)
				ex.getResponseBody().write(body);
			ex.close();
		});
		server.start();
		EngineConfig.BASE_URL = new URL("http://127.0.0.1:" + server.getAddress().getPort() + "/");
	}

	@After
	public void stopServer() {
		if (server != null)
			server.stop(0);
	}

	private boolean exists(String name) {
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

		assertTrue(exists("main.script"));
		assertFalse(exists("a.txt"));
		assertEquals(1, call("req", bytes("a.txt")));
		waitFor(() -> exists("a.txt"));
		assertEquals(0, call("req", bytes("a.txt")));
		Vector<Object> more = new Vector<Object>();
		more.add(bytes("img/pic.png"));
		call("reqs", bytes("b.txt"), more);
		waitFor(() -> exists("b.txt") && exists("img/pic.png"));

		assertTrue(call("cache", bytes("a.txt")) instanceof CacheFileDescriptor);
		assertNull(call("cache", bytes("nope")));
		assertEquals("A", text(call("cacheget", bytes("a.txt"))));
		Bitmap pic = (Bitmap) call("image", bytes("img/pic.png"));
		assertEquals(3, pic.getHeight());
		assertNull(call("image", bytes("nope")));

		assertEquals(1, call("expire", bytes("a.txt")));
		assertFalse(exists("a.txt"));
		assertEquals(0, call("expire", bytes("a.txt")));
		// start() put main.script into the cache; the bundled one stays
		assertEquals(1, call("expire", bytes("main.script")));
		assertTrue(exists("main.script"));
		assertEquals(0, call("expire", bytes("main.script")));

		assertEquals(true, nativeCall("existres", "b.txt"));
		assertEquals("B", text(nativeCall("loadres", "b.txt")));
		assertNull(nativeCall("loadres", "a.txt"));
		assertEquals("B", text(nativeCall("fetch", bytes("b.txt"), 1)));
		assertEquals("b.txt", text(nativeCall("fetch", bytes("b.txt"), 0)));
		assertNull(nativeCall("fetch", bytes("a.txt"), 0));
	}

	@Test
	public void responsesResTablesAndXml() throws Exception {
		serve();
		served.put("c.txt", bytes("C"));
		Object got = call("fn");
		assertEquals(true, nativeCall("request", "c.txt", false, got, null));
		waitFor(() -> "c.txt".equals(mark("1")));
		assertEquals(true, nativeCall("request", "gone", false, got, null));
		waitFor(() -> "gone".equals(mark("0")));
		assertEquals(false, nativeCall("request", "main.script", false, got, null));

		String dtd = "http://127.0.0.1:" + server.getAddress().getPort() + "/plist.dtd";
		served.put("sheet.plist", bytes("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
				+ "<!DOCTYPE plist PUBLIC \"-//Apple//DTD PLIST 1.0//EN\" \"" + dtd + "\">\n"
				+ "<plist version=\"1.0\"><dict>\n"
				+ "<key>frames</key><dict><key>f1</key><dict>\n"
				+ "  <key>frame</key><string>{{1,2},{3,4}}</string>\n"
				+ "  <key>rotated</key><false/>\n"
				+ "  <key>aliases</key><array><string>x</string></array>\n"
				+ "  <key>sourceColorRect</key><string>{{7,8},{3,4}}</string>\n"
				+ "  <key>sourceSize</key><string>{5,6}</string>\n"
				+ "</dict></dict>\n"
				+ "<key>metadata</key><dict><key>format</key><integer>2</integer>\n"
				+ "  <key>textureFileName</key><string>sheet.png</string></dict>\n"
				+ "</dict></plist>\n"));
		call("table", bytes("sheet.plist"));
		waitFor(() -> "sheet.plist".equals(mark("1")));
		Map<Object, Object> table = ((ShadowScriptEngine) Shadow.extract(engine)).getResTable();
		for (String key : new String[] { "sheet.plist/f1", "sheets/f1" }) {
			Vector<?> frame = (Vector<?>) table.get(key);
			assertEquals("sheet.png", text(frame.get(0)));
			assertEquals("[1, 2, 3, 4, 5, 6, 7, 8]", frame.subList(1, 9).toString());
		}
		assertFalse(asked.contains("plist.dtd"));

		served.put("x.xml", bytes("<a k=\"v\"><b>t</b></a>"));
		assertNull(call("xml", bytes("x.xml"), 1));
		call("req", bytes("x.xml"));
		waitFor(() -> exists("x.xml"));
		Map<?, ?> a = xmlChild(call("xml", bytes("x.xml"), 1), "a");
		assertEquals("v", text(xmlChild(xmlChild(a, "#attributes"), "k")));
		Map<?, ?> b = xmlChild(((Vector<?>) xmlChild(a, "#children")).get(0), "b");
		assertEquals("t", text(xmlChild(b, "#text")));
		assertEquals("u", text(xmlChild(xmlChild(call("xml", bytes("<c>u</c>"), 0), "c"), "#text")));
	}

	// parseXML's maps are keyed by UTF-8 bytes
	@SuppressWarnings("unchecked")
	private static <T> T xmlChild(Object map, String key) {
		for (Map.Entry<?, ?> e : ((Map<?, ?>) map).entrySet())
			if (text(e.getKey()).equals(key))
				return (T) e.getValue();
		return null;
	}
}
