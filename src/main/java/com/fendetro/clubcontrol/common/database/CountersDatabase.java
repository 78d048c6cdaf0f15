/*
 * Stores counters in one SQLite table, where each row holds an autoincrement row_id plus a unique
 * text id, a name and a description. The constructor only builds the helper. open() assigns the db
 * field, which every query and write method reads, so none of them can run before open() has
 * succeeded. Writes go through insertOrUpdateCounter, which inserts a row or rewrites the existing
 * one for that id. The query methods hand back cursors that the caller owns and must close, except
 * isThereAnyCounter, which closes its own.
 */
package com.fendetro.clubcontrol.common.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class CountersDatabase {
	public static final String DATABASE_TABLE = "counters_table";
	/**
	 * open() reports its outcome with these int codes rather than a boolean, so callers compare
	 * its result against them.
	 */
	public static final int DB_OPEN_SUCCESSFUL = 0;
	public static final int COUNTER_ID_INVALID = -1;
	public static final int FAILED = 1;

	private static final String KEY_ROWID = "row_id";
	private static final String KEY_COUNTER_ID = "id";
	private static final String KEY_NAME = "name";
	private static final String KEY_COUNTER_DESCRIPTION = "counter_description";

	private final String DATABASE_NAME = "CountersDatabase";
	/**
	 * Raising this number makes the helper call onUpgrade on existing installs, and onUpgrade
	 * drops the table with every stored counter.
	 */
	private final int DATABASE_VERSION = 2;

	private final String TAG = "..." + CountersDatabase.class.getSimpleName();
	/**
	 * Stays null until open() succeeds; being public, callers can also run their own statements on
	 * it.
	 */
	public SQLiteDatabase db;

	private final DatabaseHelper DBHelper;

	public CountersDatabase(Context ctx) {
		DBHelper = new DatabaseHelper(ctx);
	}

	public boolean isThereAnyCounter(Context ctx) {
		// LIMIT 1 travels inside the order-by argument, so at most one row is read; the check only
		// needs to know whether the table is empty.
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

	/**
	 * The first successful call on a device creates the file and runs onCreate. Failures come back
	 * as FAILED instead of being thrown, and db then stays unassigned.
	 */
	public int open() throws SQLException {
		try {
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
		// Closing the helper closes the connection it opened, but db still points at it, so open()
		// must run again before any further query.
		DBHelper.close();
	}

	public void insertOrUpdateCounter(String id, String name, String description) {

		ContentValues contents = new ContentValues();

		contents.put(KEY_COUNTER_ID, id);
		contents.put(KEY_NAME, name);
		contents.put(KEY_COUNTER_DESCRIPTION, description);

		// if counter already exist it will update otherwise it will insert new
		if (db.insertWithOnConflict(DATABASE_TABLE, null, contents, SQLiteDatabase.CONFLICT_IGNORE) == -1) {

			// With CONFLICT_IGNORE, a clash on the UNIQUE id makes the insert return -1, and only
			// then is the row rewritten in place, keeping its row_id. For example, two calls with
			// id "7" leave one row carrying the second call's name and description.
			db.update(DATABASE_TABLE, contents, KEY_COUNTER_ID + "=?", new String[] { id });
		}
	}

	public Cursor getCounters() {
		// Every counter, sorted by name, with row_id as column 0.
		return db.query(DATABASE_TABLE, new String[] { KEY_ROWID, KEY_COUNTER_ID, KEY_NAME, KEY_COUNTER_DESCRIPTION },
				null, null, null, null, KEY_NAME + " ASC");
	}

	public Cursor getFirstCounter(String id) {
		// This query overload takes no limit argument, so LIMIT 1 is appended to the order-by
		// text; since id is UNIQUE, at most one row matches anyway.
		return db.query(DATABASE_TABLE, new String[] { KEY_ROWID, KEY_COUNTER_ID, KEY_NAME, KEY_COUNTER_DESCRIPTION },
				KEY_COUNTER_ID + "=?", new String[] { String.valueOf(id) }, null, null, KEY_ROWID
						+ " LIMIT 1");
	}

	public Cursor getFirstCounterRowId(String row_id) {
		// Only row_id is fetched, so an empty cursor tells the caller that no row carries that row
		// id.
		return db.query(DATABASE_TABLE, new String[] { KEY_ROWID }, KEY_ROWID + "=?",
				new String[] { String.valueOf(row_id) }, null, null, KEY_ROWID + " LIMIT 1");
	}

	public Cursor getLastCounter(String counter_description) {

		// Sorting row_id descending and keeping one row yields the most recently inserted counter
		// whose description equals the argument exactly.
		return db.query(DATABASE_TABLE, new String[] { KEY_ROWID, KEY_COUNTER_ID, KEY_NAME, KEY_COUNTER_DESCRIPTION },
				KEY_COUNTER_DESCRIPTION + "=?", new String[] { String.valueOf(counter_description) }, null, null,
				KEY_ROWID + " DESC LIMIT 1");
	}

	public Cursor getNextCounter(String row_id) {

		// Integer.parseInt throws NumberFormatException for a non-numeric row_id before any query
		// runs. Ascending order with LIMIT 1 picks the smallest larger row_id that also meets the
		// description condition.
		return db.query(DATABASE_TABLE, new String[] { KEY_ROWID, KEY_COUNTER_ID, KEY_NAME, KEY_COUNTER_DESCRIPTION },
				KEY_COUNTER_DESCRIPTION + "= \"" + KEY_COUNTER_DESCRIPTION + "\" AND " + KEY_ROWID + " > "
						+ Integer.parseInt(row_id), null, null, null, KEY_ROWID + " LIMIT 1");
	}

	public Cursor getPrevCounter(String row_id) {

		// Among rows meeting the description condition, the descending sort picks the nearest
		// smaller row_id: with rows 3, 5 and 8 and a row_id of "8", row 5 comes back.
		return db.query(DATABASE_TABLE, new String[] { KEY_ROWID, KEY_COUNTER_ID, KEY_NAME, KEY_COUNTER_DESCRIPTION },
				KEY_COUNTER_DESCRIPTION + "= \"" + KEY_COUNTER_DESCRIPTION + "\" AND " + KEY_ROWID + " < "
						+ Integer.parseInt(row_id), null, null, null, KEY_ROWID + " DESC LIMIT 1");
	}

	/**
	 * The cursor is already positioned on its first row. When nothing matches, moveToFirst()
	 * leaves it past the end, so callers must check getCount() before reading. getCounterId,
	 * getCounterName and getRowIdOfCounter follow the same rule.
	 */
	public Cursor getCounter(String srcId) throws SQLException {

		// The leading true requests DISTINCT rows; with a UNIQUE id, the result holds zero or one
		// row.
		Cursor mCursor = db.query(true, DATABASE_TABLE, new String[] { KEY_ROWID, KEY_COUNTER_ID, KEY_NAME,
				KEY_COUNTER_DESCRIPTION }, KEY_COUNTER_ID + "=?", new String[] { String.valueOf(srcId) }, null, null,
				null, null);

		if (mCursor != null) {
			mCursor.moveToFirst();
		}
		return mCursor;

	}

	public Cursor getCounterId(String name) throws SQLException {

		// Names carry no UNIQUE constraint, so several ids can come back, and the cursor starts on
		// the first of them.
		Cursor mCursor = db.query(true, DATABASE_TABLE, new String[] { KEY_COUNTER_ID }, KEY_NAME + "=?",
				new String[] { String.valueOf(name) }, null, null, null, null);

		if (mCursor != null) {
			mCursor.moveToFirst();
		}
		return mCursor;

	}

	public Cursor getCounterName(String id) throws SQLException {

		Cursor mCursor = db.query(true, DATABASE_TABLE, new String[] { KEY_NAME }, KEY_COUNTER_ID + "=?",
				new String[] { String.valueOf(id) }, null, null, null, null);

		if (mCursor != null) {
			mCursor.moveToFirst();
		}
		return mCursor;

	}

	public Cursor getRowIdOfCounter(String id) throws SQLException {

		Cursor mCursor = db.query(true, DATABASE_TABLE, new String[] { KEY_ROWID }, KEY_COUNTER_ID + "=?",
				new String[] { String.valueOf(id) }, null, null, null, null);

		if (mCursor != null) {
			mCursor.moveToFirst();
		}
		return mCursor;

	}

	/**
	 * Binds the file name and version to SQLiteOpenHelper, which calls onCreate for a new file and
	 * onUpgrade when the stored version is lower.
	 */
	private class DatabaseHelper extends SQLiteOpenHelper {
		/** Constructor */
		DatabaseHelper(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {

			try {
				// The UNIQUE id is what drives the ignore-then-update path in
				// insertOrUpdateCounter; all three text columns reject null.
				final String CONFIGURATION_CREATE = "create table " + DATABASE_TABLE + " (" + KEY_ROWID
						+ " INTEGER PRIMARY KEY AUTOINCREMENT, " + KEY_COUNTER_ID + " VARCHAR NOT NULL UNIQUE,"
						+ KEY_NAME + " VARCHAR NOT NULL," + KEY_COUNTER_DESCRIPTION + " VARCHAR NOT NULL);";

				db.execSQL(CONFIGURATION_CREATE);

			} catch (SQLException e) {
				// The exception is only printed, so getWritableDatabase still returns and open()
				// can report DB_OPEN_SUCCESSFUL without a table.
				e.printStackTrace();
			}
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			Log.w("..." + CountersDatabase.class.getSimpleName(), "Upgrading database from version " + oldVersion
					+ " to " + newVersion + ", which will destroy all old data");
			// Existing rows are discarded rather than migrated, then onCreate rebuilds the empty
			// table.
			db.execSQL("DROP TABLE IF EXISTS " + DATABASE_TABLE);
			onCreate(db);
		}
	}
}
