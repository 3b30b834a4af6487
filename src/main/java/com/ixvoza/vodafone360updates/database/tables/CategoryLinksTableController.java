/*
 * Maps categories to their links in the category_link table: a single "self" link and any number
 * of "sub-category" links. Link rows are written by LinkTableController.saveLink, which reports
 * back through a CategoryLinkOperation that calls insertLink or deleteLinks. saveCategoryLinks
 * compares the self link against the stored one but clears and re-saves the sub-category list.
 * getCategoryLinks rebuilds the CategoryLinks object through link lookups by id.
 */
package com.ixvoza.vodafone360updates.database.tables;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.ixvoza.vodafone360updates.communication.entities.Link;
import com.ixvoza.vodafone360updates.communication.entities.category.CategoryLinks;
import com.ixvoza.vodafone360updates.database.BaseDao;
import com.ixvoza.vodafone360updates.database.DatabaseHelper;

import java.util.ArrayList;

public class CategoryLinksTableController extends BaseDao  {
    private static final String TABLE_CATEGORY_LINK = "category_link";
    private static final String COLUMN_NAME = "name";
    private static final String COLUMN_LINK_ID = "link_id";
    private static final String COLUMN_CATEGORY_NAME = "category_name";

    private static final String[] columns = new String[] {
        COLUMN_NAME, COLUMN_LINK_ID, COLUMN_CATEGORY_NAME
    };
    
    public CategoryLinksTableController(Context context) {
        super(context);
    }

    @Override
    protected String getLogTag() {
        return "CategoryLinksTableController";
    }
    
    @Override
    public void onCreate(SQLiteDatabase db) {
        StringBuilder tableSql = new StringBuilder();
        tableSql.append("CREATE TABLE " + TABLE_CATEGORY_LINK);
        tableSql.append(" (");
        tableSql.append(COLUMN_NAME + " TEXT, ");
        tableSql.append(COLUMN_LINK_ID + " INTEGER, ");
        tableSql.append(COLUMN_CATEGORY_NAME + " TEXT NOT NULL, ");
        // Unlike category_name, link_id has no ON DELETE CASCADE clause.
        tableSql.append("FOREIGN KEY(" + COLUMN_LINK_ID + ") REFERENCES link, ");
        tableSql.append("FOREIGN KEY(" + COLUMN_CATEGORY_NAME + ") REFERENCES category ON DELETE CASCADE");
        tableSql.append(")");
        
        db.execSQL(tableSql.toString());
        // Adds the trigger that DatabaseHelper builds for link_id on this table.
        db.execSQL(DatabaseHelper.createTriggerSql(TABLE_CATEGORY_LINK, COLUMN_LINK_ID));
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * Saves a category's links in one transaction. The current links are read first so the self
     * link can be compared with the stored one. Sub-category rows are deleted, and each new
     * sub-category link is saved without an original.
     */
    public void saveCategoryLinks(String categoryName, CategoryLinks categoryLinks){
        if(categoryLinks == null){
            log("Trying to insert a null category links. Do nothing.");
            return;
        }
        log("saving category links for category: " + categoryName);
        CategoryLinks origCategoryLinks = getCategoryLinks(categoryName);
        // With nothing stored, an empty CategoryLinks serves as the original, so getSelf can be
        // called.
        if(origCategoryLinks == null){
            origCategoryLinks = new CategoryLinks();
        }
        database.beginTransaction();
        try {
            LinkTableController linkTable = getDatabaseHelper().getLinkTableController();
            log("sync self link...");
            linkTable.saveLink(categoryLinks.getSelf(), origCategoryLinks.getSelf(), createLinkOperation(categoryName, "self"));
            
            log("delete some links from category links... category: " + categoryName + " name: sub-category");
            // Runs before the loop, so a null or empty sub-category list leaves no sub-category
            // rows.
            deleteLinks(categoryName, "sub-category");
            if(categoryLinks.getSubCategories() != null){
                for(Link subCategoryLink : categoryLinks.getSubCategories()){
                    log("insert sub-category link...");
                    linkTable.saveLink(subCategoryLink, null, createLinkOperation(categoryName, "sub-category"));
                }
            }
            database.setTransactionSuccessful();
        } catch (Exception e) {
            // Errors are only logged; the rollback keeps the earlier rows.
            logError("Error inserting category links", e);
        } finally {
            database.endTransaction();
        }
    }

    /**
     * Returns null for a null name or when the category has no rows. Once any row exists, the
     * result has a non-null sub-category list, which may be empty.
     */
    public CategoryLinks getCategoryLinks(String categoryName){
        CategoryLinks result = null;
        if (categoryName == null) {
            return result;
        }
        
        LinkTableController linkTable = getDatabaseHelper().getLinkTableController();
        Cursor cursor = null;
        try {
            String selection = COLUMN_CATEGORY_NAME + "=?";
            String[] whereArgs = toStringArray(new Object[]{categoryName});
            cursor = database.query(TABLE_CATEGORY_LINK, columns, selection, whereArgs, null, null, null);
            while(cursor.moveToNext()){
                if(result == null){
                    result = new CategoryLinks();
                    result.setSubCategories(new ArrayList<Link>());
                }
                String linkName = cursor.getString(cursor.getColumnIndex(COLUMN_NAME));
                long linkId = cursor.getLong(cursor.getColumnIndex(COLUMN_LINK_ID));
                Link link = linkTable.getLink(linkId);
                // The result is created before this check, so a category whose link lookups all
                // return null still yields an empty object. Every name other than "self" is
                // treated as a sub-category.
                if(link != null){
                    if("self".equals(linkName)){
                        result.setSelf(link);
                    } else {
                        result.getSubCategories().add(link);
                    }
                }
            }
        } catch (Exception e) {
            logError("Error getting category links for root category", e);
        } finally {
            closeCursor(cursor);
        }
        return result;
    }
  
    /**
     * Returns -1 and writes nothing when either name is null or the link id is below 1; otherwise
     * returns the new row id, or -1 from insert.
     */
    long insertLink(String categoryName, String linkName, long linkId){
        long result = -1;
        if(linkName == null || linkId < 1 || categoryName == null){
            return result;
        }
            ContentValues values = new ContentValues(columns.length);
            values.put(COLUMN_NAME, linkName);
            values.put(COLUMN_LINK_ID, linkId);
            values.put(COLUMN_CATEGORY_NAME, categoryName);
            
            result = database.insert(TABLE_CATEGORY_LINK, null, values);
        return result;
    }

    /**
     * Returns the number of deleted rows. Exceptions are not caught here, so they reach the
     * caller; inside saveCategoryLinks' try block they roll back the transaction.
     */
    int deleteLinks(String categoryName, String linkName){
        return database.delete(TABLE_CATEGORY_LINK, COLUMN_CATEGORY_NAME +"=? AND " + COLUMN_NAME + "=?", toStringArray(new Object[]{categoryName, linkName}));
    }

    @Override
    protected Class getObjectClass2() {
        return CategoryLinks.class;
    }
    
    /**
     * Returns a new listener on each call, bound to one category and relation name.
     */
    private LinkChangeListener createLinkOperation(String categoryName, String linkName){
        return new CategoryLinkOperation(this, categoryName, linkName);
    }
}
