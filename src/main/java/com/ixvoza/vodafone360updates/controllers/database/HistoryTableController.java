package com.ixvoza.vodafone360updates.controllers.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

/**
 * History table controller handler. Provides various methods to be called by {@link BaseDatabase} to access this table
 * in specific ways related to upgrade history item objects. Note that this controller does not support duplicate
 * entries.
 * 
 */
public class HistoryTableController implements BaseColumns {
	private static final String DATABASE_TABLE = "history";

	// Values for error field
	public static final int NO_ERROR = 0;
	public static final int DOWNLOAD_ERROR = 1;
	public static final int INSTALLATION_ERROR = 2;
	public static final int MEMORY_ERROR = 3;
	public static final int GENERAL_ERROR = 4;

	public static final String ENTRY_ID = "entry_id";
	public static final String ENTRY_VERSION = "display_version";
	public static final String ENTRY_DATE = "date";
	public static final String ENTRY_ERROR = "error";
	public static final String ENTRY_DISPLAY_NAME = "display_name";
	public static final String ENTRY_ICON = "icon_image";

	private static final String SELECTION_BY_DISPLAY_NAME = ENTRY_DISPLAY_NAME + " LIKE ?";

	/**
	 * A repeated entry_id replaces the old row rather than failing. So insertEntry keeps one row
	 * for each entry, the latest one.
	 */
	private static final String DATABASE_CREATE = "CREATE TABLE " + DATABASE_TABLE + "(" + _ID
			+ " INTEGER PRIMARY KEY," + ENTRY_VERSION + " TEXT," + ENTRY_ID + " TEXT UNIQUE ON CONFLICT REPLACE,"
			+ ENTRY_ERROR + " INTEGER," + ENTRY_DATE + " INTEGER" + ");";

	/**
	 * Joins with the catalogue table by matching its entryId against entry_id. The icon and
	 * display name come from the catalogue. Newest items come first, with ties sorted by name.
	 */
	private static final String ALL_ENTRIES_QUERY = "SELECT history." + _ID + ", history." + ENTRY_VERSION + ","
			+ ENTRY_DATE + ", " + ENTRY_ERROR + ", " + ENTRY_ICON + ", " + ENTRY_DISPLAY_NAME + " FROM "
			+ DATABASE_TABLE + ", catalogue " + "WHERE entryId LIKE " + ENTRY_ID + " " + "ORDER BY " + ENTRY_DATE
			+ " DESC, " + ENTRY_DISPLAY_NAME;

	/**
	 * Joins with the catalogue table like {@link #ALL_ENTRIES_QUERY} and selects the entries with a given display
	 * name. The column order is _id, entry_id, display_version, date, error, display_name, icon_image.
	 */
	private static final String ENTRY_BY_NAME_QUERY = "SELECT history." + _ID + ", history." + ENTRY_ID
			+ ", history." + ENTRY_VERSION + ", history." + ENTRY_DATE + ", history." + ENTRY_ERROR + ", "
			+ ENTRY_DISPLAY_NAME + ", " + ENTRY_ICON + " FROM " + DATABASE_TABLE + ", catalogue "
			+ "WHERE entryId LIKE history." + ENTRY_ID + " AND " + SELECTION_BY_DISPLAY_NAME;

	private SQLiteDatabase mDatabase;

	/**
	 * Constructor.
	 */
	public HistoryTableController() {
	}

	/**
	 * Initializes the database history table if needed.
	 * 
	 * @param database
	 *            The database this table belongs to.
	 */
	public void onCreate(SQLiteDatabase database) {
		database.execSQL(DATABASE_CREATE);
	}

	/**
	 * Upgrade the database table if needed.
	 * 
	 * @param database
	 *            The database this table belongs to.
	 */
	public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
	}

	/**
	 * Clear the database table data.
	 * 
	 * @param database
	 *            The database this table belongs to.
	 */
	public void onDrop(SQLiteDatabase database) {
		database.execSQL("DROP TABLE IF EXISTS " + DATABASE_TABLE);
	}

	/**
	 * Load initial data for history table.
	 */
	public void initializeData() {
	}

	/**
	 * Sets the database for the controller.
	 * 
	 * @param database
	 *            The database this table belongs to.
	 */
	public void setDatabase(SQLiteDatabase database) {
		mDatabase = database;
	}

	/**
	 * Insert a single upgrade history entry into the database.
	 * 
	 * @param entryId
	 *            Entry ID.
	 * @param version
	 *            The entry version.
	 * @param installationDate
	 *            The entry installation date, in Epoch time.
	 * @param error
	 *            The entry installation error.
	 * @return The number of the new entry.
	 */
	public long insertEntry(String entryId, String version, long installationDate, int error) {
		ContentValues initialValues = new ContentValues();
		initialValues.put(ENTRY_ID, entryId);
		initialValues.put(ENTRY_VERSION, version);
		initialValues.put(ENTRY_DATE, installationDate);
		initialValues.put(ENTRY_ERROR, error);
		long id = mDatabase.insert(DATABASE_TABLE, null, initialValues);
		return id;
	}

	/**
	 * Remove an upgrade history entry from the database.
	 * 
	 * @param serial
	 *            Entry ID.
	 * @return TRUE if entry was successfully removed.
	 */
	public boolean removeEntry(String serial) {
		int deletedRows = mDatabase.delete(DATABASE_TABLE, ENTRY_ID + "=?", new String[] { String.valueOf(serial) });
		return deletedRows > 0;
	}

	/**
	 * Query the database for a specific history value.
	 * 
	 * @param id
	 *            The display name of the history item.
	 * @param setting
	 *            The column index of the value to be received.
	 * @return The selected value, or null if there is no entry.
	 */
	public String getEntry(String id, int setting) {
		// display_name and icon_image are not columns of the history table itself. This query
		// therefore takes them from the catalogue table by a join. The cursor is not
		// closed here.
		Cursor cursor = mDatabase.rawQuery(ENTRY_BY_NAME_QUERY, new String[] { id });
		String value = null;
		if (cursor.moveToFirst()) {
			// setting is a position in the projection above, from 0 for _id to 6 for icon_image.
			value = cursor.getString(setting);
		}
		return value;
	}

	/**
	 * Get a cursor for a specific history entry.
	 * 
	 * @param id
	 *            The display name of the history item.
	 * @return The selected cursor, or null if there is no entry.
	 */
	public Cursor getEntryCursor(String id) {
		Cursor cursor = mDatabase.rawQuery(ENTRY_BY_NAME_QUERY, new String[] { id });
		// An empty cursor is dropped without being closed. A non-empty one is returned already at
		// its first row.
		if (!cursor.moveToFirst()) {
			cursor = null;
		}
		return cursor;
	}

	/**
	 * Get a cursor for all history entries stored in the table.
	 * 
	 * @return The selected cursor.
	 */
	public Cursor getAllEntries() {
		return mDatabase.rawQuery(ALL_ENTRIES_QUERY, null);
	}
}
