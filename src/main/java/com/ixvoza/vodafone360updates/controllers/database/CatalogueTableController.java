package com.ixvoza.vodafone360updates.controllers.database;

import android.app.Application;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

import com.ixvoza.vodafone360updates.HugoApplication;
import com.ixvoza.vodafone360updates.controllers.Communication.CommunicationController;
import com.ixvoza.vodafone360updates.controllers.Communication.response.CatalogueResponse;
import com.ixvoza.vodafone360updates.utils.ByteCapsule;
import com.ixvoza.vodafone360updates.utils.L;
import com.ixvoza.vodafone360updates.utils.SettingsManager;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Owns the "catalogue" table: its schema, its upgrades, syncing it with the server catalogue and
 * the queries the rest of the app reads it through. setDatabase must be called before any query
 * method, because every one of them uses mDatabase.
 */
public class CatalogueTableController implements BaseColumns {

    public static final String DATABASE_TABLE = "catalogue";
    public static final String APPLICATION_VERSION = "display_version";
    public static final String APPLICATION_ORDER_DATE = "order_date";
    
    public static final String ENTRY_ID = "entryId";
    public static final String ENTRY_URL = "url";
    public static final String ENTRY_PACKAGE_NAME = "package_name";
    public static final String ENTRY_DISPLAY_NAME = "display_name";
    public static final String ENTRY_DESC = "description";
    public static final String ENTRY_UPDATE_DESCRIPTION = "update_description";
    public static final String ENTRY_LOCAL_VERSION = "local_version";
    public static final String ENTRY_RELEASE_VERSION = "version";
    public static final String ENTRY_TYPE = "type";
    public static final String ENTRY_INSTALL_TYPE = "install_type";
    public static final String ENTRY_UPDATE_TYPE = "update_type";
    public static final String ENTRY_RELEASE_DATE = "release_date";
    public static final String ENTRY_LOCAL_DATE = "local_date";
    public static final String ENTRY_AUTO_START = "auto_start";
    public static final String ENTRY_FILE_SIZE = "file_size";
    public static final String ENTRY_INSTALL_SIZE = "install_size";
    public static final String ENTRY_ALLOW_LAUNCH = "allow_launch";
    public static final String ENTRY_INSTALL_PRIORITY = "install_priority";
    public static final String ENTRY_ICON_URL = "icon";
    public static final String ENTRY_ICON_VERSION = "icon_version";
    public static final String ENTRY_ICON_FLAG = "icon_flag";
    public static final String ENTRY_ICON_IMAGE = "icon_image";
    public static final String ENTRY_SAMPLE_URL = "sample";
    public static final String ENTRY_SAMPLE_VERSION = "sample_version";
    public static final String ENTRY_TERMS = "terms";
    public static final String ENTRY_STATUS = "status";
    public static final String ENTRY_FILE_HASH = "file_hash";
    public static final String ENTRY_INSTALL_NOTIFIED = "install_notified";
    public static final String ENTRY_UPDATE_NOTIFIED = "update_notified";
    public static final String ENTRY_TC_LINK = "terms_conditions_url";
    public static final String ENTRY_SAMPLE_IMAGE = "sample_image";
    public static final String ENTRY_ERROR_COUNT = "error_count";
    public static final String ENTRY_MARKET_URL = "marketplace_url";

    public static final int APP_INSTALLED = 0;
    public static final int APP_UPDATE = 1;
    public static final int APP_NOT_INSTALLED = 2;

    public static final String APP_TYPE_PACKAGE = "package_app";
    public static final String APP_TYPE_CORE = "core_app";
    public static final String APP_TYPE_REGULAR = "regular_app";
    public static final String APP_TYPE_FIRST_INSTALL = "first_install_app";

    public static final int INVALID_ENTRY_ID = -1;
    public static final String DATE_FORMAT = "YYYYMMDD";
    public static final int DATE_YEAR_LENGTH = 4;
    public static final int DATE_MONTH_LENGTH = 2;
    public static final int DATE_DAY_LENGTH = 2;

    /*
     * All services: not installed applications first, then updatable ones, then installed ones.
     */
    private static final String ALL_SERVICES_QUERY = "SELECT " +
            // Columns
            _ID + "," +
            ENTRY_DISPLAY_NAME + "," +
            ENTRY_RELEASE_VERSION + " as " + APPLICATION_VERSION + "," +
            ENTRY_STATUS + "," +
            ENTRY_ICON_IMAGE + "," +
            ENTRY_RELEASE_DATE + " as " + APPLICATION_ORDER_DATE + "," +
            ENTRY_ALLOW_LAUNCH + ", '1' as order_state " +
            // From all applications table
            "FROM " + DATABASE_TABLE +
            // Get apps which are not installed
            " WHERE " + ENTRY_STATUS + "=" + APP_NOT_INSTALLED + " AND " +
            ENTRY_INSTALL_TYPE + " NOT LIKE '" + APP_TYPE_CORE + "' AND " +
            ENTRY_INSTALL_TYPE + " NOT LIKE '" + APP_TYPE_PACKAGE + "' " +

            // Union select from updatable applications
            "UNION SELECT " +
            _ID + "," +
            ENTRY_DISPLAY_NAME + "," +
            ENTRY_LOCAL_VERSION + " as " + APPLICATION_VERSION + "," +
            ENTRY_STATUS + "," +
            ENTRY_ICON_IMAGE + "," +
            ENTRY_RELEASE_DATE + " as " + APPLICATION_ORDER_DATE + ", " +
            ENTRY_ALLOW_LAUNCH + ", '2' as order_state " +
            "FROM " + DATABASE_TABLE +
            " WHERE " + ENTRY_STATUS + "=" + APP_UPDATE + " AND " +
            ENTRY_INSTALL_TYPE + " NOT LIKE '" + APP_TYPE_CORE + "' " +

            // Union select from installed applications
            "UNION SELECT " +
            _ID + "," +
            ENTRY_DISPLAY_NAME + "," +
            ENTRY_LOCAL_VERSION + " as " + APPLICATION_VERSION + "," +
            ENTRY_STATUS + "," +
            ENTRY_ICON_IMAGE + "," +
            ENTRY_LOCAL_DATE + " as " + APPLICATION_ORDER_DATE + ", " +
            ENTRY_ALLOW_LAUNCH + ", '3' as order_state " +
            "FROM " + DATABASE_TABLE +
            " WHERE " + ENTRY_STATUS + "=" + APP_INSTALLED + " AND " +
            ENTRY_INSTALL_TYPE + " NOT LIKE '" + APP_TYPE_CORE + "'  AND " +
            ENTRY_INSTALL_TYPE + " NOT LIKE '" + APP_TYPE_PACKAGE + "' " +

            // Order by
            "ORDER BY order_state ASC, order_date DESC," + ENTRY_DISPLAY_NAME;

    /**
     * Same three-group union and ordering as ALL_SERVICES_QUERY, with marketplace_url added to
     * each select. The column lists must stay aligned across the branches, because UNION matches
     * columns by position.
     */
    private static final String ALL_VANILLA_SERVICES_QUERY = "SELECT " +
            // Columns
            _ID + "," +
            ENTRY_DISPLAY_NAME + "," +
            ENTRY_RELEASE_VERSION + " as " + APPLICATION_VERSION + "," +
            ENTRY_STATUS + "," +
            ENTRY_ICON_IMAGE + "," +
            ENTRY_RELEASE_DATE + " as " + APPLICATION_ORDER_DATE + "," +
            ENTRY_ALLOW_LAUNCH + "," +
            ENTRY_MARKET_URL + ", '1' as order_state " +
            // From all applications table
            "FROM " + DATABASE_TABLE +
            // Get apps which are not installed
            " WHERE " + ENTRY_STATUS + "=" + APP_NOT_INSTALLED + " AND " +
            ENTRY_INSTALL_TYPE + " NOT LIKE '" + APP_TYPE_CORE + "' AND " +
            ENTRY_INSTALL_TYPE + " NOT LIKE '" + APP_TYPE_PACKAGE + "' " +

            // Union select from updatable applications
            "UNION SELECT " +
            _ID + "," +
            ENTRY_DISPLAY_NAME + "," +
            ENTRY_LOCAL_VERSION + " as " + APPLICATION_VERSION + "," +
            ENTRY_STATUS + "," +
            ENTRY_ICON_IMAGE + "," +
            ENTRY_RELEASE_DATE + " as " + APPLICATION_ORDER_DATE + ", " +
            ENTRY_ALLOW_LAUNCH + "," +
            ENTRY_MARKET_URL + ", '2' as order_state " +
            "FROM " + DATABASE_TABLE +
            " WHERE " + ENTRY_STATUS + "=" + APP_UPDATE + " AND " +
            ENTRY_INSTALL_TYPE + " NOT LIKE '" + APP_TYPE_CORE + "' " +

            // Union select from installed applications
            "UNION SELECT " +
            _ID + "," +
            ENTRY_DISPLAY_NAME + "," +
            ENTRY_LOCAL_VERSION + " as " + APPLICATION_VERSION + "," +
            ENTRY_STATUS + "," +
            ENTRY_ICON_IMAGE + "," +
            ENTRY_LOCAL_DATE + " as " + APPLICATION_ORDER_DATE + ", " +
            ENTRY_ALLOW_LAUNCH + "," +
            ENTRY_MARKET_URL + ", '3' as order_state " +
            "FROM " + DATABASE_TABLE +
            " WHERE " + ENTRY_STATUS + "=" + APP_INSTALLED + " AND " +
            ENTRY_INSTALL_TYPE + " NOT LIKE '" + APP_TYPE_CORE + "'  AND " +
            ENTRY_INSTALL_TYPE + " NOT LIKE '" + APP_TYPE_PACKAGE + "' " +

            // Order by
            "ORDER BY order_state ASC, order_date DESC," + ENTRY_DISPLAY_NAME;

    private static final String DATABASE_CREATE = "CREATE TABLE " + DATABASE_TABLE + "("
            + _ID + " INTEGER PRIMARY KEY,"
            + ENTRY_ID + " TEXT UNIQUE ON CONFLICT IGNORE,"
            + ENTRY_STATUS + " TEXT,"
            + ENTRY_PACKAGE_NAME + " TEXT,"
            + ENTRY_DISPLAY_NAME + " TEXT,"
            + ENTRY_DESC + " TEXT,"
            + ENTRY_UPDATE_DESCRIPTION + " TEXT,"
            + ENTRY_LOCAL_VERSION + " TEXT,"
            + ENTRY_RELEASE_VERSION + " TEXT,"
            + ENTRY_URL + " TEXT,"
            + ENTRY_TYPE + " TEXT,"
            + ENTRY_INSTALL_TYPE + " TEXT,"
            + ENTRY_UPDATE_TYPE + " TEXT,"
            + ENTRY_RELEASE_DATE + " TEXT,"
            + ENTRY_LOCAL_DATE + " TEXT,"
            + ENTRY_AUTO_START + " TEXT,"
            + ENTRY_FILE_SIZE + " TEXT,"
            + ENTRY_INSTALL_SIZE + " TEXT,"
            + ENTRY_ALLOW_LAUNCH + " TEXT,"
            + ENTRY_INSTALL_PRIORITY + " TEXT,"
            + ENTRY_ICON_VERSION + " TEXT,"
            + ENTRY_ICON_URL + " TEXT,"
            + ENTRY_ICON_FLAG + " TEXT,"
            + ENTRY_SAMPLE_VERSION + " TEXT,"
            + ENTRY_SAMPLE_URL + " TEXT,"
            + ENTRY_TERMS + " TEXT,"
            + ENTRY_FILE_HASH + " TEXT,"
            + ENTRY_INSTALL_NOTIFIED + " TEXT,"
            + ENTRY_UPDATE_NOTIFIED + " TEXT,"
            + ENTRY_ERROR_COUNT + " TEXT,"
            + ENTRY_TC_LINK + " TEXT,"
            + ENTRY_MARKET_URL + " TEXT,"
            + ENTRY_ICON_IMAGE + " BLOB,"
            + ENTRY_SAMPLE_IMAGE + " BLOB);";

    // Queries
    // Not installed applications WHERE condition
    private static final String WHERE_NOT_INSTALLED = ENTRY_STATUS + " = " + APP_NOT_INSTALLED + " AND " +
                                                      ENTRY_INSTALL_TYPE + " NOT LIKE '" + APP_TYPE_CORE + "' AND " +
                                                      ENTRY_INSTALL_TYPE + " NOT LIKE '" + APP_TYPE_PACKAGE + "'";

    // Updatable applications WHERE condition
    private static final String WHERE_UPDATE = ENTRY_STATUS + " = " + APP_UPDATE + " AND " +
                                               ENTRY_INSTALL_TYPE + " NOT LIKE '" + APP_TYPE_CORE + "'";

    // Applications which need to be notified WHERE statement
    private static final String WHERE_NOT_NOTIFIED = ENTRY_STATUS + " <> " + APP_INSTALLED + " AND " +
                                                     "(" + ENTRY_INSTALL_NOTIFIED + " NOT LIKE '1' OR " +
                                                     ENTRY_UPDATE_NOTIFIED + " NOT LIKE '1') AND " +
                                                     ENTRY_INSTALL_TYPE + " NOT LIKE '" + APP_TYPE_CORE + "'";

    /**
     * AND binds tighter than OR, so this reads as (not installed AND first_install) OR (update AND
     * (regular OR package)).
     */
    private static final String WHERE_DLEX_APPLICATIONS = ENTRY_STATUS + " <> " + APP_INSTALLED + " AND " +
                                                          ENTRY_INSTALL_TYPE + " LIKE '" + APP_TYPE_FIRST_INSTALL + "' OR " +
                                                          ENTRY_STATUS + " = " + APP_UPDATE + " AND " +
                                                          "(" + ENTRY_INSTALL_TYPE + " LIKE '" + APP_TYPE_REGULAR + "' OR " +
                                                          ENTRY_INSTALL_TYPE + " LIKE '" + APP_TYPE_PACKAGE + "')";

    private static final String WHERE_CORE_APPLICATIONS = ENTRY_STATUS + " <> " + APP_INSTALLED + " AND " +
                                                          ENTRY_INSTALL_TYPE + " LIKE '" + APP_TYPE_CORE + "'";

    // new application query.
    private static final String NUMBER_OF_NEW_QUERY = ENTRY_STATUS + "=" + APP_NOT_INSTALLED + " AND " +
                                                      ENTRY_INSTALL_TYPE + " NOT LIKE '" + APP_TYPE_CORE + "' AND " +
                                                      ENTRY_INSTALL_TYPE + " NOT LIKE '" + APP_TYPE_PACKAGE + "' AND " +
                                                      "datetime(" + ENTRY_RELEASE_DATE + "/1000, 'unixepoch')" + " >= " +
                                                      "datetime('now', '-? days')";

    /**
     * Rows whose error_count has reached this limit are left out of both silent-install queries
     * until the count is reset to "0".
     */
    private static final int ERROR_COUNT_LIMIT = 5;

    // SILENT INSTALL QUERIES
    // installs/updates all apps that are not core
    private static final String WHERE_SILENT_INSTALL_ALL = ENTRY_STATUS + " <> " + APP_INSTALLED + " AND " +
                                                           ENTRY_INSTALL_TYPE + " NOT LIKE '" + APP_TYPE_CORE + "'" + " AND " +
                                                           ENTRY_ERROR_COUNT + " < " + ERROR_COUNT_LIMIT;

    // updates all non-core apps
    private static final String WHERE_SILENT_UPDATES = ENTRY_STATUS + " = " + APP_UPDATE + " AND " +
                                                       ENTRY_INSTALL_TYPE + " NOT LIKE '" + APP_TYPE_CORE + "'" + " AND " +
                                                       ENTRY_ERROR_COUNT + " < " + ERROR_COUNT_LIMIT;

    /**
     * The column order here defines the indices used by getEntry(key), and the entries that
     * initializeEntryValues prepares.
     */
    public static final String[] ENTRIES = new String[]{CatalogueTableController._ID, CatalogueTableController.ENTRY_ID,
                                                        CatalogueTableController.ENTRY_STATUS, CatalogueTableController.ENTRY_PACKAGE_NAME,
                                                        CatalogueTableController.ENTRY_DISPLAY_NAME, CatalogueTableController.ENTRY_DESC,
                                                        CatalogueTableController.ENTRY_UPDATE_DESCRIPTION,
                                                        CatalogueTableController.ENTRY_LOCAL_VERSION,
                                                        CatalogueTableController.ENTRY_RELEASE_VERSION,
                                                        CatalogueTableController.ENTRY_URL,
                                                        CatalogueTableController.ENTRY_TYPE,
                                                        CatalogueTableController.ENTRY_INSTALL_TYPE,
                                                        CatalogueTableController.ENTRY_UPDATE_TYPE,
                                                        CatalogueTableController.ENTRY_RELEASE_DATE,
                                                        CatalogueTableController.ENTRY_LOCAL_DATE,
                                                        CatalogueTableController.ENTRY_AUTO_START,
                                                        CatalogueTableController.ENTRY_FILE_SIZE,
                                                        CatalogueTableController.ENTRY_INSTALL_SIZE,
                                                        CatalogueTableController.ENTRY_ALLOW_LAUNCH,
                                                        CatalogueTableController.ENTRY_INSTALL_PRIORITY,
                                                        CatalogueTableController.ENTRY_ICON_VERSION,
                                                        CatalogueTableController.ENTRY_ICON_URL,
                                                        CatalogueTableController.ENTRY_ICON_FLAG,
                                                        CatalogueTableController.ENTRY_SAMPLE_VERSION,
                                                        CatalogueTableController.ENTRY_SAMPLE_URL,
                                                        CatalogueTableController.ENTRY_TERMS,
                                                        CatalogueTableController.ENTRY_FILE_HASH,
                                                        CatalogueTableController.ENTRY_INSTALL_NOTIFIED,
                                                        CatalogueTableController.ENTRY_UPDATE_NOTIFIED,
                                                        CatalogueTableController.ENTRY_ERROR_COUNT,
                                                        CatalogueTableController.ENTRY_TC_LINK,
                                                        CatalogueTableController.ENTRY_MARKET_URL,
                                                        CatalogueTableController.ENTRY_ICON_IMAGE,
                                                        CatalogueTableController.ENTRY_SAMPLE_IMAGE};

    /**
     * Application context.
     */
    private Context mContext;

    /**
     * Writable database for operation.
     */
    private SQLiteDatabase mDatabase;

    /**
     * Constructor.
     *
     * @param  context Application context
     */
    public CatalogueTableController(Context context) {
        mContext = context;
    }

    public void onCreate(SQLiteDatabase db) {
        db.execSQL(DATABASE_CREATE);
    }

    /**
     * Each step runs for every older version below its threshold, so a database at version 1
     * receives all three columns in order. Existing rows get the DEFAULT values ('0' or ''). New
     * columns must also be added to DATABASE_CREATE, ENTRIES and the matching threshold here.
     */
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        if (oldVersion < 2) {
            L.log("CatalogueTableController: Adding column 'error_count'");
            db.execSQL("ALTER TABLE " + DATABASE_TABLE + " ADD COLUMN " + ENTRY_ERROR_COUNT + " TEXT DEFAULT '0'");
        }
        if (oldVersion < 3) {
            L.log("CatalogueTableController: Adding column 'terms_conditions_url'");
            db.execSQL("ALTER TABLE " + DATABASE_TABLE + " ADD COLUMN " + ENTRY_TC_LINK + " TEXT DEFAULT ''");
        }
        if (oldVersion < 10) {
            L.log("CatalogueTableController: Adding column 'marketplace_url'");
            db.execSQL("ALTER TABLE " + DATABASE_TABLE + " ADD COLUMN " + ENTRY_MARKET_URL + " TEXT DEFAULT ''");
        }
    }

    public void onDrop(SQLiteDatabase db) {
        db.execSQL("DROP TABLE IF EXISTS " + DATABASE_TABLE);
    }

    public void setDatabase(SQLiteDatabase db) {
        this.mDatabase = db;
    }

    public void initializeData() {

    }

    /**
     * Deleted apps are purged first, then each response entry is either inserted or merged into
     * its existing row.
     */
    public void insertCatalogue(CatalogueResponse response) {
        int responseSize = response.size();
        // Check if there are some applications which has been deleted
        this.checkForDeletedApps(response);

        // Process certain application
        for (int i = 0; i < responseSize; i++) {
            // Initialize the Content Values for an entry
            ContentValues values = initializeEntryValues();
            // Collect the data for the application entry
            response.getResponseEntryContent(values, i);
            // Search the database for a similar entry
            Cursor c = checkDatabaseForApp(values);

            // Convert the 'release_date'(string) to long representation
            convertReleaseDate(values);

            // Process current application
            if (c.getCount() == 0) {
                // Application doesn't exist in Database
                L.log("CatalogueTableController: There is no existing record for the application: name => " + values.getAsString(ENTRY_DISPLAY_NAME) + ", version => " + values.getAsString(ENTRY_RELEASE_VERSION));
                this.insertNewAppEntry(values);
            } else {
                // Application is already in Catalogue
                L.log("CatalogueTableController: There is an existing record for the application: name => " + values.getAsString(ENTRY_DISPLAY_NAME) + ", version => " + values.getAsString(ENTRY_RELEASE_VERSION));
                this.updateAppEntry(c, values);
            }

            // Finalize the cursor instance
            c.close();
        }
    }

    /**
     * Every catalogue column starts as "" so that fields absent from a response still overwrite
     * stale values on update. Images, _ID and the locally maintained columns are left out so that
     * updateEntry does not wipe them.
     */
    private ContentValues initializeEntryValues() {
        ContentValues values = new ContentValues(ENTRIES.length);
        for (String entry : ENTRIES) {
            // Do not initialize images attributes or local attributes
            if ((ENTRY_ICON_IMAGE.equals(entry)) || (ENTRY_SAMPLE_IMAGE.equals(entry))
                    || (CatalogueTableController._ID.equals(entry)) || (ENTRY_LOCAL_DATE.equals(entry))
                    || (ENTRY_LOCAL_VERSION.equals(entry)) || (ENTRY_INSTALL_NOTIFIED.equals(entry))
                    || (ENTRY_UPDATE_NOTIFIED.equals(entry)) || (ENTRY_ERROR_COUNT.equals(entry))) {
                continue;
            }

            // Initialize the new content values entry
            values.put(entry, "");
        }

        return values;
    }

    /**
     * Check for deleted applications (but they still exists in
     * database, so they should be removed.
     *
     * @param catalogueResponse Latest catalogue response
     */
    private void checkForDeletedApps(CatalogueResponse catalogueResponse) {
        // Initialize cursor
        Cursor c = collectEntryIds();

        // An empty table has nothing to delete. Equal counts do not prove that no app was
        // removed, because the same sync can drop one app and add another, so every row is checked.
        if (c.getCount() == 0) {
            // Nothing stored yet
            c.close();
            // No need to check further (impossible to have deleted applications)
            return;
        }

        // Move to first entry
        c.moveToFirst();
        // Obtain current entry value
        int entryIdIndex = c.getColumnIndexOrThrow(ENTRY_ID);

        // The loop starts at the first row. The getCount check above guarantees there is at least
        // one row. Each row rescans the whole response, so the cost is rows times entries.
        do {
            // Collect the entry id
            String tempEntryId = c.getString(entryIdIndex);

            // Check the catalogue for similar entry
            if (this.checkCatalogueForDbApp(catalogueResponse, tempEntryId) == false) {
                L.log("CatalogueTableController: Application with entryId: " + tempEntryId + " no longer exists. Removing from catalogue.");
                // Application no longer exists on the catalogue
                this.removeEntry(tempEntryId);
            }
        } while (c.moveToNext());

        // Finalize the cursor
        c.close();
    }

    /**
     * Check catalogue for certain application.
     *
     * @param  catalogueResponse {@link CatalogueResponse} Instance of latest catalogue response
     * @param  appId application id
     * @return <code>true</code> if the application is found, <code>false</code> otherwise
     */
    private boolean checkCatalogueForDbApp(CatalogueResponse catalogueResponse, final String appId) {
        // Each entry is fully parsed into ContentValues just to read its entryId. A null entryId
        // in the response would throw at equals.
        int count = catalogueResponse.size();
        for (int i = 0; i < count; i++) {
            ContentValues values = this.initializeEntryValues();
            catalogueResponse.getResponseEntryContent(values, i);
            String tempAppId = values.getAsString(ENTRY_ID);
            if (tempAppId.equals(appId)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Insert application which is not yet in the catalogue.
     *
     * @param appEntry Application content values
     */
    private void insertNewAppEntry(ContentValues appEntry) {
        // Status variable containing:
        // 0 when installed and up to date
        // 1 when update available
        // 2 when not installed
        this.checkForInstalledApp(appEntry);
        // Check for app images
        this.addEntryImages(appEntry);
        // Initialize notification entry values
        appEntry.put(ENTRY_INSTALL_NOTIFIED, "0");
        appEntry.put(ENTRY_UPDATE_NOTIFIED, "0");
        // Initialize error count
        appEntry.put(ENTRY_ERROR_COUNT, "0");
        // Insert the app
        this.insert(appEntry);
    }

    /**
     * Update application entry.
     *
     * @param  c Cursor instance which points to certain application
     * @param  appEntry Application content values
     */
    private void updateAppEntry(Cursor c, ContentValues appEntry) {
        // This method writes the row up to three times. compareVersions may write the new image
        // first, then the final updateEntry writes the merged values.
        String appId = appEntry.getAsString(ENTRY_ID);
        this.compareVersions(c, appEntry);
        // local_version here comes from the stored row, because initializeEntryValues never sets
        // it in appEntry.
        String versionLocal = c.getString(c.getColumnIndex(ENTRY_LOCAL_VERSION));
        String versionRelease = appEntry.getAsString(ENTRY_RELEASE_VERSION);
        int result = CatalogueTableController.compareAppVersion(versionRelease, versionLocal);
        
        int oldStatus = c.getInt(c.getColumnIndex(ENTRY_STATUS));
        // This provisional status uses the stored local version. checkForInstalledApp below
        // overwrites it from the packages actually installed, but oldStatus and newStatus keep the
        // provisional value for the error-count decision.
        int newStatus = APP_NOT_INSTALLED;
        if (!(versionLocal == null || versionLocal.length() == 0)) {
            if ( result > 0) {
                newStatus = APP_UPDATE;
            } else if (result <= 0) {
                newStatus = APP_INSTALLED;
            }
        }
        appEntry.put(ENTRY_STATUS, newStatus);
        
        this.checkForInstalledApp(appEntry);
        // The error count is reset when the status moves, or when an update is pending, so that
        // silent installs (error_count < limit) retry that app.
        if (oldStatus != newStatus || newStatus == APP_UPDATE){
            // if the status of the app changed, we need to reset error count
            appEntry.put(ENTRY_ERROR_COUNT, "0");            
        }

        // Update the application / catalogue status
        this.updateEntry(appId, appEntry);
    }

    /**
     * Images are downloaded again only when the server reports a version different from the stored
     * one, or when nothing is stored yet. A null version in the response leaves the current image
     * alone.
     */
    private void compareVersions(Cursor c, ContentValues appEntry) {
        String entryId = appEntry.getAsString(ENTRY_ID);

        String entryField = ENTRY_ICON_VERSION;
        String newIconVer = appEntry.getAsString(entryField);
        String iconVersion = c.getString(c.getColumnIndex(entryField));
        // if version is null or updated -> update the icon image
        if ((newIconVer != null) && ((iconVersion == null) || !(iconVersion.equals(newIconVer)))) {
            this.getIconImage(appEntry);
            this.updateEntry(entryId, appEntry);
        }

        entryField = ENTRY_SAMPLE_VERSION;
        String sampleVersion = appEntry.getAsString(entryField);
        String lastStoredSampleVer = c.getString(c.getColumnIndex(entryField));

        // if updated -> update sample image
        if ((sampleVersion != null) && ((lastStoredSampleVer == null)
                || !(lastStoredSampleVer.equals(sampleVersion)))) {
            this.getSampleImage(appEntry);
            this.updateEntry(entryId, appEntry);
        }
    }

    /**
     * Compare entries from catalogue response with local ones.
     *
     * @param  releaseVersion Version retrieved from the CatalogueResponse
     * @param  localVersion Version from database or installed package
     * @return 0 if the versions are equal, a negative value if the release version is lower
     *         than the local one, a positive value otherwise
     */
    public static int compareAppVersion(String releaseVersion, String localVersion) {

        // Verify that the input has either null value or some value..
        if (releaseVersion != null && releaseVersion.length() == 0) {
            releaseVersion = null;
        }
        if (localVersion != null && localVersion.length() == 0) {
            localVersion = null;
        }

        // Format both versions for valid comparison
        L.log("CatalogueTableController: Compare version: " + releaseVersion + " with version: " + localVersion);
        
        String formattedReleaseVersion = formatForComparison(releaseVersion);
        String formattedLocalVersion = formatForComparison(localVersion);

        // Compare received version number with application local version
        if ((formattedReleaseVersion == null) && (formattedLocalVersion == null)) {
            // Both versions are empty (app is not installed), consider as equal versions
            return 0;
        } else if (formattedReleaseVersion == null) {
            // Only "releaseVersion" is "null"
            return -1;
        } else if (formattedLocalVersion == null) {
            // Only "localVersion" is "null"
            return 1;
        }

        // This is a lexicographic compare of the padded forms, so the result is only a sign, not a
        // distance.
        return formattedReleaseVersion.compareTo(formattedLocalVersion);
    }

    public static String formatForComparison(String version) {
        // "%3s" pads each part on the left with spaces to a width of at least 3, so plain string
        // comparison orders parts of up to three digits numerically. For example, "1.10" gives "
        // 1. 10.  0" and "1.9" gives "  1.  9.  0", and the space sorts before '1', so 1.10 ranks
        // above 1.9. A part longer than three characters is not cut, so its ordering is textual
        // again.
        return formatVersion(version, "%3s.%3s.%3s");
    }

    public static String formatForPresentation(String version) {
        // Always returns three dot-separated parts. For example, "2" becomes "2.0.0" and "3.4b"
        // becomes "3.4.0". This is the form that checkForInstalledApp stores as local_version.
        return formatVersion(version, "%s.%s.%s");
    }

    /**
     * Shared by both formatters. Letters are stripped first, then the text is split on dots, and
     * any missing part defaults to "0". For example, "2.1b" becomes "2.1", which becomes major
     * "2", minor "1", build "0".
     */
    private static String formatVersion(String version, String formatter) {
        if (version == null) {
            return null;
        }
        
        version = removeInvalidVersionCharacters(version);
        String[] versions = version.split("\\.");
        String major = "0";
        String minor = "0";
        String build = "0";
        if (versions.length > 0) {
            major = versions[0];
        }
        if (versions.length > 1) {
            minor = versions[1];
        }
        if (versions.length > 2) {
            build = versions[2];
        }

        return String.format(formatter, major, minor, build);
    }

    private static String removeInvalidVersionCharacters(String versionName) {
        // Removes ASCII letters only. Other characters such as '-' or '_' stay in place and take
        // part in the comparison.
        return versionName.replaceAll("[a-zA-Z]", "");
    }

    /**
     * Check database for specific application and return cursor representation.
     *
     * @param  appEntry Application instance
     * @return Cursor instance representing the query
     */
    private Cursor checkDatabaseForApp(ContentValues appEntry) {
        // Collect the entry id from the content values
        String entryId = appEntry.getAsString(ENTRY_ID);
        // Query database for specific application
        Cursor c = this.getEntryCursor(entryId);
        // Set cursor to correct position
        c.moveToFirst();

        // Return Cursor instance
        return c;
    }

    /**
     * Check if the application is currently installed.
     *
     * @param contentValues Application entry values
     */
    private void checkForInstalledApp(ContentValues contentValues) {
        // Initialize managers
        PackageManager pckManager = mContext.getPackageManager();
        List<PackageInfo> packagesInstalled = pckManager.getInstalledPackages(0);

        PackageInfo pckInfo;

        boolean found = false;
        // Compare with the package name from the catalogue RESPONSE
        String appReceivedName = contentValues.getAsString(ENTRY_PACKAGE_NAME);

        // By default set that the application is not installed;
        int status = APP_NOT_INSTALLED;

        // Cycle through packages
        for (int j = 0; j < packagesInstalled.size(); j++) {
            // Extract Package Info
            pckInfo = packagesInstalled.get(j);

            // Make sure that there are no null pointers..
            if ((pckInfo.versionName == null) || (appReceivedName == null)) {
                continue;
            }

            // Check the package from response catalogue and
            // the one from application side
            if (appReceivedName.equals(pckInfo.packageName)) {
                // Application is found, therefore assign the FLAG to TRUE
                found = true;
                // Remove any letters from the version name
                String packageVersionName = formatForPresentation(pckInfo.versionName);
                // Put the local version name into the database
                contentValues.put(ENTRY_LOCAL_VERSION, packageVersionName);
                // Set the application local date
                this.setLocalDate(contentValues);

                // Compare the 2 versions
                int result = compareAppVersion(contentValues.getAsString(ENTRY_RELEASE_VERSION),
                                               packageVersionName);

                // Only a strictly newer release counts as an update. An equal local version, or a
                // newer one, counts as installed.
                if (result > 0) {
                    // When the release version is bigger than the local one
                    // the status indicates update
                    L.log("CatalogueTableController: Application (" + appReceivedName + ") is an update.");
                    status = APP_UPDATE;
                } else {
                    // Two possible scenarios, versions are
                    // i.) Equals - Application is installed
                    // ii.) Release is lower than local - Application is up to date
                    L.log("CatalogueTableController: Application (" + appReceivedName + ") is installed.");
                    status = APP_INSTALLED;
                }

                break;
            }
        }

        // Check if the application is not installed
        if (found == false) {
            // Application is not currently installed
            L.log("CatalogueTableController: Application (" + appReceivedName + ") is not installed.");
            status = APP_NOT_INSTALLED;
        }

        contentValues.put(ENTRY_STATUS, status);
    }

    /**
     * Download and add icon and sample images of the application.
     */
    public void addEntryImages(ContentValues contentValues) {
        // Obtain ICON and SAMPLE IMAGES
        this.getIconImage(contentValues);
        this.getSampleImage(contentValues);
    }

    /**
     * Download and add application ICON image.
     */
    private void getIconImage(ContentValues contentValues) {
        // Obtain communications controller
        CommunicationController communicationsController = ((HugoApplication) mContext).getCommController();
        // Check that the communication controller is not still NULL
        if (communicationsController == null) {
            L.log("CatalogueTableController: Communications controller is null.");
            return;
        }

        // Obtain the URL address of the icon
        String entryUrl = (String) contentValues.get(ENTRY_ICON_URL);
        if ((entryUrl == null) || (entryUrl.trim().length() == 0)) {
            return;
        }

        // Obtain the ICON
        ByteCapsule byteCapsule;
        // Any exception from the request leaves the icon unchanged, so the previous blob stays
        // when updating.
        try {
            byteCapsule = (ByteCapsule) communicationsController.issueImageRequest(entryUrl);
        } catch (Exception ex) {
            // Log that there was a problem retrieving the images
            L.log("It was not possible to retrieve the Icon: Connection Problem");
            return;
        }

        // Proceed the response object
        if (byteCapsule == null) {
            L.log("ERROR retrieving image!");
        } else {
            byte[] buffer = byteCapsule.getByteArray();
            // Insert the data into current entry
            contentValues.put(ENTRY_ICON_IMAGE, buffer);
        }
    }

    /**
     * Download and add application SAMPLE image.
     */
    private void getSampleImage(ContentValues contentValues) {
        // Obtain communications controller
        CommunicationController communicationsController = ((HugoApplication) mContext).getCommController();
        // Check that the communication controller is not still NULL
        if (communicationsController == null) {
            L.log("CatalogueTableController: Communications controller is null.");
            return;
        }

        // Obtain the URL link of the sample image
        String entryUrl = (String) contentValues.get(ENTRY_SAMPLE_URL);
        if ((entryUrl == null) || (entryUrl.trim().length() == 0)) {
            return;
        }
        // Obtain the SAMPLE image
        ByteCapsule byteCapsule;
        try {
            byteCapsule = (ByteCapsule) communicationsController.issueImageRequest(entryUrl);
        } catch (Exception ex) {
            // Log that there was a problem retrieving the images
            L.log("It was not possible to retrieve the Sample Image: Connection Problem");
            return;
        }

        // Proceed the response object
        if (byteCapsule == null) {
            L.log("ERROR retrieving image!");
        } else {
            byte[] buffer = byteCapsule.getByteArray();
            // Insert the data into current entry
            contentValues.put(ENTRY_SAMPLE_IMAGE, buffer);
        }
    }

    /**
     * Set the current date for the 'local_date' attribute.
     */
    private void setLocalDate(ContentValues contentValues) {
        // Get calendar instance
        Calendar calendar = Calendar.getInstance();
        // Clear the information from the hour to the millisecond
        calendar.clear(Calendar.HOUR);
        calendar.clear(Calendar.HOUR_OF_DAY);
        calendar.clear(Calendar.MINUTE);
        calendar.clear(Calendar.SECOND);
        calendar.clear(Calendar.MILLISECOND);
        // Update the entry content object
        contentValues.put(ENTRY_LOCAL_DATE, calendar.getTimeInMillis());
    }

    public void insert(ContentValues values) {
        mDatabase.insert(DATABASE_TABLE, null, values);
    }

    /**
     * Convert 'release_date' (string) value to milliseconds date (long value).
     *
     * @param values Content values object, must include 'release_date' data
     */
    private void convertReleaseDate(ContentValues values) {
        // Only an exact 8-character value is parsed, at positions 0-3 for year, 4-5 for month and
        // 6-7 for day. Any other length leaves the original string in place. Non-numeric digits
        // fall back to the current time below.
        String dateString = (String) values.get(ENTRY_RELEASE_DATE);
        if ((dateString == null) || (dateString.length() != DATE_FORMAT.length())) {
            return;
        }

        try {
            // Year extraction
            int year = Integer.parseInt(dateString.substring(0, DATE_YEAR_LENGTH));
            int month = Integer.parseInt(dateString.substring(DATE_YEAR_LENGTH,
                                                              (DATE_YEAR_LENGTH + DATE_MONTH_LENGTH)));
            int day = Integer.parseInt(dateString.substring((DATE_YEAR_LENGTH + DATE_MONTH_LENGTH),
                                                            DATE_FORMAT.length()));

            // Initialize the calendar instance
            Calendar calendar = Calendar.getInstance();
            calendar.clear(Calendar.HOUR);
            calendar.clear(Calendar.HOUR_OF_DAY);
            calendar.clear(Calendar.MINUTE);
            calendar.clear(Calendar.SECOND);
            calendar.clear(Calendar.MILLISECOND);
            calendar.set(Calendar.YEAR, year);
            // Calendar months are zero-based, so month 1 in the string maps to 0 here.
            calendar.set(Calendar.MONTH, month - 1);
            calendar.set(Calendar.DAY_OF_MONTH, day);
            // Set the database value to be the timestamp of the string representation
            values.put(ENTRY_RELEASE_DATE, calendar.getTimeInMillis());
        } catch (NumberFormatException ex) {
            L.log("Failed to convert 'release_date'. The value is not according to specification.");
            values.put(ENTRY_RELEASE_DATE, System.currentTimeMillis());
        }
    }

    /**
     * Update database entry.
     *
     * @param valuesKey Entry id of the application
     * @param values Values to update
     */
    public void updateEntry(String valuesKey, ContentValues values) {
        // A null or empty ContentValues is skipped, because update would have no columns to set.
        if ((values == null) || (values.size() == 0)) {
            L.log("CatalogueTableController: Update with empty values for entryId => " + valuesKey);
            return;
        }

        L.log("CatalogueTableController: Update(#" + valuesKey + "): values => {" + values.toString() + "}");

        // Matching uses LIKE, so '%' or '_' in an entryId act as wildcards, and the match ignores
        // ASCII case. removeEntry and getEntry match with "=" instead.
        mDatabase.update(DATABASE_TABLE, values, CatalogueTableController.ENTRY_ID + " LIKE ?",
                         new String[]{String.valueOf(valuesKey)});
    }

    /**
     * Remove entry.
     *
     * @param valuesKey Entry id of the application to remove
     */
    public boolean removeEntry(String valuesKey) {
        return (mDatabase.delete(DATABASE_TABLE, CatalogueTableController.ENTRY_ID + "=?",
                                 new String[]{String.valueOf(valuesKey)})) > 0;
    }

    /**
     * @param  vkey Entry id of the application
     * @param  key Column index to read
     * @return Value of the column
     */
    public String getEntry(String vkey, int key) {
        Cursor cursor = mDatabase.query(DATABASE_TABLE, ENTRIES, ENTRY_ID + "=?", new String[]{String.valueOf(vkey)},
                                        null, null, null);

        cursor.moveToFirst();

        String aux = cursor.getString(key);

        cursor.close();

        return aux;
    }

    /**
     * Get entry cursor.
     *
     * @param  vkey Entry id of the application
     * @return <code>cursor</code>. Database cursor for the entry,
     *         or <code>null</code> if the query failed
     */
    public Cursor getEntryCursor(String vkey) {
        // Returns null if the query throws. insertCatalogue calls getCount on the result directly.
        Cursor cursor = null;
        try {
            cursor = mDatabase.query(DATABASE_TABLE, ENTRIES, ENTRY_ID + "=?", new String[]{String.valueOf(vkey)},
                                     null, null, null);
        } catch (Exception ex) {
            L.log("Failed to get cursor for "+ENTRY_ID+": " + vkey);
        }

        return cursor;
    }

    /**
     * @param  field field to get
     * @param  key key to match
     * @return cursor
     */
    public Cursor getEntryFromAttribute(String field, String key) {
        Cursor cursor = mDatabase.query(DATABASE_TABLE, ENTRIES, field + " LIKE ?", new String[]{String.valueOf(key)},
                                        null,
                                        null,
                                        null);

        return cursor;
    }

    /**
     * Return the number of updates available from the database.
     *
     * @return number of updatable applications (SERVICES)
     */
    public int numberOfUpdates() {

        Cursor cursor = mDatabase.query(DATABASE_TABLE, new String[]{ENTRY_STATUS}, WHERE_UPDATE, null, null,
                                        null, null);

        // Obtained the number of updates available
        int numberOfApplications = cursor.getCount();

        // Finalize the cursor instance
        cursor.close();

        L.log("CatalogueTableController: There are " + numberOfApplications + " applications to update.");

        return numberOfApplications;
    }

    /**
     * Return the number of new services.
     *
     * @return <code>int</code> Number of available new services.
     */
    public int numberOfNewServices() {
        // Obtain the number of new days
        int days = SettingsManager.getAppDaysAsNew((Application) mContext);
        // This textual replace is the only way the day count reaches the query. Every '?' in
        // NUMBER_OF_NEW_QUERY is replaced, so the condition must keep exactly one.
        String selection = NUMBER_OF_NEW_QUERY.replace("?", String.valueOf(days));
        Cursor cursor = mDatabase.query(DATABASE_TABLE, new String[]{ENTRY_STATUS, ENTRY_RELEASE_DATE},
                                        selection, null, null, null, null);

        // Obtained the number of new services
        int numberOfApplications = cursor.getCount();

        // Finalize the cursor instance
        cursor.close();

        L.log("CatalogueTableController: There are " + numberOfApplications
              + " new and not installed applications.");

        return numberOfApplications;
    }

    /**
     * Number available service are the applications which
     * are not installed.
     *
     * @return <code>int</code> Number of available services (to install).
     */
    public int numberOfNotInstalledServices() {

        Cursor cursor = mDatabase.query(DATABASE_TABLE, new String[]{ENTRY_STATUS}, WHERE_NOT_INSTALLED,
                                        null, null, null, null);

        // Obtained the number of not installed applications
        int numberOfApplications = cursor.getCount();

        // Finalize the cursor instance
        cursor.close();

        L.log("CatalogueTableController: There are " + numberOfApplications
              + " applications that are not installed.");

        return numberOfApplications;
    }

    /**
     * Return number of all available services. (only non-package and non-core
     * applications
     *
     * @return <code>int</code> Number of <b>all available services</b>.
     */
    public int numberOfServices() {
        String condition = ENTRY_INSTALL_TYPE + " NOT LIKE '" + APP_TYPE_CORE + "' AND "
                + ENTRY_INSTALL_TYPE + " NOT LIKE '" + APP_TYPE_PACKAGE + "'";
        Cursor cursor = mDatabase.query(DATABASE_TABLE, new String[]{_ID, ENTRY_TYPE}, condition, null, null,
                                        null, null);

        int numberOfApplications = cursor.getCount();

        // Finalize the cursor instance
        cursor.close();

        return numberOfApplications;
    }

    /**
     * Obtain cursor containing all non-core services: not installed, updatable and installed.
     *
     * @return <code>cursor</code> object containing all services
     */
    public Cursor getAllServicesCursor() {
        return mDatabase.rawQuery(ALL_SERVICES_QUERY, null);
    }

    /**
     * Get the same result as getAllServicesCursor(), with the marketplace URL column added.
     */
    public Cursor getAllVanillaServicesCursor() {
        
      return mDatabase.rawQuery(ALL_VANILLA_SERVICES_QUERY, null);
    }
    
    /**
     * Rows still pending a notification: not installed, or with an update available, with either
     * flag not '1', and excluding core apps.
     */
    public Cursor getNotNotified() {
        Cursor cursor = mDatabase.query(DATABASE_TABLE, new String[]{ENTRY_ID, ENTRY_STATUS, ENTRY_RELEASE_DATE,
                                                                     ENTRY_INSTALL_NOTIFIED, ENTRY_UPDATE_NOTIFIED}, WHERE_NOT_NOTIFIED, null,
                                        null, null, null);

        return cursor;
    }

    public Cursor getSilentInstall(boolean allApps) {
        String where;
        if (allApps) {
            // query to get all applications non-core, for installation and updates
            where = WHERE_SILENT_INSTALL_ALL;
        } else {
            // query to get non-core apps, only for updates
            where = WHERE_SILENT_UPDATES;
        }

        // Highest install_priority comes first, using text ordering as the column is TEXT.
        Cursor cursor = mDatabase.query(DATABASE_TABLE,
                                        new String[]{ENTRY_ID, ENTRY_PACKAGE_NAME, ENTRY_INSTALL_PRIORITY, ENTRY_RELEASE_DATE, ENTRY_STATUS},
                                        where, null, null, null, ENTRY_INSTALL_PRIORITY + " DESC");
        return cursor;
    }

    public Cursor getCoreApplications() {

        Cursor cursor = mDatabase.query(DATABASE_TABLE, new String[]{ENTRY_ID}, WHERE_CORE_APPLICATIONS,
                                        null, null, null, null);

        return cursor;
    }

    public Cursor getDlexApplications() {
        Cursor cursor = mDatabase.query(DATABASE_TABLE,
                                        new String[]{ENTRY_ID, ENTRY_DISPLAY_NAME, ENTRY_DESC, ENTRY_FILE_SIZE},
                                        WHERE_DLEX_APPLICATIONS, null, null, null, null);

        return cursor;
    }

    /**
     * Get specific service by its unique key from service table.
     *
     * @param  key unique key of service
     * @return cursor, or <code>null</code> if no row matches
     */
    public Cursor getApplicationDetails(int key) {
        // The returned cursor is already on its first row. The caller owns it and must close it.
        Cursor cursor = mDatabase.query(DATABASE_TABLE, ENTRIES, _ID + "=" + key, null, null, null, null);
        // Return null when no row matches
        if (!cursor.moveToFirst()) {
            cursor = null;
        }

        return cursor;
    }

    /**
     * Obtain details of certain application by its entry id.
     *
     * @param  entryId Application entry id
     * @return Cursor containing query details
     */
    public Cursor getApplicationDetailsByEntryId(int entryId) {
        // entryId is concatenated as a number, so it compares numerically against the TEXT column
        // under SQLite affinity rules. A missing row gives null.
        Cursor cursor = mDatabase.query(DATABASE_TABLE, ENTRIES, CatalogueTableController.ENTRY_ID + "="
                + entryId, null, null, null, null);

        if (!cursor.moveToFirst()) {
            cursor = null;
        }

        return cursor;
    }

    /**
     * Get the ID for the specified update status.
     *
     * @param  status
     * @return database keys, or <code>null</code> if none
     */
    public int[] getIdsForStatus(int status) {
        // Any status other than APP_UPDATE selects the not-installed rows. An empty result gives
        // null, not an empty array.
        int ids[] = null;
        String where = WHERE_NOT_INSTALLED;
        if (status == APP_UPDATE) {
            where = WHERE_UPDATE;
        }
        Cursor cursor = mDatabase.query(DATABASE_TABLE, new String[]{_ID}, where, null, null, null, null);
        int items = cursor.getCount();
        if (items == 0) {
            cursor.close();
            return ids;
        }
        ids = new int[items];
        for (int i = 0; i < items; i++) {
            cursor.moveToPosition(i);
            ids[i] = cursor.getInt(0);
        }
        cursor.close();
        return ids;
    }

    /**
     * Collect all DLEX specified applications.
     *
     * @return Database ids
     */
    public int[] getDlexApplicationIds() {
        // Initialize the array result
        int[] ids = null;
        // Query the database
        Cursor cursor = mDatabase.query(DATABASE_TABLE, new String[]{_ID}, WHERE_DLEX_APPLICATIONS, null,
                                        null, null, null);
        // Returns null when nothing matches the DLEX condition.
        int items = cursor.getCount();
        if (items == 0) {
            cursor.close();
            return ids;
        }

        // Initialize the cursor array size
        ids = new int[items];
        // Fill the array with the application IDs
        for (int i = 0; i < items; i++) {
            cursor.moveToPosition(i);
            ids[i] = cursor.getInt(0);
        }
        cursor.close();
        return ids;
    }

    /**
     * Get name of the package
     *
     * @param  id
     * @return String
     */
    public String getPackageName(int id) {
        Cursor cursor = mDatabase.query(DATABASE_TABLE, new String[]{ENTRY_PACKAGE_NAME}, CatalogueTableController._ID
                + "=" + id, null, null, null, null);
        if (cursor.moveToFirst()) {
            String extra = cursor.getString(0);
            cursor.close();
            return extra;
        }
        cursor.close();
        return null;
    }

    /**
     * Collect application names.
     *
     * @param  entryIds Entries to collect display names for
     * @return String[] array containing the application names
     */
    public String[] collectDisplayNames(ArrayList<String> entryIds) {
        // Returns null when no row matches. Names come back in database order, not in the order of
        // entryIds.
        String[] result = null;
        
        StringBuilder builder = new StringBuilder();
        String[] selectionArgs = new String[entryIds.size()];
        for (int i = 0; i < entryIds.size(); i++) {
            builder.append(ENTRY_ID).append("=?");
            selectionArgs[i] = String.valueOf(entryIds.get(i));
            if (i < entryIds.size() - 1) {
                builder.append(" OR ");
            }
        }

        // Query database
        Cursor cursor = mDatabase.query(DATABASE_TABLE, new String[]{ENTRY_DISPLAY_NAME}, builder.toString(), selectionArgs, null, null, null);
        // Proceed the results
        if (cursor.moveToFirst()) {
            // Initialize the result
            result = new String[cursor.getCount()];
            // Proceed the result set
            do {
                // Insert result entry
                result[cursor.getPosition()] = cursor.getString(0);
            } while(cursor.moveToNext());
            cursor.close();
        } else {
            cursor.close();
        }

        // Return result set
        return result;
    }

    /**
     * Collect database entry ids.
     *
     * @return Cursor instance containing query details
     */
    public Cursor collectEntryIds() {
        // Query the database
        Cursor c = mDatabase.query(DATABASE_TABLE, new String[]{ENTRY_ID}, null, null, null, null, null);

        // Return the cursor instance
        return c;
    }

    /**
     * Order given entries by install priority.
     * @param ids Database ids
     * @return List of ordered ids
     */
    public int[] orderByInstallPriority(int[] ids) {

        // install_priority is TEXT, so DESC sorts it as text. For example, "9" sorts before "10".
        // Ids with no row are dropped, and an empty match returns null.
        int result [] = null;
        
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < ids.length; i++) {
            builder.append(_ID).append("=").append(ids[i]);
            if (i < ids.length - 1) {
                builder.append(" OR ");
            }
        }

        Cursor cursor = mDatabase.query(DATABASE_TABLE,
                                        new String[]{_ID, ENTRY_INSTALL_PRIORITY},
                                        builder.toString(), null, null, null,
                                        ENTRY_INSTALL_PRIORITY + " DESC");
        if(cursor!=null){
            if(cursor.getCount()==0){
                cursor.close();
            } else {
                result = new int[cursor.getCount()];
                cursor.moveToFirst();
                do {
                    result[cursor.getPosition()] = cursor.getInt(0);
                } while(cursor.moveToNext());
                cursor.close();
            }
        }
        
        return result;
    }

    /**
     * Determine if there is an update available for specified package name
     * returns cursor containing situation, otherwise empty cursor
     *
     * @param  packageName
     * @return
     */
    public Cursor isUpdateAvailable(String packageName) {
        // The package name is matched with LIKE, so '_' in a package name matches any single
        // character.
        Cursor cursor = mDatabase.query(DATABASE_TABLE, new String[]{ENTRY_ID, ENTRY_PACKAGE_NAME, ENTRY_STATUS},
                                        ENTRY_PACKAGE_NAME + " LIKE ? AND "
                                        + ENTRY_STATUS + "=" + APP_UPDATE, new String[]{String.valueOf(packageName)},
                                        null, null, null);

        return cursor;
    }

    /**
     * Return application details by the application package name.
     *
     * @param  packageName Application package name
     * @return Cursor containing query details
     */
    public Cursor getApplicationByPackageName(String packageName) {
        return mDatabase.query(DATABASE_TABLE,
                               new String[]{ENTRY_ID, ENTRY_PACKAGE_NAME, ENTRY_STATUS},
                               ENTRY_PACKAGE_NAME + " LIKE ?", new String[]{String.valueOf(packageName)},
                               null, null, null);
    }

}
