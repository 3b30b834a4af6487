/*
 * Callbacks that the three-argument saveLink in LinkTableController fires; only onInserted must be
 * overridden.
 */
package com.ixvoza.vodafone360updates.database.tables;

public abstract class LinkChangeListener {

    abstract void onInserted(long linkId);

    public void onUpdated() {

    }

    public void onRemoved() {

    }
}
