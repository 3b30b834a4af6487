package com.ixvoza.vodafone360updates.utils;

import android.app.Application;

import com.ixvoza.vodafone360updates.utils.helpers.TermsAndConditionsHelper;
import com.ixvoza.vodafone360updates.utils.logging.Logger;

/**
 * One-time set-up of the main process, run by BaseApplication at start: creates the push helper
 * singleton that the push receivers, the sync service and the terms helper use through
 * getInstance(), and starts push right away when the terms are already accepted (accepting them
 * later starts it from TermsAndConditionsHelper).
 */
public final class StartupInitializer {

    private StartupInitializer() {
    }

    public static void init(Application application) {
        Logger.log("StartupInitializer: Initializing push helper.");
        // Must come before the getInstance() call below, which is dereferenced without a null
        // check.
        UrbanAirshipHelper.initialize(application);
        if (TermsAndConditionsHelper.isAccepted(application)) {
            UrbanAirshipHelper.getInstance().reloadSettings();
        }
    }
}
