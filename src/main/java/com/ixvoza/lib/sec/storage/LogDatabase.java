/*
 * Keeps logged events in a local SQLite file through the platform's open helper and passes every
 * read and write to static helpers on the table class, using a database handle fetched on each
 * call. Events are inserted with no owner and later claimed in bulk by assignUser. They are then
 * fetched per user or by age, and deleted by ID once handled. Trimming reads its age and count
 * limits from the lifecycle cache given at construction.
 */
package com.ixvoza.lib.sec.storage;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.ixvoza.lib.sec.Event;
import com.ixvoza.lib.sec.config.LifecycleCache;
import com.ixvoza.lib.sec.connectivity.Clock;
import com.ixvoza.lib.sec.storage.model.LogRecord;
import com.ixvoza.lib.sec.storage.sql.LogTable;
import com.ixvoza.lib.sec.util.JsonUtils;
import com.ixvoza.lib.sec.util.SecLog;

/**
 * Implementation of the logging database.
 */
public final class LogDatabase extends SQLiteOpenHelper implements LogStore {
    /**
     * Supplies the maximum event age and maximum row count used by trim.
     */
    private LifecycleCache listener;

    public LogDatabase (Context context, LifecycleCache listener) {
        // Raising the version number makes the helper call onUpgrade on existing installs the next
        // time a database is opened.
        super(context, "seclib_events.db", null, 2);
        this.listener = listener;
    }

    @Override
    public void onCreate (SQLiteDatabase database) {
        LogTable.createTable(database);
    }

    @Override
    public void onUpgrade (SQLiteDatabase database, int oldVersion, int newVersion) {
        // Only the step from version 1 to 2 is handled, and it adds the user column that fresh
        // installs get directly from createTable.
        if (oldVersion == 1 && newVersion == 2)
            LogTable.addUserColumn(database);
    }

    @Override
    public synchronized void insert (Event event) {
        LogTable.insertRecord(getWritableDatabase(), event.getTimestamp(), JsonUtils.toJson(event.getAttributes()));
    }

    @Override
    public void assignUser (String user) {
        // Both branches update only rows whose user is still NULL, so rows already claimed keep
        // their user.
        if (user != null)
            LogTable.assignUser(getReadableDatabase(), user);
        else
            LogTable.assignUser(getReadableDatabase(), "Unknown");
    }

    @Override
    public String[] getUsers () {
        return LogTable.queryUsers(getReadableDatabase());
    }

    @Override
    public LogRecord[] getEventsByUser (String user, int limitEvents) {
        return LogTable.queryByUser(getReadableDatabase(), user, limitEvents);
    }

    @Override
    public LogRecord[] getEventsOlderThan (long ttlTimestamp, int limitEvents) {
        return LogTable.queryOlderThan(getReadableDatabase(), ttlTimestamp, limitEvents);
    }

    @Override
    public synchronized void delete (LogRecord[] records) {
        LogTable.deleteByIds(getWritableDatabase(), records);
    }

    @Override
    public void clearAll () {
        LogTable.deleteAll(getWritableDatabase());
    }

    @Override
    public void trim () {
        // first trim to maximum age
        LogTable.deleteOlderThan(getWritableDatabase(), Clock.now() - listener.getMaxEventAge());

        // secondly trim to maximum events
        LogTable.deleteOldest(getWritableDatabase(), listener.getMaxEventsInDb());
    }

    @Override
    public void ensureCreated () {
        try {
            // Opening a writable database runs onCreate or onUpgrade when needed; failures are
            // logged and not rethrown, so callers carry on without a database.
            getWritableDatabase();
        } catch (SQLException e) {
            SecLog.logError("Cannot setup database, because of SQLiteException!", e);
        } catch (Exception e) {
            SecLog.logError("Cannot setup database, because of ", e);
        }
    }
}
