/*
 * Tests the engine's file descriptors. open with 1 gives a writable handle under the app's
 * game_data directory; open with 0 gives a read handle that uses a game_cache2 copy when there is
 * one and otherwise the bundled asset. funcs and ffuncs choose an operation by their first number,
 * and each assert checks that operation's effect through the result it answers.
 */
package com.jalvedex.game;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.File;
import java.nio.file.Files;
import java.util.Vector;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GameFilesTest extends EngineTestBase {
	private static final String SCRIPT = "open: 151 $0 $1\nexist: 152 $0\nfuncs: 153 $0 $1\nffuncs: 154 $0 $1 $2\n";

	@Test
	public void filesInGameData() throws Exception {
		// a target of 24 or later refuses a data dir that other apps may read
		RuntimeEnvironment.getApplication().getApplicationInfo().targetSdkVersion = 24;
		engine(SCRIPT);
		Object dir = call("open", bytes("d"), 1);
		// ffuncs 6 on dir answers 1, after which funcs 0 classifies it as C_FILE_DIR.
		assertEquals(1, call("ffuncs", 6, dir, 0));
		assertEquals(GameEngine.C_FILE_DIR, call("funcs", 0, dir));
		Object a = call("open", bytes("d/a.txt"), 1);
		assertEquals(0, call("exist", a));
		assertEquals(GameEngine.C_FILE_NOT_FOUND, call("funcs", 0, a));
		assertEquals(1, call("ffuncs", 1, a, bytes("hello")));
		assertEquals(1, call("exist", a));
		assertEquals(GameEngine.C_FILE_FILE, call("funcs", 0, a));
		// Writing the five bytes of hello gives a size of 5.
		assertEquals(5, call("funcs", 1, a));
		assertEquals("hello", text(call("ffuncs", 0, a, null)));

		Object b = call("open", bytes("d/b.txt"), 1);
		// a is copied to b, then b moves to c.txt at the top of game_data: b no longer exists, d
		// lists only a.txt, and c.txt holds hello.
		assertEquals(1, call("ffuncs", 5, a, b));
		Object c = call("open", bytes("c.txt"), 1);
		assertEquals(1, call("ffuncs", 4, b, c));
		assertEquals(0, call("exist", b));
		Vector<?> names = (Vector<?>) call("ffuncs", 3, dir, null);
		assertEquals(1, names.size());
		assertEquals("a.txt", text(names.get(0)));
		// Deleting a answers 1 the first time and 0 once it is gone.
		assertEquals(1, call("ffuncs", 2, a, null));
		assertEquals(0, call("ffuncs", 2, a, null));
		File dataDir = RuntimeEnvironment.getApplication().getDir("game_data", 0);
		assertEquals("hello", new String(Files.readAllBytes(new File(dataDir, "c.txt").toPath()), "UTF-8"));
	}

	@Test
	public void readDescriptorsReadTheCacheOrElseTheBundle() throws Exception {
		engine(SCRIPT);
		byte[] bundled = Files.readAllBytes(new File("src/main/assets/game-resources/main.script").toPath());
		Object r = call("open", bytes("main.script"), 0);
		assertEquals(1, call("exist", r));
		assertEquals(GameEngine.C_FILE_FILE, call("funcs", 0, r));
		assertEquals(bundled.length, call("funcs", 1, r));
		assertArrayEquals(bundled, (byte[]) call("ffuncs", 0, r, null));
		// Writing through a read descriptor answers 0.
		assertEquals(0, call("ffuncs", 1, r, bytes("x")));

		File cached = new File(RuntimeEnvironment.getApplication().getFilesDir(), "game_cache2/main.script");
		// The same descriptor then reads the game_cache2 copy in place of the bundled asset, and
		// its size follows, 6 for the text cached.
		Files.write(cached.toPath(), bytes("cached"));
		assertEquals("cached", text(call("ffuncs", 0, r, null)));
		assertEquals(6, call("funcs", 1, r));

		// a name that is nowhere: c_fexist says so
		Object missing = call("open", bytes("nothere"), 0);
		assertEquals(0, call("exist", missing));
		assertEquals(GameEngine.C_FILE_NOT_FOUND, call("funcs", 0, missing));
		// Listing a missing name gives null, not an empty Vector.
		assertNull(call("ffuncs", 3, missing, null));
	}
}
