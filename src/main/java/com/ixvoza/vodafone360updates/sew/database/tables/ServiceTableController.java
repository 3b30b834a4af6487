/*
 * Keeps one row per service package in the services table, holding catalogue, display, login and
 * security data. Rows are read back as ServiceDetails lists or single objects through helpers
 * inherited from BaseDao, which also provides the database field. Writes go through insertService,
 * where the unique package_name rule replaces any existing row for that package, or through
 * updateService. Selection, installed version and updateIfExists all funnel into updateService.
 * The read methods catch exceptions, log them and hand back an empty list or null instead of
 * throwing. setSecurityToken writes one token across every row that requires one.
 */
package com.ixvoza.vodafone360updates.sew.database.tables;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.ixvoza.vodafone360updates.database.BaseDao;
import com.ixvoza.vodafone360updates.sew.model.ServiceDetails;
import com.ixvoza.vodafone360updates.utils.AppLog;

import java.util.ArrayList;
import java.util.List;

/*
* The {@link ServiceTableController} manages the storage of
* service descriptor objects. It handles inserting and updating
* descriptors as well as deleting them.
*
*/
public class ServiceTableController extends BaseDao {
	
	/**
	 * This order sets the column order of every cursor built from it, and it differs from the
	 * order in the CREATE statement.
	 */
	public static final String[] PROJECTION = new String[] {
			"_id",
			"package_name",
			"display_name",
			"page_number",
			"catalogue_services",
			"activation_text",
			"summary_icon_url",
			"summary_icon_version",
			"summary_icon_content_id",			
			"description_title",
			"description",
			"activation_done",
			"benefits_text",
			"service_image_content_id",
			"service_image_url",
			"service_image_version",
			"content_downloaded",
			"app_id",
			"app_name",
			"idm_service_name",
			"supports_idm",
			"supports_auto_login",
			"auto_login_min_version",
			"requires_security_pin",
			"requires_security_token",
			"app_version",
			"url",
			"present_idm_account_list",
			"user_selected",
			"security_pin",
			"idm_security_token",
			"installed_version"
	};
	

	public ServiceTableController(Context context) {
		super(context);
	}


	@Override
	public void onCreate(SQLiteDatabase db) {
		// UNIQUE ON CONFLICT REPLACE makes an insert for a known package delete the old row and
		// write a new one. Omitted columns then fall back to null or to the defaults,
		// present_idm_account_list 0 and user_selected 1, so a new service starts out selected.
		db.execSQL("CREATE TABLE " + "services" + "(" +
				"_id" + " INTEGER PRIMARY KEY, " + 
				"package_name" + " TEXT UNIQUE ON CONFLICT REPLACE, " +
			    "display_name" + " TEXT, " +
				"page_number" + " INTEGER, " + 
				"activation_text" + " TEXT, " + 
				"summary_icon_url" + " TEXT, " + 
				"summary_icon_version" + " TEXT, " + 
				"summary_icon_content_id" + " TEXT, " +
				"catalogue_services" + " INTEGER, " +
				"description_title" + " TEXT, " +
				"description" + " TEXT, " +
				"activation_done" + " TEXT, " +
				"benefits_text" + " TEXT, " +
				"service_image_url" + " TEXT, " +
				"service_image_version" + " TEXT, " +
				"service_image_content_id" + " TEXT, " +
				"content_downloaded" + " INTEGER, " +				
				"app_id" + " TEXT, " +
				"app_name" + " TEXT, " +
				"idm_service_name" + " TEXT, " +
				"supports_idm" + " TEXT, " +
				"supports_auto_login" + " TEXT, " +
				"auto_login_min_version" + " TEXT, " +
				"requires_security_pin" + " INTEGER, " +
				"requires_security_token" + " INTEGER, " +
				"app_version" + " TEXT, " +
				"url" + " TEXT, " +
				"present_idm_account_list" + " INTEGER DEFAULT 0, " +
				"user_selected" + " INTEGER DEFAULT 1, " +
				"security_pin" + " TEXT, " +
				"idm_security_token" + " TEXT, " +
				"installed_version" + " TEXT" +
	    		");");
		
		// Logs the same statement text that was just executed, so both strings have to change
		// together when the schema changes.
		log("CREATED: " + "CREATE TABLE " + "services" + "(" +
				"_id" + " INTEGER PRIMARY KEY, " + 
				"package_name" + " TEXT UNIQUE ON CONFLICT REPLACE, " +				
			    "display_name" + " TEXT, " +
				"page_number" + " INTEGER, " + 
				"activation_text" + " TEXT, " + 
				"summary_icon_url" + " TEXT, " + 
				"summary_icon_version" + " TEXT, " + 
				"summary_icon_content_id" + " TEXT, " +
				"catalogue_services" + " INTEGER, " +
				"description_title" + " TEXT, " +
				"description" + " TEXT, " +
				"activation_done" + " TEXT, " +
				"benefits_text" + " TEXT, " +
				"service_image_url" + " TEXT, " +
				"service_image_version" + " TEXT, " +
				"service_image_content_id" + " TEXT, " +
				"content_downloaded" + " INTEGER, " +
				"app_id" + " TEXT, " +
				"app_name" + " TEXT, " +
				"idm_service_name" + " TEXT, " +
				"supports_idm" + " TEXT, " +
				"supports_auto_login" + " TEXT, " +
				"auto_login_min_version" + " TEXT, " +
				"requires_security_pin" + " INTEGER, " +
				"requires_security_token" + " INTEGER, " +
				"app_version" + " TEXT, " +
				"url" + " TEXT, " +
				"present_idm_account_list" + " INTEGER DEFAULT 0, " +
				"user_selected" + " INTEGER DEFAULT 1, " + 
				"security_pin" + " TEXT, " +
				"idm_security_token" + " TEXT, " +
				"installed_version" + " TEXT" +
	    		");");
}
	
	
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		
		// Check if the version is pre-version 38 and if so recreate the table
		if (oldVersion < 38) {
			log("Dropping old table.");
			// Every stored service is lost on this path, since the table is dropped before being
			// recreated.
			this.dropTable(db);
			log("Creating new table.");
			onCreate(db);
		}
	}	
	
	public void dropTable(SQLiteDatabase db) {
		db.execSQL("DROP TABLE IF EXISTS " + "services");		
	}
	
	public void selectService(String packageName) {
		setUserSelected(packageName, 1);
	}
	
	public void deselectService(String packageName) {
		setUserSelected(packageName, 0);
	}
	
	/**
	 * selected is 1 or 0; getSelectedSummaryServices returns only rows whose user_selected is 1.
	 */
	private void setUserSelected(String packageName, int selected) {
		ContentValues values = new ContentValues();
		values.put("user_selected", selected);
		updateService(packageName, values);
	}
	
	public boolean updateService(String packageName, ContentValues values) {

		boolean result = true;
		try {
			// false covers both a package with no row and an exception, so the result alone does
			// not tell them apart.
			int ret = database.update("services", values, "package_name" + " = ?", new String[]{packageName});
			if (ret <= 0) result = false;
		} catch (Exception e) {
			logError("Error updating service: " + packageName, e);
			result = false;
		}
		return result;
	}
	
	public boolean updateIfExists(String packageName, ContentValues values) {
		
		boolean result = false;
		// Looks the package up first, so an unknown package is never inserted and simply yields
		// false.
		ServiceDetails sd = getServiceByPackageName(packageName);
		
		if (sd != null) {
			AppLog.Logger.log("ServiceTableController: Service exists, updating service (" + values + ")");
			result = updateService(packageName, values);
		}
		return result;
	}

	/**
	 * Loads all services into a list of Service descriptors.
	 * @return list of services.
	 */
	public List<ServiceDetails> loadServices() {
		List<ServiceDetails> ret = null;
		try {
			// If the query or toList throws, an empty list is returned instead.
			Cursor cursor = database.query("services", PROJECTION, null, null, null, null, null);  
			ret = toList(cursor);
		} catch (Exception e) {
			logError("Error getting service list", e);
			ret = new ArrayList<ServiceDetails>();
		}
		return ret;
	}
	
	/**
	 * Gets a service by its package name.
	 * @param packageName
	 * @return
	 */
	public ServiceDetails getServiceByPackageName(String packageName) {
		ServiceDetails ret = null;
		try {
			Cursor cursor = database.query("services", PROJECTION, "package_name" + "= ?", new String[]{packageName}, null, null, null);  
			// Exceptions are logged and give null.
			ret = (ServiceDetails) toObject(cursor);
		} catch (Exception e) {
			logError("Error getting service by package name: " + packageName, e);
			ret = null;
		}
		return ret;
	}

	/**
	 * Gets all services which have CATALOGUE=1 in the database
	 * @return list of all services
	 */
	public List<ServiceDetails> getSummaryServices() {
		List<ServiceDetails> ret = null;
		try {
			// Only catalogue rows, ordered by page_number ascending, so pages 3, 1, 2 come back as
			// 1, 2, 3.
			Cursor cursor = database.query("services", PROJECTION, "catalogue_services" + "=1", null, null, null, "page_number");
			ret = toList(cursor);
		} catch (Exception e) {
			logError("Error getting all summary services", e);
			ret = new ArrayList<ServiceDetails>();
		}
		return ret;
	}
	
	
	/**
	 * Gets all services which have CATALOGUE=1 and are selected by the user in the database
	 * @return list of all selected services
	 */
	public List<ServiceDetails> getSelectedSummaryServices() {
		List<ServiceDetails> ret = null;
		try {
			// Adds user_selected = 1 to the summary filter, so deselected services drop out while
			// page order stays the same.
			Cursor cursor = database.query("services", PROJECTION, "catalogue_services" + "=1 AND " + "user_selected" + " = 1", null, null, null, "page_number");
			ret = toList(cursor);
		} catch (Exception e) {
			logError("Error getting all selected summary services", e);
			ret = new ArrayList<ServiceDetails>();
		}
		return ret;
	}

	public void setInstalledVersion(String packageName, String installedVersion) {
		ContentValues values = new ContentValues();
		values.put("installed_version", installedVersion);
		// Goes through updateIfExists, so a package without a row stays absent rather than being
		// created.
		updateIfExists(packageName, values);
	}

	
	/**
	 * Adds the details of a service to the database
	 * @param values the values of the service to add
	 * @return true if successful, false if failed
	 */
	public boolean insertService(ContentValues values) {
		// Because of the REPLACE rule, this also overwrites the row of an existing package_name
		// and returns true when the replacement is written.
		long result = database.insert("services", null, values);
		return result >= 0;
	}
	
	public void clearServices() {
		// Deletes nothing: it reads every row and passes the cursor to printCursor.
		Cursor query = database.query("services", PROJECTION, null, null, null, null, null);
		printCursor(query);
	}
	
	public List<ServiceDetails> getAllServices() {
		log("Query to get all services.");
		// SQLiteDatabase.query treats an empty where string as no filter, so every row is mapped
		// using PROJECTION.
		return queryServices("", PROJECTION);
	}
	
	private List<ServiceDetails> queryServices(String where, String[] projection) {
		
		List<ServiceDetails> ret = null;
		try {
			Cursor query = database.query("services", projection, where, null, null, null, null);
			// The projection is passed on so rows are mapped against the same columns the query
			// asked for.
			ret = toList(query, projection);
		} catch (Exception e) {
			logError("Error getting services", e);
			ret = new ArrayList<ServiceDetails>();
		}
		return ret;
	}


	public void setSecurityToken(String token) {
		// A null token is ignored; otherwise the token is written to every row with
		// requires_security_token = 1, whatever its package.
		if (token != null) {
			ContentValues values = new ContentValues();
			values.put("idm_security_token", token);
			database.update("services", values, "requires_security_token" + " = 1", null);
		}
	}
	
	
	public void deleteAll() {
		// Removes every row but keeps the table definition.
		database.delete("services", null, null);
	}

	@Override
	protected String getLogTag() {
		return "ServiceTableController";
	}

	@Override
	protected String[] getColumns() {
		return PROJECTION;
	}


	@Override
	protected Class getObjectClass2() {
		return ServiceDetails.class;
	}
}
