/*
 * Stores typed settings as text rows in the preferences table, keyed by name. Each read goes
 * through getValue, which queries one row and converts its value column to the requested type.
 * Each write turns the value into a string and replaces the row. Every call opens and then closes
 * the database, so no handle is held between calls.
 */
package com.ixvoza.homedoc.storage;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.HashMap;
import java.util.Map;

public class Preferences {
	private SQLiteOpenHelper dbHelper;
	
	public Preferences(SQLiteOpenHelper dbHelper) {
		this.dbHelper = dbHelper;
	}

    /**
     * Returns null when no row exists or when clazz is none of String, boolean, int, long or
     * double; the typed getters turn that null into their default.
     */
    private synchronized Object getValue(String name, Class<?> clazz) {
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		
		Cursor cursor = null;
		try {
			cursor = db.query(DatabaseHelper.TABLE_PREFERENCES, new String[] { "value" }, 
					"name = ?", new String[] { name }, null, null, null);
			if (cursor != null && cursor.moveToFirst()) {
				if (clazz.equals(String.class)) {
					return cursor.getString(0);
				} else if (clazz.equals(Boolean.TYPE) || clazz.equals(Boolean.class)) {
					// Booleans are parsed from the text, so only a case-insensitive "true" reads
					// as true.
					return Boolean.parseBoolean(cursor.getString(0));
				} else if (clazz.equals(Integer.TYPE) || clazz.equals(Integer.class)) {
					// getInt and getLong rely on SQLite converting the stored text, so the "5"
					// written by putInt reads back as 5.
					return cursor.getInt(0);
				} else if (clazz.equals(Long.TYPE) || clazz.equals(Long.class)) {
					return cursor.getLong(0);
				} else if (clazz.equals(Double.TYPE) || clazz.equals(Double.class)) {
					return cursor.getDouble(0);
				}
			}
		} finally {
			if (cursor != null && !cursor.isClosed()) {
				try {
					cursor.close();				
				} catch (Exception e) {}  
			}
			
			// The database closes on every path, including when the query throws.
			db.close();			
		}

		
		return null;
	}
    /**
     * @return all preferences in key-value pairs
     */
    public Map<String, String> getAll(){
        SQLiteDatabase db = dbHelper.getReadableDatabase();

        Cursor cursor = null;
        Map<String, String> result = new HashMap<String, String>();
        try {
            cursor = db.query(DatabaseHelper.TABLE_PREFERENCES, new String[] { "name", "value" },
                              null, null, null, null, null);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    result.put(cursor.getString(0), cursor.getString(1));
                }
            }
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                try {
                    cursor.close();
                } catch (Exception e) {}
            }

            db.close();
        }


        return result;
    }

	public String getString(String name) {
		return getString(name, null);
	}
	
	public String getString(String name, String def) {
		// A row stored with a null value comes back as null here, so it also falls back to def.
		String val = (String)getValue(name, String.class);
		if (val != null) {
			return val;
		} else {
			return def;
		}
	}
	
	public int getInt(String name) {
		return getInt(name, 0);
	}
	
	public int getInt(String name, int def) {
		Integer val = (Integer)getValue(name, Integer.TYPE);
		if (val != null) {
			return val;
		} else {
			return def;
		}
	}
	
	public long getLong(String name) {
		// A missing key reads as 0, so an unset timestamp behaves as the start of the epoch.
		return getLong(name, 0l);
	}
	
	public long getLong(String name, long def) {
		Long val = (Long)getValue(name, Long.TYPE);
		if (val != null) {
			return val;
		} else {
			return def;
		}
	}
	
	public synchronized void putString(String name, String value) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		
		ContentValues cv = new ContentValues(2);
		cv.put("name", name);
		cv.put("value", value);
		
		// replace keys on name, so writing an existing name overwrites its value rather than
		// adding a row.
		db.replace(DatabaseHelper.TABLE_PREFERENCES, null, cv);
		db.close();
	}
	
	public void putInt(String name, int value) {
		putString(name, String.valueOf(value));
	}
	
	public void putLong(String name, long value) {
		putString(name, String.valueOf(value));
	}

    public void remove(String name) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();

        db.delete(DatabaseHelper.TABLE_PREFERENCES, "name = ?", new String[] { name });
        db.close();

    }
}
