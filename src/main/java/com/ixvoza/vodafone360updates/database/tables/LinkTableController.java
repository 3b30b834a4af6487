/*
 * Reads and writes the link table, whose row ids other table controllers store as link_id. A link
 * can be inserted, updated from all its fields, or updated in part (expiration and etag,
 * expiration alone, or filename). An inserted link takes its new row id so later updates can find
 * it. The three-argument saveLink compares a new link with an old one and reports the outcome to a
 * LinkChangeListener. Queries return one link, all links, image links (type 1) split by the
 * mandatory flag, or the href of a dashboard_link entry joined to its link.
 */
package com.ixvoza.vodafone360updates.database.tables;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

import com.ixvoza.vodafone360updates.communication.entities.Link;
import com.ixvoza.vodafone360updates.database.BaseDao;
import com.ixvoza.vodafone360updates.utils.DigestTools;

import java.util.List;

/**
 * Controller to manage links
 */
public class LinkTableController extends BaseDao {

    public LinkTableController(Context context) {
        super(context);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // type defaults to '0' and mandatory to 1. Rows inserted without those columns therefore
        // count as mandatory but stay out of the type-1 image queries.
        db.execSQL("CREATE TABLE link (" +
                "_id INTEGER PRIMARY KEY, " +
                "href TEXT, " +
                "method TEXT, " +
                "content_type TEXT, " +
                "expiration TEXT, " +
                "size TEXT, " +
                "hash TEXT, " +
                "etag TEXT, " +
                "rank INTEGER, " +
                "type TEXT DEFAULT '0', " +
                "mandatory BOOLEAN DEFAULT 1, " +
                "filename TEXT" +
                ");");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // For databases before version 2, each link attached to a dashboard_link row with the
        // fixed name below gets filename set to the digest that DigestTools.md5 returns for its
        // href. Failures are logged and the upgrade goes on.
        if(oldVersion < 2) {
            log("Running campaign xml link hash update.");

            // Fill in the filename of campaign links from their href
            Cursor cursor = null;
            try {
                String querySql =
                        "SELECT l._id, l.href " +
                        "FROM link l " +
                        "INNER JOIN dashboard_link dl " +
                        "ON l._id = dl.link_id " +
                        "WHERE dl.name = ?";
                cursor = db.rawQuery(querySql, toStringArray("http://a42.ixvoza.com/rels/start-one/cta/campaign"));
                log("Updating " + cursor.getCount() + " campaigns.");

                while(cursor.moveToNext()) {
                    String linkId = cursor.getString(cursor.getColumnIndex(BaseColumns._ID));
                    String href = cursor.getString(cursor.getColumnIndex("href"));

                    ContentValues values = new ContentValues();
                    values.put("filename", DigestTools.md5(href));

                    db.update("link", values, "_id = ?", toStringArray(linkId));
                }
            } catch(Exception e) {
                logError("Error to update campaigns while running onUpgrade to 710", e);
            } finally {
                closeCursor(cursor);
            }
        }
    }

    /**
     * Returns the new row id, which the link also takes, or -1 when the link is null or the insert fails.
     */
    public long insertLink(Link link) {
        long linkId = -1;
        if (link != null) {
            ContentValues values = buildValues(link);
            linkId = database.insert("link", null, values);
            if (linkId != -1) {
                link.setId(linkId);
            }
        }
        return linkId;
    }

    /**
     * Stores a link on its own: a link read from the table (it has an id) is updated, any other
     * is inserted and takes the new id.
     */
    public void saveLink(Link link) {
        if (link == null) {
            return;
        }
        if (link.getId() > 0) {
            updateLink(link);
        } else {
            insertLink(link);
        }
    }

    /**
     * A new link with no old one is inserted, and onInserted gets its id, or -1 if the insert
     * failed. When both are given, the new link takes the old id, overwrites that row and
     * onUpdated follows. With only an old link, onRemoved is called and no row is deleted here.
     * With neither, nothing happens. The listener may be null.
     */
    public void saveLink(Link newLink, Link oldLink, LinkChangeListener listener) {
        LinkTableController linkController = getDatabaseHelper().getLinkTableController();

        // Save the new link
        if (newLink != null) {
            if (oldLink == null) {
                // Insert new link
                long linkId = linkController.insertLink(newLink);

                if (listener != null) {
                    listener.onInserted(linkId);
                }
            } else {
                // Update existing link
                newLink.setId(oldLink.getId());
                linkController.updateLink(newLink);

                if (listener != null) {
                    listener.onUpdated();
                }
            }
        } else if (oldLink != null) {
            if (listener != null) {
                listener.onRemoved();
            }
        }
    }

    public int deleteAllLinks() {
        return database.delete("link", null, null);
    }

    /**
     * Overwrites the columns that buildValues sets on the row with the link's id. Filename is not
     * among them, and expiration and etag change only when set. Returns 0 for a null link or an id
     * with no row.
     */
    public int updateLink(Link link) {
        int rowsUpdated = 0;
        if (link != null) {
            ContentValues values = buildValues(link);
            rowsUpdated = database.update("link", values, "_id = ?", toStringArray(link.getId()));
        }

        return rowsUpdated;
    }

    /**
     * Update the link's expiration and etag, where they are set.
     */
    public boolean updateLinkMetadata(Link link) {
        // Only non-null fields are put, so a field the link lacks keeps its stored value.
        ContentValues values = new ContentValues();
        if (link.getExpiration() != null) {
            values.put("expiration", dateToString(link.getExpiration()));
        }
        if (link.getEtag() != null) {
            values.put("etag", link.getEtag());
        }

        int rowsUpdated = database.update("link", values, "_id = ?", toStringArray(link.getId()));
        return rowsUpdated > 0;
    }

    /**
     * Update just the link's expiration, if it is set
     */
    public boolean updateLinkExpiration(Link link) {
        ContentValues values = new ContentValues();
        if (link.getExpiration() != null) {
            values.put("expiration", dateToString(link.getExpiration()));

            int rowsUpdated = database.update("link", values, "_id = ?", toStringArray(link.getId()));
            return rowsUpdated > 0;
        }

        return false;
    }

    /**
     * A null filename is written as NULL and clears any stored value.
     */
    public boolean updateLinkFilename(Link link) {
        ContentValues values = new ContentValues();
        values.put("filename", link.getFilename());

        // Update the link
        return database.update("link", values, "_id = ?", toStringArray(link.getId())) > 0;
    }

    public Link getLink(long id) {
        Cursor cursor = database.query("link", COLUMNS, "_id = ?", toStringArray(id), null, null, null);
        return (Link) toObject(cursor);
    }

    /**
     * Joins dashboard_link to link on the link id and returns the href of the first match. Returns
     * null when nothing matches or the query fails.
     */
    public String getCatalogItemHref(String itemName, boolean dynamic, String name) {
        String link = null;
        Cursor cursor = null;
        try {
            String querySql =
                    "select href from " +
                            "dashboard_link , link where " +
                            "dashboard_link.item_name=? and " +
                            "dashboard_link.dynamic=? and " +
                            "dashboard_link.name=?  and " +
                            "dashboard_link.link_id=_id";

            cursor = database.rawQuery(querySql, toStringArray(itemName, dynamic, name));
            if(cursor.moveToFirst()) {
                link = cursor.getString(cursor.getColumnIndex("href"));
            }

        } catch (Exception e) {
            logError("Error retrieving catalog item link for item name: " + itemName + " ( " + name + " )", e);
        } finally {
            closeCursor(cursor);
        }
        return link;
    }

    public List<Link> getAllLinks() {
        return toList(database.query("link", COLUMNS, null, null, null, null, null));
    }

    public List<Link> getMandatoryLinks() {
        // Mandatory image links in ascending id order. getOptionalLinks is the same query with
        // mandatory = 0, so where mandatory holds 1 or 0 the two split what getImageLinks returns.
        return toList(database.query("link", COLUMNS, "type = 1 AND mandatory = 1", null, null, null, "_id asc"));
    }

    /**
     * The image links (type 1), mandatory ones first.
     */
    public List<Link> getImageLinks() {
        return toList(database.query("link", COLUMNS, "type = ?", toStringArray("1"), null, null, "mandatory desc, _id asc"));
    }

    public List<Link> getOptionalLinks() {
        return toList(database.query("link", COLUMNS, "type = 1 AND mandatory = 0", null, null, null, "_id asc"));
    }

    private ContentValues buildValues(Link link) {
        ContentValues values = new ContentValues(COLUMNS.length);
        values.put("href", link.getHref());
        values.put("method", link.getMethod());
        values.put("content_type", link.getContentType());
        values.put("size", link.getSize());
        values.put("hash", link.getHash());

        // Expiration and etag are left out when null, so an update keeps their stored values
        // instead of clearing them. Filename is never written here; only updateLinkFilename and
        // the version 2 upgrade set it.
        if (link.getExpiration() != null) {
            values.put("expiration", dateToString(link.getExpiration()));
        }
        if (link.getEtag() != null) {
            values.put("etag", link.getEtag());
        }

        values.put("rank", link.getRank());
        values.put("type", link.getType());
        // The boolean is bound as 1 or 0, matching the mandatory = 1 and mandatory = 0 filters.
        values.put("mandatory", link.isMandatory());

        return values;
    }

    /**
     * Projection for getLink and the list queries. getColumns hands the same array to BaseDao.
     */
    private static final String[] COLUMNS = {
            BaseColumns._ID,
            "href",
            "method",
            "content_type",
            "expiration",
            "size",
            "hash",
            "etag",
            "rank",
            "type",
            "mandatory",
            "filename"
    };

    @Override
    protected String[] getColumns() {
        return COLUMNS;
    }

    @Override
    protected Class getObjectClass2() {
        return Link.class;
    }

    @Override
    protected String getLogTag() {
        return "LinkTableController";
    }

}
