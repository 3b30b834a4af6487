/*
 * Controls access to a small set of shared settings for the packages in allowedPackages, exposed
 * through a content provider. canAccessKey and canAccessKeys check, in order, that the calling
 * package is allowed, that every requested key is on the allowed list, and that the app's database
 * can be read. getValue and setValue read and write one key through a CoexistenceProviderClient.
 * syncKeys copies the provider's values into this app's boolean settings.
 */
package com.ixvoza.vodafone360updates.utils.helpers;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.os.Binder;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;

import com.ixvoza.vodafone360updates.HugoApplication;
import com.ixvoza.vodafone360updates.utils.CoexistenceProviderClient;
import com.ixvoza.vodafone360updates.utils.logging.Logger;
import com.ixvoza.vodafone360updates.utils.settings.AppSettings;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class CoExistenceHelper
{
    /**
     * Packages whose calling uid may use the provider, matched by exact name.
     */
    private static final List<String>   allowedPackages = Arrays.asList( "com.ixvoza.smhs", "com.ixvoza.vodafone360updates" );
    /**
     * The only keys that pass isKeyValid; any other key is refused.
     */
    public  static final List<String>   allowedKeys     = Arrays.asList( "setting.application.terms_and_conditions_accepted",
                                                                         "setting.application.client_name",
                                                                         "setting.dialog.zerorating.shown",
                                                                         "setting.device_rooted_accepted" );

    /**
     * Returns the second column of the first cursor row whose first column says success, ignoring
     * case. Returns null when the provider or key is missing, when no row succeeds, or when the
     * query throws.
     */
    public static String getValue(CoexistenceProviderClient provider, String key)
    {
        String response = null;

        if( provider == null )
        {
            logMessage( "Co-existence provider not found." );
        }
        else if( key == null || key.isEmpty() )
        {
            logMessage( "Key is not defined. Nothing to retrieve." );
        }
        else
        {
            Cursor cursor = null;
            try
            {
                cursor = provider.query( key );
                if( cursor != null )
                {
                    // Rows are scanned in order, and rows with any other status are skipped.
                    while( cursor.moveToNext() )
                    {
                        String status = cursor.getString( 0 );
                        if( "success".equalsIgnoreCase( status) )
                        {
                            response = cursor.getString( 1 );
                            break;
                        }
                    }
                }
            }
            catch( RemoteException e )
            {
                logError( "Unable to get value from Content Provider", e );
            }
            finally
            {
                // The cursor is closed whether or not a value was found.
                if( cursor != null )
                {
                    cursor.close();
                }
            }
        }

        return response;
    }

    /**
     * Returns -1 when the client or key is missing, 0 when the update throws, and otherwise the
     * count returned by the provider.
     */
    public static int setValue(CoexistenceProviderClient client, String key, String value)
    {
        int count = -1;

        if( client == null )
        {
            logMessage( "Co-existence provider not found." );
        }
        else if( key == null || key.isEmpty() )
        {
            logMessage( "Key is not defined. Nothing to update." );
        }
        else
        {
            // Set before the call so that a failed update reports 0 rather than -1.
            count = 0;
            try
            {
                ContentValues cv = new ContentValues();
                cv.put( key, value );
                count = client.update( cv );
            }
            catch( RemoteException e )
            {
                logError( "Unable to update value using the Content Provider", e );
            }
        }

        return count;
    }

    /**
     * A null or empty key becomes a null set, which canAccessKeys treats as having no key and
     * refuses.
     */
    public static boolean canAccessKey(Context context, String key)
    {
        Set<String> keys = null;
        if( !TextUtils.isEmpty( key ) )
        {
            keys = new HashSet<String>();
            keys.add( key );
        }

        return canAccessKeys( context, keys );
    }

    /**
     * Throws SecurityException for a caller outside allowedPackages. Otherwise returns true only
     * if keys is non-null, every key is allowed, and the readable database is available. An empty
     * set passes the key check, so only the database is checked.
     */
    public static boolean canAccessKeys(Context context, Set<String> keys)
    {
        boolean canAccess = true;
        String pack = getCallingPackage( context );

        // A null name from a failed lookup is not in the list, so that caller is refused too.
        if( allowedPackages.indexOf( pack ) < 0 )
        {
            logMessage( "Package " + pack + " is NOT authorized to access CoExistence content provider. Throwing SecurityException..." );
            throw new SecurityException( "Access denied from package " + pack );
        }
        else
        {
            logMessage( "Package " + pack + " accessed CoExistence content provider." );
            if( keys != null )
            {
                for( String key : keys )
                {
                    if( !isKeyValid( key ) )
                    {
                        canAccess = false;
                        break;
                    }
                }
                // The database is checked only after every key passes. The application context
                // must be a HugoApplication, or the cast throws.
                if( canAccess && ( ( HugoApplication )context.getApplicationContext() ).getDatabaseController().getReadableDatabase() == null )
                {
                    logMessage( "Database not available." );
                    canAccess = false;
                }
            }
            else
            {
                logMessage( "No key is not set." );
                canAccess = false;
            }
        }

        return canAccess;
    }
    // **************************************************************************
     /**
      Returns the package name of the calling process, or null
     */
    // **************************************************************************
    private static String getCallingPackage( Context context )
    {
        String callingPackage = null;
        try
        {
            // The caller is identified by the uid of the current binder transaction, which the
            // package manager maps to a name. Any failure leaves the result null.
            callingPackage = context.getPackageManager().getNameForUid( Binder.getCallingUid() );
        }
        catch( Exception e )
        {
            logMessage( "Unable to get calling package name." );
        }

        return callingPackage;
    }

    /**
     * A key is valid only if it is non-empty and listed in allowedKeys.
     */
    private static boolean isKeyValid( String key )
    {
        boolean valid = false;
        if( TextUtils.isEmpty( key ) )
        {
            logMessage( "Key is not set." );
        }
        else if( allowedKeys.indexOf( key ) < 0 )
        {
            logMessage( "Key not found." );
        }
        else valid = true;

        return valid;
    }

    private static void logMessage( String message )
    {
        Logger.log( "CoExistenceHelper: " + message );
    }

    private static void logError( String message, Throwable e )
    {
        logMessage( message );
        Logger.log( Log.getStackTraceString( e ) );
    }

    /**
     * Fetches each key's value from the provider and stores it as a boolean setting. With
     * checkValue set, keys that are already true locally are skipped, and only a provider value of
     * true is copied, so this path never turns a setting back to false. Without checkValue, any
     * non-empty value is copied, and any text other than true is parsed as false.
     */
    public static void syncKeys( Context context, boolean checkValue, String... keys )
    {
        // A single client is created per call and reused for every key.
        CoexistenceProviderClient provider = new CoexistenceProviderClient( context.getContentResolver() );
        String val;
        for( String key : keys )
        {
            if( checkValue && AppSettings.getBooleanOrDefault( context, key, false ) )
            {
                logMessage( "Key '" + key + "' is currently true." );
                continue;
            }
            logMessage( "Requesting ContentProvider for '" + key + "' status..." );
            val = getValue( provider, key );
            // With checkValue true, a provider value of "false" fails this test and is not stored,
            // while "TRUE" is stored as true.
            if( !TextUtils.isEmpty( val ) && !( checkValue && !Boolean.valueOf( val ) ) )
            {
                AppSettings.setBoolean( context, key, Boolean.parseBoolean( val ) );
                logMessage( "Key '" + key + "' updated to '" + val + "'. Marked on com.ixvoza.vodafone360updates" );
            }
        }
    }
}
