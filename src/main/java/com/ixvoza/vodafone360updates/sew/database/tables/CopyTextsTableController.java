/*
 * Stores copy texts as rows of copyTexts, each keyed by a copyTextID string with a non-null value
 * and a copyTextsListFK column. It also chooses the language code recorded in the swlanguageinuse
 * setting. saveCopyText checks for an existing ID and dispatches to updateCopyText or
 * insertCopyText. An insert first fetches a list id through getListId and is skipped when none is
 * found. getValue reads one text back and falls back to an empty string. Every query and write
 * uses the database given to setDatabase.
 */
package com.ixvoza.vodafone360updates.sew.database.tables;

import android.app.Application;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;
import android.telephony.TelephonyManager;

import com.ixvoza.vodafone360updates.HugoApplication;
import com.ixvoza.vodafone360updates.sew.service.SetupWizardAgent;
import com.ixvoza.vodafone360updates.utils.AppLog;
import com.ixvoza.vodafone360updates.utils.SettingsManager;

import java.util.Locale;

public class CopyTextsTableController implements BaseColumns {


    public static final String[] PROJECTION = new String[]{
            "copyTextID",
            "value",
    };
    private Context context;
    private SQLiteDatabase database;

    public CopyTextsTableController(Context context) {
        this.context = context;
    }

    public void createTable(SQLiteDatabase db) {
        // The foreign key ties each text to an _id in copyTextsList; AUTOINCREMENT keeps row ids
        // from being reused after deleteAll.
        db.execSQL("CREATE TABLE " + "copyTexts" + "(" +
                BaseColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT," +
                "copyTextID" + " TEXT NOT NULL," +
                "value" + " TEXT NOT NULL," +
                "copyTextsListFK" + " INTEGER," +
                " FOREIGN KEY (" + "copyTextsListFK" + ") REFERENCES " + "copyTextsList" + " (" + BaseColumns._ID + ")" +
                ");");
    }

    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        // Only creates the table for old versions below 12; later upgrades keep existing rows.
        if (oldVersion < 12) {
            createTable(db);
        }
    }

    public void setDatabase(SQLiteDatabase database) {
        this.database = database;
    }

    public void clear() {
    }


    /**
     * Returns the _id of the first row that getWelcomeImagesTable().queryAll() yields from the
     * application's database controller, or null when that cursor is empty; the cursor is closed
     * before returning.
     */
    private Integer getListId() {

        Cursor query = ((HugoApplication) context).getSetupWizardController().getDatabaseController().getWelcomeImagesTable().queryAll();
        Integer listId = null;
        if (query.moveToFirst()) {
            listId = query.getInt(query.getColumnIndex("_id"));
        }
        query.close();
        return listId;
    }

    public boolean saveCopyText(String copyTextID, ContentValues values) {
        Cursor cursor = this.queryByCopyTextId(copyTextID);
        boolean result;
        // A fresh cursor sits before its first row, and isAfterLast is then false only if the
        // query matched at least one row, so matches are updated and misses inserted.
        if (!cursor.isAfterLast()) {
            result = this.updateCopyText(copyTextID, values);
        } else {
            result = this.insertCopyText(values);
        }
        cursor.close();
        return result;
    }

    /**
     * Insert a new copytext into the database.
     *
     * @param values
     * @return
     */
    public boolean insertCopyText(ContentValues values) {
        // Without a list id nothing is inserted and false is returned, so a text saved while that
        // lookup finds no row is dropped.
        Integer listId = this.getListId();
        boolean result = false;
        if (listId != null) {
            // This writes into the caller's ContentValues, which still holds the key afterwards.
            values.put("copyTextsListFK", listId);
            long id = database.insert("copyTexts", null, values);
            // SQLiteDatabase.insert returns -1 on failure, so any non-negative row id counts as
            // success.
            if (id >= 0) {
                result = true;
            }
        }
        return result;
    }

    /**
     * update a copytext existing in the database.
     *
     * @param values
     * @return
     */
    public boolean updateCopyText(String copyTextID, ContentValues values) {
        // Matches the ID exactly; false means no row had it.
        int ret = database.update("copyTexts", values, "copyTextID" + " = ?", new String[]{copyTextID});
        return ret > 0;
    }


    public Cursor queryByCopyTextId(String copyTextId) {
        return database.query("copyTexts", PROJECTION, "copyTextID" + "= ?", new String[]{copyTextId}, null, null, null);
    }

    public String getValue(String copyTextID) {
        // Unlike the exact match used when saving, LIKE compares ASCII letters without regard to
        // case and treats % and _ in the ID as wildcards.
        String where = "copyTextID LIKE ?";
        Cursor query = database.query("copyTexts", new String[]{"copyTextID", "value"}, where, new String[]{copyTextID}, null, null, null);
        String value = "";
        if (query != null) {
            if (query.moveToFirst()) {
                value = query.getString(query.getColumnIndexOrThrow("value"));
            }
            query.close();
            // A null column value becomes an empty string, and a missing row or null cursor leaves
            // the initial empty string, so callers never receive null.
            if (value == null) {
                value = "";
            }
        }
        return value;
    }

    public void deleteAll() {
        database.delete("copyTexts", null, null);
    }

    /**
     * Picks the language in three tiers, each accepted when SetupWizardAgent.findCopyTextsFile
     * returns non-null for the code: first the SIM country ISO code, then the device locale
     * language, then EN unconditionally. For example, SIM country de with no DE file and device
     * language fr with an FR file stores FR.
     */
    public void setLanguageFromNetwork() {
        final TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // Upper-cased so the lookup and the stored setting both receive upper-case codes, for
        // example gb becomes GB.
        String countryCode = telephonyManager.getSimCountryIso().toUpperCase();
        AppLog.Logger.log("CopyTextsTableController: Network Language Code => " + countryCode);
        if (SetupWizardAgent.findCopyTextsFile(context, countryCode) != null) {
            SettingsManager.setStringSetting((Application) context, "swlanguageinuse", countryCode.toUpperCase());
        } else {
            AppLog.Logger.log("CopyTextsTableController: Failed to match '" + countryCode + "' (opco) language code.");
            countryCode = Locale.getDefault().getLanguage().toUpperCase();
            AppLog.Logger.log("CopyTextsTableController: Device Language Code => " + countryCode);
            if (SetupWizardAgent.findCopyTextsFile(context, countryCode) != null) {
                SettingsManager.setStringSetting((Application) context, "swlanguageinuse", countryCode.toUpperCase());
            } else {
                AppLog.Logger.log("CopyTextsTableController: Failed to match '" + countryCode + "' (device) language code.");
                // The final fallback is stored without any file check.
                countryCode = "EN";
                AppLog.Logger.log("CopyTextsTableController: Choosing \'" + countryCode + "\' as default language code");
                SettingsManager.setStringSetting((Application) context, "swlanguageinuse", countryCode.toUpperCase());
            }
        }


    }
}
