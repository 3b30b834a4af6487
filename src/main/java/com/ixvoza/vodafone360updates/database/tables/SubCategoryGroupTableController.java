/*
 * Stores the groups of each subcategory, one row per group name and subcategory, holding the
 * group's rank. Reading builds Group objects and fills each with its sorting items from the
 * subcategory sorting controller, one extra lookup per group. Writing stores each group and then
 * passes its sorting items to the same controller, all inside one transaction. Groups can be
 * deleted for a whole subcategory or by subcategory and name.
 */
package com.ixvoza.vodafone360updates.database.tables;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.ixvoza.vodafone360updates.communication.entities.groups.Group;
import com.ixvoza.vodafone360updates.communication.entities.groups.SortingItem;
import com.ixvoza.vodafone360updates.database.BaseDao;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Controller to manage subcategory groups.
 */
public class SubCategoryGroupTableController extends BaseDao {

    public SubCategoryGroupTableController(Context context) {
        super(context);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The composite key allows one row per group name within a subcategory, and
        // sub_category_name must be set. The foreign key declares that removing a subcategory
        // cascades to its groups.
        db.execSQL(
                "CREATE TABLE sub_category_group (" +
                        "name TEXT, " +
                        "rank INTEGER, " +
                        "sub_category_name TEXT NOT NULL, " +

                        "PRIMARY KEY (name, sub_category_name), " +
                        "FOREIGN KEY(sub_category_name) REFERENCES subcategory ON DELETE CASCADE" +
                        ")"
        );
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // onCreate has no IF NOT EXISTS, so this step relies on the table being absent before
        // version 720.
        if(oldVersion < 720) {
            onCreate(db);
        }
    }

    /**
     * Keys are group names, unique within a subcategory by the primary key. Returns an empty map
     * when the subcategory has no groups or the query fails. An exception part way through returns
     * only the groups read before it.
     */
    public Map<String, Group> getGroupsBySubCategory(String subCategoryName) {
        Map<String, Group> groups = new HashMap<String, Group>();
        Cursor cursor = null;
        try {
            cursor = database.query("sub_category_group", COLUMNS, "sub_category_name = ?", toStringArray(subCategoryName), null, null, null);
            if(cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    Group group = new Group();
                    String groupName = cursor.getString(cursor.getColumnIndex("name"));
                    group.setRank(cursor.getInt(cursor.getColumnIndex("rank")));
                    Map<String, SortingItem> sortingItems = getDatabaseHelper().getSubCategorySortingTableController().getSortingItems(groupName, subCategoryName);
                    group.setSortingItems(sortingItems);
                    groups.put(groupName, group);
                }
            }
        } catch (Exception e) {
            logError("Error getting groups of subcategory " + subCategoryName, e);
        } finally {
            closeCursor(cursor);
        }
        return groups;
    }

    public List<String> getGroupNames(String subCategoryName) {
        Cursor cursor = null;
        List<String> groups = new ArrayList<String>();
        try {
            // Reads names only, with no ranks or sorting items. The list is empty when nothing
            // matches or the query fails.
            cursor = database.query("sub_category_group", toStringArray("name"), "sub_category_name = ?", toStringArray(subCategoryName), null, null, null);
            if(cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    groups.add(cursor.getString(cursor.getColumnIndex("name")));
                }
            }
        } catch (Exception e) {
            logError("Error getting subcategory group name list", e);
        } finally {
            closeCursor(cursor);
        }
        return groups;
    }

    public void insertGroups(String subCategoryName, Map<String, Group> groups) {
        database.beginTransaction();
        try {
            for(Map.Entry<String, Group> entry : groups.entrySet()) {
                String groupName = entry.getKey();
                Group group = entry.getValue();

                ContentValues contentValues = new ContentValues(3);
                contentValues.put("name", groupName);
                contentValues.put("rank", group.getRank());
                contentValues.put("sub_category_name", subCategoryName);

                // CONFLICT_REPLACE replaces any row with the same name and subcategory, which
                // updates its rank. The result is the new row id, or -1 on failure. On failure the
                // group's sorting items are skipped and the loop moves on to the next group.
                long result = database.insertWithOnConflict("sub_category_group", null, contentValues, SQLiteDatabase.CONFLICT_REPLACE);
                if(result > 0) {
                    // Save the sorting items for this sub category group
                    getDatabaseHelper().getSubCategorySortingTableController().insertSortingItems(groupName, subCategoryName, group.getSortingItems());
                } else {
                    log("There was an error inserting the subcategory group. Result code: " + result);
                }
            }
            // Commits all groups together. An exception for any group, a null groups map included,
            // rolls back every insert made so far in this call.
            database.setTransactionSuccessful();
        } catch (Exception e) {
            logError("Error inserting subcategory group.", e);
        } finally {
            database.endTransaction();
        }
    }

    /**
     * True only if a group with that name existed in the subcategory.
     */
    public boolean deleteGroup(String subCategoryName, String groupName) {
        int deleted = database.delete("sub_category_group", "sub_category_name = ? AND name = ?", toStringArray(subCategoryName, groupName));
        return deleted > 0;
    }

    public void deleteGroups(String subCategoryName) {
        database.delete("sub_category_group", "sub_category_name = ?", toStringArray(subCategoryName));
    }

    @Override
    protected Class getObjectClass2() {
        return Group.class;
    }

    /**
     * Projection for getGroupsBySubCategory. sub_category_name is left out because the caller
     * already supplies it.
     */
    private static final String[] COLUMNS = { "name", "rank" };

    @Override
    protected String[] getColumns() {
        return COLUMNS;
    }

    @Override
    protected String getLogTag() {
        return "SubCategoryGroupTableController";
    }
}
