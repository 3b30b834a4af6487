/*
 * Lets other apps read and write chosen app settings through a content provider. query reads one
 * setting and update writes several; both are gated by CoExistenceHelper access checks. Results
 * come back as a two-column cursor of status and value. delete, insert and getType do nothing.
 */
package com.ixvoza.vodafone360updates.providers;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import com.ixvoza.vodafone360updates.utils.logging.Logger;
import com.ixvoza.vodafone360updates.utils.helpers.CoExistenceHelper;
import com.ixvoza.vodafone360updates.utils.settings.AppSettings;

public class CoExistenceProvider extends ContentProvider {
  @Override
  public boolean onCreate() {
    logMessage("Instance created");
    return true;
  }

  @Override
  public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
    String result = null;
    MatrixCursor cursor = null;

    // The selection argument is the setting key itself, not an SQL clause. A refused key makes
    // query return a null cursor rather than an error row.
    if(CoExistenceHelper.canAccessKey(getContext(), selection)){
      cursor = new MatrixCursor(new String[] {"status", "value"});
      try {
        result = AppSettings.getStringOrDefault(getContext(), selection, null);
        // A missing setting still reports success, with a null value, because the default passed
        // is null.
        cursor.addRow(new String[]{"success", result});
      } catch (Exception e) {
        logMessage("Error getting requested key.");
        logException(e);
        cursor.addRow(new String[]{"error", null});
      }
    }

    return cursor;
  }

  @Override
  public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
    int result = 0;

    // Every key is checked before any is written, so one refused key blocks the whole batch and
    // returns -1.
    if(!CoExistenceHelper.canAccessKeys(getContext(), values.keySet())){
      result = -1;
    } else {
      final Context context = getContext();

      for (String key : values.keySet()) {
        // Each supplied value must be a String, or this cast throws out of update.
        String newValue = (String) values.get(key);
        AppSettings.setString(context, key, newValue);

        logMessage("Updated " + key + " with value " + newValue);
      }
      // Returns 1 for a permitted batch, however many keys it held.
      result = 1;
    }

    return result;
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

  private void logMessage(String message){
    Logger.log("CoExistenceProvider: " + message);
  }

  private void logException(Throwable throwable){
    Logger.log(throwable);
  }
}
