package com.ixvoza.vodafone360updates.sew.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

import com.ixvoza.vodafone360updates.HugoApplication;

/**
 * Db access to swPendingReports table.
 */
public class PendingReportsTableController implements BaseColumns {
    //@formatter:off
    /**
     * Table columns referenced in update queries.
     */
    public static final String[] COLUMNS = new String[] {
                                          "userAction"
                                          };
    //@formatter:on
    /*
     * Table creation queries
     */

    /**
     * Expected pending report schema.
     */
    /*package*/ static final String CREATE_TABLE =
        "CREATE TABLE " + "swPendingReports" + "(" +
        _ID + " INTEGER PRIMARY KEY AUTOINCREMENT," +
        COLUMNS[0] + " TEXT NOT NULL" +
        ");";

    private Context context;

    /**
     * Stores an instance of {@link SQLiteDatabase}.
     */
    private SQLiteDatabase database;

    public PendingReportsTableController(Context context) {
        this.context = context;
    }

    /**
     * Creates new instance of table by using {@link #CREATE_TABLE} statement.
     */
    public void createTable(SQLiteDatabase database) {
        database.execSQL(CREATE_TABLE);
    }

    /**
     * Updates table schema.
     * @param oldVersion Database old version.
     * @param newVersion Database new version.
     */
    public void upgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
        if (oldVersion < 12) {
            createTable(database);
        }
    }

    /**
     * Sets and stores instance of SQLiteDatabase.
     */
    public void setDatabase(SQLiteDatabase database) {
        this.database = database;
    }

    public void initializeData() {
    }

    /**
     * Add new report to db. Additionally add report extra attributes if any.
     * @param extraAttrs if not empty, also stored as attributes of the new report
     * @return Row ID of the newly inserted row, or -1 if an error occurred
     */
    public long insertWithAttributes(String userAction, ContentValues[] extraAttrs) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("userAction", userAction);
        long result;
        // The report and its attributes are written in a single transaction, so a failed attribute
        // insert rolls back the whole report.
        database.beginTransaction();
        try {
            result = database.insert("swPendingReports", null, contentValues);
            // The attributes controller is taken from the application's shared database, so the
            // context passed in must be the HugoApplication instance.
            ExtraAttrsTableController attrsTable = ((HugoApplication) context).getSetupWizardController()
                    .getDatabaseController().getExtraAttrsTable();
            int i = 0;
            if (result >= 0 && extraAttrs != null && extraAttrs.length > 0) {
                for (; i < extraAttrs.length; i++) {
                    // Mutates the caller's ContentValues by adding the new report's id as the
                    // foreign key.
                    extraAttrs[i].put("reportFK", result);
                    if (attrsTable.insertAttr(extraAttrs[i]) < 0) {//spoil transaction
                        result = -1;
                        break;
                    }
                }
            }
            // Commits when there are no attributes. When the array is non-null, the pre-increment
            // of i must reach its length: for an empty array i becomes 1, which is at least 0.
            // After a full loop i equals the length, and is length + 1 after the increment.
            if (result >= 0 && (extraAttrs == null || ++i >= extraAttrs.length)) {
                database.setTransactionSuccessful();
            }
        } catch (Exception e) {
            // Any exception leaves the transaction unmarked, so endTransaction rolls it back.
            return -1;
        } finally {
            database.endTransaction();
        }
        return result;
    }

    /**
     * Get all rows from pending reports table
     * @return all reports.
     */
    public Cursor queryAll() {
        // The caller must close the cursor.
        return database.query("swPendingReports", new String[] {_ID, COLUMNS[0]}, null, null,
                null, null, null);
    }

    /**
     * Delete all pending reports data
     * @return true if at least one row was deleted
     */
    public boolean deleteAll() {
        return database.delete("swPendingReports", null, null) > 0;
    }
}
