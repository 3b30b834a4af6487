package com.ixvoza.vodafone360updates.agent;

import android.os.Binder;

/**
 * Represents a default Binder!
 */
public class SyncBinder extends Binder {

    /**
     * Gives bound clients direct access to the running SyncService within the same process.
     */
    final SyncService service;

    /**
     * Default constructor.
     *
     * @param service The SyncService instance.
     */
    public SyncBinder(SyncService service) {
        super();
        this.service = service;
    }

    /**
     * Gets the service instance that backing the Binder.
     *
     * @return The associated service instance.
     */
    public SyncService getService() {
        return service;
    }
}
