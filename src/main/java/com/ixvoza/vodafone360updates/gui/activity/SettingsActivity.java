/*
 * Shows a settings screen with one auto-update item whose sub-heading follows the stored update
 * mode, and passes a pending notification preference change to NotificationSyncThread. On create,
 * and again on restart, reportDirtyNotification runs before setupAutoUpdateItem, so a change made
 * while another screen was in front is picked up when the user returns. Tapping the item opens
 * SettingOptionsActivity. The options menu offers help and exit, and the help text depends on
 * operator mode. All visible text is looked up through the application's StringProvider.
 */
package com.ixvoza.vodafone360updates.gui.activity;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.ixvoza.vodafone360updates.HugoApplication;
import com.ixvoza.vodafone360updates.R;
import com.ixvoza.vodafone360updates.controllers.strings.StringProvider;
import com.ixvoza.vodafone360updates.utils.AppSettings;
import com.ixvoza.vodafone360updates.utils.Logger;

public class SettingsActivity extends CommonActivity implements View.OnClickListener {
    
    /**
     * Set in onCreate before any other use; setupAutoUpdateItem and onCreateOptionsMenu both read
     * it, so it must be assigned first.
     */
    private StringProvider strings;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.log("SettingsActivity | Starting.");
        strings = ((HugoApplication) getApplication()).getStringProvider();
        reportDirtyNotification();
        setContentView(R.layout.settings_screen);
        setupAutoUpdateItem();
    }

    private void setupAutoUpdateItem(){
        
        setupTitleBar("ID 01.4", null, false, AfterLaunchActivity.class);
        
        
        String subHeading;

        // Modes 1 and 2 each pick their own sub-heading key; any other value, including 0, falls
        // to the default key.
        switch (AppSettings.getUpdateMode(getApplication())) {
            case 1:
                subHeading = "ID 01.4.1_b_v3";
                break;
            case 2:
                subHeading = "ID 01.4.1_c";
                break;
            default:
                subHeading = "ID 01.4.1_d";
                break;
        }

        View autoUpdate = findViewById(R.id.setting_auto_update);
        ((TextView)autoUpdate.findViewById(R.id.heading)).setText(strings.getText("ID 01.4_a_v2"));
        ((TextView)autoUpdate.findViewById(R.id.sub_heading)).setText(strings.getText(subHeading));
        // Background and listener are reapplied on every call, which is harmless, so onRestart can
        // rerun this whole method.
        autoUpdate.setBackgroundResource(R.drawable.list_item_normal);
        autoUpdate.setOnClickListener(this);
    }
    
    @Override
    protected void onRestart() {
        super.onRestart();
        reportDirtyNotification();
        // Rebuilt so that an update mode changed while this activity was stopped is shown.
        setupAutoUpdateItem();
    }

    private void reportDirtyNotification() {
        if (AppSettings.getBoolean(getApplication(), "notifications_dirty")) {
            boolean notifications = AppSettings.getBoolean(getApplication(), "notifications");
            // The flag is cleared before the thread starts, so a later onRestart does not report
            // the same change again; the value read just above is what the thread receives.
            AppSettings.clearFlag(getApplication(), "notifications_dirty");
            Logger.log("SettingsActivity | Notification setting is dirty, reporting to server.");
            new NotificationSyncThread(this, notifications).start();
        }
    }

    @Override
    public void onClick(View v) {
        // Only the auto-update item is handled; clicks from any other view are ignored.
        switch (v.getId()) {
            case R.id.setting_auto_update:
                SettingOptionsActivity.start(this);
                break;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(android.view.Menu menu) {
        getMenuInflater().inflate(R.menu.menu_help_exit, menu);

        menu.findItem(R.id.menu_item_help).setTitle(strings.getText("ID 01_x_3"));
        menu.findItem(R.id.menu_item_exit).setTitle(strings.getText("ID 01_x_4"));

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onMenuItemSelected(int featureId, MenuItem item) {
        boolean result = true;
        switch (item.getItemId()) {
            case R.id.menu_item_exit:
                ActivityNavigator.exitApplication(this);
                break;
            case R.id.menu_item_help:
                String label = "ID 01.4";
                String message;
                // Outside operator mode the help uses a different message key; the label stays the
                // same.
                if(!((HugoApplication)getApplicationContext()).isOperatorMode()) 
                    message = "ID vanilla_settings_help";
                
                else
                    message = "ID 01.4_help_v3";
                
                ActivityNavigator.showHelp(this, label, message);
                break;
            default:
                // Unknown items fall through to the superclass, and its result is returned.
                result = super.onMenuItemSelected(featureId, item);
        }
        return result;
    }
}
