/*
 * Records downloaded content in the serviceContents table, one row per content_id with the path it
 * was stored at and its version. Rows are read back as ServiceContent objects through toObject,
 * which this class inherits from BaseDao along with the database field it queries.
 */
package com.ixvoza.vodafone360updates.sew.database.tables;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.ixvoza.vodafone360updates.database.BaseDao;
import com.ixvoza.vodafone360updates.sew.model.ServiceContent;

/*
* The {@link ServiceContentsTableController} manages the storage of
* downloaded content.
*
*/
public class ServiceContentsTableController extends BaseDao {
	

	public static final String[] PROJECTION = new String[] {
			"_id",
			"content_id",
			"content_path",
			"content_version"
	};

	public ServiceContentsTableController(Context context) {
		super(context);
	}	

	@Override
	public void onCreate(SQLiteDatabase db) {
		// With UNIQUE ON CONFLICT IGNORE, inserting a content_id that is already present keeps the
		// old row and adds nothing.
		db.execSQL("CREATE TABLE " + "serviceContents" + "(" +
            "_id" + " INTEGER PRIMARY KEY AUTOINCREMENT," +
            "content_id" + " TEXT UNIQUE ON CONFLICT IGNORE," +
            "content_path" + " TEXT NOT NULL," +
            "content_version" + " TEXT NOT NULL" +
    		");");
	}
	
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		if (oldVersion < 38) {
			// Only creates the table for old versions below 38; nothing is dropped first.
			onCreate(db);
		}
	}
	
	public ServiceContent getContent(String contentId) {

		log("Query to get content '" + contentId + "'.");

		Cursor c = null;
		try {
			// An exception from the query or from converting its rows is logged, and the method
			// then returns null.
			c = database.query("serviceContents", PROJECTION, "content_id" + "=?", new String[]{contentId}, null, null, null);
			ServiceContent content = (ServiceContent) toObject(c, PROJECTION);
			return content;
		} catch (Exception e) {
			log("Failed to get cursor for contentId: " + contentId);
		}
		return null;
	}
	
	public boolean insertContent(ContentValues values) {
		
		long result = database.insert("serviceContents", null, values);
		// insert returns -1 when no row was added, which gives false.
		return result >= 0;
	}
	
	public boolean updateContent(String packageName, ContentValues values) {
		// The first argument is matched against content_id; false means no row had that id.
		int ret = database.update("serviceContents", values, "content_id" + "=?", new String[]{packageName});
		return ret > 0;
	}

	@Override
	protected String getLogTag() {
		return "ServiceContentsTableController";
	}

	@Override
	protected Class getObjectClass2() {
		return ServiceContent.class;
	}

	public void clear() {
		// Removes nothing: it reads every row and hands the cursor to printCursor.
		Cursor query = database.query("serviceContents", PROJECTION, null, null, null, null, null);
		printCursor(query);	
	}
}
