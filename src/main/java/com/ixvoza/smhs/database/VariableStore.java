/*
 * Typed key-value storage over the varmap table, where every value is kept as text in VarValue
 * under a unique VarKey. Reads go through one synchronized helper that picks a cursor getter by
 * the requested class and returns null on any miss, which the public getters turn into a default.
 * Immediate setters upsert by updating first and inserting only when no row changed, while the
 * batch variants only queue updates into a caller's BulkBatch, which the caller must execute.
 */
package com.ixvoza.smhs.database;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.ixvoza.smhs.database.baseclasses.ProviderUris;
import com.ixvoza.smhs.database.bulk.BulkBatch;

public class VariableStore {

    /**
     * Read a typed variable from the varmap table
     */
    private static synchronized Object readVariable(Context ctx, String key, Class<?> type) {
        // Synchronized on the class, so reads from all threads run one at a time; the setters are
        // not part of that lock.
        Cursor cursor = null;
        try {
            ContentResolver cr = ctx.getContentResolver();
            cursor = cr.query(
                    ProviderUris.varMapUri(ctx),
                    new String[]{"VarValue"},
                    "VarKey = ?",
                    new String[]{key},
                    null);

            // A null cursor and a missing key both give null, which the getters replace with their
            // default.
            if (cursor == null || !cursor.moveToFirst()) {
                return null;
            }

            if (type.equals(String.class)) {
                return cursor.getString(cursor.getColumnIndex("VarValue"));
            }
            if (type.equals(boolean.class) || type.equals(Boolean.class)) {
                // Values are stored as text, so a boolean is parsed: "true" in any letter case
                // gives true and anything else gives false.
                return Boolean.parseBoolean(cursor.getString(cursor.getColumnIndex("VarValue")));
            }
            if (type.equals(int.class) || type.equals(Integer.class)) {
                return cursor.getInt(cursor.getColumnIndex("VarValue"));
            }
            if (type.equals(long.class) || type.equals(Long.class)) {
                return cursor.getLong(cursor.getColumnIndex("VarValue"));
            }
            if (type.equals(float.class) || type.equals(Float.class)) {
                return cursor.getFloat(cursor.getColumnIndex("VarValue"));
            }
            if (type.equals(double.class) || type.equals(Double.class)) {
                return cursor.getDouble(cursor.getColumnIndex("VarValue"));
            }
            if (type.equals(short.class) || type.equals(Short.class)) {
                return cursor.getShort(cursor.getColumnIndex("VarValue"));
            }
            // An unlisted type drops into the catch below and yields null like a missing key.
            throw new NoSuchMethodException();
        } catch (Exception ex) {
            return null;
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                try {
                    cursor.close();
                } catch (Exception ignored) {
                }
            }
        }
    }

    // --- Typed getters ---

    public static String getStringVariable(Context ctx, String key, String defaultValue) {
        String val = (String) readVariable(ctx, key, String.class);
        return val != null ? val : defaultValue;
    }

    public static boolean getBooleanVariable(Context ctx, String key) {
        Boolean val = (Boolean) readVariable(ctx, key, boolean.class);
        // With no default argument, a missing or unreadable value reads as false.
        return val != null && val;
    }

    public static int getIntVariable(Context ctx, String key, int defaultValue) {
        Integer val = (Integer) readVariable(ctx, key, int.class);
        // Example: getIntVariable(ctx, "newmodulebadgedays", 7) returns 7 when no row exists.
        return val != null ? val : defaultValue;
    }

    public static long getLongVariable(Context ctx, String key, long defaultValue) {
        Long val = (Long) readVariable(ctx, key, long.class);
        return val != null ? val : defaultValue;
    }

    // --- Removal ---

    public static void removeVariable(Context ctx, String key) {
        ctx.getContentResolver().delete(
                ProviderUris.varMapUri(ctx),
                "VarKey = ?",
                new String[]{key});
    }

    // --- Typed setters ---

    public static void setStringVariable(Context ctx, String key, String value) {
        ContentValues values = new ContentValues(2);
        values.put("VarKey", key);
        values.put("VarValue", value);

        ContentResolver cr = ctx.getContentResolver();
        // VarKey is part of the values too, so the update rewrites the key to itself and the same
        // values can be inserted unchanged.
        int rowsUpdated = cr.update(
                ProviderUris.varMapUri(ctx),
                values,
                "VarKey = ?",
                new String[]{key});

        // No row matched the key, so the value is added as a new row instead.
        if (rowsUpdated < 1) {
            cr.insert(ProviderUris.varMapUri(ctx), values);
        }
    }

    public static void setBooleanVariable(Context ctx, String key, boolean value) {
        // Stored as "true" or "false", which readVariable's parse reads back.
        setStringVariable(ctx, key, Boolean.toString(value));
    }

    public static void setIntVariable(Context ctx, String key, int value) {
        setStringVariable(ctx, key, String.valueOf(value));
    }

    public static void setLongVariable(Context ctx, String key, long value) {
        setStringVariable(ctx, key, String.valueOf(value));
    }

    // --- Batch (Bulk) updates ---

    public static synchronized void updateStringVariable(BulkBatch batch, Context ctx, String key, String value) {
        ContentValues values = new ContentValues(2);
        values.put("VarKey", key);
        values.put("VarValue", value);
        // Only queues the update; nothing reaches the provider until the batch is executed.
        batch.addUpdate(ProviderUris.varMapUri(ctx), values, "VarKey = ?", new String[]{key});
    }

    public static void updateBooleanVariable(BulkBatch batch, Context ctx, String key, boolean value) {
        updateStringVariable(batch, ctx, key, Boolean.toString(value));
    }

    public static void updateIntVariable(BulkBatch batch, Context ctx, String key, int value) {
        updateStringVariable(batch, ctx, key, String.valueOf(value));
    }

    public static void updateLongVariable(BulkBatch batch, Context ctx, String key, long value) {
        updateStringVariable(batch, ctx, key, String.valueOf(value));
    }
}
