package com.ixvoza.vodafone360updates.utils;

import com.ixvoza.vodafone360updates.utils.logging.Logger;

/**
 * Starts what has to wait until the user accepts the terms and conditions: the push service
 * (Urban Airship), which the sync only sets up once the terms are accepted.
 */
public final class TakeOffManager {

    private static final TakeOffManager INSTANCE = new TakeOffManager();

    private TakeOffManager() {
    }

    public static TakeOffManager getInstance() {
        return INSTANCE;
    }

    /**
     * Sets up the push service with the current remote settings; nothing happens while the push
     * helper has not been initialised.
     */
    public void takeOff() {
        UrbanAirshipHelper pushHelper = UrbanAirshipHelper.getInstance();
        // This call does not retry. Push then starts only from StartupInitializer's check of the
        // accepted terms.
        if (pushHelper == null) {
            Logger.log("TakeOffManager: push helper not initialised. Nothing to start.");
            return;
        }
        Logger.log("TakeOffManager: terms accepted. Setting up push.");
        // Push can still stay down here when the remote settings lack the Urban Airship key or
        // secret.
        pushHelper.reloadSettings();
    }
}
