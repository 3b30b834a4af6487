package com.ixvoza.vodafone360updates.providers;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Binder;
import android.util.Base64;
import android.util.Log;

import com.ixvoza.vodafone360updates.HugoApplication;
import com.ixvoza.vodafone360updates.utils.CallDiagnostics;
import com.ixvoza.vodafone360updates.utils.Base64Utils;
import com.ixvoza.vodafone360updates.utils.logging.Logger;
import com.ixvoza.vodafone360updates.utils.settings.RemoteSettings2;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Returns the call diagnostics log, AES-encrypted with a remotely configured key and
 * Base64-encoded. Only callers with a package in the remote whitelist get it.
 */
public class RilProvider extends ContentProvider {
  @Override
  public boolean onCreate() {
    log("RilProvider: instance created");
    return true;
  }

  @Override
  public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
    String resultStatus;
    String retrievedLog = null;
    String encodedData = null;
    String authorizedPackages;
    String encryptionKey;
    // Every answer is a single row: status "success" or "error", with the encoded data or null as
    // the value.
    MatrixCursor cursor = new MatrixCursor(new String[] {"status", "value"});

    try {
      // A missing database returns a null cursor, whereas a failure reading the settings returns
      // an error row.
      if (((HugoApplication)getContext().getApplicationContext()).getDatabaseController().getReadableDatabase() == null) {
        log("database not available");
        return null;
      }

      //Get the content provider authorized package names, from the remote settings
      log("Retrieving RIL package white list...");
      authorizedPackages = RemoteSettings2.getRemoteString(getContext().getApplicationContext(), "setting.ril.packageswhitelist");
      log("RIL package white list retrieved successfully!");


      //Get the encryption key, from the remote settings
      log("Retrieving RIL encryption key...");
      encryptionKey = RemoteSettings2.getRemoteString(getContext().getApplicationContext(), "setting.ril.encryptionkey");
      log("RIL encryption key retrieved successfully!");

    } catch (Exception e) {
      log("Error retrieving required settings...");
      logException(e);
      resultStatus = "error";
      cursor.addRow(new String[]{resultStatus, retrievedLog});
      return cursor;
    }

    //Retrieve the calling application UID
    int callingUid = Binder.getCallingUid();

    //Collect the calling application package names, associated with the UID
    final List<String> packageNames = new ArrayList<>();
    // One UID can map to several packages that share it, and access is granted if any one is
    // whitelisted. The ";"-joined string is used only in log and exception text.
    String callingPackages = collectPackageNames(callingUid, packageNames);
    log("Package "+ callingPackages + " accessed RIL content provider");

    //If the calling package is not authorized, throw a SecurityException
    if (!hasAuthorizedPackage(parsePackageWhitelist(authorizedPackages), packageNames)) {
      log("Package " +callingPackages + " is NOT authorized to access RIL content provider. Throwing SecurityException...");
      throw new SecurityException("Access denied from package " + callingPackages);
    } else {
      log("Package "+callingPackages+" is authorized to access RIL content provider");
    }


    //Try to retrieve the RIL log and encrypt it with the provided key
    try {
      log("Retrieving RIL log...");
      retrievedLog = CallDiagnostics.collectCallDiagnostics();
      log("RIL log retrieved successfully!");
      // The log is encoded as UTF-8 before encryption. A null log or a failed encryption throws
      // and ends in the error row below.
      byte[] encryptedDiagnostics = encryptAes(retrievedLog.getBytes("UTF-8"), encryptionKey);
      encodedData = Base64Utils.encodeToString(encryptedDiagnostics, Base64.DEFAULT);
      log("RIL log encrypted and encoded...");
      if(encodedData == null) {
        //If it's null -> something went wrong
        resultStatus = "error";
        log("Encrypted/Encoded RIL log is null. Sending error status.");
      } else {
        //If it's not null, encryption fully succeeded
        log("RIL log encryption and encoding successful! Sending success status.");
        resultStatus = "success";
      }
    } catch (Exception e) {
      //Catch any exception as an error
      log("Something went wrong when retrieving, encrypting or encoding the RIL log. Exception thrown");
      logException(e);

      //Notify the error to the calling application, on the result cursor
      log("Sending error status.");
      resultStatus = "error";
      encodedData = null;
    }
    //Send the result to the calling application, through the response cursor
    cursor.addRow(new String[]{resultStatus, encodedData});
    return cursor;
  }

  /**
   * Parses and split the package names string into individual package name items
   * @param packageNames whitelist string to be parsed
   * @return a list of strings, each containing a package name
   */
  private List<String> parsePackageWhitelist(String packageNames) {
    List<String> listPackages = new ArrayList<>();
    if (packageNames != null) {
      listPackages.addAll(Arrays.asList(packageNames.split("\\|")));
    }
    return listPackages;
  }


  /**
   * Checks if the calling application package has permission to access the content provider
   * @param authorizedPackages list of authorized packages that can access the content provider
   * @param packageNames list of package names to be searched in the authorizedPackages list
   * @return <code>true</code> if the packageName is present in the authorizedPackages. <code>false</code> otherwise
   */
  private Boolean hasAuthorizedPackage(List<String> authorizedPackages, List<String> packageNames) {
    for (String packageName : packageNames) {
      if (authorizedPackages.contains(packageName)) {
        return true;
      }
    }
    return false;
  }

  /**
   * AES encryption algorithm for encryption of a given input and key
   * @param inputString   bytes containing the text to encrypt
   * @param keyString     String containing the key to encrypt the text
   * @return              the encrypted text
   */
  private byte[] encryptAes(byte[] inputString, String keyString) throws Exception {
    try {
      Cipher cipher = Cipher.getInstance("AES");
      SecretKeySpec secretKey = new SecretKeySpec(keyString.getBytes(), "AES");
      cipher.init(Cipher.ENCRYPT_MODE, secretKey);

      return cipher.doFinal(inputString);
    } catch (Exception e) {
      throw e;
    }
  }

  /**
   * Collects the calling applications package names, associated with the provided UID
   * @param uid       The UID, extracted from the calling application
   * @param outPList  Out list of strings to store all the package names found for the provided uid
   * @return          All package names found for the provided uid
   */
  private String collectPackageNames(int uid, List<String> outPList) {
    String packageNames = "";
    PackageManager manager = getContext().getPackageManager();
    // Null for an unknown UID. The list and the string then stay empty and the caller is refused.
    String[] rgPackages = manager.getPackagesForUid(uid);

    if (rgPackages != null) {
      for (String packageName : rgPackages) {
        outPList.add(packageName);
        packageNames += packageName + ";";
      }
    }
    return packageNames;
  }


  @Override
  public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
    // Not implemented
    return 0;
  }

  @Override
  public int delete(Uri uri, String selection, String[] selectionArgs) {
    // Not implemented
    return 0;
  }

  @Override
  public String getType(Uri uri) {
    // Not implemented
    return null;
  }

  @Override
  public Uri insert(Uri uri, ContentValues values) {
    // Not implemented
    return null;
  }

  private void log(String message){
    Logger.log("RilProvider: " + message);
  }

  private void logException(Throwable throwable){
    Logger.log(Log.getStackTraceString(throwable));
  }
}
