/*
 * Checks that a network time request hands the script the server's Date header, converted to the
 * default time zone. It also checks that an unreachable server leaves the script uncalled. The
 * test points "time_server" first at a closed port, then at a one-shot local socket that answers
 * with a fixed HTTP response.
 */
package com.dorvaren.nettime;

import static org.junit.Assert.assertEquals;

import com.jalvedex.base.EngineConfig;
import com.jalvedex.game.ActivityTestBase;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class NetworkTimeTest extends ActivityTestBase {
	/**
	 * The zone is saved before the test changes it, so that later tests keep the usual default.
	 */
	private final TimeZone zone = TimeZone.getDefault();

	@After
	public void restore() {
		TimeZone.setDefault(zone);
	}

	@Test
	public void netTimeReachesTheScriptWithTheServersDate() throws Exception {
		start("get_current_time_callback: 12 $0\n");
		// an unreachable server: the script is not called
		EngineConfig.CONFIG.put("time_server", "http://127.0.0.1:1/");
		// run() is called directly on the test thread, so the failed request has ended before the
		// looper is idled.
		new TimeThread().run();
		// Runs anything the request posted to the main thread, which is where a callback would
		// reach the script.
		ShadowLooper.idleMainLooper();
		assertEquals("null", engine.getJNIData(1));

		TimeZone.setDefault(TimeZone.getTimeZone("GMT+02:00"));
		// Port 0 picks a free port, and the backlog of 1 is enough for the single request.
		final ServerSocket server = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
		EngineConfig.CONFIG.put("time_server", "http://127.0.0.1:" + server.getLocalPort() + "/");
		Thread answer = new Thread() {
			public void run() {
				try (Socket s = server.accept()) {
					BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), "UTF-8"));
					// Reads up to the blank line that ends the request headers, so the answer is
					// sent only after the whole request has arrived.
					while (!in.readLine().isEmpty()) {
					}
					OutputStream out = s.getOutputStream();
					out.write(("HTTP/1.1 200 OK\r\nDate: Sat, 01 Jun 2030 12:34:56 GMT\r\n"
							+ "Content-Length: 0\r\nConnection: close\r\n\r\n").getBytes("UTF-8"));
					out.flush();
				} catch (Exception e) {
					throw new RuntimeException(e);
				}
			}
		};
		answer.start();
		// The result arrives asynchronously, so the test polls slot 1 instead of asserting at
		// once.
		NetworkTime.getInstance().getNetTime();
		waitFor(() -> !engine.getJNIData(1).equals("null"));
		// 12:34:56 GMT is shown as 14:34:56 because the default zone was set two hours ahead.
		assertEquals("2030-06-01 14:34:56", engine.getJNIData(1));
		server.close();
	}
}
