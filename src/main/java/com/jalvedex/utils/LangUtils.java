package com.jalvedex.utils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import org.json.JSONObject;

/**
 * Script values and their conversions. Script strings are UTF-8 bytes; utf8_encode and utf8_decode
 * convert at each boundary. Small pools keep byte buffers and string builders for reuse.
 * <p>
 * dumps/loads format: each value is one tag byte and its body, so a value delimits itself; numbers
 * and lengths are big-endian. 'N' null; 'I' Integer (4 bytes); 'D' Double (8 bytes, IEEE 754);
 * 'S' bytes (4-byte length, the bytes; a String is written as its UTF-8 bytes); 'L' list (4-byte
 * count, the values; read back as a Vector); 'M' map (4-byte count, then key and value for each
 * entry; read back as a HashMap).
 */
public class LangUtils {
	/**
	 * Each tag is written as one byte and is part of the stored format, so changing one makes
	 * earlier dumps unreadable.
	 */
	private static final int TAG_NULL = 'N';
	private static final int TAG_INT = 'I';
	private static final int TAG_DOUBLE = 'D';
	private static final int TAG_BYTES = 'S';
	private static final int TAG_LIST = 'L';
	private static final int TAG_MAP = 'M';
	/**
	 * Each pool keeps at most this many objects; further releases are left to the garbage
	 * collector.
	 */
	private static final int POOL_SIZE = 8;
	private static final Vector<byte[]> bytesPool = new Vector<byte[]>();
	private static final Vector<StringBuilder> builderPool = new Vector<StringBuilder>();

	public static byte[] utf8_encode(String s) {
		if (s == null)
			return null;
		try {
			return s.getBytes("UTF-8");
		} catch (UnsupportedEncodingException e) {
			// Every Java platform supports UTF-8, so this platform-charset fallback is not
			// expected to run.
			return s.getBytes();
		}
	}

	/**
	 * A byte[] is read as UTF-8; any other object gives its toString, so a String comes back as
	 * itself.
	 */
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
		// Number.intValue truncates: 2.9 gives 2.
		if (o instanceof Number)
			return ((Number) o).intValue();
		if (o instanceof String || o instanceof byte[]) {
			try {
				// trim allows surrounding blanks: " 42 " gives 42, while "4.2" or a value outside
				// int range gives def.
				return Integer.parseInt(utf8_decode(o).trim());
			} catch (NumberFormatException e) {
				return def;
			}
		}
		return def;
	}

	/**
	 * Returns a pooled array of at least size bytes, possibly longer and holding old content, so
	 * callers must use size, not length, as the limit.
	 */
	public static byte[] acquireBytes(int size) {
		synchronized (bytesPool) {
			for (int i = 0; i < bytesPool.size(); i++) {
				if (bytesPool.get(i).length >= size)
					return bytesPool.remove(i);
			}
		}
		// A new array is allocated outside the lock when no pooled one is large enough.
		return new byte[size];
	}

	public static void releaseBytes(byte[] bytes) {
		synchronized (bytesPool) {
			// The caller must not use the array after releasing it, since a later acquireBytes can
			// hand it out again.
			if (bytes != null && bytesPool.size() < POOL_SIZE)
				bytesPool.add(bytes);
		}
	}

	/**
	 * capacity only sizes a new builder; a pooled one is returned with whatever capacity it
	 * already has.
	 */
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
		// The builder is emptied before pooling, so acquireStringBuilder always hands out a blank
		// one. The caller must not touch sb afterwards.
		sb.setLength(0);
		synchronized (builderPool) {
			if (builderPool.size() < POOL_SIZE)
				builderPool.add(sb);
		}
		return s;
	}

	public static boolean existClass(String name) {
		try {
			// forName also runs the class's static initialisers. Catching Throwable makes a class
			// that fails to link or initialise count as absent.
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

	/**
	 * A script value in the tagged binary format (see the class comment).
	 */
	public static byte[] dumps(Object o) {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		try {
			dump(new DataOutputStream(bos), o);
		} catch (IOException e) {
			// a ByteArrayOutputStream does not fail
		}
		return bos.toByteArray();
	}

	private static void dump(DataOutputStream out, Object o) throws IOException {
		if (o == null) {
			out.writeByte(TAG_NULL);
		} else if (o instanceof Integer) {
			out.writeByte(TAG_INT);
			out.writeInt(((Integer) o).intValue());
		} else if (o instanceof Double) {
			out.writeByte(TAG_DOUBLE);
			out.writeDouble(((Double) o).doubleValue());
		} else if (o instanceof byte[] || o instanceof String) {
			// Strings and byte arrays share tag 'S', so loads returns byte[] for both; utf8_decode
			// gets the text back.
			byte[] bs = o instanceof String ? utf8_encode((String) o) : (byte[]) o;
			out.writeByte(TAG_BYTES);
			out.writeInt(bs.length);
			out.write(bs);
		} else if (o instanceof List) {
			List<?> list = (List<?>) o;
			out.writeByte(TAG_LIST);
			out.writeInt(list.size());
			for (int i = 0; i < list.size(); i++)
				dump(out, list.get(i));
		} else if (o instanceof Map) {
			Map<?, ?> map = (Map<?, ?>) o;
			out.writeByte(TAG_MAP);
			out.writeInt(map.size());
			// Entries go in the map's iteration order; loads does not depend on that order.
			for (Map.Entry<?, ?> e : map.entrySet()) {
				dump(out, e.getKey());
				dump(out, e.getValue());
			}
		} else {
			// Long, Float, Boolean and arrays other than byte[] also end here. dumps catches only
			// IOException, so this exception reaches its caller.
			throw new IllegalArgumentException("Can't dump " + o.getClass().getName());
		}
	}

	/**
	 * Only the first value is read; any bytes after it are ignored.
	 */
	public static Object loads(byte[] data) {
		return loads(new ByteArrayInputStream(data));
	}

	/**
	 * Reads exactly one value from the stream; truncated or unknown data is logged and gives null.
	 */
	public static Object loads(InputStream in) {
		try {
			return load(new DataInputStream(in));
		} catch (IOException e) {
			LogUtils.w(e, "Failed to load value");
			return null;
		}
	}

	private static Object load(DataInputStream in) throws IOException {
		// readByte is signed, so a byte above 127 comes out negative and falls to default. At end
		// of stream it throws EOFException, which makes loads give null.
		int tag = in.readByte();
		switch (tag) {
		case TAG_NULL:
			return null;
		case TAG_INT:
			return Integer.valueOf(in.readInt());
		case TAG_DOUBLE:
			return Double.valueOf(in.readDouble());
		case TAG_BYTES: {
			byte[] bs = new byte[in.readInt()];
			// Throws EOFException when fewer bytes remain than the stored length.
			in.readFully(bs);
			return bs;
		}
		case TAG_LIST: {
			int n = in.readInt();
			Vector<Object> list = new Vector<Object>();
			for (int i = 0; i < n; i++)
				list.addElement(load(in));
			return list;
		}
		case TAG_MAP: {
			int n = in.readInt();
			HashMap<Object, Object> map = new HashMap<Object, Object>();
			for (int i = 0; i < n; i++) {
				// The key is read before the value, the order dump writes them in; a repeated key
				// keeps the last value read.
				Object key = load(in);
				map.put(key, load(in));
			}
			return map;
		}
		default:
			throw new IOException("Unknown tag " + tag);
		}
	}
}
