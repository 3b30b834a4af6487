package com.ixvoza.vodafone360updates.controllers.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import com.ixvoza.vodafone360updates.utils.L;

/**
 * Base database controller handler. Includes all controllers for each table in the database.
 * 
 */
public class BaseDatabase extends SQLiteOpenHelper {

	/**
	 * Each constant is a schema step in ascending order. Table controllers compare oldVersion
	 * against them to choose which migrations to run.
	 */
	public static final int HUGO_DATABASE_VERSION = 1;
	public static final int PRE_HEKTOR_DATABASE_VERSION = 2;
	public static final int VERSION_ADD_APPLICATION_TC_LINK = 3;
	public static final int VERSION_ICONSTABLE_AND_TURKISH = 4;
	public static final int VERSION_APNS_SOUTHAFRICA = 5;
	public static final int VERSION_APNS_PACK_1 = 6;
	public static final int VERSION_APNS_HUNGARY = 7;
	public static final int VERSION_APNS_REMOVE_WEBBOX = 8;
	public static final int VERSION_FIRST_CONNECTION_SETTING = 9;
	public static final int VERSION_VANILLA_CLIENT = 10;

	/**
	 * Raising this triggers onUpgrade on existing installs. A new step should get its own
	 * constant, and the controllers should test for it.
	 */
	private static final int DATABASE_VERSION = VERSION_VANILLA_CLIENT;
	private static final String DATABASE_NAME = "hugoDatabase.db";

	private ApnTableController mAccessPoints;
	private CatalogueTableController mCatalogue;
	private HistoryTableController mHistory;
	private LanguageTableController mLanguages;
	private SettingsTableController mSettings;
	private IconsTableController mIcons;
	
	private SQLiteDatabase mDatabase;

	/**
	 * Constructor.
	 * 
	 * @param context
	 *            The context.
	 */
	public BaseDatabase(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
		mAccessPoints = new ApnTableController(context);
		mCatalogue = new CatalogueTableController(context);
		mLanguages = new LanguageTableController(context);
		mHistory = new HistoryTableController();
		mSettings = new SettingsTableController(context);
		mIcons = new IconsTableController(context);
	}

	@Override
	public void onCreate(SQLiteDatabase database) {
		L.log("BaseDatabase: Creating database tables.");
		// A fresh install runs only onCreate. onUpgrade is not called, so each controller's
		// onCreate must build its latest schema directly.
		mSettings.onCreate(database);
		mAccessPoints.onCreate(database);
		mLanguages.onCreate(database);
		mCatalogue.onCreate(database);
		mHistory.onCreate(database);
		mIcons.onCreate(database);
	}

	@Override
	public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
		L.log("BaseDatabase: Upgrading database from version " + oldVersion + " to version " + newVersion);
		mSettings.onUpgrade(database, oldVersion, newVersion);
		mCatalogue.onUpgrade(database, oldVersion, newVersion);
		mLanguages.onUpgrade(database, oldVersion, newVersion);
		mHistory.onUpgrade(database, oldVersion, newVersion);
		// The access points upgrade runs after the settings and catalogue upgrades. All of them
		// share the same transaction that SQLiteOpenHelper provides.
		mAccessPoints.onUpgrade(database, oldVersion, newVersion);
		mIcons.onUpgrade(database, oldVersion, newVersion);
	}

	/**
	 * Open database for writing from within the context provided to the controller.
	 * 
	 * @return TRUE if success, FALSE otherwise.
	 */
	public boolean open() {
		L.log("BaseDatabase: Opening database.");
		boolean success = true;
		try {
			mDatabase = getWritableDatabase();

			mSettings.setDatabase(mDatabase);
			mCatalogue.setDatabase(mDatabase);
			mLanguages.setDatabase(mDatabase);
			mHistory.setDatabase(mDatabase);
			mAccessPoints.setDatabase(mDatabase);
			mIcons.setDatabase(mDatabase);
		} catch (SQLiteException e) {
			L.log("BaseDatabase: Unable to open database for writing.");
			L.log(e);
			success = false;
		}
		return success;
	}

	/**
	 * Attempt to initialize table's data for controllers that need it.
	 */
	public boolean initializeData() {
		L.log("BaseDatabase: Initializing table's data.");
		boolean success = true;
		try {
			mSettings.initializeData();
			mCatalogue.initializeData();
			mLanguages.initializeData();
			mHistory.initializeData();
			mAccessPoints.initializeData();
			mIcons.initializeData();
		}
		catch (SQLiteException e) {
			L.log("BaseDatabase: Failed to initialize data.");
			L.log(e);
			success = false;
		}
		return success;
	}
	

	/**
	 * Drop all controller's tables
	 */
	public void drop() {
		L.log("BaseDatabase: Dropping database tables.");
		// This needs a successful open(). Before that, mDatabase is null.
		SQLiteDatabase database = mDatabase;

		mCatalogue.onDrop(database);
		mLanguages.onDrop(database);
		mHistory.onDrop(database);
		mAccessPoints.onDrop(database);
		mSettings.onDrop(database);
		// mIcons table is not dropped
	}

	/**
	 * @return The catalogue database table controller handler.
	 */
	public CatalogueTableController getCatalogue() {
		return mCatalogue;
	}

	/**
	 * @return The language database table controller handler.
	 */
	public LanguageTableController getLanguages() {
		return mLanguages;
	}

	/**
	 * @return The history database table controller handler.
	 */
	public HistoryTableController getHistory() {
		return mHistory;
	}
	
	/**
	 * @return The access points database table controller handler.
	 */
	public ApnTableController getAccessPoints() {
		return mAccessPoints;
	}
	
	/**
	 * @return The settings database table controller handler.
	 */
	public SettingsTableController getSettings() {
		return mSettings;
	}

	public IconsTableController getIcons() {
		return mIcons;
	}

	/**
	 * Display the contents of the selected entries from a cursor.
	 * 
	 * @param cursor
	 *            Cursor containing the entries to display.
	 */
	public static void print(Cursor cursor) {
		// check if cursor has data
		if (cursor.getCount() == 0) {
			return;
		}
		// print cursor data
		L.log("#################################################");
		L.log("####        BASE DATABASE PRINT UTILITY      ####");
		L.log("####                 STARTING                ####");
		L.log("#################################################");
		cursor.moveToFirst();
		do {
			int columns = cursor.getColumnCount();
			L.log("#### Listing at position => " + cursor.getPosition());
			for (int i = 0; i < columns; i++) {
				String name = cursor.getColumnName(i);
				String attribute = "";
				try {
					// cursor.getString(i) may throw if the value
					// cannot be read as a string.
					attribute = cursor.getString(i);
				} catch (Exception ex) {
					// ignore exception
				}
				L.log("\t" + name + " => " + attribute);
			}
			L.log("-------------------------------------------------");
		} while (cursor.moveToNext());

		// close cursor
		cursor.close();

		L.log("#################################################");
		L.log("####        BASE DATABASE PRINT UTILITY      ####");
		L.log("####                 FINISHING               ####");
		L.log("#################################################");
	}

}
