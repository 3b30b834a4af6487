package com.ixvoza.vodafone360updates.database.tables;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.ixvoza.vodafone360updates.database.BaseDao;

import java.util.Map;

/**
 * The values of a job (the push command it runs), one row per key; a value stored again under
 * the same key replaces the old one, and the rows go with their job.
 */
public class JobItemTableController extends BaseDao {

    private static final String[] COLUMNS = {
            "job_id", "key", "value"
    };

    public JobItemTableController(Context context) {
        super(context);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // IF NOT EXISTS lets onUpgrade call this on a database that may already have the table.
        // The (job_id, key) key with REPLACE keeps one value per key.
        db.execSQL("CREATE TABLE IF NOT EXISTS job_item (" +
                "job_id INTEGER, " +
                "key TEXT, " +
                "value TEXT, " +
                "PRIMARY KEY (job_id, key) ON CONFLICT REPLACE, " +
                "FOREIGN KEY (job_id) REFERENCES job ON DELETE CASCADE" +
                ")");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Created together with the job table (JobTableController.onUpgrade).
        if (oldVersion < 2) {
            // Databases older than version 2 lack this table.
            onCreate(db);
        }
    }

    /**
     * Every value is stored as text; a null values object stores nothing.
     */
    public void insertValues(long jobId, ContentValues values) {
        if (values == null) {
            return;
        }
        // Each row is its own insert; no transaction is opened here.
        for (Map.Entry<String, Object> entry : values.valueSet()) {
            ContentValues row = new ContentValues(COLUMNS.length);
            row.put("job_id", jobId);
            row.put("key", entry.getKey());
            // Stored as text, so types are lost: Integer 5 reads back as "5" from readValues. Null
            // stays null.
            row.put("value", entry.getValue() == null ? null : String.valueOf(entry.getValue()));
            database.insert("job_item", null, row);
        }
    }

    /**
     * The values stored for the job, as strings; empty when there are none.
     */
    public ContentValues readValues(long jobId) {
        ContentValues result = new ContentValues();
        Cursor cursor = null;
        try {
            cursor = database.query("job_item", COLUMNS, "job_id=?", toStringArray(jobId), null, null, null);
            while (cursor.moveToNext()) {
                // Keys are unique per job, so each row adds one entry.
                result.put(cursor.getString(cursor.getColumnIndex("key")),
                        cursor.getString(cursor.getColumnIndex("value")));
            }
        } catch (Exception e) {
            logError("Error reading values of job: " + jobId, e);
        } finally {
            closeCursor(cursor);
        }
        return result;
    }

    @Override
    protected String getLogTag() {
        return "JobItemTableController";
    }
}
