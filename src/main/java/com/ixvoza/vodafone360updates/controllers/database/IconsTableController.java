package com.ixvoza.vodafone360updates.controllers.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.provider.BaseColumns;

import com.ixvoza.vodafone360updates.R;

import java.io.ByteArrayOutputStream;

/**
 * IconsTableController, controls the table to access entries related to the
 * icons cache.
 */
public class IconsTableController implements BaseColumns {

	/**
	 * Database table name.
	 */
	public static final String DATABASE_TABLE = "icons";
	
	/**
	 * Database table entry 'entry id'
	 */
	public static final String ENTRY_ID = "entryId";
	
	/**
	 * Database table entry 'entry icon'
	 */
	public static final String ENTRY_ICON = "icon";

	/**
	 * Fixed entry 'Id' used for referencing the application's icon.
	 */
	public static final String ENTRY_ID_HUGO_APPLICATION = "-1";

	/**
	 * The UNIQUE ON CONFLICT IGNORE clause makes a second insert for the same entry id a silent
	 * no-op, so an existing icon is never overwritten by insert.
	 */
	private static final String DATABASE_CREATE = "CREATE TABLE " + DATABASE_TABLE + "(" + _ID + " INTEGER PRIMARY KEY,"
			        + ENTRY_ID + " TEXT UNIQUE ON CONFLICT IGNORE," + ENTRY_ICON + " BLOB);";

	private SQLiteDatabase mDatabase;

	private Context mContext;

	/**
	 * Set only by onCreate and cleared by initializeData, so the default icon is stored at most
	 * once per created table.
	 */
	private boolean mCreated;

	public IconsTableController(Context context) {
		mContext = context;
		mCreated = false;
	}

	public void onCreate(SQLiteDatabase database) {
		mCreated = true;
		database.execSQL(DATABASE_CREATE);
	}

	public void onUpgrade(SQLiteDatabase database, int from, int to) {

		// Versions before 4 had no icons table, so an upgrade from them creates it, which also
		// arms initializeData.
		if (from < 4) {
			onCreate(database);
		}

	}

	public void onDrop(SQLiteDatabase database) {
		database.execSQL("DROP TABLE IF EXISTS " + DATABASE_TABLE);
	}

	public void setDatabase(SQLiteDatabase database) {
		mDatabase = database;
	}

	/**
	 * Stores the application's icon once, right after the table was created.
	 */
	public void initializeData() {
		// Reset before inserting, so a failing insert is not retried on a later call.
		if (mCreated) {
			mCreated = false;
			BitmapDrawable drawable = (BitmapDrawable) mContext.getResources().getDrawable(R.drawable.application_icon);
			ByteArrayOutputStream stream = new ByteArrayOutputStream();
			// PNG is lossless, so the quality argument 0 has no effect on the stored bytes.
			drawable.getBitmap().compress(Bitmap.CompressFormat.PNG, 0, stream);

			ContentValues values = new ContentValues();
			values.put(ENTRY_ID, ENTRY_ID_HUGO_APPLICATION);
			values.put(ENTRY_ICON, stream.toByteArray());
			// Requires setDatabase to have been called first, otherwise mDatabase is null here.
			mDatabase.insert(DATABASE_TABLE, null, values);
		}
	}

}
