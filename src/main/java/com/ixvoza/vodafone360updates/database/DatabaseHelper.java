/*
 * Opens the app's single SQLite database and gives it to a fixed, ordered set of per-table
 * controllers. getInstance returns one process-wide helper, whose constructor registers each
 * controller under a string key. SQLiteOpenHelper then calls onConfigure, and onCreate or
 * onUpgrade, which walk the controllers in registration order so each creates or migrates its own
 * table. open() fetches the writable database, which runs those callbacks first, and only
 * afterwards hands the handle to every controller, so callers need a successful open() before
 * using controllers for queries. Typed getters look controllers up by key, and static helpers
 * build trigger names and SQL for migrations.
 */
package com.ixvoza.vodafone360updates.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import com.ixvoza.vodafone360updates.communication.entities.KeyValueEntity;
import com.ixvoza.vodafone360updates.database.tables.CatalogItemItemImageTableController;
import com.ixvoza.vodafone360updates.database.tables.CatalogItemItemTableController;
import com.ixvoza.vodafone360updates.database.tables.CatalogItemLinksTableController;
import com.ixvoza.vodafone360updates.database.tables.CatalogItemTableController;
import com.ixvoza.vodafone360updates.database.tables.CategoryGroupTableController;
import com.ixvoza.vodafone360updates.database.tables.CategoryLinksTableController;
import com.ixvoza.vodafone360updates.database.tables.CategorySortingTableController;
import com.ixvoza.vodafone360updates.database.tables.CategoryTableController;
import com.ixvoza.vodafone360updates.database.tables.ClientSettingsTableController;
import com.ixvoza.vodafone360updates.database.tables.ClientTranslationsTableController;
import com.ixvoza.vodafone360updates.database.tables.DashboardItemTableController;
import com.ixvoza.vodafone360updates.database.tables.DashboardLinksTableController;
import com.ixvoza.vodafone360updates.database.tables.DashboardTableController;
import com.ixvoza.vodafone360updates.database.tables.GroupTagsTableController;
import com.ixvoza.vodafone360updates.database.tables.HomeLinksTableController;
import com.ixvoza.vodafone360updates.database.tables.IntroItemLinksTableController;
import com.ixvoza.vodafone360updates.database.tables.IntroItemTableController;
import com.ixvoza.vodafone360updates.database.tables.IntroLinkTableController;
import com.ixvoza.vodafone360updates.database.tables.IntroTableController;
import com.ixvoza.vodafone360updates.database.tables.JobItemTableController;
import com.ixvoza.vodafone360updates.database.tables.JobTableController;
import com.ixvoza.vodafone360updates.database.tables.LinkTableController;
import com.ixvoza.vodafone360updates.database.tables.RemoteSettingsTableController;
import com.ixvoza.vodafone360updates.database.tables.RetryAfterTableController;
import com.ixvoza.vodafone360updates.database.tables.SubCategoryGroupTableController;
import com.ixvoza.vodafone360updates.database.tables.SubCategoryLinksTableController;
import com.ixvoza.vodafone360updates.database.tables.SubCategorySortingTableController;
import com.ixvoza.vodafone360updates.database.tables.SubCategoryTableController;
import com.ixvoza.vodafone360updates.utils.Helper;
import com.ixvoza.vodafone360updates.utils.logging.Logger;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Every callback and open() takes the shared lock around the controller map; the typed getters
 * read it without locking.
 */
public class DatabaseHelper extends SQLiteOpenHelper {

    /**
     * Database schema version.
     */
    private static final int schemaVersion = 800;
    
    /**
     * Name of database file.
     */
    private static final String databaseName = "startOneDatabase.db";
    
    /**
     * Singleton instance of DatabaseHelper.
     */
    private static DatabaseHelper instance;
    
    /**
     * Object to synchronize access to controllers.
     */
    private static final Object lock = new Object();
    
	/**
	 * Instance of SQLiteDatabase.
	 */
	private SQLiteDatabase database;
	
    /**
     * Entries are put only in the constructor, and LinkedHashMap keeps that order, so onCreate,
     * onUpgrade and open() all visit the tables in the same sequence; the getters depend on the
     * same literal keys.
     */
    private Map<String, BaseDao> controllers;
	
	/**
	 * Lazily builds the helper on the first call; synchronized so two threads can't both create
	 * it, and the context passed on any later call is ignored.
	 */
	public static synchronized DatabaseHelper getInstance(Context context) {
        if (instance == null) {
            instance = new DatabaseHelper(context);
        }
        return instance;
    }

    /**
     * Passing the name and version lets SQLiteOpenHelper compare the file's stored version with
     * schemaVersion on first access and pick onCreate or onUpgrade; nothing is opened here.
     */
    private DatabaseHelper(Context context) {
        super(context, databaseName, null, schemaVersion);
        synchronized (lock) {
            this.controllers = new LinkedHashMap<String, BaseDao>();
            //Insertion order determines the order in which tables are created
            controllers.put("link_table_controller", new LinkTableController(context));
            controllers.put("home_link_table_controller", new HomeLinksTableController(context));
            controllers.put("category_table_controller", new CategoryTableController(context));
            controllers.put("category_link_table_controller", new CategoryLinksTableController(context));
            controllers.put("subcategory_table_controller", new SubCategoryTableController(context));
            controllers.put("subcategory_link_table_controller", new SubCategoryLinksTableController(context));
            controllers.put("catalog_item_table_controller", new CatalogItemTableController(context));
            controllers.put("catalog_item_link_table_controller", new CatalogItemLinksTableController(context));
            controllers.put("catalog_item_item_table_controller", new CatalogItemItemTableController(context));
            controllers.put("catalog_item_item_image_table_controller", new CatalogItemItemImageTableController(context));
            controllers.put("category_group_table_controller", new CategoryGroupTableController(context));
            controllers.put("category_sorting_table_controller", new CategorySortingTableController(context));
            controllers.put("dashboard_table_controller", new DashboardTableController(context));
            controllers.put("dashboard_item_table_controller", new DashboardItemTableController(context));
            controllers.put("dashboard_link_table_controller", new DashboardLinksTableController(context));
            controllers.put("remote_settings_table_controller", new RemoteSettingsTableController(context));
            controllers.put("client_settings_table_controller", new ClientSettingsTableController(context));
            controllers.put("client_translations_table_controller", new ClientTranslationsTableController(context));
            controllers.put("retry_after_controller", new RetryAfterTableController(context));
            controllers.put("intro_controller", new IntroTableController(context));
            controllers.put("intro_link_controller", new IntroLinkTableController(context));
            controllers.put("intro_item_controller", new IntroItemTableController(context));
            controllers.put("intro_item_link_controller", new IntroItemLinksTableController(context));
            controllers.put("job_controller", new JobTableController(context));
            controllers.put("job_item_controller", new JobItemTableController(context));
            controllers.put("sub_category_group_table_controller", new SubCategoryGroupTableController(context));
            controllers.put("sub_category_sorting_table_controller", new SubCategorySortingTableController(context));
            controllers.put("ua_group_tags_table_controller", new GroupTagsTableController(context));
        }
    }

    /**
     * Runs only when the database file has no schema yet, after onConfigure, so foreign keys are
     * already enforced while tables are created.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        log("Creating database tables.");
        synchronized (lock) {
	    	for(Map.Entry<String, BaseDao> entry : this.controllers.entrySet()) {
	    	    entry.getValue().onCreate(db);
	    	}
        }
    }
        
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        log("Upgrading database from version " + oldVersion + " to version " + newVersion + ".");
        synchronized (lock) {
            // IF EXISTS makes this a no-op when the table was never present in the old file.
            if (oldVersion < 720) {
                db.execSQL("DROP TABLE IF EXISTS campaign_action");
            }
            
            // Versions from 720 up to 799 take only this branch plus the per-controller upgrades
            // below; anything older runs both special branches in turn.
            if(oldVersion < 800) {
                //Recreate the catalog and dashboard tables without the dynamic column, keeping their data
                try {
                    // If any step throws, setTransactionSuccessful is skipped, and endTransaction
                    // in finally rolls the whole rebuild back instead of leaving half-renamed
                    // tables.
                    db.beginTransaction();
                    
                    // Appended to each table name, so "dashboard" is parked as "dashboard2" until
                    // its rows are copied back.
                    final String DB_VERSION_SUFIX = "2";
                    
                    // Renaming moves the old rows aside under the suffixed names, freeing the
                    // original names for the new schema.
                    renameTable(db, "dashboard_link", DB_VERSION_SUFIX);
                    renameTable(db, "dashboard_item", DB_VERSION_SUFIX);
                    renameTable(db, "dashboard", DB_VERSION_SUFIX);
                    renameTable(db, "catalog_item_item_image", DB_VERSION_SUFIX);
                    renameTable(db, "catalog_item_link", DB_VERSION_SUFIX);
                    renameTable(db, "catalog_item_item", DB_VERSION_SUFIX);
                    renameTable(db, "catalog_item", DB_VERSION_SUFIX);
                    
                    // Triggers stay attached to the renamed tables under their old names, so they
                    // are dropped here to let the recreated tables install triggers with the names
                    // triggerName produces without a name clash.
                    dropTrigger(db, triggerName("catalog_item_item_image"));
                    dropTrigger(db, triggerName("catalog_item_link"));
                    dropTrigger(db, triggerName("dashboard_link"));
                    dropTrigger(db, triggerName("dashboard_item"));
                    
                    // Creates fresh, empty tables under the original names using each controller's
                    // current schema.
                    getCatalogItemTableController().onCreate(db);
                    getCatalogItemItemTableController().onCreate(db);
                    getCatalogItemLinkTableController().onCreate(db);
                    getCatalogItemItemImageTableController().onCreate(db);
                    getDashboardTableController().onCreate(db);
                    getDashboardItemTableController().onCreate(db);
                    getDashboardLinkTableController().onCreate(db);
                    
                    // Each column list is the controller's current column array with "dynamic"
                    // removed, joined by ", "; for columns {"_id", "title", "dynamic"} the list is
                    // "_id, title", and the same list is used on both sides of the INSERT ...
                    // SELECT.
                    copyTable(db, "catalog_item", 
                            Helper.joinArray(
                                Helper.removeStrings(CatalogItemTableController.columns, new String[]{"dynamic"}),  
                                    ", "), DB_VERSION_SUFIX);
                    copyTable(db, "catalog_item_item", 
                            Helper.joinArray(
                                Helper.removeStrings(CatalogItemItemTableController.itemColumns, new String[]{"dynamic"}),  
                                    ", "), DB_VERSION_SUFIX);
                    copyTable(db, "catalog_item_link", 
                            Helper.joinArray(
                                Helper.removeStrings(CatalogItemLinksTableController.columns, new String[]{"dynamic"}),  
                                    ", "), DB_VERSION_SUFIX);
                    copyTable(db, "catalog_item_item_image", 
                            Helper.joinArray(
                                Helper.removeStrings(CatalogItemItemImageTableController.COLUMNS, new String[]{"dynamic"}),  
                                    ", "), DB_VERSION_SUFIX);
                    copyTable(db, "dashboard", 
                            Helper.joinArray(
                                Helper.removeStrings(DashboardTableController.DASHBOARD_COLUMNS, new String[]{"dynamic"}),  
                                    ", "), DB_VERSION_SUFIX);
                    copyTable(db, "dashboard_item", 
                            Helper.joinArray(
                                Helper.removeStrings(DashboardItemTableController.columns, new String[]{"dynamic"}),  
                                    ", "), DB_VERSION_SUFIX);
                    copyTable(db, "dashboard_link", 
                            Helper.joinArray(
                                Helper.removeStrings(DashboardLinksTableController.columns, new String[]{"dynamic"}),  
                                    ", "), DB_VERSION_SUFIX);
                    
                    // The suffixed copies are dropped only after every copy has finished, so all
                    // rows are read before any source disappears.
                    dropTable(db, "dashboard_link" + DB_VERSION_SUFIX);
                    dropTable(db, "dashboard_item" + DB_VERSION_SUFIX);
                    dropTable(db, "dashboard" + DB_VERSION_SUFIX);
                    dropTable(db, "catalog_item_item_image" + DB_VERSION_SUFIX);
                    dropTable(db, "catalog_item_link" + DB_VERSION_SUFIX);
                    dropTable(db, "catalog_item_item" + DB_VERSION_SUFIX);
                    dropTable(db, "catalog_item" + DB_VERSION_SUFIX);
                    
                    // Ensures the remote settings table exists before client settings are copied
                    // into it below.
                    getRemoteSettingsTableController().onCreate(db);
                    
                    // Controllers have no database handle yet during an upgrade, because open()
                    // hands it out only after getWritableDatabase returns, so each controller used
                    // here is given db explicitly.
                    KeyValueDao keyValueDao = getClientSettingsTableController();
                    keyValueDao.setDatabase(db);
                    List<KeyValueEntity> rawList = keyValueDao.getAll();
                    // A null result skips the copy; an empty list simply saves nothing.
                    if(rawList != null) {
                        KeyValueDao keyValueDao2 = getRemoteSettingsTableController();
                        keyValueDao2.setDatabase(db);
                        // Each client setting is saved into the remote settings table; the client
                        // settings rows themselves are left untouched.
                        for(KeyValueEntity kve : rawList) {
                            keyValueDao2.save(kve);
                        }
                    }
                    
                    db.setTransactionSuccessful();
                } finally {
                    db.endTransaction();
                }
            }
            
            // Runs on every upgrade, after the special branches above, in registration order; each
            // controller gets the original oldVersion and decides for itself what to migrate.
            for(Map.Entry<String, BaseDao> entry : this.controllers.entrySet()) {
                entry.getValue().onUpgrade(db, oldVersion, newVersion);
            }
        }
    }
    
    @Override
    public void onConfigure(SQLiteDatabase db) {
        log("Configuring database.");
        synchronized (lock) {
            db.execSQL("PRAGMA foreign_keys=ON;");
        }
    }
    
    /**
     * Returns true when the writable database was obtained and handed to every controller, false
     * when SQLiteException was thrown, in which case the controllers keep whatever handle they had
     * before.
     */
    public boolean open() {
        log("Opening database.");
        boolean result = true;
        try {
            // The first call here may run onConfigure, onCreate or onUpgrade before it returns.
            database = this.getWritableDatabase();
            synchronized (lock) {
                for(Map.Entry<String, BaseDao> entry : this.controllers.entrySet()) {
                    entry.getValue().setDatabase(database);
                }
            }
        } catch (SQLiteException e) {
            logError("Unable to open database for writing.", e);
            result = false;
        }
        return result;
    }
    
    /**
     * Each getter casts the entry stored under its key; a key that doesn't match the constructor's
     * returns null, and an entry of another type throws ClassCastException.
     */
    public LinkTableController getLinkTableController() {
        return (LinkTableController)this.controllers.get("link_table_controller");
    }
    
    public HomeLinksTableController getHomeLinkTableController() {
        return (HomeLinksTableController)this.controllers.get("home_link_table_controller");
    }
    
    public CategoryLinksTableController getCategoryLinkTableController() {
        return (CategoryLinksTableController)this.controllers.get("category_link_table_controller");
    }
    
    public CategoryTableController getCategoryTableController() {
        return (CategoryTableController)this.controllers.get("category_table_controller");
    }
    
    public SubCategoryLinksTableController getSubCategoryLinkTableController() {
        return (SubCategoryLinksTableController)this.controllers.get("subcategory_link_table_controller");
    }
    
    public SubCategoryTableController getSubCategoryTableController() {
        return (SubCategoryTableController)this.controllers.get("subcategory_table_controller");
    }
    
    public CatalogItemTableController getCatalogItemTableController() {
        return (CatalogItemTableController)this.controllers.get("catalog_item_table_controller");
    }
    
    public CatalogItemLinksTableController getCatalogItemLinkTableController() {
        return (CatalogItemLinksTableController)this.controllers.get("catalog_item_link_table_controller");
    }
    
    public CatalogItemItemTableController getCatalogItemItemTableController() {
        return (CatalogItemItemTableController)this.controllers.get("catalog_item_item_table_controller");
    }

    public CatalogItemItemImageTableController getCatalogItemItemImageTableController() {
        return (CatalogItemItemImageTableController)this.controllers.get("catalog_item_item_image_table_controller");
    }
    
    public CategorySortingTableController getCategorySortingTableController() {
        return (CategorySortingTableController)this.controllers.get("category_sorting_table_controller");
    }
    
    public CategoryGroupTableController getCategoryGroupTableController() {
        return (CategoryGroupTableController)this.controllers.get("category_group_table_controller");
    }

    public DashboardTableController getDashboardTableController() {
        return (DashboardTableController)this.controllers.get("dashboard_table_controller");
    }
    
    public DashboardItemTableController getDashboardItemTableController() {
        return (DashboardItemTableController)this.controllers.get("dashboard_item_table_controller");
    }
    
    public DashboardLinksTableController getDashboardLinkTableController() {
        return (DashboardLinksTableController)this.controllers.get("dashboard_link_table_controller");
    }
    
    /**
     * The key-value tables are returned through the shared KeyValueDao type, so callers use only
     * its methods such as getAll, save and setDatabase.
     */
    public KeyValueDao getRemoteSettingsTableController() {
        return (KeyValueDao)this.controllers.get("remote_settings_table_controller");
    }

    public KeyValueDao getClientSettingsTableController() {
        return (KeyValueDao)this.controllers.get("client_settings_table_controller");
    }

    public KeyValueDao getClientTranslationsTableController() {
        return (KeyValueDao)this.controllers.get("client_translations_table_controller");
    }
    
    /**
     * The lookup is cast to RetryAfterTableController but handed back as KeyValueDao.
     */
    public KeyValueDao getRetryAfterController() {
        return (RetryAfterTableController)this.controllers.get("retry_after_controller");
    }
    
    public IntroTableController getIntroController() {
        return (IntroTableController)this.controllers.get("intro_controller");
    }
    
    public IntroLinkTableController getIntroLinkController() {
        return (IntroLinkTableController)this.controllers.get("intro_link_controller");
    }
    
    public IntroItemTableController getIntroItemController() {
        return (IntroItemTableController)this.controllers.get("intro_item_controller");
    }
    
    public IntroItemLinksTableController getIntroItemLinkController() {
        return (IntroItemLinksTableController)this.controllers.get("intro_item_link_controller");
    }
    
    public JobTableController getJobController() {
        return (JobTableController)this.controllers.get("job_controller");
    }
    
    public JobItemTableController getJobItemController() {
        return (JobItemTableController)this.controllers.get("job_item_controller");
    }
    
    public SubCategorySortingTableController getSubCategorySortingTableController() {
        return (SubCategorySortingTableController)this.controllers.get("sub_category_sorting_table_controller");
    }
    
    public SubCategoryGroupTableController getSubCategoryGroupTableController() {
        return (SubCategoryGroupTableController)this.controllers.get("sub_category_group_table_controller");
    }
    
    public GroupTagsTableController getUaGroupTagsTableController() {
        return (GroupTagsTableController)this.controllers.get("ua_group_tags_table_controller");
    }
    
    /**
     * Gives each table one trigger name, e.g. "dashboard_link" gives "dashboard_link_TRIGGER";
     * onUpgrade relies on the same rule to find the triggers it drops.
     */
    public static String triggerName(String tableName) {
        return tableName + "_TRIGGER";
    }
    
    /**
     * Builds an AFTER DELETE trigger that removes the link row referenced by the deleted row; for
     * table "intro_link" and column c, deleting a row whose c is 7 also deletes the link row with
     * _ID 7.
     */
    public static String createTriggerSql(String tableName, String column) {
        return "CREATE TRIGGER " + triggerName(tableName) + " AFTER DELETE ON " + tableName + " FOR EACH ROW BEGIN\n DELETE FROM link WHERE _ID = OLD." + column + ";\nEND";
    }

    /**
     * E.g. ("catalog_item", "2") runs ALTER TABLE catalog_item RENAME TO catalog_item2.
     */
    protected void renameTable(SQLiteDatabase db, String tableName, String suffix) {
        db.execSQL("ALTER TABLE " + tableName + " RENAME TO " + tableName + suffix);
    }
    
    /**
     * E.g. ("dashboard", "_id, title", "2") runs INSERT INTO dashboard (_id, title) SELECT _id,
     * title FROM dashboard2; target columns left out of the list get their default values.
     */
    protected void copyTable(SQLiteDatabase db, String tableName, String columns, String suffix) {
        db.execSQL("INSERT INTO " + tableName + " (" + columns + ") SELECT " + columns + " FROM " + tableName + suffix );
    }

    /**
     * IF EXISTS keeps the drop from failing when the table is already gone.
     */
    protected void dropTable(SQLiteDatabase db, String tableName) {
        db.execSQL("DROP TABLE IF EXISTS " + tableName);
    }

    /**
     * IF EXISTS keeps the drop from failing when the trigger is already gone.
     */
    protected void dropTrigger(SQLiteDatabase db, String triggerName) {
        db.execSQL("DROP TRIGGER IF EXISTS " + triggerName);
    }
    
    /**
     * Prefixes each message with getTag(), e.g. "DatabaseHelper: Opening database.".
     */
    protected void log(String message) {
        Logger.log(getTag() + ": " + message);
    }

    /**
     * Logs the message line first, then the exception separately.
     */
    protected void logError(String message, Exception e) {
        log(message);
        Logger.log(e);
    }

    /**
     * Subclasses can override this to change the prefix used by log and logError.
     */
    protected String getTag() {
        return "DatabaseHelper";
    }
}
