/*
 * Reads and writes one save file, save.txt, in a worldbingoPro folder at the root of external
 * storage, through one shared instance. getFileHandler creates the folder and an empty file when
 * they are absent, so getFromFile and saveToFile each work on a path that exists. getFromFile
 * returns the whole file as a byte array. saveToFile replaces the file's content with the given
 * bytes.
 */
package com.dorvaren.myfile;

import android.os.Environment;

import com.jalvedex.utils.LangUtils;
import com.jalvedex.utils.LogUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class MyFile {
	
	public static final byte[] EMPTY_BYTES = new byte[0];
	
	/**
	 * 获取单例实例
	 * @return
	 */
	public static MyFile getInstance() {
		return SingletonHolder._instance;
	}
	
	/**
	 * 获取file对象
	 * @return
	 */
	private File getFileHandler() {
		// The folder sits directly under the external storage root. The results of mkdirs and
		// createNewFile are not checked, so any problem only shows when the file is opened.
		String name = Environment.getExternalStorageDirectory().getPath()+"/worldbingoPro";
		File dir = new File(name);
		if(!dir.exists()) {
			dir.mkdirs();
		}
		File file_handler = new File(dir,"save.txt");
		if(!file_handler.exists()) {
			try {
				file_handler.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return file_handler;
	}
	
	/**
	 * 从文件对象中获取数据
	 * @return
	 * @throws FileNotFoundException
	 */
	public Object getFromFile() throws FileNotFoundException {
		File file_handler = getFileHandler();
		if (file_handler == null) {
			return EMPTY_BYTES;
		}
		InputStream input = new FileInputStream(file_handler);
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		// The 1024-byte buffer comes from LangUtils and is handed back in the finally block after
		// the stream is closed, on success and on error alike.
		byte[] buf = LangUtils.acquireBytes(1024);
		try {
			int len;
			// The loop reads until read returns -1, so a newly created empty file yields a
			// zero-length array rather than null.
			while ((len = input.read(buf)) != -1) {
				output.write(buf, 0, len);
			}
			return output.toByteArray();
		} catch (IOException e) {
			LogUtils.w(e, "Failed to load dataFromStream");
		} finally {
			try {
				input.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			LangUtils.releaseBytes(buf);
		}
		// A read error gives null, so callers can tell it from an empty file.
		return null;
	}
	
	/**
	 * 存数据到文件
	 * @param data
	 * @throws IOException
	 */
	public void saveToFile(byte[] data) throws IOException {
		File file_handler = getFileHandler();
		if (file_handler == null) {
			return;
		}
		OutputStream output = null;
		try {
			// A FileOutputStream opened this way truncates the file, so the saved bytes replace
			// the old content instead of being appended.
			output = new FileOutputStream(file_handler);
			output.write(data);
		} catch (IOException e) {
			// A write error is logged and goes on to the caller, as does an error while closing.
			LogUtils.e(e, "Failed to write bytes %s", file_handler);
			throw e;
		} finally {
			if (output != null) {
				output.close();
			}
		}
	}
	
	/**
	 * The instance is built when this holder class is first loaded, which is the first getInstance
	 * call; class initialization runs once, so every caller gets the same object.
	 */
	private static class SingletonHolder {
		private static final MyFile _instance = new MyFile();
	}
}
