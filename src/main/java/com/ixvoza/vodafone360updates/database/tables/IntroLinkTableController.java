/*
 * Stores the introduction's links as rows of intro id, relation name and link id, while the links
 * themselves live in the link table. saveLinks passes the self link to
 * LinkTableController.saveLink, and the listener's onInserted records the new link id here under
 * the name "self". getLinks reads the rows back and loads the self link by its id.
 */
package com.ixvoza.vodafone360updates.database.tables;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.ixvoza.vodafone360updates.communication.entities.introduction.IntroductionLinks;
import com.ixvoza.vodafone360updates.database.BaseDao;
import com.ixvoza.vodafone360updates.database.DatabaseHelper;

/**
 * Stores the links of the introduction, each pointing at a row in the link table; the rows go
 * with their introduction.
 */
public class IntroLinkTableController extends BaseDao {

    /**
     * Projection for getLinks; its length also sizes each inserted row.
     */
    private static final String[] COLUMNS = {
            "intro_id", "name", "link_id"
    };

    public IntroLinkTableController(Context context) {
        super(context);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The primary key on (intro_id, name) replaces on conflict, so a second "self" row for the
        // same introduction overwrites the first. Deleting the referenced link row or intro row
        // cascades to this row.
        db.execSQL("CREATE TABLE intro_link (intro_id INTEGER, name TEXT, link_id INTEGER REFERENCES link ON DELETE CASCADE, PRIMARY KEY (intro_id, name) ON CONFLICT REPLACE, FOREIGN KEY (intro_id) REFERENCES intro ON DELETE CASCADE);");
        db.execSQL(DatabaseHelper.createTriggerSql("intro_link", "link_id"));
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * A null links argument is logged and skipped, so the introduction is stored with no links.
     */
    public void saveLinks(final long introId, IntroductionLinks links) {
        if (links == null) {
            log("Cannot insert introduction links with the following id: " + introId);
            return;
        }
        // Null is passed as the stored link, so there is nothing to compare against. Only the self
        // link is read from the given links.
        getDatabaseHelper().getLinkTableController().saveLink(links.getSelf(), null, new LinkChangeListener() {
            @Override
            void onInserted(long linkId) {
                insertLink(introId, "self", linkId);
            }
        });
    }

    /**
     * Returns the new row id, or -1 if the insert fails.
     */
    long insertLink(long introId, String name, long linkId) {
        ContentValues values = new ContentValues(COLUMNS.length);
        values.put("intro_id", introId);
        values.put("name", name);
        values.put("link_id", linkId);
        return database.insert("intro_link", null, values);
    }

    /**
     * Returns null when the introduction has no links or the query fails.
     */
    public IntroductionLinks getLinks(long introId) {
        IntroductionLinks links = null;
        Cursor cursor = null;
        try {
            cursor = database.query("intro_link", COLUMNS, "intro_id=?", toStringArray(introId), null, null, null);
            while (cursor.moveToNext()) {
                // Created on the first row, so null means no rows. A row under any other name
                // still yields a non-null IntroductionLinks that has no self link.
                if (links == null) {
                    links = new IntroductionLinks();
                }
                if ("self".equals(cursor.getString(cursor.getColumnIndex("name")))) {
                    links.setSelf(getDatabaseHelper().getLinkTableController()
                            .getLink(cursor.getLong(cursor.getColumnIndex("link_id"))));
                }
            }
        } catch (Exception e) {
            logError("Error retrieving introduction links of " + introId, e);
        } finally {
            closeCursor(cursor);
        }
        return links;
    }

    @Override
    protected String getLogTag() {
        return "IntroLinkTableController";
    }
}
