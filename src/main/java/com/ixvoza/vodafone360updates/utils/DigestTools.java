/*
 * Converts between byte arrays and lowercase hexadecimal text, and computes an MD5 digest of a
 * string as hex. md5 passes the string's bytes to a MessageDigest and turns the result into text
 * with toHex. For well-formed input, fromHex undoes toHex.
 */
package com.ixvoza.vodafone360updates.utils;

import com.ixvoza.vodafone360updates.utils.logging.Logger;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class DigestTools
{
    // map from 0..15 to hex digit characters
    private static final String HEXDIGITS = "0123456789abcdef";

    /**
     * Converts a byte array into a hexadecimal representation.
     * @param raw the byte array to convert
     * @return the hexadecimal representation of the input parameter
     */
    public static String toHex( byte[] raw )
    {
        StringBuffer hex = new StringBuffer();
        for( byte element : raw )
        {
            // The unsigned shift and the mask select the high nibble, so a negative byte such as
            // -1 (0xff) still gives 'f' and then 'f'.
            hex.append( HEXDIGITS.charAt( ( element >>> 4 ) & 0x0f ) );
            hex.append( HEXDIGITS.charAt( element & 0x0f ) );
        }

        return hex.toString();
    }

    /**
     * Returns the 32-character hex MD5 of the string's bytes in the platform default charset.
     * Returns null when message is null or when MD5 is unavailable.
     */
    public static String md5( String message )
    {
        MessageDigest messageDigest;
        String hexMessageDigest = null;

        if( message != null )
        {
            try
            {
                // instance a MD5 digest
                messageDigest = MessageDigest.getInstance( "MD5" );
                // digest the input message
                messageDigest.update( message.getBytes() );
                // transforms the digest into a hex value
                hexMessageDigest = DigestTools.toHex( messageDigest.digest() );
            }
            catch( NoSuchAlgorithmException e )
            {
                Logger.log( "DigestTools: Error digesting message: " + message );
            }
        }

        return hexMessageDigest;
    }

    public static byte[] fromHex( String s )
    {
        int insertPos = 0;
        int lastDigit = -1;
        boolean lastValid;
        // s must not be null. Lowercasing first lets uppercase digits match.
        s = s.toLowerCase();
        // Sized for the case where every character is a digit: 5 characters reserve 3 bytes.
        byte[] out = new byte[( s.length() + 1 ) / 2];
        for( int i = 0; i < s.length(); i++ )
        {
            // Any character that is not a hex digit gives -1 and is skipped.
            int num = HEXDIGITS.indexOf( s.charAt( i ) );
            lastValid = ( num >= 0 );
            if( lastValid )
            {
                // A digit is held until its partner arrives, and skipped characters between them
                // don't break the pair, so "a:b" gives 0xab.
                if( lastDigit < 0 )
                    lastDigit = num;
                else
                {
                    out[insertPos++] = (byte)( ( lastDigit << 4 ) + num );
                    lastDigit = -1;
                }
            }
        }
        // A leftover odd digit becomes the high nibble of a final byte, so "abc" gives 0xab, 0xc0.
        if( lastDigit >= 0 )
        {
            out[insertPos++] = (byte)( lastDigit << 4 );
        }
        // Trims the array when skipped characters produced fewer bytes than were reserved.
        if( insertPos < out.length )
        {
            byte[] tmp = new byte[insertPos];
            System.arraycopy( out, 0, tmp, 0, insertPos );
            out = tmp;
        }
        return out;
    }
}
