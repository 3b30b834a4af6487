/*
 * Holds the display conditions and the newness flag shared by shown items, and keeps the shown
 * bookkeeping in preferences. load returns the poll stored in the database and consults
 * Survey.load2 only when the polls table has no row. A subclass calls markShown once its item is
 * displayed, uses openForClearing to replace the stored item inside one transaction, and calls
 * incrementShownCount to count another showing without the full reset.
 */
package com.ixvoza.homedoc.config;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.ixvoza.homedoc.storage.DatabaseHelper;
import com.ixvoza.homedoc.storage.Preferences;
import com.ixvoza.homedoc.storage.PreferencesHelper;

import java.io.Serializable;

public abstract class Item implements Serializable {
    /**
     * Starts true; markShown resets the preference counters only while it is true, so an item
     * already seen keeps its shown count and vote.
     */
    private boolean newItem = true;
    /**
     * The three conditions stay -1 until they are set from server data or from a database row.
     */
    private int minDaysSinceStatisticsReset = -1;
    private int maxDaysSinceAppLastUsed = -1;
    private int minUserActionsSinceStatisticsReset = -1;

    public abstract ItemType getType();

    public boolean getNewItem() {
        return newItem;
    }

    public void setNewItem(boolean newItem) {
        this.newItem = newItem;
    }

    public int getMinDaysSinceStatisticsReset() {
        return minDaysSinceStatisticsReset;
    }

    public void setMinDaysSinceStatisticsReset(int minDaysSinceStatisticsReset) {
        this.minDaysSinceStatisticsReset = minDaysSinceStatisticsReset;
    }

    public int getMaxDaysSinceAppLastUsed() {
        return maxDaysSinceAppLastUsed;
    }

    public void setMaxDaysSinceAppLastUsed(int maxDaysSinceAppLastUsed) {
        this.maxDaysSinceAppLastUsed = maxDaysSinceAppLastUsed;
    }

    public int getMinUserActionsSinceStatisticsReset() {
        return minUserActionsSinceStatisticsReset;
    }

    public void setMinUserActionsSinceStatisticsReset(int minUserActionsSinceStatisticsReset) {
        this.minUserActionsSinceStatisticsReset = minUserActionsSinceStatisticsReset;
    }

    public static Item load(Context context) {
        Item item = Poll.loadFromDatabase(context);
        if (item == null) {
            item = Survey.load2(context);
        }

        return item;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Comparing exact classes keeps a Poll from ever equalling an instance of another
        // subclass, and hashCode mixes the same four fields, so equal items hash alike.
        if (o == null|| getClass() != o.getClass()) return false;

        Item item = (Item) o;

        if (newItem != item.newItem)
            return false;
        if(minDaysSinceStatisticsReset != item.minDaysSinceStatisticsReset)
            return false;
        if(maxDaysSinceAppLastUsed != item.maxDaysSinceAppLastUsed)
            return false;
        if(minUserActionsSinceStatisticsReset != item.minUserActionsSinceStatisticsReset)
            return false;
        return true;
    }

    @Override
    public int hashCode() {
        int result = (newItem ? 1 : 0);
        result = 31 * result + minDaysSinceStatisticsReset;
        result = 31 * result + maxDaysSinceAppLastUsed;
        result = 31 * result + minUserActionsSinceStatisticsReset;
        return result;
    }

    @Override
    public String toString() {
        return "Item{" +
               "newItem=" + newItem +
               ", minDaysSinceStatisticsReset=" + minDaysSinceStatisticsReset +
               ", maxDaysSinceAppLastUsed=" + maxDaysSinceAppLastUsed +
               ", minUserActionsSinceStatisticsReset=" + minUserActionsSinceStatisticsReset +
               '}';
    }

    public long getMinDaysMillis() {
        // The cast to long comes before the multiplications so the product cannot overflow int: 30
        // days gives 30 * 86,400,000 = 2,592,000,000, which is beyond Integer.MAX_VALUE, and the
        // unset value -1 yields -86,400,000.
        return (long)minDaysSinceStatisticsReset * 24 * 60 * 60 * 1000;
    }

    public long getMaxDaysMillis() {
        return (long)maxDaysSinceAppLastUsed * 24 * 60 * 60 * 1000;
    }

    public void markShown(Context context) {
        if (!getNewItem()) {
            // item has been already seen before,
            // we are not resetting the shown counter
            return;
        }

        // A new item restarts its bookkeeping: the show time is stamped, and the action count,
        // shown count and recorded vote are dropped.
        Preferences preferences = PreferencesHelper.createPreferences(context);

        preferences.putLong("time_last_item_shown_millis", System.currentTimeMillis());
        preferences.remove("current_user_actions");
        preferences.remove("item_shown_count");
        preferences.remove("user_vote");
    }

    /**
     * Returns the database with its transaction still open after emptying both polls and surveys.
     * The caller owns it and must mark the transaction successful, end it and close the database,
     * or the deletions roll back.
     */
    protected SQLiteDatabase openForClearing(Context context) {

        DatabaseHelper helper = new DatabaseHelper(context);
        SQLiteDatabase db = helper.getWritableDatabase();

        db.beginTransaction();

        // delete all rows
        db.delete("polls", null, null);
        db.delete("surveys", null, null);

        return db;
    }

    /**
     * Unlike markShown, this ignores newItem and keeps the recorded vote. It restamps the show
     * time, clears the action count and writes back the stored shown count plus one.
     */
    protected void incrementShownCount(Context context) {
        Preferences preferences = PreferencesHelper.createPreferences(context);

        preferences.putLong("time_last_item_shown_millis", System.currentTimeMillis());
        preferences.remove("current_user_actions");

        int currentlyShownItemCount = preferences.getInt("item_shown_count");
        currentlyShownItemCount++;

        preferences.putInt("item_shown_count", currentlyShownItemCount);
    }
}
