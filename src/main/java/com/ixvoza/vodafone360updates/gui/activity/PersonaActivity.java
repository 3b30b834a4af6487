/*
 * Shows one persona's screen: a header with its name, description and icon, a subscription toggle,
 * and a list of its campaigns. refresh rebuilds all of this from the persona and campaign stores
 * on each resume. onCreate reads the persona id from the intent and sets up the stores, the
 * message bus and the update receiver. When the screen is opened from a notification, onCreate
 * also reports the listed campaigns. The toggle writes the choice to the persona store and sends
 * it over the message bus with an analytics event. After a check for updates or a restart, the
 * screen starts a fresh instance of itself instead of redrawing in place.
 */
package com.ixvoza.vodafone360updates.gui.activity;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.ixvoza.vodafone360updates.HugoApplication;
import com.ixvoza.vodafone360updates.R;
import com.ixvoza.vodafone360updates.controllers.analytics.Analytics;
import com.ixvoza.vodafone360updates.controllers.analytics.AnalyticsEvent;
import com.ixvoza.vodafone360updates.controllers.storage.CampaignDao;
import com.ixvoza.vodafone360updates.controllers.storage.CampaignStore;
import com.ixvoza.vodafone360updates.controllers.storage.StringProvider;
import com.ixvoza.vodafone360updates.controllers.Communication.messages.CampaignAction;
import com.ixvoza.vodafone360updates.controllers.Communication.messages.PersonaSetting;
import com.ixvoza.vodafone360updates.controllers.Communication.messages.ActionMessage;
import com.ixvoza.vodafone360updates.notifications.GlobalUpdateBroadcastReceiver;
import com.ixvoza.vodafone360updates.utils.BitmapUtils;
import com.ixvoza.vodafone360updates.utils.CommunicationManager;
import com.ixvoza.vodafone360updates.utils.DateFormatter;
import com.ixvoza.vodafone360updates.utils.Logger;
import com.ixvoza.vodafone360updates.utils.NetworkUtils;

import java.net.URLDecoder;
import java.util.LinkedList;

/**
 * The personas's view screen showing its campaigns.
 */
public class PersonaActivity extends ActivityWrapper {

    /** Used to show text in correct language. */
    private StringProvider localizer;

    /** Used data store to access personas' data */
    private CampaignDao personaStore;

    /** Used data store to access campaigns' data */
    private CampaignStore campaignStore;

    /** Used to send action messages. */
    protected CommunicationManager messageBus;

    /** Layout used to list campaigns */
    private ViewGroup listContainer;

    /** Source flag sent with campaign actions: "0" when opened from a notification, "1" otherwise. */
    private String fromNotification = "1";

    /** Broadcast receiver to listen for messages */
    private GlobalUpdateBroadcastReceiver updateReceiver;

    /** An intent filter for matching received broadcasted intents. */
    private IntentFilter updateFilter;

    /**
     * Set to this activity in onCreate and passed to DateFormatter when each campaign row's date
     * is formatted.
     */
    Context context;

    /**
     * Persona whose data is shown; read from the persona_id extra in onCreate and passed as a
     * string to every store query and message.
     */
    private int personaId;

    /**
     * Display name loaded by refresh; it stays empty when the store has no row for the id, and is
     * reused by the subscription view and by analytics.
     */
    private String personaName;

    /**
     * Current subscription state; updateSubscriptionView compares the requested state against it
     * to decide whether the store must change, then overwrites it.
     */
    boolean subscribed;

    /**
     * Set when the check-for-updates menu item opens the update screen; it makes onRestart skip
     * its restart and makes onResume reopen the screen instead of refreshing it.
     */
    private boolean checkingForUpdates = false;

    /**
     * Lets onPause unregister updateReceiver only after an onResume that actually registered it,
     * since the check-for-updates path of onResume skips registration.
     */
    private boolean receiverRegistered = false;

    /**
     * Holds the formatted date of the last campaign row built by refresh.
     */
    private String dateText;

    /** Current event used for analytics. */
    private AnalyticsEvent reportEvent = null;

    /**
     * Each call first removes every view from the list, so repeated resumes rebuild the rows
     * rather than stacking them.
     */
    final void refresh() {
        personaName = "";
        String description = "";
        byte[] iconBytes = null;
        Bitmap icon;

        listContainer = (ViewGroup) findViewById(R.id.list);
        listContainer.removeAllViews();

        // personaStore is assigned here, not in onCreate; onResume calls hasPersona on it after a
        // check for updates, which works because the menu is only reachable after a resume that
        // ran refresh.
        personaStore = ((HugoApplication) getApplication()).getPersonaStore();

        Cursor allPersonas = personaStore.queryPersona(String.valueOf(personaId));
        if (allPersonas != null) {
            // Only the first row is read; with no row, the name and description stay empty and
            // iconBytes stays null, so the default icon is used.
            if (allPersonas.moveToFirst()) {
                personaName = allPersonas.getString(allPersonas.getColumnIndex("display_name"));
                description = allPersonas
                        .getString(allPersonas.getColumnIndex("description"));
                iconBytes = allPersonas.getBlob(allPersonas
                        .getColumnIndex("icon"));
                Analytics.setNameAttribute(reportEvent, "display_name",
                        personaName);
            }
            allPersonas.close();
        }

        // The persona event created in onCreate is submitted here and the field is cleared, so
        // later refreshes pass null instead of submitting the same event object again.
        Analytics.submit(reportEvent);
        reportEvent = null;

        setupTitleBar(personaName, null, true, AfterLaunchActivity.class);

        // A stored icon is decoded scaled to the list item icon dimensions; without one, the
        // bitmap of the bundled default drawable is used.
        if (iconBytes != null) {
            int width = getResources().getDimensionPixelSize(
                    R.dimen.allservices_item_icon_width);
            int height = getResources().getDimensionPixelSize(
                    R.dimen.allservices_item_icon_height);
            icon = BitmapUtils.decodeScaled(iconBytes, width, height);
        } else {
            BitmapDrawable drawable = (BitmapDrawable) getResources().getDrawable(
                    R.drawable.default_icon);
            icon = drawable.getBitmap();
        }

        addHeader(listContainer, personaName, description, icon);

        // The stored state is read before updateSubscriptionView runs; here selected equals
        // subscribed, so changed is false and the store is not written again.
        subscribed = personaStore.isSubscribed(String.valueOf(personaId));

        ToggleButton subscriptionButton = (ToggleButton) findViewById(R.id.subscription_button);
        updateSubscriptionView(subscribed);
        subscriptionButton.setOnClickListener(new ToggleButton.OnClickListener() {

            @Override
            public void onClick(View toggle) {
                // Flips the current state. updateSubscriptionView writes the store and then sets
                // subscribed, so reportSubscription receives the new choice. Example: subscribed
                // is false, the click asks for true, the store subscribes, and "yes" is reported.
                boolean subscribe = !subscribed;
                updateSubscriptionView(subscribe);

                reportSubscription(subscribed);
            }
        });

        Cursor result = ((HugoApplication) getApplication()).getCampaignStore()
                .queryPersonaCampaigns(String.valueOf(personaId),
                        NetworkUtils.getNetworkType(getApplicationContext()));
        if (result != null) {

            // An empty result shows one placeholder row; a null cursor leaves only the header in
            // the list.
            if (result.getCount() == 0) {

                // No campaigns: show the empty list message.
                LayoutInflater inflater = getLayoutInflater();
                View emptyListItem = inflater.inflate(R.layout.empty_catalogue_item,
                        listContainer, false);
                listContainer.addView(emptyListItem);
            } else if (result.moveToFirst()) {
                listContainer.setVisibility(View.VISIBLE);
                ViewGroup parent = listContainer;
                if (result.moveToFirst()) {
                    LayoutInflater inflater = getLayoutInflater();
                    do {

                        View listItem = inflater.inflate(
                                R.layout.persona_campaigns_item, parent, false);

                        long timestamp = result.getLong(result
                                .getColumnIndex("timestamp"));
                        int id = result.getInt(result.getColumnIndex("entry_id"));
                        String title = URLDecoder.decode(result.getString(result.getColumnIndex("title")));
                        // A row counts as unread when its viewed column is zero or negative;
                        // unread titles are drawn bold.
                        boolean unread = result.getInt(result.getColumnIndex("viewed")) <= 0;

                        // CampaignItemClickListener reads this entry_id tag to open the campaign;
                        // the row is also registered for the context menu.
                        listItem.setTag(Integer.valueOf(id));
                        registerForContextMenu(listItem);

                        // Format display
                        TextView titleView = (TextView) listItem.findViewById(R.id.text);
                        TextView dateView = (TextView) listItem.findViewById(R.id.datetime);

                        dateText = DateFormatter.format(context, timestamp);

                        // Bind content
                        titleView.setText(title);
                        titleView.setTypeface(null, unread ? Typeface.BOLD : Typeface.NORMAL);
                        dateView.setText(dateText);

                        listItem.setOnClickListener(new CampaignItemClickListener());
                        listItem.setBackgroundResource(R.drawable.list_item_normal);

                        parent.addView(listItem);
                    } while (result.moveToNext());
                }
            }

            // Remember to close the cursor when done with it
            result.close();
        }
    }

    /**
     * Listener of clicks on a single catalogue entry. Opens details screen on click.
     * 
     */
    private class CampaignItemClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // Reads the Integer entry_id that refresh set as the row's tag and opens that
            // campaign's view.
            int tag = ((Integer) v.getTag()).intValue();
            ActivityNavigator
                    .goToCampaignView(PersonaActivity.this,
                            tag, null);
        }
    }

    /**
     * Sets subscription view visual state to reflect selection choice.
     * 
     * @param selected
     *            True if the entry is selected by users, false otherwise.
     */
    private void updateSubscriptionView(final boolean selected) {
        // changed is true only when the requested state differs from the current one, so calls
        // with the same value never touch the store.
        boolean changed = selected == subscribed ? false : true;
        subscribed = selected;
        ToggleButton btnSubscription = (ToggleButton) findViewById(R.id.subscription_button);
        // Both branches set the same name text and gravity; they differ only in the store call,
        // which runs only on a change.
        if (subscribed) {
            ((TextView) findViewById(R.id.persona_name)).setText(personaName);
            btnSubscription.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
            if (changed) {
                personaStore.subscribe(String.valueOf(personaId));
            }
        } else {
            ((TextView) findViewById(R.id.persona_name)).setText(personaName);
            btnSubscription.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
            if (changed) {
                personaStore.unsubscribe(String.valueOf(personaId));
            }
        }

        // Keeps the toggle's checked state in step with subscribed, even when the call changed
        // nothing.
        btnSubscription.setChecked(subscribed);
    }

    /**
     * Reports the persona subscription choice.
     * 
     * @param subscribed2
     *            True if subscribe is true and false otherwise
     */
    public final void reportSubscription(final boolean subscribed2) {

        // The choice is sent as "yes" or "no": one PersonaSetting in a persona_notification
        // action, then a subscription analytics event with the persona id, the name and the same
        // string.
        String userSubscription = "no";

        if (subscribed2) {

            userSubscription = "yes";
        }

        PersonaSetting personaSetting = new PersonaSetting(String.valueOf(personaId),
                userSubscription);

        LinkedList<PersonaSetting> list = new LinkedList<PersonaSetting>();
        list.add(personaSetting);

        ActionMessage action = new ActionMessage(
                "persona_notification", null, list);

        messageBus.send(action);

        // Report analytics.
        AnalyticsEvent event = Analytics.createSubscriptionEvent();
        Analytics.setAttribute(event, "persona_id",
                String.valueOf(personaId));
        Analytics.setNameAttribute(event, "display_name", personaName);
        Analytics.setAttribute(event, "subscription", userSubscription);
        Analytics.submit(event);
    }

    /**
     * Used to report campaign data
     * 
     * @param campaignIds
     *            Array with campaign ids to process
     */
    private void reportCampaigns(Object[] campaignIds) {
        // A null or empty array is only logged; no message or analytics event is sent.
        if (campaignIds == null || campaignIds.length == 0) {
            Logger.log(
                    "PersonaActivity: No campaigns access from notification to report");
        } else {

            LinkedList<CampaignAction> list = new LinkedList<CampaignAction>();
            // Each id becomes one CampaignAction carrying fromNotification, which onCreate sets to
            // "0" before calling this method. All the actions go out in a single
            // campaign_notification_action message.
            for (Object campaignId : campaignIds) {
                list.add(new CampaignAction(String.valueOf(campaignId), fromNotification, null));
            }

            ActionMessage action = new ActionMessage(
                    "campaign_notification_action", list, null);

            messageBus.send(action);

            // Report analytics.
            for (Object campaignId : campaignIds) {
                // One analytics event per id. The campaign title is added as its name only when
                // campaignStore returns a row for that id.
                AnalyticsEvent event = Analytics.createCampaignEvent();
                String adId = String.valueOf(campaignId);
                Analytics.setAttribute(event, "campaign_id", adId);
                Cursor cursor = campaignStore.queryCampaign(adId);
                if (cursor.moveToFirst()) {
                    Analytics.setNameAttribute(event, "display_name",
                            cursor.getString(cursor.getColumnIndex("title")));
                }
                Analytics.submit(event);
            }
        }
    }

    @Override
    public boolean onContextItemSelected(final MenuItem item) {
        return super.onContextItemSelected(item);
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        reportEvent = Analytics.createPersonaEvent();
        context = this;

        Intent thisIntent = getIntent();
        Object idSerialized = thisIntent.getExtra("persona_id");
        // Without a persona_id extra the activity finishes at once. onResume relies on this after
        // a check for updates to close the screen when the persona is gone.
        if (idSerialized == null) {
            Logger.log(
                    "PersonaActivity: no ID - can't open persona's view");
            finish();
            return;
        }
        // The extra must be an Integer; onRestart and onResume put personaId as an int, which the
        // extras box to Integer.
        personaId = ((Integer) idSerialized).intValue();
        Logger.log("PersonaActivity: Opening persona id ["
                + personaId + "]. ");
        Analytics.setAttribute(reportEvent, "persona_id",
                String.valueOf(personaId));

        HugoApplication app = (HugoApplication) getApplication();
        localizer = app.getStringProvider();
        campaignStore = app.getCampaignStore();

        // The receiver and filter are only built here; onResume registers the receiver and onPause
        // unregisters it.
        updateReceiver = new GlobalUpdateBroadcastReceiver(new GlobalUpdateListener(this));
        updateFilter = new IntentFilter();
        updateFilter.addAction("com.ixvoza.vodafone360updates.intent.action.GLOBAL_UPDATED");
        updateFilter.addCategory(Intent.CATEGORY_DEFAULT);

        messageBus = ((HugoApplication) getApplication()).getCommunicationManager();
        
        // Report campaigns accessed.
        if (thisIntent.getBooleanExtra("com.ixvoza.vodafone360updates.intent.extra.FROM_NOTIFICATION", false)) {
            // Opening from a notification switches the flag to "0", which also changes Back
            // handling in onKeyDown. campaignStore and messageBus must already be assigned, as
            // above, because reportCampaigns uses both.
            fromNotification = "0";
            reportCampaigns((Object[]) thisIntent.getSerializableExtra("campaign_id_list"));
        }
        Logger.log("PersonaActivity: Starting.");

        setContentView(R.layout.persona_screen);

        ComponentName foregroundActivity = getComponentName();
        // The dialog request goes to the parent class, since onCreateDialog here only delegates.
        if (!foregroundActivity.getClassName().equals(getClass().getName())
                && !NetworkUtils.isMobileDataEnabled(this) && !NetworkUtils.isWifiConnected(this)) {
            // tell the user to enable Mobile Data
            Logger.log(
                    "PersonaActivity: mobile data disabled, showing mobile data disabled dialog");
            showDialog(-1);
        }
    }

    @Override
    public void onCreateContextMenu(final ContextMenu menu, final View v,
            final ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
    }

    @Override
    protected Dialog onCreateDialog(final int id) {

        return super.onCreateDialog(id);
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu_all_services, menu);
        // Item titles come from the StringProvider by key and replace the text in the menu
        // resource.
        menu.findItem(R.id.menu_item_check_for_updates).setTitle(localizer.getText("ID 01_x_2"));
        menu.findItem(R.id.menu_item_help).setTitle(localizer.getText("ID 01_x_3"));
        menu.findItem(R.id.menu_item_exit).setTitle(localizer.getText("ID 01_x_4"));

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onKeyDown(final int keyCode, final KeyEvent event) {
        // A first Back press on a screen opened from a notification goes to AfterLaunchActivity
        // with CLEAR_TOP and the from-notification extra, then finishes this screen; other keys
        // and repeats go to the parent.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)
                && fromNotification.equalsIgnoreCase("0")) {

            Intent intent = new Intent(this, AfterLaunchActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("com.ixvoza.vodafone360updates.intent.extra.FROM_NOTIFICATION", true);
            startActivity(intent);
            finish();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public boolean onMenuItemSelected(final int featureId, final MenuItem item) {

        switch (item.getItemId()) {
            case R.id.menu_item_check_for_updates:
                // Delegate check for updates to the update screen; content is reloaded in
                // onResume.
                checkingForUpdates = true;
                Intent intent = new Intent(this, UpdateActivity.class);
                intent.setAction("com.ixvoza.vodafone360updates.intent.action.ACTION_CHECK_FOR_PERSONA_CAMPAIGN");
                startActivity(intent);
                return true;
            case R.id.menu_item_help:
                // The help title and body are passed as StringProvider keys.
                ActivityNavigator.showHelp(this, "ID personas_help_title",
                        "ID personas_help");
                return true;

            case R.id.menu_item_exit:
                ActivityNavigator.exit(this);
                return true;

            default:
                return super.onMenuItemSelected(featureId, item);
        }

    }

    @Override
    protected void onPause() {
        super.onPause();

        if (receiverRegistered) {
            unregisterReceiver(updateReceiver);
            receiverRegistered = false;
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(final Menu menu) {
        // The menu resource is shared with other screens; its install and view-details items are
        // hidden each time the menu is shown here.
        MenuItem install = menu.findItem(R.id.menu_item_install);
        install.setVisible(false);

        MenuItem view = menu.findItem(R.id.menu_item_view_details);
        view.setVisible(false);
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        if (checkingForUpdates) {
            // onResume restarts the screen once the check for updates has completed.
            return;
        }
        Logger.log(
                "PersonaActivity: Restarting activity to update content.");
        // Restart activity to refresh content.
        Intent refresh = new Intent(this, PersonaActivity.class);
        refresh.putExtra("persona_id", personaId);
        startActivity(refresh);
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (checkingForUpdates) {
            checkingForUpdates = false;
            Logger.log(
                    "PersonaActivity: Restarting activity to update content. Check for updates has completed.");

            // Force refresh of content.
            Intent intent = new Intent(this, getClass());

            String idString = String.valueOf(personaId);
            // If the persona or its campaigns are gone, the intent has no persona_id, and the new
            // instance's onCreate finishes right away.
            if (personaStore.hasPersona(idString) && campaignStore.hasPersonaCampaigns(idString)) {

                // Reopen persona details only if persona is still available.
                intent.putExtra("persona_id", personaId);
            }
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
        } else {
            // Normal resume: rebuild the content, then listen for global update broadcasts until
            // onPause.
            refresh();
            // Handle update messages while the screen is shown.
            Logger.log(
                    "PersonaActivity: Registering broadcast receiver for the global request.");
            registerReceiver(updateReceiver, updateFilter);
            receiverRegistered = true;
        }
    }
}
