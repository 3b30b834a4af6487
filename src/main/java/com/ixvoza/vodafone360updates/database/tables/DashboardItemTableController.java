/*
 * Keeps a dashboard's flat key/value data as rows keyed by item name and the dynamic flag, next to
 * the dashboard row they belong to. saveDashboard writes one row per entry of
 * Dashboard.toContentValues, and for icon href keys first inserts a link through
 * LinkTableController and stores that link's id in place of the href. getDashboardValues reads the
 * rows back into a ContentValues of strings. Saving only adds rows, so callers replace data by
 * calling deleteDashboardItems before saveDashboard.
 */
package com.ixvoza.vodafone360updates.database.tables;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.ixvoza.vodafone360updates.communication.entities.Link;
import com.ixvoza.vodafone360updates.communication.entities.dashboard.Dashboard;
import com.ixvoza.vodafone360updates.database.BaseDao;
import com.ixvoza.vodafone360updates.database.DatabaseHelper;

import java.util.Map;

/**
 * Stores the values of a dashboard (Dashboard.toContentValues) as one row per key. An item icon
 * href is stored as a row of the link table, and its row holds the link id instead of the href;
 * DashboardTableController.getDashboard turns it back into the href.
 */
public class DashboardItemTableController extends BaseDao {

    /**
     * The column order serves as the query projection and as the initial capacity of each row's
     * ContentValues.
     */
    public static final String[] columns = new String[] {
            "item_name", "dynamic", "key", "value", "link_id"
    };

    private static final String TABLE_NAME = "dashboard_item";

    public DashboardItemTableController(Context context) {
        super(context);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Rows have no key of their own; the composite foreign key ties them to a dashboard row,
        // and the declared cascade removes them with that row.
        db.execSQL("CREATE TABLE " + TABLE_NAME + " (" +
                "item_name TEXT, " +
                "dynamic INTEGER DEFAULT 0, " +
                "key TEXT, " +
                "value TEXT, " +
                "link_id INTEGER, " +
                "FOREIGN KEY (item_name, dynamic) REFERENCES dashboard ON DELETE CASCADE" +
                ");");
        // Adds the trigger that DatabaseHelper builds for this table's link_id column.
        db.execSQL(DatabaseHelper.createTriggerSql(TABLE_NAME, "link_id"));
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * Adds the dashboard's values; the caller removes the old ones first (deleteDashboardItems).
     */
    public void saveDashboard(String itemName, boolean dynamic, Dashboard dashboard) {
        // A null dashboard writes nothing and opens no transaction.
        if (dashboard == null) {
            return;
        }
        ContentValues dashboardValues = dashboard.toContentValues();
        // All rows and icon links go in one transaction. An exception is logged and swallowed,
        // setTransactionSuccessful is then skipped, and endTransaction rolls back every row
        // written so far.
        database.beginTransaction();
        try {
            for (Map.Entry<String, Object> entry : dashboardValues.valueSet()) {
                ContentValues values = new ContentValues(columns.length);
                values.put("item_name", itemName);
                values.put("dynamic", dynamic ? 1 : 0);
                values.put("key", entry.getKey());
                // Every value is stored as text, so numbers and booleans come back from
                // getDashboardValues as strings; for example, Integer 3 is saved and read as "3".
                String value = entry.getValue() == null ? null : String.valueOf(entry.getValue());
                // Any key that contains the icon href substring matches, whatever its prefix. If
                // the inserted link gets id 7, the row stores value "7" and link_id 7 instead of
                // the href.
                if (value != null && entry.getKey().contains("items.links.icon.href")) {
                    Link link = new Link(value, null);
                    link.setType("1");
                    link.setMandatory(true);
                    long linkId = getDatabaseHelper().getLinkTableController().insertLink(link);
                    values.put("link_id", linkId);
                    value = String.valueOf(linkId);
                }
                values.put("value", value);
                database.insert(TABLE_NAME, null, values);
            }
            database.setTransactionSuccessful();
        } catch (Exception e) {
            logError("Error saving dashboard items for item name: " + itemName, e);
        } finally {
            database.endTransaction();
        }
    }

    /**
     * The stored values of the dashboard, all as strings; empty when none are stored.
     */
    public ContentValues getDashboardValues(String itemName, boolean dynamic) {
        ContentValues result = new ContentValues();
        Cursor cursor = null;
        try {
            // Filtering on both item name and the dynamic flag keeps the static and dynamic
            // variants of the same item apart.
            cursor = database.query(TABLE_NAME, columns, "item_name=? AND dynamic=?",
                    toStringArray(itemName, dynamic), null, null, null);
            // If two rows share a key, the later one is what remains, because ContentValues.put
            // overwrites.
            while (cursor.moveToNext()) {
                result.put(cursor.getString(cursor.getColumnIndex("key")),
                        cursor.getString(cursor.getColumnIndex("value")));
            }
        } catch (Exception e) {
            // Errors are logged, and any values read before the failure are still returned.
            logError("Error retrieving dashboard items for item name: " + itemName, e);
        } finally {
            closeCursor(cursor);
        }
        return result;
    }

    /**
     * Returns the number of rows removed for that item name and flag.
     */
    public int deleteDashboardItems(String itemName, boolean dynamic) {
        return database.delete(TABLE_NAME, "item_name=? AND dynamic=?", toStringArray(itemName, dynamic));
    }

    @Override
    protected String getLogTag() {
        return "DashboardItemTableController";
    }
}
