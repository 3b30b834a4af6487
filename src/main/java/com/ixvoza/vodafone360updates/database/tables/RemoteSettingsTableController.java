/*
 * Keeps the remote settings key-value table seeded from the bundled asset
 * init/remote_settings.json, which LoganSquare parses into scalar and vector entries. On creation
 * every entry from the asset is written. On upgrade only keys with no stored value are added, so
 * values already stored survive. insert refuses null keys and values, and parse or read errors are
 * logged, not thrown.
 */
package com.ixvoza.vodafone360updates.database.tables;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.bluelinelabs.logansquare.LoganSquare;
import com.ixvoza.vodafone360updates.communication.entities.RemoteSettings;
import com.ixvoza.vodafone360updates.database.KeyValueDao;
import com.ixvoza.vodafone360updates.utils.Helper;
import com.ixvoza.vodafone360updates.utils.logging.Logger;

import java.util.List;
import java.util.Map;

public class RemoteSettingsTableController extends KeyValueDao {

    public RemoteSettingsTableController(Context context) {
        super(context);
    }

    @Override
    public String getTableName() {
        return "remote_settings";
    }

    @Override
    public void afterCreate(SQLiteDatabase db) {
        try {
            log("initializing remote settings...");
            // setDatabase points the DAO at the database being created so the inserts below go to
            // it. A null db leaves the current database in place.
            if(db != null) {
                setDatabase(db);
            }

            RemoteSettings entry = LoganSquare.parse(Helper.readAssetText(context, "init/remote_settings.json"), RemoteSettings.class);
            if (entry != null) {
                insertAll(entry.getScalars());
                insertMultiValues(entry.getVectors());

                log("remote settings initialized!");
            } else {
                log("error loading remote settings!");
            }
        } catch(Exception e) {
            Logger.log(e);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        try {
            // Points the DAO at the database being upgraded, so the getValue checks and inserts
            // below use it.
            this.database = db;

            log("upgrading remote settings...");

            RemoteSettings entry = LoganSquare.parse(Helper.readAssetText(context, "init/remote_settings.json"), RemoteSettings.class);
            if (entry != null) {
                if (entry.getScalars() != null) {
                    for (Map.Entry<String, String> item : entry.getScalars().entrySet()) {
                        // Add new key/value to remote_settings
                        if (getValue(item.getKey()) == null) {
                            log("adding remote setting: " + item.getKey());
                            insert(item.getKey(), item.getValue());
                        }
                    }
                }

                if (entry.getVectors() != null) {
                    for (Map.Entry<String, List<String>> item : entry.getVectors().entrySet()) {
                        // Add new key/vector to remote_settings
                        if (getValue(item.getKey()) == null) {
                            log("adding remote setting: " + item.getKey());
                            // Vectors go through the list overload of insert. The null check in
                            // this class covers only the String overload.
                            insert(item.getKey(), item.getValue());
                        }
                    }
                }
            }
        } catch(Exception e) {
            logError("Error upgrading remote settings keys.", e);
        }
    }

    @Override
    public void insert(String key, String value) {
        // A null key or value is logged and dropped instead of reaching KeyValueDao.
        if ((key == null) || (value == null)) {
            log("Error: cannot insert invalid remote_setting. key=" + key + " value=" + value);
        } else {
            super.insert(key, value);
        }
    }

    @Override
    protected String getLogTag() {
        return "RemoteSettingsTableController";
    }
}
