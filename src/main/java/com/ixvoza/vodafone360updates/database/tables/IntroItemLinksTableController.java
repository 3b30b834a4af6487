/*
 * Stores the links of introduction items in intro_item_link, one row per item id and relation
 * name, each pointing at a link table row. saveLinks hands the image and icon links to the link
 * controller's saveLink, with a callback that records the row once the link is inserted. getLinks
 * reads the rows for one item, loads each link by id and places it into IntroductionItemLinks by
 * name.
 */
package com.ixvoza.vodafone360updates.database.tables;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.ixvoza.vodafone360updates.communication.entities.Link;
import com.ixvoza.vodafone360updates.communication.entities.introduction.IntroductionItemLinks;
import com.ixvoza.vodafone360updates.database.BaseDao;
import com.ixvoza.vodafone360updates.database.DatabaseHelper;

public class IntroItemLinksTableController extends BaseDao {
    private static final String[] INTRO_ITEM_LINK_COLUMNS = {
            "intro_item_id", "name", "link_id"
    };

    public IntroItemLinksTableController(Context ctx) {
        super(ctx);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The (intro_item_id, name) key replaces an existing row on conflict, so saving a relation
        // again keeps one row per item. Deleting either the link or the intro item cascades to
        // these rows.
        db.execSQL("CREATE TABLE intro_item_link (intro_item_id INTEGER, name TEXT, link_id INTEGER  REFERENCES link ON DELETE CASCADE, PRIMARY KEY (intro_item_id, name) ON CONFLICT REPLACE, FOREIGN KEY (intro_item_id) REFERENCES intro_item ON DELETE CASCADE);");
        db.execSQL(DatabaseHelper.createTriggerSql("intro_item_link", "link_id"));
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public void saveLinks(long introItemId, IntroductionItemLinks links) {
        // Null links are logged and the method returns without opening a transaction.
        if (links == null) {
            log("Cannot insert introItem links with the following id: " + introItemId);
            return;
        }
        LinkTableController helper = getDatabaseHelper().getLinkTableController();
        database.beginTransaction();
        try {
            // The old link is always null here, so each link is saved with nothing to compare
            // against. Image and icon share one transaction, so a failure on either rolls back
            // both.
            helper.saveLink(links.getImage(), null, createLinkCallback(introItemId, "http://a42.ixvoza.com/rels/a42/image"));
            helper.saveLink(links.getIcon(), null, createLinkCallback(introItemId, "icon"));
            database.setTransactionSuccessful();
        } catch (Exception exception) {
            logError("Error inserting intro item links from introItem : " + introItemId + " links: " + links, exception);
        } finally {
            database.endTransaction();
        }
    }

    /**
     * Called from IntroItemLinkCallback.onInserted. A row with the same item id and name is
     * replaced, following the table's ON CONFLICT REPLACE key.
     */
    long insertLink(long introItemId, String name, long linkId) {
        ContentValues values = new ContentValues(INTRO_ITEM_LINK_COLUMNS.length);
        values.put("intro_item_id", introItemId);
        values.put("name", name);
        values.put("link_id", linkId);
        return database.insert("intro_item_link", null, values);
    }

    /**
     * Returns null when the item has no link rows or the query throws. Names other than image and
     * icon are skipped.
     */
    public IntroductionItemLinks getLinks(int introItemId) {
        Cursor cursor = null;
        IntroductionItemLinks links = null;
        try {
            cursor = database.query("intro_item_link", INTRO_ITEM_LINK_COLUMNS, "intro_item_id = ?", toStringArray(introItemId), null, null, null);
            if (cursor.getCount() > 0) {
                links = new IntroductionItemLinks();
                LinkTableController helper = getDatabaseHelper().getLinkTableController();
                while (cursor.moveToNext()) {
                    String linkName = cursor.getString(cursor.getColumnIndex("name"));
                    long linkId = cursor.getLong(cursor.getColumnIndex("link_id"));
                    Link link = helper.getLink(linkId);
                    switch (linkName) {
                        case "http://a42.ixvoza.com/rels/a42/image":
                            links.setImage(link);
                            break;
                        case "icon":
                            links.setIcon(link);
                            break;
                    }
                }
            }
        } catch (Exception exception) {
            logError("Error retrieving introItem links for id: " + introItemId, exception);
        } finally {
            closeCursor(cursor);
        }
        return links;
    }

    private LinkChangeListener createLinkCallback(long introItemId, String linkName) {
        return new IntroItemLinkCallback(this, introItemId, linkName);
    }


    @Override
    protected String getLogTag() {
        return "IntroItemLinksTableController";
    }
}
