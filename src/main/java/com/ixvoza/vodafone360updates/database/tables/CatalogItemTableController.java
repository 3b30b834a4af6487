/*
 * Stores catalogue entries in the SQLite table catalog_item and rebuilds full item objects from
 * it, handing each item's properties, links and dashboard to sibling controllers reached through
 * getDatabaseHelper(). Rows are keyed by name plus a dynamic flag, so a static and a dynamic
 * variant of one item can exist side by side; most readers query static rows and let filterVisible
 * swap in the dynamic variant when its dashboard is visible and not expired. Rows are read by
 * cursorToItem, which yields a bare CatalogueItem, and then by buildItem, which loads the stored
 * properties and lets CatalogueItemFactory pick the concrete subclass. Lists for a subcategory are
 * then ordered by a comparator built from group settings, with compareItems comparing two items by
 * a named attribute through reflection.
 */
package com.ixvoza.vodafone360updates.database.tables;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.ixvoza.vodafone360updates.communication.entities.catalogueitem.AppInstallStatus;
import com.ixvoza.vodafone360updates.communication.entities.catalogueitem.ApplicationCatalogueItem;
import com.ixvoza.vodafone360updates.communication.entities.catalogueitem.CatalogueItem;
import com.ixvoza.vodafone360updates.communication.entities.catalogueitem.CatalogueItemBase;
import com.ixvoza.vodafone360updates.communication.entities.catalogueitem.CatalogueItemFactory;
import com.ixvoza.vodafone360updates.communication.entities.catalogueitem.InvalidCatalogItem;
import com.ixvoza.vodafone360updates.communication.entities.groups.Group;
import com.ixvoza.vodafone360updates.communication.entities.groups.SortingItem;
import com.ixvoza.vodafone360updates.database.BaseDao;
import com.ixvoza.vodafone360updates.utils.Helper;
import com.ixvoza.vodafone360updates.utils.settings.RemoteSettings2;
import com.ixvoza.vodafone360updates.utils.logging.Logger;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CatalogItemTableController extends BaseDao {

  /**
   * Projection shared by most queries here and the initial size of toContentValues. The group
   * column is quoted with backticks because GROUP is an SQL keyword; readers strip the backticks
   * again before calling getColumnIndex, since the cursor reports the bare name.
   */
  public static final String[] columns = new String[] {
      "name", "dynamic", "rank", "item_id", "type",
      "`group`", "subcategory_name", "notified", "viewed", "creation_date"
  };

  public CatalogItemTableController(Context context) {
    super(context);
  }

  @Override
  public void onCreate(SQLiteDatabase db) {
    // The composite primary key (name, dynamic) lets one static row (0) and one dynamic row (1)
    // share a name. creation_date defaults to Unix seconds, which getDateColumn turns into
    // milliseconds. With SQLite foreign keys enabled, deleting a subcategory also deletes its
    // items.
    db.execSQL("CREATE TABLE catalog_item ("
        + "name TEXT"
        + ", dynamic INTEGER DEFAULT 0"
        + ", rank INTEGER"
        + ", item_id TEXT"
        + ", type TEXT"
        + ", `group` TEXT"
        + ", subcategory_name TEXT NOT NULL"
        + ", notified BOOLEAN DEFAULT 0"
        + ", viewed BOOLEAN DEFAULT 0"
        + ", creation_date DATE DEFAULT (strftime('%s', 'now'))"
        + ", PRIMARY KEY (name, dynamic)"
        + ", FOREIGN KEY (subcategory_name) REFERENCES subcategory ON DELETE CASCADE"
        + ");");
  }

  @Override
  public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    // nothing to do here
  }

  /**
   * Returns the new row id, or -1 when a precondition fails, the insert fails or any dependent
   * write throws. Callers should treat only values above zero as success, as save does.
   */
  private long insert(CatalogueItem item) {
    long row = -1;
    // subcategory_name is declared NOT NULL, so an item without one is rejected here instead of at
    // the database.
    if (TextUtils.isEmpty(item.getSubCategoryName())) {
      return row;
    }
    // An item with a dynamic version may be stored without its own dashboard, because
    // filterVisible can show the dynamic row's dashboard instead.
    if (item.getDashboard() == null && !item.hasDynamicVersion()) {
      log("Error: cannot save catalog-item without dashboard...");
      return row;
    }
    log("inserting catalog item name: " + item.getName());

    try {
      ContentValues values = toContentValues(item);

      // The row and its attributes, links and dashboard are written in one transaction. An
      // exception is caught before setTransactionSuccessful, so the whole insert is rolled back,
      // and -1 is returned.
      db.beginTransaction();
      row = db.insert("catalog_item", null, values);
      // db.insert returns -1 on failure, so the dependent rows are only written when the
      // catalog_item row exists for them to refer to.
      if (row > 0) {
        // The false flag selects the insert path of saveItem; update passes true for an existing
        // item.
        getDatabaseHelper().getCatalogItemItemTableController().saveItem(item, false);
        getDatabaseHelper().getCatalogItemLinkTableController().insertCatalogItemLinks(item.getName(), item.isDynamic(), item.getLinks());
        getDatabaseHelper().getDashboardTableController().saveDashboard(item.getName(), item.isDynamic(), item.getDashboardObject());
      }
      db.setTransactionSuccessful();
    } catch (Exception e) {
      row = -1;
      logError("Error inserting catalog item: " + item, e);
    } finally {
      db.endTransaction();
    }
    return row;
  }

  /**
   * Returns true unless an exception is thrown; an UPDATE that matches no row still counts as
   * success. Only these four columns change, so name, dynamic, subcategory_name, notified, viewed
   * and creation_date keep their stored values.
   */
  private boolean update(CatalogueItem item) {
    boolean success = true;

    log("updating catalog item name: " + item.getName());

    try {
      ContentValues values = new ContentValues();
      values.put("rank", item.getRank());
      values.put("item_id", item.getItemId());
      values.put("type", item.getType());
      values.put("`group`", item.getGroup());

      // The row update and the property, link and dashboard writes commit together or are all
      // rolled back by endTransaction when an exception skips setTransactionSuccessful.
      db.beginTransaction();
      db.update("catalog_item", values, "name=? AND dynamic=?", toStringArray(item.getName(), item.isDynamic()));
      getDatabaseHelper().getCatalogItemItemTableController().saveItem(item, true);
      // A null link list means the item has no links now, so the stored links are removed rather
      // than kept.
      if (item.getLinks() == null) {
        getDatabaseHelper().getCatalogItemLinkTableController().deleteCatalogItemLinks(item.getName(), item.isDynamic());
      } else {
        getDatabaseHelper().getCatalogItemLinkTableController().updateCatalogItemLinks(item.getName(), item.isDynamic(), item.getLinks());
      }
      // Unlike links, a null dashboard leaves the stored dashboard in place.
      if (item.getDashboard() != null) {
        getDatabaseHelper().getDashboardTableController().saveDashboard(item.getName(), item.isDynamic(), item.getDashboardObject());
      }
      db.setTransactionSuccessful();
    } catch (Exception e) {
      success = false;
      logError("Error updating catalog item: " + item, e);
    } finally {
      db.endTransaction();
    }
    return success;
  }

  /**
   * Matches on both name and dynamic, so a static row does not count as existing for the dynamic
   * variant. A query failure is logged and reported as false, which sends save down the insert
   * path.
   */
  public boolean exists(CatalogueItem item) {
    Cursor cursor = null;
    boolean exists = false;
    try {
      cursor = db.query("catalog_item", toStringArray("name"),
          "name=? AND dynamic=?", toStringArray(item.getName(), item.isDynamic()),
          null, null, null);
      exists = cursor.getCount() > 0;
    } catch (Exception e) {
      logError("Error checking if catalog item exists name: " + item.getName(), e);
    } finally {
      closeCursor(cursor);
    }
    return exists;
  }

  /**
   * Chooses update or insert by whether the (name, dynamic) row is already present. Example: an
   * item whose row exists goes to update and returns its boolean; a new item returns true only if
   * insert yields a row id above zero.
   */
  public boolean save(CatalogueItem item) {
    if (exists(item)) {
      return update(item);
    } else {
      return insert(item) > 0;
    }
  }

  /**
   * Filters on name alone, so both the static and the dynamic row of that name are removed; the
   * return value is the number of rows deleted, 0 to 2.
   */
  public int delete(CatalogueItem item) {
    return db.delete("catalog_item", "name=?", toStringArray(item.getName()));
  }

  /**
   * Removes only the one row matching both name and the dynamic flag.
   */
  public int deleteByName(String name, boolean dynamic) {
    return db.delete("catalog_item", "name=? AND dynamic=?", toStringArray(name, dynamic));
  }

  /**
   * This setter and the three after it always address the static variant (dynamic false) and write
   * through the per-item property controller, not through catalog_item columns.
   */
  public void setStatus(ApplicationCatalogueItem item, AppInstallStatus status) {
    getDatabaseHelper().getCatalogItemItemTableController().updateStatus(item.getName(), false, status);
  }

  public void setErrorCount(ApplicationCatalogueItem item, int errorCount) {
    getDatabaseHelper().getCatalogItemItemTableController().updateErrorCount(item.getName(), false, errorCount);
  }

  public void setUpdateEnabled(ApplicationCatalogueItem item, boolean enabled) {
    getDatabaseHelper().getCatalogItemItemTableController().updateUpdateNotified(item.getName(), false, enabled);
  }

  public void setAttribute(ApplicationCatalogueItem item, String key, String value) {
    getDatabaseHelper().getCatalogItemItemTableController().updateProperty(item.getName(), false, key, value);
  }


  /**
   * Returns false when the static row is already notified, since setBooleanColumn only counts rows
   * whose flag still had the opposite value.
   */
  public boolean markNotified(CatalogueItem item) {
    return setBooleanColumn(item.getName(), false, "notified", true);
  }

  public boolean markViewed(CatalogueItem item) {
    return setBooleanColumn(item.getName(), false, "viewed", true);
  }

  /**
   * Reads one boolean column of one row. A missing row, a missing column or a query error all
   * yield false, so callers cannot tell false from not found.
   */
  public boolean getBooleanColumn(String name, boolean dynamic, String column) {
    Cursor cursor = null;
    boolean result = false;
    try {
      cursor = db.query("catalog_item", toStringArray(column),
          "name=? AND dynamic=?", toStringArray(name, dynamic),
          null, null, null);
      if (cursor.moveToFirst()) {
        int i = cursor.getColumnIndex(column);
        // getColumnIndex returns -1 for a column not in the result; the finally block still closes
        // the cursor on this early return.
        if (i < 0) {
          log("Error retrieving entry: " + column + " from item:"
              + name);
          return result;
        }
        result = intToBoolean(cursor.getInt(i));
      }
    } catch (Exception e) {
      logError("Error retrieving item " + name + " or entry: " + column, e);
    } finally {
      closeCursor(cursor);
    }
    return result;
  }

  /**
   * Returns names of app items in subcategories whose style_item_layout matches layoutPattern
   * under SQL LIKE and whose packageName property equals packageValue. Rows without a dashboard
   * link to an existing link row are excluded by the joins, GROUP BY keeps one row per name, and
   * the result is ordered by subcategory rank.
   */
  public List<String> findNamesByPackageValue(String packageValue, String layoutPattern) {
    Cursor c = null;
    List<String> dashboardNames = new ArrayList<String>();

    // Keys are the braced names written in the query below and values the column expressions they
    // stand for; the two item_dynamic keys map to the dynamic columns of their tables.
    Map<String, String> tableMap = new HashMap<String, String>();
    tableMap.put("catalog_item", "catalog_item");
    tableMap.put("catalog_item.name", "catalog_item.name");
    tableMap.put("catalog_item.dynamic", "catalog_item.dynamic");
    tableMap.put("catalog_item.subcategory_name", "catalog_item.subcategory_name");
    tableMap.put("catalog_item.type", "catalog_item.type");
    tableMap.put("catalog_item_item", "catalog_item_item");
    tableMap.put("catalog_item_item.item_name", "catalog_item_item.item_name");
    tableMap.put("catalog_item_item.item_dynamic", "catalog_item_item.dynamic");
    tableMap.put("catalog_item_item.name", "catalog_item_item.name");
    tableMap.put("catalog_item_item.value", "catalog_item_item.value");
    tableMap.put("dashboard_link", "dashboard_link");
    tableMap.put("dashboard_link.item_name", "dashboard_link.item_name");
    tableMap.put("dashboard_link.item_dynamic", "dashboard_link.dynamic");
    tableMap.put("dashboard_link.link_id", "dashboard_link.link_id");
    tableMap.put("link", "link");
    tableMap.put("link._id", "link._id");
    tableMap.put("subcategory", "subcategory");
    tableMap.put("subcategory.name", "subcategory.name");
    tableMap.put("subcategory.rank", "subcategory.rank");
    tableMap.put("subcategory.style_item_layout", "subcategory.style_item_layout");

    String query = " \n"
        + "SELECT {catalog_item.name} FROM {catalog_item}, {subcategory}, {catalog_item_item}, {dashboard_link}, {link} "
        + "WHERE {catalog_item.subcategory_name} = {subcategory.name} "
        + "AND {catalog_item_item.item_name} = {catalog_item.name} " +
        "AND {catalog_item_item.item_dynamic} = {catalog_item.dynamic} "
        + "AND {dashboard_link.item_name} = {catalog_item.name} "
        + "AND {dashboard_link.item_dynamic} = {catalog_item.dynamic} "
        + "AND {dashboard_link.link_id} = {link._id} "
        + "AND {catalog_item.type} = 'app' AND {subcategory.style_item_layout} like ? "
        + "AND ("
        + "{catalog_item_item.name}='packageName' AND {catalog_item_item.value}=?"
        + ") "
        + "GROUP BY {catalog_item.name} "
        + "ORDER BY {subcategory.rank}";

    query = Helper.replacePlaceholders(query, tableMap);


    try {
      // Arguments are bound in the order their placeholders appear: the LIKE pattern first, then
      // the package value.
      c = db.rawQuery(query, toStringArray(layoutPattern, packageValue));

      while (c.moveToNext()) {
        String name = c.getString(c.getColumnIndex("name"));
        if (name != null) {
          dashboardNames.add(name);
        }
      }
    } catch (Exception e) {
      logError("Error retrieving catalog item", e);
    } finally {
      closeCursor(c);
    }
    return dashboardNames;
  }

  public boolean clearNotified(String itemName) {
    return setBooleanColumn(itemName, false, "notified", false);
  }

  public boolean clearViewed(String itemName) {
    return setBooleanColumn(itemName, false, "viewed", false);
  }

  /**
   * The WHERE clause also requires the column to hold the opposite value, so the result is true
   * only when a row actually flips. Example: clearViewed on a row whose viewed is already 0
   * matches nothing, update returns 0, and the method returns false. Errors are logged without the
   * exception and give false.
   */
  private boolean setBooleanColumn(String name, boolean dynamic, String column, boolean value) {
    boolean success = true;
    try {
      ContentValues values = new ContentValues();
      values.put(column, value);
      if (db.update("catalog_item", values, "name=? AND dynamic=? AND " + column + "=?",
          toStringArray(name, dynamic, !value)) <= 0) {
        success = false;
      }
    } catch (Exception e) {
      log("Error updating boolean entry '" + column + "' with name '" + name + "'.");
      success = false;
    }
    return success;
  }

  /**
   * Sets viewed and notified to true on every listed name whose viewed flag is still false, both
   * static and dynamic rows, and returns the number of rows changed. A null or empty list returns
   * 0 without touching the database.
   */
  public int markDuplicatesViewed(List<String> duplicateItems) {
    int updated = 0;
    if (duplicateItems == null || duplicateItems.isEmpty()) {
      return updated;
    }

    List<String> questionMarks = new ArrayList<String>();
    for (int i = 0; i < duplicateItems.size(); i++) {
      questionMarks.add("?");
    }

    // One placeholder per name; for three names this gives name in ( ?, ?, ? ) and viewed =?.
    String where = "name in ( " + TextUtils.join(", ", questionMarks) + " ) and "
        + "viewed =? ";

    // The value for the final viewed placeholder is appended to the caller's list so the array
    // lines up with the WHERE clause; the list must accept add and keeps the extra element
    // afterwards.
    duplicateItems.add(String.valueOf(booleanToInt(false)));

    String[] duplicateItemsArray = duplicateItems.toArray(new String[0]);

    try {
      ContentValues values = new ContentValues();
      values.put("viewed", true);
      values.put("notified", true);
      updated = db.update("catalog_item", values, where, duplicateItemsArray);
    } catch (Exception e) {
      logError("Error updating entries with duplicates", e);
    }
    return updated;
  }


  /**
   * Returns the fully built item, with links, for the exact (name, dynamic) row, or null for an
   * empty name, a missing row or a read error.
   */
  public CatalogueItem getItem(String name, boolean dynamic) {
    CatalogueItem catalogItem = null;
    Cursor cursor = null;

    if (TextUtils.isEmpty(name)) {
      return catalogItem;
    }

    try {
      cursor = db.query("catalog_item", columns, "name=? AND dynamic=?", toStringArray(name, dynamic), null, null, null);
      if (cursor.moveToNext()) {
        catalogItem = buildItem(cursorToItem(cursor), true);
      }
    } catch (Exception e) {
      logError("Error retrieving catalog item name: " + name, e);
    } finally {
      closeCursor(cursor);
    }
    return catalogItem;
  }

  /**
   * Builds every app row without links and keys it by package name, so rows sharing a package name
   * collapse to the last one read; the order of the returned list follows the HashMap and is not
   * defined.
   */
  public List<ApplicationCatalogueItem> getApplications() {
    Map<String, ApplicationCatalogueItem> apps = new HashMap<String, ApplicationCatalogueItem>();
    Cursor cursor = null;
    Matcher m = null;
    try {
      cursor =
          db.query("catalog_item",
              toStringArray("name", "dynamic", "item_id", "type", "`group`", "rank"),
              "type=?",
              toStringArray("app"), null, null, null);
      while (cursor.moveToNext()) {
        // The matcher is created once per call and reused for every row.
        if (m == null) {
          m = Pattern.compile("`").matcher("");
        }
        ApplicationCatalogueItem item = new ApplicationCatalogueItem();
        item.setName(cursor.getString(cursor.getColumnIndex("name")));
        item.setDynamic(cursor.getInt(cursor.getColumnIndex("dynamic")) > 0);
        item.setItemId(cursor.getString(cursor.getColumnIndex("item_id")));
        item.setType(cursor.getString(cursor.getColumnIndex("type")));
        // Removing the backticks turns the projected `group` into the bare column name group that
        // the cursor reports.
        item.setGroup(cursor.getString(cursor.getColumnIndex(m.reset("`group`").replaceAll(""))));
        item.setRank(cursor.getInt(cursor.getColumnIndex("rank")));
        ApplicationCatalogueItem appItem = (ApplicationCatalogueItem) buildItem(item, false);
        apps.put(appItem.getPackageName(), appItem);
      }
    } catch (Exception e) {
      logError("Error retrieving list of application catalog items.", e);
    } finally {
      closeCursor(cursor);
    }
    return new ArrayList<ApplicationCatalogueItem>(apps.values());
  }

  /**
   * Items are returned as plain CatalogueItem objects filled from the row only, without stored
   * properties, links or subcategory name. SQL orders by rank and the comparator then re-sorts;
   * Collections.sort is stable, so items the comparator ties keep their rank order.
   */
  public List<CatalogueItem> getItemsBySubcategory(String subcategoryName, boolean dynamic) {
    Cursor cursor = null;
    Matcher m = null;
    List<CatalogueItem> itemList = new ArrayList<CatalogueItem>();
    try {
      cursor =
          db.query("catalog_item", toStringArray("name", "dynamic", "item_id", "type", "`group`", "rank"),
              "subcategory_name=? AND dynamic=?", toStringArray(subcategoryName, dynamic),
              null, null, "rank");

      while (cursor.moveToNext()) {
        if (m == null) {
          m = Pattern.compile("`").matcher("");
        }
        CatalogueItem itemToAdd = new CatalogueItem();
        itemToAdd.setName(cursor.getString(cursor.getColumnIndex("name")));

        itemToAdd.setDynamic(cursor.getInt(cursor.getColumnIndex("dynamic")) > 0);
        itemToAdd.setItemId(cursor.getString(cursor.getColumnIndex("item_id")));
        itemToAdd.setType(cursor.getString(cursor.getColumnIndex("type")));
        itemToAdd.setGroup(cursor.getString(cursor.getColumnIndex(m.reset("`group`").replaceAll(""))));
        itemToAdd.setRank(cursor.getInt(cursor.getColumnIndex("rank")));

        itemList.add(itemToAdd);
      }

    } catch (Exception e) {
      logError("Error retrieving list of catalog items: " + subcategoryName, e);
    } finally {
      closeCursor(cursor);
    }

    Collections.sort(itemList, createComparator(subcategoryName));
    return itemList;
  }

  /**
   * Same ordering as getItemsBySubcategory, but reads static rows only and builds each item with
   * its properties and links.
   */
  public List<? extends CatalogueItemBase> getStaticItemsBySubcategory(String subCategoryName) {
    Cursor cursor = null;
    List<CatalogueItemBase> itemList = new ArrayList<CatalogueItemBase>();
    try {
      getDatabaseHelper().getCatalogItemItemTableController();
      cursor = db.query("catalog_item", columns, "subcategory_name=? AND dynamic=0",
          toStringArray(subCategoryName),
          null, null, "rank");

      while (cursor.moveToNext()) {
        CatalogueItemBase itemToAdd = buildItem(cursorToItem(cursor), true);
        itemList.add(itemToAdd);
      }

    } catch (Exception e) {
      logError("Error retrieving list of catalog items for subcategory: " + subCategoryName, e);
    } finally {
      closeCursor(cursor);
    }

    Collections.sort(itemList, createComparator(subCategoryName));
    return itemList;
  }

  /**
   * Only name, dynamic, rank, item id, type, subcategory, creation date, group, viewed and
   * notified are taken from cachedItem; everything else comes from the stored property values,
   * which the factory uses to pick and fill the subclass.
   */
  private CatalogueItem buildItem(CatalogueItem cachedItem, boolean withLinks) {
    ContentValues aiValues =
        getDatabaseHelper().getCatalogItemItemTableController().getItemProperties(cachedItem.getName(),
            cachedItem.isDynamic());

    CatalogueItem catalogItem;
    catalogItem = CatalogueItemFactory.getCatalogueItem(
        cachedItem.getName(), cachedItem.isDynamic(),
        cachedItem.getRank(),
        cachedItem.getItemId(), cachedItem.getType(),
        cachedItem.getSubCategoryName(), cachedItem.getCreationDate(),
        cachedItem.getGroup(),
        cachedItem.isViewed(), cachedItem.isNotified(),
        aiValues);
    // Links cost an extra query per item, so list methods that do not show links pass false.
    if (withLinks) {
      catalogItem.setLinks(getDatabaseHelper().getCatalogItemLinkTableController().getCatalogItemLinks(
          catalogItem.getName(), cachedItem.isDynamic()));
    }
    return catalogItem;
  }

  public ApplicationCatalogueItem getByPackageName(String packageName) {
    return queryApplication("packageName", packageName);
  }

  public List<ApplicationCatalogueItem> getAllByPackageName(String packageName) {
    return queryApplications("packageName", packageName);
  }

  public ApplicationCatalogueItem getByApplicationId(String applicationId) {
    return queryApplication("applicationId", applicationId);
  }

  /**
   * Finds items having a property row with the given name and value and returns only the first;
   * ORDER BY dynamic DESC puts a dynamic row (1) before a static one (0). The subquery matches
   * item_name only, so either variant can be selected.
   */
  private ApplicationCatalogueItem queryApplication(String name, String value) {
    Cursor cursor = null;
    ApplicationCatalogueItem catalogItem = null;
    try {
      cursor = db.rawQuery("SELECT " + Helper.joinArray(columns, ", ") +
              " FROM catalog_item WHERE name IN " +
              "(SELECT item_name FROM catalog_item_item cii WHERE cii.name=? AND cii.value=?) " +
              "ORDER BY dynamic DESC",
          toStringArray(name, value));
      if (cursor.moveToNext()) {
        // If the factory returns a type other than ApplicationCatalogueItem, the
        // ClassCastException lands in the catch below and null is returned.
        catalogItem = (ApplicationCatalogueItem) buildItem(cursorToItem(cursor), true);
      }
    } catch (Exception e) {
      logError("Error retrieving catalog item", e);
    } finally {
      closeCursor(cursor);
    }
    return catalogItem;
  }
  /**
   * Same match as queryApplication but returns every row, static rows first, each built without
   * links.
   */
  private List<ApplicationCatalogueItem> queryApplications(String name, String value) {
    List<ApplicationCatalogueItem> catalogItems = new ArrayList<ApplicationCatalogueItem>();
    Cursor cursor = null;
    try {
      cursor = db.rawQuery("select " + Helper.joinArray(columns, ", ") +
              " from catalog_item where name in " +
              "(select item_name from catalog_item_item cii where cii.name=? and cii.value=?) " +
              "ORDER BY dynamic",
          toStringArray(name, value));
      while (cursor.moveToNext()) {
        CatalogueItem item = cursorToItem(cursor);
        ApplicationCatalogueItem appItem = (ApplicationCatalogueItem) buildItem(item, false);
        catalogItems.add(appItem);
      }
    } catch (Exception e) {
      logError("Error retrieving catalog item", e);
    } finally {
      closeCursor(cursor);
    }
    return catalogItems;
  }

  /**
   * True only when a static, not yet viewed row of that name exists and its visible form counts as
   * new for the given day limits; any error gives false.
   */
  public boolean isNewItem(final String name, final int appDays, final int dashboardDays) {
    Cursor cursor = null;
    boolean result = false;
    try {
      String select = "name =? AND dynamic=0 AND viewed =?";
      cursor = db.query("catalog_item", columns, select,
          toStringArray(name, booleanToInt(false)), null, null, null);
      if (cursor.moveToFirst()) {
        CatalogueItem item = cursorToItem(cursor);
        item = filterVisible(buildItem(item, true));
        result = item.isNew(appDays, dashboardDays);
      }
    } catch (Exception e) {
      logError("Error checking if catalog item exists name: " + name, e);
    } finally {
      closeCursor(cursor);
    }
    return result;
  }

  /**
   * The two day limits come from remote settings and are read on each call. An item is counted
   * only if filterVisible returns it, it is valid and it is new, so the count can be lower than
   * the number of unviewed static rows.
   */
  public int countNew() {
    final int dashboardDays =
        RemoteSettings2.getRemoteInt(context, "setting.newdashboarddays");
    final int appDays = RemoteSettings2.getRemoteInt(context, "setting.newappdays");
    int countNew = 0;
    Cursor cursor = null;
    try {
      cursor = db.query("catalog_item", columns, "viewed=0 AND dynamic=0", null, null, null, null);
      while (cursor.moveToNext()) {
        CatalogueItem item = cursorToItem(cursor);
        item = filterVisible(buildItem(item, true));
        if ((item != null) && item.isValid() && item.isNew(appDays, dashboardDays)) {
          countNew++;
        }
      }
    } catch (Exception e) {
      logError("Error retrieving not viewed catalog items.", e);
    } finally {
      closeCursor(cursor);
    }
    return countNew;
  }

  /**
   * A null or empty subcategory name drops the subcategory filter and searches all unviewed static
   * rows.
   */
  public List<CatalogueItem> getNewItems(String subCategoryName) {
    Cursor cursor = null;
    List<CatalogueItem> items = new ArrayList<CatalogueItem>();
    final int dashboardDays =
        RemoteSettings2.getRemoteInt(context, "setting.newdashboarddays");
    final int appDays = RemoteSettings2.getRemoteInt(context, "setting.newappdays");
    try {
      String select;
      String[] args;
      if ((subCategoryName == null) || subCategoryName.isEmpty()) {
        select = "viewed=? AND dynamic=0";
        args = toStringArray(booleanToInt(false));
      } else {
        select = "subcategory_name=? AND viewed=? AND dynamic=0";
        args = toStringArray(subCategoryName, booleanToInt(false));
      }

      cursor = db.query("catalog_item", columns, select, args, null, null, null);
      while (cursor.moveToNext()) {
        CatalogueItem item = cursorToItem(cursor);
        item = filterVisible(buildItem(item, true));
        if ((item != null) && item.isValid() && item.isNew(appDays, dashboardDays)) {
          items.add(item);
        }
      }
    } catch (Exception e) {
      logError("Error retrieving not viewed catalog items.", e);
    } finally {
      closeCursor(cursor);
    }
    return items;
  }

  /**
   * Returns all static rows neither viewed nor notified, fully built but without the visibility
   * filtering used by getNewItems.
   */
  public List<CatalogueItem> getItemsToNotify() {
    Cursor cursor = null;
    List<CatalogueItem> items = new ArrayList<CatalogueItem>();
    try {
      cursor = db.query("catalog_item", columns, "viewed=0 AND notified=0 AND dynamic=0", null, null, null, null);
      while (cursor.moveToNext()) {
        items.add(buildItem(cursorToItem(cursor), true));
      }
    } catch (Exception e) {
      logError("Error retrieving catalog items to notify.", e);
    } finally {
      closeCursor(cursor);
    }
    return items;
  }

  /**
   * Sets notified on every row that is still false, static and dynamic alike. Errors are logged
   * without the exception.
   */
  public void markAllNotified() {
    try {
      ContentValues values = new ContentValues();
      values.put("notified", true);
      db.update("catalog_item", values, "notified=" + booleanToInt(false), null);
    } catch (Exception e) {
      log("Error marking all catalog items as notified.");
    }
  }

  /**
   * Selects static items whose status property equals the APP_UPDATE status and orders them by
   * their errorCount property, highest first; the extra errorCount column is ignored by
   * cursorToItem.
   */
  public List<ApplicationCatalogueItem> getAppsToAutoUpdate() {
    List<ApplicationCatalogueItem> apps = new ArrayList<ApplicationCatalogueItem>();
    Cursor cursor = null;
    try {
      // Placeholders bind in text order: the first ? is the errorCount property name in the select
      // list, then the status property name, then the status value.
      cursor = db.rawQuery("SELECT " + Helper.joinArray(columns, ", ") + ", "
              + "( " + "SELECT iec.value "
              + "FROM catalog_item_item iec "
              + " WHERE iec.name = ? "
              + " AND iec.item_name = i.name"
              + ") errorCount "
              + " FROM "
              + "catalog_item i "
              + " WHERE dynamic=0 AND name IN (SELECT item_name FROM catalog_item_item cii"
              + " WHERE cii.name = ?"
              + " AND cii.value = ?) ORDER BY errorCount DESC",
          toStringArray("errorCount", "status",
              AppInstallStatus.APP_UPDATE.getStatus()));
      while (cursor.moveToNext()) {
        apps.add((ApplicationCatalogueItem) buildItem(cursorToItem(cursor), true));
      }
    } catch (Exception e) {
      logError("Error retrieving application items to auto update", e);
    } finally {
      closeCursor(cursor);
    }
    return apps;
  }


  /**
   * Returns what should be shown for an item: the dynamic variant when it exists, its dashboard is
   * visible and it has not expired; null when the dynamic dashboard is hidden; otherwise the item
   * itself with its own dashboard, or null if that dashboard is missing or hidden or the item is
   * an InvalidCatalogItem.
   */
  public CatalogueItem filterVisible(CatalogueItem item) {
    if (item == null) {
      return null;
    }

    boolean published = false;

    if (item.hasDynamicVersion()) {
      // Reloads the dynamic row from the database; a missing dynamic row leaves published false
      // and falls through to the static item.
      CatalogueItem dynamicItem = getItem(item.getName(), true);
      if (dynamicItem != null) {
        dynamicItem.setDashboard(getDatabaseHelper().getDashboardTableController().getDashboard(dynamicItem
            .getName(), dynamicItem
            .isDynamic()));
        if (dynamicItem.getDashboard() == null) {
          published = false;
        } else {
          if (!dynamicItem.getDashboardObject().isVisible()) {
            return null;
          } else if (!dynamicItem.isDynamicExpired()) {
            dynamicItem.setViewed(item.isViewed());
            dynamicItem.setNotified(item.isNotified());
            return dynamicItem;
          }
          // An expired but visible dynamic variant is not returned; its visibility is carried over
          // to the static item's style instead.
          published = dynamicItem.getDashboardObject().isVisible();
        }
      }
    }

    item.setDashboard(getDatabaseHelper().getDashboardTableController().getDashboard(item
        .getName(), item.isDynamic()));
    // Example: a static dashboard that is hidden gets its style set visible when an expired
    // dynamic dashboard was visible (published true).
    if ((item.getDashboardObject() != null) && (item.getDashboardObject().getStyle() != null)) {
      item.getDashboardObject().getStyle()
          .setVisible(item.getDashboardObject().isVisible() ||
              published);
    }

    if ((item instanceof InvalidCatalogItem) ||
        ((item.getDashboard() == null) || (!item.getDashboardObject().isVisible()))) {
      item = null;
    }

    return item;
  }

  /**
   * creation_date is left out, so a new row gets the column default of the current time in
   * seconds.
   */
  private ContentValues toContentValues(CatalogueItem item) {
    ContentValues values = new ContentValues(columns.length);
    values.put("name", item.getName());
    values.put("dynamic", item.isDynamic() ? 1 : 0);
    values.put("rank", item.getRank());
    values.put("item_id", item.getItemId());
    values.put("type", item.getType());
    values.put("`group`", item.getGroup());
    values.put("subcategory_name", item.getSubCategoryName());
    values.put("notified", item.isNotified());
    values.put("viewed", item.isViewed());
    return values;
  }

  /**
   * Builds a bare CatalogueItem from the current row with an empty property set; buildItem adds
   * the stored properties afterwards. The cursor must contain every name in columns, otherwise
   * getColumnIndex returns -1.
   */
  private CatalogueItem cursorToItem(Cursor cursor) {
    Matcher m = Pattern.compile("`").matcher("");
    return new CatalogueItem(
        cursor.getString(cursor.getColumnIndex("name")),
        cursor.getInt(cursor.getColumnIndex("dynamic")) > 0,
        cursor.getInt(cursor.getColumnIndex("rank")),
        cursor.getString(cursor.getColumnIndex("item_id")),
        cursor.getString(cursor.getColumnIndex("type")),
        cursor.getString(cursor.getColumnIndex("subcategory_name")),
        getDateColumn(cursor, "creation_date"),
        cursor.getString(cursor.getColumnIndex(m.reset("`group`").replaceAll(""))),// group
        intToBoolean(cursor.getInt(cursor.getColumnIndex("viewed"))),
        intToBoolean(cursor.getInt(cursor.getColumnIndex("notified"))),
        new ContentValues());
  }

  /**
   * creation_date holds Unix seconds, so it is multiplied by 1000 for Date's milliseconds;
   * example: 1500 seconds becomes Date(1500000). A missing column or NULL value gives null.
   */
  private Date getDateColumn(Cursor cursor, String name) {
    int column = cursor.getColumnIndex(name);
    if ((column >= 0) && !cursor.isNull(column)) {
      return new Date(1000L * cursor.getLong(column));
    }
    return null;
  }

  @Override
  protected Class getObjectClass2() {
    return CatalogueItem.class;
  }

  @Override
  protected String getLogTag() {
    return "CatalogItemTableController";
  }

  /**
   * Groups defined for the subcategory take precedence; only when that map is empty are the
   * category-level groups used.
   */
  private Comparator<CatalogueItemBase> createComparator(String subCategoryName) {

    Map<String, Group> mapGroups =
        getDatabaseHelper().getSubCategoryGroupTableController().getGroupsBySubCategory(subCategoryName);
    if (mapGroups.isEmpty()) {
      mapGroups = getDatabaseHelper().getCategoryGroupTableController().getGroups();
    }
    Comparator sorter = new CatalogueItemComparator(this, mapGroups);
    return sorter;
  }

  /**
   * Compares names ignoring case, while getDeclaredField below needs the exact case; a case
   * mismatch makes getDeclaredField throw NoSuchFieldException, which compareItems logs and treats
   * as a tie.
   */
  private Boolean hasDeclaredField(Class classToCheck, String fieldName) {
    for (Field f : classToCheck.getDeclaredFields()) {
      if (f.getName().equalsIgnoreCase(fieldName)) {
        return true;
      }
    }
    return false;
  }

  /**
   * Compares two items by the attribute named in the sorting item and returns a negative, zero or
   * positive value. The order is ascending only when getOrder is exactly asc; any other value
   * sorts descending. Unsupported types, null values, missing fields and reflection errors all
   * give 0.
   */
  int compareItems(SortingItem item, CatalogueItemBase core, CatalogueItemBase i) {
    int comparisson = 0;

    String attributeName = item.getAttribute();
    boolean sortAscending = false;
    if (item.getOrder().compareTo("asc") == 0) {
      sortAscending = true;
    }

    // appStatus is handled by swapping the operands for descending order, so it skips the negation
    // applied to the reflection path; non-application items compare as 0 here.
    if (attributeName.equals("appStatus")) {
      if ((core instanceof ApplicationCatalogueItem)
          && (i instanceof ApplicationCatalogueItem)) {
        if (sortAscending) {
          comparisson =
              ((ApplicationCatalogueItem) core).getAppStatus()
                  .compareTo(((ApplicationCatalogueItem) i).getAppStatus());
        } else {
          comparisson =
              ((ApplicationCatalogueItem) i).getAppStatus()
                  .compareTo(((ApplicationCatalogueItem) core).getAppStatus());
        }
      }
    }

    else {

      try {
        Field field1 = null;
        Field field2 = null;
        Method methodAux = null;
        Class classAux = null;
        Class returnType = null;

        // Fields are looked up on the runtime class first, then on its direct superclass only; a
        // field declared higher up is not found and the items compare as 0.
        if (hasDeclaredField(core.getClass(), attributeName) &&
            hasDeclaredField(i.getClass(),
                attributeName)) {
          field1 =
              core.getClass().getDeclaredField(attributeName);
          classAux =
              core.getClass();
          field2 =
              i.getClass().getDeclaredField(attributeName);
          returnType = field1.getType();

        } else if (hasDeclaredField((core.getClass()).getSuperclass(), attributeName) &&
            hasDeclaredField((i.getClass()).getSuperclass(), attributeName)) {
          // The getter is resolved on classAux, the class that declares the field, and then
          // invoked on both items.
          field1 =
              core.getClass().getSuperclass()
                  .getDeclaredField(attributeName);
          classAux =
              core.getClass().getSuperclass();
          field2 =
              i.getClass().getSuperclass()
                  .getDeclaredField(attributeName);
          returnType = field1.getType();
        }

        // Both items must declare the field with the same type; otherwise the comparison stays 0.
        if ((field1 != null) && (returnType == field2.getType())) {

          String methodName = "";
          // Non-public fields are read through a getter named after the field; example: field rank
          // gives getRank. A missing getter throws NoSuchMethodException, caught below.
          if (!Modifier.isPublic(field1.getModifiers())) {
            String firstChar = field1.getName().substring(0, 1);
            String rest = field1.getName().substring(1);
            firstChar = firstChar.toUpperCase(Locale.ENGLISH);
            methodName = "get" + firstChar + rest;
            methodAux = classAux.getMethod(methodName);
          }
          Object resultA;
          Object resultB;

          if (methodAux != null) {
            resultA = methodAux.invoke(core);
            resultB = methodAux.invoke(i);
          } else {
            resultA = field1.get(core);
            resultB = field1.get(i);
          }

          // A null on either side leaves the result 0, so nulls are tied with everything.
          if ((resultA != null) && (resultB != null)) {

            // case STRING
            if (returnType == String.class) {
              comparisson = ((String)resultA).compareTo((String)resultB);
            }
            // case DATE
            else if (returnType == Date.class) {
              // Equal dates compare as 0, so two items with the same date are treated as tied.
              if (((Date)resultA).before((Date) resultB)) {
                comparisson = -1;
              } else if (((Date)resultA).after((Date) resultB)) {
                comparisson = 1;
              }
            }
            // case FLOAT
            else if ((returnType == float.class) || (returnType == double.class)
                || (returnType == Float.class) || (returnType == Double.class)) {
              // Boxed Float and Double values are both read as float through Number.
              if (((Number) resultA).floatValue() != ((Number) resultB).floatValue()) {
                comparisson = (((Number) resultA).floatValue() < ((Number) resultB).floatValue()) ? -1 : 1;
              }
            }
            // case INT
            else if ((returnType == int.class) || (returnType == Integer.class)) {
              // The casts unbox the Integer values returned by reflection.
              if ((int) resultA != (int) resultB) {
                comparisson = ((int) resultA >= (int) resultB) ? 1 : -1;
              }
            }
            // case BOOLEAN
            else if (returnType == boolean.class) {
              // Ascending order puts false (0) before true (1).
              int a = 0, b = 0;
              if ((boolean) resultA) {
                a = 1;
              }
              if ((boolean) resultB) {
                b = 1;
              }
              // Equal booleans compare as 0, so two items with the same flag are treated as tied.
              comparisson = a - b;
            }
          }

          // Negating the ascending result gives descending order; a tie stays 0.
          if (!sortAscending) {
            comparisson = -comparisson;
          }
        }

      } catch (NoSuchFieldException e) {
        // Each reflection failure is logged and the comparison falls back to 0.
        Logger.log("ERROR: Wrong field for " + attributeName + " " + e.toString());
      } catch (IllegalAccessException e) {
        Logger.log("ERROR: Wrong type: field " + attributeName + " " + e.toString());
      } catch (NoSuchMethodException e) {
        Logger.log("ERROR: Wrong type: method for " + attributeName + " " + e.toString());
      } catch (InvocationTargetException e) {
        Logger.log("ERROR: Wrong type: error invoking method for " + attributeName + " "
            + e.toString());
      }
    }

    return comparisson;
  }

  /**
   * Returns items having a property whose name matches the pattern below, with the property's
   * dynamic flag equal to the item's; GROUP BY i.name keeps one row per name, so a name with both
   * variants is returned once.
   */
  public List<CatalogueItem> getItemsByGroupTag(String tag) {
    Cursor cursor = null;
    List<CatalogueItem> items = new ArrayList<CatalogueItem>();
    String query =
        "SELECT i.* FROM catalog_item i INNER JOIN catalog_item_item ii ON i.name = ii.item_name"
            + " WHERE i.dynamic = ii.dynamic AND ii.name LIKE ?"
            + " GROUP BY i.name;";
    // tag is bound as a parameter so that quotes in it cannot alter the statement
    String pattern = (tag == null ? "%" : tag) + ".tag." + "%";
    // Example: tag news gives the pattern news.tag.% and a null tag gives %.tag.%; a percent sign
    // or underscore inside the tag also acts as a LIKE wildcard.
    try {
      cursor = db.rawQuery(query, new String[] {pattern});
      while (cursor.moveToNext()) {
        items.add(buildItem(cursorToItem(cursor), true));
      }
    } catch (Exception e) {
      logError("Error retrieving list of catalog items with group-tags", e);
    } finally {
      closeCursor(cursor);
    }
    return items;
  }
}
