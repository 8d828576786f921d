package com.jalvedex.potp;

import com.jalvedex.base.EngineConfig;
import com.jalvedex.game.CanvasActivity;
import com.jalvedex.utils.LangUtils;
import com.jalvedex.utils.LogUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;
import java.util.Vector;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * The message channel to the game's server: a TCP connection to game.config's "channel_host" and
 * "channel_port", opened by the first send (and again by a send after it dropped). Each frame,
 * both ways, is a 4-byte big-endian length and then LangUtils.dumps of a Vector. Frames are written
 * in order from the channel's own thread; an arriving frame whose first element is 173 goes to the
 * running engine's handleGameScript.
 */
public class PapayaThreadManager {
	private static final int GAME_SCRIPT = 173;
	private final LinkedBlockingQueue<Vector> outbox = new LinkedBlockingQueue<Vector>();
	private Thread writer;
	private Socket socket;
	private boolean closed = false;

	public PapayaThreadManager() {
	}

	public synchronized void close() {
		closed = true;
		// Queued frames are dropped, and the interrupt ends the writer's blocked take().
		outbox.clear();
		if (writer != null)
			writer.interrupt();
		// Closing the socket also ends a read blocked in the reader thread.
		closeSocket(socket);
	}

	public void send(int type, int a, int b, String name, String param) {
		Vector data = new Vector();
		data.add(type);
		data.add(a);
		data.add(b);
		data.add(name);
		data.add(param);
		send(data);
	}

	public synchronized void send(Vector data) {
		outbox.add(data);
		// At most one writer at a time; after close no new one starts.
		if (writer == null && !closed) {
			writer = new Thread(new Runnable() {
				public void run() {
					write();
				}
			}, "message-channel");
			writer.start();
		}
	}

	private void write() {
		Socket s = null;
		try {
			s = new Socket(LangUtils.utf8_decode(EngineConfig.CONFIG.get("channel_host")),
					LangUtils.intValue(EngineConfig.CONFIG.get("channel_port")));
			// If close ran while connecting, the new socket is closed in finally and nothing is
			// sent.
			synchronized (this) {
				if (closed)
					return;
				// Kept so close can shut it from another thread.
				socket = s;
			}
			final DataInputStream in = new DataInputStream(new BufferedInputStream(s.getInputStream()));
			final Socket reading = s;
			new Thread(new Runnable() {
				public void run() {
					read(in, reading);
				}
			}, "message-channel-reader").start();
			DataOutputStream out = new DataOutputStream(new BufferedOutputStream(s.getOutputStream()));
			while (true) {
				// take() blocks until a frame is queued; an interrupt from close ends the loop.
				byte[] frame = LangUtils.dumps(outbox.take());
				// Big-endian length first, e.g. a 300-byte frame starts 00 00 01 2C.
				out.writeInt(frame.length);
				out.write(frame);
				// Flushed per frame so no frame waits in the buffer.
				out.flush();
			}
		} catch (InterruptedException e) {
			// closed
		} catch (IOException e) {
			LogUtils.w(e, "Message channel failed");
		} finally {
			closeSocket(s);
			synchronized (this) {
				// Cleared so the next send opens a new connection.
				writer = null;
				socket = null;
			}
		}
	}

	private void read(DataInputStream in, Socket s) {
		try {
			while (true) {
				byte[] frame = new byte[in.readInt()];
				// readFully waits for the whole frame; the stream ending mid-frame throws
				// EOFException, an IOException.
				in.readFully(frame);
				Object data = LangUtils.loads(frame);
				// Any other frame is read and ignored.
				if (data instanceof Vector && ((Vector) data).size() > 0
						&& LangUtils.intValue(((Vector) data).get(0)) == GAME_SCRIPT) {
					CanvasActivity activity = CanvasActivity.instance;
					// Runs on the reader thread, not the main thread.
					if (activity != null && activity.engine != null)
						activity.engine.handleGameScript((Vector) data);
				}
			}
		} catch (IOException e) {
			LogUtils.d("Message channel closed: %s", e);
		}
		closeSocket(s);
	}

	private static void closeSocket(Socket s) {
		try {
			if (s != null)
				s.close();
		} catch (IOException e) {
		}
	}
}
