package com.ixvoza.vodafone360updates.utils;

import android.app.Application;

import com.ixvoza.vodafone360updates.utils.logging.Logger;

/**
 * One-time set-up of the main process, run by BaseApplication at start: creates the push helper
 * singleton that the push receivers and the sync service use through getInstance().
 */
public final class StartupInitializer {

    private StartupInitializer() {
    }

    public static void init(Application application) {
        Logger.log("StartupInitializer: Initializing push helper.");
        UrbanAirshipHelper.initialize(application);
    }
}
