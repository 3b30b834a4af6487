/*
 * Manages copyTextsList, a table whose rows hold only an _id and a non-null version text. upsert
 * inserts only while the table is empty and otherwise rewrites every row, so it never adds a
 * second row itself.
 */
package com.ixvoza.vodafone360updates.sew.database.tables;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

import com.ixvoza.vodafone360updates.utils.AppLog;

public class CopyTextsListTableController implements BaseColumns {
	
	
	private Context context;
	
	private SQLiteDatabase database;

	/**
	 * Column set used by queryAll; callers reading the cursor find _id at index 0 and version at
	 * index 1.
	 */
	public static final String[] PROJECTION = new String[]{
		BaseColumns._ID,
		"version"
	};
	
	public CopyTextsListTableController(Context context) {
		this.context = context;
	}

	public void createTable(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE " + "copyTextsList" + "(" +
			BaseColumns._ID + " INTEGER PRIMARY KEY," +
			"version TEXT NOT NULL" +
    		");");		
	}

	/**
	 * From below 12 the table is first created and then, since 12 is also below 38, dropped and
	 * created again, so both paths end with an empty table.
	 */
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		
		if (oldVersion < 12) {
			createTable(db);
		}
		
		if (oldVersion < 38) {
			dropTable(db);
			createTable(db);
		}	
	}
	
	public void dropTable(SQLiteDatabase db) {
		db.execSQL("DROP TABLE IF EXISTS " + "copyTextsList");		
	}
	
	public void setDatabase(SQLiteDatabase database) {
		this.database = database;
	}
	
	public void clear () {
	}

	private void insertRow(ContentValues values) {
		database.insert("copyTextsList", null, values);
	}

	/**
	 * queryAll is used only to test emptiness: an empty table gets an insert, otherwise the update
	 * below has no where clause and applies values to every existing row.
	 */
	public void upsert(ContentValues values) {
		Cursor query = queryAll();
		if (!query.moveToFirst()) {
			AppLog.Logger.log("CopyTextsListTableController: CopyText values being added(" + values + ")");
			insertRow(values);
		} else {
			AppLog.Logger.log("CopyTextsListTableContent: CopyText values being updated(" + values + ")");
			database.update("copyTextsList", values, null, null);
		}
		query.close();
	}
	
	/**
	 * The caller owns the returned cursor and must close it.
	 */
	public Cursor queryAll() {
		return database.query("copyTextsList", PROJECTION, null, null, null, null, null);
	}
}
