/*
 * Gives whitelisted callers the radio interface layer log, encrypted and Base64-encoded, as a
 * one-row cursor with status and value columns. A query reads the package whitelist and encryption
 * key from the app settings. It checks the packages of the calling UID against that list, where
 * one match is enough, and then reads the log via RilLogSource. It encrypts the log with AES under
 * the key and encodes it. A failure while reading settings or producing the log gives a row with
 * status "error" and a null value; a denied caller gets a SecurityException. All other operations
 * do nothing.
 */
package com.ixvoza.vodafone360updates.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Binder;
import android.util.Log;

import com.ixvoza.vodafone360updates.HugoApplication;
import com.ixvoza.vodafone360updates.ril.RilLogSource;
import com.ixvoza.vodafone360updates.utils.Base64Encoder;
import com.ixvoza.vodafone360updates.utils.Logger;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class RilProvider extends ContentProvider {

    private static void logMessage(String logMessage) {
        Logger.log("RilProvider: " + logMessage);
    }

    // Helper method
    // Returns true if ListA contains any of the elements in listB (or viceversa)
    private static Boolean containsAny(final List listA, final List listB) {
        // Returns TRUE at the first element of listB found in listA, and FALSE if listB is empty
        // or nothing matches.
        for (Object object: listB) {
            if (listA.contains(object)) {
                return Boolean.TRUE;
            }
        }
        return Boolean.FALSE;
    }

    // Helper method to collect the list of packages running on uid and return them as a String
    private String collectCallerPackages(int callingUid, List packages) {
        // Fills the supplied list as a side effect and returns the names joined with a trailing
        // semicolon, for example "p1;p2;", for log messages.
        String callerPackages = "";
        PackageManager pm = getContext().getPackageManager();
        for (String pack: pm.getPackagesForUid(callingUid)) {
            packages.add(pack);
            callerPackages += pack + ";";
        }
        return callerPackages;
    }

    /**
     * Encrypts content with the AES algorithm.
     *
     * @return encrypted bytes
     */
    private static byte[] encryptAes(byte[] content, String encryptKey) throws Exception {
        // The bare "AES" transformation takes the provider's default mode and padding. The key is
        // the setting's bytes in the default charset, so init throws unless that comes to a valid
        // AES key length; the caller turns this into an error row.
        Cipher cipher = Cipher.getInstance("AES");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(encryptKey.getBytes(), "AES"));
        return cipher.doFinal(content);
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
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection,
            String[] selectionArgs, String sortOrder) {
        // Every path that returns a cursor adds exactly one row to it.
        final MatrixCursor mc = new MatrixCursor(new String[] {"status", "value"});

        String whiteList;
        String key;
        try {
            HugoApplication application = (HugoApplication) getContext().getApplicationContext();
            SQLiteDatabase db = application.getDatabaseHelper().getReadableDatabase();
            // A missing database returns null instead of an error row.
            if (db == null)
            {
                logMessage("database not available");
                return null;
            }
            logMessage("Retrieving RIL package whitelist...");
            whiteList = application.getSettings().getSetting("setting.ril.packageswhitelist");
            logMessage("RIL package whitelist retrieved successfully!");
            logMessage("Retrieving RIL encryption key...");
            key = application.getSettings().getSetting("setting.ril.encryptionkey");
            logMessage("RIL encryption key retrieved successfully!");
        }
        catch (Exception e) {
            logMessage("Error retrieving required settings...");
            Logger.log(Log.getStackTraceString(e));
            mc.addRow(new Object[] {"error", null});
            return mc;
        }

        // Get caller uid
        int callingUid = Binder.getCallingUid();
        // Get caller packages
        List<String> callerPackageNames = new ArrayList();
        String callerPackages = collectCallerPackages(callingUid, callerPackageNames);
        logMessage("Package " + callerPackages + " accessed RIL content provider");

        List<String> allowedPackages = new ArrayList();
        // The whitelist is split on commas without trimming, so "a,b" allows a and b. A null
        // setting leaves the list empty, which denies every caller.
        if (whiteList != null) {
            allowedPackages.addAll(Arrays.asList(whiteList.split(",")));
        }
        // Check caller package is allowed
        if (containsAny(allowedPackages, callerPackageNames) == Boolean.FALSE) {
            logMessage("Package " + callerPackages + " is NOT authorized to access RIL content provider. Throwing SecurityException...");
            throw new SecurityException("Access denied from package " + callerPackages);
        }
        logMessage("Package " + callerPackages + " is authorized to access RIL content provider");

        String status;
        String outValue = null;

        try {
            logMessage("Retrieving RIL log...");
            String riLog = RilLogSource.readLog();
            logMessage("RIL log retrieved successfully!");
            // The log is encoded as UTF-8, AES-encrypted with the settings key, then
            // Base64-encoded with flags 0.
            String encryptedRiLog = Base64Encoder.encodeToString(encryptAes(riLog.getBytes("UTF-8"), key), 0);
            logMessage("RIL log encrypted and encoded...");

            if (encryptedRiLog == null) {
                status = "error";
                logMessage("Encrypted/Encoded RIL log is null. Sending error status.");
            }
            else {
                status = "success";
                logMessage("RIL log encryption and encoding successful! Sending success status.");
                outValue = encryptedRiLog;
            }
        }
        catch (Exception e) {
            logMessage("Something went wrong when retrieving, encrypting or encoding the RIL log. Exception thrown");
            Logger.log(Log.getStackTraceString(e));
            logMessage("Sending error status.");
            status = "error";
        }

        // outValue stays null on every error path, so only a success row carries data.
        mc.addRow(new Object[] {status, outValue});

        return mc;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection,
            String[] selectionArgs)
    {
        return 0;
    }
}
