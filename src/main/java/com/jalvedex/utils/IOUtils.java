package com.jalvedex.utils;

import android.graphics.Bitmap;
import android.util.Base64;

import com.jalvedex.base.EngineConfig;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Streams, digests and the encryption of server payloads. Reads game.config's "key" (through
 * EngineConfig.CONFIG): the key string of the one-argument encrypt and decrypt.
 */
public class IOUtils {
	/**
	 * The bitmap encoded as PNG or JPEG (quality 0-100, ignored for PNG); null when it cannot be encoded.
	 */
	public static byte[] compressBitmap(Bitmap bitmap, Bitmap.CompressFormat format, int quality) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		return bitmap.compress(format, quality, out) ? out.toByteArray() : null;
	}

	/**
	 * Returns every byte up to the end of the stream, and leaves the stream open. A read error is
	 * logged and gives the bytes read before it, never null.
	 */
	public static byte[] dataFromStream(InputStream is) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// The buffer comes from the pool and goes back in finally, also after an error.
		byte[] buf = LangUtils.acquireBytes(4096);
		try {
			int len;
			while ((len = is.read(buf)) != -1)
				out.write(buf, 0, len);
		} catch (IOException e) {
			LogUtils.w(e, "Failed to load dataFromStream");
		} finally {
			LangUtils.releaseBytes(buf);
		}
		return out.toByteArray();
	}

	/**
	 * The bytes as text in the named charset; null for an unknown charset.
	 */
	public static String decodeData(byte[] data, String charset) {
		try {
			return new String(data, charset);
		} catch (UnsupportedEncodingException e) {
			LogUtils.w(e, "Unknown charset");
			return null;
		}
	}

	/**
	 * decrypt(data, key) with game.config's "key".
	 */
	public static String decrypt(String data) {
		return decrypt(data, configKey());
	}

	/**
	 * The text of Base64 data that encrypt made with the same key; null when it cannot be decrypted.
	 */
	public static String decrypt(String data, String key) {
		try {
			// Base64.DEFAULT also accepts line breaks, which NO_WRAP output never has. A padding
			// error from a wrong key or damaged data lands in the catch and gives null.
			byte[] plain = cipher(Cipher.DECRYPT_MODE, key).doFinal(Base64.decode(data, Base64.DEFAULT));
			return new String(plain, "UTF-8");
		} catch (Exception e) {
			LogUtils.w(e, "Failed to decrypt");
			return null;
		}
	}

	/**
	 * encrypt(data, key) with game.config's "key".
	 */
	public static String encrypt(String data) {
		return encrypt(data, configKey());
	}

	/**
	 * The UTF-8 of data encrypted with AES/ECB/PKCS5Padding, the AES key being the MD5 digest of the
	 * key's UTF-8, as Base64 text without line breaks; null when it fails.
	 */
	public static String encrypt(String data, String key) {
		try {
			byte[] secret = cipher(Cipher.ENCRYPT_MODE, key).doFinal(data.getBytes("UTF-8"));
			return Base64.encodeToString(secret, Base64.NO_WRAP);
		} catch (Exception e) {
			LogUtils.w(e, "Failed to encrypt");
			return null;
		}
	}

	private static Cipher cipher(int mode, String key) throws Exception {
		// MD5 always yields 16 bytes, so the AES key is 128-bit whatever the length of the key
		// string.
		byte[] digest = MessageDigest.getInstance("MD5").digest(key.getBytes("UTF-8"));
		// No IV is used or sent, so both sides need only the key string.
		Cipher c = Cipher.getInstance("AES/ECB/PKCS5Padding");
		c.init(mode, new SecretKeySpec(digest, "AES"));
		return c;
	}

	private static String configKey() {
		// If "key" is absent this gives null, and key.getBytes in cipher then throws into the
		// caller's catch, which returns null.
		return (String) EngineConfig.CONFIG.get("key");
	}

	/**
	 * Reads a stream holding one JSON object into a HashMap (arrays become Vectors, nested objects
	 * HashMaps). Gives def when the stream cannot be read or parsed.
	 */
	@SuppressWarnings("unchecked")
	public static Map<String, Object> mapFromStream(InputStream is, Object def) {
		try {
			// dataFromStream never returns null, so a read error shows up here as truncated text
			// that fails to parse and gives def.
			String text = new String(dataFromStream(is), "UTF-8");
			return (Map<String, Object>) json2java(new JSONObject(text));
		} catch (Exception e) {
			LogUtils.w(e, "Failed to read map from stream");
			// def must be a Map or null. Anything else throws ClassCastException from here,
			// outside the try.
			return (Map<String, Object>) def;
		}
	}

	/**
	 * Recursive, so depth follows the JSON nesting. JSONObject.NULL becomes null, and every other
	 * leaf passes through as org.json gave it.
	 */
	private static Object json2java(Object o) throws Exception {
		if (o instanceof JSONObject) {
			JSONObject jo = (JSONObject) o;
			HashMap<String, Object> map = new HashMap<String, Object>();
			Iterator<String> keys = jo.keys();
			while (keys.hasNext()) {
				String k = keys.next();
				map.put(k, json2java(jo.get(k)));
			}
			return map;
		}
		if (o instanceof JSONArray) {
			JSONArray ja = (JSONArray) o;
			Vector<Object> v = new Vector<Object>();
			for (int i = 0; i < ja.length(); i++)
				v.add(json2java(ja.get(i)));
			return v;
		}
		return o == JSONObject.NULL ? null : o;
	}

	/**
	 * The MD5 digest of the bytes as 32 lower-case hex digits.
	 */
	public static String md5(byte[] data) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(data);
			StringBuilder sb = new StringBuilder(32);
			// Each byte gives two hex digits, high nibble first. The & 0xF drops the sign bits
			// that >> copies from a negative byte, so 0xA7 (-89) gives "a7".
			for (int i = 0; i < digest.length; i++)
				sb.append(Character.forDigit((digest[i] >> 4) & 0xF, 16)).append(Character.forDigit(digest[i] & 0xF, 16));
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			// every Java platform has MD5
			throw new RuntimeException(e);
		}
	}
}
