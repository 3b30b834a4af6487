/*
 * Stores one dashboard per item name and dynamic flag in the dashboard table, and hands the
 * dashboard's links and items to the link and item controllers from the database helper.
 * saveDashboard first checks whether the key row exists. A new key inserts the key row, links and
 * items in one transaction. An existing key updates the links and replaces the items. getDashboard
 * reads the item values back, turns stored link ids in icon href entries into href text, builds
 * the dashboard with DashboardFactory from the stored layout, and attaches its links.
 */
package com.ixvoza.vodafone360updates.database.tables;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.ixvoza.vodafone360updates.communication.entities.Link;
import com.ixvoza.vodafone360updates.communication.entities.dashboard.Dashboard;
import com.ixvoza.vodafone360updates.communication.entities.dashboard.DashboardFactory;
import com.ixvoza.vodafone360updates.database.BaseDao;

import java.util.Map;

/**
 * Manage the persistence of dashboard
 */

public class DashboardTableController extends BaseDao {
    /**
     * Only the first name, item_name, is used here, as the projection for the existence check.
     */
    public static final String[] DASHBOARD_COLUMNS = {
            "item_name", "dynamic"
    };

    public DashboardTableController(Context context) {
        super(context);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The composite key allows one row per name for each flag value, and deleting the
        // referenced catalog_item row cascades to this table.
        db.execSQL("CREATE TABLE dashboard (item_name TEXT, dynamic INTEGER DEFAULT 0, PRIMARY KEY (item_name, dynamic), FOREIGN KEY(item_name, dynamic) REFERENCES catalog_item ON DELETE CASCADE)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * Writes the key row, then links, then items, in one transaction. An exception is logged, not
     * rethrown, so endTransaction rolls everything back. A null dashboard still inserts the bare
     * key row.
     */
    private void insertDashboard(String name, boolean dynamic, Dashboard dashboard) {
        database.beginTransaction();
        try {
            ContentValues values = buildContentValues(name, dynamic);
            database.insert("dashboard", null, values);
            if (dashboard != null && dashboard.getLinks() != null) {
                getDatabaseHelper().getDashboardLinkTableController().insertLinks(name, dynamic, dashboard.getLinks());
            }
            if (dashboard != null) {
                getDatabaseHelper().getDashboardItemTableController().saveDashboard(name, dynamic, dashboard);
            }
            database.setTransactionSuccessful();
        } catch (Exception exception) {
            logError("Error inserting dashboard for item name: " + name, exception);
        } finally {
            database.endTransaction();
        }
    }

    /**
     * Creates or updates an existing Dashboard for the specified item name and 
     * dynamic.
     * 
     * @param name The item name
     * @param dynamic <tt>true</tt> if the dashboard must be processed as dynamic.
     */
    public void saveDashboard(String name, boolean dynamic, Dashboard dashboard) {
        // On this path the dashboard row itself is kept; only its links are updated and its items
        // deleted and saved again, so items from an earlier save never mix with the new ones.
        if (dashboardExists(name, dynamic)) {
            database.beginTransaction();
            try {
                getDatabaseHelper().getDashboardLinkTableController().updateLinks(name, dynamic, dashboard.getLinks());
                log("deleting old dashboard items before insert for item name: " + name);
                getDatabaseHelper().getDashboardItemTableController().deleteDashboardItems(name, dynamic);
                getDatabaseHelper().getDashboardItemTableController().saveDashboard(name, dynamic, dashboard);
                database.setTransactionSuccessful();
            } catch (Exception exception) {
                logError("Error inserting dashboard for item name: " + name + " dynamic: " + dynamic, exception);
            } finally {
                database.endTransaction();
            }
        } else {
            // Dashboard does not exist for this entry.
            log("inserting dashboard for item name: " + name);
            insertDashboard(name, dynamic, dashboard);
        }
    }

    /**
     * Gives true when at least one row matches name and flag; a query failure is logged and
     * reported as false, which sends saveDashboard down the insert path.
     */
    private boolean dashboardExists(String name, boolean dynamic) {
        boolean exists = false;
        Cursor cursor = null;
        try {
            cursor = database.query("dashboard", toStringArray(DASHBOARD_COLUMNS[0]), "item_name=? AND dynamic=?",
                    toStringArray(name, dynamic), null, null, null);
            exists = (cursor.getCount() > 0);
        } catch (Exception exception) {
            logError("Error checking if dashboard exists name: " + name, exception);
        } finally {
            closeCursor(cursor);
        }
        return exists;
    }

    public Dashboard getDashboard(String name, boolean dynamic) {

        ContentValues dash = getDatabaseHelper().getDashboardItemTableController().getDashboardValues(name, dynamic);
        String layout = dash.getAsString("layout");
        // Link ids are resolved only when a layout is stored.
        if (layout != null) {
            for (Map.Entry<String, Object> entry : dash.valueSet()) {
                // Keys containing this text hold a link row id rather than an href. For example, a
                // value of 12 is looked up as link 12 and replaced by that link's href. setValue
                // on the value set rewrites the entry in dash, so the factory sees the href. When
                // no link is found, the id stays.
                if (entry.getKey().contains("items.links.icon.href")) {
                    String temp = null;
                    if (entry.getValue() != null)
                        temp = String.valueOf(entry.getValue());

                    if (temp != null) {
                        Link link = (getDatabaseHelper().getLinkTableController()).getLink(Long.valueOf(temp));
                        if (link != null)
                            entry.setValue(link.getHref());
                    }
                }
            }
        }

        // The factory picks the concrete dashboard from layout; when it yields null, links are not
        // loaded and null is returned.
        Dashboard dashboard = DashboardFactory.getDashboard(layout, dash);
        if (dashboard != null)
            dashboard.setLinks(getDatabaseHelper().getDashboardLinkTableController().getLinks(name, dynamic));
        return dashboard;
    }

    private ContentValues buildContentValues(String name, boolean dynamic) {
        ContentValues values = new ContentValues();
        values.put("item_name", name);
        // Stored as 1 or 0 to match the INTEGER column and its default of 0.
        values.put("dynamic", (dynamic ? 1 : 0));
        return values;
    }


    @Override
    protected Class getObjectClass2() {
        // Reports Dashboard as the entity type to BaseDao.
        return Dashboard.class;
    }

    @Override
    protected String getLogTag() {
        return "DashboardTableController";
    }

}
