package com.ixvoza.vodafone360updates.database.tables;

import android.content.Context;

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

    @Override
    protected String getLogTag() {
        return "ClientSettingsTableController";
    }
}
