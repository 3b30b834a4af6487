package com.ixvoza.vodafone360updates.sew.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;
import android.sax.RootElement;
import android.util.Xml;

import com.ixvoza.vodafone360updates.HugoApplication;
import com.ixvoza.vodafone360updates.R;
import com.ixvoza.vodafone360updates.utils.AppLog;
import com.ixvoza.vodafone360updates.utils.SettingsManager;

import java.io.InputStream;

/**
 * Stores application settings as key/value text rows in a single "settings" table; every lookup
 * matches keys with LIKE, so matching ignores ASCII case and "%" or "_" in a key act as wildcards.
 */
public class SettingsTableController implements BaseColumns{

	/**
	 * The SQL that creates a table for storing all of the settings for the application
	 */
	private static final String createTableSql = "CREATE TABLE " + "settings" + "(" +
				_ID + " INTEGER PRIMARY KEY," +
				 "key" + " TEXT," +
				"value" + " TEXT);";
	
    /** 
	 * The application context (used to reach the application and its raw resources)
	 */
    private Context context;
    
	/** 
	 * The database containing the settings table
	 */
	private SQLiteDatabase database;
	
	/**
	 * Constructor. Requires the application context object in
	 * order for the settings to be loaded from file.
	 * @param context The application's context (required to open the raw settings resource)
	 */
	public SettingsTableController(Context context) {
		this.context = context;
	}
	
	public void createTable(SQLiteDatabase db) {
		db.execSQL(createTableSql);		
	}

	/**
	 * Steps run cumulatively: a database older than version 2 gets the table created and then both
	 * XML reloads as well, in that order.
	 */
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		
		if (oldVersion < 2) {
			// Create the table as it did not previously exist
			AppLog.Logger.log("SettingsTableController: Creating table. Did not exist in previous version.");
			createTable(db);
		}
		
		// loadSettingsFromXml writes through the controller returned by the application's database
		// helper, not through this instance, so setting database here only matters if that helper
		// hands back this same object.
		if (oldVersion < 12) {
			AppLog.Logger.log("SettingsTableController: Updating development servers URL. ");
			// Store reference to database
			database = db;
			
			// Requires the context given to the constructor to be a HugoApplication, otherwise
			// this cast throws ClassCastException during upgrade.
			this.loadSettingsFromXml((HugoApplication)context);
		}
		
		// Re-reading the XML applies the listener's rules again: listed URL keys are overwritten
		// with the file's values and the rat* keys are only added when missing.
		if (oldVersion < 42) {
			AppLog.Logger.log("SettingsTableController: Updating all GIG IDM HAP request URLs to HTTPS. ");
			// Store reference to database
			database = db;
			
			// Trigger the loading of the settings from the xml file
			this.loadSettingsFromXml((HugoApplication)context);
		}
	}

	/**
	 * Saves a reference to the specified SQLite database which is assumed to contain a settings table
	 * @param database The SQLite database containing the settings
	 */
	public void setDatabase(SQLiteDatabase database) {
		this.database = database;
	}
	
	
	/**
	 * Loads the default values for the settings.
	 */
	public void initDefaults() {
		// Also casts the context to HugoApplication, so the constructor must be given the
		// application object rather than an activity.
		SettingsManager.loadSettings((HugoApplication)context);
	}
	
	/**
	 * Inserts a key value pair into the settings table of the SQLite database.
	 * @param key
	 * @param value
	 * @return The row ID of the newly inserted row, or -1 if an error occurred
	 */
	public long insertSetting(String key, String value) {
		ContentValues values = new ContentValues();
		values.put("key", key);
		values.put("value", value);
		AppLog.Logger.log("SettingsTableController: Insert: " + values.toString());
		// Adds a new row without checking for the key, so repeated calls leave duplicate keys; the
		// getters then read whichever matching row the query returns first.
		return database.insert("settings", null, values);
	}
	
	/**
	 * Inserts a key value pair into the database if there are no settings present with the specified key
	 * @param key The key to insert the value against
	 * @param value The value to insert
	 * @return The new row ID if the specified key did not already exist or -1 if it did already exist
	 */
	public long insertIfAbsent(String key, String value) {
		// LIKE matches more than the exact key: "a_b" also matches "aXb", and case differences are
		// ignored.
		Cursor query = database.query("settings", new String[]{"key", "value"}, "key" + " LIKE ?",  new String[]{key}, null, null, null);
		boolean keyExists = (query.getCount() > 0);
		query.close();
		if (keyExists) return -1;
		else return insertSetting(key, value);
	}

	/**
	 * Checks whether the settings table holds a row for the specified key.
	 * @param key The key to look for
	 * @return True if a row with the key exists
	 */
	public boolean containsSetting(String key) {
		Cursor query = database.query("settings", new String[]{"key"}, "key" + " LIKE ?",  new String[]{key}, null, null, null);
		boolean keyExists = (query.getCount() > 0);
		query.close();
		return keyExists;
	}
	
	/**
	 * Deletes a key value pair from the settings table of the SQLite database.
	 * @param key
	 * @return True if the key/value pair was successfully deleted or false if no row was deleted
	 */
	public boolean deleteSetting(String key) {
		return  (database.delete("settings", "key" + " LIKE ?", new String[]{key}) > 0);
	}
	
	/**
	 * Updates the value associated with the specified key. If there are no values in the database
	 * corresponding to the specified key, the pair will be inserted rather than updated.
	 * @param key The key that relates to the value to update
	 * @param value The new value for the setting
	 */
	public void updateSetting(String key, String value){
		AppLog.Logger.log("SettingsTableController: Updating key: " + key + ", value: " + value);
		ContentValues values = new ContentValues();
        values.put("value", value);	     
        // Updates every row whose key matches, including duplicates and wildcard matches.
        int updated = database.update("settings", values, "key" + " LIKE ?", new String[]{key});
        // With a null value and no matching row nothing is inserted; an existing row is still
        // updated to null.
        if ((updated == 0) && (value!=null)){
        	AppLog.Logger.log("SettingsTableController: Key: " + key + " does not exists. Insert instead of update. ");
        	// Goes through insertIfAbsent rather than insertSetting, so a row that appeared after
        	// the update found nothing is not duplicated.
        	this.insertIfAbsent(key, value);
        }
	}
	
	
	/**
	 * Gets the boolean value associated with the specified key
	 * @param key The key to use
	 * @return The corresponding boolean value
	 */
	public boolean getBoolean(String key) {
		Cursor query = database.query("settings", new String[]{"key", "value"}, "key" + " LIKE ?",  new String[]{key}, null, null, null);
		boolean result = false;
		if (query.moveToFirst()) {
			// Only a stored value equal to "true", ignoring case, gives true; a missing key, null
			// or any other text gives false.
			result = Boolean.valueOf(query.getString(1)).booleanValue();
		}
		query.close();
		return result;
	}
	
	
	/**
	 * Gets the string value associated with the specified key and returns it, or an empty string ("")
	 * if the value was not present or was null
	 * @param key The key to use
	 * @return The corresponding string value or an empty string if the value was not present
	 */
	public String getString(String key){
		Cursor query = database.query("settings", new String[]{"key", "value"}, "key" + " LIKE ?",  new String[]{key}, null, null, null);
		String result = "";
		if (query.moveToFirst()) {
			// getString may return null for a SQL NULL value; the check below turns that into "".
			result = query.getString(1);
		}
		//if value is null return empty string instead.
		if(result == null)
			result = "";
		query.close();
		return result;
	}
	
	
	/**
	 * Gets the int value associated with the specified key and returns it, or -1 if the
	 * value was not present
	 * @param key The key to use
	 * @return The corresponding int value or -1 if the value was not present
	 */
	public int getInt(String key){
		return getIntOrDefault(key, -1);
	}

	
	/**
	 * Gets the int value associated with the specified key and returns it, or, if the
	 * value was not found, returns the specified default value
	 * @param key The key to use
	 * @param defaultValue The default value to be returned if the key was not found
	 * @return The corresponding int value or the specified default value if not found
	 */
	public int getIntOrDefault(String key, int defaultValue){
		Cursor query = database.query("settings", new String[]{"key", "value"}, "key" + " LIKE ?",  new String[]{key}, null, null, null);
		int result = defaultValue;
		if (query.moveToFirst()) {
			// A stored text that is not a number is converted by SQLite, typically to 0, so the
			// default is returned only when no row matches at all.
			result = query.getInt(1);
		}
		query.close();
		return result;
	}
	
	
	/**
	 * Gets the long value associated with the specified key and returns it, or 0 if the
	 * value was not present
	 * @param key The key to use
	 * @return The corresponding long value or 0 if the value was not present
	 */
	public long getLong(String key){
		Cursor query = database.query("settings", new String[]{"key", "value"}, "key" + " LIKE ?",  new String[]{key}, null, null, null);
		long result = 0;
		if (query.moveToFirst()) {
			// Returns 0 both for a missing key and for a stored zero, so callers cannot tell the
			// two apart.
			result = query.getLong(1);
		}
		query.close();
		return result;
	}

	
	/**
	 * Opens the settings.xml file in /res/raw folder and parses the contents, placing the settings
	 * in the settings table. A SettingsXmlListener is used to do the parsing.
	 */
	public static void loadSettingsFromXml(HugoApplication app) {
		// The listener decides per key whether to overwrite or only add, so the XML file cannot
		// remove any existing setting.
		final SettingsXmlListener stringSettingListener = new SettingsXmlListener(app);

		final RootElement root = new RootElement("map");
		// Only <string> elements directly under <map> are handled; all other elements are ignored.
		root.getChild("string").setTextElementListener(stringSettingListener);
		try {
			InputStream is = app.getResources().openRawResource(R.raw.settings);
			// All exceptions are caught and logged below; when parsing fails partway, the rows
			// already written stay in place.
			Xml.parse(is, Xml.Encoding.UTF_8, root.getContentHandler());
			// Not reached when parsing throws, so the stream stays open on that path.
			is.close();
			AppLog.Logger.log("SettingsTableController: Settings loaded.");
		} catch (Exception e) {
			AppLog.Logger.log("SettingsTableController: Failed to parse settings.xml.");
			AppLog.Logger.log(e);
		}
	}
}
