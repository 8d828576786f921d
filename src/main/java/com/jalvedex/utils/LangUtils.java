package com.jalvedex.utils;

import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.Vector;

import org.json.JSONObject;

/**
 * Script values and their conversions. Script strings are UTF-8 bytes; utf8_encode and utf8_decode
 * convert at each boundary. Small pools keep byte buffers and string builders for reuse.
 */
public class LangUtils {
	private static final int POOL_SIZE = 8;
	private static final Vector<byte[]> bytesPool = new Vector<byte[]>();
	private static final Vector<StringBuilder> builderPool = new Vector<StringBuilder>();

	public static byte[] utf8_encode(String s) {
		if (s == null)
			return null;
		try {
			return s.getBytes("UTF-8");
		} catch (UnsupportedEncodingException e) {
			return s.getBytes();
		}
	}

	public static String utf8_decode(Object o) {
		if (o == null)
			return null;
		if (o instanceof byte[]) {
			try {
				return new String((byte[]) o, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				return new String((byte[]) o);
			}
		}
		return o.toString();
	}

	public static int intValue(Object o) {
		return intValue(o, 0);
	}

	/**
	 * A number's int value; a string (or UTF-8 bytes) of digits is parsed; anything else gives def.
	 */
	public static int intValue(Object o, int def) {
		if (o instanceof Number)
			return ((Number) o).intValue();
		if (o instanceof Boolean)
			return ((Boolean) o) ? 1 : 0;
		if (o instanceof String || o instanceof byte[]) {
			try {
				return Integer.parseInt(utf8_decode(o).trim());
			} catch (NumberFormatException e) {
				return def;
			}
		}
		return def;
	}

	public static byte[] acquireBytes(int size) {
		synchronized (bytesPool) {
			for (int i = 0; i < bytesPool.size(); i++) {
				if (bytesPool.get(i).length >= size)
					return bytesPool.remove(i);
			}
		}
		return new byte[size];
	}

	public static void releaseBytes(byte[] bytes) {
		synchronized (bytesPool) {
			if (bytes != null && bytesPool.size() < POOL_SIZE)
				bytesPool.add(bytes);
		}
	}

	public static StringBuilder acquireStringBuilder(int capacity) {
		synchronized (builderPool) {
			if (!builderPool.isEmpty())
				return builderPool.remove(builderPool.size() - 1);
		}
		return new StringBuilder(capacity);
	}

	/**
	 * Returns the builder's text and keeps the emptied builder for reuse.
	 */
	public static String releaseStringBuilder(StringBuilder sb) {
		String s = sb.toString();
		sb.setLength(0);
		synchronized (builderPool) {
			if (builderPool.size() < POOL_SIZE)
				builderPool.add(sb);
		}
		return s;
	}

	public static boolean existClass(String name) {
		try {
			Class.forName(name);
			return true;
		} catch (Throwable e) {
			return false;
		}
	}

	public static JSONObject parseJsonObject(String s) {
		try {
			return new JSONObject(s);
		} catch (Exception e) {
			LogUtils.w(e, "Failed to parse json object");
			return null;
		}
	}

	public static byte[] dumps(Object o) { throw new UnsupportedOperationException("issue B"); }
	public static Object loads(byte[] data) { throw new UnsupportedOperationException("issue B"); }
	public static Object loads(InputStream in) { throw new UnsupportedOperationException("issue B"); }
}
