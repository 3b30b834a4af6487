/*
 * Reports this client's status flags as "true"/"false" strings in a one-row MatrixCursor. The URI
 * chooses either all three flags or a single one. The vanilla flag is the inverse of
 * HugoApplication.isCustomized, the permissions flag comes from hasSystemPermissions, and the
 * authlib flag is always "false". Projection, selection and sort order are ignored, an unknown URI
 * yields null, and the write operations do nothing.
 */
package com.ixvoza.vodafone360updates.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import com.ixvoza.vodafone360updates.HugoApplication;
import com.ixvoza.vodafone360updates.utils.Logger;

import java.util.HashMap;
import java.util.Map;

public class StatusProvider extends ContentProvider {

    private static final UriMatcher uriMatcher;
    private static final Map<String, String> projectionMap;


    static {
        // status info URIs
        uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        // Code 0 returns all three flags, and codes 1 to 3 return only the vanilla,
        // system-permission or authlib flag.
        uriMatcher.addURI("com.ixvoza.vodafone360updates.status", "status", 0);
        uriMatcher.addURI("com.ixvoza.vodafone360updates.status", "status/vanilla", 1);
        uriMatcher.addURI("com.ixvoza.vodafone360updates.status", "status/system", 2);
        uriMatcher.addURI("com.ixvoza.vodafone360updates.status", "status/authlib", 3);

        projectionMap = new HashMap<String, String>();
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs)
    {
        return 0;
    }

    @Override
    public String getType(Uri uri)
    {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values)
    {
        return null;
    }

    @Override
    public boolean onCreate()
    {
        Logger.log("StatusProvider: instance created");
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder)
    {
        Logger.log("StatusProvider: Someone queried StatusProvider");
        // android applicationcontext
        HugoApplication application = (HugoApplication) getContext();
        MatrixCursor cursor;

        switch (uriMatcher.match(uri)) {
        case 0: {
            Logger.log("StatusProvider: querying client status");

            cursor = new MatrixCursor(new String[] {"is_vanilla", "has_system_permissions",
                    "has_authlib_available"});

            final String vanilla;
                // The customization state is inverted, so a customized client reports is_vanilla
                // "false".
                if (application.isCustomized()) {
                    vanilla = "false";
                } else {
                    vanilla = "true";
                }

            //IS_VANILLA
            Logger.log("StatusProvider: I am a vanilla client?: " + vanilla);

            final String permissions;
            // The system-permission result is rendered as a string rather than a boolean or
            // integer column.
            if (application.hasSystemPermissions()) {
                permissions= "true";
            } else {
                permissions = "false";
            }

            //HAS_SYSTEM_PERMISSIONS
            Logger.log("StatusProvider: Do I have system permissions?: " + permissions);

            //IS_VANILLA - HAS_SYSTEM_PERMISSIONS - HAS_AUTHLIB_AVAILABLE
            cursor.addRow(new Object[] {vanilla, permissions, "false"});
            break;
        }
        case 1: {
            Logger.log("StatusProvider: querying client type");
            cursor = new MatrixCursor(new String[] {"is_vanilla"});

            final String vanilla;
                // Same inversion as the combined case, giving a one-column cursor.
                if (application.isCustomized())
                    vanilla = "false";
                else
                    vanilla = "true";
            //IS_VANILLA
            Logger.log("StatusProvider: I am a vanilla client?: " + vanilla);

            //IS_VANILLA
            cursor.addRow(new Object[] {vanilla});
            break;
        }
        case 2: {
            Logger.log("StatusProvider: querying client system permitions");
            cursor = new MatrixCursor(new String[] {"has_system_permissions"});

            final String permissions;
                if (application.hasSystemPermissions()) {
                    permissions= "true";
                    Logger.log("StatusProvider: I have system permissions");
                } else {
                    permissions= "false";
                }

            //HAS_SYSTEM_PERMISSIONS
            Logger.log("StatusProvider: Do I have system permissions?: " + permissions);

            //HAS_SYSTEM_PERMISSIONS
            cursor.addRow(new Object[] {permissions});
            break;
        }
        case 3: {
            Logger.log("StatusProvider: querying authlib availability");
            cursor = new MatrixCursor(new String[] {"has_authlib_available"});

            // This flag is a constant, so the code 3 URI and the combined URI always report it as
            // "false".
            final String hasAuthlib = "false";

            cursor.addRow(new Object[] {hasAuthlib});
            break;
        }
        default:
            Logger.log("StatusProvider: unknown query URI: " + uri);
            // An unmatched URI is logged and gives null instead of an empty cursor.
            return null;
        }

        return cursor;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs)
    {
        return 0;
    }

}
