/*
 * Maps a sub-category name to its self link, its icon link and any number of catalog-item links.
 * Each is stored as a row that names the relation and points at a row of the link table.
 * saveSubCategoryLinks first reads the stored links, then opens one transaction. Inside it, it
 * passes self and icon to LinkTableController.saveLink along with the stored ones for comparison,
 * and rewrites every catalog-item row. The listeners built by createLinkOperation add or delete
 * this table's rows when saveLink calls them. getSubCategoryLinks rebuilds a SubCategoryLinks from
 * the rows.
 */
package com.ixvoza.vodafone360updates.database.tables;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.ixvoza.vodafone360updates.communication.entities.Link;
import com.ixvoza.vodafone360updates.communication.entities.subcategory.SubCategoryLinks;
import com.ixvoza.vodafone360updates.database.BaseDao;
import com.ixvoza.vodafone360updates.database.DatabaseHelper;

import java.util.ArrayList;

/**
 * Stores a sub-category's self link, icon and catalog-item links, each pointing at a row in the
 * link table; the rows go with their sub-category.
 */
public class SubCategoryLinksTableController extends BaseDao {

    private static final String TABLE_NAME = "subcategory_link";
    /**
     * Relation name for catalog-item rows. On reading, any name other than "self" or "icon" is
     * treated as a catalog item.
     */
    private static final String CATALOG_ITEM = "http://a42.ixvoza.com/rels/sc2/catalog-item";

    private static final String[] COLUMNS = {
            "subcategory_name", "name", "link_id"
    };

    public SubCategoryLinksTableController(Context context) {
        super(context);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Only the sub-category foreign key declares a cascade; the link_id reference has none.
        db.execSQL("CREATE TABLE " + TABLE_NAME + " (" +
                "subcategory_name TEXT NOT NULL, " +
                "name TEXT, " +
                "link_id INTEGER, " +
                "FOREIGN KEY(link_id) REFERENCES link, " +
                "FOREIGN KEY(subcategory_name) REFERENCES subcategory ON DELETE CASCADE" +
                ")");
        db.execSQL(DatabaseHelper.createTriggerSql(TABLE_NAME, "link_id"));
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * The self link and the icon are synced against the stored ones; the catalog-item rows are
     * rebuilt. Null links are ignored.
     */
    public void saveSubCategoryLinks(String subCategoryName, SubCategoryLinks links) {
        if (links == null) {
            log("Trying to insert null sub-category links. Do nothing.");
            return;
        }
        // Read before the transaction. A sub-category with no rows gets an empty SubCategoryLinks,
        // so each new link is compared against null.
        SubCategoryLinks origLinks = getSubCategoryLinks(subCategoryName);
        if (origLinks == null) {
            origLinks = new SubCategoryLinks();
        }
        database.beginTransaction();
        try {
            LinkTableController linkTable = getDatabaseHelper().getLinkTableController();
            linkTable.saveLink(links.getSelf(), origLinks.getSelf(), createLinkOperation(subCategoryName, "self"));
            linkTable.saveLink(links.getIcon(), origLinks.getIcon(), createLinkOperation(subCategoryName, "icon"));
            // Catalog items have no stored counterpart to compare with, so all their rows are
            // dropped and each given item is saved as new. With a null list, the sub-category ends
            // up with no catalog items.
            deleteLinks(subCategoryName, CATALOG_ITEM);
            if (links.getCatalogueItems() != null) {
                for (Link link : links.getCatalogueItems()) {
                    linkTable.saveLink(link, null, createLinkOperation(subCategoryName, CATALOG_ITEM));
                }
            }
            // A failure is logged and endTransaction rolls back, which keeps the old rows.
            database.setTransactionSuccessful();
        } catch (Exception e) {
            logError("Error inserting sub-category links of " + subCategoryName, e);
        } finally {
            database.endTransaction();
        }
    }

    /**
     * Returns null when the sub-category has no stored links or the query fails.
     */
    public SubCategoryLinks getSubCategoryLinks(String subCategoryName) {
        SubCategoryLinks result = null;
        // A null name returns null without querying.
        if (subCategoryName == null) {
            return result;
        }
        LinkTableController linkTable = getDatabaseHelper().getLinkTableController();
        Cursor cursor = null;
        try {
            cursor = database.query(TABLE_NAME, COLUMNS, "subcategory_name=?", toStringArray(subCategoryName),
                    null, null, null);
            while (cursor.moveToNext()) {
                if (result == null) {
                    result = new SubCategoryLinks();
                    // The list is set on the first row, so a non-null result always has a
                    // non-null, possibly empty, catalogue list.
                    result.setCatalogueItems(new ArrayList<Link>());
                }
                String linkName = cursor.getString(cursor.getColumnIndex("name"));
                Link link = linkTable.getLink(cursor.getLong(cursor.getColumnIndex("link_id")));
                // Rows whose link cannot be loaded are skipped. When self or icon appears more
                // than once, the last row read wins.
                if (link != null) {
                    if ("self".equals(linkName)) {
                        result.setSelf(link);
                    } else if ("icon".equals(linkName)) {
                        result.setIcon(link);
                    } else {
                        result.getCatalogueItems().add(link);
                    }
                }
            }
        } catch (Exception e) {
            logError("Error getting sub-category links of " + subCategoryName, e);
        } finally {
            closeCursor(cursor);
        }
        return result;
    }

    long insertLink(String subCategoryName, String linkName, long linkId) {
        // Returns -1 for a null name, a null sub-category or a link id below 1, so a failed link
        // insert that returned -1 never becomes a row.
        if (linkName == null || linkId < 1 || subCategoryName == null) {
            return -1;
        }
        ContentValues values = new ContentValues(COLUMNS.length);
        values.put("subcategory_name", subCategoryName);
        values.put("name", linkName);
        values.put("link_id", linkId);
        return database.insert(TABLE_NAME, null, values);
    }

    /**
     * Deletes every row of one relation, such as all catalog-item rows at once, and returns the
     * count.
     */
    int deleteLinks(String subCategoryName, String linkName) {
        return database.delete(TABLE_NAME, "subcategory_name=? AND name=?", toStringArray(subCategoryName, linkName));
    }

    /**
     * Captures the sub-category and the relation name, so each saveLink call writes rows only for
     * its own relation.
     */
    private LinkChangeListener createLinkOperation(final String subCategoryName, final String linkName) {
        return new LinkChangeListener() {
            @Override
            void onInserted(long linkId) {
                insertLink(subCategoryName, linkName, linkId);
            }

            @Override
            public void onRemoved() {
                deleteLinks(subCategoryName, linkName);
            }
        };
    }

    @Override
    protected String getLogTag() {
        return "SubCategoryLinksTableController";
    }
}
