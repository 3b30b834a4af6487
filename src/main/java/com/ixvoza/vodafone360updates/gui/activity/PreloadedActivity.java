/*
 * Entry screen that offers to install, in one step, the catalogue applications returned by
 * getDlexApplicationIds. On creation it initializes the application, cancels notification 3 and
 * stores "dlexinstalled" as true, then fills the localized texts in setupViews. The install button
 * sends every id to InstallationActivity and finishes, the more button opens InformationActivity,
 * and the underlined link opens AboutActivity. The back key goes to the main activity when
 * SettingsManager reports the flag set, and otherwise moves the task to the background.
 */
package com.ixvoza.vodafone360updates.gui.activity;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.ixvoza.vodafone360updates.HugoApplication;
import com.ixvoza.vodafone360updates.R;
import com.ixvoza.vodafone360updates.controllers.database.CatalogueTableController;
import com.ixvoza.vodafone360updates.controllers.database.LanguageTableController;
import com.ixvoza.vodafone360updates.utils.L;
import com.ixvoza.vodafone360updates.utils.SettingsManager;

public class PreloadedActivity extends CommonActivity implements View.OnClickListener {

    /**
     * Assigned in onCreate; getLanguageFor reads it, so setupViews must run after that assignment.
     */
    private LanguageTableController mLanguages;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        /* This can be the first Activity to be shown, so initialize the app */
        ((HugoApplication)getApplication()).initialize();
        // Fetched after initialize() so the language table comes from an initialized application.
        mLanguages = ((HugoApplication) getApplication()).getLanguages();

        NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        mNotificationManager.cancel(3);
        // Written on every creation, before any button press; the install click writes it again.
        SettingsManager.putBoolean(getApplication(), "dlexinstalled", true);

        setContentView(R.layout.preloaded_screen);

        setupViews();
    }

    /**
     * Sets the text values for the Activity's text views. This method assumes
     * the views were already located at <b>setContentView()</b> of
     * <b>onCreate()</b>
     */
    private void setupViews() {
        /*
         * Header title and icons
         */
        setupHeader("ID PL_03_a_v3.5");

        findViewById(R.id.header_btn_about).setVisibility(View.GONE);
        findViewById(R.id.header_btn_settings).setVisibility(View.GONE);
        // Shows the updates icon in place of the hidden about and settings header buttons.
        findViewById(R.id.header_icon_updates).setVisibility(View.VISIBLE);

        TextView description = (TextView) findViewById(R.id.description);
        description.setText(getLanguageFor("ID PL_03_b_v3"));
        
        TextView btnInstall = (TextView) findViewById(R.id.btn_install);
        btnInstall.setText(getLanguageFor("ID PL_03_c"));
        btnInstall.setOnClickListener(this);

        TextView btnMoreInfo = (TextView) findViewById(R.id.btn_more);
        btnMoreInfo.setText(getLanguageFor("ID PL_03_d"));
        btnMoreInfo.setOnClickListener(this);

        TextView link = (TextView) findViewById(R.id.link);
        link.setText(getLanguageFor("ID PL_03_e"));
        link.setOnClickListener(this);
        // ORs the underline flag into the existing paint flags, so the link is underlined without
        // clearing flags already set.
        link.getPaint().setFlags(link.getPaint().getFlags() | Paint.UNDERLINE_TEXT_FLAG);
        
        // Install gets the initial focus, so directional-key users land on it first.
        findViewById(R.id.btn_install).requestFocus();
    }
    
    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.link:
                /*
                 * Show the terms and conditions
                 */
                Intent about = new Intent(this, AboutActivity.class);
                // AboutActivity is opened with first-step and origin extras both set to 2.
                about.putExtra("com.ixvoza.vodafone360updates.intent.extra.FIRST_STEP",
                        2);
                about.putExtra("com.ixvoza.vodafone360updates.intent.extra.ORIGIN", 2);
                startActivity(about);
                break;

            case R.id.btn_install:
                SettingsManager.putBoolean(getApplication(), "dlexinstalled", true);
                CatalogueTableController catalogue = ((HugoApplication)getApplication()).getCatalogue();
                // All ids go in one intent with origin 2 and operation type 1, the same extra keys
                // SharedActivityActions.doStartInstallationActivity fills.
                int[] applications = catalogue.getDlexApplicationIds();
                Intent bulkInstall = new Intent(this, InstallationActivity.class);
                bulkInstall.putExtra("com.ixvoza.vodafone360updates.intent.extra.INSTALL_IDS", applications);
                bulkInstall.putExtra("com.ixvoza.vodafone360updates.intent.extra.ORIGIN", 2);
                bulkInstall.putExtra("com.ixvoza.vodafone360updates.intent.extra.OPERATION_TYPE", 1);
                startActivity(bulkInstall);
                // Finishing after starting the installation means back from that screen does not
                // return here.
                finish();
                break;

            case R.id.btn_more:
                startActivity(new Intent(this, InformationActivity.class));
                break;
        }
    }

    /**
     * Handles the preloaded user interface interaction with the user back key
     * button
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the back key is consumed here; every other key keeps the default behaviour through
        // super.
        boolean handled = false;
        L.log("PreloadedActivity: key down event: " + keyCode);
        // Handle the back key
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // With the flag set, the main list replaces this screen using intent flags 0;
            // otherwise the task is moved back without finishing this activity.
            if (SettingsManager.isDlexInstalled(getApplication())) {
                SharedActivityActions.showMainActivity(this, 0);
                finish();
            } else {
                SharedActivityActions.onExit(this);
            }
            handled = true;
        } else {
            handled = super.onKeyDown(keyCode, event);
        }
        return handled;
    }

    /**
     * Looks the tag up in the language table cached in mLanguages.
     */
    protected String getLanguageFor(String tagId) {
        return mLanguages.getEntry(tagId);
    }
}
