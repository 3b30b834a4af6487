/*
 * Maps a dashboard's fixed set of link relations to rows that pair a relation name with a row id
 * in the link table. Both insertLinks and updateLinks run saveLinks inside a transaction.
 * saveLinks hands LinkTableController.saveLink each new link, the stored link to compare against
 * and a listener. The listener's callbacks insert or delete this table's row for that relation, so
 * both tables change in the same transaction. getLinks reverses the mapping: it reads each row,
 * loads its link and picks the DashboardLinks setter from the stored relation name.
 */
package com.ixvoza.vodafone360updates.database.tables;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.ixvoza.vodafone360updates.communication.entities.Link;
import com.ixvoza.vodafone360updates.communication.entities.dashboard.links.DashboardLinks;
import com.ixvoza.vodafone360updates.database.BaseDao;
import com.ixvoza.vodafone360updates.database.DatabaseHelper;

/**
 * Stores a dashboard's links, one row per link relation, each pointing at a row in the link
 * table.
 */
public class DashboardLinksTableController extends BaseDao {

    /**
     * Projection used by getLinks; insertLink fills the same four columns.
     */
    public static final String[] columns = new String[] {
            "item_name", "dynamic", "name", "link_id"
    };

    private static final String TABLE_NAME = "dashboard_link";

    /**
     * Relation names written to the name column. getLinks matches them exactly, so changing one
     * leaves rows saved under the old value unread.
     */
    private static final String VIDEO = "http://a42.ixvoza.com/rels/a42/video";
    private static final String WEB = "http://a42.ixvoza.com/rels/a42/cta/web";
    private static final String CALL = "http://a42.ixvoza.com/rels/a42/cta/call";
    private static final String SMS = "http://a42.ixvoza.com/rels/a42/cta/sms";
    private static final String APP_STORE = "http://a42.ixvoza.com/rels/a42/cta/app/store";
    private static final String ICON = "icon";
    private static final String IMAGE = "http://a42.ixvoza.com/rels/a42/image";
    private static final String LAUNCH = "http://a42.ixvoza.com/rels/a42/cta/app/launch";
    private static final String CAMPAIGN = "http://a42.ixvoza.com/rels/start-one/cta/campaign";

    public DashboardLinksTableController(Context context) {
        super(context);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Both foreign keys declare a cascade, so a row goes when either its dashboard row or its
        // link row is deleted.
        db.execSQL("CREATE TABLE " + TABLE_NAME + " (" +
                "item_name TEXT, " +
                "dynamic INTEGER DEFAULT 0, " +
                "name TEXT, " +
                "link_id INTEGER, " +
                "FOREIGN KEY (item_name, dynamic) REFERENCES dashboard ON DELETE CASCADE, " +
                "FOREIGN KEY (link_id) REFERENCES link ON DELETE CASCADE" +
                ");");
        // Adds DatabaseHelper's trigger for the link_id column.
        db.execSQL(DatabaseHelper.createTriggerSql(TABLE_NAME, "link_id"));
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * Replaces every stored link of the dashboard with the given ones.
     */
    public void insertLinks(String itemName, boolean dynamic, DashboardLinks links) {
        // A null argument is only logged, and the stored links stay as they were.
        if (links == null) {
            log("cannot insert dashboard links for item name: " + itemName);
            return;
        }
        database.beginTransaction();
        try {
            // Deletes, then saves against an empty DashboardLinks, so every given link is treated
            // as having no stored counterpart. Both steps share the transaction, so a failure in
            // either keeps the old rows.
            deleteLinks(itemName, dynamic);
            saveLinks(itemName, dynamic, links, new DashboardLinks());
            database.setTransactionSuccessful();
        } catch (Exception e) {
            logError("Error inserting dashboard links for item name: " + itemName, e);
        } finally {
            database.endTransaction();
        }
    }

    /**
     * Each link is compared with the stored one, so it is kept, updated or removed.
     */
    public void updateLinks(String itemName, boolean dynamic, DashboardLinks links) {
        if (links == null) {
            log("cannot update dashboard links if it's null! item name: " + itemName);
            return;
        }
        // The stored links are read before the transaction opens. A dashboard with none gets an
        // empty DashboardLinks, so every new link is compared against null.
        DashboardLinks origLinks = getLinks(itemName, dynamic);
        if (origLinks == null) {
            origLinks = new DashboardLinks();
        }
        database.beginTransaction();
        try {
            // A failure is logged, and because setTransactionSuccessful is skipped, the
            // transaction rolls back.
            saveLinks(itemName, dynamic, links, origLinks);
            database.setTransactionSuccessful();
        } catch (Exception e) {
            logError("Error updating dashboard links for item name: " + itemName, e);
        } finally {
            database.endTransaction();
        }
    }

    /**
     * Makes nine saveLink calls, one per relation. Each pairs a getter on the new links with the
     * same getter on the stored ones, plus a listener bound to that relation's name. This method
     * opens no transaction of its own; both callers wrap it in one.
     */
    private void saveLinks(String itemName, boolean dynamic, DashboardLinks links, DashboardLinks origLinks) {
        LinkTableController linkTable = getDatabaseHelper().getLinkTableController();
        linkTable.saveLink(links.getVideo(), origLinks.getVideo(), createLinkOperation(itemName, dynamic, VIDEO));
        linkTable.saveLink(links.getWeb(), origLinks.getWeb(), createLinkOperation(itemName, dynamic, WEB));
        linkTable.saveLink(links.getCall(), origLinks.getCall(), createLinkOperation(itemName, dynamic, CALL));
        linkTable.saveLink(links.getSms(), origLinks.getSms(), createLinkOperation(itemName, dynamic, SMS));
        linkTable.saveLink(links.getAppStore(), origLinks.getAppStore(), createLinkOperation(itemName, dynamic, APP_STORE));
        linkTable.saveLink(links.getIcon(), origLinks.getIcon(), createLinkOperation(itemName, dynamic, ICON));
        linkTable.saveLink(links.getImage(), origLinks.getImage(), createLinkOperation(itemName, dynamic, IMAGE));
        linkTable.saveLink(links.getLaunch(), origLinks.getLaunch(), createLinkOperation(itemName, dynamic, LAUNCH));
        linkTable.saveLink(links.getCampaignXml(), origLinks.getCampaignXml(), createLinkOperation(itemName, dynamic, CAMPAIGN));
    }

    /**
     * Returns null when the dashboard has no stored links or the query fails.
     */
    public DashboardLinks getLinks(String itemName, boolean dynamic) {
        DashboardLinks result = null;
        Cursor cursor = null;
        try {
            cursor = database.query(TABLE_NAME, columns, "item_name=? AND dynamic=?",
                    toStringArray(itemName, dynamic), null, null, null);
            LinkTableController linkTable = getDatabaseHelper().getLinkTableController();
            while (cursor.moveToNext()) {
                // The result is created on the first row, so null comes back only when no row
                // matched or the query threw before any row was read.
                if (result == null) {
                    result = new DashboardLinks();
                }
                String linkName = cursor.getString(cursor.getColumnIndex("name"));
                // The link is loaded before the name is checked, so a row with a null name costs a
                // lookup but sets nothing.
                Link link = linkTable.getLink(cursor.getLong(cursor.getColumnIndex("link_id")));
                if (linkName == null) {
                    continue;
                }
                // Unknown names fall through and are skipped. When two rows share a name, the
                // later row's link wins.
                switch (linkName) {
                    case VIDEO:
                        result.setVideo(link);
                        break;
                    case WEB:
                        result.setWeb(link);
                        break;
                    case CALL:
                        result.setCall(link);
                        break;
                    case SMS:
                        result.setSms(link);
                        break;
                    case APP_STORE:
                        result.setAppStore(link);
                        break;
                    case ICON:
                        result.setIcon(link);
                        break;
                    case IMAGE:
                        result.setImage(link);
                        break;
                    case LAUNCH:
                        result.setLaunch(link);
                        break;
                    case CAMPAIGN:
                        result.setCampaignXml(link);
                        break;
                }
            }
        } catch (Exception e) {
            // Errors are logged, and the partly filled result is returned.
            logError("Error retrieving dashboard links for item name: " + itemName, e);
        } finally {
            closeCursor(cursor);
        }
        return result;
    }

    public int deleteLinks(String itemName, boolean dynamic) {
        return database.delete(TABLE_NAME, "item_name=? AND dynamic=?", toStringArray(itemName, dynamic));
    }

    /**
     * Package-private so that a listener from createLinkOperation can remove the row of one
     * relation when its onRemoved is called.
     */
    void deleteLinksByName(String itemName, boolean dynamic, String linkName) {
        database.delete(TABLE_NAME, "item_name=? AND dynamic=? AND name=?", toStringArray(itemName, dynamic, linkName));
    }

    /**
     * Called from onInserted with the id the link table gave the new link. Returns the new row id,
     * or -1 if the insert fails.
     */
    long insertLink(String itemName, boolean dynamic, String linkName, long linkId) {
        ContentValues values = new ContentValues(4);
        values.put("item_name", itemName);
        values.put("dynamic", dynamic ? 1 : 0);
        values.put("name", linkName);
        values.put("link_id", linkId);
        return database.insert(TABLE_NAME, null, values);
    }

    /**
     * The listener captures the dashboard key and one relation name, so the same saveLink routine
     * can write rows for any relation. For example, the WEB listener's onInserted(12) adds the row
     * (item, dynamic, WEB, 12).
     */
    private LinkChangeListener createLinkOperation(final String itemName, final boolean dynamic, final String linkName) {
        return new LinkChangeListener() {
            @Override
            void onInserted(long linkId) {
                insertLink(itemName, dynamic, linkName, linkId);
            }

            @Override
            public void onRemoved() {
                deleteLinksByName(itemName, dynamic, linkName);
            }
        };
    }

    @Override
    protected String getLogTag() {
        return "DashboardLinksTableController";
    }
}
