package com.jalvedex.game;

import android.content.Context;
import android.graphics.Bitmap;

import com.jalvedex.base.EngineConfig;
import com.jalvedex.base.EngineManager;
import com.jalvedex.game.utils.CacheFileDescriptor;
import com.jalvedex.utils.IOUtils;
import com.jalvedex.utils.LogUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Vector;

/**
 * The game's resources by name: a cache folder in the app's files (named by the constructor) over
 * the bundle in assets/game-resources/ (EngineManager.ASSETS_GAME); a cached copy wins. Requests
 * download EngineConfig.BASE_URL + name into the cache on a worker thread, one after the other;
 * when one ends, the running engine (CanvasActivity.instance's) hears on the UI thread
 * requestResponsed(name, 1 or 0), or addResTable(name) when a res table arrived.
 */
public class GameCache {
	private final String folder;
	private final Context ctx;
	private File dir;
	// names waiting for the worker, in order; the one being downloaded stays here until it ends
	private final Vector<String> requests = new Vector<String>();
	private final Vector<String> resTables = new Vector<String>();
	private Thread worker;

	public GameCache(String folder, Context ctx) {
		this.folder = folder;
		this.ctx = ctx;
	}

	public void initCache() {
		dir = new File(ctx.getFilesDir(), folder);
		dir.mkdirs();
	}

	public void close() {
		clearRequest();
	}

	private boolean inBundle(String name) {
		try {
			ctx.getAssets().open(EngineManager.ASSETS_GAME + "/" + name).close();
			return true;
		} catch (IOException e) {
			return false;
		}
	}

	public boolean existResource(String name) {
		return new File(dir, name).isFile() || inBundle(name);
	}

	/**
	 * Null when neither the cache nor the bundle has the name.
	 */
	public CacheFileDescriptor cacheOrBundleFD(String name) {
		if (new File(dir, name).isFile())
			return new CacheFileDescriptor(dir, name);
		if (inBundle(name))
			return new CacheFileDescriptor(name);
		return null;
	}

	public byte[] data(String name) {
		CacheFileDescriptor fd = cacheOrBundleFD(name);
		InputStream is = fd != null ? fd.openInput() : null;
		if (is == null)
			return null;
		try {
			return IOUtils.dataFromStream(is);
		} finally {
			try {
				is.close();
			} catch (IOException e) {
			}
		}
	}

	/**
	 * The resource as a Bitmap, null when missing.
	 */
	public Object resourceImage(String name) {
		CacheFileDescriptor fd = cacheOrBundleFD(name);
		return fd != null ? fd.bitmapFromFD(Bitmap.Config.ARGB_8888) : null;
	}

	/**
	 * Drops the cached copy; false when there was none.
	 */
	public boolean expireResource(String name) {
		return new File(dir, name).delete();
	}

	/**
	 * Requests the resource unless it exists; false when it exists.
	 */
	public boolean requestResource(String name) {
		if (existResource(name))
			return false;
		addRequest(name);
		return true;
	}

	/**
	 * Queues a download; false when that name is already queued.
	 */
	public boolean addRequest(String name) {
		synchronized (requests) {
			if (requests.contains(name))
				return false;
			requests.add(name);
			if (worker == null) {
				worker = new Thread(new Runnable() {
					public void run() {
						work();
					}
				}, "GameCache");
				worker.start();
			}
			return true;
		}
	}

	public void addResTableRequest(String name) {
		synchronized (requests) {
			if (!resTables.contains(name))
				resTables.add(name);
			addRequest(name);
		}
	}

	/**
	 * Forgets the queued requests; a download under way still ends and is reported.
	 */
	public void clearRequest() {
		synchronized (requests) {
			requests.clear();
			resTables.clear();
		}
	}

	private void work() {
		while (true) {
			String name;
			synchronized (requests) {
				if (requests.isEmpty()) {
					worker = null;
					return;
				}
				name = requests.firstElement();
			}
			boolean ok = download(name);
			boolean table;
			synchronized (requests) {
				requests.remove(name);
				table = resTables.remove(name);
			}
			report(name, ok, table);
		}
	}

	// On the UI thread, so a script call that asked (and keeps its callback after asking) has
	// returned before the engine hears the answer.
	private void report(final String name, final boolean ok, final boolean table) {
		EngineManager.runOnUIThread(new Runnable() {
			public void run() {
				GameEngine engine = CanvasActivity.instance != null ? CanvasActivity.instance.engine : null;
				if (engine == null)
					return;
				if (ok && table)
					engine.addResTable(name);
				else
					engine.requestResponsed(name, ok ? 1 : 0);
			}
		});
	}

	// Writes to name.part first, so the engine's polling never sees half a file.
	private boolean download(String name) {
		File part = new File(dir, name + ".part");
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(EngineConfig.BASE_URL + name).openConnection();
			try {
				if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
					LogUtils.w("Failed to download %s: HTTP %d", name, conn.getResponseCode());
					return false;
				}
				part.getParentFile().mkdirs();
				InputStream in = conn.getInputStream();
				OutputStream out = new FileOutputStream(part);
				try {
					byte[] buf = new byte[4096];
					int n;
					while ((n = in.read(buf)) != -1)
						out.write(buf, 0, n);
				} finally {
					out.close();
					in.close();
				}
			} finally {
				conn.disconnect();
			}
			return part.renameTo(new File(dir, name));
		} catch (IOException e) {
			LogUtils.w("Failed to download %s: %s", name, e.toString());
			part.delete();
			return false;
		}
	}
}
