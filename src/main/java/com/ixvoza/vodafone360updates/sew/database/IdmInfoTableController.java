package com.ixvoza.vodafone360updates.sew.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

import com.ixvoza.vodafone360updates.database.BaseDao;
import com.ixvoza.vodafone360updates.sew.crypto.AesCipher;
import com.ixvoza.vodafone360updates.utils.logging.Logger;

/**
 * Db access to Setup Wizard IDM data table.
 */
public class IdmInfoTableController extends BaseDao {
    //@formatter:off
    /**
     * Table columns referenced in update queries.
     */
    public static final String[] COLUMNS = new String[] {
                                          BaseColumns._ID,
                                          "msisdn",
                                          "email_address",
                                          "idm_individual_id",
                                          "idm_version",
                                          "opco",
                                          "idm_password",
                                          "authentication_token"
                                          };
    /**
     * Columns callers may read or write. _ID is excluded so it cannot be set through setValue or
     * setValues.
     */
    public static final String[] COLUMNS_WITHOUT_ID = new String[] {"msisdn",
                                                         "email_address",
                                                         "idm_individual_id",
                                                         "idm_version",
                                                         "opco",
                                                         "idm_password",
                                                         "authentication_token"
                                                         };
    //@formatter:on
    /**
     * Signals that database must be init with default values.
     */
    private boolean tableCreated;

    /**
     * Constructor
     * @param context Application's context.
     */
    public IdmInfoTableController(Context context) {
        super(context);
    }

    @Override
    public void onCreate(SQLiteDatabase database) {
        tableCreated = true;

        //@formatter:off
        database.execSQL("CREATE TABLE SWIDMInfo(" +
            BaseColumns._ID + " INTEGER PRIMARY KEY," +
            COLUMNS[1] + " TEXT NOT NULL," +
            COLUMNS[2] + " TEXT," +
            COLUMNS[3] + " TEXT NOT NULL," +
            COLUMNS[4] + " TEXT," +
            COLUMNS[5] + " TEXT," +
            COLUMNS[6] + " BLOB," +
            COLUMNS[7] + " TEXT)"
        );
        //@formatter:on
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
        // Before 12 the table did not exist, so it is created with the current schema, which
        // already includes authentication_token.
        if (oldVersion < 12) {
            Logger.log(getLogTag() + ": Adding new table for Setup " +
                    "Wizard IDM information. ");
            onCreate(database);
        }
        // Tables created between versions 12 and 36 lack authentication_token. The lower bound
        // avoids adding the column twice to a table just created above.
        if (oldVersion >= 12 && oldVersion < 37) {
            Logger.log(getLogTag() + ": Adding new column " +
                    COLUMNS[7] + " to Setup Wizard " +
                    "IDM table.");

            database.execSQL("ALTER TABLE SWIDMInfo ADD COLUMN " +
                    COLUMNS[7] + " TEXT");
        }
    }

    @Override
    public void initDatabase() {
        // Inserts defaults at most once, and only right after the table was created. This keeps
        // the table to one row, which every query and update here assumes.
        Logger.log(getLogTag() + ": can I initialize data?");
        if (tableCreated) {
            Logger.log(getLogTag() + ": yes. initialize data");
            tableCreated = false;
            insertDefaults();
        } else {
            Logger.log(getLogTag() + ": no.");
        }
    }

    /**
     * Inserts a new row.
     * @param contentValues ContentValues object of new row.
     * @return The row ID of the newly inserted row, or -1 if an error occurred.
     */
    public long insert(ContentValues contentValues) {
        return database.insert("SWIDMInfo", null, contentValues);
    }

    /**
     * Returns string for "authentication_token" key. If this value is missing
     * than {@link #defaultValue(String)} will be returned.
     * @return Non null value of "authentication_token" key.
     */
    public String getAuthenticationToken() {
        return getValue(COLUMNS[7]);
    }

    /**
     * Returns string object column that matches the given parameters.
     * @param columnName Specifies which column value must be returned.
     * @return a string which is value of selected column.
     */
    public String getValue(String columnName) {
        // The table is treated as holding a single row: the query has no filter, and only the
        // first row is read.
        String value = null;

        if (!containsColumn(COLUMNS_WITHOUT_ID, columnName)) {
            Logger.log(getLogTag() + ": Unknown " +
                    "columnName(" + columnName + ")");
        } else {
            Cursor cursor = database.query("SWIDMInfo", COLUMNS,
                        null, null, null, null, null);

            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    // idm_password is stored as an AES-encrypted BLOB. It is decrypted here and
                    // turned into a String with the platform's default charset.
                    if (COLUMNS[6].equals(columnName)) {
                        byte[] rawValue = cursor.getBlob(cursor.getColumnIndex(columnName));
                        if (rawValue != null && rawValue.length != 0) {
                            value = new String(AesCipher.decrypt(rawValue));
                        }
                    } else {
                        value = cursor.getString(cursor.getColumnIndex(columnName));
                    }
                }
                cursor.close();
            } else {
                value = null;
            }

            if (value == null) {
                // Missing row or NULL cell falls back to a default. Per defaultValue, the password
                // can still come back as null, while the other columns come back as non-null.
                value = defaultValue(columnName);
                Logger.log(getLogTag() + ": Using default value(" + loggableValue(columnName, value) + ") " +
                        "for columnName(" + columnName + ")");
            } else {
                Logger.log(getLogTag() + ": Returning value(" + loggableValue(columnName, value) + ") " +
                        "from columnName(" + columnName + ")");
            }
        }

        return value;
    }

    /**
     * Prints all values in table.
     */
    public void printAll() {
        if (Logger.isFileLogEnabled()) {
            printCursor(database.query("SWIDMInfo", COLUMNS,
                        null, null, null, null, null));
        }
    }

    /**
     * Returns default values for specified key.
     * @param columnName Key for which default value is needed.
     * @return Default value of passed key.
     */
    private String defaultValue(String columnName) {
        // msisdn and idm_individual_id default to "notRequested", which hasMsisdn treats as
        // absent. The password defaults to null; everything else defaults to an empty string.
        return COLUMNS[1].equals(columnName) ? "notRequested" :
            COLUMNS[3].equals(columnName) ? "notRequested" :
            COLUMNS[6].equals(columnName) ? null :
            "";
    }

    /**
     * Hides values of secret columns in log output.
     */
    private String loggableValue(String columnName, String value) {
        // The password and the token are masked in logs. Null values pass through unmasked.
        if (value != null && (COLUMNS[6].equals(columnName) || COLUMNS[7].equals(columnName))) {
            return "***";
        }
        return value;
    }

    /**
     * Verify if provided column exists in Setup Wizard IDM table schema.
     * @param columnName Name of searched column.
     * @return True if {@code columns} contain searched column.
     */
    private boolean containsColumn(String[] columns, String columnName) {
        if (columnName == null || columns == null) return false;
        for (String column : columns) {
            if (columnName.equals(column)) return true;
        }
        return false;
    }

    public boolean deleteAll() {
        Logger.log(getLogTag() + ": Removing all entries");
        String whereClause = null;
        String[] whereArgs = null;
        return database.delete("SWIDMInfo", whereClause, whereArgs) > 0;
    }

    /**
     * Set columnValue to column specified by columnName.
     * <p> Method uses {@link #insertDefaults()} if problems occurs during update opt.
     * @param columnName Name of column which will be modified.
     * @param columnValue Column's required value.
     * @return True if columns is modified.
     */
    public boolean setValue(String columnName, String columnValue) {
        if (columnName == null) {
            Logger.log(getLogTag() + ": " +
                    "ColumnName(" + columnName + ") Value(" + columnValue + ")");
            return false;
        }

        if (!containsColumn(COLUMNS_WITHOUT_ID, columnName)) {
            Logger.log(getLogTag() + ": " +
                    "Unknown column(" + columnName + ") not set to value(" + columnValue + ")");
            return false;
        }

        ContentValues cv = new ContentValues();
        // A null password is stored as NULL instead of being encrypted.
        if (COLUMNS[6].equals(columnName) && columnValue != null) {
            cv.put(columnName, AesCipher.encrypt(columnValue));
        } else {
            cv.put(columnName, columnValue);
        }

        // Updates every row, which here means the single row. If no row exists, the update counts
        // zero rows, and the fallback below inserts the defaults and retries once.
        boolean result = database.update("SWIDMInfo", cv, null, null) > 0;

        if (result) {
            Logger.log(getLogTag() + ": " +
                    "Column(" + columnName + ") set to value(" + loggableValue(columnName, columnValue) + ")");
        } else {
            Logger.log(getLogTag() + ": " +
                    "Problem updating column(" + columnName + ") set to value("
                    + loggableValue(columnName, columnValue) + ")");
            Logger.log(getLogTag() + ": Inserting the missing record...");
            insertDefaults();
            Logger.log(getLogTag() + ": Record inserted. Updating record...");
            result = database.update("SWIDMInfo", cv, null, null) > 0;
            Logger.log(getLogTag() + ": Record updated: " + result);
        }

        return result;
    }

    /**
     * Update Setup Wizard IDM table with new values.
     * <p> Note: You are allowed to update entire or partial table. To set values to
     * entire table passed arrays must be the size of all column's available for update.
     * To update partial table pass arrays that contain columns from {@link #COLUMNS_WITHOUT_ID}.
     * @param columnNames Column names which must be updated.
     * @param columnValues Respective values for provided column name.
     * @return True if database is updated.
     */
    public boolean setValues(String[] columnNames, String[] columnValues) {
        // Always dumps the table to the log before checking the arguments. printCursor closes this
        // cursor.
        BaseDatabase.printCursor(database.query("SWIDMInfo", COLUMNS,
                null, null, null, null, null));
        if (columnNames == null || columnNames.length == 0 ||
                columnValues == null || columnValues.length == 0) {
            Logger.log(getLogTag() + ": " +
                    "ColumnNames(" + columnNames + ") ColumnValues(" + columnValues + ")");
            return false;
        }

        if (columnNames.length != columnValues.length) {
            Logger.log(getLogTag() + ": " +
                    "ColumnNames length is " + columnNames.length + " and " +
                    "ColumnValues is " + columnValues.length);
            return false;
        }

        // Unknown column names in the caller's array are replaced with null as a side effect.
        int[] indexesOfKnown = indexesOfKnownColumns(COLUMNS_WITHOUT_ID, columnNames);

        // indexesOfKnownColumns never returns null, so this branch runs only when none of the
        // names are known.
        if (indexesOfKnown == null || indexesOfKnown.length == 0) {
            for (int i = 0; i < columnNames.length; i++) {
                Logger.log(getLogTag() + ": " +
                        "Unknown column(" + columnNames[i] + ") not set to value(" + columnValues[i] + ")");
            }
            return false;
        }

        ContentValues cv = new ContentValues();

        String columnName = null;
        String columnValue = null;

        for (int index : indexesOfKnown) {
            columnName = columnNames[index];
            columnValue = columnValues[index];

            if (COLUMNS[6].equals(columnName)) {
                // Unlike setValue, a null password is passed to encrypt here.
                cv.put(columnName, AesCipher.encrypt(columnValue));
            } else {
                cv.put(columnName, columnValue);
            }
        }

        // Unlike setValue, there is no insert-and-retry when the row is missing; this just returns
        // false.
        boolean result = database.update("SWIDMInfo", cv, null, null) > 0;

        if (result) {
            int knownColumnsCounter = 0;
            for (int i = 0; i < columnNames.length; i++) {
                // indexesOfKnown is ascending, so one counter walks both lists. For example, with
                // names {"msisdn","x","opco"} the indexes are {0,2}, and "x", already nulled, is
                // logged as unknown.
                if (knownColumnsCounter < indexesOfKnown.length && i == indexesOfKnown[knownColumnsCounter]) {
                    Logger.log(getLogTag() + ": " +
                            "Column(" + columnNames[i] + ") set to value("
                            + loggableValue(columnNames[i], columnValues[i]) + ")");
                    knownColumnsCounter++;
                } else {
                    Logger.log(getLogTag() + ": " +
                        "Unknown column(" + columnNames[i] + ") not set to value(" + columnValues[i] + ")");
                }
            }
        } else {
            int knownColumnsCounter = 0;
            for (int i = 0; i < columnNames.length; i++) {
                if (knownColumnsCounter < indexesOfKnown.length && i == indexesOfKnown[knownColumnsCounter]) {
                    Logger.log(getLogTag() + ": " +
                            "Problem updating column(" + columnNames[i] + ") " +
                            "to value(" + loggableValue(columnNames[i], columnValues[i]) + ")");
                    knownColumnsCounter++;
                } else {
                    Logger.log(getLogTag() + ": " +
                        "Unknown column(" + columnNames[i] + ") not set to value(" + columnValues[i] + ")");
                }
            }
        }

        return result;
    }

    /**
     * Scans passed array and search for elements that are presented in known
     * columns array.
     * <P>If unknown column name is detected, respective element
     * from {@code columnNames} is set to null.
     * @param knownColumns Array which contain values for search.
     * @param columnNames Array which will be scanned.
     * @return Array which contain indexes of known columns.
     */
    private int[] indexesOfKnownColumns(String[] knownColumns, String[] columnNames) {
        int knownColumnsCount = 0;
        for (int i = 0; i < columnNames.length; i++) {
            if (containsColumn(knownColumns, columnNames[i])) {
                knownColumnsCount++;
            } else {
                columnNames[i] = null;
            }
        }

        int[] indexes = new int[knownColumnsCount];

        int position = 0;
        for (int i = 0; i < columnNames.length; i++) {
            if (columnNames[i] != null) {
                indexes[position] = i;
                position++;
            }
        }

        return indexes;
    }

    public boolean hasMsisdn() {
        String msisdn = getValue(COLUMNS[1]);
        Logger.log(getLogTag() + ": Msisdn: " + msisdn + ".");
        // "notRequested" and "unableToVerify" are placeholder states rather than real numbers.
        return msisdn != null && msisdn.length() > 0
                && !msisdn.equals("notRequested") && !msisdn.equals("unableToVerify") ;
    }

    /**
     * Reset {@link #COLUMNS_WITHOUT_ID} to their default value.
     */
    public void reset() {
        Logger.log(getLogTag() + ": Reseting data.");
        // Deleting before inserting keeps this to a single row.
        deleteAll();
        insertDefaults();
    }

    /**
     * Inserts default data into Setup Wizard IDM table.
     */
    private void insertDefaults() {
        Logger.log(getLogTag() + ": Setting default data.");
        
        ContentValues cv = new ContentValues();
        
        cv.put(COLUMNS[1], defaultValue(COLUMNS[1]));
        cv.put(COLUMNS[2], defaultValue(COLUMNS[2]));
        cv.put(COLUMNS[3], defaultValue(COLUMNS[3]));
        cv.put(COLUMNS[4], defaultValue(COLUMNS[4]));
        cv.put(COLUMNS[6], defaultValue(COLUMNS[6]));
        cv.put(COLUMNS[5], defaultValue(COLUMNS[5]));

        // A row id above zero counts as success. SQLite row ids start at 1, and -1 means the
        // insert failed.
        boolean result = insert(cv) > 0;

        if (result) {
            Logger.log(getLogTag() + ": Inserting default data for IDM Info");
        } else {
            Logger.log(getLogTag() + ": Failed to insert default data in IDM Info");
        }
    }

    @Override
    protected String getLogTag() {
        return "SWIDMInfoTableController";
    }
}
