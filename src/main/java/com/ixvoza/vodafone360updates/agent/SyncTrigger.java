package com.ixvoza.vodafone360updates.agent;

/**
 * Defines what triggered a synchronization.
 */
public enum SyncTrigger {

    /**
     * Synchronization requested by user actions.
     */
    USER,

    /**
     * Automatic synchronization.
     */
    AUTO;
}
