/*
 * Tests the debug socket the engine opens when EngineConfig.CONFIG holds debug_port. A client
 * sends one command per line and reads one answer line: it sets a breakpoint, reads the stack and
 * data while a script thread is held, resumes it, and sends new script text. The engine is started
 * only after debug_port is set.
 */
package com.jalvedex.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.jalvedex.base.EngineConfig;
import com.jalvedex.base.EngineManager;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.ServerSocket;
import java.net.Socket;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PPYSocketManagerTest extends ActivityTestBase {
	private BufferedReader in;
	private PrintWriter out;

	private Socket connect(int port) throws Exception {
		Socket s = new Socket("127.0.0.1", port);
		s.setSoTimeout(10000);
		in = new BufferedReader(new InputStreamReader(s.getInputStream(), "UTF-8"));
		out = new PrintWriter(s.getOutputStream(), true);
		return s;
	}

	private String ask(String command) throws Exception {
		out.println(command);
		return in.readLine();
	}

	@Test
	public void breakpointStopsTheScriptUntilRunWhileStackAndDataAnswer() throws Exception {
		ServerSocket free = new ServerSocket(0);
		int port = free.getLocalPort();
		// Closing the probe socket frees its port for the engine to bind.
		free.close();
		EngineManager.initialize(RuntimeEnvironment.getApplication());
		EngineConfig.CONFIG.put("debug_port", port);
		start("f: 12 \"a\"\n"
				+ "f: 12 \"b\"\n"
				+ "h: 3 10\n");
		Socket debugger = connect(port);
		assertEquals("ok true", ask("break 2 on"));
		final Object[] result = new Object[1];
		Thread script = new Thread() {
			public void run() {
				result[0] = call("f");
			}
		};
		script.start();
		String stack = ask("stack");
		for (int i = 0; i < 200 && !stack.equals("ok f:2"); i++) {
			Thread.sleep(25);
			stack = ask("stack");
		}
		assertEquals("ok f:2", stack);
		assertEquals("ok a", ask("data 1"));
		Thread.sleep(100);
		assertTrue(script.isAlive());
		// run gives two answer lines, status and then ok, so the second is read directly from in.
		assertEquals("status 1", ask("run 1 2"));
		assertEquals("ok 1", in.readLine());
		script.join(5000);
		assertEquals("b", text(result[0]));

		assertEquals("ok true", ask("break 2 off"));
		assertEquals("b", text(call("f")));
		// Here jump answers a line that starts with error.
		assertTrue(ask("jump 3").startsWith("error "));
		call("h"); // a line break in an answer is written as \n
		assertEquals("ok \\n", ask("data 3"));
		debugger.close();

		// the next debugger is served once the first has gone
		connect(port);
		assertEquals("ok ", ask("script g: 12 \"c\""));
		assertEquals("c", text(call("g")));
	}
}
