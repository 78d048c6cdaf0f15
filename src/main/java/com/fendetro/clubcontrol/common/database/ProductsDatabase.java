/*
 * Keeps products in one SQLite table, with an autoincrement row_id, a unique text id, a name and a
 * price held as text. open() must succeed first, because it assigns the db field that all reads
 * and writes use. insertOrUpdateProduct inserts a product or overwrites the one with the same id.
 * The query methods return cursors for the caller to close, while isThereAnyProduct closes its own
 * before returning.
 */
package com.fendetro.clubcontrol.common.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class ProductsDatabase {
	public static final String DATABASE_TABLE = "products_table";
	public static final int DB_OPEN_SUCCESSFUL = 0;
	public static final int FAILED = 1;

	private static final String KEY_ROWID = "row_id";
	private static final String KEY_PRODUCT_ID = "id";
	private static final String KEY_NAME = "name";
	private static final String KEY_PRODUCT_PRICE = "product_price";

	private final String DATABASE_NAME = "ProductsDatabase";
	/**
	 * When this number rises above the stored version, onUpgrade drops every product and recreates
	 * the table.
	 */
	private final int DATABASE_VERSION = 2;

	private final String TAG = "..." + ProductsDatabase.class.getSimpleName();
	/**
	 * Null until open() succeeds.
	 */
	public SQLiteDatabase db;

	private final DatabaseHelper DBHelper;

	public ProductsDatabase(Context ctx) {
		DBHelper = new DatabaseHelper(ctx);
	}

	public boolean isThereAnyProduct(Context ctx) {
		// The one-row limit sits in the order-by text, so the count is 0 or 1 and only tells
		// whether any product exists.
		Cursor mCursor = db.query(DATABASE_TABLE, new String[] { KEY_ROWID },
				null, null, null, null, KEY_ROWID + " LIMIT 1");
		// Check if the query has got any data
		if (mCursor.getCount() >= 1) {

			// A config exists
			Log.d(TAG, "there are some saved cofigurations ( " + mCursor.getCount() + " )");
			mCursor.close();
			return true;
		} else {
			mCursor.close();
			// No Config exists
			Log.i(TAG, "there is no single time in the database");
			return false;
		}

	}

	public int open() throws SQLException {
		try {
			// A NullPointerException or SQLException turns into FAILED instead of propagating; a
			// new file gets its table through onCreate during this call.
			db = DBHelper.getWritableDatabase();
		} catch (NullPointerException e) {
			e.printStackTrace();
			return FAILED;
		} catch (SQLException e2) {
			e2.printStackTrace();
			return FAILED;
		}
		return DB_OPEN_SUCCESSFUL;

	}

	public void close() {
		// db keeps a reference to the closed connection, so open() has to be called again before
		// reuse.
		DBHelper.close();
	}

	public void insertOrUpdateProduct(String id, String name, String product_price) {

		ContentValues contents = new ContentValues();

		contents.put(KEY_PRODUCT_ID, id);
		contents.put(KEY_NAME, name);
		contents.put(KEY_PRODUCT_PRICE, product_price);
		// if product already exist it will update otherwise it will insert new
		if (db.insertWithOnConflict(DATABASE_TABLE, null, contents, SQLiteDatabase.CONFLICT_IGNORE) == -1) {

			// Reached only when the ignored insert returned -1 because the UNIQUE id already
			// exists; the update keeps that row's row_id and replaces its name and price.
			db.update(DATABASE_TABLE, contents, KEY_PRODUCT_ID + "=?", new String[] { id });
		}
	}

	public Cursor getProducts() {
		// All products, sorted by name, with row_id as column 0.
		return db.query(DATABASE_TABLE, new String[] { KEY_ROWID, KEY_PRODUCT_ID, KEY_NAME, KEY_PRODUCT_PRICE }, null,
				null, null, null, KEY_NAME + " ASC");
	}

	public Cursor getFirstProduct(String id) {
		// id is UNIQUE, so the appended LIMIT 1 never cuts off more than the one possible match.
		return db.query(DATABASE_TABLE, new String[] { KEY_ROWID, KEY_PRODUCT_ID, KEY_NAME, KEY_PRODUCT_PRICE },
				KEY_PRODUCT_ID + "=?", new String[] { String.valueOf(id) }, null, null, KEY_ROWID + " LIMIT 1");
	}

	public Cursor getFirstProductRowId(String row_id) {
		// Returns just row_id, so callers can test whether a row id exists by checking for an
		// empty cursor.
		return db.query(DATABASE_TABLE, new String[] { KEY_ROWID }, KEY_ROWID + "=?",
				new String[] { String.valueOf(row_id) }, null, null, KEY_ROWID + " LIMIT 1");
	}

	public Cursor getLastProduct(String product_price) {

		// Price is compared as text, so "5" and "5.00" count as different; the newest matching row
		// comes first because row_id is sorted descending.
		return db.query(DATABASE_TABLE, new String[] { KEY_ROWID, KEY_PRODUCT_ID, KEY_NAME, KEY_PRODUCT_PRICE },
				KEY_PRODUCT_PRICE + "=?", new String[] { String.valueOf(product_price) }, null, null, KEY_ROWID
						+ " DESC LIMIT 1");
	}

	public Cursor getNextProduct(String row_id) {

		// parseInt rejects a non-numeric row_id with NumberFormatException. Otherwise the nearest
		// larger row_id among rows passing the price condition is returned.
		return db.query(DATABASE_TABLE, new String[] { KEY_ROWID, KEY_PRODUCT_ID, KEY_NAME, KEY_PRODUCT_PRICE },
				KEY_PRODUCT_PRICE + "= \"" + KEY_PRODUCT_PRICE + "\" AND " + KEY_ROWID + " > "
						+ Integer.parseInt(row_id), null, null, null, KEY_ROWID + " LIMIT 1");
	}

	public Cursor getPrevProduct(String row_id) {

		// Same shape as getNextProduct with the comparison and sort reversed: for rows 2, 4 and 9
		// and a row_id of "9", it picks 4 if that row passes the price condition.
		return db.query(DATABASE_TABLE, new String[] { KEY_ROWID, KEY_PRODUCT_ID, KEY_NAME, KEY_PRODUCT_PRICE },
				KEY_PRODUCT_PRICE + "= \"" + KEY_PRODUCT_PRICE + "\" AND " + KEY_ROWID + " < "
						+ Integer.parseInt(row_id), null, null, null, KEY_ROWID + " DESC LIMIT 1");
	}

	/**
	 * The cursor comes back positioned on the first match. An empty result leaves it past the end,
	 * so check getCount() first. getRowIdOfProduct behaves the same way.
	 */
	public Cursor getProduct(String srcId) throws SQLException {

		// DISTINCT over a UNIQUE id gives zero or one row.
		Cursor mCursor = db.query(true, DATABASE_TABLE, new String[] { KEY_ROWID, KEY_PRODUCT_ID, KEY_NAME,
				KEY_PRODUCT_PRICE }, KEY_PRODUCT_ID + "=?", new String[] { String.valueOf(srcId) }, null, null, null,
				null);

		if (mCursor != null) {
			mCursor.moveToFirst();
		}
		return mCursor;

	}

	public Cursor getRowIdOfProduct(String id) throws SQLException {

		Cursor mCursor = db.query(true, DATABASE_TABLE, new String[] { KEY_ROWID }, KEY_PRODUCT_ID + "=?",
				new String[] { String.valueOf(id) }, null, null, null, null);

		if (mCursor != null) {
			mCursor.moveToFirst();
		}
		return mCursor;

	}

	/**
	 * SQLiteOpenHelper calls onCreate when the file is new and onUpgrade when DATABASE_VERSION
	 * exceeds the stored version.
	 */
	private class DatabaseHelper extends SQLiteOpenHelper {
		/** Constructor */
		DatabaseHelper(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {

			try {
				// The UNIQUE id makes the insert-or-update write work, and NOT NULL on every text
				// column means a null name or price cannot be stored.
				final String CONFIGURATION_CREATE = "create table " + DATABASE_TABLE + " (" + KEY_ROWID
						+ " INTEGER PRIMARY KEY AUTOINCREMENT, " + KEY_PRODUCT_ID + " VARCHAR NOT NULL UNIQUE,"
						+ KEY_NAME + " VARCHAR NOT NULL," + KEY_PRODUCT_PRICE + " VARCHAR NOT NULL);";

				db.execSQL(CONFIGURATION_CREATE);

			} catch (SQLException e) {
				// Only printed, so open() may still return DB_OPEN_SUCCESSFUL even though the
				// table was not created.
				e.printStackTrace();
			}
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			Log.w("..." + ProductsDatabase.class.getSimpleName(), "Upgrading database from version " + oldVersion
					+ " to " + newVersion + ", which will destroy all old data");
			// Data is dropped rather than carried over to the new version.
			db.execSQL("DROP TABLE IF EXISTS " + DATABASE_TABLE);
			onCreate(db);
		}
	}
}
