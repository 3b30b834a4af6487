package com.ixvoza.smhs.database.bulk;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.sqlite.SQLiteException;
import android.net.Uri;

import java.util.Map;
import java.util.Vector;

/**
 * It codes every operation into a single call of {@link android.content.ContentResolver#bulkInsert(android.net.Uri, android.content.ContentValues[])}.
 * That being considered, every single operation is coded in {@link ContentValues} whose keys have the following syntax:
 * first position  --> operation
 * second position --> target {@link android.net.Uri}
 * following positions --> column and, depending on the operation, row index, selection and selection arguments
 * All those values are split by a separator character.
 * <p/>
 * <b>Important notes:</b> <br>
 * While it is forbidden to use duplicated keys in the same {@link ContentValues} it is allowed passing more than one in a 'bulkInsert'.
 * For this reason every {@link ContentValues} contains a single and unique operation.
 * Every row of a bulk insert gets its own {@link ContentValues}, with the row index at the end of its keys.
 * <p/>
 * The separator so is forbidden in any {@link ContentValues}. For this reason it is checked before an operation is added.
 */
public class BulkBatch {
    private Vector<BulkOperation> operations = null;
    private Uri uri;

    /**
     * This must equal the separator in BulkDecoder, or decoded keys split at the wrong places.
     */
    private String separator = "\u001D";

    /**
     * Creates a {@link BulkBatch}. Uses the DEFAULT separator.
     *
     * @param uri Ugly but needed by this trick: the destination {@link android.net.Uri} of the 'bulkInsert'. It must be a valid one inside the ContentProvider that will be used
     */
    public BulkBatch(Uri uri) {
        // Operations are encoded in the order they were added, and BulkDecoder applies them in
        // that order.
        this.operations = new Vector<BulkOperation>();
        this.uri = uri;
    }

    /**
     * Adds an insert.
     *
     * @param uri    The destination {@link android.net.Uri}
     * @throws IllegalArgumentException value contains separator character
     */
    public void addInsert(Uri uri, ContentValues values) {
        this.validateValues(values);
        this.operations.add(new BulkOperation(uri, values));
    }

    /**
     * Adds a replace.
     * It follows the old replace rules, because it has no {@link android.content.ContentProvider} implementation.
     * A firstly update is performed at database side. If no rows are affected an insert is performed
     *
     * @param uri           The destination {@link android.net.Uri}
     * @param values        Goodness... every values you need to manipulate
     * @param selection     This is the where clause coded into {@link String}. Please omit the 'WHERE' keyword
     * @param selectionArgs You can substitute, in order from the string, the question signs you put in the where clause with these
     * @throws IllegalArgumentException value contains separator character
     */
    public void addReplace(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        this.validateValues(values);
        this.operations.add(new BulkOperation(uri, values, selection, selectionArgs, true));
    }

    /**
     * This operation is symmetrical to {@link #addReplace(android.net.Uri, android.content.ContentValues, String, String[])}.
     * The only difference is that it does not call 'insert' whether 0 rows are affected.
     * <p/>
     *
     * @param uri           The destination {@link android.net.Uri}
     * @param values        Goodness... every values you need to manipulate
     * @param selection     This is the where clause coded into {@link String}. Please omit the 'WHERE' keyword
     * @param selectionArgs You can substitute, in order from the string, the question signs you put in the where clause with these
     * @throws IllegalArgumentException value contains separator character
     */
    public void addUpdate(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        this.validateValues(values);
        this.operations.add(new BulkOperation(uri, values, selection, selectionArgs));
    }

    /**
     * Adds a delete.
     * If multiple delete are in the same {@link BulkBatch} they are processed sequentially.
     *
     * @param uri           The destination {@link android.net.Uri}
     * @param selection     This is the where clause coded into {@link String}. Please omit the 'WHERE' keyword
     * @param selectionArgs You can substitute, in order from the string, the question signs you put in the where clause with these
     */
    public void addDelete(Uri uri, String selection, String[] selectionArgs) {
        this.operations.add(new BulkOperation(uri, selection, selectionArgs));
    }

    /**
     * Effectively performs the bulk.
     * The queued operations are cleared afterwards.
     *
     * @param resolver - The {@link android.content.ContentResolver} to use
     * @return Number of rows affected, as reported by the 'bulkInsert'
     * @throws SQLiteException when the 'bulkInsert' reports a negative result
     */
    public int execute(ContentResolver resolver) {
        // The array is sized by countRows(), so every type handled here must be counted there in
        // the same way, or slots stay null or the index runs past the end.
        ContentValues[] currentBatches = new ContentValues[countRows()];
        int currentUri = 0;
        for (BulkOperation operation : operations) {

            switch (operation.getType()) {
                case 0: // insert
                    currentBatches[currentUri] = new ContentValues();

                    // Non-null values other than byte arrays are stored as their toString() form,
                    // so the provider receives them as Strings whatever their original type.
                    for (Map.Entry<String, Object> entry : operation.getValues().valueSet()) {
                        String key = "0" + separator
                                + operation.getUri().toString() + separator
                                + entry.getKey();
                        if (entry.getValue() == null) {
                            currentBatches[currentUri].putNull(key);
                        } else if (entry.getValue() instanceof byte[]) {
                            currentBatches[currentUri].put(key, (byte[]) entry.getValue());
                        } else {
                            currentBatches[currentUri].put(key, entry.getValue().toString());
                        }
                    }

                    currentUri++;

                    break;

                // Each row gets the suffix separator + i, starting at 0. BulkDecoder reads index 0
                // as the start of a new bulk insert, so two adjacent bulk inserts to the same Uri
                // stay apart.
                case 1: // bulk insert
                    for (int i = 0; i < operation.getValuesArray().length; i++) {
                        currentBatches[currentUri] = new ContentValues();

                        for (Map.Entry<String, Object> entry : operation.getValuesArray()[i].valueSet()) {
                            if (entry.getValue() == null) {
                                currentBatches[currentUri].putNull(
                                        "1" + separator
                                                + operation.getUri().toString() + separator
                                                + entry.getKey() + separator
                                                + i
                                );
                            } else {
                                currentBatches[currentUri].put(
                                        "1" + separator
                                                + operation.getUri().toString() + separator
                                                + entry.getKey() + separator
                                                + i,
                                        entry.getValue().toString()
                                );
                            }

                        }

                        currentUri++;
                    }

                    break;

                // The type code is written as a number, so replace keys start with "4" and update
                // keys with "2".
                case 4: // replace
                case 2: // update
                    currentBatches[currentUri] = new ContentValues();

                    for (Map.Entry<String, Object> entry : operation.getValues().valueSet()) {
                        // Every key of the row repeats the selection and its args. The decoder
                        // reads them from the last key it sees. A null selection is written as
                        // the text "null".
                        String key = operation.getType() + separator
                                + operation.getUri().toString() + separator
                                + entry.getKey() + separator
                                + operation.getSelection() + separator
                                + joinSelectionArgs(operation);
                        if (entry.getValue() == null) {
                            currentBatches[currentUri].putNull(key);
                        } else if (entry.getValue() instanceof byte[]) {
                            currentBatches[currentUri].put(key, (byte[]) entry.getValue());
                        } else {
                            currentBatches[currentUri].put(key, entry.getValue().toString());
                        }
                    }

                    currentUri++;

                    break;

                // A delete has no column, so its single key holds the selection at the third
                // position instead of a column name.
                case 3: // delete
                    currentBatches[currentUri] = new ContentValues();
                    currentBatches[currentUri].putNull(
                            "3" + separator
                                    + operation.getUri().toString() + separator
                                    + operation.getSelection() + separator
                                    + joinSelectionArgs(operation)
                    );
                    currentUri++;
                    break;

                default:
                    break;
            }
        }

        // Everything travels as one bulkInsert to the batch Uri, and the provider behind that Uri
        // must decode it with BulkDecoder.
        int results = resolver.bulkInsert(uri, currentBatches);
        // The queue is cleared before the result is checked, so a negative result still drops the
        // operations.
        clear();
        if (results < 0)
            throw new SQLiteException();
        return results;
    }

    public void clear(){
        this.operations.clear();
    }

    /**
     * Insert, update, replace and delete take one row each; a bulk insert takes one row per
     * element. For example, an insert plus a 3-row bulk insert gives 4.
     */
    private int countRows(){
        int currentRows = 0;
        for (BulkOperation operation:operations){
            switch (operation.getType()){
                case 0:
                case 4:
                case 2:
                case 3:
                    currentRows++;
                    break;

                case 1:
                    currentRows += operation.getValuesArray().length;
                    break;

                default:
                    break;
            }
        }
        return currentRows;
    }

    /**
     * Args are joined with '\u001E'. For example, {"a","b"} gives "a\u001Eb", a null array gives
     * "null" and an empty array gives "".
     */
    private String joinSelectionArgs(BulkOperation operation){
        String returnValue = "null";
        if (operation.getSelectionArgs() != null){
            returnValue = "";
            for (String arg:operation.getSelectionArgs()){
                returnValue += (arg + "\u001E");
            }
            if (!returnValue.equals("")){
                returnValue = returnValue.substring(0, returnValue.length() - 1);
            }
        }
        return returnValue;
    }


    /**
     * Informs if there are some operations in the {@link BulkBatch}
     *
     * @return True if there are operations
     */
    public boolean hasOperations() {
        return operations.size() > 0;
    }

    /**
     * Checks that the separator is used neither in the keys nor in the String values.
     *
     * @param contentValues - The {@link ContentValues} you want to validate
     * @throws IllegalArgumentException on 'separator' character inside {@link ContentValues}
     */
    public void validateValues(ContentValues contentValues) {
        // The selection and selection args are not checked here, only the keys and String values.
        for (Map.Entry<String, Object> entry : contentValues.valueSet()) {
            if (entry.getKey().contains(separator))
                throw new IllegalArgumentException("'ContentValues' contains the GlobalBulk separator");
            else if (entry.getValue() instanceof String && ((String) entry.getValue()).contains(separator))
                throw new IllegalArgumentException("'ContentValues' contains the GlobalBulk separator");
        }
    }
}
