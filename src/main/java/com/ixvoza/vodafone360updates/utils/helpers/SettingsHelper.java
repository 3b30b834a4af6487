/*
 * Stores typed settings as text in a KeyValueDao and reads them back with a fallback. Every value
 * is written with String.valueOf, and numbers that are missing or fail to parse return the default
 * instead of throwing.
 */
package com.ixvoza.vodafone360updates.utils.helpers;

import android.text.TextUtils;

import com.ixvoza.vodafone360updates.database.KeyValueDao;

public class SettingsHelper
{

    /**
     * All types are written through update, stored as "true"/"false" or as decimal digits.
     */
    public static void putBoolean( KeyValueDao controller, String key, boolean value )
    {
        controller.update( key, String.valueOf( value ) );
    }

    public static void putInt( KeyValueDao controller, String key, int value )
    {
        controller.update( key, String.valueOf( value ) );
    }

    public static void putLong( KeyValueDao controller, String key, long value )
    {
        controller.update( key, String.valueOf( value ) );
    }

    /**
     * A missing, empty or non-numeric value returns -1, so this cannot be told apart from a stored
     * -1.
     */
    public static int getInt( KeyValueDao controller, String key )
    {
        return getIntOrDefault( controller, key, -1 );
    }

    public static int getIntOrDefault( KeyValueDao controller, String key, int defValue )
    {
        int value = defValue;
        String val = controller.getValue( key );
        if( !TextUtils.isEmpty( val ) )
        {
            try
            {
                value = Integer.parseInt( val );
            }
            catch( Exception ignored )
            {
            }
        }
        return value;
    }

    /**
     * Unlike getInt, the fallback here is 0, so "abc" or a missing key reads as 0.
     */
    public static long getLong( KeyValueDao controller, String key )
    {
        long value = 0;
        String val = controller.getValue( key );
        if( !TextUtils.isEmpty( val ) )
        {
            try
            {
                value = Long.parseLong( val );
            }
            catch( Exception ignored )
            {
            }
        }
        return value;
    }

    /**
     * Only a null value or an exception from the DAO gives defValue. Any stored text other than
     * "true" in any letter case, including an empty value, reads as false.
     */
    public static boolean getBooleanOrDefault( KeyValueDao controller, String key, boolean defValue )
    {
        boolean returnValue = defValue;
        try
        {
            String val = controller.getValue( key );
            if( val != null )
            {
                returnValue = Boolean.parseBoolean( val );
            }
        }
        catch( Exception e )
        {
        }
        return returnValue;
    }

    public static boolean getBoolean( KeyValueDao controller, String key )
    {
        return getBooleanOrDefault( controller, key, false );
    }

    /**
     * An empty stored string is returned unchanged; only null falls back to defValue.
     */
    public static String getStringOrDefault( KeyValueDao controller, String key, String defValue )
    {
        String returnValue = defValue;
        String val = controller.getValue( key );
        if( val != null )
        {
            returnValue = val;
        }
        return returnValue;
    }

    /**
     * Never returns null, because a missing or empty value gives the empty string.
     */
    public static String getString( KeyValueDao controller, String key )
    {
        String val = controller.getValue( key );
        return TextUtils.isEmpty( val ) ? "" : val;
    }

}
