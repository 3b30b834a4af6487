package com.ixvoza.vodafone360updates.database.tables;

import android.content.Context;

import com.ixvoza.vodafone360updates.database.KeyValueDao;

/**
 * The texts the server sends for the client (ClientTranslations), keyed by text id; a key/value table named client_translations.
 */
public class ClientTranslationsTableController extends KeyValueDao {

    public ClientTranslationsTableController(Context context) {
        super(context);
    }

    @Override
    public String getTableName() {
        // Rows are found by this name, so changing it leaves texts already stored under the old
        // name unread.
        return "client_translations";
    }

    @Override
    protected String getLogTag() {
        return "ClientTranslationsTableController";
    }
}
