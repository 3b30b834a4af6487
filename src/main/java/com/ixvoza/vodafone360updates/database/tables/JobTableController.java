/*
 * Keeps push jobs in the job table. Each job has a type, an autoincremented id, a creation time in
 * epoch seconds and a status that starts as 'idle'. insertJob adds the job row and hands its extra
 * values to the job item controller in the same transaction, and status changes go through
 * updateJob. getIdleJobs and hasIdleJob read jobs still marked 'idle', and resetStartedJobs moves
 * every 'started' job back to 'idle' so those reads see them again. Failures are logged and become
 * false, 0 or empty results instead of exceptions.
 */
package com.ixvoza.vodafone360updates.database.tables;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

import com.ixvoza.vodafone360updates.database.BaseDao;
import com.ixvoza.vodafone360updates.push.PushJob;

import java.util.LinkedList;
import java.util.List;

public class JobTableController extends BaseDao {

    /**
     * Projection read by getIdleJobs. Each column is looked up by name, so the order here does not
     * matter.
     */
    private static final String[] COLUMNS = {
            BaseColumns._ID,
            "type",
            "creation_date",
            "status"
     };

    public JobTableController(Context context) {
        super(context);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // creation_date defaults to strftime('%s','now'), the current Unix time in seconds.
        // getIdleJobs sorts on it and reads it back with getLong.
        db.execSQL(
                "CREATE TABLE IF NOT EXISTS job (" +
                        "type TEXT, " +
                        BaseColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT," +
                        "creation_date DATE DEFAULT (strftime('%s', 'now')), " +
                        "status TEXT DEFAULT 'idle' " +
                        ")"
        );
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Databases older than version 2 get the table here. IF NOT EXISTS makes the call harmless
        // when the table is already there.
        if(oldVersion < 2) {
            onCreate(db);
        }
    }

    public void insertJob(String type, ContentValues values) {
        database.beginTransaction();
        try {
            ContentValues jobValues = new ContentValues();
            jobValues.put("type", type);

            // insert returns -1 on failure. In that case no job items are written, but the
            // transaction is still committed.
            long jobId = database.insert("job", null, jobValues);
            if(jobId != -1) {
                getDatabaseHelper().getJobItemController().insertValues(jobId, values);
            }

            database.setTransactionSuccessful();
        } catch (Exception e) {
            logError("Error inserting dashboard for item name: " + type, e);
        } finally {
            database.endTransaction();
        }
    }

    public int deleteJob(long id) {
        return database.delete("job", BaseColumns._ID + "=?", toStringArray(id));
    }

    /**
     * Applies jobValues to the job with this id and, when jobItemValues is given, writes them
     * through the job item controller, both in one transaction. Returns true only if the job row
     * was updated, so an unknown id gives false.
     */
    private boolean updateJob(long id, ContentValues jobValues, ContentValues jobItemValues) {
        log("updating : " + id);
        int countDeleted = 0;
        try {
            database.beginTransaction();
            countDeleted = database.update("job", jobValues, BaseColumns._ID + "=?", toStringArray(id));
            if(jobItemValues != null) {
                getDatabaseHelper().getJobItemController().insertValues(id, jobItemValues);
            }
            database.setTransactionSuccessful();

        } catch (Exception e) {
            logError("Error updating job: " + id, e);
        } finally {
            database.endTransaction();
        }

        return countDeleted > 0;
    }

    public boolean setJobStatus(long id, String status) {
        log("Setting job " + id + " to " + status);
        ContentValues values = new ContentValues();
        values.put("status", status);
        return updateJob(id, values, null);
    }

    /**
     * Returns true when at least one job moved from 'started' to 'idle'. It returns false when
     * there were none or the update failed.
     */
    public boolean resetStartedJobs() {
        log("Resetting the status of started jobs");
        int countUpdated = 0;
        try {
            database.beginTransaction();
            ContentValues contentValues = new ContentValues();
            contentValues.put("status", "idle");
            countUpdated = database.update("job", contentValues, "status=?", toStringArray("started"));
            database.setTransactionSuccessful();

        } catch (Exception e) {
            logError("Error resetting the status of started jobs: ", e);
        } finally {
            database.endTransaction();
        }

        return countUpdated > 0;
    }

    /**
     * An id of -1, the value a failed insert returns, is skipped and gives 0 deleted rows.
     */
    public int deleteInstallJob(long jobId) {
        int countDeleted = 0;
        if(jobId != -1) {
            log("Deleting install job " + jobId);
            countDeleted = deleteJob(jobId);
        }
        return countDeleted;
    }

    private boolean hasJob(String selection, String[] selectionValues) {
        boolean hasJob = false;
        Cursor cursor = null;
        try {
            // The limit of "1" and the id-only projection make this an existence check that stops
            // at the first match.
            cursor = database.query("job", toStringArray(BaseColumns._ID), selection, selectionValues, null, null, null, "1");
            if (cursor != null && cursor.moveToFirst()) {
                hasJob = true;
            }
        } catch (Exception e) {
            logError("Error checking for installer jobs ", e);
        } finally {
            closeCursor(cursor);
        }

        return hasJob;
    }

    public boolean hasIdleJob() {
        return hasJob(
                "status =? ",
                toStringArray("idle"));
    }

    public List<PushJob> getIdleJobs() {
        Cursor cursor = null;
        List<PushJob> jobs = new LinkedList<PushJob>();
        try {
            // Ordered by creation_date ascending, so the oldest idle job comes first. The list is
            // empty, never null, when nothing matches or the query fails.
            cursor = database.query("job", COLUMNS, "status =? ", toStringArray("idle"), null, null, "creation_date ASC");
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    long jobId = cursor.getLong(cursor.getColumnIndex(BaseColumns._ID));
                    String pushType = cursor.getString(cursor.getColumnIndex("type"));
                    String status = cursor.getString(cursor.getColumnIndex("status"));
                    long creationDate = cursor.getLong(cursor.getColumnIndex("creation_date"));

                    jobs.add(new PushJob(jobId, pushType, status, creationDate));
                }
            }
        } catch (Exception e) {
            logError("Error checking jobs ", e);
        } finally {
            closeCursor(cursor);
        }
        return jobs;
    }

    @Override
    protected String getLogTag() {
        return "JobTableController";
    }
}
