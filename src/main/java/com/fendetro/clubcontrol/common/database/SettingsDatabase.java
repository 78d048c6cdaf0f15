/*
 * Keeps app settings as key/value text rows in one SQLite table, opened through a private helper.
 * getSettingValue reads a key and, when no row exists, stores the given default and returns it, so
 * a key gets written on its first read. Writes go through updateSetting, which updates every row
 * for the key and inserts only when none was changed. open() must run first, because it assigns
 * the private db field that all of these use.
 */
package com.fendetro.clubcontrol.common.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class SettingsDatabase {
	public static final int DB_OPEN_SUCCESSFUL = 0;
	public static final int FAILED = 1;

	/**
	 * These strings are stored as the setting column's values, not as column names.
	 */
	public static final String SETTING_KEY_ORDERING_COUNTER_ID = "SETTING_KEY_ORDERING_COUNTER_ID";
	public static final String SETTING_KEY_CASHIER_COUNTER_ID = "SETTING_KEY_CASHIER_COUNTER_ID";
	public static final String SETTING_KEY_USER_ID = "USER_ID";
	public static final String SETTING_KEY_USER_FULL_NAME = "USER_FULL_NAME";
	public static final String SETTING_KEY_USER_EMAIL = "USER_EMAIL";
	public static final String SETTING_KEY_USER_TYPE_ID = "SETTING_KEY_USER_TYPE_ID";
	public static final String SETTING_KEY_LAST_ACTIVITY_TIME = "SETTING_KEY_LAST_ACTIVITY_TIME";
	public static final String SETTING_KEY_LAST_REFRESH_DATE = "SETTING_KEY_LAST_REFRESH_DATE";

	/**
	 * Meant as the defaultValue argument of getSettingValue; a key read for the first time stores
	 * and returns this value, such as "-1" for an unset counter id.
	 */
	public static final String SETTING_KEY_ORDERING_COUNTER_ID_DEFAULT = "-1";
	public static final String SETTING_KEY_CASHIER_COUNTER_ID_DEFAULT = "-1";

	public static final String SETTING_KEY_USER_ID_DEFAULT = "-1";
	public static final String SETTING_KEY_USER_FULL_NAME_DEFAULT = "";
	public static final String SETTING_KEY_USER_EMAIL_DEFAULT = "";
	public static final String SETTING_KEY_USER_TYPE_ID_DEFAULT = "-1";
	public static final String SETTING_KEY_LAST_REFRESH_DATE_DEFAULT = "30-01-2000";

	private final String KEY_ROWID = "_id";
	private final String COLUMN_KEY_SETTING = "setting";
	private final String COLUMN_KEY_VALUE = "value";

	private final String DATABASE_NAME = "SettingsDatabase";
	private final String DATABASE_TABLE = "settings_table";
	private final int DATABASE_VERSION = 2;

	private final String TAG = "..." + SettingsDatabase.class.getSimpleName();

	private SQLiteDatabase db;

	/**
	 * Update settings in database.
	 * 
	 * @param ctx
	 * @param setting
	 *            is the_setting key identifier
	 * @param value
	 *            the value to be set for the setting.
	 */
	public void updateSetting(Context ctx, String setting, String value) {
		// ctx is unused; the call only forwards to the private updateSetting.
		updateSetting(setting, value);
	}

	/**
	 * Get setting value from database.
	 * 
	 * @param settingKey
	 *            is the key identifier
	 * @param defaultValue
	 *            is the value to be returned if the setting does not yet exist
	 * @return the value of setting assigned with settingKey.
	 */
	public String getSettingValue(String settingKey, String defaultValue) {

		// getSetting has already moved the cursor to its first row, so column 2, the value after
		// _id and setting, can be read directly.
		Cursor cur = getSetting(settingKey);
		String settingValReturned = defaultValue;
		if (cur.getCount() <= 0) {
			// setting doesn't exist
			Log.e(TAG, "setting does not yet exist in database, " + "setting it up with the given default value");
			// Storing the default means later calls find the row. For example,
			// getSettingValue(SETTING_KEY_USER_ID, "-1") on an empty table inserts "-1" and
			// returns "-1".
			updateSetting(settingKey, defaultValue);
		} else {
			// return the value stored in database

			settingValReturned = cur.getString(2);
		}
		// Closed on both branches, since the cursor never leaves this method.
		cur.close();
		return settingValReturned;

	}

	private final DatabaseHelper DBHelper;

	public SettingsDatabase(Context ctx) {
		DBHelper = new DatabaseHelper(ctx);
	}

	public int open() throws SQLException {
		try {
			// Exceptions become FAILED; on a new file this call also runs onCreate.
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
		try {
			// Any exception is logged instead of thrown; this includes the NullPointerException
			// raised when open() never succeeded and db is still null.
			this.db.close();
			DBHelper.close();
		} catch (Exception e) {
			Log.e(TAG, "Error in closing database");
			e.printStackTrace();
		}
	}

	private long insertSetting(String key, String value) {
		ContentValues initialValues = new ContentValues();
		initialValues.put(COLUMN_KEY_SETTING, key);
		initialValues.put(COLUMN_KEY_VALUE, value);
		// insert returns the new row id, or -1 when it fails, and the test below logs that case.
		long rowsAffectedOrNewRowId = db.insert(DATABASE_TABLE, null, initialValues);
		if (rowsAffectedOrNewRowId < 0) {
			Log.e(TAG, "Cannot insert setting: " + key);
		} else {
			Log.d(TAG, "Row of inserted setting: " + rowsAffectedOrNewRowId);
		}
		return rowsAffectedOrNewRowId;
	}

	private void updateSetting(String key, String value) {
		ContentValues contentValues = new ContentValues();
		contentValues.put(COLUMN_KEY_VALUE, value);

		// The key is bound as an argument, so it is compared as plain text; every row holding that
		// key receives the new value.
		int affectedRows = db.update(DATABASE_TABLE, contentValues, COLUMN_KEY_SETTING + "=?",
				new String[] { String.valueOf(key) });

		if (affectedRows <= 0) {
			Log.w(TAG, "No affected rows when updating: " + key);
			Log.w(TAG, "Setting it up as a new setting");

			// Insert a new setting if no previous value exists
			long rowsAffectedOrNewRowId = insertSetting(key, value);
			Log.d(TAG, "Inserted a new setting with rowID: " + rowsAffectedOrNewRowId);
		} else
			Log.w(TAG, "Successfully updated setting with key: " + key);
	}

	private Cursor getSetting(String key) throws SQLException {
		// Keys not already starting with a double quote get wrapped in one pair, so USER_ID
		// becomes "USER_ID" in the where clause below.
		if (!key.startsWith("\"")) {
			key = "\"" + key + "\"";
		}

		// The key is written into the where text rather than bound. SQLite reads a double-quoted
		// token that names no column as a string literal, which is how setting is compared with
		// the key.
		Cursor mCursor = db.query(true, DATABASE_TABLE, new String[] { KEY_ROWID, COLUMN_KEY_SETTING, COLUMN_KEY_VALUE },
				COLUMN_KEY_SETTING + "=" + key, null, null, null, null, null);
		if (mCursor != null) {
			mCursor.moveToFirst();
		}
		return mCursor;

	}

	/**
	 * SQLiteOpenHelper runs onCreate for a new file and onUpgrade when DATABASE_VERSION is above
	 * the stored version.
	 */
	private class DatabaseHelper extends SQLiteOpenHelper {
		/** Constructor */
		DatabaseHelper(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			// setting column with “DEFAULT ” Clause
			try {
				// Both text columns default to empty text and neither is UNIQUE, so duplicate keys
				// are held off only by updateSetting's update-first order.
				final String SETTING_CREATE = "create table " + DATABASE_TABLE + " (" + KEY_ROWID
						+ " INTEGER PRIMARY KEY AUTOINCREMENT,"
						+ " " + COLUMN_KEY_SETTING + " VARCHAR DEFAULT '',"
						+ COLUMN_KEY_VALUE + " VARCHAR DEFAULT ''" + " );";

				db.execSQL(SETTING_CREATE);

			} catch (SQLException e) {
				e.printStackTrace();
				// open() then fails, and the next open() tries again
				throw e;
			}
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			Log.w("..." + SettingsDatabase.class.getSimpleName(), "Upgrading database from version " + oldVersion
					+ " to " + newVersion + ", which will destroy all old data");
			// All stored settings are lost on upgrade; reads then fall back to their defaults, and
			// those defaults get written again.
			db.execSQL("DROP TABLE IF EXISTS " + DATABASE_TABLE);

			onCreate(db);

		}
	}

}
