/*
 * Tests a local notification and the message channel in a running game. The KEEP lines copy their
 * first argument into the static got, so the test thread can observe a callback; renamed to oncmd,
 * they handle frames arriving on the channel. Frames in both directions are a 4-byte length
 * followed by a LangUtils dump of a Vector.
 */
package com.jalvedex.game;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.jalvedex.base.EngineConfig;
import com.jalvedex.utils.LangUtils;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.time.Duration;
import java.util.Arrays;
import java.util.Vector;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The local notification and the message channel, in the running game. */
@RunWith(RobolectricTestRunner.class)
public class CanvasServicesTest extends ActivityTestBase {
	/** What the script's function got (set through built-ins 472 and 369). */
	public static volatile Object got;

	static final String KEEP = "keep: 472 \"com.jalvedex.game.CanvasServicesTest\"\n"
			+ "keep: 369 ^ \"got\" $0\n";

	@After
	public void tearDown() {
		// Reset because got is static and would otherwise carry over into the next test.
		got = null;
	}

	@Test
	public void notificationPostedWhenPausedCallsBackWhenOpened() throws Exception {
		// A pause followed soon by a resume posts nothing; when the pause lasts, the notification
		// appears once 1 s has passed, not at 900 ms.
		start("start: 441 \"Back\" \"Crops ready\" 0 0 1 @keep \"p\"\n" + KEEP);
		NotificationManager nm = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
		controller.pause().resume();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertEquals(0, shadowOf(nm).size());
		controller.pause();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(900));
		assertEquals(0, shadowOf(nm).size());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		assertEquals(1, shadowOf(nm).size());
		Intent opened = shadowOf(shadowOf(nm).getAllNotifications().get(0).contentIntent).getSavedIntent();
		// Opening the notification's intent makes the engine run keep with the "p" argument.
		controller.newIntent(opened);
		assertEquals("p", text(got));
	}

	@Test
	public void sendDataAndGameScriptFrameReachesOncmd() throws Exception {
		start("send: 92 \"hi\" 7\n" + KEEP.replace("keep", "oncmd"));
		// The engine reaches this local server on a free port through channel_host and
		// channel_port.
		ServerSocket server = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
		server.setSoTimeout(5000);
		EngineConfig.CONFIG.put("channel_host", "127.0.0.1");
		EngineConfig.CONFIG.put("channel_port", server.getLocalPort());

		call("send");
		Socket s = server.accept();
		s.setSoTimeout(5000);
		DataInputStream in = new DataInputStream(s.getInputStream());
		byte[] frame = new byte[in.readInt()];
		in.readFully(frame);
		Vector sent = (Vector) LangUtils.loads(frame);
		// The sent frame is 173, the engine's room, then the text and the number given to 92.
		assertEquals(Arrays.asList(173, engine.room), sent.subList(0, 2));
		assertEquals("hi", text(sent.get(2)));
		assertEquals(7, sent.get(3));

		// A reply of 173, 0 and "go" reaches oncmd as a Vector whose first item is "go".
		byte[] out = LangUtils.dumps(new Vector<Object>(Arrays.asList(173, 0, bytes("go"))));
		DataOutputStream os = new DataOutputStream(s.getOutputStream());
		os.writeInt(out.length);
		os.write(out);
		os.flush();
		waitFor(() -> got != null);
		assertEquals("go", text(((Vector) got).get(0)));
		s.close();
		server.close();
	}
}
