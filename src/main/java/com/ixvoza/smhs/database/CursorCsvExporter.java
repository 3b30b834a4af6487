/*
 * Exports every row and column returned by a content query into a CSV file. exportToCsv reads the
 * rows through a CursorReader and builds the whole text in one in-memory string. It writes that
 * string with a single call, so nothing reaches the file until every row has been read. The file
 * is opened without append, so any existing content is replaced.
 */
package com.ixvoza.smhs.database;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.IOException;

public class CursorCsvExporter {
	private ContentResolver contentResolver;
	
	public CursorCsvExporter(ContentResolver cResolver) {
		contentResolver = cResolver;
	}
	
	public void exportToCsv(Uri uri, String outFilePath) throws IOException {
		CursorReader csvReader = null;
		BufferedWriter csvWriter = null;
		String data = "";
		try {
			// Passing null for projection, selection and sort order asks the provider for all
			// columns in its default order.
			csvReader = new CursorReader(contentResolver.query(uri, null,null,null,null));
			csvWriter = new BufferedWriter(new FileWriter(outFilePath, false));
			int colCount = csvReader.getCursor().getColumnCount();
			
			//prepare headers
			for (int i = 0; i < colCount; i++)
				data += ("," + csvReader.getCursor().getColumnName(i));
			// Each name is prefixed by a comma, and substring(1) drops the first one. Header names
			// are not quoted.
			data = data.substring(1) + "\n";
			
			//prepare data
			while (csvReader.moveToNext()) {
				String line = "";
				for (int i = 0; i < colCount; i++) {
					line += ",";
					switch (csvReader.getCursor().getType(i)) {
				    case Cursor.FIELD_TYPE_NULL:
				        line += "NULL";
				        break;
				    case Cursor.FIELD_TYPE_INTEGER:
				    	line += csvReader.getCursor().getLong(i);
				        break;
				    case Cursor.FIELD_TYPE_FLOAT:
				        line += csvReader.getCursor().getDouble(i);
				        break;
				    case Cursor.FIELD_TYPE_STRING:
				        // Embedded quotes are doubled inside the quoted field, so He said "hi"
				        // becomes "He said ""hi""". Null and blob cells become the bare markers
				        // NULL and BLOB.
				        line += ("\"" + csvReader.getCursor().getString(i).replace("\"", "\"\"") + "\"");
				        break;
				    case Cursor.FIELD_TYPE_BLOB:
				        line += "BLOB";
				        break;
					}
				}
				data += (line.substring(1) + "\n");
			}
			
			//finally write data to disk
			csvWriter.write(data);
		} finally {
			// Errors on close are ignored. The cursor is closed here as well.
			try {
				csvWriter.close();
			} catch (Exception ignored) {
			}
			try {
				csvReader.getCursor().close();
			} catch (Exception ignored) {
			}
		}
	}
	
}
