/*
 * Marks two install flags in the settings, starts the Agent service, and then either sends a first
 * launcher start on to an inventory check (or a busy screen) or builds the Wi-Fi service page.
 * Every visible string, including menu titles, is looked up in the language table that onCreate
 * stores in mLanguage, so setupViews, onResume and the menu callbacks depend on onCreate reaching
 * that assignment. The Wi-Fi toggle is inflated as a Switch or a ToggleButton depending on the API
 * level and then hidden behind an "unavailable" caption. onResume either relaunches the screen or
 * shows or hides a roaming warning.
 */
package com.ixvoza.vodafone360updates.gui.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.ixvoza.vodafone360updates.HugoApplication;
import com.ixvoza.vodafone360updates.R;
import com.ixvoza.vodafone360updates.agent.Agent;
import com.ixvoza.vodafone360updates.controllers.database.LanguageTableController;
import com.ixvoza.vodafone360updates.utils.L;
import com.ixvoza.vodafone360updates.utils.NetworkUtils;
import com.ixvoza.vodafone360updates.utils.SettingsManager;
import com.ixvoza.vodafone360updates.utils.Switch;

public class WiFiServiceActivity extends ActivityWrapper implements  View.OnClickListener, CompoundButton.OnCheckedChangeListener  {

    /**
     * Source of every on-screen text; it is assigned only after the mShouldResume check in
     * onCreate passes.
     */
    private LanguageTableController mLanguage;
    /**
     * When true at onResume, the activity relaunches itself instead of refreshing the roaming
     * banner; onResume clears it.
     */
    private boolean mCheckingForUpdates;
    /**
     * Set by each onResume that passes the mShouldResume check: true only when the SIM is ready
     * and the network is roaming.
     */
    private boolean mInRoaming;
    private int mCursorCount;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // Written before any early return, so both flags are stored on every creation, even when
        // this activity finishes at once.
        SettingsManager.putBoolean( getApplication(), "coreinstalled", true);
        SettingsManager.putBoolean( getApplication(), "dlexinstalled", true);
        
        // The service is started on every onCreate, including the launcher redirect; Android
        // passes a repeat start intent to a running service rather than creating a second one.
        final Intent service = new Intent(this, Agent.class);
        service.setAction("com.ixvoza.vodafone360updates.intent.action.SERVICE");
        this.startService(service);
        
        // When mShouldResume is false, nothing below runs, so mLanguage stays unset; onResume
        // returns early for the same flag.
        if ( !mShouldResume ) {
            return;
        }
        
        final HugoApplication app = (HugoApplication) this.getApplication();
        mLanguage = app.getLanguages();
        
        final boolean isSplash = this.getIntent().hasCategory(Intent.CATEGORY_LAUNCHER);
        
        // A null saved state rules out recreation, for example after a rotation, so the redirect
        // happens only on a real start from the launcher.
        if ( isSplash && null == savedInstanceState ) {
            //This is the first time they are launching it from the launcher.
            //Do an inventory check and display the results screen.
            Intent updateIntent;
            // A busy application sends the user to BusyActivity; otherwise UpdateActivity runs the
            // inventory check, and finish() keeps this screen off the back stack.
            if ( SettingsManager.isBusy(app) ) {
                L.log("WiFiServiceActivity: Application is busy. Redirecting.");
                updateIntent = new Intent(this, BusyActivity.class);
            }
            else {
                updateIntent = new Intent(this, UpdateActivity.class);
                updateIntent.setAction("com.ixvoza.vodafone360updates.intent.action.INVENTORY_CHECK");
            }
            
            this.startActivity(updateIntent);
            this.finish();
            return;
        }
        
        SettingsManager.putDefaultInt(app, "notificationid");
        SettingsManager.putDefaultBoolean(app, "notificationactive");
        
        L.log("WiFiServiceActivity: Starting.");
        
        this.setContentView(R.layout.wifiservice_screen);
        
        this.setupViews();
        
        // A start under this class's own name returns here; only a start through a component with
        // another class name goes on to the data check.
        if ( this.getComponentName().getClassName().equals(this.getClass().getName()) ) {
            return;
        }
        
        // The dialog appears only when mobile data is off and Wi-Fi is not connected; id -1 goes
        // through onCreateDialog to the superclass.
        if ( !NetworkUtils.isMobileDataEnabled(this) && !NetworkUtils.isWifiConnected(this) ) {
          L.log("WiFiServiceActivity: Mobile data disabled, showing mobile data disabled dialog");
          this.showDialog(-1);
        }
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        
        if ( !mShouldResume ) {
            return;
        }

        if ( mCheckingForUpdates ) {
            mCheckingForUpdates = false;
            L.log("WiFiServiceActivity | Restarting activity to update content. Check for updates has completed.");
            
            // Starts a fresh instance of this class and finishes this one, so the layout and texts
            // are built again from onCreate.
            startActivity( new Intent(this, this.getClass() ));
            this.finish();
        }
        else {
            // The roaming banner must exist in wifiservice_screen; it is shown or hidden on each
            // resume, so it tracks roaming changes while paused.
            final View rndLayout = findViewById(R.id.roaming);
            // Roaming is tested only when the SIM is ready, so a missing SIM counts as not
            // roaming.
            if ( NetworkUtils.isSimCardReady(this) && NetworkUtils.isNetworkRoaming(this) ) {
                L.log("WiFiServiceActivity | Network is roaming. Charges may apply.");
                mInRoaming = true;
                
                TextView rndMain = (TextView) rndLayout.findViewById(R.id.text_roaming);
                rndMain.setText( mLanguage.getEntry( "ID 01_Info_3" ));
                rndLayout.setVisibility(View.VISIBLE);
            }
            else {
                L.log("MainMenu: No charges apply.");
                mInRoaming = false;
                rndLayout.setVisibility(View.GONE);
            }
        }
    }
    @Override
    protected void onRestart() {
        super.onRestart();
    }
    @Override
    protected void onPause() {
        
        super.onPause();
    }
    
    @Override
    protected Dialog onCreateDialog(int id)
    {
        // Every id, negative or not, goes to the superclass.
        if (id < 0)
            return super.onCreateDialog(id);
        
        return super.onCreateDialog(id);
    }
    
    private void setupViews() {
        
        this.setupHeader("ID wifi_service_title");
        
        // The brand area in the header is made neither clickable nor focusable on this screen.
        this.findViewById(R.id.header_brand).setClickable(false);
        this.findViewById(R.id.header_brand).setFocusable(false);
        
        final HugoApplication appCtx = (HugoApplication) this.getApplication();
        appCtx.getLanguages();
        this.getResources();
        TextView main = (TextView) this.findViewById(R.id.wifi_description);
        main.setText( mLanguage.getEntry("ID wifi_serv_desc_text") );
        TextView subTitle = (TextView) this.findViewById(R.id.toggle_title);
        subTitle.setText( mLanguage.getEntry("ID wifi_service_subtitle") );
        
        // Build.VERSION.SDK is a string: "8" parses to 8, which is above 3 and picks the Switch
        // layout, while "3" picks the plain ToggleButton.
        int currentapiVersion = Integer.parseInt(Build.VERSION.SDK);
        L.log("WiFiServiceActivity: Android version: '" + currentapiVersion + "'");
        
        if ( currentapiVersion > 3 ) {
            // Inflated against the container for its layout params but not attached, then added
            // explicitly; the lookup by id below needs the inflated root to carry that id.
            final Switch toggle = (Switch) getLayoutInflater().inflate (
                    R.layout.toggle_button,
                    (ViewGroup) this.findViewById(R.id.wifi_container), 
                    false);
            ( (ViewGroup) this.findViewById(R.id.wifi_container) ).addView(toggle);
            Switch btn = (Switch) this.findViewById(R.id.toggle_button);
            btn.setOnClickListener(this);
            btn.setOnCheckedChangeListener(this);
            TextView txt = (TextView) this.findViewById(R.id.toggle_text);
            txt.setVisibility(View.VISIBLE);
            txt.setText(mLanguage.getEntry("ID wifi_serv_unavailable"));
            // The button is hidden after its listeners are set, so only the "unavailable" text is
            // visible.
            btn.setVisibility(View.GONE);
        }
        else {
            final ToggleButton toggle = (ToggleButton) getLayoutInflater().inflate (
                    R.layout.simple_toggle_button,
                    (ViewGroup) this.findViewById(R.id.wifi_container), 
                    false);
            ( (ViewGroup) this.findViewById(R.id.wifi_container) ).addView(toggle);
            ToggleButton btn = (ToggleButton) this.findViewById(R.id.simple_toggle_button);
            btn.setOnClickListener(this);
            btn.setOnCheckedChangeListener(this);
            TextView txt = (TextView) this.findViewById(R.id.toggle_text);
            txt.setVisibility(View.VISIBLE);
            txt.setText(mLanguage.getEntry("ID wifi_serv_unavailable"));
            btn.setVisibility(View.GONE);
        }
        // Binds the option row, whose clicks reach onClick and open AllVanillaServicesActivity.
        bindView( R.id.option, "ID 01_a_v3", R.drawable.list_item_normal);
    }
    
    @Override
    public void onClick(View v) {
        // Only the option row is handled; clicks from the hidden toggle fall to the empty default.
        switch ( v.getId() ) {
            case R.id.option:
              final Intent properties = new Intent(this, AllVanillaServicesActivity.class);
              this.startActivity(properties);
              break;
            default:
        }
    }
    
    @Override
  public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // The caption text comes from the on or off language key, matching the new checked state.
        if ( isChecked ) {
            ((TextView) this.findViewById(R.id.wifi_state_caption)).setText(mLanguage.getEntry("ID wifi_serv_caption_on"));
        } else {
            ((TextView) this.findViewById(R.id.wifi_state_caption)).setText(mLanguage.getEntry("ID wifi_serv_caption_off"));
        } 
    }
    
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
    }
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Titles are replaced after inflation; each id must exist in menu_wifi_service, or
        // findItem returns null.
        getMenuInflater().inflate(R.menu.menu_wifi_service, menu);
        setMenuItemTitle(menu, R.id.menu_item_help, "ID 01_x_3");
        setMenuItemTitle(menu, R.id.menu_item_exit, "ID 01_x_4");
        
        return super.onCreateOptionsMenu(menu);
    }
    
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
   
        return super.onPrepareOptionsMenu(menu);
    }
    
    @Override
    public boolean onMenuItemSelected(int featureId, MenuItem item) {
        
        // Help and exit are consumed and return true; any other item goes to the superclass.
        switch ( item.getItemId() ) {
            case R.id.menu_item_help:
                SharedActivityActions.onHelp(this, "ID 01_a_v3", "ID wifi_service_help");
                break;
            case R.id.menu_item_exit:
                SharedActivityActions.onExit(this);
                break;
            default:
                return super.onMenuItemSelected(featureId, item);
        }
        
        return true;
    }
    
    private void setMenuItemTitle (final Menu menu, final int ID, final String langID) {
        // Replaces the item's title with the language entry for langID.
        menu.findItem(ID).setTitle(mLanguage.getEntry(langID));
    }
    
    /**
     * Setup the heading and click listener for a view.
     */
    public void bindView(int ID, String heading, int drawable) {
        
        // The view with this ID must contain a child with id heading; the click listener is the
        // activity, so onClick dispatches by this ID.
        final View view = findViewById(ID);
        final TextView head = (TextView) view.findViewById(R.id.heading);
        head.setText(mLanguage.getEntry(heading));
        view.setOnClickListener(this);
    }
 }
