/*
 * Exercises the script's database built-ins on a GameEngine: opening by id and name, saving key
 * and value pairs, reading one or several keys, deleting keys, and dropping a whole database. The
 * second test restarts the engine to show that saved keys survive cleanup but not a drop.
 */
package com.jalvedex.game;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.jalvedex.game.database.PPYGameDatabase;
import com.jalvedex.utils.LogUtils;

import java.util.Arrays;
import java.util.Vector;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class GameDatabaseTest extends EngineTestBase {
	/**
	 * save2 and get3 pass fixed keys in one call; saveOdd passes an odd number of key and value
	 * arguments, which is logged as an error while its complete pair is still saved.
	 */
	private static final String SCRIPT = "open: 368\nopenId: 368 $0\nopenName: 368 $0 $1\n"
			+ "save: 369 $0 $1 $2\nsave2: 369 $0 \"a\" 1 \"b\" \"two\"\nsaveOdd: 369 $0 \"a\" 5 \"b\"\n"
			+ "get: 128 $0 $1\nget3: 128 $0 \"a\" \"b\" \"c\"\ndel: 19 $0 $1\ndrop: 115 $0\n";

	@Test
	public void openGivesOneDatabasePerNameAndId() throws Exception {
		engine(SCRIPT);
		Object db = call("open");
		assertTrue(db instanceof PPYGameDatabase);
		// The same id, 0 when none is given, and the same name give back the identical object;
		// adding a name makes a separate database even for id 3.
		assertSame(db, call("open"));
		assertSame(db, call("openId", 0));
		Object byId = call("openId", 3);
		Object byName = call("openName", 3, bytes("bag"));
		assertNotSame(db, byId);
		assertNotSame(byId, byName);
		assertSame(byName, call("openName", 3, bytes("bag")));
		// A key saved under id 3 is absent from id 0 and from the named database.
		call("save", byId, bytes("k"), 1);
		assertEquals(1, call("get", byId, bytes("k")));
		assertNull(call("get", db, bytes("k")));
		assertNull(call("get", byName, bytes("k")));
	}

	@Test
	public void savedValuesComeBackUntilDeletedOrDropped() throws Exception {
		engine(SCRIPT);
		Object db = call("openId", 7);
		Vector<Object> list = new Vector<Object>(Arrays.asList(1, 2.5, null));
		call("save", db, bytes("c"), list);
		// Saving the same key twice keeps one value, and get gives back a Vector equal to the one
		// saved.
		call("save", db, bytes("c"), list);
		call("save2", db);
		assertEquals(list, call("get", db, bytes("c")));
		Vector<?> three = (Vector<?>) call("get3", db);
		assertEquals(3, three.size());
		assertEquals(1, three.get(0));
		assertArrayEquals(bytes("two"), (byte[]) three.get(1));

		ShadowLog.clear();
		call("saveOdd", db);
		assertEquals(1, call("get", db, bytes("a")));
		assertEquals("Error length can not be divided by 2 in c_dbsave",
				ShadowLog.getLogsForTag(LogUtils.TAG).get(0).msg);

		assertEquals(1, call("del", db, bytes("a")));
		// del answers 1 when it removed the key and 0 when the key was already gone.
		assertEquals(0, call("del", db, bytes("a")));
		assertNull(call("get", db, bytes("a")));
		assertEquals(list, call("get", db, bytes("c")));

		// cleanup closes the databases and keeps their keys; drop deletes them
		engine.cleanup();
		engine(SCRIPT);
		Object again = call("openId", 7);
		assertNotSame(db, again);
		assertEquals(list, call("get", again, bytes("c")));
		call("drop", again);
		Object fresh = call("openId", 7);
		assertNotSame(again, fresh);
		assertNull(call("get", fresh, bytes("c")));
	}
}
