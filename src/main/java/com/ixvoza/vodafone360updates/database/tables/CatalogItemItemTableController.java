/*
 * Stores each catalogue item's properties as name/value rows in catalog_item_item, keyed by item
 * name, a dynamic flag and property name, so writing the same key again replaces the earlier row.
 * saveItem flattens an item's ContentValues into these rows and hands image id/href pairs to the
 * image table controller, while the update methods write single properties through updateProperty
 * and the getters read them back. All methods work on the shared db handle inherited from BaseDao,
 * and only saveItem wraps its writes in a transaction.
 */
package com.ixvoza.vodafone360updates.database.tables;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.ixvoza.vodafone360updates.communication.entities.catalogueitem.AppInstallStatus;
import com.ixvoza.vodafone360updates.communication.entities.catalogueitem.CatalogueItem;
import com.ixvoza.vodafone360updates.database.BaseDao;
import com.ixvoza.vodafone360updates.utils.settings.AppSettings;

import java.util.Map;

/**
 * Database controller for the catalog_item_item table.
 * 
 */
public class CatalogItemItemTableController extends BaseDao {
	
	public CatalogItemItemTableController(final Context context) {
        super(context);
    }

	/**
	 * Used in this file only as the initial capacity of the ContentValues built by
	 * createPropertyValues.
	 */
	public static final String[] itemColumns = new String[] {
		"item_name",
        "dynamic",
        "name",
        "value"
	};	

    /**
     * Called when database creation.
     */
    @Override
    public void onCreate(final SQLiteDatabase db) {
    	// ON CONFLICT REPLACE turns every plain insert below into an upsert on (item_name,
    	// dynamic, name), and the foreign key removes an item's properties when its catalog_item
    	// row is deleted, where SQLite foreign keys are enabled.
    	db.execSQL("CREATE TABLE catalog_item_item ("
		+ "item_name TEXT, "
		+ "dynamic INTEGER DEFAULT 0, "
		+ "name TEXT, "
		+ "value TEXT, "
		+ "PRIMARY KEY (item_name, dynamic, name) ON CONFLICT REPLACE, "
        + "FOREIGN KEY(item_name, dynamic) REFERENCES catalog_item ON DELETE CASCADE"
		+ ")");
	}

    /**
     * Called when database upgrade is needed.
     */
    @Override
    public void onUpgrade(final SQLiteDatabase db, final int oldVersion, final int newVersion) {
    }

	public void saveItem(final CatalogueItem item, boolean onlyUpdateDynamicProperties) {
		db.beginTransaction();
		try {
			ContentValues properties = item.toContentValues();
			// In a dynamic-only update, the locally kept state (error count, notification flag,
			// install status, local version) is dropped so the stored values survive, and rows
			// whose names start with the three tag prefixes are deleted first so entries from a
			// previous save do not linger.
			if (onlyUpdateDynamicProperties) {
				properties.remove("errorCount");
				properties.remove("updateNotified");
				properties.remove("status");
				properties.remove("localVersionName");
				properties.remove("localVersionCode");
				
				deleteProperties(item.getName(), item.isDynamic(),
					"not-installed",
					"device-properties",
					"set-tag");
			}
			
			for (Map.Entry<String, Object> property : properties.valueSet()) {
				// For a key such as "images.id.240", the text after the last dot gives resolution
				// 240, and the matching "images.href.240" value supplies the URL; a non-numeric
				// suffix throws NumberFormatException, which the catch below logs, rolling back
				// the whole save.
				if (property.getKey().startsWith("images.id")) {
					int resolution = Integer.parseInt(property.getKey().substring(property.getKey().lastIndexOf('.') + 1));
					
					String id = String.valueOf(property.getValue());
					String url = properties.getAsString("images.href." + resolution);
					
                    getDatabaseHelper().getCatalogItemItemImageTableController().insertItemImage(item.getName(), item.isDynamic(),
						id, url, resolution);
					
				} else if (property.getKey().startsWith("images.href")) {
					// already handled in 'images.id' clause
					
				} else {
					// Every value is stored as text by string concatenation, so a null value is
					// saved as the string "null".
					ContentValues values = createPropertyValues(item.getName(), item.isDynamic(), property.getKey(), property.getValue() + "");
					db.insert("catalog_item_item", null, values);
				}
            }
			
			db.setTransactionSuccessful();
			
		} catch (Exception e) {
			logError("Error inserting CatalogItem item: " + item, e);
			
		} finally {
			db.endTransaction();
		}
	}
	
	/**
	 * Returns a name-to-value map of all the item's properties; it is empty when no rows match or
	 * the query fails.
	 */
	public ContentValues getItemProperties(final String itemName, final boolean dynamic) {
		Cursor c = null;
		ContentValues props = new ContentValues();
		try {
			c = db.query("catalog_item_item",
				toStringArray("name", "dynamic", "value"),
				"item_name=? AND dynamic=?", toStringArray(itemName, dynamic), null, null, null);

			if (c.getCount() > 0) {
				while (c.moveToNext()) {
					props.put(
						c.getString(c.getColumnIndex("name")),
						c.getString(c.getColumnIndex("value")));
				}
			}
		} catch (Exception e) {
			logError("Error retrieving list of ItemItems for item name: " + itemName, e);
			
		} finally {
			closeCursor(c);
		}

		return props;
	}
	
	/**
	 * Relies on the table's replace-on-conflict key to overwrite an existing property, and runs
	 * outside any transaction.
	 */
	public void updateProperty(final String itemName, final boolean dynamic, final String propertyName, String propertyValue) {
		ContentValues values = new ContentValues();
		values.put("item_name", itemName);
		values.put("dynamic", dynamic ? 1 : 0);
		values.put("name", propertyName);
		values.put("value", propertyValue);
		
		log("Updating application: " + itemName + " prop: " + propertyName + " with value: " + propertyValue);
		
		db.insert("catalog_item_item", null, values);
	}

	/**
	 * After writing the status row, it also stamps the current time as the catalog's last-update
	 * time in AppSettings.
	 */
	public void updateStatus(final String itemName, final boolean dynamic, AppInstallStatus status) {
		updateProperty(itemName, dynamic, "status", status.getStatus());

		log("Updating LastCatalogUpdateTimestamp. Status updated for app " + itemName);

		AppSettings.setCatalogLastUpdate(context, System.currentTimeMillis());
	}

	/**
	 * Returns 0 for an empty name, a missing row or a query error, and reads only the row whose
	 * dynamic flag is false.
	 */
	public int getErrorCount(String itemName) {
		if (TextUtils.isEmpty(itemName)) {
			return 0;
		}

		Cursor c = null;
		try {
			c = db.query("catalog_item_item",
				toStringArray("value"),
				"item_name=? AND dynamic=? AND name=?", toStringArray(itemName, false, "errorCount"), null, null, null);

			if (c.moveToNext()) {
				int value2 = c.getInt(c.getColumnIndex("value"));
				return value2;
			}

		} catch (Exception e) {
			logError("Error retrieving application auto updates error count: " + itemName, e);

		} finally {
			closeCursor(c);
		}
		return 0;
	}
	
	public void updateErrorCount(String itemName, boolean dynamic, int errors) {
		updateProperty(itemName, dynamic, "errorCount", "" + errors);
	}

	public void updateUpdateNotified(String itemName, boolean dynamic, boolean notified) {
		updateProperty(itemName, dynamic, "updateNotified", notified ? "1" : "0");
	}

	public void updateLocalVersion(String itemName, boolean dynamic, String versionName, String versionCode) {
		updateProperty(itemName, dynamic, "localVersionName", versionName);
		updateProperty(itemName, dynamic, "localVersionCode", versionCode);
	}

	/**
	 * No dynamic filter is applied, so if both a dynamic and a non-dynamic status row exist,
	 * whichever the cursor returns first is used; null means not found or an error.
	 */
	public AppInstallStatus getStatus(String itemName) {
		Cursor c = null;
		try {
			c = db.query("catalog_item_item",
				toStringArray("value"),
				"item_name=? AND name=?", toStringArray(itemName, "status"), null, null, null);

			if (c.moveToNext()) {
				String value2 = c.getString(c.getColumnIndex("value"));
				return AppInstallStatus.getStatus(value2);
			}

		} catch (Exception e) {
			logError("Error getting application status: " + itemName, e);

		} finally {
			closeCursor(c);
		}
		return null;
	}

	/**
	 * Builds an OR clause with one LIKE per prefix, e.g. ("not-installed", "set-tag") gives (name
	 * LIKE 'not-installed.%' OR name LIKE 'set-tag.%'), matching names that start with the prefix
	 * followed by a dot; a null or empty list deletes nothing.
	 */
	private void deleteProperties(final String itemName, final boolean dynamic, final String... properties) {
		if (properties != null && properties.length > 0) {
			StringBuilder s = new StringBuilder();
			for (int i = 0; i < properties.length; i++) {
				if (i > 0) {
					s.append(" OR ");
				}
				s.append("name LIKE '").append(properties[i]).append(".%'");
			}

			db.delete("catalog_item_item",
				"item_name = ? AND dynamic = ?  AND (" + s + ")",
				toStringArray(itemName, dynamic));
		}
	}
	
	private ContentValues createPropertyValues(final String itemName, final boolean dynamic,
			final String propertyName, final String value) {
		
		ContentValues values = new ContentValues(itemColumns.length);
		values.put("item_name", itemName);
		values.put("dynamic", dynamic ? 1 : 0);
		values.put("name", propertyName);
		values.put("value", value);

		return values;
	}
	
	@Override
    protected String getLogTag() {
        return "CatalogItemItemTableController";
    }
  
}
