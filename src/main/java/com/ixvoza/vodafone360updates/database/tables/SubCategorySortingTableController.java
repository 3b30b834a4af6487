/*
 * Stores the sorting rules of one sub-category group as rows of key, attribute and sort order,
 * keyed by group name and sub-category name. insertSortingItems replaces a group's rules by
 * deleting them and inserting one row per map entry. getSortingItems reads the rows ordered by _id
 * into a LinkedHashMap, so they come back in the order they were inserted.
 */
package com.ixvoza.vodafone360updates.database.tables;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.ixvoza.vodafone360updates.communication.entities.groups.SortingItem;
import com.ixvoza.vodafone360updates.database.BaseDao;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The sorting rules of the sub-category groups, one row per rule, kept in the order they were
 * saved in; the rows go with their group.
 */
public class SubCategorySortingTableController extends BaseDao {

    private static final String[] COLUMNS = {
            "group_name", "sub_category_name", "key", "attribute", "sort_order"
    };

    public SubCategorySortingTableController(Context context) {
        super(context);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // SQLite assigns _id on insert; it is used only to keep the save order.
        db.execSQL("CREATE TABLE sub_category_sorting (" +
                "_id INTEGER PRIMARY KEY, " +
                "group_name TEXT NOT NULL, " +
                "sub_category_name TEXT NOT NULL, " +
                "key TEXT, " +
                "attribute TEXT, " +
                "sort_order TEXT, " +
                "FOREIGN KEY (group_name, sub_category_name) REFERENCES sub_category_group ON DELETE CASCADE" +
                ")");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * Replaces the group's rules with the given ones; a null map only removes them.
     */
    public void insertSortingItems(String groupName, String subCategoryName, Map<String, SortingItem> sortingItems) {
        // The delete runs before the null check, so a null map clears the group's rules and stores
        // none.
        database.delete("sub_category_sorting", "group_name=? AND sub_category_name=?",
                toStringArray(groupName, subCategoryName));
        if (sortingItems == null) {
            return;
        }
        // Rows get rising _id values in the map's iteration order. For example, a LinkedHashMap of
        // "name" then "date" saved into an empty table becomes _id 1 and 2, and is read back as
        // name, then date.
        for (Map.Entry<String, SortingItem> entry : sortingItems.entrySet()) {
            // Entries with a null SortingItem are skipped, so getSortingItems never returns them.
            if (entry.getValue() == null) {
                continue;
            }
            ContentValues values = new ContentValues(COLUMNS.length);
            values.put("group_name", groupName);
            values.put("sub_category_name", subCategoryName);
            values.put("key", entry.getKey());
            values.put("attribute", entry.getValue().getAttribute());
            values.put("sort_order", entry.getValue().getOrder());
            database.insert("sub_category_sorting", null, values);
        }
    }

    /**
     * The group's rules keyed as they came, in the order they were saved; empty when it has none.
     */
    public Map<String, SortingItem> getSortingItems(String groupName, String subCategoryName) {
        // The LinkedHashMap keeps the _id order from the query. On an error, the rules read so far
        // are returned.
        Map<String, SortingItem> result = new LinkedHashMap<String, SortingItem>();
        Cursor cursor = null;
        try {
            cursor = database.query("sub_category_sorting", COLUMNS, "group_name=? AND sub_category_name=?",
                    toStringArray(groupName, subCategoryName), null, null, "_id ASC");
            while (cursor.moveToNext()) {
                result.put(cursor.getString(cursor.getColumnIndex("key")),
                        new SortingItem(cursor.getString(cursor.getColumnIndex("attribute")),
                                cursor.getString(cursor.getColumnIndex("sort_order"))));
            }
        } catch (Exception e) {
            logError("Error getting sorting items of group " + groupName + " of " + subCategoryName, e);
        } finally {
            closeCursor(cursor);
        }
        return result;
    }

    @Override
    protected String getLogTag() {
        return "SubCategorySortingTableController";
    }
}
