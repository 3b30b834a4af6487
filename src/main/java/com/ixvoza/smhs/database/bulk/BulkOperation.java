/*
 * Holds one queued database operation. The constructor used sets the type code, and the fields
 * that type does not use stay null.
 */
package com.ixvoza.smhs.database.bulk;

import android.content.ContentValues;
import android.net.Uri;

public class BulkOperation {
    // 0 insert, 1 bulk insert, 2 update, 3 delete, 4 replace
    private int type = -1;
    private Uri uri = null;
    private ContentValues values = null;
    private ContentValues[] valuesArray = null;
    private String selection = null;
    private String[] selectionArgs = null;

    /**
     * Single insert. The values object is stored by reference, so later changes by the caller show
     * through.
     */
    public BulkOperation(Uri uri, ContentValues values){
        this.type = 0;
        this.uri = uri;
        this.values = values;
    }

    /**
     * Bulk insert: one operation for many rows, each ContentValues being one row.
     */
    public BulkOperation(Uri uri, ContentValues[] values){
        this.type = 1;
        this.uri = uri;
        this.valuesArray = values;
    }

    public BulkOperation(Uri uri, ContentValues values, String selection, String[] selectionArgs){
        this(uri, values, selection, selectionArgs, false);
    }

    /**
     * The flag picks replace (update, then insert when nothing matched) over plain update; the
     * four-argument constructor passes false.
     */
    public BulkOperation(Uri uri, ContentValues values, String selection, String[] selectionArgs, boolean isReplaceOperation){
        if (isReplaceOperation)
            this.type = 4;
        else
            this.type = 2;
        this.uri = uri;
        this.values = values;
        this.selection = selection;
        this.selectionArgs = selectionArgs;
    }

    /**
     * A delete carries no values, so getValues and getValuesArray return null.
     */
    public BulkOperation(Uri uri, String selection, String[] selectionArgs){
        this.type = 3;
        this.uri = uri;
        this.selection = selection;
        this.selectionArgs = selectionArgs;
    }

    public int getType(){
        return this.type;
    }

    public Uri getUri(){
        return this.uri;
    }

    public ContentValues getValues(){
        return this.values;
    }

    public ContentValues[] getValuesArray(){
        return this.valuesArray;
    }

    public String getSelection(){
        return this.selection;
    }

    public String[] getSelectionArgs(){
        return this.selectionArgs;
    }
}
