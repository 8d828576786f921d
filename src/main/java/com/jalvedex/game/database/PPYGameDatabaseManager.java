package com.jalvedex.game.database;

import com.jalvedex.base.EngineManager;

import java.util.HashMap;

/**
 * Opens the game databases and keeps each open one, so the same name and id give the same
 * PPYGameDatabase. A database is the file "NAME_ID.db" in the app's database directory; without
 * a name, NAME is "game".
 */
public class PPYGameDatabaseManager {
	private static final PPYGameDatabaseManager instance = new PPYGameDatabaseManager();
	private HashMap<String, PPYGameDatabase> databases = new HashMap<String, PPYGameDatabase>();

	public static PPYGameDatabaseManager getInstance() {
		return instance;
	}

	public PPYGameDatabase openDatabase(int id) {
		return openDatabase("game", id);
	}

	public synchronized PPYGameDatabase openDatabase(String name, int id) {
		// e.g. name "game" and id 7 give "game_7.db"; the file name is also the map key.
		String file = name + "_" + id + ".db";
		PPYGameDatabase db = databases.get(file);
		if (db == null) {
			db = new PPYGameDatabase(EngineManager.getApplicationContext(), file);
			databases.put(file, db);
		}
		return db;
	}

	/** Closes the database and deletes its file with all its keys. */
	public synchronized void dropDB(PPYGameDatabase db) {
		db.close();
		// Removed by value, since the map is keyed by file name.
		databases.values().remove(db);
		// getDatabaseName is the file name given at construction, so this deletes NAME_ID.db.
		EngineManager.getApplicationContext().deleteDatabase(db.getDatabaseName());
	}

	/** Closes every open database; their files stay. */
	public synchronized void clear() {
		for (PPYGameDatabase db : databases.values())
			db.close();
		// Emptied after closing, so the next openDatabase makes a fresh helper.
		databases.clear();
	}
}
