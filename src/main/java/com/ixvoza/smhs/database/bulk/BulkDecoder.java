/*
 * Rebuilds BulkOperation objects from the ContentValues array that BulkBatch packs into one
 * bulkInsert call, then replays them on a ContentProvider. The constructor parses everything at
 * once into the operations list. apply then walks that list in order, calls insert, bulkInsert,
 * update or delete, and sums the counts. Rows of a bulk insert arrive as separate ContentValues
 * and are regrouped here into one operation. A negative count or a null insert result stops the
 * replay with SQLiteAbortException.
 */
package com.ixvoza.smhs.database.bulk;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.sqlite.SQLiteAbortException;
import android.net.Uri;

import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

/**
 * It is the decoder of the {@link BulkBatch} class. See {@link BulkBatch} header for info
 */
public class BulkDecoder {
    /**
     * Must equal the separator BulkBatch writes into its keys. String.split reads it as a regular
     * expression, but this character has no special meaning there, so it splits literally.
     */
    private final String separator = "\u001D";

    /**
     * Filled only by the constructor; getOperations hands out its contents as a new array.
     */
    private final Vector<BulkOperation> operations = new Vector<BulkOperation>();

    public BulkDecoder(ContentValues[] contentValues) {
        parseValues(contentValues, separator);
    }

    /**
     * Does the dirty job of parsing {@link ContentValues values} passed to the {@link ContentProvider} by the {@link BulkBatch}.
     * This is the demand side of the {@link BulkBatch}. Please read it.
     *
     * @param contentValues the values received by the 'bulkInsert'
     * @param separator     the separator used in the keys
     */
    private void parseValues(ContentValues[] contentValues, String separator) {
        // Collects the rows of the bulk insert being rebuilt. It lives across iterations of the
        // outer loop and is cleared once those rows become one operation.
        Vector<ContentValues> contentValueVector = new Vector<ContentValues>();

        for (int i = 0; i < contentValues.length; i++) {
            ContentValues helperValue = new ContentValues();
            // Keeps the parts of the last key seen. Every key in one ContentValues carries the
            // same type, Uri, selection and arguments, so any key's prefix describes the
            // operation.
            String[] splittedKey = null;

            for (Map.Entry<String, Object> entry : contentValues[i].valueSet()) {
                // Parts are type, Uri, then column, followed by the row index for a bulk insert,
                // or by selection and joined arguments for update and replace. For a delete, index
                // 2 is the selection, so helperValue gets a null under it, which the delete
                // constructor never reads.
                splittedKey = entry.getKey().split(separator);
                if (entry.getValue() == null)
                    helperValue.putNull(splittedKey[2]);
                else if (entry.getValue() instanceof byte[])
                    helperValue.put(splittedKey[2], (byte[]) entry.getValue());
                else
                    helperValue.put(splittedKey[2], entry.getValue().toString());
            }

            // A ContentValues with no keys leaves splittedKey null and yields no operation.
            if (splittedKey != null) {
                boolean isReplaceOperation = Integer.valueOf(splittedKey[0]) == 4;

                switch (Integer.valueOf(splittedKey[0])) {
                    case 0: // insert
                        operations.add(new BulkOperation(Uri.parse(splittedKey[1]), helperValue));
                        break;

                    case 1: // bulk insert
                        contentValueVector.add(helperValue);

                        String[] splittedKey1;
                        splittedKey1 = null;
                        // Peeks at the first key of the next ContentValues to decide whether the
                        // current bulk insert ends here.
                        if ((i + 1 < contentValues.length)) {
                            Iterator<Map.Entry<String, Object>> iterator = contentValues[i + 1].valueSet().iterator();
                            if (iterator.hasNext()) {
                                splittedKey1 = iterator.next().getKey().split(separator);
                            }
                        }

                        // The collected rows become one operation when this is the last row, the
                        // next row is empty or of another type, or the next row's index is 0. For
                        // example, two adjacent bulk inserts of two rows each arrive with indices
                        // 0, 1, 0, 1 and are flushed after the second and the fourth row.
                        if ((i + 1 >= contentValues.length) ||// au dernier
                                (splittedKey1 == null) || (Integer.valueOf(splittedKey1[0]) != 1) ||// different type next
                                ((splittedKey1.length >= 4) && (Integer.valueOf(splittedKey1[3]) == 0))// next one starts a new bulk insert
                                ) {
                            operations.add(new BulkOperation(Uri.parse(splittedKey[1]), contentValueVector.toArray(new ContentValues[contentValueVector.size()])));
                            contentValueVector.clear();
                        }
                        break;

                    case 2: // update
                    case 4: // replace
                        String[] selectionArgs = null;
                        // The literal "null" is what BulkBatch writes for a null arguments array.
                        // Anything else is split back on the record separator.
                        if (!splittedKey[4].equalsIgnoreCase("null")) {
                            selectionArgs = splittedKey[4].split("\u001E");
                        }
                        operations.add(
                                new BulkOperation(
                                        Uri.parse(splittedKey[1]),
                                        helperValue,
                                        splittedKey[3].equalsIgnoreCase("null") ? null : splittedKey[3],
                                        selectionArgs,
                                        isReplaceOperation
                                ));
                        break;

                    case 3: // delete
                        selectionArgs = null;
                        // A delete key has no column, so selection and arguments sit one position
                        // earlier than for update and replace.
                        if (!splittedKey[3].equalsIgnoreCase("null")) {
                            selectionArgs = splittedKey[3].split("\u001E");
                        }
                        operations.add(
                                new BulkOperation(
                                        Uri.parse(splittedKey[1]),
                                        splittedKey[2].equalsIgnoreCase("null") ? null : splittedKey[2],
                                        selectionArgs
                                ));
                        break;

                    default:
                        break;
                }
            }
        }
    }

    public BulkOperation[] getOperations() {
        return operations.toArray(new BulkOperation[operations.size()]);
    }

    /**
     * List order is kept, so operations run in the order they were added to the BulkBatch.
     * Operations already run are not undone here when a later one throws.
     */
    public int apply(ContentProvider contentProvider) throws NoSuchMethodException {
        int result = 0;
        for (BulkOperation operation : getOperations()) {
            switch (operation.getType()) {
                case 0: // insert
                    if (contentProvider.insert(operation.getUri(), operation.getValues()) != null)
                        result++;
                    else
                        throw new SQLiteAbortException("insert failed");
                    break;

                case 1: // bulk insert
                    int insertCount = contentProvider.bulkInsert(operation.getUri(), operation.getValuesArray());
                    if (insertCount >= 0)
                        result += insertCount;
                    else
                        throw new SQLiteAbortException("bulkInsert failed");
                    break;

                case 2: // update
                    int updateCount = contentProvider.update(operation.getUri(), operation.getValues(), operation.getSelection(), operation.getSelectionArgs());
                    if (updateCount >= 0)
                        result += updateCount;
                    else
                        throw new SQLiteAbortException("update failed");
                    break;

                case 3: // delete
                    int deleteCount = contentProvider.delete(operation.getUri(), operation.getSelection(), operation.getSelectionArgs());
                    if (deleteCount >= 0)
                        result += deleteCount;
                    else
                        throw new SQLiteAbortException("delete failed");
                    break;

                case 4: // replace
                    int replaceCount = contentProvider.update(operation.getUri(), operation.getValues(), operation.getSelection(), operation.getSelectionArgs());
                    // A replace is an update first. Only when it touches zero rows are the values
                    // inserted, adding one to the result.
                    if (replaceCount == 0) {
                        if (contentProvider.insert(operation.getUri(), operation.getValues()) != null)
                            result++;
                        else
                            throw new SQLiteAbortException("replace failed");
                    } else if (replaceCount >= 0)
                        result += replaceCount;
                    else
                        throw new SQLiteAbortException("replace failed");

                    break;

                default:
                    throw new NoSuchMethodException();
            }
        }
        return result;
    }
}
