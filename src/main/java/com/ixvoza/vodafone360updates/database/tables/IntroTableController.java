/*
 * Keeps a single introduction row that holds its footnote. Its links and items are written through
 * IntroLinkTableController and the intro item controller under the new row id. saveIntroduction
 * clears the table and inserts the new row inside one transaction, so either the old or the new
 * introduction is kept. getIntroduction reads the newest row and asks the two controllers for its
 * links and items.
 */
package com.ixvoza.vodafone360updates.database.tables;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

import com.ixvoza.vodafone360updates.communication.entities.introduction.Introduction;
import com.ixvoza.vodafone360updates.communication.entities.introduction.IntroductionItem;
import com.ixvoza.vodafone360updates.database.BaseDao;

/**
 * Stores the one introduction the client shows: its footnote here, its links and items in their
 * own tables, which follow the row when it is deleted.
 */
public class IntroTableController extends BaseDao {

    private static final String[] COLUMNS = {
            BaseColumns._ID, "footnote"
    };

    public IntroTableController(Context context) {
        super(context);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Because _id is an integer primary key, SQLite assigns it, and it becomes the intro_id
        // that link rows refer to.
        db.execSQL("CREATE TABLE intro (_id INTEGER PRIMARY KEY, footnote TEXT);");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * Replaces the stored introduction with the given one.
     */
    public void saveIntroduction(Introduction introduction) {
        database.beginTransaction();
        try {
            // Deleting first keeps at most one row. With a null introduction, getFootnote throws;
            // the exception is logged and the rollback keeps the old row.
            deleteIntroduction();
            ContentValues values = new ContentValues(1);
            values.put("footnote", introduction.getFootnote());
            long introId = database.insert("intro", null, values);
            // SQLiteDatabase.insert returns -1 on failure, so links and items are written only
            // under a real row id.
            if (introId > 0) {
                getDatabaseHelper().getIntroLinkController().saveLinks(introId, introduction.getLinks());
                if (introduction.getItems() != null) {
                    for (IntroductionItem item : introduction.getItems()) {
                        getDatabaseHelper().getIntroItemController().insertIntroItem(introId, item);
                    }
                }
            }
            database.setTransactionSuccessful();
        } catch (Exception e) {
            logError("Error saving introduction", e);
        } finally {
            database.endTransaction();
        }
    }

    /**
     * Returns null when no introduction is stored or the query fails.
     */
    public Introduction getIntroduction() {
        Introduction introduction = null;
        Cursor cursor = null;
        try {
            // Takes the newest row by _id, limited to one; after saveIntroduction the table holds
            // at most one row anyway.
            cursor = database.query("intro", COLUMNS, null, null, null, null, BaseColumns._ID + " DESC", "1");
            if (cursor.moveToFirst()) {
                long introId = cursor.getLong(cursor.getColumnIndex(BaseColumns._ID));
                introduction = new Introduction();
                introduction.setFootnote(cursor.getString(cursor.getColumnIndex("footnote")));
                introduction.setLinks(getDatabaseHelper().getIntroLinkController().getLinks(introId));
                introduction.setItems(getDatabaseHelper().getIntroItemController().getIntroItems((int) introId));
            }
        } catch (Exception e) {
            logError("Error retrieving introduction", e);
        } finally {
            closeCursor(cursor);
        }
        return introduction;
    }

    /**
     * Removes every row and returns the count; link rows, which declare a cascade on intro, go
     * with them.
     */
    public int deleteIntroduction() {
        return database.delete("intro", null, null);
    }

    @Override
    protected String getLogTag() {
        return "IntroTableController";
    }
}
