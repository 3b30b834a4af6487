package com.ixvoza.vodafone360updates.sew.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

/**
 * Db access to swPendingReportsExtraAttrs table.
 */
public class ExtraAttrsTableController implements BaseColumns {
    //@formatter:off
    /**
     * Table columns referenced in update queries.
     */
    public static final String[] COLUMNS = new String[] {
                                          "attrName",
                                          "attrValue"
                                          };
    //@formatter:on
    /*
     * Table creation queries
     */

    /**
     * Expected extra attributes schema.
     */
    /*package*/ static final String CREATE_TABLE =
        "CREATE TABLE " + "swPendingReportsExtraAttrs" + "(" +
        _ID + " INTEGER PRIMARY KEY AUTOINCREMENT," +
        COLUMNS[0] + " TEXT NOT NULL," +
        COLUMNS[1] + " TEXT NOT NULL," +
            "reportFK" + " INTEGER NOT NULL, " +
            "FOREIGN KEY (reportFK) REFERENCES swPendingReports (" + _ID + ") ON DELETE CASCADE " +
        ");";

    private Context context;

    /**
     * Stores an instance of {@link SQLiteDatabase}.
     */
    private SQLiteDatabase database;

    public ExtraAttrsTableController(Context context) {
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
        // Databases older than 12 had no such table. Newer databases are left unchanged, so later
        // schema changes need their own version check.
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
     * Add new extra attribute to db.
     * Returns row ID of the newly inserted row, or -1 if an error occurred
     */
    public long insertAttr(ContentValues contentValues) {
        return database.insert("swPendingReportsExtraAttrs", null, contentValues);
    }

    /**
     * Returns only the attribute name and value columns. The caller must close the cursor.
     */
    public Cursor queryByReportId(long reportId) {
        return database.query("swPendingReportsExtraAttrs", COLUMNS, "reportFK= ?",
                new String[]{"" + reportId}, null, null, null);

    }
}
