/*
 * Persists the named groups of a category, each with a rank, and joins them with the sorting items
 * kept by CategorySortingTableController. getGroups returns a map from group name to Group, with
 * sorting items loaded separately for each group. saveGroups writes groups and their sorting items
 * inside one transaction. Group names are the primary key across all categories, so a name can
 * belong to only one category at a time.
 */
package com.ixvoza.vodafone360updates.database.tables;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.ixvoza.vodafone360updates.communication.entities.groups.Group;
import com.ixvoza.vodafone360updates.database.BaseDao;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class CategoryGroupTableController extends BaseDao {

    private static final String TABLE_CATEGORY_GROUP = "category_group";
    private static final String COLUMN_NAME = "name";
    private static final String COLUMN_RANK = "rank";
    private static final String COLUMN_CATEGORY_NAME = "category_name";
 
    private static final String[] columns = new String[] {
        COLUMN_NAME, COLUMN_RANK
    };
    
    public CategoryGroupTableController(Context context) {
        super(context);
    }

    @Override
    protected String getLogTag() {
        return "CategoryGroupTableController";
    }
    
    @Override
    public void onCreate(SQLiteDatabase db) {
        // name is unique across the whole table, not per category, and rows vanish when their
        // category row is deleted.
        db.execSQL("CREATE TABLE " + TABLE_CATEGORY_GROUP + 
                " ("+ 
                COLUMN_NAME + " TEXT PRIMARY KEY, " + 
                COLUMN_RANK + " INTEGER, " + 
                COLUMN_CATEGORY_NAME + " TEXT NOT NULL, " + 
                "FOREIGN KEY(" + COLUMN_CATEGORY_NAME + ") REFERENCES category ON DELETE CASCADE" +
                ")");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    @Override
    protected Class getObjectClass2() {
        return Group.class;
    }
    
    /**
     * Returns every group in the table regardless of category, or an empty map when none exist or
     * the query fails. Each group triggers its own sorting-items lookup by name.
     */
    public Map<String, Group> getGroups(){
        Map<String, Group> result = new HashMap<String, Group>();
        Cursor cursor = null;
        try {
            cursor = database.query(TABLE_CATEGORY_GROUP, columns, null, null, null, null, null);
            if(cursor.getCount() > 0){
                while(cursor.moveToNext()){
                    Group group = new Group();
                    // The name is kept only as the map key; the Group object itself gets only the
                    // rank and sorting items.
                    String name = cursor.getString(cursor.getColumnIndex(COLUMN_NAME));
                    group.setRank(cursor.getInt(cursor.getColumnIndex(COLUMN_RANK)));
                    group.setSortingItems(getDatabaseHelper().getCategorySortingTableController().getSortingItems(name));
                    result.put(name, group);
                }
            }
        } catch (Exception e) {
            logError("Error getting groups of category.", e);
        } finally {
            closeCursor(cursor);
        }
        return result;
    }

    /**
     * Returns the names of all stored groups, or an empty list when there are none or the query
     * fails.
     */
    public List<String> getGroupNames(){
        List<String> names = new ArrayList<String>();
        Cursor cursor = null;
        try {
            cursor = database.query(TABLE_CATEGORY_GROUP, toStringArray(new Object[]{COLUMN_NAME}), null, null, null, null, null);
            if(cursor.getCount() > 0){
                while(cursor.moveToNext()){
                    names.add(cursor.getString(cursor.getColumnIndex(COLUMN_NAME)));
                }
            }
        } catch (Exception e) {
            logError("Error getting group name list", e);
        } finally {
            closeCursor(cursor);
        }
        return names;
    }
    
    /**
     * Upserts each group in the map under categoryName. A group name already present is replaced,
     * which moves it to this category with the new rank. Sorting items are saved only after the
     * group row is written.
     */
    public void saveGroups(String categoryName, Map<String, Group> groups){
        database.beginTransaction();
        try {
            Set<String> groupNames = groups.keySet();
            for (String groupName : groupNames) {
                Group group = groups.get(groupName);
                ContentValues values = new ContentValues(3);
                values.put(COLUMN_CATEGORY_NAME, categoryName);
                values.put(COLUMN_NAME, groupName);
                values.put(COLUMN_RANK, group.getRank());
                
                // CONFLICT_REPLACE resolves a clash on the name key by replacing the old row. The
                // result is the row id, or -1 on failure.
                long categoryGroupId = database.insertWithOnConflict(TABLE_CATEGORY_GROUP, null, values, SQLiteDatabase.CONFLICT_REPLACE);
                // -1 means no row was written, so the group's sorting items are skipped and only a
                // log line remains; the loop continues with the next group.
                if (categoryGroupId > 0) {
                    getDatabaseHelper().getCategorySortingTableController().saveSortingItems(groupName, group.getSortingItems());
                }
                else {
                    log("There was an error inserting the category group. Result code: " + categoryGroupId);
                }
            }
            database.setTransactionSuccessful();
        } catch (Exception e) {
            // Any exception, for example from a null map, rolls back every group of this call.
            logError("Error inserting subcategory group.", e);
        } finally {
            database.endTransaction();
        }
    }
    
    /**
     * Returns true when a row with that name existed and was deleted.
     */
    public boolean deleteGroup(String groupName){
        return database.delete(TABLE_CATEGORY_GROUP, COLUMN_NAME + " = ?", toStringArray(new Object[]{groupName})) > 0;
    }
    
    /**
     * Clears the groups of all categories.
     */
    public void deleteAllGroups(){
        database.delete(TABLE_CATEGORY_GROUP, null, null);
    }

    /**
     * Exposes the two-column projection, which leaves out category_name.
     */
    @Override
    protected String[] getColumns() {
        return columns;
    }
}
