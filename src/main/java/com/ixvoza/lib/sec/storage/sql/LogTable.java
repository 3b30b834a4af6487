/*
 * Builds and runs every SQL statement against the single events table. Each method takes an open
 * database from its caller and keeps no state of its own. Rows are inserted with only a timestamp
 * and a JSON payload, so their user stays NULL until assignUser fills every such row. Queries turn
 * cursor rows back into records, and deletes work by an explicit ID list, by a timestamp cutoff or
 * by keeping only the newest rows.
 */
package com.ixvoza.lib.sec.storage.sql;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.ixvoza.lib.sec.connectivity.Clock;
import com.ixvoza.lib.sec.storage.model.LogRecord;
import com.ixvoza.lib.sec.util.CursorUtils;
import com.ixvoza.lib.sec.util.JsonUtils;
import com.ixvoza.lib.sec.util.SecLog;

/**
 * Represents the Events table in the DB.
 */
public final class LogTable {
    /**
     * The subselect finds rows whose timestamp is strictly below the bound argument.
     */
    private static final String olderThanWhere = LogColumn._id + " IN (SELECT " + LogColumn._id + " FROM LogsTable WHERE " + LogColumn.TIMESTAMP + " < ?)";
    /**
     * Ordering by ascending ID picks the earliest inserted rows first, and the bound LIMIT sets
     * how many are removed.
     */
    private static final String oldestWhere = LogColumn._id + " IN (SELECT " + LogColumn._id + " FROM LogsTable ORDER BY " + LogColumn._id + " LIMIT ?)";
    /**
     * The order here must match the LogColumn ordinals, because the query methods read each cursor
     * column by ordinal (0, 1, 2).
     */
    private static final String[] columns = {LogColumn._id.toString(), LogColumn.TIMESTAMP.toString(), LogColumn.PAYLOAD.toString()};

    /**
     * Fresh installs get the user column here, while installs upgraded from version 1 get it from
     * addUserColumn.
     */
    public static boolean createTable (SQLiteDatabase database) {
        StringBuffer buffer = new StringBuffer()
                .append("CREATE TABLE ").append("LogsTable").append(" (")
                .append(LogColumn._id).append(" INTEGER PRIMARY KEY AUTOINCREMENT, ")
                .append(LogColumn.TIMESTAMP).append(" INTEGER, ")
                .append(LogColumn.PAYLOAD).append(" TEXT, ")
                .append(LogColumn.USER).append(" TEXT); ");

        boolean result = false;
        try {
            database.execSQL(buffer.toString());
            result = true;
        } catch (SQLException e) {
            // A failure is logged and reported as false rather than thrown, so onCreate returns
            // normally even if the table was not made.
            SecLog.logError("SQLException", e);
        }
        return result;
    }

    public static void addUserColumn (SQLiteDatabase database) {
        database.execSQL("ALTER TABLE LogsTable ADD COLUMN " + LogColumn.USER + " TEXT");
    }

    /**
     * The user column is left out, so new rows stay unclaimed until assignUser runs.
     */
    public static boolean insertRecord (SQLiteDatabase database, long timestamp, String payload) {
        if (database == null)
            throw new IllegalArgumentException("database must not be NULL");
        if (payload == null)
            throw new IllegalArgumentException("payload must not be NULL");

        SecLog.trace("LogsTable.create() timestamp[" + timestamp + "] payload[" + payload + "]");

        ContentValues initialValues = new ContentValues();
        initialValues.put(LogColumn.TIMESTAMP.toString(), timestamp);
        initialValues.put(LogColumn.PAYLOAD.toString(), payload);

        boolean result = false;
        try {
            // A returned row ID means success; a SQLException is caught and gives false.
            if (database.insertOrThrow("LogsTable", null, initialValues) != -1L)
                result = true;
        } catch (SQLException e) {
            SecLog.logError("SQLException", e);
        }
        return result;
    }

    public static boolean deleteByIds (SQLiteDatabase database, LogRecord[] rows) {
        StringBuilder ids = new StringBuilder();
        // IDs are longs, so they are joined straight into the SQL. For example, records 3, 7 and 9
        // give "_id IN (3, 7, 9)".
        for (LogRecord row : rows) {
            if (ids.length() != 0)
                ids.append(", ");
            ids.append(row.id);
        }

        int deleted = database.delete("LogsTable", LogColumn._id + " IN (" + ids.toString() + ")", null);
        SecLog.logDebug("LogsTable.deleteById() Deleted[" + deleted + "] row(s)");
        return (deleted > 0);
    }

    public static boolean deleteOlderThan (SQLiteDatabase database, long timestamp) {
        String[] whereArgs = new String[1];
        whereArgs[0] = String.valueOf(timestamp);

        int deleted = database.delete("LogsTable", olderThanWhere, whereArgs);
        SecLog.logDebug("LogsTable.deleteOlderThan() Deleted [" + deleted + "] row(s) older than [" + timestamp + "]");
        return (deleted > 0);
    }

    public static void deleteOldest (SQLiteDatabase database, long maximum) {
        long total = DatabaseUtils.queryNumEntries(database, "LogsTable");
        // The value is clamped at zero so a table under the cap deletes nothing. For example, 120
        // rows with a maximum of 100 gives 20, and 80 rows gives LIMIT 0.
        long limitRows = Math.max(0, total - maximum);

        String[] whereArgs = new String[1];
        whereArgs[0] = String.valueOf(limitRows);

        database.delete("LogsTable", oldestWhere, whereArgs);
        SecLog.logDebug("LogsTable.deleteOldest() Deleted the [" + limitRows + "] oldest row(s),");
    }

    public static void deleteAll (SQLiteDatabase database) {
        database.delete("LogsTable", null, null);
        SecLog.logDebug("LogsTable.database() Deleted all rows in database");
    }

    public static void assignUser (SQLiteDatabase database, String user) {
        ContentValues updates = new ContentValues();
        updates.put(LogColumn.USER.toString(), user);

        String where = LogColumn.USER + " IS NULL";
        // Passing null arguments is fine because the where clause has no placeholders.
        database.update("LogsTable", updates, where, null);
    }

    public static String[] queryUsers (SQLiteDatabase database) {
        Cursor cursor = null;
        try {
            String[] columns = new String[]{LogColumn.USER.toString()};
            String where = LogColumn.USER + " IS NOT NULL";
            // Grouping by user returns each non-null user once, so the array length equals the
            // number of distinct users.
            cursor = database.query("LogsTable", columns, where, null, LogColumn.USER.toString(), null, null, null);
            String[] users = new String[cursor.getCount()];
            int index = 0;
            while (cursor.moveToNext()) {
                users[index] = cursor.getString(0);
                index++;
            }
            return users;
        } finally {
            CursorUtils.closeQuietly(cursor);
        }
    }

    public static LogRecord[] queryByUser (SQLiteDatabase database, String user, int limit) {
        Cursor cursor = null;
        try {
            // A null user selects unclaimed rows, since "= ?" would never match NULL.
            String where = user == null ? LogColumn.USER + " IS NULL" : LogColumn.USER + " = ?";
            String[] whereArgs = user == null ? null : new String[]{user};

            cursor = database.query("LogsTable", columns, where, whereArgs, null, null, LogColumn._id.toString(), String.valueOf(limit));
            // An empty result returns null rather than an empty array, so callers must check for
            // null.
            if (cursor.getCount() > 0) {
                LogRecord[] records = new LogRecord[cursor.getCount()];
                int index = 0;
                while (cursor.moveToNext()) {
                    LogRecord record = new LogRecord();
                    record.id = cursor.getLong(LogColumn._id.ordinal());
                    record.timestamp = cursor.getLong(LogColumn.TIMESTAMP.ordinal());
                    // A payload that fails to parse becomes an empty map instead of an error.
                    record.payload = JsonUtils.fromJson(cursor.getString(LogColumn.PAYLOAD.ordinal()));
                    records[index] = record;
                    index++;
                }
                return records;
            } else
                return null;
        } finally {
            CursorUtils.closeQuietly(cursor);
        }
    }
    public static LogRecord[] queryOlderThan (SQLiteDatabase database, long ttlTimestamp, int limitRows) {
        Cursor cursor = null;
        try {
            // The cutoff is computed here and placed in the SQL. For example, with now at 10000
            // and an argument of 3000, the query selects rows with TIMESTAMP below 7000, earliest
            // IDs first, up to limitRows.
            cursor = database.query("LogsTable", columns, LogColumn.TIMESTAMP + "<" + (Clock.now() - ttlTimestamp), null, null, null, LogColumn._id.toString(), String.valueOf(limitRows));
            if (cursor.getCount() > 0) {
                LogRecord[] records = new LogRecord[cursor.getCount()];
                int index = 0;
                while (cursor.moveToNext()) {
                    LogRecord record = new LogRecord();
                    record.id = cursor.getLong(LogColumn._id.ordinal());
                    record.timestamp = cursor.getLong(LogColumn.TIMESTAMP.ordinal());
                    record.payload = JsonUtils.fromJson(cursor.getString(LogColumn.PAYLOAD.ordinal()));
                    records[index] = record;
                    index++;
                }
                return records;
            } else
                return null;
        } finally {
            CursorUtils.closeQuietly(cursor);
        }
    }
}
