package com.jalvedex.debug;

import com.jalvedex.game.GameEngine;
import com.jalvedex.utils.LangUtils;
import com.jalvedex.utils.LogUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

/**
 * Connects a script debugger to the engine. It listens on 127.0.0.1 at the given port and serves
 * one debugger at a time over a text protocol, UTF-8, one line each way:
 * <ul>
 * <li>{@code break PC on|off}: sets or clears a breakpoint at script line PC (toggleDebugPC);</li>
 * <li>{@code run STATUS PC}: sets the running status (GameEngine.STATUS_*), so a script waiting
 * at a breakpoint goes on (toggleStatus);</li>
 * <li>{@code stack}: the running function:line frames (getJNIStack);</li>
 * <li>{@code data ADDR}: the value of line ADDR (getJNIData);</li>
 * <li>{@code script TEXT}: adds TEXT to the script (extraScript at offset 0).</li>
 * </ul>
 * Each command is answered with one line, "ok VALUE" or "error MESSAGE", in which a backslash, CR
 * and LF are written as \\, \r and \n. Whenever the status changes, beginRun sends
 * "status STATUS" first.
 */
public class PPYSocketManager implements Runnable {
	private final GameEngine engine;
	private ServerSocket server;
	private PrintWriter out;

	public PPYSocketManager(GameEngine engine, int port) {
		this.engine = engine;
		try {
			server = new ServerSocket(port, 1, InetAddress.getByName("127.0.0.1"));
			Thread t = new Thread(this, "PPYSocketManager");
			t.setDaemon(true);
			t.start();
		} catch (IOException e) {
			LogUtils.w(e, "Failed to listen for a debugger on port %d", port);
		}
	}

	public void run() {
		while (true) {
			Socket socket;
			try {
				socket = server.accept();
			} catch (IOException e) {
				LogUtils.w(e, "Debugger socket closed");
				return;
			}
			try {
				BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), "UTF-8"));
				synchronized (this) {
					out = new PrintWriter(new OutputStreamWriter(socket.getOutputStream(), "UTF-8"), true);
				}
				String line;
				while ((line = in.readLine()) != null) {
					String answer;
					try {
						answer = "ok " + escape(command(line));
					} catch (Exception e) {
						answer = "error " + escape(String.valueOf(e));
					}
					send(answer);
				}
			} catch (IOException e) {
				LogUtils.w(e, "Debugger connection lost");
			} finally {
				synchronized (this) {
					out = null;
				}
				try {
					socket.close();
				} catch (IOException e) {
				}
			}
		}
	}

	private String command(String line) throws Exception {
		String[] words = line.split(" ", 2);
		String name = words[0];
		String rest = words.length > 1 ? words[1] : "";
		String[] args = rest.split(" ");
		if (name.equals("break")) {
			// toggleDebugPC is protected; the native engine's debugger reaches it the same way.
			Method m = GameEngine.class.getDeclaredMethod("toggleDebugPC", int.class, boolean.class);
			m.setAccessible(true);
			return String.valueOf(m.invoke(engine, Integer.parseInt(args[0]), "on".equals(args[1])));
		} else if (name.equals("run")) {
			return String.valueOf(engine.toggleStatus(Integer.parseInt(args[0]), Integer.parseInt(args[1])));
		} else if (name.equals("stack")) {
			return engine.getJNIStack();
		} else if (name.equals("data")) {
			return engine.getJNIData(Integer.parseInt(args[0]));
		} else if (name.equals("script")) {
			engine.extraScript(LangUtils.utf8_encode(rest), 0);
			return "";
		}
		throw new IllegalArgumentException("unknown command " + name);
	}

	private static String escape(String s) {
		return String.valueOf(s).replace("\\", "\\\\").replace("\r", "\\r").replace("\n", "\\n");
	}

	private synchronized void send(String line) {
		if (out != null)
			out.println(line);
	}

	/**
	 * Tells the debugger the new running status.
	 */
	public void beginRun(int status) {
		send("status " + status);
	}
}
