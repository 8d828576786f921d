package com.jalvedex.social;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.jalvedex.base.EngineManager;

import java.util.Vector;

/**
 * The achievement ids unlocked on this device that the server has not acknowledged yet, in the
 * SQLite database of the given name (table "unlocked", one row per id).
 */
public class SocialAchievementDatabase extends SQLiteOpenHelper {
	public SocialAchievementDatabase(String name) {
		super(EngineManager.getApplicationContext(), name, null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE unlocked (id INTEGER PRIMARY KEY)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	public void add(int id) {
		// The id is the primary key, so OR IGNORE makes unlocking an id that is already pending
		// leave one row and raise no error.
		getWritableDatabase().execSQL("INSERT OR IGNORE INTO unlocked (id) VALUES (?)", new Object[] { id });
	}

	public void remove(int id) {
		getWritableDatabase().execSQL("DELETE FROM unlocked WHERE id = ?", new Object[] { id });
	}

	/**
	 * Lists pending ids in ascending order; the list is empty when none are pending.
	 */
	public Vector<Integer> pending() {
		Vector<Integer> ids = new Vector<Integer>();
		Cursor c = getReadableDatabase().rawQuery("SELECT id FROM unlocked ORDER BY id", null);
		try {
			while (c.moveToNext())
				ids.add(c.getInt(0));
		} finally {
			c.close();
		}
		return ids;
	}
}
