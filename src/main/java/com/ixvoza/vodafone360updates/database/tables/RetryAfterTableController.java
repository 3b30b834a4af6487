/*
 * Key-value store in the retry_after_link table; every read and write comes from KeyValueDao, and
 * this class only names the table and log tag.
 */
package com.ixvoza.vodafone360updates.database.tables;

import android.content.Context;

import com.ixvoza.vodafone360updates.database.KeyValueDao;

public class RetryAfterTableController extends KeyValueDao {

    public RetryAfterTableController(Context context) {
        super(context);
    }

    @Override
    public String getTableName() {
        return "retry_after_link";
    }

    @Override
    protected String getLogTag() {
        return "RetryAfterController";
    }
}
