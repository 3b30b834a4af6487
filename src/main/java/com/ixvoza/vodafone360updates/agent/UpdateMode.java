package com.ixvoza.vodafone360updates.agent;

/**
 * Represents an enumeration that describes the kind of updates an User has to do!
 */
enum UpdateMode {

    /**
     * The user has only installations.
     */
    ONLY_INSTALLATIONS,

    /**
     * The user has only updates.
     */
    ONLY_UPDATES,

    /**
     * The user has both installations and updates.
     */
    BOTH
}
