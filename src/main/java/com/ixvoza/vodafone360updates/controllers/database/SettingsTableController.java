/*
 * Stores settings as text key/value rows in a "settings" SQLite table and reads them back as
 * boolean, String, int or long, with fixed defaults when a key is absent. Keys are matched with
 * LIKE, so lookups ignore ASCII case and treat '%' and '_' as wildcards. Keys are not unique in
 * the table: insertEntry always adds a row, insertIfNonExistent checks first, and every getter
 * reads only the first matching row. setDatabase must be called before any accessor, since they
 * all use that handle, while onCreate and onUpgrade work on the database passed in.
 */
package com.ixvoza.vodafone360updates.controllers.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

import com.ixvoza.vodafone360updates.HugoApplication;
import com.ixvoza.vodafone360updates.utils.L;
import com.ixvoza.vodafone360updates.utils.SettingsManager;

public class SettingsTableController implements BaseColumns {

	public static final boolean DEFAULT_BOOLEAN_VALUE = false;

	/**
	 * Returned by getInt for a missing key, so it cannot be told apart from a stored "-1".
	 */
	public static final int DEFAULT_INT_VALUE = -1;

	public static final long DEFAULT_LONG_VALUE = 0;

	public static final String DEFAULT_STRING_VALUE = "";

	/**
	 * Key names for the typed accessors below; booleans are kept as the text "true" or "false".
	 */
	public static final String LOCAL_INSTALLATION = "localinstallation";

	public static final String PRELOADED_AUTO_UPDATE = "preloadedautoupdate";

	public static final String SILENT_AUTO_UPDATE = "silentautoupdate";

	public static final String UPDATE_INSTALLATION = "updateinstallation";

	public static final String ENTRY_KEY = "key";

	public static final String ENTRY_VALUE = "value";

	private static final String DATABASE_TABLE = "settings";

	/**
	 * Both columns are unconstrained TEXT, so duplicate keys and null values are allowed.
	 */
	private static final String DATABASE_CREATE = "CREATE TABLE " + DATABASE_TABLE + "(" + _ID + " INTEGER PRIMARY KEY," + ENTRY_KEY + " TEXT,"
			        + ENTRY_VALUE + " TEXT);";

	private static final String WHERE_KEY_LIKE = ENTRY_KEY + " LIKE ?";

	private Context mContext;

	private SQLiteDatabase mDatabase;

	public SettingsTableController(Context context) {
		mContext = context;
	}

	public void onCreate(SQLiteDatabase database) {
		database.execSQL(DATABASE_CREATE);
	}

	public void onUpgrade(SQLiteDatabase database, int from, int to) {

		// Versions before 2 had no settings table, so it is created here first.
		if (from < 2) {
			L.log("SettingsTableController: Creating table. Did not exist in previous version.");
			onCreate(database);
		}
		
		// Runs for every start version below 9, e.g. from 1 both blocks run and the new table gets
		// this row, from 5 only the row is added; no existing row is checked.
		if(from < 9) {
			L.log("SettingsTableController: Adding first connection setting");
	        ContentValues values = new ContentValues();
	        values.put(SettingsTableController.ENTRY_KEY, "firstconnection");
	        values.put(SettingsTableController.ENTRY_VALUE, String.valueOf(false));

	        L.log("SettingsTableController: Inserting: " + values.toString());
	        database.insert(DATABASE_TABLE, null, values);
		}
	}

	public void onDrop(SQLiteDatabase database) {
		database.execSQL("DROP TABLE IF EXISTS " + DATABASE_TABLE);
	}

	public void setDatabase(SQLiteDatabase database) {
		mDatabase = database;
	}

	/**
	 * Runs on every call, with no created flag; the default values come from SettingsManager.
	 */
	public void initializeData() {
		SettingsManager.loadDefaultPreferences((HugoApplication) mContext);
	}

	/**
	 * Always adds a new row even if the key exists, returning the row id or -1 when SQLite fails
	 * to insert.
	 */
	public long insertEntry(String key, String value) {
		ContentValues cv = new ContentValues();
		cv.put(ENTRY_KEY, key);
		cv.put(ENTRY_VALUE, value);
		
		L.log("SettingsTableController: Insert: " + cv.toString());

		return mDatabase.insert(DATABASE_TABLE, null, cv);
	}

	/**
	 * Inserts the entry only if the key is not stored yet.
	 * 
	 * @return the new row id, or -1 if the key already exists
	 */
	public long insertIfNonExistent(String key, String value) {
		boolean exist = false;

		Cursor cursor = mDatabase.query(DATABASE_TABLE, new String[] {
		        ENTRY_KEY, ENTRY_VALUE
		}, WHERE_KEY_LIKE, new String[] {
			key
		}, null, null, null);
		if (cursor.getCount() > 0) {
			exist = true;
		}
		cursor.close();

		// insertEntry also returns -1 on failure, so -1 does not prove the key existed.
		return exist ? -1 : insertEntry(key, value);

	}

	/**
	 * Deletes every row whose key matches and reports true if at least one went.
	 */
	public boolean removeEntry(String key) {
		return mDatabase.delete(DATABASE_TABLE, WHERE_KEY_LIKE, new String[] {
			key
		}) > 0;
	}

	/**
	 * Updates every matching row; for a key not yet stored nothing is written and no row is
	 * created.
	 */
	public void updateEntry(String key, String value) {
		L.log("SettingsTableController: Updating key: " + key + ", value: " + value);
		ContentValues args = new ContentValues();
		args.put(ENTRY_VALUE, value);
		mDatabase.update(DATABASE_TABLE, args, WHERE_KEY_LIKE, new String[] {
			key
		});
	}

	public boolean getBoolean(String key) {
		boolean toReturn = DEFAULT_BOOLEAN_VALUE;

		Cursor cursor = mDatabase.query(DATABASE_TABLE, new String[] {
		        ENTRY_KEY, ENTRY_VALUE
		}, WHERE_KEY_LIKE, new String[] {
			key
		}, null, null, null);

		if (cursor.moveToFirst()) {
			// Column 1 is ENTRY_VALUE by the projection order; Boolean.valueOf gives true only for
			// "true" in any case, and false for anything else or null.
			toReturn = Boolean.valueOf(cursor.getString(1));
		}
		cursor.close();

		return toReturn;
	}

	public String getString(String key) {
		String toReturn = DEFAULT_STRING_VALUE;

		Cursor cursor = mDatabase.query(DATABASE_TABLE, new String[] {
		        ENTRY_KEY, ENTRY_VALUE
		}, WHERE_KEY_LIKE, new String[] {
			key
		}, null, null, null);

		if (cursor.moveToFirst()) {
			toReturn = cursor.getString(1);
		}

		// A stored null value is returned as "" just like a missing key.
		toReturn = (toReturn == null) ? DEFAULT_STRING_VALUE : toReturn;
		cursor.close();

		return toReturn;
	}

	public int getInt(String key) {
		int toReturn = DEFAULT_INT_VALUE;

		Cursor cursor = mDatabase.query(DATABASE_TABLE, new String[] {
		        ENTRY_KEY, ENTRY_VALUE
		}, WHERE_KEY_LIKE, new String[] {
			key
		}, null, null, null);

		if (cursor.moveToFirst()) {
			// SQLite converts the stored text, e.g. "42" reads as 42.
			toReturn = cursor.getInt(1);
		}

		cursor.close();

		return toReturn;
	}

	public long getLong(String key) {
		long toReturn = DEFAULT_LONG_VALUE;

		Cursor cursor = mDatabase.query(DATABASE_TABLE, new String[] {
		        ENTRY_KEY, ENTRY_VALUE
		}, WHERE_KEY_LIKE, new String[] {
			key
		}, null, null, null);

		if (cursor.moveToFirst()) {
			// A missing key returns 0, the same as a stored "0".
			toReturn = cursor.getLong(1);
		}

		cursor.close();

		return toReturn;
	}

	public void setPreloadedAutoUpdate(boolean value) {
		// Goes through updateEntry, so the setting changes only if its row already exists.
		updateEntry(PRELOADED_AUTO_UPDATE, String.valueOf(value));
	}

	public boolean isPreloadedAutoUpdate() {
		return getBoolean(PRELOADED_AUTO_UPDATE);
	}

	public void setSilentAutoUpdate(boolean value) {
		updateEntry(SILENT_AUTO_UPDATE, String.valueOf(value));
	}

	public boolean isSilentAutoUpdate() {
		return getBoolean(SILENT_AUTO_UPDATE);
	}

	public void setUpdateInstallation(boolean value) {
		updateEntry(UPDATE_INSTALLATION, String.valueOf(value));
	}

	public boolean isUpdateInstallation() {
		return getBoolean(UPDATE_INSTALLATION);
	}

	public void setLocalInstallation(String value) {
		updateEntry(LOCAL_INSTALLATION, value);
	}

	public String getLocalInstallation() {
		return getString(LOCAL_INSTALLATION);
	}

	/**
	 * @return true if an entry with the given key is stored
	 */
	public boolean checkSetting(String key) {
		// True when any row matches, even one whose value is null.
		boolean toReturn = false;
		Cursor cur = mDatabase.query(DATABASE_TABLE, new String[] {
		        ENTRY_KEY, ENTRY_VALUE
		}, WHERE_KEY_LIKE, new String[] {
			key
		}, null, null, null);

		if (cur.moveToFirst()) {
			toReturn = true;
		}
		cur.close();
		return toReturn;
	}

}
