/*
 * Counts started activities through the lifecycle callbacks that register installs, and logs when
 * a start brings the count to 1 and when a stop brings it to 0; the other callbacks do nothing.
 */
package com.ixvoza.vodafone360updates.utils;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.ixvoza.vodafone360updates.utils.logging.Logger;

/**
 * Follows the app's activities and logs when the app as a whole comes to the foreground or goes
 * to the background (the first activity started, the last one stopped).
 */
public class AppLifecycleTracker implements Application.ActivityLifecycleCallbacks {

    /**
     * Only callbacks delivered after register are counted, so an activity started earlier is never
     * added.
     */
    private int startedActivities;

    public void register(Application application) {
        application.registerActivityLifecycleCallbacks(this);
    }

    @Override
    public void onActivityStarted(Activity activity) {
        startedActivities++;
        if (startedActivities == 1) {
            logMessage("App came to the foreground with " + activity.getClass().getSimpleName());
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        // Keeps the count from going below zero when a stop arrives without a counted start.
        if (startedActivities > 0) {
            startedActivities--;
        }
        // With two activities started, stopping the first leaves 1 and logs nothing, while
        // stopping the second reaches 0 and logs.
        if (startedActivities == 0) {
            logMessage("App went to the background from " + activity.getClass().getSimpleName());
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }

    private void logMessage(String message) {
        Logger.log("AppLifecycleTracker: " + message);
    }
}
