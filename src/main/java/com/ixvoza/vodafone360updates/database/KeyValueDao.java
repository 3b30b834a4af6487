/*
 * Keeps string key-value pairs in one two-column SQLite table, whose name each subclass supplies
 * through getTableName. Writes go through insert, and the bulk variants wrap many inserts in one
 * transaction. Reads use the BaseDao converters with the fixed key/value column list and
 * KeyValueEntity as the row class. The table's ON CONFLICT REPLACE clause lets an insert for an
 * existing key replace its row.
 */
package com.ixvoza.vodafone360updates.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.ixvoza.vodafone360updates.communication.entities.KeyValueEntity;

import java.util.List;
import java.util.Map;

public abstract class KeyValueDao extends BaseDao {

    private static String[] columns = {
            "key", "value"
    };

    /**
     * This is set while the object is constructed, before the subclass's own fields are
     * initialised, so getTableName must not depend on subclass instance fields.
     */
    private final String tableName = getTableName();

    public KeyValueDao(Context context) {
        super(context);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // key is unique with replace-on-conflict, so each key holds at most one row; value is NOT
        // NULL, so a null value cannot be stored.
        String query = String.format(
                "CREATE TABLE IF NOT EXISTS %s (key TEXT PRIMARY KEY, value TEXT NOT NULL, UNIQUE (key) ON CONFLICT REPLACE)",
                tableName);
        db.execSQL(query);
        afterCreate(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public void save(KeyValueEntity item) {
        insert(item.getKey(), item.getValue());
    }

    public void insert(String key, String value) {
        log("Inserting key: " + key + ", value: " + value);
        ContentValues values = new ContentValues();
        values.put("key", key);
        values.put("value", value);
        // Thanks to the table's conflict clause, this acts as an upsert: an existing key's row is
        // replaced.
        database.insert(tableName, null, values);
    }

    public void update(String key, String value) {
        log("Updating key: " + key + ", value: " + value);
        ContentValues values = new ContentValues();
        values.put("value", value);
        String where = "key= ?";

        int updated = database.update(tableName, values, where, toStringArray(key));
        // Falls back to insert only when no row matched and the value is non-null, since the value
        // column rejects null.
        if (updated == 0 && value != null) {
            log("Key: " + key + " does not exists. Insert instead of update. ");
            insert(key, value);
        }
    }

    public void insertAll(Map<String, String> items, boolean clearOldData) {
        if (items != null && !items.isEmpty()) {
            try {
                // Clearing and inserting commit together: an exception skips
                // setTransactionSuccessful, and endTransaction then rolls back everything,
                // including the clear.
                database.beginTransaction();

                // Clear the old data
                if (clearOldData) {
                    clear();
                }

                // Insert all items
                for (Map.Entry<String, String> entry : items.entrySet()) {
                    insert(entry.getKey(), entry.getValue());
                }

                database.setTransactionSuccessful();
            } catch (Exception e) {
                log("Error inserting list of key value items.");
            } finally {
                database.endTransaction();
            }
        }
    }

    public void insertAll(Map<String, String> items) {
        insertAll(items, false);
    }

    public void insertMultiValues(Map<String, List<String>> items) {
        if (items != null && !items.isEmpty()) {
            try {
                database.beginTransaction();

                // Insert all items
                for (Map.Entry<String, List<String>> entry : items.entrySet()) {
                    // A list is stored as one string joined with "|", e.g. ["a", "b"] becomes
                    // "a|b".
                    insert(entry.getKey(), TextUtils.join("|", entry.getValue()));
                }

                database.setTransactionSuccessful();
            } catch (Exception e) {
                log("Error inserting list of key value items.");
            } finally {
                database.endTransaction();
            }
        }
    }

    public void insert(String key, List<String> values) {
        insert(key, TextUtils.join("|", values));
    }

    public List<KeyValueEntity> getAll() {
        // All table columns are queried, and toList maps them through the key/value list from
        // getColumns.
        Cursor cursor = database.query(tableName, null, null, null, null, null, null);
        return toList(cursor);
    }

    public void delete(String key) {
        database.delete(tableName, "key = ?", toStringArray(key));
    }

    public boolean contains(String key) {
        // Fetches and builds the full entity just to test whether the key exists.
        return getEntity(key) != null;
    }

    public void clear() {
        database.delete(tableName, null, null);
    }

    private KeyValueEntity getEntity(String key) {
        Cursor cursor = database.query(tableName, columns, "key = ?", toStringArray(key),
                null, null, null);
        // Because key is unique, at most one row matches; toObject returns null when none does.
        return toObject(cursor);
    }

    public String getValue(String key) {
        KeyValueEntity entity = getEntity(key);
        return entity != null ? entity.getValue() : null;
    }

    /**
     * @return the tableName
     */
    public abstract String getTableName();

    @Override
    protected String[] getColumns() {
        return columns;
    }

    @Override
    protected Class getObjectClass2() {
        return KeyValueEntity.class;
    }
}
