/*
 * Rows go in through insertPurchase under whatever user id the AmazonIAPData carries. They come
 * back through getAmazonFromDB only for the uid given to the constructor, and leave through
 * deletePurchase by request id alone. The open helper creates the table the first time the
 * database is opened, and each method asks the helper for the database when it is called, so
 * nothing needs opening or closing beforehand.
 */
package com.jalvedex.billing;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.amazon.inapp.purchasing.Item;
import com.jalvedex.amazon.AmazonIAPData;
import com.jalvedex.base.EngineManager;

import java.util.Vector;

/**
 * The Amazon purchases of one user that wait for the server's verification, in the SQLite database
 * "com.jalvedex.billing.purchase" of the application context: one row an AmazonIAPData, keyed by
 * its request id. A purchase is inserted when the store sells it and deleted once verified.
 */
public class PPYPurchaseDatabase {
	private static final String TABLE = "amazon_purchase";
	/**
	 * getAmazonFromDB reads the cursor by position, index 0 being requestid through index 6
	 * itemtype, so this order must match those reads.
	 */
	private static final String[] COLUMNS = {"requestid", "userid", "token", "sku", "appid", "amz_userid", "itemtype"};

	private final int uid;
	private final SQLiteOpenHelper helper;

	public PPYPurchaseDatabase(int uid) {
		this.uid = uid;
		helper = new SQLiteOpenHelper(EngineManager.getApplicationContext(), "com.jalvedex.billing.purchase", null, 1) {
			@Override
			public void onCreate(SQLiteDatabase db) {
				db.execSQL("CREATE TABLE " + TABLE + " (requestid TEXT PRIMARY KEY, userid INTEGER, token TEXT,"
						+ " sku TEXT, appid TEXT, amz_userid TEXT, itemtype TEXT)");
			}

			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			}
		};
	}

	public void insertPurchase(AmazonIAPData data) {
		ContentValues values = new ContentValues();
		values.put("requestid", data.getRequestID());
		values.put("userid", data.getUserID());
		values.put("token", data.getToken());
		values.put("sku", data.getSKU());
		values.put("appid", data.getAppID());
		values.put("amz_userid", data.getAmz_userID());
		// The item type is stored by enum name so that Item.ItemType.valueOf can restore it; a
		// null type stays null.
		values.put("itemtype", data.getItemType() != null ? data.getItemType().name() : null);
		// A second insert with the same request id replaces the stored row instead of throwing on
		// the primary key.
		helper.getWritableDatabase().insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
	}

	/**
	 * This user's purchases, oldest first.
	 */
	public AmazonIAPData[] getAmazonFromDB() {
		Vector<AmazonIAPData> list = new Vector<AmazonIAPData>();
		// Ordering by rowid gives the rows in the order they were inserted; the uid filter goes in
		// as a bound string argument.
		Cursor c = helper.getReadableDatabase().query(TABLE, COLUMNS, "userid = ?", new String[] {String.valueOf(uid)},
				null, null, "rowid");
		try {
			while (c.moveToNext()) {
				AmazonIAPData data = new AmazonIAPData();
				data.setRequestID(c.getString(0));
				data.setUserID(c.getInt(1));
				data.setToken(c.getString(2));
				data.setSKU(c.getString(3));
				data.setAppid(c.getString(4));
				data.setAmz_userID(c.getString(5));
				// The null check is needed because Enum.valueOf throws on a null name.
				data.setItemType(c.isNull(6) ? null : Item.ItemType.valueOf(c.getString(6)));
				list.add(data);
			}
		} finally {
			// Closing in finally releases the cursor even when valueOf throws on a name that is
			// not an ItemType.
			c.close();
		}
		return list.toArray(new AmazonIAPData[list.size()]);
	}

	public void deletePurchase(String requestId) {
		// The delete matches on request id only, whatever the user; an id with no row deletes
		// nothing.
		helper.getWritableDatabase().delete(TABLE, "requestid = ?", new String[] {requestId});
	}
}
