package com.jalvedex.game.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.jalvedex.utils.LangUtils;

/**
 * One game database: a SQLite file with a single key/value table. Values are stored as
 * LangUtils.dumps bytes and read back with LangUtils.loads. Opened through PPYGameDatabaseManager.
 */
public class PPYGameDatabase extends SQLiteOpenHelper {
	private static final String TABLE = "kv";

	PPYGameDatabase(Context context, String file) {
		// Schema version 1. onUpgrade does nothing, so raising this keeps the old table as it is.
		super(context, file, null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// key is the primary key, so each key has at most one row; CONFLICT_REPLACE in
		// kvSaveObject relies on this.
		db.execSQL("CREATE TABLE " + TABLE + " (key TEXT PRIMARY KEY, value BLOB)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/** Removes the key; true when it was there. */
	public boolean deleteKv(String key) {
		// delete returns the number of rows removed: 1 when the key existed, else 0.
		return getWritableDatabase().delete(TABLE, "key = ?", new String[] { key }) > 0;
	}

	/** The value saved under key, or null when there is none. */
	public Object kvGet(String key) {
		Cursor c = getReadableDatabase().query(TABLE, new String[] { "value" }, "key = ?",
				new String[] { key }, null, null, null);
		// The cursor is closed even when loads throws.
		try {
			return c.moveToFirst() ? LangUtils.loads(c.getBlob(0)) : null;
		} finally {
			c.close();
		}
	}

	/** Saves value under key, replacing what was there. */
	public void kvSaveObject(String key, Object value) {
		ContentValues row = new ContentValues();
		row.put("key", key);
		row.put("value", LangUtils.dumps(value));
		// CONFLICT_REPLACE removes the row with the same key before this one is inserted.
		getWritableDatabase().insertWithOnConflict(TABLE, null, row, SQLiteDatabase.CONFLICT_REPLACE);
	}
}
