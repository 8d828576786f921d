/*
 * Runs the script's text, search, encoding, serialising, compression and encryption built-ins
 * through one engine set up before each test, where each function name maps to a built-in number
 * and $n to its arguments. t turns String arguments into UTF-8 bytes and canon turns results into
 * comparable values, so most asserts compare a single string. canon writes byte arrays as <text>,
 * recurses into Vectors and HashMaps, and sorts map entries through a TreeMap.
 */
package com.jalvedex.game;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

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

/** The script's built-ins on bytes and text, and its serialising ones. */
@RunWith(RobolectricTestRunner.class)
public class ScriptDataTest extends EngineTestBase {
	@Before
	public void setUp() throws Exception {
		// zip has two lines: the first compresses $0 and the second takes that result through ^,
		// so one call returns the data after a round trip.
		engine("byte: 3 $0\n"
				+ "hex: 4 $0\n"
				+ "split: 26 $0\n"
				+ "split2: 26 $0 $1\n"
				+ "split3: 26 $0 $1 $2\n"
				+ "join: 27 $0 $1\n"
				+ "strip: 28 $0\n"
				+ "find: 29 $0 $1\n"
				+ "find4: 29 $0 $1 $2 $3\n"
				+ "rfind: 30 $0 $1\n"
				+ "rfind4: 30 $0 $1 $2 $3\n"
				+ "replace: 31 $0 $1 $2\n"
				+ "substr: 36 $0 $1\n"
				+ "substr3: 36 $0 $1 $2\n"
				+ "strlen: 37 $0\n"
				+ "lower: 38 $0\n"
				+ "upper: 39 $0\n"
				+ "md5: 47 $0\n"
				+ "uri: 349 $0\n"
				+ "unuri: 350 $0\n"
				+ "json: 354 $0\n"
				+ "unjson: 355 $0\n"
				+ "pack: 32 $0 $1\n"
				+ "unpack: 33 $0 $1\n"
				+ "dumps: 34 $0\n"
				+ "loads: 35 $0\n"
				+ "deflate: 442 $0 9\n"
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
		// Only HashMap is sorted, and other Map types pass through unchanged; keys are Strings
		// after canon, so the TreeMap can compare them.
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

	/** A built-in's result on text arguments, its bytes as text. */
	String t(String function, Object... args) {
		// Converts Strings in place, so the caller's args array changes too.
		for (int i = 0; i < args.length; i++)
			if (args[i] instanceof String)
				args[i] = bytes((String) args[i]);
		return String.valueOf(canon(call(function, args)));
	}

	@Test
	public void bytesAndText() {
		assertEquals("<A>", t("byte", 65));
		assertEquals("<ff>", t("hex", 255));
		// With no separator, split breaks on runs of whitespace and drops the empty ends; with a
		// separator, empty fields stay.
		assertEquals("[<a>, <b>, <c>]", t("split", " a b\t\r\n c "));
		assertEquals("[<a>, <>, <b>]", t("split2", "a,,b", ","));
		// The third argument limits the splits to 1, which leaves b::c whole.
		assertEquals("[<a>, <b::c>]", t("split3", "a::b::c", "::", 1));
		assertEquals("<x-y-z>", t("join", "-", list(bytes("x"), bytes("y"), bytes("z"))));
		assertEquals("<x y>", t("strip", " \t x y \r\n"));
		assertEquals("<a.b::c>", t("replace", "a.b.c", ".b.", ".b::"));
		// Both dots are replaced, not just the first one.
		assertEquals("<a::b::c>", t("replace", "a.b.c", ".", "::"));
		// Indices count characters, not bytes: é is one position, so substr from 1 to 3 is él and
		// the length of héllo is 5.
		assertEquals("<éllo>", t("substr", "héllo", 1));
		assertEquals("<él>", t("substr3", "héllo", 1, 3));
		assertEquals("5", t("strlen", "héllo"));
		assertEquals("<abé>", t("lower", "AbÉ"));
		assertEquals("<ABÉ>", t("upper", "abé"));
		assertEquals("<900150983cd24fb0d6963f7d28e17f72>", t("md5", "abc"));
		// Spaces become +, while reserved characters and the UTF-8 bytes of é are percent-encoded;
		// unuri also accepts lower-case hex such as %2f.
		assertEquals("<a+b%26c%3D%C3%A9%2F>", t("uri", "a b&c=é/"));
		assertEquals("<a b&c=é/>", t("unuri", "a+b%26c%3D%C3%A9%2f"));
	}

	@Test
	public void findAndRfind() {
		assertEquals("1", t("find", "abcabc", "bc"));
		assertEquals("4", t("rfind", "abcabc", "bc"));
		assertEquals("-1", t("find", "abcabc", "cb"));
		// begin and end, negative ones counted from the end; a match must lie before end
		assertEquals("4", t("find4", "abcabc", "bc", 2, 6));
		// -3 and -1 on a length of 6 become 3 and 5; the match at 4 starts before 5, so it counts.
		assertEquals("4", t("find4", "abcabc", "bc", -3, -1));
		assertEquals("1", t("rfind4", "abcabc", "bc", 0, 4));
		// End 4 excludes the match that starts at 4, so the answer is -1.
		assertEquals("-1", t("find4", "abcabc", "bc", 2, 4));
	}

	@Test
	public void jsonDumpsAndLoad() {
		HashMap<Object, Object> map = new HashMap<Object, Object>();
		map.put(bytes("k"), list(1, 2.5, bytes("é\""), null, new HashMap<Object, Object>()));
		// Bytes go out as JSON strings with the quote escaped and é left as is; null and the empty
		// map stay null and {}.
		assertEquals("<{\"k\":[1,2.5,\"é\\\"\",null,{}]}>", t("json", map));
		assertEquals("<\"s\">", t("json", "s"));
		// true and false come back as 1 and 0.
		assertEquals("{<a>=[1, 2.5, <x>, 1, 0, null], <b>={}}",
				t("unjson", "{\"a\":[1,2.5,\"x\",true,false,null],\"b\":{}}"));
	}

	@Test
	public void dumpsAndLoadsNestedValues() {
		HashMap<Object, Object> map = new HashMap<Object, Object>();
		map.put(bytes("k"), list(3, bytes("")));
		map.put(bytes("n"), null);
		Vector<Object> value = list(1, -2.5, bytes("hé"), null, map, list());
		// canon is applied on both sides because loads builds new arrays, which equals compares by
		// identity.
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
		// b packs 7 into one byte, and h packs 1000 (0x3e8) as little-endian e8 03.
		assertArrayEquals(new byte[] { 7, (byte) 0xe8, 3 }, Arrays.copyOf(packed, 3));
		// the object in the middle is read exactly, so what follows it comes out right
		assertEquals(canon(values), canon(call("unpack", bytes("bhois"), packed)));
	}

	@Test
	public void compressAndDecompress() {
		byte[] data = bytes("hello hello hello hello hello hello");
		assertArrayEquals(data, (byte[]) call("zip", data));
		// Level 9 shrinks this repeated text.
		assertTrue(((byte[]) call("deflate", data)).length < data.length);
	}

	@Test
	public void encryptAndDecrypt() throws Exception {
		Object secret = call("enc", bytes("secret text"), bytes("key1"));
		assertEquals("secret text", text(call("dec", secret, bytes("key1"))));
		// A wrong key may fail on padding and give null, or give other bytes; either way the text
		// does not come back.
		Object wrong = call("dec", secret, bytes("key2"));
		assertFalse(wrong != null && text(wrong).equals("secret text"));
		// AES/ECB/PKCS5Padding, the key the MD5 of the key text, in Base64: what a server decodes
		Cipher c = Cipher.getInstance("AES/ECB/PKCS5Padding");
		c.init(Cipher.DECRYPT_MODE, new SecretKeySpec(MessageDigest.getInstance("MD5").digest(bytes("key1")), "AES"));
		// The result is Base64 text of the ciphertext, so it is decoded before decrypting.
		assertEquals("secret text", text(c.doFinal(Base64.decode(text(secret), Base64.DEFAULT))));
		// the one-argument forms use game.config's key
		assertEquals(IOUtils.encrypt("t", "game-key"), IOUtils.encrypt("t"));
		assertEquals("t", IOUtils.decrypt(IOUtils.encrypt("t", "game-key")));
	}
}
