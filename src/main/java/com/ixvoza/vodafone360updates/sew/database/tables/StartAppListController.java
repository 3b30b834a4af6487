/*
 * Defines the start_catalogue table, one row per entryId carrying a status, package name, url,
 * version, file size and file hash, and can empty it. The class adds no insert or query methods of
 * its own. It gives BaseDao the PROJECTION columns and the ServiceDetails class through the
 * overridden hooks.
 */
package com.ixvoza.vodafone360updates.sew.database.tables;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.ixvoza.vodafone360updates.database.BaseDao;
import com.ixvoza.vodafone360updates.sew.model.ServiceDetails;

/**
 * The {@link StartAppListController} manages the storage of start application
 * objects. It handles the database table that contains these objects as well as
 * their deletion.
 * 
 */
public class StartAppListController extends BaseDao {

    public static final String[] PROJECTION = new String[] {
            "_id",
            "entryId",
            "status",
            "package_name",
            "url",
            "version",
            "file_size",
            "file_hash"
    };

    public StartAppListController(Context context) {
        super(context);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // UNIQUE ON CONFLICT IGNORE on entryId means a later insert with the same entryId is
        // dropped and the first row kept.
        db.execSQL("CREATE TABLE " + "start_catalogue" + "("
                + "_id" + " INTEGER PRIMARY KEY,"
                + "entryId" + " TEXT UNIQUE ON CONFLICT IGNORE,"
                + "status" + " TEXT,"
                + "package_name" + " TEXT,"
                + "url" + " TEXT,"
                + "version" + " TEXT,"
                + "file_size" + " TEXT,"
                + "file_hash" + " TEXT"
                + ");");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Only upgrades from below 37 create the table; from 37 on nothing is done here.
        if (oldVersion < 37) {
            log("Adding new table for the start applications");
            onCreate(db);
        }
    }

    public void deleteAll() {
        // Removes all rows; the table itself stays.
        database.delete("start_catalogue", null, null);
    }

    @Override
    protected String getLogTag() {
        return "StartAppListController";
    }

    @Override
    protected String[] getColumns() {
        return PROJECTION;
    }

    @Override
    protected Class getObjectClass2() {
        // Returns ServiceDetails, the same model class the services table uses.
        return ServiceDetails.class;
    }
}
