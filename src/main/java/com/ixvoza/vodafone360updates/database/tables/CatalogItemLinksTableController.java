/*
 * Stores which links belong to each catalog item, keyed by item name, dynamic flag and a relation
 * name such as "self", "icon" or a relation URL. The link rows themselves are written by
 * LinkTableController.saveLink. Each call gets a CatalogItemLinkOperation bound to one relation,
 * which calls back insertLink with the new link id or deleteLinksByName when the link goes away.
 * Writes run inside one database transaction, so a failure in any slot rolls back the whole set.
 * getCatalogItemLinks reverses the mapping by reading the rows and fetching each link by its id.
 */
package com.ixvoza.vodafone360updates.database.tables;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.ixvoza.vodafone360updates.communication.entities.Link;
import com.ixvoza.vodafone360updates.communication.entities.catalogueitem.CatalogItemLinks;
import com.ixvoza.vodafone360updates.database.BaseDao;
import com.ixvoza.vodafone360updates.database.DatabaseHelper;

import java.util.ArrayList;
import java.util.List;

public class CatalogItemLinksTableController extends BaseDao{
    /**
     * Projection used by getCatalogItemLinks, listed in table column order.
     */
    public static final String[] columns=new String[]{
        "item_name", "dynamic", "name", "link_id"
    };
    private static final String TABLE_NAME = "catalog_item_link";
    private static final String COLUMN_ITEM_NAME = "item_name";
    private static final String COLUMN_DYNAMIC = "dynamic";
    private static final String COLUMN_NAME = "name";
    private static final String COLUMN_LINK_ID = "link_id";
    
    @Override
    protected String getLogTag(){
        return "CatalogItemLinksTableController";
    }
    
    public CatalogItemLinksTableController(Context context)
    {
        super(context);
    }
    
    @Override
    public void onCreate(SQLiteDatabase db)
    {
        // The pair item_name and dynamic together reference catalog_item, so deleting a catalog
        // item row cascades to its mapping rows; deleting the referenced link row cascades as
        // well.
        String table_sql = "CREATE TABLE " + TABLE_NAME +
                " (" + 
                COLUMN_ITEM_NAME + " TEXT, " + 
                COLUMN_DYNAMIC + " INTEGER DEFAULT 0, " + 
                COLUMN_NAME + " TEXT, " + 
                COLUMN_LINK_ID + " INTEGER, " +
                "FOREIGN KEY (" + COLUMN_ITEM_NAME +  ", " + COLUMN_DYNAMIC + ") REFERENCES catalog_item ON DELETE CASCADE, " +
                "FOREIGN KEY (" + COLUMN_LINK_ID +  ") REFERENCES link ON DELETE CASCADE" + 
                ");";
        db.execSQL(table_sql);
        // Adds the trigger that DatabaseHelper builds for this table's link_id column.
        db.execSQL(DatabaseHelper.createTriggerSql(TABLE_NAME, COLUMN_LINK_ID));
    }
    
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVer, int newVer)
    {
        
    }
    
    /**
     * Replaces all links of one item. Every existing row for the item is deleted first, then each
     * slot is saved with a null original, so nothing is compared against the old links.
     */
    public void insertCatalogItemLinks(String itemName, boolean dynamic, CatalogItemLinks catalogItemLinks){
        // A null set leaves the stored links untouched and only logs.
        if(catalogItemLinks == null){
            log("cannot insert catalog item links for item name: " + itemName);
            return;
        }
        LinkTableController linkTable = getDatabaseHelper().getLinkTableController();
        database.beginTransaction();
        try {
            // Runs inside the transaction, so if a later save throws, the deleted rows come back
            // on rollback.
            deleteCatalogItemLinks(itemName, dynamic);
            
            linkTable.saveLink(catalogItemLinks.getSelf(), null, createLinkOperation(itemName, dynamic, "self"));
            linkTable.saveLink(catalogItemLinks.getIcon(), null, createLinkOperation(itemName, dynamic, "icon"));
            linkTable.saveLink(catalogItemLinks.getMore(), null, createLinkOperation(itemName, dynamic, "http://a42.ixvoza.com/rels/a42/more"));
            linkTable.saveLink(catalogItemLinks.getApk(), null, createLinkOperation(itemName, dynamic, "http://a42.ixvoza.com/rels/a42/app/bin/apk"));
            linkTable.saveLink(catalogItemLinks.getDynamic(), null, createLinkOperation(itemName, dynamic, "http://a42.ixvoza.com/rels/start-one/dynamic-catalog-item"));
            if(catalogItemLinks.getCarousel() != null){
                // Every carousel entry is saved under the same relation name, giving one row per
                // entry; getCatalogItemLinks later collects all rows with that name into a list.
                for(Link link : catalogItemLinks.getCarousel()){
                    link.setMandatory(false);
                    linkTable.saveLink(link, null, createLinkOperation(itemName, dynamic, "http://a42.ixvoza.com/rels/a42/images/carousel"));
                }
            }
            linkTable.saveLink(catalogItemLinks.getBanner(), null, createLinkOperation(itemName, dynamic, "http://a42.ixvoza.com/rels/a42/images/banner"));
            linkTable.saveLink(catalogItemLinks.getTermsAndConditions(), null, createLinkOperation(itemName, dynamic, "terms-of-service"));
            linkTable.saveLink(catalogItemLinks.getGroupTags(), null, createLinkOperation(itemName, dynamic, "http://a42.ixvoza.com/rels/start-one/group-tags"));
            
            // Only reached when no save threw; without it, endTransaction rolls everything back.
            database.setTransactionSuccessful();
            
        } catch (Exception e) {
            // The exception is swallowed, so the caller gets no signal, and the rollback leaves
            // the previous links in place.
            logError("Error inserting catalog item links from item name: " + itemName + " links: " + catalogItemLinks, e);
        } finally {
            database.endTransaction();
        }
    }
    
    /**
     * Writes one mapping row and is called back from CatalogItemLinkOperation.onInserted. Returns
     * the new row id, or -1 when SQLiteDatabase.insert fails. The dynamic flag is stored as 1 or
     * 0.
     */
    long insertLink(String itemName, boolean dynamic, String linkName, long linkId){
        ContentValues values = new ContentValues(4);
        values.put(COLUMN_ITEM_NAME, itemName);
        values.put(COLUMN_DYNAMIC, dynamic ? 1 : 0);
        values.put(COLUMN_NAME, linkName);
        values.put(COLUMN_LINK_ID, linkId);
        
        return database.insert(TABLE_NAME, null, values);
    }
    
    
    /**
     * Merges new links into the stored ones instead of wiping them. Each single-valued slot is
     * passed to saveLink together with the link currently stored in that slot, so
     * LinkTableController can compare the two.
     */
    public void updateCatalogItemLinks(String itemName, boolean dynamic, CatalogItemLinks catalogItemLinks){
        if(catalogItemLinks == null){
            log("cannot update catalog item links if it's null! item name: " + itemName);
            return;
        }
        // Read before the transaction starts. It returns null both when the item has no rows and
        // when the query fails; the empty CatalogItemLinks below lets the original getters be
        // called without a null check.
        CatalogItemLinks origCatalogItemLinks = getCatalogItemLinks(itemName, dynamic);
        if(origCatalogItemLinks == null){
            origCatalogItemLinks = new CatalogItemLinks();
        }
        
        database.beginTransaction();
        try {
            LinkTableController linkTable = getDatabaseHelper().getLinkTableController();
            linkTable.saveLink(catalogItemLinks.getSelf(), origCatalogItemLinks.getSelf(), createLinkOperation(itemName, dynamic, "self"));
            linkTable.saveLink(catalogItemLinks.getIcon(), origCatalogItemLinks.getIcon(), createLinkOperation(itemName, dynamic, "icon"));
            linkTable.saveLink(catalogItemLinks.getMore(), origCatalogItemLinks.getMore(), createLinkOperation(itemName, dynamic, "http://a42.ixvoza.com/rels/a42/more"));
            linkTable.saveLink(catalogItemLinks.getApk(), origCatalogItemLinks.getApk(), createLinkOperation(itemName, dynamic, "http://a42.ixvoza.com/rels/a42/app/bin/apk"));
            linkTable.saveLink(catalogItemLinks.getDynamic(), origCatalogItemLinks.getDynamic(), createLinkOperation(itemName, dynamic, "http://a42.ixvoza.com/rels/start-one/dynamic-catalog-item"));
            // Carousel entries are not matched one by one. All carousel rows are dropped, and each
            // new entry is saved with no original.
            deleteLinkByName(itemName, dynamic, "http://a42.ixvoza.com/rels/a42/images/carousel");
            if(catalogItemLinks.getCarousel() != null){
                for(Link link : catalogItemLinks.getCarousel()){
                    linkTable.saveLink(link, null, createLinkOperation(itemName, dynamic, "http://a42.ixvoza.com/rels/a42/images/carousel"));
                }
            }
            linkTable.saveLink(catalogItemLinks.getBanner(), origCatalogItemLinks.getBanner(), createLinkOperation(itemName, dynamic, "http://a42.ixvoza.com/rels/a42/images/banner"));
            linkTable.saveLink(catalogItemLinks.getTermsAndConditions(), origCatalogItemLinks.getTermsAndConditions(), createLinkOperation(itemName, dynamic, "terms-of-service"));
            // This line reads getGroupTags() under the group-tags name.
            linkTable.saveLink(catalogItemLinks.getGroupTags(), origCatalogItemLinks.getGroupTags(), createLinkOperation(itemName, dynamic, "http://a42.ixvoza.com/rels/start-one/group-tags"));

            database.setTransactionSuccessful();
        } catch (Exception e) {
            // Failures are only logged; the rollback keeps the stored links as they were before
            // the call.
            logError("Error updating catalog item links for item name: " + itemName + " links: " + catalogItemLinks, e);
        } finally {
            database.endTransaction();
        }
    }
    
    /**
     * Deletes every mapping row of one item. Returns the number of rows removed, or -1 if the
     * delete threw. The where arguments are built by toStringArray from the name and the boolean
     * flag.
     */
    public int deleteCatalogItemLinks(String itemName, boolean dynamic){
        int result = -1;
        try {
            String whereClause = COLUMN_ITEM_NAME + "=? AND " + COLUMN_DYNAMIC + "=?";
            Object[] args = new Object[]{itemName, dynamic};
            result = database.delete(TABLE_NAME, whereClause, toStringArray(args));
        } catch (Exception e) {
            logError("Error deleting catalog item links for item name: " + itemName, e);
        }
        return result;
    }
    
    /**
     * Deletes one relation's rows for an item; it is package-visible so
     * CatalogItemLinkOperation.onRemoved can call it. Errors are logged, not thrown.
     */
    public void deleteLinksByName(String itemName, boolean dynamic, String linkName){
        try {
            String whereClause = COLUMN_ITEM_NAME + "=? AND " + COLUMN_DYNAMIC + "=? AND " + COLUMN_NAME + "=?";
            Object[] args = new Object[]{itemName, dynamic, linkName};
            database.delete(TABLE_NAME, whereClause, toStringArray(args));
        } catch (Exception e) {
            logError("Error deleting catalog-item links for item name: " + itemName + " link name: " + linkName, e);
        }
    }
    
    /**
     * Same delete as deleteLinksByName, but private and returning the count, or -1 on error. Used
     * to clear carousel rows before re-saving them.
     */
    private int deleteLinkByName(String itemName, boolean dynamic, String linkName){
        int result = -1;
        try {
            String whereClause = COLUMN_ITEM_NAME + "=? AND " + COLUMN_DYNAMIC + "=? AND " + COLUMN_NAME + "=?";
            Object[] args = new Object[]{itemName, dynamic, linkName};
            result = database.delete(TABLE_NAME, whereClause, toStringArray(args));
        } catch (Exception e) {
            logError("Error deleting catalog item links for item name: " + itemName, e);
        }
        return result;
    }
    
    /**
     * Rebuilds a CatalogItemLinks from the mapping rows. Returns null when the item has no rows or
     * the query fails; otherwise the slots are filled from the rows found. Each row costs one
     * getLink lookup by id.
     */
    public CatalogItemLinks getCatalogItemLinks(String itemName, boolean dynamic){
        CatalogItemLinks result = null;
        Cursor c = null;
        try {
            String selection = COLUMN_ITEM_NAME + "=? AND " + COLUMN_DYNAMIC + "=?";
            c = database.query(TABLE_NAME, columns, selection, toStringArray(new Object[]{itemName, dynamic}), null, null, null);
            if(c.getCount() > 0){
                result = new CatalogItemLinks();
                LinkTableController linkTable = getDatabaseHelper().getLinkTableController();
                while(c.moveToNext()){
                    String linkName = c.getString(c.getColumnIndex(COLUMN_NAME));
                    long linkId = c.getLong(c.getColumnIndex(COLUMN_LINK_ID));
                    Link link = linkTable.getLink(linkId);
                    
                    // Relation names not listed here are skipped, and for single-valued slots a
                    // later row with the same name overwrites an earlier one. Example: an "icon"
                    // row with id 5 plus two carousel-relation rows with ids 7 and 8 give an icon
                    // link and a two-element carousel.
                    switch(linkName){
                    case "self":
                        result.setSelf(link);
                        break;
                        
                    case "icon":
                        result.setIcon(link);
                        break;
                        
                    case "http://a42.ixvoza.com/rels/a42/more":
                        result.setMore(link);
                        break;
                        
                    case "http://a42.ixvoza.com/rels/a42/app/bin/apk":
                        result.setApk(link);
                        break;
                        
                    case "http://a42.ixvoza.com/rels/start-one/dynamic-catalog-item":
                        result.setDynamic(link);
                        break;
                        
                    case "http://a42.ixvoza.com/rels/a42/images/carousel":
                        // The list is created lazily, so an item with no carousel rows keeps the
                        // carousel value of a fresh CatalogItemLinks.
                        if(result.getCarousel() == null){
                            result.setCarousel(new ArrayList<Link>());
                        }
                        result.getCarousel().add(link);
                        break;
                        
                    case "http://a42.ixvoza.com/rels/a42/images/banner":
                        result.setBanner(link);
                        break;
                        
                    case "terms-of-service":
                        result.setTermsAndConditions(link);
                        break;
                        
                    case "http://a42.ixvoza.com/rels/start-one/group-tags":
                        result.setGroupTags(link);
                        break;
                    }
                }
            }
        } catch (Exception e) {
            logError("Error retrieving catalog item links for item name: " + itemName, e);
        } finally {
            closeCursor(c);
        }
        return result;
    }
    
    /**
     * Lists the names of items stored with dynamic 0 that have a link under the
     * dynamic-catalog-item relation. Returns an empty list when there are none or the query fails.
     */
    public List<String> getDynamicItemNames(){
        List<String> result = new ArrayList<String>();
        Cursor c = null;
        try {
            String selection = COLUMN_DYNAMIC + "=0 AND " + COLUMN_NAME + "=?";
            // The projection holds only item_name. One entry is added per matching row, so an item
            // with several such rows appears several times.
            c = database.query(TABLE_NAME, toStringArray(new Object[]{COLUMN_ITEM_NAME}), selection, toStringArray(new Object[]{"http://a42.ixvoza.com/rels/start-one/dynamic-catalog-item"}), null, null, null);
            while(c.moveToNext()){
                result.add(c.getString(c.getColumnIndex(COLUMN_ITEM_NAME)));
            }
        } catch (Exception e) {
            logError("Error retrieving dynamic catalog items", e);
        } finally {
            closeCursor(c);
        }
        return result;
    }
    
    @Override
    protected Class getObjectClass2() {
        return CatalogItemLinks.class;
    }

    
    /**
     * Each call returns a new listener bound to one item, flag and relation, so the callbacks from
     * saveLink write under the right relation name.
     */
    private LinkChangeListener createLinkOperation(String itemName, boolean dynamic, String linkName){
        return new CatalogItemLinkOperation(this, itemName, dynamic, linkName);
    }
}
