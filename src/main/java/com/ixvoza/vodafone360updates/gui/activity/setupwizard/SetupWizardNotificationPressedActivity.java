/*
 * Handles a tap on the setup wizard notification without showing a screen of its own. It reads the
 * front task from ActivityManager, decides whether to open the welcome screen with flags saying
 * where the tap came from, and then closes itself.
 */
package com.ixvoza.vodafone360updates.gui.activity.setupwizard;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Intent;
import android.os.Bundle;
import com.ixvoza.vodafone360updates.utils.Logger;

public class SetupWizardNotificationPressedActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityManager am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        String activity = am.getRunningTasks(1).get(0).topActivity.getPackageName();
        Logger.log("SetupWizardNotificationPressedActivity: am.getRunningTasks(1).get(0).topActivity.getPackageName(): "
                + activity);
        // The front task is read a second time here, this time for how many activities it holds.
        int count = am.getRunningTasks(1).get(0).numActivities;
        Logger.log("SetupWizardNotificationPressedActivity: am.getRunningTasks(1).get(0).numActivities: "
                + count);
        String packgeName = getApplicationContext().getPackageName();
        Logger.log("SetupWizardNotificationPressedActivity: getApplicationContext().getPackageName(): "
                + packgeName);
        // Open the welcome screen unless the app's own task is already in front with more than this activity
        if (!packgeName.equals(activity) || count <= 1) {
            Intent intent = new Intent(this, SetupWizardWelcomeActivity.class);
            intent.putExtra("com.ixvoza.vodafone360updates.intent.extra.FROM_NOTIFICTION", true);
            Intent i = getIntent();
            // The not-now flag is passed on from the incoming intent and defaults to false when
            // absent.
            if (i != null) {
                intent.putExtra(
                        "com.ixvoza.vodafone360updates.intent.extra.FROM_NOTNOW_NOTIFICATION",
                        i.getBooleanExtra(
                                "com.ixvoza.vodafone360updates.intent.extra.FROM_NOTNOW_NOTIFICATION",
                                false));
            }
            startActivity(intent);
        }
        // Runs on both branches, so this activity does not stay on the back stack.
        finish();
    }
}
