/*
 * Keeps a SQLite table of translated text entries for one language code at a time, and records the
 * code and version in use through SettingsManager under "languageinuse" and "languageversion". The
 * owner calls onCreate, then setDatabase, then initializeData: only a freshly created table
 * triggers selectLanguage, which picks a code and loads its bundled file through insertFromFile.
 * insert wipes the table and writes a response's values stamped with its code, and getEntry reads
 * values back for the code currently stored as in use.
 */
package com.ixvoza.vodafone360updates.controllers.database;

import android.app.Application;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;
import android.telephony.TelephonyManager;

import com.ixvoza.vodafone360updates.controllers.Communication.requests.LanguageRequest;
import com.ixvoza.vodafone360updates.controllers.Communication.response.Response;
import com.ixvoza.vodafone360updates.utils.L;
import com.ixvoza.vodafone360updates.utils.SettingsManager;

import java.util.Locale;

public class LanguageTableController implements BaseColumns {

	private static final String DATABASE_TABLE = "languages";

	public static final String ENTRY_CODE = "code";

	/**
	 * Database table entry 'entry id'.
	 */
	public static final String ENTRY_ID = "entryId";

	public static final String ENTRY_VALUE = "value";

	/**
	 * ENTRY_ID has no unique constraint, so several codes could hold the same id; insert clears
	 * the table first, so normally only one code's rows are present.
	 */
	private static final String DATABASE_CREATE = "CREATE TABLE " + DATABASE_TABLE + "(" + _ID + " INTEGER PRIMARY KEY,"
			        + ENTRY_ID + " TEXT NOT NULL," + ENTRY_CODE + " TEXT NOT NULL," + ENTRY_VALUE + " TEXT NOT NULL);";

	private SQLiteDatabase mDatabase;

	private Context mContext;

	/**
	 * Set only by onCreate and cleared by initializeData, so the default language is loaded once
	 * per table creation, not on every start.
	 */
	private boolean mCreated;

	public LanguageTableController(Context context) {
		mContext = context;
		mCreated = false;
	}

	public void onCreate(SQLiteDatabase database) {
		mCreated = true;
		database.execSQL(DATABASE_CREATE);
	}

	/**
	 * Loads the stored language, else the device language, else the network
	 * country code, else English.
	 */
	private void selectLanguage() {
		// A stored non-empty code is loaded directly; the result of insertFromFile is not checked
		// here, so a code without a file leaves the table empty.
		String language = SettingsManager.getString((Application) mContext, "languageinuse");
		if (language == null || language.length() == 0) {
			Locale locale = Locale.getDefault();
			// Example: a device locale "de" becomes "DE" and is loaded only if
			// LanguageRequest.LANGUAGES holds exactly "DE".
			String code = locale.getLanguage().toUpperCase();

			L.log("LanguageTableController: Device Language Code => " + code);

			for (int i = 0, size = LanguageRequest.LANGUAGES.length; i < size; i++) {
				if (code.equals(LanguageRequest.LANGUAGES[i])) {
					insertFromFile(code);
					return;
				}
			}
			L.log("LanguageTableController: Failed to match '" + code + "' language code.");

			// The second try uses the network country ISO code, e.g. "es" becomes "ES", checked
			// against the same language list.
			TelephonyManager manager = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
			code = manager.getNetworkCountryIso().toUpperCase();

			L.log("LanguageTableController: Network Language Code => " + code);

			for (int i = 0, size = LanguageRequest.LANGUAGES.length; i < size; i++) {
				if (code.equals(LanguageRequest.LANGUAGES[i])) {
					insertFromFile(code);
					return;
				}
			}

			L.log("LanguageTableController: Choosing 'EN'. SIM language code => " + code);
			// Reached only when neither the device code nor the network code is in the list.
			insertFromFile("EN");
		} else {
			insertFromFile(language);
		}
	}

	/**
	 * Upgrades leave this table as it is.
	 */
	public void onUpgrade(SQLiteDatabase database, int from, int to) {
	}

	public void onDrop(SQLiteDatabase database) {
		database.execSQL("DROP TABLE IF EXISTS " + DATABASE_TABLE);
	}

	public void setDatabase(SQLiteDatabase database) {
		mDatabase = database;
	}

	public void initializeData() {
		if (mCreated) {
			mCreated = false;
			selectLanguage();
		}
	}

	/**
	 * Replaces all stored entries with the ones of the given response.
	 */
	public void insert(Response response) {
		SQLiteDatabase database = mDatabase;
		
		// The delete runs before the transaction opens, so if an insert below throws, the old rows
		// are already gone and the table stays empty.
		database.delete(DATABASE_TABLE, null, null);

		final int SIZE_OF_VALUES = response.getValuesSize();

		final String code = response.getCode();
		setVersion(response.getVersion());

		L.log("LanguageTableController: Using language code '" + code + "'.");
		
		// getEntry filters by this stored code, so it must match the code written into each row
		// below.
		SettingsManager.putString((Application) mContext, "languageinuse", code);

		try {
			L.log("LanguageTableController: Inserting " + SIZE_OF_VALUES + " entries.");
			// All inserts commit together; endTransaction in the finally block rolls them back
			// unless setTransactionSuccessful was reached.
			database.beginTransaction();
			for (int i = 0; i < SIZE_OF_VALUES; ++i) {
				ContentValues values = response.getValues(i);
				values.put(ENTRY_CODE, code);
				database.insert(DATABASE_TABLE, null, values);
			}
			database.setTransactionSuccessful();
		} finally {
			database.endTransaction();
		}
	}

	public boolean insertFromFile(String code) {
		L.log("LanguageTableController: Attempting to insert languages from file. Language code => " + code);
		boolean languageFileFound = false;
		LanguageRequest request = new LanguageRequest(null, code, "0");
		// The code is saved as in use before parsing, so it stays stored even when no file is
		// found and false is returned.
		SettingsManager.putString((Application) mContext, "languageinuse", code);

		try {
			Response response = (Response) request.parseLocalFile(mContext, code);
			// Set before insert runs, so an exception thrown while inserting is caught and logged
			// but still returns true.
			languageFileFound = true;
			L.log("LanguageTableController: Found language file for code => " + code);
			insert(response);
		} catch (Exception e) {
			L.log("LanguageTableController: Unable to get language file for code => " + code);
			L.log(e);
		}

		return languageFileFound;
	}

	public String getEntry(String entryId) {
		String currentLanguage = SettingsManager.getString((Application) mContext, "languageinuse");
		// LIKE matches ignoring ASCII case and treats '%' and '_' in the arguments as wildcards.
		String selection = ENTRY_ID + " LIKE ? AND " + ENTRY_CODE + " LIKE ?";
		// With no language stored, String.valueOf(null) passes the text "null" as the code, which
		// matches no normal rows.
		Cursor cursor = mDatabase.query(DATABASE_TABLE, new String[] {
		        ENTRY_ID, ENTRY_CODE, ENTRY_VALUE
		}, selection, new String[] {
		        String.valueOf(entryId), String.valueOf(currentLanguage)
		}, null, null, null);

		String entry = "";

		// Only the first matching row is read; no match or a null value yields "".
		if (cursor.moveToFirst()) {
			int columnIndex = cursor.getColumnIndexOrThrow(ENTRY_VALUE);
			entry = cursor.getString(columnIndex);
		}
		cursor.close();

		return (entry == null) ? "" : entry;
	}

	/**
	 * The version lives in SettingsManager, not in this table, and is overwritten by every insert.
	 */
	public void setVersion(String version) {
		SettingsManager.putString((Application) mContext, "languageversion", version);
	}

	public String getVersion() {
		return SettingsManager.getString((Application) mContext, "languageversion");
	}

}
