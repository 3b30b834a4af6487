package com.ixvoza.homedoc.config;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import java.io.Serializable;

/**
 * Stands for a next-item document that holds neither a poll nor a survey. It has nothing to show,
 * so marking it shown leaves no poll or survey stored.
 */
public class EmptyItem extends Item implements Serializable {

    @Override
    public ItemType getType() {
        return ItemType.EMPTY;
    }

    @Override
    public void markShown(Context context) {
        super.markShown(context);
        SQLiteDatabase db = null;
        try {
            // If opening throws, db stays null and the finally block has nothing to end or close.
            db = openForClearing(context);
            // Marked successful so that endTransaction commits instead of rolling back.
            db.setTransactionSuccessful();
        } finally {
            if (db != null) {
                db.endTransaction();
                db.close();
            }
        }
    }
}
