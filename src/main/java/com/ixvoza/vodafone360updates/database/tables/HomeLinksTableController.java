/*
 * Keeps the application's home links as home_link rows, each mapping a relation name to a row id
 * in the link table. saveHomeLinks loads the stored set, then passes each known relation's new and
 * old link to the link controller's saveLink inside one transaction. Each call carries a
 * HomeLinkCallback with the relation name, which adds or deletes that relation's home_link row.
 * getHomeLinks reads every row, fetches each link by id and sets it on the HomeLinks field chosen
 * by name. Saving and reading must use identical name strings for each relation, or a saved link
 * is not found again.
 */
package com.ixvoza.vodafone360updates.database.tables;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.ixvoza.vodafone360updates.communication.entities.Link;
import com.ixvoza.vodafone360updates.communication.entities.home.HomeLinks;
import com.ixvoza.vodafone360updates.database.BaseDao;
import com.ixvoza.vodafone360updates.database.DatabaseHelper;

/**
 * Manage the persistence of home link links
 */
public class HomeLinksTableController extends BaseDao {


    /**
     * Used as the projection for every home_link query and to size the content values.
     */
    private static final String[] HOME_LINK_COLUMNS = {
            "name", "link_id"
    };

    public HomeLinksTableController(Context context) {
        super(context);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // name is not unique in the schema. When several rows share a name, getHomeLinks sets the
        // field once per row, so the last row read wins, and getLinkByName takes the first.
        db.execSQL("CREATE TABLE home_link (name TEXT, link_id INTEGER, FOREIGN KEY (link_id) REFERENCES link);");
        db.execSQL(DatabaseHelper.createTriggerSql("home_link", "link_id"));
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * Main method for saving HomeLinks.
     * 
     * @param newHomeLinks
     *            HomeLinks to save.
     */
    public void saveHomeLinks(HomeLinks newHomeLinks) {
        // Null input returns before any database access, so the stored links stay as they are.
        if (newHomeLinks == null) {
            log("Trying to insert a null home links. Do nothing.");
            return;
        } else {

            HomeLinks oldHomeLinks = getHomeLinks();
            // On a first save, every old value is null, so saveLink sees each new link with no
            // previous one.
            if (oldHomeLinks == null) {
                // It is the first time.
                oldHomeLinks = new HomeLinks();
            }
            // All relations share one transaction. An exception from any saveLink is logged, and
            // the rollback undoes the relations already saved in this call, leaving the previous
            // set in place.
            database.beginTransaction();
            try {
                // Each call passes the new link, the old link and a callback for that relation.
                // The callback writes or deletes the home_link row under the name given here,
                // which must match a case in getHomeLinks.
                LinkTableController linkManager = getDatabaseHelper().getLinkTableController();
                linkManager.saveLink(
                        newHomeLinks.getSelf(),
                        oldHomeLinks.getSelf(),
                        createLinkCallback("self"));
                linkManager.saveLink(
                        newHomeLinks.getImage(),
                        oldHomeLinks.getImage(),
                        createLinkCallback("http://a42.ixvoza.com/rels/a42/image"));
                linkManager.saveLink(
                        newHomeLinks.getRootCategory(),
                        oldHomeLinks.getRootCategory(),
                        createLinkCallback("http://a42.ixvoza.com/rels/sc2/root-category"));
                linkManager.saveLink(
                        newHomeLinks.getRemoteSettings(),
                        oldHomeLinks.getRemoteSettings(),
                        createLinkCallback("http://a42.ixvoza.com/rels/a42/client/settings"));
                linkManager.saveLink(
                        newHomeLinks.getClientTranslations(),
                        oldHomeLinks.getClientTranslations(),
                        createLinkCallback("http://a42.ixvoza.com/rels/a42/client/translations"));
                linkManager.saveLink(
                        newHomeLinks.getTermsAndConditions(),
                        oldHomeLinks.getTermsAndConditions(),
                        createLinkCallback("terms-of-service"));
                linkManager.saveLink(
                        newHomeLinks.getIntroduction(),
                        oldHomeLinks.getIntroduction(),
                        createLinkCallback("http://a42.ixvoza.com/rels/start-one/introduction"));
                linkManager.saveLink(
                        newHomeLinks.getContentCarousel(),
                        oldHomeLinks.getContentCarousel(),
                        createLinkCallback("http://a42.ixvoza.com/rels/start-one/categories/content-carousel"));
                linkManager.saveLink(
                        newHomeLinks.getUpdateApp(),
                        oldHomeLinks.getUpdateApp(),
                        createLinkCallback("http://a42.ixvoza.com/rels/start-one/update-app"));
                linkManager.saveLink(
                        newHomeLinks.getAuthorizeWithToken(),
                        oldHomeLinks.getAuthorizeWithToken(),
                        createLinkCallback("http://a42.ixvoza.com/rels/start-one/authorize-with-token"));
                linkManager.saveLink(
                        newHomeLinks.getCheckAuthorization(),
                        oldHomeLinks.getCheckAuthorization(),
                        createLinkCallback("http://a42.ixvoza.com/rels/start-one/check-authorization"));
                linkManager.saveLink(
                        newHomeLinks.getAuthorize(),
                        oldHomeLinks.getAuthorize(),
                        createLinkCallback("http://a42.ixvoza.com/rels/start-one/authorize"));
                linkManager.saveLink(
                        newHomeLinks.getAuthorizeWithLogin(),
                        oldHomeLinks.getAuthorizeWithLogin(),
                        createLinkCallback("http://a42.ixvoza.com/rels/start-one/authorize-with-login"));
                linkManager.saveLink(
                        newHomeLinks.getPollux(),
                        oldHomeLinks.getPollux(),
                        createLinkCallback("http://a42.ixvoza.com/rels/pollux/home"));
                linkManager.saveLink(
                        newHomeLinks.getGroupTags(),
                        oldHomeLinks.getGroupTags(),
                        createLinkCallback("http://a42.ixvoza.com/rels/start-one/group-tags"));
                database.setTransactionSuccessful();
            } catch (Exception exception) {
                logError("Error saving home links: " + newHomeLinks, exception);
            } finally {
                database.endTransaction();
            }
        }
    }

    /**
     * Called from HomeLinkCallback.onInserted. Returns the new row id, or -1 when
     * SQLiteDatabase.insert fails.
     */
    long insertHomeLink(String name, long linkId) {
        ContentValues values = new ContentValues(HOME_LINK_COLUMNS.length);
        values.put("name", name);
        values.put("link_id", linkId);
        return database.insert("home_link", null, values);
    }

    /**
     * Deletes every row with this name and returns how many were removed, so duplicate rows for
     * one name all go together.
     */
    int deleteHomeLink(String name) {
        return database.delete("home_link", "name = ?", toStringArray(name));
    }

    /**
     * Empties only the name-to-id table; this method does not touch the referenced link rows.
     */
    public void deleteAllHomeLinks() {
        database.delete("home_link", null, null);
    }

    /**
     * Returns null when the table is empty or the read throws. Otherwise it returns a HomeLinks
     * with only the stored relations set; names not in the switch are ignored.
     */
    public HomeLinks getHomeLinks() {
        Cursor cursor = null;
        HomeLinks homeLinks = null;
        try {
            cursor = database.query("home_link", HOME_LINK_COLUMNS, null, null, null, null, null);
            if (cursor.getCount() > 0) {
                homeLinks = new HomeLinks();
                LinkTableController helper = getDatabaseHelper().getLinkTableController();
                while (cursor.moveToNext()) {
                    String linkName = cursor.getString(cursor.getColumnIndex("name"));
                    long linkId = cursor.getLong(cursor.getColumnIndex("link_id"));
                    // Whatever getLink returns, null included, is set on the chosen field.
                    Link link = helper.getLink(linkId);
                    switch (linkName) {
                        case "self":
                            homeLinks.setSelf(link);
                            break;
                        case "http://a42.ixvoza.com/rels/a42/image":
                            homeLinks.setImage(link);
                            break;
                        case "http://a42.ixvoza.com/rels/sc2/root-category":
                            homeLinks.setRootCategory(link);
                            break;
                        case "http://a42.ixvoza.com/rels/a42/client/settings":
                            homeLinks.setRemoteSettings(link);
                            break;
                        case "http://a42.ixvoza.com/rels/start-one/categories/content-carousel":
                            homeLinks.setContentCarousel(link);
                            break;
                        case "http://a42.ixvoza.com/rels/start-one/introduction":
                            homeLinks.setIntroduction(link);
                            break;
                        case "terms-of-service":
                            homeLinks.setTermsAndConditions(link);
                            break;
                        case "http://a42.ixvoza.com/rels/a42/client/translations":
                            homeLinks.setClientTranslations(link);
                            break;
                        case "http://a42.ixvoza.com/rels/start-one/update-app":
                            homeLinks.setUpdateApp(link);
                            break;
                        case "http://a42.ixvoza.com/rels/start-one/authorize":
                            homeLinks.setAuthorize(link);
                            break;
                        case "http://a42.ixvoza.com/rels/start-one/authorize-with-token":
                            homeLinks.setAuthorizeWithToken(link);
                            break;
                        case "http://a42.ixvoza.com/rels/start-one/check-authorization":
                            homeLinks.setCheckAuthorization(link);
                            break;
                        case "http://a42.ixvoza.com/rels/start-one/authorize-with-login":
                            homeLinks.setAuthorizeWithLogin(link);
                            break;
                        case "http://a42.ixvoza.com/rels/pollux/home":
                            homeLinks.setPollux(link);
                            break;
                        case "http://a42.ixvoza.com/rels/start-one/group-tags":
                            homeLinks.setGroupTags(link);
                            break;
                    }

                }
            }
        } catch (Exception exception) {
            logError("Error retrieving HomeLinks", exception);
        } finally {
            closeCursor(cursor);
        }
        return homeLinks;
    }

    /**
     * Reads the whole set from the database to return one link; null when none is stored.
     */
    public Link getUpdateAppLink() {
        HomeLinks homeLinks = getHomeLinks();
        if (homeLinks != null && homeLinks.getUpdateApp() != null) {
            return homeLinks.getUpdateApp();
        } else {
            return null;
        }

    }

    /**
     * The stored link is passed as old and null as new, and the callback carries the same relation
     * name used when saving. On removal, that callback deletes the relation's home_link row.
     */
    public void clearUpdateAppLink() {
        HomeLinks homeLinks = getHomeLinks();

        if (homeLinks != null && homeLinks.getUpdateApp() != null) {
            getDatabaseHelper().getLinkTableController().saveLink(null, homeLinks.getUpdateApp(), createLinkCallback("http://a42.ixvoza.com/rels/start-one/update-app"));
        }
    }

    /**
     * Returns the link of the first row with this name, or null when there is none. Query
     * exceptions are not caught here, unlike getHomeLinks, but the finally block still closes the
     * cursor.
     */
    public Link getLinkByName(String name) {
        Cursor cursor = null;
        try {
            cursor = database.query("home_link", HOME_LINK_COLUMNS, "name = ?", toStringArray(name), null, null, null);
            if (cursor.moveToFirst() && (cursor.getCount() > 0)) {
                LinkTableController helper = getDatabaseHelper().getLinkTableController();
                return helper.getLink(cursor.getLong(cursor.getColumnIndex("link_id")));
            }
        } finally {
            closeCursor(cursor);
        }

        return null;
    }

    /**
     * Each call builds a new callback bound to this controller and the given relation name.
     */
    private LinkChangeListener createLinkCallback(String linkName) {
        return new HomeLinkCallback(this, linkName);
    }


    @Override
    protected Class getObjectClass2() {
        // Reports HomeLinks as the entity type to BaseDao.
        return HomeLinks.class;
    }

    @Override
    protected String getLogTag() {
        return "HomeLinksTableController";
    }

}
