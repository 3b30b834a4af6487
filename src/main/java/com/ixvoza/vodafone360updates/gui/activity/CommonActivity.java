package com.ixvoza.vodafone360updates.gui.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.ixvoza.vodafone360updates.HugoApplication;
import com.ixvoza.vodafone360updates.gui.fragment.AbstractFragment;
import com.ixvoza.vodafone360updates.gui.fragment.AbstractSplashScreenFragment;
import com.ixvoza.vodafone360updates.gui.fragment.SplashScreen;
import com.ixvoza.vodafone360updates.gui.fragment.VanillaSplashScreen;
import com.ixvoza.vodafone360updates.utils.SettingsManager;
import com.ixvoza.vodafone360updates.utils.AppLog;

/**
 * Base for AppCompat activities; subclasses supply the log tag used by logMessage.
 */
public abstract class CommonActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        logMessage("Starting.");

        // mark the core app as installed on every start
        SettingsManager.setBooleanSetting(getApplication(), "coreinstalled", true);
    }

    /**
     * The vanilla splash is chosen only if the system app is not installed, the wizard was not
     * viewed, and its status is not 2; otherwise the regular splash is used.
     */
    protected AbstractFragment createStartFragment() {
        HugoApplication app = (HugoApplication) getApplicationContext();
        AbstractSplashScreenFragment fragment;
        // All three conditions must hold; any one failing falls through to SplashScreen.
        if(!app.isSystemClient()
                && !SettingsManager.isSetupWizardViewed(app)
                && SettingsManager.getSetupWizardStatus(getApplication()) != 2) {

            // clear the notification flag before the vanilla wizard is shown
            if(SettingsManager.isWizardNotificationSent(getApplication())) {
                SettingsManager.setBooleanSetting(getApplication(), "wizardnotificationsent", false);
            }

            fragment = VanillaSplashScreen.newInstance();
        } else {
            fragment = SplashScreen.trackScreen();
        }
        return fragment;
    }

    /**
     * Writes a message to the app's log.
     *
     * @param msg Message to be written to the log
     */
    protected void logMessage(String msg) {
        AppLog.log(getLogTag() + ": " + msg);
    }

    /**
     * Returns a tag that can be used to identify this class in log messages: by default, the
     * class's simple name.
     *
     * @return Log tag
     */
    protected String getLogTag() {
        return getClass().getSimpleName();
    }
}
