/*
 * Serves the app catalogue table as a read-only content provider, in which only query does any
 * work and the write calls return 0 or null. A query first rejects the caller unless every package
 * sharing its UID passes PackageAccessChecker. It then maps the URI to either the installed list
 * or the available list, optionally narrowed to a single entryId, and builds the SQL with
 * SQLiteQueryBuilder. When this app's own package has no catalogue row, a synthetic row for it is
 * joined on with UNION, built by appendSelectClause from constants, package info and the icons
 * table.
 */
package com.ixvoza.vodafone360updates.provider;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.os.Binder;

import com.ixvoza.vodafone360updates.HugoApplication;
import com.ixvoza.vodafone360updates.controllers.strings.StringProvider;
import com.ixvoza.vodafone360updates.utils.Logger;
import com.ixvoza.vodafone360updates.utils.PackageAccessChecker;

import java.util.HashMap;
import java.util.Map;

public class CatalogueProvider extends ContentProvider {
    private static final UriMatcher uriMatcher;
    private static final Map<String, String> projectionMap;

    static {
        // application URIs
        uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        // Code 0 lists installed entries, code 1 is one installed entry and code 2 is the literal
        // -1 id, which stands for this app itself; codes 3 and 4 are the available list and one
        // available entry.
        uriMatcher.addURI("com.ixvoza.vodafone360updates.catalogue", "applications/installed", 0);
        // Registered ahead of the # pattern because UriMatcher tries sibling patterns in the order
        // they were added and takes the first that fits.
        uriMatcher.addURI("com.ixvoza.vodafone360updates.catalogue", "applications/installed/-1", 2);
        uriMatcher.addURI("com.ixvoza.vodafone360updates.catalogue", "applications/installed/#", 1);
        uriMatcher.addURI("com.ixvoza.vodafone360updates.catalogue", "applications/available", 3);
        uriMatcher.addURI("com.ixvoza.vodafone360updates.catalogue", "applications/available/#", 4);

        // fields
        projectionMap = new HashMap<String, String>();
        // Identity map: it is the query builder's projection map, so requested columns outside it
        // are rejected. Its key set is the default projection, and appendSelectClause uses it to
        // name its aliases.
        projectionMap.put("entryId", "entryId");
        projectionMap.put("status", "status");
        projectionMap.put("package_name", "package_name");
        projectionMap.put("display_name", "display_name");
        projectionMap.put("description", "description");
        projectionMap.put("update_description", "update_description");
        projectionMap.put("local_version", "local_version");
        projectionMap.put("version", "version");
        projectionMap.put("release_date", "release_date");
        projectionMap.put("local_date", "local_date");
        projectionMap.put("file_size", "file_size");
        projectionMap.put("install_size", "install_size");
        projectionMap.put("allow_launch", "allow_launch");
        projectionMap.put("icon_image", "icon_image");
        projectionMap.put("sample_image", "sample_image");
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public boolean onCreate() {
        Logger.log("CatalogProvider: instance created");
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // check permissions
        {
            Context context = getContext();
            PackageManager pm = context.getPackageManager();

            // Every package that shares the calling UID must be allowed, so one denied package
            // rejects the whole query.
            for (String packageName : pm.getPackagesForUid(Binder.getCallingUid())) {
                if (!PackageAccessChecker.isAllowed(context, packageName)) {
                    throw new SecurityException("Access denied from package '" + packageName + "'");
                }
            }
        }

        HugoApplication application = (HugoApplication) getContext();
        SQLiteDatabase db = application.getDatabaseHelper().getReadableDatabase();

        if (db == null) {
            Logger.log("CatalogProvider: database not available");
            return null;
        }

        StringBuilder where = new StringBuilder();
        boolean injectCoreApplication = false;
        String coreApplicationId = null;

        int match = uriMatcher.match(uri);
        switch (match) {
            case 0:
            case 1:
            case 2: {
                Logger.log("CatalogProvider: querying installed applications");

                where.append("install_type NOT LIKE 'core_app' AND (status=0 OR status=1)");

                // find the core application when necessary
                if ((match == 2) || (match == 0)) {
                    // For the installed list and the -1 URI, look up this app's own package. An
                    // empty cursor means it has no row, so a synthetic one is unioned in. For -1
                    // with a row present, the real entryId replaces -1.
                    Cursor coreApplication = application.getCatalogue().getApplicationByPackageName(application.getPackageName());

                    if (coreApplication != null) {
                        if (!coreApplication.moveToFirst()) {
                            injectCoreApplication = true;
                        } else if (match == 2) {
                            // save core application app id for later use
                            coreApplicationId = coreApplication.getString(coreApplication
                                    .getColumnIndex("entryId"));
                        }
                        coreApplication.close();
                    }
                }
                break;
            }
            case 3:
            case 4: {
                Logger.log("CatalogProvider: querying available applications");

                where.append("install_type NOT LIKE 'core_app' AND (status=1 OR status=2)");
                break;
            }
            default: {
                Logger.log("CatalogProvider: unknown query URI: " + uri);
                return null;
            }
        }

        // check if a specific application was requested
        if ((match == 1)
                || (match == 4)
                || (match == 2)) {
            // parseId takes the last path segment, so applications/installed/42 adds " AND
            // entryId=42". For code 2 it yields -1, which is kept when no core row was found.
            String entryId = String.valueOf(ContentUris.parseId(uri));

            // convert entry ID when needed
            if ((match == 2) && (coreApplicationId != null)) {
                entryId = coreApplicationId;
            }

            Logger.log("CatalogProvider: query is for a specific application id #" + entryId);
            where.append(" AND entryId=" + entryId);
        }

        {
            // check if no fields where requested
            String[] originalFields = null;

            // With no projection, every map key is used in HashMap iteration order; the same array
            // later drives the synthetic SELECT, so both UNION halves get the same columns in the
            // same order.
            if (projection == null) {
                // use all the fields available
                originalFields = new String[projectionMap.size()];
                originalFields = projectionMap.keySet().toArray(originalFields);
            } else {
                originalFields = projection;
            }

            // copy of the projection with the internal application id appended; the query keeps the original projection
            if (projection != null) {
                String[] pr = new String[projection.length + 1];

                System.arraycopy(projection, 0, pr, 0, projection.length);
                pr[pr.length - 1] = "entryId";
            } else {
                projection = originalFields;
            }

            SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
            queryBuilder.setTables("catalogue");
            queryBuilder.setProjectionMap(projectionMap);

            queryBuilder.appendWhere(where);
            // buildQuery ANDs the caller's selection with the appended where clause; its
            // placeholders are bound from selectionArgs only at rawQuery.
            String query = queryBuilder.buildQuery(projection, selection, null, null, null, sortOrder, null);

            // The synthetic SELECT contains no placeholders, so selectionArgs still bind only to
            // the first half of the UNION.
            if (injectCoreApplication) {
                where = new StringBuilder();
                where.append(query);
                where.append(" UNION ");
                appendSelectClause(where, originalFields);
                query = (where).toString();
            }

            Cursor cursor = null;

            // run the query
            try {
                // Both SQLite and argument failures are logged and leave cursor null, so the
                // caller receives null rather than an exception.
                cursor = db.rawQuery(query, selectionArgs);
            } catch (SQLiteException e) {
                Logger.log("CatalogProvider: failed to execute query");
                Logger.logException(e);
            } catch (IllegalArgumentException e) {
                Logger.log("CatalogProvider: failed to execute query");
                Logger.logException(e);
            }

            return cursor;
        }
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }

    /**
     * Builds "SELECT v AS col, … FROM icons WHERE entryId=-1", taking one value per requested
     * column. For example, {"entryId","status"} gives "SELECT -1 AS entryId,0 AS status FROM icons
     * WHERE entryId=-1". The row therefore only appears if icons holds an entry with id -1.
     */
    private void appendSelectClause(StringBuilder stringBuilder, String[] projection) {
        HugoApplication application = (HugoApplication) getContext();
        StringProvider stringProvider = application.getStringProvider();

        stringBuilder.append("SELECT ");

        // append all fields
        for (int i = 0; i < projection.length; ++i) {
            String field = projection[i];

            // fill the basics
            if ("entryId".equals(field)) {
                stringBuilder.append(-1);
            } else if ("status".equals(field)) {
                stringBuilder.append(0);
            } else if ("package_name".equals(field)) {
                // String values go through appendEscapedSQLString, which quotes them and escapes
                // embedded quotes.
                DatabaseUtils.appendEscapedSQLString(stringBuilder, application.getPackageName());
            } else if ("display_name".equals(field)) {
                DatabaseUtils.appendEscapedSQLString(stringBuilder, stringProvider.getString("ID 00_v3"));
            } else if ("description".equals(field)) {
                DatabaseUtils.appendEscapedSQLString(stringBuilder, stringProvider.getString("ID 00_desc"));
            } else if ("local_version".equals(field) || "version".equals(field)) {
                // fetch package
                try {
                    PackageManager packageManager = application.getPackageManager();
                    // Both version columns get this app's installed versionName; if the package
                    // lookup fails the value becomes SQL null and the row is still built.
                    PackageInfo packageInformation = packageManager.getPackageInfo(application.getPackageName(), 0);

                    DatabaseUtils.appendEscapedSQLString(stringBuilder, packageInformation.versionName);
                } catch (PackageManager.NameNotFoundException e) {
                    stringBuilder.append("null");
                    Logger.log("CatalogueProvider: failed to read package information");
                }
            } else if ("file_size".equals(field) || "install_size".equals(field)) {
                stringBuilder.append(2052570);
            } else if ("allow_launch".equals(field)) {
                stringBuilder.append(1);
            } else if ("icon_image".equals(field)) {
                // Appended unquoted, so it is read as the icon column of the matching icons row,
                // not as a string literal.
                stringBuilder.append("icon");
            } else {
                // Any other column, such as update_description or the dates, is null in the
                // synthetic row.
                stringBuilder.append("null");
            }

            // The alias repeats the column name so that the synthetic row lines up with the first
            // half of the UNION.
            stringBuilder.append(" AS " + projectionMap.get(field));

            // append comma, if needed
            if (i < projection.length - 1) {
                stringBuilder.append(',');
            }
        }

        stringBuilder.append(" FROM ");
        stringBuilder.append("icons");
        stringBuilder.append(" WHERE ");
        stringBuilder.append("entryId=-1");
    }
}
