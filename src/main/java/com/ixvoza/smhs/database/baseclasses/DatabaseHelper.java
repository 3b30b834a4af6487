/*
 * Creates and migrates the SQLite file smhs.db at schema version 59, which holds the varmap
 * key/value table, the dboard table and the profile table. SQLiteOpenHelper calls onCreate for a
 * new file, onUpgrade when the stored version is lower and onDowngrade when it is higher.
 * onUpgrade runs in one transaction: below 51 everything is dropped and rebuilt; otherwise each
 * upgradeToRevN with N above the old version runs in ascending order, so a version-54 file gets
 * steps 55 to 59. If a step throws, the same transaction falls back to a full reset. createTables
 * builds the schema for new files and resets, so it has to equal what the upgrade chain produces.
 */
package com.ixvoza.smhs.database.baseclasses;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.ixvoza.smhs.support.Logger;
import com.ixvoza.smhs.widget.DashboardWidget;

import java.util.Locale;

public class DatabaseHelper extends SQLiteOpenHelper {

    /**
     * Gives upgradeToRev55 the context it needs to count widgets.
     */
    public Context getContext() {
        return context;
    }

    private Context context = null;

    public DatabaseHelper(Context context) {
        // Raising this number makes onUpgrade run on existing files, so each increase needs a
        // matching upgradeToRev step below.
        super(context, "smhs.db", null, 59);

        this.context = context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        Logger.info("Creating database...");
        createTables(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.beginTransaction();
        try {
            // Files older than 51 have no migration path and lose all their data.
            if (oldVersion < 51) {
                resetDatabase(db);

            } else {
                // The checks are independent ifs, not else-ifs, so every step after the old
                // version runs; from 57 only steps 58 and 59 apply.
                if (oldVersion < 52) {
                    upgradeToRev52(db);
                }
                if (oldVersion < 53) {
                    upgradeToRev53(db);
                }
                if (oldVersion < 54) {
                    upgradeToRev54(db);
                }
                if (oldVersion < 55) {
                    upgradeToRev55(db);
                }
                if (oldVersion < 56) {
                    upgradeToRev56(db);
                }
                if (oldVersion < 57) {
                    upgradeToRev57(db);
                }
                if (oldVersion < 58) {
                    upgradeToRev58(db);
                }

                if (oldVersion < 59) {
                    upgradeToRev59(db);
                }
            }

            db.setTransactionSuccessful();
        } catch (Exception e1) {
            // The reset reuses the open transaction. If it fails too, endTransaction rolls back
            // the partial reset, and the SQLException, carrying the first error's message, reaches
            // whoever asked for the database.
            try {
                Logger.logExceptionWithMessage(e1, "Database update: failed, trying to reset the DB");
                resetDatabase(db);
                db.setTransactionSuccessful();

            } catch (Exception e2) {
                throw new SQLException("Database update: totally failed [" + e1.getMessage() + "]");
            }

        } finally {
            db.endTransaction();
        }
    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Without this override SQLiteOpenHelper refuses to open a file with a newer version; here
        // all data is discarded and the current tables are recreated.
        resetDatabase(db);
    }

    /**
     * Flags in dboard such as isError, isMyServices and newdash are stored as the text 'true' or
     * 'false'.
     */
    private void createTables(SQLiteDatabase db) {
        // create the varmap table
        final String VARMAP_TABLE_SQL = "CREATE TABLE varmap ("
                + "_id INTEGER PRIMARY KEY,"
                + "VarKey TEXT DEFAULT NULL,"
                + "VarValue TEXT DEFAULT NULL"
                + ");";

        db.execSQL(VARMAP_TABLE_SQL);

        // create the dboard table
        final String DBOARD_TABLE_SQL = "CREATE TABLE dboard ("
                + "_id INTEGER PRIMARY KEY,"
                + "isError TEXT DEFAULT 'false',"
                + "type TEXT DEFAULT 'LOCAL',"
                + "url TEXT DEFAULT NULL,"
                + "isMyServices TEXT DEFAULT 'false',"
                + "category TEXT DEFAULT 'normal',"
                + "translationsFetchApp TEXT DEFAULT NULL,"
                + "translationsLaunchApp TEXT DEFAULT NULL,"
                + "translationsGotoApp TEXT DEFAULT NULL,"
                + "ModuleID TEXT DEFAULT NULL,"
                + "LayoutID TEXT DEFAULT NULL,"
                + "FetchUrl TEXT DEFAULT NULL,"
                + "ActionUrl TEXT DEFAULT NULL,"
                + "LayoutData TEXT DEFAULT NULL,"
                + "Conditions TEXT DEFAULT NULL,"
                + "InsertionOrder INTEGER DEFAULT 0,"
                + "InsertionTime INTEGER DEFAULT 0,"
                + "newdash TEXT DEFAULT 'true',"
                + "extra TEXT DEFAULT NULL,"
                + "etag TEXT DEFAULT NULL,"
                + "expireTime INTEGER DEFAULT 0,"
                + "status TEXT DEFAULT 'error_general'"
                + ");";

        db.execSQL(DBOARD_TABLE_SQL);

        // create the profile table
        final String PROFILE_TABLE_SQL = "CREATE TABLE profile ("
                + "_id INTEGER PRIMARY KEY,"
                + "name TEXT DEFAULT NULL,"
                + "value TEXT DEFAULT NULL,"
                + "usage TEXT DEFAULT NULL,"
                + "sequence INTEGER DEFAULT NULL,"
                + "expiry INTEGER DEFAULT 0"
                + ");";

        db.execSQL(PROFILE_TABLE_SQL);
    }

    private void resetDatabase(SQLiteDatabase db) {
        Cursor cur;

        Logger.info("Database update: resetting database");

        // Drops every table listed in sqlite_master, including ones createTables never makes, such
        // as images, before the three current tables are rebuilt.
        cur = db.rawQuery("SELECT name FROM sqlite_master WHERE type='table' ORDER BY name", null);
        while (cur.moveToNext()) {
            db.execSQL(String.format(Locale.US, "DROP TABLE IF EXISTS %s", cur.getString(0)));
        }
        // The cursor is closed before createTables adds new entries to sqlite_master.
        cur.close();

        createTables(db);
    }

    private void upgradeToRev52(SQLiteDatabase db) {
        String table = "dboard";
        String column = "extra";

        Logger.info("Database update: applying rev 52");

        // Runs ALTER TABLE dboard ADD COLUMN extra TEXT DEFAULT NULL; existing rows get NULL.
        db.execSQL(String.format(Locale.US, "ALTER TABLE %s ADD COLUMN %s TEXT DEFAULT NULL", table, column));
    }

    /** Since a column has to be removed, the table is rebuilt: the relevant data is
     * copied over, with the inverted value of the removed column stored in the new one.
     */
    private void upgradeToRev53(SQLiteDatabase db) {
        String table = "dboard";
        String tmp = "tmp53";

        Logger.info("Database update: applying rev 53");

        // rename the table to tmp, create the new table... put the data in the new table
        db.execSQL(String.format(Locale.US, "ALTER TABLE %s RENAME TO %s", table, tmp));

        // The name dboard is free again after the rename, and this definition equals the one in
        // createTables.
        final String DBOARD_TABLE_SQL = "CREATE TABLE dboard ("
                + "_id INTEGER PRIMARY KEY,"
                + "isError TEXT DEFAULT 'false',"
                + "type TEXT DEFAULT 'LOCAL',"
                + "url TEXT DEFAULT NULL,"
                + "isMyServices TEXT DEFAULT 'false',"
                + "category TEXT DEFAULT 'normal',"
                + "translationsFetchApp TEXT DEFAULT NULL,"
                + "translationsLaunchApp TEXT DEFAULT NULL,"
                + "translationsGotoApp TEXT DEFAULT NULL,"
                + "ModuleID TEXT DEFAULT NULL,"
                + "LayoutID TEXT DEFAULT NULL,"
                + "FetchUrl TEXT DEFAULT NULL,"
                + "ActionUrl TEXT DEFAULT NULL,"
                + "LayoutData TEXT DEFAULT NULL,"
                + "Conditions TEXT DEFAULT NULL,"
                + "InsertionOrder INTEGER DEFAULT 0,"
                + "InsertionTime INTEGER DEFAULT 0,"
                + "newdash TEXT DEFAULT 'true',"
                + "extra TEXT DEFAULT NULL,"
                + "etag TEXT DEFAULT NULL,"
                + "expireTime INTEGER DEFAULT 0,"
                + "status TEXT DEFAULT 'error_general'"
                + ");";

        db.execSQL(DBOARD_TABLE_SQL);

        // Copies 22 columns by name, in the same order on both sides, except the 19th: newdash is
        // filled from the old newdashViewed, inverted, so 'true' gives 'false' and any other
        // value, NULL included, gives 'true'; LIKE makes the test case-insensitive. The SELECT
        // names each source column, so tmp53 must have all of them, or the statement throws and
        // onUpgrade resets.
        db.execSQL(String.format(Locale.US,
                "INSERT INTO %s (%s, %s, %s, %s, %s, %s, %s, %s, %s, %s, %s, %s, %s, %s, %s, %s, %s, %s, %s, %s, %s, %s) SELECT %s, %s, %s, %s, %s, %s, %s, %s, %s, %s, %s, %s, %s, %s, %s, %s, %s, %s, " +
                        "CASE WHEN %s LIKE 'true' THEN 'false' ELSE 'true' END, %s, %s, %s FROM %s",
                "dboard",
                "_id", "isError", "type", "url", "isMyServices", "category",
                "translationsFetchApp", "translationsLaunchApp", "translationsGotoApp", "ModuleID", "LayoutID", "FetchUrl",
                "ActionUrl", "LayoutData", "extra", "Conditions", "InsertionOrder", "InsertionTime", "newdash",
                "etag", "expireTime", "status",
                "_id", "isError", "type", "url", "isMyServices", "category",
                "translationsFetchApp", "translationsLaunchApp", "translationsGotoApp", "ModuleID", "LayoutID", "FetchUrl",
                "ActionUrl", "LayoutData", "extra", "Conditions", "InsertionOrder", "InsertionTime", "newdashViewed",
                "etag", "expireTime", "status", tmp
        ));

        // tmp53 is dropped only after the copy, and all of it happens inside onUpgrade's
        // transaction.
        db.execSQL(String.format(Locale.US, "DROP TABLE %s", tmp));
    }

    private void upgradeToRev54(SQLiteDatabase db) {
        String table = "dboard";
        String column = "extra";

        Logger.info("Database update: applying rev 54");

        // Wraps each non-NULL extra in a one-key JSON object, so abc becomes { "image_url": "abc"
        // }; NULL rows are left as they are.
        db.execSQL(String.format(Locale.US, "UPDATE %s SET %s = '{ \"%s\": \"' || %s || '\" }' WHERE %s IS NOT NULL", table, column, "image_url", column, column));
    }

    private void upgradeToRev55(SQLiteDatabase db) {
        String table = "varmap";

        Logger.info("Database update: applying rev 55");

        // Adds a widget_count row with the current widget count; VarValue has TEXT affinity, so a
        // count of 3 is stored as the text '3'.
        db.execSQL(String.format(Locale.US, "INSERT INTO %s (%s, %s) VALUES (\"%s\", %d)", table, "VarKey", "VarValue", "widget_count", DashboardWidget.getWidgetCount(getContext())));
    }

    private void upgradeToRev56(SQLiteDatabase db) {
        Logger.info("Database update: applying rev 56");

        db.execSQL(String.format(Locale.US, "DELETE FROM %s", "profile"));
        // Clears every profile row and, in varmap, the etag and expiry entries kept under profile_
        // keys.
        db.execSQL(String.format(Locale.US, "DELETE FROM %s WHERE %s IN (\"%s\",\"%s\")", "varmap", "VarKey", "profile_etag", "profile_expire_time"));
    }

    private void upgradeToRev57(SQLiteDatabase db) {
        Logger.info("Database update: applying rev 57");
        // Without IF EXISTS, a missing images table makes this throw, and onUpgrade then falls
        // back to a reset.
        db.execSQL(String.format(Locale.US, "DROP TABLE %s", "images"));
    }

    private void upgradeToRev58(SQLiteDatabase db) {
        Logger.info("Database update: applying rev 58");

        // One millisecond timestamp is taken so both keys get the same value; deleting first keeps
        // each key to a single row.
        long time = System.currentTimeMillis();
        db.execSQL(String.format(Locale.US, "DELETE FROM %s WHERE %s IN (\"%s\",\"%s\")",
                "varmap", "VarKey", "pollux_timeLastPoll", "pollux_timelastaction"));
        db.execSQL(String.format(Locale.US, "INSERT INTO %s (%s, %s) VALUES (\"%s\", %d)",
                "varmap", "VarKey", "VarValue", "pollux_timeLastPoll", time));
        db.execSQL(String.format(Locale.US, "INSERT INTO %s (%s, %s) VALUES (\"%s\", %d)",
                "varmap", "VarKey", "VarValue", "pollux_timelastaction", time));
    }

    private void upgradeToRev59(SQLiteDatabase db) {
        Logger.info("Database update: applying rev 59");

        // LIKE without % or _ acts as a case-insensitive equality, so only a key spelled
        // pollux_icon_href, in any case, is renamed to pollux_poll_icon_href; the values are kept.
        db.execSQL(String.format(Locale.US, "UPDATE %s SET %s = '%s' WHERE %s LIKE '%s'",
                "varmap", "VarKey", "pollux_poll_icon_href", "VarKey", "pollux_icon_href"));

        db.execSQL(String.format(Locale.US, "UPDATE %s SET %s = '%s' WHERE %s LIKE '%s'",
                "varmap", "VarKey", "pollux_poll_name", "VarKey", "pollux_name"));

        db.execSQL(String.format(Locale.US, "UPDATE %s SET %s = '%s' WHERE %s LIKE '%s'",
                "varmap", "VarKey", "pollux_poll_question", "VarKey", "pollux_question"));

        db.execSQL(String.format(Locale.US, "UPDATE %s SET %s = '%s' WHERE %s LIKE '%s'",
                "varmap", "VarKey", "pollux_poll_answer_yes", "VarKey", "pollux_answer_yes"));

        db.execSQL(String.format(Locale.US, "UPDATE %s SET %s = '%s' WHERE %s LIKE '%s'",
                "varmap", "VarKey", "pollux_poll_answer_no", "VarKey", "pollux_answer_no"));

        db.execSQL(String.format(Locale.US, "UPDATE %s SET %s = '%s' WHERE %s LIKE '%s'",
                "varmap", "VarKey", "pollux_poll_answer_cancel", "VarKey", "pollux_answer_cancel"));

        db.execSQL(String.format(Locale.US, "UPDATE %s SET %s = '%s' WHERE %s LIKE '%s'",
                "varmap", "VarKey", "pollux_item_displayed", "VarKey", "pollux_polldisplayed"));

        // These two keys are deleted rather than renamed.
        db.execSQL(String.format(Locale.US, "DELETE FROM %s WHERE %s LIKE '%s'",
                "varmap", "VarKey", "pollux_my_next_item_etag"));
        db.execSQL(String.format(Locale.US, "DELETE FROM %s WHERE %s LIKE '%s'",
                "varmap", "VarKey", "pollux_my_next_item_expire_time"));
    }
}
