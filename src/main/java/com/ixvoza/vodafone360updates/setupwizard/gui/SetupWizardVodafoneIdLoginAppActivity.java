/*
 * Hosts the login fragment. On creation it reports that the login screen was shown and looks up
 * the authorize link by its relation name in the home link table. It then reads the screenshot
 * file name passed by the summary screen and places a new fragment in the placeholder. Back
 * presses are handed to the fragment.
 */
package com.ixvoza.vodafone360updates.setupwizard.gui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.ixvoza.vodafone360updates.BaseApplication;
import com.ixvoza.vodafone360updates.R;
import com.ixvoza.vodafone360updates.communication.entities.Link;
import com.ixvoza.vodafone360updates.reporting.SmapiController;
import com.ixvoza.vodafone360updates.sew.gui.fragments.SWVodafoneIdFragment;

/**
 * Activity that hosts the Vodafone ID login fragment.
 */
public class SetupWizardVodafoneIdLoginAppActivity extends SetupWizardCommonActivity {

    /**
     * Assigned in onCreate and used by onBackPressed.
     */
    private SWVodafoneIdFragment loginFragment;

    @Override
    public String getLogTag() {
        return "SetupWizardVodafoneIdLoginAppActivity";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.fragment_login_item);
        SmapiController.getInstance().sendElementShown(
                "screen", "sw-login-screen", null);


        BaseApplication baseApplication = (BaseApplication) getApplicationContext();
        Link link = baseApplication.getDatabaseController().getHomeLinkTableController()
                .getLinkByName("http://a42.ixvoza.com/rels/start-one/authorize-with-login");

        Intent intent = getIntent();
        // This may be null when the summary screen could not save the screenshot.
        String filename = (String) intent.getExtra("extra_screenshot");
        loginFragment = SWVodafoneIdFragment.newInstance(link.getHref(), filename);

        final FragmentManager fragmentManager = getSupportFragmentManager();
        final FragmentTransaction ft = fragmentManager.beginTransaction();
        // replace swaps out any fragment already in the placeholder.
        ft.replace(R.id.login_fragment_placeholder, loginFragment);

        ft.commit();
    }

    /**
     * The superclass is not called, so back never finishes this activity directly; only the
     * fragment's handler acts on it.
     */
    @Override
    public void onBackPressed() {
        log("onBackPressed called");

        if (loginFragment != null) {
            loginFragment.handleBackPressed();
        }
    }

    @Override
    public String getScreenId() {
        return "Universal Login App";
    }
}
