package com.jalvedex.game.utils;

import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.media.SoundPool;

import com.jalvedex.base.EngineManager;
import com.jalvedex.game.GameCache;
import com.jalvedex.game.GameEngine;
import com.jalvedex.utils.IOUtils;
import com.jalvedex.utils.LangUtils;
import com.jalvedex.utils.LogUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

/**
 * A file the script holds. A read descriptor (a name alone) reads the game cache's copy of that
 * resource, or else the bundled one in assets/game-resources/; it cannot be changed. A write
 * descriptor (a folder and a name) is that file itself: it can be read, written, removed, listed
 * and made a folder.
 */
public class CacheFileDescriptor {
	private final String name;
	private final File file;

	/**
	 * A write descriptor: file is dir/name, and every read and write goes there.
	 */
	public CacheFileDescriptor(File dir, String name) {
		this.name = name;
		this.file = new File(dir, name);
	}

	/**
	 * A read descriptor: file stays null, so writeData, remove, mkdir and move return false for
	 * it.
	 */
	public CacheFileDescriptor(String name) {
		this.name = name;
		this.file = null;
	}

	// The file behind this descriptor: a write descriptor's own, or the cached copy of a read
	// descriptor's name (null when only the bundle has it, or nothing does).
	private File localFile() {
		if (file != null)
			return file;
		CacheFileDescriptor fd = EngineManager.getGameCache().cacheOrBundleFD(name);
		// A null fd, or one without a file, makes callers fall back to the bundled asset.
		return fd != null ? fd.file : null;
	}

	private String assetPath() {
		// e.g. name "img/a.png" gives ASSETS_GAME + "/img/a.png".
		return EngineManager.ASSETS_GAME + "/" + name;
	}

	/**
	 * Null when there is nothing to read.
	 */
	public InputStream openInput() {
		File f = localFile();
		try {
			// A local file wins over the bundled asset of the same name.
			if (f != null)
				return new FileInputStream(f);
			// AssetManager.open throws IOException for a missing asset, which gives null below.
			return EngineManager.getAssets().open(assetPath());
		} catch (IOException e) {
			LogUtils.w("Cannot open %s: %s", name, e.toString());
			return null;
		}
	}

	/**
	 * Null when the data is not an image.
	 */
	public Bitmap bitmapFromFD(Bitmap.Config config) {
		InputStream is = openInput();
		if (is == null)
			return null;
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inPreferredConfig = config;
		try {
			// decodeStream returns null when the data is not an image; the stream is closed either
			// way.
			return BitmapFactory.decodeStream(is, null, opts);
		} finally {
			close(is);
		}
	}

	public boolean exist(GameCache cache) {
		return file != null ? file.exists() : cache.existResource(name);
	}

	/**
	 * GameEngine.C_FILE_NOT_FOUND, C_FILE_FILE or C_FILE_DIR.
	 */
	public int isDirectory() {
		File f = localFile();
		if (f != null)
			return f.isDirectory() ? GameEngine.C_FILE_DIR : f.exists() ? GameEngine.C_FILE_FILE : GameEngine.C_FILE_NOT_FOUND;
		try {
			// AssetManager.list gives no entries for an asset file or a missing path, so only a
			// non-empty list means a folder.
			if (EngineManager.getAssets().list(assetPath()).length > 0)
				return GameEngine.C_FILE_DIR;
		} catch (IOException e) {
		}
		// Not a folder, so it is a file only if it can be opened.
		InputStream is = openInput();
		if (is == null)
			return GameEngine.C_FILE_NOT_FOUND;
		close(is);
		return GameEngine.C_FILE_FILE;
	}

	/**
	 * The size in bytes, 0 when there is nothing.
	 */
	public int length() {
		File f = localFile();
		if (f != null)
			return (int) f.length();
		InputStream is = openInput();
		if (is == null)
			return 0;
		try {
			// available() on a freshly opened asset stream stands for its whole size.
			return is.available();
		} catch (IOException e) {
			return 0;
		} finally {
			close(is);
		}
	}

	/**
	 * The names (UTF-8 bytes) in this folder, null when it is no folder.
	 */
	public Object subFiles() {
		File f = localFile();
		String[] names = null;
		if (f != null) {
			// File.list gives null when f is no folder or cannot be read.
			names = f.list();
		} else {
			try {
				names = EngineManager.getAssets().list(assetPath());
			} catch (IOException e) {
			}
			// the bundle has folders only where it has files
			if (names != null && names.length == 0)
				names = null;
		}
		if (names == null)
			return null;
		Vector<byte[]> v = new Vector<byte[]>();
		for (String n : names)
			v.add(LangUtils.utf8_encode(n));
		return v;
	}

	public boolean writeData(byte[] data) {
		if (file == null)
			return false;
		try {
			// FileOutputStream truncates an existing file, so data replaces it whole.
			FileOutputStream out = new FileOutputStream(file);
			try {
				out.write(data);
			} finally {
				// Closed even when write fails; that IOException still reaches the catch below.
				out.close();
			}
			return true;
		} catch (IOException e) {
			LogUtils.w("Cannot write %s: %s", file, e.toString());
			return false;
		}
	}

	public boolean remove() {
		// File.delete removes a folder only when it is empty.
		return file != null && file.delete();
	}

	/**
	 * Makes the folder and its parents. The mode is not applied: Java's File has no Unix modes.
	 */
	public boolean mkdir(int mode) {
		// mkdirs returns false when the folder already exists.
		return file != null && file.mkdirs();
	}

	public static boolean move(CacheFileDescriptor from, CacheFileDescriptor to) {
		// Both must be write descriptors.
		return from.file != null && to.file != null && from.file.renameTo(to.file);
	}

	public static boolean copy(CacheFileDescriptor from, CacheFileDescriptor to) {
		// from may be either kind; to must be a write descriptor, or writeData returns false.
		InputStream is = from.openInput();
		if (is == null)
			return false;
		try {
			return to.writeData(IOUtils.dataFromStream(is));
		} finally {
			close(is);
		}
	}

	/**
	 * The SoundPool's sound id.
	 */
	public int loadSound(SoundPool pool, int priority) throws IOException {
		File f = localFile();
		if (f != null)
			return pool.load(f.getPath(), priority);
		// openFd throws for assets stored compressed in the APK; only uncompressed ones load this
		// way.
		AssetFileDescriptor afd = EngineManager.getAssets().openFd(assetPath());
		try {
			return pool.load(afd, priority);
		} finally {
			afd.close();
		}
	}

	public void setMediaDataSource(MediaPlayer mp) throws IOException {
		File f = localFile();
		if (f != null) {
			mp.setDataSource(f.getPath());
			return;
		}
		AssetFileDescriptor afd = EngineManager.getAssets().openFd(assetPath());
		try {
			// A bundled asset is a range inside the APK file, so offset and length select it.
			mp.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
		} finally {
			afd.close();
		}
	}

	private static void close(InputStream is) {
		try {
			is.close();
		} catch (IOException e) {
		}
	}
}
