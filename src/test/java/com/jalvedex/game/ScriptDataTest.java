package com.jalvedex.game;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.util.Base64;

import com.jalvedex.utils.IOUtils;

import java.security.MessageDigest;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.Vector;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The script's serialising built-ins. */
@RunWith(RobolectricTestRunner.class)
public class ScriptDataTest extends EngineTestBase {
	@Before
	public void setUp() throws Exception {
		engine("pack: 32 $0 $1\n"
				+ "unpack: 33 $0 $1\n"
				+ "dumps: 34 $0\n"
				+ "loads: 35 $0\n"
				+ "zip: 442 $0 9\n"
				+ "zip: 443 ^\n"
				+ "enc: 478 $0 $1\n"
				+ "dec: 479 $0 $1\n");
	}

	/** Bytes as "<text>" and maps sorted, so values compare with equals. */
	static Object canon(Object o) {
		if (o instanceof byte[])
			return "<" + text(o) + ">";
		if (o instanceof Vector) {
			Vector<Object> v = new Vector<Object>();
			for (Object e : (Vector<?>) o)
				v.add(canon(e));
			return v;
		}
		if (o instanceof HashMap) {
			Map<Object, Object> m = new TreeMap<Object, Object>();
			for (Map.Entry<?, ?> e : ((Map<?, ?>) o).entrySet())
				m.put(canon(e.getKey()), canon(e.getValue()));
			return m;
		}
		return o;
	}

	static Vector<Object> list(Object... items) {
		return new Vector<Object>(Arrays.asList(items));
	}

	@Test
	public void dumpsAndLoadsNestedValues() {
		HashMap<Object, Object> map = new HashMap<Object, Object>();
		map.put(bytes("k"), list(3, bytes("")));
		map.put(bytes("n"), null);
		Vector<Object> value = list(1, -2.5, bytes("hé"), null, map, list());
		assertEquals(canon(value), canon(call("loads", call("dumps", value))));
		// a String goes as bytes
		assertEquals("<s>", canon(call("loads", call("dumps", "s"))));
		// truncated data logs and gives null
		byte[] data = (byte[]) call("dumps", value);
		assertNull(call("loads", Arrays.copyOf(data, data.length - 1)));
	}

	@Test
	public void structPackAndUnpack() {
		Vector<Object> values = list(7, 1000, list(1, bytes("x")), -5, bytes("hi"));
		byte[] packed = (byte[]) call("pack", bytes("bhois"), values);
		assertArrayEquals(new byte[] { 7, (byte) 0xe8, 3 }, Arrays.copyOf(packed, 3));
		// the object in the middle is read exactly, so what follows it comes out right
		assertEquals(canon(values), canon(call("unpack", bytes("bhois"), packed)));
	}

	@Test
	public void compressAndDecompress() {
		byte[] data = bytes("hello hello hello hello hello hello");
		assertArrayEquals(data, (byte[]) call("zip", data));
	}

	@Test
	public void encryptAndDecrypt() throws Exception {
		Object secret = call("enc", bytes("secret text"), bytes("key1"));
		assertEquals("secret text", text(call("dec", secret, bytes("key1"))));
		Object wrong = call("dec", secret, bytes("key2"));
		assertFalse(wrong != null && text(wrong).equals("secret text"));
		// AES/ECB/PKCS5Padding, the key the MD5 of the key text, in Base64: what a server decodes
		Cipher c = Cipher.getInstance("AES/ECB/PKCS5Padding");
		c.init(Cipher.DECRYPT_MODE, new SecretKeySpec(MessageDigest.getInstance("MD5").digest(bytes("key1")), "AES"));
		assertEquals("secret text", text(c.doFinal(Base64.decode(text(secret), Base64.DEFAULT))));
		// the one-argument forms use game.config's key
		assertEquals(IOUtils.encrypt("t", "game-key"), IOUtils.encrypt("t"));
		assertEquals("t", IOUtils.decrypt(IOUtils.encrypt("t", "game-key")));
	}
}
