/*
 * Exposes the varmap, profile and dboard SQLite tables through the ContentProvider calls. It also
 * offers a rawquery path that runs the SQL passed as the selection, and a globaldata path whose
 * bulk inserts are decoded by BulkDecoder. Each call turns the URI path into an id with
 * S_URL_MATCHER, then turns that id into a table name with ID_TABLE_RELATIONSHIP. Writes that
 * change rows call notifyChange on the same URI, and query registers its cursor on that URI so
 * observers see those changes. Exceptions become a -1 or null result, and mDBHelper is set in
 * onCreate, which the platform runs before the other calls.
 */
package com.ixvoza.smhs.database.baseclasses;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteAbortException;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.util.SparseArray;

import com.ixvoza.smhs.database.bulk.BulkDecoder;
import com.ixvoza.smhs.support.Logger;

public class ContentTreeProvider extends ContentProvider {

    private static final String AUTHORITY = "*";
    //
    // The <Authority>/<Tablename> to URI table
    //
    private static final int RAWQUERY_ID = 0;
    private static final int GLOBALDATA_ID = 1;
    private static final int VARMAPS_ID = 2;
    private static final int PROFILE_ID = 3;
    private static final int DASHBOARDS_ID = 4;
    private static final UriMatcher S_URL_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        S_URL_MATCHER.addURI(AUTHORITY, "rawquery", RAWQUERY_ID);
        S_URL_MATCHER.addURI(AUTHORITY, "globaldata", GLOBALDATA_ID);
        S_URL_MATCHER.addURI(AUTHORITY, "varmap", VARMAPS_ID);
        S_URL_MATCHER.addURI(AUTHORITY, "profile", PROFILE_ID);
        S_URL_MATCHER.addURI(AUTHORITY, "dboard", DASHBOARDS_ID);
    }

    /**
     * RAWQUERY_ID and GLOBALDATA_ID have no entry, so uri2Table returns null for them, as it does
     * for NO_MATCH.
     */
    private static final SparseArray<String> ID_TABLE_RELATIONSHIP = new SparseArray<>();

    static {
        ID_TABLE_RELATIONSHIP.put(VARMAPS_ID, "varmap");
        ID_TABLE_RELATIONSHIP.put(PROFILE_ID, "profile");
        ID_TABLE_RELATIONSHIP.put(DASHBOARDS_ID, "dboard");
    }

    private DatabaseHelper mDBHelper;

    private String uri2Table(Uri uri) {
        return ID_TABLE_RELATIONSHIP.get(S_URL_MATCHER.match(uri));
    }

    @Override
    public String getType(Uri uri) {
        switch (S_URL_MATCHER.match(uri)) {
            case RAWQUERY_ID:
                return "vnd.android.cursor.dir/vf-rawquery";
            case VARMAPS_ID:
                return "vnd.android.cursor.dir/vf-varmaps";
            case PROFILE_ID:
                return "vnd.android.cursor.dir/vf-profile";
            case DASHBOARDS_ID:
                return "vnd.android.cursor.dir/vf-dashboards";
        }

        return null;
    }

    @Override
    public boolean onCreate() {
        // Only builds the helper; the database file is opened, created or upgraded on the first
        // getReadableDatabase or getWritableDatabase call.
        mDBHelper = new DatabaseHelper(getContext());
        return true;
    }

    @Override
    public int delete(Uri uri, String where, String[] selectionArgs) {
        try {
            SQLiteDatabase db = mDBHelper.getWritableDatabase();
            // A URI without a table gives a null table name; the resulting exception is caught and
            // -1 is returned.
            int result = db.delete(uri2Table(uri), where, selectionArgs);
            if (result > 0) {
                getContext().getContentResolver().notifyChange(uri, null);
            }

            return result;

        } catch (Exception e) {
        }

        return -1;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        try {
            SQLiteDatabase db = mDBHelper.getWritableDatabase();

            long rowid = db.insert(uri2Table(uri), null, values);
            if (rowid >= 0) {
                getContext().getContentResolver().notifyChange(uri, null);
                // Row id 7 on the varmap URI gives varmap/7; that two-segment URI matches nothing
                // in S_URL_MATCHER, so passing it back to this provider finds no table.
                return ContentUris.withAppendedId(uri, rowid);
            }

        } catch (Exception e) {
        }

        return null;
    }

    @Override
    public int bulkInsert(Uri uri, ContentValues[] valuesArray) {
        int result = 0;

        switch (S_URL_MATCHER.match(uri)) {
            // The transaction is opened before BulkDecoder writes through this provider and is
            // committed only if apply returns without throwing; result is what apply returns, or
            // -1.
            case GLOBALDATA_ID: {
                SQLiteDatabase db = mDBHelper.getWritableDatabase();

                db.beginTransaction();
                try {
                    result = new BulkDecoder(valuesArray).apply(this);
                    db.setTransactionSuccessful();
                } catch (Exception e) {
                    Logger.logException(e);
                    result = -1;
                } finally {
                    db.endTransaction();
                }
                break;
            }

            default: {
                SQLiteDatabase db = mDBHelper.getWritableDatabase();
                try {
                    db.beginTransaction();
                    // The first failed insert throws and skips setTransactionSuccessful, so
                    // endTransaction rolls back every row already inserted: with three values and
                    // the second failing, result is -1 and no row is kept.
                    for (ContentValues value : valuesArray) {
                        if (db.insert(uri2Table(uri), null, value) < 0) {
                            throw new SQLiteAbortException("bulkInsert error <" + uri + ">");
                        }
                        result++;
                    }
                    db.setTransactionSuccessful();
                } catch (Exception e) {
                    result = -1;
                } finally {
                    db.endTransaction();
                }
                break;
            }
        }

        // An empty array (0) or a failure (-1) sends no notification.
        if (result > 0) {
            getContext().getContentResolver().notifyChange(uri, null);
        }

        return result;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        Cursor cursor = null;

        try {
            SQLiteDatabase db = mDBHelper.getReadableDatabase();
            String table = uri2Table(uri);

            if (table != null) {
                cursor = db.query(table, projection, selection, selectionArgs, null, null, sortOrder);
            } else {
                // A selection starting with select, in any case, runs as a query; anything else,
                // such as DELETE FROM profile, is executed and returns null. Because matches()
                // needs the whole string and . stops at line breaks, a SELECT spanning several
                // lines takes the execSQL branch; a null selection throws and gives null.
                if (selection.matches("(?i)^select.*")) {
                    cursor = db.rawQuery(selection, selectionArgs);
                } else {
                    db.execSQL(selection);
                    return null;
                }
            }

            // Ties the cursor to the request URI, so a notifyChange on that URI makes the cursor
            // report a change.
            cursor.setNotificationUri(getContext().getContentResolver(), uri);
        } catch (Exception e) {
            cursor = null;
        }

        return cursor;
    }

    @Override
    public int update(Uri uri, ContentValues values, String where, String[] selectionArgs) {
        try {
            SQLiteDatabase db = mDBHelper.getWritableDatabase();
            // Same contract as delete: -1 when the table is unknown or the update throws, and a
            // notification only when rows changed.
            int result = db.update(uri2Table(uri), values, where, selectionArgs);
            if (result > 0) {
                getContext().getContentResolver().notifyChange(uri, null);
            }

            return result;

        } catch (Exception e) {
            return -1;
        }
    }
}
