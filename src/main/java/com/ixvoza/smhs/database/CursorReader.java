/*
 * Wraps a Cursor and reads values from the current row by column name, looking up the column index
 * on every call. moveToFirst and moveToNext position the row, and close releases the cursor.
 */
package com.ixvoza.smhs.database;

import android.database.Cursor;

import com.ixvoza.smhs.support.Logger;

public class CursorReader {
	private Cursor cursor;
	
	
	public CursorReader(Cursor cursor){
		this.cursor = cursor;
	}
	
	public String getString(String colName){
		return cursor.getString(cursor.getColumnIndex(colName));
	}
	
	public int getInt(String colName){
		return cursor.getInt(cursor.getColumnIndex(colName));
	}
	
	public Long getLong(String colName){
		return cursor.getLong(cursor.getColumnIndex(colName));
	}
	
	public boolean getBoolean(String colName){
		// Boolean.parseBoolean gives true only for the text "true" in any letter case; any other
		// text, or null, gives false.
		return Boolean.parseBoolean(cursor.getString(cursor.getColumnIndex(colName)));
	}
	
	public void close(){
		// A null or already closed cursor is skipped, and a failure while closing is logged rather
		// than thrown.
		if(cursor != null && !cursor.isClosed()){
			try{
				cursor.close();
			} catch (Throwable t){
				Logger.logException(t);
			}
		}
	}
	
	public int getCount(){
		return cursor.getCount();
	}
	
	public boolean moveToFirst() {
		return cursor.moveToFirst();
	}
	
	public boolean moveToNext(){
		return cursor.moveToNext();
	}
	
	public Cursor getCursor(){
		return cursor;
	}
}
