/*
 * Links catalog items to their images. insertItemImage stores an optional image link through the
 * link table controller, then records that link's row id here with the item name, dynamic flag,
 * image id and position, all in one transaction. getItemImageLink reads that row back and turns
 * link_id into a full Link through the same controller. The key covers name, dynamic flag and
 * image id, so a repeated insert replaces the earlier row instead of adding a second one.
 */
package com.ixvoza.vodafone360updates.database.tables;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.ixvoza.vodafone360updates.communication.entities.Link;
import com.ixvoza.vodafone360updates.database.BaseDao;
import com.ixvoza.vodafone360updates.database.DatabaseHelper;

/**
 * Controller to manage images of catalog items
 */
public class CatalogItemItemImageTableController extends BaseDao {

    public CatalogItemItemImageTableController(Context context) {
        super(context);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The conflict clause on the primary key makes a second row with the same item name,
        // dynamic flag and image id replace the first. Rows point at link rows by link_id, and the
        // foreign key declares a cascade from a deleted link.
        db.execSQL(
                "CREATE TABLE catalog_item_item_image (" +
                        "catalog_item_name TEXT, " +
                        "dynamic INTEGER DEFAULT 0, " +
                        "image_id TEXT, " +
                        "link_id INTEGER, " +
                        "position INTEGER DEFAULT 0, " +
                        "PRIMARY KEY (catalog_item_name, dynamic, image_id) ON CONFLICT REPLACE, " +
                        "FOREIGN KEY(link_id) REFERENCES link ON DELETE CASCADE" +
                        ")"
        );
        db.execSQL(DatabaseHelper.createTriggerSql("catalog_item_item_image", "link_id"));
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

    public void insertItemImage(String catalogItemName, boolean dynamic, String imageId, String linkHref, int position) {
        // The link insert and the image row insert share this transaction. If either throws,
        // setTransactionSuccessful is skipped and endTransaction rolls both back, and the error is
        // only logged.
        database.beginTransaction();
        try {
            Link link = new Link(linkHref, null);
            // Image links are stored as type "1" and not mandatory, so they appear in the link
            // controller's getImageLinks and getOptionalLinks.
            link.setType("1");
            link.setMandatory(false);

            long linkId = getDatabaseHelper().getLinkTableController().insertLink(link);
            ContentValues values = buildValues(catalogItemName, dynamic, imageId, (int) linkId, position);
            database.insert("catalog_item_item_image", null, values);

            database.setTransactionSuccessful();
        } catch (Exception e) {
            logError("Error inserting CatalogItem item image: " + imageId + " - " + linkHref, e);
        } finally {
            database.endTransaction();
        }
    }

    public Link getItemImageLink(String catalogItemName, boolean dynamic, String imageId) {
        Cursor cursor = null;
        try {
            cursor = database.query("catalog_item_item_image",
                    COLUMNS,
                    "catalog_item_name=? AND dynamic=? AND image_id=?",
                    toStringArray(catalogItemName, dynamic, imageId),
                    null,
                    null,
                    "position"
            );

            // The three filter columns form the primary key, so at most one row matches. That
            // row's link is returned, and null is returned when none match or the query fails.
            while (cursor.moveToNext()) {
                long linkId = cursor.getInt(cursor.getColumnIndex("link_id"));
                return getDatabaseHelper().getLinkTableController().getLink(linkId);
            }

        } catch (Exception e) {
            log("Error retrieving list of campaign images: " + catalogItemName + " " + imageId);
        } finally {
            closeCursor(cursor);
        }
        return null;
    }

    private ContentValues buildValues(String catalogItemName, boolean dynamic, String imageId, int linkId, int position) {
        ContentValues values = new ContentValues(COLUMNS.length);
        values.put("catalog_item_name", catalogItemName);
        values.put("dynamic", dynamic ? 1 : 0);
        values.put("image_id", imageId);
        values.put("link_id", linkId);
        values.put("position", position);
        return values;
    }

    /**
     * Projection for getItemImageLink, which reads only link_id from it. It also sizes the
     * ContentValues in buildValues.
     */
    public static final String[] COLUMNS = {
            "catalog_item_name",
            "dynamic",
            "image_id",
            "link_id",
            "position"
    };

    @Override
    protected String getLogTag() {
        return "CatalogItemItemImageTableController";
    }
}
