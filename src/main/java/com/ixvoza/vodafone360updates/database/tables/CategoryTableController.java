/*
 * Saves, updates, deletes and reads the catalogue's root category in the category table, keyed by
 * name. Saving and updating write the row and, through the database helper, the category's links
 * inside one transaction, so both change together or neither does. Reading takes the first row
 * found; getCategoryWithLinks then adds the links stored under its name and every group from the
 * group table.
 */
package com.ixvoza.vodafone360updates.database.tables;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.ixvoza.vodafone360updates.communication.entities.category.Category;
import com.ixvoza.vodafone360updates.database.BaseDao;

/**
 * Stores the root category of the catalogue; its links and groups are kept in their own tables,
 * which follow the row when it is deleted.
 */
public class CategoryTableController extends BaseDao {

    private static final String[] COLUMNS = {
            "name", "rank"
    };

    public CategoryTableController(Context context) {
        super(context);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // name is the primary key, so a category whose name is already stored cannot be inserted
        // again.
        db.execSQL("CREATE TABLE category (name TEXT PRIMARY KEY, rank INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * Inserts the category row and its links in one transaction.
     */
    public long saveCategory(Category category) {
        long row = -1;
        database.beginTransaction();
        try {
            ContentValues values = new ContentValues(COLUMNS.length);
            values.put("name", category.getName());
            values.put("rank", category.getRank());
            row = database.insert("category", null, values);
            // Links are saved only when the insert produced a row; insert gives -1 on failure,
            // e.g. for a duplicate name.
            if (row > 0) {
                getDatabaseHelper().getCategoryLinkTableController().saveCategoryLinks(category.getName(), category.getLinks());
            }
            // Reached only when nothing threw; after an exception the transaction is not marked
            // successful, and endTransaction rolls back the row and any links together.
            database.setTransactionSuccessful();
        } catch (Exception e) {
            logError("Error inserting category: " + category, e);
        } finally {
            database.endTransaction();
        }
        return row;
    }

    /**
     * Updates the rank and links of the stored category of the same name.
     */
    public boolean updateCategory(Category category) {
        int updated = 0;
        database.beginTransaction();
        try {
            ContentValues values = new ContentValues(1);
            values.put("rank", category.getRank());
            // Only rank changes; name serves as the key for finding the row.
            updated = database.update("category", values, "name=?", toStringArray(category.getName()));
            getDatabaseHelper().getCategoryLinkTableController().saveCategoryLinks(category.getName(), category.getLinks());
            database.setTransactionSuccessful();
        } catch (Exception e) {
            logError("Error updating category: " + category, e);
        } finally {
            database.endTransaction();
        }
        return updated > 0;
    }

    /**
     * Returns 0 or 1, since name is the primary key.
     */
    public int deleteCategory(String name) {
        return database.delete("category", "name=?", toStringArray(name));
    }

    public int deleteAllCategories() {
        return database.delete("category", null, null);
    }

    /**
     * The stored root category (name and rank), or null when none is stored.
     */
    public Category getRootCategory() {
        Category category = null;
        Cursor cursor = null;
        try {
            // The last argument limits the query to one row, and no order is given, so when
            // several rows are stored the one returned is not chosen by rank.
            cursor = database.query("category", COLUMNS, null, null, null, null, null, "1");
            if (cursor.moveToFirst()) {
                category = new Category();
                category.setName(cursor.getString(cursor.getColumnIndex("name")));
                category.setRank(cursor.getInt(cursor.getColumnIndex("rank")));
            }
        } catch (Exception e) {
            logError("Error getting the root category", e);
        } finally {
            closeCursor(cursor);
        }
        return category;
    }

    public String getRootCategoryName() {
        Category category = getRootCategory();
        // null when no category is stored or when reading it failed.
        return category == null ? null : category.getName();
    }

    /**
     * The stored root category with its links and groups, or null when none is stored.
     */
    public Category getCategoryWithLinks() {
        Category category = getRootCategory();
        if (category != null) {
            category.setLinks(getDatabaseHelper().getCategoryLinkTableController().getCategoryLinks(category.getName()));
            // Groups are read all at once from the group table and are not filtered by this
            // category's name.
            category.setGroups(getDatabaseHelper().getCategoryGroupTableController().getGroups());
        }
        return category;
    }

    @Override
    protected String getLogTag() {
        return "CategoryTableController";
    }
}
