/*
 * Shows the user's personas as a list built from a database query, or sends the user straight to
 * another screen. onCreate either redirects and finishes (on a fresh launcher start, or when the
 * campaign store has no personas), or reports notification-opened campaigns, sets the layout and
 * fills the list through refreshList. onRestart rebuilds the list, and onResume and onPause
 * register and unregister a global-update receiver around the receiverRegistered flag. The
 * check-for-updates menu item sets checkingForUpdates, which the next onResume reads to restart
 * this activity instead of registering the receiver.
 */
package com.ixvoza.vodafone360updates.gui.activity;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixvoza.vodafone360updates.HugoApplication;
import com.ixvoza.vodafone360updates.R;
import com.ixvoza.vodafone360updates.controllers.Communication.messages.ActionMessage;
import com.ixvoza.vodafone360updates.controllers.Communication.messages.CampaignAction;
import com.ixvoza.vodafone360updates.controllers.analytics.Analytics;
import com.ixvoza.vodafone360updates.controllers.analytics.AnalyticsEvent;
import com.ixvoza.vodafone360updates.controllers.storage.AppDatabase;
import com.ixvoza.vodafone360updates.controllers.storage.CampaignDao;
import com.ixvoza.vodafone360updates.controllers.storage.CampaignStore;
import com.ixvoza.vodafone360updates.controllers.storage.StringProvider;
import com.ixvoza.vodafone360updates.notifications.GlobalUpdateBroadcastCallback;
import com.ixvoza.vodafone360updates.notifications.GlobalUpdateBroadcastReceiver;
import com.ixvoza.vodafone360updates.utils.AppSettings;
import com.ixvoza.vodafone360updates.utils.BitmapUtils;
import com.ixvoza.vodafone360updates.utils.CommunicationManager;
import com.ixvoza.vodafone360updates.utils.Logger;
import com.ixvoza.vodafone360updates.utils.NetworkUtils;

import java.util.LinkedList;

public class AfterLaunchActivity extends ActivityWrapper {

    /**
     * Source of the display strings looked up by "ID ..." keys; assigned in onCreate only after
     * the active check passes, as are the stores below.
     */
    private StringProvider userSettings;

    /**
     * Runs the persona query in refreshList, which takes campaignStore and notificationStore as
     * arguments.
     */
    private CampaignDao personaCursorStore;

    private CampaignStore campaignStore;

    private AppDatabase notificationStore;

    /**
     * Queue used to send the campaign notification action message; assigned in onCreate.
     */
    protected CommunicationManager communicationQueue;

    /**
     * Fallback icon for the row being built, replaced on every row in refreshList.
     */
    private Drawable currentIcon;

    private ViewGroup listContainer;

    /**
     * Set only after onResume registers updateReceiver, so onPause unregisters only what was
     * registered; unregistering a receiver that is not registered makes Android throw
     * IllegalArgumentException.
     */
    private boolean receiverRegistered = false;

    /**
     * Set when the check-for-updates menu item starts UpdateActivity, then read and cleared by the
     * next onResume.
     */
    private boolean checkingForUpdates;

    /**
     * Receiver and filter are built once in onCreate and reused for every onResume registration.
     */
    private GlobalUpdateBroadcastReceiver updateReceiver;

    private IntentFilter updateFilter;

    /**
     * One listener per list row: an apps row opens AllAppsActivity, any other row opens
     * UpdateActivity with its campaign id and the start-persona action; either way this activity
     * then finishes.
     */
    private class PersonaClickListener implements View.OnClickListener
    {

        /**
         * Value of the row's entry_id column, or -1 when that column was null.
         */
        private int campaign_id;

        private boolean isApps;

        private Context context_;

        public PersonaClickListener(boolean isApps, Context context, int campaign_id)
        {
            this.isApps = isApps;
            this.context_ = context;
            this.campaign_id = campaign_id;
        }

        @Override
        public void onClick(View v) {
            // Logs the clicked view's id, not campaign_id.
            Logger.log("AfterLaunchActivity: Starting persona activity for persona: " + v.getId() + ".");
            Intent intent;
            if(isApps)
            {
                intent = new Intent(context_, AllAppsActivity.class);
            } else {
                intent = new Intent(context_, UpdateActivity.class);
                intent.putExtra("campaign_id", campaign_id);
                intent.setAction("com.ixvoza.vodafone360updates.intent.action.ACTION_START_PERSONA");
            }
            startActivity(intent);
            finish();
        }
    }

    /**
     * Rebuilds the list from scratch on each call by removing all child views and querying again,
     * filtered by NetworkUtils.getPersonaFilter; the views it looks up must already exist, so
     * setContentView has to run first.
     */
    final void refreshList() {
        
        listContainer = (ViewGroup) findViewById(R.id.list);
        listContainer.removeAllViews();
        
        this.updateHeader(null);

        Cursor cursor = personaCursorStore.queryPersonas(campaignStore, notificationStore, NetworkUtils.getPersonaFilter(getApplicationContext()));
        // A count of 0 shows the empty label with localized text and hides the list; any other
        // count inflates one message_item row per cursor row.
        switch(cursor.getCount())
        {
            case 0 : {
                
                findViewById(R.id.empty).setVisibility(View.VISIBLE);
                listContainer.setVisibility(View.GONE);
                final String PERSONAS_EMPTY = userSettings.getString("ID notifications_no_personas");
                ((TextView)findViewById(R.id.empty_personas)).setText(PERSONAS_EMPTY);
                break;
            }
            default :
            {
                listContainer = (ViewGroup) findViewById(R.id.list);
                
                final View emptyListLabel = findViewById(R.id.empty);        
                
                listContainer.setVisibility(View.VISIBLE);
                emptyListLabel.setVisibility(View.GONE);
                
                final ViewGroup list = listContainer;
                if (cursor.moveToFirst()) {
                    do {
                        View itemView = getLayoutInflater().inflate(R.layout.message_item, list, false);
                        // A row is the apps row when short_code equals "APPS" in any letter case;
                        // this changes its click target, fallback title, fallback description and
                        // icon.
                        boolean isApps = "APPS".equalsIgnoreCase(cursor.getString(cursor.getColumnIndex("short_code")));
                        int entryIdColumn = cursor.getColumnIndex("entry_id");
                        // Null columns fall back to defaults: entry id -1, name, description and
                        // icon null, notification count 0.
                        int entryId = !cursor.isNull(entryIdColumn) ? cursor.getInt(entryIdColumn) : -1;
                        int displayNameColumn = cursor.getColumnIndex("display_name");
                        String displayName = !cursor.isNull(displayNameColumn) ? cursor.getString(displayNameColumn) : null;
                        int descriptionColumn = cursor.getColumnIndex("description");
                        String description = !cursor.isNull(descriptionColumn) ? cursor.getString(descriptionColumn) : null;
                        int iconColumn = cursor.getColumnIndex("icon");
                        byte[] iconData = !cursor.isNull(iconColumn) ? cursor.getBlob(iconColumn) : null;
                        int notificationsColumn = cursor.getColumnIndex("notifications");
                        int notificationCount = !cursor.isNull(notificationsColumn) ? cursor.getInt(notificationsColumn) : 0;
                        Context context = getApplicationContext();

                        itemView.setBackgroundResource(R.drawable.list_item_normal);
                        itemView.setPadding(0, 0, 0, 0);
                        // For example, a notifications value of 3 gives bold heading and sub
                        // heading and a visible badge reading "3"; a value of 0 gives normal text
                        // and hides the badge.
                        boolean hasNotifications = notificationCount > 0;
                        // Items with pending notifications are shown in bold
                        int typefaceStyle = hasNotifications ? Typeface.BOLD : Typeface.NORMAL;

                        TextView heading = (TextView) itemView.findViewById(R.id.heading);
                        // A missing display name becomes the localized apps title for the apps row
                        // and an empty string for any other row.
                        if (displayName == null) {
                            displayName = isApps ? userSettings.getString("ID persona_apps_title") : "";
                        }
                        heading.setText(displayName);
                        heading.setTypeface(null, typefaceStyle);

                        TextView subHeading = (TextView) itemView.findViewById(R.id.sub_heading);
                        subHeading.setMaxLines(2);
                        // Sub heading is capped at two lines; a missing description follows the
                        // same fallback rule as the heading.
                        subHeading.setText(description == null ? (isApps ? userSettings.getString("ID persona_apps_desc") : "") : description);
                        subHeading.setTypeface(null, typefaceStyle);

                        getResources().getDimensionPixelSize(R.dimen.list_item_height);
                        int doubleItemHeight = getResources().getDimensionPixelSize(R.dimen.list_item_height_double);
                        // The double item height is handed to SubHeadingLayoutListener, which the
                        // view tree observer calls on each global layout of the sub heading.
                        subHeading.getViewTreeObserver().addOnGlobalLayoutListener(new SubHeadingLayoutListener(this, itemView, doubleItemHeight));

                        // The fallback drawable is picked before decoding, so whenever
                        // decodeScaled returns null the row shows the apps icon or the default
                        // icon instead.
                        currentIcon = isApps ? getResources().getDrawable(R.drawable.apps_icon) : getResources().getDrawable(R.drawable.default_icon);
                        Bitmap iconBitmap = BitmapUtils.decodeScaled(iconData,
                                getResources().getDimensionPixelSize(R.dimen.allservices_item_icon_width),
                                getResources().getDimensionPixelSize(R.dimen.allservices_item_icon_height));
                        ImageView iconView = (ImageView) itemView.findViewById(R.id.list_icon);
                        if (iconBitmap != null) {
                            iconView.setImageBitmap(iconBitmap);
                        } else {
                            iconView.setImageDrawable(currentIcon);
                        }

                        TextView messagesCount = (TextView) itemView.findViewById(R.id.messages_count);
                        messagesCount.setVisibility(hasNotifications ? View.VISIBLE : View.GONE);
                        messagesCount.setText(String.valueOf(notificationCount));

                        // Each row also gets a context menu and is added to the list in cursor
                        // order.
                        itemView.setOnClickListener(new PersonaClickListener(isApps, context, entryId));
                        registerForContextMenu(itemView);
                        list.addView(itemView);
                    } while (cursor.moveToNext());
                } else {
                    Logger.log("AfterLaunchActivity: persona's database cursor is null. Persona list inflation canceled.");
                }
                                
                // Gives the rebuilt list focus.
                listContainer.requestFocus();
                
                break;
            }
        }
        
        // Cursor is closed after whichever branch ran.
        cursor.close();
    }

    /**
     * Sends one ActionMessage holding a CampaignAction per id, then one analytics event per id.
     * For example, ids [5, 7] give a single message with two actions and two campaign events; each
     * event gets display_name from the campaign's title only if getCampaign returns a row. A null
     * or empty array only logs.
     */
    private void reportCampaignNotifications(Object[] campaignIDs)
    {
        if(campaignIDs != null && campaignIDs.length != 0)
        {
            LinkedList<CampaignAction> campaignActions = new LinkedList<CampaignAction>();
            for (Object campaignId : campaignIDs) {
                campaignActions.add(new CampaignAction(String.valueOf(campaignId), "0", null));
            }

            communicationQueue.send(new ActionMessage("campaign_notification_action", campaignActions, null));
            for (Object campaignId : campaignIDs) {
                AnalyticsEvent event = Analytics.createCampaignEvent();
                String id = String.valueOf(campaignId);
                Analytics.setParameter(event, "campaign_id", id);
                Cursor cursor = campaignStore.getCampaign(id);
                if(cursor.moveToFirst())
                    Analytics.addParameter(event, "display_name", cursor.getString(cursor.getColumnIndex("title")));
                Analytics.send(event);
            }

        } else
        {
            Logger.log("PersonaActivity: No campaigns access from notification to report");
        }
    }

    /**
     * Reports only when the notifications_dirty flag is set, and clears that flag before starting
     * the reporter, so a later call from onRestart does not report the same setting again.
     */
    private void reportNotificationSettingIfDirty()
    {
        if(AppSettings.getBoolean(getApplication(), "notifications_dirty"))
        {
            boolean notifications_enabled = AppSettings.getBoolean(getApplication(), "notifications");
            AppSettings.clearFlag(getApplication(), "notifications_dirty");
            Logger.log("AfterLaunchActivity: Notification setting is dirty, reporting to server.");
            (new NotificationSettingReporter(this, notifications_enabled)).start();
        }
    }

    /**
     * Update results are only logged; this activity does not change its list in response.
     */
    private class UpdateReceiverCallback implements GlobalUpdateBroadcastCallback {
                
        @Override
        public void availableImprovements(Intent intent) {
            Logger.log("AfterLaunchActity: Update available");
        }

        @Override
        public void noUpdateNeeded(Intent intent) {
        }

        @Override
        public void updateLookupError(Intent intent) {
            // Error text comes from the intent's GLOBAL_UPDATE_ERROR extra.
            String msg = intent.getStringExtra(GlobalUpdateBroadcastReceiver.GLOBAL_UPDATE_ERROR);
            Logger.log("AfterLaunchActity: " + msg);
        }
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        
        super.onCreate(savedInstanceState);
        
        // Set before the active check, so it is stored even when onCreate returns early.
        AppSettings.putBoolean(getApplication(), "coreinstalled", true);
        // When active is false nothing below runs, so every store field stays null.
        if(!active)
            return;
        
        final HugoApplication app = (HugoApplication) getApplication();
        
        userSettings = app.getStringProvider();
        personaCursorStore = app.getCampaignDao();
        campaignStore = app.getCampaignStore();
        notificationStore = app.getAppDatabase();

        updateReceiver = new GlobalUpdateBroadcastReceiver(new UpdateReceiverCallback());
        updateFilter = new IntentFilter();
        updateFilter.addAction("com.ixvoza.vodafone360updates.intent.action.GLOBAL_UPDATED");
        updateFilter.addCategory(Intent.CATEGORY_DEFAULT);
        communicationQueue = app.getCommunicationManager();
        // Read once and used by both the launcher branch and the first-start report.
        boolean finished = ((HugoApplication) getApplication()).isSetupFinished();
        // A fresh launcher start (no saved state) sends a launch event and always forwards to
        // another activity, then finishes: BusyActivity when busy, the vanilla-content check, or
        // otherwise the inventory check.
        if(getIntent().hasCategory("android.intent.category.LAUNCHER") && savedInstanceState == null)
        {            
            Analytics.send(Analytics.createLaunchEvent());
            
            Intent i;
            if(AppSettings.isBusy(app))
            {
                Logger.log("AfterLaunchActivity: Application is busy. Redirecting.");
                i = new Intent(this, BusyActivity.class);
            } else
            if(!finished && !AppSettings.isVanillaContentChecked(app) && AppSettings.getInstallState(getApplication()) != 2)
            {
                if(AppSettings.isWizardNotificationSent(getApplication()))
                    AppSettings.putBoolean(getApplication(), "wizardnotificationsent", false);
                i = new Intent(this, UpdateActivity.class);
                i.setAction("com.ixvoza.vodafone360updates.intent.action.CHECK_VANILLA_CONTENT");
            } else
            {
                i = new Intent(this, UpdateActivity.class);
                i.setAction("com.ixvoza.vodafone360updates.intent.action.INVENTORY_CHECK");
            }
            startActivity(i);
            finish();
        } else
        {
            // Any other start clears the stored notification id and the notificationactive flag.
            AppSettings.removeValue(app, "notificationid");
            AppSettings.clearFlag(app, "notificationactive");
            // With no personas, the embedded services screen opens in single-persona mode and this
            // activity closes.
            if (!campaignStore.hasPersonas()) {
                Logger.log("AfterLaunchActivity: No other Personas. Creating intent with AllEmbeddedServicesActivity class. ");
                Intent singlePersonaIntent = new Intent(this, AllEmbeddedServicesActivity.class);
                singlePersonaIntent.putExtra("extra_single_persona", true);
                startActivity(singlePersonaIntent);
                finish();
            } else  {
            	
                // When opened from a notification, the campaign_id_list extra is cast to Object[]
                // and reported.
                if(getIntent().getBooleanExtra("com.ixvoza.vodafone360updates.intent.extra.FROM_NOTIFICATION", false))
                    reportCampaignNotifications((Object[])getIntent().getSerializableExtra("campaign_id_list"));
                // The first-start event is sent at most once, tracked by the first-start-reported
                // setting, and only while setup is unfinished.
                if(!finished && !AppSettings.isFirstStartReported(getApplication()))
                {
                    AppSettings.setFirstStartReported(getApplication());
                    Analytics.send(Analytics.createFirstStartEvent());
                }
                Logger.log("AfterLaunchActivity: Starting.");                

                // The layout must be set before refreshList, which looks up its views.
                setContentView(R.layout.allservices_screen);
                
                refreshList();
                
                // The dialog is requested only when this activity was started under a component
                // name other than its own class name and neither Wi-Fi nor mobile data is on.
                if(!getComponentName().getClassName().equals(getClass().getName()) && !NetworkUtils.isWifiConnected(this) && !NetworkUtils.isMobileDataEnabled(this))
                {
                    Logger.log("AfterLaunchActivity: mobile data disabled, showing mobile data disabled dialog");
                    showDialog(-1);
                }
                reportNotificationSettingIfDirty();
            }
        }
    }
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        
        // Menu titles come from the string provider rather than the menu resource.
        getMenuInflater().inflate(R.menu.menu_all_services, menu);
        (menu.findItem(R.id.menu_item_check_for_updates))
                .setTitle(userSettings.getString("ID 01_x_2"));
        (menu.findItem(R.id.menu_item_help))
                .setTitle(userSettings.getString("ID 01_x_3"));
        (menu.findItem(R.id.menu_item_exit))
                .setTitle(userSettings.getString("ID 01_x_4"));
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) 
    {
        // Back moves the whole task to the background; the event is still passed to super
        // afterwards.
        if(keyCode == KeyEvent.KEYCODE_BACK)
            moveTaskToBack(true);
        return super.onKeyDown(keyCode, event);
    }
    
    @Override
    public boolean onMenuItemSelected(int featureId, MenuItem item) 
    {
        switch(item.getItemId())
        {            
            case R.id.menu_item_help: 
                ActivityNavigator.showInfoDialog(this, "ID all_notfs_help_title", "ID all_notfs_help");
                break;
                
            // The flag makes the next onResume restart this activity once UpdateActivity returns.
            case R.id.menu_item_check_for_updates:{
                
                checkingForUpdates = true;
                Intent updateIntent = new Intent(this, UpdateActivity.class).setAction("com.ixvoza.vodafone360updates.intent.action.ACTION_CHECK_FOR_GLOBAL");
                startActivity(updateIntent);
                break;
            }
            case R.id.menu_item_exit:
                
                ActivityNavigator.exitApplication(this);
                break;
                
            default:
                return super.onMenuItemSelected(featureId, item);
        }
        return true;
    }
    
    @Override
    protected void onPause() {        
        
        super.onPause();
        
        // Pairs with the registration in onResume.
        if(receiverRegistered) {
            unregisterReceiver(updateReceiver);
            receiverRegistered = false;
        }
    }
    
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        
        (menu.findItem(R.id.menu_item_install)).setVisible(false);
        (menu.findItem(R.id.menu_item_view_details)).setVisible(false);
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        
        // onRestart runs when the activity comes back after being stopped, so the setting report
        // is retried and the list is rebuilt from the database.
        reportNotificationSettingIfDirty();
        Logger.log("AfterLaunchActivity: Restarting activity to update content.");
        refreshList();
    }

	@Override
	protected void onResume() {
		super.onResume();
		// Nothing is done when active is false, matching onCreate's early return.
		if (active) {
    		if (checkingForUpdates) {
    			checkingForUpdates = false;
    			Logger.log("AfterLaunchActivity: Restarting activity to update content. Check for updates has completed.");
    			// Starts a new instance of the same class and finishes this one; the receiver is
    			// not registered here, so receiverRegistered stays false for the coming onPause.
    			startActivity(new Intent(this, getClass()));
    			finish();
    		} else {
    			Logger.log("AfterLaunchActivity: Registering broadcast receiver for the gobal request.");
    			registerReceiver(updateReceiver, updateFilter);
    			receiverRegistered = true;
    		}
		}
	}
}
