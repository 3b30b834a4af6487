package com.ixvoza.vodafone360updates.database.tables;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.ixvoza.vodafone360updates.database.KeyValueDao;

/**
 * The client's own settings (those AppSettings keeps in the database); a key/value table named client_settings.
 */
public class ClientSettingsTableController extends KeyValueDao {

    public ClientSettingsTableController(Context context) {
        super(context);
    }

    @Override
    public String getTableName() {
        return "client_settings";
    }

    /**
     * A new install's settings: notifications of new apps and updates, of new dashboards and of pushes on, auto-update
     * over Wi-Fi only (2, the auto-update dialog's third option).
     */
    @Override
    public void afterCreate(SQLiteDatabase db) {
        // Set first so the inserts below write into db, the database being created, rather than
        // any other handle.
        setDatabase(db);
        insert("setting.notification.newappsandupdates", "true");
        insert("setting.notification.newdashboards", "true");
        insert("setting.notification.pushnotifications", "true");
        // Every value is stored as text, including the number and the booleans, so readers get "2"
        // and "true" back as strings.
        insert("setting.autoupdate", "2");
    }

    @Override
    protected String getLogTag() {
        return "ClientSettingsTableController";
    }
}
