/*
 * Manages one shared SQLite database as a lazily created singleton. It builds the nine table
 * controllers, hands schema creation and migration to them, and gives them a writable handle.
 * SQLiteOpenHelper runs onCreate or onUpgrade inside getWritableDatabase, so open() triggers any
 * schema work before it passes the handle to each controller through setDatabase. open() must
 * succeed before initializeData() or any controller query, because the controllers only get their
 * handle there. Seeding relies on state left by onCreate: IdmInfoTableController inserts its
 * default row only after its own onCreate ran in the same process. printCursor is a static helper
 * that dumps any cursor to the log.
 */
package com.ixvoza.vodafone360updates.sew.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import com.ixvoza.vodafone360updates.sew.database.tables.CopyTextsListTableController;
import com.ixvoza.vodafone360updates.sew.database.tables.CopyTextsTableController;
import com.ixvoza.vodafone360updates.sew.database.tables.ServiceContentsTableController;
import com.ixvoza.vodafone360updates.sew.database.tables.ServiceTableController;
import com.ixvoza.vodafone360updates.sew.database.tables.StartAppListController;
import com.ixvoza.vodafone360updates.utils.FileUtils;
import com.ixvoza.vodafone360updates.utils.logging.Logger;

import java.io.File;

/**
 * Contains Setup Wizard database.
 */
public class BaseDatabase extends SQLiteOpenHelper {
    /**
     * Created on the first getInstance call and reused for the life of the process, so every
     * caller shares the same controllers and database handle.
     */
    private static BaseDatabase instance;

    /**
     * Guards controller construction and every batch of calls this class makes into the
     * controllers, so creation, upgrade, open and seeding do not interleave inside this class.
     */
    private static final Object LOCK = new Object();

    /**
     * Run on every open() because SQLite foreign key enforcement is set per connection and is off
     * by default. Without it, deleting a swPendingReports row would not cascade to its
     * swPendingReportsExtraAttrs rows.
     */
    private static String FOREIGN_KEYS_PRAGMA = "PRAGMA foreign_keys=ON;";

    private static final String DATABASE_NAME = "hugoDatabase.db";
    /**
     * Raising this value makes SQLiteOpenHelper call onUpgrade with the version stored in the
     * existing file as oldVersion.
     */
    private static final int DATABASE_VERSION = 45;

    private SQLiteDatabase database;

    private Context context;

    private DefaultColumns columns;

    private SettingsTableController setupTable;
    private ServiceTableController serviceListTable;
    private CopyTextsListTableController welcomeImagesTable;
    private CopyTextsTableController accessPointTable;
    private PendingReportsTableController pendingReportsTable;
    private ExtraAttrsTableController extraAttrsTable;
    private IdmInfoTableController idmInfoTable;
    private StartAppListController iconTable;
    private ServiceContentsTableController personaTable;

    /**
     * @param context Application context.
     * @return Instance of BaseDatabase.
     */
    public static BaseDatabase getInstance(Context context) {
        if (instance == null) {
            // The application context is kept rather than the caller's context, because the
            // singleton outlives any single component.
            instance = new BaseDatabase(context.getApplicationContext());
        }
        return instance;
    }

    private BaseDatabase(Context context) {
        // The null cursor factory means default cursors. Nothing touches the file here; it is
        // opened or created on the first getWritableDatabase call.
        super(context, DATABASE_NAME, null, DATABASE_VERSION);

        this.context = context;

        synchronized (LOCK) {
            columns = new DefaultColumns();
            setupTable = new SettingsTableController(context);
            serviceListTable = new ServiceTableController(context);
            welcomeImagesTable = new CopyTextsListTableController(context);
            accessPointTable = new CopyTextsTableController(context);
            pendingReportsTable = new PendingReportsTableController(context);
            extraAttrsTable = new ExtraAttrsTableController(context);
            idmInfoTable = new IdmInfoTableController(context);
            iconTable = new StartAppListController(context);
            personaTable = new ServiceContentsTableController(context);
        }
    }

    @Override
    public void onCreate(SQLiteDatabase database) {
        Logger.log("BaseDatabase: Creating database tables.");
        synchronized (LOCK) {
            // Runs only when the database file does not exist yet. IdmInfoTableController.onCreate
            // also sets its tableCreated flag, which makes the later initializeData insert its
            // default row.
            setupTable.createTable(database);
            serviceListTable.onCreate(database);
            welcomeImagesTable.createTable(database);
            accessPointTable.createTable(database);
            pendingReportsTable.createTable(database);
            extraAttrsTable.createTable(database);
            idmInfoTable.onCreate(database);
            iconTable.onCreate(database);
            personaTable.onCreate(database);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
        Logger.log("BaseDatabase: Upgrading database from version " + oldVersion
                + " to version " + newVersion);

        synchronized (LOCK) {

            // The version checks are cumulative, not exclusive. For example, oldVersion 37 runs
            // the <38, <39, <40, <44 and <45 blocks in that order, while oldVersion 44 runs only
            // the <45 block.
            if (oldVersion < 38) {
                Logger.log("BaseDatabase: Dropping table serviceList");
                database.execSQL("DROP TABLE IF EXISTS serviceList");
                Logger.log("BaseDatabase: Dropping table welcomeImages");
                database.execSQL("DROP TABLE IF EXISTS welcomeImages");

                /* This will cause app to automatically update the SW service list and all
                 * other tables which get data from SW servers.
                 */
                Logger.log("BaseDatabase: Updating Setup Wizard status to 0 (none), " +
                        "copy_texts_download_finished and service_content_download_finished" +
                        " to false because this is an old client and we need to make sure the" +
                        " SW data is fresh.");
                database.execSQL("UPDATE settings set value = 'false' where key = 'flag_set_download_finished'");
                // Only a status of 1 is reset to 0. Any other stored status is left unchanged.
                database.execSQL("UPDATE settings set value = 0 where key = 'setupwizardstatus' AND value = 1");
                database.execSQL("UPDATE settings set value = 'false' where key = 'copy_texts_download_finished'");
                database.execSQL("UPDATE settings set value = 'false' where key = 'service_content_download_finished'");
            }

            if (oldVersion < 39) {
                Logger.log("BaseDatabase: Dropping table access_points");
                database.execSQL("DROP TABLE IF EXISTS access_points");
                Logger.log("BaseDatabase: Dropping table icons");
                database.execSQL("DROP TABLE IF EXISTS icons");
            }

            if (oldVersion < 40) {
                Logger.log("BaseDatabase: Dropping table personas");
                database.execSQL("DROP TABLE IF EXISTS personas");
            }

            if (oldVersion < 44) {
                Logger.log("BaseDatabase: Dropping old Updates tables.");
                dropTables(database, "contents", "dashboard", "appssamples", "catalogue",
                        "history", "commands", "campaigns", "campaingimages",
                        "campaignsactions", "eventsdelayed");
                // The directory is built from the app's private files dir. f.delete() runs only
                // when FileUtils.deleteRecursively reports success, and a false result is silently
                // ignored.
                File f = new File(context.getFilesDir() + "/contents");
                if (FileUtils.deleteRecursively(f)) {
                    f.delete();
                    Logger.log("BaseDatabase: Deleted old images.");
                }
            }

            if (oldVersion < 45) {
                Logger.log("BaseDatabase: Dropping old Updates table: languages");
                dropTables(database, "languages");
            }

            // The per-controller migrations run after the drops above and receive the same version
            // pair. For example, PendingReportsTableController and ExtraAttrsTableController
            // create their tables only when oldVersion < 12.
            setupTable.onUpgrade(database, oldVersion, newVersion);
            serviceListTable.onUpgrade(database, oldVersion, newVersion);
            welcomeImagesTable.onUpgrade(database, oldVersion, newVersion);
            accessPointTable.onUpgrade(database, oldVersion, newVersion);
            pendingReportsTable.upgrade(database, oldVersion, newVersion);
            extraAttrsTable.upgrade(database, oldVersion, newVersion);
            idmInfoTable.onUpgrade(database, oldVersion, newVersion);
            iconTable.onUpgrade(database, oldVersion, newVersion);
            personaTable.onUpgrade(database, oldVersion, newVersion);
        }
    }

    /**
     * Table names are concatenated straight into the SQL, so callers pass only literal names.
     * Names that do not exist are skipped by IF EXISTS.
     */
    private void dropTables(SQLiteDatabase database, String... tableNames) {
        for (String tableName : tableNames) {
            database.execSQL("DROP TABLE IF EXISTS " + tableName);
        }
    }

    /**
     * Opens database for writing.
     * @return False if database could not be opened.
     */
    public boolean open() {
        Logger.log("BaseDatabase: Opening database.");
        try {
            // This call may run onCreate or onUpgrade before returning, and it throws
            // SQLiteException when the file cannot be opened for writing. That case is caught
            // below and reported as false, with no handle given to the controllers.
            database = getWritableDatabase();
            synchronized (LOCK) {
                database.execSQL(FOREIGN_KEYS_PRAGMA);
                setupTable.setDatabase(database);
                serviceListTable.setDatabase(database);
                welcomeImagesTable.setDatabase(database);
                accessPointTable.setDatabase(database);
                pendingReportsTable.setDatabase(database);
                extraAttrsTable.setDatabase(database);
                idmInfoTable.setDatabase(database);
                iconTable.setDatabase(database);
                personaTable.setDatabase(database);
            }

            return true;
        } catch (SQLiteException e) {
            Logger.log("BaseDatabase: Unable to open database for writing.");
            Logger.log(e);
        }
        return false;
    }

    /**
     * Initializes setup wizard data with defaults
     * @return False if data could not be initialized
     */
    public boolean initializeData() {
        Logger.log("BaseDatabase: Initializing table's data.");
        try {
            synchronized (LOCK) {
                // The steps are not wrapped in a transaction. If one throws SQLiteException, the
                // earlier steps stay applied and the method returns false. Exceptions of other
                // types propagate to the caller.
                serviceListTable.initDatabase();
                welcomeImagesTable.clear();
                accessPointTable.clear();
                pendingReportsTable.initializeData();
                extraAttrsTable.initializeData();
                idmInfoTable.initDatabase();
                iconTable.initDatabase();
                personaTable.initDatabase();
                setupTable.initDefaults();
            }
            return true;
        } catch (SQLiteException e) {
            Logger.log("BaseDatabase: Failed to initialize data.");
            Logger.log(e);
        }
        return false;
    }

    /**
     * @return {@link SettingsTableController}
     */
    public SettingsTableController getSetupTable() {
        return setupTable;
    }

    /**
     * @return {@link ServiceTableController}
     */
    public ServiceTableController getServiceListTable() {
        return serviceListTable;
    }

    /**
     * @return {@link CopyTextsListTableController}
     */
    public CopyTextsListTableController getWelcomeImagesTable() {
        return welcomeImagesTable;
    }

    /**
     * @return {@link CopyTextsTableController}
     */
    public CopyTextsTableController getAccessPointTable() {
        return accessPointTable;
    }

    /**
     * Returns the same controller for the helper's lifetime. It can issue queries only after
     * open() has succeeded.
     */
    public PendingReportsTableController getPendingReportsTable() {
        return pendingReportsTable;
    }

    public ExtraAttrsTableController getExtraAttrsTable() {
        return extraAttrsTable;
    }

    /**
     * @return {@link IdmInfoTableController}
     */
    public IdmInfoTableController getIdmInfoTable() {
        return idmInfoTable;
    }

    /**
     * @return {@link StartAppListController}
     */
    public StartAppListController getIconTable() {
        return iconTable;
    }

    /**
     * @return {@link ServiceContentsTableController}
     */
    public ServiceContentsTableController getPersonaTable() {
        return personaTable;
    }

    /**
     * Prints database to log with specified format.
     * <p>Log format:
     * <p>{column name} => {value}
     * <p>On list's position start log contains position number.
     * <p>Between different positions is drawn horizontal line.
     * <p>NOTE: This method will close Cursor.
     * @param cursor Print's Cursor.
     */
    public static void printCursor(Cursor cursor) {
        // An empty cursor is closed without logging anything. The same happens below when file
        // logging is disabled, so the caller must never reuse the cursor after this call.
        if (cursor.getCount() == 0) {
            if (!cursor.isClosed()) {
                cursor.close();
            }
            return;
        }
        
        if (!Logger.isFileLogEnabled()) {
            if (!cursor.isClosed()) {
                cursor.close();
            }
            return;
        }

        Logger.log("#################################################");
        Logger.log("####        BASE DATABASE PRINT UTILITY      ####");
        Logger.log("####                 STARTING                ####");
        Logger.log("#################################################");

        try {
            // moveToNext starts from the cursor's current position. A cursor that a caller has
            // already advanced is dumped only from its next row onward.
            while (cursor.moveToNext()) {
                int columnCount = cursor.getColumnCount();
                Logger.log("#### Listing at position => " + cursor.getPosition());

                for (int i = 0; i < columnCount; i++) {
                    String columnName = cursor.getColumnName(i);
                    String value = "";

                    try {
                        // getString fails on column types it cannot convert, such as BLOBs.
                        // Catching that here logs the column as an empty string and keeps the dump
                        // going for the remaining columns.
                        value = cursor.getString(i);
                    } catch (Exception e) {
                        value = "";
                    }

                    Logger.log("\t" + columnName + " => " + value);
                }
                Logger.log("-------------------------------------------------");
            }
        } catch (Exception e) {
            // A failure while moving through rows ends the dump early. The cursor is still closed
            // below because this catch swallows the exception.
            Logger.log("ERROR UPDATES (probably not enough memory)");
            Logger.log(e);
        }

        // Closed after the loop on both the normal and the caught-error paths, as the method's
        // contract says.
        cursor.close();

        Logger.log("#################################################");
        Logger.log("####        BASE DATABASE PRINT UTILITY      ####");
        Logger.log("####                 FINISHING               ####");
        Logger.log("#################################################");
    }
}
