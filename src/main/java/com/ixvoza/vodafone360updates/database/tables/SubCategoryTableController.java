/*
 * Stores sub-category rows in an SQLite table keyed by name, each tied to a category row, and
 * rebuilds SubCategory objects from them. Writes use buildValues and run in one transaction with
 * the link save through the link table controller, so a throw in either step rolls both back.
 * Reads go through query, which maps rows in rank order and then fills links and groups from their
 * controllers. findVisibleSubCategories also attaches the visible catalogue items and drops
 * sub-categories that have none. hasSubCategory, the writes and query log errors and return false,
 * -1 or whatever was read so far instead of throwing.
 */
package com.ixvoza.vodafone360updates.database.tables;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.ixvoza.vodafone360updates.communication.entities.CatalogueLayout;
import com.ixvoza.vodafone360updates.communication.entities.catalogueitem.CatalogueItem;
import com.ixvoza.vodafone360updates.communication.entities.subcategory.SubCategory;
import com.ixvoza.vodafone360updates.communication.entities.subcategory.SubCategoryStyle;
import com.ixvoza.vodafone360updates.database.BaseDao;

import java.util.ArrayList;
import java.util.List;

/**
 * Stores the sub-categories of a category with their style; their links and groups are kept in
 * their own tables, and their catalogue items point at them, all following the row when it is
 * deleted.
 */
public class SubCategoryTableController extends BaseDao {

    /**
     * Column set read back by query; its length also sizes the ContentValues in buildValues, which
     * puts exactly these five columns.
     */
    private static final String[] COLUMNS = {
            "name", "category_name", "rank", "style_item_layout", "background_color"
    };

    public SubCategoryTableController(Context context) {
        super(context);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // name is the primary key, so a second insert with the same name fails even under another
        // category. The cascade removes a category's sub-categories with it when SQLite enforces
        // foreign keys.
        db.execSQL("CREATE TABLE subcategory (" +
                "name TEXT PRIMARY KEY, " +
                "category_name TEXT NOT NULL, " +
                "rank INTEGER, " +
                "style_item_layout TEXT, " +
                "background_color TEXT, " +
                "FOREIGN KEY(category_name) REFERENCES category ON DELETE CASCADE" +
                ")");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public boolean hasSubCategory(String categoryName, SubCategory subCategory) {
        boolean exists = false;
        Cursor cursor = null;
        try {
            // Only the key column is fetched, since just the row count matters. Both name and
            // category must match, so a name stored under another category counts as absent.
            cursor = database.query("subcategory", toStringArray("name"), "name=? AND category_name=?",
                    toStringArray(subCategory.getName(), categoryName), null, null, null);
            exists = cursor.getCount() > 0;
        } catch (Exception e) {
            // On any error the answer stays false.
            logError("Error checking sub-category " + subCategory.getName(), e);
        } finally {
            closeCursor(cursor);
        }
        return exists;
    }

    /**
     * Inserts the sub-category row and its links in one transaction.
     */
    public long insertSubCategory(String categoryName, SubCategory subCategory) {
        // -1 is what SQLiteDatabase.insert returns on failure, and it stays the result if a throw
        // happens before the insert returns.
        long row = -1;
        database.beginTransaction();
        try {
            row = database.insert("subcategory", null, buildValues(categoryName, subCategory));
            // Links are saved only when a row went in. A rejected insert, such as a duplicate
            // name, still commits an empty transaction and returns -1.
            if (row > 0) {
                getDatabaseHelper().getSubCategoryLinkTableController().saveSubCategoryLinks(subCategory.getName(), subCategory.getLinks());
            }
            // Reached only when neither the insert nor the link save threw; otherwise
            // endTransaction rolls back both.
            database.setTransactionSuccessful();
        } catch (Exception e) {
            logError("Error inserting sub-category " + subCategory, e);
        } finally {
            database.endTransaction();
        }
        return row;
    }

    public boolean updateSubCategory(String categoryName, SubCategory subCategory) {
        int updated = 0;
        database.beginTransaction();
        try {
            // Matches by name alone, so the row can also be moved to categoryName.
            updated = database.update("subcategory", buildValues(categoryName, subCategory), "name=?",
                    toStringArray(subCategory.getName()));
            // Links are saved and committed whether or not a row matched. With no match the method
            // still returns false.
            getDatabaseHelper().getSubCategoryLinkTableController().saveSubCategoryLinks(subCategory.getName(), subCategory.getLinks());
            database.setTransactionSuccessful();
        } catch (Exception e) {
            logError("Error updating sub-category " + subCategory, e);
        } finally {
            database.endTransaction();
        }
        return updated > 0;
    }

    public int deleteSubCategory(String name) {
        // Returns the number of rows removed, 0 or 1 since name is the key. Errors are not caught
        // here and reach the caller.
        return database.delete("subcategory", "name=?", toStringArray(name));
    }

    /**
     * The sub-categories of the category in rank order, with links and style but no items.
     */
    public List<SubCategory> getSubCategories(String categoryName) {
        return query("category_name=?", toStringArray(categoryName));
    }

    /**
     * The sub-categories of the category in rank order that have at least one catalogue item to
     * show, each holding those items.
     */
    public List<SubCategory> findVisibleSubCategories(String categoryName) {
        List<SubCategory> result = new ArrayList<SubCategory>();
        // A null category gives an empty list without touching the database.
        if (categoryName == null) {
            return result;
        }
        CatalogItemTableController itemTable = getDatabaseHelper().getCatalogItemTableController();
        for (SubCategory subCategory : getSubCategories(categoryName)) {
            List<CatalogueItem> items = new ArrayList<CatalogueItem>();
            for (Object stored : itemTable.getStaticItemsBySubcategory(subCategory.getName())) {
                // filterVisible may return null; both null and invalid items are dropped.
                CatalogueItem item = itemTable.filterVisible((CatalogueItem) stored);
                if (item != null && item.isValid()) {
                    items.add(item);
                }
            }
            // A sub-category left with no items is skipped, so the result can be shorter than
            // getSubCategories.
            if (!items.isEmpty()) {
                subCategory.setCatalogItems(items);
                result.add(subCategory);
            }
        }
        return result;
    }

    /**
     * The sub-category of that name, or null when none is stored.
     */
    public SubCategory findByName(String name) {
        List<SubCategory> subCategories = query("name=?", toStringArray(name));
        // name is the primary key, so at most one row comes back.
        return subCategories.isEmpty() ? null : subCategories.get(0);
    }

    /**
     * The stored background colour of the sub-category ("#RRGGBB"), or null.
     */
    public String getBackgroundColor(String name) {
        SubCategory subCategory = findByName(name);
        // Null when no row matches or no style is set; a matching row with a NULL colour column
        // also gives null.
        return subCategory == null || subCategory.getStyle() == null ? null : subCategory.getStyle().getBackgroundColorValue();
    }

    private List<SubCategory> query(String selection, String[] selectionArgs) {
        List<SubCategory> result = new ArrayList<SubCategory>();
        Cursor cursor = null;
        try {
            // Ascending rank; SQLite sorts NULL ranks before all numbers.
            cursor = database.query("subcategory", COLUMNS, selection, selectionArgs, null, null, "rank ASC");
            while (cursor.moveToNext()) {
                SubCategory subCategory = new SubCategory();
                subCategory.setName(cursor.getString(cursor.getColumnIndex("name")));
                subCategory.setRank(cursor.getInt(cursor.getColumnIndex("rank")));
                SubCategoryStyle style = new SubCategoryStyle();
                style.setItemLayout(CatalogueLayout.getType(cursor.getString(cursor.getColumnIndex("style_item_layout"))));
                style.setBackgroundColorValue(cursor.getString(cursor.getColumnIndex("background_color")));
                subCategory.setStyle(style);
                result.add(subCategory);
            }
        } catch (Exception e) {
            logError("Error getting sub-categories", e);
        } finally {
            closeCursor(cursor);
        }
        // Runs after the cursor is closed, with one link query and one group query per
        // sub-category. It also fills rows read before an error.
        for (SubCategory subCategory : result) {
            subCategory.setLinks(getDatabaseHelper().getSubCategoryLinkTableController().getSubCategoryLinks(subCategory.getName()));
            subCategory.setGroups(getDatabaseHelper().getSubCategoryGroupTableController().getGroupsBySubCategory(subCategory.getName()));
        }
        return result;
    }

    private ContentValues buildValues(String categoryName, SubCategory subCategory) {
        ContentValues values = new ContentValues(COLUMNS.length);
        values.put("name", subCategory.getName());
        values.put("category_name", categoryName);
        values.put("rank", subCategory.getRank());
        SubCategoryStyle style = subCategory.getStyle();
        // The layout is stored as its toString text; a missing style or layout stores NULL.
        values.put("style_item_layout", style == null || style.getItemLayout() == null ? null : style.getItemLayout().toString());
        values.put("background_color", style == null ? null : style.getBackgroundColorValue());
        return values;
    }

    @Override
    protected String getLogTag() {
        return "SubCategoryTableController";
    }
}
