/*
 * Stores introduction items in intro_item under their intro id and rank, and keeps each item's
 * links through the intro item link controller. insertIntroItem writes the row and, when it gets a
 * positive row id, saves the links under that id in the same transaction. getIntroItems reads one
 * intro's items in ascending rank and attaches each item's links.
 */
package com.ixvoza.vodafone360updates.database.tables;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.ixvoza.vodafone360updates.communication.entities.introduction.IntroductionItem;
import com.ixvoza.vodafone360updates.communication.entities.introduction.IntroductionItemLinks;
import com.ixvoza.vodafone360updates.database.BaseDao;

import java.util.ArrayList;
import java.util.List;

public class IntroItemTableController extends BaseDao {

    private static final String[] INTRO_ITEM_COLUMNS = {
            "_id", "intro_id", "footnote", "text", "rank"
    };

    public IntroItemTableController(Context context) {
        super(context);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // An INTEGER PRIMARY KEY is SQLite's rowid alias, so an insert without _id gets a new id
        // assigned and returned. Deleting the parent intro cascades to its items.
        db.execSQL("CREATE TABLE intro_item (_id INTEGER, intro_id INTEGER, footnote TEXT, text TEXT, rank INTEGER, PRIMARY KEY (_id), FOREIGN KEY (intro_id) REFERENCES intro ON DELETE CASCADE);");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public long insertIntroItem(long introId, IntroductionItem introItem) {
        // Stays -1 when the insert throws. insert itself also returns -1 on failure, which skips
        // saving the links.
        long id = -1;
        log("Inserting the following introItem: " + introItem);
        database.beginTransaction();
        try {
            ContentValues values = buildContentValues(introId, introItem);
            id = database.insert("intro_item", null, values);
            if (id > 0) {
                // saveLinks opens a nested transaction. When both run on the same database handle,
                // a link failure it catches leaves its inner block unmarked, so this whole insert
                // rolls back as well.
                getDatabaseHelper().getIntroItemLinkController().saveLinks(id, introItem.getLinks());
            }
            database.setTransactionSuccessful();
        } catch (Exception exception) {
            logError("Error inserting introItem: " + introItem, exception);
        } finally {
            database.endTransaction();
        }
        return id;
    }

    public List<IntroductionItem> getIntroItems(int introId) {
        Cursor cursor = null;
        // The caller gets an empty list, never null, when nothing matches or the query fails.
        List<IntroductionItem> introductionItems = new ArrayList<IntroductionItem>();
        try {
            // Ascending rank gives the order of the returned list.
            cursor = database.query("intro_item", INTRO_ITEM_COLUMNS, "intro_id = ?", toStringArray(introId), null, null, "rank" + " ASC");
            while (cursor.moveToNext()) {
                // _id is used only to fetch the item's links; the built item gets its text, rank
                // and links.
                int introItemId = cursor.getInt(cursor.getColumnIndex("_id"));
                IntroductionItemLinks links = getDatabaseHelper().getIntroItemLinkController().getLinks(introItemId);
                IntroductionItem item = new IntroductionItem();
                item.setLinks(links);
                item.setText(cursor.getString(cursor.getColumnIndex("text")));
                item.setRank(cursor.getInt(cursor.getColumnIndex("rank")));
                introductionItems.add(item);
            }
        } catch (Exception exception) {
            logError("Error retrieving introItems with the following id: " + introId, exception);
        } finally {
            closeCursor(cursor);
        }
        return introductionItems;
    }

    /**
     * Builds the row values for an intro item.
     * 
     * @param introId
     *            id of the introduction the item belongs to
     * @param values
     *            intro item to store
     * @return the row values
     */
    private ContentValues buildContentValues(long introId, IntroductionItem values) {
        // _id is left out so SQLite assigns it.
        ContentValues entityValues = new ContentValues(INTRO_ITEM_COLUMNS.length);
        entityValues.put("intro_id", introId);
        entityValues.put("text", values.getText());
        entityValues.put("rank", values.getRank());
        return entityValues;
    }


    @Override
    protected String getLogTag() {
        return "IntroItemTableController";
    }

}
